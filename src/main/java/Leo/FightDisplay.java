/*
 * Runs the battle screen of a turn-based shooting game. The static initializer loads the interface
 * bitmaps once and lays out two force sliders. initFight builds a fresh set of managers and
 * buttons for each match. After that, update advances the per-frame state, paint draws the world
 * and then the on-screen controls, and keyAction routes touches. Static callbacks such as addBom,
 * releasePlayer and updateCantSee change player or bomb state and then call netWait. netWait holds
 * the calling thread on MessageHandler.obj until that object is notified, for example by keyAction
 * when the result screen is tapped.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;
import Leo.MA2.V9HPCU.TerrainMidlet;
import Leo.MA2.V9HPCU.myEditText;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import network.Message;

/**
 * Most of the state is static, so the static callbacks below can read and change it without an
 * instance; initFight replaces the managers for each new match.
 */
public final class FightDisplay extends CustomDisplay {

	public static FightManage fightMNG;
	public static CamRec camRecMNG;
	public static BulletManager bullMNG;
	public static MapManage mapMNG;
	public static BulletEffectManager bullEffMNG;
	public static CountDown countDownMNG;
	/**
	 * Bombs added by addBom, found by id in explodeBom, stepped in update and drawn in paint;
	 * initFight swaps in an empty vector.
	 */
	public static Vector<BomEntry> bomVector = new Vector<BomEntry>();
	/**
	 * Slot of the local player in fightMNG.elements; the bars, item use and result handling all
	 * index with it.
	 */
	public static byte myIndex;
	public static Bitmap modeImage;
	public static boolean teamIconDraw;
	public static boolean isLtap;
	public static boolean glowActive;
	public static boolean flashActive;
	public static boolean smokeActive;
	public static boolean sparkleActive;
	public static boolean ringActive;
	/**
	 * Set when the local player's cantSee turns on; paint then fills the camera view white instead
	 * of drawing the map.
	 */
	public static boolean whiteScreen;
	public static Vector<Effect> effShowerVector;
	public static Bitmap fighterImage;
	/**
	 * chatMax is how many update frames each chat line stays up; chatFrame is set to the running
	 * chat timer when a line is sent and counts down to zero in update.
	 */
	private int chatMax = 40, chatFrame = 0;
	private GameButton menuBtn, chatBtn, cameraBtn;
	/**
	 * Frames left for the head line of chatVector; zero means no line is timing, which newChat
	 * uses to decide whether to start the timer.
	 */
	private int chatIndex;
	/**
	 * Camera position captured when a free-camera drag starts; the finger offset from the press
	 * start is added to it on every frame of the drag.
	 */
	private int dragCamX = 0, dragCamY = 0;
	private boolean dragging = false;
	public static int smokeX;
	public static int smokeY;
	public static int glowX;
	public static int glowY;
	public static int flashX;
	public static int flashY;
	public static int sparkleX;
	public static int sparkleY;
	/**
	 * Tutorial step 0 to 3 read by update; -1 means an alert is open and its callback will set the
	 * next step.
	 */
	public static int ltapStep;
	private int equipShowFrame;
	public Vector<EquipmentShower> equipShowerVector = new Vector<EquipmentShower>();
	private int effectFrame = 0;
	/**
	 * initFight sets this to 3; each use of the skip-turn menu entry takes one, and the entry is
	 * left out once it reaches 0.
	 */
	int skipTurnsLeft;
	/**
	 * Vertical position of the coin line under the result text; resultFight puts it at half screen
	 * height and update moves it up.
	 */
	private int resultY = -100;
	private boolean resultShowing;
	private int resultCoin;
	/**
	 * Cell picked in the 4 by 2 item grid, always clamped to 0..7.
	 */
	private static int itemSelect;
	public static byte[] scratchBytes = new byte[8];
	/**
	 * Radius step and diameter of the expanding ring that paint draws while ringActive is set;
	 * they grow by 30 and 60 each frame.
	 */
	private int ringSize;
	private int ringStep;
	public Vector<String> chatVector = new Vector<String>();
	/**
	 * The item grid has 4 columns and 2 rows of khungImage cells with 2 px gaps, centred on the
	 * screen. For example, a 40 by 40 frame gives 42 px cells, itemW 168, itemH 84 and itemX at
	 * half width minus 84.
	 */
	private int itemX = CCanvas.width / 2 - (getWidth(khungImage)+ 2) * 2;
	private int itemY = CCanvas.height / 2 - (getHeight(khungImage) + 2);
	private int itemW = (getWidth(khungImage) + 2) * 4;
	private int itemH = (getHeight(khungImage) + 2) * 2;
	public static Bitmap windImage;
	private static Bitmap windarrowImage;
	/**
	 * Wind angle in degrees, normalised to 0..360 by changeWind, and the wind strength shown
	 * beside the wind icon.
	 */
	private static int windARG;
	private static int windPower;
	public static Bitmap nutImage[] = new Bitmap[9];
	private TuyetRoiManager tuyetRoiMNG;

	/**
	 * forceW1 is the side of the square box left of each slider; forceY1 and forceY2 are the two
	 * slider rows; forceUnit is pixels per force step and forceW the full 30-step track.
	 */
	private static int forceW1;
	private static int forceY1;
	private static int forceY2;
	private static int forceUnit;
	private static int forceW;
	/**
	 * Counts update frames and wraps after 10000; paint uses it to blink the red screen border
	 * while the camera vibrates.
	 */
	public static int shakeFrame;
	public static boolean fightOver;
	/**
	 * Empty means the match is still running; any other text is drawn mid-screen, and keyAction
	 * then treats a tap as leaving the result.
	 */
	public static String resultFight = "";
	public boolean useItem;
	public static Bitmap stateImage[] = new Bitmap[2];
	public static int windVx, windVy;
	public static Bitmap curMapPosImage, arrowRedImage, statImage, trsImage,
			iconImage, transParentImage, chat2Image;
	public static int explodeX;
	public static int explodeY;
	public static Bitmap hongTamImage, lockImage, lock2Image;
	public static Bitmap popupRoundImage, itemImage;
	public static int quanHamW = 0;
	/**
	 * Height of one frame in quanHamImage, which holds 33 frames stacked vertically.
	 */
	public static int quanHamFrameH;
	public static Bitmap quanHamImage;

	static {
		TeamImage t = new TeamImage("gui");
		fighterImage = t.getImage("fighter.png");
		modeImage = t.getImage("mode.png");
		lock2Image = t.getImage("lock2.png");
		lockImage = t.getImage("lock.png");
		hongTamImage = t.getImage("hongTam.png");
		popupRoundImage = t.getImage("popupRound.png");
		itemImage = t.getImage("item.png");
		t.getImage("team.png");
		t.getImage("fighter.png");
		t.getImage("logoGame.png");
		nutImage[0] = t.getImage("on.png");
		nutImage[1] = t.getImage("off.png");
		nutImage[2] = t.getImage("r2.png");
		nutImage[3] = t.getImage("arrowup.png");
		nutImage[4] = t.getImage("tile1");
		t.getImage("menubg.png");
		curMapPosImage = t.getImage("curMapPos.png");
		arrowRedImage = t.getImage("arrowRed.png");
		statImage = t.getImage("stat.png");
		trsImage = t.getImage("trs.png");
		iconImage = t.getImage("icon.png");
		t.getImage("angle.png");
		new SpriteGraphic(t.getImage("bar.png"), 53, 12);
		transParentImage = t.getImage("transparent.png");
		stateImage[0] = t.getImage("msg0.png");
		stateImage[1] = t.getImage("msg1.png");
		chat2Image = t.getImage("chat.png");
		t.getImage("logo_2.png");
		t.getImage("arrowMenu.png");
		try {
			windImage = GameResource.getBitmap("wind");
			GameResource.getBitmap("wind2");
			windarrowImage = GameResource.getBitmap("windarrow");
			if (quanHamImage == null) {
				// Scaled by the screen factor only on first load, so a loaded image is never
				// scaled twice.
				quanHamImage = CCanvas.getScaleBitmap(
						GameResource.getBitmap("/quanham.png"),
						CCanvas.screenScale, CCanvas.screenScale);
				quanHamW = quanHamImage.getWidth();
				quanHamFrameH = (quanHamImage.getHeight() / 33);
			}
			// Worked example: screenScale 2 and a width of 800 give forceW1 40, forceUnit
			// (800-10-40-10)/30 = 24 and forceW 720; the second slider row sits 50 px below the
			// first.
			forceW1 = (int) (20.0F * CCanvas.screenScale);
			forceY1 = windImage.getHeight() + 10;
			forceY2 = forceY1 + 10 + forceW1;
			forceUnit = (CCanvas.width - 10 - forceW1 - 10) / 30;
			forceW = forceUnit * 30;

		} catch (Exception e) {

		}
	}

