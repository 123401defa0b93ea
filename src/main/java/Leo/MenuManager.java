/*
 * Handles touch input for the popup menu. update reads the press and release each frame, tracks
 * the row under the finger and marks the gesture as a drag once it moves far enough. tick counts
 * frames: every fifth one it clears the showing display's isSelected flag, and after a row is
 * confirmed it runs that button's command after five more ticks. Once confirmed is set, update
 * ignores all input until setMenu or setMenu2 resets it.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

/**
 * Popup menu with two layouts. setMenu is a full-height list at 0,0, and setMenu2 is a centred
 * list (isMenuTran). A release on a row sets confirmed, and tick() then runs the command.
 */
public final class MenuManager
{
    public boolean show;
    public int x;
    public int y;
    public int w;
    public Vector<GameButton> menuVector;
    public int startY;
    public int nameY;
    public int textY;
    public int h;
    public int itemH;
    public int itemAddY;
    public int rowHeight;
    public int select;
    private int deselectTicks;
    private int holdTicks;
    public boolean isMenuTran;
    public boolean isSelect;
    private boolean confirmed;
    private boolean dragging;

    public MenuManager()
    {
        super();
        this.isMenuTran = false;
        this.isSelect = false;
        this.confirmed = false;
        this.dragging = false;
    }

    public final void tick()
    {
        // Every fifth tick clears isSelected on whichever of the three displays is showing;
        // playerShowDisplay is skipped while its type is 3.
        ++this.deselectTicks;
        if(this.deselectTicks >= 5) 
        {
            if(CCanvas.display == CCanvas.messageDisplay) 
            {
                CCanvas.messageDisplay.isSelected = false;
            } 
            else if(CCanvas.display == CCanvas.teamItemShopDisplay) 
            {
                CCanvas.teamItemShopDisplay.isSelected = false;
            } 
            else if(CCanvas.display == CCanvas.playerShowDisplay && CCanvas.playerShowDisplay.type != 3) 
            {
                CCanvas.playerShowDisplay.isSelected = false;
            }
            this.deselectTicks = 0;
        }

        // run the chosen command a few ticks after it was confirmed
        if(this.confirmed && this.select != -1) 
        {
            ++this.holdTicks;
            if(this.holdTicks == 5) 
            {
                this.holdTicks = 0;
                // The empty-list check does not bound select; select only comes from update, which
                // keeps it within the list as it was then.
                if(this.menuVector.size() > 0) 
                {
                    this.menuVector.elementAt(this.select).command.action();
                }
            }
        }
    }

    public final void setMenu(Vector<GameButton> menuVector)
    {
        this.confirmed = false;
        this.isMenuTran = false;
        this.menuVector = menuVector;
        this.w = 0;
        this.h = CCanvas.height;
        for(int i = 0; i < menuVector.size(); ++i) 
        {
            GameButton button = menuVector.elementAt(i);
            // The width fits the widest label plus the tab2 image plus 6 pixels of padding, with a
            // floor of 120.
            int w = CustomFont.font2.stringWidth(button.text) + CustomDisplay.getWidth(CustomDisplay.tab2Image) + 6;
            if(w > this.w) 
            {
                this.w = w;
            }
        }

        if(this.w < 120) 
        {
            this.w = 120;
        }
        this.x = 0;
        this.y = 0;
        // Fewer than four rows are sized as if there were four. For example, h 480 gives rows of
        // 480 / 4 / 2 = 60 for two items and 480 / 6 / 2 = 40 for six.
        if(menuVector.size() < 4) 
        {
            this.rowHeight = this.h / 4 / 2;
        } 
        else 
        {
            this.rowHeight = this.h / menuVector.size() / 2;
        }
        this.textY = this.rowHeight / 2 + CustomFont.font5.getHeight() / 4;
        this.startY = this.rowHeight;
        this.nameY = this.startY - this.rowHeight + CustomFont.font2.getHeight() - 2;
        this.itemAddY = 10;
        this.itemH = CustomFont.font5.getHeight() + CustomFont.font11.getHeight() + 7;
        this.show = true;
        this.select = -1;
    }

