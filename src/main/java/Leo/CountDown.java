/*
 * Counts down whole seconds, driven by repeated update calls that move only when at least 1000 ms
 * of wall-clock time have passed. resetCount reloads the value set by setCountTime.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

public final class CountDown {
	public int second;
	private int countTime;
	public boolean startCount = true;
	private long lastTimeMillis = System.currentTimeMillis();

	public final boolean isCountTick() {
		long curTimeMillis = System.currentTimeMillis();
		if (curTimeMillis - lastTimeMillis >= 1000) {
			// Rereads the clock instead of adding 1000, so time beyond the second is dropped and
			// later ticks fall behind.
			lastTimeMillis = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public final void resetCount() {
		second = countTime;
		startCount = true;
	}

	public final void setCountTime(byte countTime) {
		this.countTime = countTime;
	}

	public final void update() {
		if (isCountTick() && startCount) {
			second--;
			// Past -10, every fifth second (-15, -20, ...) wakes threads waiting on
			// MessageHandler.obj.
			if (second < -10 && (second % 5) == 0) {
				synchronized (MessageHandler.obj) {
					MessageHandler.obj.notifyAll();
				}
			}
			if (CCanvas.display == CCanvas.fightDisplay) {
				// At zero in the fight screen, the current turn player's item choice is reset to
				// -1.
				if (second == 0) {
					if (FightManage.getPlayerLuot() != null
							&& FightManage.getPlayerLuot().itemUsed != -1) {
						FightManage.getPlayerLuot().itemUsed = -1;
					}
				}
			}
		}
	}
}
