// Stand-in game server (not part of the app): rooms, areas, the waiting room, map and character choice.
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room list holds rooms ("phòng", grouped by type); each room has AREAS areas ("khu vực"), and an
 * area with players in it is a waiting room (class Room). A waiting room has 8 slots; slot i is on team
 * i % 2. The first player in an empty area owns it. Every change is pushed to the others in the room.
 */
public final class Lobby implements GameServer.Area
{
	// client -> server
	static final int C_ROOMS = 9, C_AREAS = 10, C_KICK = 11, C_JOIN = 12, C_LEAVE = 13, C_ITEMS = 14, C_READY = 16,
			C_ADD_FRIEND = 17, C_PASSWORD = 18, C_BET = 19, C_FIND = 25, C_CHAT = 26, C_PLAY_NOW = 28,
			C_SELECT_NV = 29, C_BUY_NV = 30, C_NAME = 54, C_MAX_PLAYERS = 56, C_TEAM = 71, C_MAP = 75;
	// server -> client (MessageHandler.S_*)
	static final int S_ERROR_CODE = 6, S_ROOMS = 20, S_AREAS = 21, S_JOIN = 22, S_USER = 23, S_OUT = 24,
			S_READY = 25, S_TEAM = 26, S_OWNER = 27, S_BET = 28, S_MAP = 29, S_CHAT = 30, S_PLAYERS = 31,
			S_NV_DATA = 32, S_NV_SELECT = 33, S_NV_BOUGHT = 34;

	/** Names of the room types (RoomSelectDisplay.roomTypeNames); type 5 plays on the boss maps. */
	static final String[] TYPE_NAMES = { "Phòng thường", "Phòng cược xu", "Phòng cao thủ", "Phòng đồng đội",
			"Phòng tự do", "Phòng đánh Boss", "Phòng sự kiện", "Phòng thử thách" };
	static final int BOSS_TYPE = 5;
	/** Type of each room; room id = index + 1. */
	static final byte[] ROOM_TYPES = { 0, 0, 1, 1, 5, 5 };
	static final int AREAS = 8, SLOTS = 8;
	/** The last BOSS_MAPS maps of the map list are the boss maps. */
	static final int BOSS_MAPS = 2;

	/** Characters: 0..2 are free; the others are bought with xu or luong. */
	static final int NV = GameData.NUM_NV, NV_FREE = 3;
	static final byte[] SODAN = { 2, 1, 1, 2, 1, 3, 2, 1, 2, 1 };
	static final byte[] SAT_THUONG = { 20, 25, 22, 30, 28, 18, 24, 26, 32, 27 };
	static final byte[] MS_GIO = { 50, 60, 40, 70, 55, 45, 65, 50, 80, 60 };
	static final short[] GOC_MIN = { 10, 15, 20, 5, 10, 25, 15, 20, 0, 10 };
	static final int[] XU_BUY = { 0, 0, 0, 1000, 2000, 3000, 4000, 5000, 6000, 7000 };
	static final int[] LUONG_BUY = { 0, 0, 0, 50, 100, 150, 200, 250, 300, 350 };

	/** One player in a waiting room. client is null for a player a test seats with join(Account, ...). */
	public static final class Member
	{
		final GameServer.Client client;
		public final GameServer.Account account;
		public Room room;
		public int slot;
		public boolean ready;
		/** the 8 fight item slots last sent (item id, -2 empty, -1 locked) */
		public int[] items = { -2, -2, -2, -2, -2, -2, -2, -2 };

		Member(GameServer.Client client, GameServer.Account account)
		{
			this.client = client;
			this.account = account;
		}

		public int team()
		{
			return slot % 2;
		}
	}

	/** One area of a room: the waiting room and its players. */
	public static final class Room
	{
		public final int roomId, areaId;
		public final byte type;
		public String name = "", password = "";
		public int bet, maxPlayers = SLOTS, owner = -1;
		public byte map;
		/** set by the fight while the room plays; nobody joins then */
		public boolean fighting;
		public final Member[] slots = new Member[SLOTS];

		Room(int roomId, int areaId, byte type)
		{
			this.roomId = roomId;
			this.areaId = areaId;
			this.type = type;
			reset();
		}

		void reset()
		{
			name = "";
			password = "";
			bet = type == 1 ? 100 : 0;
			maxPlayers = SLOTS;
			owner = -1;
			map = (byte) (type == BOSS_TYPE ? GameData.NUM_MAP - BOSS_MAPS : 0);
			fighting = false;
		}

