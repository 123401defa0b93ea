/*
 * Checks the main menu's layout, its submenu navigation and the requests its entries send, by
 * tapping menu slots and watching the message codes the server received. Each test logs in, taps
 * slots through tapSlot and awaits the screen or alert that follows. GameMenuDisplay.currMenu
 * gives the depth and currMenu2 the list shown. Some tests change the server account before
 * logging in, or set the server.event system property, which cleanUp clears so it does not carry
 * into the next test.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.content.Intent;
import host.GameHost;
import network.Session_ME;
import org.junit.After;
import org.junit.Test;
import server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu (GameMenuDisplay) driven by touch against the stand-in. */
public class MenuTest extends GameCase {
    /**
     * These are indexes of the lists in GameMenuDisplay.menuString, which assertMenu compares with
     * currMenu2.
     */
    private static final int MAIN = 0, SHOP = 1, INFO = 2, START = 3, PLAY_NOW = 4, RANKINGS = 5;

    @After
    public void cleanUp() {
        System.clearProperty("server.event");
    }

    /** Touches slot i of the shown menu once it has opened, then waits for it to act. */
    private static void tapSlot(int i) throws Exception {
        menu(i);
        // After the tap, waits until isClosing is false, so the next assertion or tap sees the
        // list the menu switched to.
        await("the menu to act", () -> !(Boolean) get(CCanvas.gameMenuDisplay, "isClosing"));
    }

    private static void assertMenu(int depth, int list) {
        assertEquals(depth, GameMenuDisplay.currMenu);
        assertEquals(list, GameMenuDisplay.currMenu2);
    }

    private static String alertText() throws Exception {
        return String.join(" ", (String[]) get(CCanvas.alertBox, "text"));
    }

    private void awaitReceived(final int code) {
        // received collects every code the server got, so the wait passes whenever the code
        // arrived during the test.
        await("the stand-in to receive " + code, () -> server.received.contains(code));
    }

    /** Types user and password on the login screen shown and logs in. */
    private static void enter(String user, String pass) throws Exception {
        awaitDisplay(CCanvas.loginDisplay);
        typeInto(CCanvas.loginDisplay.userName, user);
        typeInto(CCanvas.loginDisplay.passWord, pass);
        tap((GameButton) get(CCanvas.loginDisplay, "loginBtn"));
        await("the game menu", () -> CCanvas.display == CCanvas.gameMenuDisplay);
    }

    private static void quit() throws Exception {
        // Slot 6 of the main menu brings up an alert that must carry thoatRa. Its left button
        // confirms.
        tapSlot(6);
        assertEquals(GameString.thoatRa(), alertText());
        tap(CCanvas.alertBox.left);
        awaitDisplay(CCanvas.loginDisplay);
    }

    /** The password box: touches its field, types the answer (none for "") and touches ok. */
    private static void answer(String text) {
        await("the password box", () -> CCanvas.activeBox == CCanvas.textBox);
        // An empty answer types nothing, so the box is confirmed with its field as it was.
        if (!text.isEmpty()) {
            typeInto(CCanvas.textBox.textField, text);
        }
        tap(CCanvas.textBox.left);
    }

    @Test
    public void menuShowsAfterLoginWithItsEntries() throws Exception {
        login("tester", "secret");
        assertMenu(0, MAIN);
        // The main list has 7 entries, from batDau in slot 0 to thoat in slot 6.
        assertEquals(7, GameMenuDisplay.menuString[MAIN].length);
        assertEquals(GameString.batDau(), GameMenuDisplay.menuString[MAIN][0]);
        assertEquals(GameString.thoat(), GameMenuDisplay.menuString[MAIN][6]);
        assertNotNull(CustomDisplay.iconmenu1Image);
        assertNotNull(CustomDisplay.beginImage);
    }