    public final void setMenu2(Vector<GameButton> menuVector)
    {
        this.confirmed = false;
        this.isMenuTran = true;
        this.menuVector = menuVector;
        // Row height follows font16, and the total height is rows times itemH, so the menu is
        // centred on screen below.
        this.itemH = CustomFont.font16.getHeight() + 2;
        this.h = menuVector.size() * this.itemH;
        this.w = 0;
        for(int i = 0; i < menuVector.size(); ++i) 
        {
            GameButton button = menuVector.elementAt(i);
            int w = CustomFont.font16.stringWidth(button.text) + 6;
            if(w > this.w) 
            {
                this.w = w;
            }
        }

        if(this.w < 120) 
        {
            this.w = 120;
        }
        // Half a row is kept as the row-text offset here, but update's row mapping ignores it for
        // this layout.
        this.itemAddY = this.itemH / 2;
        this.x = CCanvas.width / 2 - this.w / 2;
        this.y = CCanvas.height / 2 - this.h / 2;
        this.show = true;
        this.select = -1;
    }

    public final void update()
    {
        if(this.confirmed) 
        {
            return;
        }
        // Key state 13 hides the menu without running a command.
        if(CustomDisplay.keyState[13]) 
        {
            this.show = false;
        }

        if(CCanvas.isPointPress) 
        {
            // Vertical movement of more than 20 pixels from the press start turns the gesture into
            // a drag, which lasts until release.
            if(Until.abs(CCanvas.pointY - CCanvas.pressStartY) > 20 && !this.dragging) 
            {
                this.dragging = true;
            }

            if(this.dragging) 
            {
                this.isSelect = false;
            } 
            else 
            {
                this.isSelect = true;
            }

            // Cleared on every press frame, so moving off the rows or out of the box leaves no row
            // selected.
            this.select = -1;

            if(CCanvas.isPointArea(this.x, this.y, this.w, this.h)) 
            {
                // Example: y 100, itemAddY 10, itemH 30, pointY 175 gives 65 / 30 = 2. Java
                // division truncates toward zero, so a point inside the itemAddY band still yields
                // row 0. The centred menu (isMenuTran) draws its rows from y itself.
                this.select = (CCanvas.pointY - (this.y + (this.isMenuTran ? 0 : this.itemAddY))) / this.itemH;
                System.out.println("x: " + this.x + " y: " + this.y + " pointX: " + CCanvas.pointX + " pointY: " + CCanvas.pointY + " isMNT: " + this.isMenuTran + " select: " + this.select);
                if(this.select < 0 || this.select >= this.menuVector.size()) 
                {
                    this.select = -1;
                }
            }

        }

        if(CCanvas.isPointRelease) 
        {
            this.dragging = false;
            // A drag release selects nothing; it only clears dragging.
            if(!this.isSelect) 
            {
                return;
            }
            if(CCanvas.isPointArea(this.x, this.y, this.w, this.h)) 
            {
                if(this.select != -1) 
                {
                    this.confirmed = true;
                }
            } 
            else if(!this.isMenuTran) 
            {
                // A release outside the box closes either layout.
                this.show = false;
            } 
            else 
            {
                // The centred menu also clears the host display's selection, if that display had a
                // row selected.
                this.show = false;
                if(CCanvas.display == CCanvas.messageDisplay) 
                {
                    if(CCanvas.messageDisplay.select != -1) 
                    {
                        CCanvas.messageDisplay.isSelected = false;
                    }
                } 
                else if(CCanvas.display == CCanvas.playerShowDisplay && CCanvas.playerShowDisplay.select != -1) 
                {
                    CCanvas.playerShowDisplay.isSelected = false;
                }
            }
        }

        // Refreshes the display on every frame that reaches here; confirmed frames return early
        // and skip it.
        CustomDisplay.refresh();
    }
}
