// Stand-in game server (not part of the app): main-menu requests: profile, lucky dial, event page.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

final class Menu implements GameServer.Area
{
	static final int C_DIAL = 65, C_PROFILE = 70;
	static final int S_PROFILE = 70, S_DIAL = 71;
	/** Price of one dial spin, in xu. */
	static final int DIAL_COST = 100;
	/** The dial's 12 cells: xu won, luong won (both 0: nothing). */
	static final int[][] DIAL_PRIZES = { { 0, 0 }, { 50, 0 }, { 0, 1 }, { 200, 0 }, { 100, 0 }, { 0, 0 }, { 500, 0 },
			{ 0, 2 }, { 150, 0 }, { 1000, 0 }, { 0, 5 }, { 300, 0 } };
	/** Cup captions from the highest: at least this many cups. */
	static final int[] CUP_STEPS = { 1000, 500, 200, 50, 0 };
	static final String[] CUP_NAMES = { "Huyền thoại", "Cao thủ", "Tinh anh", "Chiến binh", "Tân binh" };

	final GameServer server;
	final Random random = new Random();

	Menu(GameServer server)
	{
		this.server = server;
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		switch(cmd)
		{
			case GameServer.C_HELLO:
				links(c);
				return true;
			case C_PROFILE:
				if(c.account != null)
					profile(c, c.account);
				return true;
			case C_DIAL:
				if(c.account != null)
					dial(c, c.account);
				return true;
			default:
				return false;
		}
	}

	/**
	 * The menu's links and the event page. The page is on when the property server.event holds
	 * "title|text|url" (read at each connection).
	 */
	void links(GameServer.Client c) throws IOException
	{
		final String[] event = System.getProperty("server.event", "").split("\\|", -1);
		final boolean on = event.length == 3 && event[0].length() > 0;
		c.send(GameServer.S_LINKS, o -> {
			o.writeUTF("http://127.0.0.1/event");
			o.writeUTF("http://127.0.0.1/support");
			o.writeBoolean(on);
			o.writeUTF(on ? event[0] : "");
			o.writeUTF(on ? event[1] : "");
			o.writeUTF(on ? event[2] : "");
		});
	}

	/** Experience needed to leave level l. */
	static int maxExp(int level)
	{
		return 100 * level * level;
	}

	void profile(GameServer.Client c, final GameServer.Account a) throws IOException
	{
		int step = 0;
		while(a.cup < CUP_STEPS[step])
			step++;
		final String cupLabel = CUP_NAMES[step];
		// Every level above 1 adds 1% to the stats, a clan 5% more.
		final int levelPercent = a.level - 1, bonusPercent = a.clanId > 0 ? 5 : 0;
		final int maxExp = maxExp(a.level);
		c.send(S_PROFILE, o -> {
			o.writeInt(a.xu);
			o.writeInt(a.luong);
			o.writeInt(a.cup);
			o.writeByte(a.level);
			o.writeByte(a.lvPercen);
			o.writeUTF(cupLabel);
			o.writeByte(levelPercent);
			o.writeByte(bonusPercent);
			o.writeInt(maxExp * a.lvPercen / 100);
			o.writeInt(maxExp);
		});
	}

	/** One spin: DIAL_COST xu, then the prize of a random cell; refused (-1) without the money. */
	void dial(GameServer.Client c, final GameServer.Account a) throws IOException
	{
		final int index;
		final String text;
		synchronized(a)
		{
			if(a.xu < DIAL_COST)
			{
				index = -1;
				text = "Bạn cần " + DIAL_COST + " xu để quay số.";
			}
			else
			{
				index = random.nextInt(DIAL_PRIZES.length);
				int[] prize = DIAL_PRIZES[index];
				a.xu += prize[0] - DIAL_COST;
				a.luong += prize[1];
				text = "Ô số " + (index + 1) + ": "
						+ (prize[0] > 0 ? "+" + prize[0] + " xu" : prize[1] > 0 ? "+" + prize[1] + " lượng" : "không trúng thưởng") + ".";
			}
		}
		c.send(S_DIAL, o -> {
			o.writeByte(index);
			o.writeUTF(text);
			o.writeInt(a.xu);
			o.writeInt(a.luong);
		});
	}
}
