// Stand-in game server (not part of the app): fight extras: training, items, the special item, leaving the fight,
// bosses. It sees each message before the other parts and takes only what is its own; the fight itself is Fight's.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Training (-6): the server picks the practice map and sends it (S_TRAINING_MAP); once the client has its
 * blocks (59) the practice fight starts (S_TRAINING_START: me in slot 0, an enemy in slot 1). A practice shot
 * (84) is answered with its path over the server's own copy of the practice ground, then my turn again with a
 * new wind; the end (58) is answered with S_TRAINING_END.
 */
final class FightExtras implements GameServer.Area
{
	// client -> server
	static final int C_TRAINING = -6, C_SHOOT = 22, C_SKIP = 49, C_LEAVE = 55, C_USE_ITEM = 57, C_END_TRAINING = 58,
			C_MAP_READY = 59, C_TRAINING_SHOOT = 84;
	// server -> client (MessageHandler.S_*)
	static final int S_TURN = 42, S_SHOOT = 44, S_TRAINING_MAP = 60, S_TRAINING_START = 61, S_TRAINING_END = 62,
			S_USE_ITEM = 63, S_SPECIAL = 64, S_FIGHT_LEFT = 65, S_BOSS = 66;

	/** The health item heals this share (percent) of the full HP; each shot fills this much of the special gauge. */
	static final int HEAL = 30, GAUGE_STEP = 50, SPECIAL_ITEM = 100;

	/** The practice map, the turn time shown, and where the two stand. */
	static final byte TRAINING_MAP = 0, TRAINING_TIME = 30;
	static final int TRAINING_X = 80, ENEMY_X = 300;

	/** One client's practice fight: its ground, and whether it has started. */
	static final class Training
	{
		Fight.Battle battle;
		boolean started;
	}

	/** The stand-in's bosses in a boss room: kind (the client's Boss gunId), name, HP, and the bullet each fires. */
	static final byte[] BOSS_KINDS = { 12, 11 };
	static final String[] BOSS_NAMES = { "Boss lớn", "Boss nhỏ" };
	static final byte[] BOSS_BULLETS = { 34, 33 };
	static final int BOSS_HP = 600;

	/** What a fighter has besides the fight's own: an item used this turn, and the special gauge. */
	static final class Extra
	{
		boolean itemUsed;
		int gauge;
	}

	final GameServer server;
	final Map<Fight.Fighter, Extra> extras = new ConcurrentHashMap<Fight.Fighter, Extra>();
	final Map<GameServer.Client, Training> trainings = new ConcurrentHashMap<GameServer.Client, Training>();

	FightExtras(GameServer server)
	{
		this.server = server;
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		if(c.account == null)
			return false;
		switch(cmd)
		{
			case C_TRAINING:
				startTraining(c);
				return true;
			case C_MAP_READY:
			{
				Training t = trainings.get(c);
				if(t == null || t.started)
				{
					// a boss room: the client's fighters in the bosses' slots become its bosses; then the fight's turns
					sendBosses(c);
					return false;
				}
				in.readByte();
				t.started = true;
				sendTrainingStart(c, t);
				return true;
			}
			case C_TRAINING_SHOOT:
			{
				Training t = trainings.get(c);
				if(t == null || !t.started)
					return true;
				byte bull = in.readByte();
				short x = in.readShort(), y = in.readShort(), angle = in.readShort();
				byte force = in.readByte();
				byte force2 = bull == 17 || bull == 19 ? in.readByte() : 0;
				byte nShoot = in.readByte();
				trainingShot(c, t, bull, x, y, angle, force, force2, nShoot);
				return true;
			}
			case C_END_TRAINING:
				in.readByte();
				if(trainings.remove(c) != null)
					c.send(S_TRAINING_END, o -> {
					});
				return true;
			case C_USE_ITEM:
				useItem(c, in.readByte());
				return true;
			case C_SHOOT:
			case C_SKIP:
				endTurn(c, cmd == C_SHOOT);
				return false;
			case C_LEAVE:
				// the fight takes the fighter out; then the client is told it is out
				server.fight.handle(c, cmd, in);
				c.send(S_FIGHT_LEFT, o -> {
				});
				return true;
			default:
				return false;
		}
	}

