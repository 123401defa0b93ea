/*
 * Pairs a slot id with its entry list; the constructor sets only the id, leaving entrys null.
 */
package Leo;

import java.util.Vector;

/**
 * One equipment slot (class) of a character in the equipment data: its id and its entries.
 */
public final class EquipmentClass {
	public byte id;
	public Vector<EquipmentEntry> entrys;

	public EquipmentClass(byte id) {
		this.id = id;
	}
}
