/*
 * Keeps the fight's shared static state: the Player array indexed by room slot, stored positions,
 * and the current turn in luot. initFight fills elements from the waiting room's users and gives
 * the turn to the first listed slot; setNextPlayer moves the turn when the server says so.
 * Positions arrive through setXY and are applied all at once by resetXY. The constructor allocates
 * xyPending, so it must run before setXY or resetXY.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * Shared fight state: the fighters indexed by server slot and whose turn it is. Only the server
 * decides the turn; setNextPlayer applies it.
 */
public final class FightManage {

	/** 8 room slots; the slots above them hold bosses and their parts. */
	public static int maxPlayer = 100;
	public static Player[] elements;
	public static int[] landX;
	public static int[] landY;
	public static int[] userIndex;
	/** Positions stored by setXY and applied by resetXY. */
	public static short[] X;
	public static short[] Y;
	private static boolean[] xyPending;
	public static byte luot;
	public static int bounceFrame;
	public static int bounceOffset;

	public FightManage() {
		luot = 0;
		xyPending = new boolean[maxPlayer];
	}

	/**
	 * Builds one Player per entry: idx holds the room slot (and element index), startX and startY
	 * the start position. Everybody but me is driven by the server (isAi), in training everybody is.
	 */
	public final void initFight(short[] idx, short[] startX, short[] startY) {
		for (int j = 0; j < idx.length; j++) {
			int slot = idx[j];
			User u = CCanvas.fightWaitDisplay.userVector.elementAt(slot);
			boolean isAi = FightDisplay.isLtap || slot != FightDisplay.myIndex;
			// Each fighter starts facing the middle of the map.
			int facing = startX[j] < MapManage.W / 2 ? 2 : 0;
			Player p = new Player(u.iddb, (byte) slot, startX[j], startY[j], isAi, facing,
					u.nvUser, u.nvEquip, u.hpMax);
			p.name = u.name;
			p.clanIcon = u.clanIcon;
			p.rankIcon = u.captionIndex;
			if (slot == FightDisplay.myIndex) {
				p.item = CCanvas.fightWaitDisplay.getItemSelectCopy();
			}
			elements[slot] = p;
		}
		// An empty idx leaves luot unchanged.
		if (idx.length > 0) {
			luot = (byte) idx[0];
		}
	}

	public static Player getPlayerLuot() {
		return elements[luot];
	}

	public static boolean isMyLuot() {
		return luot == FightDisplay.myIndex;
	}

	/**
	 * Turn start: only this player may act, with a fresh walk, item and force, and the countdown
	 * restarts.
	 */
	public static void setNextPlayer(byte index) {
		luot = index;
		// Clearing every flag first leaves at most one fighter, the new one, marked isLuot.
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null) {
				elements[i].isLuot = false;
			}
		}
		Player p = elements[index];
		if (p != null) {
			p.isLuot = true;
			p.buocDi = 0;
			p.itemUsed = -1;
			p.isUseItem = false;
			p.currForce = 0;
			p.currForce2 = 0;
			// A fighter in state 5 keeps that state; any other state is reset to 0 and its facing
			// recomputed.
			if (p.state != 5) {
				p.state = 0;
				p.updateFacing();
			}
		}
		Player.inputLocked = false;
		FightDisplay.countDownMNG.resetCount();
		FightDisplay.camRecMNG.moveToPlayer(index);
	}

	public static void flyTo(int index, short x, short y) {
		elements[index].flyTo(x, y);
	}

	public static void setXY(int index, short x, short y) {
		X[index] = x;
		Y[index] = y;
		xyPending[index] = true;
	}

	/**
	 * Moves every element with a stored position there and lets it drop to the ground.
	 */
	public static void resetXY() {
		// The loop runs over elements.length while indexing xyPending, so elements must not be
		// longer than maxPlayer. Each pending flag is cleared even when its slot has no player, so
		// that stored position is dropped.
		for (int i = 0; i < elements.length; i++) {
			if (xyPending[i] && elements[i] != null) {
				elements[i].X = X[i];
				elements[i].Y = Y[i];
				elements[i].setXY(X[i], Y[i]);
				elements[i].resetFall = true;
			}
			xyPending[i] = false;
		}
	}

	/**
	 * Returns the name of the first fighter with this iddb, or an empty string when none matches.
	 */
	public final String getPlayerName(int iddb) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null && elements[i].iddb == iddb) {
				return elements[i].name;
			}
		}
		return "";
	}
}
