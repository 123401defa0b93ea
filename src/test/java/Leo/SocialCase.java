/*
 * Base of the social and extras tests, built on GameCase. It resets CCanvas statics around each
 * test and logs in with a prepared account. It taps rows of the pop-up MenuManager, fills the text
 * box and reads the alert text by reflection. OtherPlayer opens a second raw socket to the test
 * server, frames each message as a command byte, an int length and the payload, and runs a reader
 * thread. That thread records every command it gets and decodes the text of private messages and
 * notices, so tests can assert what the other side saw.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import android.graphics.Bitmap;
import android.graphics.Color;
import host.GameHost;
import org.junit.After;
import org.junit.Before;
import server.Extras;
import server.GameServer;
import server.Social;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Helpers of the social and extras tests: login with a prepared account, menu taps, a second player. */
public abstract class SocialCase extends GameCase {

    /** Statics a former test in this JVM may have left set (an alert open, the loudspeaker off, a message wait). */
    @Before
    public void clearLeftovers() {
        CCanvas.activeBox = null;
        CCanvas.countMsg = 0;
        ClientManager.disLoa = false;
    }

    /** Leaves no box or pop-up menu open for the next test class in this JVM. */
    @After
    public void closeBoxes() {
        CCanvas.activeBox = null;
        // menuMNG can still be null when no game screen was built in this test.
        if (CCanvas.menuMNG != null) {
            CCanvas.menuMNG.show = false;
        }
    }

    protected Social social() {
        return server.social;
    }

    protected Extras extras() {
        return server.extras;
    }

    /** Logs in through the login screen with an account prepared by setup first. */
    protected GameServer.Account loginAs(String user, Consumer<GameServer.Account> setup) throws Exception {
        // Every account logged in this way shares the password "secret".
        GameServer.Account a = login(user, "secret", setup);
        return a;
    }

    /** Taps row i of the pop-up menu; a centred one must show its rows light behind their black text. */
    protected static void menuRow(int i) {
        await("the row menu", () -> CCanvas.menuMNG.show);
        MenuManager mm = CCanvas.menuMNG;
        // A centred (isMenuTran) menu is tapped only once the pixel 3 px inside its left edge,
        // halfway down the first row, is light (luminance above 0.5) in the last posted frame.
        // That frame is read from the holder's private front bitmap. Other menus pass this wait at
        // once.
        await("light rows", () -> !mm.isMenuTran || Color.luminance(((Bitmap) get(GameHost.holder, "front"))
                .getPixel(mm.x + 3, mm.y + mm.itemH / 2)) > 0.5f);
        GameHost.tap(mm.x + mm.w / 2, mm.y + i * mm.itemH + mm.itemH / 2);
    }

    /** Types into the open text box and presses its ok button. */
    protected static void answer(String text) {
        await("the text box", () -> CCanvas.activeBox == CCanvas.textBox);
        typeInto(CCanvas.textBox.textField, text);
        tap(CCanvas.textBox.left);
    }

    protected static String alertText() throws Exception {
        // An empty string while no alert is active keeps awaitAlert polling instead of matching
        // text left over from a closed alert.
        if (CCanvas.activeBox != CCanvas.alertBox) {
            return "";
        }
        // The alert's lines are joined with single spaces, so a part may span a line break if the
        // break is written as one space.
        return String.join(" ", (String[]) get(CCanvas.alertBox, "text"));
    }

    protected static void awaitAlert(String part) {
        await("an alert with '" + part + "'", () -> alertText().contains(part));
    }

    /** Presses the alert's yes (left, or the middle when it is the only button). */
    protected static void yes() {
        tap(CCanvas.alertBox.left != null ? CCanvas.alertBox.left : CCanvas.alertBox.mid);
    }

    protected interface Payload {
        void write(DataOutputStream o) throws Exception;
    }

    /** Another player on a connection of its own: logs in and sends raw messages; what it receives is kept. */
    protected class OtherPlayer implements AutoCloseable {
        final Socket socket;
        final DataOutputStream out;
        /**
         * received and texts are written by the reader thread while the test thread reads them,
         * hence the copy-on-write lists; received keeps only the command number, as a one-element
         * array.
         */
        final List<int[]> received = new CopyOnWriteArrayList<int[]>();
        final List<String> texts = new CopyOnWriteArrayList<String>();
        final GameServer.Account account;

        OtherPlayer(String user) throws Exception {
            account = server.addAccount(user, "pw");
            socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
            out = new DataOutputStream(socket.getOutputStream());
            Thread t = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int cmd = in.readByte();
                        // A negative length makes the array allocation throw, which ends the
                        // reader silently like a closed socket.
                        byte[] b = new byte[in.readInt()];
                        in.readFully(b);
                        received.add(new int[] {cmd});
                        if (cmd == MessageHandler.S_PRIVATE_MESSAGE) {
                            DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(b));
                            // The leading int of a private message is skipped; the two strings
                            // that follow become "name: text", for example "tester: xin chào".
                            d.readInt();
                            texts.add(d.readUTF() + ": " + d.readUTF());
                        } else if (cmd == MessageHandler.S_NOTICE) {
                            texts.add(new DataInputStream(new java.io.ByteArrayInputStream(b)).readUTF());
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // A daemon thread, so a reader blocked on an open socket does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
            // Command 1 carries the user, the "pw" given to addAccount and a third string.
            send(1, o -> {
                o.writeUTF(user);
                o.writeUTF("pw");
                o.writeUTF("2.3.0");
            });
            // The constructor returns only once S_LOGIN_OK has arrived, so a caller can send at
            // once.
            await("the other player's login", () -> received.stream().anyMatch(r -> r[0] == MessageHandler.S_LOGIN_OK));
        }

        void send(int cmd, Payload w) throws Exception {
            // The payload is buffered first because its length must be written before it.
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            w.write(new DataOutputStream(bo));
            out.writeByte(cmd);
            out.writeInt(bo.size());
            out.write(bo.toByteArray());
            out.flush();
        }

        @Override
        public void close() throws Exception {
            // Closing the socket makes the reader's blocking read throw, which ends its thread.
            socket.close();
        }
    }
}
