package Leo;

import java.io.DataInputStream;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import network.Message;

/**
 * Applies every server message to the client. Session_ME's reader thread calls onMessage for each
 * message in turn, so a case may block on obj (the fight waits there for the screen to catch up).
 * Server codes are the S_* constants below (table in README, "Protocol").
 */
public class MessageHandler
{
	/** Monitor the handler thread waits on until the game loop has shown what it applied. */
	public static final Object obj = new Object();
	/** Set while replayed effects are to be skipped (boss turns in room type 7). */
	public static boolean skipEffect;

	public static final byte S_LOGIN_OK = 1;
	public static final byte S_ALERT = 2;
	public static final byte S_MESSAGE = 3;
	public static final byte S_NOTICE = 4;
	public static final byte S_INFO_BOX = 5;
	public static final byte S_ERROR_CODE = 6;
	public static final byte S_LINK = 7;
	public static final byte S_OPEN_URL = 8;
	public static final byte S_SMS = 9;
	public static final byte S_SMS_CONFIRM = 10;
	public static final byte S_FINISH = 11;
	public static final byte S_SERVER_INFO = 12;
	public static final byte S_DATA_VERSION = 13;
	public static final byte S_DATA = 14;
	public static final byte S_LINKS = 15;
	public static final byte S_ROOM_RESULT = 16;
	public static final byte S_PRIVATE_MESSAGE = 17;

	// ---- lobby: rooms, areas, waiting room, map and character choice (codes 20-39) ----
	public static final byte S_ROOM_LIST = 20;
	public static final byte S_REGION_LIST = 21;
	public static final byte S_ROOM_JOIN = 22;
	public static final byte S_ROOM_USER = 23;
	public static final byte S_ROOM_OUT = 24;
	public static final byte S_ROOM_READY = 25;
	public static final byte S_ROOM_TEAM = 26;
	public static final byte S_ROOM_OWNER = 27;
	public static final byte S_ROOM_BET = 28;
	public static final byte S_ROOM_MAP = 29;
	public static final byte S_ROOM_CHAT = 30;
	public static final byte S_PLAYER_LIST = 31;
	public static final byte S_NV_DATA = 32;
	public static final byte S_NV_SELECT = 33;
	public static final byte S_NV_BOUGHT = 34;

	// ---- end ----

	// ---- fight and fight extras (codes 40-69) ----
	public static final byte S_FIGHT_START = 40;
	public static final byte S_MAP_BLOCK = 41;
	public static final byte S_NEXT_TURN = 42;
	public static final byte S_FIGHT_MOVE = 43;
	public static final byte S_FIGHT_SHOOT = 44;
	public static final byte S_FIGHT_HP = 45;
	public static final byte S_FIGHT_RESULT = 46;
	// fight extras
	public static final byte S_TRAINING_MAP = 60;
	public static final byte S_TRAINING_START = 61;
	public static final byte S_TRAINING_END = 62;
	public static final byte S_USE_ITEM = 63;
	public static final byte S_SPECIAL = 64;
	public static final byte S_FIGHT_LEFT = 65;
	public static final byte S_BOSS = 66;

	// ---- end ----

	// ---- main menu: profile, dial, rankings menu (codes 70-79) ----
	public static final byte S_PROFILE = 70;
	public static final byte S_DIAL = 71;
	// ---- end ----

	// ---- shops, equipment, upgrade points, coffer (codes 80-99) ----

	// ---- end ----

	// ---- friends, messages, rankings, clans (codes 100-119) ----

	// ---- end ----

	// ---- missions, top-up, lucky gifts (codes 120-127) ----

	// ---- end ----

	/** Cached data sets, in the order of S_DATA_VERSION: record, version record. */
	static final String[][] DATA_RECORDS = { { "valuesdata2", "valuesversion2" }, { "icondata2", "iconversion2" },
			{ "tiledata2", "tileversion2" }, { "playerdata2", "playerVersion2" }, { "equipdata2", "equipVersion2" },
			{ "levelCData2", "levelCVersion2" } };

	private static MessageHandler instance;
	public IClientManager clientManager = ClientManager.gI();
	/** Data sets still awaited after login; the menu opens when none are left. */
	private int pendingData;
	private boolean loggingIn;

