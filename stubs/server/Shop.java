// Stand-in game server (not part of the app): shops, equipment, upgrade points, coffer.
// Each player's fight-item counts, bag, worn items and points are kept per Account (in gear);
// money is the Account's xu/luong.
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
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Shop implements GameServer.Area
{
	// client -> server
	static final int C_COMBINE = 43, C_COFFER = 44, C_SHOP_EQUIP = 45, C_IMAGE = 46, C_USE_MATERIAL = 47, C_USE_ITEM = 48,
			C_RENEW = 50, C_BUY_ITEM = 62, C_BUY_SPECIAL = 63, C_BUY_CLAN = 64, C_POINTS = 98;
	// server -> client (MessageHandler.S_*)
	static final int S_MONEY = 80, S_ITEMS = 81, S_ITEM_NUM = 82, S_SPECIAL_ITEMS = 83, S_CLAN_ITEMS = 84, S_EQUIP_SHOP = 85,
			S_BAG = 86, S_IMAGE = 87, S_BAG_ADD = 88, S_BAG_REMOVE = 89, S_COMBINE_CONFIRM = 90, S_COFFER_CONFIRM = 91,
			S_COFFER_OPEN = 92, S_EQUIPPED = 93, S_RENEWED = 94, S_POINTS = 95;

	static final String NOT_ENOUGH_MONEY = "Bạn không đủ tiền.";
	static final int N_ITEMS = 16, RENEW_XU = 100;
	static final String[] ITEM_NAMES = { "Di chuyển", "Máu nhỏ", "Máu lớn", "Tàng hình", "Đạn đôi", "Tên lửa", "Khiên", "Trói",
			"Gió", "Bom khói", "Đào đất", "Dịch chuyển", "Máu đội", "Bom nguyên tử", "Sấm sét", "Hồi sinh" };
	static final String[] CLASS_NAMES = { "Súng", "Mũ", "Áo", "Kính", "Cánh" };
	/** Materials: id = index. A detail starting with "Sử dụng" is used through the server. */
	static final String[][] MATERIALS = { { "Rương đồ", "Sử dụng: mở rương đồ để cất trang bị." },
			{ "Túi xu", "Sử dụng: nhận 500 xu." }, { "Đá xanh", "Nguyên liệu: 5 Đá xanh kết hợp thành 1 Đá đỏ." },
			{ "Đá đỏ", "Nguyên liệu quý." } };
	/** Special and clan items: name, detail, price in xu, price in luong (-1 = not sold for it). */
	static final Object[][] SPECIAL = { { "Bùa kinh nghiệm", "Gấp đôi kinh nghiệm trong 1 ngày.", 1000, 10 },
			{ "Thẻ đổi tên", "Đổi tên nhân vật.", -1, 50 }, { "Loa", "Gửi một thông báo tới mọi người.", 200, -1 } };
	static final Object[][] CLAN = { { "Cờ biệt đội", "Cắm cờ của biệt đội trong trận.", 5000, 50 },
			{ "Quỹ nhỏ", "Thêm 1 ngày kinh nghiệm đôi cho cả đội.", -1, 100 } };

	/** One thing in a bag: a piece of equipment (by dbKey) or a stack of a material (by id). */
	static final class Item
	{
		int dbKey, qty = 1, exDate;
		boolean material;
		short id;
		byte nv, cls;
	}

	/** What the server keeps of a player besides the Account. */
	static final class Gear
	{
		int[] itemNum = new int[N_ITEMS];
		int[] special = new int[SPECIAL.length], clan = new int[CLAN.length];
		List<Item> bag = new ArrayList<Item>();
		List<Item> coffer = new ArrayList<Item>();
		int[][] worn = new int[10][5];
		short[] abilityAdd = new short[5];
		int nextKey = 1000;
		boolean cofferOpen;
		/** the items and quantities of the combine or coffer send awaiting its confirmation */
		List<Item> pending = new ArrayList<Item>();
		List<Integer> pendingQty = new ArrayList<Integer>();
	}

	final GameServer server;
	final Map<GameServer.Account, Gear> gear = Collections.synchronizedMap(new IdentityHashMap<GameServer.Account, Gear>());

	Shop(GameServer server)
	{
		this.server = server;
	}

	/** A new player: fight items 2..15 once each; per character piece 0 of each slot worn, a second gun and an expired wing; some materials. */
	Gear gear(GameServer.Account a)
	{
		synchronized(gear)
		{
			Gear g = gear.get(a);
			if(g != null)
				return g;
			g = new Gear();
			for(int i = 2; i < N_ITEMS; i++)
				g.itemNum[i] = 1;
			for(int nv = 0; nv < 10; nv++)
			{
				for(int c = 0; c < 5; c++)
					g.worn[nv][c] = addEquip(g, nv, c, 0, 30).dbKey;
				addEquip(g, nv, 0, 1, 30);
				addEquip(g, nv, 4, 1, 0);
			}
			addMaterial(g, 0, 1);
			addMaterial(g, 1, 2);
			addMaterial(g, 2, 7);
			gear.put(a, g);
			return g;
		}
	}

	static Item addEquip(Gear g, int nv, int cls, int id, int exDate)
	{
		Item it = new Item();
		it.dbKey = g.nextKey++;
		it.nv = (byte) nv;
		it.cls = (byte) cls;
		it.id = (short) id;
		it.exDate = exDate;
		g.bag.add(it);
		return it;
	}

	/** Adds to the stack of that material (made if missing) and returns it. */
	static Item addMaterial(Gear g, int id, int qty)
	{
		for(Item it : g.bag)
			if(it.material && it.id == id)
			{
				it.qty += qty;
				return it;
			}
		Item it = new Item();
		it.material = true;
		it.id = (short) id;
		it.qty = qty;
		it.dbKey = g.nextKey++;
		g.bag.add(it);
		return it;
	}

	static String equipName(Item it)
	{
		return CLASS_NAMES[it.cls] + " " + (it.id + 1);
	}

	/** The level a piece needs: as in the equipment data (GameData.equipment). */
	static int lvRequire(int id)
	{
		return id * 5;
	}

	/** The 10 attribute bytes of piece id, as in the equipment data. */
	static void writeAttributes(DataOutputStream o, int id) throws IOException
	{
		for(int a = 0; a < 10; a++)
			o.writeByte(a < 5 ? id * (a + 1) : id);
	}

	public void loggedIn(GameServer.Client c) throws IOException
	{
		final GameServer.Account a = c.account;
		final Gear g = gear(a);
		sendPoints(c, a, g);
		c.send(S_ITEMS, o -> {
			o.writeByte(N_ITEMS);
			for(int i = 0; i < N_ITEMS; i++)
			{
				o.writeUTF(ITEM_NAMES[i]);
				o.writeUTF(i < 2 ? "Luôn có sẵn." : "Vật phẩm dùng trong trận.");
				o.writeInt(itemPrice(i, 0));
				o.writeInt(itemPrice(i, 1));
				o.writeInt(g.itemNum[i]);
				o.writeBoolean(i < 2);
				o.writeBoolean(false);
				o.writeByte(i < 2 ? 8 : 2);
			}
		});
		sendShopItems(c, S_SPECIAL_ITEMS, SPECIAL);
		sendShopItems(c, S_CLAN_ITEMS, CLAN);
		c.send(S_EQUIP_SHOP, o -> {
			o.writeShort(10 * 5 * 2);
			for(int nv = 0; nv < 10; nv++)
				for(int cls = 0; cls < 5; cls++)
					for(int id = 0; id < 2; id++)
					{
						o.writeByte(nv);
						o.writeByte(cls);
						o.writeShort(id);
						o.writeUTF(CLASS_NAMES[cls] + " " + (id + 1));
						o.writeInt(shopPrice(id, 0));
						o.writeInt(shopPrice(id, 1));
						o.writeShort(30);
						writeAttributes(o, id);
					}
		});
		c.send(S_BAG, o -> {
			synchronized(g)
			{
				o.writeShort(g.bag.size());
				for(Item it : g.bag)
					writeItem(o, g, it);
			}
		});
	}

	/** Fight item i in currency 0 xu / 1 luong: items 0 and 1 are not sold; even items only for xu. */
	static int itemPrice(int i, int currency)
	{
		if(i < 2)
			return -1;
		return currency == 0 ? 50 * i : (i % 2 == 0 ? -1 : i);
	}

	/** Equipment shop price of piece id: piece 0 only for xu. */
	static int shopPrice(int id, int currency)
	{
		return currency == 0 ? (id == 0 ? 500 : 2000) : (id == 0 ? -1 : 20);
	}

	void sendShopItems(GameServer.Client c, int cmd, final Object[][] items) throws IOException
	{
		c.send(cmd, o -> {
			o.writeByte(items.length);
			for(int i = 0; i < items.length; i++)
			{
				o.writeShort(i);
				o.writeUTF((String) items[i][0]);
				o.writeUTF((String) items[i][1]);
				o.writeInt((Integer) items[i][2]);
				o.writeInt((Integer) items[i][3]);
				byte[] icon = icon(16, Color.getHSBColor(0.1f + 0.3f * i, 0.7f, 0.9f), cmd == S_CLAN_ITEMS);
				o.writeShort(icon.length);
				o.write(icon);
			}
		});
	}

	/** Bag entry: int dbKey, boolean material, short id, UTF name, UTF detail, short quantity, then for equipment byte character, byte slot, short days left, byte vip, byte empty sockets, boolean worn, 10 attribute bytes. */
	static void writeItem(DataOutputStream o, Gear g, Item it) throws IOException
	{
		o.writeInt(it.dbKey);
		o.writeBoolean(it.material);
		o.writeShort(it.id);
		o.writeUTF(it.material ? MATERIALS[it.id][0] : equipName(it));
		o.writeUTF(it.material ? MATERIALS[it.id][1] : "");
		o.writeShort(it.qty);
		if(!it.material)
		{
			o.writeByte(it.nv);
			o.writeByte(it.cls);
			o.writeShort(it.exDate);
			o.writeByte(0);
			o.writeByte(3);
			o.writeBoolean(g.worn[it.nv][it.cls] == it.dbKey);
			writeAttributes(o, it.id);
		}
	}

	static void sendMoney(GameServer.Client c, final GameServer.Account a) throws IOException
	{
		c.send(S_MONEY, o -> {
			o.writeInt(a.xu);
			o.writeInt(a.luong);
		});
	}

	static void sendPoints(GameServer.Client c, final GameServer.Account a, final Gear g) throws IOException
	{
		c.send(S_POINTS, o -> {
			o.writeShort(a.point);
			for(int i = 0; i < 5; i++)
				o.writeShort(g.abilityAdd[i]);
		});
	}

	/** Takes price x n from the account in that currency; false (and the alert) when short of it. */
	static boolean pay(GameServer.Client c, GameServer.Account a, int currency, int price, int n) throws IOException
	{
		long cost = (long) price * n;
		if(price < 0 || n <= 0)
		{
			c.alert("Không bán theo cách này.");
			return false;
		}
		if((currency == 0 ? a.xu : a.luong) < cost)
		{
			c.alert(NOT_ENOUGH_MONEY);
			return false;
		}
		if(currency == 0)
			a.xu -= cost;
		else
			a.luong -= cost;
		sendMoney(c, a);
		return true;
	}

	static void remove(GameServer.Client c, Gear g, final Item it, final int qty) throws IOException
	{
		it.qty -= qty;
		if(it.qty <= 0)
			g.bag.remove(it);
		c.send(S_BAG_REMOVE, o -> {
			o.writeInt(it.material ? it.id : it.dbKey);
			o.writeShort(qty);
		});
	}

	static void add(GameServer.Client c, final Gear g, final Item it, final int qty) throws IOException
	{
		c.send(S_BAG_ADD, o -> {
			int all = it.qty;
			it.qty = qty;
			writeItem(o, g, it);
			it.qty = all;
		});
	}

	/** Equipment by dbKey, materials by id (as the client sends them). */
	static Item find(Gear g, int key)
	{
		for(Item it : g.bag)
			if(it.material ? it.id == key : it.dbKey == key)
				return it;
		return null;
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		GameServer.Account a = c.account;
		if(a == null)
			return false;
		Gear g = gear(a);
		synchronized(g)
		{
			switch(cmd)
			{
				case C_BUY_ITEM:
				{
					int currency = in.readByte(), id = in.readByte(), n = in.readByte();
					if(id < 0 || id >= N_ITEMS || !pay(c, a, currency, itemPrice(id, currency), n))
						return true;
					final int num = g.itemNum[id] += n;
					final int fid = id;
					c.send(S_ITEM_NUM, o -> {
						o.writeByte(fid);
						o.writeInt(num);
					});
					c.alert("Mua thành công " + n + " " + ITEM_NAMES[id] + ".");
					return true;
				}
				case C_BUY_SPECIAL:
				{
					int currency = in.readByte(), id = in.readShort(), n = in.readByte();
					if(id < 0 || id >= SPECIAL.length || !pay(c, a, currency, (Integer) SPECIAL[id][2 + currency], n))
						return true;
					g.special[id] += n;
					c.alert("Mua thành công. Bạn có " + g.special[id] + " " + SPECIAL[id][0] + ".");
					return true;
				}
				case C_BUY_CLAN:
				{
					int currency = in.readByte(), id = in.readByte();
					if(a.clanId <= 0)
					{
						c.alert("Bạn chưa gia nhập biệt đội.");
						return true;
					}
					if(id < 0 || id >= CLAN.length || !pay(c, a, currency, (Integer) CLAN[id][2 + currency], 1))
						return true;
					g.clan[id]++;
					c.alert("Biệt đội đã có " + CLAN[id][0] + ".");
					return true;
				}
				case C_SHOP_EQUIP:
				{
					in.readByte();
					for(int i = in.readByte(); i > 0; i--)
						in.readInt();
					int index = in.readShort(), currency = in.readByte();
					if(index < 0 || index >= 100)
						return true;
					int nv = index / 10, cls = index / 2 % 5, id = index % 2;
					if(!pay(c, a, currency, shopPrice(id, currency), 1))
						return true;
					Item it = addEquip(g, nv, cls, id, 30);
					add(c, g, it, 1);
					c.alert("Mua thành công " + equipName(it) + ".");
					return true;
				}
				case C_IMAGE:
				{
					in.mark(16);
					final int type = in.readByte();
					if(type != 0 && type != 1)
					{
						in.reset();
						return false;
					}
					final int id = in.readInt();
					final byte[] png = type == 0 ? icon(16, Color.getHSBColor(id / 5f, 0.8f, 0.9f), id == 0) : bigImage(id);
					c.send(S_IMAGE, o -> {
						o.writeByte(type);
						o.writeInt(id);
						o.writeShort(png.length);
						o.write(png);
					});
					return true;
				}
				case C_USE_MATERIAL:
				{
					int id = in.readByte(), n = in.readByte();
					Item it = find(g, id);
					if(it == null || !it.material || it.qty < n || n <= 0)
						c.alert("Bạn không có vật phẩm này.");
					else if(id == 0)
					{
						g.cofferOpen = true;
						c.send(S_COFFER_OPEN, o -> {
						});
					}
					else if(id == 1)
					{
						remove(c, g, it, n);
						a.xu += 500 * n;
						sendMoney(c, a);
						c.alert("Bạn nhận được " + (500 * n) + " xu.");
					}
					else
						c.alert("Không dùng được vật phẩm này.");
					return true;
				}
				case C_USE_ITEM:
				{
					int action = in.readByte(), key = in.readInt();
					final Item it = find(g, key);
					if(action != 1 || it == null || it.material)
						return true;
					if(lvRequire(it.id) > a.level)
					{
						c.alert("Cần đạt cấp " + lvRequire(it.id) + " để dùng trang bị này.");
						return true;
					}
					g.worn[it.nv][it.cls] = it.dbKey;
					a.equip[it.nv][it.cls] = it.id;
					c.send(S_EQUIPPED, o -> {
						o.writeByte(it.nv);
						for(int i = 0; i < 5; i++)
							o.writeShort(a.equip[it.nv][i]);
					});
					return true;
				}
				case C_RENEW:
				{
					in.readByte();
					final Item it = find(g, in.readInt());
					if(it == null || it.material)
						return true;
					if(it.exDate > 0)
						c.alert("Trang bị này còn hạn sử dụng.");
					else if(pay(c, a, 0, RENEW_XU, 1))
					{
						it.exDate = 30;
						c.send(S_RENEWED, o -> {
							o.writeInt(it.dbKey);
							o.writeShort(it.exDate);
						});
						c.alert("Gia hạn thành công " + equipName(it) + " thêm 30 ngày.");
					}
					return true;
				}
				case C_COMBINE:
					combine(c, g, in);
					return true;
				case C_COFFER:
				{
					int mode = in.readByte();
					if(mode != 2 || !g.cofferOpen || g.pending.isEmpty())
						return true;
					for(int i = 0; i < g.pending.size(); i++)
					{
						Item it = g.pending.get(i);
						remove(c, g, it, g.pendingQty.get(i));
						g.coffer.add(it);
					}
					c.alert("Đã gửi " + g.pending.size() + " món vào rương đồ.");
					g.pending.clear();
					g.pendingQty.clear();
					g.cofferOpen = false;
					return true;
				}
				case C_POINTS:
				{
					short[] add = new short[5];
					int sum = 0;
					for(int i = 0; i < 5; i++)
					{
						add[i] = in.readShort();
						sum += add[i];
						if(add[i] < 0)
							sum = Integer.MAX_VALUE / 2;
					}
					if(sum > a.point)
					{
						c.alert("Không đủ điểm nâng cấp.");
						return true;
					}
					for(int i = 0; i < 5; i++)
						g.abilityAdd[i] += add[i];
					a.point -= sum;
					sendPoints(c, a, g);
					return true;
				}
				default:
					return false;
			}
		}
	}

	/** 43: mode 0 names the items and quantities (to combine, or to send to the open coffer) and is answered with a question; mode 1 does the combine. */
	void combine(GameServer.Client c, Gear g, DataInputStream in) throws IOException
	{
		int mode = in.readByte();
		in.readByte();
		int[] ids = new int[in.readByte()];
		for(int i = 0; i < ids.length; i++)
			ids[i] = in.readInt();
		byte[] qty = new byte[in.readByte()];
		in.readFully(qty);
		if(mode == 1)
		{
			if(g.pending.size() != 1 || g.pending.get(0).id != 2 || !g.bag.contains(g.pending.get(0)))
				return;
			remove(c, g, g.pending.get(0), 5);
			add(c, g, addMaterial(g, 3, 1), 1);
			g.pending.clear();
			g.pendingQty.clear();
			c.alert("Kết hợp thành công 1 " + MATERIALS[3][0] + ".");
			return;
		}
		g.pending.clear();
		g.pendingQty.clear();
		for(int i = 0; i < ids.length && i < qty.length; i++)
		{
			Item it = find(g, ids[i]);
			// the coffer screen sends no quantity: the whole stack
			int n = qty[i] <= 0 && g.cofferOpen && it != null ? it.qty : qty[i];
			if(it == null || n <= 0 || n > it.qty)
			{
				g.pending.clear();
				c.alert("Số lượng vượt quá số đang có.");
				return;
			}
			g.pending.add(it);
			g.pendingQty.add(n);
		}
		if(g.pending.isEmpty())
			return;
		if(g.cofferOpen)
		{
			c.send(S_COFFER_CONFIRM, o -> o.writeUTF("Gửi " + g.pending.size() + " món vào rương đồ?"));
			return;
		}
		if(g.pending.size() == 1 && g.pending.get(0).material && g.pending.get(0).id == 2 && g.pendingQty.get(0) == 5)
			c.send(S_COMBINE_CONFIRM, o -> o.writeUTF("Kết hợp 5 " + MATERIALS[2][0] + " thành 1 " + MATERIALS[3][0] + "?"));
		else
		{
			g.pending.clear();
			c.alert("Các vật phẩm này không kết hợp được.");
		}
	}

	/** A square icon; boxed = a square instead of a circle. */
	static byte[] icon(int size, Color color, boolean boxed) throws IOException
	{
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gr = img.createGraphics();
		gr.setColor(color);
		if(boxed)
			gr.fillRect(2, 2, size - 4, size - 4);
		else
			gr.fillOval(2, 2, size - 4, size - 4);
		gr.setColor(Color.DARK_GRAY);
		gr.drawRect(1, 1, size - 3, size - 3);
		gr.dispose();
		return png(img);
	}

	/** NVData.bigImage of a character: piece k of class c is the 24x24 cell (c*24, k*24) (GameData.equipment). */
	static byte[] bigImage(int nv) throws IOException
	{
		BufferedImage img = new BufferedImage(5 * 24, 2 * 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gr = img.createGraphics();
		for(int c = 0; c < 5; c++)
			for(int k = 0; k < 2; k++)
			{
				gr.setColor(Color.getHSBColor(nv / 10f + c / 50f, 0.5f + k * 0.4f, 0.9f));
				gr.fillRoundRect(c * 24 + 4, k * 24 + 4 + c * 2, 16, 10, 4, 4);
				gr.setColor(Color.DARK_GRAY);
				gr.drawRoundRect(c * 24 + 4, k * 24 + 4 + c * 2, 16, 10, 4, 4);
			}
		gr.dispose();
		return png(img);
	}

	static byte[] png(BufferedImage img) throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}
}
