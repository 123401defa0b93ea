/*
 * Shows a scrollable list of missions, each with a name, a progress bar, a reward line and a
 * done-or-not icon, and lets a tap on a finished mission send a claim request. keyAction turns
 * pointer press, drag and release into a scroll target (scrollY), a selected row or a fling speed.
 * update2, run each frame through update, decays the fling and eases the drawn offset (pageAddY)
 * toward scrollY, and paint draws the rows shifted by pageAddY. Row height and the list frame are
 * fixed once in the static block from font heights, screen size and screenScale, and setEntrys
 * recomputes the scroll limit for each new list.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

public final class MissionDisplay extends CustomMapDisplay {
    private static int itemH;
    static {
        // Height of one row, equal to the steps paint adds per row (font3 height + 5, bar height +
        // 5, font5 height + 25); e.g. fonts 12 and 10 high at scale 1 give 12 + 35 + 20 + 10 = 77.
        itemH = (CustomFont.font3.getHeight() + 35 + (int)(20.0F * CCanvas.screenScale) + CustomFont.font5.getHeight());

        // Selection highlight height; paint starts it 5 above the row top, so it stops 10 short of
        // the next row.
        itemH2 = itemH - 5;

        // The list frame sits under the title image, inset 5 on each side, with its bottom at
        // height - 40, the same limit keyAction uses when picking rows.
        khungX = 5;
        khungY = getHeight(task1Image) + 5;
        khungW = CCanvas.width - 10;
        khungH = CCanvas.height - 45 - getHeight(task1Image);
    }

    public MissionDisplay() {
        ownCaption = true;
        // The back button returns to the game menu and also serves as the right-hand button.
        this.buttons2[0] = new GameButton(backImage, new ICommand()
            {
                @Override
                public final void action() {
                    CCanvas.gameMenuDisplay.show();
                }
            });
        this.buttons2[0].imageSelect = backfImage;
        this.buttons2[0].x = backBtnX;
        this.buttons2[0].y = backBtnY;
        // Never placed in buttons2; keyAction runs its command directly when a tap lands on a
        // completed row, sending the claim for the selected mission's id and showing a wait alert.
        this.actionButton = new GameButton(GameString.claimReward(), new ICommand()
            {
                @Override
                public final void action() {
                    MessageSender.gI().mission((byte)1, (byte)CCanvas.missionDisplay.getSelectedMission().id);
                    CCanvas.alert(GameString.xincho());
                }
            });
        this.right = this.buttons2[0];
    } private int scrollY; private int dragFrames; private int pressStartY; private static int itemH2; private static int khungX; private static int khungY; private static int khungW; private static int khungH; private boolean dragging; private boolean wasMoving; private int scrollVelocity; private boolean pressInArea; private int springVelocity; private int springAccel; private int maxScroll; private int pageAddY;

    public final void setEntrys(Vector<MissionEntry> entrys) {
        this.entrys = entrys;
        // One spare row beyond the list, minus the space below the title image; e.g. 10 entries,
        // itemH 77, height 480, title 60 give 847 - 420 = 427, and a list that fits gives 0.
        this.maxScroll = (this.entrys.size() + 1) * itemH - (CCanvas.height - getHeight(task1Image));
        if (this.maxScroll < 0)
            this.maxScroll = 0;
    }

    private Vector<MissionEntry> entrys = new Vector<>();
    /**
     * Index of the highlighted row, -1 for none.
     */
    private int select = -1;
    /**
     * The last three pointer Y samples, newest first, used for drag steps and fling speed.
     */
    private int[] pointHistory = new int[3];

    public final MissionEntry getSelectedMission() {
        return this.entrys.elementAt(this.select);
    }
    private GameButton actionButton;

    @Override
    public final void keyAction() {
        // Title handling is skipped while a press that began inside the list is held.
        if (!this.pressInArea) {
            updateTitle();
        }
        if (CCanvas.isPointPress) {
            if (CCanvas.isPointArea(khungX, khungY, khungW, khungH)) {
                this.pressInArea = true;
            }

            // A new press records where it started and whether a fling was running, so a press
            // that only stops a fling does not pick a row.
            if (!this.dragging && CCanvas.pointY < khungY + khungH) {
                this.pointHistory[0] = CCanvas.pointY;
                this.pressStartY = CCanvas.pointY;
                this.dragging = true;
                this.wasMoving = (this.scrollVelocity != 0);
            } else if (this.dragging && this.pressInArea) {
                this.dragFrames++;
                // a press held still for a few frames selects the row under it
                if (this.dragFrames > 3 && this.pressStartY == CCanvas.pointY && !this.wasMoving) {
                    // Moves the start mark out of reach so one press selects only once.
                    this.pressStartY = -1000;
                    if (CCanvas.pointY > 40 && CCanvas.pointY < CCanvas.height - 40) {
                        // Row under the finger in list coordinates, e.g. scrollY 100, pointY 200,
                        // khungY 65, itemH 77 give 235 / 77 = 3, then clamped to the last entry;
                        // with no entries the result is -1.
                        this.select = (this.scrollY + CCanvas.pointY - khungY) / itemH;
                        if (this.select < 0) {
                            this.select = 0;
                        }
                        if (this.select > this.entrys.size() - 1) {
                            this.select = this.entrys.size() - 1;
                        }
                    }
                }

                // Step since the previous sample; any movement drops the selection when focusIndex
                // is not -1.
                int moveY = CCanvas.pointY - this.pointHistory[0];
                if (moveY != 0 && this.focusIndex != -1) {
                    this.select = -1;
                }

                for (int i = this.pointHistory.length - 1; i > 0; i--) {
                    this.pointHistory[i] = this.pointHistory[i - 1];
                }
                this.pointHistory[0] = CCanvas.pointY;

                // scrollY is the hard-clamped target, while pageAddY follows the finger and moves
                // only half as far once past either end, so the list can be pulled a little beyond
                // its edges.
                this.scrollY -= moveY;

                if (this.scrollY < 0) {
                    this.scrollY = 0;
                }

                if (this.scrollY > this.maxScroll) {
                    this.scrollY = this.maxScroll;
                }

                this.pageAddY -= (this.pageAddY < 0 || this.pageAddY >= this.maxScroll) ? (moveY / 2) : moveY;
            }
        }

        if (CCanvas.isPointRelease && this.dragging) {
            // Consume the release so it is handled once.
            CCanvas.isPointRelease = false;
            this.pressInArea = false;
            // A tap: under 20 px from both the last sample and the press start, with no fling
            // running.
            if (Until.abs(CCanvas.pointY - this.pointHistory[0]) < 20 &&
                Until.abs(CCanvas.pointY - this.pressStartY) < 20 && !this.wasMoving) {
                this.scrollVelocity = 0;
                // Stop any fling and take the drawn offset as the target, so the row picked
                // matches what is on screen.
                this.scrollY = this.pageAddY;

                this.pressStartY = -1000;

                if (CCanvas.pointY > 40 && CCanvas.pointY < CCanvas.height - 40) {
                    this.select = (this.scrollY + CCanvas.pointY - khungY) / itemH;
                    if (this.select < 0) {
                        this.select = 0;
                    }

                    if (this.select > this.entrys.size() - 1) {
                        this.select = this.entrys.size() - 1;
                    }

                    // Tapping a finished mission claims it at once.
                    if (this.select != -1 && this.entrys.elementAt(this.select).complete) {
                        this.actionButton.command.action();
                    }
                }

                this.dragFrames = 0;
            }
            else if (this.select != -1 && this.dragFrames > 5) {
                this.dragFrames = 0;
            }
            else if (this.select == -1) {
                // Released past an edge: reset the target to that edge and let update2 spring
                // pageAddY back.
                if (this.pageAddY < 0) {
                    this.scrollY = 0;
                } else if (this.pageAddY > this.maxScroll) {
                    this.scrollY = this.maxScroll;
                }
                else {
                    // fling speed from the last recorded pointer moves
                    int velocity = CCanvas.pointY - this.pointHistory[0] + (this.pointHistory[0] - this.pointHistory[1]) + (this.pointHistory[1] - this.pointHistory[2]);
                    // The three steps add up to pointY minus the oldest sample; only moves over 10
                    // px fling, at a fixed 20 px per frame, e.g. a 15 px upward drag gives -20 and
                    // scrollVelocity 2000, scrolling further down the list.
                    velocity = (velocity > 10) ? 20 : ((velocity < -10) ? -20 : 0);
                    this.scrollVelocity = -velocity * 100;
                }
            }

            this.dragging = false;
            this.dragFrames = 0;
            CCanvas.isPointRelease = false;
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, CCanvas.width, CCanvas.height);
        clearScreen(g);
        GameMenuDisplay.drawCloudsMid(g);

        drawTitleBar(g, khungX, khungY, khungW, khungH);
        drawTitLeBar2(g);
        String title = "NHI\u1ec6M V\u1ee4";
        int titleX = CCanvas.width / 2;
        int titleY = getHeight(task1Image) / 2 - CustomFont.font14.getHeight() / 2;
        titleY -= CustomFont.font14.getHeight() / 4;
        CustomFont.font14.drawString(g, title, titleX, titleY, 2);
        // Clip rows to the frame, inset by half the corner image's height at top and bottom, then
        // shift everything by the drawn offset.
        g.setClip(khungX, khungY + getHeight(goc7Image2) / 2, khungW, khungH -
            getHeight(goc7Image2));
        g.translate(0, -this.pageAddY);

        int x = khungX + getWidth(tab4Image) / 2;
        int y = khungY + getHeight(goc7Image2) / 2;
        int rowY = y;
        int gap = (int)(10.0F * CCanvas.screenScale);
        int w = (int)(122.0F * CCanvas.screenScale);
        int h = (int)(20.0F * CCanvas.screenScale);

        for (int i = 0; i < this.entrys.size(); i++) {
            if (i == this.select) {
                g.setColor(-16761498);
                g.fillRect(x, rowY - 5, khungW - getWidth(tab4Image), itemH2);
            }

            MissionEntry entry = this.entrys.elementAt(i);
            // The top half of ynImage marks a finished mission, the bottom half an unfinished one.
            if (entry.complete) {
                g.drawRegion(ynImage, 0, 0, ynImage.getWidth(), ynImage
                    .getHeight() / 2, 0, khungX + khungW - getWidth(ynImage) / 2 -
                    getWidth(tab4Image) / 2, rowY + itemH / 2,
                    Graphics.HCENTER);
            } else {
                g.drawRegion(ynImage, 0, ynImage
                    .getHeight() / 2, ynImage.getWidth(), ynImage
                    .getHeight() / 2, 0, khungX + khungW - getWidth(ynImage) / 2 -
                    getWidth(tab4Image) / 2, rowY + itemH / 2,
                    Graphics.HCENTER);
            }

            CustomFont.font3.drawString(g, entry.name, x + gap, rowY, 0);
            rowY += CustomFont.font3.getHeight() + 5;

            g.setColor(-15255234);
            g.fillRect(x + gap, rowY, w, h);
            g.setColor(-14399123);
            g.fillRect(x + gap + 1, rowY + 1, w - 2, h - 2);
            g.setColor(-9399);
            // Fill in proportion to progress, e.g. have 3, require 10, w 122 give 3 * 120 / 10 =
            // 36.
            int progressWidth = entry.have * (w - 2) / entry.require;
            g.fillRect(x + gap + 1, rowY + 1, progressWidth, h - 2);
            CustomFont.font3.drawString(g, entry.have + "/" + entry.require, x + w / 2, rowY + h / 2,
                2);

            rowY += h + 5;
            CustomFont.font5.drawString(g, entry.reward, x + gap, rowY, 0);
            // the rest of the row's 35 of padding, so the next row starts itemH below this one
            rowY += CustomFont.font5.getHeight() + 25;
        }

        // Undo the current translation so the footer and the superclass buttons draw at screen
        // positions.
        g.translate(0, -g.getTranslateY());
        drawXuLuongX(g, khungX + khungW, khungY + khungH);
        super.paint(g);
    }

    @Override
    public final void show() {
        super.show();
    }

    @Override
    public final void update() {
        // Scrolling physics run before SunManager and the superclass update each frame.
        update2(); SunManager.update();
        super.update();
    }

    @Override
    public final void update2() {
        // scrollVelocity is in hundredths of a pixel per frame; while scrollY stays in range
        // pageAddY follows it directly, and at a clamp the spring below takes over.
        if (this.scrollVelocity != 0 && !this.dragging) {
            this.scrollY += this.scrollVelocity / 100;

            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
            else if (this.scrollY > this.maxScroll) {
                this.scrollY = this.maxScroll;
            } else {
                this.pageAddY = this.scrollY;
            }

            // Loses a tenth per frame and stops below one pixel per frame, so 2000 moves 20, 18,
            // 16 ... pixels.
            this.scrollVelocity = this.scrollVelocity * 9 / 10;
            if (this.scrollVelocity < 100 && this.scrollVelocity > -100)
                this.scrollVelocity = 0;
        }
        // ease the drawn offset towards the scroll target
        if (this.pageAddY != this.scrollY && !this.dragging) {
            // The shift binds after the subtraction, giving four times the gap, so each frame
            // moves about a quarter of it, e.g. gap 40 gives 160 and a step of 10.
            this.springAccel = this.scrollY - this.pageAddY << 2;
            this.springVelocity += this.springAccel;
            this.pageAddY += this.springVelocity >> 4;
            // Keeps only the low four bits, the sub-pixel remainder, so no momentum carries into
            // the next frame.
            this.springVelocity &= 0xF;
        }
    }
}
