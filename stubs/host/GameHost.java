// Host stand-in: not part of the game. Robolectric is this app's host here; this class does the part Android
// would do: it launches TerrainMidlet, gives CCanvas a surface backed by a Bitmap (under Robolectric a
// SurfaceView's lockCanvas() returns null), lets CCanvas.run() turn on its own thread, keeps the main looper
// turning, feeds taps, drags, keys and typed text, and saves the screen as PNG.
// Run a script:  mvn -q test -Dtest=GameHost -Dscript=path/to/script.txt   (see README)
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = GameHost.SCREEN, shadows = GameHost.BitmapSurfaceView.class)
public class GameHost {
    public static final String SCREEN = "w480dp-h320dp-land-mdpi";

    /** A SurfaceView whose holder draws into a Bitmap the size of the view's screen. */
    @Implements(SurfaceView.class)
    public static class BitmapSurfaceView extends ShadowSurfaceView {
        private final BitmapHolder holder = new BitmapHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public static class BitmapHolder implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        Bitmap back;
        Bitmap front;
        int frames;

        void create(int w, int h) {
            back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            front = back.copy(Bitmap.Config.ARGB_8888, false);
            for (Callback cb : new ArrayList<>(callbacks)) {
                cb.surfaceCreated(this);
                cb.surfaceChanged(this, 0, w, h);
            }
        }

        void destroy() {
            for (Callback cb : new ArrayList<>(callbacks)) {
                cb.surfaceDestroyed(this);
            }
        }

        /**
         * Adds a callback even if it is already listed, where SurfaceView's own holder skips one
         * it already holds.
         */
        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        /**
         * Always false, even inside the create callbacks, where SurfaceView's holder reports true
         * while surfaceCreated runs.
         */
        @Override public boolean isCreating() { return false; }
        /**
         * These settings are ignored here: the bitmap keeps the size and format given to create,
         * where Android's holder would resize or reformat the surface.
         */
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return back == null ? null : new Canvas(back); }
        /**
         * The dirty rectangle is ignored and the whole bitmap can be drawn, where Android's holder
         * locks that region.
         */
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                // The canvas argument is ignored; the whole back bitmap is copied to front instead
                // of being posted to a display.
                front = back.copy(Bitmap.Config.ARGB_8888, false);
                frames++;
            }
        }

        /**
         * Before create, back is null, so this throws a NullPointerException, where Android's
         * holder returns a rectangle.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, back.getWidth(), back.getHeight()); }
        /**
         * Always null, where SurfaceView's holder returns its Surface object.
         */
        @Override public Surface getSurface() { return null; }
    }

    public static ActivityController<TerrainMidlet> controller;
    public static TerrainMidlet activity;
    public static CCanvas canvas;
    public static BitmapHolder holder;
    private static volatile Throwable gameError;

    /** Launches TerrainMidlet as Android would and starts the game loop on its own thread. */
    public static void start() {
        gameError = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            gameError = e;
            e.printStackTrace();
        });
        controller = Robolectric.buildActivity(TerrainMidlet.class).setup();
        activity = controller.get();
        canvas = find(activity.getWindow().getDecorView(), CCanvas.class);
        holder = (BitmapHolder) canvas.getHolder();
        holder.create(CCanvas.width, CCanvas.height);
    }

    public static void stop() {
        if (holder != null) {
            holder.destroy();
            step(200);
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = null;
        holder = null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Lets real time pass while the main looper keeps turning; a game-thread exception ends the run. */
    public static void step(int ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            long t0 = System.currentTimeMillis();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t0));
            if (gameError != null) {
                throw new AssertionError("game thread failed", gameError);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Steps until the condition holds; false when it did not within ms. */
    public static boolean waitFor(Callable<Boolean> cond, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                if (cond.call()) {
                    return true;
                }
            } catch (Exception e) {
                // not ready yet
            }
            step(30);
        }
        return false;
    }

    private static void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    public static void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        step(150);
        touch(MotionEvent.ACTION_UP, x, y);
        step(150);
    }

    public static void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        step(80);
        for (int i = 1; i <= 8; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
            step(40);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        step(150);
    }

    /** Holds the finger down for ms, as for charging a shot. */
    public static void hold(int x, int y, int ms) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        step(ms);
        touch(MotionEvent.ACTION_UP, x, y);
        step(150);
    }

    public static void key(int keyCode) {
        canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        step(60);
        canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        step(150);
    }

    /** Types into the native text field the game has shown over the screen. */
    public static void type(String text) {
        // the game opens a new box for each field it is asked to edit: give it time to, else the open one
        waitFor(() -> {
            EditText e = visibleEdit(activity.getWindow().getDecorView());
            return e != null && e != lastEdit;
        }, 1000);
        waitFor(() -> visibleEdit(activity.getWindow().getDecorView()) != null, 2000);
        EditText et = visibleEdit(activity.getWindow().getDecorView());
        if (et == null) {
            throw new AssertionError("no text field is open");
        }
        lastEdit = et;
        et.setText(text);
        step(150);
    }

    private static EditText lastEdit;

    /** Presses the keyboard's Done on the text field typed into last (a chat line is sent so). */
    public static void done() {
        if (lastEdit == null || lastEdit.getVisibility() != View.VISIBLE) {
            throw new AssertionError("no text field is open");
        }
        lastEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step(300);
    }

    static EditText visibleEdit(View v) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText t = visibleEdit(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void shot(String file) throws Exception {
        Bitmap b;
        synchronized (holder) {
            b = holder.front.copy(Bitmap.Config.ARGB_8888, false);
        }
        File f = new File(file);
        if (f.getAbsoluteFile().getParentFile() != null) {
            f.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + f.getAbsolutePath());
    }

    private static final String[][] KEYS = {
        {"back", "4"}, {"menu", "82"}, {"fire", "23"}, {"left", "21"}, {"right", "22"}, {"up", "19"}, {"down", "20"},
    };

    /** Runs one script line; see the README for the format. */
    public static void run(String line) throws Exception {
        String[] a = line.trim().split("\\s+", 2);
        if (a[0].isEmpty() || a[0].startsWith("#")) {
            return;
        }
        String rest = a.length > 1 ? a[1] : "";
        int[] n = rest.isEmpty() || a[0].equals("type") || a[0].equals("shot") || a[0].equals("key")
            ? new int[0] : ints(rest);
        switch (a[0]) {
            case "wait": step(n[0]); break;
            case "tap": tap(n[0], n[1]); break;
            case "hold": hold(n[0], n[1], n[2]); break;
            case "drag": drag(n[0], n[1], n[2], n[3]); break;
            case "type": type(rest); break;
            case "done": done(); break;
            case "shot": shot(rest); break;
            case "key":
                for (String[] k : KEYS) {
                    if (k[0].equals(rest)) {
                        key(Integer.parseInt(k[1]));
                        return;
                    }
                }
                throw new IllegalArgumentException("unknown key " + rest);
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    private static int[] ints(String s) {
        String[] p = s.trim().split("\\s+");
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            r[i] = Integer.parseInt(p[i]);
        }
        return r;
    }

    @After
    public void tearDown() {
        stop();
    }

    /** The README's start command: runs the script named by -Dscript against the running game. */
    @Test
    public void runScript() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("give the script with -Dscript=FILE");
        }
        start();
        try (BufferedReader r = new BufferedReader(new FileReader(script))) {
            String line;
            while ((line = r.readLine()) != null) {
                System.out.println("> " + line);
                run(line);
            }
        }
    }
}
