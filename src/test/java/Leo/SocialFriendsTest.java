/*
 * Exercises the friend list. Adding by name and deleting after a confirmation are done from inside
 * the waiting room. A name that is too short meets the client's check, and an unknown name gets
 * the server's not-found answer. Private messages go to a friend connected as an OtherPlayer.
 * Checks look at both the shown PlayerShowDisplay list and the friends set of the server account,
 * which holds friends' iddb values.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;
import org.junit.Test;
import server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SocialFriendsTest extends SocialCase {

    /** Info menu, Friends: the friend list from the stand-in. */
    private void openFriends() throws Exception {
        menu(5);
        menu(2);
        await("the friend list", () -> CCanvas.display == CCanvas.playerShowDisplay && CCanvas.playerShowDisplay.type == 2
                && CCanvas.activeBox == null);
    }

    /** Taps row i of the player list and waits for its pop-up menu. */
    private static void tapPlayer(int i) throws Exception {
        int itemH = get(CCanvas.playerShowDisplay, "itemH");
        int khungY = get(PlayerShowDisplay.class, "khungY");
        // The centre of row i: khungY + i × itemH + itemH / 2, so row 0 sits at khungY plus half a
        // row.
        GameHost.tap(CCanvas.width / 2, khungY + i * itemH + itemH / 2);
    }

    /** From the waiting room (its menu, Friends): the refreshed list still returns there. */
    @Test
    public void addAFriendByNameThenDeleteAfterAsking() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        GameServer.Account other = server.addAccount("banbe", "pw");
        menu(0);
        menu(0);
        menu(0); // start, play now, random
        awaitDisplay(CCanvas.fightWaitDisplay);
        // menuBtn is private to fightWaitDisplay and is read by reflection.
        tap((GameButton) get(CCanvas.fightWaitDisplay, "menuBtn"));
        menuRow(1); // the owner's room settings come first
        await("the friend list", () -> CCanvas.display == CCanvas.playerShowDisplay && CCanvas.activeBox == null);
        // A fresh account starts with no friends.
        assertEquals(0, CCanvas.playerShowDisplay.players.size());

        tap(CCanvas.playerShowDisplay.buttons2[1]);
        answer("banbe");
        await("banbe in the list", () -> CCanvas.activeBox == null && CCanvas.playerShowDisplay.players.size() == 1
                && CCanvas.playerShowDisplay.players.get(0).name.equals("banbe"));
        assertTrue(me.friends.contains(other.iddb));

        tapPlayer(0);
        menuRow(2); // invite (offered in the waiting room's list), message, delete
        awaitAlert("muốn xóa");
        assertTrue("nothing is deleted before the answer", me.friends.contains(other.iddb));
        yes();
        await("an empty list", () -> CCanvas.activeBox == null && CCanvas.playerShowDisplay.players.isEmpty());
        assertTrue(me.friends.isEmpty());
        tap(CCanvas.playerShowDisplay.buttons2[0]);
        awaitDisplay(CCanvas.fightWaitDisplay);
    }

    @Test
    public void aNameUnderFourLettersIsRefusedAndAnUnknownNameGetsTheServerAnswer() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        // "abc" exists on the server, so its refusal can only come from the length rule, not from
        // a lookup.
        server.addAccount("abc", "pw");
        openFriends();
        tap(CCanvas.playerShowDisplay.buttons2[1]);
        answer("abc");
        awaitAlert(GameString.nameTooShort());
        yes();
        tap(CCanvas.playerShowDisplay.buttons2[1]);
        // An unknown name that is long enough reaches the server, and its answer is shown.
        answer("khongco");
        awaitAlert(GameString.playerNotFound());
        assertTrue(me.friends.isEmpty());
    }

    @Test
    public void aPrivateMessageReachesTheFriendAndTheNextMustWait() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        try (OtherPlayer other = new OtherPlayer("banbe")) {
            // The friendship is set on the server account directly before the list opens; the open
            // OtherPlayer connection makes the row show as online.
            me.friends.add(other.account.iddb);
            openFriends();
            assertTrue("online marker", CCanvas.playerShowDisplay.players.get(0).online);
            tapPlayer(0);
            menuRow(0);
            answer("xin chào");
            await("the message at the friend", () -> other.texts.contains("tester: xin chào"));
            awaitAlert(GameString.sendMssOk());
            yes();
            // A second message right after the first is refused with sendMssErr1, and the text box
            // must not open.
            tapPlayer(0);
            menuRow(0);
            awaitAlert(GameString.sendMssErr1());
            assertTrue(CCanvas.activeBox != CCanvas.textBox);
        }
    }
}
