/*
 * Plays a fight against the server's own player and checks the extras around the shooting. The
 * count helper counts the command numbers the server received, which is how sends are checked: one
 * per item use or skip, and none for a refused second item. shootAndGetTurnBack fires with the
 * fire control and waits for a full round to come back to me. itemIntoSlot4 fills a waiting room
 * slot through the picker the way a player does. Other tests check the grenade's sprite frames in
 * a leftward flight, the special item after two shots, the limit of three skips, the menu's
 * toggles and screens, and leaving through the back key.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import android.view.KeyEvent;
import host.GameHost;
import org.junit.Test;
import server.Fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The extras of a fight against the stand-in's player: items, the special item, skips, the menu, leaving. */
public class FightExtrasTest extends FightExtrasCase {
    /**
     * Counts every occurrence of one command number in the server's list of what it received.
     */
    private int count(int cmd) {
        int n = 0;
        for (int c : server.received) {
            if (c == cmd) {
                n++;
            }
        }
        return n;
    }

    /** Fires as the player does (held fire) and waits for the stand-in's answer turn and mine again. */
    private void shootAndGetTurnBack() throws Exception {
        // A snapshot before firing; the shot must add exactly one such message.
        int turns = count(22);
        hold(4, 700);
        awaitLong("my shot", () -> count(22) == turns + 1);
        // My turn is back only when it is my turn on both flags, no bullet is flying and no box is
        // open.
        awaitLong("my turn again", () -> FightManage.isMyLuot() && me().isLuot && !BulletManager.shooting
                && CCanvas.activeBox == null);
    }

    /** Puts item id into slot 4 of the waiting room through its picker, as a player taps it. */
    private static void itemIntoSlot4(int id) throws Exception {
        FightWaitDisplay room = CCanvas.fightWaitDisplay;
        int kw = CustomDisplay.getWidth(CustomDisplay.khungImage) + 2;
        int kh = CustomDisplay.getHeight(CustomDisplay.khungImage) + 2;
        // The tap lands on the first cell of the second row, which is slot 4 with four slots to a
        // row.
        GameHost.tap(room.itemX + kw / 2, room.itemY + kh + kh / 2);
        await("the picker", () -> room.isItemSelect && room.itemSelectReady);
        int[] ids = get(FightWaitDisplay.itemMNG, "ids");
        int cell = 0;
        // A linear search for the item's cell; an item the picker lacks runs off the array and
        // throws.
        while (ids[cell] != id) {
            cell++;
        }
        int nRow = get(FightWaitDisplay.itemMNG, "nRow");
        // nRow is used as the number of cells across, with itemW as the pitch both ways, aiming at
        // the middle of the frame image.
        int cx = (Integer) get(FightWaitDisplay.itemMNG, "x") + cell % nRow * ItemShopDisplay.itemW
                + CustomDisplay.getWidth(CustomDisplay.khungImage) / 2;
        int cy = (Integer) get(FightWaitDisplay.itemMNG, "y") + cell / nRow * ItemShopDisplay.itemW
                + CustomDisplay.getHeight(CustomDisplay.khungImage) / 2;
        GameHost.tap(cx, cy);
        // The cell is tapped twice; the wait after needs both the slot to hold the item and the
        // picker to be closed.
        GameHost.tap(cx, cy);
        await("item " + id + " in slot 4", () -> room.itemSelect[4] == id && !room.isItemSelect);
    }

    @Test
    public void anItemOnMyTurnIsEchoedAppliedAndCountedOnlyOnceATurn() throws Exception {
        playNow("ivy");
        // item 2 (one bought, the stand-in's stock of a new player)
        itemIntoSlot4(2);
        // One of item 2 is owned before the fight starts.
        assertEquals(1, ItemShopDisplay.getItem(2).num);
        tap(waitButton("batDauBtn"));
        awaitLong("the fight, my turn", () -> CCanvas.display == CCanvas.fightDisplay && me().isLuot);
        fightMenu(GameString.dungItem());
        tapItem(4);
        // Once used, the slot holds -1 and the owned count drops to 0.
        await("the echo applied", () -> me().itemUsed == 2 && ItemShopDisplay.getItem(2).num == 0);
        assertEquals(-1, me().item[4]);
        assertEquals(1, count(57));
        // a second item in the same turn is not sent
        fightMenu(GameString.dungItem());
        // The second item is refused on the client: the server's count does not rise and the slot
        // keeps its value.
        tapItem(0);
        GameHost.step(1000);
        assertEquals(1, count(57));
        assertEquals(0, me().item[0]);
    }

