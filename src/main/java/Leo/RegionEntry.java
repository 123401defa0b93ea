/*
 * Plain data holder whose public fields are read and written directly.
 */
package Leo;

public final class RegionEntry {
	public byte id;
	public byte nPlayer;
	public byte nMaxPlayer;
	public int money;
	public String name;
	public boolean isPassSet;
}
