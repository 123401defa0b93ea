/*
 * Covers the clan screens. A member sees its own clan page with its icon and member list and
 * contributes xu or luong. Contributions above the money held, or past the int range, are refused.
 * Without a clan, the prompt opens a browser. The public clan list opens a detail and pages. Tests
 * set the clan id and money on the server account through loginAs, then compare the client's
 * copies with the server's.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import host.GameHost;
import org.junit.Test;
import server.GameServer;
import server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialClanTest extends SocialCase {

    private static void awaitClan(String name) {
        // All three conditions are needed: the display can switch before its team data is filled,
        // and a box can still be open over it.
        await("the clan " + name, () -> CCanvas.display == CCanvas.topTeamDisplay1 && CCanvas.activeBox == null
                && CCanvas.topTeamDisplay1.team.name.equals(name));
    }

    @Test
    public void aMemberSeesItsClanMembersAndIconAndContributes() throws Exception {
        GameServer.Account me = loginAs("tester", a -> {
            a.clanId = 1;
            a.xu = 1000;
        });
        Social.Clan clan = social().clans.get(0);
        menu(4);
        awaitClan(clan.name);
        await("the clan icon", () -> CCanvas.topTeamDisplay1.team.iconClan != null);

        // buttons2[2] opens the member list, which playerShowDisplay shows as type 5.
        tap(CCanvas.topTeamDisplay1.buttons2[2]);
        await("the members", () -> CCanvas.display == CCanvas.playerShowDisplay && CCanvas.playerShowDisplay.type == 5);
        assertEquals("tester", CCanvas.playerShowDisplay.players.get(0).name);
        tap(CCanvas.playerShowDisplay.buttons2[0]);
        awaitDisplay(CCanvas.topTeamDisplay1);

        // buttons2[3] contributes xu and buttons2[4] luong; the answer goes into the text box.
        tap(CCanvas.topTeamDisplay1.buttons2[3]);
        answer("300");
        awaitAlert("Đã góp 300 xu");
        assertEquals(700, TerrainMidlet.myUser.xu);
        assertEquals(300, CCanvas.topTeamDisplay1.team.nganSachXu);
        // 1000 − 300 = 700 must agree on the client user, on the clan budget (300) and on the
        // server account.
        assertEquals(700, me.xu);
    }

    @Test
    public void aContributionAboveMyMoneyIsRefused() throws Exception {
        GameServer.Account me = loginAs("tester", a -> {
            a.clanId = 1;
            a.luong = 10;
        });
        menu(4);
        awaitClan(social().clans.get(0).name);
        tap(CCanvas.topTeamDisplay1.buttons2[4]);
        // 11 luong against the 10 held is refused, and the user, the client copy and the clan
        // total all stay unchanged.
        answer("11");
        awaitAlert("không đủ lượng");
        assertEquals(10, me.luong);
        assertEquals(10, TerrainMidlet.myUser.luong);
        assertEquals(0, social().clans.get(0).luong);
    }

    @Test
    public void aContributionTooLargeForANumberLeavesThePromptOpen() throws Exception {
        GameServer.Account me = loginAs("tester", a -> {
            a.clanId = 1;
            a.xu = 1000;
        });
        menu(4);
        awaitClan(social().clans.get(0).name);
        // The button array can be filled after the display itself appears, so the tap waits for
        // it.
        await("the contribute button", () -> CCanvas.topTeamDisplay1.buttons2[3] != null);
        tap(CCanvas.topTeamDisplay1.buttons2[3]);
        // 99999999999 is above Integer.MAX_VALUE (2147483647); after a second the text box must
        // still be active and no xu must have moved.
        answer("99999999999");
        GameHost.step(1000);
        assertEquals(CCanvas.textBox, CCanvas.activeBox);
        assertEquals(1000, me.xu);
        assertEquals(0, social().clans.get(0).xu);
    }

    @Test
    public void withoutAClanTheMenuAsksAndOpensTheWebsite() throws Exception {
        loginAs("tester", a -> { });
        menu(4);
        awaitAlert(GameString.noClanOpenWeb());
        yes();
        await("the browser", () -> shadowOf(GameHost.activity).peekNextStartedActivity() != null);
        // The browser is checked through the intent Robolectric recorded, not through a real
        // activity start.
        assertEquals("http://127.0.0.1/support", shadowOf(GameHost.activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theClanListOpensADetailAndPages() throws Exception {
        loginAs("tester", a -> { });
        // Info, Rankings, the clan slot
        menu(5);
        menu(1);
        menu(3);
        await("the clan list", () -> CCanvas.display == CCanvas.topTeamDisplay0 && CCanvas.activeBox == null);
        TeamEntry first = CCanvas.topTeamDisplay0.findClan(1);
        assertNotNull(first);
        await("the list icons", () -> first.iconClan != null);
        int itemH = get(CCanvas.topTeamDisplay0, "itemH");
        int khungY = get(TopTeamDisplay.class, "khungY");
        // Taps the centre of the first row: khungY plus half a row.
        GameHost.tap(CCanvas.width / 2, khungY + itemH / 2);
        awaitClan(first.name);
        tap(CCanvas.topTeamDisplay1.buttons2[0]);
        awaitDisplay(CCanvas.topTeamDisplay0);

        tap(CCanvas.topTeamDisplay0.buttons2[2]);
        // page is zero-based, so 1 is the second page; clan 1 being gone shows new rows were
        // loaded.
        await("page 2", () -> CCanvas.topTeamDisplay0.page == 1 && CCanvas.topTeamDisplay0.findClan(1) == null);
        // buttons2[1] refreshes the current page instead of going back to the first.
        tap(CCanvas.topTeamDisplay0.buttons2[1]);
        await("page 2 again", () -> CCanvas.display == CCanvas.topTeamDisplay0 && CCanvas.activeBox == null);
        assertEquals(1, CCanvas.topTeamDisplay0.page);
    }
}