	/**
	 * Network callback: records the bomb, then blocks in netWait until the handler is released.
	 */
	public static void addBom(BomEntry p) {
		bomVector.addElement(p);
		netWait();
	}

	/**
	 * Lets the player act again, points the camera at them and then waits.
	 */
	public static void releasePlayer(byte index) {
		fightMNG.elements[index].held = false;
		camRecMNG.moveToPlayer(index);
		netWait();
	}

	/**
	 * A disable value of 1 clears frozen; any other value sets it.
	 */
	public static void setPlayerDisabled(byte index, byte disable) {
		if (disable == 1) {
			fightMNG.elements[index].frozen = false;
		} else {
			fightMNG.elements[index].frozen = true;
		}
		netWait();
	}

	/**
	 * The y component is negated before Until.getArg, which turns screen-down y into an upward
	 * angle. The power comes from Until.sqrt of the squared length; for (3, 4) that argument is
	 * 25.
	 */
	public static void changeWind(int windVx, int windVy) {
		FightDisplay.windVx = windVx;
		FightDisplay.windVy = windVy;
		windARG = Until.toArg0_360(Until.getArg(windVx, -windVy));
		windPower = Until.sqrt(windVx * windVx + windVy * windVy);
	}

	public static void markPlayerReady(byte index) {
		fightMNG.elements[index].ready = true;
		netWait();
	}

	/**
	 * Draws the empty bar0 frame, then clips to pemValue percent of its width and tiles eight bar4
	 * pieces inside it. For example, pemValue 50 on a 100 px bar gives a 49 px clip.
	 */
	private static void drawBarPem2(Graphics g, int x, int y) {
		// A very large clip undoes whatever clip earlier drawing left behind.
		g.setClip(0, 0, 2000, 2000);
		g.drawBitmap(bar0Image, x, y, 0);
		g.setClip(x, y,
				fightMNG.elements[myIndex].pemValue * getWidth(bar0Image) / 100 - 1,
				getHeight(bar0Image));
		for (int i = 0; i < 8; i++) {
			g.drawBitmap(bar4Image, x + getWidth(bar3Image) * i + 1, y + 1, 0);
		}
	}

	/**
	 * Slides the oldest chat line in from the right. halvings is the number of frames the line has
	 * been shown, capped at 10, and the start x is halved once per frame. With a width of 800 the
	 * line starts at 800, is at 100 after 3 frames and at 0 after 10.
	 */
	private void drawChat(Graphics g) {
		if (chatVector.size() != 0) {
			String s = chatVector.elementAt(0);
			int halvings = chatMax - chatIndex;
			if (halvings > 10)
				halvings = 10;
			int chatX = CCanvas.width;
			for (int i = 0; i < halvings; i++) {
				chatX >>= 1;
			}
			CustomFont.font3.drawString(g, s, chatX + 3, ButtonManager.upPoint.y
					- 15 * CCanvas.screenScale2, 0);
		}
	}

	/**
	 * Draws a 0..30 force scale labelled 5, 10 and so on up to 30. The previous shot's force is
	 * filled with bar2 tiles and, only while the player is in state 3, the current force with bar1
	 * tiles on top. Example: a 300 px bar gives dx 10, so "5" sits at x+50, and an oldForce of 12
	 * clips at 119 px.
	 */
	private static void drawShootBar(Graphics g, int x, int y) {
		g.setClip(0, 0, 2000, 2000);
		g.drawBitmap(barShootImage, x, y, 0);
		int dx = getWidth(barShootImage) / 30;
		for (int i = 0; i < 6; i++) {
			CustomFont.font4.drawString(g, String.valueOf((i + 1) * 5), x
					+ (i + 1) * dx * 5,
					y - 5 - CustomFont.font3.getHeight() / 2, 2);
		}

		if (fightMNG.elements[myIndex].oldForce > 0) {
			g.setClip(x, y, fightMNG.elements[myIndex].oldForce
					* getWidth(barShootImage) / 30 - 1, getHeight(barShootImage));
			int max = getWidth(barShootImage) / getWidth(bar2Image);
			for (int i = 0; i < max; i++) {
				g.drawBitmap(bar2Image, x + getWidth(bar2Image) * i + 1, y + 1,
						0);
			}
		}
		g.setClip(x, y,
				(fightMNG.elements[myIndex].state == 3 ? fightMNG.elements[myIndex].currForce
						: (short) 0)
						* getWidth(barShootImage) / 30 - 1,
				getHeight(barShootImage));
		for (int i = 0; i < getWidth(barShootImage) / getWidth(bar1Image); i++) {
			g.drawBitmap(bar1Image, x + getWidth(bar1Image) * i + 1, y + 1, 0);
		}
	}

	/**
	 * Same scale as drawShootBar but fed by oldForce2 and currForce2; paint calls it only for
	 * players with isChicApa, two bar heights higher.
	 */
	private static void drawShootBar2(Graphics g, int x, int y) {
		g.setClip(0, 0, 2000, 2000);
		g.drawBitmap(barShootImage, x, y, 0);
		int dx = getWidth(barShootImage) / 30;
		for (int i = 0; i < 6; i++) {
			CustomFont.font4.drawString(g, String.valueOf((i + 1) * 5), x
					+ (i + 1) * dx * 5,
					y - 5 - CustomFont.font3.getHeight() / 2, 2);
		}
		if (fightMNG.elements[myIndex].oldForce2 > 0) {
			g.setClip(x, y, fightMNG.elements[myIndex].oldForce2
					* getWidth(barShootImage) / 30 - 1, getHeight(barShootImage));
			int max = getWidth(barShootImage) / getWidth(bar2Image);
			for (int i = 0; i < max; i++) {
				g.drawBitmap(bar2Image, x + getWidth(bar2Image) * i + 1, y + 1,
						0);
			}
		}
		g.setClip(
				x,
				y,
				(fightMNG.elements[myIndex].state == 3 ? fightMNG.elements[myIndex].currForce2
						: (short) 0)
						* getWidth(barShootImage) / 30 - 1,
				getHeight(barShootImage));
		for (int i = 0; i < getWidth(barShootImage) / getWidth(bar1Image); i++) {
			g.drawBitmap(bar1Image, x + getWidth(bar1Image) * i + 1, y + 1, 0);
		}
	}

	/**
	 * The fill shrinks as buocDi rises toward 60. For example, buocDi 15 on a 120 px bar clips at
	 * 45*120/60-1 = 89 px.
	 */
	private static void drawTheLucBar(Graphics g, int x, int y) {
		g.drawBitmap(bar0Image, x, y, 0);
		g.setClip(x, y, (60 - fightMNG.getPlayerLuot().buocDi)
				* getWidth(bar0Image) / 60 - 1,
				getHeight(bar0Image));
		for (int i = 0; i < 8; i++) {
			g.drawBitmap(bar3Image, x + getWidth(bar3Image) * i + 1, y + 1, 0);
		}
	}

