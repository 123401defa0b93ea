/*
 * Owns the static table of 36 fight items shared by the waiting room, the fight and the picker,
 * and shows one shop screen whose entrys list is drawn as a grid. A tap picks a cell and onSelect
 * builds the buy button. Buying then runs as a chain of dialogs: askCurrency offers the priced
 * currencies, buy asks the quantity, and send posts the purchase. Subclasses change the list,
 * onSelect, drawInfo or send. Layout sizes are static and are computed from CCanvas size and
 * images when the class is initialised.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

/**
 * Fight item shop, laid out like EquipmentShopDisplay: a scrollable grid of icons on the left, the
 * selected item's name, price and details on the right, a "Mua" button asking xu or luong, the
 * player's money and a back button. It also keeps the 36 fight items the waiting room and the
 * fight read (index == item id). SpecialItemShopDisplay and TeamItemShopDisplay reuse the screen
 * with their own lists.
 */
public class ItemShopDisplay extends CustomMapDisplay {
	/**
	 * These layout values are read once at class initialisation, so CCanvas.width, height and the
	 * images must already be set by then.
	 */
	public static int khungItemW = CCanvas.width / 2 - 20;
	public static int khungItemH = CCanvas.height - getHeight(transtabImage) * 2 - 20;
	public static int khungItemX = 5;
	public static int khungItemY = getHeight(task1Image) + (CCanvas.height - getHeight(task1Image)) / 2 - khungItemH / 2 - getHeight(xuImage) / 2 - 5;
	/** cell pitch of the item grids (also FightWaitDisplay's picker) */
	public static int itemW = getWidth(khungImage) + 10;
	/**
	 * With khungItemW 220 and itemW 50, (220 - 20) / 50 gives 4 columns, and never fewer than 1.
	 */
	private static int nRowItem = Math.max(1, (khungItemW - 20) / itemW);
	/**
	 * This is the x of the first column's centre inside the frame: (220 - 200) / 2 + 25 = 35 with
	 * the numbers above.
	 */
	private static int itemAddX = (khungItemW - itemW * nRowItem) / 2 + itemW / 2;
	private static int listY = khungItemY + 10;
	private static int listH = khungItemH - 20 - getHeight(buttonnImage);
	private static int khungInfoX = khungItemX + khungItemW + 10;
	private static int khungInfoY = khungItemY;
	private static int khungInfoW = CCanvas.width - khungInfoX - 5;
	private static int khungInfoH = khungItemH - getHeight(xuImage) - 10;

	/**
	 * The static block fills every slot, so getItem(0..35) never returns null; ids outside 0..35
	 * throw.
	 */
	private static ItemEntry[] items = new ItemEntry[36];
	/** number of fight items the server defined (ids 0..nItemS-1); the picker shows these */
	public static int nItemS = items.length;

	static {
		for (int i = 0; i < items.length; i++) {
			items[i] = new ItemEntry(i);
		}
	}

	/** what this screen sells */
	public Vector<ItemEntry> entrys = new Vector<ItemEntry>();
	public int select = -1;
	protected String shopTitle = "";
	private int scrollY, maxScroll, pressY, lastY;
	private boolean dragging, moved;
	private String[] detailLines = new String[0];

