/*
 * Shows a scrollable, paged list of players whose data source and layout depend on `type`: `type`
 * ≤ 0 requests a ranking page, 3 is an invite list, 5 lists clan members with taller rows, and
 * other values request a player list. `initWithType` or `initInviteList` must set `players` and
 * `type` before `show`, which resets scrolling, sizes rows and works out `maxScroll`. Each frame,
 * `keyAction` turns touches into drags, taps, long-presses and flings. `update` counts down to the
 * row popup menu, and `update2` moves the drawn offset `pageAdd` toward the target `scrollY`,
 * which `paint` then uses to place the rows.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import network.Message;

public final class PlayerShowDisplay extends CustomMapDisplay {

	/**
	 * Selects the request and the layout: ≤ 0 is a ranking whose category is `-type`, 2 swaps
	 * refresh/next for an add-friend button, 3 is the invite list and 5 adds clan-member lines.
	 */
	public int type = 0;
	/**
	 * Row pitch in pixels; `show` rebuilds it, and hit-testing divides by it to find a row.
	 */
	private int itemH = (int) (40.0F * CCanvas.screenScale);
	private int highlightH;
	ArrayList<User> players;

	/**
	 * Index into `players` of the highlighted row, or -1 for none.
	 */
	public int select;
	// last three pointer Y positions, newest first
	private int[] pointHistory;

	/**
	 * Static list frame, computed once at class load from the canvas size and the title image's
	 * height.
	 */
	private static int khungX = 5;
	private static int khungY = 5 + getHeight(task1Image);
	private static int khungW = CCanvas.width - khungX * 2;
	private static int khungH = CCanvas.height - 45 - getHeight(task1Image);
	private GameButton refreshBtn, nextBtn, addFriendBtn, deleteBtn, nhanTinBtn, inviteBtn;
	/**
	 * Page number sent with refresh requests; `nextPage` asks for `curPage + 1` without changing
	 * it here.
	 */
	public int curPage;

	public boolean dataLoaded;
	public boolean isSelected;
	/**
	 * Lowercased and appended to every non-empty reward text in `paint`, so it must be set before
	 * such rows are drawn.
	 */
	public String unitLabel;

	/**
	 * True when the press began while a fling was running; it blocks tap and long-press selection
	 * for that press.
	 */
	private boolean pressDuringFling;

	/**
	 * Set by `nextPage` and cleared by `refreshList`; `show` then pre-selects row 0.
	 */
	private boolean isNextPage;

	private boolean dragging;
	private boolean pressing;
	/**
	 * Set to -1000 once a long-press selects a row, so the unchanged-position test cannot fire
	 * again and the tap test on release fails.
	 */
	private int pressStartY;
	private int pressFrames;
	/**
	 * Frames left before `update` acts on the selection; 0 means idle.
	 */
	private int pendingActionFrames;
	/**
	 * Target scroll offset, always clamped to 0..maxScroll.
	 */
	private int scrollY;
	/**
	 * Offset actually drawn; during a drag it can go past 0 or `maxScroll`, and `update2` eases it
	 * back.
	 */
	private int pageAdd;
	private int maxScroll;
	private int scrollVelocity;
	/**
	 * Easing values in 1/16 px; the remainder carries sub-pixel motion from frame to frame.
	 */
	private int scrollAnimDelta;
	private int scrollFracRemainder;

	public PlayerShowDisplay() {
		GameString.playerList();
		pointHistory = new int[3];
		refreshBtn = new GameButton(CustomDisplay.refreshImage, new ICommand() {
			@Override
			public void action() {
				PlayerShowDisplay.this.refreshList();
			}
		});
		refreshBtn.imageSelect = refreshfImage;
		// Places refresh left of next, leaving a gap two back-images wide.
		refreshBtn.x = CCanvas.width - khungX * 2 - getWidth(backImage) * 2 - getWidth(refreshImage) / 2;
		refreshBtn.y = backBtnY;
		nextBtn = new GameButton(CustomDisplay.nextImage, new ICommand() {
			@Override
			public void action() {
				PlayerShowDisplay.this.nextPage();
			}
		});
		nextBtn.imageSelect = nextfImage;
		nextBtn.x = CCanvas.width - khungX - getWidth(nextImage) / 2;
		nextBtn.y = backBtnY;
		addFriendBtn = new GameButton(CustomDisplay.addFriendImage, new ICommand() {
			@Override
			public void action() {
				PlayerShowDisplay.this.addFriend();
			}
		});
		addFriendBtn.imageSelect = addFriendFImage;
		addFriendBtn.x = CCanvas.width - khungX - getWidth(addFriendImage) / 2;
		addFriendBtn.y = backBtnY;

		// The delete and message buttons get no position because they appear only in the popup
		// menu built by `update`.
		deleteBtn = new GameButton("Xóa bạn", new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				PlayerShowDisplay.this.confirmDelete();
			}
		});

		nhanTinBtn = new GameButton(GameString.nhanTin(), new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				PlayerShowDisplay.this.sendMessage();
			}
		});

		this.inviteBtn = new GameButton(GameString.moiChoi(), new ICommand() {
			@Override
			public void action() {
				PlayerShowDisplay.this.inviteToTeam();
			}
		});
	}

	public void initWithType(int type, ArrayList<User> players) {
		this.type = type;
		this.players = players;
		this.select = -1;
		// highlightH is only the highlight bar's height; row spacing comes from itemH.
		this.highlightH = (int) ((type == 5 ? 70 : 36) * CCanvas.screenScale);
		// When type is not 3, goes back to the previous display and restores the tile bar for the
		// current menu; when type is 3, it leaves only if the previous display is the fight-wait
		// screen.
		GameButton backBtn = new GameButton(backImage, new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				if (PlayerShowDisplay.this.type != 3) {
					PlayerShowDisplay.preDisplay.show();
					if (GameMenuDisplay.currMenu2 == 0) {
						CustomMapDisplay.initTileBar(3);
					}
					if (GameMenuDisplay.currMenu2 == GameMenuDisplay.infoMenuIndex) {
						CustomMapDisplay.initTileBar(17);
					}
				} else if (PlayerShowDisplay.preDisplay == CCanvas.fightWaitDisplay) {
					CustomMapDisplay.initTileBar(16);
					CCanvas.fightWaitDisplay.show();
				}
			}
		});
		backBtn.imageSelect = backfImage;
		backBtn.x = backBtnX;
		backBtn.y = backBtnY;
		right = backBtn;
		// `nextPage` ignores type 2 anyway, so this list keeps no next button and the add-friend
		// button takes the middle slot.
		if (type == 2) {
			this.buttons2[0] = backBtn;
			this.buttons2[1] = this.addFriendBtn;
			this.buttons2[2] = null;
		} else {
			// initInviteList moves the shared refresh button; put it back beside next
			refreshBtn.x = CCanvas.width - khungX * 2 - getWidth(backImage) * 2 - getWidth(refreshImage) / 2;
			this.buttons2[1] = refreshBtn;
			this.buttons2[2] = nextBtn;
			this.buttons2[0] = backBtn;
		}
		if (type == 5) {
			CustomMapDisplay.initTileBar(13);
			// show() rebuilds itemH from scratch, so this addition does not pile up across
			// repeated initWithType calls.
			this.itemH += CustomFont.font5.getHeight() + CustomFont.font6.getHeight() + 10;
		}
	}

	/**
	 * The `type` argument is ignored; this always configures an unpaged invite list of type 3.
	 */
	public void initInviteList(int type, ArrayList<User> players) {
		this.type = 3;
		this.players = players;
		this.select = -1;
		this.scrollY = 0;
		this.pageAdd = 0;
		this.highlightH = 36;
		this.buttons2[1] = refreshBtn;
		// Moves the shared refresh button into the far-right slot that next normally fills.
		this.buttons2[1].x = CCanvas.width - khungX - getWidth(backImage) / 2;
		this.buttons2[1].y = backBtnY;
		// the invite list does not page
		this.buttons2[2] = null;
		GameButton backBtn = new GameButton(backImage, new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				if (PlayerShowDisplay.this.type != 3) {
					CCanvas.gameMenuDisplay.show(PlayerShowDisplay.preDisplay);
					if (GameMenuDisplay.currMenu2 == 0) {
						CustomMapDisplay.initTileBar(3);
					}
					if (GameMenuDisplay.currMenu2 == GameMenuDisplay.infoMenuIndex) {
						CustomMapDisplay.initTileBar(17);
					}
				} else if (PlayerShowDisplay.preDisplay == CCanvas.fightWaitDisplay) {
					CustomMapDisplay.initTileBar(16);
					CCanvas.fightWaitDisplay.show();
				} else {
					// opened over the game menu (ClientManager.showPlayerListDialog)
					CCanvas.gameMenuDisplay.show();
				}
			}
		});
		backBtn.imageSelect = backfImage;
		backBtn.x = backBtnX;
		backBtn.y = backBtnY;
		this.buttons2[0] = backBtn;
	}

	public void nextPage() {
		this.isNextPage = true;
		// Types 2 and 3 only set the flag and send nothing. For ranking, type -4 becomes category
		// 4, and no loading alert is shown.
		if (this.type != 2 && this.type != 3) {
			if (this.type <= 0) {
				MessageSender.gI().requestRanking((byte) (-this.type), this.curPage + 1);
			} else if (this.type == 5) {
				MessageSender.gI().requestClanMembers((byte) (this.curPage + 1), CCanvas.topTeamDisplay1.team.id);
				CCanvas.alertCancel(GameString.loadingNextPage());
			} else {
				MessageSender.gI().requestPlayerList(this.curPage + 1);
				CCanvas.alertCancel(GameString.loadingNextPage());
			}
		}
	}

	public void refreshList() {
		this.isNextPage = false;
		// Re-requests the current page; type 3 reloads its invites through `sendInvite(true, -1)`,
		// and type 2 falls through to the player-list request.
		if (this.type <= 0) {
			MessageSender.gI().requestRanking((byte) (-this.type), this.curPage);
		} else if (this.type == 3) {
			MessageSender.gI().sendInvite(true, -1);
			CCanvas.alertCancel(GameString.reloadingList());
		} else if (this.type == 5) {
			MessageSender.gI().requestClanMembers((byte) this.curPage, CCanvas.topTeamDisplay1.team.id);
			CCanvas.alertCancel(GameString.reloadingList());
		} else {
			MessageSender.gI().requestPlayerList(this.curPage);
			CCanvas.alertCancel(GameString.reloadingList());
		}
	}

	public void confirmDelete() {
		CCanvas.alert2("Bạn có thực sự muốn xóa ?", new ICommand() {
			@Override
			public void action() {
				// `select` is read when the user confirms, not when the dialog opened, so it must
				// still index `players` at that moment.
				int iddb = PlayerShowDisplay.this.players.get(PlayerShowDisplay.this.select).iddb;
				Message message = new Message((byte) 33);
				try {
					message.writer().writeInt(iddb);
				} catch (IOException e) {
				}

				MessageSender.gI().session.sendMessage(message);
				message.cleanup();
				CCanvas.alertCancel(GameString.deleting());
			}
		});
	}

	public void keyAction() {
		// The title is refreshed only while no drag is in progress.
		if (!this.dragging) {
			this.updateTitle();
		}

		if (CCanvas.isPointPress) {
			if (CCanvas.isPointArea(this.khungX, this.khungY, this.khungW, this.khungH)) {
				this.dragging = true;
			}

			// A new press counts only above the frame's bottom edge; `dragging` is set only inside
			// the frame, so a press outside it never scrolls.
			if (!this.pressing && CCanvas.pointY < this.khungY + this.khungH) {
				this.pointHistory[0] = CCanvas.pointY;
				this.pressStartY = CCanvas.pointY;
				this.pressing = true;
				this.pressDuringFling = this.scrollVelocity != 0;
			} else if (this.pressing && this.dragging) {
				++this.pressFrames;
				// Long-press: after more than 3 frames with the pointer exactly where it started,
				// the row under it is selected. Example: with scrollY 80, pointY 150, khungY 45
				// and itemH 40, (80+150-45+5)/40 = 4.
				if (this.pressFrames > 3 && this.pressStartY == CCanvas.pointY && !this.pressDuringFling) {
					this.pressStartY = -1000;
					if (CCanvas.pointY > task1Image.getHeight() && CCanvas.pointY < CCanvas.height - 40) {
						this.select = (this.scrollY + CCanvas.pointY - this.khungY + 5) / this.itemH;
						if (this.select < 0) {
							this.select = 0;
						}

						// On an empty list this leaves select at -1 even though isSelected
						// becomes true.
						if (this.select > this.players.size() - 1) {
							this.select = this.players.size() - 1;
						}

						this.isSelected = true;
					}
				}

				// Movement since the previous frame; any movement drops the selection while
				// `focusIndex` is not -1.
				int dy = CCanvas.pointY - this.pointHistory[0];
				if (dy != 0 && this.focusIndex != -1) {
					this.select = -1;
				}

				for (int j = this.pointHistory.length - 1; j > 0; --j) {
					this.pointHistory[j] = this.pointHistory[j - 1];
				}

				this.pointHistory[0] = CCanvas.pointY;
				this.scrollY -= dy;
				if (this.scrollY < 0) {
					this.scrollY = 0;
				}

				if (this.scrollY > this.maxScroll) {
					this.scrollY = this.maxScroll;
				}

				// Past either end, the drawn offset follows the finger at half speed, which gives
				// resistance. Example: pageAdd -10 and dy 8 gives -10 - 4 = -14.
				this.pageAdd -= this.pageAdd < 0 || this.pageAdd > this.maxScroll ? dy / 2 : dy;
			}
		}

		if (CCanvas.isPointRelease && this.pressing) {
			CCanvas.isPointRelease = false;
			this.dragging = false;
			// A tap means the pointer stayed within 20 px of both its last sample and its start.
			// After a long-press this test fails because `pressStartY` is -1000.
			if (Until.abs(CCanvas.pointY - this.pointHistory[0]) < 20 && Until.abs(CCanvas.pointY - this.pressStartY) < 20 && !this.pressDuringFling) {
				this.scrollVelocity = 0;
				// Snaps the target to what is on screen so the hit-test uses the offset the user
				// actually saw.
				this.scrollY = this.pageAdd;
				this.pressStartY = -1000;
				if (CCanvas.pointY > 40 && CCanvas.pointY < CCanvas.height - 40) {
					// Unlike the long-press path, the upper bound here is a fixed 40 px, and type
					// 5 shifts the hit point up 40 px.
					this.select = (this.scrollY + CCanvas.pointY - this.khungY + 5 - (this.type == 5 ? 40 : 0)) / this.itemH;
					if (this.select < 0) {
						this.select = 0;
					}

					if (this.select > this.players.size() - 1) {
						this.select = this.players.size() - 1;
					}

					this.isSelected = true;
				}

				this.pressFrames = 0;
				// The popup opens five update frames later.
				this.pendingActionFrames = 5;
			} else if (this.select != -1 && this.pressFrames > 5) {
				this.pressFrames = 0;
				this.pendingActionFrames = 1;
			} else if (this.select == -1) {
				// Released while over-scrolled: only the target is clamped, and `update2` then
				// eases `pageAdd` back.
				if (this.pageAdd < 0) {
					this.scrollY = 0;
				} else if (this.pageAdd > this.maxScroll) {
					this.scrollY = this.maxScroll;
				} else {
					// fling speed from the last pointer moves
					int speed = CCanvas.pointY - this.pointHistory[0] + (this.pointHistory[0] - this.pointHistory[1]) + (this.pointHistory[1] - this.pointHistory[2]);
					// The fling is a fixed ±2000 (in 1/100 px), against the finger's direction. A
					// speed within ±10 gives no fling.
					this.scrollVelocity = -(speed > 10 ? 20 : (speed < -10 ? -20 : 0)) * 100;
				}
			}

			this.pressing = false;
			this.pressFrames = 0;
			CCanvas.isPointRelease = false;
		}

	}

	public void addFriend() {
		CCanvas.textBox.init(GameString.enterPlayerName(), new ICommand() {
			@Override
			public void action() {
				// Names shorter than 4 characters are rejected before any request is made.
				if (CCanvas.textBox.textField.getText().length() < 4) {
					CCanvas.alert(GameString.nameTooShort());
				} else {
					CCanvas.alertCancel(GameString.findingPlayer());
					String nameOther = CCanvas.textBox.textField.getText();
					MessageSender sender = MessageSender.gI();

					// The request carries only the typed name; the selection is cleared
					// afterwards.
					Message message = new Message((byte) 36);
					try {
						message.writer().writeUTF(nameOther);
					} catch (IOException e) {
					}

					sender.session.sendMessage(message);
					message.cleanup();

					PlayerShowDisplay.this.select = -1;

				}
			}
		}, new ICommand() {
			@Override
			public void action() {
				CCanvas.menuMNG.show = false;
				CCanvas.destroyAlert();
				PlayerShowDisplay.this.select = -1;
			}
		}, 3);
		CCanvas.textBox.show();

	}

	public void setClanIcon(short clanId, Bitmap clanIcon) {
		// One icon goes to every listed user with the matching clan id.
		for (int i = 0; i < this.players.size(); i++) {
			User user = this.players.get(i);
			if (user.clanId == clanId) {
				user.clanIcon = clanIcon;
			}
		}

	}

	protected void sendMessage() {
		if (this.select >= 0 && this.select < this.players.size()) {
			// While the `countMsg` cooldown is above zero, no dialog opens.
			if (CCanvas.countMsg > 0) {
				CCanvas.alert(GameString.sendMssErr1());
			} else {
				User user = this.players.get(this.select);
				CCanvas.textBox.init(GameString.sendTo() + user.name + ":", new ICommand() {
					@Override
					public void action() {
						System.out.println(" select sms " + PlayerShowDisplay.this.select);
						// Re-reads the selection at send time; an empty text sends nothing and
						// leaves the dialog as it is.
						User user = PlayerShowDisplay.this.players.get(PlayerShowDisplay.this.select);
						String msg = CCanvas.textBox.textField.getText();
						if (msg.length() != 0) {
							MessageSender.gI().sendChat(user.iddb, msg);
							CCanvas.countMsg = 100; // frames (about 6 s) before the next private message
							CCanvas.alert(GameString.sendMssOk());
							CCanvas.menuMNG.show = false;
						}
					}
				}, new ICommand() {
					@Override
					public void action() {
						CCanvas.menuMNG.show = false;
						CCanvas.destroyAlert();
						PlayerShowDisplay.this.select = -1;
					}
				}, 0);
				CCanvas.textBox.show();
			}
		}
	}

	public void inviteToTeam() {
		if (this.select >= 0 && this.select <= this.players.size() - 1) {
			User user = this.players.get(this.select);
			if (user != null) {
				// `false` with a user id invites that user, whereas `refreshList` uses `true, -1`
				// to reload the list.
				MessageSender.gI().sendInvite(false, user.iddb);
				CCanvas.alert(GameString.invitationSent());
			}

		}
	}

	@SuppressLint("DefaultLocale")
	public void paint(Graphics g) {
		g.translate(this.pageAddY, 0);
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
		CustomDisplay.clearScreen(g);
		GameMenuDisplay.paintListBackground(g);
		this.drawTitleBar(g, this.khungX, this.khungY, this.khungW, this.khungH);
		this.drawTitLeBar2(g);
		// The clip keeps rows inside the frame, and the -pageAdd translate scrolls them. Row i's
		// top is half of goc7's height + khungY + 5 + i*itemH - pageAdd; for example, with itemH
		// 40, row 3 sits 120 px below row 0.
		g.setClip(this.khungX, this.khungY + 10, this.khungW, this.khungH - 10 - getHeight(goc7Image2) / 2);
		g.translate(0, -this.pageAdd);

		for (int i = 0; i < this.players.size(); ++i) {
			int itemY = getHeight(goc7Image2) / 2 + this.khungY + 5 + i * this.itemH;
			User user = this.players.get(i);
			// The background bar needs isSelected, but the selected-row fonts below depend only
			// on select.
			if (i == this.select && this.isSelected) {
				g.setColor(-16761498);
				g.fillRect(this.khungX + getWidth(tab4Image) / 2, itemY, this.khungW - getWidth(tab4Image), this.highlightH);
			}

			int xNV = getWidth(goc4Image2) / 2 + (int) (25.0F * CCanvas.screenScale);

			int xx;
			Player.drawNV(user.nvUser, 0, xNV, itemY + (int) (35.0F * CCanvas.screenScale), 2, user.nvEquip, g);
			FightWaitDisplay.drawQuanHam(user.captionIndex, xNV, itemY + (int) (5.0F * CCanvas.screenScale), Graphics.HCENTER | Graphics.VCENTER, g);
			xx = getWidth(goc4Image2) / 2 + (int) (43.0F * CCanvas.screenScale);
			// Only these types draw the online/offline dot, so their title is shifted right by 9
			// scaled pixels.
			if (type == 2 || type == 5) {
				g.drawBitmap(FightWaitDisplay.nutImage[(user.online ? 0 : 1)], xx, itemY + 2, 3);
			}
			String number;
			if (this.type != 2 && this.type != 3) {
				// Other lists prefix the title with the rank number, for example "7.".
				number = "" + user.xhIndex + ".";
			} else {
				number = "";
			}
			String title = number + User.captionData[user.captionIndex];
			int titleX = getWidth(goc4Image2) / 2 + (int) ((this.type == 2 || this.type == 5 ? 40 + 9 : 40) * CCanvas.screenScale);
			if (i != this.select) {
				CustomFont.font3.drawString(g, title, titleX, itemY + 2, 0);
			} else {
				CustomFont.font2.drawString(g, title, titleX, itemY + 2, 0);
			}
			// Moves down to the second text line of the row.
			itemY += CustomFont.font3.getHeight() + 5;
			if (user.xhReward != null && !user.xhReward.equals("")) {
				String reward = user.xhReward + " " + this.unitLabel.toLowerCase();
				int rewardX = CCanvas.width - 20 - getWidth(goc4Image2) / 2;
				if (i != this.select) {
					// Anchor 1 right-aligns the reward text near the frame's right edge.
					CustomFont.font5.drawString(g, reward, rewardX, itemY, 1);
				} else {
					CustomFont.font2.drawString(g, reward, rewardX, itemY, 1);
				}
			}

			// For example, level 12 at 35% gives "<name> (12+35%)".
			String nameString = user.name + " (" + user.level + "+" + user.lvPercen + "%)";
			xx = getWidth(goc4Image2) / 2 + (int) (40.0F * CCanvas.screenScale);
			if (user.clanIcon != null) {
				g.drawBitmap(user.clanIcon, xx, itemY, 0);
				// The clan icon pushes the name right by the icon's width.
				xx += user.clanIcon.getWidth();
				if (i != this.select) {
					CustomFont.font6.drawString(g, nameString, xx, itemY, 0);
				} else {
					CustomFont.font11.drawString(g, nameString, xx, itemY, 0);
				}
			} else if (i != this.select) {
				CustomFont.font6.drawString(g, nameString, xx, itemY, 0);
			} else {
				CustomFont.font11.drawString(g, nameString, xx, itemY, 0);
			}
			itemY += CustomFont.font11.getHeight() + 5;
			// These three extra lines fill the height that type 5 adds to `itemH`.
			if (this.type == 5) {
				g.drawBitmap(cup2Image, this.khungX + this.khungW - 5 - getWidth(cup2Image) - getWidth(goc4Image2) / 2, itemY + 17, 0);
				int nickX = getWidth(goc4Image2) / 2 + (int) (40.0F * CCanvas.screenScale);
				if (i != this.select) {
					CustomFont.font5.drawString(g, "" + user.cup, CCanvas.width - 10 - getWidth(goc4Image2) / 2 - getWidth(cup2Image), itemY, 1);
					itemY += CustomFont.font5.getHeight() + 5;
					CustomFont.font6.drawString(g, user.nickname, nickX, itemY, 0);
					itemY += CustomFont.font6.getHeight() + 5;
					CustomFont.font6.drawString(g, user.accountName, nickX, itemY, 0);

				} else {
					CustomFont.font2.drawString(g, "" + user.cup, CCanvas.width - 10 - getWidth(goc4Image2) / 2 - getWidth(cup2Image), itemY, 1);
					itemY += CustomFont.font2.getHeight() + 5;
					CustomFont.font11.drawString(g, user.nickname, nickX, itemY, 0);
					itemY += CustomFont.font11.getHeight() + 5;
					CustomFont.font11.drawString(g, user.accountName, nickX, itemY, 0);

				}
			}
		}

		// Cancels all translation, so the footer and the base-class controls draw unscrolled.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		this.drawXuLuongX(g, this.khungX + this.khungW, this.khungY + this.khungH);
		super.paint(g);
	}

	public void show(CustomDisplay preDisplay) {
		if (this.isNextPage) {
			// Row 0 is highlighted in selected fonts, but `isSelected` is false, so its bar is not
			// drawn.
			this.select = 0;
		}
		this.isSelected = false;
		this.scrollY = 0;
		this.pageAdd = 0;
		this.itemH = (int) (40.0F * CCanvas.screenScale);
		if (this.type == 5) {
			this.itemH += CustomFont.font5.getHeight() + CustomFont.font6.getHeight() + 10;
		}
		// One extra row of slack; for example, 10 players at itemH 40 in a 300 px frame give 440 -
		// 300 = 140.
		this.maxScroll = (this.players.size() + 1) * this.itemH - this.khungH;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		// Requests an icon once per player, so a clan is requested once for each of its members.
		for (int i = 0; i < this.players.size(); ++i) {
			MessageSender.gI().requestClanIcon(this.players.get(i).clanId);
		}
		super.show(preDisplay);
	}

	public void update() {
		// The superclass's `update2` runs first and this class's override runs at the end, so both
		// run every frame.
		super.update2();
		super.update();
		SunManager.update();
		if (this.pendingActionFrames > 0) {
			--this.pendingActionFrames;
			if (this.pendingActionFrames == 0) {
				if (this.type != 3) {
					// The popup is built only when the pointer is below the frame top and a row is
					// selected. Invite is offered when the previous display was the fight-wait
					// screen, and delete only for type 2.
					if (CCanvas.pointY > this.khungY && this.select != -1) {
						Vector<GameButton> gbItems = new Vector<>();
						if (CustomDisplay.preDisplay == CCanvas.fightWaitDisplay && this.select >= 0 && this.select < this.players.size()) {
							gbItems.add(this.inviteBtn);
						}

						if (this.type == 2) {
							if (this.select >= 0 && this.select < this.players.size()) {
								gbItems.addElement(this.nhanTinBtn);
								gbItems.addElement(this.deleteBtn);
							}
						} else if (this.select >= 0 && this.select < this.players.size()) {
							gbItems.addElement(this.nhanTinBtn);
						}
						CCanvas.menuMNG.setMenu2(gbItems);
					}
				} else if (this.inviteBtn != null) {
					// In the invite list the action fires directly, with no menu.
					this.inviteBtn.command.action();
				}

			}
		}
		this.update2();
	}

	public void update2() {
		// Fling step: moves `velocity/100` px, then keeps 90% of the velocity and stops once its
		// size drops below 100. From 2000, steps are 20, 18 and 16 px. Inside the range, the drawn
		// offset follows directly; when clamped, easing takes over.
		if (this.scrollVelocity != 0 && !this.pressing) {
			this.scrollY += this.scrollVelocity / 100;
			if (this.scrollY < 0) {
				this.scrollY = 0;
			} else if (this.scrollY > this.maxScroll) {
				this.scrollY = this.maxScroll;
			} else {
				this.pageAdd = this.scrollY;
			}

			this.scrollVelocity = this.scrollVelocity * 9 / 10;
			if (this.scrollVelocity < 100 && this.scrollVelocity > -100) {
				this.scrollVelocity = 0;
			}
		}

		// ease pageAdd toward scrollY, keeping the fractional remainder
		if (this.pageAdd != this.scrollY && !this.pressing) {
			// `-` binds before `<<`, so this is 4*(gap) in 1/16 px, which moves a quarter of the
			// gap per frame. Example: a gap of 3 adds 12, moving 0 px, then 24, moving 1 px with 8
			// left over.
			this.scrollAnimDelta = this.scrollY - this.pageAdd << 2;
			this.scrollFracRemainder += this.scrollAnimDelta;
			this.pageAdd += this.scrollFracRemainder >> 4;
			this.scrollFracRemainder &= 15;
		}

	}
}