		/** The players in slot order. */
		public List<Member> players()
		{
			List<Member> l = new ArrayList<Member>();
			for(Member m : slots)
				if(m != null)
					l.add(m);
			return l;
		}

		public Member member(int iddb)
		{
			for(Member m : slots)
				if(m != null && m.account.iddb == iddb)
					return m;
			return null;
		}

		int freeSlot(int parity)
		{
			for(int i = 0; i < maxPlayers; i++)
				if(slots[i] == null && (parity < 0 || i % 2 == parity))
					return i;
			return -1;
		}

		/** A message to everyone in the room but skip (may be null). */
		void send(Member skip, int cmd, GameServer.Writer w) throws IOException
		{
			for(Member m : players())
				if(m != skip && m.client != null)
					m.client.send(cmd, w);
		}
	}

	final GameServer server;
	final Room[][] rooms = new Room[ROOM_TYPES.length][AREAS];
	final Map<GameServer.Client, Member> members = new HashMap<GameServer.Client, Member>();
	/** the characters each account has unlocked */
	final Map<String, byte[]> unlocked = new HashMap<String, byte[]>();

	Lobby(GameServer server)
	{
		this.server = server;
		for(int r = 0; r < rooms.length; r++)
			for(int a = 0; a < AREAS; a++)
				rooms[r][a] = new Room(r + 1, a + 1, ROOM_TYPES[r]);
	}

	/** The waiting room the client is in, or null. */
	public synchronized Room roomOf(GameServer.Client c)
	{
		Member m = members.get(c);
		return m == null ? null : m.room;
	}

	/** The waiting room of the player with this iddb, or null. */
	public synchronized Room roomOf(int iddb)
	{
		for(Room[] areas : rooms)
			for(Room r : areas)
				if(r.member(iddb) != null)
					return r;
		return null;
	}

	/** The client's place in its waiting room, or null. */
	public synchronized Member memberOf(GameServer.Client c)
	{
		return members.get(c);
	}

	/** A closed connection leaves its waiting room. */
	synchronized void drop(GameServer.Client c)
	{
		Member m = members.get(c);
		try
		{
			if(m != null)
				leave(m);
		}
		catch(IOException e)
		{
		}
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		if(c.account == null)
			return false;
		synchronized(this)
		{
			Member m = members.get(c);
			switch(cmd)
			{
				case C_ROOMS:
					sendRooms(c);
					return true;
				case C_AREAS:
					sendAreas(c, in.readByte());
					return true;
				case C_JOIN:
				{
					byte room = in.readByte(), area = in.readByte();
					joinArea(c, room, area, in.readUTF());
					return true;
				}
				case C_PLAY_NOW:
					playNow(c, in.readByte());
					return true;
				case C_SELECT_NV:
					selectNV(c, in.readByte());
					return true;
				case C_BUY_NV:
				{
					byte index = in.readByte();
					buyNV(c, index, in.readByte());
					return true;
				}
				case C_ADD_FRIEND:
					addFriend(c, in.readInt());
					return true;
				case C_FIND:
				{
					boolean refresh = in.readBoolean();
					int iddb = in.readInt();
					if(refresh)
						sendPlayers(c);
					else
						invite(c, m, iddb);
					return true;
				}
			}
			if(m == null)
				return false;
			switch(cmd)
			{
				case C_LEAVE:
					leave(m);
					return true;
				case C_ITEMS:
				{
					int n = in.readByte();
					int[] items = new int[n];
					for(int i = 0; i < n; i++)
						items[i] = in.readInt();
					m.items = items;
					return true;
				}
				case C_READY:
					ready(m, in.readBoolean());
					return true;
				case C_TEAM:
					switchTeam(m);
					return true;
				case C_CHAT:
					chat(m, in.readUTF());
					return true;
				case C_KICK:
					kick(m, in.readInt());
					return true;
				case C_BET:
					setBet(m, in.readInt());
					return true;
				case C_PASSWORD:
				{
					String pass = in.readUTF();
					if(isOwner(m))
						m.room.password = pass;
					return true;
				}
				case C_NAME:
				{
					String name = in.readUTF();
					if(isOwner(m))
						m.room.name = name;
					return true;
				}
				case C_MAX_PLAYERS:
					setMaxPlayers(m, in.readByte());
					return true;
				case C_MAP:
					setMap(m, in.readByte());
					return true;
			}
			return false;
		}
	}

	// ---- room list and areas ----

	static int count(Room[] areas)
	{
		int n = 0;
		for(Room r : areas)
			n += r.players().size();
		return n;
	}

