/*
 * Holds one player's account, equipment and ability data. equip and equipSet hold ten rows of five
 * item values each, indexed by character number. setEquipment and setEquipSet turn the row for
 * nvUser into NVData. abilityAdd holds per-ability points, which saveAbilityDefault copies into
 * abilityDefault while clearing the change arrays.
 */
package Leo;

import android.graphics.Bitmap;

public final class User
{
	public String accountName;
	public Bitmap clanIcon;
	public short clanId;
	public int captionIndex;
	public String nickname;
	public static String[] captionData;
	public static int[] captionLvl;
	public static int equipSetItemId;
	public int level;
	public short[][] equipSet;
	public short[][] equip;
	public short[] abilityDefault;
	public byte[] invAdd;
	public byte[] percenAdd;
	public int[] invChange;
	public int[] percenChange;
	public int luong;
	public int hpMax;
	public int cup;
	public int xhIndex;
	public short point;
	public short[] abilityAdd;
	public byte nvUser;
	public int[] dbKey ;
	public NVData nvEquip;
	public NVData nvEquipSet;
	public int iddb = -1; // database ID
	public String name;
	public byte index;
	public String xhReward;
	public boolean online;
	public boolean premium;
	public int xu;
	public int kinhNghiem, kinhNghiemRequire, lvPercen;

	/**
	 * Every per-ability array is sized for five abilities.
	 */
	public User() {
		this.equip = new short[10][5];
		this.equipSet = new short[10][5];
		this.abilityDefault = new short[5];
		this.invAdd = new byte[5];
		this.percenAdd = new byte[5];
		this.invChange = new int[5];
		this.percenChange = new int[5];
		this.luong = 70;
		this.abilityAdd = new short[5];
		this.dbKey = new int[5];
	}

	/**
	 * Loops over abilityAdd.length, which is five after construction.
	 */
	public final void saveAbilityDefault() {
		for (int i = 0; i < this.abilityAdd.length; ++i) {
			this.abilityDefault[i] = this.abilityAdd[i];
			this.invChange[i] = 0;
			this.percenChange[i] = 0;
		}
	}

	public final void clearEquipmentChanges(final EquipmentEntry selected, final EquipmentEntry worn) {
		for (int i = 0; i < 5; ++i) {
			this.invChange[i] = 0;
			this.percenChange[i] = 0;
			this.invAdd[i] = 0;
			this.percenAdd[i] = 0;
		}
	}

	public final void clearChanges() {
		for (int i = 0; i < 5; ++i) {
			this.invChange[i] = 0;
			this.percenChange[i] = 0;
		}
	}

	/**
	 * Takes the first index whose threshold the level reaches. With captionLvl {50, 30, 10} and
	 * level 35, that is index 1. If no threshold is reached, captionIndex keeps its previous
	 * value.
	 */
	public final void updateCaptionIndex() {
		for (int i = 0; i < User.captionLvl.length; ++i) {
			if (this.level >= User.captionLvl[i]) {
				this.captionIndex = i;
				break;
			}
		}
	}

	public final void setEquipSet() {
		// Each of the five entries is {character, slot, item}, taken from the current character's
		// row.
		this.nvEquipSet = new NVData(new short[][] { 
			{ nvUser, 0, this.equipSet[nvUser][0] }, 
			{ nvUser, 1,this.equipSet[nvUser][1] },
			{ nvUser, 2, this.equipSet[nvUser][2] }, 
			{ nvUser, 3, this.equipSet[nvUser][3] }, 
			{ nvUser, 4, this.equipSet[nvUser][4] } });
	}

	public final void setEquipment() {
		this.nvEquip = new NVData(new short[][] {
			{nvUser, 0, this.equip[nvUser][0] },
			{ nvUser, 1, this.equip[nvUser][1] }, 
			{ nvUser, 2, this.equip[nvUser][2] },
			{ nvUser, 3, this.equip[nvUser][3] },		
			{ nvUser, 4, this.equip[nvUser][4] } });
	}
}
