/*
 * Drives the Missions list through the real screens against the test server. openMissions walks
 * the info menu and reads the display's private entry list by reflection, and tapMission turns a
 * row index into a screen tap using that display's own row height and frame top. The tests check
 * that claiming a finished mission pays xu on both the client and the server account and drops the
 * row. They also check that an unfinished row claims nothing, that rows are drawn one row height
 * apart on the rendered frame, and that an empty list still takes taps without leaving the screen.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.graphics.Bitmap;
import host.GameHost;
import org.junit.Test;
import server.Extras;
import server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExtrasMissionTest extends SocialCase {

    /** Info menu, Missions: the list from the stand-in. */
    private static Vector<MissionEntry> openMissions() throws Exception {
        // The info menu comes first, then its missions row; the second index only means missions
        // once the first menu is open.
        menu(5);
        menu(4);
        // Waiting for activeBox to be null as well as the display means any loading box has
        // closed, so the entries have arrived.
        await("the missions", () -> CCanvas.display == CCanvas.missionDisplay && CCanvas.activeBox == null);
        return get(CCanvas.missionDisplay, "entrys");
    }

    private static void tapMission(int i) throws Exception {
        int itemH = get(MissionDisplay.class, "itemH");
        int khungY = get(MissionDisplay.class, "khungY");
        // Rows start 20 px below khungY and the tap lands in the middle of row i: with khungY 100
        // and itemH 40, row 1 is tapped at 100 + 20 + 40 + 20 = 180.
        GameHost.tap(CCanvas.width / 2, khungY + 20 + i * itemH + itemH / 2);
    }

    @Test
    public void aFinishedMissionGivesItsRewardAndAnUnfinishedOneNothing() throws Exception {
        GameServer.Account me = loginAs("tester", a -> a.xu = 1000);
        Vector<MissionEntry> list = openMissions();
        // A fresh account gets three missions from the server here: the first already complete,
        // the second at 0 of 100.
        assertEquals(3, list.size());
        assertTrue(list.get(0).complete);
        assertEquals("0/100", list.get(1).have + "/" + list.get(1).require);

        tapMission(0);
        // The claimed row leaves the list, so it shrinks from 3 to 2 and the unfinished mission
        // moves up to row 0.
        await("the new list", () -> ((Vector<?>) get(CCanvas.missionDisplay, "entrys")).size() == 2 && CCanvas.activeBox == null);
        // 1000 starting xu plus a reward of 500, seen on the client copy and then on the server
        // account.
        assertEquals(1500, TerrainMidlet.myUser.xu);
        assertEquals(1500, me.xu);

        // "Đạt 100 cúp" is not finished: the tap claims nothing
        tapMission(0);
        // Frames are stepped so that any claim or box the tap could cause has time to show before
        // the checks.
        GameHost.step(1000);
        assertNull(CCanvas.activeBox);
        // The server still keeps the claimed mission at index 0, so the unfinished one is index 1
        // there while it is row 0 on screen.
        assertFalse(extras().missionsOf(me).get(1).claimed);
        assertEquals(1500, me.xu);
    }

    @Test
    public void aTapOnTheSecondRowsNameTakesThatRow() throws Exception {
        GameServer.Account me = loginAs("tester", a -> a.xu = 1000);
        openMissions();
        int itemH = get(MissionDisplay.class, "itemH");
        int khungY = get(MissionDisplay.class, "khungY");
        // "Đạt 100 cúp", not finished, under the finished "Đăng nhập trò chơi"
        GameHost.tap(CCanvas.width / 2, khungY + itemH + 10);
        GameHost.step(1000);
        assertEquals(1, (int) (Integer) get(CCanvas.missionDisplay, "select"));
        // Row 0 is finished but stays unclaimed: a tap on row 1 must not claim its neighbour.
        assertFalse(extras().missionsOf(me).get(0).claimed);
        assertEquals(1000, me.xu);
    }

    @Test
    public void eachRowIsDrawnARowHeightBelowTheOneBefore() throws Exception {
        loginAs("tester", a -> { });
        openMissions();
        int itemH = get(MissionDisplay.class, "itemH");
        int khungX = get(MissionDisplay.class, "khungX");
        // the column of the progress bars' left edges
        int x = khungX + CustomDisplay.getWidth(CustomDisplay.tab4Image) / 2 + (int) (10 * CCanvas.screenScale);
        // Stepping frames lets the list be drawn into the front bitmap before it is read.
        GameHost.step(300);
        Bitmap screen = get(GameHost.holder, "front");
        List<Integer> tops = new ArrayList<>();
        // Scanning starts at 1 because each pixel is compared with the one above; a top is where
        // the fixed bar colour begins.
        for (int y = 1; y < CCanvas.height; y++) {
            if (screen.getPixel(x, y) == 0xFF17393E && screen.getPixel(x, y - 1) != 0xFF17393E) {
                tops.add(y);
            }
        }
        // Only the first two tops are compared, so the list needs at least two rows drawn.
        assertEquals(itemH, tops.get(1) - tops.get(0));
    }

    @Test
    public void anEmptyListShowsAndTakesTaps() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        // Claiming every mission on the server leaves none to send, as the first test shows
        // claimed rows being dropped.
        for (Extras.Mission m : extras().missionsOf(me)) {
            m.claimed = true;
        }
        assertTrue(openMissions().isEmpty());
        // Row 0 is tapped although there is no row; the display must stay up and not fail.
        tapMission(0);
        GameHost.step(500);
        assertEquals(CCanvas.missionDisplay, CCanvas.display);
    }
}
