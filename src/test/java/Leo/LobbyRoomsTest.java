/*
 * Room and area list tests. They log in as ann and open the room list through start and choose
 * area. They check its rows, room 1's areas with their player counts and locks, entering an open
 * area, a locked area's password prompt, and that the room list's caption is not left drawn on the
 * clan list. Other players join directly through the server's lobby, and the refresh buttons fetch
 * the change.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.graphics.Bitmap;
import android.graphics.Color;
import host.GameHost;
import org.junit.Test;
import server.GameServer;
import server.Lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LobbyRoomsTest extends LobbyCase {
    /** From the menu (start, choose area) to the room list. */
    private void toRoomList() throws Exception {
        login("ann", "pw");
        menu(0);
        menu(1);
        awaitDisplay(CCanvas.roomSelectDisplay);
    }

    /** Taps row i of the shown list (room list or area list). */
    private static void tapRow(Object list, int i) throws Exception {
        // khungY is a static of the list's class and itemH belongs to the instance. The tap lands
        // at the middle of row i, at the screen's horizontal centre.
        int khungY = get(list.getClass(), "khungY");
        int itemH = get(list, "itemH");
        GameHost.tap(CCanvas.width / 2, khungY + i * itemH + itemH / 2);
    }

    /** Room list, then room 1 (row 1, under the first type's header). */
    private void toAreas() throws Exception {
        toRoomList();
        // Row 0 is the first type's header, so row 1 is room 1.
        tapRow(CCanvas.roomSelectDisplay, 1);
        awaitDisplay(CCanvas.regionSelectDisplay);
    }

    @Test
    public void roomListShowsTheRoomsByTypeRefreshesAndGoesBack() throws Exception {
        toRoomList();
        RoomSelectDisplay d = CCanvas.roomSelectDisplay;
        // 6 rooms of types 0, 1 and 5: a header row before each type
        assertEquals(9, d.rooms.size());
        // 9 rows = 3 headers + 6 rooms, two rooms per type, so headers sit at rows 0, 3 and 6.
        assertEquals(-1, d.rooms.elementAt(3).id);
        assertEquals("Phòng đánh Boss", RoomSelectDisplay.roomTypeNames[d.rooms.elementAt(6).roomType]);
        // Bob joins room 1, area 1, on the server only; the client sees it after the refresh, as
        // state 1 on row 1.
        server.lobby.join(server.addAccount("bob", "pw"), 1, 1);
        tap(d.buttons2[1]);
        await("the refreshed list", () -> CCanvas.activeBox == null && d.rooms.elementAt(1).stateIndex == 1);
        tap(d.buttons2[0]);
        awaitDisplay(CCanvas.gameMenuDisplay);
    }

    @Test
    public void theRoomListsCaptionIsNotLeftOnALaterScreen() throws Exception {
        toRoomList();
        tap(CCanvas.roomSelectDisplay.buttons2[0]);
        awaitDisplay(CCanvas.gameMenuDisplay);
        // Info, Rankings, the clan slot: the clan list is reached without a caption of its own
        menu(5);
        menu(1);
        menu(3);
        await("the clan list", () -> CCanvas.display == CCanvas.topTeamDisplay0 && CCanvas.activeBox == null);
        GameHost.step(300);
        // front is the holder's last drawn frame.
        Bitmap screen = get(GameHost.holder, "front");
        // Every pixel of an 80 by 18 box at the top centre must stay darker than luminance 0.8,
        // meaning no light caption text is drawn there.
        for (int x = CCanvas.width / 2 - 40; x < CCanvas.width / 2 + 40; x++) {
            for (int y = 2; y < 20; y++) {
                assertTrue("caption text at " + x + "," + y, Color.luminance(screen.getPixel(x, y)) < 0.8f);
            }
        }
    }

    @Test
    public void areasShowPlayersBetAndLockRefreshAndAnOpenAreaIsEntered() throws Exception {
        GameServer.Account bob = server.addAccount("bob", "pw");
        // Bob sits in area 2 of room 1, which is row 1 of the area list, so that row shows 1
        // player.
        server.lobby.join(bob, 1, 2);
        toAreas();
        RegionSelectDisplay d = CCanvas.regionSelectDisplay;
        assertEquals(1, d.roomNumber);
        assertEquals(8, RegionSelectDisplay.regions.size());
        assertEquals(1, RegionSelectDisplay.regions.elementAt(1).nPlayer);
        // The password is set on the server only; the lock shows on the client only after the
        // refresh.
        server.lobby.roomOf(bob.iddb).password = "abc";
        tap(d.buttons2[1]);
        await("the refreshed areas", () -> RegionSelectDisplay.regions.elementAt(1).isPassSet);
        // Row 0 is an empty area with no password, so the player enters it directly.
        tapRow(d, 0);
        awaitDisplay(CCanvas.fightWaitDisplay);
        Lobby.Room r = server.lobby.roomOf(TerrainMidlet.myUser.iddb);
        assertEquals(1, r.roomId);
        assertEquals(1, r.areaId);
        assertEquals(1, FightWaitDisplay.roomNumber);
    }

    @Test
    public void aLockedAreaRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        GameServer.Account bob = server.addAccount("bob", "pw");
        // The room bob's join created gets the password before ann looks at the areas.
        server.lobby.join(bob, 1, 1).room.password = "abc";
        toAreas();
        tapRow(CCanvas.regionSelectDisplay, 0);
        answer("xyz");
        awaitAlert("Sai mật khẩu khu vực.");
        // After the wrong password the player is in no room on the server.
        assertNull(server.lobby.roomOf(TerrainMidlet.myUser.iddb));
        CCanvas.destroyAlert();
        tapRow(CCanvas.regionSelectDisplay, 0);
        answer("abc");
        awaitDisplay(CCanvas.fightWaitDisplay);
        assertEquals("bob", CCanvas.fightWaitDisplay.userVector.elementAt(0).name);
        // The player is now a member of bob's room, with bob still in slot 0.
        assertTrue(server.lobby.roomOf(bob.iddb).member(TerrainMidlet.myUser.iddb) != null);
    }
}
