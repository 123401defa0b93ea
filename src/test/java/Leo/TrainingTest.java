/*
 * Plays the practice fight from its first tutorial step to its end. Along the way it checks which
 * command numbers the server received, or did not receive. server.received holds those numbers in
 * arrival order.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrainingTest extends FightExtrasCase {
    @Test
    public void trainingRunsItsStepsInOrderShootsWith84AndEndsInTheMenu() throws Exception {
        startTraining("tina");
        assertEquals("Enemy", FightManage.elements[1].name);
        ok(GameString.ltap1());
        ok(GameString.ltap2());
        hold(1, 2500); // walk right, more than 20 steps
        ok(GameString.ltap3());
        ok(GameString.ltap4());
        ok(GameString.ltap5());
        ok(GameString.ltap6());
        hold(4, 600); // charge and fire
        // The shot counts as done only when 84 was received, no bullet flies, it is this player's
        // turn with no item used, and a 60 arrived after the last 84.
        awaitLong("the practice shot and my turn again", () -> server.received.contains(84)
                && !BulletManager.shooting && FightManage.elements[0].isLuot && FightManage.elements[0].itemUsed == -1
                && server.received.lastIndexOf(84) < server.received.lastIndexOf(60));
        // The practice fight must never send 22.
        assertFalse(server.received.contains(22));
        fightMenu(GameString.dungItem());
        tapItem(0); // the health item of training: 70 + 30 = 100 ends it
        ok(GameString.ltap7());
        awaitDisplay(CCanvas.gameMenuDisplay);
        // 58 reaches the server both at the end of training and on leaving it from the menu.
        await("the end told", () -> server.received.contains(58));
        assertFalse(FightDisplay.isLtap);
    }

    @Test
    public void leavingTrainingFromTheMenuTellsTheServerAndGoesBackToTheMenu() throws Exception {
        startTraining("tom");
        ok(GameString.ltap1());
        ok(GameString.ltap2());
        fightMenu(GameString.exitFight());
        awaitDisplay(CCanvas.gameMenuDisplay);
        assertTrue(server.received.contains(58));
        assertFalse(FightDisplay.isLtap);
    }
}
