/*
 * Checks that play now seats the player as owner of a room, both on the server and in the waiting
 * room, and that the start button then brings either an alert or the fight screen.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import org.junit.Test;
import server.Lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LobbyPlayNowTest extends LobbyCase {
    @Test
    public void playNowSeatsThePlayerAsOwnerAndStartGoesOut() throws Exception {
        playNow("ann");
        Lobby.Room r = server.lobby.roomOf(TerrainMidlet.myUser.iddb);
        assertNotNull(r);
        assertEquals(TerrainMidlet.myUser.iddb, r.owner);
        assertEquals(TerrainMidlet.myUser.iddb, CCanvas.fightWaitDisplay.bossIDDB);
        assertEquals("ann", CCanvas.fightWaitDisplay.userVector.elementAt(0).name);
        tap(waitButton("batDauBtn"));
        // the fight starts (FightTest) or its alert is still up
        await("the start request", () -> CCanvas.activeBox != null || CCanvas.display == CCanvas.fightDisplay);
    }
}
