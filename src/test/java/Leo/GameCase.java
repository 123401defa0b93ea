/*
 * Base class for the game tests. Before each test it reads the port of server entry 0 from the
 * app's server.properties, starts a GameServer on that port and then starts the game through
 * GameHost. After each test it stops the host, closes the client session and then stops the
 * server. The helpers wait on the game's static CCanvas fields, tap buttons at their stored
 * coordinates and read private fields by reflection, so a test drives the screens the way a player
 * would. login registers the account on the server before the client logs in, and menu taps a
 * game-menu slot only once the menu has stopped moving.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.GameServer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;

/** Starts the stand-in server and the game (TerrainMidlet through the real loop) for each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GameHost.SCREEN, shadows = GameHost.BitmapSurfaceView.class)
public abstract class GameCase {
    protected GameServer server;

    @Before
    public void startGame() throws Exception {
        // The port comes from the app's own asset file rather than a constant, so the server
        // listens on the port listed for entry 0, which is the entry toLogin picks.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/server.properties")) {
            p.load(in);
        }
        // statics outlive a test: a box left up would hide the next test's screens
        CCanvas.activeBox = null;
        server = new GameServer();
        // trim strips stray spaces around the value, which would otherwise make parseInt throw
        // NumberFormatException.
        server.start(Integer.parseInt(p.getProperty("server.0.port").trim()));
        GameHost.start();
    }

    @After
    public void stopGame() {
        GameHost.stop();
        // Session_ME is a singleton reached through gI(), so its connection has to be closed here
        // or it would carry over into the next test.
        network.Session_ME.gI().close();
        server.stop();
    }

    protected static void await(String what, Callable<Boolean> cond) {
        // GameHost.waitFor is given 15000 ms; if cond is still false after that, the test fails
        // with a message naming what it waited for.
        assertTrue("timed out waiting for " + what, GameHost.waitFor(cond, 15000));
    }

    protected static void awaitDisplay(final CustomDisplay d) {
        // The display is compared by identity, so a fresh instance of the same class does not
        // count; a null d waits until no display is set.
        await(d == null ? "null display" : d.getClass().getSimpleName(), () -> CCanvas.display == d);
    }

    protected static void tap(GameButton b) {
        GameHost.tap(b.x, b.y);
    }

    /** A field of the game's own objects, for buttons and state the screens keep private. */
    @SuppressWarnings("unchecked")
    protected static <T> T get(Object o, String name) throws Exception {
        // o may be a Class, in which case a static field is read with a null receiver; otherwise
        // the search starts at the object's runtime class. Each miss moves up to the superclass,
        // and the original NoSuchFieldException is rethrown once the top of the hierarchy is
        // passed. For example, get(EquipmentDisplay.class, "itemW") reads a static field.
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked: a wrong T only fails at the caller, as a
                // ClassCastException or when an Integer is unboxed.
                return (T) f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /** Types into a text field as a player would: tap it, then type in the native box. */
    protected static void typeInto(TextField f, String text) {
        // The tap lands 5 pixels right of the field's x. The 200 ms step gives the game time to
        // open its native box before the text is typed.
        GameHost.tap(f.x + 5, f.y);
        GameHost.step(200);
        GameHost.type(text);
    }

    /** From the logo to the login screen through server choice 0. */
    protected static void toLogin() throws Exception {
        awaitDisplay(CCanvas.serverDisplay);
        tap(CCanvas.serverDisplay.buttons2[0]);
        awaitDisplay(CCanvas.loginDisplay);
    }

    /** Logs in through the login screen; the account is registered on the stand-in first. */
    protected void login(String user, String pass) throws Exception {
        login(user, pass, a -> { });
    }

    /** The same with an account that setup prepares first. */
    protected GameServer.Account login(String user, String pass, Consumer<GameServer.Account> setup) throws Exception {
        // The account exists and setup has changed it before the client logs in, so values such as
        // level or xu are already in place when the server answers the login.
        GameServer.Account a = server.addAccount(user, pass);
        setup.accept(a);
        toLogin();
        typeInto(CCanvas.loginDisplay.userName, user);
        typeInto(CCanvas.loginDisplay.passWord, pass);
        tap((GameButton) get(CCanvas.loginDisplay, "loginBtn"));
        // Without the null check, a display that is still null would equal a gameMenuDisplay that
        // is not built yet and end the wait early.
        await("the game menu", () -> CCanvas.gameMenuDisplay != null && CCanvas.display == CCanvas.gameMenuDisplay);
        return a;
    }

    /** Taps slot i of the game menu once its animation has stopped. */
    protected static void menu(int slot) throws Exception {
        // The menu is captured once, so the wait checks this menu and not one built later.
        final GameMenuDisplay m = CCanvas.gameMenuDisplay;
        // Taps are only sent once the menu is neither opening nor closing and no box is over it.
        await("the menu at rest", () -> CCanvas.display == m && !(Boolean) get(m, "isOpening")
                && !(Boolean) get(m, "isClosing") && CCanvas.activeBox == null);
        int[] xs = get(m, "menuX");
        int[] ys = get(m, "menuY");
        // Slot 0 is tapped at its stored point. Every other slot is tapped at the middle of a
        // menuNameW by menuNameH box that starts at its stored corner; for example, slot 3 with a
        // menuNameW of 80 is tapped at xs[3] + 40.
        if (slot == 0) {
            GameHost.tap(xs[0], ys[0]);
        } else {
            GameHost.tap(xs[slot] + CustomDisplay.menuNameW / 2, ys[slot] + CustomDisplay.menuNameH / 2);
        }
    }
}
