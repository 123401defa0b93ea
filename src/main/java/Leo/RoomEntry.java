/*
 * One row of the room list; id -1 marks a room-type header row.
 */
package Leo;

public final class RoomEntry {
   public byte id;
   public String roomName = "";
   public byte roomType;
   public byte stateIndex;

   public RoomEntry() {
   }

   /**
    * Keeps only roomType and makes a header row.
    */
   public RoomEntry(byte roomNumber, byte nPlayer, byte money, byte roomType) {
      this.id = -1;
      this.stateIndex = 0;
      this.roomType = roomType;
   }
}
