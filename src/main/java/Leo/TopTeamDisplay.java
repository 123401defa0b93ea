/*
 * Shows a clan ranking screen in one of two modes chosen by type. Mode 0 lists a page of clans
 * that the player can scroll, fling and tap. Mode 1 shows one clan's details and timed items, plus
 * contribution buttons when it is the player's own clan. setTeams supplies the list for mode 0,
 * and team must hold the clan before mode 1 is shown. show must run before each use, because it
 * sets the shared frame width and the item arrays and then calls init to rebuild the buttons.
 * keyAction turns input into a target scroll position, and update2 eases the drawn offset toward
 * that target every frame.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import java.util.Vector;

public final class TopTeamDisplay extends CustomMapDisplay {
	/**
	 * Frame rectangle shared by every instance. khungX, khungY and khungH are set once in the
	 * static block, while khungW is reassigned on each show, so it holds the width of whichever
	 * mode was shown last.
	 */
	private static int khungH, khungW;
	public TeamEntry team;

	/**
	 * Static flags, so CCanvas.topTeamDisplay0 and CCanvas.topTeamDisplay1 see the same values;
	 * requestSent tells the mode 1 back button whether to return to the list.
	 */
	public static boolean fromOwnClan;
	public static boolean requestSent;

	private Vector<TeamEntry> entrys;
	/**
	 * Row pitch used both for tap hit tests and for maxScroll; itemH2 is the height of the
	 * selection highlight, five pixels shorter.
	 */
	private int itemH;
	private int itemH2;
	/**
	 * colW is a third of the width left of the screen after the back image and a 10 pixel margin;
	 * colX is the centre of the first of those columns.
	 */
	private int colW;
	private int colX;
	private int dragStartOffset;
	/**
	 * Last three finger Y samples, newest at index 0, used to measure per-frame movement and
	 * release speed.
	 */
	private int pointHistory[];
	private boolean dragStarted;

	private LaserBullet nameScroll;
	private LaserBullet sloganScroll;
	/**
	 * Per-item countdown state for mode 1, allocated in show with one slot per entry in
	 * team.itemTime.
	 */
	private int[] itemTimes;
	private long[] itemEndTimes;
	private long[] itemNowTimes;
	private String[] itemTimeTexts;
	private boolean dragging;
	/**
	 * Set when a press begins while a fling is still running, so that press only stops the motion
	 * and never selects a row.
	 */
	private boolean dragLocked;
	private int pressStartY;
	private int pressFrames;
	public byte page;
	private static int khungX;
	private static int khungY;
	/**
	 * Frames left before the detail request fires from update; 0 means none is pending.
	 */
	private int tapDelay;
	private GameButton chiTietBtn;
	/**
	 * Fling speed in hundredths of a pixel per frame, so 2000 moves 20 pixels on the next update.
	 */
	private int flingSpeed;
	private boolean touchHeld;
	private int scrollVelocity;
	private int scrollAccel;
	private int maxScroll;
	/**
	 * scrollY is the target scroll position, always clamped to [0, maxScroll]; offsetY is the
	 * drawn position, which may overshoot while dragging.
	 */
	private int scrollY;

	public int type;
	private int offsetY;
	/**
	 * Index of the highlighted row, or -1 for none.
	 */
	private int select;

	// Moves a marquee offset back and forth between -limit and 5.
	private static LaserBullet bounceScroll(LaserBullet scroll ,int limit) {
		// Because of the order of these checks the offset overshoots by one: with limit 30 it
		// turns at -31 on the way down and at 6 on the way up.
		scroll.offset += scroll.step;
		if ( scroll.step == -1 && Math.abs(scroll.offset) > limit  ) scroll.step = -scroll.step;
		if ( scroll.step == 1 && scroll.offset > 5  ) scroll.step = -scroll.step;
		return scroll;
	}

	public TopTeamDisplay(int type) {
		nameScroll = new LaserBullet(0, 1);
		entrys = new Vector<TeamEntry>();
		sloganScroll = new LaserBullet(0, 1);
		// Row height in pixels: two font3 lines, a scaled gap and a fixed 35.
		itemH = CustomFont.font3.getHeight() * 2 + 15 * CCanvas.screenScale2 + 35;
		itemH2 = itemH - 5;
		colW = (CCanvas.width - getWidth(backImage) - 10) / 3;
		colX = 10 + getWidth(backImage) + colW / 2;
		dragStartOffset = 0;
		dragStarted = false;
		pointHistory = new int[3];
		this.type = type;
	}

	public void setTeams(byte page, Vector<TeamEntry> entrys) {
		this.entrys = entrys;
		this.page = page;
		for (int i = 0; i < this.entrys.size(); i++) {
			MessageSender.gI().requestClanIcon(this.entrys.elementAt(i).id);
		}
		// Scroll range with room for one extra row. For example, 10 entries, itemH 80 and height
		// 480 give 11*80 - 445 = 435; a short list clamps to 0.
		maxScroll = ((this.entrys.size() + 1) * itemH) - (CCanvas.height - 35);
		if (maxScroll < 0) {
			maxScroll = 0;
		}
	}

	/**
	 * Linear search returning the first entry with a matching id, or null when none matches.
	 */
	public TeamEntry findClan(int id) {
		for (int i = 0; i < entrys.size(); i++) {
			TeamEntry te = entrys.elementAt(i);
			if (te.id == id) {
				return te;
			}
		}
		return null;
	}

	public void requestSelectedClanInfo() {
		if (select == -1) {
			return;
		}
		// Sets the static flag so that the back button of the detail view returns to this list
		// rather than to the game menu.
		MessageSender.gI().requestClanInfo(entrys.elementAt(select).id);
		requestSent = true;
	}

	protected void requestNextPage() {
		// The byte cast wraps, so page 127 asks for page -128.
		MessageSender.gI().requestTopTeams(((byte) (page + 1)));
	}

	protected void requestRefresh() {
		MessageSender.gI().requestTopTeams(page);
		CCanvas.alert(GameString.loadingClans());
	}

	@Override
	public void init() {
		if (type == 0) {
			// Buttons go into slots 0 to 2 of buttons2; chiTietBtn is not placed in any slot and
			// is fired only by the tap countdown in update.
			GameButton btnBack = new GameButton(backImage, new ICommand() {
				@Override
				public void action() {
					// When fromOwnClan is set, back asks for the player's own clan info instead of
					// leaving the screen.
					if (fromOwnClan) {
						CCanvas.alert(GameString.xincho());
						MessageSender.gI().requestClanInfo(TerrainMidlet.myUser.clanId);
						requestSent = false;
					} else
						CCanvas.gameMenuDisplay.show(preDisplay);
				}
			});
			btnBack.imageSelect = backfImage;
			btnBack.x = backBtnX;
			btnBack.y = backBtnY;
			this.buttons2[0] = btnBack;
			this.chiTietBtn = new GameButton(GameString.chiTiet(), new ICommand() {
				@Override
				public void action() {
					CCanvas.topTeamDisplay0.requestSelectedClanInfo();
				}
			});
			GameButton btnRefresh = new GameButton(refreshImage, new ICommand() {
				@Override
				public void action() {
					TopTeamDisplay.this.requestRefresh();
				}
			});
			btnRefresh.imageSelect = refreshfImage;
			// Puts refresh one back-image width further left than the next button, which sits at
			// the right edge.
			btnRefresh.x = CCanvas.width - 10 - getWidth(backImage)
					- getWidth(backImage) - getWidth(refreshImage) / 2;
			btnRefresh.y = backBtnY;
			this.buttons2[1] = btnRefresh;
			GameButton btnNext = new GameButton(nextImage, new ICommand() {
				@Override
				public void action() {
					TopTeamDisplay.this.requestNextPage();
				}
			});
			btnNext.imageSelect = nextfImage;
			btnNext.x = CCanvas.width - 5 - getWidth(nextImage) / 2;
			btnNext.y = backBtnY;
			this.buttons2[2] = btnNext;
			this.right = btnBack;
		}
		if (type == 1) {
			// team must already be set here, since its id and clan id decide the buttons below.
			MessageSender.gI().requestClanIcon(team.id);
			GameButton btnBack = new GameButton(backImage, new ICommand() {
				@Override
				public void action() {
					if (!requestSent) {
						CCanvas.gameMenuDisplay.show();
					} else {
						CCanvas.topTeamDisplay0.show(preDisplay);
					}
				}
			});
			btnBack.imageSelect = backfImage;
			btnBack.x = backBtnX;
			btnBack.y = backBtnY;
			this.buttons2[0] = btnBack;
			this.right = btnBack;

			GameButton btnMembers = new GameButton("Thành viên",
					new ICommand() {
						@Override
						public void action() {
							CCanvas.alertCancel(GameString.xincho());
							// Reads page and team from the detail instance, not from this one.
							MessageSender.gI().requestClanMembers(
									CCanvas.topTeamDisplay1.page, CCanvas.topTeamDisplay1.team.id);
						}
					});
			btnMembers.imgBtn = true;
			btnMembers.x = (colX + colW * 2);
			btnMembers.y = getHeight(bttaskfImage) / 2 + 3;

			this.buttons2[2] = btnMembers;
			// Contribution buttons appear only when the shown clan is the player's own.
			if (team.id == TerrainMidlet.myUser.clanId) {
				this.buttons2[3] = new GameButton("Góp xu",
						new ICommand() {
							@Override
							public void action() {
								CCanvas.textBox.init(GameString.nhapXuGop(),
										new ICommand() {
											@Override
											public void action() {
												// A null or empty entry sends nothing and keeps the
												// prompt open.
												if (CCanvas.textBox.textField
														.getText() != null
														&& !"".equals(CCanvas.textBox.textField
																.getText())) {
													try {
														MessageSender
																.gI()
																.contributeToClan(
																		(byte) 0,
																		Integer
																				.parseInt(CCanvas.textBox.textField
																						.getText()));
														CCanvas.destroyAlert();
													} catch (NumberFormatException e) {
														// an amount that is no int leaves the prompt open too
													}
												}
											}
										}, new ICommand() {
											@Override
											public void action() {
												CCanvas.destroyAlert();
											}
										}, 1);
								CCanvas.textBox.show();
							}
						});
				// Bottom left and bottom right corners of the frame, half a tab7 image above its
				// lower edge.
				this.buttons2[3].x = (khungX + getWidth(tab4Image) / 2 + getWidth(buttonnImage)
						/ 2);
				this.buttons2[3].y = khungY + khungH - getHeight(tab7Image)/2;
				this.buttons2[4] = new GameButton("Góp lượng",
						new ICommand() {
							@Override
							public void action() {
								CCanvas.textBox.init(GameString.nhapLuongGop(),
										new ICommand() {
											@Override
											public void action() {
												if (CCanvas.textBox.textField
														.getText() != null
														&& !"".equals(CCanvas.textBox.textField
																.getText())) {
													try {
														MessageSender
																.gI()
																.contributeToClan(
																		(byte) 1,
																		Integer
																				.parseInt(CCanvas.textBox.textField
																						.getText()));
														CCanvas.destroyAlert();
													} catch (NumberFormatException e) {
														// an amount that is no int leaves the prompt open too
													}
												}
											}
										}, new ICommand() {
											@Override
											public void action() {
												CCanvas.destroyAlert();
											}
										}, 1);
								CCanvas.textBox.show();
							}
						});
				this.buttons2[4].x = khungX + khungW - getWidth(tab4Image)/2 - getWidth(buttonnImage)/2;
				this.buttons2[4].y = khungY + khungH - getHeight(tab7Image)/2;
			} else {
				// Clears both slots, so buttons from an earlier view of the player's own clan do
				// not remain on another clan.
				this.buttons2[3] = null;
				this.buttons2[4] = null;
			}
		}
	}

	static {
		khungX = 5;
		khungY = getHeight(TopTeamDisplay.task1Image) + 5;
		khungH = CCanvas.height - 45 - getHeight(TopTeamDisplay.task1Image);
	}

	@Override
	public void keyAction() {
		// The title is refreshed only while no finger is held inside the list.
		if (!touchHeld)
			updateTitle();
		super.keyAction();

		if (type == 1) {
			if (CustomDisplay.keyState1[8]) {
				scrollY += 20;
				if (scrollY > maxScroll) {
					scrollY = maxScroll;
				}
			}
			if (CustomDisplay.keyState1[2]) {
				scrollY -= 20;
				if (scrollY < 0) {
					scrollY = 0;
				}
			}
			if (CCanvas.isPointPress) {
				if (!dragStarted) {
					dragStartOffset = offsetY;
					dragStarted = true;
				}
				// Dragging the finger up raises scrollY. For example, offsetY 40, a press at 300
				// and a finger now at 250 give 40 + 50 = 90.
				scrollY = dragStartOffset + (CCanvas.pressStartY - CCanvas.pointY);
				if (scrollY > maxScroll) {
					scrollY = maxScroll;
				}
				if (scrollY < 0) {
					scrollY = 0;
				}
			} else {
				// the next press starts from where this one left the view
				dragStarted = false;
			}
		}
		if ((type == 0) && (entrys.size() > 0)) {
			if (CCanvas.isPointPress) {
				if (CCanvas.isPointArea(khungX, khungY, khungW, khungH))
					touchHeld = true;
				// A new drag begins only above the bottom 40 pixels of the frame, and the history
				// is filled with the press point so the first difference is zero.
				if (!dragging&&CCanvas.pointY < khungY + khungH - 40) {
					for (int i = 0; i < pointHistory.length; i++) {
						pointHistory[i] = CCanvas.pointY;
					}
					pressStartY = CCanvas.pointY;
					dragging = true;
					// A press that lands during a fling is locked against selection.
					dragLocked = flingSpeed != 0;
				} else if(dragging) {
					pressFrames++;
						// Holding still for a few frames selects the row under the finger.
						if ((pressFrames > 5) && (pressStartY == CCanvas.pointY) && (!dragLocked)) {
							// Moving pressStartY far away stops this hold from selecting again and
							// makes the release fail the tap test below.
							pressStartY = -1000;

							if ((CCanvas.pointY > 40) && (CCanvas.pointY < CCanvas.height - 40)) {
								// Converts the screen Y to a row. For example, scrollY 100, pointY
								// 260, khungY 40 and itemH 80 give 320/80 = 4, clamped to the
								// list.
								select = (scrollY + CCanvas.pointY - khungY) / itemH;

								if (select < 0) {
									select = 0;
								}
								if (select > entrys.size() - 1) {
									select = entrys.size() - 1;
								}
							}

						}

					// Movement since the previous frame.
					int diff = CCanvas.pointY - pointHistory[0];
					if((diff != 0 )&&( pressedIndex != -1)) select = -1;

					for (int i = pointHistory.length - 1; i > 0; i--) {
						pointHistory[i] = pointHistory[i - 1];
					}
					pointHistory[0] = CCanvas.pointY;
					if (CCanvas.isPointArea(khungX, khungY, khungW, khungH)) {
						scrollY -= diff;
						if (scrollY < 0) {
							scrollY = 0;
						}
						if (scrollY > maxScroll) {
							scrollY = maxScroll;
						}
						// Past either end the list follows at half speed, so the drawn offset
						// stretches beyond the range and update2 pulls it back after release.
						int adjustedDiff = (offsetY < 0) || (offsetY > maxScroll) ? diff / 2 : diff;
						offsetY -= adjustedDiff;
					}
				}
			}
			if (CCanvas.isPointRelease) {
				if (dragging) {
					// Clearing the flag consumes the release so nothing else handles it.
					CCanvas.isPointRelease = false;

					touchHeld = false;

					// A release within 20 pixels of both the last sample and the press point
					// counts as a tap. It opens the tapped row's details after 5 updates.
					if ((Until.abs(CCanvas.pointY - pointHistory[0]) < 20) && (Until.abs(CCanvas.pointY - pressStartY) < 20) && (!dragLocked)) {
						flingSpeed = 0;
						scrollY = offsetY;
						pressStartY = -1000;
						if ((CCanvas.pointY > 40) && (CCanvas.pointY < CCanvas.height - 40)) {
							select = (scrollY + CCanvas.pointY - khungY) / itemH;

							if (select < 0) {
								select = 0;
							}
							if (select > this.entrys.size() - 1) {
								select = this.entrys.size() - 1;
							}
						}
						pressFrames = 0;
						tapDelay = 5;
					} else if ((select != -1) && (pressFrames > 5)) {
						pressFrames = 0;
						tapDelay = 1;
					} else if (select == -1) {
						if (offsetY < 0) {
							scrollY = 0;
						} else if (offsetY > maxScroll) {
							scrollY = maxScroll;
						} else {
							// The sum telescopes to pointY - pointHistory[2], the movement over
							// the last three frames; more than 10 pixels either way starts a fling
							// of 2000 in the opposite direction.
							int diff = CCanvas.pointY - pointHistory[0] + (pointHistory[0] - pointHistory[1]) + (pointHistory[1] - pointHistory[2]);

							int s = diff > 10 ? 20 : diff < -10 ? -20 : 0;
							flingSpeed = -s * 100;
						}
					}
					dragging = false;
					pressFrames = 0;
					CCanvas.isPointRelease = false;
				}
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
		clearScreen(g);
		GameMenuDisplay.drawCloudsMid(g);
		drawTitleBar(g, khungX, khungY, khungW, khungH);
		drawTitLeBar2(g);
		if (type == 0) 
		{
			// Clips to the frame less half a corner image at top and bottom, then shifts rows up
			// by the drawn offset.
			g.setClip(khungX, khungY + getHeight(goc7Image2)/2, khungW, khungH - getHeight(goc7Image2));
			g.translate(0, -offsetY);

			{
				int currY = khungY + 5 + getHeight(goc7Image2)/2;
				for (int i = 0; i < this.entrys.size(); i++) 
				{
					if (i == select) 
					{
						g.setColor(0xFF003D66);
						g.fillRect(khungX + getWidth(tab4Image)/2, currY-2, khungW -getWidth(tab4Image), itemH2);
					}
					TeamEntry entr = this.entrys.elementAt(i);
					g.drawBitmap(cup2Image, khungX + khungW - 5 - getWidth(cup2Image) - getWidth(goc4Image2)/2, currY + 5, 0);
					// Drawn in every row, highlighted or not; only the name and the two text lines
					// change font for the selected row.
					CustomFont.font5.drawString(g, String.valueOf(entr.xpRequire), CCanvas.width - 10 - getWidth(goc4Image2)/2 - getWidth(cup2Image), currY + 15, 1);
					if (entr.iconClan != null) {
						g.drawBitmap(entr.iconClan, 5 + getWidth(goc4Image2)/2 + 14, currY + 5, 3);
					}
					String ten = entr.name;
					if (i != select) {
						CustomFont.font3.drawString(g, ten, 5 + getWidth(goc4Image2)/2 + 15 * CCanvas.screenScale2, currY + 7 * CCanvas.screenScale2, 0);
					} else {
						CustomFont.font2.drawString(g, ten, 5 + getWidth(goc4Image2)/2 + 15 * CCanvas.screenScale2, currY + 7 * CCanvas.screenScale2, 0);
					}
					// Each row advances by the name line plus two font5 lines with 5 pixel gaps.
					currY += (15 * CCanvas.screenScale2 + 5);
					String thongKe = "Level: " + entr.level + "+" + entr.leverPercen + "% .Tiền: " + entr.nganSachXu + GameString.xu();
					if (i != select) {
						CustomFont.font5.drawString(g, thongKe, 7 + getWidth(goc4Image2)/2 + 10, currY, 0);
					} else {
						CustomFont.font2.drawString(g, thongKe, 7 +getWidth(goc4Image2)/2 + 10, currY, 0);
					}
					currY += (CustomFont.font5.getHeight() + 5);
					String doiTruong = GameString.doiTruong() + ": " + entr.doiTruong;
					if (i != select) {
						CustomFont.font5.drawString(g, doiTruong, 7 + getWidth(goc4Image2)/2 + 10, currY, 0);
					} else {
						CustomFont.font2.drawString(g, doiTruong, 7 + getWidth(goc4Image2)/2 + 10, currY, 0);
					}
					currY += (CustomFont.font5.getHeight() + 5);
				}
			}
		}
		if (type == 1) 
		{

			// The frame is narrower in this mode, which leaves the right side of the screen for
			// the item column.
			g.setClip(khungX + 5, khungY, khungW - 10, khungH - getHeight(goc7Image2)/2);
			g.translate(0, -offsetY);
			int wn = CustomFont.font14.stringWidth(team.name);
			int wd = CustomFont.font2.stringWidth("( " + team.bossMss + " )");
			int winSlogan = CCanvas.width - 10;
			if (wn > CCanvas.width - 10) {
				// limit is how far the name overflows the screen width less 20.
				TopTeamDisplay.bounceScroll(nameScroll, wn - (CCanvas.width - 20));
			}
			if (wd > winSlogan) {
				// The slogan moves only while its width exceeds winSlogan, and it turns back once
				// it has moved past its overflow beyond khungW.
				TopTeamDisplay.bounceScroll(sloganScroll, wd - khungW);
			}

			int y = khungY + 10;
			CustomFont.font5.drawString(g, "Tên đội :", 7 + khungX + 10, y, 0);
			CustomFont.font2.drawString(g, team.name, 7 + khungX + 5 + 10 + CustomFont.font5.stringWidth("Tên đội :"), y, 0);
			y += CustomFont.font5.getHeight() + 5;
			if ((team.bossMss != null) && !"".equals(team.bossMss)) {
				if (wd > CCanvas.width - 20) {
					CustomFont.font5.drawString(g, "( " + team.bossMss + " )", 7 + khungX + 10 + sloganScroll.offset, y, 0);
				} else {
					CustomFont.font5.drawString(g, "( " + team.bossMss + " )", 7 + khungX + 10 + sloganScroll.offset, y, 0);
				}
			} else {
				CustomFont.font5.drawString(g, "Slogan: không có", 7 + khungX + 10 + sloganScroll.offset, y, 0);
			}

			y += CustomFont.font5.getHeight() + 5;
			if (team.iconClan != null) {
				CustomFont.font5.drawString(g, "Icon đội: ", 7 + khungX + 10, y, 0);
				g.drawBitmap(team.iconClan, 5 + khungX + 17 + getWidth(team.iconClan) / 2 + CustomFont.font5.stringWidth("Icon đội: "), y + CustomFont.font5.getHeight() / 2, 3);
				y += team.iconClan.getHeight() + 5;
			}

			g.drawBitmap(cup2Image, 7 + khungX + 10, y, 0);
			CustomFont.font3.drawString(g, String.valueOf(team.xpRequire), 7 + khungX + 20 + cup2Image.getWidth(), y + CustomFont.font3.getHeight() / 2, 0);
			y += cup2Image.getHeight() + 5;
			String s = GameString.members() + ": " + team.nTV + "/" + team.maxTV;
			CustomFont.font5.drawString(g, s, 7 + khungX + 10, y, 0);
			y += CustomFont.font5.getHeight() + 5;
			s = GameString.nganSach() + ": " + team.nganSachXu + GameString.xu() + " - " + team.nganSachLuong + GameString.luong();
			CustomFont.font5.drawString(g, s, 7 + khungX + 10, y, 0);
			y += CustomFont.font5.getHeight() + 5;
			s = "Lvl: " + team.level + "+" + team.leverPercen + "%";
			CustomFont.font5.drawString(g, s, 7 + khungX + 10, y, 0);
			y += CustomFont.font5.getHeight() + 5;
			int width = (int) (122 * CCanvas.screenScale);
			int height = (int) (20 * CCanvas.screenScale);
			g.setColor(0xFF17393E);
			g.fillRect(7 + khungX + 10, y, width, height);
			g.setColor(0xFF24496D);
			// Bar fill is proportional to leverPercen; with width 122, 50 percent fills 120*50/100
			// = 60 pixels.
			g.fillRect(8 + khungX + 10, y + 1, team.leverPercen * (width - 2) / 100, height - 2);
			CustomFont.font11.drawString(g, "" + team.cup + "/" + team.xp, khungX + width / 2, y, 2);
			y += height + 5;
			s = GameString.ngayThanhLap() + ": " + team.ngayThanhLap;
			CustomFont.font5.drawString(g, s, 7 + khungX + 10, y, 0);
			y += CustomFont.font5.getHeight() + 5;

			// The clip is widened for the item column, but the translation stays, so the items
			// scroll together with the details.
			g.setClip(0, 0, CCanvas.width, CCanvas.height);

			// Centres items between the frame's right edge and the screen's right edge.
			int itemX = (CCanvas.width + khungX + khungW)/2;
			if (team.item.length == 0) {
				CustomFont.font1.drawString(g, GameString.noTeamItem(), itemX, (CCanvas.height - 40) / 2, 2);
			} else {
				int itemY = khungY + 5;
				for (int i = 0; i < team.item.length; i++) {
					if (itemEndTimes[i] != 0) {
						// End times are in seconds; once one passes it is set to 0, and that
						// item's text is no longer recomputed.
						itemNowTimes[i] = System.currentTimeMillis() / 1000;

						if (itemNowTimes[i] > itemEndTimes[i]) {
							itemEndTimes[i] = 0;
						}
						itemTimeTexts[i] = Until.getDateTimeString((int) (itemEndTimes[i] - itemNowTimes[i]), true);
					}

					CustomFont.font3.drawString(g, team.item[i], itemX, itemY, 2);
					itemY += CustomFont.font3.getHeight() + 5;
					CustomFont.font1.drawString(g, GameString.thoiGian() + ": " + itemTimeTexts[i], itemX, itemY, 2);
					itemY += CustomFont.font1.getHeight() + 10;
				}
			}
		}

		// Undoes whatever translation is in effect, so the currency bar and the buttons are drawn
		// in screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		drawXuLuongX(g, khungX + khungW, khungY + khungH);

		super.paint(g);
	}

	@Override
	public void show(CustomDisplay preDisplay2) {
		super.show(preDisplay2);
		if (type == 1) {
			this.itemTimes = new int[team.itemTime.length];
			this.itemNowTimes = new long[team.itemTime.length];
			this.itemEndTimes = new long[team.itemTime.length];
			this.itemTimeTexts = new String[team.itemTime.length];
			for (int i = 0; i < team.itemTime.length; i++) {
				this.itemTimes[i] = team.itemTime[i];
				this.itemNowTimes[i] = System.currentTimeMillis();
				// End time is the current time in seconds plus each item's remaining seconds.
				this.itemEndTimes[i] = System.currentTimeMillis() / 1000 + this.itemTimes[i];
			}

			// Allows about 125 pixels of details plus 30 per item, less the visible height.
			maxScroll = 125 + team.item.length * 30 - (CCanvas.height - navButtonSize - 12);
			if (maxScroll < 0) {
				maxScroll = 0;
			}
			khungW = CCanvas.width - (int)(140 * CCanvas.screenScale);
		} else {
			select = 0;
			scrollY = 0;
			offsetY = 0;
			khungW = CCanvas.width - 10;
		}

		// Overrides the select = 0 set above, so every show starts with no row selected.
		select = -1;
		// init runs last because button positions depend on khungW set above.
		init();
	}

	@Override
	public void update() {
		super.update();
		SunManager.update();

		if (tapDelay > 0) {
			tapDelay--;

			if (tapDelay == 0) {
				// This always calls requestSelectedClanInfo on topTeamDisplay0, whichever instance is
				// counting down.
				chiTietBtn.command.action();
			}
		}
		update2();
	}

	@Override
	public void update2() {
		if ((flingSpeed != 0) && (!dragging)) {
			// At either bound only scrollY is clamped; offsetY is left to the easing below, so the
			// view settles there smoothly.
			scrollY += flingSpeed / 100;
			if (scrollY < 0) {
				scrollY = 0;
			} else

			if (scrollY > maxScroll) {
				scrollY = maxScroll;
			} else {
				offsetY = scrollY;
			}

			// Decays by a tenth per frame and stops below 100. A fling of 2000 runs 29 frames,
			// with steps falling from 20 to 1 pixel.
			flingSpeed = flingSpeed * 9 / 10;
			if ((flingSpeed < 100) && (flingSpeed > -100)) {
				flingSpeed = 0;
			}
		}

		// Eases the drawn offset toward the target scroll position.
		if ((offsetY != scrollY) && (!dragging)) {
			// Each frame moves a quarter of the gap. Velocity is kept in sixteenths and only its
			// low four bits carry over, so a gap of 40 moves 10 pixels, and a gap of 1 moves after
			// four frames.
			scrollAccel = (scrollY - offsetY << 2);
			scrollVelocity += scrollAccel;
			offsetY += (scrollVelocity >> 4);
			scrollVelocity &= 15;
		}
	}
}
