/*
 * Runs the equipment shop screen: a scrollable grid on the left of the entries whose idGlass
 * matches the current user's nvUser, and a detail panel for the chosen entry on the right.
 * setEquipments fills and filters the list and must run before show or paint, since both read
 * selectedEntry. keyAction turns pointer input into drag scrolling, taps and flings. update then
 * decays flings, eases the drawn scrollOffset toward the target scrollY and, once detailsDelay
 * runs out, loads the selected entry's details and rebuilds the buy button. The lists and scroll
 * state are static, so every instance shares them.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import java.util.ArrayList;

public final class EquipmentShopDisplay extends CustomMapDisplay {
    /**
     * Every entry passed to setEquipments; equipsNV below holds only those for the user's
     * character, and all grid indexes refer to equipsNV.
     */
    private static ArrayList<EquipmentEntry> equips = new ArrayList<>();
    private static ArrayList<EquipmentEntry> equipsNV = new ArrayList<>();
    /**
     * rowCount and maxScroll come from setEquipments; scrollOffset is the offset actually drawn,
     * which trails scrollY during easing and may leave [0, maxScroll] while dragging; flingSpeed
     * is in hundredths of a scroll unit per update.
     */
    private static int rowCount, maxScroll, scrollOffset, scrollVelocity, scrollDelta, flingSpeed;
    /**
     * Layout is computed once when the class loads, from the CCanvas size, so the canvas
     * dimensions must be set before this class is first used.
     */
    public static int khungItemW = CCanvas.width / 2 - 20;
    public static int khungItemH = CCanvas.height - getHeight(transtabImage)*2 - 20;
    public static int khungItemX = 5;
    /**
     * Vertically centres the list frame in the space below task1Image, then lifts it by half the
     * xuImage height and 5 more.
     */
    public static int khungItemY = getHeight(task1Image) + (CCanvas.height - getHeight(task1Image)) / 2 - khungItemH / 2 - getHeight(xuImage) / 2 - 5;
    /**
     * Despite the name this is an absolute y, the bottom edge of the visible list above the buy
     * button; the visible list height is khungItemClipH - (khungItemY + 10).
     */
    private static int khungItemClipH = khungItemY + khungItemH - getHeight(buttonnImage)-8 - getHeight(goc7Image2) / 2;
    private static boolean dragging, wasFlinging;
    /**
     * Updates left before initSelectItemDetails runs; 0 means nothing is pending.
     */
    private static int detailsDelay;
    /**
     * Once a press has been handled as a selection, pressStartY is set to -1000, so later equality
     * tests against a real pointer y fail.
     */
    private int tapCount, pressStartY;
    private boolean listPressed;
    private static int khungInfoW = CCanvas.width - khungItemW - 20;
    private static int khungInfoH = getHeight(goc4Image2) / 2 + 55 + CustomFont.font5.getHeight() * 6 + itemFrameH;
    /**
     * Centres the info panel horizontally in the width left to the right of the list frame.
     */
    private static int khungInfoX = khungItemX + khungItemW + (CCanvas.width - (khungItemX + khungItemW + khungInfoW)) / 2;
    private static int khungInfoY = khungItemY;
    /**
     * Cells are square: itemW is both the column pitch and the row pitch in paint and getSelect.
     */
    private static int itemW = khungImage.getWidth() + 10;
    /**
     * Number of columns. Example: with a 640-wide canvas and itemW 60, (320 - 40) / 60 = 4.
     */
    private static int nRowItem = (CCanvas.width / 2 - 40) / itemW;
    /**
     * Target scroll position in pixels; keyAction and flings set it, and update eases scrollOffset
     * toward it.
     */
    public static int scrollY;
    /**
     * Centres the grid within khungItemW and shifts to the middle of the first cell. Continuing
     * the example, khungItemW 300 gives (300 - 240) / 2 + 30 = 60.
     */
    private static int itemAddX = (khungItemW - itemW * nRowItem) / 2 + itemW / 2;
    private static int itemAddY = khungImage.getHeight();

    private int screenWidth = CCanvas.width;
    EquipmentEntry selectedEntry;
    private LaserBullet scrollTracker = new LaserBullet(0, 1);
    private LaserBullet scrollTrackerB = new LaserBullet(0, 1);
    private String nameEQ = "";
    private String lvRequireEQ = "";
    private String hanSDEQ = "";
    private String giaEQ = "";
    int select;
    /**
     * The last three pointer y samples, newest first, used for drag deltas and fling speed.
     */
    private int[] pointYHistory = new int[3];

    /**
     * Sets up the back button as buttons2[0] and assigns it to right; the panel fields are
     * inherited from CustomMapDisplay.
     */
    public EquipmentShopDisplay() {
        FightDisplay.itemImage.getHeight();

        buttons2[0] = new GameButton(backImage, new ICommand() {
            public void action() {
                backAction();

            }
        });
        buttons2[0].imageSelect = backfImage;
        buttons2[0].x = backBtnX;
        buttons2[0].y = backBtnY;
        panelX = (screenWidth / 2) - 52 - 1;
        panelY = ((CCanvas.height - navButtonSize) / 2) - 60;
        panelPadding = 6;
        panelWidth = 119;
        right = buttons2[0];
    }

    /**
     * Shows the shared alert box with a single centre button and makes it the active box.
     */
    public static void alert(String text, GameButton middle) {
        CCanvas.alertBox.setString(text);
        CCanvas.alertBox.setButton(null, middle, null);
        CCanvas.activeBox = CCanvas.alertBox;
    }

    /**
     * Two-button variant: the buttons go left and right, and the centre is left empty.
     */
    public static void alert(String text, GameButton left, GameButton right) {
        CCanvas.alertBox.setString(text);
        CCanvas.alertBox.setButton(left, null, right);
        CCanvas.activeBox = CCanvas.alertBox;
    }

    public static void backAction() {
        CCanvas.gameMenuDisplay.show();
    }

    /**
     * Does nothing while no item is selected. Otherwise it replaces buttons2[1] with a buy button
     * for selectedEntry, placed at the bottom centre of the list frame.
     */
    private void buyAction() {
        if (select != -1) {
            final ICommand xuCommand = new ICommand() {
                public void action() {
                    CCanvas.alert(GameString.xincho());
                    // The last argument picks the currency: 0 for xu, 1 for luong. The entry is
                    // the one the choice was offered for (select may be -1 by now).
                    MessageSender.gI().shopEquipment((byte) 0, null, (short) selectedEntry.indexSale, (byte) 0);
                }
            };
            final ICommand luongCommand = new ICommand() {
                public void action() {
                    CCanvas.alert(GameString.xincho());
                    MessageSender.gI().shopEquipment((byte) 0, null, (short) selectedEntry.indexSale, (byte) 1);
                }
            };
            final GameButton buyButton = new GameButton("Mua", new ICommand() {
                public void action() {
                    GameButton buyButtonXu = new GameButton(buttonnImage, buttonFImage, GameString.buyXu(), xuCommand);
                    GameButton buyButtonLuong = new GameButton(buttonnImage, buttonFImage, GameString.buyLuong(), luongCommand);
                    // A price of -1 means the item cannot be bought with that currency, so only
                    // the offered options get buttons; when neither price is -1, both are offered
                    // side by side.
                    if (selectedEntry.giaLuong != -1 && selectedEntry.giaXu != -1) {
                        alert("Chọn phương thức mua", buyButtonXu, buyButtonLuong);
                    } else if (selectedEntry.giaXu == -1 && selectedEntry.giaLuong != -1) {
                        alert("Chọn phương thức mua", buyButtonLuong);
                    } else {
                        alert("Chọn phương thức mua", buyButtonXu);
                    }
                }
            });
            buyButton.x = khungItemX + khungItemW / 2;
            buyButton.y = khungItemY + khungItemH - getHeight(goc7Image2) / 2;
            buttons2[1] = buyButton;
        }
    }

    /**
     * Maps the pointer to a grid index, adding scrollY so scrolled rows hit correctly. The right
     * margin counts as the last column. The result is clamped to [0, size - 1], which yields -1
     * for an empty list.
     */
    private static int getSelect() {
        int row = (scrollY + CCanvas.pointY - khungItemY - 10) / itemW;
        int col = (CCanvas.pointX - khungItemX - itemAddX + khungImage.getWidth() / 2) / itemW;
        if (col >= nRowItem) {
            col = nRowItem - 1;
        }
        int select = row * nRowItem + col;
        if (select < 0) {
            select = 0;
        }
        if (select > equipsNV.size() - 1) {
            select = equipsNV.size() - 1;
        }
        return select;
    }

    /**
     * Loads details for the entry at select, fills the four text lines that paint draws and
     * rebuilds the buy button; with select at -1 it changes nothing.
     */
    private void initSelectItemDetails() {
        if (select != -1) {
            selectedEntry = equipsNV.get(select);
            selectedEntry.initDetails();
            String s = null;
            // idGlass values 0 to 9 each map to a label that is prefixed to the item name.
            if (selectedEntry.idGlass == 0) {
                s = "Gunner";
            }
            if (selectedEntry.idGlass == 1) {
                s = "Miss 6";
            }
            if (selectedEntry.idGlass == 2) {
                s = "Electician";
            }
            if (selectedEntry.idGlass == 3) {
                s = "KingKong";
            }
            if (selectedEntry.idGlass == 4) {
                s = "Rocketer";
            }
            if (selectedEntry.idGlass == 5) {
                s = "Granos";
            }
            if (selectedEntry.idGlass == 6) {
                s = "Chicken";
            }
            if (selectedEntry.idGlass == 7) {
                s = "Tarzan";
            }
            if (selectedEntry.idGlass == 8) {
                s = "Apache";
            }
            if (selectedEntry.idGlass == 9) {
                s = "Magenta";
            }

            nameEQ = s + ": " + selectedEntry.name;
            // A required level of 0 leaves the line blank.
            lvRequireEQ = selectedEntry.lvRequire == 0 ? "" : "Level: " + String.valueOf(selectedEntry.lvRequire);
            // A price part is left out when its value is -1.
            giaEQ = GameString.gia() + ": " + (selectedEntry.giaXu == -1 ? "" : selectedEntry.giaXu + GameString.xu() + "-") + (selectedEntry.giaLuong == -1 ? "" : selectedEntry.giaLuong + GameString.luong());
            hanSDEQ = GameString.expiry() + ": " + selectedEntry.exDate + " ngày";
            buyAction();
            // Restarts both scrollTracker counters for the newly shown entry.
            scrollTracker.counter = 0;
            scrollTrackerB.counter = 0;
        }
    }

    /**
     * Replaces the list, keeps only entries whose idGlass equals the user's nvUser, sizes the
     * scroll range and preselects the first matching entry.
     */
    public void setEquipments(ArrayList<EquipmentEntry> equips) {
        EquipmentShopDisplay.equips.clear();
        // The old list object is cleared before the field is pointed at the new one.
        EquipmentShopDisplay.equips = equips;
        this.select = 0;
        equipsNV.clear();
        for (int i = 0; i < equips.size(); i++) {
            EquipmentEntry entry = equips.get(i);
            if (entry.idGlass == TerrainMidlet.myUser.nvUser) {
                equipsNV.add(entry);
            }

        }
        // Rounds up: for 7 entries and 4 columns, 7 / 4 = 1, plus 1 for the remainder, gives 2
        // rows.
        rowCount = equipsNV.size() / nRowItem;
        if (equipsNV.size() % nRowItem != 0) {
            rowCount += 1;
        }
        // Content height minus visible height. With itemW 60, 2 rows and a 100-pixel visible area,
        // maxScroll is 20; when everything fits the result is negative and is set to 0.
        maxScroll = itemW * rowCount - (khungItemClipH - (khungItemY + 10));
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // Needs at least one matching entry; show later overwrites these strings through
        // initSelectItemDetails.
        selectedEntry = equipsNV.get(select);
        selectedEntry.initDetails();
        nameEQ = selectedEntry.name;
        giaEQ = "Giá: " + selectedEntry.giaXu + GameString.xu() + "(" + selectedEntry.exDate + "ngày)";
    }

    /**
     * Indexes with the current select, which show sets to -1 and any drag movement resets to -1,
     * so callers need a valid selection first.
     */
    public EquipmentEntry getSelectedEquipment() {
        return equipsNV.get(select);
    }

    /**
     * Works from the current pointer state: a press starts a drag, holding still selects an item,
     * and release decides between tap, long hold and fling.
     */
    public void keyAction() {
        // The title is refreshed only while no list press is in progress.
        if (!listPressed) {
            updateTitle();
        }
        if (CCanvas.isPointPress) {
            if (CCanvas.isPointArea(khungItemX, khungItemY + 10, khungItemW, khungItemClipH - (khungItemY + 10))) {
                listPressed = true;
            }
            // khungItemY cancels out, so a press starts a drag only above khungItemClipH - 10; all
            // three history slots get the same y, so the first delta is zero.
            if (!dragging && CCanvas.pointY < khungItemY + khungItemClipH - (khungItemY + 10)) {
                for (int i = 0; i < pointYHistory.length; i++) {
                    pointYHistory[i] = CCanvas.pointY;
                }
                pressStartY = CCanvas.pointY;
                dragging = true;
                // A press that lands during a fling is remembered, so that press is not taken as a
                // tap.
                wasFlinging = flingSpeed != 0;
            } else if (dragging && listPressed) {
                // tapCount counts the updates the pointer has been held. After more than two with
                // no movement from the press point, the item under it is selected, and pressStartY
                // is moved to -1000 so this happens once per press.
                tapCount++;
                if (tapCount > 2 && pressStartY == CCanvas.pointY && !wasFlinging && CCanvas.isPointArea(khungItemX, khungItemY, khungItemW, khungItemH)) {
                    pressStartY = -1000;
                    select = getSelect();
                }
                // deltaY is the movement since the previous sample; any movement drops the
                // selection, so a drag never selects.
                int deltaY = CCanvas.pointY - pointYHistory[0];
                if (CCanvas.pointY - pointYHistory[0] != 0 && (select != -1)) {
                    select = -1;
                }
                for (int i = pointYHistory.length - 1; i > 0; i--) {
                    pointYHistory[i] = pointYHistory[i - 1];
                }
                pointYHistory[0] = CCanvas.pointY;
                if (CCanvas.isPointArea(khungItemX, khungItemY, khungItemW, khungItemH)) {
                    scrollY -= deltaY;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                    if (scrollY > maxScroll) {
                        scrollY = maxScroll;
                    }
                    // scrollY is clamped, but scrollOffset follows the finger directly, and at
                    // half speed once past either end, giving an overscroll that update eases
                    // back.
                    scrollOffset -= scrollOffset < 0 || scrollOffset > maxScroll ? deltaY / 2 : deltaY;
                }
            }
        }
        if (CCanvas.isPointRelease && dragging) {
            // spd + diff + diff2 telescopes to pointY - pointYHistory[2], the movement over the
            // last three samples.
            int spd = CCanvas.pointY - pointYHistory[0];
            int diff = pointYHistory[0] - pointYHistory[1];
            int diff2 = pointYHistory[1] - pointYHistory[2];
            diff = (spd + diff + diff2);
            int flingDirection = 0;
            CCanvas.isPointRelease = false;
            listPressed = false;
            // A tap means little movement since the last sample and since the press, with no fling
            // underway. The view stops where it is drawn, the item under the pointer is selected,
            // and its details load five updates later.
            if (Until.abs(CCanvas.pointY - pointYHistory[0]) < 20 && Until.abs(CCanvas.pointY - pressStartY) < 20 && !wasFlinging) {
                flingSpeed = 0;
                scrollY = scrollOffset;
                pressStartY = -1000;
                if (isInArea(CCanvas.pointX, CCanvas.pointY, khungItemX, khungItemY, khungItemW, khungItemH)) {
                    select = getSelect();
                }
                tapCount = 0;
                detailsDelay = 5;
            } else if (select != -1 && tapCount > 5) {
                tapCount = 0;
                detailsDelay = 1;
            } else if (select == -1) {
                // If the list was dragged past an end, scrollY snaps to that end and update eases
                // scrollOffset back.
                if (scrollOffset < 0) {
                    scrollY = 0;
                } else if (scrollOffset > maxScroll) {
                    scrollY = maxScroll;
                } else {
                    // Otherwise a net move of more than 10 pixels flings. Moving the finger up 15
                    // pixels gives diff -15, direction -20 and flingSpeed 2000, raising scrollY by
                    // 20 on the next update; smaller moves set flingSpeed to 0.
                    if (diff > 10) {
                        flingDirection = 20;
                    } else if (diff < -10) {
                        flingDirection = -20;

                    }
                    flingSpeed = -flingDirection * 100;
                }
            }
            dragging = false;
            tapCount = 0;
            CCanvas.isPointRelease = false;
        }
    }

    /**
     * Draws the grid clipped to the visible list and shifted up by scrollOffset, then resets clip
     * and translation to draw the info panel from selectedEntry, which must be set.
     */
    public void paint(Graphics g) {
        clearScreen(g);
        GameMenuDisplay.drawCloudsMid(g);
        drawTitleBar(g, khungItemX, khungItemY, khungItemW, khungItemH);
        drawTitLeBar2(g);
        g.setClip(khungItemX, khungItemY + 10, khungItemW, khungItemClipH - (khungItemY + 10));
        g.translate(0, -scrollOffset);
        g.setColor(-9399);
        int col = 0;
        int row = 0;
        // Cells are laid out row by row, wrapping after nRowItem columns; the selected cell gets
        // selectImage, and highlighted entries get focusWhiteImage on top.
        for (int i = 0; i < equipsNV.size(); i++) {
            EquipmentEntry entry = equipsNV.get(i);
            int x = khungItemX + col * itemW + itemAddX;
            int y = khungItemY + row * itemW + itemAddY;

            g.drawBitmap(khungImage, x, y, 3);
            if (i == select) {
                g.drawBitmap(selectImage, x, y, 3);
            }
            if (entry.highlighted) {
                g.setColor(-11164430);
                g.drawBitmap(focusWhiteImage, x, y, 3);
            }
            entry.drawIcon(g, x, y);
            col++;
            if (col == nRowItem) {
                col = 0;
                row++;
            }
        }
        g.setClip(0, 0, 2000, 2000);
        // Subtracts the current translation, returning the origin to 0 whatever shifts were
        // applied.
        g.translate(0, -g.getTranslateY());
        g.setColor(-16297347);
        // Separator line along the bottom edge of the visible list.
        g.fillRect(khungItemX + 13, khungItemClipH, khungItemW - 26, 2);
        drawTitleBar(g, khungInfoX, khungInfoY, khungInfoW, khungInfoH);
        int px = getWidth(goc4Image2) / 2 + khungInfoX + 5;
        int py = getHeight(goc4Image2) / 2 + khungInfoY;
        CustomFont.font5.drawString(g, nameEQ, px, py, 0);
        py += CustomFont.font5.getHeight() + 5;
        CustomFont.font5.drawString(g, lvRequireEQ, px, py, 0);

        py += CustomFont.font5.getHeight() + 5;
        CustomFont.font5.drawString(g, giaEQ, px, py, 0);

        py += CustomFont.font5.getHeight() + 5;

        CustomFont.font5.drawString(g, hanSDEQ, px, py, 0);
        py += CustomFont.font5.getHeight() + 10;
        g.setClip(0, 0, 2000, 2000);
        // Five stat icons, taken as successive itemFrameH-tall frames stacked vertically in
        // itemImage.
        for (int i = 0; i < 5; i++) {
            g.drawRegion(itemImage, 0, itemFrameH * i, itemW, itemFrameH, 0, px + (itemW + 5) * i, py, 0);
        }

        py += itemFrameH + 10;
        for (int i = 0; i < 5; i++) {
            int xx = px + (itemW + 5) * i + itemW / 2;
            // Under each icon go its flat bonus and its percent bonus; non-zero values use font5
            // and zeros use font3.
            if (selectedEntry.invAddNet[i] != 0) {
                CustomFont.font5.drawString(g, String.valueOf(selectedEntry.invAddNet[i]), xx, py, 2);
            } else {
                CustomFont.font3.drawString(g, String.valueOf(selectedEntry.invAddNet[i]), xx, py, 2);
            }
            int percentY = py + CustomFont.font3.getHeight() + 10;
            if (selectedEntry.percenAddnet[i] != 0) {
                CustomFont.font5.drawString(g, String.valueOf(selectedEntry.percenAddnet[i]) + "%", xx, percentY, 2);
            } else {
                CustomFont.font3.drawString(g, String.valueOf(selectedEntry.percenAddnet[i]) + "%", xx, percentY, 2);
            }
        }

        drawXuLuongX(g, khungInfoX + khungInfoW - 5, khungInfoY + khungInfoH + 5);
        super.paint(g);
    }

    /**
     * Resets scrolling and builds the buy button and details for the current select, which is 0
     * after setEquipments. It then clears select, so no cell is highlighted while the details stay
     * shown.
     */
    public void show(CustomDisplay prevDisplay) {
        super.show(prevDisplay);
        this.title = "";
        scrollY = 0;
        scrollOffset = 0;
        buyAction();
        initSelectItemDetails();
        select = -1;
    }

    public void update() {
        super.update();
        // A fling moves scrollY by flingSpeed / 100 per update and decays by a tenth each time.
        // 2000 gives steps of 20, 18, 16, 14 and so on, stopping once below 100. Within range
        // scrollOffset jumps with it; at a clamp it is left to the easing below.
        if (flingSpeed != 0 && !dragging) {
            scrollY += flingSpeed / 100;
            if (scrollY < 0) {
                scrollY = 0;
            } else if (scrollY > maxScroll) {
                scrollY = maxScroll;
            } else {
                scrollOffset = scrollY;
            }
            flingSpeed = flingSpeed * 9 / 10;
            if (flingSpeed < 100 && flingSpeed > -100) {
                flingSpeed = 0;
            }
        }
        // eases the drawn offset toward the target scroll position
        if (scrollOffset != scrollY && !dragging) {
            // Moves a quarter of the gap per update in sixteenths, and the mask keeps the
            // remainder the shift dropped. For a gap of 10, 40 >> 4 = 2 is applied and 8 carries
            // over, so the next gap of 8 again gives (32 + 8) >> 4 = 2.
            scrollDelta = (scrollY - scrollOffset) << 2;
            scrollVelocity += scrollDelta;
            scrollOffset += scrollVelocity >> 4;
            scrollVelocity &= 0xF;
        }
        // When the countdown set on release reaches zero, the selection's details are loaded once.
        if (detailsDelay > 0) {
            detailsDelay -= 1;
            if (detailsDelay == 0) {
                initSelectItemDetails();
            }
        }
        // While any dialog box is open, the back button is withdrawn from right; it is restored
        // when the box closes.
        if (CCanvas.activeBox != null) {
            right = null;
        } else {
            right = buttons2[0];
        }
    }
}