	void sendRooms(GameServer.Client c) throws IOException
	{
		c.send(S_ROOMS, o -> {
			o.writeByte(TYPE_NAMES.length);
			for(String s : TYPE_NAMES)
				o.writeUTF(s);
			o.writeByte(rooms.length);
			for(Room[] areas : rooms)
			{
				int n = count(areas);
				o.writeByte(areas[0].roomId);
				o.writeByte(areas[0].type);
				// state frame: 0 empty, 1 players in it, 2 half full or more
				o.writeByte(n == 0 ? 0 : n < AREAS * SLOTS / 2 ? 1 : 2);
				o.writeUTF("");
			}
		});
	}

	Room[] areasOf(int roomId)
	{
		return roomId >= 1 && roomId <= rooms.length ? rooms[roomId - 1] : null;
	}

	void sendAreas(GameServer.Client c, final int roomId) throws IOException
	{
		final Room[] areas = areasOf(roomId);
		if(areas == null)
		{
			c.alert("Phòng " + roomId + " không tồn tại.");
			return;
		}
		c.send(S_AREAS, o -> {
			o.writeByte(roomId);
			o.writeByte(areas.length);
			for(Room r : areas)
			{
				o.writeByte(r.areaId);
				o.writeByte(r.players().size());
				o.writeByte(r.maxPlayers);
				o.writeInt(r.bet);
				o.writeUTF(r.name);
				o.writeBoolean(r.password.length() > 0);
			}
		});
	}

	void joinArea(GameServer.Client c, int roomId, int areaId, String password) throws IOException
	{
		Room[] areas = areasOf(roomId);
		if(areas == null || areaId < 1 || areaId > areas.length)
		{
			c.alert("Khu vực không tồn tại.");
			return;
		}
		Room r = areas[areaId - 1];
		if(r.password.length() > 0 && !r.password.equals(password))
		{
			c.alert("Sai mật khẩu khu vực.");
			return;
		}
		if(!canJoin(c, r))
			return;
		seat(c, c.account, r);
	}

	boolean canJoin(GameServer.Client c, Room r) throws IOException
	{
		String why = r.fighting ? "Khu vực đang thi đấu." : r.freeSlot(-1) < 0 ? "Khu vực đã đủ người."
				: c.account.xu < r.bet ? "Bạn không đủ xu để vào khu vực này." : null;
		if(why != null)
			c.alert(why);
		return why == null;
	}

	/** Play now: the fullest open area that fits the fight type (0 any, 1..4 n vs n, 5 boss), else an empty one. */
	void playNow(GameServer.Client c, int type) throws IOException
	{
		Room best = null, empty = null;
		for(Room[] areas : rooms)
			for(Room r : areas)
			{
				if((r.type == BOSS_TYPE) != (type == BOSS_TYPE) || r.fighting || r.password.length() > 0
						|| r.bet > c.account.xu)
					continue;
				int n = r.players().size();
				if(n == 0)
				{
					if(empty == null)
						empty = r;
				}
				else if(r.freeSlot(-1) >= 0 && (type < 1 || type > 4 || r.maxPlayers == type * 2)
						&& (best == null || n > best.players().size()))
					best = r;
			}
		Room r = best != null ? best : empty;
		if(r == null)
		{
			c.alert("Không tìm được khu vực phù hợp.");
			return;
		}
		if(r == empty && type >= 1 && type <= 4)
			r.maxPlayers = type * 2;
		seat(c, c.account, r);
	}

	/** Seats a player a test brings in without a connection; pushes reach the others. */
	public synchronized Member join(GameServer.Account a, int roomId, int areaId) throws IOException
	{
		return seat(null, a, rooms[roomId - 1][areaId - 1]);
	}

	Member seat(GameServer.Client c, GameServer.Account a, Room r) throws IOException
	{
		if(c != null && members.containsKey(c))
			leave(members.get(c));
		final Member m = new Member(c, a);
		m.room = r;
		m.slot = r.freeSlot(-1);
		r.slots[m.slot] = m;
		if(r.owner == -1)
			r.owner = a.iddb;
		if(c != null)
			members.put(c, m);
		r.send(m, S_USER, o -> {
			o.writeByte(m.slot);
			writeUser(o, m);
		});
		if(c != null)
			sendJoin(m);
		return m;
	}

	void sendJoin(Member m) throws IOException
	{
		final Room r = m.room;
		m.client.send(S_JOIN, o -> {
			o.writeByte(r.roomId);
			o.writeByte(r.type);
			o.writeByte(r.areaId);
			o.writeUTF(r.name);
			o.writeInt(r.owner);
			o.writeInt(r.bet);
			o.writeByte(r.map);
			for(Member p : r.slots)
				if(p == null)
					o.writeInt(-1);
				else
					writeUser(o, p);
		});
	}

