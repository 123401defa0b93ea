/*
 * Puts the new-message icon back on whatever screen is up by calling that screen's show2 again
 * whenever its icon slot is empty while messages are waiting.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * The new-message icon. state counts the messages not yet looked at; while it is not 0 every
 * screen shows the icon as its buttons2[9] (CustomDisplay.show2), and tapping it opens the inbox
 * and sets state back to 0. This box keeps the icon on the current screen.
 */
public final class MessageIconBox extends MiniDisplay {
	public int state;

	/** Registers once, and puts the icon on the screen that is up now. */
	@Override
	public void show() {
		if (!CCanvas.miniDisplays.contains(this)) {
			super.show();
		}
		CCanvas.display.show2();
	}

	/** Puts the icon back where a screen cleared its buttons. */
	@Override
	public void update() {
		// Only an empty slot triggers show2, so a screen that already shows the icon is not
		// rebuilt on every call, and while state is 0 nothing is done.
		if (state != 0 && CCanvas.display.buttons2[9] == null) {
			CCanvas.display.show2();
		}
	}

	/** The icon is drawn with the screen's buttons. */
	@Override
	public void paint(Graphics g) {
	}
}
