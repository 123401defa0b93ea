/*
 * Keeps parallel arrays of flake position, fall speed and size. init scatters amount flakes over
 * the current camera view, and update moves and wraps them each frame. draw and drawFront each
 * paint every second flake, so the caller can put even flakes behind the map and odd flakes in
 * front. amount must be set before init, because the arrays are sized from it.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * Falling snow in the fight, in world px under the camera: half the flakes behind the map, half
 * in front. Mode 0 drifts gently, mode 1 is blown by the wind. Flakes leaving the view come back
 * on the other side.
 */
public final class TuyetRoiManager {

	public int amount = 40;
	private int mode;
	private int[] x;
	private int[] y;
	private int[] speed;
	private int[] size;

	public void init(int mode) {
		this.mode = mode;
		x = new int[amount];
		y = new int[amount];
		speed = new int[amount];
		size = new int[amount];
		for (int i = 0; i < amount; i++) {
			// Positions are world coordinates: camera origin plus a random on-screen offset.
			x[i] = CamRec.x + Until.nextInt(CCanvas.width);
			y[i] = CamRec.y + Until.nextInt(CCanvas.height);
			// Front flakes (odd) are bigger and faster.
			speed[i] = (Until.nextInt(1, 2) + i % 2) * CCanvas.screenScale2;
			// e.g. an odd flake is 2 or 3 times screenScale2 across, an even one 1 or 2.
			size[i] = (1 + i % 2 + Until.nextInt(2)) * CCanvas.screenScale2;
		}
	}

	public void update() {
		int left = CamRec.x - 10;
		int right = CamRec.x + CCanvas.width + 10;
		for (int i = 0; i < amount; i++) {
			y[i] += speed[i];
			if (mode == 1) {
				// e.g. windVx 8 adds 3 × screenScale2 px per update; integer division makes winds
				// from -3 to 3 add 1, and -4 adds 0.
				x[i] += (FightDisplay.windVx / 4 + 1) * CCanvas.screenScale2;
			} else {
				// The sideways step is -1, 0 or 1 px, changes every 8 runs, and is offset by index
				// so neighbouring flakes sway out of step.
				x[i] += ((CCanvas.nRun / 8 + i) % 3 - 1);
			}
			// A flake below the view or more than 20 px above it, e.g. after the camera moves,
			// restarts just above the top at a new random x.
			if (y[i] > CamRec.y + CCanvas.height || y[i] < CamRec.y - 20) {
				y[i] = CamRec.y - size[i];
				x[i] = CamRec.x + Until.nextInt(CCanvas.width);
			}
			// Sideways wrapping keeps y and moves the flake to the opposite edge, 10 px outside
			// the view.
			if (x[i] < left)
				x[i] = right;
			else if (x[i] > right)
				x[i] = left;
		}
	}

	private void draw(Graphics g, int from) {
		g.setColor(-1);
		for (int i = from; i < amount; i += 2) {
			g.fillRect(x[i], y[i], size[i], size[i]);
		}
	}

	public void draw(Graphics g) {
		draw(g, 0);
	}

	public void drawFront(Graphics g) {
		draw(g, 1);
	}
}
