/*
 * The constructor picks the image, ticks per frame and lifetime from the type, then adds the
 * effect to FightDisplay.effShowerVector itself. update counts ticks and removes the effect at its
 * lifetime. draw works in world units scaled by screenScale2: types 3, 4, 5 and 14 draw shapes or
 * icons, and the rest play one square frame of a vertical strip. initImage must run before effects
 * that use exImage. When a player index is set, draw reads that player's current position every
 * frame.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

/**
 * A short visual effect at a world position. Creating one is enough: it adds itself to
 * FightDisplay.effShowerVector, whose owner calls update and draw, and it removes itself when its
 * time is up. Types: 0 blast, 1 big puff, 2 water splash, 3 item-use marker, 4 aura, 5 item icon,
 * 7 atomic blast, 8 sparkle, 9 laser impact, 10 electric sparkle, 12 smoke blast, 14 flash,
 * 15 glow. Types 3, 4 and 5 follow the player they belong to.
 */
public class Effect {

	/** bomb, 2 frames stacked vertically */
	public static Bitmap thuocNoImage;
	/** ice over a frozen player */
	public static Bitmap dongBangImage;
	private static Bitmap exImage;

	private int x, y;
	private final byte type;
	private byte playerIndex = -1;
	private byte itemId = -1;
	private int tick;
	private int life;
	/**
	 * Frames advance every 2 ticks unless a type sets otherwise.
	 */
	private int ticksPerFrame = 2;
	private Bitmap img;

	public static void initImage() {
		thuocNoImage = GameResource.getBitmap("thuocno");
		dongBangImage = GameResource.getBitmap("dongbang");
		exImage = new TeamImage("effect").getBitmap("ex3");
	}

	public Effect(int x, int y, byte type) {
		this.x = x;
		this.y = y;
		this.type = type;
		switch (type) {
		case 1:
			img = BulletEffectEntry.smokeImage;
			ticksPerFrame = 3;
			break;
		case 2:
			img = BulletEffectEntry.waterImage;
			break;
		case 3:
			// Types 3, 4, 5 and 14 draw without a strip, so they get fixed lifetimes.
			life = 16;
			break;
		case 4:
			life = 20;
			break;
		case 5:
			life = 30;
			break;
		case 7:
			img = exImage;
			ticksPerFrame = 3;
			break;
		case 8:
			img = BulletEffectEntry.starImage;
			break;
		case 9:
			img = BulletEffectEntry.blueSmokeImage;
			break;
		case 10:
			img = BulletEffectEntry.blueSmoke2Image;
			break;
		case 12:
			img = BulletEffectEntry.khoiImage;
			ticksPerFrame = 3;
			break;
		case 14:
			life = 10;
			break;
		case 15:
			img = BulletEffectEntry.smokeFireImage;
			ticksPerFrame = 3;
			break;
		default:
			img = exImage;
			break;
		}
		// An unset life means one pass through the strip; for example, 6 frames at 3 ticks each
		// give 18 ticks, and a missing image gives 1 frame.
		if (life == 0) {
			life = ticksPerFrame * frames(img);
		}
		FightDisplay.effShowerVector.addElement(this);
	}

	public Effect(int x, int y, byte type, byte playerIndex, byte itemId) {
		// The chained constructor has already registered the effect; the player and item are set
		// after that.
		this(x, y, type);
		this.playerIndex = playerIndex;
		this.itemId = itemId;
	}

	private static int frames(Bitmap b) {
		return b == null || b.getWidth() == 0 ? 1 : Math.max(1, b.getHeight() / b.getWidth());
	}

	public void update() {
		tick++;
		if (tick >= life) {
			FightDisplay.effShowerVector.removeElement(this);
		}
	}

	public void draw(Graphics g) {
		int s = CCanvas.screenScale2;
		int px = x;
		int py = y;
		// effects of a player stay on that player
		if (playerIndex >= 0 && FightManage.elements != null && playerIndex < FightManage.elements.length
				&& FightManage.elements[playerIndex] != null) {
			Player p = FightManage.elements[playerIndex];
			px = p.X;
			// The aura is centred on p.Y; the other player effects use a point half a cell height
			// higher.
			py = type == 4 ? p.Y : p.Y - Player.cellHeight / 2;
		}
		switch (type) {
		case 3: {
			// four stars turning around the player
			Bitmap star = BulletEffectEntry.starImage;
			if (star == null) {
				return;
			}
			int w = star.getWidth();
			int f = (tick / 2) % frames(star);
			for (int i = 0; i < 4; i++) {
				// The four stars sit 90° apart and turn 20° per tick at a radius of 14 units; the
				// sine is subtracted, so y runs upward.
				int a = tick * 20 + i * 90;
				int r = 14;
				g.drawRegion(star, 0, f * w, w, w, 0, (px + (Until.cos(a) * r >> 10)) * s,
						(py - (Until.sin(a) * r >> 10)) * s, Graphics.VCENTER | Graphics.HCENTER);
			}
			return;
		}
		case 4: {
			// a pulsing ring around the body
			int r = (16 + (tick % 4)) * s;
			g.setColor(0xff59bbbb);
			g.drawArc(px * s - r, (py - 12) * s - r, 2 * r, 2 * r, 0, 360);
			g.setColor(0xffffffff);
			// A white ring drawn one scaled unit inside the coloured one.
			g.drawArc(px * s - r + s, (py - 12) * s - r + s, 2 * r - 2 * s, 2 * r - 2 * s, 0, 360);
			return;
		}
		case 5: {
			// the item icon rises above the head
			int size = FightDisplay.itemImage == null ? 0 : FightDisplay.itemImage.getWidth();
			// The icon rises one unit every two ticks, starting 30 units above the point, centred
			// using itemImage's width.
			ItemEntry.draw(g, itemId, px * s - size / 2, (py - 30 - tick / 2) * s - size / 2);
			return;
		}
		case 14: {
			// The flash ring grows 6 units per tick, with an inner ring at half its size.
			int r = (4 + tick * 6) * s;
			g.setColor(0xffffffff);
			g.drawArc(px * s - r, py * s - r, 2 * r, 2 * r, 0, 360);
			g.drawArc(px * s - r / 2, py * s - r / 2, r, r, 0, 360);
			return;
		}
		default:
			break;
		}
		if (img == null) {
			return;
		}
		int w = img.getWidth();
		// The frame index cycles through the strip, so an effect that outlives one pass starts
		// over.
		int f = (tick / ticksPerFrame) % frames(img);
		g.drawRegion(img, 0, f * w, w, w, 0, px * s, py * s, Graphics.VCENTER | Graphics.HCENTER);
	}
}
