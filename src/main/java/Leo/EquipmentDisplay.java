/*
 * Runs the equipment screen: a scrolling grid of the current character's items on the left, the
 * five worn slots and the character figure on the right, and a stat panel that shows each stat and
 * how the selected item would change it. initEquip and applyChanges rebuild bagEntries from the
 * shared static allEntries, snapshot the worn slots and compute abilityPoint. keyAction turns
 * touches into scrolling, selection and the action button, update animates flings and swaps
 * buttons, and paint draws it all. Equipping changes only local slots and currentSlots; the back
 * button compares them with originalSlots and either sends the changes to the server or restores
 * the snapshot.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class EquipmentDisplay extends CustomMapDisplay{
	public ArrayList<EquipmentEntry> entrys = new ArrayList<EquipmentEntry>();
	/**
	 * dbKey chosen for each of the five slots in this session, or -1; the back button compares it
	 * slot by slot with originalSlots to decide whether anything changed.
	 */
	int []currentSlots = new int[5];
	/**
	 * Static, so every instance and setAllEntries share one list; bagEntries is rebuilt from it,
	 * keeping only entries whose idGlass matches the current character.
	 */
	public static ArrayList<EquipmentEntry> allEntries = new ArrayList<EquipmentEntry>();
	public ArrayList<EquipmentEntry> bagEntries = new ArrayList<EquipmentEntry>();
	/**
	 * Cell pitch of the bag grid, the frame width plus 10 pixels, used for both column and row
	 * spacing and for mapping a touch to a cell.
	 */
	private static int itemW=khungImage.getWidth()+10;
	public static int khungItemX=5,khungItemW=CCanvas.width/2-20;
	/**
	 * The grid panel is centred vertically in the space below the task1Image bar and leaves 55
	 * pixels of the screen height for the rest.
	 */
	public static int khungItemH=CCanvas.height-55-getHeight(task1Image),khungItemY=getHeight(task1Image)+(CCanvas.height-getHeight(task1Image))/2-khungItemH/2;
	/**
	 * A y coordinate, not a height: the bottom of the grid's clip area, above the button row, so
	 * paint clips to khungItemClipH-(khungItemY+10).
	 */
	private static int khungItemClipH=khungItemY+khungItemH-getHeight(buttonnImage)-getHeight(goc7Image2)/2-8;
	/**
	 * The right half is split into five equal columns, one per worn slot; khungTBX is the centre
	 * of the first column and khungTBY the centre row of the slot frames.
	 */
	private static int itemTBW=(CCanvas.width-(khungItemX+khungItemW))/5,khungTBX=khungItemX+khungItemW+2+itemTBW/2,khungTBY=getHeight(khungImage)/2+khungItemY;
	/**
	 * The info panel width fits an icon, a five-digit value and two three-digit deltas, measured
	 * with sample digit strings in the fonts paint uses for them.
	 */
	private static int khungInfoW=itemW+20+CustomFont.font3.stringWidth("12345")+CustomFont.font18.stringWidth("123")*2,khungInfoH=itemFrameH*6,
	khungInfoX=khungItemX+khungItemW+(CCanvas.width-(khungItemX+khungItemW+khungInfoW))/2,khungInfoY=khungTBY+getHeight(khungImage)*2-getHeight(xuImage)/2;
	/**
	 * nRowItem holds the number of columns in the grid. itemAddX centres the columns and adds half
	 * a cell so x is a cell centre; the hit tests in keyAction undo that by adding half a frame
	 * width back.
	 */
	private static int nRowItem=(CCanvas.width/2-40)/itemW,itemAddX=(khungItemW-itemW*nRowItem)/2+itemW/2,itemAddY=khungImage.getHeight();
	/**
	 * scrollY is the scroll target and stays within 0..maxScroll; scrollOffset is the offset
	 * actually drawn and can overshoot while dragging. scrollAccel and scrollRemainder carry the
	 * easing in update.
	 */
	private static int scrollOffset,maxScroll,scrollY,scrollAccel,scrollRemainder;
	/**
	 * flingSpeed is in hundredths of a pixel per tick, since update adds flingSpeed/100.
	 * touchHistory keeps the last three pointer y values, newest first. dragStartY becomes -1000
	 * after a selection so the same press cannot select again.
	 */
	private int pageCount,flingSpeed;private int[]touchHistory=new int[3];private int dragStartY,hintTicks;
	/**
	 * wasFling records that a fling was still moving at press time, so the press that stops it is
	 * not taken as a tap or long press.
	 */
	private boolean dragging,wasFling;private int dragTicks;private boolean pressing;
	/**
	 * The five stat values shown in the info panel, computed by calcAbilityPoint from the worn
	 * entries.
	 */
	public int[] abilityPoint = new int[5];
	private int selectedCount;
	private GameButton chooseButton,useButton,confirmButton,combineButton,equipButton, actionButton;

	/**
	 * Index into bagEntries of the selected cell; it is -1 while the grid is being dragged.
	 */
	private int select;
	private LaserBullet cursorBullet = new LaserBullet(0, 1);
	
	/**
	 * Entries drawn in the five slot frames, rebuilt by loadEquippedEntries from the worn
	 * equipment.
	 */
	private EquipmentEntry[] equippedEntries = new EquipmentEntry[5];

	/**
	 * dbKey of each worn entry at snapshot time, or -1 for an empty slot.
	 */
	public short[] originalSlots = new short[5];
	/**
	 * Copies of the worn entries at snapshot time, so edits made while equipping don't change what
	 * restoreSnapshot puts back.
	 */
	public EquipmentEntry[] snapshotEntries = new EquipmentEntry[5];
	/**
	 * The bag list that restoreSnapshot puts back into bagEntries; initEquip and applyChanges
	 * point it at the current bag list.
	 */
	private ArrayList<EquipmentEntry> savedList = new ArrayList<EquipmentEntry>();
	boolean combineMode,quantityMode;
	/** Set while the chest screen (CofferDisplay, which lists entrys) is open: the server opened it. */
	boolean cofferOpen;
	/**
	 * Geometry of the quantity picker: a 100 by 100 panel centred on the screen.
	 */
	private int selectedQty=1,screenWidth=CCanvas.width,panelW=100,panelH=100,panelX=CCanvas.width/2-panelW/2,panelY=CCanvas.height/2-panelH/2;

	public EquipmentDisplay(){
		initButtons();
		listX=CCanvas.width/2-75;
		listY=(CCanvas.height-navButtonSize)/2-120;
		

		// Maps a slot index to the idGlassEntry value it accepts; with this table equipSelected
		// writes currentSlots at the entry's own slot type.
		glassSlotIds = new int[] {
								  0, 
								  1, 
								  2, 
								  3, 
								  4
								 };
		listCount=6;
	}

	/**
	 * Fills the panel, then draws the four corner pieces and tiles each edge piece under a clip
	 * that cuts the last tile to the panel's length.
	 */
	private void drawQuantityPanel(int x,int y,Graphics g){
		g.setColor(0xFF279BDE);
		g.fillRect(x,y,panelW,panelH);
		g.setClip(x-getWidth(tab1Image),y-getHeight(tab3Image),getWidth(tab6Image)*2+panelW,getHeight(tab7Image)*2+panelH);
		g.drawBitmap(tab1Image,x-getWidth(tab1Image),y-getHeight(tab1Image));
		g.drawBitmap(tab3Image,panelW+x,y-getHeight(tab3Image));
		g.drawBitmap(tab6Image,x-getWidth(tab6Image),panelH+y);
		g.drawBitmap(tab8Image,panelW+x,panelH+y);
		g.setClip(x,y-getHeight(tab3Image),panelW,getHeight(tab2Image));
		// One tile more than fits, so a length that isn't a multiple of the tile width is still
		// covered; the clip hides the excess.
		for (int i=0;i<panelW/getWidth(tab2Image)+1;i++){
			g.drawBitmap(tab2Image,getWidth(tab2Image)*i+x,y-getHeight(tab1Image));
		}
		g.setClip(x,panelH+y,panelW,getHeight(tab7Image));
		for (int i=0;i<panelW/getWidth(tab7Image)+1;i++){
			g.drawBitmap(tab7Image,getWidth(tab7Image)*i+x,panelH+y);
		}
		g.setClip(x-getWidth(tab4Image),y,getWidth(tab4Image),panelH);
		for (int i=0;i<panelH/getHeight(tab4Image)+1;i++){
			g.drawBitmap(tab4Image,x-getWidth(tab1Image),getHeight(tab4Image)*i+y);
		}
		g.setClip(panelW+x,y,getWidth(tab5Image),panelH);
		for (int i=0;i<panelH/getHeight(tab5Image)+1;i++){
			g.drawBitmap(tab5Image,panelW+x,getHeight(tab5Image)*i+y);
		}
		
		g.setClip(x-getWidth(tab1Image),y-getHeight(tab3Image),panelW+getWidth(tab6Image)*2,panelH+getHeight(tab7Image)*2);

		// Text, arrows and the yes image are placed from panelX and panelY rather than x and y, so
		// they line up with the frame only when paint passes the panel position.
		CustomFont.font5.drawString(g,GameString.chooseQuantity(),panelX+panelW/2,panelY-getHeight(tab7Image)/4, 2);
		g.drawBitmap(leftImage,panelX+getWidth(leftImage)/2,panelY+panelH/2,3);
		g.drawBitmap(rightImage,panelX+panelW-getWidth(rightImage)/2,panelY+panelH/2,3);
		CustomFont.font5.drawString(g,selectedQty+" "+GameString.cai(),panelX+panelW/2,panelY+panelH/2-CustomFont.font5.getHeight()/2, 2);		
		g.drawBitmap(CCanvas.yesImage,CCanvas.width/2,panelY+panelH+getHeight(tab7Image)/4, Graphics.BOTTOM | Graphics.VCENTER);
	}

	public static void setAllEntries(ArrayList<EquipmentEntry> list) {
		allEntries = list;
	}

	/**
	 * Draws the character name and level, the five slot frames with their entries or a blank
	 * square, and the character figure with its equipment.
	 */
	private void drawNVEquip(Graphics g) {
		g.setClip(0, 0, 2000, 2000);
		User u=TerrainMidlet.myUser;
		CustomFont.font2.drawString(g, FightWaitDisplay.nvString[u.nvUser], khungItemX+khungItemW+5, getHeight(task1Image)+2, 0);
		CustomFont.font2.drawString(g, "Level: "+u.level, CCanvas.width-10, getHeight(task1Image)+2, 1);
		for (int i = 0; i < 5; i++) {
			g.drawBitmap(khungImage, itemTBW*i+khungTBX, khungTBY, 3);
			if(equippedEntries[i] != null){
				equippedEntries[i].drawIcon(g, itemTBW*i+khungTBX, khungTBY);
			}else{
				// An empty slot shows a square taken from the top of FightDisplay.itemImage, its
				// width used for both sides.
				g.drawRegion(FightDisplay.itemImage, 0, 0, FightDisplay.itemImage.getWidth(), FightDisplay.itemImage.getWidth(), 0, itemTBW*i+khungTBX, khungTBY, 3);
			}
		}
		NVData nv=TerrainMidlet.isUseSet[u.nvUser]?u.nvEquipSet:u.nvEquip;
		// The figure frame is 5 while CCanvas.nRun%5 is 3 or 4 and 4 otherwise, so it switches
		// every few ticks; the set data is used while the character's set is in use.
		Player.drawNV(u.nvUser, (CCanvas.nRun%5)>2?5:4, khungItemX+khungItemW+(CCanvas.width-(khungItemX+khungItemW))/2, khungTBY+getHeight(khungImage)+getHeight(khungImage)/2-5+5, 0, nv, g);
	}

	/**
	 * Rebuilds the selection screen's data, then stores the current character's data as the set or
	 * the normal equipment, depending on isUseSet.
	 */
	public static void applyNVData() {
		CCanvas.selectNVDisplay.initNVData();
		if(!TerrainMidlet.isUseSet[TerrainMidlet.myUser.nvUser])TerrainMidlet.myUser.nvEquip=CCanvas.selectNVDisplay.nvdatas[TerrainMidlet.myUser.nvUser];
		else TerrainMidlet.myUser.nvEquipSet=CCanvas.selectNVDisplay.nvdatas[TerrainMidlet.myUser.nvUser];
	}

	/**
	 * Always reads the normal equipment, nvEquip, and looks each worn item up again by its id cast
	 * to byte.
	 */
	private void loadEquippedEntries() {
		for (int i = 0; i < 5 ; i++) {
			User u=TerrainMidlet.myUser;
			if (u.nvEquip.entrys[i] != null) {
				byte itemId=(byte)u.nvEquip.entrys[i].id;
				equippedEntries[i] = NVData.getEquipmentEntry(u.nvUser, (byte) i, itemId);
			}else equippedEntries[i] = null;
		}
	}

	/**
	 * Compares the selected bag entry with the entry worn in its slot and writes, per stat, the
	 * difference to User.invChange and percenChange and a flag to User.invAdd and percenAdd, which
	 * paint uses to colour the delta.
	 */
	private void updateStatChanges() {
		if (bagEntries.size() == 0) return;
		User u = TerrainMidlet.myUser;
		EquipmentEntry selectedEntry = getSelectedEntry();
		if(selectedEntry == null) return;
		NVData.getEquipmentEntry(u.nvUser, selectedEntry.idGlassEntry, u.equip[u.nvUser][selectedEntry.idGlassEntry]);
		EquipmentEntry curr = u.nvEquip.entrys[selectedEntry.idGlassEntry];
		// materials, combine mode and VIP items are compared against themselves
		if(selectedEntry.isMaterial||combineMode||selectedEntry.vipI==1) curr=selectedEntry;
		byte[] ch = selectedEntry.invAdd;
		byte[] currDelta = null;
		
		byte[] chp = selectedEntry.percenAdd;
		byte[] currDeltap = null;
		if(curr != null) {
			currDelta = curr.invAdd;
			currDeltap = curr.percenAdd;
		}
		// Example: selected invAdd[1]=12 against a worn 8 gives invChange[1]=4 and flag 1, drawn
		// as +4; 5 against 8 gives -3 and flag 2.
		for (int i = 0; i < 5;) {
			int currValue = 0, prevValue = 0;
			int currValuep = 0, prevValuep = 0;
			if (selectedEntry != null) {
				currValue = ch[i];
				currValuep = chp[i];
			}		
			
			if (curr != null) {
				prevValue = currDelta[i];
				prevValuep = currDeltap[i];
			}			
			// With an empty slot the selected values are compared with a fresh blank entry, so
			// every nonzero bonus shows as a gain; later stats use the same blank entry.
			if (curr == null) {
				curr = new EquipmentEntry();
				for (int j = 0; j < 5; j++) {
					curr.invAdd[i] = 0;
					curr.percenAdd[i] = 0;					
				}
				currDelta = curr.invAdd;
				u.invChange[i] = currValue - currDelta[i];
				currDeltap = curr.percenAdd;
				u.percenChange[i] = currValuep - currDeltap[i];				
			} else {
				u.invChange[i] = currValue - prevValue;
				u.percenChange[i] = currValuep - prevValuep;
			}
			// Flag codes: 0 no change, 1 gain, 2 loss.
			if (u.invChange[i] == 0) {
				u.invAdd[i] = 0;
			} else {
				u.invAdd[i] = (byte) ((u.invChange[i] > 0) ? 1 : 2);
			}
			if (u.percenChange[i] == 0) {
				u.percenAdd[i] = 0;
			} else {
				u.percenAdd[i] = (byte) ((u.percenChange[i] > 0) ? 1 : 2);
			}			
			i++;
		}		
		refreshInfo();
		cursorBullet.state=-1;
	}
	
	public final void consumeEntry(int itemId, int itemQuantity){
		for (int i = 0; i < bagEntries.size(); i++){
			EquipmentEntry entry = bagEntries.get(i);
			// Equipment is matched by dbKey and materials by id. Only the first match is changed.
			// At zero or below the entry leaves the lists.
			if (!entry.isMaterial){
				if (entry.dbKey == itemId){
					entry.quantity -= itemQuantity;
					if (entry.quantity <= 0)	{
						allEntries.remove(entry);
						bagEntries.remove(entry);
						entrys.remove(entry);
						CCanvas.cofferDisplay.entries.remove(entry);
					}
					break;
				}
			}
			else{
				if (entry.id == itemId){
					entry.quantity -= itemQuantity;
					if (entry.quantity <= 0)	{
						allEntries.remove(entry);
						CCanvas.cofferDisplay.entries.remove(entry);
						bagEntries.remove(entry);
						entrys.remove(entry);
					}
					break;
				}
			}
		}
	}

	/**
	 * Sets the image on every material in entrys with this id, not only on the first.
	 */
	public final void setEntryIcon(int idIcon, Bitmap img) {
		for (int i = 0; i < entrys.size(); i++) {
			EquipmentEntry entry = entrys.get(i);
			if (entry.isMaterial && entry.id == idIcon) {
				entry.materialImage = img;
			}
		}

	}

	public final void addToEntries(EquipmentEntry entry){
		entrys.add(entry);
	}

	/**
	 * Materials with an id already in the bag are merged: isAll adds the new entry's quantity,
	 * otherwise the count goes up by one. Anything else becomes a new entry in both allEntries and
	 * bagEntries.
	 */
	public final void addToBag(EquipmentEntry entry, boolean isAll){
		boolean isExist = true;
		for (int i = 0; i < this.bagEntries.size(); i++){
			EquipmentEntry item = this.bagEntries.get(i);
			if (item.isMaterial && item.id == entry.id){
				if (!isAll){
					item.quantity++;					
				}
				else{
					item.quantity += entry.quantity;
				}
				isExist = false;
				break;
			}
		}
		// isExist is still true here only when no bag material matched; the image comes from
		// MaterialManager if present, otherwise the server is asked for it.
		if (isExist){
			if(MaterialManager.isHaveMaterial(entry.id)){
				entry.materialImage=MaterialManager.getMaterial(entry.id);
			}else{
				MessageSender.gI().getMaterial((byte)0,(byte) entry.id,-1);
			}
			allEntries.add(entry);
			bagEntries.add(entry);

		}
	}

	/**
	 * Returns the first bag entry with this dbKey, or null.
	 */
	public final EquipmentEntry findEntryByDbKey(int dbKey) {
		for (int i = 0; i < this.bagEntries.size(); i++) {
			EquipmentEntry t = this.bagEntries.get(i);
			if (t.dbKey == dbKey) return t;
		}
		return null;
	}

	/**
	 * Adds without merging or fetching an image, unlike addToBag.
	 */
	public final void addToInventory(EquipmentEntry it) {
		bagEntries.add(it);
		allEntries.add(it);
	}

	/**
	 * Called by the constructor, show and the combine and equip buttons. The use, confirm, choose
	 * and back buttons are built again on every call; the combine and equip buttons only once.
	 */
	public final void initButtons(){
		useButton = new GameButton(GameString.chon(), new ICommand(){
			public final void action(){
				CCanvas.equipDisplay.equipSelected();
			}
		});
		useButton.imgBtn = true;

		confirmButton = new GameButton("Xác nhận", new ICommand(){
			public final void action(){
				CCanvas.equipDisplay.sendSelectedItems();
			}
		});
		confirmButton.x=khungItemX+getWidth(goc4Image2)/2+getWidth(bttaskImage)/2;confirmButton.y=khungItemY+khungItemH-getHeight(goc7Image2)/2-getHeight(bttaskImage);
		confirmButton.imgBtn = true;

		chooseButton = new GameButton(GameString.chon(), new ICommand() {
			public final void action(){
				CCanvas.equipDisplay.beginQuantitySelect();
			}
		});
		chooseButton.imgBtn = true;
		// In equip mode, the first slot whose current dbKey differs from the original opens a save
		// prompt: yes wears each changed slot through the server and shows a wait alert, no
		// restores the snapshot. With nothing changed it restores directly. In quantity mode it
		// returns to the game menu.
		buttons2[0] = new GameButton(backImage, new ICommand() {
			public final void action(){
				if(!CCanvas.equipDisplay.quantityMode){
					for (int i =0; i < CCanvas.equipDisplay.snapshotEntries.length; i++){
						if (CCanvas.equipDisplay.currentSlots[i] != CCanvas.equipDisplay.originalSlots[i]){
							CCanvas.alertSelect(GameString.saveChanges(),new ICommand(){
								public final void action(){
									// each changed slot is worn through the server; its answer applies the changes
									for (int j = 0; j < 5; j++){
										if (CCanvas.equipDisplay.currentSlots[j] != CCanvas.equipDisplay.originalSlots[j]) MessageSender.gI().useItem((byte) 1, CCanvas.equipDisplay.currentSlots[j]);
									}
									CCanvas.alertNoButton(GameString.xincho());
								}
							},new ICommand(){
								public final void action(){
									CCanvas.equipDisplay.cancelChanges();
								}
							});
							return;
						}
					}
					CCanvas.equipDisplay.cancelChanges();
				}
				else{
					CCanvas.gameMenuDisplay.show();
				}
				
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x=backBtnX;buttons2[0].y=backBtnY;
		right = buttons2[0];
		// Combine mode makes the action button open the quantity picker instead of equipping, and
		// update highlights this button.
		if (combineButton == null){
			combineButton = new GameButton("Kết hợp", new ICommand() {
				public final void action(){
					CCanvas.equipDisplay.combineMode = true;
					CCanvas.equipDisplay.initButtons();
				}
			});
			combineButton.x=khungItemX+getWidth(goc4Image2)/2+getWidth(bttaskImage)/2;combineButton.y=khungItemY+khungItemH-getHeight(goc7Image2)/2-getHeight(bttaskImage);
			buttons2[3] = combineButton;
			buttons2[3].imgBtn = true;
		}
		if (equipButton == null){
			// Leaving combine mode unmarks every bag entry so no marked items are carried into
			// equip mode.
			equipButton = new GameButton("Trang bị", new ICommand() {
				public final void action(){
					CCanvas.equipDisplay.combineMode = false;
					for (int i = 0; i < CCanvas.equipDisplay.bagEntries.size(); i++){
						EquipmentEntry e = CCanvas.equipDisplay.bagEntries.get(i);
						e.isSelected = false;
					}
					CCanvas.equipDisplay.initButtons();
				}
			});
			equipButton.x=khungItemX+khungItemW-getWidth(goc4Image2)/2-getWidth(bttaskImage)/2;equipButton.y=khungItemY+khungItemH-getHeight(goc7Image2)/2-getHeight(bttaskImage);
			buttons2[4] = equipButton;
			buttons2[4].imgBtn = true;
		}
	}
	
	/**
	 * Sums the flat and percent bonuses of the worn entries, then derives five stats from the
	 * user's points in abilityAdd. With no equipment data the old values stay.
	 */
	public final void calcAbilityPoint(){
		User u = TerrainMidlet.myUser;
		int[] abilityPF = new int[5];
		int[] percenAdd = new int[5];
		int[] abilityInv = new int[5];
		if(u.nvEquip==null) return;
		for (int i = 0; i < 5 ; i++) {
			EquipmentEntry e = null;
			if(u.nvEquip.entrys[i] != null) {
				e = u.nvEquip.entrys[i];
				if (e != null){
					
					for (int j = 0; j < 5; j++){
						abilityInv[j] += e.invAdd[j];
						percenAdd[j] += e.percenAdd[j];
						// While the set is in use each worn entry adds 5 percent to every stat, so
						// five worn entries add 25.
						if(TerrainMidlet.isUseSet[TerrainMidlet.myUser.nvUser]){
							percenAdd[j] +=5;
						}
					}
				}
			}
		}
		abilityPF[0] = u.abilityAdd[0];
		// Example: points 2, flat bonus 3, percent 10 gives 1000+20+30=1050, plus
		// (2+1000)*10/100=100, so 1150.
		abilityPoint[0] = 1000 + (abilityPF[0]*10) + (abilityInv[0]*10);
		abilityPoint[0]=abilityPoint[0]+(abilityPF[0]+1000)*percenAdd[0]/100;
		abilityPF[1] = u.abilityAdd[1];
		// Example: power 100, percent 5, points plus bonus 9 gives 100*(100+5+3)/100=108; the
		// point share is divided by 3 before scaling.
		abilityPoint[1] = NVData.getGlass(u.nvUser).power*(100+percenAdd[1]+(abilityPF[1]+abilityInv[1])/3)/100;
		abilityPF[2] = u.abilityAdd[2];
		// Example for stats 2 to 4: points 4 and bonus 1 give 50, and a 20 percent bonus makes it
		// 60.
		abilityPoint[2] = (abilityPF[2]+abilityInv[2])*10;
		abilityPoint[2]=abilityPoint[2]+abilityPoint[2]*percenAdd[2]/100;
		abilityPF[3] = u.abilityAdd[3];
		abilityPoint[3] = (abilityPF[3]+abilityInv[3])*10;
		abilityPoint[3]=abilityPoint[3]+abilityPoint[3]*percenAdd[3]/100;
		abilityPF[4] = u.abilityAdd[4];
		abilityPoint[4] = (abilityPF[4]+abilityInv[4])*10;
		abilityPoint[4]=abilityPoint[4]+abilityPoint[4]*percenAdd[4]/100;
	}
	
	/**
	 * Counts the marked entries, packs materials by id and equipment by dbKey with their chosen
	 * amounts, and sends them as one combine request.
	 */
	public final void sendSelectedItems(){
		if (this.bagEntries.size() == 0)
			return;
		for (int i = 0; i < this.bagEntries.size(); i++){
			if (this.bagEntries.get(i).isSelected) selectedCount++;
		}
		int[] items = new int[this.selectedCount];
		byte[] quantities = new byte[this.selectedCount];
		int count = 0;
		for (int i = 0; i < this.bagEntries.size(); i++){
			EquipmentEntry entry = this.bagEntries.get(i);
			if (entry.isSelected){
				if (entry.isMaterial) items[count] = entry.id;
				else items[count] = entry.dbKey;
				// The amount is cast to byte, so only its low 8 bits are sent.
				quantities[count] = (byte)entry.selectedQuantity;
				count++;
				entry.isSelected = false;
			}
		}
		MessageSender.gI().combineItems((byte)0,(byte) selectedCount, items, quantities);
		clearSelectedFlags();
	}

	/**
	 * Resets every mark and chosen amount and the counter sendSelectedItems adds to.
	 */
	public final void clearSelectedFlags(){
		for (int i = 0; i < this.bagEntries.size(); i++){
			this.bagEntries.get(i).isSelected = false;
			this.bagEntries.get(i).selectedQuantity = 0;
		}
		this.selectedCount = 0;
	}

	@Override
	public final void keyAction(){
		if (!quantityMode&&!dragging) updateTitle();
		if (bagEntries.size() == 0)return;
		if(quantityMode){
			EquipmentEntry e = getSelectedEntry();
			if(CCanvas.isPointRelease){
				// A release outside the panel and its border leaves quantity mode and unmarks the
				// item with the chosen amount at 0.
				if(!CCanvas.isPointArea(panelX-getWidth(tab4Image),panelY-getHeight(tab7Image),panelW+getWidth(tab4Image)*2,panelH+getHeight(tab7Image)*2)){
					this.quantityMode=false;
					e.isSelected = false;
					e.selectedQuantity = 0;
					buttons2[5] = null;
				}
				if (CCanvas.isPointArea(panelX+getWidth(leftImage)/2,panelY+panelH/2-getHeight(leftImage),40,40)){
					// Items with more than 5 step down by 5, others by 1; reaching 0 unmarks the
					// item.
					if(e.quantity>5) selectedQty-=5;
					else selectedQty--;
					if (selectedQty <= 0){
						e.isSelected = false;
						selectedQty = 0;
					}
					e.selectedQuantity = selectedQty;
				}
				if (CCanvas.isPointArea(panelX+panelW-getWidth(rightImage)/2,panelY+panelH/2-getHeight(rightImage),40,40)){
					// With more than 5 the amount goes 1, 5, 10 and so on, stepping back 5 if it
					// passes the stock: with 12 it goes 1, 5, 10, then 15 becomes 10. With 5 or
					// fewer it goes up by 1 to the stock.
					if(e.quantity>5){
						selectedQty+=selectedQty==1?4:5;
						if(selectedQty>e.quantity) selectedQty-=5;
					}else{
						if(selectedQty>=e.quantity) selectedQty=e.quantity;
						else selectedQty++;
					}
					
					e.selectedQuantity = selectedQty;
					e.isSelected = true;
				}
				// The yes area closes the picker and keeps the item marked with its chosen amount.
				if (CCanvas.isPointArea(CCanvas.width/2-getWidth(CCanvas.yesImage)/2,panelY+panelH-getHeight(tab7Image),40,40)){
					CCanvas.equipDisplay.quantityMode = false;
				}
			}
		}else{
			if (CCanvas.isPointPress){
				// Only presses inside the grid above the button row scroll it.
				if (CCanvas.isPointArea(khungItemX,khungItemY,khungItemW,khungItemH-getHeight(buttonnImage))) dragging = true;
				// The first press fills the whole history with its y so the first delta is 0;
				// presses in the bottom 40 pixels of the panel are not tracked.
				if (!pressing && CCanvas.pointY < khungItemY+khungItemH-40){
					for(int i=0; i<touchHistory.length; i++) touchHistory[i] = CCanvas.pointY;
					dragStartY=CCanvas.pointY;pressing=true;
					wasFling=flingSpeed!=0;
				}else if(pressing&&dragging){
					dragTicks++;
					// A long press needs the pointer exactly at its start y after more than 5
					// ticks and no fling stopped by this press.
					if(dragTicks>5&&dragStartY==CCanvas.pointY&&!wasFling&&
							CCanvas.isPointArea(khungItemX,khungItemY,khungItemW,khungItemH)) {
						dragStartY=-1000;
						// The row comes from the scrolled touch height divided by the cell size
						// and is multiplied by the columns per row. The column comes from the
						// touch x relative to the first cell's left edge, the right margin counting
						// as the last column. An index past the bag makes getSelectedEntry return
						// null.
						select=(scrollY+CCanvas.pointY-khungItemY-10)/itemW*nRowItem+Math.min((CCanvas.pointX-khungItemX-itemAddX+khungImage.getWidth()/2)/itemW,nRowItem-1);
					}
					int scrollDelta=CCanvas.pointY-touchHistory[0];
					// Any vertical movement since the last sample clears the selection, so a drag
					// never leaves a cell selected.
					if(scrollDelta!=0 && select!=-1) select=-1;
					for(int i=touchHistory.length-1; i>0; i--) touchHistory[i] = touchHistory[i-1]; 
					touchHistory[0] = CCanvas.pointY;
					// The target is clamped while the drawn offset follows freely, so the grid can
					// be pulled past either end and update eases it back.
					if (CCanvas.isPointArea(khungItemX,khungItemY,khungItemW,khungItemH)){
						scrollY -= scrollDelta;
						if (scrollY < 0) scrollY = 0;
						if (scrollY > maxScroll) scrollY = maxScroll;
						// dragging past either end moves at half speed
						if (scrollOffset < 0 || scrollOffset > maxScroll) scrollDelta/=2;
						scrollOffset -= scrollDelta;
					}
				}
			}
			if (CCanvas.isPointRelease && pressing){
				dragging = false;CCanvas.isPointRelease=false;
				// A tap moved less than 20 pixels from both the last sample and the press start;
				// it stops any fling and snaps the target to the drawn offset before finding the
				// cell.
				if(Until.abs(CCanvas.pointY-(touchHistory[0]))<20&&Until.abs(CCanvas.pointY-(dragStartY))<20&&!wasFling){
					flingSpeed=0;scrollY=scrollOffset;dragStartY=-1000;
					int tmpSelect=(scrollY+CCanvas.pointY-khungItemY-10)/itemW*nRowItem+Math.min((CCanvas.pointX-khungItemX-itemAddX+khungImage.getWidth()/2)/itemW,nRowItem-1);
					if (isInArea(CCanvas.pointX, CCanvas.pointY, khungItemX,khungItemY,khungItemW,khungItemH)){
						// Tapping a new cell selects it and updates the stat deltas; tapping the
						// selected cell again runs the use or choose action.
						if(select!=tmpSelect){select=tmpSelect;updateStatChanges();}
						else if(actionButton!=null) actionButton.command.action();
					}
					dragTicks = 0;hintTicks=10;
				}else if(select!=-1 && dragTicks>5){
					dragTicks = 0;hintTicks=1;
				}else if(select==-1){
					if (scrollOffset < 0) scrollY=0;
					else if (scrollOffset > maxScroll) scrollY=maxScroll;
					else{
						int flingDelta=(CCanvas.pointY-(touchHistory[0]))+(touchHistory[0]-(touchHistory[1]))+(touchHistory[1]-(touchHistory[2]));
						flingSpeed=-(flingDelta>10?20:flingDelta<-10?-20:0)*100;
					}
				}
				pressing = false;dragTicks = 0;CCanvas.isPointRelease=false;
			}
		}
	}

	/**
	 * Slots with a snapshot get new entries so the snapshot stays unchanged for another restore;
	 * slots that were empty are emptied again.
	 */
	public final void restoreSnapshot(){
		User u = TerrainMidlet.myUser;
		// Slots that had a snapshot get a new entry so the snapshot can be restored again. Slots
		// that were empty are emptied again.
		for (int i=0;i<snapshotEntries.length;i++){
			if (snapshotEntries[i] != null){
				u.nvEquip.entrys[i]=new EquipmentEntry();
				u.nvEquip.entrys[i].copyFrom(snapshotEntries[i]);
			}else u.nvEquip.entrys[i]=null;
		}
		this.bagEntries = this.savedList;
	}

	/**
	 * Without equipment data nothing is recorded, since the loop is the body of the null test.
	 */
	public final void takeSnapshot(){
		User u = TerrainMidlet.myUser;
		if(u.nvEquip!=null)
		for (int i=0;i<5;i++){
			if(u.nvEquip.entrys[i] != null) {
				originalSlots[i] = (short) u.nvEquip.entrys[i].dbKey;
				snapshotEntries[i] = new EquipmentEntry();
				snapshotEntries[i].copyFrom(u.nvEquip.entrys[i]);
			}else{
				originalSlots[i] = -1;
				snapshotEntries[i] = null;
			}
			currentSlots[i] = originalSlots[i];
		}
	}

	/**
	 * Shows the menu and closes any open alert before restoring the worn slots and the bag list.
	 */
	public final void cancelChanges(){
		CCanvas.gameMenuDisplay.show();
		CCanvas.destroyAlert();
		restoreSnapshot();
	}

	/**
	 * Yes sends a combine request of type 1 with no items; both answers clear all marks and close
	 * the alert.
	 */
	public final void showConfirmAlert(String message){
		CCanvas.alertSelect(message, new ICommand(){
			public final void action(){
				MessageSender.gI().combineItems((byte)1,(byte) (-1), null, null);
				CCanvas.equipDisplay.clearSelectedFlags();
				CCanvas.destroyAlert();
			}
		}, new ICommand(){
			public final void action(){
				CCanvas.equipDisplay.clearSelectedFlags();
				CCanvas.destroyAlert();
			}
		});
	}

	private int[] glassSlotIds;

	/**
	 * Materials are used through the server when their detail starts with the use text, else the
	 * detail is shown. Equipment below the user's level is worn only locally, so the server sees
	 * it when the back button saves.
	 */
	public final void equipSelected(){
		if(bagEntries.size()== 0) return;
		if(getSelectedEntry() != null&&getSelectedEntry().isMaterial){
			if(getSelectedEntry().detail.startsWith(GameString.use())){
				CCanvas.alert(GameString.xincho());
				MessageSender.gI().useMaterial((byte)getSelectedEntry().id,(byte)1,(byte)-1);
			}
			else CCanvas.alert(getSelectedEntry().detail);
		}
		else{
			User u = TerrainMidlet.myUser;
			EquipmentEntry e = getSelectedEntry();
			if (e != null){
				// VIP items are switched through the server. The one whose id equals
				// User.equipSetItemId is sent with 0 while the set is in use, and its inUse flag is
				// flipped locally.
				if (e.vipI == 1){
					if(e.id!=User.equipSetItemId)MessageSender.gI().useItem((byte) 1,e.dbKey);
					else{
						if(TerrainMidlet.isUseSet[u.nvUser])MessageSender.gI().useItem((byte) 0,e.dbKey);
						else MessageSender.gI().useItem((byte) 1,e.dbKey);
						e.inUse=!e.inUse;
					}
				}
				else if (e.lvRequire <= TerrainMidlet.myUser.level){
					for (int i = 0; i < 5; i++){
						// An item already worn in any slot is left as is.
						if (u.nvEquip.entrys[i] != null && e.dbKey == u.nvEquip.entrys[i].dbKey) return;
					}
					for (int i = 0; i < glassSlotIds.length; i++){
						if (e.idGlassEntry == glassSlotIds[i]){
							currentSlots[i] = e.dbKey;
						}
					}
					// Resets the change values for this item against the slot's stored equipment,
					// then copies the item into the slot, creating the slot entry first if it is
					// empty.
					u.clearEquipmentChanges(e,NVData.getEquipmentEntryByCopy(u.nvUser, e.idGlassEntry, u.equip[u.nvUser][e.idGlassEntry]));
					u=TerrainMidlet.myUser;
					e = getSelectedEntry();
					if(u.nvEquip.entrys[e.idGlassEntry]==null) u.nvEquip.entrys[e.idGlassEntry]=NVData.getEquipmentEntryByCopy(e.idGlass, e.idGlassEntry, e.id);
					u.nvEquip.entrys[e.idGlassEntry].copyFrom(e);
					loadEquippedEntries();
					calcAbilityPoint();
				}
				else{
					CCanvas.alert(GameString.needLevelPrefix() + e.lvRequire + GameString.needLevelSuffix());
				}
			}
		}
	}

	/**
	 * Like initEquip, but the rebuilt bag leaves out marked entries and only marked entries get
	 * their material images requested.
	 */
	public final void applyChanges(){
		changed = false;select=0;
		User u = TerrainMidlet.myUser;
		User.equipSetItemId=u.equipSet[u.nvUser][1];
		this.takeSnapshot();
		refreshInfo();
		u.saveAbilityDefault();
		for (int i = 0; i < 5; i++){
			if(u.nvEquip.entrys[i] != null) {
				u.nvEquip.entrys[i].updateAbility();
				EquipmentEntry e = u.nvEquip.entrys[i];
				for (int j = 0; j < 5; j++){
					u.abilityDefault[j] += e.abilityAdd[j];
				}
			}
		}
		// Both slot arrays are reset after the snapshot, so the back button sees only slots
		// changed by equipSelected from here on.
		for (int i = 0; i < 5; i++){
			currentSlots[i] = -1;
			originalSlots[i] = -1;
		}
		this.bagEntries.clear();
		for (int i = 0; i < allEntries.size(); i++)	{
			EquipmentEntry item = allEntries.get(i);
			if (!item.isSelected && item.idGlass == TerrainMidlet.myUser.nvUser){
				this.bagEntries.add(item);
			}
		}
		byte uId=-1;
		// uId holds the last requested id, so an id equal to the one before it is not requested
		// twice in a row.
		for (int i = 0; i < allEntries.size(); i++)	{
			EquipmentEntry item = allEntries.get(i);
			if (item.isSelected&&uId!=(byte)item.id){
				uId=(byte)item.id;
				if(item.materialImage==null){
					
					if(MaterialManager.isHaveMaterial(item.id)){
						item.materialImage=MaterialManager.getMaterial(item.id);
					}
					MessageSender.gI().getMaterial((byte)0,uId,-1);
				}
			}
		}
		
		// Worn entries are refreshed from bag entries with the same dbKey.
		for (int i = 0; i < this.bagEntries.size(); i++){
			EquipmentEntry e = this.bagEntries.get(i);
			if(u.nvEquip.entrys[e.idGlassEntry]!=null&&u.nvEquip.entrys[e.idGlassEntry].dbKey== e.dbKey){
				u.nvEquip.entrys[e.idGlassEntry].clear();
				u.nvEquip.entrys[e.idGlassEntry].addFrom(e);
			}
		}
		
		// savedList is the same list object as bagEntries, so a later restore points back to this
		// list.
		savedList = this.bagEntries;
		loadEquippedEntries();
		calcAbilityPoint();
		updateStatChanges();
		Until.log("MY EQUIP SIZE= "+this.bagEntries.size());
	}

	/**
	 * Items with more than one open the picker starting at 1 and marked; single items just toggle
	 * their mark with amount 1.
	 */
	public final void beginQuantitySelect(){
		if(bagEntries.size()==0) return;
		EquipmentEntry e = getSelectedEntry();
		if (e == null) return;
		if (e.quantity > 1){
			e.selectedQuantity = 1;
			quantityMode = true;
			selectedQty = 1;
			e.isSelected = true;
			new GameButton(CCanvas.yesImage,new ICommand(){
				public final void action(){
					if(!CCanvas.equipDisplay.quantityMode){
						for(int i=0;i<CCanvas.equipDisplay.snapshotEntries.length;i++){
							if (CCanvas.equipDisplay.currentSlots[i] != CCanvas.equipDisplay.originalSlots[i]){
								CCanvas.alertSelect(GameString.saveChanges(),new ICommand(){
									public final void action(){
										CCanvas.equipDisplay.applyChanges();
									}
								},new ICommand(){
									public final void action(){
										CCanvas.equipDisplay.cancelChanges();
									}
								});
								return;
							}
						}
						CCanvas.equipDisplay.cancelChanges();
					}else{
						CCanvas.gameMenuDisplay.show();
					}
				}
			});
		}else{
			e.selectedQuantity = 1;
			e.isSelected = e.isSelected ? false : true;
		}
	}
	@Override
	public final void paint(Graphics g){
		clearScreen(g);
		GameMenuDisplay.drawCloudsMid(g);
		drawTitleBar(g,khungItemX,khungItemY-5,khungItemW,khungItemH);
		g.setClip(khungItemX, khungItemY+10, khungItemW, khungItemClipH-(khungItemY+10));
		// The grid is drawn shifted up by the eased offset; the translate is undone after the
		// loop.
		g.translate(0,-scrollOffset);
		int rowCount = 0, colCount = 0;
		for (int i = 0; i < this.bagEntries.size(); i++){
			EquipmentEntry item = this.bagEntries.get(i);
			int x = itemW * colCount+khungItemX+itemAddX;
			int y = itemW * rowCount+khungItemY+itemAddY;
			if(i!=select) g.drawBitmap(khungImage,x,y,3);
			else g.drawBitmap(selectImage,x,y,3);
			if(item!=null){
				// Without equipment data the rest of the grid is skipped.
				if(TerrainMidlet.myUser.nvEquip==null)break;
				if((TerrainMidlet.myUser.nvEquip.entrys[item.idGlassEntry]) != null && (item.dbKey == (TerrainMidlet.myUser.nvEquip.entrys[item.idGlassEntry]).dbKey))
					g.drawBitmap(focusBlueImage, x, y, 3);
				if(item.vipI==1) {
					g.drawBitmap(focusGreenImage, x, y, 3);
					if(TerrainMidlet.isUseSet[TerrainMidlet.myUser.nvUser]&&item.id==User.equipSetItemId)g.drawBitmap(focusBlue2Image, x, y, 3);
				}	
				// Regular equipment shows one small square for each of 3-nSlotNull, so 3 minus the
				// empty slots.
				if(!item.isMaterial&&item.vipI==0) for (int j = 0; j < 3-item.nSlotNull ; j++) {
					g.setColor(-399315);
					g.fillRect(j*6+x, y-8, 3, 3);
				}
				if (item.isSelected){
					g.drawBitmap(focusWhiteImage, x, y, 3);
				}
				item.drawIcon(g, x, y);
			}
			colCount++;
			if (colCount == nRowItem){
				colCount = 0;
				rowCount++;
			}
		}
	
		g.setClip(0, 0, 2000, 2000);
		g.translate(0,-g.getTranslateY());
		
		g.setColor(0xFF07527D);
		g.fillRect(khungItemX+13, khungItemClipH, khungItemW-13*2, 2);

		drawTitleBar(g,khungInfoX,khungInfoY,khungInfoW,khungInfoH);

		int iconX = khungInfoX+10;
		int valueX = iconX+2+itemW;
		int invX = valueX+2+CustomFont.font3.stringWidth("12345");
		int percenX = invX+2+CustomFont.font18.stringWidth("123");
		int y = khungInfoY+itemFrameH/2;
		// Row i takes its icon from row i of the itemImage strip; each delta is drawn in a font
		// picked by the flag from updateStatChanges, with a minus sign for a loss and a plus sign
		// for a gain.
		for (int i = 0; i < 5; i++){
			g.drawRegion(itemImage, 0, i*itemFrameH, itemW, itemFrameH, 0, iconX, y, 0);
			String tempAdd = String.valueOf(Math.abs(TerrainMidlet.myUser.invChange[i]));
			String tempAddP = String.valueOf(Math.abs(TerrainMidlet.myUser.percenChange[i]));
			CustomFont.font3.drawString(g, String.valueOf(abilityPoint[i]), valueX, y+CustomFont.font3.getHeight()/2, 0);
			if (TerrainMidlet.myUser.invAdd[i] == 0) CustomFont.font18.drawString(g, tempAdd, invX, y+CustomFont.font3.getHeight()/2, 2);
			if (TerrainMidlet.myUser.invAdd[i] == 2) CustomFont.font21.drawString(g, "-"+tempAdd, invX, y+CustomFont.font3.getHeight()/2, 2);
			if (TerrainMidlet.myUser.invAdd[i] == 1) CustomFont.font20.drawString(g,"+"+tempAdd, invX, y+CustomFont.font3.getHeight()/2, 2);
			
			if (TerrainMidlet.myUser.percenAdd[i] == 0) CustomFont.font18.drawString(g, tempAddP, percenX, y+CustomFont.font3.getHeight()/2, 2);
			if (TerrainMidlet.myUser.percenAdd[i] == 2) CustomFont.font21.drawString(g, "-"+tempAddP+"%", percenX, y+CustomFont.font3.getHeight()/2, 2);
			if (TerrainMidlet.myUser.percenAdd[i] == 1) CustomFont.font20.drawString(g,"+"+tempAddP+"%", percenX, y+CustomFont.font3.getHeight()/2, 2);
			y += itemFrameH;
		}
		drawNVEquip(g);
		drawTitLeBar2(g);
		drawXuLuongX(g, khungInfoX+khungInfoW,khungInfoY+khungInfoH+5);
		if(quantityMode){
			drawQuantityPanel(panelX,panelY, g);
		}
		super.paint(g);
	}

	/**
	 * Builds the selected item's text: a material's detail, or its nonzero flat bonuses, percent
	 * bonuses or the VIP label, expiry and empty slots.
	 */
	public final void refreshInfo(){
		EquipmentEntry entry = getSelectedEntry();
		if (entry != null)	{
			String detail;
			if(entry.isMaterial) detail = entry.detail;
			else{
				detail="";
				if(entry.invAdd[0]!=0) detail+=GameString.equipHp()+" +"+entry.invAdd[0]+".";
				if(entry.invAdd[1]!=0) detail+=" "+GameString.equipStrength()+" +"+entry.invAdd[1]+".";
				if(entry.invAdd[2]!=0) detail+=" "+GameString.equipDefense()+" +"+entry.invAdd[2]+".";
				if(entry.invAdd[3]!=0) detail+=" "+GameString.equipLuck()+" +"+entry.invAdd[3]+".";
				if(entry.invAdd[4]!=0) detail+=" "+GameString.equipTeamwork()+" +"+entry.invAdd[4]+".";
				if(entry.vipI==0){
					if(entry.percenAdd[0]!=0) detail+=" "+GameString.equipHp()+" +"+entry.percenAdd[0]+"%.";
					if(entry.percenAdd[1]!=0) detail+=" "+GameString.equipStrength()+" +"+entry.percenAdd[1]+"%.";
					if(entry.percenAdd[2]!=0) detail+=" "+GameString.equipDefense()+" +"+entry.percenAdd[2]+"%.";
					if(entry.percenAdd[3]!=0) detail+=" "+GameString.equipLuck()+" +"+entry.percenAdd[3]+"%.";
					if(entry.percenAdd[4]!=0) detail+=" "+GameString.equipTeamwork()+" +"+entry.percenAdd[4]+"%.";
					
				}else{
					detail+=" "+GameString.vipEquipment();
				}
				if(entry.exDate!=0)detail+=" "+GameString.expiryDays()+": "+entry.exDate+".";
				else detail+=" Hết hạn sử dụng.";
				detail+=" "+GameString.slotNull()+" "+entry.nSlotNull+".";
			}
			// Expired items get a renew button in slot 5, which removes the buttons in slots 1, 3
			// and 4. update puts slot 3 back every tick, and any other item puts slot 4 back.
			if (this.getSelectedEntry().exDate == 0){
				GameButton btn = new GameButton("Gia hạn", new ICommand() {
					public final void action() {
					CCanvas.alert(GameString.xincho());
					MessageSender.gI().renewItem((byte)0,CCanvas.equipDisplay.getSelectedEntry().dbKey);
					}
				});
				btn.imgBtn=true;
				btn.x=khungItemX+khungItemW-getWidth(goc4Image2)/2-getWidth(bttaskImage)/2;btn.y=confirmButton.y=khungItemY+khungItemH-getHeight(goc7Image2)/2-getHeight(bttaskImage);
				buttons2[5] = btn;
				buttons2[1] = null;
				buttons2[3] = null;
				buttons2[4] = null;
			} else {
				buttons2[5] = null;
				buttons2[4] = equipButton;
			}
		}
	}

	/**
	 * Returns null when select is -1 or past the end of the bag, which callers use as no
	 * selection.
	 */
	public final EquipmentEntry getSelectedEntry(){
		if (this.bagEntries.size() >=0 && select >= 0 && select <= this.bagEntries.size()- 1) return this.bagEntries.get(select);
		return null;
	}

	@Override
	public final void show(){
		scrollY=0;scrollOffset=0;
		super.show();
		initButtons();
		title = "";
	}

	@Override
	public final void show(CustomDisplay pre){
		preDisplay = pre;
		show();
	}
	
	@Override
	public final void update() {
		if(flingSpeed!=0&&!pressing){
			// A fling moves the target and keeps the offset with it, and decays by a tenth per
			// tick: 2000 moves 20 pixels, then 18, and stops after roughly 29 ticks.
			scrollY+=flingSpeed/100;
			if (scrollY<0) scrollY=0;
			else if (scrollY>maxScroll) scrollY=maxScroll;
			else scrollOffset=scrollY;
			flingSpeed=flingSpeed*9/10;
			if(flingSpeed<100&&flingSpeed>-100) flingSpeed=0;
		};if(scrollOffset!=scrollY&&!pressing){
			// ease the drawn offset towards the scroll target
			scrollAccel = scrollY-scrollOffset<<2;
			scrollRemainder += scrollAccel;
			scrollOffset += scrollRemainder>>4;
			scrollRemainder&=0xf;
		}
		if(hintTicks>0) --hintTicks;
		if(combineMode){
			if(buttons2[3]!=null) buttons2[3].isSelect=true;
			if(buttons2[4]!=null) buttons2[4].isSelect=false;
			
		}else{
			if(buttons2[4]!=null) buttons2[4].isSelect=true;
			if(buttons2[3]!=null) buttons2[3].isSelect=false;
		}
		// Slot 3 is the confirm button while any bag item is marked and the combine button
		// otherwise, replacing what refreshInfo set there.
		int total=0;
		for (int i = 0; i < this.bagEntries.size(); i++){
			total=this.bagEntries.get(i).isSelected ? total+1 : total;
		}
		
		if(total > 0) {
			buttons2[3] = confirmButton;
			
		} else {
			buttons2[3] = combineButton;
		}
		super.update();
		// The action button follows the mode after super.update; in quantity mode slot 1 is
		// cleared.
		if (!this.quantityMode){
			if (combineMode) {
				actionButton = chooseButton;
			} else {
				actionButton = useButton;
			}		
			
		}else {
			this.buttons2[1] = null;
		}
		// Reloads the set item id each tick from the current character's set data so equipSelected
		// and paint test the current value.
		User.equipSetItemId=TerrainMidlet.myUser.equipSet[TerrainMidlet.myUser.nvUser][1];
	}
	
	/**
	 * Prepares the screen: snapshot, worn stat totals, bag rebuilt for the current character,
	 * material images for entrys, worn entries refreshed from the bag, scroll limits and stat
	 * values.
	 */
	public final void initEquip(){
		select=0;
		// savedList points at the bag list before it is cleared and refilled, so it ends up
		// holding the refilled items.
		this.savedList = this.bagEntries;
		this.takeSnapshot();
		refreshInfo();
		User u = TerrainMidlet.myUser;
		u.saveAbilityDefault();
		for (int i = 0; i < 5; i++){
			if(u.nvEquip.entrys[i] != null) {
				u.nvEquip.entrys[i].updateAbility();
				EquipmentEntry e = u.nvEquip.entrys[i];
				for (int j = 0; j < 5; j++){
					u.abilityDefault[j] += e.abilityAdd[j];
				}
			}
		}
		for (int i = 0; i < 5; i++){
			currentSlots[i] = -1;
			originalSlots[i] = -1;
		}
		this.bagEntries.clear();
		for (int i = 0; i < allEntries.size(); i++){
			EquipmentEntry item = allEntries.get(i);
			if (item.idGlass == TerrainMidlet.myUser.nvUser){
				this.bagEntries.add(item);
			}
			
		}
		byte uId=-1;
		for (int i = 0; i < entrys.size(); i++)	{
			EquipmentEntry item = entrys.get(i);
			if (item.isMaterial&&uId!=(byte)item.id){
				uId=(byte)item.id;
				if(item.materialImage==null)MessageSender.gI().getMaterial((byte)0,uId,-1);
			}
		}
		// pageCount is the number of grid rows, size divided by columns rounded up.
		pageCount=this.bagEntries.size()/nRowItem;
		if(this.bagEntries.size()%nRowItem!=0)pageCount++;
		
		for (int i = 0; i < this.bagEntries.size(); i++)	{
			EquipmentEntry e = bagEntries.get(i);
			if(u.nvEquip!=null&&u.nvEquip.entrys[e.idGlassEntry]!=null&&u.nvEquip.entrys[e.idGlassEntry].dbKey == e.dbKey){
				u.nvEquip.entrys[e.idGlassEntry].clear();
				u.nvEquip.entrys[e.idGlassEntry].addFrom(e);
			}
		}
		// Example: 10 items in 4 columns is 3 rows; with itemW 50 and a visible height of 150,
		// maxScroll is 4*50-150=50. A short bag gives 0.
		maxScroll=(pageCount+1)*(itemW)-(khungItemClipH-(khungItemY+10));
		if(maxScroll<0) maxScroll=0;
		loadEquippedEntries();
		calcAbilityPoint();
		updateStatChanges();
	}

}
