/*
 * Wraps the current android Canvas behind J2ME-style calls. setCanvas must be called on each new
 * canvas before any drawing; it saves the canvas so that setClip can roll back to that state. The
 * translation is kept in tx and ty and added to every coordinate by hand rather than applied to
 * the canvas. The anchor helpers turn an anchored point into a top-left corner.
 */
package Leo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws on the frame's android Canvas with J2ME-like calls: a cumulative translation, a clip that
 * setClip replaces, and anchors (VCENTER horizontal centre, HCENTER vertical centre).
 */
public class Graphics {

    public static final int VCENTER = 1;
    public static final int HCENTER = 2;
    public static final int VLEFT = 4;
    public static final int VRIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;

    public Paint paint = new Paint();

    private Canvas canvas;
    /**
     * The save count that setClip restores to; it is renewed on every setClip.
     */
    private int baseSave;
    private int tx, ty;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public Graphics() {
        paint.setAntiAlias(false);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
        baseSave = canvas.save();
        // The translation starts at zero for each new canvas.
        tx = 0;
        ty = 0;
    }

    public void translate(int dx, int dy) {
        tx += dx;
        ty += dy;
    }

    public int getTranslateX() {
        return tx;
    }

    public int getTranslateY() {
        return ty;
    }

    public void setClip(int x, int y, int w, int h) {
        // Restoring first drops the previous clip, so clips replace each other instead of
        // intersecting; the rectangle uses the translation in force now and does not follow later
        // translate calls.
        canvas.restoreToCount(baseSave);
        baseSave = canvas.save();
        canvas.clipRect(x + tx, y + ty, x + tx + w, y + ty + h);
    }

    /**
     * Colours given without alpha bits (0xff0000, 0) are drawn opaque. 1, the fill of the centred pop-up
     * menu, keeps Android's meaning, fully transparent, so its black entries stand on the translucent layer.
     */
    public void setColor(int argb) {
        // Example: 0xff0000 becomes 0xffff0000, opaque red, while 0x80ff0000 already has alpha
        // bits and is kept.
        if ((argb & 0xff000000) == 0 && argb != 1) {
            argb |= 0xff000000;
        }
        paint.setColor(argb);
    }

    private int anchorX(int x, int w, int anchor) {
        // Example: x 100 and w 40 give 80 with VCENTER, 60 with VRIGHT and 100 with neither.
        if ((anchor & VCENTER) != 0) {
            return x - w / 2;
        }
        if ((anchor & VRIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private int anchorY(int y, int h, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }

    public void drawBitmap(Bitmap img, int x, int y) {
        drawBitmap(img, x, y, 0);
    }

    public void drawBitmap(Bitmap img, int x, int y, int anchor) {
        // A null image draws nothing, as in drawRegion.
        if (img == null) {
            return;
        }
        canvas.drawBitmap(img, anchorX(x, img.getWidth(), anchor) + tx,
                anchorY(y, img.getHeight(), anchor) + ty, null);
    }

    /** transform 0 draws as is, 2 mirrors horizontally. */
    public void drawRegion(Bitmap img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        int dx = anchorX(x, sw, anchor) + tx;
        int dy = anchorY(y, sh, anchor) + ty;
        src.set(sx, sy, sx + sw, sy + sh);
        dst.set(dx, dy, dx + sw, dy + sh);
        // Scaling by -1 around the destination's horizontal centre flips the region in place, so
        // it keeps the same on-screen box; save and restore keep the flip from affecting later
        // draws.
        if (transform == 2) {
            canvas.save();
            canvas.scale(-1, 1, dx + sw / 2f, dy);
            canvas.drawBitmap(img, src, dst, null);
            canvas.restore();
        } else {
            canvas.drawBitmap(img, src, dst, null);
        }
    }

    public void drawARGB(int[] px, int offset, int x, int y, int w, int h, boolean alpha) {
        // Builds a new bitmap on every call, reading w pixels per row starting at offset, and
        // draws it with its top-left corner at (x, y) without anchoring.
        Bitmap b = Bitmap.createBitmap(px, offset, w, w, h, Bitmap.Config.ARGB_8888);
        b.setHasAlpha(alpha);
        canvas.drawBitmap(b, x + tx, y + ty, null);
    }

    /** While above 0, text wider than this many pixels is drawn narrowed to it (a label on its button). */
    public int maxTextWidth;

    /** y is the baseline; align 0 left, 1 right, 2 centre. */
    public void drawString(String s, int x, int y, int align, Paint p) {
        p.setTextAlign(align == 1 ? Paint.Align.RIGHT : align == 2 ? Paint.Align.CENTER : Paint.Align.LEFT);
        // The text is measured only when a limit is set; example: a 120-pixel label with a limit
        // of 60 is drawn at scale 0.5. The scale is set on every call, so earlier narrowing never
        // sticks to the paint.
        float w = maxTextWidth > 0 ? p.measureText(s) : 0;
        p.setTextScaleX(w > maxTextWidth ? maxTextWidth / w : 1);
        canvas.drawText(s, x + tx, y + ty, p);
    }

    public void fillRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
    }

    public void drawRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.STROKE);
        // The half-pixel offset puts the stroke on pixel centres, so the outline covers w+1 by h+1
        // pixels as in J2ME.
        canvas.drawRect(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f, paint);
    }

    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
        paint.setStyle(Paint.Style.FILL);
        // J2ME gives the arc width and height as diameters, while drawRoundRect wants radii, so
        // both are halved.
        canvas.drawRoundRect(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), aw / 2f, ah / 2f, paint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
    }

    /** Angles in degrees, counter-clockwise from 3 o'clock as in J2ME. */
    public void drawArc(int x, int y, int w, int h, int start, int arc) {
        paint.setStyle(Paint.Style.STROKE);
        // Android measures angles clockwise from 3 o'clock, so start and arc are negated.
        canvas.drawArc(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), -start, -arc, false, paint);
    }
}
