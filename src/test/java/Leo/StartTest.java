/*
 * Smoke tests of the start sequence: a touch dragged off the server-choice button must not act,
 * and a plain login must reach the menu.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;
import org.junit.Test;

import static org.junit.Assert.assertSame;

public class StartTest extends GameCase {
    @Test
    public void theLoopRunsFromTheLogoThroughServerChoiceToLogin() throws Exception {
        awaitDisplay(CCanvas.serverDisplay);
        GameButton b = CCanvas.serverDisplay.buttons2[0];
        // a touch that leaves the button before it is lifted does nothing
        GameHost.drag(b.x, b.y, b.x + 150, b.y + 80);
        GameHost.step(300);
        assertSame(CCanvas.serverDisplay, CCanvas.display);
        toLogin();
    }

    @Test
    public void loginReachesTheMenu() throws Exception {
        login("tester", "secret");
    }
}
