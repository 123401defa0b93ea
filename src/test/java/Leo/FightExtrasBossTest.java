/*
 * Plays the boss room: bossFight walks the start menu to the boss choice, starts, and waits until
 * the boss sits in seat 1 and it is my turn. It returns the server's battle so the tests can set
 * hit points directly. One test skips turns until the bosses' own bullets have ended the fight in
 * a loss; the other leaves the big boss on one hit point, aims with the server's paths, and waits
 * for a win.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import org.junit.Test;
import server.Fight;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A boss room: the stand-in's bosses fight with their own bullets; the player can lose or win. */
public class FightExtrasBossTest extends FightExtrasCase {
    private Fight.Battle bossFight(String user) throws Exception {
        login(user, "pw");
        menu(0); // start
        menu(0); // play now
        menu(1); // boss
        // The boss choice opens the waiting room, where the owner's start button begins the fight.
        awaitDisplay(CCanvas.fightWaitDisplay);
        tap(waitButton("batDauBtn"));
        awaitLong("the boss fight, my turn", () -> CCanvas.display == CCanvas.fightDisplay
                && FightManage.elements[1] instanceof Boss && me().isLuot && CCanvas.activeBox == null);
        return server.fight.battleOf(server.lobby.roomOf(TerrainMidlet.myUser.iddb));
    }

    @Test
    public void theBossesShootTheirOwnBulletsAndThePlayerCanLose() throws Exception {
        Fight.Battle b = bossFight("bea");
        // Seats 1 and 3 hold the two bosses, each with its own gun id.
        assertEquals(12, FightManage.elements[1].gunId);
        assertEquals(11, FightManage.elements[3].gunId);
        // Setting the server's fighter to 1 HP means any hit should end the fight.
        b.fighters[FightDisplay.myIndex].hp = 1; // one hit from the end
        // At most three skips; the loop stops as soon as a result is shown.
        for (int i = 0; i < 3 && CCanvas.fightDisplay.resultFight.equals(""); i++) {
            fightMenu(GameString.boLuot());
            // Each round waits for the boss in seat 1 to carry bullet 34 and then for either a
            // result or my turn back with no box open.
            awaitLong("a boss shot, then my turn or the end", () -> FightManage.elements[1].bullId == 34
                    && (!CCanvas.fightDisplay.resultFight.equals("") || me().isLuot && CCanvas.activeBox == null));
        }
        awaitLong("the loss", () -> GameString.lose().equals(FightDisplay.resultFight));
    }

    @Test
    public void thePlayerCanWin() throws Exception {
        Fight.Battle b = bossFight("wes");
        Fight.Fighter boss = b.fighters[1];
        // Setting the small boss to 0 HP means the big boss is the only one left to beat.
        b.fighters[3].hp = 0; // the small boss is down already
        boss.hp = 1;
        Fight.Fighter mine = b.fighters[FightDisplay.myIndex];
        aimAt(b, boss);
        // The hold is longer than any charge; the shot leaves at the set force while the finger is
        // still down.
        hold(4, 8000); // the charge stops at the force and fires (the release may then leave the result)
        awaitLong("the win", () -> GameString.win().equals(FightDisplay.resultFight));
        // A win with my fighter still above 0 HP on the server.
        assertTrue(mine.hp > 0);
    }
}