    @Test
    public void submenusOpenAndBackWalksUpOneLevel() throws Exception {
        login("tester", "secret");
        // Slot 0 of main opens START, and slot 0 there opens PLAY_NOW. In both lists slot 6 walks
        // up one level.
        tapSlot(0);
        assertMenu(1, START);
        tapSlot(0);
        assertMenu(2, PLAY_NOW);
        tapSlot(6);
        assertMenu(1, START);
        tapSlot(6);
        assertMenu(0, MAIN);
        // Slot 5 of main opens INFO, and slot 1 there opens RANKINGS, which also holds 7 entries.
        tapSlot(5);
        assertMenu(1, INFO);
        tapSlot(1);
        assertMenu(2, RANKINGS);
        assertEquals(7, GameMenuDisplay.menuString[RANKINGS].length);
        GameHost.step(300); // the rankings menu draws its texts
        tapSlot(6);
        assertMenu(1, INFO);
        tapSlot(6);
        assertMenu(0, MAIN);
        // Slot 1 of main opens SHOP, whose back entry is in slot 5 instead of slot 6.
        tapSlot(1);
        assertMenu(1, SHOP);
        tapSlot(5); // shop entry 4, back, sits in slot 5
        assertMenu(0, MAIN);
    }

    @Test
    public void entriesSendTheirRequests() throws Exception {
        login("tester", "secret");
        // Top-up: the charge list is asked for over the wait screen; the list's back returns.
        tapSlot(3);
        // Slot 3 of main sends 42, and the charge list then shows.
        awaitReceived(42);
        backFrom(CCanvas.moneyChargeDisplay);
        // Clan, for a player in none: the question, whose no returns to the menu.
        tapSlot(4);
        // A player with no clan gets the noClanOpenWeb question from slot 4. Its right button
        // declines.
        assertEquals(GameString.noClanOpenWeb(), alertText());
        tap(CCanvas.alertBox.right);
        // Start: choose area; play now: boss.
        tapSlot(0);
        // START slot 1 sends 9 and shows the room list, whose buttons2[0] returns to the main
        // menu.
        tapSlot(1);
        awaitReceived(9);
        awaitDisplay(CCanvas.roomSelectDisplay); // the lobby's room list; its back opens the main menu
        tap(CCanvas.roomSelectDisplay.buttons2[0]);
        tapSlot(0);
        tapSlot(0);
        // The path START, PLAY_NOW, slot 1 sends 28 and sets chienBoss.
        tapSlot(1);
        awaitReceived(28);
        assertTrue(FightWaitDisplay.chienBoss);
        awaitDisplay(CCanvas.fightWaitDisplay); // the lobby's boss room; leaving it opens the main menu
        tap((GameButton) get(CCanvas.fightWaitDisplay, "backBtn"));
        // Info: friends, missions; rankings: a player ranking and the clan list (each list's back returns to the
        // main menu).
        tapSlot(5);
        tapSlot(2);
        // INFO slot 2 sends 15, and INFO slot 4 sends 41. Each list's back button returns to main,
        // so every request starts again from slot 5.
        awaitReceived(15);
        backFrom(CCanvas.playerShowDisplay);
        tapSlot(5);
        tapSlot(4);
        awaitReceived(41);
        backFrom(CCanvas.missionDisplay);
        tapSlot(5);
        tapSlot(1);
        tapSlot(2);
        // Within RANKINGS, slot 2 sends 38, and slot 3 sends 32, which shows topTeamDisplay0.
        awaitReceived(38);
        backFrom(CCanvas.playerShowDisplay);
        tapSlot(5);
        tapSlot(1);
        tapSlot(3);
        awaitReceived(32);
        awaitDisplay(CCanvas.topTeamDisplay0);
    }

    /** The reply's screen is up: its back button returns to the menu. */
    private static void backFrom(final CustomDisplay d) {
        // The screen must be shown with no box over it. Otherwise the back tap would reach the
        // box.
        await(d.getClass().getSimpleName(), () -> CCanvas.display == d && CCanvas.activeBox == null);
        // buttons2[0] is the back button on each of these screens.
        tap(d.buttons2[0]);
        awaitDisplay(CCanvas.gameMenuDisplay);
    }

    @Test
    public void profileShowsTheServersValues() throws Exception {
        // The values are set on the server account before login, so the profile must show what the
        // server sent.
        GameServer.Account a = server.addAccount("tester", "secret");
        a.xu = 1234;
        a.luong = 56;
        a.cup = 300;
        a.level = 3;
        a.lvPercen = 40;
        toLogin();
        enter("tester", "secret");
        tapSlot(5);
        tapSlot(0);
        awaitDisplay(CCanvas.profileDisplay);
        ProfileDisplay p = CCanvas.profileDisplay;
        assertEquals(1234, p.xu);
        assertEquals(56, p.luong);
        assertEquals(300, p.cup);
        // The test expects 300 cups to carry the label "Tinh anh".
        assertEquals("Tinh anh", p.cupLabel);
        assertEquals(2, p.levelPercent);
        // The expected numbers agree with lvPercen 40, since 360 is 40 percent of 900.
        assertEquals(360, p.currentExp);
        assertEquals(900, p.maxExp);
        assertEquals(3, TerrainMidlet.myUser.level);
        tap(p.buttons2[0]);
        awaitDisplay(CCanvas.gameMenuDisplay);
    }