	public static MessageHandler gI()
	{
		if(instance == null)
			instance = new MessageHandler();
		return instance;
	}

	public void onConnectOK()
	{
		clientManager.connectOK();
	}

	public void onConnectFail()
	{
		clientManager.connectFail();
	}

	public void onDisconnected()
	{
		clientManager.disconnected();
	}

	public void onMessage(Message msg)
	{
		try
		{
			DataInputStream dis = msg.reader();
			switch(msg.command)
			{
				case S_LOGIN_OK:
					readLogin(dis);
					break;
				case S_ALERT:
					clientManager.alert(dis.readUTF());
					break;
				case S_MESSAGE:
					clientManager.showMessage(dis.readUTF());
					break;
				case S_NOTICE:
					clientManager.showNotice(dis.readUTF());
					break;
				case S_INFO_BOX:
					clientManager.showInfoBox(dis.readUTF());
					break;
				case S_ERROR_CODE:
					clientManager.onErrorCode(dis.readByte());
					break;
				case S_LINK:
					clientManager.showLinkDialog(dis.readUTF(), dis.readUTF(), dis.readByte());
					break;
				case S_OPEN_URL:
					clientManager.alertOpenUrl(dis.readUTF(), dis.readUTF());
					break;
				case S_SMS:
					clientManager.sendSms(dis.readUTF(), dis.readUTF());
					break;
				case S_SMS_CONFIRM:
					clientManager.sendSmsIfConfirmed(dis.readUTF(), dis.readBoolean(), dis.readUTF());
					break;
				case S_FINISH:
					CCanvas.postFinish(dis.readUTF());
					break;
				case S_SERVER_INFO:
				{
					byte type = dis.readByte();
					String value = dis.readUTF();
					// type 5: the support phone asked for by the login screen's hotline
					if(type == 5)
					{
						CCanvas.loginDisplay.supportPhone = value;
						CCanvas.destroyAlert();
					}
					break;
				}
				case S_DATA_VERSION:
					readDataVersion(dis);
					break;
				case S_DATA:
					readData(dis);
					break;
				case S_LINKS:
					GameMenuDisplay.linkUrl = dis.readUTF();
					GameMenuDisplay.supportUrl = dis.readUTF();
					CCanvas.downgameDisplay.enabled = dis.readBoolean();
					CCanvas.downgameDisplay.title = dis.readUTF();
					CCanvas.downgameDisplay.text = dis.readUTF();
					CCanvas.downgameDisplay.url = dis.readUTF();
					break;
				case S_ROOM_RESULT:
					clientManager.onRoomResult(dis.readByte());
					break;
				case S_PRIVATE_MESSAGE:
					clientManager.addMessage(new MessageEntry(dis.readInt(), dis.readUTF(), dis.readUTF()));
					break;
				// ---- lobby: rooms, areas, waiting room, map and character choice ----
				case S_ROOM_LIST:
					readRoomList(dis);
					break;
				case S_REGION_LIST:
					readRegionList(dis);
					break;
				case S_ROOM_JOIN:
					readRoomJoin(dis);
					break;
				case S_ROOM_USER:
				{
					int slot = dis.readByte();
					CCanvas.fightWaitDisplay.setUser(slot, readRoomUser(dis));
					break;
				}
				case S_ROOM_OUT:
					clientManager.onUserKicked(dis.readInt());
					break;
				case S_ROOM_READY:
					clientManager.setUserState(dis.readInt(), dis.readBoolean());
					break;
				case S_ROOM_TEAM:
					clientManager.setUserElement(dis.readInt(), dis.readByte());
					break;
				case S_ROOM_OWNER:
					CCanvas.fightWaitDisplay.setBossIDDB(dis.readInt());
					break;
				case S_ROOM_BET:
					CCanvas.fightWaitDisplay.setTienCuoc(dis.readInt());
					break;
				case S_ROOM_MAP:
					FightWaitDisplay.mapSelect = dis.readByte();
					// the owner is waiting on the map picker
					if(CCanvas.display == CCanvas.selectMapDisplay)
					{
						CCanvas.destroyAlert();
						CCanvas.fightWaitDisplay.show();
					}
					break;
				case S_ROOM_CHAT:
				{
					int iddb = dis.readInt();
					clientManager.showChat(dis.readUTF(), iddb);
					break;
				}
				case S_PLAYER_LIST:
					readPlayerList(dis);
					break;
				case S_NV_DATA:
					readNVData(dis);
					break;
				case S_NV_SELECT:
				{
					User u = TerrainMidlet.myUser;
					u.nvUser = dis.readByte();
					u.setEquipment();
					u.setEquipSet();
					CCanvas.destroyAlert();
					break;
				}
				case S_NV_BOUGHT:
				{
					SelectNVDisplay.unlock[dis.readByte()] = 1;
					TerrainMidlet.myUser.xu = dis.readInt();
					TerrainMidlet.myUser.luong = dis.readInt();
					CCanvas.destroyAlert();
					break;
				}

				// ---- end ----

				// ---- fight and fight extras ----
				case S_FIGHT_START:
					readFightStart(dis);
					break;
				case S_MAP_BLOCK:
				{
					int id = dis.readInt();
					byte[] png = new byte[dis.readInt()];
					dis.readFully(png);
					FightDisplay.mapMNG.addBlock(id, CCanvas.getBitmap(png, 0, png.length, true));
					if(fightStart != null && mapLoaded())
						startFight();
					break;
				}
				case S_NEXT_TURN:
				{
					byte index = dis.readByte();
					FightDisplay.changeWind(dis.readByte(), dis.readByte());
					FightManage.setNextPlayer(index);
					break;
				}
				case S_FIGHT_MOVE:
					readFightMove(dis);
					break;
				case S_FIGHT_SHOOT:
					readFightShoot(dis);
					break;
				case S_FIGHT_HP:
					FightManage.elements[dis.readByte()].updateHP(dis.readShort(), dis.readByte());
					break;
				case S_FIGHT_RESULT:
				{
					byte result = dis.readByte();
					byte winTeam = dis.readByte();
					int coin = dis.readInt();
					TerrainMidlet.myUser.xu = dis.readInt();
					// the room's own players again: the stand-in's player leaves the waiting room
					CCanvas.fightWaitDisplay.userVector = roomUsers;
					CCanvas.fightDisplay.resultFight(result, winTeam, coin);
					FightDisplay.netWait();
					break;
				}
				// fight extras
				case S_TRAINING_MAP:
				{
					byte map = dis.readByte();
					MapManage.idNotColision = new short[dis.readByte()];
					for(int i = 0; i < MapManage.idNotColision.length; i++)
						MapManage.idNotColision[i] = dis.readShort();
					// the blocks come as for a fight; the last one tells the server the map is ready
					FightDisplay.resetMap();
					FightDisplay.mapMNG.setMapId(map);
					break;
				}
				case S_TRAINING_START:
					readTrainingStart(dis);
					break;
				case S_TRAINING_END:
					CCanvas.destroyAlert();
					FightDisplay.isLtap = false;
					if(CCanvas.display == CCanvas.fightDisplay)
						CCanvas.gameMenuDisplay.show();
					break;
				case S_USE_ITEM:
				{
					Player p = FightManage.elements[dis.readByte()];
					p.useItem(dis.readByte(), true, -1);
					break;
				}
				case S_SPECIAL:
				{
					Player p = FightManage.elements[dis.readByte()];
					p.pemValue = dis.readByte();
					p.hasSpecialItem = dis.readBoolean();
					break;
				}
				case S_FIGHT_LEFT:
					// out of the fight and its room: the screen the waiting room's back goes to
					CCanvas.destroyAlert();
					if(CCanvas.gameMenuDisplay.waitingForResponse)
					{
						CCanvas.gameMenuDisplay.initMenu(0, 0);
						CCanvas.gameMenuDisplay.show();
					}
					else
						CCanvas.regionSelectDisplay.show();
					break;
				case S_BOSS:
					readBosses(dis);
					break;

				// ---- end ----

				// ---- main menu: profile, dial, rankings menu ----
				case S_PROFILE:
					readProfile(dis);
					break;
				case S_DIAL:
				{
					byte index = dis.readByte();
					String text = dis.readUTF();
					TerrainMidlet.myUser.xu = dis.readInt();
					TerrainMidlet.myUser.luong = dis.readInt();
					CCanvas.dialDisplay.setResult(index, text);
					break;
				}
				// ---- end ----

				// ---- shops, equipment, upgrade points, coffer ----

				// ---- end ----

				// ---- friends, messages, rankings, clans ----

				// ---- end ----

				// ---- missions, top-up, lucky gifts ----

				// ---- end ----

				default:
					Until.log("unhandled server message " + msg.command);
					break;
			}
		}
		catch(Exception e)
		{
			Until.log("server message " + msg.command + " failed: " + e);
			e.printStackTrace();
		}
	}

