/*
 * Describes one piece of equipment or material with everything needed to show it and add it up:
 * per-frame image regions, five-stat bonuses, prices and bag state. The data-loading constructor
 * stores the frame arrays. Both constructors then call initAttributes, so the five-element bonus
 * arrays exist before readAttributes, applyAttributes, copyFrom or addFrom touch them. Totals are
 * built by calling clear on one entry and then addFrom for each worn piece. draw and drawIcon cut
 * regions out of NVData.bigImage[idGlass] and scale the stored coordinates by
 * CCanvas.screenScale2.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

/**
 * One piece of equipment or one material. Templates come from the equipment data (CCanvas
 * initData type 1) and are drawn from NVData.bigImage[idGlass]; the bag and the shop hold entries
 * filled by the message handler.
 */
public final class EquipmentEntry {
	/** Icon of the special (VIP) items, read after the characters in the equipment data. */
	public static Bitmap specialIcon;

	public short id;
	/** Character 0-9. */
	public byte idGlass;
	/** Slot 0-4 (the equipment class). */
	public byte idGlassEntry;
	public String name;
	public String detail;
	/** Days left; 0 = expired. */
	public int exDate;
	public int lvRequire;
	public int frame;
	/** -1 = not sold for that currency. */
	public int giaXu, giaLuong;
	public int bullFrame;
	public int indexSale;

	/**
	 * Per body frame (6 recorded): the region in NVData.bigImage[idGlass] and its offset from the
	 * body's bottom centre, in unscaled pixels.
	 */
	public short[] bigImageCutX, bigImageCutY;
	public byte[] bigImageSizeX, bigImageSizeY, bigImageAlignX, bigImageAlignY;

	/** Flat and percent bonus to the five stats. */
	public byte[] invAdd, percenAdd;
	/** The same bonuses as shown in the shop and chest panels. */
	public int[] invAddNet, percenAddnet;
	/** Added to User.abilityDefault while worn. */
	public int[] abilityAdd;

	/** Bag fields (set by the message handler). */
	public int dbKey;
	public boolean isMaterial;
	public int vipI;
	public int quantity;
	public int selectedQuantity;
	public boolean isSelected;
	public int nSlotNull;
	public Bitmap materialImage;
	public boolean inUse;
	public boolean highlighted;

	public EquipmentEntry() {
		initAttributes();
	}

	/**
	 * The six per-frame arrays are read in the order cut x, cut y, size x, size y, align x, align y
	 * (pairing inferred). repair is read from the data but nothing uses it.
	 */
	public EquipmentEntry(short id, byte idClass, byte idGlass, short[] cutX, short[] cutY, byte[] sizeX,
			byte[] sizeY, byte[] alignX, byte[] alignY, short repair, byte typeDb) {
		this.id = id;
		this.idGlassEntry = idClass;
		this.idGlass = idGlass;
		bigImageCutX = cutX;
		bigImageCutY = cutY;
		bigImageSizeX = sizeX;
		bigImageSizeY = sizeY;
		bigImageAlignX = alignX;
		bigImageAlignY = alignY;
		// only guns (class 0) carry this byte: the bullet frame
		bullFrame = typeDb;
		initAttributes();
	}

	/**
	 * Allocates fresh five-slot arrays and drops any earlier bonuses; every other bonus method
	 * relies on this length of five.
	 */
	public void initAttributes() {
		invAdd = new byte[5];
		percenAdd = new byte[5];
		invAddNet = new int[5];
		percenAddnet = new int[5];
		abilityAdd = new int[5];
	}

	/** Ten bytes: the flat bonuses of the five stats, then the percent bonuses. */
	public void readAttributes(byte[] data) {
		// Needs at least ten bytes; the values are signed, so each bonus lies in -128..127.
		for (int i = 0; i < 5; i++) {
			invAdd[i] = data[i];
			percenAdd[i] = data[5 + i];
		}
	}

	/**
	 * Takes the shown bonuses from ten signed bytes, flat then percent, then recomputes abilityAdd
	 * from invAdd rather than from the bytes just read.
	 */
	public void applyAttributes(byte[] data) {
		for (int i = 0; i < 5; i++) {
			invAddNet[i] = data[i];
			percenAddnet[i] = data[5 + i];
		}
		updateAbility();
	}

	/** Prepares the shown values from the bonuses. */
	public void initDetails() {
		for (int i = 0; i < 5; i++) {
			invAddNet[i] = invAdd[i];
			percenAddnet[i] = percenAdd[i];
		}
	}

	/** The flat bonuses count as ability points. */
	public void updateAbility() {
		for (int i = 0; i < 5; i++) {
			abilityAdd[i] = invAdd[i];
		}
	}

