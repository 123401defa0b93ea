/*
 * Plain mutable data with no behaviour; the two-int constructor sets all three pairs at once, and
 * the four-int one sets only the laser ends.
 */
package Leo;

/**
 * A small holder of ints. As a laser it runs from (startX, startY) to (endX, endY) in world units.
 * The two-value form is read under several names: a point (x, y), a step (vx, vy), or a scroller
 * (offset, step) that screens move back and forth, with spare counter, frame and state.
 */
public class LaserBullet {

	public int startX, startY, endX, endY;
	public int x, y;
	public int vx, vy;
	public int offset, step;
	public int counter, frame, state;

	public LaserBullet(int a, int b) {
		// All three names of the first value get a, and all three of the second get b.
		x = vx = offset = a;
		y = vy = step = b;
	}

	public LaserBullet(int startX, int startY, int endX, int endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
}