	/** Login accepted: the player's record. The menu opens once the cached data is current. */
	private void readLogin(DataInputStream dis) throws Exception
	{
		User u = TerrainMidlet.myUser;
		u.iddb = dis.readInt();
		u.xu = dis.readInt();
		u.luong = dis.readInt();
		u.cup = dis.readInt();
		u.level = dis.readByte();
		u.lvPercen = dis.readByte();
		u.point = dis.readShort();
		u.nvUser = dis.readByte();
		u.clanId = dis.readShort();
		for(int i = 0; i < 10; i++)
			for(int j = 0; j < 5; j++)
				u.equip[i][j] = dis.readShort();
		for(int i = 0; i < 10; i++)
			for(int j = 0; j < 5; j++)
				u.equipSet[i][j] = dis.readShort();
		for(int i = 0; i < 10; i++)
			TerrainMidlet.isUseSet[i] = dis.readBoolean();
		loggingIn = true;
		pendingData = 0;
		// Parses the cached data and asks the server for its versions (S_DATA_VERSION).
		CCanvas.loadData();
	}

	private static byte localVersion(int type)
	{
		switch(type)
		{
			case 0:
				return CCanvas.valuesversion2;
			case 1:
				return CCanvas.iconversion2;
			case 2:
				return CCanvas.tileversion2;
			case 3:
				return CCanvas.playerVersion2;
			case 4:
				return CCanvas.equipVersion2;
			default:
				return CCanvas.levelCVersion2;
		}
	}

