/*
 * Checks what arrives from the server side: a private message sent by an OtherPlayer raises the
 * inbox icon, loudspeaker lines fill the top info box, and notice and link alerts are pushed
 * through Social to one named user.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;
import org.junit.Test;
import server.GameServer;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialMessagesTest extends SocialCase {

    @Test
    public void aMessageRaisesTheIconAndOpeningTheInboxClearsIt() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        try (OtherPlayer other = new OtherPlayer("banbe")) {
            // The raw command 40 is addressed to this account's iddb and is followed by the text.
            other.send(40, o -> {
                o.writeInt(me.iddb);
                o.writeUTF("chào bạn");
            });
            await("the message icon", () -> CCanvas.display.buttons2[9] != null);
            // The icon's state 1 becomes 0 once the inbox opens, and the button is gone back on
            // the menu.
            assertEquals(1, CCanvas.mssIconBox.state);
            tap(CCanvas.display.buttons2[9]);
            awaitDisplay(CCanvas.messageDisplay);
            Vector<MessageEntry> inbox = get(CCanvas.messageDisplay, "entrys");
            assertEquals("banbe", inbox.get(0).name);
            assertEquals("chào bạn", inbox.get(0).content);
            assertEquals(0, CCanvas.mssIconBox.state);
            tap(CCanvas.messageDisplay.buttons2[0]);
            awaitDisplay(CCanvas.gameMenuDisplay);
            assertNull(CCanvas.gameMenuDisplay.buttons2[9]);
        }
    }

    @Test
    public void loudspeakerLinesShowAtTheTopUnlessSwitchedOff() throws Exception {
        loginAs("tester", a -> { });
        social().loudspeaker("Loa: chúc mọi người vui vẻ");
        await("the loudspeaker line", () -> CCanvas.miniDisplays.contains(CCanvas.infoBox)
                && "Loa: chúc mọi người vui vẻ".equals(get(CCanvas.infoBox, "text")));
        // what the fight menu's loudspeaker switch does
        ClientManager.disLoa = true;
        social().loudspeaker("Loa: dòng thứ hai");
        GameHost.step(1000);
        assertEquals("Loa: chúc mọi người vui vẻ", get(CCanvas.infoBox, "text"));
    }

    @Test
    public void noticesAndLinkDialogsFromTheServerShow() throws Exception {
        loginAs("tester", a -> { });
        social().notice("tester", "Máy chủ bảo trì lúc 22 giờ.");
        awaitAlert("bảo trì");
        yes();
        // The "@username" in the link is replaced with the logged-in name before the browser
        // intent is sent.
        social().link("tester", "Xem trang sự kiện?", "http://127.0.0.1/event?u=@username", 2);
        awaitAlert("trang sự kiện");
        yes();
        await("the browser", () -> CCanvas.activeBox == null);
        assertEquals("http://127.0.0.1/event?u=tester",
                shadowOf(GameHost.activity).getNextStartedActivity().getData().toString());
    }
}
