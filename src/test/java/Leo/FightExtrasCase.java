/*
 * Helpers for the fight's own extras on top of FightCase. fightMenu opens the fight menu with its
 * button and passes to menuRow, which finds a row by its text and taps it using MenuManager's
 * layout. ok and awaitText match an alert's text with all whitespace removed, so line breaks
 * cannot break a match. touchControl and tapItem send single touches to the controls and to the
 * item grid, each from the positions the game keeps.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;

/** Fight extras tests: the fight's own menu, controls and alerts, and the way into training. */
public abstract class FightExtrasCase extends FightCase {
    /** Logs in and takes training from the start menu: the practice fight is on screen, my turn. */
    protected void startTraining(String user) throws Exception {
        login(user, "pw");
        menu(0); // start
        // Training is row 5 of the start menu; the wait also needs FightDisplay.isLtap and seat 0
        // on its turn.
        menu(5); // training
        awaitLong("the practice fight", () -> CCanvas.fightDisplay != null && CCanvas.display == CCanvas.fightDisplay
                && FightDisplay.isLtap && FightManage.elements[0] != null && FightManage.elements[0].isLuot);
    }

    /** Opens the fight menu with its button and taps the row with this text. */
    protected static void fightMenu(String row) throws Exception {
        // Resetting show first makes the next wait see this menu opening, not one left from
        // before.
        CCanvas.menuMNG.show = false;
        tap((GameButton) get(CCanvas.fightDisplay, "menuBtn"));
        await("the fight menu", () -> CCanvas.menuMNG.show);
        menuRow(row);
    }

    /** Taps the row with this text of the menu on screen. */
    protected static void menuRow(String row) {
        MenuManager m = CCanvas.menuMNG;
        int i = 0;
        // A linear search by text; if no row matches, elementAt goes past the end and throws.
        while (!row.equals(m.menuVector.elementAt(i).text)) {
            i++;
        }
        // Rows start at the menu's y, plus itemAddY unless isMenuTran is set, and the tap lands in
        // the middle of row i.
        GameHost.tap(m.x + m.w / 2, m.y + (m.isMenuTran ? 0 : m.itemAddY) + i * m.itemH + m.itemH / 2);
    }

    /** Waits for the alert that says this (however it is broken into lines) and taps its middle button. */
    protected static void ok(String text) throws Exception {
        awaitText(text);
        tap(CCanvas.alertBox.mid);
    }

    protected static void awaitText(String text) {
        // Whitespace is removed from both texts, so an alert split over several lines still
        // matches.
        final String want = text.replaceAll("\\s", "");
        await("the alert \"" + text + "\"", () -> {
            String t = alertText();
            return t != null && t.replaceAll("\\s", "").equals(want);
        });
    }

    /** Puts the finger down on (MotionEvent.ACTION_DOWN) or lifts it from (ACTION_UP) control i, as hold does. */
    protected static void touchControl(int action, int i) throws Exception {
        int[] xs = get(ButtonManager.class, "btX");
        int[] ys = get(ButtonManager.class, "btY");
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, xs[i], ys[i], 0);
        GameHost.canvas.dispatchTouchEvent(e);
        e.recycle();
        GameHost.step(100);
    }

    /** Taps cell i of the item grid the fight shows while picking an item. */
    protected static void tapItem(int i) throws Exception {
        await("the item grid", () -> CCanvas.fightDisplay.useItem);
        int x = get(CCanvas.fightDisplay, "itemX");
        int y = get(CCanvas.fightDisplay, "itemY");
        // Grid cells are the frame image plus 2 px, four to a row: item 5 is column 1, row 1.
        int w = CustomDisplay.getWidth(CustomDisplay.khungImage) + 2;
        int h = CustomDisplay.getHeight(CustomDisplay.khungImage) + 2;
        GameHost.tap(x + (i % 4) * w + w / 2, y + (i / 4) * h + h / 2);
    }
}