	/** The bosses take the free slots of the side facing the players (called by the fight's start). */
	static void addBosses(Fight.Battle b, int team)
	{
		int k = 0;
		for(int s = team; s < Lobby.SLOTS && k < BOSS_KINDS.length; s += 2)
			if(b.fighters[s] == null)
			{
				Fight.Fighter f = new Fight.Fighter();
				f.slot = s;
				f.iddb = -200 - s;
				f.name = BOSS_NAMES[k];
				f.level = 1;
				f.boss = BOSS_KINDS[k++];
				f.hp = BOSS_HP;
				b.fighters[s] = f;
			}
	}

	static byte bossBullet(byte kind)
	{
		for(int i = 0; i < BOSS_KINDS.length; i++)
			if(BOSS_KINDS[i] == kind)
				return BOSS_BULLETS[i];
		return 0;
	}

	void sendBosses(GameServer.Client c) throws IOException
	{
		Fight.Battle b = server.fight.battleOf(c);
		if(b == null || b.started)
			return;
		final List<Fight.Fighter> bosses = new ArrayList<Fight.Fighter>();
		for(Fight.Fighter f : b.list())
			if(f.boss != 0)
				bosses.add(f);
		if(!bosses.isEmpty())
			c.send(S_BOSS, o -> {
				o.writeByte(bosses.size());
				for(Fight.Fighter f : bosses)
				{
					o.writeByte(f.slot);
					o.writeByte(f.boss);
					o.writeShort(f.hp);
				}
			});
	}

	Shop shop()
	{
		for(GameServer.Area a : server.areas)
			if(a instanceof Shop)
				return (Shop) a;
		return null;
	}

	Extra extra(Fight.Fighter f)
	{
		Extra e = extras.get(f);
		if(e == null)
			extras.put(f, e = new Extra());
		return e;
	}

	/**
	 * An item, on the fighter's own turn, once a turn, while the player has one: the fight hears of it (the echo
	 * applies it on every screen). The health item (0) heals; the special item needs a full gauge, which it empties.
	 */
	void useItem(GameServer.Client c, final byte id) throws IOException
	{
		Fight.Battle b = server.fight.battleOf(c);
		if(b == null)
			return;
		synchronized(b)
		{
			final Fight.Fighter f = Fight.fighterOf(b, c);
			Extra e = extra(f);
			Shop.Gear g = f.account == null ? null : shop().gear(f.account);
			if(f.slot != b.turn || b.over || !f.alive() || e.itemUsed
					|| id == SPECIAL_ITEM && e.gauge < 100 || id < 0 || id > SPECIAL_ITEM)
				return;
			// the items bought (2 and up) are counted: one fewer in the shop
			if(g != null && id >= 2 && id < Shop.N_ITEMS)
			{
				if(g.itemNum[id] <= 0)
					return;
				g.itemNum[id]--;
			}
			e.itemUsed = true;
			b.send(S_USE_ITEM, o -> {
				o.writeByte(f.slot);
				o.writeByte(id);
			});
			if(id == SPECIAL_ITEM)
			{
				e.gauge = 0;
				sendGauge(c, f, e);
			}
			if(id == 0 && f.hp < Fight.HP)
			{
				f.hp = Math.min(Fight.HP, f.hp + Fight.HP * HEAL / 100);
				server.fight.sendHp(b, f);
			}
		}
	}

	/** The fighter's turn ends (a shot or a skip): a new item next turn; a shot fills the special gauge. */
	void endTurn(GameServer.Client c, boolean shot) throws IOException
	{
		Fight.Battle b = server.fight.battleOf(c);
		if(b == null)
			return;
		synchronized(b)
		{
			Fight.Fighter f = Fight.fighterOf(b, c);
			if(f.slot != b.turn || b.over)
				return;
			Extra e = extra(f);
			e.itemUsed = false;
			if(shot && e.gauge < 100)
			{
				e.gauge = Math.min(100, e.gauge + GAUGE_STEP);
				sendGauge(c, f, e);
			}
		}
	}

