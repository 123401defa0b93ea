/*
 * Lays out five touch buttons once, in the static initializer, from the sizes of the CustomDisplay
 * images and the CCanvas size, so both must be ready before the class is first used. keyAction
 * runs each frame: it tests the touch point against each button's rectangle, writes the matching
 * keyState1 slots and sets moveBtnState, shootBtnState and blockBaseKeys. paint reads those states
 * to sink the held arrow and to swap the fire image.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * The on-screen fight controls, above the force bars: walk left/right bottom-left, aim up/down
 * and fire bottom-right. While held they set CustomDisplay.keyState1 [4], [6], [2], [8], [5];
 * lifting the finger clears them (CustomDisplay.refresh).
 */
public final class ButtonManager {

	/** Top of the controls; the fight chat line is drawn just above it. */
	public static Point upPoint = new Point();
	/** Set while a control is held, so the screen's own keys and buttons skip that touch. */
	public static boolean blockBaseKeys;
	/** Key held on the walk/aim buttons (2, 4, 6, 8) or -1. */
	public static int moveBtnState = -1;
	/** 1 while fire is held, else -1. */
	public static int shootBtnState = -1;
	/** Buttons in order: left, right, up, down, fire, with their key and centre. */
	private static final int[] KEYS = { 4, 6, 2, 8, 5 };
	private static int[] btX = new int[5];
	private static int[] btY = new int[5];
	private static int moveW, moveH, shootW, shootH;
	private static Bitmap upImage, downImage;

	static {
		// m is the 5 px margin, scaled to the screen.
		int m = 5 * CCanvas.screenScale2;
		moveW = CustomDisplay.getWidth(CustomDisplay.btMove1Image);
		moveH = CustomDisplay.getHeight(CustomDisplay.btMove1Image);
		shootW = CustomDisplay.getWidth(CustomDisplay.btShoot1Image);
		shootH = CustomDisplay.getHeight(CustomDisplay.btShoot1Image);
		// The left arrow turned a quarter each way gives the aim arrows.
		upImage = CCanvas.getImageSprite(CustomDisplay.btMove1Image, 90, null, 0, 0, false);
		downImage = CCanvas.getImageSprite(CustomDisplay.btMove1Image, 270, null, 0, 0, false);
		// Above the force bars (up to three bar rows when a two-stage gun is charged).
		int base = CCanvas.height - 5 - 3 * CustomDisplay.getHeight(CustomDisplay.barShootImage) - m;
		btX[0] = m + moveW / 2;
		btY[0] = base - moveH / 2;
		btX[1] = btX[0] + moveW + m;
		btY[1] = btY[0];
		btX[4] = CCanvas.width - m - shootW / 2;
		btY[4] = base - shootH / 2;
		// The aim column sits left of fire with one margin between them; down shares the row of
		// the walk buttons and up sits one row higher.
		btX[2] = btX[4] - shootW / 2 - m - moveW / 2;
		btY[2] = btY[0] - moveH - m;
		btX[3] = btX[2];
		btY[3] = btY[0];
		// upPoint's y is the higher of the up button's top edge and the fire button's top edge.
		upPoint.set(CCanvas.width / 2, Math.min(btY[2] - moveH / 2, btY[4] - shootH / 2));
	}

	public static void keyAction() {
		boolean[] k = CustomDisplay.keyState1;
		// Without a touch only blockBaseKeys is cleared; the keyState1 entries and the two button
		// states keep their values.
		if (!CCanvas.isPointPress) {
			blockBaseKeys = false;
			return;
		}
		int held = -1;
		for (int i = 0; i < 5; i++) {
			boolean in = i == 4
					? CustomDisplay.isInArea(CCanvas.pointX, CCanvas.pointY, btX[i], btY[i],
							shootW, shootH, Graphics.VCENTER | Graphics.HCENTER)
					: CustomDisplay.isInArea(CCanvas.pointX, CCanvas.pointY, btX[i], btY[i],
							moveW, moveH, Graphics.VCENTER | Graphics.HCENTER);
			k[KEYS[i]] = in;
			if (in)
				held = KEYS[i];
		}
		// Holding fire reports no move key; any other held key reports no fire.
		moveBtnState = held == 5 ? -1 : held;
		shootBtnState = held == 5 ? 1 : -1;
		blockBaseKeys = held != -1;
	}

	public static void paint(Graphics g) {
		Bitmap[] img = { CustomDisplay.btMove1Image, CustomDisplay.btMove2Image, upImage,
				downImage };
		for (int i = 0; i < 4; i++) {
			// A held button sinks by 2 px.
			int dy = moveBtnState == KEYS[i] ? 2 * CCanvas.screenScale2 : 0;
			g.drawBitmap(img[i], btX[i], btY[i] + dy, Graphics.VCENTER | Graphics.HCENTER);
		}
		g.drawBitmap(shootBtnState == -1 ? CustomDisplay.btShoot1Image
				: CustomDisplay.btShoot2Image, btX[4], btY[4], Graphics.VCENTER | Graphics.HCENTER);
	}
}