	/**
	 * Does nothing when no fight is set up. Otherwise it sends leave-fight, shows a buttonless
	 * alert, then sends leave-room and plays sound 14.
	 */
	public static void leaveFight() {
		if (fightMNG == null || fightMNG.elements == null) {
			return;
		}
		MessageSender.gI().sendLeaveFight();
		CCanvas.alertNoButton(GameString.roiChien());
		MessageSender.gI().sendLeaveRoom();
		SoundPlayer.play(14);
	}

	/**
	 * The first bomb with a matching id is marked as acting and hits the map at its position with
	 * code 57. The method then returns at once, so netWait is reached only when no id matches.
	 */
	public static void explodeBom(int id) {
		for (int i = 0; i < bomVector.size(); i++) {
			BomEntry p = bomVector.elementAt(i);
			if (p.id == id) {
				p.isAction = true;
				mapMNG.collision(p.X, p.Y, (byte) 57);
				return;
			}
		}
		netWait();
	}

	/**
	 * Returns seven points around (x, y) as two rows: x offsets 0, +30, -30, 0, 0, +10, -10 and y
	 * offsets -85, -70, -70, -70, -35, 0, 0. paint spawns one effect at each point when the ring
	 * ends.
	 */
	public static int[][] getBomNguyenTuXY(int x, int y, int count) {
		return new int[][] { { x, x + 30, x - 30, x, x, x + 10, x - 10 },
				{ y - 85, y - 70, y - 70, y - 70, y - 35, y, y } };
	}

