// Stand-in game server (not part of the app): the fight: start, turns, shots, walking, result; items, skips, bosses, training.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

/**
 * The owner's start (20) places the room's players on the room's map and sends the start; once every
 * player's map is loaded (59) the turns go round the slots. A shot (22) is answered with the bullet's path,
 * computed here over the server's own copy of the ground (the map's blocks, carved by each blast with the
 * client's hole masks) with the client's aim-guide physics (per-gun wind share and weight, in hundredths
 * per tick); the players in the blast lose HP by distance, the ground under them is searched, then HP,
 * the next turn with a new wind and at last the result are pushed. A player without a connection (the
 * one the stand-in adds to a room of one, or one a test seats) is played by the stand-in.
 */
public final class Fight implements GameServer.Area
{
	// client -> server
	static final int C_START = 20, C_MOVE = 21, C_SHOOT = 22, C_SHOT_DONE = 23, C_MATERIAL = 46, C_SKIP = 49,
			C_LEAVE = 55, C_MAP_READY = 59, C_BOOMS = 60, C_FALL_OUT = 61;
	// server -> client (MessageHandler.S_*)
	static final int S_START = 40, S_MAP_BLOCK = 41, S_TURN = 42, S_MOVE = 43, S_SHOOT = 44, S_HP = 45, S_RESULT = 46;

	static final int HP = 1000, COUNT_TIME = 30, WIN_BONUS = 50;
	/** How long the stand-in's player thinks before its turn (ms). */
	public int aiDelay = 600;
	/** Block images: BLOCK_W x BLOCK_H world px, one per block id 0..3 (GameData.mapData uses map % 4). */
	static final int BLOCK_W = 100, BLOCK_H = 140;
	/** Hole mask of each bullet id, as MapEntry.getHole picks it; names in the client's hole pack. */
	static final String[] HOLES = { "h32x26", "smallhole", "smallhole", "h36x30", "rocket", "rangehole", "hrangcua",
			"hgrenade", "h14x12", "h55x50" };

	/** One fighter: a room member, or the stand-in's own player. */
	public static final class Fighter
	{
		GameServer.Client client;
		GameServer.Account account;
		public int slot, iddb, hp = HP, x, y;
		byte nv, level;
		String name;
		short[] equip = new short[5];
		boolean mapReady;
		/** a boss of the stand-in (FightExtras): its kind, the client's Boss gunId; 0 for a player */
		byte boss;

		int team()
		{
			return slot % 2;
		}

		boolean alive()
		{
			return hp > 0;
		}
	}

	/** The fight of one waiting room. */
	public final class Battle
	{
		final Lobby.Room room;
		final byte map;
		int w, h;
		/** solid[x][y] over 0..w-1, 0..h+199 */
		boolean[][] solid;
		public final Fighter[] fighters = new Fighter[Lobby.SLOTS];
		public int turn = -1, windX, windY;
		public boolean started, over;
		/** where the last blast was */
		public int[] lastImpact;

		Battle(Lobby.Room room) throws IOException
		{
			this.room = room;
			this.map = room.map;
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(GameData.mapData(map)));
			w = d.readShort();
			h = d.readShort();
			solid = new boolean[w][h + 200];
			for(int n = d.readByte(); n > 0; n--)
			{
				BufferedImage b = block(d.readByte());
				int bx = d.readShort(), by = d.readShort();
				for(int x = 0; x < b.getWidth(); x++)
					for(int y = 0; y < b.getHeight(); y++)
						if((b.getRGB(x, y) >>> 24) != 0 && in(bx + x, by + y))
							solid[bx + x][by + y] = true;
			}
		}

		boolean in(int x, int y)
		{
			return x >= 0 && x < w && y >= 0 && y < h + 200;
		}

		public boolean solid(int x, int y)
		{
			return in(x, y) && solid[x][y];
		}

		/** The first solid pixel at or below y in column x, or -1. */
		int ground(int x, int y)
		{
			for(int yy = Math.max(y, 0); yy < h + 200; yy++)
				if(solid(x, yy))
					return yy;
			return -1;
		}

		List<Fighter> list()
		{
			List<Fighter> l = new ArrayList<Fighter>();
			for(Fighter f : fighters)
				if(f != null)
					l.add(f);
			return l;
		}

		void send(int cmd, GameServer.Writer wr) throws IOException
		{
			for(Fighter f : list())
				if(f.client != null)
					f.client.send(cmd, wr);
		}

