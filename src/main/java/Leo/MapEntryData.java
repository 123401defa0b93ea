/*
 * Holds one map's raw layout bytes and its settings. The constructor takes info in the order bg,
 * mapAddY, cl2AddY, inWaterAddY, downMapType, at indices 0 to 4.
 */
package Leo;

public final class MapEntryData
{
    public byte id;
    public byte[] data;
    public short bg;
    public short cl2AddY;
    public short mapAddY;
    public short inWaterAddY;
    public short downMapType;

    public MapEntryData(byte[] data, byte id, short[] info)
    {
        super();
        this.data = data;
        this.id = id;
        this.bg = info[0];
        this.cl2AddY = info[2];
        this.mapAddY = info[1];
        this.downMapType = info[4];
        this.inWaterAddY = info[3];
    }
}
