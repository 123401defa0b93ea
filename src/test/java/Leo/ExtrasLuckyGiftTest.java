/*
 * Drives the lucky gift screen end to end through SocialCase helpers: log in, have the test server
 * offer gifts, tap screen points computed from the display's private layout fields, and wait for
 * the state to change. One test opens a box by tap, then reveals all twelve and returns to the
 * game menu; the other checks that a tap above the grid opens nothing.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import host.GameHost;
import org.junit.Test;
import server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExtrasLuckyGiftTest extends SocialCase {

    private static boolean opened(int i) throws Exception {
        LuckyGiftEntry e = CCanvas.luckyGiftDisplay.entrys[i];
        // Reads the entry's private opened field by reflection; a null entry counts as closed.
        return e != null && (Boolean) get(e, "opened");
    }

    @Test
    public void twelveBoxesOneOpensRevealAllThenBack() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        extras().offerGifts("tester");
        awaitDisplay(CCanvas.luckyGiftDisplay);
        LuckyGiftDisplay d = CCanvas.luckyGiftDisplay;
        assertEquals(12, d.entrys.length);

        int itemX = get(d, "itemX");
        int itemY = get(d, "itemY");
        int itemW = get(d, "itemW");
        // One item width right of the grid origin should hit box 1, which the next await checks.
        GameHost.tap(itemX + itemW, itemY);
        await("box 1 open", () -> opened(1));
        assertNotNull(d.entrys[1].text);
        // Waits until the client's xu and luong equal those of the server-side account.
        await("the money of the gift", () -> TerrainMidlet.myUser.xu == me.xu && TerrainMidlet.myUser.luong == me.luong);

        // buttons2[1] reveals every box; buttons2[0] then leaves for the game menu.
        tap(d.buttons2[1]);
        await("all boxes open", () -> {
            for (int i = 0; i < 12; i++) {
                if (!opened(i)) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(d.showResult);
        tap(d.buttons2[0]);
        awaitDisplay(CCanvas.gameMenuDisplay);
    }

    @Test
    public void aTapOnTheLinesAboveTheBoxesOpensNone() throws Exception {
        loginAs("tester", a -> { });
        extras().offerGifts("tester");
        awaitDisplay(CCanvas.luckyGiftDisplay);
        LuckyGiftDisplay d = CCanvas.luckyGiftDisplay;
        int itemX = get(d, "itemX");
        int itemY = get(d, "itemY");
        int itemW = get(d, "itemW");
        // One item width above the top row, outside every box.
        GameHost.tap(itemX + 2 * itemW, itemY - itemW);
        // Gives any reply time to arrive before checking that all entries are still null.
        GameHost.step(1000);
        for (int i = 0; i < 12; i++) {
            assertNull(d.entrys[i]);
        }
    }
}
