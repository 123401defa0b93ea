package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import server.Fight;

/** Fight tests: play now, then the owner's start; the stand-in plays the other side. */
public abstract class FightCase extends LobbyCase {
    /** Play now, start: the fight is on screen with both players on the map and my turn given. */
    protected Fight.Battle startFight(String user) throws Exception {
        playNow(user);
        tap(waitButton("batDauBtn"));
        await("the fight", () -> CCanvas.fightDisplay != null && CCanvas.display == CCanvas.fightDisplay);
        await("my turn", () -> FightManage.elements[FightDisplay.myIndex].isLuot);
        return server.fight.battleOf(server.lobby.roomOf(TerrainMidlet.myUser.iddb));
    }

    protected static Player me() {
        return FightManage.elements[FightDisplay.myIndex];
    }
}
