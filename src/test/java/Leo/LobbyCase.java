package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;

/** Lobby tests: the menu, the lists and the waiting room driven by taps. */
public abstract class LobbyCase extends GameCase {
    /** Taps slot i of the game menu once its animation has stopped. */
    protected static void menu(int slot) throws Exception {
        final GameMenuDisplay m = CCanvas.gameMenuDisplay;
        await("the menu at rest", () -> CCanvas.display == m && !(Boolean) get(m, "isOpening")
                && !(Boolean) get(m, "isClosing") && CCanvas.activeBox == null);
        int[] xs = get(m, "menuX");
        int[] ys = get(m, "menuY");
        if (slot == 0) {
            GameHost.tap(xs[0], ys[0]);
        } else {
            GameHost.tap(xs[slot] + CustomDisplay.menuNameW / 2, ys[slot] + CustomDisplay.menuNameH / 2);
        }
    }

    /** Logs in and takes play now, random fight: the player owns an area's waiting room. */
    protected void playNow(String user) throws Exception {
        login(user, "pw");
        menu(0); // start
        menu(0); // play now
        menu(0); // random
        awaitDisplay(CCanvas.fightWaitDisplay);
    }

    /** The button the waiting room keeps in a private field. */
    protected static GameButton waitButton(String name) throws Exception {
        return get(CCanvas.fightWaitDisplay, name);
    }

    /** Row y of a list whose rows start at the frame top; row i's middle. */
    protected static int rowY(int khungY, int itemH, int i) {
        return khungY + i * itemH + itemH / 2;
    }

    /** The text of the alert on screen, or null. */
    protected static String alertText() throws Exception {
        if (CCanvas.activeBox != CCanvas.alertBox) {
            return null;
        }
        String[] lines = get(CCanvas.alertBox, "text");
        return String.join(" ", lines);
    }

    protected static void awaitAlert(final String text) {
        await("the alert \"" + text + "\"", () -> text.equals(alertText()));
    }
}
