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
        int turns = count(22);
        hold(4, 700);
        await("my shot", () -> count(22) == turns + 1);
        await("my turn again", () -> FightManage.isMyLuot() && me().isLuot && !BulletManager.shooting
                && CCanvas.activeBox == null);
    }

    @Test
    public void anItemOnMyTurnIsEchoedAppliedAndCountedOnlyOnceATurn() throws Exception {
        ItemShopDisplay.getItem(0).num = 2; // the player's stock (the shop's data)
        startFight("ivy");
        fightMenu(GameString.dungItem());
        tapItem(0);
        await("the echo applied", () -> me().itemUsed == 0 && ItemShopDisplay.getItem(0).num == 1);
        assertEquals(-1, me().item[0]);
        assertEquals(1, count(57));
        // a second item in the same turn is not sent
        fightMenu(GameString.dungItem());
        tapItem(1);
        GameHost.step(500);
        assertEquals(1, count(57));
        assertEquals(0, me().item[1]);
    }

    @Test
    public void theSpecialItemComesWithAFullGaugeAndIsUsedOnce() throws Exception {
        startFight("sam");
        shootAndGetTurnBack();
        assertEquals(50, me().pemValue);
        assertFalse(me().hasSpecialItem);
        shootAndGetTurnBack();
        assertTrue(me().hasSpecialItem);
        fightMenu(GameString.method_488());
        await("the special item used", () -> count(57) == 1 && !me().hasSpecialItem && me().pemValue == 0);
        assertEquals(100, me().itemUsed);
    }

    @Test
    public void threeSkipsAFightEachGivingTheTurnOn() throws Exception {
        startFight("kit");
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            fightMenu(GameString.boLuot());
            await("skip " + n, () -> count(49) == n);
            await("my turn again", () -> FightManage.isMyLuot() && me().isLuot && !BulletManager.shooting
                    && CCanvas.activeBox == null);
        }
        tap((GameButton) get(CCanvas.fightDisplay, "menuBtn"));
        await("the fight menu", () -> CCanvas.menuMNG.show);
        for (GameButton b : CCanvas.menuMNG.menuVector) {
            assertFalse("no fourth skip", GameString.boLuot().equals(b.text));
        }
    }

    @Test
    public void theFightMenuTogglesTeamIconsAndTheLoudspeakerAndOpensMessages() throws Exception {
        startFight("max");
        boolean icons = FightDisplay.teamIconDraw;
        fightMenu(GameString.method_659());
        await("team icons toggled", () -> FightDisplay.teamIconDraw != icons);
        ClientManager.disLoa = false;
        fightMenu("Tắt Loa Lớn");
        await("the loudspeaker off", () -> ClientManager.disLoa);
        assertTrue("the menu stays open", CCanvas.menuMNG.show);
        ClientManager.gI().showInfoBox("loa");
        assertFalse(CCanvas.miniDisplays.contains(CCanvas.infoBox));
        ClientManager.disLoa = false;
        fightMenu(GameString.tinNhan());
        awaitDisplay(CCanvas.messageDisplay);
        assertEquals(CCanvas.fightDisplay, get(CCanvas.messageDisplay, "backTo"));
    }

    @Test
    public void leavingAsksFirstTellsTheServerAndShowsTheNextScreen() throws Exception {
        Fight.Battle b = startFight("lea");
        GameHost.key(KeyEvent.KEYCODE_BACK);
        awaitText(GameString.thoatRa());
        tap(CCanvas.alertBox.left);
        awaitDisplay(CCanvas.gameMenuDisplay);
        assertTrue(server.received.contains(55) && server.received.contains(13));
        assertEquals(0, b.fighters[FightDisplay.myIndex].hp);
        assertTrue(b.over);
    }
}
