/*
 * Keeps the sun's position, radius and an animation counter in static fields: init places it near
 * the top-right corner, scaled by screenScale2; update advances the counter, and draw paints a
 * ring around a filled disc.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * The sun of the menu sky, drawn by Background.paintBackground: a disc with a halo that pulses
 * as update() is called.
 */
public final class SunManager {

	private static int x;
	private static int y;
	private static int r;
	private static int frame;

	public static void init() {
		// init must run before draw, else r, x and y are 0 and the sun shrinks to a point at the
		// origin.
		r = 14 * CCanvas.screenScale2;
		x = CCanvas.width - 40 * CCanvas.screenScale2;
		y = 40 * CCanvas.screenScale2;
		frame = 0;
	}

	public static void update() {
		frame++;
	}

	static void draw(Graphics g) {
		// The halo grows 0..7 px over 16 updates, then starts again.
		int halo = r + (4 + (frame / 2) % 8) * CCanvas.screenScale2;
		g.setColor(-4224);
		g.drawArc(x - halo, y - halo, 2 * halo, 2 * halo, 0, 360);
		g.setColor(-9984);
		// Corner arcs as large as the square make the rounded rectangle a full disc of radius r.
		g.fillRoundRect(x - r, y - r, 2 * r, 2 * r, 2 * r, 2 * r);
	}
}