	/** One version byte per data set; each set whose version differs, or that is not cached, is fetched. */
	private void readDataVersion(DataInputStream dis) throws Exception
	{
		for(int i = 0; i < DATA_RECORDS.length; i++)
		{
			byte v = dis.readByte();
			if(v != localVersion(i) || CCanvas.getData(DATA_RECORDS[i][0]) == null)
			{
				MessageSender.gI().requestData((byte) i);
				pendingData++;
			}
		}
		if(pendingData == 0)
			loginDone();
	}

	/** One data set: saved with its version, then parsed as loadData parses the cached one. */
	private void readData(DataInputStream dis) throws Exception
	{
		byte type = dis.readByte();
		byte version = dis.readByte();
		byte[] data = new byte[dis.readInt()];
		dis.readFully(data);
		CCanvas.saveData(DATA_RECORDS[type][0], data);
		CCanvas.saveDataVersion(DATA_RECORDS[type][1], version);
		switch(type)
		{
			case 0:
				CCanvas.valuesversion2 = version;
				CCanvas.initData(data, (byte) 0);
				break;
			case 1:
				CCanvas.iconversion2 = version;
				FightWaitDisplay.mapIconInit(data);
				break;
			case 2:
				CCanvas.tileversion2 = version;
				MapManage.data = data;
				break;
			case 3:
				CCanvas.playerVersion2 = version;
				Player.initImage(data);
				break;
			case 4:
				CCanvas.equipVersion2 = version;
				CCanvas.initData(data, (byte) 1);
				break;
			case 5:
				CCanvas.levelCVersion2 = version;
				CCanvas.initData(data, (byte) 2);
				break;
		}
		if(pendingData > 0 && --pendingData == 0)
			loginDone();
	}

