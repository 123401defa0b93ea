/*
 * Keeps its own scroll offset and drag state, and is driven once per frame by keyAction, update
 * and then draw. keyAction tells a tap from a drag by the distance moved since the press. A tap
 * maps the touch point to a cell index through the same pitch and scroll that draw uses. Item data
 * comes from ItemShopDisplay's static table, indexed through ids. Only the first getNItemS()
 * entries of ids are reachable.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

/**
 * The waiting room's item picker: a scrollable grid of fight items (pitch ItemShopDisplay.itemW,
 * nRow per row) whose first cell has its top-left corner at x, y, shown in a w x h area with the
 * highlighted item's name and stock below. A tap highlights a cell; a tap on the highlighted cell
 * puts it into the chosen slot through FightWaitDisplay.selectItemBtn.
 */
public final class ItemManager {
	private int[] ids;
	private int nRow, x, y, w, h;
	public int select;
	private int scrollY, pressY, lastY;
	private boolean dragging, moved;

	public ItemManager(int[] ids, int nRow, int x, int y, int w, int h) {
		this.ids = ids;
		// At least one column, so the row and column arithmetic never divides by zero.
		this.nRow = Math.max(1, nRow);
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * With 36 items, nRow 6, pitch 40 and h 200: 6 rows give 240 - 200 = 40 px of scroll; lists
	 * shorter than h give 0.
	 */
	private int maxScroll() {
		int n = Math.min(ItemShopDisplay.getNItemS(), ids.length);
		int rows = (n + nRow - 1) / nRow;
		return Math.max(0, rows * ItemShopDisplay.itemW - h);
	}

	public void update() {
		// The offset is only clamped once the finger is up, so a drag can overshoot and then snaps
		// back inside 0..maxScroll.
		if (!dragging) {
			if (scrollY < 0) {
				scrollY = 0;
			}
			if (scrollY > maxScroll()) {
				scrollY = maxScroll();
			}
		}
	}

	public void keyAction() {
		int pitch = ItemShopDisplay.itemW;
		if (CCanvas.isPointPress) {
			if (!dragging) {
				dragging = true;
				moved = false;
				pressY = lastY = CCanvas.pointY;
			} else {
				// Each frame of a held press scrolls by the finger's movement since the previous
				// frame; the 10 px test against the press point marks it as a drag so the release
				// is not taken as a tap.
				scrollY -= CCanvas.pointY - lastY;
				lastY = CCanvas.pointY;
				if (Until.abs(CCanvas.pointY - pressY) > 10) {
					moved = true;
				}
			}
		}
		if (CCanvas.isPointRelease && dragging) {
			dragging = false;
			if (!moved && CCanvas.pointY >= y && CCanvas.pointY < y + h) {
				// pointX >= x is tested below because integer division rounds toward zero, so a
				// point just left of x would still give column 0.
				int col = (CCanvas.pointX - x) / pitch;
				// Adding scrollY turns the screen y into content y; e.g. scroll 40, pitch 40, nRow
				// 6, tap 50 px below y in column 2 gives row 2, item 14.
				int s = ((scrollY + CCanvas.pointY - y) / pitch) * nRow + col;
				if (CCanvas.pointX >= x && col < nRow && s < Math.min(ItemShopDisplay.getNItemS(), ids.length)) {
					if (s == select) {
						// A second tap on the cell already highlighted runs the waiting room's
						// select button, the same as pressing it.
						CCanvas.fightWaitDisplay.selectItemBtn.command.action();
					} else {
						select = s;
					}
				}
			}
		}
	}

	/**
	 * Draws the first n items.
	 */
	public void draw(Graphics g, int n) {
		int pitch = ItemShopDisplay.itemW;
		int kw = CustomDisplay.getWidth(CustomDisplay.khungImage);
		int kh = CustomDisplay.getHeight(CustomDisplay.khungImage);
		n = Math.min(n, ids.length);
		// The clip starts 5 px left of x, and the translate shifts the rows by the scroll offset;
		// both are undone after the loop.
		g.setClip(x - 5, y, w, h);
		g.translate(0, -scrollY);
		for (int i = 0; i < n; i++) {
			int cx = x + (i % nRow) * pitch + kw / 2;
			int cy = y + (i / nRow) * pitch + kh / 2;
			ItemEntry e = ItemShopDisplay.getItem(ids[i]);
			g.drawBitmap(CustomDisplay.khungImage, cx, cy, 3);
			if (i == select) {
				g.drawBitmap(CustomDisplay.selectImage, cx, cy, 3);
			}
			e.drawIcon(g, cx, cy);
			if (e.locked) {
				g.drawBitmap(FightDisplay.lockImage, cx, cy, 3);
			} else {
				// Locked items show the lock instead of a count; unlimited ones show ∞ at the
				// cell's bottom-right corner.
				CustomFont.font7.drawString(g, e.unlimited ? "∞" : String.valueOf(e.num), cx + kw / 2 - 2,
						cy + kh / 2 - CustomFont.font7.getHeight(), 1);
			}
		}
		// Translating by minus the current translation returns the origin to 0, and the 2000 x
		// 2000 clip lifts the list clip for the label below.
		g.translate(0, -g.getTranslateY());
		g.setClip(0, 0, 2000, 2000);
		// The caption is drawn below the area only while the highlighted index lies among the
		// drawn items.
		if (select >= 0 && select < n) {
			ItemEntry e = ItemShopDisplay.getItem(ids[select]);
			CustomFont.font2.drawString(g, e.name + " (" + (e.unlimited ? "∞" : String.valueOf(e.num)) + ")",
					x, y + h + 5, 0);
		}
	}
}
