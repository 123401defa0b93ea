/*
 * Turns image names into drawable resource ids through CCanvas.getResId and decodes them with
 * BitmapFactory, or wraps raw ARGB pixels into a bitmap.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads the game's images from res/drawable-nodpi by name. */
public final class GameResource {

    /** "/name.png", "name.png", "/name" and "name" all give R.drawable.name; unknown gives null. */
    public static Bitmap getBitmap(String name) {
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (name.endsWith(".png")) {
            name = name.substring(0, name.length() - 4);
        }
        int id = CCanvas.getResId(name);
        // An id of 0 means no drawable has that name.
        if (id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(CCanvas.res, id);
    }

    /**
     * argb must hold at least w*h pixels, row by row.
     */
    public static Bitmap getBitmap(int[] argb, int w, int h) {
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
