/*
 * Keeps the inbox as a vector with the newest entry at index 0 and draws it as a scrollable list
 * of fixed-height rows. A short tap selects a row, and that row's menu opens a few updates later.
 * keyAction handles dragging and tapping, update raises the menu of read, answer and delete
 * buttons, and paint clips and translates by scrollY. show records the calling screen and the
 * title it had, so the back button can restore both.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import java.util.Vector;

/**
 * The inbox: private messages, newest first. Tapping a row opens a menu to read, answer or remove
 * it; back returns to the screen it was opened from.
 */
public final class MessageDisplay extends CustomMapDisplay {
	private static int khungX = 5;
	private static int khungY = getHeight(task1Image) + 5;
	private static int khungW = CCanvas.width - 10;
	private static int khungH = CCanvas.height - 45 - getHeight(task1Image);
	/**
	 * itemH is two font lines plus 15 pixels. Scrolling, tap hit-testing and painting all assume
	 * this fixed row height.
	 */
	private static int itemH = CustomFont.font3.getHeight() + CustomFont.font5.getHeight() + 15;

	private Vector<MessageEntry> entrys = new Vector<MessageEntry>();
	public int select = -1;
	/** True while the selected row's menu is up; MenuManager clears it. */
	public boolean isSelected;
	private CustomDisplay backTo;
	private String backTitle;
	private CustomMapDisplay backTitleOwner;
	private GameButton readBtn, answerBtn, deleteBtn;
	private int scrollY, maxScroll, pressStartY, lastY, menuDelay;
	private boolean pressing, moved;

