/*
 * Shares the static layout used by list and shop screens. initTileBar sets the caption and clears
 * titleOwner; the first screen that then calls drawTitLeBar2 claims the caption, and only that
 * screen draws its text. drawTitLeBar2 undoes the Graphics translation so the bar stays fixed on
 * the screen. drawTitleBar and drawTitleBar2 share drawFrame, which fills the area, tiles the
 * edges, crops the last tile and puts the four corners on top. drawXuLuongX lays out currency text
 * and icons from right to left.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.graphics.Bitmap;

/**
 * Base of the list and shop screens: the top title bar, framed panels, the xu/luong line and the
 * back-button position they share.
 */
public abstract class CustomMapDisplay extends CustomDisplay {

    /** Centre of the back button, top left; backBtnY is also the row of the other top buttons. */
    public static int backBtnX = getWidth(backImage) / 2 + 5;
    /**
     * These statics read backImage when the class loads, so the CustomDisplay images must be
     * loaded first.
     */
    public static int backBtnY = getHeight(backImage) / 2 + 5;
    /** Caption of the top title bar. */
    public static String title = "";
    /** The screen the caption was set for: the first to draw the title bar after initTileBar. */
    protected static CustomMapDisplay titleOwner;
    /** Set by the screens that write their own caption; they draw the bar without this one. */
    protected boolean ownCaption;
    public static int mapIndex;

    // Layout values the screens set or read.
    public int panelX, panelY, panelPadding, panelWidth;
    public int listX, listY, listCount;
    public int menuTopMargin, visibleCount, isClosing, isOpening;
    /** Height of the bottom bar, below which list drags do not start. */
    public int bottomBarHeight = CCanvas.height - bottomBarY;
    public int cM;
    /** Right edge of the xu/luong line. */
    public int khungInfoX = CCanvas.width - 5;
    public int pressedIndex;
    public int focusIndex;
    public boolean changed;

    /** Sets the title-bar caption for the screen reached next. */
    public static void initTileBar(int id) {
        // The owner is cleared first, so the next screen to draw the bar becomes the one whose
        // caption shows.
        titleOwner = null;
        switch (id) {
        case 3:
            title = GameString.batDau();
            break;
        case 5:
            title = GameString.khuVuc();
            break;
        case 12:
            title = GameString.timNgChoi();
            break;
        case 13:
            title = GameString.members();
            break;
        case 16:
            title = GameString.phongLo();
            break;
        case 17:
            title = GameString.xemInfo();
            break;
        default:
            // 9: the map picker writes its own caption on the bar.
            title = "";
            break;
        }
    }

    /** Input of the title bar and screen buttons: the soft keys and buttons2. */
    public void updateTitle() {
        // The title bar adds no input of its own; it delegates to CustomDisplay.keyAction.
        super.keyAction();
    }

    /** The top title bar (task1Image across the screen) with the caption if it is this screen's, fixed on screen. */
    public void drawTitLeBar2(Graphics g) {
        if (titleOwner == null) {
            titleOwner = this;
        }
        // Negating the translation gives the screen origin in the current coordinates, so the bar
        // stays put even while the screen content is scrolled.
        int ox = -g.getTranslateX();
        int oy = -g.getTranslateY();
        g.setClip(ox, oy, CCanvas.width, CCanvas.height);
        int w = getWidth(task1Image);
        // The w > 0 check keeps the loop from running forever on a zero-width image.
        for (int x = 0; w > 0 && x < CCanvas.width; x += w) {
            g.drawBitmap(task1Image, ox + x, oy);
        }
        // Only the owner draws the caption, and only if it writes no caption of its own and the
        // caption is not empty.
        if (titleOwner == this && !ownCaption && title != null && title.length() > 0) {
            // The caption is centred in the bar, then raised by a quarter of the font height; for
            // example, a 40 px bar and a 16 px font give 20 - 8 - 4 = 8.
            CustomFont.font14.drawString(g, title, ox + CCanvas.width / 2, oy + getHeight(task1Image) / 2
                    - CustomFont.font14.getHeight() / 2 - CustomFont.font14.getHeight() / 4, 2);
        }
    }

