/*
 * Stateless helpers used across the game. A 360-entry sine table scaled by 1024 gives integer sin
 * and cos for any whole degree; e.g. sin(30) is 512, which callers divide back by 1024. The random
 * helpers share one Random. The record helpers store small values as files in the activity's
 * private storage and return null, -1 or "" when a record is missing.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Static helpers: integer trigonometry (x1024, degrees), random numbers, geometry, and records
 * kept as app-private files.
 */
public final class Until {

    public static Random rand = new Random();

    /**
     * SIN[i] = round(sin(i°) × 1024), so sin(90) is 1024 and sin(270) is -1024.
     */
    private static final int[] SIN = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            SIN[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 1024);
        }
    }

    /** The tables and rand are made in the static initializer, so this has nothing left to do. */
    public static void init() {
    }

    public static void log(String s) {
        System.out.println(s);
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int toArg0_360(int a) {
        // Java's % keeps the sign of the dividend, so negatives need +360; e.g. -30 % 360 is -30,
        // returned as 330.
        a %= 360;
        return a < 0 ? a + 360 : a;
    }

    public static int sin(int deg) {
        return SIN[toArg0_360(deg)];
    }

    public static int cos(int deg) {
        // Cosine is sine shifted by 90°; e.g. cos(0) reads SIN[90] = 1024.
        return SIN[toArg0_360(deg + 90)];
    }

    /** Angle of the vector (dx,dy) in degrees, 0..359, counter-clockwise from +x. */
    public static int getArg(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            // A zero vector has no direction and returns 0.
            return 0;
        }
        // atan2 gives -180..180 degrees, rounded and folded into 0..359; e.g. (0, -5) gives -90,
        // returned as 270.
        return toArg0_360((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
    }

    public static int sqrt(int a) {
        // Truncates, e.g. sqrt(10) is 3; non-positive input returns 0.
        return a <= 0 ? 0 : (int) Math.sqrt(a);
    }

    public static int nextInt(int n) {
        // n must be positive, or Random throws IllegalArgumentException.
        return rand.nextInt(n);
    }

    /** min..max inclusive. */
    public static int nextInt(int min, int max) {
        // e.g. nextInt(1, 2) returns 1 or 2; max must not be below min.
        return min + rand.nextInt(max - min + 1);
    }

    public static boolean inRegion(int px, int py, int x, int y, int w, int h) {
        // Half-open: the left and top edges are inside, the right and bottom edges are not.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static boolean collisionRegion(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons, so rectangles that only share an edge do not collide.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** True for a pixel that is not transparent (solid terrain). */
    public static boolean isAlpha(int argb) {
        // Any nonzero alpha counts, even 1; the unsigned shift keeps the top byte non-negative.
        return (argb >>> 24) != 0;
    }

    public static int getShort(int offset, byte[] data) {
        // Two bytes, big-endian, cast to short, so 0xFF 0xFF gives -1; offset + 1 must be inside
        // data.
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }

    public static String getDateTimeString(int seconds, boolean showSeconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // e.g. 90061 seconds gives one day plus 01:01, or 01:01:01 with seconds; the day part
        // appears only when at least one day remains.
        int d = seconds / 86400;
        int h = seconds / 3600 % 24;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        String r = (d > 0 ? d + " ngày " : "") + two(h) + ":" + two(m);
        return showSeconds ? r + ":" + two(s) : r;
    }

    private static String two(int v) {
        // Pads to two digits only; hours stay below 24 because of the % 24 above.
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /**
     * Reads the whole file; any failure, including a missing file, returns null.
     */
    public static byte[] getRecord(String name, Activity activity) {
        try {
            FileInputStream in = activity.openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** First byte of the record, sign-extended, or -1 when missing. */
    public static int getRecordInt(String name) {
        byte[] d = getRecord(name, CCanvas.activity);
        // Only the first byte is read, so a saved 200 comes back as -56.
        return d == null || d.length == 0 ? -1 : d[0];
    }

    public static String getRecordString(String name) {
        byte[] d = getRecord(name, CCanvas.activity);
        if (d == null) {
            // A missing record gives an empty string.
            return "";
        }
        try {
            return new String(d, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveRecord(byte[] data, String name, Activity activity) {
        try {
            // MODE_PRIVATE replaces the file's contents on each save instead of appending.
            FileOutputStream out = activity.openFileOutput(name, Activity.MODE_PRIVATE);
            out.write(data);
            out.close();
        } catch (Exception e) {
            log("save rms '" + name + "' error!");
        }
    }

    public static void saveRecordByte(String name, int value) {
        // Keeps only the low 8 bits of value.
        saveRecord(new byte[] { (byte) value }, name, CCanvas.activity);
    }

    public static void saveRecordString(String name, String value) {
        try {
            saveRecord(value.getBytes("UTF-8"), name, CCanvas.activity);
        } catch (Exception e) {
            log("save rms '" + name + "' error!");
        }
    }
}
