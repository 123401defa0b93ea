/*
 * Serves as the abstract base for the game's screens and holds the bitmaps, layout sizes and input
 * flags that all of them share as statics. keyPressed turns a device key code into a slot of
 * keyState. keyAction then consumes those slots and runs the commands of the mid and right
 * buttons, then updates the extra buttons. paint resets translation and clip before drawing the
 * buttons. show clears latched input, makes this object CCanvas.display and only then runs show2,
 * which places the message icon according to which display is now current. initImage must run
 * before any of the cached sizes are read.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

public abstract class CustomDisplay {
	public static CustomDisplay preDisplay = null;
	/**
	 * Computed once, when the class is first initialised, so CustomFont.font1 must already exist
	 * by then; it is the font height plus 6 pixels.
	 */
	public static final int menuAddH = CustomFont.font1.getHeight() + 6;
	/**
	 * Like halfWidthOffset below, this reads CCanvas.height or width only at class initialisation
	 * and does not follow later changes to the canvas size.
	 */
	public static int bottomBarY = CCanvas.height - 30;
	public static int navButtonSize = 40;
	public static int halfWidthOffset = CCanvas.width / 2 + 50;
	
	/**
	 * Indexed by the slots keyPressed assigns, from 2 to 13. keyAction clears a slot once it has
	 * acted on it.
	 */
	public static boolean[] keyState = new boolean[14];
	/**
	 * Parallel to keyState. keyAction reads slot 5 of this array to hold back the soft-key
	 * actions. refresh clears this whole array but leaves keyState alone.
	 */
	public static boolean[] keyState1 = new boolean[14];

	static {
		// Runs once per class load. Of these loads, only cupImage keeps the returned bitmap;
		// initImage later sets cup2Image from "/cup" separately.
		TeamImage image = new TeamImage("gui");
		image.getImage("map_corner.png");
		image.getImage("level_up.png");
		cupImage = GameResource.getBitmap("/cup.png");
		GameResource.getBitmap("/x.png");
		GameResource.getBitmap("/v.png");
	}

	public int offsetX;

	public int offsetY;

	/**
	 * Part of the easing state that update2 applies to pageAddY. After each step it is masked down
	 * to a value in the range 0 to 15.
	 */
	private int scrollVelocity;

	private int scrollForce;
	/**
	 * A vertical page offset that update2 pulls back toward zero a little on each call.
	 */
	public int pageAddY;

	public int scrollPos;
	/**
	 * Nulls every slot, including slot 9, so drawButton and keyAction skip them. The message icon
	 * returns in slot 9 on the next show2 if CCanvas.mssIconBox.state is still nonzero.
	 */
	public final void clearButton() {
		for (int i = 0; i < this.buttons2.length; i++) {
			this.buttons2[i] = null;
		}
	}

	/**
	 * Draws a framed panel of columns by rows edge tiles, centred horizontally at height y. With
	 * tab1 and tab3 10 pixels wide, tab2 20 wide and 3 columns, innerW = 20*3+10 = 70 and totalW =
	 * 80, so x = width/2 - 40. The coloured fill is inset on each side by tab1's size, so the
	 * corner and edge tiles drawn afterwards sit on top of its border. Any null tile counts as
	 * size 0 through getWidth and getHeight.
	 */
	public static void drawTabLogin(Graphics g, int y, int columns, int rows) {
		// Widens the clip first, so a smaller clip left by earlier drawing cannot cut off part of
		// the panel.
		g.setClip(0, 0, 2000, 2000);
		int innerW = getWidth(tab2Image) * columns + getWidth(tab1Image);
		int totalW = getWidth(tab3Image) + innerW;
		int innerH = getHeight(tab4Image) * rows + getHeight(tab1Image);
		int totalH = getHeight(tab6Image) + innerH;
		int x = CCanvas.width / 2 - totalW / 2;
		g.setColor(-14181153);
		g.fillRect(getWidth(tab1Image) + x, getHeight(tab1Image) + y, totalW - getWidth(tab1Image) * 2,
				totalH - getHeight(tab1Image) * 2);
		// corners
		g.drawBitmap(tab1Image, x, y);
		g.drawBitmap(tab3Image, x + totalW - getWidth(tab3Image), y);
		g.drawBitmap(tab6Image, x, y + totalH - getHeight(tab6Image));
		g.drawBitmap(tab8Image, x + totalW - getWidth(tab8Image), y + totalH - getHeight(tab8Image));
		// top and bottom edges
		for (int i = 0; i < columns; i++) {
			g.drawBitmap(tab2Image, getWidth(tab1Image) + x + getWidth(tab2Image) * i, y);
		}
		for (int i = 0; i < columns; i++) {
			g.drawBitmap(tab7Image, getWidth(tab6Image) + x + getWidth(tab7Image) * i,
					y + totalH - getHeight(tab7Image));
		}
		// left and right edges
		for (int i = 0; i < rows; i++) {
			g.drawBitmap(tab4Image, x, getHeight(tab1Image) + y + getHeight(tab4Image) * i);
		}
		for (int i = 0; i < rows; i++) {
			// The right edge column starts below tab3, the top-right corner, just as the left edge
			// column starts below tab1.
			g.drawBitmap(tab5Image, x + totalW - getWidth(tab5Image),
					getHeight(tab3Image) + y + getHeight(tab5Image) * i);
		}
	}

	/**
	 * Both edges are inclusive, so the accepted area is rW+1 by rH+1 pixels. With rX=10 and rW=20,
	 * mX values from 10 to 30 all count as inside.
	 */
	public static boolean isInArea(int mX, int mY, int rX, int rY, int rW, int rH) {
		if (mX >= rX && mX <= rX + rW && mY >= rY && mY <= rY + rH) {
			return true;
		}
		return false;
	}

	/**
	 * Handles only two anchors: VCENTER|HCENTER treats rX,rY as the centre, and 0 treats them as
	 * the top-left corner. Any other anchor returns false. In the centred case the half sizes use
	 * integer division, so rW=5 gives a half width of 2 and covers rX-2 to rX+2.
	 */
	public static boolean isInArea(int mX, int mY, int rX, int rY, int rW, int rH, int anchor) {
		if (anchor == (Graphics.VCENTER | Graphics.HCENTER)) {
			if (mX >= rX - rW / 2 && mX <= rX + rW / 2 && mY >= rY - rH / 2 && mY <= rY + rH / 2) {
				return true;
			}
			return false;
		}

		if (anchor == 0) {
			if (mX >= rX && mX <= rX + rW && mY >= rY && mY <= rY + rH) {
				return true;
			}
			return false;
		}
		return false;
	}

	private static boolean pointPress = false;

	public static void pointerPress(int mX, int mY) {
		if (!pointPress) {
			pointPress = true;
		}
	}

	/**
	 * Drops latched input when a screen is shown. It resets keyState1, the four hold flags and the
	 * two Player latches, but pending keyState entries are kept.
	 */
	public static void refresh() {
		for (int i = 0; i < keyState.length; ++i) {
			keyState1[i] = false;
		}
		holdFlag1 = false;
		holdFlag2 = false;
		holdFlag3 = false;
		holdFlag4 = false;
		Player.inputLatch1 = false;
		Player.inputLatch2 = false;
	}

	public GameButton left;

	public GameButton mid;

	public GameButton right;
	public GameButton buttons[] = new GameButton[10];
	public boolean needRepaint = false;
	/**
	 * Extra buttons painted and updated every frame. Slot 9 belongs to the message icon that show2
	 * manages, so other buttons should use slots 0 to 8.
	 */
	public GameButton buttons2[] = new GameButton[10];
	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerMoved(int x, int y) {
	}

	

	/**
	 * The mid and right buttons are hidden and skipped while CCanvas.activeBox is set, but the
	 * extra buttons are always painted. The left button is never painted here. The fixed bound of
	 * 10 matches the size of buttons2.
	 */
	public final void drawButton(Graphics g) {
		if(CCanvas.activeBox == null){
			if (this.mid != null) {
				this.mid.paint(g);
			}
			if (this.right != null) {
				this.right.paint(g);
			}
		}
		for (int i = 0; i < 10; i++) {
			if (buttons2[i] != null) {
				this.buttons2[i].paint(g);
			}
		}
	}

	public void init() {
	}

	public final boolean isShow() {
		return CCanvas.display == this;
	}

	/**
	 * Each key is handled as a one-shot: its slot is cleared before or as its action runs, so
	 * holding state does not repeat the command. The right soft key, slot 13, stays pending while
	 * keyState1[5] is set, so its command runs on a later call once that flag is cleared. Slot 12,
	 * the left soft key, is only cleared here and triggers nothing.
	 */
	public void keyAction() {
		if (keyState[5]) {
			keyState[5] = false;
			if (this.mid != null && this.mid.command != null) {
				this.mid.command.action();
			}
		}
		if (keyState[12]) {
			if (!keyState1[5]) {
				keyState[12] = false;
			}
		}

		if (keyState[13]) {
			if (!keyState1[5]) {
				keyState[13] = false;
				if (this.right != null && this.right.command != null) {
					this.right.command.action();
				}
			}
		}

		// Runs each frame whether or not a key was handled, so the extra buttons, including the
		// message icon, get their own update.
		for (int i = 0; i < buttons2.length; i++) {
			if (buttons2[i] != null) {
				buttons2[i].update();
			}
		}
	}

	

	/**
	 * Maps the device key codes to slots laid out like a keypad around 5: up 2, left 4, right 6,
	 * down 8, with the soft keys at 12 and 13. Unlisted codes are ignored.
	 */
	public void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:// right soft
			this.keyState[13] = true;
			break;
		case -6:// left soft
			this.keyState[12] = true;
			break;
		case -5:// fire
			this.keyState[5] = true;
			break;
		case -4:// right
			this.keyState[6] = true;
			break;
		case -3:// left
			this.keyState[4] = true;
			break;
		case -2:// down
			this.keyState[8] = true;
			break;
		case -1:// up
			this.keyState[2] = true;
			break;
		default:
			break;
		}
	}

	public void paint(Graphics g) {
		// Translating by the negative of the current offset puts the origin back at the screen
		// corner, so buttons land in screen coordinates whatever earlier drawing translated by.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, CCanvas.width, CCanvas.height);
		drawButton(g);
	}

	/**
	 * The order matters. show2 compares CCanvas.display with the known screens, so display must be
	 * set before the call, or the icon would be placed for the previous screen.
	 */
	public void show() {
		refresh();
		CCanvas.display = this;
		show2();
	}
	/**
	 * The same as show(), but first stores next in the static preDisplay, which is shared by every
	 * screen, so each call overwrites the value.
	 */
	public void show(CustomDisplay next) {
		preDisplay = next;
		refresh();
		CCanvas.display = this;
		show2();
	}

	/**
	 * When CCanvas.mssIconBox.state is nonzero, a fresh message button goes into slot 9; otherwise
	 * slot 9 is cleared. Its action opens CCanvas.messageDisplay, passing the display current at
	 * click time, and resets the state to 0, so the icon disappears on the next show2. Its
	 * position is chosen by comparing the current display with each known screen in turn.
	 */
	public final void show2() {
		if (CCanvas.mssIconBox.state != 0) {
			buttons2[9] = new GameButton(thuImage, new ICommand() {

				@Override
				public final void action() {
					CCanvas.messageDisplay.show(CCanvas.display);
					CCanvas.mssIconBox.state = 0;
				}
			});
			buttons2[9].imageSelect = thufImage;
			if (CCanvas.display == CCanvas.gameMenuDisplay || CCanvas.display == CCanvas.loadingDisplay || CCanvas.display == CCanvas.moneyChargeDisplay || CCanvas.display == CCanvas.missionDisplay
					|| CCanvas.display == CCanvas.messageDisplay || CCanvas.display == CCanvas.profileDisplay) {
				// Menu-like screens put the icon at the right edge, aligned with
				// CustomMapDisplay.backBtnY.
				buttons2[9].x = CCanvas.width - getWidth(thuImage) / 2 - 5;
				buttons2[9].y = CustomMapDisplay.backBtnY;
			} else if (CCanvas.display == CCanvas.equipShopDisplay) {
				// Each shop-style screen puts the icon just right of its item frame, with its
				// bottom in line with the frame's bottom. For a frame at x 100 and width 200 with
				// a 30-pixel icon, x = 100+200+15+5 = 320.
				buttons2[9].x = EquipmentShopDisplay.khungItemX + EquipmentShopDisplay.khungItemW + getWidth(thuImage) / 2 + 5;
				buttons2[9].y = EquipmentShopDisplay.khungItemY + EquipmentShopDisplay.khungItemH - getHeight(thuImage)/2;
			} else if (CCanvas.display == CCanvas.itemShopDisplay) {
				buttons2[9].x = ItemShopDisplay.khungItemX + ItemShopDisplay.khungItemW + getWidth(thuImage) / 2 + 5;
				buttons2[9].y = ItemShopDisplay.khungItemY + ItemShopDisplay.khungItemH - getHeight(thuImage)/2;
			} else if (CCanvas.display == CCanvas.speShopDisplay) {
				buttons2[9].x = SpecialItemShopDisplay.khungItemX + SpecialItemShopDisplay.khungItemW + getWidth(thuImage) / 2 + 5;
				buttons2[9].y = SpecialItemShopDisplay.khungItemY + SpecialItemShopDisplay.khungItemH - getHeight(thuImage)/2;
			} else if (CCanvas.display == CCanvas.teamItemShopDisplay) {
				buttons2[9].x = TeamItemShopDisplay.khungItemX + TeamItemShopDisplay.khungItemW + getWidth(thuImage) / 2 + 5;
				buttons2[9].y = TeamItemShopDisplay.khungItemY + TeamItemShopDisplay.khungItemH - getHeight(thuImage)/2;
			}
			else if (CCanvas.display == CCanvas.equipDisplay) {
				buttons2[9].x = EquipmentDisplay.khungItemX + EquipmentDisplay.khungItemW + getWidth(thuImage) / 2 + 5;
				buttons2[9].y = EquipmentDisplay.khungItemY + EquipmentDisplay.khungItemH - getHeight(thuImage)/2;
			} else if (CCanvas.display == CCanvas.cofferDisplay){
				buttons2[9].x = CofferDisplay.khungItemX + CofferDisplay.khungItemW + getWidth(thuImage) / 2 + 5;
				buttons2[9].y = CofferDisplay.khungItemY + CofferDisplay.khungItemH - getHeight(thuImage)/2;
			}  else if (CCanvas.display == CCanvas.upgrageDisplay){
				buttons2[9].x = UpgrageDisplay.khungItemX + UpgrageDisplay.khungItemW + getWidth(thuImage) / 2 + 5;
				buttons2[9].y = UpgrageDisplay.khungItemY + UpgrageDisplay.khungItemH - getHeight(thuImage)/2;
			} 
			
			else if (CCanvas.display == CCanvas.fightDisplay) {
				buttons2[9].x = CCanvas.width - getWidth(thuImage) / 2 - 5;
				buttons2[9].y = CustomMapDisplay.backBtnY + 2;
			} else if(CCanvas.display == CCanvas.fightWaitDisplay){
				buttons2[9].x = CCanvas.width - 5 - getWidth(thuImage)/2;
				buttons2[9].y = CCanvas.height - 45 - getHeight(thuImage);
			} else if(CCanvas.display == CCanvas.loginDisplay){
				// On the login screen the icon sits at the bottom left, lifted above the height of
				// transtabImage.
				buttons2[9].x = 5 + getWidth(thuImage)/2;
				buttons2[9].y = CCanvas.height - 5 - getHeight(thuImage)/2 - getHeight(transtabImage);
			} else if(CCanvas.display == CCanvas.formularDisplay){
				buttons2[9].x = CCanvas.width - 5 - getWidth(thuImage)/2;
				buttons2[9].y = CCanvas.height - 3 - getHeight(transtabImage) - getHeight(thuImage)/2;
			} else if(CCanvas.display == CCanvas.luckyGiftDisplay){
				buttons2[9].x = CCanvas.width - 5 - getWidth(thuImage)/2;
				buttons2[9].y = CCanvas.height - 3 - getHeight(thuImage)/2;
			}
			else if(CCanvas.display == CCanvas.downgameDisplay){
				buttons2[9].x = CCanvas.width - 5 - getWidth(thuImage)/2;
				buttons2[9].y = CustomMapDisplay.backBtnY + 2;
			}
			else {
				// Any screen not listed falls back to the bottom-left corner, 5 pixels in and 3
				// pixels up.
				buttons2[9].x = 5 + getWidth(thuImage)/2;
				buttons2[9].y = CCanvas.height - 3 - getHeight(thuImage)/2;
			}
		} else {
			buttons2[9] = null;
		}
	}

	public void update() {
	}

	/**
	 * Starting from pageAddY=40 and velocity 0: the force -160 gives a step of -20 to 20 and
	 * velocity -160&15 = 0. Next comes -80, giving 10 and velocity 0. Then -40 gives 5 and
	 * velocity 8. Then force -20 makes velocity -12, giving a step of -2 to 3, which falls under
	 * the cutoff and snaps to 0.
	 */
	public void update2() {
		// eases pageAddY back toward zero
		if (this.pageAddY != 0) {
			this.scrollForce = (-this.pageAddY << 2);
			this.scrollVelocity += this.scrollForce;
			this.pageAddY += (this.scrollVelocity >> 3);
			// Masking keeps only the low four bits, so the velocity carried to the next call
			// always lies between 0 and 15 and cannot build up.
			this.scrollVelocity &= 15;
			// The value is snapped to zero here because the shifted steps shrink toward zero and
			// could leave a small remainder.
			if (Until.abs(this.pageAddY) < 5) {
				this.pageAddY = 0;
			}
		}
	}

	/**
	 * Null-safe: a missing bitmap counts as 0 pixels, so layout arithmetic still works when an
	 * image failed to load. The same holds for getWidth below.
	 */
	public static int getHeight(Bitmap image){
		return image == null ? 0 : image.getHeight();
	}

	public static int getWidth(Bitmap image){
		return image == null ? 0 : image.getWidth();
	}

	/** Fills the whole screen with the sky colour, whatever translation is current. */
	public static void clearScreen(Graphics g) {
		// Offsetting by the negative translation makes the clip and the fill start at the screen's
		// top-left corner instead of the translated origin.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), CCanvas.width, CCanvas.height);
		g.setColor(-8924417);
		g.fillRect(-g.getTranslateX(), -g.getTranslateY(), CCanvas.width, CCanvas.height);
	}

	public static boolean holdFlag2;
	public static boolean holdFlag1;
	public static boolean holdFlag4;
	public static boolean holdFlag3;
	public static Bitmap transtabImage;
	private static Bitmap thuImage;
	private static Bitmap thufImage;
	public static Bitmap task1Image;
	public static Bitmap task3Image;
	public static Bitmap bttaskImage;
	public static Bitmap bttaskfImage;
	public static Bitmap cloudImage;
	public static Bitmap cloud2Image;
	public static Bitmap goctf1Image;
	public static Bitmap goctf2Image;
	public static Bitmap goctf3Image;
	public static Bitmap luongImage;
	public static Bitmap xuImage;
	public static Bitmap buttonnImage;
	public static Bitmap buttonFImage;
	public static Bitmap nhanVatImage;
	public static Bitmap lgImage;
	public static Bitmap loginImage;
	public static Bitmap sv1Image;
	public static Bitmap sv2Image;
	public static Bitmap sv1fImage;
	public static Bitmap sv2fImage;
	public static Bitmap loadingImage;
	public static Bitmap loadingBImage;
	public static Bitmap tab1Image;
	public static Bitmap tab2Image;
	public static Bitmap tab3Image;
	public static Bitmap tab4Image;
	public static Bitmap tab5Image;
	public static Bitmap tab6Image;
	public static Bitmap tab7Image;
	public static Bitmap tab8Image;
	public static Bitmap khungImage;
	public static Bitmap selectImage;
	public static Bitmap serverSelect1Image;
	public static Bitmap serverSelect2Image;
	public static Bitmap serverSelect1FImage;
	public static Bitmap serverSelect2FImage;
	public static Bitmap backServerImage;
	public static Bitmap focusBlueImage;
	public static Bitmap focusWhiteImage;
	public static Bitmap focusGreenImage;
	public static Bitmap focusBlue2Image;
	public static Bitmap backImage;
	public static Bitmap backfImage;
	public static Bitmap itemImage;
	public static Bitmap goc1Image;
	public static Bitmap goc1Image2;
	public static Bitmap goc2Image;
	public static Bitmap goc2Image2;
	public static Bitmap goc3Image;
	public static Bitmap goc4Image;
	public static Bitmap goc4Image2;
	public static Bitmap goc5Image;
	public static Bitmap goc6Image;
	public static Bitmap goc7Image;
	public static Bitmap goc7Image2;
	public static Bitmap goc8Image;
	public static Bitmap leftImage;
	public static Bitmap rightImage;
	public static Bitmap barb1Image;
	public static Bitmap barb2Image;
	public static Bitmap barb3Image;
	public static Bitmap menuImage;
	public static Bitmap menufImage;
	public static Bitmap chatImage;
	public static Bitmap chatfImage;
	public static Bitmap cameraImage;
	public static Bitmap camerafImage;
	public static Bitmap btMove1Image;
	public static Bitmap btMove2Image;
	public static Bitmap btShoot1Image;
	public static Bitmap btShoot2Image;
	public static Bitmap bar0Image;
	public static Bitmap bar1Image;
	public static Bitmap bar2Image;
	public static Bitmap bar3Image;
	public static Bitmap bar4Image;
	public static Bitmap barShootImage;
	public static Bitmap ynImage;
	public static Bitmap cupImage;
	public static Bitmap cup2Image;
	public static Bitmap refreshfImage;
	public static Bitmap refreshImage;
	public static Bitmap nextfImage;
	public static Bitmap nextImage;
	public static Bitmap addFriendFImage;	
	public static Bitmap addFriendImage;	
	public static Bitmap stateImage;
	public static Bitmap lockImage;
	public static Bitmap changeLeftImage;
	public static Bitmap changeLeftfImage;
	public static Bitmap changeRightImage;
	public static Bitmap changeRightfImage;
	
	public static Bitmap iconmenu1Image;
	public static Bitmap iconmenu2Image;
	public static Bitmap iconMenu3Image;
	public static Bitmap iconMenu4Image;
	public static Bitmap iconMenu5Image;
	public static Bitmap iconMenu6Image;
	public static int iconMenu1W;
	public static int iconMenu2W;
	public static int iconMenu3W;
	public static int iconMenu4W;
	public static int iconMenu5W;
	public static int iconMenu6W;
	public static int menuFrame1H;
	public static int menuFrame2H;
	public static int menuFrame3H;
	public static int menuFrame4H;
	public static int menuFrame5H;
	public static int menuFrame6H;
	
	public static Bitmap menuNameImage;
	public static Bitmap menuNameFImage;
	public static int menuNameW;
	public static int menuNameH;
	public static Bitmap beginImage;
	public static int beginW;
	public static int beginH;
	public static Bitmap choiNgayImage;
	public static int choiNgayW;
	public static int choiNgayH;
	public static Bitmap danhDuImage;
	public static int danhDuW;
	public static int danhDuH;
	public static Bitmap selfImage;
	public static int selfW;
	public static int selfH;
	public static Bitmap ngauNhienImage;
	public static int ngauNhienW;
	public static int ngauNhienH;
	
	public static int itemW;
	public static int itemFrameH;
	public static int stateW;
	public static int stateFrameH;
	
	/**
	 * Must run before the width, height and frame values below are used by any screen. Those size
	 * lines call getWidth and getHeight on the bitmaps directly, not the null-safe helpers, so
	 * they depend on those particular images having loaded.
	 */
	public static void initImage(){
		transtabImage = GameResource.getBitmap("/transtab.png");
		backServerImage = GameResource.getBitmap("/backserver.png");
		sv1Image = GameResource.getBitmap("/imgsv1.png");
		sv2Image = GameResource.getBitmap("/imgsv2.png");
		sv1fImage = GameResource.getBitmap("/imgsv1f.png");
		sv2fImage = GameResource.getBitmap("/imgsv2f.png");
		loginImage = GameResource.getBitmap("/login.png");
		lgImage = GameResource.getBitmap("/logo.png");
		nhanVatImage = GameResource.getBitmap("/nhanvat.png");
		buttonnImage = GameResource.getBitmap("/buttonn.png");
		buttonFImage = GameResource.getBitmap("/buttonf.png");
		bttaskImage = GameResource.getBitmap("/bttask.png");
		bttaskfImage = GameResource.getBitmap("/bttaskf.png");
		goctf1Image = GameResource.getBitmap("/goctf1");
		goctf2Image = GameResource.getBitmap("/goctf2");
		goctf3Image = GameResource.getBitmap("/goctf3");
		serverSelect1Image = GameResource.getBitmap("/serverselect1.png");
		serverSelect2Image = GameResource.getBitmap("/serverselect2.png");
		serverSelect1FImage = GameResource.getBitmap("/serverselect1f.png");
		serverSelect2FImage = GameResource.getBitmap("/serverselect2f.png");
		goc1Image = GameResource.getBitmap("/goc1.png");
		goc2Image = GameResource.getBitmap("/goc2.png");
		GameResource.getBitmap("/goc3.png");
		goc4Image2 = GameResource.getBitmap("/goc4.png");
		GameResource.getBitmap("/goc5.png");
		GameResource.getBitmap("/goc6.png");
		goc7Image2 = GameResource.getBitmap("/goc7.png");
		GameResource.getBitmap("/goc8.png");
		GameResource.getBitmap("/thanh1.png");
		GameResource.getBitmap("/thanh2.png");
		GameResource.getBitmap("/thanh3.png");
		GameResource.getBitmap("/thanh4.png");
		GameResource.getBitmap("/goc1.png");
		cloudImage = GameResource.getBitmap("/imgcloud1.png");
		cloud2Image = GameResource.getBitmap("/imgcloud2.png");
		
		menuNameImage = GameResource.getBitmap("/menuname.png");
		menuNameFImage = GameResource.getBitmap("/menunamef.png");
		iconmenu1Image = GameResource.getBitmap("/iconmenu1.png");
		iconmenu2Image = GameResource.getBitmap("/iconmenu2.png");
		iconMenu3Image = GameResource.getBitmap("/iconmenu3.png");
		iconMenu4Image = GameResource.getBitmap("/iconmenu4.png");
		iconMenu5Image = GameResource.getBitmap("/iconmenu5.png");
		iconMenu6Image = GameResource.getBitmap("/iconmenu6.png");
		beginImage = GameResource.getBitmap("/imgbegin.png");
		choiNgayImage = GameResource.getBitmap("/choingay.png");
		ngauNhienImage = GameResource.getBitmap("/ngaunhien.png");
		danhDuImage = GameResource.getBitmap("/danhdu.png");
		selfImage = GameResource.getBitmap("/banthan.png");
		backImage = GameResource.getBitmap("/back.png");
		backfImage = GameResource.getBitmap("/backf.png");
		task1Image = GameResource.getBitmap("/task1.png");
		GameResource.getBitmap("/task2.png");
		task3Image = GameResource.getBitmap("/task3.png");
		GameResource.getBitmap("/task4.png");
		GameResource.getBitmap("/trans.png");
		loadingImage = GameResource.getBitmap("/loading.png");
		loadingBImage = GameResource.getBitmap("/loading_border.png");
		tab1Image = GameResource.getBitmap("/tab1");
		tab2Image = GameResource.getBitmap("/tab2");
		tab3Image = GameResource.getBitmap("/tab3");
		tab4Image = GameResource.getBitmap("/tab4");
		tab5Image = GameResource.getBitmap("/tab5");
		tab6Image = GameResource.getBitmap("/tab6");
		tab7Image = GameResource.getBitmap("/tab7");
		tab8Image = GameResource.getBitmap("/tab8");
		thuImage = GameResource.getBitmap("/thu.png");
		thufImage = GameResource.getBitmap("/thuf.png");
		khungImage = GameResource.getBitmap("/khung.png");
		selectImage = GameResource.getBitmap("/select.png");
		focusBlueImage = GameResource.getBitmap("/focusblue.png");
		focusWhiteImage = GameResource.getBitmap("/focuswhite.png");
		focusGreenImage = GameResource.getBitmap("/focusgreen.png");
		focusBlue2Image = GameResource.getBitmap("/focusblue2.png");
		itemImage = GameResource.getBitmap("/item2.png");
		xuImage = GameResource.getBitmap("/xu.png");
		luongImage = GameResource.getBitmap("/luong.png");
		goc1Image2 = GameResource.getBitmap("/goc1");
		goc2Image2 = GameResource.getBitmap("/goc2");
		goc3Image = GameResource.getBitmap("/goc3");
		goc4Image = GameResource.getBitmap("/goc4");
		goc5Image = GameResource.getBitmap("/goc5");
		goc6Image = GameResource.getBitmap("/goc6");
		goc7Image = GameResource.getBitmap("/goc7");
		goc8Image = GameResource.getBitmap("/goc8");
		leftImage = GameResource.getBitmap("/left");
		rightImage = GameResource.getBitmap("/right");
		barb1Image = GameResource.getBitmap("/barb1");
		barb2Image = GameResource.getBitmap("/barb2");
		barb3Image = GameResource.getBitmap("/barb3");
		menuImage = GameResource.getBitmap("/iconmenu");
		menufImage = GameResource.getBitmap("/iconmenuf");
		chatImage = GameResource.getBitmap("/iconchat");
		chatfImage = GameResource.getBitmap("/iconchatf");
		cameraImage = GameResource.getBitmap("/iconcamera");
		camerafImage = GameResource.getBitmap("/iconcameraf");
		btMove1Image = GameResource.getBitmap("/btmove1");
		btMove2Image = GameResource.getBitmap("/btmove2");
		GameResource.getBitmap("/btmove3");
		btShoot1Image = GameResource.getBitmap("/btshot1");
		btShoot2Image = GameResource.getBitmap("/btshot2");
		bar0Image = GameResource.getBitmap("/bar0");
		bar1Image = GameResource.getBitmap("/bar1");
		bar2Image = GameResource.getBitmap("/bar2");
		bar3Image = GameResource.getBitmap("/bar3");
		bar4Image = GameResource.getBitmap("/bar4");
		barShootImage = GameResource.getBitmap("/barshot");
		ynImage = GameResource.getBitmap("/imgyn");
		cup2Image = GameResource.getBitmap("/cup");
		refreshImage = GameResource.getBitmap("/refresh");
		refreshfImage = GameResource.getBitmap("/refreshf");
		nextImage = GameResource.getBitmap("/next");
		nextfImage = GameResource.getBitmap("/nextf");
		addFriendImage = GameResource.getBitmap("/themban");
		addFriendFImage = GameResource.getBitmap("/thembanf");
		stateImage = GameResource.getBitmap("/trangthai");
		GameResource.getBitmap("/chuagui");
		GameResource.getBitmap("/dagui");
		lockImage = GameResource.getBitmap("/lock");
		changeLeftImage = GameResource.getBitmap("changeleft");
		changeLeftfImage = GameResource.getBitmap("changeleftf");
		changeRightImage = GameResource.getBitmap("changeright");
		changeRightfImage = GameResource.getBitmap("changerightf");
		iconMenu1W = iconmenu1Image.getWidth();
		iconMenu2W = iconmenu2Image.getWidth();
		iconMenu3W = iconMenu3Image.getWidth();
		iconMenu4W = iconMenu4Image.getWidth();
		iconMenu5W = iconMenu5Image.getWidth();
		iconMenu6W = iconMenu6Image.getWidth();
		// Each icon sheet stacks its frames vertically, so the frame height is the sheet height
		// divided by its frame count: 5 for icons 1 and 4, 4 for icon 5, and 6 for the rest. A
		// 150-pixel sheet of 5 frames gives 30.
		menuFrame1H = iconmenu1Image.getHeight()/5;
		menuFrame2H = iconmenu2Image.getHeight()/6;
		menuFrame3H = iconMenu3Image.getHeight()/6;
		menuFrame4H = iconMenu4Image.getHeight()/5;
		menuFrame5H = iconMenu5Image.getHeight()/4;
		menuFrame6H = iconMenu6Image.getHeight()/6;
		menuNameW = menuNameImage.getWidth();
		// These sheets, like the begin and button images that follow, hold two stacked frames, so
		// each H value is half the bitmap height.
		menuNameH = menuNameImage.getHeight()/2;
		beginW = beginImage.getWidth();
		beginH = beginImage.getHeight()/2;
		choiNgayW = choiNgayImage.getWidth();
		choiNgayH = choiNgayImage.getHeight()/2;
		danhDuW = danhDuImage.getWidth();
		danhDuH = danhDuImage.getHeight()/2;
		selfW = selfImage.getWidth();
		selfH = selfImage.getHeight()/2;
		ngauNhienW = ngauNhienImage.getWidth();
		ngauNhienH = ngauNhienImage.getHeight()/2;
		itemW = itemImage.getWidth();
		itemFrameH = itemImage.getHeight()/5;
		// At screen scale 1 the item frame height is one pixel taller than a fifth of the sheet.
		// For example, a 100-pixel sheet gives 21 rather than 20.
		if(CCanvas.screenScale == 1){
			itemFrameH += 1;
		}
		stateW = stateImage.getWidth();
		// The state sheet holds three stacked frames.
		stateFrameH = stateImage.getHeight()/3;
	}
}
