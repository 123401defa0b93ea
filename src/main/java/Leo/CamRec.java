/*
 * Picks a target each frame in update according to state, then eases the static view origin x, y
 * toward centring that target and clamps it inside the map. draw translates the Graphics by -x, -y
 * plus a random shake, so it must come before any world drawing. Background and other drawers read
 * the static x and y. The move and follow methods only store a target and switch state; nothing
 * moves until the next update.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * The fight camera. x and y are the top-left of the view in screen px; targets are given in
 * world units and centred. state: 0 free (dragged by hand), 1 on a player, 2 on a bullet, 3 on a
 * group of bullets, 4 on a fixed point.
 */
public final class CamRec {

	public static int x;
	public static int y;
	public static int state;
	/** Shake strength; it wears off by itself after a few frames. */
	public static int vibrate;
	private static int vibrateFrame;
	private int playerIndex;
	private Bullet bullet;
	private int pointX;
	private int pointY;

	public CamRec() {
		state = 1;
		vibrate = 0;
		vibrateFrame = 0;
	}

	/** Keeps the view inside the given world rectangle. */
	public static void initXY(int minX, int maxX, int minY, int maxY) {
		int s = CCanvas.screenScale2;
		// Each maximum is applied before its minimum, so when the map is smaller than the view the
		// view sticks to the left or top.
		if (x > maxX * s - CCanvas.width)
			x = maxX * s - CCanvas.width;
		if (x < minX * s)
			x = minX * s;
		if (y > maxY * s - CCanvas.height)
			y = maxY * s - CCanvas.height;
		if (y < minY * s)
			y = minY * s;
	}

	/** Translates the world under the view, shaking while vibrate is set. */
	public void draw(Graphics g) {
		int dx = 0;
		int dy = 0;
		if (vibrate != 0) {
			// Each axis gets its own random offset of up to ±vibrate world units, redrawn every
			// frame.
			dx = Until.nextInt(-vibrate, vibrate) * CCanvas.screenScale2;
			dy = Until.nextInt(-vibrate, vibrate) * CCanvas.screenScale2;
		}
		g.translate(-x + dx, -y + dy);
	}

	public void moveTo(int wx, int wy) {
		pointX = wx;
		pointY = wy;
		state = 4;
	}

	public void moveToPlayer(int index) {
		// An invalid index or an empty slot is ignored, and the previous state stays.
		if (FightManage.elements == null || index < 0 || index >= FightManage.elements.length
				|| FightManage.elements[index] == null)
			return;
		playerIndex = index;
		state = 1;
	}

	public void followBullet(Bullet b) {
		bullet = b;
		state = 2;
	}

	/** Spread shots (7 bullets of id 24): the centre of all bullets in flight. */
	public void followSpread(Bullet b) {
		bullet = b;
		state = 3;
	}

	/** Sweeping shots (13 bullets of id 29): the centre of all bullets in flight. */
	public void followSweep(Bullet b) {
		bullet = b;
		state = 3;
	}

	/** The beam (id 15) stays where it strikes. */
	public void followBeam(Bullet b) {
		// The beam's last point becomes a fixed target in state 4.
		moveTo(b.XArray[b.XArray.length - 1], b.YArray[b.YArray.length - 1]);
	}

	private static int bulletX(Bullet b) {
		// frameIndex is clamped to the last point, so a bullet that has finished keeps its final
		// position.
		return b.XArray[Math.min(b.frameIndex, b.XArray.length - 1)];
	}

	private static int bulletY(Bullet b) {
		return b.YArray[Math.min(b.frameIndex, b.YArray.length - 1)];
	}

	public void update() {
		if (vibrate != 0) {
			vibrateFrame++;
			// The shake stops on the 16th update after it starts.
			if (vibrateFrame > 15) {
				vibrate = 0;
				vibrateFrame = 0;
			}
		}
		int tx;
		int ty;
		switch (state) {
		case 1: {
			Player p = FightManage.elements[playerIndex];
			if (p == null)
				return;
			tx = p.X;
			ty = p.Y;
			break;
		}
		case 2:
			tx = bulletX(bullet);
			ty = bulletY(bullet);
			break;
		case 3: {
			int n = FightDisplay.bullMNG.bullets.size();
			// When no bullets are left, the camera falls back to the stored bullet.
			if (n == 0) {
				tx = bulletX(bullet);
				ty = bulletY(bullet);
				break;
			}
			tx = 0;
			ty = 0;
			for (int i = 0; i < n; i++) {
				Bullet b = FightDisplay.bullMNG.bullets.get(i);
				tx += bulletX(b);
				ty += bulletY(b);
			}
			// Integer average of all bullet positions in world units.
			tx /= n;
			ty /= n;
			break;
		}
		case 4:
			tx = pointX;
			ty = pointY;
			break;
		default:
			return;
		}
		// Eases a quarter of the way each frame, at least 1 px.
		int wantX = tx * CCanvas.screenScale2 - CCanvas.width / 2;
		int wantY = ty * CCanvas.screenScale2 - CCanvas.height / 2;
		int stepX = (wantX - x) / 4;
		int stepY = (wantY - y) / 4;
		// A step that rounds to zero becomes 1 px toward the target; for example, a want of 103
		// from x = 100 gives 3 / 4 = 0, so the step is +1, and 140 gives +10.
		x += stepX != 0 ? stepX : Integer.signum(wantX - x);
		y += stepY != 0 ? stepY : Integer.signum(wantY - y);
		// The view may rise up to 1000 units above the map top, so high shots stay in view.
		initXY(0, MapManage.W, -1000, MapManage.H);
	}
}
