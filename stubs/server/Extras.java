// Stand-in game server (not part of the app): missions, top-up (billing stand-in: always unpaid), lucky gifts.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Extras implements GameServer.Area
{
	// client -> server
	static final int C_MISSION = 41, C_CHARGE = 42, C_GIFT = 51, C_CARD = 77;
	// server -> client (MessageHandler.S_*)
	static final int S_MESSAGE = 3, S_SMS = 9, S_MISSIONS = 120, S_CHARGE_LIST = 121, S_GIFT_OFFER = 122, S_GIFT_BOX = 123,
			S_GIFT_ALL = 124;
	static final String SMS_NUMBER = "8085";

	/** One mission: what it counts (0 logged in, 1 cups, 2 level), how many, and its reward. */
	public static final class Mission
	{
		public byte id;
		public String name;
		public int kind, require, xu, luong;
		public boolean claimed;

		Mission(int id, String name, int kind, int require, int xu, int luong)
		{
			this.id = (byte) id;
			this.name = name;
			this.kind = kind;
			this.require = require;
			this.xu = xu;
			this.luong = luong;
		}

		int have(GameServer.Account a)
		{
			int v = kind == 1 ? a.cup : kind == 2 ? a.level : 1;
			return Math.min(v, require);
		}
	}

	/** A product on sale: a row of the charge list, or one of the client's built-in codes. */
	static final class Product
	{
		final String id, content, url;
		final int xu, luong;

		Product(String id, String content, String url, int xu, int luong)
		{
			this.id = id;
			this.content = content;
			this.url = url;
			this.xu = xu;
			this.luong = luong;
		}
	}

	/** A charge asked for; the billing stand-in never sets paid itself. */
	public static final class Charge
	{
		public int no;
		public String user, product, route;
		public int xu, luong;
		public boolean paid;
	}

	final GameServer server;
	final Map<Integer, List<Mission>> missions = Collections.synchronizedMap(new HashMap<Integer, List<Mission>>());
	final Map<String, Product> products = new HashMap<String, Product>();
	/** The rows the charge list offers (ids into products); a test may empty it. */
	public final List<String> chargeRows = Collections.synchronizedList(new ArrayList<String>());
	public final List<Charge> charges = Collections.synchronizedList(new ArrayList<Charge>());
	final Map<GameServer.Client, String[]> gifts = Collections.synchronizedMap(new HashMap<GameServer.Client, String[]>());
	final Map<GameServer.Client, Boolean> giftPicked = Collections.synchronizedMap(new HashMap<GameServer.Client, Boolean>());
	final Random random = new Random();

	Extras(GameServer server)
	{
		this.server = server;
		product("WEB", "Nạp qua trang web", "http://127.0.0.1/napxu?user=@username", 0, 0, true);
		product("CARD", "Nạp thẻ cào", "napthe:VT", 0, 0, true);
		product("SMS10", "Nạp 10000 xu qua SMS", "", 10000, 0, true);
		product("G100", "Nạp 100 lượng", "", 0, 100, true);
		// the codes of the client's built-in rows (MoneyChargeDisplay.txtNap)
		product("099X", "", "", 24000, 0, false);
		product("299X", "", "", 84000, 0, false);
		product("499X", "", "", 150000, 0, false);
		product("099L", "", "", 0, 24, false);
		product("299L", "", "", 0, 84, false);
		product("499L", "", "", 0, 150, false);
	}

	private void product(String id, String content, String url, int xu, int luong, boolean listed)
	{
		products.put(id, new Product(id, content, url, xu, luong));
		if(listed)
			chargeRows.add(id);
	}

	/** The account's missions, made on first use. */
	public List<Mission> missionsOf(GameServer.Account a)
	{
		synchronized(missions)
		{
			List<Mission> l = missions.get(a.iddb);
			if(l == null)
			{
				l = new ArrayList<Mission>();
				l.add(new Mission(1, "Đăng nhập trò chơi", 0, 1, 500, 0));
				l.add(new Mission(2, "Đạt 100 cúp", 1, 100, 2000, 0));
				l.add(new Mission(3, "Đạt cấp 5", 2, 5, 0, 10));
				missions.put(a.iddb, l);
			}
			return l;
		}
	}

	/** Only a test calls this: the charge is paid, and its money goes to the account. */
	public void setPaid(int no) throws IOException
	{
		Charge ch = charges.get(no - 1);
		if(ch.paid)
			return;
		ch.paid = true;
		GameServer.Account a = server.accounts.get(ch.user);
		a.xu += ch.xu;
		a.luong += ch.luong;
		for(GameServer.Client c : server.clients)
			if(c.account == a)
				Social.sendMoney(c);
	}

	/** The lucky gifts after a fight: twelve boxes are offered to the player, who opens one. */
	public void offerGifts(String user) throws IOException
	{
		for(GameServer.Client c : server.clients)
			if(c.account != null && c.account.user.equals(user))
			{
				String[] g = new String[12];
				for(int i = 0; i < 12; i++)
				{
					int r = random.nextInt(5);
					g[i] = r == 0 ? "" : r == 1 ? "500 xu" : r == 2 ? "1000 xu" : r == 3 ? "2 lượng" : "5 lượng";
				}
				gifts.put(c, g);
				giftPicked.put(c, false);
				c.send(S_GIFT_OFFER, o -> {
					o.writeByte(2);
					o.writeUTF("Quà may mắn sau trận đấu!");
					o.writeUTF("Chọn một hộp quà.");
				});
			}
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		if(c.account == null)
			return false;
		GameServer.Account me = c.account;
		switch(cmd)
		{
			case C_MISSION:
			{
				int mode = in.readByte();
				int id = in.readByte();
				if(mode == 1)
				{
					Mission m = null;
					for(Mission x : missionsOf(me))
						if(x.id == id && !x.claimed)
							m = x;
					if(m == null || m.have(me) < m.require)
					{
						c.alert("Nhiệm vụ chưa hoàn thành.");
						return true;
					}
					m.claimed = true;
					me.xu += m.xu;
					me.luong += m.luong;
					Social.sendMoney(c);
				}
				sendMissions(c);
				return true;
			}
			case C_CHARGE:
			{
				int mode = in.readByte();
				String id = in.readUTF();
				if(mode == 0)
				{
					final List<Product> rows = new ArrayList<Product>();
					synchronized(chargeRows)
					{
						for(String r : chargeRows)
							rows.add(products.get(r));
					}
					c.send(S_CHARGE_LIST, o -> {
						o.writeByte(rows.size());
						for(Product p : rows)
						{
							o.writeUTF(p.id);
							o.writeUTF(p.content);
							o.writeUTF(p.url);
						}
					});
					return true;
				}
				Product p = products.get(id);
				if(p == null || p.xu + p.luong == 0)
				{
					c.alert("Gói nạp không tồn tại.");
					return true;
				}
				boolean sms = id.startsWith("SMS");
				Charge ch = charge(me, id, sms ? "sms" : "charge", p.xu, p.luong);
				if(sms)
					c.send(S_SMS, o -> {
						o.writeUTF("NAP " + id + " " + me.user + " " + ch.no);
						o.writeUTF(SMS_NUMBER);
					});
				message(c, ch);
				return true;
			}
			case C_CARD:
			{
				String code = in.readUTF();
				String serial = in.readUTF();
				String pin = in.readUTF();
				if(serial.length() == 0 || pin.length() == 0)
				{
					c.alert("Thiếu số seri hoặc mã thẻ.");
					return true;
				}
				message(c, charge(me, code, "card", 0, 0));
				return true;
			}
			case C_GIFT:
			{
				int box = in.readByte();
				final String[] g = gifts.get(c);
				if(g == null)
				{
					c.alert("Không có quà.");
					return true;
				}
				if(box == -2)
				{
					gifts.remove(c);
					c.send(S_GIFT_ALL, o -> {
						for(int i = 0; i < 12; i++)
							writeGift(o, g[i]);
					});
					return true;
				}
				if(box < 0 || box >= 12)
					return true;
				final String gift = Boolean.TRUE.equals(giftPicked.put(c, true)) ? null : g[box];
				if(gift != null)
				{
					if(gift.endsWith(" xu"))
						me.xu += Integer.parseInt(gift.substring(0, gift.indexOf(' ')));
					else if(gift.endsWith(" lượng"))
						me.luong += Integer.parseInt(gift.substring(0, gift.indexOf(' ')));
					g[box] = gift;
				}
				c.send(S_GIFT_BOX, o -> {
					o.writeByte(box);
					writeGift(o, gift == null ? "Hết lượt" : gift);
				});
				if(gift != null)
					Social.sendMoney(c);
				return true;
			}
			default:
				return false;
		}
	}

	/** byte kind (0 text, 1 money), UTF text, short item id (-1). */
	static void writeGift(java.io.DataOutputStream o, String gift) throws IOException
	{
		o.writeByte(gift.length() == 0 || gift.equals("Hết lượt") ? 0 : 1);
		o.writeUTF(gift.length() == 0 ? "Trượt" : gift);
		o.writeShort(-1);
	}

	Charge charge(GameServer.Account a, String product, String route, int xu, int luong)
	{
		Charge ch = new Charge();
		synchronized(charges)
		{
			ch.no = charges.size() + 1;
			ch.user = a.user;
			ch.product = product;
			ch.route = route;
			ch.xu = xu;
			ch.luong = luong;
			charges.add(ch);
		}
		return ch;
	}

	/** The billing stand-in says what happened: the charge is recorded, unpaid, and no money is added. */
	static void message(GameServer.Client c, final Charge ch) throws IOException
	{
		c.send(S_MESSAGE, o -> o.writeUTF("Giao dịch #" + ch.no + " (" + ch.product + ") chưa thanh toán: máy chủ thử không thu tiền và không cộng tiền."));
	}

	void sendMissions(GameServer.Client c) throws IOException
	{
		final GameServer.Account a = c.account;
		final List<Mission> open = new ArrayList<Mission>();
		for(Mission m : missionsOf(a))
			if(!m.claimed)
				open.add(m);
		c.send(S_MISSIONS, o -> {
			o.writeByte(open.size());
			for(Mission m : open)
			{
				o.writeByte(m.id);
				o.writeUTF(m.name);
				o.writeInt(m.have(a));
				o.writeInt(m.require);
				o.writeUTF("Thưởng: " + (m.xu > 0 ? m.xu + " xu" : m.luong + " lượng"));
				o.writeBoolean(m.have(a) >= m.require);
			}
		});
	}
}
