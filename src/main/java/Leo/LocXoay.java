/*
 * Keeps a turn count that BulletManager lowers, animates by itself every second update, and draws
 * a funnel scaled from world to screen by CCanvas.screenScale2.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

/**
 * A tornado standing on the map at (x, y) (feet, world units) for a number of shots: BulletManager
 * takes one turn off at the end of each shot, and the tornado leaves the list once none are left.
 */
public class LocXoay {

	public int x, y;
	public int turnsLeft;
	private int frame, tick;

	public LocXoay(int x, int y, int turns) {
		this.x = x;
		this.y = y;
		turnsLeft = turns;
	}

	public void update() {
		// Removal happens on the first update after the turns run out, so a tornado at 0 turns is
		// drawn at most once more.
		if (turnsLeft <= 0) {
			BulletManager.locEffects.remove(this);
			return;
		}
		tick++;
		if (tick >= 2) {
			tick = 0;
			frame++;
		}
	}

	public void draw(Graphics g) {
		int sx = x * CCanvas.screenScale2;
		int sy = y * CCanvas.screenScale2;
		// the funnel is three segments of the spinning strip, the smaller one on top
		Bitmap body = BulletEffectEntry.locXoay2Image;
		if (body != null) {
			int w = body.getWidth();
			// The strip's frame count is its height over its width, at least 1, so a strip shorter
			// than one square still uses frame 0.
			int n = Math.max(1, body.getHeight() / w);
			for (int i = 0; i < 3; i++) {
				// The segments overlap by 2 px, each starts one frame later than the one below,
				// and they alternate transform 0 and 2.
				g.drawRegion(body, 0, ((frame + i) % n) * w, w, w, i % 2 == 0 ? 0 : 2, sx, sy - i * (w - 2), Graphics.BOTTOM | Graphics.VCENTER);
			}
		}
		Bitmap top = BulletEffectEntry.locXoayImage;
		if (top != null) {
			int w = top.getWidth();
			int n = Math.max(1, top.getHeight() / w);
			// The top is placed above the three body segments, or on the feet when no body image
			// is loaded.
			int h = body != null ? 3 * (body.getWidth() - 2) : 0;
			g.drawRegion(top, 0, (frame % n) * w, w, w, 0, sx, sy - h, Graphics.BOTTOM | Graphics.VCENTER);
		}
	}
}