    @Test
    public void aGrenadeFiredLeftTurnsItsFramesBackWithinItsStrip() throws Exception {
        // A long AI delay keeps the other side from acting while the shot is watched.
        server.fight.aiDelay = 600000;
        playNow("gus");
        itemIntoSlot4(7); // the grenade, bullet 7
        tap(waitButton("batDauBtn"));
        awaitLong("the fight, my turn", () -> CCanvas.display == CCanvas.fightDisplay && me().isLuot);
        fightMenu(GameString.dungItem());
        tapItem(4);
        await("the grenade", () -> me().itemUsed == 7);
        hold(0, 300); // turned left
        hold(2, 1500); // up to the steepest: a long flight
        // seen[0] records any bullet seen; seen[1] records a sprite frame below 0 at any sampled
        // moment.
        final boolean[] seen = { false, false }; // a bullet, a frame before its first
        java.util.concurrent.Callable<Boolean> look = () -> {
            for (Bullet bl : FightDisplay.bullMNG.bullets) {
                seen[0] = true;
                seen[1] |= (Integer) get(bl, "spriteFrame") < 0;
            }
            return seen[0];
        };
        touchControl(android.view.MotionEvent.ACTION_DOWN, 4); // charged up to the cap, the shot goes
        awaitLong("the grenade in flight", look);
        touchControl(android.view.MotionEvent.ACTION_UP, 4);
        // look.call runs on each poll, so frames are sampled for the whole flight, not only once.
        awaitLong("the shot over", () -> look.call() && !BulletManager.shooting
                && FightDisplay.bullMNG.bullets.isEmpty());
        assertFalse("a frame before the first", seen[1]);
    }

    @Test
    public void theSpecialItemComesWithAFullGaugeAndIsUsedOnce() throws Exception {
        startFight("sam");
        shootAndGetTurnBack();
        // After one shot the gauge is at 50 and the special item is not yet given; after the
        // second it is.
        assertEquals(50, me().pemValue);
        assertFalse(me().hasSpecialItem);
        shootAndGetTurnBack();
        assertTrue(me().hasSpecialItem);
        fightMenu(GameString.specialItem());
        // Using it sends one message, removes the item, empties the gauge and sets itemUsed to
        // 100.
        await("the special item used", () -> count(57) == 1 && !me().hasSpecialItem && me().pemValue == 0);
        assertEquals(100, me().itemUsed);
    }

    @Test
    public void threeSkipsAFightEachGivingTheTurnOn() throws Exception {
        startFight("kit");
        // Each skip adds one message of its kind, and the turn has to come back before the next
        // skip.
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            fightMenu(GameString.boLuot());
            await("skip " + n, () -> count(49) == n);
            awaitLong("my turn again", () -> FightManage.isMyLuot() && me().isLuot && !BulletManager.shooting
                    && CCanvas.activeBox == null);
        }
        tap((GameButton) get(CCanvas.fightDisplay, "menuBtn"));
        await("the fight menu", () -> CCanvas.menuMNG.show);
        // After three skips the skip row is gone from the menu.
        for (GameButton b : CCanvas.menuMNG.menuVector) {
            assertFalse("no fourth skip", GameString.boLuot().equals(b.text));
        }
    }

    @Test
    public void theFightMenuTogglesTeamIconsAndTheLoudspeakerAndOpensMessages() throws Exception {
        startFight("max");
        boolean icons = FightDisplay.teamIconDraw;
        fightMenu(GameString.toggleIcons());
        await("team icons toggled", () -> FightDisplay.teamIconDraw != icons);
        // Clearing disLoa first makes the toggle's effect visible to the wait.
        ClientManager.disLoa = false;
        fightMenu("Tắt Loa Lớn");
        await("the loudspeaker off", () -> ClientManager.disLoa);
        assertTrue("the menu stays open", CCanvas.menuMNG.show);
        // With the loudspeaker off, showInfoBox does not put the info box on screen.
        ClientManager.gI().showInfoBox("loa");
        assertFalse(CCanvas.miniDisplays.contains(CCanvas.infoBox));
        ClientManager.disLoa = false;
        fightMenu(GameString.tinNhan());
        awaitDisplay(CCanvas.messageDisplay);
        // The messages screen keeps the fight as the screen it goes back to.
        assertEquals(CCanvas.fightDisplay, get(CCanvas.messageDisplay, "backTo"));
    }

    @Test
    public void theFriendsListOpensFromTheFightMenuAndGoesBackToTheFight() throws Exception {
        startFight("fen");
        fightMenu(GameString.banBe());
        awaitDisplay(CCanvas.playerShowDisplay);
        assertTrue(server.received.contains(15));
        // The friends list opens as type 2, after the server has received the request for it.
        assertEquals(2, CCanvas.playerShowDisplay.type);
        tap(CCanvas.playerShowDisplay.buttons2[0]); // back
        awaitDisplay(CCanvas.fightDisplay);
    }

    @Test
    public void leavingAsksFirstTellsTheServerAndShowsTheNextScreen() throws Exception {
        Fight.Battle b = startFight("lea");
        // The back key raises the leave question rather than leaving at once.
        GameHost.key(KeyEvent.KEYCODE_BACK);
        awaitText(GameString.thoatRa());
        tap(CCanvas.alertBox.left);
        awaitDisplay(CCanvas.gameMenuDisplay);
        assertTrue(server.received.contains(55) && server.received.contains(13));
        // Leaving costs my fighter all its HP on the server and ends the battle.
        assertEquals(0, b.fighters[FightDisplay.myIndex].hp);
        assertTrue(b.over);
    }
}