	private void loginDone()
	{
		if(!loggingIn)
			return;
		loggingIn = false;
		TerrainMidlet.myUser.setEquipment();
		TerrainMidlet.myUser.setEquipSet();
		clientManager.showGameMenu();
	}

	// main menu

	/** The player's record for the profile screen (ProfileDisplay), which it then shows. */
	private void readProfile(DataInputStream dis) throws Exception
	{
		User u = TerrainMidlet.myUser;
		ProfileDisplay p = CCanvas.profileDisplay;
		u.xu = p.xu = dis.readInt();
		u.luong = p.luong = dis.readInt();
		u.cup = p.cup = dis.readInt();
		u.level = dis.readByte();
		u.lvPercen = dis.readByte();
		p.cupLabel = dis.readUTF();
		p.levelPercent = dis.readByte();
		p.bonusPercent = dis.readByte();
		p.currentExp = dis.readInt();
		p.maxExp = dis.readInt();
		CCanvas.destroyAlert();
		p.show(CCanvas.gameMenuDisplay);
		if(u.clanId > 0)
			MessageSender.gI().requestClanIcon(u.clanId);
	}

	// ---- lobby ----

	/** The room list: the names of the room types, then byte id, byte type, byte state, UTF name per room. */
	private void readRoomList(DataInputStream dis) throws Exception
	{
		String[] names = new String[dis.readByte()];
		for(int i = 0; i < names.length; i++)
			names[i] = dis.readUTF();
		RoomSelectDisplay.roomTypeNames = names;
		java.util.Vector<RoomEntry> v = new java.util.Vector<RoomEntry>();
		for(int i = dis.readByte(); i > 0; i--)
		{
			RoomEntry r = new RoomEntry();
			r.id = dis.readByte();
			r.roomType = dis.readByte();
			r.stateIndex = dis.readByte();
			r.roomName = dis.readUTF();
			v.addElement(r);
		}
		CCanvas.roomSelectDisplay.setRooms(v);
		CCanvas.destroyAlert();
		CCanvas.roomSelectDisplay.show();
	}

	/** The areas of one room. */
	private void readRegionList(DataInputStream dis) throws Exception
	{
		CCanvas.regionSelectDisplay.roomNumber = dis.readByte();
		java.util.Vector<RegionEntry> v = new java.util.Vector<RegionEntry>();
		for(int i = dis.readByte(); i > 0; i--)
		{
			RegionEntry r = new RegionEntry();
			r.id = dis.readByte();
			r.nPlayer = dis.readByte();
			r.nMaxPlayer = dis.readByte();
			r.money = dis.readInt();
			r.name = dis.readUTF();
			r.isPassSet = dis.readBoolean();
			v.addElement(r);
		}
		CCanvas.regionSelectDisplay.setRegions(v);
		CCanvas.destroyAlert();
		CCanvas.regionSelectDisplay.show();
	}

	/** A slot of the waiting room: int iddb (-1 empty), then name, level, character, ready, clan, 5 equipment. */
	private static User readRoomUser(DataInputStream dis) throws Exception
	{
		User u = new User();
		u.iddb = dis.readInt();
		if(u.iddb == -1)
		{
			u.name = "";
			return u;
		}
		u.name = dis.readUTF();
		u.level = dis.readByte();
		u.nvUser = dis.readByte();
		u.online = dis.readBoolean();
		u.clanId = dis.readShort();
		for(int i = 0; i < 5; i++)
			u.equip[u.nvUser][i] = dis.readShort();
		u.setEquipment();
		return u;
	}

	/** Joined a waiting room (an area, or play now): where, owner, bet, map and the 8 slots. */
	private void readRoomJoin(DataInputStream dis) throws Exception
	{
		FightWaitDisplay.roomNumber = dis.readByte();
		FightWaitDisplay.roomType = dis.readByte();
		byte area = dis.readByte();
		RegionSelectDisplay.setRegionName(area, dis.readUTF());
		int boss = dis.readInt();
		int bet = dis.readInt();
		FightWaitDisplay.mapSelect = dis.readByte();
		java.util.Vector<User> users = new java.util.Vector<User>();
		for(int i = 0; i < 8; i++)
			users.addElement(readRoomUser(dis));
		CCanvas.fightWaitDisplay.setInfo(boss, bet, users);
		CCanvas.destroyAlert();
		CCanvas.fightWaitDisplay.show();
		CCanvas.fightWaitDisplay.getClanIcon();
	}

