/*
 * Map choice tests. From a waiting room, the owner taps the map icon to open the map grid and then
 * taps a cell. Each test compares the client's FightWaitDisplay.mapSelect with the map of the
 * player's room on the server. This covers a tap beside the grid, which changes nothing, and a
 * boss room whose maps start at 10.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import host.GameHost;
import org.junit.Test;
import server.Lobby;

import static org.junit.Assert.assertEquals;

public class LobbyMapTest extends LobbyCase {
    /** The owner taps the map on the waiting room. */
    private static void openMaps() throws Exception {
        FightWaitDisplay w = CCanvas.fightWaitDisplay;
        int mapX = get(w, "mapX");
        int mapY = get(w, "mapY");
        // The tap lands at the icon's x, half the map frame's height below mapY.
        GameHost.tap(mapX, mapY + FightWaitDisplay.khungMapIcon.getHeight() / 2);
        awaitDisplay(CCanvas.selectMapDisplay);
    }

    /** The owner taps the map on the waiting room, then cell c of the grid. */
    private static void chooseMap(int c) throws Exception {
        openMaps();
        int khungX = get(SelectMapDisplay.class, "khungX");
        int itemW = get(SelectMapDisplay.class, "itemW");
        int itemH = get(SelectMapDisplay.class, "itemH");
        int scrollY = get(CCanvas.selectMapDisplay, "scrollY");
        // For column c of the first row: x = khungX + c*itemW + itemW/2, and y is the top bar's
        // height plus half a row, less the scroll. With no scroll, itemW 60 and khungX 10, cell 1
        // is tapped at x = 100.
        GameHost.tap(khungX + c * itemW + itemW / 2,
                CustomDisplay.getHeight(CustomDisplay.task1Image) + itemH / 2 - scrollY);
        awaitDisplay(CCanvas.fightWaitDisplay);
    }

    private Lobby.Room serverRoom() {
        // The server finds the room by the client's iddb, so the server's map can be checked next
        // to the client's.
        return server.lobby.roomOf(TerrainMidlet.myUser.iddb);
    }

    @Test
    public void theOwnerChoosesAMapFromTheGrid() throws Exception {
        playNow("ann");
        chooseMap(1);
        assertEquals(1, FightWaitDisplay.mapSelect);
        assertEquals(1, serverRoom().map);
    }

    @Test
    public void aTapBesideTheFirstRowOfMapsChoosesNone() throws Exception {
        playNow("ann");
        openMaps();
        int itemH = get(SelectMapDisplay.class, "itemH");
        int scrollY = get(CCanvas.selectMapDisplay, "scrollY");
        // The screen's right edge, at the first row's height, lies beside every cell.
        GameHost.tap(CCanvas.width - 5, CustomDisplay.getHeight(CustomDisplay.task1Image) + itemH / 2 - scrollY);
        // No event marks that a tap was ignored, so the test gives the game a fixed 1.5 s before
        // checking.
        GameHost.step(1500);
        assertEquals(0, FightWaitDisplay.mapSelect);
        assertEquals(0, serverRoom().map);
    }

    @Test
    public void aBossRoomOffersOnlyTheBossMaps() throws Exception {
        login("ann", "pw");
        menu(0); // start
        menu(0); // play now
        menu(1); // boss
        awaitDisplay(CCanvas.fightWaitDisplay);
        assertEquals(5, FightWaitDisplay.roomType);
        assertEquals(10, FightWaitDisplay.mapSelect);
        chooseMap(1);
        // The boss grid holds two maps, and its cell 1 is map 11.
        assertEquals(2, (int) (Integer) get(CCanvas.selectMapDisplay, "lentMap"));
        assertEquals(11, FightWaitDisplay.mapSelect);
        assertEquals(11, serverRoom().map);
    }
}
