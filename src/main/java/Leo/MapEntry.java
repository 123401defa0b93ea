/*
 * Holds one terrain block of the map. It keeps the block's bitmap and an editable copy of its
 * pixels in argb. w and h are in screen pixels, while x, y, rw and rh are in map units, which are
 * the pixels divided by CCanvas.screenScale2. collision stamps a hole mask, chosen by bullet type,
 * into argb and only sets isRefresh. update then rebuilds the bitmap once, so several hits within
 * one tick cost a single rebuild. isVC reads argb to test a map point against the block.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

public final class MapEntry
{
    public int x;
    public int y;
    public int id;
    public boolean canCollision;
    public int w;
    public int rw;
    public int h;
    public int rh;
    public int[] argb;
    private Bitmap image;
    public static Bitmap mangNhenImage;
    private boolean isRefresh;
    /**
     * Ten hole masks indexed by getHole; slots 1 and 2 load the same "smallhole" bitmap.
     */
    private static Bitmap[] holeImage;

    static
    {
        MapEntry.holeImage = new Bitmap[10];
        TeamImage ti = new TeamImage("hole");
        
        mangNhenImage = ti.getBitmap("mangnhen");
        
        
        holeImage[0] = ti.getBitmap("h32x26");
        holeImage[1] = ti.getBitmap("smallhole");
        holeImage[2] = ti.getBitmap("smallhole");
        holeImage[3] = ti.getBitmap("h36x30");
        holeImage[4] = ti.getBitmap("rocket");
        holeImage[5] = ti.getBitmap("rangehole");
        holeImage[6] = ti.getBitmap("hrangcua");
        holeImage[7] = ti.getBitmap("hgrenade");
        holeImage[8] = ti.getBitmap("h14x12");
        holeImage[9] = ti.getBitmap("h55x50");
    }

    public MapEntry()
    {
        super();
        this.isRefresh = false;
    }

    public MapEntry(int id, int x, int y, Bitmap image, boolean canCollision)
    {
        super();
        this.isRefresh = false;
        this.x = x;
        this.y = y;
        this.id = id;
        this.canCollision = canCollision;
        if(image != null) 
        {
            this.setBitmap(image);
        }
    }

    // maps a bullet type to the index of its hole image
    private static byte getHole(int id)
    {
        // Every id not listed falls to the default index 0, so the starting value 3 is always
        // replaced. For example, id 15 gives 7 ("hgrenade"), id 47 gives 8 and id 3 gives 9.
        byte hole = 3;
        switch(id) 
        {
            case 1: 
            {
                hole = 1;
                break;
            }
            case 27: 
            {
                hole = 1;
                break;
            }
            case 2: 
            case 20: 
            case 30: 
            {
                hole = 0;
                break;
            }
            case 0: 
            case 24: 
            case 32: 
            case 48: 
            case 52: 
            {
                hole = 3;
                break;
            }
            case 11: 
            case 17: 
            case 18: 
            case 19: 
            case 21: 
            case 44: 
            {
                hole = 2;
                break;
            }
            case 9: 
            {
                hole = 5;
                break;
            }
            case 10: 
            {
                hole = 4;
                break;
            }
            case 25: 
            {
                hole = 8;
                break;
            }
            case 3: 
            {
                hole = 9;
                break;
            }
            case 7: 
            case 22: 
            case 31: 
            case 37: 
            case 42: 
            case 43: 
            case 45: 
            case 57: 
            {
                hole = 7;
                break;
            }
            case 15: 
            {
                hole = 7;
                break;
            }
            case 6: 
            case 12: 
            {
                hole = 6;
                break;
            }
            case 47: 
            {
                hole = 8;
                break;
            }
            default: 
            {
                hole = 0;
                break;
            }
        }
        return hole;
    }

    public static int getHoleH(int id)
    {
        // The hole size in map units. For example, a mask 30 pixels high with screenScale2 2 gives
        // 15.
        return MapEntry.holeImage[getHole(id)].getHeight() / CCanvas.screenScale2;
    }

    public static int getHoleW(int id)
    {
        return MapEntry.holeImage[getHole(id)].getWidth() / CCanvas.screenScale2;
    }

    public final void collision(int x, int y, int type)
    {
        Bitmap hole = holeImage[getHole(type)];
        int iw = hole.getWidth();
        int ih = hole.getHeight();
        // Centres the mask on the hit point in the block's pixel space. For example, a hit at x 50
        // on a block at x 40, with scale 2 and a mask 36 wide, gives 20 - 18 = 2.
        int startx = (x - this.x) * CCanvas.screenScale2 - iw / 2;
        int starty = (y - this.y) * CCanvas.screenScale2 - ih / 2;
        for(int cy = 0; cy < ih; ++cy) 
        {
            for(int cx = 0; cx < iw; ++cx) 
            {
                // Mask pixels that fall outside the block are skipped, so a hole may overlap the
                // block edge without indexing outside argb.
                if(Until.inRegion(startx + cx, starty + cy, 0, 0, this.w, this.h)) 
                {
                    // red pixels of the hole mask draw the black rim, black pixels clear the terrain
                    if(hole.getPixel(cx, cy) == -65536 
                       && Until.isAlpha(this.getARGB(startx + cx, starty + cy))) 
                    {
                        // -16777216 is opaque black (0xFF000000); the black mask pixels below
                        // write 0, which is fully transparent.
                        this.setARGB(startx + cx, starty + cy, -16777216);
                    } 
                    else if(hole.getPixel(cx, cy) == 0xFF000000) 
                    {
                        this.setARGB(startx + cx, starty + cy, 0);
                    }
                }
            }
        }

        // The bitmap is left as it is here; update rebuilds it from argb on the next tick.
        this.isRefresh = true;
    }

    public final void draw(Graphics g)
    {
        // Culling in pixels: the block is drawn only while its corner lies within one block width
        // or height of the camera view.
        int px = x * CCanvas.screenScale2;
        int py = y * CCanvas.screenScale2;
        if(px >= CamRec.x - w && px <=  CamRec.x + CCanvas.width + w && py >= CamRec.y - h && py <=  CamRec.y + CCanvas.height + h) {
            g.drawBitmap(image, px, py, 0);
        }
    }

    public final int getARGB(int x, int y)
    {
        // Row-major index with no bounds check, so callers must keep x in 0..w-1 and y in 0..h-1,
        // in pixels.
        return this.argb[this.w * y + x];
    }

    public final boolean isVC(int x, int y)
    {
        // The region test in map units runs first, so getARGB is reached only for points inside
        // the block, after scaling the offset back to pixels.
        return Until.inRegion(x, y, this.x, this.y, this.rw, this.rh) 
                && Until.isAlpha(this.getARGB((x - this.x) * CCanvas.screenScale2, (y - this.y) * CCanvas.screenScale2));
    }

    public final void setARGB(int x, int y, int value)
    {
        this.argb[this.w * y + x] = value;
    }

    public final void setBitmap(Bitmap bitmap)
    {
        this.w = bitmap.getWidth();
        this.h = bitmap.getHeight();
        // Integer division drops any remainder, so rw * screenScale2 can be smaller than w.
        this.rw = this.w / CCanvas.screenScale2;
        this.rh = this.h / CCanvas.screenScale2;
        this.argb = new int[this.w * this.h];
        // Copies every pixel into argb, which collision then edits in place.
        bitmap.getPixels(this.argb, 0, this.w, 0, 0, this.w, this.h);
        this.image = bitmap;
    }

    public final void update()
    {
        if(this.isRefresh) {
            // Builds a new bitmap from the edited pixels and clears the flag, so the rebuild
            // happens at most once per hit batch.
            this.image = GameResource.getBitmap(this.argb, this.w, this.h);
            this.isRefresh = false;
        }
    }
}