	/** Players to invite (find players). */
	private void readPlayerList(DataInputStream dis) throws Exception
	{
		java.util.ArrayList<User> users = new java.util.ArrayList<User>();
		for(int i = dis.readByte(); i > 0; i--)
		{
			User u = new User();
			u.iddb = dis.readInt();
			u.name = dis.readUTF();
			u.level = dis.readByte();
			u.lvPercen = dis.readByte();
			u.nvUser = dis.readByte();
			u.clanId = dis.readShort();
			u.cup = dis.readInt();
			for(int j = 0; j < 5; j++)
				u.equip[u.nvUser][j] = dis.readShort();
			u.setEquipment();
			u.getCaptionString();
			users.add(u);
		}
		ClientManager.showPlayerListDialog(users);
	}

	/** The character table (shots, damage, wind, minimum angle, unlocked, prices) and the boss maps. */
	private void readNVData(DataInputStream dis) throws Exception
	{
		int n = dis.readByte();
		SelectNVDisplay.sodanNV = new byte[n];
		SelectNVDisplay.satThuongNV = new byte[n];
		Bullet.msgioNV = new byte[n];
		Player.gocminNV = new short[n];
		for(int i = 0; i < n; i++)
		{
			SelectNVDisplay.sodanNV[i] = dis.readByte();
			SelectNVDisplay.satThuongNV[i] = dis.readByte();
			Bullet.msgioNV[i] = dis.readByte();
			Player.gocminNV[i] = dis.readShort();
			SelectNVDisplay.unlock[i] = dis.readByte();
			SelectNVDisplay.xuBuy[i] = dis.readInt();
			SelectNVDisplay.luongBuy[i] = dis.readInt();
		}
		FightWaitDisplay.mapBoss = new byte[dis.readByte()];
		dis.readFully(FightWaitDisplay.mapBoss);
		CCanvas.selectNVDisplay = new SelectNVDisplay();
	}

	// ---- fight ----

	/** The start, kept until the map's blocks are in: countTime, slots, positions. */
	private short[][] fightStart;
	private byte fightCountTime;
	/** The waiting room's players, given back after the fight. */
	private java.util.Vector<User> roomUsers;

	/**
	 * Fight start: my slot, map, turn time, the block ids without collision, then each fighter (slot,
	 * iddb, name, level, character, 5 equipment, hp, x, y) into the waiting room's slots. The fight is
	 * set up once every block of the map has come (S_MAP_BLOCK), then the server is told the map is ready.
	 */
	private void readFightStart(DataInputStream dis) throws Exception
	{
		if(CCanvas.fightDisplay == null)
			CCanvas.fightDisplay = new FightDisplay();
		FightDisplay.myIndex = dis.readByte();
		FightDisplay.isLtap = false;
		byte map = dis.readByte();
		fightCountTime = dis.readByte();
		MapManage.idNotColision = new short[dis.readByte()];
		for(int i = 0; i < MapManage.idNotColision.length; i++)
			MapManage.idNotColision[i] = dis.readShort();
		int n = dis.readByte();
		short[][] start = new short[3][n];
		roomUsers = CCanvas.fightWaitDisplay.userVector;
		java.util.Vector<User> users = new java.util.Vector<User>(roomUsers);
		while(users.size() < 8)
			users.addElement(new User());
		for(int i = 0; i < n; i++)
		{
			int slot = dis.readByte();
			User u = new User();
			u.iddb = dis.readInt();
			u.name = dis.readUTF();
			u.level = dis.readByte();
			u.nvUser = dis.readByte();
			for(int j = 0; j < 5; j++)
				u.equip[u.nvUser][j] = dis.readShort();
			u.setEquipment();
			u.hpMax = dis.readShort();
			u.getCaptionString();
			if(users.elementAt(slot).iddb == u.iddb)
				u.clanIcon = users.elementAt(slot).clanIcon;
			users.setElementAt(u, slot);
			start[0][i] = (short) slot;
			start[1][i] = dis.readShort();
			start[2][i] = dis.readShort();
		}
		CCanvas.fightWaitDisplay.userVector = users;
		fightStart = start;
		FightDisplay.resetMap();
		FightDisplay.mapMNG.setMapId(map);
		if(mapLoaded())
			startFight();
	}

