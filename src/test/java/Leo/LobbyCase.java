/*
 * Base class for the lobby tests. After each test it clears the static alert and menu state. It
 * adds helpers that reach a waiting room, read the alert on screen, tap menu rows and waiting-room
 * slots, and fill the game's native text boxes, which it finds in the activity's view tree. Peer
 * is a second player on a raw socket: it registers an account, logs in with command 1, and then
 * exchanges frames made of one command byte, an int length and the payload.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.myEditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import host.GameHost;
import org.junit.After;
import server.GameServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/** Lobby tests: the menu, the lists and the waiting room driven by taps. */
public abstract class LobbyCase extends GameCase {
    /** Alerts and menus are statics of CCanvas: one left open would hold the next test's taps. */
    @After
    public void closeBoxes() {
        // JUnit 4 runs a subclass's @After methods before those of its superclass, so this runs
        // before GameCase.stopGame.
        CCanvas.activeBox = null;
        CCanvas.menuMNG.show = false;
    }

    /** Logs in and takes play now, random fight: the player owns an area's waiting room. */
    protected void playNow(String user) throws Exception {
        // "pw" is the same password Peer registers, so lobby tests share one convention.
        login(user, "pw");
        menu(0); // start
        menu(0); // play now
        menu(0); // random
        awaitDisplay(CCanvas.fightWaitDisplay);
    }

    /** The button the waiting room keeps in a private field. */
    protected static GameButton waitButton(String name) throws Exception {
        return get(CCanvas.fightWaitDisplay, name);
    }

    /** Row y of a list whose rows start at the frame top; row i's middle. */
    protected static int rowY(int khungY, int itemH, int i) {
        // For example, with khungY 40, itemH 30 and row 2 the tap lands at 40 + 60 + 15 = 115.
        return khungY + i * itemH + itemH / 2;
    }

    /** The text of the alert on screen, or null. */
    protected static String alertText() throws Exception {
        // Only the alert box counts: a text box or a menu gives null.
        if (CCanvas.activeBox != CCanvas.alertBox) {
            return null;
        }
        // The alert keeps its text as wrapped lines, so awaitAlert expects one space wherever the
        // alert broke a line.
        String[] lines = get(CCanvas.alertBox, "text");
        return String.join(" ", lines);
    }

    protected static void awaitAlert(final String text) {
        await("the alert \"" + text + "\"", () -> text.equals(alertText()));
    }

    /** Taps row i of the menu on screen (the game's MenuManager). */
    protected static void menuRow(int i) throws Exception {
        final MenuManager m = CCanvas.menuMNG;
        // The menu must be shown and not yet confirmed, so the tap does not go to a menu that is
        // already closing.
        await("a menu", () -> m.show && !(Boolean) get(m, "confirmed"));
        // Rows of a menu with isMenuTran set start at m.y; other menus add itemAddY first.
        GameHost.tap(m.x + m.w / 2, m.y + (m.isMenuTran ? 0 : m.itemAddY) + i * m.itemH + m.itemH / 2);
    }

    /** Taps the frame of waiting-room slot i. */
    protected static void tapSlot(int i) throws Exception {
        int[] xs = get(CCanvas.fightWaitDisplay, "khungPLX");
        int[] ys = get(CCanvas.fightWaitDisplay, "khungPLY");
        GameHost.tap(xs[i], ys[i]);
    }

    /** Types into a text box the game opened, then taps its ok button. */
    protected static void answer(String text) {
        await("the text box", () -> CCanvas.activeBox == CCanvas.textBox);
        typeInEdit(CCanvas.textBox.textField, text);
        tap(CCanvas.textBox.left);
    }

    /** Types into the native box the game opened over field f (an earlier box may still be on screen). */
    protected static EditText typeInEdit(TextField f, String text) {
        final EditText[] et = new EditText[1];
        // Each poll searches the whole decor view again until a visible box with the field's
        // fieldId appears. The one-element array lets the lambda hand the view it found back out.
        await("the native box of the field", () -> (et[0] = edit(GameHost.activity.getWindow().getDecorView(), f.fieldId)) != null);
        et[0].setText(text);
        // The 150 ms step lets the game take the new text before the caller taps on.
        GameHost.step(150);
        return et[0];
    }

    private static EditText edit(View v, int id) {
        // The search is depth first and the first match wins. Hidden boxes with the same id are
        // skipped, so a box left over from an earlier prompt is not picked.
        if (v instanceof myEditText && v.getVisibility() == View.VISIBLE && ((myEditText) v).id == id) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText t = edit(((ViewGroup) v).getChildAt(i), id);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    interface Payload {
        void write(DataOutputStream o) throws IOException;
    }

    /** Another player: a plain socket client that speaks the protocol. */
    protected static final class Peer implements AutoCloseable {
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;
        final GameServer.Account account;

        Peer(GameServer server, String user) throws Exception {
            // The account is registered on the server before the socket connects, so the login
            // that follows can succeed.
            account = server.addAccount(user, "pw");
            socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
            // With a 15 s read timeout, next throws SocketTimeoutException instead of blocking
            // forever when the awaited code never comes.
            socket.setSoTimeout(15000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            // Login is command 1 with user, password and a version string; the reply to command 1
            // is read and its payload ignored.
            send(1, o -> {
                o.writeUTF(user);
                o.writeUTF("pw");
                o.writeUTF("2.3.0");
            });
            next(1);
        }

        void send(int cmd, Payload p) throws IOException {
            // The payload is written to a buffer first so that its length is known when the header
            // is sent.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            p.write(new DataOutputStream(b));
            out.writeByte(cmd);
            out.writeInt(b.size());
            out.write(b.toByteArray());
            out.flush();
        }

        /** Reads messages until one with this code; its payload. */
        DataInputStream next(int cmd) throws IOException {
            while (true) {
                // Messages with any other code are read and dropped; a closed stream ends the loop
                // with EOFException.
                byte c = in.readByte();
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                if (c == cmd) {
                    return new DataInputStream(new ByteArrayInputStream(b));
                }
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
