/*
 * Base class for shop and equipment tests. enter logs in a player seeded through a callback and
 * waits for the bag. The helpers tap main menu slots, grid cells and the active alert's buttons at
 * their drawn coordinates.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import host.GameHost;
import server.GameServer;

import java.util.function.Consumer;

/** Shop and equipment tests: a seeded player, the main menu's slots, grid cells and alert buttons. */
public abstract class ShopCase extends GameCase {

    /** CCanvas keeps its statics from test to test: an alert left up would swallow the next test's taps. */
    @org.junit.After
    public void closeAlert() {
        CCanvas.destroyAlert();
    }

    /** Logs in as a new player whose account seed() fills first; waits for the bag the server sends. */
    protected GameServer.Account enter(String user, Consumer<GameServer.Account> seed) throws Exception {
        // The seed runs on the server account before login. The wait on allEntries keeps callers
        // from reading the bag before it holds anything.
        GameServer.Account a = login(user, "pw", seed);
        await("the bag", () -> EquipmentDisplay.allEntries.size() > 0);
        return a;
    }

    /** Taps slot i of the menu shown (0 = the big centre button); the shop menu's entry k is slot k+1. */
    protected static void menu(int slot) throws Exception {
        final GameMenuDisplay m = CCanvas.gameMenuDisplay;
        // The tap waits for this menu to be shown, no longer opening or closing, with no box over
        // it.
        await("the menu to settle", () -> CCanvas.display == m && !(Boolean) get(m, "isOpening")
                && !(Boolean) get(m, "isClosing") && CCanvas.activeBox == null);
        int[] x = get(m, "menuX"), y = get(m, "menuY");
        // Slot 0 is tapped at its stored point. Other slots are tapped 10 pixels right of and
        // below their point, so menuX[3] 100 with menuY[3] 50 gives (110, 60).
        GameHost.tap(slot == 0 ? x[0] : x[slot] + 10, slot == 0 ? y[0] : y[slot] + 10);
    }

    /** The alert's buttons: 0 left, 1 middle, 2 right. */
    protected static void alertButton(int which) throws Exception {
        await("an alert with buttons", () -> CCanvas.activeBox != null && button(which) != null);
        tap(button(which));
    }

    private static GameButton button(int which) {
        Box b = CCanvas.activeBox;
        // Any value other than 0 or 1 picks the right button.
        return which == 0 ? b.left : which == 1 ? b.mid : b.right;
    }

    protected static String alertText() throws Exception {
        return String.join(" ", (String[]) get(CCanvas.alertBox, "text"));
    }

    protected static void awaitAlert(final String part) throws Exception {
        // Waits up to 15 seconds. On failure, the message names the box, text and display that
        // were shown instead.
        if (!GameHost.waitFor(() -> CCanvas.activeBox == CCanvas.alertBox && alertText().contains(part), 15000)) {
            throw new AssertionError("no alert \"" + part + "\"; shown: " + CCanvas.activeBox + " " + alertText()
                    + " on " + CCanvas.display);
        }
    }

    /** Taps cell i of a grid drawn from (x0, y0) (centre of cell 0), pitch w, cols per row. */
    protected static void cell(int i, int x0, int y0, int w, int cols) {
        // Cells run row by row with the same pitch across and down. For example, i 5 with 4 cols,
        // x0 20, y0 30 and w 40 taps (60, 70).
        GameHost.tap(x0 + (i % cols) * w, y0 + (i / cols) * w);
        // Runs the loop for 200 ms so the tap is handled before the caller goes on.
        GameHost.step(200);
    }

    protected static User me() {
        return TerrainMidlet.myUser;
    }
}
