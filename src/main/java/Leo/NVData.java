/*
 * Holds one character's five worn items and draws them around the body sprite. Items are resolved
 * through a static catalog: setGlasses stores a list of NVEntry groups, each holding equipment
 * classes that hold entries, and getGlass and getEquipmentEntry search it by id at each level.
 * That list must be set before any lookup or construction, because getGlass reads it directly.
 * drawEquipment layers slots 0 and 4 behind the body and slots 1 to 3 in front of it.
 */
package Leo;

import android.graphics.Bitmap;

import java.util.Vector;

public final class NVData {
	public Leo.EquipmentEntry[] entrys = new Leo.EquipmentEntry[5];
	/**
	 * Index into Player.nvImage used for the body sprite, taken from the first slot's group id.
	 */
	private byte nv;
	
	public static Vector<NVEntry> glasses;
	
	public static Bitmap[] bigImage = new Bitmap[10]; 
	
	public static Bitmap[] bulletImage = new Bitmap[10]; 
	
	/**
	 * Each of the first five rows of equipIds is [group id, class id, item id]; a slot stays null
	 * when no catalog item matches.
	 */
	public NVData(short[][] equipIds) {
		byte idGlassTemp = (byte) equipIds[0][0];
		nv = idGlassTemp;
		byte idGlassEntryTemp = (byte) equipIds[0][1];
		short idTemp = equipIds[0][2];
		entrys[0] = getEquipmentEntry(idGlassTemp, idGlassEntryTemp, idTemp);
		idGlassTemp = (byte) equipIds[1][0];
		idGlassEntryTemp = (byte) equipIds[1][1];
		idTemp = equipIds[1][2];
		entrys[1] = getEquipmentEntry(idGlassTemp, idGlassEntryTemp, idTemp);
		idGlassTemp = (byte) equipIds[2][0];
		idGlassEntryTemp = (byte) equipIds[2][1];
		idTemp = equipIds[2][2];
		entrys[2] = getEquipmentEntry(idGlassTemp, idGlassEntryTemp, idTemp);
		idGlassTemp = (byte) equipIds[3][0];
		idGlassEntryTemp = (byte) equipIds[3][1];
		idTemp = equipIds[3][2];
		entrys[3] = getEquipmentEntry(idGlassTemp, idGlassEntryTemp, idTemp);
		idGlassTemp = (byte) equipIds[4][0];
		idGlassEntryTemp = (byte) equipIds[4][1];
		idTemp = equipIds[4][2];
		entrys[4] = getEquipmentEntry(idGlassTemp, idGlassEntryTemp, idTemp);
	}
	
	/**
	 * Returns the shared catalog object itself, not a copy, or null if the group, class or item is
	 * not found.
	 */
	public static EquipmentEntry getEquipmentEntry(byte idGlass, byte idGlassEntry, short idEntry) {
		NVEntry nVEntry = getGlass(idGlass);
		if (nVEntry != null) {
			EquipmentClass eqc = null;
			for (int i = 0; i < nVEntry.entrys.size(); i++) {
				eqc = nVEntry.entrys.elementAt(i);
				if (eqc != null)
				if (eqc.id == idGlassEntry) {
					break;
				}
				// Clearing it on every non-matching pass means eqc is non-null after the loop only
				// when a class matched, including when the vector is empty.
				eqc = null;
			}
			if (eqc != null) {
				EquipmentEntry eqe = null;
				for (int i = 0; i < eqc.entrys.size(); i++) {
					eqe = eqc.entrys.elementAt(i);
					if (eqe != null)
					if (eqe.id == idEntry) {
						return eqe;
					}
				}
			}
		}
		return null;
	}

	public static EquipmentEntry getEquipmentEntryByCopy(byte idGlass, byte idGlassEntry, short idEntry) {
		// Builds a new entry whose fields are assigned one by one from the catalog entry, so
		// changing the copy's fields leaves the catalog entry as it was; returns null when no
		// entry is found.
		EquipmentEntry eqe2 = new EquipmentEntry();
		EquipmentEntry eqe = getEquipmentEntry(idGlass, idGlassEntry, idEntry);
		if (eqe != null) {
			eqe2.idGlass = eqe.idGlass;
			eqe2.idGlassEntry = eqe.idGlassEntry;
			eqe2.id = eqe.id;
			eqe2.name = eqe.name;
			eqe2.exDate = eqe.exDate;
			eqe2.bigImageCutX = eqe.bigImageCutX;
			eqe2.bigImageCutY = eqe.bigImageCutY;
			eqe2.bigImageAlignX = eqe.bigImageAlignX;
			eqe2.bigImageAlignY = eqe.bigImageAlignY;
			eqe2.bigImageSizeX = eqe.bigImageSizeX;
			eqe2.bigImageSizeY = eqe.bigImageSizeY;
			eqe2.lvRequire = eqe.lvRequire;
			Until.log("TOI DAY");
			eqe2.frame = eqe.frame;
			eqe2.giaXu = eqe.giaXu;
			eqe2.giaLuong = eqe.giaLuong;
			eqe2.bullFrame = eqe.bullFrame;
			eqe2.indexSale = eqe.indexSale;
		} else {
			eqe2 = null;
		}
		
		return eqe2;
	}
	
	/**
	 * Linear search that skips null groups and returns the first one whose id matches.
	 */
	public static NVEntry getGlass(byte id) {
		for (int i = 0; i < glasses.size(); i++) {
			NVEntry glass = glasses.elementAt(i);
			if (glass != null)
			if (glass.id == id) {
				return glass;
			}
		}
		return null;
	}
	
	public static void setGlasses(Vector<NVEntry> list) {
		glasses = list;
		Until.log("GLASS SIZE= " + glasses.size());
	}
	
	public final void drawEquipment(Graphics g, int dir, int frame, int cx, int cy) {
		// Any failure while drawing is printed and swallowed, so the caller's painting goes on.
		try {
			if (this.entrys[0] != null) {
				this.entrys[0].draw(g, dir, frame, cx, cy);
			}
			if (this.entrys[4] != null) {
				this.entrys[4].draw(g, dir, frame, cx, cy);
			}
			
			 // NV
				Bitmap nvImg = Player.nvImage[this.nv];
				int frameWidth = nvImg.getWidth();
				// The body image is a vertical strip of ten frames: with a 400-pixel image each
				// frame is 40 pixels, and frame 3 starts at y = 120.
				int frameHeight = nvImg.getHeight()/10;
				g.drawRegion(nvImg, 0, frame * frameHeight, frameWidth, frameHeight, dir, cx, cy, Graphics.BOTTOM | Graphics.VCENTER);
			if (this.entrys[1] != null) {
				this.entrys[1].draw(g, dir, frame, cx, cy);
			}
			if (this.entrys[2] != null) {
				this.entrys[2].draw(g, dir, frame, cx, cy);
			}
			if (this.entrys[3] != null) {
				this.entrys[3].draw(g, dir, frame, cx, cy);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
