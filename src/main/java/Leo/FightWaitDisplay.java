/*
 * Runs the room waiting screen shown before a match. It keeps the eight seats in userVector and
 * draws each seat with its character, ready mark and owner tag, next to the local player's level,
 * the chosen map, the room number, the region name and the bet. keyAction turns touches into seat
 * menus, the item-slot picker, the map selector or the upgrade screen. update rebuilds the bottom
 * buttons every frame from who owns the room and whether the local player is ready. Actions send
 * Message objects through MessageSender's session, and room state is changed from outside through
 * setters such as setInfo, setElement, setBossIDDB and setTienCuoc. Each User's online flag works
 * as its ready state here, and the owner (bossIDDB) is always marked ready.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import Leo.MA2.V9HPCU.myEditText;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Vector;

import network.Message;

public final class FightWaitDisplay extends CustomMapDisplay {

	public static byte roomType;
	public static byte roomNumber;
	public static Bitmap nutImage[];
	/**
	 * Sizes khungPLX and khungPLY. drawKhungPlayer and keyAction loop over exactly 8 seats and
	 * call userVector.elementAt(i) for each, so userVector must hold at least 8 entries before
	 * painting.
	 */
	private static byte maxPlayer = 8;// so nguoi toi da
	public static byte mapSelect = 0;

	public Vector<User> userVector = new Vector<>();
	public Vector<User> bossVector = new Vector<>();
	/**
	 * Stays -1 until setInfo finds the local user's iddb. sanSangAction and the back button index
	 * userVector with it, so they need setInfo to have run first.
	 */
	public int myIndex = -1;
	/**
	 * so luong toi da chon items
	 */
	public static byte itemCount = 8;

	/**
	 * These static layout values are computed once, when the class initializes, from
	 * CCanvas.width, CCanvas.height and the heights of task1Image and xuImage, so those must be
	 * ready before first use. For example, a 480-pixel-wide canvas gives itemSelectW 260 and
	 * itemSelectX 240 - 130 = 110.
	 */
	public static int itemSelectW = CCanvas.width / 2 + 20;
	public static int itemSelectH = CCanvas.height - 55 - getHeight(task1Image);
	public static int itemSelectX = CCanvas.width / 2 - itemSelectW / 2;
	public static int itemSelectY = getHeight(task1Image)
			+ (CCanvas.height - getHeight(task1Image)) / 2 - itemSelectH / 2 - getHeight(xuImage) / 2;
	/**
	 * One item id per slot. resetItemSelect fills unused slots with -2, and the selectItemBtn
	 * command rejects a slot holding -1 as unusable.
	 */
	public int[] itemSelect = new int[itemCount];
	public boolean isItemSelect = false;

	/**
	 * Worked example: with itemSelectW 260 and ItemShopDisplay.itemW 40, nRowItem is 240 / 40 = 6
	 * items per row, and itemAddX is (260 - 240) / 2 + 20 = 30. This centers the grid inside the
	 * picker.
	 */
	private static int nRowItem = (itemSelectW - 20) / ItemShopDisplay.itemW;
	private static int itemAddX = ((itemSelectW - nRowItem * ItemShopDisplay.itemW) / 2) + (ItemShopDisplay.itemW / 2);
	private static int itemAddY = khungImage.getHeight() / 2 + 10;

	/**
	 * Rectangle of the player panel. drawKhungPlayer splits it with a divider, and keyAction only
	 * accepts seat touches above its bottom strip.
	 */
	private static int khungItemX = 5, khungItemY = getHeight(task1Image) - 5,
			khungItemW = CCanvas.width / 2 + 50, khungItemH = CCanvas.height - 35 - getHeight(task1Image);
	public static String nvString[] = { "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY",
			"TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL" };
	public static Bitmap mapIcon[];
	public static Bitmap khungMapIcon;

	public static byte mapBoss[];
	public static byte bossIdMap[];
	public static boolean chienBoss = false;
	public int bossIDDB;
	/**
	 * Seat index (0 to 7) under the last press, later checked on release to confirm a tap.
	 */
	private int pressedIndex = -1;
	/**
	 * x,y truoc khi touch vao khung player
	 */
	private int pointX, pointY;
	public static ItemManager itemMNG;
	public int item;
	/**
	 * Set to 30 after a chat the player sees locally and counted down by update. chatAction
	 * ignores input until it reaches 0.
	 */
	private int chatFrame;
	/**
	 * Set to 30 when the player readies and reduced by one per update. sanSangAction does nothing
	 * while it is above 0, so ready toggles are spaced at least 30 updates apart.
	 */
	public int countdown;
	/**
	 * When true, update hides both the back button and the start/ready button.
	 */
	public boolean buttonsLocked;
	public int pendingAction;
	public boolean chatDisabled;
	private User selectedUser;

	/**
	 * cho dat object vao select item
	 */
	private int itemSelectTimer;
	/**
	 * False right after the picker opens. keyAction sets it only after five of its own calls, so
	 * the touch that opened the picker cannot also close it.
	 */
	boolean itemSelectReady;

	private int xuCuoc;

	/**
	 * mapX centers the map column between the right edge of the player frame and the screen edge;
	 * mapY is the top of the map icon that paint draws below the level and experience lines.
	 */
	private int mapX = (khungItemX + khungItemW + CCanvas.width) / 2,
			mapY = khungItemY + 25 + CustomFont.font11.getHeight() * 2;
	/**
	 * A 4 by 2 grid of item slots near the bottom of the player panel. Each cell is a khungImage
	 * plus a 2-pixel gap, and keyAction turns a touch inside it into a slot index.
	 */
	public int itemX = khungItemX + getWidth(khungImage) / 2 + 2;
	public int itemY = khungItemH + khungItemY - (getHeight(khungImage) + 2) * 2 - 10;
	public int itemW = (4 * (getWidth(khungImage) + 2));
	public int itemH = (2 * (getHeight(khungImage) + 2));

	public TextField chatTxtField;

	/**
	 * Center of each seat frame, filled by the constructor and used to draw seats, hit-test them
	 * and place chat bubbles.
	 */
	private int[] khungPLX = new int[maxPlayer];
	private int[] khungPLY = new int[maxPlayer];

	private GameButton sanSangBtn, batDauBtn, doiPheBtn, menuBtn, chatBtn, chatBtn2;
	private GameButton ketBanBtn, timNgChoiBtn, backBtn;
	/**
	 * nut chon item
	 */
	public GameButton selectItemBtn;
	private GameButton friendBtn;
	private GameButton messageBtn;

	/**
	 * Takes the first five button images from FightDisplay, which must already be loaded, and
	 * requests three more bitmaps from GameResource, silently ignoring any exception.
	 */
	public static void initImage() {
		nutImage = new Bitmap[9];
		nutImage[0] = FightDisplay.nutImage[0];
		nutImage[1] = FightDisplay.nutImage[1];
		nutImage[2] = FightDisplay.nutImage[2];
		nutImage[3] = FightDisplay.nutImage[3];
		nutImage[4] = FightDisplay.nutImage[4];
		try {
			GameResource.getBitmap("/randommap");
			GameResource.getBitmap("/line");
			GameResource.getBitmap("/iconchat");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an itemCount-long array in which every entry is 0, because Java zero-fills new int
	 * arrays before the six explicit writes.
	 */
	public static int[] getLtapItem() {
		int id[] = new int[itemCount];
		id[0] = 0;
		id[1] = 0;
		id[2] = 0;
		id[3] = 0;
		id[4] = 0;
		id[5] = 0;
		return id;
	}

	/**
	 * Room type 5 switches the map selector into its boss-map mode before it opens with this
	 * display as the one to return to.
	 */
	private void selectMapAction() {
		if (roomType == 5) {
			CCanvas.selectMapDisplay.mapBoss = true;
		} else
			CCanvas.selectMapDisplay.mapBoss = false;
		initTileBar(9);
		CCanvas.selectMapDisplay.show(this);
	}

	/**
	 * Builds one icon per map, named MapManage.iconMap[i] + ".png", from the packed image data,
	 * plus the icon frame, then creates the map selector. paint reads mapIcon.length, so this must
	 * run before the screen is painted.
	 */
	public static void mapIconInit(byte[] imageTeam) {
		mapIcon = new Bitmap[MapManage.numMap];
		TeamImage team = new TeamImage(imageTeam);
		for (int i = 0; i < MapManage.numMap; i++) {
			mapIcon[i] = team.getImage(MapManage.iconMap[i] + ".png");
		}
		khungMapIcon = team.getImage("khungmap.png");
		CCanvas.selectMapDisplay = new SelectMapDisplay();
	}

	/**
	 * Sends the leave request first, then returns to the game menu when it is waiting for a
	 * response, or to the region list otherwise.
	 */
	public static void backAction() {
		MessageSender.gI().leaveRoom();
		if (CCanvas.gameMenuDisplay.waitingForResponse) {
			CCanvas.gameMenuDisplay.initMenu(0, 0);
			CCanvas.gameMenuDisplay.show();
		} else {
			CCanvas.regionSelectDisplay.show();
		}
	}

	public FightWaitDisplay() {
		super();
		// Even seats sit in the left half of the panel and odd seats in the right half, matching
		// team = i % 2 in drawKhungPlayer. Seats 0 to 3 form the upper row and seats 4 to 7 the
		// lower row, each placed half a frame plus 20 pixels from the center of the area above the
		// item grid. Seats 0, 4, 3 and 7 are pushed 20 pixels further outward.
		khungPLX[0] = khungItemX + khungItemW / 4 - getWidth(khungImage) / 2 - 20;
		khungPLY[0] = khungItemY + (khungItemH - itemH) / 2 - getHeight(khungImage) / 2 - 20;
		khungPLX[2] = khungItemX + khungItemW / 4 + getWidth(khungImage) / 2;
		khungPLY[2] = khungItemY + (khungItemH - itemH) / 2 - getHeight(khungImage) / 2 - 20;
		khungPLX[4] = khungItemX + khungItemW / 4 - getWidth(khungImage) / 2 - 20;
		khungPLY[4] = khungItemY + (khungItemH - itemH) / 2 + getHeight(khungImage) / 2 + 20;
		khungPLX[6] = khungItemX + khungItemW / 4 + getWidth(khungImage) / 2;
		khungPLY[6] = khungItemY + (khungItemH - itemH) / 2 + getHeight(khungImage) / 2 + 20;

		khungPLX[1] = khungItemX + khungItemW * 3 / 4 - getWidth(khungImage) / 2;
		khungPLY[1] = khungItemY + (khungItemH - itemH) / 2 - getHeight(khungImage) / 2 - 20;
		khungPLX[3] = khungItemX + khungItemW * 3 / 4 + getWidth(khungImage) / 2 + 20;
		khungPLY[3] = khungItemY + (khungItemH - itemH) / 2 - getHeight(khungImage) / 2 - 20;
		khungPLX[5] = khungItemX + khungItemW * 3 / 4 - getWidth(khungImage) / 2;
		khungPLY[5] = khungItemY + (khungItemH - itemH) / 2 + getHeight(khungImage) / 2 + 20;
		khungPLX[7] = khungItemX + khungItemW * 3 / 4 + getWidth(khungImage) / 2 + 20;
		khungPLY[7] = khungItemY + (khungItemH - itemH) / 2 + getHeight(khungImage) / 2 + 20;
		// Resets the slots before the buttons exist, so itemSelect has its default ids from the
		// start.
		resetItemSelect();
		chatTxtField = new TextField();
		// The chat field spans the bottom of the screen, scaled by CCanvas.screenScale, and leaves
		// room for buttons on both sides.
		chatTxtField.x = (int) (CCanvas.screenScale * 69);
		chatTxtField.y = CCanvas.height - menuAddH - (int) (CCanvas.screenScale * 36);
		chatTxtField.w = CCanvas.width - (int) (140 * CCanvas.screenScale);
		chatTxtField.h = menuAddH + 6;
		chatTxtField.setType(0);
		chatTxtField.drawKhung = true;
		// sanSangBtn and batDauBtn share one position. update puts only one of them into
		// buttons2[1], depending on whether the local user owns the room.
		sanSangBtn = new GameButton(GameString.sanSang(), new ICommand() {
			public void action() {
				sanSangAction();
			}
		});
		sanSangBtn.btTask = true;
		sanSangBtn.imageSelect = bttaskfImage;
		sanSangBtn.x = getWidth(bttaskImage) / 2 + getWidth(backImage) + 10;
		sanSangBtn.y = getHeight(task1Image) - (int) (CCanvas.screenScale * 5);
		batDauBtn = new GameButton(GameString.batDauLo(), new ICommand() {
			public void action() {
				ChatBox.draw = false;
				batDauAction();
			}
		});
		batDauBtn.imageSelect = bttaskfImage;
		batDauBtn.btTask = true;
		batDauBtn.x = sanSangBtn.x;
		batDauBtn.y = sanSangBtn.y;
		doiPheBtn = new GameButton(GameString.doiPhe(), new ICommand() {
			public void action() {
				doiPheAction();
			}
		});
		doiPheBtn.btTask = true;
		doiPheBtn.imageSelect = bttaskfImage;
		doiPheBtn.x = getWidth(bttaskImage) + 20 + getWidth(bttaskImage) / 2 + getWidth(backImage);
		doiPheBtn.y = sanSangBtn.y;
		menuBtn = new GameButton(menuImage, new ICommand() {
			public void action() {
				menuAction();
			}
		});
		menuBtn.imageSelect = menufImage;
		menuBtn.x = CCanvas.width - 5 - getWidth(menuImage) / 2;
		menuBtn.y = backBtnY;
		chatBtn = new GameButton("Chat", new ICommand() {
			public void action() {
				chatTxtField.openEdit();
			}
		});
		chatBtn.btTask = true;
		chatBtn.imageSelect = bttaskfImage;
		chatBtn.x = getWidth(bttaskImage) / 2 + getWidth(backImage) + 10
				+ (getWidth(bttaskImage) + 10) * 2;
		chatBtn.y = sanSangBtn.y;
		chatBtn2 = new GameButton("Chat", new ICommand() {
			public void action() {
				chatTxtField.openEdit();
			}
		});
		chatBtn2.btTask = true;
		chatBtn2.imageSelect = bttaskfImage;
		chatBtn2.x = CCanvas.width / 2;
		chatBtn2.y = CCanvas.height - getHeight(bttaskImage) - 5;
		ketBanBtn = new GameButton(GameString.ketBan(), new ICommand() {
			public void action() {
				ketBanAction();
			}
		});
		timNgChoiBtn = new GameButton(GameString.timNgChoi(), new ICommand() {
			public void action() {
				sendFindOpponent();
			}
		});
		backBtn = new GameButton(backImage, new ICommand() {
			public void action() {
				// Leaving is allowed when the local seat is not ready, or when the local user is
				// the owner, who is always marked ready. Otherwise an alert asks the player to
				// cancel ready first.
				User m = userVector.elementAt(myIndex);
				if (!m.online || m.iddb == bossIDDB) {
					initTileBar(5);
					backAction();
				} else
					CCanvas.alert(GameString.cancelReadyFirst());
			}
		});
		backBtn.imageSelect = backfImage;
		backBtn.x = backBtnX;
		backBtn.y = backBtnY;
		buttons2[5] = backBtn;
		selectItemBtn = new GameButton("", new ICommand() {
			public void action() {
				// item is the slot index chosen in keyAction. The picker item comes from
				// itemMNG.select.
				if (itemSelect[item] == -1)// tab dang chon 1 item khac
				{
					CCanvas.alert(GameString.slotUnusable());
				} else {
					// ket thuc chon item
					ItemShopDisplay.countSelected(itemSelect);
					ItemEntry entry = ItemShopDisplay.getItem(itemMNG.select);
					// A slot is filled only when the picker is already open and the entry is not
					// locked. It also needs stock left (or unlimited stock) and fewer than
					// maxSelect copies already chosen; each failure shows its own alert.
					if (isItemSelect && !entry.locked) {
						if (entry.num > 0 || entry.unlimited) {
							if (entry.selectedCount < entry.maxSelect) {
								itemSelect[item] = entry.id;
								isItemSelect = false;
							} else {
								CCanvas.alert(GameString.itemLimitPrefix() + entry.maxSelect
										+ GameString.itemLimitSuffix());
							}
						} else
							CCanvas.alert(GameString.itemUsedUp());
					} else {
						// Reached on the first tap of a slot, or when the chosen entry is locked.
						// The picker opens, and the five-call delay in keyAction restarts.
						isItemSelect = true;
						itemSelectReady = false;
					}
				}
			}
		});
		// Fixed button slots: 0 is the side button, 3 the menu, 5 the back button and 6 chat.
		// update later rewrites slots 0, 1, 2 and 5 every frame.
		buttons2[0] = doiPheBtn;
		buttons2[3] = menuBtn;
		buttons2[6] = chatBtn;
		right = buttons2[5];
		friendBtn = new GameButton(GameString.banBeLo(), new ICommand() {
			public void action() {
				CCanvas.menuMNG.show = false;
				MessageSender.gI().requestFriendList();
				CCanvas.alertCancel(GameString.xincho());
			}
		});
		messageBtn = new GameButton(GameString.tinNhanLo(), new ICommand() {
			public void action() {
				CCanvas.menuMNG.show = false;
				CCanvas.messageDisplay.show(FightWaitDisplay.this);
			}
		});
	}

	/**
	 * Returns the position of the first seat whose iddb matches, or -1 when none does.
	 */
	private int getIndexUser(int idUser) {
		for (int i = 0; i < userVector.size(); i++) {
			if (userVector.elementAt(i).iddb == idUser)
				return i;
		}
		return -1;
	}

	/**
	 * Returns an empty string for an unknown id instead of failing.
	 */
	public String getName(int iddb) {
		int i = getIndexUser(iddb);
		return i == -1 ? "" : userVector.elementAt(i).name;
	}

	/**
	 * xoa dang chon item
	 */
	public void resetItemSelect() {
		// Result: {0, 0, 1, 1, -2, -2, -2, -2}. The first four slots hold item ids 0, 0, 1 and 1,
		// and the rest are empty.
		for (int i = 0; i < itemSelect.length; i++) {
			itemSelect[i] = -2;
		}
		itemSelect[0] = 0;
		itemSelect[1] = 0;
		itemSelect[2] = 1;
		itemSelect[3] = 1;
	}

	/**
	 * them user vao vi tri
	 * 
	 * @param index
	 * @param user
	 */
	public void setUser(int index, User user) {
		// Replaces the seat in place. Vector throws if index is outside the current size.
		userVector.setElementAt(user, index);
	}

	/**
	 * Updates every seat with that id, not only the first one.
	 */
	public void setUserOnline(int userDBId, boolean online) {
		for (int i = 0; i < userVector.size(); i++) {
			User play = userVector.elementAt(i);
			if (play.iddb == userDBId) {
				play.online = online;
			}
		}
	}

	/**
	 * Empties the matching seat rather than removing it, so the vector keeps its size and seat
	 * indices stay tied to screen positions.
	 */
	public void removeUser(int userDBId) {
		for (int i = 0; i < userVector.size(); i++) {
			User play = userVector.elementAt(i);
			if (play.iddb == userDBId) {
				play.iddb = -1;
				play.name = "";
				play.online = false;
			}
		}
	}

	/**
	 * Takes the caller's vector itself, so later changes through either reference are shared.
	 * setBossIDDB runs before the search, so the owner's seat is already marked ready. If the
	 * local user is not found, myIndex keeps its previous value.
	 */
	public void setInfo(int bossIddb, int xuCuoc, Vector<User> userVector) {
		this.xuCuoc = xuCuoc;
		this.userVector = userVector;
		setBossIDDB(bossIddb);
		for (int i = 0; i < userVector.size(); i++) {
			if (userVector.elementAt(i).iddb == TerrainMidlet.myUser.iddb) {
				myIndex = i;
				break;
			}
		}
	}

	/**
	 * Moves the user to the target seat and leaves a fresh User in the old one. It follows the
	 * local user by updating myIndex.
	 */
	public void setElement(int idUser, byte index) {
		int fromIndex = getIndexUser(idUser);
		User moved = userVector.elementAt(fromIndex);
		userVector.setElementAt(moved, index);
		userVector.setElementAt(new User(), fromIndex);
		if (idUser == TerrainMidlet.myUser.iddb) {
			myIndex = index;
		}
	}

	/**
	 * Marks the owner's seat ready. Other seats keep their flags.
	 */
	public void setBossIDDB(int bossIDDB) {
		this.bossIDDB = bossIDDB;
		for (int i = 0; i < userVector.size(); i++) {
			User play = userVector.elementAt(i);
			if (play.iddb == this.bossIDDB) {
				play.online = true;
			}
		}
	}

	/**
	 * Toggles ready for the local seat. Readying needs at least xuCuoc xu and starts the 30-update
	 * countdown. The item slots are sent before the command-16 message that carries the new flag.
	 */
	public void sanSangAction() {
		if (countdown == 0) {
			// The new state is the opposite of the current one: a seat that is not ready asks to
			// become ready.
			boolean ready = !userVector.elementAt(myIndex).online;
			if (ready) {
				if (TerrainMidlet.myUser.xu < xuCuoc) {
					CCanvas.alert(GameString.sanSangErr1());
					return;
				}
				countdown = 30;
			}
			CCanvas.alertCancel(GameString.sanSang());
			if (ready) {
				MessageSender.gI().sendItemSelect(itemSelect);
			}
			Message messageSending = new Message((byte) 16);
			try {
				messageSending.writer().writeBoolean(ready);
			} catch (IOException e) {
			}
			MessageSender.gI().session.sendMessage(messageSending);
			messageSending.cleanup();
		}
	}

	/**
	 * Sends a command-71 message with no body and shows a waiting alert that can be cancelled.
	 */
	public static void doiPheAction() {
		Message messageSending = new Message((byte) 71);
		MessageSender.gI().session.sendMessage(messageSending);
		messageSending.cleanup();
		CCanvas.alertCancel(GameString.xincho());
	}

	/**
	 * Checks the bet against the local balance, then sends the item slots followed by an empty
	 * command-20 message.
	 */
	public void batDauAction() {
		if (xuCuoc > TerrainMidlet.myUser.xu) {
			CCanvas.alert(GameString.startError1());
			return;
		}
		CCanvas.alertCancel(GameString.starting());
		MessageSender.gI().sendItemSelect(itemSelect);
		Message messageSending = new Message((byte) 20);
		MessageSender.gI().session.sendMessage(messageSending);
		messageSending.cleanup();
	}

	/**
	 * Returns a separate array, so callers can change it without touching itemSelect.
	 */
	public int[] getItemSelectCopy() {
		int[] copy = new int[itemSelect.length];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = itemSelect[i];
		}
		return copy;
	}

	/**
	 * Only the owner gets the room settings entry. That entry swaps the menu for four sub-actions:
	 * bet, password, player count and region name. The friends and messages buttons are always
	 * listed.
	 */
	public void menuAction() {
		Vector<GameButton> buts = new Vector<>();
		GameButton taySuaNhom = new GameButton(GameString.roomSettings(), new ICommand() {
			public void action() {
				Vector<GameButton> buttons = new Vector<>();
				buttons.addElement(new GameButton(GameString.datTien(), new ICommand() {
					@Override
					public void action() {
						setBetAction();
					}
				}));
				buttons.addElement(new GameButton(GameString.datMK(), new ICommand() {
					@Override
					public void action() {
						setPasswordAction();
					}
				}));
				buttons.addElement(new GameButton(GameString.datSoNg(), new ICommand() {
					@Override
					public void action() {
						setMaxPlayersAction();
					}
				}));
				buttons.addElement(new GameButton(GameString.datTenChien(), new ICommand() {
					@Override
					public void action() {
						setRegionNameAction();
					}
				}));
				CCanvas.menuMNG.setMenu(buttons);
			}
		});
		if (bossIDDB == TerrainMidlet.myUser.iddb)
			buts.addElement(taySuaNhom);
		buts.add(friendBtn);
		buts.add(messageBtn);
		CCanvas.menuMNG.setMenu(buts);
	}

	/**
	 * The last init argument differs between the text boxes here (1, 0, 3) and is passed through
	 * unchanged.
	 */
	public void setBetAction() {
		CCanvas.textBox.init(GameString.enterBet(), new ICommand() {
			public void action() {
				try {
					// Text that is not a number throws and is silently ignored by the catch below.
					// A negative number is ignored without an alert.
					int bet = Integer.parseInt(CCanvas.textBox.textField.getText());
					if (bet >= 0) {
						CCanvas.destroyAlert();
						if (bet > TerrainMidlet.myUser.xu) {
							CCanvas.alert(GameString.datTienErr() + TerrainMidlet.myUser.xu);
						} else {
							Message messageSending = new Message((byte) 19);
							messageSending.writer().writeInt(bet);
							MessageSender.gI().session.sendMessage(messageSending);
							messageSending.cleanup();
							// A new bet clears every seat's ready flag locally, including the
							// owner's, so everyone must ready again.
							for (int i = 0; i < userVector.size(); i++) {
								userVector.elementAt(i).online = false;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}, new ICommand() {
			public void action() {
				CCanvas.destroyAlert();
			}
		}, 1);
		CCanvas.textBox.show();
	}

	/**
	 * Ignores empty input. Otherwise it sends the name with command 54 and also stores it in
	 * RegionSelectDisplay.regionName, which paint shows.
	 */
	public void setRegionNameAction() {
		CCanvas.textBox.init(GameString.datTenChien(), new ICommand() {
			public void action() {
				if (!CCanvas.textBox.textField.getText().equals("")) {
					String name = CCanvas.textBox.textField.getText();
					MessageSender sender = MessageSender.gI();
					Message messageSending = new Message((byte) 54);
					try {
						messageSending.writer().writeUTF(name);
					} catch (IOException e) {
					}
					sender.session.sendMessage(messageSending);
					messageSending.cleanup();
					RegionSelectDisplay.regionName = name;
					CCanvas.alert(GameString.roomNameSet());
				}
			}
		}, new ICommand() {
			public void action() {
				CCanvas.destroyAlert();
			}
		}, 0);
		CCanvas.textBox.show();
	}

	/**
	 * Sends whatever text was typed, including an empty string, with command 18.
	 */
	public void setPasswordAction() {
		CCanvas.textBox.init(GameString.datMK(), new ICommand() {
			public void action() {
				MessageSender sender = MessageSender.gI();
				String password = CCanvas.textBox.textField.getText();
				Message messageSending = new Message((byte) 18);
				try {
					messageSending.writer().writeUTF(password);
				} catch (IOException e) {
				}
				sender.session.sendMessage(messageSending);
				messageSending.cleanup();
				CCanvas.alert(GameString.roomPasswordSet());
			}
		}, new ICommand() {
			public void action() {
				CCanvas.destroyAlert();
			}
		}, 3);
		CCanvas.textBox.show();
	}

	/**
	 * Each choice sends command 56 with the total seat count: "4 vs 4" writes 8, "3 vs 3" writes
	 * 6, "2 vs 2" writes 4 and "1 vs 1" writes 2.
	 */
	public void setMaxPlayersAction() {
		Vector<GameButton> buttons = new Vector<>();
		buttons.addElement(new GameButton("4 vs 4", new ICommand() {
			@Override
			public void action() {
				MessageSender sender = MessageSender.gI();
				Message messageSending = new Message((byte) 56);
				try {
					messageSending.writer().writeByte(8);
				} catch (Exception e) {
				}
				sender.session.sendMessage(messageSending);
				CCanvas.menuMNG.show = false;
			}
		}));
		buttons.addElement(new GameButton("3 vs 3", new ICommand() {
			@Override
			public void action() {
				MessageSender sender = MessageSender.gI();
				Message messageSending = new Message((byte) 56);
				try {
					messageSending.writer().writeByte(6);
				} catch (Exception e) {
				}
				sender.session.sendMessage(messageSending);
				CCanvas.menuMNG.show = false;
			}
		}));
		buttons.addElement(new GameButton("2 vs 2", new ICommand() {
			@Override
			public void action() {
				MessageSender sender = MessageSender.gI();
				Message messageSending = new Message((byte) 56);
				try {
					messageSending.writer().writeByte(4);
				} catch (Exception e) {
				}
				sender.session.sendMessage(messageSending);
				CCanvas.menuMNG.show = false;
			}
		}));
		buttons.addElement(new GameButton("1 vs 1", new ICommand() {
			@Override
			public void action() {
				MessageSender sender = MessageSender.gI();
				Message messageSending = new Message((byte) 56);
				try {
					messageSending.writer().writeByte(2);
				} catch (Exception e) {
				}
				sender.session.sendMessage(messageSending);
				CCanvas.menuMNG.show = false;
			}
		}));
		CCanvas.menuMNG.setMenu(buttons);
	}

	/**
	 * Same ready reset as setBetAction, applied when the bet value arrives from outside this
	 * screen.
	 */
	public void setTienCuoc(int tienCuoc) {
		this.xuCuoc = tienCuoc;
		for (int i = 0; i < userVector.size(); i++) {
			User play = userVector.elementAt(i);
			play.online = false;
		}
	}

	/**
	 * Works on selectedUser, which keyAction sets when a seat is tapped. A kick is sent only if
	 * that seat is not ready, and then the seat is emptied locally. The menu closes either way.
	 */
	public void kickAction() {
		User kickUser = selectedUser;
		if (!kickUser.online) {
			MessageSender sender = MessageSender.gI();
			int iddb = kickUser.iddb;
			Message messageSending = new Message((byte) 11);
			try {
				messageSending.writer().writeInt(iddb);
			} catch (IOException e) {
			}
			sender.session.sendMessage(messageSending);
			messageSending.cleanup();
			Until.log("SendM Kick: ID" + iddb);
			kickUser.iddb = -1;
			kickUser.name = "";
		}
		CCanvas.menuMNG.show = false;
	}

	/**
	 * Depends on selectedUser having been set by a seat tap in keyAction.
	 */
	public void ketBanAction() {
		MessageSender.gI().addFriend(selectedUser.iddb);
		CCanvas.menuMNG.show = false;
	}

	public void sendUserAction() {
		MessageSender.gI().sendUserRequest(selectedUser.iddb);
		CCanvas.menuMNG.show = false;
	}

	/**
	 * Hides the menu, changes the title bar and asks MessageSender to find players, showing a
	 * waiting alert.
	 */
	public static void sendFindOpponent() {
		CCanvas.menuMNG.show = false;
		initTileBar(12);
		MessageSender.gI().findPlayers(true, -1);
		CCanvas.alert(GameString.xincho());
	}

	/**
	 * Does nothing while chatFrame is above 0. When chatDisabled is set, the text is still sent,
	 * but no local bubble appears and no cooldown starts.
	 */
	public void chatAction() {
		if (chatFrame == 0) {
			String chatContent = chatTxtField.getText();
			myEditText.visible = false;
			chatTxtField.setText("");
			MessageSender.gI().sendChat(chatContent);
			if (!chatDisabled) {
				newChat(TerrainMidlet.myUser.iddb, chatContent);
				chatFrame = 30;
			}
		}
	}

	/**
	 * Places the bubble 30 pixels above the speaker's seat frame, so the sender must occupy a
	 * seat.
	 */
	public void newChat(int userDBId, String chatContent) {
		int index = getIndexUser(userDBId);
		ChatBox chat = new ChatBox();
		chat.init(90, khungPLX[index], khungPLY[index] - 30, chatContent);
	}

	/**
	 * Runs update2 first, then the two countdowns, then rebuilds the buttons before the text
	 * field, item manager and base class tick.
	 */
	public void update() {
		update2();
		if (countdown > 0) {
			countdown--;
		}
		if (chatFrame > 0) {
			chatFrame--;
		}
		// Owners get the start button. Everyone else gets the ready button, relabelled as cancel
		// while their seat is ready.
		buttons2[2] = null;
		buttons2[0] = doiPheBtn;
		if (bossIDDB == TerrainMidlet.myUser.iddb) {
			buttons2[1] = batDauBtn;
			batDauBtn.text = GameString.batDauLo();
		} else {
			buttons2[1] = sanSangBtn;
			sanSangBtn.text = GameString.sanSang();
			for (int i = 0; i < userVector.size(); i++) {
				User play = userVector.elementAt(i);
				if (play.iddb == TerrainMidlet.myUser.iddb) {
					if (play.online) {
						sanSangBtn.text = GameString.cancelReady();
					}
				}
			}
		}
		// While locked or while the picker is open, neither back nor start/ready can be pressed.
		if (buttonsLocked || isItemSelect) {
			buttons2[5] = null;
			buttons2[1] = null;
		} else
			buttons2[5] = backBtn;

		chatTxtField.tick();
		itemMNG.update();
		SunManager.update();
		super.update();
	}

	/**
	 * Sends one request per seat, including empty seats and repeated clan ids.
	 */
	public void getClanIcon() {
		for (int i = 0; i < userVector.size(); i++) {
			MessageSender.gI().requestClanIcon(userVector.elementAt(i).clanId);
		}
	}

	/**
	 * Every seat in that clan gets the same icon object.
	 */
	public void setClanIcon(short clanId, Bitmap icon) {
		for (int i = 0; i < userVector.size(); i++) {
			User m = userVector.elementAt(i);
			if (m.clanId == clanId)
				m.clanIcon = icon;
		}
	}

	/**
	 * The row below the slots shows the stock counts of shop items 12 to 15, one under each of the
	 * four columns.
	 */
	private void drawItemSelect(Graphics g, int itemSelectedX, int itemSelectedY) {
		ItemEntry.drawItemSelect(g, itemSelect, itemSelectedX, itemSelectedY, item);
		itemSelectedY += (getHeight(khungImage) + 2);
		for (int k = 0; k < 4; k++) {
			CustomFont.font7.drawString(g, String.valueOf(ItemShopDisplay.getItem(4 * 3 + k).num),
					itemSelectedX + k * (getWidth(khungImage) + 2),
					itemSelectedY + 6, 2);
		}
	}

	/**
	 * Draws the layers in order: background, player panel, right-hand info column, item picker on
	 * top when open, and finally the base class's buttons.
	 */
	public void paint(Graphics g) {
		clearScreen(g);
		drawTitLeBar2(g);
		GameMenuDisplay.drawCloudsMid(g);
		/* ve phan khung nguoi choi */
		drawTitleBar(g, khungItemX, khungItemY + 5, khungItemW, khungItemH);
		drawKhungPlayer(g);
		/* ve phan khung nguoi choi */

		// ve khung map
		int y = khungItemY + 5;
		int x = mapX;
		// The plus sign is added only for a non-negative percentage, since a negative number
		// already prints its own minus sign.
		CustomFont.font11.drawString(g, "Level " + TerrainMidlet.myUser.level
				+ ((TerrainMidlet.myUser.lvPercen >= 0) ? "+" : "") + TerrainMidlet.myUser.lvPercen + "%", x,
				y + CustomFont.font11.getHeight() / 2, 2);
		y += CustomFont.font11.getHeight() + 10;
		UpgrageDisplay.drawKinhNghiem(g, x - (int) (40 * CCanvas.screenScale), y, (int) (CCanvas.screenScale * 2));
		y += CustomFont.font11.getHeight() + 10;
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
		// Guards against a mapSelect outside the loaded icons. Without a valid icon, the map,
		// room, region and bet lines are all skipped.
		if ((mapSelect >= 0 && mapSelect <= mapIcon.length - 1) && (mapIcon[mapSelect] != null)) {
			g.setColor(0xFFFFFFFF);
			g.fillRect(x - getWidth(khungMapIcon) / 2, y, getWidth(khungMapIcon),
					getHeight(khungMapIcon));
			g.drawBitmap(mapIcon[mapSelect], x, y + getHeight(khungMapIcon) / 2, 3);
			g.drawBitmap(khungMapIcon, x, y + getHeight(khungMapIcon) / 2, 3);
			y += getHeight(khungMapIcon) + 5;

			CustomFont.font2.drawString(g, (mapSelect + 1) + ". " + MapManage.nameMap[mapSelect], x,
					y + CustomFont.font2.getHeight() / 2, 2);
			y += CustomFont.font2.getHeight() + 5;

			CustomFont.font2.drawString(g, GameString.phongLo() + ": " + roomNumber, x,
					y + CustomFont.font2.getHeight() / 2, 2);
			y += CustomFont.font2.getHeight();

			String regionName = RegionSelectDisplay.regionName;
			// Names too wide with "..." appended, at more than 70 scaled pixels, are cut to the
			// first piece of a 95-pixel split and end with "...".
			if (CustomFont.font2.stringWidth(RegionSelectDisplay.regionName + "...") > (int) (70 * CCanvas.screenScale)) {
				regionName = CustomFont.font2.cutString(RegionSelectDisplay.regionName, (int) (95 * CCanvas.screenScale))[0]
						+ "...";
			}
			CustomFont.font2.drawString(g, regionName, x, y + CustomFont.font2.getHeight() / 2, 2);
			y += CustomFont.font2.getHeight();

			if (xuCuoc != 0) {
				CustomFont.font2.drawString(g, xuCuoc + " " + GameString.xu(), x,
						y + CustomFont.font2.getHeight() / 2, 2);
				y += CustomFont.font2.getHeight() + 10;
			} else {
				y += 10;
			}
		}
		/* ve cup nguoi choi */
		String cupStr = String.valueOf(TerrainMidlet.myUser.cup);
		// The cup icon is anchored by its right edge just left of the centered number, so it moves
		// with the width of the text.
		g.drawBitmap(cup2Image, x - CustomFont.font2.stringWidth(cupStr) / 2 - 10, y, Graphics.VRIGHT | Graphics.TOP);
		CustomFont.font2.drawString(g, cupStr, x, y + cup2Image.getHeight() / 2, 2);
		y += cup2Image.getHeight() + 10;
		drawXuLuongX(g, x + getWidth(khungMapIcon) / 2, y);
		/* ve cup nguoi choi */

		if (isItemSelect) {
			// Removes any translation left by earlier drawing, so the picker is placed in screen
			// coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, CCanvas.width, CCanvas.height);
			drawTitleBar2(g, itemSelectX, itemSelectY, itemSelectW, itemSelectH);
			itemMNG.draw(g, ItemShopDisplay.getNItemS());
		}
		super.paint(g);
	}

	/**
	 * Rechecks the saved slots against the shop and clears the item choice and picker state. It
	 * then builds a fresh ItemManager over the first 36 shop items, laid out inside the picker
	 * rectangle.
	 */
	public void show() {
		title = "";
		itemSelect = ItemShopDisplay.checkItemSelect(itemSelect);
		Player.inFlight = false;
		item = -1;
		MapManage.entrys.removeAllElements();
		CCanvas.fightDisplay = null;
		isItemSelect = false;
		chatDisabled = false;
		int checklist[] = new int[4 * 9];
		for (int i = 0; i < checklist.length; i++) {
			checklist[i] = ItemShopDisplay.getItem(i).id;
		}
		itemMNG = new ItemManager(checklist, nRowItem, itemSelectX + itemAddX - khungImage.getHeight() / 2,
				itemSelectY + itemAddY, itemSelectW, itemSelectH - khungImage.getHeight() - itemAddY);
		super.show();
	}

	@Override
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
	}

	@Override
	public void keyAction() {
		// On press, records which seat frame is under the finger and where the press started.
		if (CCanvas.isPointPress) {
			for (int i = 0; i < 8; i++) {
				if (CCanvas.isPointArea(khungItemX, khungItemY, khungItemW,
						khungItemH - getHeight(khungImage) - getHeight(tab7Image))) {
					if (CCanvas.isPointArea(khungPLX[i] - khungImage.getWidth() / 2,
							khungPLY[i] - khungImage.getHeight() / 2,
							khungImage.getWidth(), khungImage.getHeight())) {
						pressedIndex = i;
						pointX = CCanvas.pointX;
						pointY = CCanvas.pointY;
					}
				}
			}
		}
		// On release, a tap on an occupied seat other than the local one opens that player's menu.
		// A tap on an empty seat gives the owner a find-players button.
		if (CCanvas.isPointRelease) {
			for (int i = 0; i < 8; i++) {
				if (CCanvas.isPointArea(khungItemX, khungItemY, khungItemW,
						khungItemH - getHeight(khungImage) - getHeight(tab7Image))
						&& CCanvas.isPointArea(khungPLX[i] - getWidth(khungImage) / 2,
								khungPLY[i] - getHeight(khungImage) / 2,
								getWidth(khungImage),
								getHeight(khungImage))) {
					// Press and release must be less than 10 pixels apart on each axis, so a drag
					// is not taken as a tap.
					if (Math.abs(CCanvas.pointX - pointX) < 10 && Math.abs(CCanvas.pointY - pointY) < 10) {
						if (pressedIndex != -1) {
							User play = userVector.elementAt(pressedIndex);
							if (!isItemSelect)
									{if (play.iddb != -1) {
											selectedUser = play;
											if (selectedUser.iddb != TerrainMidlet.myUser.iddb) {
												Vector<GameButton> buttons = new Vector<>();
												GameButton kickBtn = new GameButton("Kick..", new ICommand() {
													@Override
													public void action() {
														kickAction();
													}
												});
												// The friend, kick and request buttons appear only
												// when some seat holds another player. Kick is added
												// only for the owner.
												boolean hasOtherPlayer = false;
												for (int p = 0; p < userVector.size(); p++) {
													User u = userVector.elementAt(p);
													if (u.iddb != TerrainMidlet.myUser.iddb && u.iddb != -1) {
														hasOtherPlayer = true;
														break;
													}
												}
												if (hasOtherPlayer)
													buttons.addElement(ketBanBtn);
												if (hasOtherPlayer && bossIDDB == TerrainMidlet.myUser.iddb)
													buttons.addElement(kickBtn);
												if (hasOtherPlayer) {
													buttons.addElement(
															new GameButton(GameString.sendRequest(), new ICommand() {
																@Override
																public void action() {
																	sendUserAction();
																}
															}));
												}
												CCanvas.menuMNG.setMenu2(buttons);
											}
										} else {
											Vector<GameButton> buttons = new Vector<>();
											if (bossIDDB == TerrainMidlet.myUser.iddb) {
												buttons.addElement(timNgChoiBtn);
												CCanvas.menuMNG.setMenu2(buttons);
											}
										}
									}
						}
					}
				}
			}
			// ============CHON ITEM=============//
			if (!isItemSelect
					&& CCanvas.isPointArea(itemX, itemY, itemW, itemH)) {
				// Column plus row times 4. With 30-pixel frames, so a 32-pixel step, a touch 70
				// pixels right of itemX and 40 below itemY gives column 2 and row 1, which is slot
				// 6.
				int indexSlot = (CCanvas.pointX - itemX) / (getWidth(khungImage) + 2)
						+ ((CCanvas.pointY - itemY) / (getHeight(khungImage) + 2))
								* 4;
				if (item != indexSlot) {
					item = indexSlot;
				}
				// A touch in the grid's rounding margin can give an index outside itemSelect,
				// which is ignored here.
				if (item >= 0 && item < itemSelect.length) {
					selectItemBtn.command.action();
				}
			}
			// ============CHON ITEM=============//
			if (CCanvas.isPointArea(0, 0, (int) (20 * CCanvas.screenScale), (int) (25 * CCanvas.screenScale))) {
				// A small top-left corner opens the upgrade screen, but only when the user has
				// points to spend.
				if (TerrainMidlet.myUser.point > 0)
					CCanvas.upgrageDisplay.show(CCanvas.fightWaitDisplay);
			}
		}
		// While the picker is open, the rest of the screen receives no input. After the five-call
		// delay, touches inside the picker go to itemMNG, and a release outside closes it.
		if (isItemSelect) {
			if (!itemSelectReady) {
				itemSelectTimer++;
			}
			if (itemSelectTimer == 5) {
				itemSelectReady = true;
				itemSelectTimer = 0;
			}
			if (itemSelectReady) {
				if (CCanvas.isPointArea(itemSelectX, itemSelectY, itemSelectW, itemSelectH)) {
					itemMNG.keyAction();
					return;
				}
				if (CCanvas.isPointRelease) {
					isItemSelect = false;
					buttons2[5] = backBtn;
				}
				return;
			}
		}
		// ============TOUCH VAO ANH MAP CHIEN=============//
		if (CCanvas.isPointRelease
				&& CCanvas.isPointArea(mapX - khungMapIcon.getWidth() / 2, mapY, khungMapIcon.getWidth(),
						khungMapIcon.getHeight())) {
			// Tapping the map icon opens map selection, for the owner only.
			if (bossIDDB == TerrainMidlet.myUser.iddb)
				selectMapAction();
		}

		// ============TOUCH VAO ANH MAP CHIEN=============//
		super.keyAction();
		// Runs after the base class has handled the buttons for this touch.
		refresh();
	}

	/**
	 * Draws eight seat frames, the panel dividers, then each occupied seat's character facing its
	 * team's side, the item grid and the level line.
	 */
	private void drawKhungPlayer(Graphics g) {
		for (int i = 0; i < 8; i++) {
			g.drawBitmap(khungImage, khungPLX[i], khungPLY[i], 3);
		}
		g.setColor(0x04649E);
		g.fillRect(khungItemX + 10, khungItemY + khungItemH - 50, khungItemW - 20, 2);
		g.fillRect(khungItemX + (khungItemX + khungItemW) / 2, khungItemY + 5, 2, khungItemH - 55);

		// ve nhan vat, ten ng choi
		for (int i = 0; i < 8; i++) {
			// Even seats are team 0 and face one way. Odd seats pass direction 0 and face the
			// other way.
			int team = i % 2 == 0 ? 0 : 1;
			User play = userVector.elementAt(i);
			if (play != null && play.iddb != -1) {
				Player.drawNV(play.nvUser, 5, khungPLX[i], khungPLY[i] + 10 * CCanvas.screenScale2,
						team != 0 ? 0 : 2, play.nvEquip, g);
				// ve trang thai san sang
				if (play.online && play.iddb != bossIDDB) {
					// For seats 0, 3, 4 and 7 the ready mark goes above the frame and the name
					// below it. The other seats use the reverse, so neighbouring labels do not
					// overlap.
					if (i == 0 || i == 3 || i == 4 || i == 7) {
						CustomFont.font3.drawString(g, "ok", khungPLX[i], khungPLY[i] - khungImage.getHeight() / 2
								- CustomFont.font3.getHeight(), 2);
					} else {
						CustomFont.font3.drawString(g, "ok", khungPLX[i], khungPLY[i]
								+ khungImage.getHeight() / 2 + CustomFont.font3.getHeight() / 2, 2);
					}
				}
				// ve chu phong
				if (play.iddb == bossIDDB) {
					if (i == 0 || i == 3 || i == 4 || i == 7) {
						CustomFont.font3.drawString(g, GameString.chu(), khungPLX[i], khungPLY[i] - khungImage.getHeight() / 2
								- CustomFont.font3.getHeight(), 2);
					} else {
						CustomFont.font3.drawString(g, GameString.chu(), khungPLX[i], khungPLY[i]
								+ khungImage.getHeight() / 2 + CustomFont.font3.getHeight() / 2, 2);
					}
				}
				// The label combines level and name, for example "lvl:12.Name".
				String label = "lvl:" + play.level + "." + play.name;
				if (i == 0 || i == 3 || i == 4 || i == 7) {
					CustomFont.font6.drawString(g, label, khungPLX[i],
							khungPLY[i] + khungImage.getHeight() / 2 + CustomFont.font6.getHeight() / 2,
							2);// ve ten ng choi
				} else {
					CustomFont.font6.drawString(g, label, khungPLX[i], khungPLY[i] - khungImage.getHeight() / 2
							- CustomFont.font6.getHeight(), 2);// ve ten ng choi
				}
			}
		}

		// Widens the clip so the item grid and level text are not cut off by an earlier smaller
		// clip.
		g.setClip(0, 0, 2000, 2000);
		drawItemSelect(g, itemX, itemY);
		CustomFont.font5.drawString(g, "LEVEL " + TerrainMidlet.myUser.level + " +" + TerrainMidlet.myUser.lvPercen + "%",
				khungItemX + khungItemW - 100, CCanvas.height - 30, 1);
	}

	/**
	 * Cuts frame number type from the vertical strip in FightDisplay.quanHamImage. Frame type
	 * starts at type * quanHamFrameH.
	 */
	public static void drawQuanHam(int type, int x, int y, int anchor, Graphics g) {
		g.drawRegion(FightDisplay.quanHamImage, 0, type * FightDisplay.quanHamFrameH, FightDisplay.quanHamW,
				FightDisplay.quanHamFrameH, 0, x, y, anchor);
	}

	/**
	 * Resets readiness so only the owner's seat counts as ready.
	 */
	public void readyMy() {
		for (int i = 0; i < userVector.size(); i++) {
			User play = userVector.elementAt(i);
			if (play.iddb == bossIDDB) {
				play.online = true;
			} else
				play.online = false;
		}
	}
}
