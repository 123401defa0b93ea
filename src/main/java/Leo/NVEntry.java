/*
 * One catalog group: id, equipment classes searched by NVData, and power.
 */
package Leo;

import java.util.Vector;

public final class NVEntry {
	public byte id;
	public Vector<EquipmentClass> entrys;
	public short power;
	public NVEntry(byte id) {
		this.id = id;
	}
}
