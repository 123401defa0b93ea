/*
 * Draws one frame of a vertical strip by cutting a frameWidth × frameHeight region at y = frame ×
 * frameHeight. The first constructor takes the frame size and counts frames from the image height;
 * the second takes the count and derives the size from the whole image. drawVariant offsets the
 * frame index so several skins can share one strip.
 */
package Leo;

import android.graphics.Bitmap;

/**
 * A strip of equal frames stacked vertically: frame i is the region at y = i * frameHeight. Sizes
 * are in screen pixels (callers pass them already multiplied by screenScale2). The image may be
 * null; nothing is drawn then.
 */
public class SpriteGraphic {

	public Bitmap img;
	public int frameWidth;
	public int frameHeight;
	/** the frame height given at construction; frameHeight can be put back to it */
	public int baseFrameHeight;
	public int frameCount;

	public SpriteGraphic(Bitmap img, int frameWidth, int frameHeight) {
		this.img = img;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		baseFrameHeight = frameHeight;
		// e.g. a 96 px image with frameHeight 32 gives 3 frames; a null image or non-positive
		// height gives 1.
		frameCount = img == null || frameHeight <= 0 ? 1 : Math.max(1, img.getHeight() / frameHeight);
	}

	/** The whole image width, cut into frameCount frames. */
	public SpriteGraphic(Bitmap img, int frameCount) {
		this.img = img;
		this.frameCount = frameCount;
		if (img != null) {
			frameWidth = img.getWidth();
			// Integer division drops leftover rows; e.g. 100 px in 3 frames gives 33 px frames.
			frameHeight = img.getHeight() / frameCount;
		}
		// With a null image both sizes stay 0.
		baseFrameHeight = frameHeight;
	}

	/** transform 0 draws as is, 2 mirrors; anchor as in Graphics. */
	public void draw(int frame, int x, int y, int transform, int anchor, Graphics g) {
		if (img == null) {
			return;
		}
		// The source y is frame × frameHeight, so changing frameHeight after construction changes
		// where every frame is cut.
		g.drawRegion(img, 0, frame * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
	}

	/** Skins share one strip: variant v uses frames v * framesPerVariant onward. */
	public void drawVariant(int frame, int x, int y, int transform, int anchor, Graphics g, int variant,
			int framesPerVariant) {
		// e.g. variant 2 with 4 frames per variant and frame 1 draws frame 9.
		draw(variant * framesPerVariant + frame, x, y, transform, anchor, g);
	}
}
