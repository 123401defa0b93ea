/*
 * A paint-only wait screen with a 10-frame spinner and a back button that routes through
 * handleSelect; preDisplay decides where it returns to.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * Plain wait screen, shown while a reply from the server is awaited. An alert arriving over it
 * returns to the screen it was opened from when dismissed (see CCanvas.alert); the back button
 * does the same at once.
 */
public final class LoadingDisplay extends CustomDisplay {
	private int frame;

	public LoadingDisplay() {
		buttons2[0] = new GameButton(backImage, new ICommand() {
			public void action() {
				handleSelect(1);
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = CustomMapDisplay.backBtnX;
		buttons2[0].y = CustomMapDisplay.backBtnY;
		right = buttons2[0];
	}

	/**
	 * 1 leaves the wait screen for the one it was opened from (or the game menu).
	 */
	public void handleSelect(int action) {
		if (action == 1) {
			CCanvas.destroyAlert();
			// When no earlier screen is known, or the earlier screen is this one, it falls back to
			// the game menu, so the wait screen never reopens itself.
			if (preDisplay == null || preDisplay == this) {
				CCanvas.gameMenuDisplay.show();
			} else {
				preDisplay.show();
			}
		}
	}

	public void paint(Graphics g) {
		Background.paintBackground(g);
		GameMenuDisplay.drawCloudsBottom(g);
		int cx = CCanvas.width / 2;
		int cy = CCanvas.height / 2;
		g.drawBitmap(loadingBImage, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
		// loadingImage holds 10 frames stacked vertically, each a tenth of its height.
		int fh = getHeight(loadingImage) / 10;
		g.drawRegion(loadingImage, 0, frame * fh, getWidth(loadingImage), fh, 0, cx, cy - getHeight(loadingBImage) / 4,
				Graphics.TOP | Graphics.VCENTER);
		CustomFont.font3.drawString(g, "Đang tải dữ liệu...", cx,
				cy + getHeight(loadingBImage) / 4 - CustomFont.font3.getHeight() + 5, 2);
		super.paint(g);
	}

	public void update() {
		// The frame advances every second tick, so a full spin takes 20 ticks.
		if (CCanvas.nRun % 2 == 0) {
			frame = (frame + 1) % 10;
		}
	}
}
