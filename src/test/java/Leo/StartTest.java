package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import org.junit.Test;

public class StartTest extends GameCase {
    @Test
    public void theLoopRunsFromTheLogoThroughServerChoiceToLogin() throws Exception {
        toLogin();
    }

    @Test
    public void loginReachesTheMenu() throws Exception {
        login("tester", "secret");
    }
}