	/** Zeroes the bonuses, so that addFrom can take another entry's. */
	public void clear() {
		for (int i = 0; i < 5; i++) {
			invAdd[i] = 0;
			percenAdd[i] = 0;
			abilityAdd[i] = 0;
		}
	}

	/**
	 * Adds another entry's bonuses into this one; the byte arrays wrap on overflow, so 100 plus
	 * 100 flat points is stored as -56. invAddNet and percenAddnet are left untouched.
	 */
	public void addFrom(EquipmentEntry e) {
		for (int i = 0; i < 5; i++) {
			invAdd[i] += e.invAdd[i];
			percenAdd[i] += e.percenAdd[i];
			abilityAdd[i] += e.abilityAdd[i];
		}
	}

	/** Copies every field; the bonus arrays are copied, not shared. */
	public void copyFrom(EquipmentEntry e) {
		id = e.id;
		idGlass = e.idGlass;
		idGlassEntry = e.idGlassEntry;
		name = e.name;
		detail = e.detail;
		exDate = e.exDate;
		lvRequire = e.lvRequire;
		frame = e.frame;
		giaXu = e.giaXu;
		giaLuong = e.giaLuong;
		bullFrame = e.bullFrame;
		indexSale = e.indexSale;
		// The per-frame arrays are shared references, so both entries point at the same region
		// data; only the five bonus arrays get their own copies.
		bigImageCutX = e.bigImageCutX;
		bigImageCutY = e.bigImageCutY;
		bigImageSizeX = e.bigImageSizeX;
		bigImageSizeY = e.bigImageSizeY;
		bigImageAlignX = e.bigImageAlignX;
		bigImageAlignY = e.bigImageAlignY;
		// arraycopy writes into this entry's own arrays, which initAttributes has already sized to
		// five.
		System.arraycopy(e.invAdd, 0, invAdd, 0, 5);
		System.arraycopy(e.percenAdd, 0, percenAdd, 0, 5);
		System.arraycopy(e.invAddNet, 0, invAddNet, 0, 5);
		System.arraycopy(e.percenAddnet, 0, percenAddnet, 0, 5);
		System.arraycopy(e.abilityAdd, 0, abilityAdd, 0, 5);
		dbKey = e.dbKey;
		isMaterial = e.isMaterial;
		vipI = e.vipI;
		quantity = e.quantity;
		selectedQuantity = e.selectedQuantity;
		isSelected = e.isSelected;
		nSlotNull = e.nSlotNull;
		materialImage = e.materialImage;
		inUse = e.inUse;
		highlighted = e.highlighted;
	}

	/**
	 * Draws this piece on the character whose body is anchored bottom centre at (cx, cy). dir 2
	 * mirrors. Body frames past the six recorded reuse the last one.
	 */
	public void draw(Graphics g, int dir, int frame, int cx, int cy) {
		// Entries built with the no-argument constructor have no frame data and draw nothing.
		if (bigImageCutX == null) {
			return;
		}
		// Example: with six recorded frames, body frame 8 gives k = 5, while frame 3 keeps k = 3.
		int k = frame < bigImageCutX.length ? frame : bigImageCutX.length - 1;
		int s = CCanvas.screenScale2;
		int w = bigImageSizeX[k] * s;
		int h = bigImageSizeY[k] * s;
		// Mirroring flips the offset around cx: with s = 2, alignX -3 and width 20, the plain
		// piece spans cx-6 to cx+14 and the mirrored one spans cx-14 to cx+6.
		int x = dir == 2 ? cx - bigImageAlignX[k] * s - w : cx + bigImageAlignX[k] * s;
		// Anchor 0 puts the region's top-left corner at (x, cy + alignY*s); dir is passed as the
		// transform, so any value other than 2 draws unmirrored.
		g.drawRegion(NVData.bigImage[idGlass], bigImageCutX[k] * s, bigImageCutY[k] * s, w, h, dir, x,
				cy + bigImageAlignY[k] * s, 0);
	}

	/** Draws the icon centred on (cx, cy): the material picture, the VIP icon or frame 0 of the piece. */
	public void drawIcon(Graphics g, int cx, int cy) {
		// The material flag wins over the VIP flag, and a piece with neither flag and no frame
		// data draws nothing.
		if (isMaterial) {
			g.drawBitmap(materialImage, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
		} else if (vipI == 1) {
			g.drawBitmap(specialIcon, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
		} else if (bigImageCutX != null) {
			int s = CCanvas.screenScale2;
			g.drawRegion(NVData.bigImage[idGlass], bigImageCutX[0] * s, bigImageCutY[0] * s,
					bigImageSizeX[0] * s, bigImageSizeY[0] * s, 0, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
		}
	}
}
