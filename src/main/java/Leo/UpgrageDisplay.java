/*
 * Runs the screen where the player spends free points on five abilities and can switch characters.
 * Plus and minus, by arrow keys or taps, move points between the user's free pool and the
 * per-ability totals in addPoint. The pending difference is kept in pointChange and a preview in
 * ability. show calls initPoint, which stores the pool in currPoint as the baseline. Apply sends
 * pointChange after a confirmation and makes the current pool the new baseline. Back, or declining
 * the confirmation, restores the baseline through revertPoints.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import network.Message;

public final class UpgrageDisplay extends CustomMapDisplay {
	private static String[] abilityName = { GameString.abilityHp(), GameString.abilityStrength(), GameString.abilityDefense(), GameString.abilityLuck(), GameString.abilityTeamwork() };
	
	/**
	 * Row pitch is one icon frame plus a 10 px gap. Painting uses it, and so does the mapping of a
	 * tap to a row.
	 */
	private static int itemH=itemFrameH+10;
	public static int khungItemW = CCanvas.width / 2 + 40;
	/**
	 * Static fields initialize in textual order, so each layout value here may use only fields
	 * declared above it; a forward reference would read 0.
	 */
	public static int khungItemH = CCanvas.height - 35 - getHeight(task1Image);
	public static int khungItemX = 10;
	/**
	 * Centres the frame vertically in the space below the task1Image strip, then lifts it by 5 px.
	 */
	public static int khungItemY = getHeight(task1Image) + (CCanvas.height - getHeight(task1Image)) / 2 - UpgrageDisplay.khungItemH / 2 - 5;
	
	private static int itemAddX=itemW/2;
	/**
	 * Centres the five rows vertically inside the frame, below the task1Image strip.
	 */
	private static int itemAddY = (khungItemH-getHeight(task1Image)-itemH*5)/2;
	/**
	 * The character arrows sit on either side of the centre of the info column right of the frame,
	 * each one width of "ABCDE" away.
	 */
	private static int selectNVLeftX = (CCanvas.width - (khungItemX + khungItemW)) / 2 + khungItemX + khungItemW - CustomFont.font3.stringWidth("ABCDE");
	private static int selectNVRightX =(CCanvas.width - (khungItemX + khungItemW)) / 2 + khungItemX + khungItemW + CustomFont.font3.stringWidth("ABCDE");
	private static int selectNVLeftY = khungItemY + 35 + CustomFont.font2.getHeight()*2 + CustomFont.font11.getHeight()+(int)(40*CCanvas.screenScale);
	private static int selectNVRightY = selectNVLeftY;
	/**
	 * Equals x3 in paint: the minus arrow follows the icon, a 9 px gap and a name column as wide
	 * as abilityName[1].
	 */
	private static int decPointX = UpgrageDisplay.khungItemX+itemAddX+9+itemW+CustomFont.font3.stringWidth(abilityName[1]);
	private static int decPointY = UpgrageDisplay.khungItemY+itemAddY;
	/**
	 * The arrows' hit boxes are where paint draws them: the plus arrow lies the minus arrow's
	 * width, the width of "123" and 14 px right of it, which leaves room for the value between.
	 */
	private static int addPointX = UpgrageDisplay.decPointX+14+getWidth(leftImage)+CustomFont.font18.stringWidth("123");
	private static int addPointY = decPointY;

	/**
	 * Character index chosen with the arrows, kept within 0..9.
	 */
	private int NVSelect;
	
	/**
	 * Selected ability row, 0..4.
	 */
	private int selectAdd  = 0;
	/**
	 * Total shown per ability: the user's abilityAdd value plus the points added on this screen.
	 */
	private short[] addPoint = new short[5];
	/**
	 * Free points at the last baseline, set when the screen opens or after Apply; revertPoints
	 * restores the pool to this value.
	 */
	short currPoint;
	private GameButton apDungBtn;
	/**
	 * Points per ability not yet sent; Apply transmits this array.
	 */
	byte[] pointChange = new byte[5];
	/**
	 * A value of 1 marks an ability with fresh points, which paint draws in the highlighted font.
	 */
	byte[] addNPoint = new byte[5];
	/**
	 * Preview values taken from equipDisplay.abilityPoint, with the selected row's pending change
	 * applied by resetAbility.
	 */
	private int[] ability = new int [5];
	
	public UpgrageDisplay() {
		GameResource.getBitmap("/ability");
		GameResource.getBitmap("/plus");
		GameResource.getBitmap("/arrow1");
		menuTopMargin = CCanvas.width / 2 - 85;
		visibleCount = (CCanvas.height - navButtonSize) / 2 - 120;
	
		isClosing = 240;
		buttons2[0] = new GameButton(backImage, new ICommand() {
			@Override
			public final void action() {
				UpgrageDisplay.this.revertPoints();
				UpgrageDisplay.this.backAction();
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = backBtnX;
		buttons2[0].y = backBtnY;
		right = buttons2[0];
		// Apply asks for confirmation before sending; update places it in button slot 2.
		apDungBtn = new GameButton("Áp dụng", new ICommand() {
			@Override
			public final void action() {
				UpgrageDisplay.this.selectAction();
			}
		});
		apDungBtn.x = khungItemX + khungItemW / 2;
		apDungBtn.y = UpgrageDisplay.khungItemY + khungItemH - getHeight(goc7Image2) / 2 - 5;
		isOpening = 5;
		
	}

	/**
	 * Moves one point from the free pool to the selected ability; nothing happens when the pool is
	 * empty.
	 */
	private void addPoint() {
		if (TerrainMidlet.myUser.point > 0) {
			pointChange[selectAdd]++;
			TerrainMidlet.myUser.point--;
			addPoint[selectAdd]++;
			addNPoint[selectAdd] = 1;
		}
	}

	/**
	 * Returns one point to the pool only while the ability is above the user's abilityAdd value,
	 * so a total cannot drop below it here. Once the total is back at that value, the highlight
	 * flag is cleared.
	 */
	private void decPoint() {
		if (addPoint[selectAdd] > TerrainMidlet.myUser.abilityAdd[selectAdd]) {
			pointChange[selectAdd]--;
			TerrainMidlet.myUser.point++;
			addPoint[selectAdd]--;
		}
		if (addPoint[selectAdd] == TerrainMidlet.myUser.abilityAdd[selectAdd])
			addNPoint[selectAdd] = 0;
	}

	/**
	 * The bar is 40*scale px wide and filled in proportion to lvPercen. With scale=2 and lvPercen 25,
	 * the bar is 80 px wide with a 20 px fill.
	 */
	public static void drawKinhNghiem(final Graphics g, final int x, final int y, final int scale) {
		final int w = 40 * scale;
		final int h = CustomFont.font11.getHeight() + 2;
		g.setColor(-15255234);
		g.fillRect(x, y, w, h);
		g.setColor(-14399123);
		g.fillRect(x + 1, y + 1, TerrainMidlet.myUser.lvPercen * w / 100, h);
		CustomFont.font11.drawString(g, TerrainMidlet.myUser.kinhNghiem + "/" + TerrainMidlet.myUser.kinhNghiemRequire, x + w / 2, y, 2);
	}

	/**
	 * Rebuilds the preview from the equipment totals and adds only the selected row's pending
	 * change, so every other row shows its base value. HP, defense, luck and teamwork gain 10 per
	 * point; 3 pending points on defense add 30.
	 */
	private void resetAbility() {
		for (int i = 0; i < 5; i++) {
			ability[i] =CCanvas.equipDisplay.abilityPoint[i];
		}
		short power =NVData.getGlass(TerrainMidlet.myUser.nvUser).power;
		if(selectAdd==0){
			ability[0]+=pointChange[0]*10;
		}
		// Strength instead replaces the base with the character's power, using integer division:
		// power 200 with 7 pending points gives 7/3 = 2, so 200*102/100 = 204.
		if(selectAdd==1){
			// base power raised by one percent per three points
			ability[1]=power*(100+(pointChange[1]/3))/100;	
		}

		if(selectAdd==2)
		{
			ability[2]+=pointChange[2]*10;
		}
		
		if(selectAdd==3)
			ability[3]+=pointChange[3]*10;
		if(selectAdd==4)
		{
			ability[4]+=pointChange[4]*10;
		}
	}

	public final void backAction() {
		for (int i = 0; i < 5; ++i) {
			this.addNPoint[i] = 0;
			this.addNPoint[i] = 0;
		}
		// back to the screen it was opened from (the waiting room)
		preDisplay.show();
	}

	/**
	 * Undoes every point spent since the last baseline: the pool returns to currPoint and each
	 * shown total drops by its pending change.
	 */
	public final void revertPoints() {
		TerrainMidlet.myUser.point = this.currPoint;
		if (this.currPoint != 0) {
			for (int i = 0; i < 5; ++i) {
				this.addPoint[i] = (short) (this.addPoint[i] - this.pointChange[i]);
				this.pointChange[i] = 0;
				this.addNPoint[i] = 0;
			}
			for (int j = 0; j < 5; ++j) {
				this.ability[j] = CCanvas.equipDisplay.abilityPoint[j];
			}
		}

	}
	/**
	 * Reloads character data and stores it as the set or the normal equipment, as isUseSet says
	 * for the current character, then refreshes the preview.
	 */
	public void changeNV() {
		CCanvas.selectNVDisplay.initNVData();
		if (!TerrainMidlet.isUseSet[TerrainMidlet.myUser.nvUser])
			TerrainMidlet.myUser.nvEquip = CCanvas.selectNVDisplay.nvdatas[TerrainMidlet.myUser.nvUser];
		else
			TerrainMidlet.myUser.nvEquipSet = CCanvas.selectNVDisplay.nvdatas[TerrainMidlet.myUser.nvUser];
		resetAbility();
		
	}
	/**
	 * Takes the user's pool and ability totals as the starting state, clears pending changes and
	 * recalculates equipment totals. show runs it each time the screen opens.
	 */
	public final void initPoint() {
		CCanvas.miniDisplays.clear();
		currPoint = TerrainMidlet.myUser.point;
		for (int i = 0; i < 5; i++) {
			addPoint[i] = TerrainMidlet.myUser.abilityAdd[i];
			addNPoint[i] = 0;
		}
		pointChange = new byte[5];
		NVSelect = TerrainMidlet.myUser.nvUser;
		// calcAbilityPoint runs before the copy so the preview starts from current totals.
		CCanvas.equipDisplay.calcAbilityPoint();
		for (int i = 0; i < 5; i++) {
			ability[i] = CCanvas.equipDisplay.abilityPoint[i];
		}
	}
	@Override
	public final void keyAction() {
		// Keys 2 and 8 move the selection up and down, wrapping between rows 0 and 4; keys 4 and 6
		// remove or add a point.
		if (CustomDisplay.keyState[2]) {
			CustomDisplay.keyState[2] = false;
			if (--selectAdd < 0)
				selectAdd = 4;
		}
		if (CustomDisplay.keyState[8]) {
			CustomDisplay.keyState[8] = false;
			if (++selectAdd > 4)
				selectAdd = 0;
		}
		if (CustomDisplay.keyState[4]) {
			CustomDisplay.keyState[4] = false;
			decPoint();
			resetAbility();
		}
		if (CustomDisplay.keyState[6]) {
			CustomDisplay.keyState[6] = false;
			addPoint();
			resetAbility();
		}
		if (CCanvas.isPointRelease) {
			// Both arrow hit boxes are squares as tall as leftImage.
			int size = getHeight(leftImage);
			// A tap picks its row from its distance below the first row, clamped to 0..4. With a
			// 40 px pitch, a tap 90 px below decPointY picks row 2, and only that row's arrows are
			// then tested.
			selectAdd = (CCanvas.pointY - decPointY) / itemH;
			if (selectAdd < 0)
				selectAdd = 0;
			if (selectAdd > 4)
				selectAdd = 4;

			if (CCanvas.isPointArea(decPointX, decPointY + selectAdd * itemH, size, size)) {
				decPoint();
				resetAbility();
				CCanvas.equipDisplay.calcAbilityPoint();
			}
			if (CCanvas.isPointArea(addPointX, addPointY + selectAdd * itemH, size, size)) {
				addPoint();
				resetAbility();
				CCanvas.equipDisplay.calcAbilityPoint();
			}
			// The character arrows step through indices 0..9 with wrap and skip characters whose
			// unlock entry is not 1. They then show a wait alert and send the choice to the
			// server.
			if (CCanvas.isPointArea(selectNVLeftX - 5, selectNVLeftY - 10, size, size)) {
				NVSelect--;
				if (NVSelect < 0)
					NVSelect = 9;
				while (SelectNVDisplay.unlock[NVSelect] != 1) {
					NVSelect--;
					if (NVSelect < 0)
						NVSelect = 9;
				}
				CCanvas.alertNoButton(GameString.xincho());
				MessageSender.gI().selectNV((byte) NVSelect);
			}
			if (CCanvas.isPointArea(selectNVRightX - 5, selectNVRightY - 10, size, size)) {
				NVSelect++;
				if (NVSelect > 9)
					NVSelect = 0;
				while (SelectNVDisplay.unlock[NVSelect] != 1) {
					NVSelect++;
					if (NVSelect > 9)
						NVSelect = 0;
				}
				CCanvas.alertNoButton(GameString.xincho());
				MessageSender.gI().selectNV((byte) NVSelect);

			}
		}
		updateTitle();
	}

	@Override
	public final void paint(final Graphics graphics) {
		clearScreen(graphics);
		GameMenuDisplay.drawCloudsMid(graphics);
		drawTitleBar(graphics, khungItemX - 5, khungItemY-5, khungItemW, khungItemH);
		drawTitLeBar2(graphics);
		final User myUser = TerrainMidlet.myUser;
			// Columns: icon at x1, name at x2, minus arrow at x3. x3 equals decPointX, so taps
			// land on what is drawn.
			int x1 = khungItemX + itemAddX;
			int x2=x1+2+itemW;
			int x3=x2+7+CustomFont.font3.stringWidth(abilityName[1]);
		int py=khungItemY + itemAddY;
		for (int i = 0; i < 5; i++) {
			graphics.drawRegion(itemImage, 0, i * itemFrameH, itemW, itemFrameH, 0, x1, py, 0);
			CustomFont.font5.drawString(graphics,abilityName[i],x2, py+CustomFont.font5.getHeight()/2, 0);
			graphics.drawBitmap(leftImage, x3, py, 0);

			// freshly added points are drawn in a highlighted font
			if (addNPoint[i] == 1) {
				CustomFont.font20.drawString(graphics, String.valueOf(addPoint[i]), x3+7+getWidth(leftImage)+CustomFont.font18.stringWidth("123"), py + CustomFont.font20.getHeight() / 2, 1);
			} else {
				CustomFont.font18.drawString(graphics, String.valueOf(addPoint[i]), x3+7+getWidth(leftImage)+CustomFont.font18.stringWidth("123"), py + CustomFont.font18.getHeight() / 2, 1);
			}
			graphics.drawBitmap(rightImage,x3+7+getWidth(leftImage)+CustomFont.font18.stringWidth("123")+7, py, 0);
			
			CustomFont.font3.drawString(graphics, String.valueOf( 
					ability[i]
					), x3+7+getWidth(leftImage)+CustomFont.font18.stringWidth("123")+7+2+getWidth(rightImage), py + CustomFont.font3.getHeight() / 2, 0);
			// Advances by itemH, so drawn rows match the tap mapping in keyAction.
			py = py + itemFrameH+10;
		}

		// The character is drawn in its equipment set when isUseSet is on for it, otherwise in its
		// normal equipment.
		NVData nvdata = TerrainMidlet.isUseSet[myUser.nvUser] ? myUser.nvEquipSet : myUser.nvEquip;
		int infoX = (CCanvas.width - (khungItemX + khungItemW)) / 2 + khungItemX + khungItemW;
		int nY =khungItemY + 15;
		CustomFont.font2.drawString(graphics, "LEVEL: " + TerrainMidlet.myUser.level + " +" + TerrainMidlet.myUser.lvPercen + "%",
				infoX, nY, 2);

		nY+=5+CustomFont.font2.getHeight();
		drawKinhNghiem(graphics,infoX- (int)(40*CCanvas.screenScale), nY, (int)(2*CCanvas.screenScale) );
		nY+=5+CustomFont.font11.getHeight();
		CustomFont.font2.drawString(graphics, "Point: " + myUser.point,  infoX, nY, 2);
		nY +=CustomFont.font2.getHeight()+10;
		nY +=(int)(20*CCanvas.screenScale);
		// Alternates animation frames: 5 when nRun % 5 is 3 or 4, otherwise 4.
		Player.drawNV(TerrainMidlet.myUser.nvUser, CCanvas.nRun % 5 > 2 ? 5 : 4,infoX,
				nY , 0, nvdata, graphics);
		nY+=(int)(20*CCanvas.screenScale);
		graphics.drawBitmap(leftImage, selectNVLeftX, selectNVLeftY, 3);
		graphics.drawBitmap(rightImage, selectNVRightX, selectNVRightY, 3);
		CustomFont.font3.drawString(graphics, FightWaitDisplay.nvString[TerrainMidlet.myUser.nvUser],infoX,
				nY-CustomFont.font3.getHeight()/2, 2);

		nY+=CustomFont.font3.getHeight()+10;
		drawTitLeBar2(graphics);
		drawXuLuongX(graphics, selectNVRightX, nY);
		super.paint(graphics);
	}

	public final void selectAction() {
		CCanvas.alertSelect(GameString.areYouSure(), new ICommand() {
			
			@Override
			public final void action() {
				// The five pending changes go out as shorts in message 98, in ability order.
				byte[] bUpgradeData = pointChange;
				Message message = new Message((byte) 98);

				try {
					message.writer().writeShort(bUpgradeData[ 0]);
					message.writer().writeShort(bUpgradeData[ 1]);
					message.writer().writeShort(bUpgradeData[ 2]);
					message.writer().writeShort(bUpgradeData[ 3]);
					message.writer().writeShort(bUpgradeData[ 4]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MessageSender.gI().session.sendMessage(message);
				
				// After sending, the current pool becomes the new baseline and pending changes are
				// zeroed, so a later revert keeps the sent points.
				currPoint = TerrainMidlet.myUser.point;
				for (int i = 0; i < 5; i++) {
					addNPoint[i] = 0;
				}
				
				for (int i = 0; i < 5; i++) {
					pointChange[i] = 0;
					addNPoint[i] = 0;
				}
				CCanvas.destroyAlert();
			}
		}, new ICommand() {
			
			@Override
			public final void action() {
				// Declining the confirmation undoes all unsent points.
				revertPoints();
				CCanvas.destroyAlert();
			}
		});
	}

	@Override
	public final void show(final CustomDisplay display) {
		super.show(display);
		CustomMapDisplay.title = "";
		this.initPoint();
	}

	@Override
	public final void update() {
		super.update();
		
		// The apply button fills slot 2 only while the pool is not negative.
		if (TerrainMidlet.myUser.point >= 0)
			buttons2[2] = apDungBtn;
		else
			buttons2[2] = null;
	}
}
