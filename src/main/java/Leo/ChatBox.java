/*
 * init wraps the text to 120 × screenScale px, sizes the bubble from its longest line and its line
 * count, sets draw and registers the bubble through show. update counts frames down each tick.
 * paint draws only while the fight waiting room is the current screen, clamping the body onscreen
 * while the tail stays at x.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * A chat bubble over a player's frame in the waiting room. init registers it as a mini display;
 * it removes itself after its frames run out, or as soon as a screen clears ChatBox.draw.
 */
public final class ChatBox extends MiniDisplay {
	/** false hides and drops every bubble; init sets it again */
	public static boolean draw;
	private int frames, x, y, w, h;
	private String[] lines;

	/**
	 * x, y is the point the bubble's tail touches; the bubble sits above it.
	 */
	public void init(int frames, int x, int y, String text) {
		this.frames = frames;
		this.x = x;
		this.y = y;
		lines = CustomFont.font5.cutString(text, (int) (120 * CCanvas.screenScale));
		w = 0;
		for (int i = 0; i < lines.length; i++) {
			w = Math.max(w, CustomFont.font5.stringWidth(lines[i]));
		}
		// 5 px of padding on each side.
		w += 10;
		// Each line takes the font height plus 2 px, with 8 px added for the top and bottom
		// margins.
		h = lines.length * (CustomFont.font5.getHeight() + 2) + 8;
		draw = true;
		show();
	}

	public void update() {
		// Frames are spent first, then the bubble is removed at zero or as soon as draw is false.
		if (--frames <= 0 || !draw) {
			CCanvas.miniDisplays.remove(this);
		}
	}

	public void paint(Graphics g) {
		if (!draw || CCanvas.display != CCanvas.fightWaitDisplay) {
			return;
		}
		// The body is kept at least 2 px from both screen edges; the tail still points at x.
		int bx = Math.max(2, Math.min(x - w / 2, CCanvas.width - w - 2));
		int by = y - h - 6;
		// The clip is reset to the full screen, so the bubble may draw outside the caller's clip.
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
		g.setColor(0xFF000000);
		g.fillRoundRect(bx - 1, by - 1, w + 2, h + 2, 8, 8);
		g.fillRect(x - 4, y - 7, 8, 7);
		g.setColor(0xFFFFFFFF);
		g.fillRoundRect(bx, by, w, h, 8, 8);
		g.fillRect(x - 3, y - 7, 6, 6);
		int ty = by + 4;
		for (int i = 0; i < lines.length; i++) {
			CustomFont.font5.drawString(g, lines[i], bx + w / 2, ty, 2);
			ty += CustomFont.font5.getHeight() + 2;
		}
	}
}