    /**
     * A framed panel: goc1..goc8 (corners 1,3,6,8, edges 2,7 top/bottom, 4,5 left/right) centred
     * on the border of x,y,w,h, so content sits half an edge inside.
     */
    public void drawTitleBar(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h, -14181153, goc1Image2, goc2Image2, goc3Image, goc4Image, goc5Image,
                goc6Image, goc7Image, goc8Image);
    }

    /** The popup variant of drawTitleBar, framed with the tab pieces. */
    public void drawTitleBar2(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h, -14181153, tab1Image, tab2Image, tab3Image, tab4Image, tab5Image,
                tab6Image, tab7Image, tab8Image);
    }

    private static void drawFrame(Graphics g, int x, int y, int w, int h, int color, Bitmap c1, Bitmap top,
            Bitmap c3, Bitmap left, Bitmap right, Bitmap c6, Bitmap bottom, Bitmap c8) {
        g.setColor(color);
        // The fill comes first, so the edges and corners cover its border.
        g.fillRect(x, y, w, h);
        int tw = getWidth(top);
        for (int i = x; tw > 0 && i < x + w; i += tw) {
            // The last tile is cropped to the frame; for example, x = 0, w = 50 and tw = 20 give
            // tiles at 0, 20 and 40, with widths 20, 20 and 10.
            int cw = Math.min(tw, x + w - i);
            g.drawRegion(top, 0, 0, cw, getHeight(top), 0, i, y, Graphics.HCENTER);
            g.drawRegion(bottom, 0, 0, Math.min(cw, getWidth(bottom)), getHeight(bottom), 0, i, y + h,
                    Graphics.HCENTER);
        }
        int lh = getHeight(left);
        // The left and right edges are tiled down the height in the same way, with the last tile
        // cropped.
        for (int j = y; lh > 0 && j < y + h; j += lh) {
            int ch = Math.min(lh, y + h - j);
            g.drawRegion(left, 0, 0, getWidth(left), ch, 0, x, j, Graphics.VCENTER);
            g.drawRegion(right, 0, 0, getWidth(right), Math.min(ch, getHeight(right)), 0, x + w, j,
                    Graphics.VCENTER);
        }
        int a = Graphics.VCENTER | Graphics.HCENTER;
        // Corners come last, so they hide the ends of the edges.
        g.drawBitmap(c1, x, y, a);
        g.drawBitmap(c3, x + w, y, a);
        g.drawBitmap(c6, x, y + h, a);
        g.drawBitmap(c8, x + w, y + h, a);
    }

    /** The player's xu and luong with their icons, right-aligned to rightX, top at y. */
    public void drawXuLuongX(Graphics g, int rightX, int y) {
        User u = TerrainMidlet.myUser;
        CustomFont f = CustomFont.font3;
        // Icons are aligned just below the middle of the text line.
        int iconY = y + f.getHeight() / 2 + 2;
        String luong = String.valueOf(u.luong);
        String xu = String.valueOf(u.xu);
        // Walks leftward from rightX: the luong value, its icon, a 10 px gap, the xu value and its
        // icon, subtracting each width as it goes.
        int x = rightX;
        f.drawString(g, luong, x, y, 1);
        x -= f.stringWidth(luong) + 2;
        g.drawBitmap(luongImage, x, iconY, Graphics.VRIGHT | Graphics.HCENTER);
        x -= getWidth(luongImage) + 10;
        f.drawString(g, xu, x, y, 1);
        x -= f.stringWidth(xu) + 2;
        g.drawBitmap(xuImage, x, iconY, Graphics.VRIGHT | Graphics.HCENTER);
    }
}
