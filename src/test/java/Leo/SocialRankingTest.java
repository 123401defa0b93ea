/*
 * Checks that the cup ranking shows ten rows a page, numbers the ranks and refreshes the current
 * page, using thirteen accounts whose cup counts fix the order.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SocialRankingTest extends SocialCase {

    @Test
    public void aRankingShowsItsPageThenTheNextAndRefreshes() throws Exception {
        loginAs("tester", a -> a.cup = 5);
        for (int i = 1; i <= 12; i++) {
            // player1 to player12 get 100 to 1200 cups; with tester at 5 there are 13 rows, so
            // page 2 holds player2, player1 and tester, at rank 13.
            server.addAccount("player" + i, "pw").cup = 100 * i;
        }
        // Info, Rankings, its centre button: cups
        menu(5);
        menu(1);
        menu(0);
        await("the cup ranking", () -> CCanvas.display == CCanvas.playerShowDisplay && CCanvas.playerShowDisplay.type == 0);
        User top = CCanvas.playerShowDisplay.players.get(0);
        assertEquals("player12", top.name);
        assertEquals(1, top.xhIndex);
        // xhReward shows the top player's cup count as text: 12 × 100 = "1200".
        assertEquals("1200", top.xhReward);
        assertEquals(10, CCanvas.playerShowDisplay.players.size());

        tap(CCanvas.playerShowDisplay.buttons2[2]);
        await("page 2", () -> CCanvas.playerShowDisplay.curPage == 1);
        assertEquals(3, CCanvas.playerShowDisplay.players.size());
        assertEquals("tester", CCanvas.playerShowDisplay.players.get(2).name);
        assertEquals(13, CCanvas.playerShowDisplay.players.get(2).xhIndex);

        // An account with 1 cup ranks after tester, so refreshing page 2 must show 4 rows while
        // staying on curPage 1.
        server.addAccount("late", "pw").cup = 1;
        tap(CCanvas.playerShowDisplay.buttons2[1]);
        await("the refreshed page 2", () -> CCanvas.playerShowDisplay.players.size() == 4);
        assertEquals(1, CCanvas.playerShowDisplay.curPage);
    }
}