    @Test
    public void changePasswordChecksItsPromptsAndTheNewOneLogsIn() throws Exception {
        login("tester", "secret");
        tapSlot(5);
        tapSlot(3);
        // After oldPasswordEmpty is closed, the box asks again, so the next answer goes straight
        // in.
        answer(""); // empty old password: told, and asked again
        assertEquals(GameString.oldPasswordEmpty(), alertText());
        tap(CCanvas.alertBox.mid);
        answer("secret");
        answer("better");
        answer("other"); // the repeat differs
        // With the repeat differing, newPasswordMismatch ends the flow, and it must be started
        // again from INFO slot 3.
        assertEquals(GameString.newPasswordMismatch(), alertText());
        tap(CCanvas.alertBox.mid);
        tapSlot(3);
        answer("secret");
        answer("better");
        answer("better");
        // The success message is the server's own text, matched literally.
        await("the server's answer", () -> alertText().equals("Đổi mật khẩu thành công."));
        tap(CCanvas.alertBox.mid);
        // From INFO, slot 6 returns to main, where quit can reach slot 6.
        tapSlot(6);
        quit();
        // Logging in with the new password shows that the server stored it.
        enter("tester", "better");
    }

    @Test
    public void quitAsksClosesTheConnectionAndShowsLogin() throws Exception {
        login("tester", "secret");
        quit();
        // Quitting also closes the session.
        assertFalse(Session_ME.gI().isConnected());
    }

    @Test
    public void dialSpinsOnTheServersDraw() throws Exception {
        GameServer.Account a = server.addAccount("tester", "secret");
        a.xu = 50;
        toLogin();
        enter("tester", "secret");
        // START slot 3 opens the dial, and its buttons2[1] spins it.
        tapSlot(0);
        tapSlot(3);
        awaitDisplay(CCanvas.dialDisplay);
        GameButton spin = CCanvas.dialDisplay.buttons2[1];
        tap(spin); // not enough xu: refused
        await("the refusal", () -> CCanvas.activeBox == CCanvas.alertBox);
        // With 50 xu the spin is refused, and the alert names 100 xu as the amount needed.
        assertTrue(alertText().startsWith("Bạn cần 100 xu"));
        tap(CCanvas.alertBox.mid);
        // The server account's xu is raised directly, and the next spin is expected to go through.
        a.xu = 1000;
        tap(spin);
        await("the light to stop", () -> CCanvas.activeBox == CCanvas.alertBox);
        int cell = (Integer) get(CCanvas.dialDisplay, "pos");
        // pos counts cells from 0 while the alert counts from 1, so pos 4 must give "Ô số 5:".
        assertTrue(alertText().startsWith("Ô số " + (cell + 1) + ":"));
        // After the draw, the client's xu and luong must equal the server account's values.
        assertEquals(a.xu, TerrainMidlet.myUser.xu);
        assertEquals(a.luong, TerrainMidlet.myUser.luong);
    }

    @Test
    public void eventOpensTheLinkOrTheServersEventPage() throws Exception {
        login("tester", "secret");
        tapSlot(2);
        // Without server.event, main slot 2 opens the default event link through an intent, which
        // Robolectric records.
        Intent i = shadowOf(GameHost.activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/event", i.getDataString());
        // The property holds a title, a text and a link separated by "|". The title must replace
        // entry 2 of main, and the text must show on downgameDisplay.
        System.setProperty("server.event", "Quà Tết|Nhận quà mỗi ngày|http://127.0.0.1/tet");
        // The player logs in again before the new title is expected in the menu.
        quit();
        enter("tester", "secret");
        assertEquals("Quà Tết", GameMenuDisplay.menuString[MAIN][2]);
        tapSlot(2);
        awaitDisplay(CCanvas.downgameDisplay);
        assertEquals("Nhận quà mỗi ngày", CCanvas.downgameDisplay.text);
    }
}