	/** int iddb, UTF name, byte level, byte character, boolean ready, short clan, 5 short equipment. */
	static void writeUser(DataOutputStream o, Member m) throws IOException
	{
		GameServer.Account a = m.account;
		o.writeInt(a.iddb);
		o.writeUTF(a.user);
		o.writeByte(a.level);
		o.writeByte(a.nvUser);
		o.writeBoolean(m.ready || m.room.owner == a.iddb);
		o.writeShort(a.clanId);
		short[] eq = a.isUseSet[a.nvUser] ? a.equipSet[a.nvUser] : a.equip[a.nvUser];
		for(int i = 0; i < 5; i++)
			o.writeShort(eq[i]);
	}

	// ---- the waiting room ----

	static boolean isOwner(Member m)
	{
		return m.room.owner == m.account.iddb;
	}

	public synchronized void leave(final Member m) throws IOException
	{
		final Room r = m.room;
		r.slots[m.slot] = null;
		if(m.client != null)
			members.remove(m.client);
		r.send(null, S_OUT, o -> o.writeInt(m.account.iddb));
		if(r.players().isEmpty())
			r.reset();
		else if(r.owner == m.account.iddb)
		{
			final Member o2 = r.players().get(0);
			r.owner = o2.account.iddb;
			o2.ready = false;
			r.send(null, S_OWNER, o -> o.writeInt(o2.account.iddb));
		}
	}

	/** Ready needs the bet in xu; the owner is always ready. */
	public synchronized void ready(final Member m, final boolean ready) throws IOException
	{
		if(isOwner(m))
			return;
		if(ready && m.account.xu < m.room.bet)
		{
			if(m.client != null)
				m.client.alert("Bạn không đủ xu để chơi phòng này.");
			return;
		}
		m.ready = ready;
		m.room.send(null, S_READY, o -> {
			o.writeInt(m.account.iddb);
			o.writeBoolean(ready);
		});
	}

	public synchronized void switchTeam(final Member m) throws IOException
	{
		Room r = m.room;
		int to = r.freeSlot(1 - m.team());
		if(to < 0)
		{
			if(m.client != null)
				m.client.alert("Đội bên kia đã đủ người.");
			return;
		}
		r.slots[m.slot] = null;
		r.slots[to] = m;
		m.slot = to;
		r.send(null, S_TEAM, o -> {
			o.writeInt(m.account.iddb);
			o.writeByte(m.slot);
		});
	}

	public synchronized void chat(final Member m, final String text) throws IOException
	{
		m.room.send(m, S_CHAT, o -> {
			o.writeInt(m.account.iddb);
			o.writeUTF(text);
		});
	}

	/** The owner may kick a player who is not ready. */
	void kick(Member m, int iddb) throws IOException
	{
		Member t = m.room.member(iddb);
		if(!isOwner(m) || t == null || t == m)
			return;
		if(t.ready)
		{
			m.client.alert("Không thể mời người chơi đã sẵn sàng ra khỏi phòng.");
			return;
		}
		if(t.client != null)
			t.client.send(S_OUT, o -> o.writeInt(iddb));
		leave(t);
	}

	public synchronized void setBet(Member m, final int bet) throws IOException
	{
		if(!isOwner(m))
			return;
		if(bet < 0 || bet > m.account.xu)
		{
			m.client.alert("Tiền cược không được vượt quá số xu bạn có: " + m.account.xu);
			return;
		}
		m.room.bet = bet;
		for(Member p : m.room.players())
			p.ready = false;
		m.room.send(null, S_BET, o -> o.writeInt(bet));
	}

	void setMaxPlayers(Member m, int max) throws IOException
	{
		if(!isOwner(m) || max < 2 || max > SLOTS || max % 2 != 0)
			return;
		for(Member p : m.room.players())
			if(p.slot >= max)
			{
				m.client.alert("Phòng đang có nhiều người hơn số này.");
				return;
			}
		m.room.maxPlayers = max;
	}

	/** Boss rooms play only the boss maps, the others only the rest. */
	void setMap(Member m, final byte map) throws IOException
	{
		boolean boss = map >= GameData.NUM_MAP - BOSS_MAPS;
		if(!isOwner(m) || map < 0 || map >= GameData.NUM_MAP || boss != (m.room.type == BOSS_TYPE))
		{
			m.client.alert("Không chọn được bản đồ này.");
			return;
		}
		m.room.map = map;
		m.room.send(null, S_MAP, o -> o.writeByte(map));
	}

	// ---- friends and invitations ----

