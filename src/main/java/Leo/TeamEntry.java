/*
 * Plain data holder for one clan: the message handler writes the public fields directly and the
 * ranking and detail screens read them, with no checks or logic of its own.
 */
package Leo;

import android.graphics.Bitmap;

/**
 * One clan, as listed in the clan ranking and shown in the clan detail. Filled by the message
 * handler; iconClan arrives later (ClientManager.setClanIcon).
 */
public final class TeamEntry {
	public short id;
	public String name;
	/** Slogan. */
	public String bossMss;
	public Bitmap iconClan;
	/** Shown next to the cup. */
	public int xpRequire;
	public int level;
	/** Progress to the next level, 0-100. */
	public int leverPercen;
	public int cup, xp;
	public int nganSachXu, nganSachLuong;
	/** Leader's name. */
	public String doiTruong;
	/** Members and member limit. */
	public int nTV, maxTV;
	public String ngayThanhLap;
	/** Clan items and their seconds left (itemTime at least as long as item). */
	public String[] item = new String[0];
	public int[] itemTime = new int[0];
}
