/*
 * Models a gift box that shakes while closed and opens to show its reward. draw records the last
 * position and draws either the shaking box or the reward. The reward is text for kinds 0 and 1,
 * an item icon plus text for kind 3, or an image plus text for kind 2. update advances the shake
 * and, once the entry is active and ready and its timer passes 15 ticks, opens the box and spawns
 * an effect. The effect uses the position from the last draw, so draw should have run at least
 * once before the box opens.
 */
package Leo;

import android.graphics.Bitmap;

public final class LuckyGiftEntry
{
    public int itemId;
    public boolean active;
    public boolean ready;
    private int timer;
    private int frame;
    private boolean opened;
    private int[] offsets;

    public int slot;
    public int kind;
    public Bitmap image;
    public String text;
    
    private int posX;
    private int posY;

    public LuckyGiftEntry()
    {
        super();
        this.itemId = -1;
        this.active = false;
        this.ready = false;
        this.timer = 0;
        // Each box starts at a random point of the shake cycle, from Until.nextInt(0, 5), so boxes
        // drawn side by side do not move in step.
        this.frame = Until.nextInt(0, 5);
        this.opened = false;
        // horizontal shake offsets of the closed box, one per frame
        this.offsets = new int[] { -2, 2, -2, 2, -2, 2, 0, 0, 0, 0 };
    }

    public final void draw(Graphics g, int x, int y)
    {
        // Saved so that update can place the opening effect where the box was last drawn.
        this.posX = x;
        this.posY = y;
        if(this.opened) 
        {
            if(this.kind == 0 || this.kind == 1) 
            {
                CustomFont.font3.drawString(g, this.text, x, y, 2);
            }

            if(this.kind == 3) 
            {
                ItemEntry.draw(g, this.itemId, x - 8, y - 8);
                CustomFont.font3.drawString(g, this.text, x + 6, y + 10, 2);
            }

            if(this.kind == 2) 
            {
                if(this.image != null) 
                {
                    g.drawBitmap(this.image, x, y, Graphics.VCENTER | Graphics.HCENTER);
                    CustomFont.font3.drawString(g, this.text, x + 6, y + 10, 2);
                }

            }
        } 
        else 
        {
            // Frames 0 to 5 shift the box 2 pixels left or right in turn; frames 6 to 9 add 0, so
            // each cycle ends with a short rest.
            g.drawBitmap(Boss.boxImage, this.offsets[this.frame] + x, y, Graphics.VCENTER | Graphics.HCENTER);
        }

    }

    public final void update()
    {
        if(this.active) 
        {
            ++this.timer;
            ++this.frame;
            // Wraps the frame at 10, the length of offsets, which keeps offsets[frame] in range in
            // draw.
            if(this.frame == this.offsets.length) 
            {
                this.frame = 0;
            }

            if(this.kind == 2) 
            {
                // Kind 2 must also have its image before it may open; without it the box stays
                // active and keeps shaking.
                if(this.timer > 15 && this.image != null && this.ready) 
                {
                    this.active = false;
                    this.opened = true;
                    this.ready = false;
                    // The effect appears 6 below the last drawn centre.
                    new Effect(posX, posY + 6, (byte)1);
                }
            } 
            else if(this.timer > 15 && this.ready)
            {
                this.active = false;
                this.opened = true;
                this.ready = false;
                new Effect(posX, posY + 6, (byte) 1);
            }
        }

    }
}
