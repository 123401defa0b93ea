/*
 * Implements a touch button that highlights while pressed and runs its command once when released
 * inside it. paint picks the button's own image or a shared CustomDisplay fallback and lays its
 * text on top. update reads CCanvas's pointer state each frame to set isSelect and fire the
 * command. The hit area always has the normal image's size, even while the selected image shows.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

/**
 * A touch button centred on x,y. It shows its image, or its text on the shared button image
 * (bttask for btTask/imgBtn buttons, buttonn otherwise); imageSelect is shown while isSelect.
 */
public class GameButton {

    public int x, y;
    public String text;
    public ICommand command;
    public Bitmap image;
    public Bitmap imageSelect;
    public boolean isSelect;
    public boolean imgBtn;
    public boolean btTask;
    /** Frame of the last release, so a button updated twice in one frame fires once. */
    private int firedRun = -1;

    public GameButton(String text, ICommand command) {
        this.text = text;
        this.command = command;
    }

    public GameButton(String text, ICommand command, int x, int y) {
        this(text, command);
        this.x = x;
        this.y = y;
    }

    public GameButton(Bitmap image, ICommand command) {
        this.image = image;
        this.command = command;
    }

    public GameButton(Bitmap image, Bitmap imageSelect, ICommand command) {
        this(image, command);
        this.imageSelect = imageSelect;
    }

    public GameButton(Bitmap image, Bitmap imageSelect, String text, ICommand command) {
        this(image, imageSelect, command);
        this.text = text;
    }

    /**
     * Falls back to the shared button image only when the button was given no image of its own.
     */
    private Bitmap normalImage() {
        if (image != null) {
            return image;
        }
        return btTask || imgBtn ? CustomDisplay.bttaskImage : CustomDisplay.buttonnImage;
    }

    /**
     * A button with only an image keeps showing it while pressed; the shared pressed image is used
     * only when neither image is set.
     */
    private Bitmap selectedImage() {
        if (imageSelect != null) {
            return imageSelect;
        }
        if (image != null) {
            return image;
        }
        return btTask || imgBtn ? CustomDisplay.bttaskfImage : CustomDisplay.buttonFImage;
    }

    /** A button with neither image nor text only holds a command for a key (Back, Fire). */
    private boolean isBlank() {
        return image == null && (text == null || text.length() == 0);
    }

    /** A soft-key button (a screen's mid or right) that was given no place is not drawn. */
    public void paint(Graphics g) {
        if (isBlank() || x == 0 && y == 0) {
            return;
        }
        Bitmap img = isSelect ? selectedImage() : normalImage();
        if (img != null) {
            g.drawBitmap(img, x, y, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (text != null) {
            // the label stays inside its own button
            g.maxTextWidth = CustomDisplay.getWidth(img) - 6;
            // The label's baseline sits two thirds of a font height above the centre; with a
            // height of 15 that is y - 10.
            CustomFont.font2.drawString(g, text, x, y - CustomFont.font2.getHeight() * 2 / 3, 2);
            // Reset so that later text in the frame is not narrowed.
            g.maxTextWidth = 0;
        }
    }

    public void update() {
        if (isBlank()) {
            return;
        }
        Bitmap img = normalImage();
        int w = CustomDisplay.getWidth(img);
        int h = CustomDisplay.getHeight(img);
        boolean inside = CustomDisplay.isInArea(CCanvas.pointX, CCanvas.pointY, x, y, w, h,
                Graphics.VCENTER | Graphics.HCENTER);
        // While the pointer is down, the button is selected only if the touch is inside it, so
        // dragging out clears the highlight.
        if (CCanvas.isPointPress) {
            isSelect = inside;
        } else if (CCanvas.isPointRelease) {
            isSelect = false;
            // Comparing with nRun stops a second update in the same frame from firing the command
            // again.
            if (inside && command != null && firedRun != CCanvas.nRun) {
                firedRun = CCanvas.nRun;
                command.action();
            }
        } else {
            isSelect = false;
        }
    }
}
