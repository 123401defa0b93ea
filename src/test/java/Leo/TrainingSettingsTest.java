/*
 * Plays the practice fight to check settings held in static fields of Player and CamRec, and
 * layout read from FightDisplay. Each test starts training and dismisses the first two tutorial
 * steps with ok before touching anything. The statics survive between tests in the same JVM.
 * Values changed here are therefore either put back at the end or compared with the value found at
 * the start.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import host.GameHost;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The in-fight settings, the force caps and the camera, in the practice fight. */
public class TrainingSettingsTest extends FightExtrasCase {
    private static void setNumber(String row, String text) throws Exception {
        fightMenu("V9 MENU");
        // The last row reading "TRỞ LẠI" tells the V9 menu apart from other pop-ups and shows it
        // is fully built before a row is picked by its text.
        await("the V9 menu", () -> CCanvas.menuMNG.show && "TRỞ LẠI".equals(CCanvas.menuMNG.menuVector.lastElement().text));
        menuRow(row);
        await("the number box", () -> CCanvas.activeBox == CCanvas.textBox);
        typeInto(CCanvas.textBox.textField, text);
        tap(CCanvas.textBox.left);
        // Waiting for the box to close makes sure the value has been applied before the caller
        // asserts on it.
        await("the box closed", () -> CCanvas.activeBox == null);
    }

    @Test
    public void theAimGuideAndTheOtherSettingsAreKeptInV9DataAcrossARestart() throws Exception {
        startTraining("vic");
        ok(GameString.ltap1());
        ok(GameString.ltap2());
        // The starting value is not fixed, so the toggle is chosen from it and checked against it.
        boolean guide = Player.veCanGoc;
        fightMenu("V9 MENU");
        await("the V9 menu", () -> CCanvas.menuMNG.show && "TRỞ LẠI".equals(CCanvas.menuMNG.menuVector.lastElement().text));
        menuRow(guide ? "TẮT VẼ CĂN GÓC" : "BẬT VẼ CĂN GÓC");
        await("the aim guide toggled", () -> Player.veCanGoc != guide);
        fightMenu("V9 MENU");
        await("the V9 menu", () -> CCanvas.menuMNG.show && "TRỞ LẠI".equals(CCanvas.menuMNG.menuVector.lastElement().text));
        menuRow(Player.veHP ? "TẮT VẼ HP" : "BẬT VẼ HP");
        // The expected value is the opposite of the state read when the row was chosen.
        boolean hp = !Player.veHP;
        await("the HP numbers toggled", () -> Player.veHP == hp);
        setNumber("CÀI SỐ FRAME", "50");
        assertEquals(50, Player.nFrameMax);
        setNumber("CÀI FRAME LỰC 2", "0"); // 0 would divide by zero in the guide: 1 is kept
        assertEquals(1, Player.nFrame2);

        // a restart: the game again, with the settings read back as Player's first use reads them
        GameHost.stop();
        // The statics are set to wrong values (the old toggles, and -1 for nFrameMax), so the
        // assertions pass only if loadV9 reads the stored data back.
        Player.veCanGoc = guide;
        Player.veHP = !hp;
        Player.nFrameMax = -1;
        GameHost.start();
        Player.loadV9();
        assertEquals(!guide, Player.veCanGoc);
        assertEquals(hp, Player.veHP);
        assertEquals(50, Player.nFrameMax);
        assertEquals(1, Player.nFrame2);
    }

    @Test
    public void forceCapsAreSetByTheSquaresAndTheBarsAndStopTheCharge() throws Exception {
        startTraining("fay");
        ok(GameString.ltap1());
        ok(GameString.ltap2());
        int w1 = get(FightDisplay.class, "forceW1");
        int y1 = get(FightDisplay.class, "forceY1");
        int y2 = get(FightDisplay.class, "forceY2");
        int unit = get(FightDisplay.class, "forceUnit");
        // the first square: a number
        GameHost.tap(5 + w1 / 2, y1 + w1 / 2);
        await("the force box", () -> CCanvas.activeBox == CCanvas.textBox);
        typeInto(CCanvas.textBox.textField, "12");
        tap(CCanvas.textBox.left);
        await("the first cap", () -> Player.maxForce == 12);
        // the second bar: step 7
        GameHost.tap(10 + w1 + 6 * unit + unit / 2, y2 + w1 / 2);
        await("the second cap", () -> Player.maxForce2 == 7);
        // a charge held long stops at the first cap and fires
        hold(4, 3000);
        awaitLong("the shot", () -> server.received.contains(84));
        // The held charge stopped at the first cap of 12 before firing.
        assertEquals(12, FightManage.elements[0].oldForce);
        // The caps go back to 30 so that later tests in this JVM charge normally.
        Player.maxForce = 30;
        Player.maxForce2 = 30;
    }

    @Test
    public void theCameraGoesFreeIsDraggedFollowsTheBulletAndComesBackToTheTurnPlayer() throws Exception {
        startTraining("cam");
        ok(GameString.ltap1());
        ok(GameString.ltap2());
        GameButton camera = get(CCanvas.fightDisplay, "cameraBtn");
        tap(camera);
        // State 0 is the free camera and 1 is the turn player's; 2 appears while a bullet flies.
        assertEquals(0, CamRec.state);
        int x = CamRec.x;
        GameHost.drag(CCanvas.width / 2, CCanvas.height / 2, CCanvas.width / 2 - 120, CCanvas.height / 2);
        // Dragging the view left by 120 px moves the camera x to the right.
        assertTrue("dragged right", CamRec.x > x);
        tap(camera);
        assertEquals(1, CamRec.state); // back on the turn player
        // a high shot: the camera rides the bullet; freed, it comes back to it with the button
        hold(2, 1500);
        touchControl(MotionEvent.ACTION_DOWN, 4); // fire held: the charge goes up to the cap and the shot goes
        awaitLong("the bullet in flight", () -> BulletManager.shooting && FightDisplay.bullMNG.bullets.size() > 0);
        touchControl(MotionEvent.ACTION_UP, 4);
        assertEquals(2, CamRec.state);
        tap(camera);
        assertEquals(0, CamRec.state);
        tap(camera);
        assertEquals(2, CamRec.state);
        awaitLong("the shot over", () -> !BulletManager.shooting && FightManage.elements[0].isLuot);
        // freed again, the right soft key (back) brings it back to the turn player
        tap(camera);
        // While free, the back key only brings the camera back to state 1.
        GameHost.key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, CamRec.state);
        assertEquals(null, CCanvas.activeBox); // no leave question
    }
}
