/*
 * Plays fights against the server's own player through the real screens and checks that client and
 * server agree. Positions, hit points, wind and turns on screen are compared with the server's
 * Fight.Battle after each stage: the start, a walk and shot, the other side's turn, a win with its
 * rewards and a second fight, a dropped peer, and a refused start. One test rewrites the map data
 * to more blocks than a signed byte holds, so that loading such a map is checked.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import org.junit.Test;
import server.Fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FightTest extends FightCase {
    @Test
    public void startPutsEveryoneOnTheMapAndShowsTurnAndWind() throws Exception {
        Fight.Battle b = startFight("ann");
        Fight.Fighter ai = b.fighters[1];
        assertNotNull(ai);
        // X matches at once; Y only after the fighter has fallen to the ground.
        assertEquals(ai.x, FightManage.elements[1].X);
        awaitLong("the other on the ground", () -> !FightManage.elements[1].airborne);
        assertEquals(ai.y, FightManage.elements[1].Y);
        assertEquals(b.fighters[0].y, me().Y);
        assertTrue(FightManage.isMyLuot());
        // The wind shown is the battle's wind.
        assertEquals(b.windX, FightDisplay.windVx);
        assertEquals(b.windY, FightDisplay.windVy);
    }

    @Test
    public void aMapOfMoreThan127BlocksLoads() throws Exception {
        playNow("ann");
        // every map as 130 blocks: its own blocks over and over (the same ground)
        for (MapEntryData m : MapManage.mapEntrys) {
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            // The first four bytes are kept and the block count byte is set to 130, which a Java
            // byte reads as -126.
            bo.write(m.data, 0, 4);
            bo.write(130);
            for (int i = 0; i < 130; i++) {
                // Blocks are five bytes from offset 5, repeated in turn: with 3 original blocks, i
                // = 4 copies block 1 at offset 10.
                bo.write(m.data, 5 + i % m.data[4] * 5, 5);
            }
            m.data = bo.toByteArray();
        }
        start();
        // All 130 blocks are loaded.
        assertEquals(130, MapManage.entrys.size());
    }

    @Test
    public void myTurnWalksWithinTheStepLimitAimsAndShootsTheServersPath() throws Exception {
        server.fight.aiDelay = 600000; // the other side waits while this is checked
        Fight.Battle b = startFight("ann");
        Fight.Fighter ai = b.fighters[1];
        int x0 = me().X;
        // Holding right for 10 s walks until the step limit stops it.
        hold(1, 10000);
        // 61 steps at most, then the walk stops; the server has the new place
        assertEquals(61, me().buocDi);
        assertEquals(x0 + 61, me().X);
        // The server's fighter catches up with the client's new place.
        awaitLong("the move on the server", () -> b.fighters[0].x == me().X && b.fighters[0].y == me().Y);
        int angle = me().argPem;
        int y0 = ai.y;
        shootAt(b, ai);
        // Aiming raised the angle from where it was before.
        assertTrue(me().argPem > angle);
        // the ground is carved where it landed; the hit player lost HP and fell into the hole
        int[] hit = b.lastImpact;
        assertFalse(FightDisplay.mapMNG.isVC(hit[0], hit[1]));
        // The impact point is empty both in the client's map and on the server.
        assertFalse(b.solid(hit[0], hit[1]));
        awaitLong("the HP", () -> FightManage.elements[1].hp == ai.hp);
        // Fighters start at 1000 HP, so the hit took some off.
        assertTrue(ai.hp < 1000);
        awaitLong("the fall", () -> !FightManage.elements[1].airborne && FightManage.elements[1].Y == ai.y);
        assertTrue(ai.y > y0);
    }

    @Test
    public void theOtherSidesTurnIsPlayedOutAndMyNextTurnStartsAfresh() throws Exception {
        Fight.Battle b = startFight("ann");
        Fight.Fighter ai = b.fighters[1];
        // A force of 2 gives a short, quick shot to hand the turn over.
        setForce(2);
        fire();
        // the stand-in's player walks toward me and shoots; then my turn comes back
        awaitLong("the other side's turn", () -> FightManage.luot == 1);
        awaitLong("my turn again", () -> FightManage.luot == 0 && !BulletManager.shooting
                && FightDisplay.bullMNG.bullets.isEmpty() && !FightManage.elements[1].airborne);
        assertEquals(ai.x, FightManage.elements[1].X);
        awaitLong("the HP", () -> me().hp == b.fighters[0].hp && FightManage.elements[1].hp == ai.hp);
        assertTrue(me().isLuot);
        // A new turn clears steps, force and the item used, and shows the battle's current wind.
        assertEquals(0, me().buocDi);
        assertEquals(0, me().currForce);
        assertEquals(-1, me().itemUsed);
        assertEquals(b.windX, FightDisplay.windVx);
    }

    @Test
    public void aWinShowsTheCoinsThenTheLuckyGiftsAndLeadsBackToTheWaitingRoomForASecondFight() throws Exception {
        server.fight.aiDelay = 600000;
        Fight.Battle b = startFight("ann");
        Fight.Fighter ai = b.fighters[1];
        // One HP left means this shot wins.
        ai.hp = 1;
        shootAt(b, ai);
        awaitLong("the result", () -> GameString.win().equals(FightDisplay.resultFight));
        assertEquals(5, FightManage.elements[1].state); // dead
        // 1000 starting xu plus 50 for the win.
        assertEquals(1050, Leo.MA2.V9HPCU.TerrainMidlet.myUser.xu);
        // the lucky gifts come over the result: reveal them all, back to the result, a tap leaves
        awaitDisplay(CCanvas.luckyGiftDisplay);
        // buttons2[1] reveals all the gifts and buttons2[0] goes back to the result.
        tap(CCanvas.luckyGiftDisplay.buttons2[1]);
        await("the gifts revealed", () -> CCanvas.luckyGiftDisplay.showResult);
        tap(CCanvas.luckyGiftDisplay.buttons2[0]);
        awaitDisplay(CCanvas.fightDisplay);
        // A tap in the middle of the result leaves for the waiting room.
        host.GameHost.tap(CCanvas.width / 2, CCanvas.height / 2);
        awaitLong("the waiting room", () -> CCanvas.display == CCanvas.fightWaitDisplay);
        // Seat 1 holds id -1 in the waiting room after the fight.
        assertEquals(-1, CCanvas.fightWaitDisplay.userVector.elementAt(1).iddb);
        Fight.Battle b2 = start();
        assertTrue(b2 != b);
        // The second fight is a new battle with full HP on both sides.
        assertEquals(1000, b2.fighters[1].hp);
        assertEquals(1000, FightManage.elements[1].hp);
    }

    @Test
    public void aPlayerWhoseConnectionDropsIsOutAndTheFightEndsForTheOneWhoStayed() throws Exception {
        try (Peer p = new Peer(server, "bob")) {
            fightWithPeer(p);
            // Closing the peer's connection puts it out of the fight.
            p.close();
            awaitLong("the result", () -> GameString.win().equals(FightDisplay.resultFight));
            // elements[0] is the peer, which is now in state 5.
            assertEquals(5, FightManage.elements[0].state); // bob is dead
        }
    }

    @Test
    public void startIsRefusedWhileASeatedPlayerIsNotReady() throws Exception {
        playNow("ann");
        // A second account is seated in my room by the server without readying, so the start
        // button must be refused.
        server.lobby.join(server.addAccount("bob", "pw"), server.lobby.roomOf(
                Leo.MA2.V9HPCU.TerrainMidlet.myUser.iddb).roomId, server.lobby.roomOf(
                Leo.MA2.V9HPCU.TerrainMidlet.myUser.iddb).areaId);
        tap(waitButton("batDauBtn"));
        awaitAlert("Còn người chơi chưa sẵn sàng.");
        // The refusal leaves no fight display.
        assertTrue(CCanvas.fightDisplay == null);
    }
}
