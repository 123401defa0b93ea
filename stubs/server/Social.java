// Stand-in game server (not part of the app): friends, private messages, rankings, clans, loudspeaker.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public final class Social implements GameServer.Area
{
	// client -> server
	static final int C_FRIENDS = 15, C_USER_REQUEST = 24, C_CLAN_ICON = 27,
			C_TOP_TEAMS = 32, C_DELETE_FRIEND = 33, C_CLAN_INFO = 34, C_CLAN_MEMBERS = 35, C_FIND_NAME = 36,
			C_CONTRIBUTE = 37, C_RANKING = 38, C_PLAYER_LIST = 39, C_PRIVATE_MESSAGE = 40;
	// server -> client (MessageHandler.S_*)
	static final int S_NOTICE = 4, S_INFO_BOX = 5, S_ERROR_CODE = 6, S_LINK = 7, S_PRIVATE_MESSAGE = 17, S_RANKED_PLAYERS = 100,
			S_FRIEND_LIST = 101, S_CLAN_MEMBERS = 103, S_FOUND_PLAYERS = 104, S_CLAN_LIST = 105,
			S_CLAN_INFO = 106, S_CLAN_ICON = 107;
	static final int PAGE = 10;
	/** Ranking kinds (MessageSender.requestRanking, the rankings menu's slots): the unit shown; kind 3 is the clan list
	 *  (message 32), kind 5 the newest players with their level. */
	static final String[] RANK_UNITS = { "Cúp", "Cấp", "Xu", "Cúp", "Lượng", "Cấp" };

	/** One clan; its members are the accounts whose clanId is its id. */
	public static final class Clan
	{
		public short id;
		public String name, slogan = "", leader, founded = "01/01/2024";
		public int xu, luong, cup, xp = 1000, maxMembers = 20;
		public byte level = 1;
		public List<String> items = new ArrayList<String>();
		public List<Integer> itemSeconds = new ArrayList<Integer>();
	}

	final GameServer server;
	public final List<Clan> clans = Collections.synchronizedList(new ArrayList<Clan>());

	Social(GameServer server)
	{
		this.server = server;
		addClan("Rồng Lửa", "admin").slogan = "Cùng nhau chiến thắng";
		addClan("Sao Băng", "admin");
	}

	public Clan addClan(String name, String leader)
	{
		Clan c = new Clan();
		c.id = (short) (clans.size() + 1);
		c.name = name;
		c.leader = leader;
		clans.add(c);
		return c;
	}

	/** A loudspeaker line to every logged-in player. */
	public void loudspeaker(final String text) throws IOException
	{
		for(GameServer.Client c : server.clients)
			if(c.account != null)
				c.send(S_INFO_BOX, o -> o.writeUTF(text));
	}

	/** A notice, or a link dialog (mode 0 ask, 1 open and quit, 2 open), to one logged-in player. */
	public void notice(String user, final String text) throws IOException
	{
		for(GameServer.Client c : server.clients)
			if(c.account != null && c.account.user.equals(user))
				c.send(S_NOTICE, o -> o.writeUTF(text));
	}

	public void link(String user, final String content, final String url, final int mode) throws IOException
	{
		for(GameServer.Client c : server.clients)
			if(c.account != null && c.account.user.equals(user))
				c.send(S_LINK, o -> {
					o.writeUTF(content);
					o.writeUTF(url);
					o.writeByte(mode);
				});
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		if(c.account == null)
			return false;
		GameServer.Account me = c.account;
		switch(cmd)
		{
			case C_FRIENDS:
			case C_PLAYER_LIST:
				sendFriends(c);
				return true;
			case C_USER_REQUEST: // as the lobby's 17 (addFriend)
			{
				GameServer.Account a = byIddb(in.readInt());
				if(a == null || a == me)
				{
					c.send(S_ERROR_CODE, o -> o.writeByte(2));
					return true;
				}
				if(!me.friends.contains(a.iddb))
					me.friends.add(a.iddb);
				c.send(S_ERROR_CODE, o -> o.writeByte(0));
				return true;
			}
			case C_DELETE_FRIEND:
			{
				boolean removed = me.friends.remove(Integer.valueOf(in.readInt()));
				c.send(S_ERROR_CODE, o -> o.writeByte(removed ? 0 : 2));
				return true;
			}
			case C_FIND_NAME:
			{
				String name = in.readUTF().trim().toLowerCase();
				List<GameServer.Account> found = new ArrayList<GameServer.Account>();
				GameServer.Account a = server.accounts.get(name);
				if(a != null && a != me)
					found.add(a);
				c.send(S_FOUND_PLAYERS, o -> writeUsers(o, found, null));
				return true;
			}
			case C_PRIVATE_MESSAGE:
			{
				int iddb = in.readInt();
				String text = in.readUTF();
				GameServer.Client to = online(iddb);
				if(to == null)
					c.alert("Người chơi không trực tuyến.");
				else
					to.send(S_PRIVATE_MESSAGE, o -> {
						o.writeInt(me.iddb);
						o.writeUTF(me.user);
						o.writeUTF(text);
					});
				return true;
			}
			case C_RANKING:
			{
				int kind = in.readByte();
				int page = Math.max(0, in.readInt());
				final int k = kind >= 0 && kind < RANK_UNITS.length ? kind : 0;
				List<GameServer.Account> all;
				synchronized(server.accounts)
				{
					all = new ArrayList<GameServer.Account>(server.accounts.values());
				}
				all.sort((a, b) -> rankValue(b, k) - rankValue(a, k));
				List<GameServer.Account> pageList = all.subList(Math.min(page * PAGE, all.size()),
						Math.min(page * PAGE + PAGE, all.size()));
				c.send(S_RANKED_PLAYERS, o -> {
					o.writeByte(-k);
					o.writeByte(page);
					o.writeUTF(RANK_UNITS[k]);
					o.writeByte(pageList.size());
					for(int i = 0; i < pageList.size(); i++)
					{
						GameServer.Account a = pageList.get(i);
						writeUser(o, a, page * PAGE + i + 1, String.valueOf(rankValue(a, k == 5 ? 1 : k)), "");
					}
				});
				return true;
			}
			case C_TOP_TEAMS:
			{
				int page = Math.max(0, in.readByte());
				List<Clan> all = new ArrayList<Clan>(clans);
				all.sort((a, b) -> b.cup - a.cup);
				List<Clan> pageList = all.subList(Math.min(page * PAGE, all.size()), Math.min(page * PAGE + PAGE, all.size()));
				c.send(S_CLAN_LIST, o -> {
					o.writeByte(page);
					o.writeByte(pageList.size());
					for(Clan t : pageList)
					{
						o.writeShort(t.id);
						o.writeUTF(t.name);
						o.writeInt(t.cup);
						o.writeByte(t.level);
						o.writeByte(t.cup * 100 / t.xp % 100);
						o.writeInt(t.xu);
						o.writeUTF(t.leader);
					}
				});
				return true;
			}
			case C_CLAN_INFO:
			{
				Clan t = clan(in.readShort());
				if(t == null)
					c.alert("Không tìm thấy biệt đội.");
				else
					sendClanInfo(c, t);
				return true;
			}
			case C_CLAN_MEMBERS:
			{
				int page = Math.max(0, in.readByte());
				Clan t = clan(in.readShort());
				if(t == null)
				{
					c.alert("Không tìm thấy biệt đội.");
					return true;
				}
				List<GameServer.Account> m = members(t.id);
				List<GameServer.Account> pageList = m.subList(Math.min(page * PAGE, m.size()), Math.min(page * PAGE + PAGE, m.size()));
				c.send(S_CLAN_MEMBERS, o -> {
					o.writeByte(page);
					o.writeByte(pageList.size());
					for(int i = 0; i < pageList.size(); i++)
					{
						GameServer.Account a = pageList.get(i);
						writeUser(o, a, page * PAGE + i + 1, "", a.user.equals(t.leader) ? "Đội trưởng" : "Thành viên");
					}
				});
				return true;
			}
			case C_CLAN_ICON:
			{
				final short id = in.readShort();
				if(clan(id) != null)
				{
					final byte[] png = icon(id);
					c.send(S_CLAN_ICON, o -> {
						o.writeShort(id);
						o.writeInt(png.length);
						o.write(png);
					});
				}
				return true;
			}
			case C_CONTRIBUTE:
			{
				int currency = in.readByte();
				int amount = in.readInt();
				Clan t = clan(me.clanId);
				if(t == null)
				{
					c.alert("Bạn chưa có biệt đội.");
					return true;
				}
				if(amount <= 0 || amount > (currency == 0 ? me.xu : me.luong))
				{
					c.alert(currency == 0 ? "Bạn không đủ xu." : "Bạn không đủ lượng.");
					return true;
				}
				if(currency == 0)
				{
					me.xu -= amount;
					t.xu += amount;
				}
				else
				{
					me.luong -= amount;
					t.luong += amount;
				}
				sendMoney(c);
				sendClanInfo(c, t);
				c.alert("Đã góp " + amount + (currency == 0 ? " xu" : " lượng") + " cho biệt đội.");
				return true;
			}
			default:
				return false;
		}
	}

	static int rankValue(GameServer.Account a, int kind)
	{
		switch(kind)
		{
			case 1:
				return a.level;
			case 2:
				return a.xu;
			case 4:
				return a.luong;
			case 5:
				return a.iddb;
			default:
				return a.cup;
		}
	}

	GameServer.Account byIddb(int iddb)
	{
		synchronized(server.accounts)
		{
			for(GameServer.Account a : server.accounts.values())
				if(a.iddb == iddb)
					return a;
		}
		return null;
	}

	GameServer.Client online(int iddb)
	{
		for(GameServer.Client c : server.clients)
			if(c.account != null && c.account.iddb == iddb)
				return c;
		return null;
	}

	Clan clan(short id)
	{
		synchronized(clans)
		{
			for(Clan t : clans)
				if(t.id == id)
					return t;
		}
		return null;
	}

	List<GameServer.Account> members(short clanId)
	{
		List<GameServer.Account> m = new ArrayList<GameServer.Account>();
		synchronized(server.accounts)
		{
			for(GameServer.Account a : server.accounts.values())
				if(a.clanId == clanId)
					m.add(a);
		}
		return m;
	}

	void sendFriends(GameServer.Client c) throws IOException
	{
		List<GameServer.Account> list = new ArrayList<GameServer.Account>();
		for(Integer id : c.account.friends)
		{
			GameServer.Account a = byIddb(id);
			if(a != null)
				list.add(a);
		}
		c.send(S_FRIEND_LIST, o -> writeUsers(o, list, null));
	}

	static void sendMoney(GameServer.Client c) throws IOException
	{
		Shop.sendMoney(c, c.account);
	}

	void sendClanInfo(GameServer.Client c, final Clan t) throws IOException
	{
		final int n = members(t.id).size();
		c.send(S_CLAN_INFO, o -> {
			o.writeShort(t.id);
			o.writeUTF(t.name);
			o.writeUTF(t.slogan);
			o.writeUTF(t.leader);
			o.writeByte(n);
			o.writeByte(t.maxMembers);
			o.writeInt(t.xu);
			o.writeInt(t.luong);
			o.writeByte(t.level);
			o.writeByte(t.cup * 100 / t.xp % 100);
			o.writeInt(t.cup);
			o.writeInt(t.xp);
			o.writeUTF(t.founded);
			o.writeByte(t.items.size());
			for(int i = 0; i < t.items.size(); i++)
			{
				o.writeUTF(t.items.get(i));
				o.writeInt(t.itemSeconds.get(i));
			}
		});
	}

	/** byte n, then per player: int iddb, UTF name, byte nv, byte level, byte lvPercen, short clanId, boolean online,
	 *  int cup, int rank, UTF reward, UTF nickname, UTF account, 5 × short equipment. */
	void writeUsers(DataOutputStream o, List<GameServer.Account> list, String reward) throws IOException
	{
		o.writeByte(list.size());
		for(GameServer.Account a : list)
			writeUser(o, a, 0, reward == null ? "" : reward, "");
	}

	void writeUser(DataOutputStream o, GameServer.Account a, int rank, String reward, String nickname) throws IOException
	{
		o.writeInt(a.iddb);
		o.writeUTF(a.user);
		o.writeByte(a.nvUser);
		o.writeByte(a.level);
		o.writeByte(a.lvPercen);
		o.writeShort(a.clanId);
		o.writeBoolean(online(a.iddb) != null);
		o.writeInt(a.cup);
		o.writeInt(rank);
		o.writeUTF(reward);
		o.writeUTF(nickname);
		o.writeUTF(a.user);
		for(int j = 0; j < 5; j++)
			o.writeShort(a.equip[a.nvUser][j]);
	}

	/** The clan's icon: a 16 px badge in a colour of its own, as PNG. */
	static byte[] icon(short id) throws IOException
	{
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((id * 0.17f) % 1f, 0.8f, 0.9f));
		g.fillOval(0, 0, 16, 16);
		g.setColor(Color.WHITE);
		g.drawString(String.valueOf(id % 10), 5, 12);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}
}