	/** The special gauge of my fighter: percent, and whether the special item is there to use. */
	void sendGauge(GameServer.Client c, final Fight.Fighter f, final Extra e) throws IOException
	{
		c.send(S_SPECIAL, o -> {
			o.writeByte(f.slot);
			o.writeByte(e.gauge);
			o.writeBoolean(e.gauge >= 100);
		});
	}

	/** The practice ground: the practice map, as the fight builds a room's ground. */
	void startTraining(GameServer.Client c) throws IOException
	{
		Lobby.Room room = new Lobby.Room(0, 0, (byte) 0);
		room.map = TRAINING_MAP;
		Training t = new Training();
		t.battle = server.fight.new Battle(room);
		Fight.Fighter me = new Fight.Fighter();
		me.slot = 0;
		me.client = c;
		me.x = TRAINING_X;
		Fight.Fighter enemy = new Fight.Fighter();
		enemy.slot = 1;
		enemy.x = Math.min(ENEMY_X, t.battle.w - TRAINING_X);
		for(Fight.Fighter f : new Fight.Fighter[] { me, enemy })
		{
			f.y = t.battle.ground(f.x, 0);
			t.battle.fighters[f.slot] = f;
		}
		trainings.put(c, t);
		c.send(S_TRAINING_MAP, o -> {
			o.writeByte(TRAINING_MAP);
			o.writeByte(0); // block ids without collision: none
		});
	}

	/** My slot, the turn time, then slots, x and y of both, and my five equipment values for both. */
	void sendTrainingStart(GameServer.Client c, Training t) throws IOException
	{
		final Fight.Fighter[] fs = { t.battle.fighters[0], t.battle.fighters[1] };
		final short[] equip = c.account.equip[c.account.nvUser];
		c.send(S_TRAINING_START, o -> {
			o.writeByte(0);
			o.writeByte(TRAINING_TIME);
			o.writeByte(fs.length);
			for(Fight.Fighter f : fs)
			{
				o.writeShort(f.slot);
				o.writeShort(f.x);
				o.writeShort(f.y);
			}
			for(int i = 0; i < 5; i++)
				o.writeShort(equip[i]);
		});
		sendTurn(c, t.battle, 0);
	}

	/** A practice shot: its paths (as the fight sends a shot), the ground carved, then my turn again. */
	void trainingShot(GameServer.Client c, Training t, final byte bull, final short x, final short y,
			final short angle, int force, final byte force2, final byte nShoot) throws IOException
	{
		final Fight.Battle b = t.battle;
		Fight.Fighter me = b.fighters[0];
		me.x = x;
		me.y = y;
		final List<List<int[]>> paths = new ArrayList<List<int[]>>();
		for(int s = 0; s < Math.max(1, (int) nShoot); s++)
			for(int d : Fight.rows(bull))
				paths.add(Fight.path(b, bull, x, y, angle + d, force));
		c.send(S_SHOOT, Fight.shot(0, bull, x, y, angle, nShoot, force2, paths));
		for(List<int[]> p : paths)
		{
			int[] end = p.get(p.size() - 1);
			if(end[0] >= -100 && end[0] <= b.w + 100 && end[1] <= b.h + 100)
				b.carve(end[0], end[1], bull);
		}
		sendTurn(c, b, 0);
	}

	/** The turn to a slot, with a new wind (as the fight's next turn). */
	void sendTurn(GameServer.Client c, final Fight.Battle b, final int slot) throws IOException
	{
		b.turn = slot;
		b.windX = server.fight.random.nextInt(41) - 20;
		b.windY = server.fight.random.nextInt(11) - 5;
		c.send(S_TURN, o -> {
			o.writeByte(slot);
			o.writeByte(b.windX);
			o.writeByte(b.windY);
		});
	}
}
