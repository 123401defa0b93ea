/*
 * Walks through the login screen against GameServer: picking a server from the settings, the login
 * checks, remembering the account across a restart, registration, the support number, game data
 * download with its cache, and the fallback address lookup after a failed connect. Helpers read
 * the shown alert and private buttons through get and drive the game loop through GameHost.
 * restart stops the host, closes the session and starts again, so later assertions can check what
 * the first run stored.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import host.GameHost;
import network.Session_ME;
import org.junit.Test;
import server.GameServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server choice, login, remember account, register, hotline, data download and the address fallback. */
public class LoginTest extends GameCase {

    private static String alertText() throws Exception {
        // The alert holds its text as an array of lines. Joining them with single spaces allows
        // comparison with one expected string.
        String[] lines = get(CCanvas.alertBox, "text");
        return String.join(" ", lines);
    }

    private static void awaitAlert(final String text) {
        // The alert must be the active box and also carry exactly this text, so an earlier alert
        // with other text does not satisfy the wait.
        await("alert " + text, () -> CCanvas.activeBox == CCanvas.alertBox && alertText().equals(text));
    }

    private static void closeAlert() {
        CCanvas.destroyAlert();
        // Runs the loop for 100 ms so the alert is gone before the next tap.
        GameHost.step(100);
    }

    private static void tapLogin() throws Exception {
        tap((GameButton) get(CCanvas.loginDisplay, "loginBtn"));
    }

    private static void restart() {
        GameHost.stop();
        // The session is closed between stop and start so the new start opens a new connection.
        Session_ME.gI().close();
        GameHost.start();
    }

    private static void awaitMenu() {
        await("the game menu", () -> CCanvas.gameMenuDisplay != null && CCanvas.display == CCanvas.gameMenuDisplay);
    }

    @Test
    public void serverChoiceSetsTheAddressFromTheSettingAndBackReturnsToIt() throws Exception {
        awaitDisplay(CCanvas.serverDisplay);
        // buttons2[1] picks entry 1. Its host, port and name must then match the server.1.*
        // settings.
        tap(CCanvas.serverDisplay.buttons2[1]);
        awaitDisplay(CCanvas.loginDisplay);
        assertEquals(1, ServerDisplay.select);
        assertEquals(ServerDisplay.setting("server.1.host"), TerrainMidlet.host);
        // The port setting is trimmed before parsing, so surrounding spaces in the setting still
        // yield the number.
        assertEquals(Integer.parseInt(ServerDisplay.setting("server.1.port").trim()), TerrainMidlet.port);
        assertEquals(ServerDisplay.setting("server.1.name"), ServerDisplay.name[1]);
        // buttons2[2] on the login screen returns to the server list.
        tap(CCanvas.loginDisplay.buttons2[2]);
        awaitDisplay(CCanvas.serverDisplay);
    }

    @Test
    public void loginChecksEmptyFieldsShowsTheServersTextForAWrongPasswordAndFillsTheUser() throws Exception {
        // The server account is filled with values that the client must copy into myUser after
        // login.
        GameServer.Account a = server.addAccount("anna", "Pass1");
        a.xu = 1234;
        a.luong = 56;
        a.cup = 78;
        a.level = 9;
        a.nvUser = 2;
        a.equip[2][0] = 1;
        toLogin();
        // The empty-field checks run in order, user name first and then password, each showing a
        // GameString alert.
        tapLogin();
        awaitAlert(GameString.noUsername());
        closeAlert();
        typeInto(CCanvas.loginDisplay.userName, "Anna");
        tapLogin();
        awaitAlert(GameString.noPassword());
        closeAlert();
        // "pass1" differs from "Pass1" only in case. The server refuses it, and its own text is
        // matched literally.
        typeInto(CCanvas.loginDisplay.passWord, "pass1");
        tapLogin();
        awaitAlert("Sai tên tài khoản hoặc mật khẩu.");
        closeAlert();
        typeInto(CCanvas.loginDisplay.passWord, "Pass1");
        // The name was typed as "Anna" for the account "anna" and the login still succeeds. myUser
        // keeps the name as typed.
        tapLogin();
        awaitMenu();
        User u = TerrainMidlet.myUser;
        assertEquals(a.iddb, u.iddb);
        assertEquals("Anna", u.name);
        assertEquals(1234, u.xu);
        assertEquals(56, u.luong);
        assertEquals(78, u.cup);
        assertEquals(9, u.level);
        assertEquals(2, u.nvUser);
        assertEquals(1, u.equip[2][0]);
    }

