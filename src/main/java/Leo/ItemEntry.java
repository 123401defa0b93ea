/*
 * Holds the shop and stock data of one item and draws its icon. Fight items take their icon from a
 * shared vertical strip, where item id n is the nth square frame. Other items use a server-sent
 * bitmap. The static drawItemSelect paints the 8-slot fight loadout on the same cell images that
 * the shop grids use.
 */
package Leo;

import android.graphics.Bitmap;

/**
 * One shop item: a fight item (ids 0..35, icon = frame id of FightDisplay.itemImage, a vertical
 * strip of square frames) or, with icon set, a special or clan item. The server fills the data.
 */
public final class ItemEntry {
	public int id;
	/** stock the player owns */
	public int num;
	public boolean locked;
	public boolean unlimited;
	/** how many of the 8 fight slots hold this item; see ItemShopDisplay.countSelected */
	public int selectedCount;
	public int maxSelect = 1;
	public String name = "";
	public String detail = "";
	/** -1 = not sold for that currency */
	public int giaXu = -1;
	public int giaLuong = -1;
	/** icon sent by the server; null for fight items */
	public Bitmap icon;

	public ItemEntry() {
	}

	public ItemEntry(int id) {
		this.id = id;
	}

	/**
	 * Draws the icon of a fight item with its top-left corner at x, y.
	 */
	public static void draw(Graphics g, int itemId, int x, int y) {
		Bitmap img = FightDisplay.itemImage;
		if (img == null || itemId < 0) {
			return;
		}
		int s = img.getWidth();
		// The frame side is the strip's width, so a 24 px wide, 864 px tall strip has 36 frames;
		// id 36 needs 37 * 24 = 888 > 864 and is not drawn.
		if ((itemId + 1) * s > img.getHeight()) {
			return;
		}
		// The source region starts at y = itemId * s, and drawing stops silently when the strip is
		// missing or the id is negative.
		g.drawRegion(img, 0, itemId * s, s, s, 0, x, y, 0);
	}

	/** side of one fight-item icon */
	static int iconSize() {
		return CustomDisplay.getWidth(FightDisplay.itemImage);
	}

	/**
	 * Draws this entry's icon centred on cx, cy.
	 */
	public void drawIcon(Graphics g, int cx, int cy) {
		if (icon != null) {
			// An icon sent by the server takes precedence over the strip frame, and anchor 3 draws
			// it centred on cx, cy.
			g.drawBitmap(icon, cx, cy, 3);
		} else {
			int s = iconSize();
			draw(g, id, cx - s / 2, cy - s / 2);
		}
	}

	/**
	 * The 8 fight slots as 4 columns by 2 rows of khungImage cells, pitch khung + 2, top-left at x,
	 * y (the hit tests in FightDisplay and FightWaitDisplay use the same grid). A slot holds an
	 * item id, -2 (empty) or -1 (locked). curSlot (-1 = none) is highlighted.
	 */
	public static void drawItemSelect(Graphics g, int[] slots, int x, int y, int curSlot) {
		int cw = CustomDisplay.getWidth(CustomDisplay.khungImage);
		int ch = CustomDisplay.getHeight(CustomDisplay.khungImage);
		// Only the first 8 slots are drawn, however long the array is.
		for (int i = 0; i < slots.length && i < 8; i++) {
			// For a 30 px frame, slot 5 lies in column 1, row 1, so cx = x + 32 + 15 and cy = y +
			// 32 + 15.
			int cx = x + (i % 4) * (cw + 2) + cw / 2;
			int cy = y + (i / 4) * (ch + 2) + ch / 2;
			g.drawBitmap(CustomDisplay.khungImage, cx, cy, 3);
			if (i == curSlot && CustomDisplay.selectImage != null) {
				g.drawBitmap(CustomDisplay.selectImage, cx, cy, 3);
			}
			// Item ids are drawn from the strip, -1 gets the lock image, and -2 or any other
			// negative leaves the cell empty.
			if (slots[i] >= 0) {
				int s = iconSize();
				draw(g, slots[i], cx - s / 2, cy - s / 2);
			} else if (slots[i] == -1 && FightDisplay.lockImage != null) {
				g.drawBitmap(FightDisplay.lockImage, cx, cy, 3);
			}
		}
	}
}