	/** Every block of the map has its image. */
	private static boolean mapLoaded()
	{
		for(int i = 0; i < MapManage.entrys.size(); i++)
			if(MapManage.entrys.elementAt(i).argb == null)
				return false;
		return true;
	}

	private void startFight()
	{
		short[][] s = fightStart;
		fightStart = null;
		CCanvas.destroyAlert();
		CCanvas.fightDisplay.initFight(fightCountTime, s[0], s[1], s[2], 0);
		CCanvas.fightDisplay.show();
		MessageSender.gI().sendMapReady((byte) 0);
	}

	/** Another player walked: it walks there on screen (Player.update), and the next message waits for it. */
	private void readFightMove(DataInputStream dis) throws Exception
	{
		Player p = FightManage.elements[dis.readByte()];
		p.nextX = p.Xlast = dis.readShort();
		p.nextY = p.Ylast = dis.readShort();
		p.stuckWait = true;
		synchronized(obj)
		{
			while(p.stuckWait && CCanvas.display == CCanvas.fightDisplay)
				obj.wait(100);
		}
	}

	/**
	 * A shot: shooter, bullet, position, angle, power, shots, split tick, the "blocked" point, then the
	 * path rows. The next message waits until the bullets have landed.
	 */
	private void readFightShoot(DataInputStream dis) throws Exception
	{
		byte index = dis.readByte();
		byte bullId = dis.readByte();
		short x = dis.readShort();
		short y = dis.readShort();
		short angle = dis.readShort();
		byte power = dis.readByte();
		byte nShoot = dis.readByte();
		byte shotTag = dis.readByte();
		short superX = dis.readShort();
		short superY = dis.readShort();
		short[][] xs = new short[dis.readByte()][];
		short[][] ys = new short[xs.length][];
		for(int i = 0; i < xs.length; i++)
		{
			xs[i] = new short[dis.readShort()];
			ys[i] = new short[xs[i].length];
			for(int j = 0; j < xs[i].length; j++)
			{
				xs[i][j] = dis.readShort();
				ys[i][j] = dis.readShort();
			}
		}
		FightManage.elements[index].createBullet(power, index, x, y, bullId, xs, ys, nShoot, shotTag, angle, xs, ys,
				superX, superY);
		synchronized(obj)
		{
			while(BulletManager.shooting && CCanvas.display == CCanvas.fightDisplay)
				obj.wait(100);
		}
	}

	// ---- fight extras ----

	/** The practice fight: my slot, turn time, each fighter's slot, x and y, then the five equipment values. */
	private void readTrainingStart(DataInputStream dis) throws Exception
	{
		byte me = dis.readByte();
		byte time = dis.readByte();
		short[][] s = new short[3][dis.readByte()];
		for(int i = 0; i < s[0].length; i++)
		{
			s[0][i] = dis.readShort();
			s[1][i] = dis.readShort();
			s[2][i] = dis.readShort();
		}
		short[] equip = new short[5];
		for(int i = 0; i < 5; i++)
			equip[i] = dis.readShort();
		CCanvas.destroyAlert();
		FightDisplay.myIndex = me;
		GameMenuDisplay.startTraining(me, time, s[0], s[1], s[2], equip);
	}

	/** The fighters in these slots are the stand-in's bosses: each becomes a Boss of its kind (gunId) and HP. */
	private void readBosses(DataInputStream dis) throws Exception
	{
		for(int n = dis.readByte(); n > 0; n--)
		{
			int slot = dis.readByte();
			byte kind = dis.readByte();
			Player p = FightManage.elements[slot];
			Boss b = new Boss(p.iddb, (byte) slot, p.X, p.Y, true, p.facing, kind, p.hpMax);
			b.hp = dis.readShort();
			b.name = p.name;
			FightManage.elements[slot] = b;
		}
	}
}