    @Test
    public void rememberAccountSavesTheFieldsAndTheNextStartRefillsThem() throws Exception {
        server.addAccount("bob", "pw");
        toLogin();
        TextField row3 = get(CCanvas.loginDisplay, "rePassword");
        // On the login screen the remember toggle sits where the rePassword row is drawn. A tap 5
        // pixels into that row turns remember from 0 to 1.
        GameHost.tap(row3.x + 5, row3.y);
        await("remember on", () -> LoginDisplay.remember == 1);
        // the remember button is now the screen's mid soft key: with no place, it is not drawn in the corner
        assertSame(get(CCanvas.loginDisplay, "nhoButton"), CCanvas.loginDisplay.mid);
        // The soft keys are drawn onto a blank, fully transparent bitmap. If pixel (2, 2) is still
        // 0, nothing was drawn in the top-left corner.
        Bitmap softKeys = Bitmap.createBitmap(CCanvas.width, CCanvas.height, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics();
        g.setCanvas(new Canvas(softKeys));
        CCanvas.loginDisplay.drawButton(g);
        assertEquals(0, softKeys.getPixel(2, 2));
        typeInto(CCanvas.loginDisplay.userName, "bob");
        typeInto(CCanvas.loginDisplay.passWord, "pw");
        tapLogin();
        awaitMenu();
        // After a login with remember on, the next start must refill both fields with what was
        // saved.
        restart();
        toLogin();
        assertEquals(1, LoginDisplay.remember);
        assertEquals("bob", CCanvas.loginDisplay.userName.getText());
        assertEquals("pw", CCanvas.loginDisplay.passWord.getText());
    }

    @Test
    public void registerChecksTheFormThenTheAccountLogsInWithWhatWasTyped() throws Exception {
        toLogin();
        GameButton reg = get(CCanvas.loginDisplay, "registerBtn");
        // The first tap on registerBtn only switches the screen to register mode. Later taps check
        // the form.
        tap(reg);
        assertTrue(CCanvas.loginDisplay.register);
        tap(reg);
        awaitAlert(GameString.enterNewUsername());
        closeAlert();
        typeInto(CCanvas.loginDisplay.userName, "Carol");
        tap(reg);
        awaitAlert(GameString.enterNewPassword());
        closeAlert();
        TextField rePass = get(CCanvas.loginDisplay, "rePassword");
        typeInto(CCanvas.loginDisplay.passWord, "MyPass");
        // The repeated password is one letter short, so the form must refuse it with
        // passwordMismatch.
        typeInto(rePass, "MyPas");
        tap(reg);
        awaitAlert(GameString.passwordMismatch());
        tap(CCanvas.alertBox.mid);
        // Closing the mismatch alert through its mid button empties the password field.
        assertEquals("", CCanvas.loginDisplay.passWord.getText());
        typeInto(CCanvas.loginDisplay.passWord, "MyPass");
        typeInto(rePass, "MyPass");
        tap(reg);
        // The server's answer names the account in lower case, "carol", although "Carol" was
        // typed.
        awaitAlert("Đăng ký thành công. Hãy đăng nhập bằng tài khoản carol.");
        closeAlert();
        // The first loginBtn tap leaves register mode. The second logs in with the name and
        // password still in the fields.
        tapLogin();
        assertFalse(CCanvas.loginDisplay.register);
        tapLogin();
        awaitMenu();
    }

    @Test
    public void hotlineAsksTheServerForTheNumberAndASecondTapDialsIt() throws Exception {
        toLogin();
        int x = CCanvas.width - 20, y = 15;
        // The tap lands 20 pixels from the right edge near the top. The first tap asks the server
        // for the number and stores it in supportPhone, and the second starts a tel: intent that
        // Robolectric records instead of dialing.
        GameHost.tap(x, y);
        await("the support number", () -> GameServer.SUPPORT_PHONE.equals(get(CCanvas.loginDisplay, "supportPhone")));
        GameHost.tap(x, y);
        Intent call = shadowOf(GameHost.activity).getNextStartedActivity();
        assertNotNull(call);
        assertEquals("tel:" + GameServer.SUPPORT_PHONE, call.getDataString());
    }

    @Test
    public void gameDataIsDownloadedSavedAndParsedAndTheNextStartUsesTheCache() throws Exception {
        login("dan", "pw");
        String[] records = { "valuesdata2", "icondata2", "tiledata2", "playerdata2", "equipdata2", "levelCData2" };
        for (String r : records) {
            // Each of these records must be stored once the first login has finished.
            assertNotNull(r, CCanvas.getData(r));
        }
        // The first byte of valuesversion2 must be 1.
        assertEquals(1, CCanvas.getData("valuesversion2")[0]);
        assertEquals(MapManage.nameMap.length, MapManage.numMap);
        assertNotNull(NVData.glasses);
        assertNotNull(User.captionData);
        // the next start: nothing is downloaded (a download writes the record again)
        File f = GameHost.activity.getFileStreamPath("valuesdata2");
        // Setting a known old modification time makes any rewrite visible, because a download on
        // the next start writes the record again.
        assertTrue(f.setLastModified(1000000L));
        // Cleared so the assertion below proves nameMap was built again from the cached records.
        MapManage.nameMap = null;
        restart();
        login("dan", "pw");
        assertEquals(1000000L, f.lastModified());
        assertNotNull(MapManage.nameMap);
    }

    @Test
    public void aFailedConnectFetchesTheAddressFromTheSettingsFallbackAndLogsIn() throws Exception {
        URL fallback = new URL(ServerDisplay.setting("fallback.url"));
        // The fallback server listens on the port given in the fallback.url setting and answers
        // with the game server's port.
        server.startFallback(fallback.getPort(), server.getPort());
        server.addAccount("eve", "pw");
        toLogin();
        int dead;
        // Port 0 lets the system choose a free port. The socket closes at the end of the try,
        // leaving the port with no listener, so connecting to it fails.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        TerrainMidlet.port = dead;
        typeInto(CCanvas.loginDisplay.userName, "eve");
        typeInto(CCanvas.loginDisplay.passWord, "pw");
        tapLogin();
        awaitMenu();
        // The address fetched from the fallback is saved as host:port, and its port becomes
        // TerrainMidlet.port for the connect that succeeds.
        assertEquals("127.0.0.1:" + server.getPort(), ClientManager.loadServerListRecord());
        assertEquals(server.getPort(), TerrainMidlet.port);
    }
}
