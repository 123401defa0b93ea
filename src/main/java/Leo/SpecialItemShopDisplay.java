/*
 * Reuses the item shop screen for the special item list: entries come in through setItems, no
 * extra info rows are drawn, and a purchase sends the item id as a short with the quantity as a
 * byte.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

/**
 * Special item shop ("Đồ đặc biệt"): the item shop screen with the list the server sends through
 * setItems (ItemEntry with id, name, detail, giaXu, giaLuong and icon).
 */
public final class SpecialItemShopDisplay extends ItemShopDisplay {

	public SpecialItemShopDisplay() {
		shopTitle = GameString.doDacBiet();
	}

	public void setItems(Vector<ItemEntry> items) {
		setEntrys(items);
	}

	protected int drawInfo(Graphics g, ItemEntry e, int px, int py, int lh) {
		// Returning py unchanged adds no rows to the info panel.
		return py;
	}

	protected void send(ItemEntry e, byte currency, int quantity) {
		// id and quantity are narrowed, so values outside short or byte range wrap.
		MessageSender.gI().buySpecialItem(currency, (short) e.id, (byte) quantity);
	}
}
