/*
 * Drives the lobby's touch menu, which has three levels. The labels live in the static menuString
 * table. currMenu holds the depth (0 main, 1 submenu, 2 sub-submenu), and currMenu2 holds which
 * menuString row is showing at depth 1 or 2. keyAction hit-tests a touch, and a release starts the
 * closing animation in update. handleSelection runs the chosen action only once that animation
 * bottoms out: it may open another display, send a network message, go one level deeper through
 * initMenu, or step back to the parent. Afterwards update replays the opening animation unless
 * keepsMenuOpen was set, and paint lays out up to seven slots from the same state.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

import network.Message;
import network.Session_ME;

public final class GameMenuDisplay extends CustomDisplay {
	/**
	 * Page opened by the yes answer of the no-clan prompt in openClanMenu, through
	 * openArmyWebsite.
	 */
	public static String supportUrl;
	/**
	 * Target of main-menu slot 2 through openUrl; when the download display is enabled, openUrl
	 * shows that display and this URL is not used.
	 */
	public static String linkUrl;
	/**
	 * Current depth: 0 draws menuString[0], while 1 and 2 draw the row named by currMenu2;
	 * handleSelection and paint both branch on it first.
	 */
	public static int currMenu;
	/**
	 * Slot under the finger; keyAction sets it to -1 when the finger drifts away from where it
	 * landed, and the level-2 branch of handleSelection then does nothing.
	 */
	public static int select = 0;
	/**
	 * Row numbers into menuString; currMenu2 holds one of these or 0 for the main row, and the
	 * back logic maps row 4 back to 3 and row 5 back to 2.
	 */
	public static int shopMenuIndex = 1;
	public static int infoMenuIndex = 2;
	public static int startMenuIndex = 3;
	public static int currMenu2 = 0;
	/**
	 * Raised just before the practice-mode request (message -6) goes out from the start submenu.
	 */
	public static boolean isWaitingReply = false;
	private boolean isClosing = false;
	private boolean isOpening = false;
	public boolean waitingForResponse = false;
	/**
	 * Eight rows, of which the constructor fills rows 0 to 5; rows 6 and 7 stay null, which
	 * initMenu checks before reading a row's length.
	 */
	public static String[][] menuString = new String[8][];

	/**
	 * Number of slots the opening animation may reveal; update caps it at 7 and multiplies it by
	 * itemSpacing to get the final scroll offset.
	 */
	private int visibleCount;
	public static int choiNgayMenuIndex = 4;
	public static int bangXHMenuIndex = 5;
	/**
	 * Shared by both cloud painters, so every call of either one advances the same scroll by 2.
	 */
	private static int cloudScroll;
	public static String eventTitle = "SỰ KIỆN";
	public static int menuMainIndex = 0;
	public static boolean isDownloading;

	/**
	 * Builds every menu row, resets to the main level, wires the back button and precomputes the
	 * seven slot positions from the screen size; menuY and menuX must exist before paint or
	 * keyAction index them.
	 */
	public GameMenuDisplay() {
		new LaserBullet(0, 1);
		menuString[menuMainIndex] = new String[] { GameString.batDau(),
				GameString.cuaHang(), GameString.suKien(), GameString.napTien(),
				GameString.bietDoi(), GameString.xemInfo(), GameString.thoat() };

		menuString[startMenuIndex] = new String[] { GameString.choiNgay(),
				GameString.chonKV(), GameString.chonNV(), GameString.quaySo(),
				GameString.trangBi(), GameString.lTap(), GameString.trora() };

		menuString[infoMenuIndex] = new String[] { "",
				GameString.bangXH(), GameString.banBe(), GameString.doiPass(),
				"NHIỆM VỤ", GameString.tinNhan(), GameString.trora() };

		menuString[choiNgayMenuIndex] = new String[] {
				GameString.ngauNhien(), GameString.dauBoss(), "1 VS 1",
				"2 VS 2", "3 VS 3", "4 VS 4", GameString.trora() };

		// Ranking kinds 0-5 (slot 3 is the clan list); slot 0 draws only the danhDuImage button.
		menuString[bangXHMenuIndex] = new String[] { "DANH DỰ", "CAO THỦ",
				"ĐẠI GIA XU", GameString.bietDoi(), "ĐẠI GIA LƯỢNG", "TÂN THỦ",
				GameString.trora() };

		menuString[shopMenuIndex] = new String[] {
				GameString.muaVatPham(), GameString.muaTrangBi(),GameString.doDacBiet(),
				GameString.bietDoi(), GameString.trora() };

		clearButton();

		currMenu = 0;
		initMenu(0, 0);

		// Back steps up one level, then rewrites currMenu2 to the parent row; at the main level it
		// only asks whether to quit.
		backBtn = new GameButton("", new ICommand() {
			public final void action() {
				CCanvas.gameMenuDisplay.keepsMenuOpen = false;

				CCanvas.gameMenuDisplay.initMenu(GameMenuDisplay.currMenu - 1,
						GameMenuDisplay.currMenu2);

				// exit only raises a confirmation alert, so the remaining checks still run on the
				// way out.
				if (currMenu2 == 0) {
					exit();
				}
				// The checks run in this order so one step happens per press: row 4 becomes 3
				// after the check for 3 has already passed, and row 5 becomes 2 after the check
				// for 2, so neither falls through to 0.
				if (GameMenuDisplay.currMenu2 == GameMenuDisplay.shopMenuIndex) {
					GameMenuDisplay.currMenu2 = 0;
				}
				if (GameMenuDisplay.currMenu2 == GameMenuDisplay.infoMenuIndex) {
					GameMenuDisplay.currMenu2 = 0;
				}
				if (GameMenuDisplay.currMenu2 == GameMenuDisplay.startMenuIndex) {
					GameMenuDisplay.currMenu2 = 0;
				}
				if (GameMenuDisplay.currMenu2 == GameMenuDisplay.choiNgayMenuIndex) {
					GameMenuDisplay.currMenu2 = GameMenuDisplay.startMenuIndex;
				}
				if (GameMenuDisplay.currMenu2 == GameMenuDisplay.bangXHMenuIndex) {
					GameMenuDisplay.currMenu2 = GameMenuDisplay.infoMenuIndex;
				}

			}
		});
		// Placed one image height above the top edge so it is not seen, yet it is registered in
		// buttons2 and bound to the right command.
		backBtn.x = 0;
		backBtn.y = (-getHeight(backImage));
		this.buttons2[0] = backBtn;
		this.right = backBtn;

		{
			// Refreshes the local user's worn equipment, and applies the set when the flag for the
			// current character is on, before any submenu shows it.
			User u = TerrainMidlet.myUser;
			u.setEquipment();

			if (TerrainMidlet.isUseSet[u.nvUser]) {
				u.setEquipSet();
			}
		}
		this.needRepaint = true;

		this.isPressed = false;
		// Touch screens get wider spacing; the value feeds the animation length through layoutMenu
		// and update.
		if (CCanvas.hasPointer) {
			this.itemSpacing = 32;
		} else {
			this.itemSpacing = 20;
		}
		// Slot 0 sits half a bar below the centre; slots 1 to 3 and 4 to 6 form two columns of
		// rows at centre - bar - 10, centre, and centre + bar + 10. For height 480 and menuNameH
		// 40 this gives 260, 190, 240, 290, 190, 240, 290.
		this.menuY = new int[] { CCanvas.height / 2 + this.menuNameH / 2,
				CCanvas.height / 2 - this.menuNameH - 10, CCanvas.height / 2,
				CCanvas.height / 2 + this.menuNameH + 10,
				CCanvas.height / 2 - this.menuNameH - 10, CCanvas.height / 2,
				CCanvas.height / 2 + this.menuNameH + 10 };
		// Both halves come from the bar height, so each icon is centred in a square of bar height
		// at one end of the bar.
		this.halfMenuNameW = this.menuNameH >> 1;
		this.halfMenuNameH = this.menuNameH >> 1;
		this.menuStrAddW = 5;
		// Slot 0 is centred horizontally, slots 1 to 3 sit 5 px from the left edge, and slots 4 to
		// 6 sit 5 px from the right. For width 800 and a 200 px bar the right column starts at
		// 595.
		this.menuX = new int[] { CCanvas.width / 2, 5, 5, 5,
				(CCanvas.width - getWidth(menuNameImage) - 5),
				(CCanvas.width - getWidth(menuNameImage) - 5),
				(CCanvas.width - getWidth(menuNameImage) - 5) };
	}

	/**
	 * Starts an offline practice fight: it clears the waiting list, adds the local player and an
	 * opponent named "Enemy" sharing the same character and the five numICon equipment slots, then
	 * sets up the fight with index 0 as the human player.
	 */
	public static void startTraining(byte indexPl, byte tile, short[] idA,
			short[] idB, short[] idC, short[] numICon) {
		CCanvas.fightWaitDisplay.userVector.removeAllElements();
		Until.log("DO TRAINING");

		// Local player: empty name, the real user's character and level, and equipment taken from
		// numICon rather than from the user's own gear.
		User u = new User();
		u.name = "";
		u.nvUser = TerrainMidlet.myUser.nvUser;
		for (int i = 0; i < 5; i++) {
			u.equip[u.nvUser][i] = numICon[i];
		}
		u.setEquipment();
		u.level = TerrainMidlet.myUser.level;
		u.updateCaptionIndex();

		CCanvas.fightWaitDisplay.userVector.addElement(u);
		// The opponent copies the character and equipment but is fixed at level 1; its level and
		// caption are set before its equipment here.
		u = new User();
		u.name = "Enemy";
		u.nvUser = TerrainMidlet.myUser.nvUser;
		u.level = 1;
		u.updateCaptionIndex();

		for (int i = 0; i < 5; i++) {
			u.equip[u.nvUser][i] = numICon[i];
		}
		u.setEquipment();
		CCanvas.fightWaitDisplay.userVector.addElement(u);
		// The fight display is created lazily on the first practice or fight and reused
		// afterwards.
		if (CCanvas.fightDisplay == null) {
			CCanvas.fightDisplay = new FightDisplay();
		}
		CCanvas.fightDisplay.initFight(tile, idA, idB, idC, 0);
		CCanvas.fightDisplay.show();
		FightDisplay.isLtap = true;
		FightDisplay.camRecMNG.moveToPlayer(0);
		// Element 0 is made the active, human-controlled player with 70 hp and the practice item
		// set; myIndex 0 ties the local view to it.
		FightManage.setNextPlayer((byte) 0);
		FightManage.elements[0].isAi = false;
		FightManage.elements[0].item = FightWaitDisplay.getLtapItem();
		FightDisplay.ltapStep = 0;
		FightManage.elements[0].hp = 70;
		FightDisplay.myIndex = 0;
	}

	/**
	 * When the download display is enabled it takes over this entry; otherwise the URL goes to an
	 * ACTION_VIEW intent, with sound stopped and any alert removed before the activity starts.
	 */
	static void openUrl(String url) {
		if (CCanvas.downgameDisplay.enabled) {
			CCanvas.downgameDisplay.show();
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			SoundPlayer.stop();
			CCanvas.destroyAlert();
			CCanvas.activity.startActivity(i);
		}
	}

	/**
	 * Opens the URL in an external viewer, then resets both menu levels and reruns handleSelection
	 * with the current select; any exception skips the remaining steps silently.
	 */
	private void openArmyWebsite(String url) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			SoundPlayer.stop();
			CCanvas.destroyAlert();
			CCanvas.activity.startActivity(it);
			currMenu = 0;
			currMenu2 = 0;
			keepsMenuOpen = false;
			handleSelection();
		} catch (Exception e) {
		}
	}

	/**
	 * Paints two parallax cloud layers along the bottom edge. cloud2Image scrolls at one eighth of
	 * cloudScroll and cloudImage at one quarter, each tiled from the wrapped offset until the
	 * screen width is covered.
	 */
	public static void drawCloudsBottom(Graphics g) {
		// Wrapped offset: with cloudScroll 160 and a 100 px image, 160>>3 = 20, so cloud2 tiles
		// start at x = -20, 80, 180 and onward.
		int loopStart2 = (cloudScroll >> 3) % getWidth(cloud2Image);
		int loopStart = (cloudScroll >> 2) % getWidth(cloudImage);
		// Only tiles whose left edge lies between minus one image width and the screen width are
		// drawn; the loop bound of 100 limits how wide a screen can be covered.
		for (int i = 0; i < 100; i++) {
			if (-loopStart2 + getWidth(cloud2Image) * i < CCanvas.width
					&& (-loopStart2 + cloud2Image.getWidth() * i) > -cloud2Image
							.getWidth()) {
				// The layer is drawn 22 px lower than flush with the bottom, so part of the cloud
				// hangs off screen.
				g.drawBitmap(cloud2Image, -loopStart2 + getWidth(cloud2Image)
						* i, CCanvas.height - getHeight(cloud2Image) + 22, 0);
			}
		}
		for (int i = 0; i < 100; i++) {
			if ((-loopStart + getWidth(cloudImage) * i) < CCanvas.width
					&& (-loopStart + getWidth(cloudImage) * i) > -getWidth(cloudImage)) {
				g.drawBitmap(cloudImage, -loopStart + getWidth(cloudImage) * i,
						CCanvas.height - getHeight(cloudImage) + 22, 0);
			}
		}
		// Advancing here means the speed depends on how often any screen calls a cloud painter per
		// frame.
		cloudScroll += 2;
	}

	/**
	 * Same tiling and parallax as drawCloudsBottom, but each layer is raised so only its lower
	 * quarter is cut off by the bottom edge; it shares and advances the same cloudScroll.
	 */
	public static void drawCloudsMid(Graphics g) {
		int loopStart2 = (cloudScroll >> 3) % getWidth(cloud2Image);
		int loopStart = (cloudScroll >> 2) % getWidth(cloudImage);
		for (int i = 0; i < 100; i++) {
			if (-loopStart2 + getWidth(cloud2Image) * i < CCanvas.width
					&& (-loopStart2 + cloud2Image.getWidth() * i) > -cloud2Image
							.getWidth()) {
				g.drawBitmap(cloud2Image, -loopStart2 + getWidth(cloud2Image)
						* i, CCanvas.height - getHeight(cloud2Image) * 3 / 4, 0);
			}
		}
		for (int i = 0; i < 100; i++) {
			if ((-loopStart + getWidth(cloudImage) * i) < CCanvas.width
					&& (-loopStart + getWidth(cloudImage) * i) > -getWidth(cloudImage)) {
				g.drawBitmap(cloudImage, -loopStart + getWidth(cloudImage) * i,
						CCanvas.height - getHeight(cloudImage) * 3 / 4, 0);
			}
		}
		cloudScroll += 2;
	}

	public static void requestJoin() {
		TopTeamDisplay.fromOwnClan = false;
		CCanvas.alert(GameString.xincho());
		// fromOwnClan is cleared before the request so the reply is handled in join mode.
		// openClanMenu sets it to true instead.
		MessageSender.gI().requestTopTeam((byte) 0);
	}

	/**
	 * Sends request type 0 with an empty payload and shows the cancelable wait alert.
	 */
	public static void cancelRequest() {
		MessageSender.gI().sendRequest((byte) 0, "");
		CCanvas.alertCancel(GameString.xincho());
	}

	public static void sendCancelMessage() {
		MessageSender.gI().sendCancel();
	}

	/**
	 * Runs the action for select at the current level once the closing animation has finished. It
	 * always ends with layoutMenu, so a menu switched by initMenu gets its animation bounds before
	 * update reopens it.
	 */
	private void handleSelection() {
		if (currMenu == 0) {
			switch (select) {
			case 0: {
				keepsMenuOpen = false;

				// Entering a submenu sets currMenu2 first, because initMenu only takes the row
				// length from its second argument, which here is the main slot number.
				currMenu2 = startMenuIndex;
				initMenu(1, select);
				break;
			}
			case 1: {
				keepsMenuOpen = false;

				currMenu2 = shopMenuIndex;

				initMenu(1, select);
				break;
			}
			// The label shown in this slot becomes the download title in show() when the download
			// display is enabled, matching openUrl's choice.
			case 2: {
				openUrl(linkUrl);
				break;
			}
			case 3: {
				// Stays collapsed while the loading display asks the server about top-up; that
				// display returns to this menu.
				keepsMenuOpen = true;

				CCanvas.loadingDisplay.show(CCanvas.gameMenuDisplay);
				MessageSender.gI().sendChargeRequest((byte) 0, "");
				break;
			}
			case 4: {
				openClanMenu();
				break;
			}
			case 5: {
				currMenu2 = infoMenuIndex;
				initMenu(1, select);
				break;
			}
			// Same step back as the back button's command, repeated inline.
			case 6: {
				CCanvas.gameMenuDisplay.keepsMenuOpen = false;
				CCanvas.gameMenuDisplay.initMenu(currMenu - 1, currMenu2);
				if (currMenu2 == 0) {
					exit();
				}
				if (currMenu2 == shopMenuIndex) {
					currMenu2 = 0;
				}
				if (currMenu2 == infoMenuIndex) {
					currMenu2 = 0;
				}
				if (currMenu2 == startMenuIndex) {
					currMenu2 = 0;
				}
				if (currMenu2 == choiNgayMenuIndex) {
					currMenu2 = startMenuIndex;
				}
				if (currMenu2 == bangXHMenuIndex) {
					currMenu2 = infoMenuIndex;
				}
				break;
			}
			}
		} else if (currMenu == 1) {
			if (currMenu2 == startMenuIndex) {
				// Start-submenu actions mostly leave the menu collapsed for another display or
				// wait alert; case 0 clears the flag again because it only steps deeper.
				keepsMenuOpen = true;
				switch (select) {
				case 0: {
					keepsMenuOpen = false;


					currMenu2 = choiNgayMenuIndex;

					initMenu(2, select);
					break;
				}
				case 1: {
					// Resets the custom map picker's state and clears the boss flag before asking
					// for the area list; the reply is handled elsewhere.
					CustomMapDisplay.mapIndex = 0;
					CustomMapDisplay.initTileBar(5);
					FightWaitDisplay.chienBoss = false;
					MessageSender.gI().requestAreaList();
					CCanvas.alertCancel(GameString.xincho());
					break;
				}
				case 2: {
					showSelectNv();
					break;
				}
				case 3: {
					CCanvas.dialDisplay.show(CCanvas.gameMenuDisplay);
					break;
				}
				case 4: {
					showEquip();
					break;
				}
				case 5: {
					// Practice: the wait alert has no button, the practice flag is raised, and an
					// empty message -6 is sent straight through the session.
					isWaitingReply = true;

					CCanvas.alertNoButton(GameString.xincho());
					FightDisplay.isLtap = true;
					Message m = new Message((byte) -6);
					MessageSender.gI().session.sendMessage(m);
					m.cleanup();
					break;
				}
				case 6: {
					CCanvas.gameMenuDisplay.keepsMenuOpen = false;
					CCanvas.gameMenuDisplay.initMenu(currMenu - 1, currMenu2);
					if (currMenu2 == 0) {
						exit();
					}
					if (currMenu2 == shopMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == infoMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == startMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == choiNgayMenuIndex) {
						currMenu2 = startMenuIndex;
					}
					if (currMenu2 == bangXHMenuIndex) {
						currMenu2 = infoMenuIndex;
					}
					break;
				}
				}

			} else if (currMenu2 == infoMenuIndex) {
				// Info-submenu actions keep the menu collapsed while a request is answered or
				// another display takes over.
				keepsMenuOpen = true;
				switch (select) {
				case 0: {
					// The reply (MessageHandler.S_PROFILE) fills and shows profileDisplay.
					MessageSender.gI().requestProfile();
					CCanvas.alertCancel(GameString.xincho());
					break;
				}
				case 1: {
					currMenu2 = bangXHMenuIndex;
					// Opens the ranking row at depth 2; 7 is past every filled row, so initMenu
					// leaves menuLent unchanged, and both rows have seven entries.
					initMenu(2, 7);
					break;
				}
				case 2: {
					MessageSender.gI().requestFriendList();
					CCanvas.alertCancel(GameString.xincho());
					break;
				}
				case 3: {
					// old password, new password, new password again
					final String[] answers = new String[3];
					final String[] prompts = { 
							GameString.oldPassword(),
							GameString.newPassword(), 
							GameString.nhapLai() };
					CCanvas.textBox.init(prompts[0], new ICommand() {
								public final void action() {
									if (CCanvas.textBox.textField.getText()
											.equals("")) {
										CCanvas.alert(
												GameString.oldPasswordEmpty(),
												new ICommand() {
													public final void action() {
														CCanvas.textBox.show();
													}
												});
									} else {
										answers[0] = CCanvas.textBox.textField
												.getText();

										CCanvas.textBox.init(prompts[1],
												new ICommand() {
													public final void action() {
														if (CCanvas.textBox.textField
																.getText()
																.equals("")) {
															CCanvas
																	.alert(
																			GameString
																					.newPasswordEmpty(),
																			new ICommand() {
																				public final void action() {
																					CCanvas.textBox
																							.show();
																				}
																			});
														} else {
															answers[1] = CCanvas.textBox.textField
																	.getText();

															CCanvas.textBox
																	.init(
																			prompts[2],
																			new ICommand() {
																				public final void action() {
																					if (CCanvas.textBox.textField
																							.getText()
																							.equals("")) {
																						CCanvas
																								.alert(
																										GameString
																												.retypeNewPassword(),
																										new ICommand() {
																											public final void action() {
																												CCanvas.textBox
																														.show();
																											}
																										});
																					} else {
																						answers[2] = CCanvas.textBox.textField
																								.getText();

																						// Only when the retyped password equals the new one
																						// is message 81 sent, carrying the old and new
																						// passwords as two UTF strings; the retyped copy is
																						// not sent.
																						if (answers[2]
																								.equals(answers[1])) {
																							MessageSender sender = MessageSender
																									.gI();
																							Message m = new Message(
																									(byte) 81);
																							try {
																								m.writer()
																										.writeUTF(
																												answers[0]);
																								m.writer()
																										.writeUTF(
																												answers[1]);
																							} catch (Exception e) {
																							}
																							sender.session
																									.sendMessage(m);
																							CCanvas
																									.destroyAlert();
																							CCanvas
																									.alert(GameString
																											.xincho());
																						} else {
																							CCanvas
																									.alert(GameString
																											.newPasswordMismatch());
																						}
																					}
																				}
																			},
																			new ICommand() {
																				public final void action() {
																					GameMenuDisplay.this
																							.startOpenAnimation();
																					CCanvas
																							.destroyAlert();
																				}
																			}, 2);
														}
													}
												},
												new ICommand() {
													public final void action() {
														GameMenuDisplay.this
																.startOpenAnimation();
														CCanvas
																.destroyAlert();
													}
												}, 2);

										CCanvas.textBox.show();
									}
								}
							},
							new ICommand() {
								public final void action() {
									GameMenuDisplay.this.startOpenAnimation();
									CCanvas.destroyAlert();
								}
							}, 2);

					CCanvas.textBox.show();
					break;
				}
				case 4: {
					// Asks for the mission list (both arguments 0) and waits with a cancelable
					// alert.
					MessageSender.gI().mission((byte) 0, (byte) 0);
					CCanvas.alertCancel(GameString.xincho());
					break;
				}
				case 5: {
					CCanvas.messageDisplay.show(CCanvas.gameMenuDisplay);
					break;
				}
				case 6: {
					CCanvas.gameMenuDisplay.keepsMenuOpen = false;
					CCanvas.gameMenuDisplay.initMenu(currMenu - 1, currMenu2);
					if (currMenu2 == 0) {
						exit();
					}
					if (currMenu2 == shopMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == infoMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == startMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == choiNgayMenuIndex) {
						currMenu2 = startMenuIndex;
					}
					if (currMenu2 == bangXHMenuIndex) {
						currMenu2 = infoMenuIndex;
					}
					break;
				}
				}

			} else if (currMenu2 == shopMenuIndex) {
				// Each shop entry opens its own display, which comes back to this menu.
				keepsMenuOpen = true;
				switch (select) {
				case 0: {
					showItemShop();
					break;
				}
				case 1: {
					keepsMenuOpen = true;
					showEquipShop();
					break;
				}
				case 2: {
					keepsMenuOpen = true;
					CCanvas.speShopDisplay.show(CCanvas.gameMenuDisplay);
					break;
				}
				case 3: {
					keepsMenuOpen = true;

					CCanvas.teamItemShopDisplay.show(CCanvas.gameMenuDisplay);
					break;
				}
				case 4: {
					CCanvas.gameMenuDisplay.keepsMenuOpen = false;
					CCanvas.gameMenuDisplay.initMenu(currMenu - 1, currMenu2);
					if (currMenu2 == 0) {
						exit();
					}
					if (currMenu2 == shopMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == infoMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == startMenuIndex) {
						currMenu2 = 0;
					}
					if (currMenu2 == choiNgayMenuIndex) {
						currMenu2 = startMenuIndex;
					}
					if (currMenu2 == bangXHMenuIndex) {
						currMenu2 = infoMenuIndex;
					}
					break;
				}
				}
			}
		} else if (currMenu == 2) {
			// Slot 6 is the back entry in both depth-2 rows, so it reuses the back button's
			// command.
			if (select == 6) {
				backBtn.command.action();
			} else if (currMenu2 == choiNgayMenuIndex && select >= 0) {
				// Slot to fight type: random 0, boss 5, "n VS n" n.
				sendFightRequest(new byte[] { 0, 5, 1, 2, 3, 4 }[select]);
				CCanvas.alertCancel(GameString.xincho());
			} else if (select == 3) {
				// The clan slot lists the clans (TopTeamDisplay), the others rank players.
				requestJoin();
			} else if (select >= 0) {
				// Slot to ranking kind, the byte requestRanking takes: the slot itself.
				MessageSender.gI().requestRanking((byte) select, 0);
				CCanvas.alertCancel(GameString.xincho());
			}
		}
		// Recomputes bounds for whichever row is now current, including after the back step.
		layoutMenu();
	}

	/**
	 * Stores itemSpacing as a placeholder count; layoutMenu overwrites it, and the opening
	 * animation caps it at 7.
	 */
	private void resetVisibleCount() {
		visibleCount = itemSpacing;
	}

	/**
	 * Fits the visible slot count and the animation end point to the screen. Example: height 480,
	 * navButtonSize 40, itemSpacing 32 and menuLent 7 give (480-120-40-10)/32 = 9, capped to 7, so
	 * scrollMax = 7*32+35 = 259, under the limit 480-40+55-120 = 375.
	 */
	public final void layoutMenu() {
		this.menuTopMargin = 120;
		this.visibleCount = (CCanvas.halfHeight - 20) / this.itemSpacing;
		this.visibleCount = (CCanvas.height - this.menuTopMargin - this.navButtonSize - 10)
				/ this.itemSpacing;
		if (this.visibleCount >= this.menuLent) {
			this.visibleCount = this.menuLent;
		}
		this.scrollMax = this.visibleCount * this.itemSpacing + 35;
		if (this.scrollMax > CCanvas.height - this.navButtonSize + 55
				- this.menuTopMargin) {
			this.scrollMax = CCanvas.height - this.navButtonSize + 55
					- this.menuTopMargin;
		}
	}

	/**
	 * Static entry count of the current row; keyAction and paint loop over this many slots.
	 */
	private static int menuLent;
	private int menuTopMargin;
	/**
	 * Once set by a release, makes the end of the closing animation run handleSelection rather
	 * than stepping up a level.
	 */
	private boolean selectAfterClose;
	/**
	 * Bounce state settled by update2: offset, velocity and the force applied per frame.
	 */
	private int bounceOffset;
	private int bounceVelocity;
	private int bounceForce;
	/**
	 * scrollPos2 is the animation position between 38 and scrollMax; scrollOffset trails it by 30
	 * px and is clamped to the revealed range.
	 */
	private int scrollOffset;
	private int scrollPos2;
	private int scrollMax;
	/**
	 * When true, the closing animation finishes without the menu being reopened, leaving room for
	 * the display or alert opened by the action.
	 */
	public boolean keepsMenuOpen;
	private boolean isPressed;
	private GameButton backBtn;
	public static boolean pendingMenu = false;
	private int itemSpacing;
	private int[] menuX;
	private int[] menuY;
	private int halfMenuNameW;
	private int halfMenuNameH;
	private int menuStrAddW;

	/**
	 * Begins the reveal from position 50; update carries it on each frame until scrollMax.
	 */
	public final void startOpenAnimation() {
		this.keepsMenuOpen = false;
		this.isOpening = true;
		this.scrollPos2 = 50;
	}

	/**
	 * Like show(), but lands on any level and row, and does not refresh the download label in slot
	 * 2.
	 */
	public final void showAt(int mainMenu, int subMenu) {
		currMenu = mainMenu;
		currMenu2 = subMenu;
		LoginDisplay.loginFlagUpper = true;
		this.waitingForResponse = false;
		this.keepsMenuOpen = false;
		this.initMenu(currMenu, currMenu2);
		this.layoutMenu();
		this.startOpenAnimation();
		ChatBox.draw = false;
		super.show();
	}

	/**
	 * Asks first; only on confirmation is the session closed and the login screen shown.
	 */
	protected void exit() {
		CCanvas.alert2(GameString.thoatRa(), new ICommand() {
			public final void action() {
				Session_ME.gI().close();
				CCanvas.loginDisplay.show();
				CCanvas.destroyAlert();
			}
		});
	}

	/**
	 * Switches level and sets menuLent. The main row's length is used at level 0; otherwise the
	 * length comes from the row named by newSelection when it is positive, in range and non-null,
	 * and is left unchanged when it is not. Example: initMenu(1, 1) gives the shop row's 5
	 * entries.
	 */
	public final void initMenu(int newCurrMenu, int newSelection) {
		if (newCurrMenu < 0) {
			newCurrMenu = 0;
		}

		if (newCurrMenu == 0) {
			menuLent = menuString[menuMainIndex].length;
		} else if (newSelection > 0 && newSelection < menuString.length
				&& menuString[newSelection] != null) {
			menuLent = menuString[newSelection].length;
		}

		currMenu = newCurrMenu;
		// select becomes newSelection at level 0 and 0 at level 1; at level 2 it is left as it
		// was.
		if (newCurrMenu == 0) {
			select = newSelection;
			resetVisibleCount();
			this.right = this.backBtn;
		} else if (newCurrMenu == 1) {
			select = 0;
			resetVisibleCount();
			this.right = this.backBtn;
		}
	}

	/**
	 * Touch handling: a press picks a slot and remembers where it landed, and a release over the
	 * same spot starts the closing animation that later runs the action. Input is ignored while
	 * either animation is playing.
	 */
	public final void keyAction() {
		if (this.isOpening || this.isClosing) {
			return;
		}

		if (CCanvas.isPointPress) {
			for (int i = 0; i < this.menuLent; i++) {
				if ((currMenu2 == 0 || currMenu2 == startMenuIndex
						|| currMenu2 == choiNgayMenuIndex
						|| currMenu2 == bangXHMenuIndex || currMenu2 == infoMenuIndex)) {
					// Slot 0 is the large centre button, hit-tested as a centred box of beginW by
					// beginH in every row that has it; the other slots test a bar rectangle
					// anchored at its top-left corner.
					if (i == 0) {
						if (isInArea(
										CCanvas.pointX,
										CCanvas.pointY,
										this.menuX[i],
										this.menuY[i],
										beginW,
										beginH,
										Graphics.VCENTER | Graphics.HCENTER)) {
							this.offsetX = CCanvas.pointX;
							this.offsetY = CCanvas.pointY;
							select = i;
						}
					} else {
						if (isInArea(CCanvas.pointX, CCanvas.pointY,
								this.menuX[i], this.menuY[i], menuNameW,
								this.menuNameH, 0)) {
							this.offsetX = CCanvas.pointX;
							this.offsetY = CCanvas.pointY;
							select = i;
						}
					}
				} else {
					// the shop menu has no big centre button, so its items start at slot 1
					if (isInArea(CCanvas.pointX, CCanvas.pointY,
							this.menuX[i + 1], this.menuY[i + 1], menuNameW,
							this.menuNameH, 0)) {
						this.offsetX = CCanvas.pointX;
						this.offsetY = CCanvas.pointY;
						select = i;
					}
				}
			}
			// The press only counts while the finger stays within 20 px of the landing point in
			// each axis. Example: landing at (100,200) and moving to (125,200) passes 120, so the
			// press is cancelled and select becomes -1.
			if (CCanvas.pointX >= this.offsetX - 20
					&& CCanvas.pointX <= this.offsetX + 20
					&& CCanvas.pointY >= this.offsetY - 20
					&& CCanvas.pointY <= this.offsetY + 20) {
				this.isPressed = true;
			} else {
				this.isPressed = false;
				select = -1;
			}
		}

		// The action is deferred: releasing only starts the closing animation, and update calls
		// handleSelection when it ends.
		if (CCanvas.isPointRelease && this.isPressed) {
			this.isPressed = false;
			this.keepsMenuOpen = false;
			this.isClosing = true;
			this.selectAfterClose = true;
		}

		super.keyAction();
		this.refresh();
	}

	/**
	 * A user already in a clan (clanId above 0) gets that clan's info, with fromOwnClan set so the
	 * reply is treated as their own clan. Without a clan, a yes/no prompt offers the web page, and
	 * no returns to this menu.
	 */
	public final void openClanMenu() {
		User u = TerrainMidlet.myUser;

		if (u.clanId > 0) {
			MessageSender.gI().requestClanInfo(u.clanId);
			TopTeamDisplay.fromOwnClan = true;
		} else {
			CCanvas.alertSelect(GameString.noClanOpenWeb(), new ICommand() {
						public final void action() {
							GameMenuDisplay.this
									.openArmyWebsite(GameMenuDisplay.supportUrl);
						}
					},

					new ICommand() {
						public final void action() {
							CCanvas.destroyAlert();
							CCanvas.gameMenuDisplay.show();
						}
					});
		}
	}

	/**
	 * Sends message 28 with the fight type byte; type 5 also raises the boss flag first.
	 * waitingForResponse stays set until show() or showAt clears it.
	 */
	final void sendFightRequest(byte type) {
		FightWaitDisplay.chienBoss = type == 5;

		Message m = new Message((byte) 28);
		try {
			m.writer().writeByte(type);
		} catch (IOException iOException) {
		}
		MessageSender.gI().session.sendMessage(m);
		m.cleanup();
		this.waitingForResponse = true;
	}

	final void showSelectNv() {
		CCanvas.selectNVDisplay.show(this);
	}

	public final void showEquip() {
		CCanvas.equipDisplay.initEquip();
		CCanvas.equipDisplay.show(this);
	}

	public final void paint(Graphics g) {
		// Shifts the whole page horizontally by pageAddY; the translation is undone at the end.
		g.translate(pageAddY, 0);
		Background.paintBackground(g);
		drawCloudsBottom(g);
		// The logo is drawn bottom-anchored at the top row's y, so it sits above both columns.
		g.drawBitmap(lgImage, (CCanvas.width / 2), this.menuY[1],
				Graphics.VCENTER | Graphics.BOTTOM);
		for (int i = 0; i < this.menuLent; i++) {
			if (currMenu == 0) {
				// Left-column slots use the second strip of menuNameImage, with the icon at the
				// bar's left end and text after it; right-column slots use the first strip, with
				// the icon at the right end.
				if (i == 1 || i == 2 || i == 3) {
					// The selected slot switches to menuNameFImage only while the finger is held
					// on it.
					g.drawRegion(
							i == select && this.isPressed ? menuNameFImage
									: menuNameImage, 0, this.menuNameH,
							menuNameW, this.menuNameH, 0, this.menuX[i],
							this.menuY[i], 0);

					CustomFont.font2.drawString(
							g,
							menuString[currMenu][i],
							this.menuStrAddW + this.menuX[i]
									+ (this.halfMenuNameW << 1),
							this.menuY[i]
									+ (getHeight(menuNameImage) / 4 - CustomFont.font2
											.getHeight() / 2), 0);

					// Icon frames are stacked vertically in each icon image; slot i takes frame
					// i-1.
					g.drawRegion(iconmenu1Image, 0,
							menuFrame1H * (i - 1), iconMenu1W, menuFrame1H, 0,
							this.menuX[i] + this.halfMenuNameW, this.menuY[i]
									+ this.halfMenuNameH,
							Graphics.VCENTER | Graphics.HCENTER);
				}
				if (i == 4 || i == 5) {
					g.drawRegion(i == select && this.isPressed ? menuNameFImage
							: menuNameImage, 0, 0, menuNameW, this.menuNameH, 0,
							this.menuX[i], this.menuY[i], 0);
					CustomFont.font2.drawString(
							g,
							menuString[currMenu][i],
							this.menuX[i] + getWidth(menuNameImage)
									- (this.halfMenuNameW << 1) - menuStrAddW,
							this.menuY[i]
									+ (getHeight(menuNameImage) / 4 - CustomFont.font2
											.getHeight() / 2), 1);

					g.drawRegion(iconmenu1Image, 0,
							menuFrame1H * (i - 1), iconMenu1W, menuFrame1H, 0,
							this.menuX[i]
									+ (getWidth(menuNameImage) - halfMenuNameW),
							this.menuY[i] + this.halfMenuNameH,
							Graphics.VCENTER | Graphics.HCENTER);
				}
				// Slot 6 is the back entry and draws changeLeftImage in place of an icon frame.
				if (i == 6) {
					g.drawRegion(i == select && this.isPressed ? menuNameFImage
							: menuNameImage, 0, 0, menuNameW, this.menuNameH, 0,
							this.menuX[i], this.menuY[i], 0);
					CustomFont.font2.drawString(
							g,
							menuString[currMenu][i],
							this.menuX[i] + getWidth(menuNameImage)
									- (this.halfMenuNameW << 1) - menuStrAddW,
							this.menuY[i]
									+ (getHeight(menuNameImage) / 4 - CustomFont.font2
											.getHeight() / 2), 1);

					g.drawBitmap(changeLeftImage, this.menuX[i]
							+ (getWidth(menuNameImage) - halfMenuNameW),
							this.menuY[i] + this.halfMenuNameH, Graphics.HCENTER
									| Graphics.VCENTER);

				}
				// The centre button draws its normal frame, then overdraws the pressed frame,
				// which sits beginH lower in the same image.
				if (i == 0) {
					g.drawRegion(beginImage, 0, 0, beginW, beginH, 0,
							this.menuX[i], this.menuY[i], Graphics.VCENTER
									| Graphics.HCENTER);
					if (i == select && this.isPressed) {
						g.drawRegion(beginImage, 0, beginH, beginW, beginH, 0,
								this.menuX[i], this.menuY[i], Graphics.VCENTER
										| Graphics.HCENTER);
					}
				}
			} else if (currMenu == 1) {
				if (currMenu2 == startMenuIndex) {
					// Depth 1 reads labels from the row in currMenu2, not from currMenu.
					if (i == 1 || i == 2) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuStrAddW + this.menuX[i]
										+ (this.halfMenuNameW << 1),
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						g.drawRegion(iconmenu2Image, 0, menuFrame2H * (i - 1),
								iconMenu2W, menuFrame2H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 3) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuStrAddW + this.menuX[i]
										+ (this.halfMenuNameW << 1),
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						// Slot 3 of this row takes icon frame 5 rather than frame 2.
						g.drawRegion(iconmenu2Image, 0, menuFrame2H * 5,
								iconMenu2W, menuFrame2H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 4 || i == 5) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawRegion(
								iconmenu2Image,
								0,
								menuFrame2H * (i - 1),
								iconMenu2W,
								menuFrame2H,
								0,
								this.menuX[i]
										+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 6) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawBitmap(changeLeftImage, this.menuX[i]
								+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.HCENTER | Graphics.VCENTER);

					}
					if (i == 0) {

						g.drawRegion(choiNgayImage, 0, 0, choiNgayW, choiNgayH,
								0, this.menuX[i], this.menuY[i],
								Graphics.VCENTER | Graphics.HCENTER);
						if (i == select && this.isPressed) {
							g.drawRegion(choiNgayImage, 0, choiNgayH, choiNgayW,
									choiNgayH, 0, this.menuX[i], this.menuY[i],
									Graphics.VCENTER | Graphics.HCENTER);
						}
					}
				}
				// The shop row has five entries placed one slot later (entry i at slot i+1), so it
				// has no centre button: entries 0 to 2 fill the left column, entry 3 the top right
				// and the back entry the middle right.
				if (currMenu2 == shopMenuIndex) {
					if (i == 0 || i == 1 || i == 2) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i + 1],
								this.menuY[i + 1], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuStrAddW + this.menuX[(i + 1)]
										+ (this.halfMenuNameW << 1),
								this.menuY[(i + 1)]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						// Shop icons are indexed by entry, so frame i rather than i-1.
						g.drawRegion(iconMenu5Image, 0, menuFrame5H * i,
								iconMenu5W, menuFrame5H, 0, this.menuX[i + 1]
										+ this.halfMenuNameW, this.menuY[i + 1]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);

					}
					if (i == 3) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i + 1],
								this.menuY[(i + 1)], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuX[i + 1]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i + 1]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawRegion(
								iconMenu5Image,
								0,
								menuFrame5H * i,
								iconMenu5W,
								menuFrame5H,
								0,
								this.menuX[(i + 1)]
										+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[(i + 1)] + this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 4) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i + 1],
								this.menuY[i + 1], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuX[i + 1]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i + 1]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawBitmap(changeLeftImage, this.menuX[i + 1]
								+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[(i + 1)] + this.halfMenuNameH,
								Graphics.HCENTER | Graphics.VCENTER);

					}
				}
				if (currMenu2 == infoMenuIndex) {
					if (i == 1 || i == 2) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuStrAddW + this.menuX[i]
										+ (this.halfMenuNameW << 1),
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						g.drawRegion(iconMenu3Image, 0, menuFrame3H * (i - 1),
								iconMenu3W, menuFrame3H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);

					}
					if (i == 3) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuStrAddW + this.menuX[i]
										+ (this.halfMenuNameW << 1),
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						// Slot 3 here also takes icon frame 5.
						g.drawRegion(iconMenu3Image, 0, menuFrame3H * 5,
								iconMenu3W, menuFrame3H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 4 || i == 5) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawRegion(
								iconMenu3Image,
								0,
								menuFrame3H * (i - 1),
								iconMenu3W,
								menuFrame3H,
								0,
								this.menuX[i]
										+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 6) {

						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawBitmap(changeLeftImage,
								this.menuX[i]
										+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.HCENTER | Graphics.VCENTER);

					}
					// Slot 0 of the info row has an empty label and is drawn only as selfImage.
					if (i == 0) {
						g.drawRegion(selfImage, 0, 0, selfW, selfH, 0,
								this.menuX[i], this.menuY[i], Graphics.VCENTER
										| Graphics.HCENTER);

						if (i == select && this.isPressed) {
							g.drawRegion(selfImage, 0, selfH, selfW, selfH, 0,
									this.menuX[i], this.menuY[i],
									Graphics.VCENTER | Graphics.HCENTER);
						}
					}
				}
			} else if (currMenu == 2) {
				if (currMenu2 == choiNgayMenuIndex) {

					if (i == 1) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						// Labels in the play row sit a fixed 15 px past the icon square instead of
						// menuStrAddW. Example: menuNameH 40 gives halfMenuNameW 20, so the text
						// starts 55 px into the bar.
						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuX[i]
										+ (this.halfMenuNameW << 1) + 15,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						// Slot 1 of the play row takes icon frame 5; slots 2 to 5 use frame i-1.
						g.drawRegion(iconMenu6Image, 0, menuFrame6H * 5,
								iconMenu6W, menuFrame6H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 2 || i == 3) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuX[i]
										+ (this.halfMenuNameW << 1) + 15,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						g.drawRegion(iconMenu6Image, 0, menuFrame6H * (i - 1),
								iconMenu6W, menuFrame6H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 4 || i == 5) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1) - 15,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawRegion(
								iconMenu6Image,
								0,
								menuFrame6H * (i - 1),
								iconMenu6W,
								menuFrame6H,
								0,
								this.menuX[i]
										+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 6) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1) - 15,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawBitmap(changeLeftImage,
								this.menuX[i]
										+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.HCENTER | Graphics.VCENTER);

					}
					if (i == 0) {
						g.drawRegion(ngauNhienImage, 0, 0, ngauNhienW,
								ngauNhienH, 0, this.menuX[i], this.menuY[i],
								Graphics.VCENTER | Graphics.HCENTER);

						if (i == select && this.isPressed) {
							g.drawRegion(ngauNhienImage, 0, ngauNhienH,
									ngauNhienW, ngauNhienH, 0, this.menuX[i],
									this.menuY[i], Graphics.VCENTER
											| Graphics.HCENTER);
						}
					}
				}
				if (currMenu2 == bangXHMenuIndex) {
					if (i == 1 || i == 2) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuStrAddW + this.menuX[i]
										+ (this.halfMenuNameW << 1),
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						g.drawRegion(iconMenu4Image, 0, menuFrame4H * (i - 1),
								iconMenu4W, menuFrame4H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);
					}
					if (i == 3) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, this.menuNameH,
								menuNameW, this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(
								g,
								menuString[currMenu2][i],
								this.menuStrAddW + this.menuX[i]
										+ (this.halfMenuNameW << 1),
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 0);

						// The clan slot in the ranking row borrows frame 2 of the info icon set.
						g.drawRegion(iconMenu3Image, 0, menuFrame3H * 2,
								iconMenu3W, menuFrame3H, 0, this.menuX[i]
										+ this.halfMenuNameW, this.menuY[i]
										+ this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);

					}
					if (i == 4 || i == 5) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawRegion(iconMenu4Image, 0,
								menuFrame4H * (i - 1), iconMenu4W, menuFrame4H,
								0, this.menuX[i]
										+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.VCENTER | Graphics.HCENTER);

					}
					if (i == 6) {
						g.drawRegion(
								i == select && this.isPressed ? menuNameFImage
										: menuNameImage, 0, 0, menuNameW,
								this.menuNameH, 0, this.menuX[i],
								this.menuY[i], 0);

						CustomFont.font2.drawString(g, menuString[currMenu2][i],
								this.menuX[i]
										+ getWidth(menuNameImage)
										- (this.halfMenuNameW << 1)
										- this.menuStrAddW,
								this.menuY[i]
										+ (getHeight(menuNameImage) / 4 - CustomFont.font2
												.getHeight() / 2), 1);

						g.drawBitmap(changeLeftImage, this.menuX[i]
								+ (getWidth(menuNameImage) - halfMenuNameW),
								this.menuY[i] + this.halfMenuNameH,
								Graphics.HCENTER | Graphics.VCENTER);

					}
					// Slot 0 of the ranking row is drawn only as the danhDuImage button, with its
					// pressed frame beneath.
					if (i == 0) {
						g.drawRegion(danhDuImage, 0, 0, danhDuW, danhDuH, 0,
								this.menuX[i], this.menuY[i], Graphics.VCENTER
										| Graphics.HCENTER);
						if (i == select && this.isPressed) {
							g.drawRegion(danhDuImage, 0, danhDuH, danhDuW,
									danhDuH, 0, this.menuX[i], this.menuY[i],
									Graphics.VCENTER | Graphics.HCENTER);
						}
					}
				}
			}
		}

		// Buttons and other base-class overlays are painted after the menu, inside the same
		// translation.
		super.paint(g);

		// Cancels whatever translation is active, returning to the origin for the next painter.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	public static void paintProfileBackground(Graphics g) {
		drawCloudsBottom(g);
	}

	public static void paintListBackground(Graphics g) {
		drawCloudsMid(g);
	}

	final void showItemShop() {
		ItemShopDisplay.initItems();
		CCanvas.itemShopDisplay.show(this);
	}

	public final void showEquipShop() {
		CCanvas.equipShopDisplay.show(this);
	}

	/**
	 * Re-enters at the main level. When the download display is enabled, its title replaces the
	 * label of main slot 2 first.
	 */
	public final void show() {
		if (CCanvas.downgameDisplay.enabled) {
			String title = CCanvas.downgameDisplay.title;
			// Titles wider than 75 px with the ellipsis are cut to the first piece cutString
			// returns for 75 px, then given "...".
			if (CustomFont.font2.stringWidth(
					CCanvas.downgameDisplay.title + "...") > 75) {
				title = CustomFont.font2.cutString(
						CCanvas.downgameDisplay.title, 75)[0] + "...";
			}
			menuString[menuMainIndex] = new String[] { GameString.batDau(),
					GameString.cuaHang(), title, GameString.napTien(),
					GameString.bietDoi(), GameString.xemInfo(),
					GameString.thoat() };
		}

		currMenu = 0;
		currMenu2 = 0;

		LoginDisplay.loginFlagUpper = true;
		this.waitingForResponse = false;
		this.keepsMenuOpen = false;
		this.initMenu(currMenu, currMenu2);
		this.layoutMenu();
		this.startOpenAnimation();
		ChatBox.draw = false;
		super.show();
	}

	/**
	 * Steps the open and close animations by a quarter of scrollMax per frame, then hands over to
	 * the base update.
	 */
	public final void update() {
		this.update2();
		if (this.isOpening) {
			if (this.visibleCount > 7) {
				this.visibleCount = 7;
			}
			// Example: scrollMax 259 gives a step of 64; from 50 the position goes 114, 178, 242,
			// then 306, which passes 259, so it snaps to the end and opening stops on the fourth
			// frame.
			int maxOffset = this.visibleCount * this.itemSpacing;
			this.scrollPos2 += this.scrollMax / 4;
			this.scrollOffset = this.scrollPos2 - 30;
			if (this.scrollOffset > maxOffset) {
				this.scrollOffset = maxOffset;
			}
			if (this.scrollPos2 > this.scrollMax) {
				this.scrollPos2 = this.scrollMax;
				this.scrollOffset = maxOffset;
				this.isOpening = false;


			}
		}
		if (this.isClosing) {
			// Closing walks back down by the same step; scrollOffset drops to 0 as soon as it
			// would fall under 40.
			this.scrollPos2 -= this.scrollMax / 4;
			this.scrollOffset = this.scrollPos2 - 30;
			if (this.scrollOffset < 40) {
				this.scrollOffset = 0;
			}
			// The closed state is reached below 38; that is when the pending action runs or,
			// without one, the menu steps up a level.
			if (this.scrollPos2 < 38) {
				this.scrollPos2 = 38;
				this.scrollOffset = 0;
				if (this.selectAfterClose) {
					this.handleSelection();
				} else {
					int newMenu = currMenu - 1;
					this.initMenu(newMenu < 0 ? 0 : newMenu, 0);
					this.layoutMenu();
				}
				this.isClosing = false;
				// Actions that set keepsMenuOpen stop here; all others reopen at once with the
				// opening animation.
				if (!this.keepsMenuOpen) {
					this.isOpening = true;
				}
			}
		}
		super.update();
	}

	public final void update2() {
		// spring-like settling of bounceOffset back towards zero
		if (this.bounceOffset != 0) {
			// Force is minus four times the offset; the shift binds after the subtraction.
			// Example: offset 8 and velocity 0 give force -32, velocity -32, offset 8 + (-32>>4) =
			// 6, and velocity -32 & 15 = 0.
			this.bounceForce = 0 - this.bounceOffset << 2;
			this.bounceVelocity += this.bounceForce;
			this.bounceOffset += this.bounceVelocity >> 4;
			// Masking keeps only the low four bits, so velocity restarts each frame in 0 to 15.
			this.bounceVelocity &= 0xF;
		}
	}
}
