/*
 * Helpers for fight tests built on the lobby helpers: they reach a fight and then play it through
 * the on-screen controls. Control and force bar positions are read from ButtonManager and
 * FightDisplay by reflection, and touches are sent to the host canvas as MotionEvents, each
 * followed by a step of frames. aimAt asks the server's own Fight.path where each force would
 * land, so the force it picks matches what the server will compute for the shot. Statics in
 * CCanvas outlive a test, so closeBox clears any box after each one.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.os.SystemClock;
import android.view.MotionEvent;
import host.GameHost;
import server.Fight;

import java.util.List;

/** Fight tests: play now, then the owner's start; the stand-in plays the other side. */
public abstract class FightCase extends LobbyCase {
    @org.junit.After
    public void closeBox() {
        CCanvas.activeBox = null; // statics outlive the test: a box left up would hold the next start
    }

    /** Play now, start: the fight is on screen with both players on the map and my turn given. */
    protected Fight.Battle startFight(String user) throws Exception {
        playNow(user);
        return start();
    }

    /** The owner's start in the waiting room, until my turn. */
    protected Fight.Battle start() throws Exception {
        tap(waitButton("batDauBtn"));
        awaitLong("the fight", () -> CCanvas.fightDisplay != null && CCanvas.display == CCanvas.fightDisplay);
        // My player must also have landed, so its X, Y and angle are final before any aiming uses
        // them.
        awaitLong("my turn", () -> me().isLuot && !me().airborne);
        // The server's battle is found through the room that holds my account id.
        return server.fight.battleOf(server.lobby.roomOf(TerrainMidlet.myUser.iddb));
    }

    /** Peer p (bob) owns a room, ann joins and readies, bob starts and loads the map: bob's turn is on screen. */
    protected void fightWithPeer(Peer p) throws Exception {
        p.send(28, o -> o.writeByte(0)); // play now: bob owns an area
        // next waits until the peer receives that message, keeping the peer's steps in order with
        // the server.
        p.next(22);
        // Play now puts the local player into the area the peer owns.
        playNow("ann");
        tap(waitButton("sanSangBtn"));
        // The peer starts only after the message that follows the ready tap, so the room is full
        // and ready.
        p.next(25);
        p.send(20, o -> { }); // bob starts
        p.next(40);
        p.send(59, o -> o.writeByte(0)); // bob's map is in
        // elements[0] is the peer, the owner, whose turn is on screen first; the wait ends when
        // that turn has begun.
        awaitLong("the fight", () -> CCanvas.display == CCanvas.fightDisplay && FightManage.elements[0] != null
                && FightManage.elements[0].isLuot);
    }

    /** As await, with room for a slow machine: shots take many frames. */
    protected static void awaitLong(String what, java.util.concurrent.Callable<Boolean> cond) {
        // A 90 second limit, against the shorter one await uses.
        org.junit.Assert.assertTrue("timed out waiting for " + what, GameHost.waitFor(cond, 90000));
    }

    protected static Player me() {
        // FightDisplay.myIndex is my seat in elements, the same index as my fighter on the server.
        return FightManage.elements[FightDisplay.myIndex];
    }

    /** Holds on-screen control i (0 left, 1 right, 2 up, 3 down, 4 fire) for ms. */
    protected static void hold(int i, int ms) throws Exception {
        int[] xs = get(ButtonManager.class, "btX");
        int[] ys = get(ButtonManager.class, "btY");
        GameHost.hold(xs[i], ys[i], ms);
    }

    /** Taps the force bar at force f: the shot fires when charging reaches it. */
    protected static void setForce(int f) throws Exception {
        int w1 = get(FightDisplay.class, "forceW1");
        int unit = get(FightDisplay.class, "forceUnit");
        int y1 = get(FightDisplay.class, "forceY1");
        // The middle of force cell f on the bar: with w1 20 and unit 6, force 3 is tapped at x =
        // 10 + 20 + 12 + 3 = 45, and y is half a w1 below forceY1.
        GameHost.tap(10 + w1 + (f - 1) * unit + unit / 2, y1 + w1 / 2);
    }

    /** Aims up until some force lands next to the target, sets that force and fires: the server's paths. */
    protected static void shootAt(Fight.Battle b, Fight.Fighter target) throws Exception {
        aimAt(b, target);
        fire();
    }

    /** Aims with the controls until some force lands within 8 px of the target, and sets that force on the bar. */
    protected static void aimAt(Fight.Battle b, Fight.Fighter target) throws Exception {
        int force = 0;
        // up to the top, then down again
        for (int tries = 0, dir = 2; force == 0 && tries < 80; tries++) {
            hold(dir, 100);
            if (me().argPem >= 89 || me().argPem <= 20) {
                dir = me().argPem >= 89 ? 3 : 2;
            }
            for (int f = 1; f <= 30; f++) {
                // Each force from 1 to 30 is run through the server's path from my current place
                // and angle.
                List<int[]> p = Fight.path(b, 0, me().X, me().Y, me().argPem, f);
                // The last point is where the shot ends; the loop does not stop early, so the
                // highest force within 8 px is kept.
                if (Math.abs(p.get(p.size() - 1)[0] - target.x) <= 8) {
                    force = f;
                }
            }
        }
        // If no force fits within 80 tries, force is still 0 when it goes to setForce.
        setForce(force);
    }

    /** Holds fire until the shot goes at the set force (no longer: a finger still down would tap the result away). */
    protected static void fire() throws Exception {
        int[] xs = get(ButtonManager.class, "btX");
        int[] ys = get(ButtonManager.class, "btY");
        touch(MotionEvent.ACTION_DOWN, xs[4], ys[4]);
        // My turn flag clears once the shot is off, so the finger is lifted only after the charge
        // has reached the set force.
        awaitLong("the charge", () -> !me().isLuot);
        touch(MotionEvent.ACTION_UP, xs[4], ys[4]);
        // The shot is over when no bullet is being shot or left in the manager's list.
        awaitLong("the shot", () -> !BulletManager.shooting && FightDisplay.bullMNG.bullets.isEmpty());
    }

    private static void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        GameHost.canvas.dispatchTouchEvent(e);
        // The event goes back to the MotionEvent pool once dispatched; it is not used after this.
        e.recycle();
        // 100 ms of frames let the game handle the touch before the next step.
        GameHost.step(100);
    }
}
