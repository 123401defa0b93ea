/*
 * Each entry picks its image from its kind and type, fixes its lifetime in ticks and its ticks per
 * frame in the constructor, and then counts ticks in update until it removes itself from the owner
 * list. Moving pieces fall one unit faster each tick, and some smokes creep upward. draw scales
 * world units by screenScale2: lines and lasers become bundles of parallel lines, type 4 becomes a
 * widening ring, and every other entry draws one square frame cut from its vertical strip.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One light effect of a shot (smoke puff, debris, spark, laser line), in world units. It lives in
 * BulletEffectManager.effects and takes itself out when its time is up. CCanvas loads the shared
 * images; each is a strip of square frames stacked vertically (luaIcon: 4 frames).
 */
public class BulletEffectEntry {

	public static Bitmap smokeImage, smoke2Image, longgaImage, blackSmokeImage, blueSmokeImage, chuotBayImage,
			gatruilongImage, waterImage, locXoayImage, laCayImage, blueSmoke2Image, laCay2Image, khoiImage,
			smokeFireImage, luaIcon, rock1Image, rock2Image, cobayImage, starImage, locXoay2Image;

	/** kinds of motion */
	static final byte STILL = 0, MOVING = 1, LINE = 2, LASER = 3;

	/**
	 * The list the entry removes itself from; the manager passes its own effects list, so removal
	 * takes the entry off the screen.
	 */
	private final ArrayList<BulletEffectEntry> owner;
	private final byte kind;
	public int type;
	public int x, y, vx, vy;
	private int x2, y2;
	private int tick;
	/**
	 * Ticks until removal.
	 */
	private final int life;
	private final int ticksPerFrame;
	private final Bitmap img;

	BulletEffectEntry(ArrayList<BulletEffectEntry> owner, byte kind, int type, int x, int y, int vx, int vy) {
		this.owner = owner;
		this.kind = kind;
		this.type = type;
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		img = imageOf(kind, type);
		if (kind == LINE || kind == LASER) {
			ticksPerFrame = 1;
			life = kind == LASER ? 8 : 10;
		} else if (kind == MOVING) {
			ticksPerFrame = 2;
			life = 40;
		} else {
			// trails and muzzle puffs are short, the smoke of a dead player lingers
			ticksPerFrame = type == 5 || type == 22 ? 4 : 2;
			// Other still effects play through their strip exactly once; for example, a 20×80
			// strip has 4 frames, which at 2 ticks per frame gives 8 ticks.
			life = type == 4 ? 8 : ticksPerFrame * frames(img);
		}
	}

	private static Bitmap imageOf(byte kind, int type) {
		if (kind == MOVING) {
			switch (type) {
			case 2:
				return rock2Image;
			case 3:
			case 14:
				return rock1Image;
			case 6:
			case 8:
				return luaIcon;
			case 9:
				return chuotBayImage;
			case 10:
				return longgaImage;
			case 20:
				return starImage;
			default:
				return laCayImage;
			}
		}
		// Still, line and laser kinds use this table, though lines and lasers never draw the
		// image.
		switch (type) {
		case 0:
			return smoke2Image;
		case 1:
			return blueSmoke2Image;
		case 5:
		case 22:
			return blackSmokeImage;
		case 7:
			return blueSmokeImage;
		case 11:
			return starImage;
		case 13:
			return blueSmoke2Image;
		case 15:
			return smokeFireImage;
		case 19:
			return khoiImage;
		case 21:
			return smokeImage;
		default:
			return smokeImage;
		}
	}

	private static int frames(Bitmap b) {
		// The frame count is the strip's height divided by its width, never below 1; a null or
		// zero-width image counts as one frame.
		return b == null || b.getWidth() == 0 ? 1 : Math.max(1, b.getHeight() / b.getWidth());
	}

	/**
	 * Main direction of the move from (x1, y1) to (x2, y2): 0 left, 1 right, 2 up, 3 down. A move
	 * that is as wide as it is tall counts as horizontal.
	 */
	public static int getDirection(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// For example, dx = 3 and dy = -3 is a tie and returns 1.
		if (Math.abs(dx) >= Math.abs(dy)) {
			return dx < 0 ? 0 : 1;
		}
		return dy < 0 ? 2 : 3;
	}

	public void update() {
		tick++;
		if (kind == MOVING) {
			// thrown pieces fall under gravity
			x += vx;
			y += vy;
			vy++;
		} else if (kind == STILL && (type == 5 || type == 19 || type == 15)) {
			// smoke drifts up
			if (tick % 2 == 0) {
				y--;
			}
		}
		// Pieces that fall more than 100 units below the map height are also dropped.
		if (tick >= life || y > MapManage.H + 100) {
			owner.remove(this);
		}
	}

	public void draw(Graphics g) {
		int s = CCanvas.screenScale2;
		if (kind == LINE || kind == LASER) {
			int w = kind == LASER ? 6 : 2;
			for (int d = 0; d < w; d++) {
				g.setColor(d == w / 2 ? 0xffffffff : kind == LASER ? 0xff59bbbb : 0xffffff66);
				// w lines side by side, shifted one unit apart horizontally; the middle one is
				// white.
				g.drawLine((x - w / 2 + d) * s, y * s, (x2 - w / 2 + d) * s, y2 * s);
			}
			return;
		}
		if (kind == STILL && type == 4) {
			// a ring that widens with every tick
			int r = (6 + tick * 3) * s;
			g.setColor(0xffffffff);
			g.drawArc(x * s - r, y * s - r, 2 * r, 2 * r, 0, 360);
			return;
		}
		if (img == null) {
			return;
		}
		int w = img.getWidth();
		int n = frames(img);
		int f = (tick / ticksPerFrame) % n;
		// The source is the w×w square at f*w down the strip; leftward pieces (vx < 0) use
		// transform 2.
		g.drawRegion(img, 0, f * w, w, w, vx < 0 ? 2 : 0, x * s, y * s, Graphics.VCENTER | Graphics.HCENTER);
	}

	/** A line effect from (x1, y1) to (x2, y2). */
	static BulletEffectEntry line(ArrayList<BulletEffectEntry> owner, byte kind, int x1, int y1, int x2, int y2, int type) {
		// Built with zero speed; the end point is set after construction.
		BulletEffectEntry e = new BulletEffectEntry(owner, kind, type, x1, y1, 0, 0);
		e.x2 = x2;
		e.y2 = y2;
		return e;
	}
}
