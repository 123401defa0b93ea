/*
 * Character selection tests. They log in as ann, open the choose-character screen from the game
 * menu and tap character slots. They check the client's chosen character and its seat in the
 * waiting room, a drag that ends away from a slot, and buying locked characters with xu or luong
 * until the money runs out.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import host.GameHost;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LobbyCharacterTest extends LobbyCase {
    private void toCharacters() throws Exception {
        login("ann", "pw");
        menu(0); // start
        menu(2); // choose character
        awaitDisplay(CCanvas.selectNVDisplay);
    }

    /** Taps character slot i of the first page twice: pick, then confirm. */
    private static void pick(int i) throws Exception {
        int[] xs = get(CCanvas.selectNVDisplay, "menuX");
        int[] ys = get(CCanvas.selectNVDisplay, "menuY");
        // Slots 0 to 2 take menuX as their left edge; from slot 3 on, menuX is treated as the
        // right edge. With xs[3] = 300 and menuNameW = 80, slot 3 is tapped at x = 260.
        int x = (i < 3 ? xs[i] : xs[i] - CustomDisplay.menuNameW) + CustomDisplay.menuNameW / 2;
        int y = ys[i] + CustomDisplay.menuNameH / 2;
        GameHost.tap(x, y);
        GameHost.tap(x, y);
    }

    /** Buys character i: the currency button (left xu, right luong), then yes. */
    private static void buy(int i, boolean xu) throws Exception {
        pick(i);
        await("the currency choice", () -> "Chọn phương thức mua".equals(alertText()));
        AlertBox a = CCanvas.alertBox;
        // The alert's left button pays in xu and its right button in luong.
        tap(xu ? (GameButton) get(a, "left") : (GameButton) get(a, "right"));
        await("the confirmation", () -> alertText() != null && alertText().startsWith(GameString.confirmBuy()));
        // Left is the yes button of the confirmation.
        tap((GameButton) get(a, "left"));
    }

    @Test
    public void anUnlockedCharacterIsChosenAndShowsInTheWaitingRoom() throws Exception {
        toCharacters();
        pick(1);
        await("character 1", () -> TerrainMidlet.myUser.nvUser == 1 && CCanvas.activeBox == null);
        tap(CCanvas.selectNVDisplay.buttons2[0]);
        awaitDisplay(CCanvas.gameMenuDisplay);
        menu(0);
        menu(0);
        menu(0);
        awaitDisplay(CCanvas.fightWaitDisplay);
        assertEquals(1, CCanvas.fightWaitDisplay.userVector.elementAt(CCanvas.fightWaitDisplay.myIndex).nvUser);
    }

    @Test
    public void aCharacterIsChosenAfterADragLetGoAwayFromWhereItStarted() throws Exception {
        toCharacters();
        int[] xs = get(CCanvas.selectNVDisplay, "menuX");
        int[] ys = get(CCanvas.selectNVDisplay, "menuY");
        int x = xs[0] + CustomDisplay.menuNameW / 2, y = ys[0] + CustomDisplay.menuNameH / 2;
        GameHost.drag(x, y, x, y + 100); // let go far from slot 0: no tap
        pick(1);
        await("character 1", () -> TerrainMidlet.myUser.nvUser == 1 && CCanvas.activeBox == null);
    }

    @Test
    public void lockedCharactersAreBoughtWithXuOrLuongWhenThereIsEnough() throws Exception {
        toCharacters();
        // Character 3 starts locked, so the purchase is what unlocks it.
        assertEquals(0, SelectNVDisplay.unlock[3]);
        buy(3, true); // 1000 xu of 1000
        await("character 3 bought", () -> SelectNVDisplay.unlock[3] == 1 && CCanvas.activeBox == null);
        assertEquals(0, TerrainMidlet.myUser.xu);
        buy(4, true); // 2000 xu: not enough
        awaitAlert(GameString.notEnoughMoney());
        assertEquals(0, SelectNVDisplay.unlock[4]);
        // The not-enough alert is closed here so that the next buy waits for its own alerts and
        // not for this one.
        CCanvas.destroyAlert();
        buy(4, false); // 100 luong of 100
        await("character 4 bought", () -> SelectNVDisplay.unlock[4] == 1 && CCanvas.activeBox == null);
        assertEquals(0, TerrainMidlet.myUser.luong);
    }
}
