/*
 * Draws solid-colour bitmaps through a bitmap-backed Graphics under Robolectric's native graphics
 * mode and reads pixels back. This tests anchor placement, clip replacement and cumulative
 * translation against real rendering. The pack test builds a TeamImage pack in memory in its
 * documented layout, then checks lookup by name, .png stripping, case-sensitivity and scaling by
 * screenScale2.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The core helpers every screen draws and touches through, on real Bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreTest {
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, giving an opaque block of one colour.
        b.eraseColor(color);
        return b;
    }

    private static Graphics on(Bitmap screen) {
        Graphics g = new Graphics();
        // The Graphics draws straight into screen, so its pixels can be read back after each call.
        g.setCanvas(new Canvas(screen));
        return g;
    }

    @Test
    public void anchorsPlaceTheImageAroundThePoint() {
        Bitmap screen = solid(40, 40, Color.BLACK);
        Graphics g = on(screen);
        g.drawBitmap(solid(10, 6, Color.RED), 20, 20, Graphics.VCENTER | Graphics.HCENTER);
        g.drawBitmap(solid(4, 4, Color.GREEN), 40, 40, Graphics.BOTTOM | Graphics.VRIGHT);
        g.drawBitmap(solid(4, 4, Color.BLUE), 20, 0, Graphics.TOP | Graphics.VCENTER);
        // The 10×6 image centred on (20,20) covers x 15..24 and y 17..22; (25,20) and (20,23) are
        // just outside.
        assertEquals(Color.RED, screen.getPixel(15, 17));
        assertEquals(Color.RED, screen.getPixel(24, 22));
        assertEquals(Color.BLACK, screen.getPixel(25, 20));
        assertEquals(Color.BLACK, screen.getPixel(20, 23));
        // Anchored bottom-right at (40,40), the 4×4 block covers 36..39 on both axes, so (35,36)
        // stays black.
        assertEquals(Color.GREEN, screen.getPixel(36, 36));
        assertEquals(Color.BLACK, screen.getPixel(35, 36));
        // With TOP | VCENTER at (20,0), the image spans x 18..21, so this anchor centres it
        // horizontally.
        assertEquals(Color.BLUE, screen.getPixel(18, 0));
        assertEquals(Color.BLACK, screen.getPixel(22, 0));
    }

    @Test
    public void aClipReplacesTheLastOneAndTranslationAddsUp() {
        Bitmap screen = solid(40, 40, Color.BLACK);
        Graphics g = on(screen);
        g.setClip(0, 0, 5, 5);
        g.setClip(10, 10, 5, 5);
        g.setColor(0xff0000); // no alpha given: drawn opaque
        g.fillRect(0, 0, 40, 40);
        // The second setClip replaced the first instead of intersecting, so (2,2) inside the first
        // clip stays black.
        assertEquals(Color.BLACK, screen.getPixel(2, 2));
        assertEquals(Color.RED, screen.getPixel(12, 12));
        g.setClip(0, 0, 40, 40);
        g.translate(5, 5);
        g.translate(3, 0);
        // Translations add up: 5 then 3 gives 8 on x, and y stays 5.
        assertEquals(8, g.getTranslateX());
        g.setClip(20, 20, 4, 4); // relative to the translation
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 40, 40);
        // With translation (8,5) the clip covers screen x 28..31 and y 25..28, so (29,26) turns
        // green and (27,24) stays black.
        assertEquals(Color.GREEN, screen.getPixel(29, 26));
        assertEquals(Color.BLACK, screen.getPixel(27, 24));
    }

    @Test
    public void aPackGivesEachEntryByNameWithOrWithoutPng() throws Exception {
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(pack);
        out.writeShort(2);
        for (Object[] e : new Object[][] {{"smoke", 3, 5}, {"UFO", 7, 2}}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Each entry has different width and height, so a swapped axis would fail the checks.
            solid((Integer) e[1], (Integer) e[2], Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
            out.writeUTF((String) e[0]);
            out.writeInt(png.size());
            out.write(png.toByteArray());
        }
        // Scaling is applied when an entry is decoded, so screenScale2 must be set before
        // getBitmap; 1 keeps packed sizes.
        CCanvas.screenScale2 = 1;
        TeamImage t = new TeamImage(pack.toByteArray());
        assertEquals(3, t.getBitmap("smoke").getWidth());
        // getImage strips the .png ending before the lookup.
        assertEquals(2, t.getImage("UFO.png").getHeight());
        assertEquals(7, t.getBitmap("UFO").getWidth());
        // Lookup is case-sensitive: "ufo" does not match "UFO".
        assertNull(t.getBitmap("ufo"));
        CCanvas.screenScale2 = 2;
        // At scale 2 the 3-px-wide entry decodes 6 px wide.
        assertEquals(6, new TeamImage(pack.toByteArray()).getBitmap("smoke").getWidth());
    }
}
