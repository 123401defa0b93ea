/*
 * Shows the character picker: ten characters laid out six per page in two columns of three, with
 * the highlighted character's portrait, price and stats drawn above. A tap records where the press
 * began, and a release near that point selects the slot under it. A second tap on the same slot
 * runs selectButton, which either asks the server to switch to an unlocked character or opens a
 * buy dialog. The buy dialog's xu and luong buttons confirm, check the balance and send a
 * purchase. The selection is kept in the static select, which all of these handlers read and then
 * reset to -1.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.graphics.Bitmap;

public final class SelectNVDisplay extends CustomMapDisplay {
    GameButton muaLuongButton;
    GameButton muaXuButton;

    /**
     * Stat labels padded with spaces; paint uses the width of the second label as the x where
     * values and bars start.
     */
    private static String[] nvString = new String[] {
        GameString.soDan()+"      ",
        GameString.satThuong()+"  ",
        GameString.msGio()+"  "
    };

    private CustomDisplay previous;
    /**
     * One row per character: the values from sodanNV, satThuongNV and Bullet.msgioNV at that
     * index, in that order.
     */
    private static int[][] nvData = new int[10][];

    /**
     * Index of the highlighted character across both pages, or -1 when nothing is selected.
     */
    public static int select = 2;
    /**
     * Subtracted from select when buying, so with 3 the character at index 5 is sent as 2.
     */
    public static int nvFreeEnd = 3;

    private GameButton changeLeftButton;
    private GameButton changeRightButton;
    private GameButton selectButton;
    /**
     * Per character, 1 means owned and selectable, 0 means locked, which shows the padlock and
     * price and routes selection to the buy dialog.
     */
    public static byte[] unlock = new byte[10];
    public static int[] xuBuy = new int[10];
    public static int[] luongBuy = new int[10];

    public static byte[] sodanNV, satThuongNV;

    /**
     * Screen point where the current press began; -1 means no press has been recorded yet.
     */
    int pointX = -1;
    int pointY = -1;

    private static Bitmap lockImage = FightDisplay.lockImage;

    private int slotCount;
    private int[] menuX;
    private int[] menuY;
    private int halfMenuNameW;
    private int halfMenuNameH;
    private boolean isSelect;

    /**
     * Number of characters; the paint loop splits it across the two pages.
     */
    private int lentNV = 10;

    public int page;

    /**
     * Fills the shared alert box with the text and two buttons, leaving the middle one empty, and
     * makes it the active box.
     */
    public static void alert(final String s, final GameButton leftButton,
            final GameButton rightButton) {
        CCanvas.alertBox.setString(s);
        CCanvas.alertBox.setButton(leftButton, null, rightButton);
        CCanvas.activeBox = CCanvas.alertBox;
    }

    @Override
    public void keyAction() {
        // Only the first press event is kept, so the origin stays fixed while the finger moves.
        if (CCanvas.isPointPress && pointX<0) {
            pointX = CCanvas.pointX;
            pointY = CCanvas.pointY;
        }
        // A release counts as a tap only if it lands within 10 pixels of the press origin on each
        // axis, so drags do not select.
        if (CCanvas.isPointRelease && isInArea(CCanvas.pointX, CCanvas.pointY, pointX-10, pointY-10, 20, 20, 0)) {
            boolean wasSelected = isSelect;
            int prevSelect = select;
            // Cleared before the hit test, so a tap that misses every slot removes the selection.
            select = -1;
            isSelect = false;
            int x;
            for (int i = 0; i < slotCount; i++) {
                // left column items are anchored at their left edge, right column items at their right edge
                x = (i==0||i==1||i==2) ? menuX[i] : menuX[i] - menuNameW;
                if (isInArea(CCanvas.pointX, CCanvas.pointY, x, menuY[i], menuNameW, menuNameH, 0)) {
                    // slotCount is 6, so page 0 maps to 0..5 and page 1 to 6..11. Only 6..9 exist
                    // when lentNV is 10.
                    select = slotCount * page + i;
                    isSelect = true;
                    // the second page has empty slots past the last character
                    if(wasSelected && select == prevSelect && select < lentNV)
                        selectButton.command.action();
                }
            }
        }
        // Forget the press origin after any release so the next press records a fresh one.
        if (CCanvas.isPointRelease) {
            pointX = -1;
            pointY = -1;
        }
        // Base input handling runs after the slot hit test, then the screen is redrawn.
        super.keyAction();
        refresh();
    }

    public SelectNVDisplay() {
        ownCaption = true;
        initMenuItemXY();
        // sodanNV, satThuongNV and Bullet.msgioNV must already hold ten entries when the screen is
        // built; their values are copied into nvData here.
        nvData[0] = new int[] { SelectNVDisplay.sodanNV[0], SelectNVDisplay.satThuongNV[0], Bullet.msgioNV[0]};
        nvData[1] = new int[] { SelectNVDisplay.sodanNV[1], SelectNVDisplay.satThuongNV[1], Bullet.msgioNV[1]};
        nvData[2] = new int[] { SelectNVDisplay.sodanNV[2], SelectNVDisplay.satThuongNV[2], Bullet.msgioNV[2]};
        nvData[3] = new int[] { SelectNVDisplay.sodanNV[3], SelectNVDisplay.satThuongNV[3], Bullet.msgioNV[3]};
        nvData[4] = new int[] { SelectNVDisplay.sodanNV[4], SelectNVDisplay.satThuongNV[4], Bullet.msgioNV[4]};
        nvData[5] = new int[] { SelectNVDisplay.sodanNV[5], SelectNVDisplay.satThuongNV[5], Bullet.msgioNV[5]};
        nvData[6] = new int[] { SelectNVDisplay.sodanNV[6], SelectNVDisplay.satThuongNV[6], Bullet.msgioNV[6]};
        nvData[7] = new int[] { SelectNVDisplay.sodanNV[7], SelectNVDisplay.satThuongNV[7], Bullet.msgioNV[7]};
        nvData[8] = new int[] { SelectNVDisplay.sodanNV[8], SelectNVDisplay.satThuongNV[8], Bullet.msgioNV[8]};
        nvData[9] = new int[] { SelectNVDisplay.sodanNV[9], SelectNVDisplay.satThuongNV[9], Bullet.msgioNV[9]};

        buttons2[0] = new GameButton(backImage, new ICommand() {

            @Override
            public void action() {
                CCanvas.selectNVDisplay.back();
            }
        });

        buttons2[0].imageSelect = backfImage;
        buttons2[0].x = backBtnX;
        buttons2[0].y = backBtnY;

        changeLeftButton = new GameButton(changeLeftImage, new ICommand()
        {
            @Override
            public void action()
            {
                // Page stays at least 0; together with the right arrow's check it only ever takes
                // the values 0 and 1.
                if (page > 0)
                {
                    page--;
                }
            }
        });
        changeLeftButton.imageSelect = changeLeftfImage;
        changeLeftButton.x = backBtnX;
        changeLeftButton.y = CCanvas.height/2+getHeight(task1Image)/2;
        buttons2[1] = changeLeftButton;

        // -------change right---------------
        changeRightButton = new GameButton(changeRightImage,
                new ICommand()
        {

            @Override
            public void action()
            {
                // Moves forward only from page 0, so page 1 is the last.
                if (page <= 0)
                {
                    page++;
                }
            }
        });

        changeRightButton.imageSelect = changeRightfImage;

        // Right arrow sits 5 pixels from the right edge, mirroring the left arrow placed at the
        // back button's x.
        changeRightButton.x = CCanvas.width - 5 - getWidth(changeRightImage) / 2;
        changeRightButton.y = CCanvas.height/2+getHeight(task1Image)/2;

        buttons2[2] = changeRightButton;

        // Not placed in buttons2; in this class it is triggered only by the second tap on the same
        // slot in keyAction.
        selectButton = new GameButton(GameString.chon(), new ICommand() {
            @Override
            public void action() {
                // Owned character: show a wait box with cancel and send the choice to the server;
                // otherwise ask which currency to buy with.
                if(unlock[select] == 1){
                    CCanvas.alertCancel(GameString.xincho());
                    MessageSender.gI().selectNV((byte) select);
                } else{
                    alert("Chọn phương thức mua", CCanvas.selectNVDisplay.muaXuButton, CCanvas.selectNVDisplay.muaLuongButton);
                }
            }
        });

        // The right soft key goes back; keyPressed clears it while a dialog is open.
        this.right = buttons2[0];
    }
    private void initMenuItemXY()
    {
        // Left column starts backImage width plus 20 pixels from the left edge; right column is
        // the same distance in from the right edge.
        menuX = new int[] {getWidth(backImage) + 20, getWidth(backImage) + 20,
                getWidth(backImage) + 20, CCanvas.width - (getWidth(backImage) + 20),
                CCanvas.width - (getWidth(backImage) + 20), CCanvas.width - (getWidth(backImage) + 20) };
        // Puts the middle of the three rows at screen centre, pushed down by half of task1Image.
        // For example, height 480, menuNameH 60 and a task1Image height of 40 give 240 - 60 - 30 +
        // 20 = 170.
        int centredY = CCanvas.height / 2 - menuNameH - menuNameH / 2 + getHeight(task1Image) / 2;
        int belowStatsY = getHeight(task3Image) + CustomFont.font2.getHeight()*3 + 10;
        int topY;
        // topY takes the larger of the centred position and the space below the header and three
        // stat lines, so the rows never overlap the stats.
        if (centredY < belowStatsY)
            topY = belowStatsY;
        else
            topY = centredY;

        // Three rows per column, each menuNameH apart, with both columns sharing the same y
        // values.
        menuY = new int[] { topY, topY + menuNameH, topY + menuNameH * 2,
                topY, topY + menuNameH, topY + menuNameH * 2 };
        slotCount = menuX.length;
        halfMenuNameW = menuNameH >> 1;
        halfMenuNameH = menuNameH >> 1;

    }

    /**
     * Returns to the display passed to show, so show must have run before this.
     */
    protected void back() {
        previous.show();
    }

    /**
     * Rebuilt on every show. Each button opens a confirm box showing the current balance. On
     * confirm the balance is compared to the price of select, and the purchase is sent with
     * currency code 0 for xu or 1 for luong. Every outcome, including cancel, sets select to -1.
     */
    public void initBuyButton() {
        muaXuButton = new GameButton( buttonnImage,  buttonFImage, GameString.buyByXu(), new ICommand() {
            @Override
            public void action() {
                CCanvas.alertSelect(GameString.confirmBuy() + TerrainMidlet.myUser.xu + GameString.xu(), new ICommand() {
                    @Override
                    public void action() {
                        if (TerrainMidlet.myUser.xu >= xuBuy[select]) {
                            MessageSender.gI().buyNV((byte) (select - nvFreeEnd), (byte) 0);
                            CCanvas.alertNoButton(GameString.buyWaiting());
                            select = -1;
                        } else {
                            CCanvas.alert(GameString.notEnoughMoney());
                            select = -1;
                        }
                    }

                }, new ICommand() {

                    @Override
                    public void action() {
                        CCanvas.destroyAlert();
                        select = -1;
                    }
                });
            }
        });

        muaLuongButton = new GameButton(buttonnImage, buttonFImage, GameString.buyByLuong(), new ICommand() {
            @Override
            public void action() {

                CCanvas.alertSelect(GameString.confirmBuy() + TerrainMidlet.myUser.luong + GameString.luong(), new ICommand() {
                    @Override
                    public void action() {
                        if (TerrainMidlet.myUser.luong >= luongBuy[select]) {
                            MessageSender.gI().buyNV((byte) (select - nvFreeEnd), (byte) 1);
                            CCanvas.alertNoButton(GameString.buyWaiting());
                            select = -1;
                        } else {
                            CCanvas.alert(GameString.notEnoughMoney());
                            select = -1;
                        }
                    }

                }, new ICommand() {

                    @Override
                    public void action() {
                        CCanvas.destroyAlert();
                        select = -1;
                    }
                });
            }
        });
    }

    @Override
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        // While any dialog box is up, the back soft key is removed, and key state 13 is consumed
        // to drop the selection.
        if (CCanvas.activeBox != null) {
            right = null;
            if (keyState[13]) {
                keyState[13] = false;
                if (select != -1)
                    select = -1;
            }
        }
        else
            right = buttons2[0];
    }

    @Override
    public void paint(Graphics g) {
        Bitmap img;
        clearScreen(g);
        drawTitLeBar2(g);
        GameMenuDisplay.drawCloudsBottom(g);
        // Clears any translation left by the title bar drawing so later coordinates are absolute
        // screen positions.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // The detail panel is drawn only for a highlighted index inside the ten characters.
        if (isSelect && select >= 0 && select < 10) {
            int menuW = (int) (50 * CCanvas.screenScale);
            int menuH = CustomFont.font2.getHeight();
            int x = CCanvas.halfWidth - 60;
            int strW = CustomFont.font2.stringWidth(nvString[1]);
            int x2 = x + strW;
            int y3 = getHeight(task3Image) + 5;
            // nRun % 5 gives frame 5 for remainders 3 and 4 and frame 4 otherwise, so the portrait
            // alternates between two frames.
            Player.drawNV(select, CCanvas.nRun % 5 > 2 ? 5 : 4, CCanvas.width / 2 - CustomFont.font3.stringWidth(FightWaitDisplay.nvString[select]) / 2 - (int)(10 * CCanvas.screenScale),
                (getHeight(task3Image) - CustomFont.font3.getHeight() >> 1) + (int)(20 * CCanvas.screenScale), 0, nvdatas[select], g);
            CustomFont.font3.drawString(g, FightWaitDisplay.nvString[select], CCanvas.width / 2, (getHeight(task3Image) - CustomFont.font3.getHeight() >> 1), 2);
            // The price line appears only for locked characters and pushes the stat lines down by
            // one font3 line.
            if (unlock[select] == 0) {
                CustomFont.font3.drawString(g, xuBuy[select] + GameString.xu() + "-" + luongBuy[select] + GameString.luong(), (CCanvas.width) / 2, y3, 2);
                y3 += CustomFont.font3.getHeight();
            }
            CustomFont.font2.drawString(g, nvString[0], x, y3, 0);
            CustomFont.font2.drawString(g, String.valueOf(nvData[select][0]), x2, y3, 0);
            y3 += CustomFont.font2.getHeight();
            CustomFont.font2.drawString(g, nvString[1], x, y3, 0);
            g.setColor(0xff000000);
            g.fillRect(x2, y3, menuW, menuH);
            g.setColor(0xff4a4a4a);
            g.fillRect(x2 + 2, (y3 + 2), menuW - 4, menuH - 4);
            g.setColor(0xffff7600);
            // Damage bar is full at 35. With menuW 50 the inner width is 46, so a value of 14
            // fills 14 * 46 / 35 = 18 pixels.
            g.fillRect(x2 + 2, (y3 + 2), nvData[select][1] * (menuW - 4) / 35, menuH - 4);
            y3 += CustomFont.font2.getHeight();
            CustomFont.font2.drawString(g, nvString[2], x, y3, 0);
            g.setColor(0xff000000);
            g.fillRect(x2, y3, menuW, menuH);
            g.setColor(0xff4a4a4a);
            g.fillRect(x2 + 2, (y3 + 2), menuW - 4, menuH - 4);
            g.setColor(0xffff7600);
            // Same bar scaled against 100 instead of 35.
            g.fillRect(x2 + 2, (y3 + 2), nvData[select][2] * (menuW - 4) / 100, menuH - 4);
        }
        for (int i = 0; i < slotCount; i++) {

            // A slot is highlighted when select, shifted by the page, equals its index; for
            // example select 7 on page 1 gives 7 - 6 = 1.
            if (i==0||i==1||i==2)
                img = (select - slotCount * page == i && isSelect)
                        ? menuNameFImage : menuNameImage;
            else
                img = (select - slotCount * page == i && isSelect)
                        ? menuNameFImage : menuNameImage;
            int transform = i==0||i==1||i==2?2:0;
            int anchor = i==0||i==1||i==2?Graphics.VLEFT:Graphics.VRIGHT;
            g.drawRegion(img, 0, 0, menuNameW, menuNameH, transform,
                    menuX[i], menuY[i], Graphics.TOP | anchor);
        }
        // Page 0 draws characters 0 to 5 (end is 10 / 2 + 1 = 6); page 1 draws 6 to 9 into slots 0
        // to 3.
        int i = page <= 0 ? 0 : lentNV / 2 + 1;
        int end = page <= 0 ? lentNV / 2 + 1 : lentNV;
        for (; i < end; i++) {
            int j = this.page > 0 ? i - slotCount : i;
            // These indices fall in the left column (slots 0 to 2) on their page; the rest are in
            // the right column and are drawn from the slot's right-edge x.
            if(i==0||i==1||i==2||i==6||i==7||i==8){
                nvdatas[i].drawEquipment(g, 2, cM, menuX[j] + halfMenuNameW, menuY[j] + halfMenuNameH + 10);
                // The selected character's name is replaced by the CHỌN label.
                CustomFont.font3.drawString(g, isSelect && i == select ? "CHỌN" : FightWaitDisplay.nvString[i], menuX[j] + halfMenuNameW/2 + menuNameW/2 , menuY[j] + menuNameH/2 - CustomFont.font3.getHeight()/2, 2);
                if (unlock[i] == 0) {
                    g.drawBitmap(lockImage, menuX[j] + menuNameW/2 + halfMenuNameW/2, menuY[j] + menuNameH/2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }else{
                nvdatas[i].drawEquipment(g, 0, cM, menuX[j] - halfMenuNameW, menuY[j] + halfMenuNameH + (int) (10 * CCanvas.screenScale));
                CustomFont.font3.drawString(g, isSelect && i == select ? "CHỌN" : FightWaitDisplay.nvString[i], menuX[j] - menuNameW/2 - halfMenuNameW/2 , menuY[j] + menuNameH/2 - CustomFont.font3.getHeight()/2, 2);
                if (unlock[i] == 0) {
                    g.drawBitmap(lockImage, menuX[j] - menuNameW/2 - halfMenuNameW/2, menuY[j] + menuNameH/2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        g.setColor(0xffffffff);


        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Draws the currency counter at the right, just below the third row.
        drawXuLuongX(g, CCanvas.width - getWidth(backImage) - 20, menuY[2]+ menuNameH + getHeight(xuImage)/2);
        super.paint(g);
    }

    @Override
    public void show(CustomDisplay previous) {
        // Each entry starts on page 0 with the first character selected and recomputes the layout
        // from the current canvas size.
        select = 0;
        page = 0;
        lentNV = 10;
        initMenuItemXY();
        this.previous = previous;
        CCanvas.miniDisplays.clear();
        CCanvas.mssIconBox.state = 0;
        // Equipment views and buy buttons are rebuilt so they reflect the user's current equipment
        // and balance.
        initNVData();
        initBuyButton();
        super.show();
    }

    @Override
    public void update() {
    }

    /**
     * Per-character equipment view used by paint for both the slot icons and the portrait.
     */
    NVData[] nvdatas = new NVData[10];

    /**
     * For each of the ten characters, reads the five equipped item ids from equipSet when
     * TerrainMidlet.isUseSet is true for it, otherwise from equip. Each NVData row holds the
     * character index, the slot number from 0 to 4 and the item id.
     */
    public void initNVData() {
        User myUser = TerrainMidlet.myUser;
        for(int i = 0; i < 10; ++i){
            boolean isUseSet = TerrainMidlet.isUseSet[i];
            short helmet = isUseSet ? myUser.equipSet[i][0] : myUser.equip[i][0];
            short neckLace = isUseSet ? myUser.equipSet[i][1] : myUser.equip[i][1];
            short coat = isUseSet ? myUser.equipSet[i][2] : myUser.equip[i][2];
            short left = isUseSet ? myUser.equipSet[i][3] : myUser.equip[i][3];
            short right = isUseSet ? myUser.equipSet[i][4] : myUser.equip[i][4];
            nvdatas[i] = new NVData(new short[][]{
                new short[]{(short) i, 0, helmet},
                new short[]{(short) i, 1, neckLace},
                new short[]{(short) i, 2, coat},
                new short[]{(short) i, 3, left},
                new short[]{(short) i, 4, right},
            });
        }
    }
}
