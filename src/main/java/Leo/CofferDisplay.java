/*
 * Runs the coffer screen: a scrollable grid of equipment entries, where the user marks entries and
 * sends them. The grid uses the same list object as the equipment display. show must run first
 * because it binds that list, works out rowCount and maxScroll, and builds the buttons. keyAction
 * turns pointer input into dragging, flinging, long-press or tap selection. update applies a
 * pending selection one frame later, slows the fling and eases the drawn offset toward its target.
 * paint draws the grid shifted by that offset, plus an info panel for the entry loaded last. The
 * scroll fields are static, so every instance shares them.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import java.util.ArrayList;

public final class CofferDisplay extends CustomMapDisplay {
	public static int khungItemW = CCanvas.width / 2 - 20;
	public static int khungItemH = CCanvas.height - getHeight(transtabImage) * 2 - 20;
	public static int khungItemX = 5;
	/**
	 * Centres the item frame vertically in the area below task1Image, then raises it by half the
	 * height of xuImage.
	 */
	public static int khungItemY = getHeight(task1Image)
			+ (CCanvas.height - getHeight(task1Image)) / 2 - khungItemH / 2 - getHeight(xuImage) / 2;
	/**
	 * This is a y coordinate, not a height: the bottom edge of the visible grid. It is the frame
	 * bottom minus the button height, half of goc7Image2 and 8 px.
	 */
	private static int khungItemClipH = getHeight(task1Image)
			+ (CCanvas.height - getHeight(task1Image)) / 2 - khungItemH / 2 - getHeight(xuImage) / 2 + khungItemH - getHeight(buttonnImage)-getHeight(goc7Image2) / 2-8;
	private static int khungInfoW = CCanvas.width - khungItemW - 20;
	private static int khungInfoH = khungItemH - getHeight(buttonnImage);
	/**
	 * Centres the info panel in the space to the right of the item frame. For example, with a
	 * width of 320 and khungItemW 140, khungInfoW is 160 and x is 145 + (320 - 305) / 2 = 152.
	 */
	private static int khungInfoX = khungItemX
			+ khungItemW
			+ (CCanvas.width - (khungItemX + khungItemW + khungInfoW)) / 2;
	private static int khungInfoY = khungItemY;
	private static int itemW = khungImage.getWidth() + 10;
	private static int maxScroll;
	/**
	 * Despite its name, this is the number of columns per row: how many itemW cells fit in half
	 * the screen width minus 40.
	 */
	private static int nRowItem = (CCanvas.width / 2 - 40) / itemW;
	/**
	 * Centres the columns in the frame and adds half a cell, because icons are drawn around their
	 * centre point; getSelect adds back half the frame width to match.
	 */
	private static int itemAddX = (khungItemW - itemW * nRowItem) / 2
			+ itemW / 2;
	private static int itemAddY = khungImage.getHeight();
	/**
	 * scrollOffset is the offset that is drawn and dragged, and may overshoot the limits.
	 * scrollTarget stays within 0..maxScroll and the offset eases toward it. flingVelocity is in
	 * hundredths of a pixel per frame. scrollSpeed keeps the sub-pixel remainder between frames.
	 */
	private static int scrollOffset;
	private static int scrollTarget;
	private static int flingVelocity;
	private static int scrollSpeed;
	private static int scrollDiff;

	public ArrayList<EquipmentEntry> entries = new ArrayList<EquipmentEntry>();
	private int entryCount = 0;
	private LaserBullet laser = new LaserBullet(0, 1);

	/**
	 * Index into entries of the cursor cell, or -1 when nothing is under the cursor.
	 */
	int select;
	private String selectedName;
	int selectedCount;
	private String levelText;
	private String expiryText;

	private EquipmentEntry eqSelect;
	private boolean dragging;
	private int pressStartY;
	/**
	 * The last three pointer y samples, newest at index 0, used to estimate the fling speed on
	 * release.
	 */
	private int[] pointHistory = new int[3];
	/**
	 * Counts frames until update runs loadSelectedInfo and toggleSelect; keyAction sets it to 1.
	 */
	private int pendingSelectTimer;
	private boolean pressInArea;
	/**
	 * True when the press began while a fling was running, so that press only stops the fling and
	 * never selects.
	 */
	private boolean wasFlinging;
	private int holdFrames;
	private int rowCount;

	public CofferDisplay() {
		panelX = CCanvas.width / 2 - 52 - 1;
		panelY = (CCanvas.height - navButtonSize) / 2 - 60;
		panelPadding = 6;
		panelWidth = 238;
	}

	/**
	 * Row is (scrollTarget + pointY - khungItemY - 5) / itemW and column is the x offset / itemW.
	 * For example, with itemW 40 and 3 columns, a y offset of 85 and an x term of 50 give 2*3 + 1
	 * = 7. The result is clamped to the list, so an empty list returns -1.
	 */
	private int getSelect() {
		int selected = (scrollTarget + CCanvas.pointY - khungItemY - 5) / itemW
				* nRowItem
				+ (CCanvas.pointX - khungItemX - itemAddX + khungImage.getWidth()
						/ 2) / itemW;
		if (selected < 0) {
			selected = 0;
		}
		if (selected > entries.size() - 1) {
			selected = entries.size() - 1;
		}
		return selected;
	}

	/**
	 * Matches materials by id and equipment by dbKey, and changes only the first match. Stock at
	 * or below zero drops the entry from the shared list.
	 */
	public final void removeItem(int itemId, int quantity) {
		for (int i = 0; i < entries.size(); i++) {
			EquipmentEntry entry = entries.get(i);
			if (!entry.isMaterial) {
				if (entry.dbKey == itemId) {
					entry.quantity -= quantity;
					if (entry.quantity <= 0) {
						entry.quantity = 0;
						entries.remove(entry);
					}
					return;
				}
			} else if (entry.id == itemId) {
				entry.quantity -= quantity;
				if (entry.quantity <= 0) {
					entry.quantity = 0;
					entries.remove(entry);
				}
				return;
			}
		}
	}

	/**
	 * Confirming sends coffer action 2, shows a wait alert and clears every mark. Cancelling only
	 * closes the alert. Both choices move the cursor to index 0.
	 */
	public final void showConfirm(String msg) {
		CCanvas.alertSelect(msg, new ICommand() {
			@Override
			public void action() {
				MessageSender.gI().sendCofferAction((byte) 2, null, (short) -1, (byte) -1);
				CCanvas.alertNoButton(GameString.xincho());
				CCanvas.cofferDisplay.select = 0;
				CCanvas.cofferDisplay.clearSelection();
			}
		}, new ICommand() {
			@Override
			public void action() {
				CCanvas.destroyAlert();
				CCanvas.cofferDisplay.select = 0;
			}
		});
	}

	/**
	 * Linear search that returns the first entry with that dbKey, or null when there is none.
	 */
	public final EquipmentEntry findByDbKey(int dbKey) {
		EquipmentEntry equipmentEntry = null;
		for (int i = 0; i < entries.size(); i++) {
			equipmentEntry = entries.get(i);
			System.out.println("[fe] DB KEY E= " + equipmentEntry.dbKey);
			if (equipmentEntry.dbKey == dbKey) {
				return equipmentEntry;
			}
		}
		return null;
	}

	/**
	 * Flips the mark on the cursor entry and keeps selectedCount in step. It does nothing when
	 * there is no cursor or the list is empty.
	 */
	public final void toggleSelect() {
		if (select == -1 || entries.size() == 0) {
			return;
		}
		EquipmentEntry entry = entries.get(select);
		entry.isSelected = !entry.isSelected;
		if (entry.isSelected) {
			selectedCount++;
		} else {
			selectedCount--;
		}
	}

	public final void sendSelected() {
		if (entries.size() == 0) {
		} else {
			// Array sizes rely on selectedCount equalling the number of entries with isSelected set.
			int[] ids = new int[selectedCount];
			byte[] quantities = new byte[selectedCount];
			int idx = 0;
			for (int i = 0; i < entries.size(); i++) {
				EquipmentEntry entry = entries.get(i);
				if (entry.isSelected) {
					// materials go by id, equipment by dbKey (as in EquipmentDisplay and removeItem)
					ids[idx] = entry.isMaterial ? entry.id : entry.dbKey;
					// Quantities are cast to a byte, so values above 127 wrap.
					quantities[idx] = (byte) entry.selectedQuantity;
					idx++;
				}
			}
			for (int i = 0; i < ids.length; i++) {
				System.out.println("ind ind ind  :" + ids[i]);
			}
			// Action code 0, followed by the count, ids and quantities.
			MessageSender.gI().sendCofferItems((byte) 0, (byte) selectedCount, ids,
					quantities);
		}
	}

	public final void clearSelection() {
		for (int i = 0; i < entries.size(); i++) {
			entries.get(i).isSelected = false;
			entries.get(i).selectedQuantity = 0;
		}
		selectedCount = 0;
	}

	/**
	 * Caches the fields that paint shows. An index out of range keeps the previous values.
	 */
	public void loadSelectedInfo() {
		if (select != -1) {
			if (select < entries.size()) {
				eqSelect = entries.get(select);
				levelText = "Level :" + eqSelect.lvRequire;
				selectedName = eqSelect.name;
				expiryText = GameString.expiryDays()
						+ ": " + eqSelect.exDate;
				laser.frame = 0;
			}
		}
	}

	@Override
	public void keyAction() {
		// The title refreshes only while the last press was outside the grid.
		if (!pressInArea) {
			updateTitle();
		}
		if (CCanvas.isPointPress) {
			// The hit area stops 40 px above the frame bottom, leaving the send button out.
			if (CCanvas.isPointArea(khungItemX, khungItemY, khungItemW,
					khungItemH - 40)) {
				pressInArea = true;
			} else {
				pressInArea = false;
			}
			// A drag starts only when the press lands above that same line.
			if (!dragging && CCanvas.pointY < khungItemY + khungItemH - 40) {
				pointHistory[0] = CCanvas.pointY;
				pressStartY = CCanvas.pointY;
				dragging = true;
				wasFlinging = flingVelocity != 0;
			} else if (dragging && pressInArea) {
				holdFrames++;
				// Long press: once held for more than 5 frames without moving, and not while
				// stopping a fling, the cursor selects once. Setting pressStartY to -1000 stops
				// the check from matching again.
				if (holdFrames > 5) {
					if (pressStartY == CCanvas.pointY && !wasFlinging) {
						pressStartY = -1000;
						select = getSelect();
					}
				}
				int dragDelta = CCanvas.pointY - pointHistory[0];
				// Any movement drops the cursor, so a drag never selects.
				if (dragDelta != 0 && select != -1) {
					select = -1;
				}
				for (int i = pointHistory.length - 1; i > 0; i--) {
					pointHistory[i] = pointHistory[i - 1];
				}
				pointHistory[0] = CCanvas.pointY;
				// The target is clamped, but the drawn offset follows the finger at half speed
				// past either end, so it stretches and later eases back.
				scrollTarget -= dragDelta;

				if (scrollTarget < 0) {
					scrollTarget = 0;
				}
				if (scrollTarget > maxScroll) {
					scrollTarget = maxScroll;
				}
				int scrollDelta = dragDelta;
				if (scrollOffset < 0 || scrollOffset > maxScroll) {
					scrollDelta = dragDelta / 2;
				}
				scrollOffset -= scrollDelta;
			}
		}
		if (CCanvas.isPointRelease && dragging) {
			CCanvas.isPointRelease = false;
			// A tap is a release within 20 px of both the last sample and the press start. It
			// stops scrolling and selects the cell under the pointer; update then toggles it on
			// the next frame.
			if (Until.abs(CCanvas.pointY - pointHistory[0]) < 20
					&& Until.abs(CCanvas.pointY - pressStartY) < 20
					&& !wasFlinging) {
				flingVelocity = 0;
				scrollTarget = scrollOffset;
				pressStartY = -1000;
				if (pressInArea) {
					select = getSelect();
					pendingSelectTimer = 1;
				}
				holdFrames = 0;
			} else {
				if (select != -1 && holdFrames > 5) {
					holdFrames = 0;
					pendingSelectTimer = 1;
				} else if (select == -1) {
					// An overshoot springs back through the target. Otherwise the speed is pointY
					// - pointHistory[2], the movement over the last three frames. For example,
					// moving 15 px up gives -15, which makes flingVelocity 2000, so the target
					// advances 20 px on the first frame.
					if (scrollOffset < 0) {
						scrollTarget = 0;
					} else if (scrollOffset > maxScroll) {
						scrollTarget = maxScroll;
					} else {
						int velocity = CCanvas.pointY - pointHistory[0]
								+ (pointHistory[0] - pointHistory[1])
								+ (pointHistory[1] - pointHistory[2]);
						flingVelocity = -100 * (velocity > 10 ? 20
								: velocity < -10 ? -20 : 0);
					}
				}
			}
			dragging = false;
			holdFrames = 0;
			CCanvas.isPointRelease = false;
		}
	}

	@Override
	public void paint(Graphics g) {
		clearScreen(g);
		GameMenuDisplay.drawCloudsMid(g);
		drawTitleBar(g, khungItemX, khungItemY - 5, khungItemW, khungItemH + 5);
		drawTitLeBar2(g);
		if (entries.size() != 0) {
			// Clips to the grid, from khungItemY + 5 down to the bottom line khungItemClipH.
			g.setClip(khungItemX, khungItemY + 5, khungItemW, khungItemClipH
					- (khungItemY + 5));
			// Shifts the grid up by the scroll offset; the translate after the loop undoes it.
			g.translate(0, -scrollOffset);
			g.setColor(0xFFDB49);
			int row = 0;
			int col = 0;
			for (int i = 0; i < entries.size(); i++) {
				EquipmentEntry entry = entries.get(i);
				int itemX = itemW * col + khungItemX + itemAddX;
				int itemY = itemW * row + khungItemY + itemAddY;
				g.drawBitmap(khungImage, itemX, itemY, 3);
				// White focus marks a ticked entry and blue marks the cursor; an entry can show
				// both.
				if (entry.isSelected) {
					g.drawBitmap(focusWhiteImage, itemX, itemY, 3);
				}
				if (i == select) {
					g.drawBitmap(focusBlueImage, itemX, itemY, 3);
				}
				entry.drawIcon(g, itemX, itemY);
				col++;
				if (col == nRowItem) {
					col = 0;
					row++;
				}
			}
			g.setClip(0, 0, 2000, 2000);
			// Resets the clip and removes all translation, so the info panel is drawn in screen
			// coordinates.
			g.translate(0, -g.getTranslateY());
			g.setColor(0xFF07527D);
			g.fillRect(khungItemX + 13, khungItemClipH, khungItemW - 26, 2);
			drawTitleBar(g, khungInfoX, khungInfoY, khungInfoW, khungInfoH);
			int infoX = khungInfoX + 15;
			int infoY = khungInfoY + 10;
			CustomFont.font5.drawString(g,
					FightWaitDisplay.nvString[TerrainMidlet.myUser.nvUser]
							+ (selectedName == null ? "" : " :" + selectedName),
					infoX, infoY, 0);
			infoY += CustomFont.font5.getHeight() + 5;
			CustomFont.font5.drawString(g, expiryText, infoX, infoY, 0);
			infoY += CustomFont.font5.getHeight() + 5;
			CustomFont.font5.drawString(g, levelText, infoX, infoY, 0);
			infoY += CustomFont.font5.getHeight() + 5;
			g.setClip(0, 0, CCanvas.width, CCanvas.height);
			if (eqSelect != null) {
				// Five stat icons taken as vertical frames of itemImage, with each value and
				// percentage centred under its icon.
				for (int i = 0; i < 5; i++) {
					g.drawRegion(itemImage, 0, itemFrameH * i, itemW, itemFrameH, 0,
							khungInfoX + (itemW + 5) * i + 10,
							infoY, 0);
				}
				infoY += itemFrameH + 10;
				for (int i = 0; i < 5; i++) {
					// zero values are drawn in the dimmer font
					if (eqSelect.invAddNet[i] == 0) {
						CustomFont.font3.drawString(g, String.valueOf(eqSelect.invAddNet[i]),
								khungInfoX + itemW / 2 + (itemW + 5) * i,
								infoY, 2);
					} else {
						CustomFont.font5.drawString(g,
								String.valueOf(eqSelect.invAddNet[i]), khungInfoX
										+ itemW / 2 + (itemW + 5) * i, infoY, 2);
					}

					int percentY = infoY + CustomFont.font3.getHeight() + 10;
					if (eqSelect.percenAddnet[i] == 0) {
						CustomFont.font3.drawString(g, eqSelect.percenAddnet[i]
								+ "%", khungInfoX + itemW / 2 + (itemW + 5) * i,
								percentY, 2);
					} else {
						CustomFont.font5.drawString(g, eqSelect.percenAddnet[i]
								+ "%", khungInfoX + itemW / 2 + (itemW + 5) * i,
								percentY, 2);
					}
				}
			}
		} else {
			CustomFont.font1.drawString(g, "Ch\u01b0a c\u00f3 \u0111\u1ed3 trong r\u01b0\u01a1ng",
					khungItemX + khungItemW / 2, khungItemY + khungItemH / 2, 2);
		}
		drawXuLuongX(g, khungInfoX + khungInfoW - 5, khungInfoY + khungInfoH + 5);
		// Drawn last, so the base screen's buttons appear on top of the grid.
		super.paint(g);
	}

	@Override
	public void show() {
		super.show();
		
		title = "";
		needRepaint = false;
		EquipmentShopDisplay.scrollY = 0;
		entries = CCanvas.equipDisplay.entrys;
		// Ceiling division: 7 entries in 3 columns give 3 rows.
		rowCount = entries.size() / nRowItem;
		if (entries.size() % nRowItem != 0) {
			rowCount++;
		}
		select = -1;
		mid = new GameButton(GameString.chon(), new ICommand() {
			@Override
			public void action() {
				CCanvas.cofferDisplay.toggleSelect();
			}
		});
		buttons2[1] = new GameButton(GameString.send(), new ICommand() {
			@Override
			public void action() {
				CCanvas.cofferDisplay.sendSelected();
			}
		});
		buttons2[1].x = khungItemX + khungItemW / 2;
		buttons2[1].y = khungItemY + khungItemH - getHeight(goc7Image2) / 2;
		buttons2[0] = new GameButton(backImage, new ICommand() {
			@Override
			public void action() {
				// Going back clears the equipment display's coffer flag before returning to the
				// menu.
				CCanvas.equipDisplay.cofferOpen = false;
				CCanvas.gameMenuDisplay.show();
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = backBtnX;
		buttons2[0].y = backBtnY;
		right = buttons2[0];
		panelPadding = 6;
		panelWidth = 238;
		if (entries.size() == 0) {
		} else {
			loadSelectedInfo();
			// Total grid height minus the visible height, floored at 0 when everything fits. For
			// example, 3 rows of 40 minus 100 visible gives 20.
			maxScroll = rowCount * itemW
					- (khungItemClipH - (khungItemY + 10));
			if (maxScroll < 0) {
				maxScroll = 0;
			}
		}
	}

	@Override
	public void update() {
		super.update();
		// Read again every frame, so removals made through the equipment display show up here.
		entries = CCanvas.equipDisplay.entrys;
		entryCount = entries.size();

		if (entryCount != 0) {
			if (pendingSelectTimer > 0) {
				pendingSelectTimer--;
				if (pendingSelectTimer == 0) {
					loadSelectedInfo();
					toggleSelect();
				}
			}
			if (flingVelocity != 0 && !dragging) {
				// The target moves flingVelocity/100 px per frame, and the offset follows it while
				// in range. Speed drops by 10% each frame and stops below 1 px per frame: 2000
				// gives steps of 20, 18, 16, and so on.
				scrollTarget += flingVelocity / 100;
				if (scrollTarget < 0) {
					scrollTarget = 0;
				} else if (scrollTarget > maxScroll) {
					scrollTarget = maxScroll;
				} else {
					scrollOffset = scrollTarget;
				}
				flingVelocity = flingVelocity * 9 / 10;
				if (flingVelocity < 100 && flingVelocity > -100) {
					flingVelocity = 0;
				}
			}
			// ease the drawn offset toward the scroll target
			if (scrollOffset != scrollTarget && !dragging) {
				// Adds four times the gap to the speed and moves speed/16 px, keeping the low 4
				// bits as a remainder. Each frame covers about a quarter of the gap: a gap of 40
				// moves 10 px.
				scrollDiff = scrollTarget - scrollOffset << 2;
				scrollSpeed += scrollDiff;
				scrollOffset += scrollSpeed >> 4;
				scrollSpeed &= 0xf;
			}
		}
	}
}
