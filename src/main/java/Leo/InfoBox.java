/*
 * Scrolls one broadcast line leftward across a dark strip at the top and drops it from
 * CCanvas.miniDisplays once it is fully off screen; init must precede show.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * The loudspeaker line: a broadcast text that runs once across a strip at the top of the screen,
 * then removes itself. A new text replaces the one running.
 */
public final class InfoBox extends MiniDisplay {
	private String text = "";
	private int textX;
	private int textW;

	public void init(String s) {
		text = s;
		// The width is measured once here so that update can tell when the tail of the text has
		// left the screen.
		textW = CustomFont.font5.stringWidth(s);
		textX = CCanvas.width;
	}

	@Override
	public void show() {
		// Calling show again while a text is running only restarts it through init and never adds
		// the box twice to miniDisplays.
		if (!CCanvas.miniDisplays.contains(this)) {
			super.show();
		}
	}

	@Override
	public void update() {
		// The text moves 3 px per frame, so on a 480 px screen a 200 px text is gone after (480 +
		// 200) / 3, about 227 frames.
		textX -= 3;
		if (textX + textW < 0) {
			CCanvas.miniDisplays.remove(this);
		}
	}

	@Override
	public void paint(Graphics g) {
		int h = CustomFont.font5.getHeight() + 4;
		g.setClip(0, 0, CCanvas.width, h);
		g.setColor(0x99000000);
		g.fillRect(0, 0, CCanvas.width, h);
		CustomFont.font5.drawString(g, text, textX, 2, 0);
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
	}
}