		/** Clears the ground the client clears: the black pixels of the bullet's hole mask, centred on (x, y). */
		void carve(int x, int y, int bullId)
		{
			BufferedImage m = holes.get(HOLES[hole(bullId)]);
			int sx = x - m.getWidth() / 2, sy = y - m.getHeight() / 2;
			for(int cx = 0; cx < m.getWidth(); cx++)
				for(int cy = 0; cy < m.getHeight(); cy++)
					if(m.getRGB(cx, cy) == 0xFF000000 && in(sx + cx, sy + cy))
						solid[sx + cx][sy + cy] = false;
		}
	}

	final GameServer server;
	final Map<Lobby.Room, Battle> battles = new HashMap<Lobby.Room, Battle>();
	final Map<Integer, byte[]> blockPng = new HashMap<Integer, byte[]>();
	final Map<String, BufferedImage> holes = new HashMap<String, BufferedImage>();
	final Random random = new Random();
	final Timer timer = new Timer("Fight-ai", true);

	Fight(GameServer server)
	{
		this.server = server;
		// the client's own hole masks (assets/pack/hole.pack: short n; n x (UTF name, int len, PNG))
		try
		{
			File f = new File(System.getProperty("server.holes", "src/main/assets/pack/hole.pack"));
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(f.toPath())));
			for(int n = d.readShort(); n > 0; n--)
			{
				String name = d.readUTF();
				byte[] png = new byte[d.readInt()];
				d.readFully(png);
				holes.put(name, ImageIO.read(new ByteArrayInputStream(png)));
			}
		}
		catch(IOException e)
		{
			GameServer.log("fight: no hole masks: " + e);
		}
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		switch(cmd)
		{
			case C_MATERIAL:
			{
				// type 2 is a map block; the other types are not the fight's
				in.mark(16);
				if(in.readByte() != 2)
				{
					in.reset();
					return false;
				}
				final int id = in.readInt();
				final byte[] png = blockPng(id);
				c.send(S_MAP_BLOCK, o -> {
					o.writeInt(id);
					o.writeInt(png.length);
					o.write(png);
				});
				return true;
			}
			case C_START:
				start(c);
				return true;
			case C_MAP_READY:
			{
				in.readByte();
				Battle b = battleOf(c);
				if(b != null)
					synchronized(b)
					{
						fighterOf(b, c).mapReady = true;
						startWhenReady(b);
					}
				return true;
			}
			case C_MOVE:
			{
				final short x = in.readShort(), y = in.readShort();
				Battle b = battleOf(c);
				if(b != null)
					synchronized(b)
					{
						final Fighter f = fighterOf(b, c);
						if(f.slot != b.turn || b.over)
							return true;
						f.x = x;
						f.y = y;
						for(Fighter o : b.list())
							if(o != f && o.client != null)
								o.client.send(S_MOVE, w -> {
									w.writeByte(f.slot);
									w.writeShort(x);
									w.writeShort(y);
								});
					}
				return true;
			}
			case C_SHOOT:
			{
				byte bull = in.readByte();
				short x = in.readShort(), y = in.readShort(), angle = in.readShort();
				byte force = in.readByte();
				byte force2 = bull == 17 || bull == 19 ? in.readByte() : 0;
				byte nShoot = in.readByte();
				Battle b = battleOf(c);
				if(b != null)
					synchronized(b)
					{
						Fighter f = fighterOf(b, c);
						if(f.slot == b.turn && !b.over && f.alive())
							shoot(b, f, bull, x, y, angle, force, force2, nShoot);
					}
				return true;
			}
			case C_SKIP:
			{
				Battle b = battleOf(c);
				if(b != null)
					synchronized(b)
					{
						if(fighterOf(b, c).slot == b.turn && !b.over)
							nextTurn(b);
					}
				return true;
			}
			case C_FALL_OUT:
			case C_LEAVE:
			{
				// out of the map, or gone: the fighter is dead
				Battle b = battleOf(c);
				if(b != null)
					synchronized(b)
					{
						Fighter f = fighterOf(b, c);
						if(f == null) // it left while this waited (its leave and its drop)
							return true;
						if(f.alive() && !b.over)
						{
							f.hp = 0;
							sendHp(b, f);
							if(!checkOver(b) && f.slot == b.turn)
								nextTurn(b);
						}
						if(cmd == C_LEAVE)
						{
							f.client = null;
							if(!b.over)
								startWhenReady(b);
						}
					}
				return true;
			}
			case C_SHOT_DONE:
			case C_BOOMS:
				// the client's end of a shot: the stand-in has sent everything already
				return true;
			default:
				return false;
		}
	}

	/** The first turn, once every player still there has the map. */
	void startWhenReady(Battle b) throws IOException
	{
		for(Fighter f : b.list())
			if(f.client != null && !f.mapReady)
				return;
		if(!b.started)
		{
			b.started = true;
			nextTurn(b);
		}
	}

	/** A closed connection leaves its fight as a player who leaves it. */
	void drop(GameServer.Client c)
	{
		try
		{
			handle(c, C_LEAVE, null);
		}
		catch(IOException e)
		{
		}
	}

	/** The fight of a waiting room, or null. */
	public Battle battleOf(Lobby.Room r)
	{
		synchronized(battles)
		{
			return battles.get(r);
		}
	}

	Battle battleOf(GameServer.Client c)
	{
		synchronized(battles)
		{
			for(Battle b : battles.values())
				if(!b.over)
					for(Fighter f : b.list())
						if(f.client == c)
							return b;
		}
		return null;
	}

	static Fighter fighterOf(Battle b, GameServer.Client c)
	{
		for(Fighter f : b.list())
			if(f.client == c)
				return f;
		return null;
	}

	/** The owner starts: everyone else ready, both sides filled (a room of one gets the stand-in's player). */
	void start(GameServer.Client c) throws IOException
	{
		Lobby.Room r = server.lobby.roomOf(c);
		if(r == null)
			return;
		final Battle b;
		synchronized(server.lobby)
		{
			if(r.owner != c.account.iddb || r.fighting)
				return;
			List<Lobby.Member> ms = r.players();
			boolean[] teams = new boolean[2];
			for(Lobby.Member m : ms)
			{
				if(!m.ready && m.account.iddb != r.owner)
				{
					c.alert("Còn người chơi chưa sẵn sàng.");
					return;
				}
				teams[m.team()] = true;
			}
			if(ms.size() > 1 && !(teams[0] && teams[1]))
			{
				c.alert("Hai đội phải có người chơi.");
				return;
			}
			b = new Battle(r);
			for(Lobby.Member m : ms)
			{
				Fighter f = new Fighter();
				f.client = m.client;
				f.account = m.account;
				f.slot = m.slot;
				f.iddb = m.account.iddb;
				f.name = m.account.user;
				f.nv = m.account.nvUser;
				f.level = m.account.level;
				f.equip = m.account.equip[f.nv].clone();
				b.fighters[f.slot] = f;
			}
			if(r.type == Lobby.BOSS_TYPE)
				FightExtras.addBosses(b, 1 - ms.get(0).team());
			else if(ms.size() == 1)
			{
				// the stand-in's player, on the other side
				Fighter f = new Fighter();
				f.slot = r.freeSlot(1 - ms.get(0).team());
				f.iddb = -100 - f.slot;
				f.name = "Máy";
				f.nv = (byte) random.nextInt(3);
				f.level = 1;
				b.fighters[f.slot] = f;
			}
			r.fighting = true;
		}
		synchronized(b)
		{
			// team 0 from the left, team 1 from the right, 70 apart
			int[] k = new int[2];
			for(Fighter f : b.list())
			{
				int i = k[f.team()]++;
				f.x = f.team() == 0 ? 80 + i * 70 : b.w - 80 - i * 70;
				f.y = b.ground(f.x, 0);
			}
			synchronized(battles)
			{
				battles.put(r, b);
			}
			final List<Fighter> all = b.list();
			for(final Fighter me : all)
				if(me.client != null)
					me.client.send(S_START, o -> {
						o.writeByte(me.slot);
						o.writeByte(b.map);
						o.writeByte(COUNT_TIME);
						o.writeByte(0); // block ids without collision: none
						o.writeByte(all.size());
						for(Fighter f : all)
						{
							o.writeByte(f.slot);
							o.writeInt(f.iddb);
							o.writeUTF(f.name);
							o.writeByte(f.level);
							o.writeByte(f.nv);
							for(int i = 0; i < 5; i++)
								o.writeShort(f.equip[i]);
							o.writeShort(HP);
							o.writeShort(f.x);
							o.writeShort(f.y);
						}
					});
		}
	}

	/** The next living fighter after the current one, in slot order, with a new wind. */
	void nextTurn(final Battle b) throws IOException
	{
		for(int i = 1; i <= Lobby.SLOTS; i++)
		{
			Fighter f = b.fighters[(b.turn + i + Lobby.SLOTS) % Lobby.SLOTS];
			if(f != null && f.alive())
			{
				b.turn = f.slot;
				break;
			}
		}
		b.windX = random.nextInt(41) - 20;
		b.windY = random.nextInt(11) - 5;
		b.send(S_TURN, o -> {
			o.writeByte(b.turn);
			o.writeByte(b.windX);
			o.writeByte(b.windY);
		});
		final Fighter f = b.fighters[b.turn];
		if(f.client == null)
			timer.schedule(new TimerTask()
			{
				public void run()
				{
					try
					{
						synchronized(b)
						{
							if(!b.over && b.turn == f.slot)
								aiTurn(b, f);
						}
					}
					catch(IOException e)
					{
					}
				}
			}, aiDelay);
	}

	/** Wind share (percent) and weight (hundredths of a px per tick) of each bullet, as the client's aim guide. */
	static int[] physics(int bull)
	{
		switch(bull)
		{
			case 1:
				return new int[] { 50, 50 };
			case 2:
				return new int[] { 80, 60 };
			case 9:
				return new int[] { 40, 90 };
			case 10:
				return new int[] { 50, 80 };
			case 11:
				return new int[] { 30, 90 };
			case 19:
				return new int[] { 20, 50 };
			case 21:
				return new int[] { 10, 50 };
			case 17:
				return new int[] { 30, 100 };
			case 49:
				return new int[] { 40, 70 };
			default:
				return new int[] { 80, 100 };
		}
	}

	/** Angle offsets of the path rows of one shot (BulletManager takes this many rows per shot). */
	static int[] rows(int bull)
	{
		switch(bull)
		{
			case 1:
				return new int[] { 0, 0 };
			case 2:
				return new int[] { -5, 0, 5 };
			case 9:
				return new int[] { -6, -2, 2, 6 };
			case 10:
				return new int[] { 0, 0, 0 };
			case 11:
				return new int[] { 0, 0, 0, 0, 0 };
			default:
				return new int[] { 0 };
		}
	}

	static int sin(int deg)
	{
		deg %= 360;
		if(deg < 0)
			deg += 360;
		return (int) Math.round(Math.sin(Math.toRadians(deg)) * 1024);
	}

	static int cos(int deg)
	{
		return sin(deg + 90);
	}

	/**
	 * The bullet's path from a player standing at (px, py): one point a tick from 20 px along the aim and
	 * 12 px above the feet; it ends at the first solid pixel it meets, or at the first point beyond the
	 * map (x outside -100..w+100, y below h+100).
	 */
	public static List<int[]> path(Battle b, int bull, int px, int py, int angle, int force)
	{
		int[] ph = physics(bull);
		if(bull == 49)
			force += 5;
		int x = px + (cos(angle) * 20 >> 10), y = py - 12 - (sin(angle) * 20 >> 10);
		int vx = force * cos(angle) >> 10, vy = -(force * sin(angle) >> 10);
		int wx = b.windX * ph[0] / 100, wy = b.windY * ph[0] / 100;
		int accX = 0, accY = 0, line = 0;
		List<int[]> p = new ArrayList<int[]>();
		p.add(new int[] { x, y });
		for(int tick = 0; tick < 2000; tick++)
		{
			int nx = x + vx, ny = y + vy;
			// the first solid pixel on the way
			int steps = Math.max(Math.abs(vx), Math.abs(vy));
			for(int s = 1; s <= steps; s++)
			{
				int sx = x + vx * s / steps, sy = y + vy * s / steps;
				if(b.solid(sx, sy))
				{
					p.add(new int[] { sx, sy });
					return p;
				}
			}
			x = nx;
			y = ny;
			p.add(new int[] { x, y });
			if(x < -100 || x > b.w + 100 || y > b.h + 100)
				return p;
			accX += wx;
			accY += wy;
			line += ph[1];
			if(Math.abs(accX) >= 100)
			{
				vx += accX / 100;
				accX %= 100;
			}
			if(Math.abs(accY) >= 100)
			{
				vy += accY / 100;
				accY %= 100;
			}
			if(Math.abs(line) >= 100)
			{
				vy += line / 100;
				line %= 100;
			}
		}
		return p;
	}

	/** The S_SHOOT payload: the shooter, the shot, then one path of points per bullet. */
	static GameServer.Writer shot(final int slot, final byte bull, final short x, final short y, final short angle,
			final byte nShoot, final byte force2, final List<List<int[]>> paths)
	{
		return o -> {
			o.writeByte(slot);
			o.writeByte(bull);
			o.writeShort(x);
			o.writeShort(y);
			o.writeShort(angle);
			o.writeByte(0); // power
			o.writeByte(nShoot);
			o.writeByte(force2); // split tick of the two-stage bullets
			o.writeShort(-1000); // no "blocked" point
			o.writeShort(-1000);
			o.writeByte(paths.size());
			for(List<int[]> p : paths)
			{
				o.writeShort(p.size());
				for(int[] pt : p)
				{
					o.writeShort(pt[0]);
					o.writeShort(pt[1]);
				}
			}
		};
	}

	/** A shot: the paths to everyone, then blasts, falls, HP, and the result or the next turn. */
	void shoot(final Battle b, final Fighter f, final byte bull, final short x, final short y, final short angle,
			int force, final byte force2, final byte nShoot) throws IOException
	{
		f.x = x;
		f.y = y;
		final List<List<int[]>> paths = new ArrayList<List<int[]>>();
		for(int s = 0; s < Math.max(1, (int) nShoot); s++)
			for(int d : rows(bull))
				paths.add(path(b, bull, x, y, angle + d, force));
		b.send(S_SHOOT, shot(f.slot, bull, x, y, angle, nShoot, force2, paths));
		int[] before = new int[Lobby.SLOTS];
		for(Fighter o : b.list())
			before[o.slot] = o.hp;
		for(List<int[]> p : paths)
		{
			int[] end = p.get(p.size() - 1);
			if(end[0] < -100 || end[0] > b.w + 100 || end[1] > b.h + 100)
				continue;
			BufferedImage m = holes.get(HOLES[hole(bull)]);
			int radius = Math.max(m.getWidth(), m.getHeight()) / 2 + 15;
			for(Fighter o : b.list())
			{
				int dx = o.x - end[0], dy = o.y - 10 - end[1];
				int d = (int) Math.sqrt(dx * dx + dy * dy);
				if(o.alive() && d < radius)
					o.hp = Math.max(0, o.hp - Lobby.SAT_THUONG[f.nv] * 10 * (radius - d) / radius);
			}
			b.carve(end[0], end[1], bull);
			b.lastImpact = end;
		}
		// the ground under each fighter, after the blasts; below the map is death
		for(Fighter o : b.list())
		{
			int g = b.ground(o.x, o.y);
			if(g < 0 || g > b.h + 200)
			{
				o.hp = 0;
				o.y = b.h + 200;
			}
			else
				o.y = g;
		}
		for(Fighter o : b.list())
			if(o.hp != before[o.slot])
				sendHp(b, o);
		if(!checkOver(b))
			nextTurn(b);
	}

	void sendHp(Battle b, final Fighter f) throws IOException
	{
		b.send(S_HP, o -> {
			o.writeByte(f.slot);
			o.writeShort(f.hp);
			o.writeByte(f.hp * 25 / HP);
		});
	}

	/** When a side is all dead: the result to each player (1 win, 2 lose, 0 draw) with the coins. */
	boolean checkOver(final Battle b) throws IOException
	{
		boolean[] alive = new boolean[2];
		for(Fighter f : b.list())
			if(f.alive())
				alive[f.team()] = true;
		if(alive[0] && alive[1])
			return false;
		b.over = true;
		final int winTeam = alive[0] ? 0 : alive[1] ? 1 : -1;
		for(final Fighter f : b.list())
		{
			final int result = winTeam < 0 ? 0 : f.team() == winTeam ? 1 : 2;
			final int coin = result == 1 ? b.room.bet + WIN_BONUS : result == 2 ? -Math.min(b.room.bet, f.account == null ? 0 : f.account.xu) : 0;
			if(f.account != null)
				f.account.xu += coin;
			if(f.client != null)
			{
				f.client.send(S_RESULT, o -> {
					o.writeByte(result);
					o.writeByte(winTeam);
					o.writeInt(coin);
					o.writeInt(f.account.xu);
				});
				// the lucky gifts after the fight
				server.extras.offerGifts(f.account.user);
			}
		}
		synchronized(server.lobby)
		{
			b.room.fighting = false;
		}
		synchronized(battles)
		{
			battles.remove(b.room);
		}
		return true;
	}

	/** The stand-in's turn: a few steps toward the nearest enemy, then the best shot it finds. */
	void aiTurn(Battle b, final Fighter f) throws IOException
	{
		Fighter target = null;
		for(Fighter o : b.list())
			if(o.alive() && o.team() != f.team()
					&& (target == null || Math.abs(o.x - f.x) < Math.abs(target.x - f.x)))
				target = o;
		if(target == null)
			return;
		// walks as the client walks: up a slope of at most 3 px, else drops to the ground
		int dir = target.x > f.x ? 1 : -1, x = f.x, y = f.y;
		for(int i = 0; i < 15; i++)
		{
			int nx = x + dir, ny = -1;
			for(int k = 4; k >= 0; k--)
				if(b.solid(nx, y - k))
				{
					ny = k == 4 ? -1 : y - k;
					break;
				}
			if(ny < 0)
			{
				if(b.solid(nx, y - 4))
					break;
				ny = b.ground(nx, y);
				if(ny < 0 || ny - y > 20)
					break;
			}
			x = nx;
			y = ny;
		}
		if(x != f.x)
		{
			f.x = x;
			f.y = y;
			final short sx = (short) x, sy = (short) y;
			b.send(S_MOVE, o -> {
				o.writeByte(f.slot);
				o.writeShort(sx);
				o.writeShort(sy);
			});
		}
		byte bull = f.boss != 0 ? FightExtras.bossBullet(f.boss) : gunBullet(f.nv);
		int best = Integer.MAX_VALUE, bestAngle = 45, bestForce = 15;
		for(int a = 20; a <= 80; a += 2)
			for(int force = 5; force <= 30; force++)
			{
				int angle = dir > 0 ? a : 180 - a;
				List<int[]> p = path(b, bull, f.x, f.y, angle, force);
				int[] end = p.get(p.size() - 1);
				int d = Math.abs(end[0] - target.x) + Math.abs(end[1] - target.y);
				if(d < best)
				{
					best = d;
					bestAngle = angle;
					bestForce = force;
				}
			}
		shoot(b, f, bull, (short) f.x, (short) f.y, (short) bestAngle, bestForce, (byte) 0, (byte) 1);
	}

	/** Bullet.getBullId: the bullet of each gun (character). */
	static byte gunBullet(int gun)
	{
		final byte[] b = { 0, 1, 2, 9, 10, 11, 19, 21, 17, 49 };
		return gun >= 0 && gun < b.length ? b[gun] : 0;
	}

	/** MapEntry.getHole: the hole mask index of a bullet id. */
	static int hole(int id)
	{
		switch(id)
		{
			case 1:
			case 27:
				return 1;
			case 0:
			case 24:
			case 32:
			case 48:
			case 52:
				return 3;
			case 11:
			case 17:
			case 18:
			case 19:
			case 21:
			case 44:
				return 2;
			case 9:
				return 5;
			case 10:
				return 4;
			case 25:
			case 47:
				return 8;
			case 3:
				return 9;
			case 7:
			case 15:
			case 22:
			case 31:
			case 37:
			case 42:
			case 43:
			case 45:
			case 57:
				return 7;
			case 6:
			case 12:
				return 6;
			default:
				return 0;
		}
	}

	/** A block: a ground piece with a wavy top, its colour and waves by id. */
	static BufferedImage block(int id)
	{
		BufferedImage img = new BufferedImage(BLOCK_W, BLOCK_H, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Color soil = Color.getHSBColor(0.08f + id * 0.07f, 0.6f, 0.55f);
		for(int x = 0; x < BLOCK_W; x++)
		{
			int top = 12 + (int) Math.round(6 * Math.sin((x + id * 17) * Math.PI / 50));
			g.setColor(new Color(60, 150, 50));
			g.fillRect(x, top, 1, 5);
			g.setColor(soil);
			g.fillRect(x, top + 5, 1, BLOCK_H - top - 5);
		}
		g.dispose();
		return img;
	}

	byte[] blockPng(int id) throws IOException
	{
		synchronized(blockPng)
		{
			byte[] b = blockPng.get(id);
			if(b == null)
			{
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ImageIO.write(block(id), "png", bo);
				b = bo.toByteArray();
				blockPng.put(id, b);
			}
			return b;
		}
	}
}
