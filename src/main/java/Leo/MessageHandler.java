/*
 * Decodes each server message from its DataInputStream by command code and applies it to shared
 * client state: the player's record, cached data sets, lobby screens, the fight, shops and the
 * bag. Login runs in stages. readLogin stores the record, readDataVersion counts the sets to
 * fetch, readData saves each one, and loginDone opens the menu and replays the bag and shop
 * messages held back meanwhile. A fight start waits in fightStart until every map block has
 * arrived. Moves and shots block the calling thread on obj until the screen has played them.
 */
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

	/**
	 * Command codes, each selecting a case in onMessage. Each payload must be read field by field
	 * in exactly the order it was written, since one misread shifts every later field.
	 */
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
	public static final byte S_MONEY = 80;
	public static final byte S_ITEMS = 81;
	public static final byte S_ITEM_NUM = 82;
	public static final byte S_SPECIAL_ITEMS = 83;
	public static final byte S_CLAN_ITEMS = 84;
	public static final byte S_EQUIP_SHOP = 85;
	public static final byte S_BAG = 86;
	public static final byte S_IMAGE = 87;
	public static final byte S_BAG_ADD = 88;
	public static final byte S_BAG_REMOVE = 89;
	public static final byte S_COMBINE_CONFIRM = 90;
	public static final byte S_COFFER_CONFIRM = 91;
	public static final byte S_COFFER_OPEN = 92;
	public static final byte S_EQUIPPED = 93;
	public static final byte S_RENEWED = 94;
	public static final byte S_POINTS = 95;

	// ---- end ----

	// ---- friends, messages, rankings, clans (codes 100-119) ----
	public static final byte S_RANKED_PLAYERS = 100;
	public static final byte S_FRIEND_LIST = 101;
	public static final byte S_CLAN_MEMBERS = 103;
	public static final byte S_FOUND_PLAYERS = 104;
	public static final byte S_CLAN_LIST = 105;
	public static final byte S_CLAN_INFO = 106;
	public static final byte S_CLAN_ICON = 107;
	// ---- end ----

	// ---- missions, top-up, lucky gifts (codes 120-127) ----
	public static final byte S_MISSIONS = 120;
	public static final byte S_CHARGE_LIST = 121;
	public static final byte S_GIFT_OFFER = 122;
	public static final byte S_GIFT_BOX = 123;
	public static final byte S_GIFT_ALL = 124;
	// ---- end ----

	/** Cached data sets, in the order of S_DATA_VERSION: record, version record. */
	static final String[][] DATA_RECORDS = { { "valuesdata2", "valuesversion2" }, { "icondata2", "iconversion2" },
			{ "tiledata2", "tileversion2" }, { "playerdata2", "playerVersion2" }, { "equipdata2", "equipVersion2" },
			{ "levelCData2", "levelCVersion2" } };

	private static MessageHandler instance;
	/**
	 * Screen-level actions go through this interface, taken from ClientManager.gI() when the
	 * handler is built.
	 */
	public IClientManager clientManager = ClientManager.gI();
	/** Data sets still awaited after login; the menu opens when none are left. */
	private int pendingData;
	/**
	 * True from readLogin until loginDone. While it is set, deferred holds bag and shop messages
	 * back, and loginDone acts only once.
	 */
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

	/**
	 * Any Exception while reading or applying a message is logged with its command and swallowed,
	 * so it never leaves onMessage.
	 */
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
					// type and value are both read before the test, so messages of other types are
					// consumed and ignored.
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
					// Two menu URLs, then the download screen's enabled flag, title, text and URL,
					// in that order.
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
					// Arguments are evaluated left to right, so the wire order is int iddb, UTF
					// name, UTF content.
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
					// The slot byte is read before readRoomUser consumes the rest of the record.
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
					// iddb is read into a local first because it comes before the text on the
					// wire, while showChat takes the text first.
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
					// the upgrade screen's character arrows: its pending points go back, it shows the new character
					if(CCanvas.display == CCanvas.upgrageDisplay)
					{
						CCanvas.upgrageDisplay.revertPoints();
						CCanvas.upgrageDisplay.changeNV();
						CCanvas.upgrageDisplay.initPoint();
					}
					break;
				}
				case S_NV_BOUGHT:
				{
					// The byte is the index of the character to mark unlocked; both new balances
					// follow it.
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
					// The int length sizes the buffer and readFully fills it. A short payload
					// makes readFully throw, which ends this message in onMessage's catch.
					byte[] png = new byte[dis.readInt()];
					dis.readFully(png);
					FightDisplay.mapMNG.addBlock(id, CCanvas.getBitmap(png, 0, png.length, true));
					// The fight starts here only when a start is pending and this block completes
					// the map. Blocks that arrive with no pending start are just stored.
					if(fightStart != null && mapLoaded())
						startFight();
					break;
				}
				case S_NEXT_TURN:
				{
					// The slot index comes first, then the two wind bytes, which changeWind
					// receives before the turn moves on.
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
					// result, winTeam and coin go to the result screen; the fourth value replaces
					// the player's xu directly.
					TerrainMidlet.myUser.xu = dis.readInt();
					// the room's own players again: the fighters set at the fight start leave the waiting room
					CCanvas.fightWaitDisplay.userVector = roomUsers;
					CCanvas.fightDisplay.resultFight(result, winTeam, coin);
					FightDisplay.netWait();
					break;
				}
				// fight extras
				case S_TRAINING_MAP:
				{
					byte map = dis.readByte();
					// The non-colliding block ids are set before resetMap and setMapId, in the
					// same order as readFightStart.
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
					// The menu is shown only if the fight screen is still up; otherwise the
					// current screen stays.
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
					// The fighter's pemValue and special-item flag are replaced outright with the
					// received values.
					p.pemValue = dis.readByte();
					p.hasSpecialItem = dis.readBoolean();
					break;
				}
				case S_FIGHT_LEFT:
					// out of the fight and its room: the screen the waiting room's back goes to
					CCanvas.destroyAlert();
					// waitingForResponse chooses between the game menu, reinitialised with 0, 0,
					// and the area list.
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
					// Both balances are replaced before the dial result is set.
					TerrainMidlet.myUser.xu = dis.readInt();
					TerrainMidlet.myUser.luong = dis.readInt();
					CCanvas.dialDisplay.setResult(index, text);
					break;
				}
				// ---- end ----

				// ---- shops, equipment, upgrade points, coffer ----
				case S_MONEY:
					TerrainMidlet.myUser.xu = dis.readInt();
					TerrainMidlet.myUser.luong = dis.readInt();
					break;
				case S_ITEMS:
					readFightItems(dis);
					break;
				case S_ITEM_NUM:
					// getItem maps the byte to the shop's item entry; only its count changes.
					ItemShopDisplay.getItem(dis.readByte()).num = dis.readInt();
					break;
				case S_SPECIAL_ITEMS:
					CCanvas.speShopDisplay.setItems(readShopItems(dis));
					break;
				case S_CLAN_ITEMS:
					CCanvas.teamItemShopDisplay.setItems(readShopItems(dis));
					break;
				case S_EQUIP_SHOP:
					// During login these messages are stored for replay instead of being read now.
					if(!deferred(msg))
						readEquipShop(dis);
					break;
				case S_BAG:
					if(!deferred(msg))
						readBag(dis);
					break;
				case S_IMAGE:
					readImage(dis);
					break;
				case S_BAG_ADD:
					// readBagEntry runs first, so a worn piece is already in its slot when
					// addToBag places the entry.
					addToBag(readBagEntry(dis));
					break;
				case S_BAG_REMOVE:
					removeFromBag(dis.readInt(), dis.readShort());
					break;
				case S_COMBINE_CONFIRM:
					CCanvas.equipDisplay.showConfirmAlert(dis.readUTF());
					break;
				case S_COFFER_CONFIRM:
					CCanvas.cofferDisplay.showConfirm(dis.readUTF());
					break;
				case S_COFFER_OPEN:
					CCanvas.destroyAlert();
					// cofferOpen is set before the chest shows; it switches removeFromBag to the
					// chest path.
					CCanvas.equipDisplay.cofferOpen = true;
					CCanvas.cofferDisplay.show();
					break;
				case S_EQUIPPED:
				{
					byte nv = dis.readByte();
					// Always five equipment slots per character. The display is refreshed only
					// when nv is the character in use.
					for(int i = 0; i < 5; i++)
						TerrainMidlet.myUser.equip[nv][i] = dis.readShort();
					if(nv == TerrainMidlet.myUser.nvUser)
						CCanvas.equipDisplay.applyChanges();
					CCanvas.destroyAlert();
					break;
				}
				case S_RENEWED:
				{
					// The entry is looked up by dbKey among equipment only. The days short is read
					// regardless, and refreshInfo runs even when nothing matched.
					EquipmentEntry e = findBagEntry(false, dis.readInt());
					int days = dis.readShort();
					if(e != null)
						e.exDate = days;
					CCanvas.equipDisplay.refreshInfo();
					break;
				}
				case S_POINTS:
				{
					User u = TerrainMidlet.myUser;
					// Unspent points come first, then five ability values. The upgrade screen
					// re-reads them only while it is showing.
					u.point = dis.readShort();
					for(int i = 0; i < 5; i++)
						u.abilityAdd[i] = dis.readShort();
					CCanvas.equipDisplay.calcAbilityPoint();
					if(CCanvas.display == CCanvas.upgrageDisplay)
						CCanvas.upgrageDisplay.initPoint();
					break;
				}

				// ---- end ----

				// ---- friends, messages, rankings, clans ----
				case S_RANKED_PLAYERS:
				{
					byte type = dis.readByte();
					byte page = dis.readByte();
					String unit = dis.readUTF();
					clientManager.showPlayerListWithMessage(type, page, readUsers(dis), unit);
					break;
				}
				case S_FRIEND_LIST:
					clientManager.showPlayerListInFight(readUsers(dis));
					break;
				case S_CLAN_MEMBERS:
				{
					byte page = dis.readByte();
					clientManager.showPlayerListOnTopTeam(page, readUsers(dis));
					break;
				}
				case S_FOUND_PLAYERS:
					clientManager.kickUserByName(readUsers(dis));
					break;
				case S_CLAN_LIST:
					readClanList(dis);
					break;
				case S_CLAN_INFO:
					readClanInfo(dis);
					break;
				case S_CLAN_ICON:
				{
					short id = dis.readShort();
					// Unlike map blocks, clan icons are decoded directly with BitmapFactory and
					// stored by the short clan id.
					byte[] png = new byte[dis.readInt()];
					dis.readFully(png);
					ClientManager.setClanIcon(id, android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length));
					break;
				}
				// ---- end ----

				// ---- missions, top-up, lucky gifts ----
				case S_MISSIONS:
					readMissions(dis);
					break;
				case S_CHARGE_LIST:
				{
					java.util.ArrayList<MoneyChargeEntry> list = new java.util.ArrayList<MoneyChargeEntry>();
					// The count byte is itself the loop counter, so a zero or negative count gives
					// an empty list.
					for(int i = dis.readByte(); i > 0; i--)
					{
						MoneyChargeEntry e = new MoneyChargeEntry();
						e.id = dis.readUTF();
						e.content = dis.readUTF();
						e.url = dis.readUTF();
						list.add(e);
					}
					clientManager.showMoneyCharge(list);
					break;
				}
				case S_GIFT_OFFER:
				{
					// The line-count byte sizes the array. The lines become
					// LuckyGiftDisplay.messages before the screen opens.
					String[] lines = new String[dis.readByte()];
					for(int i = 0; i < lines.length; i++)
						lines[i] = dis.readUTF();
					LuckyGiftDisplay.messages = lines;
					CCanvas.destroyAlert();
					// back from the gifts returns to the screen they were offered over
					CustomDisplay.preDisplay = CCanvas.display;
					CCanvas.luckyGiftDisplay.show();
					break;
				}
				case S_GIFT_BOX:
					// The box index is read first and passed in, then readGift reads that box's
					// three fields.
					readGift(dis, dis.readByte());
					break;
				case S_GIFT_ALL:
					// Twelve box records follow back to back for indexes 0 to 11, after which the
					// result view is switched on.
					for(int i = 0; i < 12; i++)
						readGift(dis, i);
					CCanvas.luckyGiftDisplay.showResult = true;
					CCanvas.luckyGiftDisplay.rebuildButtons();
					break;
				// ---- end ----

				default:
					// Unknown codes are logged and their payload is left unread.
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
		// Ten characters with five slots each, for both equip and equipSet, then ten set flags.
		// These counts are fixed by the loops, not sent on the wire.
		for(int i = 0; i < 10; i++)
			for(int j = 0; j < 5; j++)
				u.equip[i][j] = dis.readShort();
		for(int i = 0; i < 10; i++)
			for(int j = 0; j < 5; j++)
				u.equipSet[i][j] = dis.readShort();
		for(int i = 0; i < 10; i++)
			TerrainMidlet.isUseSet[i] = dis.readBoolean();
		// Reset before the data check, so readDataVersion counts from zero and deferred starts
		// holding messages.
		loggingIn = true;
		pendingData = 0;
		// Parses the cached data and asks the server for its versions (S_DATA_VERSION).
		CCanvas.loadData();
	}

	/**
	 * Maps a DATA_RECORDS index to its loaded version. Any index from 5 upward returns the level
	 * table's version.
	 */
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
			// A set is fetched when its version differs or no cached bytes exist. For example,
			// received versions 3,3,3,4,3,3 against all-3 local versions request only set 3 and
			// leave pendingData at 1.
			if(v != localVersion(i) || CCanvas.getData(DATA_RECORDS[i][0]) == null)
			{
				MessageSender.gI().requestData((byte) i);
				pendingData++;
			}
		}
		// With nothing to fetch, the menu opens at once; otherwise the last readData opens it.
		if(pendingData == 0)
			loginDone();
	}

	/** One data set: saved with its version, then parsed as loadData parses the cached one. */
	private void readData(DataInputStream dis) throws Exception
	{
		// type indexes DATA_RECORDS, so a value outside 0..5 throws and the set is dropped by
		// onMessage's catch.
		byte type = dis.readByte();
		byte version = dis.readByte();
		byte[] data = new byte[dis.readInt()];
		dis.readFully(data);
		// The bytes and version are stored before parsing, so the next loadData finds this set
		// cached at this version.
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
		// Decrements only while sets are pending. A set arriving when pendingData is already 0
		// never calls loginDone; the last pending one does.
		if(pendingData > 0 && --pendingData == 0)
			loginDone();
	}

	private void loginDone()
	{
		if(!loggingIn)
			return;
		// loggingIn is cleared first, so the onMessage calls made by replayDeferred read the
		// stored messages instead of deferring them again.
		loggingIn = false;
		TerrainMidlet.myUser.setEquipment();
		TerrainMidlet.myUser.setEquipSet();
		replayDeferred();
		clientManager.showGameMenu();
	}

	// ---- friends, messages, rankings, clans ----

	/** byte n, then per player the record Social.writeUser writes. */
	private static java.util.ArrayList<User> readUsers(DataInputStream dis) throws Exception
	{
		java.util.ArrayList<User> users = new java.util.ArrayList<User>();
		// The count byte is the loop counter. Each player's five equipment values go into the row
		// for that player's own character.
		for(int n = dis.readByte(); n > 0; n--)
		{
			User u = new User();
			u.iddb = dis.readInt();
			u.name = dis.readUTF();
			u.nvUser = dis.readByte();
			u.level = dis.readByte();
			u.lvPercen = dis.readByte();
			u.clanId = dis.readShort();
			u.online = dis.readBoolean();
			u.cup = dis.readInt();
			u.xhIndex = dis.readInt();
			u.xhReward = dis.readUTF();
			u.nickname = dis.readUTF();
			u.accountName = dis.readUTF();
			for(int j = 0; j < 5; j++)
				u.equip[u.nvUser][j] = dis.readShort();
			u.updateCaptionIndex();
			u.setEquipment();
			users.add(u);
		}
		return users;
	}

	private static void readClanList(DataInputStream dis) throws Exception
	{
		// The page byte comes before the count and teams; the team list screen then opens over the
		// game menu.
		byte page = dis.readByte();
		java.util.Vector<TeamEntry> teams = new java.util.Vector<TeamEntry>();
		for(int n = dis.readByte(); n > 0; n--)
		{
			TeamEntry te = new TeamEntry();
			te.id = dis.readShort();
			te.name = dis.readUTF();
			te.xpRequire = dis.readInt();
			te.level = dis.readByte();
			te.leverPercen = dis.readByte();
			te.nganSachXu = dis.readInt();
			te.doiTruong = dis.readUTF();
			teams.addElement(te);
		}
		CCanvas.topTeamDisplay0.setTeams(page, teams);
		CCanvas.destroyAlert();
		CCanvas.topTeamDisplay0.show(CCanvas.gameMenuDisplay);
	}

	private static void readClanInfo(DataInputStream dis) throws Exception
	{
		TeamEntry te = new TeamEntry();
		te.id = dis.readShort();
		te.name = dis.readUTF();
		te.bossMss = dis.readUTF();
		te.doiTruong = dis.readUTF();
		te.nTV = dis.readByte();
		te.maxTV = dis.readByte();
		te.nganSachXu = dis.readInt();
		te.nganSachLuong = dis.readInt();
		te.level = dis.readByte();
		te.leverPercen = dis.readByte();
		// One int fills both cup and xpRequire.
		te.cup = te.xpRequire = dis.readInt();
		te.xp = dis.readInt();
		te.ngayThanhLap = dis.readUTF();
		// Item names and their int times come in pairs, sized by a single count byte.
		te.item = new String[dis.readByte()];
		te.itemTime = new int[te.item.length];
		for(int i = 0; i < te.item.length; i++)
		{
			te.item[i] = dis.readUTF();
			te.itemTime[i] = dis.readInt();
		}
		CCanvas.topTeamDisplay1.team = te;
		CCanvas.destroyAlert();
		CCanvas.topTeamDisplay1.show(CCanvas.gameMenuDisplay);
	}

	// ---- missions, top-up, lucky gifts ----

	private static void readMissions(DataInputStream dis) throws Exception
	{
		java.util.Vector<MissionEntry> list = new java.util.Vector<MissionEntry>();
		// The count byte drives the loop; the list is handed to the mission screen, which is then
		// shown.
		for(int n = dis.readByte(); n > 0; n--)
		{
			MissionEntry m = new MissionEntry();
			m.id = dis.readByte();
			m.name = dis.readUTF();
			m.have = dis.readInt();
			m.require = dis.readInt();
			m.reward = dis.readUTF();
			m.complete = dis.readBoolean();
			list.addElement(m);
		}
		CCanvas.missionDisplay.setEntrys(list);
		CCanvas.destroyAlert();
		CCanvas.missionDisplay.show();
	}

	/** One box's content (byte kind, UTF text, short item id): it opens on the next updates. */
	private static void readGift(DataInputStream dis, int index) throws Exception
	{
		LuckyGiftDisplay d = CCanvas.luckyGiftDisplay;
		// All three fields are read before the checks, so a skipped box still consumes its record.
		// This matters for S_GIFT_ALL, which reads twelve records in a row.
		byte kind = dis.readByte();
		String text = dis.readUTF();
		short itemId = dis.readShort();
		// A box already marked ready keeps its first content.
		if(d.entrys[index] != null && d.entrys[index].ready)
			return;
		// A box the player has not opened is created here as active, with boxIds set to -1.
		if(d.entrys[index] == null)
		{
			d.entrys[index] = new LuckyGiftEntry();
			d.entrys[index].active = true;
			d.boxIds[index] = -1;
		}
		d.entrys[index].kind = kind;
		d.entrys[index].text = text;
		d.entrys[index].itemId = itemId;
		d.entrys[index].ready = true;
	}

	// main menu

	/** The player's record for the profile screen (ProfileDisplay), which it then shows. */
	private void readProfile(DataInputStream dis) throws Exception
	{
		User u = TerrainMidlet.myUser;
		ProfileDisplay p = CCanvas.profileDisplay;
		// Money and cup go to both the player and the profile screen; level and its percent go to
		// the player only.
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
		// Only a player in a clan (clanId above zero) asks for the clan icon, and only after the
		// screen is shown.
		if(u.clanId > 0)
			MessageSender.gI().requestClanIcon(u.clanId);
	}

	// ---- lobby ----

	/** The room list: the names of the room types, then byte id, byte type, byte state, UTF name per room. */
	private void readRoomList(DataInputStream dis) throws Exception
	{
		// The type names come first and are stored statically before the room records are read.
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
		// Each area brings its id, current and maximum players, an int amount, a name and the flag
		// stored in isPassSet.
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
		// An empty slot carries only the -1 iddb. Its name is set to an empty string and nothing
		// more is read.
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
		// Equipment is stored under the slot's own character, then setEquipment builds from it.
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
		// The area byte and its name are read in one statement, with the byte evaluated first.
		RegionSelectDisplay.setRegionName(area, dis.readUTF());
		int boss = dis.readInt();
		int bet = dis.readInt();
		FightWaitDisplay.mapSelect = dis.readByte();
		java.util.Vector<User> users = new java.util.Vector<User>();
		// Always eight slots, read even when they are empty.
		for(int i = 0; i < 8; i++)
			users.addElement(readRoomUser(dis));
		// boss, bet and the eight slots reach the waiting room together, before it is shown and
		// getClanIcon runs.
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
			// The field order differs from readUsers: level and percent come before the character
			// here.
			u.level = dis.readByte();
			u.lvPercen = dis.readByte();
			u.nvUser = dis.readByte();
			u.clanId = dis.readShort();
			u.cup = dis.readInt();
			for(int j = 0; j < 5; j++)
				u.equip[u.nvUser][j] = dis.readShort();
			u.setEquipment();
			u.updateCaptionIndex();
			users.add(u);
		}
		ClientManager.showPlayerListDialog(users);
	}

	/** The character table (shots, damage, wind, minimum angle, unlocked, prices) and the boss maps. */
	private void readNVData(DataInputStream dis) throws Exception
	{
		// n sizes the four per-character arrays created here. unlock, xuBuy and luongBuy are
		// written in place, so they must already hold at least n entries.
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
		// The boss map list follows the character table as a count byte and then raw bytes.
		FightWaitDisplay.mapBoss = new byte[dis.readByte()];
		dis.readFully(FightWaitDisplay.mapBoss);
		// SelectNVDisplay is rebuilt only after all the tables are in place.
		CCanvas.selectNVDisplay = new SelectNVDisplay();
	}

	// ---- fight ----

	/** The start, kept until the map's blocks are in: countTime, slots, positions. */
	private short[][] fightStart;
	/**
	 * Turn time from the fight start, held together with fightStart for startFight.
	 */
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
		// Creates the fight screen on first use, since later cases and startFight reach it through
		// CCanvas.fightDisplay.
		if(CCanvas.fightDisplay == null)
			CCanvas.fightDisplay = new FightDisplay();
		FightDisplay.myIndex = dis.readByte();
		FightDisplay.isLtap = false;
		byte map = dis.readByte();
		fightCountTime = dis.readByte();
		MapManage.idNotColision = new short[dis.readByte()];
		for(int i = 0; i < MapManage.idNotColision.length; i++)
			MapManage.idNotColision[i] = dis.readShort();
		// start has three rows of n entries: each fighter's slot, x and y.
		int n = dis.readByte();
		short[][] start = new short[3][n];
		roomUsers = CCanvas.fightWaitDisplay.userVector;
		// A copy of the room's players, padded with blank users to eight, so any slot from 0 to 7
		// can be replaced.
		java.util.Vector<User> users = new java.util.Vector<User>(roomUsers);
		while(users.size() < 8)
			users.addElement(new User());
		for(int i = 0; i < n; i++)
		{
			// slot indexes the padded eight-entry vector, so it must be 0..7.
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
			u.updateCaptionIndex();
			// A fighter still in the same slot keeps the clan icon already loaded for it.
			if(users.elementAt(slot).iddb == u.iddb)
				u.clanIcon = users.elementAt(slot).clanIcon;
			users.setElementAt(u, slot);
			start[0][i] = (short) slot;
			start[1][i] = dis.readShort();
			start[2][i] = dis.readShort();
		}
		// The fight's players replace the waiting room's vector; roomUsers keeps the original for
		// S_FIGHT_RESULT.
		CCanvas.fightWaitDisplay.userVector = users;
		fightStart = start;
		FightDisplay.resetMap();
		FightDisplay.mapMNG.setMapId(map);
		// When every block is already present, the fight starts now; otherwise the last
		// S_MAP_BLOCK starts it.
		if(mapLoaded())
			startFight();
	}

	/** Every block of the map has its image. */
	private static boolean mapLoaded()
	{
		// An entry whose argb is null has no image yet. An empty entry list counts as loaded.
		for(int i = 0; i < MapManage.entrys.size(); i++)
			if(MapManage.entrys.elementAt(i).argb == null)
				return false;
		return true;
	}

	private void startFight()
	{
		short[][] s = fightStart;
		// Cleared first, so a later block message cannot start the same fight twice.
		fightStart = null;
		CCanvas.destroyAlert();
		CCanvas.fightDisplay.initFight(fightCountTime, s[0], s[1], s[2], 0);
		CCanvas.fightDisplay.show();
		// The server is told the map is ready only after the fight screen is shown.
		MessageSender.gI().sendMapReady((byte) 0);
	}

	/** Another player walked: it walks there on screen (Player.update), and the next message waits for it. */
	private void readFightMove(DataInputStream dis) throws Exception
	{
		Player p = FightManage.elements[dis.readByte()];
		// Target and last position are set together, and stuckWait marks the move as pending for
		// Player.update.
		p.nextX = p.Xlast = dis.readShort();
		p.nextY = p.Ylast = dis.readShort();
		p.stuckWait = true;
		synchronized(obj)
		{
			// Blocks this reader thread in 100 ms waits until stuckWait clears, the fight screen
			// is left or the connection drops. Later messages therefore apply to the finished
			// position.
			while(p.stuckWait && CCanvas.display == CCanvas.fightDisplay && network.Session_ME.gI().isConnected())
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
		// The number of paths, then per path a short point count and that many x,y pairs.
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
			// Waits while BulletManager.shooting holds, with the same two other exit conditions as
			// a move.
			while(BulletManager.shooting && CCanvas.display == CCanvas.fightDisplay
					&& network.Session_ME.gI().isConnected())
				obj.wait(100);
		}
	}

	// ---- fight extras ----

	/** The practice fight: my slot, turn time, each fighter's slot, x and y, then the five equipment values. */
	private void readTrainingStart(DataInputStream dis) throws Exception
	{
		byte me = dis.readByte();
		byte time = dis.readByte();
		// The fighter count sizes three rows; each fighter sends its slot, x and y as shorts.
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
		// myIndex is set before startTraining receives the slots, positions and equipment.
		GameMenuDisplay.startTraining(me, time, s[0], s[1], s[2], equip);
	}

	/** The fighters in these slots are the server's bosses: each becomes a Boss of its kind (gunId) and HP. */
	private void readBosses(DataInputStream dis) throws Exception
	{
		for(int n = dis.readByte(); n > 0; n--)
		{
			int slot = dis.readByte();
			byte kind = dis.readByte();
			Player p = FightManage.elements[slot];
			// Each Boss takes the replaced player's iddb, slot, position, facing and max HP. It
			// then gets its HP from the message and the player's name.
			Boss b = new Boss(p.iddb, (byte) slot, p.X, p.Y, true, p.facing, kind, p.hpMax);
			b.hp = dis.readShort();
			b.name = p.name;
			FightManage.elements[slot] = b;
		}
	}

	// ---- shops, equipment, upgrade points, coffer ----

	/** Messages that need the equipment data and the worn items, kept while the login is loading them. */
	private final java.util.Vector<Message> deferredMessages = new java.util.Vector<Message>();

	private boolean deferred(Message msg) throws java.io.IOException
	{
		// Outside login nothing is held, and the caller reads the message now.
		if(!loggingIn)
			return false;
		DataInputStream dis = msg.reader();
		// The unread bytes are copied into a new Message with the same command, so the replay
		// reads them as if freshly received.
		byte[] b = new byte[dis.available()];
		dis.readFully(b);
		deferredMessages.addElement(new Message(msg.command, b));
		return true;
	}

	private void replayDeferred()
	{
		// Messages replay in arrival order through onMessage; the list is emptied only after all
		// have run.
		for(int i = 0; i < deferredMessages.size(); i++)
			onMessage(deferredMessages.elementAt(i));
		deferredMessages.removeAllElements();
	}

	/** Fight items 0..n-1: UTF name, UTF detail, int xu, int luong, int count, boolean unlimited, boolean locked, byte max per fight. */
	private static void readFightItems(DataInputStream dis) throws java.io.IOException
	{
		// Fills shop items 0..n-1 in place and sets nItemS to n; entries beyond n keep their
		// earlier values.
		int n = dis.readByte();
		for(int i = 0; i < n; i++)
		{
			ItemEntry it = ItemShopDisplay.getItem(i);
			it.name = dis.readUTF();
			it.detail = dis.readUTF();
			it.giaXu = dis.readInt();
			it.giaLuong = dis.readInt();
			it.num = dis.readInt();
			it.unlimited = dis.readBoolean();
			it.locked = dis.readBoolean();
			it.maxSelect = dis.readByte();
		}
		ItemShopDisplay.nItemS = n;
	}

	/** Special or clan items: short id, UTF name, UTF detail, int xu, int luong, short len + icon. */
	private static java.util.Vector<ItemEntry> readShopItems(DataInputStream dis) throws java.io.IOException
	{
		java.util.Vector<ItemEntry> v = new java.util.Vector<ItemEntry>();
		for(int i = dis.readByte(); i > 0; i--)
		{
			ItemEntry it = new ItemEntry(dis.readShort());
			it.name = dis.readUTF();
			it.detail = dis.readUTF();
			it.giaXu = dis.readInt();
			it.giaLuong = dis.readInt();
			// The icon length is a short here, unlike the int length used for map blocks.
			byte[] b = new byte[dis.readShort()];
			dis.readFully(b);
			it.icon = CCanvas.getBitmap(b, 0, b.length, true);
			v.addElement(it);
		}
		return v;
	}

	/** A copy of the equipment template (drawing data, level), or a bare entry when the data lacks it. */
	private static EquipmentEntry template(byte nv, byte cls, short id)
	{
		// The template is copied only when NVData.glasses is loaded. Otherwise, or when no
		// template matches, a bare entry with just character, slot and id is made.
		EquipmentEntry e = NVData.glasses == null ? null : NVData.getEquipmentEntryByCopy(nv, cls, id);
		if(e == null)
		{
			e = new EquipmentEntry();
			e.idGlass = nv;
			e.idGlassEntry = cls;
			e.id = id;
		}
		return e;
	}

	/** 10 attribute bytes: the flat then the percent bonuses. */
	private static void readStats(EquipmentEntry e, DataInputStream dis) throws java.io.IOException
	{
		byte[] b = new byte[10];
		dis.readFully(b);
		// Attributes are parsed first, then details and ability are derived from them, in this
		// order.
		e.readAttributes(b);
		e.initDetails();
		e.updateAbility();
	}

	/** Equipment shop: short n; per entry byte character, byte slot, short id, UTF name, int xu, int luong, short days, 10 attributes. indexSale = its place in the list. */
	private static void readEquipShop(DataInputStream dis) throws java.io.IOException
	{
		java.util.ArrayList<EquipmentEntry> list = new java.util.ArrayList<EquipmentEntry>();
		int n = dis.readShort();
		for(int i = 0; i < n; i++)
		{
			// The three arguments are read left to right: character, slot, id.
			EquipmentEntry e = template(dis.readByte(), dis.readByte(), dis.readShort());
			e.name = dis.readUTF();
			e.giaXu = dis.readInt();
			e.giaLuong = dis.readInt();
			e.exDate = dis.readShort();
			readStats(e, dis);
			// indexSale is the entry's position in this message, 0 for the first.
			e.indexSale = i;
			list.add(e);
		}
		CCanvas.equipShopDisplay.setEquipments(list);
	}

	/**
	 * Bag entry: int dbKey, boolean material, short id, UTF name, UTF detail, short quantity; then for
	 * equipment byte character, byte slot, short days left, byte vip, byte empty sockets, boolean
	 * worn, 10 attributes. A worn piece of the current character becomes (a copy in) its slot.
	 */
	private static EquipmentEntry readBagEntry(DataInputStream dis) throws java.io.IOException
	{
		User u = TerrainMidlet.myUser;
		int dbKey = dis.readInt();
		boolean material = dis.readBoolean();
		short id = dis.readShort();
		String name = dis.readUTF();
		String detail = dis.readUTF();
		// The shared fields come first for both kinds; only equipment carries the further fields
		// read below.
		int quantity = dis.readShort();
		EquipmentEntry e;
		boolean worn = false;
		if(material)
		{
			e = new EquipmentEntry();
			e.isMaterial = true;
			e.id = id;
			// materials belong to every character: the bag lists entries of the current one
			e.idGlass = u.nvUser;
			e.materialImage = MaterialManager.getMaterial(id);
		}
		else
		{
			e = template(dis.readByte(), dis.readByte(), id);
			e.exDate = dis.readShort();
			e.vipI = dis.readByte();
			e.nSlotNull = dis.readByte();
			worn = dis.readBoolean();
			readStats(e, dis);
		}
		e.dbKey = dbKey;
		e.name = name;
		e.detail = detail;
		e.quantity = quantity;
		// Only a worn piece of the current character fills its slot, and only once nvEquip exists.
		// The slot gets a separate object filled by copyFrom.
		if(worn && e.idGlass == u.nvUser && u.nvEquip != null)
		{
			EquipmentEntry w = new EquipmentEntry();
			w.copyFrom(e);
			u.nvEquip.entrys[e.idGlassEntry] = w;
		}
		return e;
	}

	/** The whole bag (after login): entrys and allEntries hold the same entries. */
	private static void readBag(DataInputStream dis) throws java.io.IOException
	{
		java.util.ArrayList<EquipmentEntry> list = new java.util.ArrayList<EquipmentEntry>();
		// The display's entries are cleared and rebuilt, while list becomes allEntries.
		CCanvas.equipDisplay.entrys.clear();
		for(int i = dis.readShort(); i > 0; i--)
		{
			EquipmentEntry e = readBagEntry(dis);
			list.add(e);
			CCanvas.equipDisplay.addToEntries(e);
		}
		// setAllEntries gets the freshly read list, then initEquip runs over the rebuilt entries.
		EquipmentDisplay.setAllEntries(list);
		CCanvas.equipDisplay.initEquip();
		// the characters' equipment pictures (NVData.bigImage), once
		for(int i = 0; i < NVData.bigImage.length; i++)
			if(NVData.bigImage[i] == null)
				MessageSender.gI().getMaterial((byte) 1, i, -1);
	}

	/** byte type (0 material icon, 1 a character's equipment picture), int id, short len + PNG. */
	private static void readImage(DataInputStream dis) throws java.io.IOException
	{
		byte type = dis.readByte();
		int id = dis.readInt();
		byte[] b = new byte[dis.readShort()];
		dis.readFully(b);
		android.graphics.Bitmap bmp = CCanvas.getBitmap(b, 0, b.length, true);
		// Type 0 registers a material icon and updates bag entries with that id. Type 1 stores a
		// character picture by id. Other types are read and dropped.
		if(type == 0)
		{
			MaterialManager.addMaterial(new MaterialEntry(id, bmp));
			CCanvas.equipDisplay.setEntryIcon(id, bmp);
		}
		else if(type == 1)
			NVData.bigImage[id] = bmp;
	}

	/** Equipment by dbKey, a material by id, among all the player's entries. */
	private static EquipmentEntry findBagEntry(boolean material, int key)
	{
		java.util.ArrayList<EquipmentEntry> all = CCanvas.equipDisplay.entrys;
		for(int i = 0; i < all.size(); i++)
		{
			EquipmentEntry e = all.get(i);
			// Materials match on id and equipment on dbKey; the first match in entrys wins.
			if(e.isMaterial == material && (material ? e.id : e.dbKey) == key)
				return e;
		}
		return null;
	}

	/** A bought or combined entry: a material joins its stack, equipment joins the bag. */
	private static void addToBag(EquipmentEntry e)
	{
		if(e.isMaterial)
		{
			// A material is added to entrys only when no stack with its id exists, but the
			// display's addToBag runs either way.
			if(findBagEntry(true, e.id) == null)
				CCanvas.equipDisplay.addToEntries(e);
			CCanvas.equipDisplay.addToBag(e, true);
		}
		else
		{
			// Equipment always joins both entrys and the inventory.
			CCanvas.equipDisplay.addToEntries(e);
			CCanvas.equipDisplay.addToInventory(e);
		}
	}

	/** key = a material's id or a piece's dbKey; from the chest while it is open, else from the bag. */
	private static void removeFromBag(int key, int quantity)
	{
		if(CCanvas.equipDisplay.cofferOpen)
		{
			// While the chest is open, the key is tried as a dbKey first, then as a material id.
			EquipmentEntry e = findBagEntry(false, key);
			if(e == null)
				e = findBagEntry(true, key);
			CCanvas.cofferDisplay.removeItem(key, quantity);
			// If the entry's quantity is zero or below after removeItem, it is dropped from
			// allEntries and bagEntries.
			if(e != null && e.quantity <= 0)
			{
				EquipmentDisplay.allEntries.remove(e);
				CCanvas.equipDisplay.bagEntries.remove(e);
			}
		}
		else
			CCanvas.equipDisplay.consumeEntry(key, quantity);
	}
}