	public MessageDisplay() {
		// Back restores the title and its owner saved by show, then returns to the caller. When
		// show was given null it goes to the game menu instead.
		buttons2[0] = new GameButton(backImage, new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				title = backTitle;
				titleOwner = backTitleOwner;
				if (backTo != null) {
					backTo.show();
				} else {
					CCanvas.gameMenuDisplay.show();
				}
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = backBtnX;
		buttons2[0].y = backBtnY;
		right = buttons2[0];
		readBtn = new GameButton("Xem", new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				MessageEntry me = getSelected();
				if (me != null) {
					CCanvas.alert(me.name + ": " + me.content);
				}
			}
		});
		answerBtn = new GameButton(GameString.nhanTin(), new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				answer();
			}
		});
		deleteBtn = new GameButton("Xóa", new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				MessageEntry me = getSelected();
				if (me != null) {
					entrys.removeElement(me);
					select = -1;
					setMaxScroll();
				}
			}
		});
	}

	public void addMessage(MessageEntry me) {
		entrys.insertElementAt(me, 0);
		// keeps the same message selected
		if (select != -1) {
			select++;
		}
		setMaxScroll();
	}

	private void setMaxScroll() {
		// Content height minus visible height: 10 rows of 40 in a 300-pixel frame with a 20-pixel
		// corner image give 400 - 280 = 120.
		maxScroll = entrys.size() * itemH - (khungH - getHeight(goc7Image2));
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		if (scrollY > maxScroll) {
			scrollY = maxScroll;
		}
	}

	private MessageEntry getSelected() {
		return select >= 0 && select < entrys.size() ? entrys.elementAt(select) : null;
	}

	/** Same flow as a private message from the player list. */
	private void answer() {
		final MessageEntry me = getSelected();
		if (me == null) {
			return;
		}
		if (CCanvas.countMsg > 0) {
			CCanvas.alert(GameString.sendMssErr1());
			return;
		}
		CCanvas.textBox.init(GameString.sendTo() + me.name + ":", new ICommand() {
			@Override
			public void action() {
				String msg = CCanvas.textBox.textField.getText();
				if (msg.length() != 0) {
					MessageSender.gI().sendChat(me.iddb, msg);
					CCanvas.countMsg = 100; // frames (about 6 s) before the next private message
					CCanvas.alert(GameString.sendMssOk());
				}
			}
		}, new ICommand() {
			@Override
			public void action() {
				CCanvas.destroyAlert();
			}
		}, 0);
		CCanvas.textBox.show();
	}

	@Override
	public void show(CustomDisplay pre) {
		backTo = pre;
		select = -1;
		isSelected = false;
		scrollY = 0;
		setMaxScroll();
		// opening the inbox clears the new-message icon
		CCanvas.mssIconBox.state = 0;
		// the shared preDisplay is left alone, so the screen returned to keeps its own
		super.show();
		backTitle = title;
		backTitleOwner = titleOwner;
		title = GameString.tinNhan();
		titleOwner = this;
	}

	@Override
	public void keyAction() {
		if (!pressing) {
			updateTitle();
		}
		// A press starts a drag only inside the frame. Each later press frame moves the list by
		// the finger's change in y, clamped to 0..maxScroll.
		if (CCanvas.isPointPress) {
			if (!pressing) {
				if (CCanvas.isPointArea(khungX, khungY, khungW, khungH)) {
					pressing = true;
					moved = false;
					pressStartY = lastY = CCanvas.pointY;
				}
			} else {
				scrollY -= CCanvas.pointY - lastY;
				lastY = CCanvas.pointY;
				if (scrollY < 0) {
					scrollY = 0;
				}
				if (scrollY > maxScroll) {
					scrollY = maxScroll;
				}
				// Once the finger has travelled 20 pixels from where it went down, the release no
				// longer counts as a tap.
				if (Until.abs(CCanvas.pointY - pressStartY) >= 20) {
					moved = true;
				}
			}
		}
		if (CCanvas.isPointRelease && pressing) {
			CCanvas.isPointRelease = false;
			pressing = false;
			if (!moved) {
				// Maps the release point to a row in content coordinates. With scrollY 40, pointY
				// 150, khungY 50, a corner image 20 high and itemH 40: (40+150-50-10)/40 = 3.
				int row = (scrollY + CCanvas.pointY - khungY - getHeight(goc7Image2) / 2) / itemH;
				if (row >= 0 && row < entrys.size()) {
					select = row;
					isSelected = true;
					// The menu appears when update counts this down to zero, five updates after
					// the tap.
					menuDelay = 5;
				}
			}
		}
	}

	@Override
	public void update() {
		super.update();
		// Builds the menu only on the update that takes menuDelay to zero, and only if the
		// selected row still exists.
		if (menuDelay > 0 && --menuDelay == 0 && getSelected() != null) {
			Vector<GameButton> items = new Vector<GameButton>();
			items.addElement(readBtn);
			items.addElement(answerBtn);
			items.addElement(deleteBtn);
			CCanvas.menuMNG.setMenu2(items);
		}
	}

	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
		clearScreen(g);
		GameMenuDisplay.drawCloudsMid(g);
		drawTitleBar(g, khungX, khungY, khungW, khungH);
		drawTitLeBar2(g);
		// Clips to the frame minus half a corner image at top and bottom, then translates by
		// -scrollY so rows are drawn at their content positions.
		g.setClip(khungX, khungY + getHeight(goc7Image2) / 2, khungW, khungH - getHeight(goc7Image2));
		g.translate(0, -scrollY);
		int x = khungX + getWidth(tab4Image) / 2;
		int w = khungW - getWidth(tab4Image);
		int y = khungY + getHeight(goc7Image2) / 2;
		for (int i = 0; i < entrys.size(); i++) {
			MessageEntry me = entrys.elementAt(i);
			if (i == select && isSelected) {
				g.setColor(-16761498);
				g.fillRect(x, y, w, itemH - 5);
			}
			CustomFont.font3.drawString(g, me.name, x + 10, y + 3, 0);
			String[] lines = CustomFont.font5.cutString(me.content, w - 20);
			// Only the first wrapped line of the content is shown, with an ellipsis when the text
			// wraps further.
			if (lines.length > 0) {
				CustomFont.font5.drawString(g, lines.length > 1 ? lines[0] + "..." : lines[0], x + 10,
						y + 8 + CustomFont.font3.getHeight(), 0);
			}
			y += itemH;
		}
		g.translate(0, -g.getTranslateY());
		drawXuLuongX(g, khungX + khungW, khungY + khungH);
		super.paint(g);
	}
}