	/**
	 * Builds a new button list on every open, so labels and the entries that depend on the turn
	 * reflect state at that moment. Most actions close the menu themselves.
	 */
	private void menuAction() {
		useItem = false;
		Vector<GameButton> menuv = new Vector<GameButton>();
		menuv.addElement(new GameButton(GameString.tiepTuc(),
				new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
					}
				}));
		// Submenu of persisted switches. Each label shows the current flag when the list is built,
		// and each toggle flips the flag and saves it through Player.saveV9.
		menuv.addElement(new GameButton("V9 MENU", new ICommand() {
			public void action() {
				Vector<GameButton> v9 = new Vector<GameButton>();
				v9.addElement(new GameButton(Player.veCanGoc ? "TẮT VẼ CĂN GÓC"
						: "BẬT VẼ CĂN GÓC", new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						Player.veCanGoc = !Player.veCanGoc;
						Player.saveV9();
					}
				}));
				v9.addElement(new GameButton(Player.veHP ? "TẮT VẼ HP"
						: "BẬT VẼ HP", new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						Player.veHP = !Player.veHP;
						Player.saveV9();
					}
				}));
				v9.addElement(new GameButton(Player.loaLon ? "TẮT NHẬN LOA LỚN"
						: "BẬT NHẬN LOA LỚN", new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						Player.loaLon = !Player.loaLon;
						Player.saveV9();
					}
				}));
				v9.addElement(new GameButton("CÀI SỐ FRAME", new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						CCanvas.textBox.init("Số frame max(-1 để vẽ full map)",
								new ICommand() {
									public void action() {
										// Falls back to 100 when the text is not a short; any
										// parsed short is kept, including the -1 the prompt
										// offers.
										short frames = 100;
										try {
											frames = Short
													.parseShort(CCanvas.textBox.textField
															.getText());
										} catch (Exception e) {
										}

										Player.nFrameMax = frames;
										CCanvas.destroyAlert();
										Player.saveV9();
									}
								}, new ICommand() {
									public void action() {
										CCanvas.destroyAlert();
									}
								}, 1);
						CCanvas.textBox.textField
								.setText(String.valueOf(Player.nFrameMax));
						CCanvas.activeBox = CCanvas.textBox;
					}
				}));
				v9.addElement(new GameButton("CÀI FRAME LỰC 2", new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						CCanvas.textBox.init("Số frame 2(số frame vẽ số)",
								new ICommand() {
									public void action() {
										short frames = 100;
										try {
											frames = Short
													.parseShort(CCanvas.textBox.textField
															.getText());
										} catch (Exception e) {
										}

										// 0 would divide by zero in the aim guide.
										Player.nFrame2 = frames < 1 ? 1 : frames;
										CCanvas.destroyAlert();
										Player.saveV9();
									}
								}, new ICommand() {
									public void action() {
										CCanvas.destroyAlert();
									}
								}, 1);
						CCanvas.textBox.textField
								.setText(String.valueOf(Player.nFrame2));
						CCanvas.activeBox = CCanvas.textBox;
					}
				}));
				v9.addElement(new GameButton("XEM GIỜ", new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						// Shows the current time in GMT+7. The month gets +1 because Calendar
						// months start at 0.
						Date date = new Date();
						Calendar cal = Calendar.getInstance();
						cal.setTimeZone(TimeZone.getTimeZone("GMT+7"));
						cal.setTime(date);
						CCanvas.alert("Bây giờ là: " + cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND)+"\nNgày: "+cal.get(Calendar.DATE)+" tháng "+(cal.get(Calendar.MONTH)+1)+" năm "+cal.get(Calendar.YEAR)+".");
					}
				}));
				v9.addElement(new GameButton("TRỞ LẠI", new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
					}
				}));
				CCanvas.menuMNG.setMenu(v9);
			}
		}));
		// Only offered on the local turn; the action checks again because the turn may have passed
		// by the time the button is pressed.
		if (fightMNG.isMyLuot()) {
			menuv.addElement(new GameButton(
					GameString.dungItem(), new ICommand() {
						public void action() {
							if (fightMNG.isMyLuot())
								CCanvas.fightDisplay.useItem = true;
							CCanvas.menuMNG.show = false;
						}
					}));
		}
		// Offered only while the turn player has the special item and has not used an item yet.
		// Pressing it sends item code 100 and clears the pem bar, and it sets isUseItem so the
		// entry is left out on the next build.
		if (fightMNG.isMyLuot() && fightMNG.getPlayerLuot().hasSpecialItem
				&& !fightMNG.getPlayerLuot().isUseItem) {
			menuv.addElement(new GameButton(
					GameString.specialItem(), new ICommand() {
						public void action() {
							MessageSender.gI().sendUseItem((byte) 100);
							fightMNG.getPlayerLuot().isUseItem = true;
							fightMNG.getPlayerLuot().itemUsed = 100;
							fightMNG.getPlayerLuot().pemValue = 0;
							fightMNG.getPlayerLuot().pemCount = 0;
							fightMNG.getPlayerLuot().isFlyItem = true;
							CCanvas.menuMNG.show = false;
						}
					}));
		}
		menuv.addElement(new GameButton(GameString.toggleIcons(),
				new ICommand() {
					public void action() {
						teamIconDraw = !teamIconDraw;
						CCanvas.menuMNG.show = false;
					}
				}));

		// Unlike the other entries this toggle leaves the menu open, and its label shows the state
		// from when the list was built.
		menuv.addElement(new GameButton((ClientManager.disLoa ? "Mở" : "Tắt") + " Loa Lớn",
				new ICommand() {
					public void action() {
						ClientManager.disLoa = !ClientManager.disLoa;
					}
				}));
		menuv.addElement(new GameButton(GameString.banBe(),
				new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						MessageSender.gI().requestFriends();
						CCanvas.alertCancel(GameString.xincho());
					}
				}));
		menuv.addElement(new GameButton(GameString.tinNhan(),
				new ICommand() {
					public void action() {
						CCanvas.menuMNG.show = false;
						CCanvas.messageDisplay.show(FightDisplay.this);
					}
				}));
		// Skip turn needs the local turn, a real match rather than training, no bullet in flight,
		// isLuot set and skips left.
		if (fightMNG.isMyLuot() && !isLtap
				&& !BulletManager.shooting && fightMNG.elements[myIndex].isLuot && skipTurnsLeft > 0) {
			menuv.addElement(new GameButton(GameString.boLuot(),
					new ICommand() {
						public void action() {
							if (fightMNG.isMyLuot()) {
								fightMNG.elements[myIndex].isLuot = false;
								fightMNG.elements[myIndex].setXY(
										fightMNG.elements[myIndex].X,
										fightMNG.elements[myIndex].Y);
								if (!isLtap) {
									// Message 49 is sent only outside training. skipTurnsLeft
									// drops below even if the turn check inside fails.
									Message message = new Message((byte) 49);
									MessageSender.gI().session
											.sendMessage(message);
									message.cleanup();
									Until.log("Send SkipTurn");
								}
								countDownMNG.startCount = false;
							}
							skipTurnsLeft--;
							CCanvas.menuMNG.show = false;
						}
					}));
		}
		// In training this ends the session straight away. In a match it asks for confirmation,
		// with a different prompt while the local player is in state 5.
		menuv.addElement(new GameButton(
				GameString.exitFight(), new ICommand() {
					public void action() {
						if (isLtap) {
							MessageSender.gI().finishTraining((byte) 1);
							isLtap = false;
							CCanvas.menuMNG.show = false;
						} else {
							if (fightMNG.elements[myIndex].state == 5) {
								CCanvas.menuMNG.show = false;
								CCanvas.alert2(
										GameString.downLeaveFight(),
										new ICommand() {
											public void action() {
												CCanvas.menuMNG.show = false;
												leaveFight();
												CCanvas.destroyAlert();
											}
										});
							} else {
								CCanvas.menuMNG.show = false;
								CCanvas.alert2(GameString.thoatRa(),
										new ICommand() {
											public void action() {
												CCanvas.menuMNG.show = false;
												leaveFight();
												CCanvas.destroyAlert();
											}
										});
							}
						}
					}
				}));
		CCanvas.menuMNG.setMenu(menuv);
	}

	/**
	 * Ends the player's waiting flag, moves the camera to them and blocks like the other
	 * callbacks.
	 */
	public static void moveToPlayer(byte index) {
		fightMNG.elements[index].waiting = false;
		camRecMNG.moveToPlayer(index);
		netWait();
	}

	/**
	 * Adds 2 seconds to the countdown and raises the net-wait flag. The caller blocks only while
	 * the fight display is the current display; there is no timeout, so it resumes only on a
	 * notify of MessageHandler.obj or an interrupt, which is printed and ignored.
	 */
	public static void netWait() {

		countDownMNG.second += 2;
		CCanvas.nNetWait = 0;
		CCanvas.isNetWait = true;
		if (CCanvas.display == CCanvas.fightDisplay) {
			synchronized (MessageHandler.obj) {
				try {
					MessageHandler.obj.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears the static map entries and asks the VM to collect garbage.
	 */
	public static void resetMap() {
		MapManage.entrys.removeAllElements();
		System.gc();
	}

	/**
	 * State 1 restores sight and any other value blinds the player; whiteScreen follows only for
	 * the local player.
	 */
	public static void updateCantSee(byte id, byte state) {
		if (state == 1) {
			fightMNG.elements[id].cantSee = false;
			if (id == myIndex) {
				whiteScreen = false;
			}
		} else {
			fightMNG.elements[id].cantSee = true;
			Until.log(fightMNG.elements[id].name + " CAN NOT SEE");
			if (id == myIndex) {
				whiteScreen = true;
			}
		}
		netWait();
	}

	/**
	 * Finds the player by database id among the first 8 users of the waiting room and uses that
	 * position as the fight slot. Positive amounts get a plus sign; zero and negative amounts are
	 * shown as they are, for example 20 gives " +20" and -5 gives " -5".
	 */
	public final void bonusMoney(int bonus, int id) {
		int pIndex = -1;
		for (int i = 0; i < 8 && i < CCanvas.fightWaitDisplay.userVector.size(); i++) {
			if (CCanvas.fightWaitDisplay.userVector.elementAt(i).iddb == id) {
				pIndex = i;
				break;
			}
		}
		if (pIndex != -1 && fightMNG.elements[pIndex] != null) {
			if (bonus > 0)
				newChat(id, (" +" + bonus) + GameString.xu());
			else
				newChat(id, (" " + bonus) + GameString.xu());
		}
	}

	/**
	 * Takes the typed text, empties the field, sends it and shows it locally under the local
	 * user's id.
	 */
	public final void chatAction() {
		MessageSender sender = MessageSender.gI();
		String text = CCanvas.fightWaitDisplay.chatTxtField.getText();
		CCanvas.fightWaitDisplay.chatTxtField.setText("");
		sender.sendChat(text);
		newChat(TerrainMidlet.myUser.iddb, text);
		chatFrame = chatIndex;
	}

	/**
	 * Order matters: the map is prepared and every manager is created before fightMNG.initFight
	 * places the players and the camera moves to the local player. The buttons are rebuilt last.
	 */
	public final void initFight(byte countTime, short idx[], short X[],
			short Y[], int objectId) {
		clearButton();
		Until.log("init game 1");
		fightOver = false;
		resultShowing = false;
		resultFight = "";
		// Per-match resets: three skips, team icons on and no result text.
		skipTurnsLeft = 3;
		teamIconDraw = true;
		mapMNG.initMap();
		if(!Background.inited) {
			Background.inited = true;
		}
		fightMNG = new FightManage();
		// The player and landing arrays are static on FightManage and are resized to maxPlayer for
		// each match.
		FightManage.elements = new Player[FightManage.maxPlayer];
		FightManage.landX = new int[FightManage.maxPlayer];
		FightManage.landY = new int[FightManage.maxPlayer];
		FightManage.userIndex = new int[FightManage.maxPlayer];
		FightManage.X = new short[FightManage.maxPlayer];
		FightManage.Y = new short[FightManage.maxPlayer];
		Player.inputLocked = false;
		bullMNG = new BulletManager();
		effShowerVector = new Vector<Effect>();
		bullEffMNG = new BulletEffectManager();
		bomVector = new Vector<BomEntry>();
		countDownMNG = new CountDown();
		if (objectId != 0) {
			Until.log("+" + objectId + GameString.objects());
		}
		camRecMNG = new CamRec();
		countDownMNG.setCountTime(countTime);
		tuyetRoiMNG = null;
		// Weather depends on the background. Background 2 starts one mode; background 10 starts
		// the other, with a particle amount set by map id (34, 35, 38 and 39 are set; other maps
		// keep the default).
		if(Background.id == 2){
			tuyetRoiMNG = new TuyetRoiManager();
			tuyetRoiMNG.init(0);
		}
		if(Background.id == 10){
			tuyetRoiMNG = new TuyetRoiManager();
			if(mapMNG.id == 34){
				tuyetRoiMNG.amount = 35;
			}
			if(mapMNG.id == 35){
				tuyetRoiMNG.amount = 30;
			}
			if(mapMNG.id == 38){
				tuyetRoiMNG.amount = 80;
			}
			if(mapMNG.id == 39){
				tuyetRoiMNG.amount = 0;
			}
			tuyetRoiMNG.init(1);
		}
		fightMNG.initFight(idx, X, Y);
		camRecMNG.moveToPlayer(myIndex);
		for (int i = 0; i < FightManage.elements.length; i++) {
			if (FightManage.elements[i] != null) {
				FightManage.elements[i].cantSee = false;
			}
		}
		whiteScreen = false;
		Until.log("init game 2");
		// Under free camera (state 0) this button recentres on the first bullet in flight or on
		// the turn player. In any other camera state it acts as exit, ending training or asking
		// for confirmation in a match.
		right = new GameButton(GameString.exitFight(),
				new ICommand() {
					public void action() {
						if (CamRec.state == 0) {
							if (BulletManager.shooting && bullMNG.bullets.size() > 0) {
								camRecMNG
										.followBullet(bullMNG.bullets.get(0));
							}else{
								camRecMNG.moveToPlayer(fightMNG.luot);
							}
						} else {
							if (isLtap) {
								CCanvas.menuMNG.show = false;
								CCanvas.alert2(GameString.thoatRa(),
										new ICommand() {
											public void action() {
												MessageSender.gI().finishTraining(
														(byte) 1);
												isLtap = false;
												CCanvas.activeBox = null;
											}
										});
							} else {
								if (fightMNG.elements[myIndex].state == 5) {
									CCanvas.menuMNG.show = false;
									CCanvas.alert2(
											GameString.downLeaveFight(),
											new ICommand() {
												public void action() {
													leaveFight();
													CCanvas.destroyAlert();
												}
											});
								} else {
									CCanvas.alert2(GameString.thoatRa(),
											new ICommand() {
												public void action() {
													CCanvas.menuMNG.show = false;
													leaveFight();
													CCanvas.destroyAlert();
												}
											});
								}
							}
						}
					}
				});
		// Menu sits top-left, chat to its right and camera at top-right, all 5 scaled pixels from
		// the edge; buttons2 holds them in that order.
		menuBtn = new GameButton(menuImage, new ICommand() {
			public void action() {
				menuAction();
			}
		});
		menuBtn.imageSelect = menufImage;
		menuBtn.x = getWidth(menuImage) / 2 + 5 * CCanvas.screenScale2;
		menuBtn.y = getHeight(menuImage) / 2 + 5 * CCanvas.screenScale2;

		chatBtn = new GameButton(chatImage, new ICommand() {
			public void action() {
				CCanvas.fightWaitDisplay.chatTxtField.openEdit();
			}
		});
		chatBtn.imageSelect = chatfImage;
		chatBtn.x = 2 * getWidth(menuImage) + 5 * CCanvas.screenScale2
				+ getWidth(chatImage) / 2;
		chatBtn.y = getHeight(menuImage) / 2 + 5 * CCanvas.screenScale2;

		cameraBtn = new GameButton(cameraImage, new ICommand() {
			public void action() {
				if (CamRec.state != 0) {
					CamRec.state = 0;
				} else if (BulletManager.shooting && bullMNG.bullets.size() > 0) {
					camRecMNG.followBullet(bullMNG.bullets.get(0));
			  }else{
				camRecMNG.moveToPlayer(fightMNG.luot);
			  }
			}
		});
		cameraBtn.imageSelect = camerafImage;
		cameraBtn.x = CCanvas.width - getWidth(cameraImage) / 2
				- 5 * CCanvas.screenScale2;
		cameraBtn.y = getHeight(menuImage) / 2 + 5 * CCanvas.screenScale2;

		buttons2[0] = menuBtn;
		buttons2[1] = chatBtn;
		buttons2[2] = cameraBtn;
	}

	/**
	 * Input runs in priority order: base keys, the two force sliders and boxes, free-camera drag,
	 * the result-screen tap, the item grid and finally normal turn controls. Each handled branch
	 * returns early.
	 */
	public final void keyAction() {
		if (!ButtonManager.blockBaseKeys) {
			super.keyAction();
		}
		// Force used when the typed value cannot be parsed, and the cap for slider taps.
		byte MAX = 30;
		if (CCanvas.hasPointer && CCanvas.isPointPress) {
			// Tapping a square box opens a text box for that slider's value; text that is not a
			// byte leaves 30.
			if (CCanvas.isPointArea(5, forceY1, forceW1, forceW1)) {
				CCanvas.textBox.init("Lực bắn", new ICommand() {
					public void action() {
						byte f = MAX;
						try {
							f = Byte.parseByte(CCanvas.textBox.textField
									.getText());
						} catch (Exception e) {
						}
						Player.maxForce = f;
						CCanvas.destroyAlert();
					}
				}, new ICommand() {
					public void action() {
						CCanvas.destroyAlert();
					}
				}, 1);

				CCanvas.textBox.textField.setText(String
						.valueOf(Player.maxForce));
				CCanvas.activeBox = CCanvas.textBox;
				return;
			} else if (CCanvas.isPointArea(5, forceY2, forceW1, forceW1)) {
				CCanvas.textBox.init("Lực bắn 2", new ICommand() {
					public void action() {
						byte f = MAX;
						try {
							f = Byte.parseByte(CCanvas.textBox.textField
									.getText());
						} catch (Exception e) {
						}
						Player.maxForce2 = f;
						CCanvas.destroyAlert();
					}
				}, new ICommand() {
					public void action() {
						CCanvas.destroyAlert();
					}
				}, 1);
				CCanvas.textBox.textField.setText(String
						.valueOf(Player.maxForce2));
				CCanvas.activeBox = CCanvas.textBox;
				return;
			} else if (CCanvas.isPointArea(10 + forceW1, forceY1, CCanvas.width,
					forceW1)) {
				// The tap is converted to a step and the step is 1-based. For example, forceW1 40,
				// forceUnit 24 and pointX 100 give (100-50)/24+1 = 3. Anything above 30 is set to
				// 30.
				byte force = (byte) ((CCanvas.pointX - 10 - forceW1) / forceUnit + 1);
				if (force <= 30)
					Player.maxForce = force;
				else
					Player.maxForce = MAX;
				return;
			} else if (CCanvas.isPointArea(10 + forceW1, forceY2, CCanvas.width,
					forceW1)) {
				byte force = (byte) ((CCanvas.pointX - 10 - forceW1) / forceUnit + 1);
				if (force <= 30)
					Player.maxForce2 = force;
				else
					Player.maxForce2 = MAX;
				return;
			}
		}
		// Free camera: the view moves by the finger's offset from the press start, so dragging
		// right shows map further left. The result is then passed to CamRec.initXY with the map
		// bounds.
		if (CamRec.state == 0) {
			if (CCanvas.isPointPress) {
				if (!dragging) {
					dragCamX = CamRec.x;
					dragCamY = CamRec.y;
					dragging = true;
				}
				CamRec.x = dragCamX + (CCanvas.pressStartX - CCanvas.pointX);
				CamRec.y = dragCamY + (CCanvas.pressStartY - CCanvas.pointY);
				CamRec.initXY(0, MapManage.W, -1000, MapManage.H);
			}
			if (CCanvas.isPointRelease) {
				dragging = false;
				// Releasing inside the 80 by 40 area at x 150 calls refresh.
				if (CCanvas.isPointArea(150, 0, 80, 40)) {
					refresh();
				}
			}
		} else {
			// Once a result is shown, a tap above the navigation bar clears every player, returns
			// to the waiting display and notifies the thread held in netWait.
			if (!resultFight.equals("") && CCanvas.isPointArea(0, 0, CCanvas.width,
					CCanvas.height - navButtonSize)) {
				for (int i = 0; i < FightManage.maxPlayer; i++) {
					if (fightMNG.elements[i] != null) {
						fightMNG.elements[i] = null;
					}
				}
				CCanvas.fightWaitDisplay.show();
				synchronized (MessageHandler.obj) {
					MessageHandler.obj.notify();
				}
				refresh();
				return;
			}
			if (useItem) {
				if (CCanvas.isPointRelease
						&& CCanvas.isPointArea(itemX, itemY, itemW, itemH)) {
					// Cell = column + row*4. With 42 px cells, a tap 90 px right and 50 px down
					// gives column 2 and row 1, so cell 6.
					itemSelect = (CCanvas.pointX - itemX)
							/ (getWidth(khungImage) + 2)
							+ ((CCanvas.pointY - itemY) / (getHeight(khungImage) + 2))
							* 4;
					if (itemSelect < 0)
						itemSelect = 0;
					if (itemSelect > 7)
						itemSelect = 7;
					int[] items = fightMNG.elements[myIndex].item;
					// In training the item is used with the flag set to true, and item id 0 also
					// gives player 0 thirty hp.
					if (isLtap) {
						refresh();
						fightMNG.elements[myIndex].useItem(items[itemSelect],
								true, itemSelect);
						if (items[itemSelect] == 0)
							fightMNG.elements[0].hp += 30;
						useItem = false;
					}
					// In a match an item is used only if none was used yet this turn (itemUsed
					// -1), the id is not negative, it differs from itemUsed and it is the local
					// turn.
					if(fightMNG.elements[myIndex].itemUsed == -1){
					if ((items[itemSelect] >= 0)
							&& (items[itemSelect] != fightMNG.elements[myIndex].itemUsed)) {
						if(fightMNG.isMyLuot()){
						
							fightMNG.elements[myIndex].useItem(
									items[itemSelect], false, itemSelect);
						useItem = false;
					}}}
					refresh();
				}

				// Key 13 closes the item grid without using anything.
				if (keyState[13]) {
					useItem = false;
					refresh();
				}
			} else {
				// Button states are cleared every frame. Turn buttons are read only on the local
				// turn, when the camera is not free, the menu is closed and no chat line is
				// showing.
				ButtonManager.moveBtnState = -1;
				ButtonManager.shootBtnState = -1;
				ButtonManager.blockBaseKeys = false;
				if (fightMNG.isMyLuot() && CamRec.state != 0 && !CCanvas.menuMNG.show
						&& chatVector.size() == 0) {
					ButtonManager.keyAction();
				}
				if (CamRec.state == 1) {
					fightMNG.elements[myIndex].keyAction();
				}
			}
		}
	}

	/**
	 * Without a pointer, focus is cleared on key presses while no box is open and the camera is
	 * not free.
	 */
	public void keyPressed(int keyCode) {
		if (CCanvas.activeBox == null) {
			if (CamRec.state != 0) {
				if (!CCanvas.hasPointer)
					TextField.clearFocus();
			}
		}
		super.keyPressed(keyCode);
	}

	/**
	 * Room type 7 takes names from the fight players, any other room type from the waiting room.
	 * The timer starts only when idle, so later lines queue behind the current one.
	 */
	public final void newChat(int id, String s) {
		if (FightWaitDisplay.roomType != 7) {
			chatVector.addElement(CCanvas.fightWaitDisplay.getName(id) + ": "
					+ s);
		} else {
			chatVector.addElement(fightMNG.getPlayerName(id) + ": " + s);
		}
		if (chatIndex == 0) {
			chatIndex = chatMax;
		}
		myEditText.visible = false;
	}

	/**
	 * Draws in world space first: white fill, camera transform, background, weather and map or a
	 * white screen, bombs in view, players, bullet effects, bullets, the lower map layer, effects
	 * and front weather. It then resets the transform for the interface.
	 */
	public void paint(Graphics g) {
		g.setColor(-1);
		g.fillRect(0, 0, CCanvas.width, CCanvas.height);
		camRecMNG.draw(g);
		if (!whiteScreen) {
			mapMNG.drawBackground(g);
			if(tuyetRoiMNG != null)
				tuyetRoiMNG.draw(g);
			mapMNG.draw(g);
			for (int i = 0; i < equipShowerVector.size(); i++) {
				equipShowerVector.elementAt(i).draw(g);
			}
			if(MapManage.haveDownMap)
			mapMNG.drawDownMap(g);
		} else {
			g.setColor(-1);
			g.fillRect(CamRec.x, CamRec.y, CCanvas.width, CCanvas.height);
		}
		// Bombs within 10 px of the view are drawn. The sprite shows its top half on frames where
		// nRun is a multiple of 3 and its bottom half otherwise.
		for (int i = 0; i < bomVector.size(); i++) {
			BomEntry p = bomVector.elementAt(i);
			if (p != null
					&& Until.inRegion(p.X * CCanvas.screenScale2,
							p.Y * CCanvas.screenScale2, CamRec.x - 10,
							CamRec.y - 10, CCanvas.width + 20,
							CCanvas.height + 20)) {
				g.drawRegion(
						Effect.thuocNoImage,
						0,
						(CCanvas.nRun % 3 == 0 ? 0 : 1) * Effect.thuocNoImage
								.getHeight() / 2,
						Effect.thuocNoImage.getWidth(),
						Effect.thuocNoImage.getHeight() / 2, 0, p.X
								* CCanvas.screenScale2, p.Y
								* CCanvas.screenScale2, Graphics.VCENTER
								| Graphics.BOTTOM);
			}
		}
		for (int i = 0; i < fightMNG.elements.length; i++) {
			if (fightMNG.elements[i] != null) {
				fightMNG.elements[i].draw(g);
			}
		}
		bullEffMNG.draw(g);
		bullMNG.draw(g);
		if (!whiteScreen && MapManage.haveDownMap) {
			mapMNG.drawDownMap(g);
		}
		int effIndex;
		for (effIndex = 0; effIndex < effShowerVector.size(); effIndex++) {
			effShowerVector.elementAt(effIndex).draw(g);
		}
		if(tuyetRoiMNG != null)
		tuyetRoiMNG.drawFront(g);
		// The ring widens each frame. With a width of 800, ringStep passes 900 after 31 frames;
		// the seven effects from getBomNguyenTuXY are then spawned at the explosion point and the
		// ring stops.
		if (ringActive) {
			g.setColor(-1);
			g. drawArc(CCanvas.width / 2 + CamRec.x - ringStep
					* CCanvas.screenScale2, CCanvas.height / 2 + CamRec.y - ringStep
					* CCanvas.screenScale2, ringSize * CCanvas.screenScale2, ringSize
					* CCanvas.screenScale2, 0, 360);
			ringStep += 30;
			ringSize += 60;
			if (ringStep > CCanvas.width + 100) {
				ringStep = 0;
				ringSize = 0;
				int[][] points = getBomNguyenTuXY(explodeX, explodeY, 7);
				for (int i = 0; i < 7; i++) {
					new Effect(points[0][i], points[1][i], (byte) 7);
				}
				ringActive = false;
			}
		}
		// The four bursts share effectFrame. Each spawns a random effect every second frame and
		// stops after 10, 30, 60 and 60 frames respectively, resetting the counter.
		if (sparkleActive) {
			effectFrame++;
			if (effectFrame % 2 == 0) {
				new Effect(sparkleX + Until.nextInt(-20, 20), sparkleY
						+ Until.nextInt(-20, 20), (byte) 8);
			}
			if (effectFrame == 10) {
				effectFrame = 0;
				sparkleActive = false;
			}
		}
		if (flashActive) {
			effectFrame++;
			if (effectFrame % 2 == 0) {
				new Effect(flashX + Until.nextInt(-50, 50), flashY
						+ Until.nextInt(-50, 50), (byte) 14);
			}
			if (effectFrame == 30) {
				effectFrame = 0;
				flashActive = false;
			}
		}
		if (smokeActive) {
			effectFrame++;
			if (effectFrame % 2 == 0) {
				new Effect(smokeX + Until.nextInt(-50, 50), smokeY
						+ Until.nextInt(-50, 50), (byte) 0);
			}
			if (effectFrame == 60) {
				effectFrame = 0;
				smokeActive = false;
			}
		}
		if (glowActive) {
			effectFrame++;
			if (effectFrame % 2 == 0) {
				new Effect(glowX + Until.nextInt(-50, 50), glowY
						+ Until.nextInt(-50, 50), (byte) 15);
			}
			if (effectFrame == 60) {
				effectFrame = 0;
				glowActive = false;
			}
		}
		// Drops the camera translation so the interface below draws in screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// While vibrate is 2, a 10-scaled-pixel red border shows for two frames and hides for two.
		if (CamRec.vibrate == 2) {
			if ((shakeFrame / 2) % 2 == 0) {
				g.setColor(-65536);
				g.fillRect(0, 0, CCanvas.width, 10 * CCanvas.screenScale2);
				g.fillRect(0, CCanvas.height - 10 * CCanvas.screenScale2, CCanvas.width,
						10 * CCanvas.screenScale2);
				g.fillRect(0, 0, 10 * CCanvas.screenScale2, CCanvas.height);
				g.fillRect(CCanvas.width - 10 * CCanvas.screenScale2, 0, 10 * CCanvas.screenScale2,
						CCanvas.height);
			}
		}
		if (useItem) {
			ItemEntry.drawItemSelect(g, fightMNG.elements[myIndex].item,
					itemX, itemY, -1);
		}
		// Name colour follows the turn player's team. Boss names are not drawn, and the countdown
		// position depends on which display is active.
		if (fightMNG.getPlayerLuot() != null) {
			String name = fightMNG.getPlayerLuot().name;
			if (name != null && !(fightMNG.getPlayerLuot() instanceof Boss)) {
				((fightMNG.getPlayerLuot().team) ? CustomFont.font10
						: CustomFont.font7).drawString(g, name, CCanvas.width - 7,
						10 + cameraImage.getHeight(), 1);
			}
			if (countDownMNG.startCount) {
				if (CCanvas.display == CCanvas.fightDisplay && !isLtap) {
					CustomFont.font17.drawString(g, Integer.toString(countDownMNG.second),
							CCanvas.width - 5, 10 + cameraImage.getHeight()
									+ CustomFont.font7.getHeight(), 1);

				}
				if (CCanvas.display == CCanvas.luckyGiftDisplay) {

					CustomFont.font14.drawString(g, Integer.toString(countDownMNG.second),
							CCanvas.width - 5, 2, 1);
				}
			}
		}
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
		if (CamRec.state == 0) {
			CustomFont.font3.drawString(g, GameString.dragToSeeMap(), CCanvas.halfWidth,
					CCanvas.halfHeight - 15, 2);
		}
			// The arrow is rotated by 270 minus the wind angle, with up to 2 degrees of random
			// jitter each frame.
			g.drawBitmap(windImage, CCanvas.width / 2, getHeight(windImage) / 2 + 5,
					3);
		
			CCanvas.getImageSprite(windarrowImage, 270 - windARG + Until.nextInt(-2, 2)
					, g, CCanvas.width / 2, getHeight(windImage) / 2 + 5, true);
		CustomFont.font3.drawString(g, String.valueOf(windPower), CCanvas.width
				/ 2, (getHeight(windImage) / 2) - 2, 2);
		CustomFont.font3.drawString(g, "Góc: " + windARG, CCanvas.width
				/ 2 + getWidth(windImage) / 2 + 10,
				getHeight(windImage) / 2 + 2 - CustomFont.font3.getHeight() / 2, 0);
		// Turn interface: stamina and pem bars, the angle, then the force bar, all centred
		// together. The total width is the shoot bar plus bar0 plus the width of "12" plus 10.
		if (fightMNG.isMyLuot()) {
			ButtonManager.paint(g);
				int barX = ((CCanvas.width - getWidth(barShootImage)
						- getWidth(bar0Image) - CustomFont.font6
						.stringWidth("12") - 10) / 2);
				drawTheLucBar(g, barX, CCanvas.height - 5 - getHeight(barShootImage)
						- getHeight(bar0Image));
				drawBarPem2(g, barX, CCanvas.height - 5 - getHeight(barShootImage));
				int x = barX + getWidth(bar0Image) + 5;
				g.setClip(0, 0, CCanvas.width, CCanvas.height);

				// The angle is folded into 0..90 for display, so 120 shows as 60.
				int arg = fightMNG.elements[myIndex].argPem;
				if (arg > 90)
					arg = 180 - arg;
				CustomFont.font6.drawString(g, String.valueOf(arg), x,
						CCanvas.height - 5 - getHeight(barShootImage)
								- getHeight(bar0Image), 0);
				x += CustomFont.font6.stringWidth("12") + 5;
				drawShootBar(g, x, CCanvas.height - 5 - getHeight(barShootImage));
				if(fightMNG.elements[myIndex].isChicApa){
					drawShootBar2(g, x, CCanvas.height - 5
							- getHeight(barShootImage) * 3);
				}
		}
		g.setClip(0,0,CCanvas.width,CCanvas.height);
	
				// Drawn on every frame whatever the turn: two boxes with the current max forces,
				// and two tracks filled to forceUnit times each value.
				g.setColor(-5461503);
				g.fillRect(5, forceY1, forceW1, forceW1);
				g.fillRect(5, forceY2, forceW1, forceW1);
				g.setColor(-386301);
				g.drawRect(5, forceY1, forceW1, forceW1);
				g.drawRect(5, forceY2, forceW1, forceW1);
				int startX = (forceW1 >> 1);
				CustomFont.font19.drawString(g, String.valueOf(Player.maxForce),
						startX + 5, forceY1 + startX
								- (CustomFont.font19.getHeight() >> 1), 2);
				CustomFont.font19.drawString(g, String.valueOf(Player.maxForce2),  
						startX + 5, forceY2 + startX
								- (CustomFont.font19.getHeight() >> 1), 2);
			startX = forceW1 + 10;
			int startH = (int) (6.0F * CCanvas.screenScale);
			int startY1 = forceY1 + (forceW1 >> 1) - (startH >> 1);
			int startY2 = forceY2 + (forceW1 >> 1) - (startH >> 1);
			g.setColor(-16777216);
			g.fillRoundRect(startX, startY1, forceW, startH, startH, startH);
			g.fillRoundRect(startX, startY2, forceW, startH, startH, startH);
			g.setColor(-250366);
			g.setClip(startX, startY1, forceUnit * Player.maxForce, startH);
			g.fillRoundRect(startX, startY1, forceW, startH, startH, startH);
			g.setClip(startX, startY2, forceUnit * Player.maxForce2, startH);
			g.fillRoundRect(startX, startY2, forceW, startH, startH, startH);

			g.setClip(0, 0, CCanvas.width, CCanvas.height);
			int x = startX + forceUnit;
			int space = (int)(5 * CCanvas.screenScale);
			int labelH = CustomFont.font19.getHeight() + space;
			// Tick marks at each of the 29 inner steps, with a label every 3 steps (3, 6 and so on
			// up to 27).
			for (int i = 1; i < 30; i++) {
				g.setColor(-16776966);
				g.drawLine(x, startY1, x, startY1 + startH);
				g.drawLine(x, startY2, x, startY2 + startH);
				if (i % 3 == 0) {
					CustomFont.font10.drawString(g, String.valueOf(i), x - (forceUnit >> 1),
							(startY1 - labelH) , 2);
					CustomFont.font10.drawString(g, String.valueOf(i), x - (forceUnit >> 1),
							(startY2 - labelH) , 2);
				}
				x += forceUnit;
			}
		// The coin line follows resultY, so it rises while update animates it.
		if (!resultFight.equals("")) {
			CustomFont.font3.drawString(g, resultFight, CCanvas.width / 2, (CCanvas.height - navButtonSize) / 2,
					2);
			CustomFont.font3.drawString(g, GameString.tien() + ": " + resultCoin
					+ GameString.xu(), CCanvas.width / 2, resultY,
					2);
		}
		drawChat(g);
		super.paint(g);
	}

	/**
	 * A result of 0 is a draw, ends every turn and stops. Otherwise, with result 1 isWin equals
	 * the local team, so the loop runs; any other value sets isWin to the opposite and returns at
	 * the check below. In the loop every living player on the local team starts the fly pose.
	 */
	public final void resultFight(byte result, byte winTeam, int coin) {
		boolean isWin = true;
		chatVector.removeAllElements();
		resultCoin = coin;
		resultY = CCanvas.height / 2;
		resultShowing = true;
		countDownMNG.startCount = false;
		if (result == 0) {
			resultFight = GameString.draw();
			for (int i = 0; i < fightMNG.elements.length; i++) {
				if (fightMNG.elements[i] != null) {
					fightMNG.elements[i].isLuot = false;
					if (i == myIndex) {
						Until.log("After Draw");
					}
				}
			}
			return;
		}

		// Without a local player the text is set but no turns or poses change.
		if (fightMNG.elements[myIndex] == null)
			return;
		if (result == 1) {
			System.out.println("WIN WIN WIN");
			resultFight = GameString.win();
			isWin = fightMNG.elements[myIndex].team;
		} else {
			System.out.println("LOSE LOSE LOSE");
			resultFight = GameString.lose();
			isWin = !fightMNG.elements[myIndex].team;
		}
		if (isWin != fightMNG.elements[myIndex].team)
			return;

		for (int i = 0; i < fightMNG.elements.length; i++) {
			if (fightMNG.elements[i] != null) {
				fightMNG.elements[i].isLuot = false;
				if (fightMNG.elements[i].hp > 0) {
					if ((fightMNG.elements[i].team && isWin)
							|| (!fightMNG.elements[i].team && !isWin)) {
						fightMNG.elements[i].startFlyPose();
					}
					if (i == myIndex) {
						Until.log("After Set Win");
					}
				}
			}
		}
	}

	/**
	 * Switches from the sound of id 14 to sound 15 whenever the screen is shown.
	 */
	public final void show() {
		super.show();
		SoundPlayer.stop(14);
		SoundPlayer.play(15);
	}

	/**
	 * Remembers the display to return to, without changing the sounds.
	 */
	public final void show(CustomDisplay display) {
		preDisplay = display;
		super.show();
	}

	/**
	 * Tutorial state machine. Each step sets ltapStep to -1 before raising its alert, so the alert
	 * is not raised again every frame; the alert's callback sets the next step.
	 */
	public final void update() {
		if (isLtap) {
			switch (ltapStep) {
			case 0:
				if (!fightMNG.elements[0].airborne) {
					ltapStep = -1;
					CCanvas.alert(GameString.ltap1(),
							new ICommand() {
								public void action() {
									CCanvas.alert(GameString.ltap2(),
											new ICommand() {
												public void action() {
													ltapStep = 1;
												}
											});
								}
							});
				}
				break;
			case 1:
				if (fightMNG.elements[0].buocDi > 20) {
					ltapStep = -1;
					CCanvas.alert(GameString.ltap3(),
							new ICommand() {
								public void action() {
									CCanvas.alert(GameString.ltap4(),
											new ICommand() {
												public void action() {
													CCanvas.alert(
															GameString.ltap5(),
															new ICommand() {
																public void action() {
																	ltapStep = 2;
																}
															});
												}
											});
								}
							});
				}
				break;
			case 2:
				ltapStep = -1;
				CCanvas.alert(GameString.ltap6(),
						new ICommand() {
							public void action() {
								ltapStep = 3;
							}
						});
				break;
			case 3:
				// Training ends when the local player is at 100 hp or either the local player or
				// player 1 falls below the map.
				if (fightMNG.elements[myIndex].hp == 100
						|| fightMNG.elements[1].Y > MapManage.H
						|| fightMNG.elements[myIndex].Y > MapManage.H) {
					ltapStep = -1;
					CCanvas.alert(GameString.ltap7(),
							new ICommand() {
								public void action() {
									ltapStep = 0;
									isLtap = false;
									MessageSender.gI().finishTraining((byte) 1);
									CCanvas.gameMenuDisplay.show();
								}
							});
				}
				break;
			default:
				break;
			}
		}

		// When the head chat line times out it is removed, and the timer restarts if more lines
		// wait.
		if (chatFrame > 0)
			chatFrame--;
		if (chatIndex > 0) {
			chatIndex--;
			if (chatIndex == 0) {
				if(chatVector.size() > 0)
				chatVector.removeElementAt(0);
				if (chatVector.size() > 0)
					chatIndex = chatMax;
			}
		}
		camRecMNG.update();
		bullMNG.update();
		MapManage.update();
		int falling = 0;
		int count = 0;
		// Players that landed this frame are packed into the front of the parallel landing arrays,
		// with count as the next free slot.
		for (int i = 0; i < fightMNG.elements.length; i++) {
			if (fightMNG.elements[i] != null) {
				fightMNG.elements[i].update();
				if (fightMNG.elements[i].justLanded) {
					FightManage.userIndex[count] = i;
					FightManage.landX[count] = fightMNG.elements[i].X;
					FightManage.landY[count] = fightMNG.elements[i].Y;
					count++;
					count = (byte) count;
				}
				// Any airborne player not in state 5 holds back the end of the round.
				if (fightMNG.elements[i].airborne
						&& fightMNG.elements[i].state != 5) {
					falling = 1;
				}

			}
		}
		// Runs every second frame. The offset climbs 1 to 5 and then falls to 1, and at frame 10
		// both reset, giving a cycle of 10 steps.
		if (CCanvas.nRun % 2 == 0) {
			FightManage.bounceFrame++;
			if (FightManage.bounceFrame == 10) {
				FightManage.bounceOffset = 0;
				FightManage.bounceFrame = 0;
			}
			if (FightManage.bounceFrame <= 5) {
				FightManage.bounceOffset += 1;
			} else {
				FightManage.bounceOffset -= 1;
			}
		}

		// Once the bullets report the round over and nothing is falling, message 23 is sent (not
		// in training) and the flags are cleared. Clearing roundOver stops it being sent again.
		if (BulletManager.roundOver && falling == 0) {
			MessageSender sender = MessageSender.gI();
			if (!isLtap) {
				Until.log("SHOOT RESULT");
				Message message = new Message((byte) 23);
				sender.session.sendMessage(message);
				message.cleanup();
			}
			Player.inFlight = false;
			fightMNG.getPlayerLuot().shotPending = false;
			BulletManager.roundOver = false;

		}

		for (int i = 0; i < bullEffMNG.effects.size(); i++) {
			bullEffMNG.effects.get(i).update();
		}
		if (tuyetRoiMNG != null) {
			tuyetRoiMNG.update();
		}
		for (int i = 0; i < bomVector.size(); i++) {
			BomEntry p = bomVector.elementAt(i);
			if (p != null) {
				p.update();
			}
		}
		for (int i = 0; i < effShowerVector.size(); i++) {
			effShowerVector.elementAt(i).update();
		}
		countDownMNG.update();
		shakeFrame++;
		if (shakeFrame > 10000)
			shakeFrame = 0;
		// The coin line rises 1 px per frame; below y 50 the animation stops and the line parks 15
		// px above centre.
		if (resultShowing) {
			resultY--;
			if (resultY < 50) {
				resultShowing = false;
				resultY = CCanvas.height / 2 - 15;
			}
		}
		// Every 10 frames the next waiting shower is started, so showers begin in a staggered
		// order, while all of them update every frame.
		if (equipShowerVector.size() != 0) {
			equipShowFrame++;
			if (equipShowFrame == 10) {
				for (int i = 0; i < equipShowerVector.size(); i++) {
					if (!equipShowerVector.elementAt(i).started) {
						equipShowerVector.elementAt(i).started = true;
						break;
					}
				}
				equipShowFrame = 0;
			}
		}
		for (int i = 0; i < equipShowerVector.size(); i++) {
			equipShowerVector.elementAt(i).update();
		}
	}
}
