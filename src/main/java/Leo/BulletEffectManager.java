/*
 * Keeps the list of shot effects. The overloads choose the kind by signature: calls without a
 * speed make STILL entries and calls with a speed make MOVING ones, and addMovingEffect and
 * addParticle are aliases of the latter. Each entry is given this same list as its owner so that
 * it can take itself out.
 */
package Leo;

import java.util.ArrayList;

/**
 * The light effects of the fight screen (FightDisplay.bullEffMNG). FightDisplay calls update on
 * each entry and draw on the manager; entries take themselves out when done.
 */
public class BulletEffectManager {

	public ArrayList<BulletEffectEntry> effects = new ArrayList<BulletEffectEntry>();

	/** An effect that stays at (x, y): 0 trail/muzzle, 1, 4 ring, 5 dead smoke, 7, 11, 13, 15 exhaust, 19 smoke, 21, 22. */
	public void addEffect(int x, int y, byte type) {
		// The effects list is passed as owner, so the entry's own update removes it here.
		effects.add(new BulletEffectEntry(effects, BulletEffectEntry.STILL, type, x, y, 0, 0));
	}

	/** A piece thrown from (x, y) with speed (vx, vy) that falls: 2 dirt, 3 rock, 6/14 splashes, 8 fire, 9, 10, 20 spark. */
	public void addEffect(int x, int y, int vx, int vy, byte type) {
		effects.add(new BulletEffectEntry(effects, BulletEffectEntry.MOVING, type, x, y, vx, vy));
	}

	public void addMovingEffect(int x, int y, int vx, int vy, byte type) {
		addEffect(x, y, vx, vy, type);
	}

	public void addParticle(int x, int y, int vx, int vy, byte type) {
		addEffect(x, y, vx, vy, type);
	}

	public void addLineEffect(int x1, int y1, int x2, int y2, int type) {
		effects.add(BulletEffectEntry.line(effects, BulletEffectEntry.LINE, x1, y1, x2, y2, type));
	}

	public void addLaserEffect(int x1, int y1, int x2, int y2, int type) {
		effects.add(BulletEffectEntry.line(effects, BulletEffectEntry.LASER, x1, y1, x2, y2, type));
	}

	public void draw(Graphics g) {
		// The size is reread on every pass; drawing never removes entries.
		for (int i = 0; i < effects.size(); i++) {
			effects.get(i).draw(g);
		}
	}
}