	public ItemShopDisplay() {
		buttons2[0] = new GameButton(backImage, new ICommand() {
			public void action() {
				CCanvas.gameMenuDisplay.show();
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = backBtnX;
		buttons2[0].y = backBtnY;
		right = buttons2[0];
		shopTitle = GameString.muaVatPham();
	}

	public static ItemEntry getItem(int id) {
		return items[id];
	}

	public static int getNItemS() {
		return nItemS;
	}

	/**
	 * Puts the fight items that are for sale into the shop list.
	 */
	public static void initItems() {
		// Only ids below nItemS with a price in at least one currency are offered.
		Vector<ItemEntry> v = new Vector<ItemEntry>();
		for (int i = 0; i < nItemS; i++) {
			if (items[i].giaXu != -1 || items[i].giaLuong != -1) {
				v.addElement(items[i]);
			}
		}
		CCanvas.itemShopDisplay.setEntrys(v);
	}

	/**
	 * Sets each item's selectedCount to the number of slots holding it.
	 */
	public static void countSelected(int[] itemSelect) {
		// All counts are cleared first; slots {3, 3, -2, ...} then give item 3 a count of 2, and
		// negative slots are skipped.
		for (int i = 0; i < items.length; i++) {
			items[i].selectedCount = 0;
		}
		for (int i = 0; i < itemSelect.length; i++) {
			if (itemSelect[i] >= 0) {
				items[itemSelect[i]].selectedCount++;
			}
		}
	}

	/**
	 * Empties (-2) the slots whose item is now locked or used up; locked slots (-1) stay.
	 */
	public static int[] checkItemSelect(int[] itemSelect) {
		// The array is changed in place, and the same array is returned.
		for (int i = 0; i < itemSelect.length; i++) {
			if (itemSelect[i] >= 0) {
				ItemEntry e = items[itemSelect[i]];
				if (e.locked || (!e.unlimited && e.num <= 0)) {
					itemSelect[i] = -2;
				}
			}
		}
		return itemSelect;
	}

	public void setEntrys(Vector<ItemEntry> v) {
		entrys = v;
		select = -1;
		scrollY = 0;
		// The scroll limit is computed here, once per list: 10 entries in 4 columns are 3 rows, so
		// 3 * itemW - listH.
		int rows = (entrys.size() + nRowItem - 1) / nRowItem;
		maxScroll = Math.max(0, rows * itemW - listH);
		// The buy button is removed because the selection has just been reset.
		buttons2[1] = null;
	}

	protected ItemEntry getSelected() {
		return select >= 0 && select < entrys.size() ? entrys.elementAt(select) : null;
	}

	/**
	 * Tapping a cell selects it; subclasses may act on the selection here.
	 */
	protected void onSelect() {
		// Only called after keyAction has set select to a valid cell, so e is not null here.
		final ItemEntry e = getSelected();
		// The detail text is wrapped once per selection to the info panel width, not on every
		// paint.
		detailLines = CustomFont.font5.cutString(e.detail, khungInfoW - 20);
		GameButton buyButton = new GameButton("Mua", new ICommand() {
			public void action() {
				askCurrency(e);
			}
		});
		buyButton.x = khungItemX + khungItemW / 2;
		buyButton.y = khungItemY + khungItemH - getHeight(goc7Image2) / 2;
		buttons2[1] = buyButton;
	}

	/**
	 * Offers the xu and/or luong button, leaving out a currency whose price is -1.
	 */
	protected void askCurrency(final ItemEntry e) {
		GameButton xu = new GameButton(buttonnImage, buttonFImage, GameString.buyXu(), new ICommand() {
			public void action() {
				buy(e, (byte) 0);
			}
		});
		GameButton luong = new GameButton(buttonnImage, buttonFImage, GameString.buyLuong(), new ICommand() {
			public void action() {
				buy(e, (byte) 1);
			}
		});
		// When both prices are -1 no dialog opens at all.
		if (e.giaXu != -1 && e.giaLuong != -1) {
			EquipmentShopDisplay.alert("Chọn phương thức mua", xu, luong);
		} else if (e.giaXu != -1) {
			EquipmentShopDisplay.alert("Chọn phương thức mua", xu);
		} else if (e.giaLuong != -1) {
			EquipmentShopDisplay.alert("Chọn phương thức mua", luong);
		}
	}

	/**
	 * Asks how many to buy, then sends.
	 */
	protected void buy(final ItemEntry e, final byte currency) {
		CCanvas.textBox.init("Số lượng:", new ICommand() {
			public void action() {
				// Text that does not parse leaves n at 0, so nothing is sent; only a positive
				// count reaches send.
				int n = 0;
				try {
					n = Integer.parseInt(CCanvas.textBox.textField.getText().trim());
				} catch (NumberFormatException ex) {
				}
				if (n > 0) {
					CCanvas.alert(GameString.xincho());
					send(e, currency, n);
				}
			}
		}, new ICommand() {
			public void action() {
				CCanvas.destroyAlert();
			}
		}, 1);
		// The box opens with a count of 1 already filled in.
		CCanvas.textBox.textField.setText("1");
		CCanvas.textBox.show();
	}

	protected void send(ItemEntry e, byte currency, int quantity) {
		MessageSender.gI().buyItem(currency, (byte) e.id, (byte) quantity);
	}

	/**
	 * Each visit starts unscrolled with nothing selected and no buy button, but maxScroll is kept
	 * from the last setEntrys.
	 */
	public void show(CustomDisplay prev) {
		super.show(prev);
		title = "";
		scrollY = 0;
		select = -1;
		buttons2[1] = null;
	}

	public void keyAction() {
		if (CCanvas.isPointPress && CCanvas.isPointArea(khungItemX, listY, khungItemW, listH)) {
			if (!dragging) {
				dragging = true;
				moved = false;
				pressY = lastY = CCanvas.pointY;
			} else {
				// Unlike ItemManager, the offset is clamped while dragging, so the grid never
				// overscrolls.
				scrollY -= CCanvas.pointY - lastY;
				if (scrollY < 0) {
					scrollY = 0;
				}
				if (scrollY > maxScroll) {
					scrollY = maxScroll;
				}
				lastY = CCanvas.pointY;
				if (Until.abs(CCanvas.pointY - pressY) > 10) {
					moved = true;
				}
			}
		}
		if (CCanvas.isPointRelease && dragging) {
			dragging = false;
			if (!moved && CCanvas.isPointArea(khungItemX, listY, khungItemW, listH)) {
				// Cell centres lie at itemAddX + k * itemW, and adding itemW / 2 turns that into
				// cell edges. With itemAddX 35 and itemW 50, a tap 70 px into the frame gives (70
				// - 35 + 25) / 50 = column 1.
				int col = (CCanvas.pointX - khungItemX - itemAddX + itemW / 2) / itemW;
				int row = (scrollY + CCanvas.pointY - listY) / itemW;
				int s = row * nRowItem + col;
				if (col >= 0 && col < nRowItem && s >= 0 && s < entrys.size()) {
					select = s;
					onSelect();
				}
			}
		}
		// The grid is handled first; the base class then handles the buttons, so the back and buy
		// buttons still respond.
		super.keyAction();
	}

	protected void drawCell(Graphics g, ItemEntry e, int i, int x, int y) {
		g.drawBitmap(khungImage, x, y, 3);
		if (i == select) {
			g.drawBitmap(selectImage, x, y, 3);
		}
		e.drawIcon(g, x, y);
	}

	public void paint(Graphics g) {
		clearScreen(g);
		GameMenuDisplay.drawCloudsMid(g);
		drawTitleBar(g, khungItemX, khungItemY, khungItemW, khungItemH);
		drawTitLeBar2(g);
		CustomFont.font14.drawString(g, shopTitle, CCanvas.width / 2, getHeight(task1Image) / 2
				- CustomFont.font14.getHeight() / 2 - CustomFont.font14.getHeight() / 4, 2);
		g.setClip(khungItemX, listY, khungItemW, listH);
		g.translate(0, -scrollY);
		for (int i = 0; i < entrys.size(); i++) {
			int x = khungItemX + itemAddX + (i % nRowItem) * itemW;
			// Cells are centred, the first row half a pitch below listY; keyAction's row formula
			// uses the same origin.
			int y = listY + itemW / 2 + (i / nRowItem) * itemW;
			drawCell(g, entrys.elementAt(i), i, x, y);
		}
		g.translate(0, -g.getTranslateY());
		g.setClip(0, 0, 2000, 2000);
		drawTitleBar(g, khungInfoX, khungInfoY, khungInfoW, khungInfoH);
		ItemEntry e = getSelected();
		if (e != null) {
			int px = khungInfoX + getWidth(goc4Image2) / 2 + 5;
			int py = khungInfoY + getHeight(goc4Image2) / 2;
			int lh = CustomFont.font5.getHeight() + 5;
			CustomFont.font5.drawString(g, e.name, px, py, 0);
			py += lh;
			// The joining "-" appears only when both prices exist, and a currency priced -1 is
			// left out.
			CustomFont.font5.drawString(g, GameString.gia() + ": " + (e.giaXu == -1 ? "" : e.giaXu + GameString.xu())
					+ (e.giaXu != -1 && e.giaLuong != -1 ? "-" : "") + (e.giaLuong == -1 ? "" : e.giaLuong + GameString.luong()), px, py, 0);
			py += lh;
			// drawInfo returns the next y, so subclasses can add or drop lines and the detail text
			// still follows.
			py = drawInfo(g, e, px, py, lh);
			for (int i = 0; i < detailLines.length; i++) {
				CustomFont.font3.drawString(g, detailLines[i], px, py, 0);
				py += CustomFont.font3.getHeight() + 2;
			}
		}
		drawXuLuongX(g, khungInfoX + khungInfoW - 5, khungInfoY + khungInfoH + 5);
		super.paint(g);
	}

	/**
	 * Extra lines under the price; the fight shop shows the stock.
	 */
	protected int drawInfo(Graphics g, ItemEntry e, int px, int py, int lh) {
		CustomFont.font5.drawString(g, "Số lượng: " + e.num, px, py, 0);
		return py + lh;
	}

	public void update() {
		super.update();
		// The right soft button is dropped while a box is open and restored once it closes.
		if (CCanvas.activeBox != null) {
			right = null;
		} else {
			right = buttons2[0];
		}
	}
}
