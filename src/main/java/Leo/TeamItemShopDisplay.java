/*
 * Reuses the item shop screen for clan items. Tapping an item builds a pop-up menu with one buy
 * button per currency the item has a price in. The chosen button closes the menu, shows a waiting
 * alert and sends a one-item purchase. isSelected keeps the tapped cell highlighted while that
 * menu is open.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

/**
 * Clan item shop: the item shop screen with the list the server sends through setItems. Tapping
 * an item opens a menu of the currencies it is sold for; the purchase is paid from the clan's
 * funds, one item at a time.
 */
public final class TeamItemShopDisplay extends ItemShopDisplay {
	/** set while the buy menu for the tapped item is open; MenuManager clears it */
	public boolean isSelected;

	public TeamItemShopDisplay() {
		shopTitle = GameString.bietDoi();
	}

	public void setItems(Vector<ItemEntry> items) {
		setEntrys(items);
	}

	protected void onSelect() {
		super.onSelect();
		buttons2[1] = null;
		final ItemEntry e = getSelected();
		Vector<GameButton> menu = new Vector<GameButton>();
		// A price of -1 means the item is not sold for that currency, so no button is added.
		if (e.giaXu != -1) {
			menu.addElement(new GameButton(GameString.buyXu(), new ICommand() {
				public void action() {
					CCanvas.menuMNG.show = false;
					buy(e, (byte) 0);
				}
			}));
		}
		if (e.giaLuong != -1) {
			menu.addElement(new GameButton(GameString.buyLuong(), new ICommand() {
				public void action() {
					CCanvas.menuMNG.show = false;
					buy(e, (byte) 1);
				}
			}));
		}
		// When neither price is set, no menu opens and isSelected keeps its old value.
		if (menu.size() > 0) {
			isSelected = true;
			CCanvas.menuMNG.setMenu2(menu);
		}
	}

	protected void buy(ItemEntry e, byte currency) {
		// The alert goes up before the request is sent; quantity is always 1 from here.
		CCanvas.alert(GameString.xincho());
		send(e, currency, 1);
	}

	protected void drawCell(Graphics g, ItemEntry e, int i, int x, int y) {
		super.drawCell(g, e, i, x, y);
		// The focus frame is drawn over the selected cell only while the buy menu is open.
		if (isSelected && i == select) {
			g.drawBitmap(focusWhiteImage, x, y, 3);
		}
	}

	protected int drawInfo(Graphics g, ItemEntry e, int px, int py, int lh) {
		return py;
	}

	protected void send(ItemEntry e, byte currency, int quantity) {
		// The item id is narrowed to a byte, and the quantity argument is not sent.
		MessageSender.gI().buyTeamItem(currency, (byte) e.id);
	}
}
