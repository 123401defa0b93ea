/*
 * Exercises Session_ME and Message over a real local socket. Frames in both directions are one
 * command byte, a four-byte length and the payload. A dynamic proxy captures the calls the session
 * makes on MessageHandler's clientManager into a queue, so each test can wait for connectOK,
 * connectFail, alert or disconnected in order.
 */
package Leo;

import network.Message;
import network.Session_ME;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** network.Message / Session_ME against a plain socket: framing both ways, sends while connecting, and the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Each entry is a callback's method name, followed by a space and the first argument when
     * there is one.
     */
    private final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private IClientManager saved;

    private void recordCalls() {
        saved = MessageHandler.gI().clientManager;
        MessageHandler.gI().clientManager = (IClientManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IClientManager.class },
                (p, m, args) -> {
                    calls.add(m.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
    }

    @After
    public void restore() {
        // Closed first so the singleton session starts the next test disconnected. saved is still
        // null when a test never called recordCalls.
        Session_ME.gI().close();
        if (saved != null) {
            MessageHandler.gI().clientManager = saved;
        }
    }

    private String nextCall() throws InterruptedException {
        // poll returns null after 10 seconds, so a missing callback fails the equality check
        // instead of hanging.
        return calls.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void framesGoBothWaysAndSendsMadeWhileConnectingGoOutOnceConnected() throws Exception {
        recordCalls();
        try (ServerSocket ss = new ServerSocket(0)) {
            Session_ME s = Session_ME.gI();
            s.connect("127.0.0.1", ss.getLocalPort());
            // Both sends happen before the server side accepts. They must come out in this order
            // on the accepted socket.
            MessageSender.gI().requestVersion((byte) 2, (byte) 7);
            Message m = new Message(1);
            m.writer().writeUTF("ab");
            s.sendMessage(m);
            m.cleanup();
            try (Socket peer = ss.accept()) {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                // requestVersion(2, 7) is framed as command 7 with length 2, then the bytes 2 and
                // 7.
                assertEquals(7, in.readByte());
                assertEquals(2, in.readInt());
                assertEquals(2, in.readByte());
                assertEquals(7, in.readByte());
                assertEquals(1, in.readByte());
                // writeUTF("ab") writes a two-byte length plus two bytes, so the length field is
                // 4.
                assertEquals(4, in.readInt());
                assertEquals("ab", in.readUTF());
                assertEquals("connectOK", nextCall());
                assertTrue(s.isConnected());
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                out.writeByte(MessageHandler.S_ALERT);
                // The reply uses the same framing: "xyz" written by writeUTF takes 2 + 3 = 5
                // bytes, and the S_ALERT frame reaches the proxy as alert with that text.
                out.writeInt(5);
                out.writeUTF("xyz");
                out.flush();
                assertEquals("alert xyz", nextCall());
            }
            // Closing the peer's socket leads to the disconnected callback.
            assertEquals("disconnected", nextCall());
            assertFalse(s.isConnected());
        }
    }

    @Test
    public void aRefusedConnectReachesConnectFailAndDropsWhatWasQueued() throws Exception {
        recordCalls();
        int dead;
        // The port comes from a server socket that is already closed, so nothing listens on it and
        // the connect is refused.
        try (ServerSocket ss = new ServerSocket(0)) {
            dead = ss.getLocalPort();
        }
        Session_ME.gI().connect("127.0.0.1", dead);
        MessageSender.gI().requestVersion((byte) 2, (byte) 7);
        assertEquals("connectFail", nextCall());
        Thread.sleep(300); // the failed attempt drops its queue right after the callback
        try (ServerSocket ss = new ServerSocket(0)) {
            Session_ME.gI().connect("127.0.0.1", ss.getLocalPort());
            MessageSender.gI().sendHello();
            try (Socket peer = ss.accept()) {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                // The first frame on the new connection is sendHello's (command 4, empty payload),
                // not the version request queued before the failure.
                assertEquals(4, in.readByte());
                assertEquals(0, in.readInt());
            }
        }
    }
}