	void addFriend(GameServer.Client c, int iddb) throws IOException
	{
		GameServer.Account f = null;
		synchronized(server.accounts)
		{
			for(GameServer.Account a : server.accounts.values())
				if(a.iddb == iddb)
					f = a;
		}
		boolean ok = f != null && f != c.account && !c.account.friends.contains(iddb);
		if(ok)
			c.account.friends.add(iddb);
		c.send(S_ERROR_CODE, o -> o.writeByte(ok ? 0 : 2));
	}

	/** Players online and not in a waiting room. */
	void sendPlayers(GameServer.Client c) throws IOException
	{
		final List<GameServer.Account> list = new ArrayList<GameServer.Account>();
		for(GameServer.Client o : server.clients)
			if(o != c && o.account != null && !members.containsKey(o))
				list.add(o.account);
		c.send(S_PLAYERS, o -> {
			o.writeByte(list.size());
			for(GameServer.Account a : list)
			{
				o.writeInt(a.iddb);
				o.writeUTF(a.user);
				o.writeByte(a.level);
				o.writeByte(a.lvPercen);
				o.writeByte(a.nvUser);
				o.writeShort(a.clanId);
				o.writeInt(a.cup);
				short[] eq = a.isUseSet[a.nvUser] ? a.equipSet[a.nvUser] : a.equip[a.nvUser];
				for(int i = 0; i < 5; i++)
					o.writeShort(eq[i]);
			}
		});
	}

	void invite(GameServer.Client c, Member m, int iddb) throws IOException
	{
		if(m == null)
			return;
		for(GameServer.Client o : server.clients)
			if(o.account != null && o.account.iddb == iddb)
				o.alert(c.account.user + " mời bạn vào Phòng " + m.room.roomId + ", Khu vực " + m.room.areaId
						+ (m.room.password.length() > 0 ? " (mật khẩu: " + m.room.password + ")" : "") + ".");
	}

	// ---- characters ----

	byte[] unlocked(GameServer.Account a)
	{
		byte[] u = unlocked.get(a.user);
		if(u == null)
		{
			u = new byte[NV];
			for(int i = 0; i < NV_FREE; i++)
				u[i] = 1;
			unlocked.put(a.user, u);
		}
		return u;
	}

	/** Sent after login: the character table, the account's unlocked characters, and the boss maps. */
	synchronized void sendCharacters(GameServer.Client c) throws IOException
	{
		final byte[] u = unlocked(c.account);
		c.send(S_NV_DATA, o -> {
			o.writeByte(NV);
			for(int i = 0; i < NV; i++)
			{
				o.writeByte(SODAN[i]);
				o.writeByte(SAT_THUONG[i]);
				o.writeByte(MS_GIO[i]);
				o.writeShort(GOC_MIN[i]);
				o.writeByte(u[i]);
				o.writeInt(XU_BUY[i]);
				o.writeInt(LUONG_BUY[i]);
			}
			o.writeByte(BOSS_MAPS);
			for(int i = 0; i < BOSS_MAPS; i++)
				o.writeByte(GameData.NUM_MAP - BOSS_MAPS + i);
		});
	}

	void selectNV(GameServer.Client c, final byte nv) throws IOException
	{
		if(nv < 0 || nv >= NV || unlocked(c.account)[nv] != 1)
		{
			c.alert("Bạn chưa có nhân vật này.");
			return;
		}
		c.account.nvUser = nv;
		c.send(S_NV_SELECT, o -> o.writeByte(nv));
		final Member m = members.get(c);
		if(m != null)
			m.room.send(m, S_USER, o -> {
				o.writeByte(m.slot);
				writeUser(o, m);
			});
	}

	/** index counts from the first character that is not free; currency 0 xu, 1 luong. */
	void buyNV(GameServer.Client c, int index, int currency) throws IOException
	{
		final int nv = index + NV_FREE;
		final GameServer.Account a = c.account;
		if(nv < NV_FREE || nv >= NV || unlocked(a)[nv] == 1)
		{
			c.alert("Không mua được nhân vật này.");
			return;
		}
		int price = currency == 0 ? XU_BUY[nv] : LUONG_BUY[nv];
		if((currency == 0 ? a.xu : a.luong) < price)
		{
			c.alert("Bạn không đủ tiền.");
			return;
		}
		if(currency == 0)
			a.xu -= price;
		else
			a.luong -= price;
		unlocked(a)[nv] = 1;
		c.send(S_NV_BOUGHT, o -> {
			o.writeByte(nv);
			o.writeInt(a.xu);
			o.writeInt(a.luong);
		});
	}
}
