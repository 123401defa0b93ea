package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import org.junit.Test;
import server.Fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FightTest extends FightCase {
    @Test
    public void startPutsEveryoneOnTheMapAndShowsTurnAndWind() throws Exception {
        Fight.Battle b = startFight("ann");
        Fight.Fighter ai = b.fighters[1];
        assertNotNull(ai);
        Player other = FightManage.elements[1];
        assertEquals(ai.x, other.X);
        await("both on the ground", () -> !me().airborne && !FightManage.elements[1].airborne);
        assertEquals(ai.y, other.Y);
        assertEquals(b.fighters[0].y, me().Y);
        assertEquals(0, FightManage.luot);
        assertTrue(FightManage.isMyLuot());
        assertEquals(b.windX, FightDisplay.windVx);
        assertEquals(b.windY, FightDisplay.windVy);
        System.out.println("FRAMES " + get(host.GameHost.holder, "frames") + " display " + CCanvas.display + " box " + CCanvas.activeBox);
        host.GameHost.step(1000);
        System.out.println("FRAMES " + get(host.GameHost.holder, "frames") + " display " + CCanvas.display + " box " + CCanvas.activeBox);
        host.GameHost.shot("target/fight-start.png");
    }
}
