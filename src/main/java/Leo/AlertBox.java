/*
 * Lays out and paints a centred alert box in one of two modes: wrapped message lines, or a loading
 * animation for messages that start with GameString.xincho(). setString must run first. It wraps
 * the text, sets the mode flags and computes the box position and size. setButton then places the
 * buttons against that geometry. paint draws the active mode and then calls the Box paint.
 * loadingFrame is kept between paints so the animation continues where it left off.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

public final class AlertBox extends Box {

    private String[] text;
    /**
     * Set by setString: x and y are the box's top-left corner, boxW and boxH its size, itemLent
     * the row count passed to drawTabLogin, and itemY the reference for the first text line.
     */
    private int x, y, boxW, boxH, itemLent, itemY;
    private boolean hideButtons, isLoading;
    /**
     * Current frame of the ten-frame loading strip.
     */
    private int loadingFrame = 0;

    @Override
    public final void paint(Graphics g) {
        // Resets clip and translation so all drawing below uses absolute screen coordinates,
        // whatever earlier painting left.
        g.setClip(0, 0, 2000, 2000);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (!this.isLoading) {
            CustomDisplay.drawTabLogin(g, y, 10, itemLent + 1);
            // Text starts 5 px below itemY, and each line advances by the font height plus 3. With
            // a height of 15, lines land at itemY+5, +23, +41.
            int py = itemY + 5;
            for (int i = 0; i < text.length; i++) {
                CustomFont.font15.drawString(g, text[i], CCanvas.halfWidth, py, 2);
                py = py + CustomFont.font15.getHeight() + 3;
            }
        } else {
            g.drawBitmap(CustomDisplay.loadingBImage, CCanvas.width / 2, CCanvas.height / 2, Graphics.VCENTER | Graphics.HCENTER);

            // The loading image is a vertical strip of ten equal frames, and the source y is
            // loadingFrame tenths of its height, so frame 5 starts halfway down.
            g.drawRegion(CustomDisplay.loadingImage, 0, loadingFrame * CustomDisplay.loadingImage.getHeight() / 10, CustomDisplay.loadingImage.getWidth(), CustomDisplay.loadingImage.getHeight() / 10, 0, CCanvas.width / 2, CCanvas.height / 2 - CustomDisplay.getHeight(CustomDisplay.loadingBImage) / 4, Graphics.TOP | Graphics.VCENTER);

            CustomFont.font3.drawString(g, "Đang tải dữ liệu...", CCanvas.width / 2, CCanvas.height / 2 + CustomDisplay.getHeight(CustomDisplay.loadingBImage) / 4 - CustomFont.font3.getHeight() + 5, 2);
            // Advance the loading animation every other frame, skipping frames 3 and 4
            if (CCanvas.nRun % 2 == 0) {
                loadingFrame++;
                if (loadingFrame == 3) {
                    loadingFrame = 5;
                }
                if (loadingFrame == 10) {
                    loadingFrame = 0;
                }
            }
        }

        // Resets again so the Box paint also starts from absolute coordinates.
        g.setClip(0, 0, 2000, 2000);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        super.paint(g);
    }

    /**
     * Call after setString: the positions use x, y, boxW and boxH set there, and hideButtons
     * decides whether the buttons are kept.
     */
    public final void setButton(GameButton _left, GameButton _mid, GameButton _right) {
        if (!hideButtons) {
            left = _left;
            mid = _mid;
            right = _right;
        } else {
            // While hideButtons is set, the box shows no buttons, though the passed ones are still
            // positioned below.
            left = null;
            mid = null;
            right = null;
        }
        if (_right != null) {
            // Buttons sit at two thirds, one third and half of the box width. Each bottom edge
            // sits half a goc7Image2 height above the box bottom, measured with the image that
            // matches the button's selection state.
            _right.x = x + (boxW << 1) / 3;
            int imgH = _right.isSelect ? CustomDisplay.getHeight(_right.imageSelect) : CustomDisplay.getHeight(_right.image);
            _right.y = y + boxH - CustomDisplay.getHeight(CustomDisplay.goc7Image2) / 2 - imgH;

        }
        if (_left != null) {
            _left.x = x + boxW / 3;
            int imgH = _left.isSelect ? CustomDisplay.getHeight(_left.imageSelect) : CustomDisplay.getHeight(_left.image);
            _left.y = y + boxH - CustomDisplay.getHeight(CustomDisplay.goc7Image2) / 2 - imgH;
        }
        if (_mid != null) {
            _mid.x = x + boxW / 2;
            int imgH = _mid.isSelect ? CustomDisplay.getHeight(_mid.imageSelect) : CustomDisplay.getHeight(_mid.image);
            _mid.y = y + boxH - CustomDisplay.getHeight(CustomDisplay.goc7Image2) / 2 - imgH;
        }
    }

    public final void setString(String str) {
        // Lines wrap at eight tab2Image widths.
        text = CustomFont.font2.cutString(str, CustomDisplay.getWidth(CustomDisplay.tab2Image) * 8);
        // Messages starting with dangDangNhap() hide the buttons but still show text; only
        // xincho() messages switch to the loading animation.
        if (str.startsWith(GameString.xincho()) || str.startsWith(GameString.dangDangNhap())) {
            hideButtons = true;
            isLoading = str.startsWith(GameString.xincho());
        } else {
            hideButtons = false;
            isLoading = false;
        }

        // One row more than the text lines; boxH adds one more tab4 row than ch, e.g. 2 lines
        // give itemLent 3, so 4 rows in boxH and 3 in ch.
        itemLent = text.length + 1;
        boxH = CustomDisplay.getHeight(CustomDisplay.tab1Image) + CustomDisplay.getHeight(CustomDisplay.tab6Image) + (itemLent + 1) * CustomDisplay.getHeight(CustomDisplay.tab4Image);
        boxW = CustomDisplay.getWidth(CustomDisplay.goc1Image) * 16;
        int ch = CustomDisplay.getHeight(CustomDisplay.tab1Image) + CustomDisplay.getHeight(CustomDisplay.tab6Image) + (itemLent) * CustomDisplay.getHeight(CustomDisplay.tab4Image);

        // Centres the box, then lifts it when there are more than two lines, and by a different
        // amount in the fight display.
        x = CCanvas.width / 2 - boxW / 2;
        y = CCanvas.height / 2 - boxH / 2;
        if (CCanvas.display == CCanvas.fightDisplay) {
            y -= text.length > 2 ? CustomDisplay.getHeight(CCanvas.yesImage) * 2 - CustomFont.font15.getHeight() * 2 : CustomFont.font15.getHeight() * 2;
        } else {
            y -= text.length > 2 ? CustomDisplay.getHeight(CCanvas.yesImage) : 0;
        }
        // With a yesImage height of 20, one line gives itemY = y + ch/2 - 5, two lines give -20,
        // and three or more give -30.
        if (text.length <= 1) {
            itemY = y + ch / 2 - CustomDisplay.getHeight(CCanvas.yesImage) / 4;
        } else if (text.length == 2) {
            itemY = y + ch / 2 - CustomDisplay.getHeight(CCanvas.yesImage);
        } else if (text.length > 2) {
            itemY = y + ch / 2 - CustomDisplay.getHeight(CCanvas.yesImage) - CustomDisplay.getHeight(CCanvas.yesImage) / 2;
        }

    }

    @Override
    public final void update() {
        super.update();
    }
}
