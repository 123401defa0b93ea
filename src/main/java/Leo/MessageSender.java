/*
 * One shared sender, reached through gI(), writes every request into a fresh Message that carries
 * a command code, then hands it to the single Session_ME. Each request method follows the same
 * steps: create the Message, write the fields through writer() in a fixed order, and call send(),
 * which passes it to the session and then cleans it up. The receiver reads fields in the order
 * they were written, so changing that order or a field's width changes the wire format. Several
 * methods near the end are only other names for earlier requests, so they send the same command
 * code and body as those requests.
 */
package Leo;

import java.io.IOException;

import Leo.MA2.V9HPCU.CCanvas;
import network.Message;
import network.Session_ME;

/**
 * Builds and sends every client request. Each method writes its arguments in order under its
 * own command code (table in README, "Protocol"). A String goes as UTF ("" for null); an array as
 * a byte count and then its elements.
 */
public class MessageSender
{
	/**
	 * Created on the first gI() call and shared by every caller afterwards.
	 */
	private static MessageSender instance;
	/**
	 * Fetched once, when the single instance is built, so every request goes through this one
	 * session object.
	 */
	public Session_ME session = Session_ME.gI();

	public static MessageSender gI()
	{
		if(instance == null)
			instance = new MessageSender();
		return instance;
	}

	/**
	 * Every request method ends here, and each Message is used for exactly one send: cleanup runs
	 * straight after sendMessage returns, so a Message must not be written to or sent again after
	 * this.
	 */
	private void send(Message m)
	{
		session.sendMessage(m);
		m.cleanup();
	}

	public void sendProvider(byte provider)
	{
		Message m = new Message(2);
		// If a write fails, the exception is dropped and the message is still sent with whatever
		// fields were written before the failure. Every request method below follows this same
		// pattern.
		try
		{
			m.writer().writeByte(provider);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendAgent(String agent)
	{
		Message m = new Message(3);
		try
		{
			m.writer().writeUTF(agent == null ? "" : agent);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendHello()
	{
		// Command 4 has no body, so only the code is sent.
		Message m = new Message(4);
		send(m);
	}

	public void requestServerInfo(byte type, String value)
	{
		Message m = new Message(5);
		try
		{
			m.writer().writeByte(type);
			m.writer().writeUTF(value == null ? "" : value);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	/** Registers an account. */
	public void register(String user, String pass)
	{
		Message m = new Message(6);
		try
		{
			m.writer().writeUTF(user == null ? "" : user);
			m.writer().writeUTF(pass == null ? "" : pass);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestVersion(byte type, byte version)
	{
		Message m = new Message(7);
		try
		{
			m.writer().writeByte(type);
			m.writer().writeByte(version);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	/** Asks for one cached data set (MessageHandler.DATA_* types). */
	public void requestData(byte type)
	{
		Message m = new Message(8);
		try
		{
			m.writer().writeByte(type);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestRoomList()
	{
		Message m = new Message(9);
		send(m);
	}

	public void requestRegions(byte roomId)
	{
		Message m = new Message(10);
		try
		{
			m.writer().writeByte(roomId);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void joinRegion(byte roomId, byte regionId, String password)
	{
		Message m = new Message(12);
		try
		{
			m.writer().writeByte(roomId);
			m.writer().writeByte(regionId);
			m.writer().writeUTF(password == null ? "" : password);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void leaveRoom()
	{
		Message m = new Message(13);
		send(m);
	}

	public void sendItemSelect(int[] itemSelect)
	{
		Message m = new Message(14);
		try
		{
			// The element count is written as one byte, which keeps only the low 8 bits of the
			// length. For example, a length of 3 goes as 3 followed by three 4-byte ints, while a
			// length of 300 goes as 44. A null array goes as count 0 with no elements, the same as
			// an empty array.
			m.writer().writeByte(itemSelect == null ? 0 : itemSelect.length);
			// The null test sits inside the loop condition, so a null array runs the loop zero
			// times instead of throwing.
			for(int i = 0; itemSelect != null && i < itemSelect.length; i++)
				m.writer().writeInt(itemSelect[i]);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestFriendList()
	{
		Message m = new Message(15);
		send(m);
	}

	public void addFriend(int iddb)
	{
		Message m = new Message(17);
		try
		{
			m.writer().writeInt(iddb);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendUserRequest(int iddb)
	{
		Message m = new Message(24);
		try
		{
			m.writer().writeInt(iddb);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void findPlayers(boolean refresh, int iddb)
	{
		Message m = new Message(25);
		try
		{
			// The flag is written before the id, so the receiver reads a boolean and then an int.
			m.writer().writeBoolean(refresh);
			m.writer().writeInt(iddb);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendChat(String text)
	{
		Message m = new Message(26);
		try
		{
			m.writer().writeUTF(text == null ? "" : text);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestClanIcon(short clanId)
	{
		Message m = new Message(27);
		try
		{
			m.writer().writeShort(clanId);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void selectNV(byte nv)
	{
		Message m = new Message(29);
		try
		{
			m.writer().writeByte(nv);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void buyNV(byte index, byte currency)
	{
		Message m = new Message(30);
		try
		{
			m.writer().writeByte(index);
			m.writer().writeByte(currency);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestTopTeams(byte page)
	{
		Message m = new Message(32);
		try
		{
			// page is a byte here, so only values from -128 to 127 can be sent. requestRanking and
			// requestPlayerList send their page as an int.
			m.writer().writeByte(page);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestClanInfo(short clanId)
	{
		Message m = new Message(34);
		try
		{
			m.writer().writeShort(clanId);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestClanMembers(byte page, short clanId)
	{
		Message m = new Message(35);
		try
		{
			m.writer().writeByte(page);
			m.writer().writeShort(clanId);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void contributeToClan(byte currency, int amount)
	{
		Message m = new Message(37);
		try
		{
			m.writer().writeByte(currency);
			m.writer().writeInt(amount);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestRanking(byte kind, int page)
	{
		Message m = new Message(38);
		try
		{
			m.writer().writeByte(kind);
			m.writer().writeInt(page);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void requestPlayerList(int page)
	{
		Message m = new Message(39);
		try
		{
			m.writer().writeInt(page);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	/**
	 * This overload of sendChat uses command 40, not 26, and writes the target id before the text.
	 */
	public void sendChat(int iddb, String text)
	{
		Message m = new Message(40);
		try
		{
			m.writer().writeInt(iddb);
			m.writer().writeUTF(text == null ? "" : text);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void mission(byte mode, byte missionId)
	{
		Message m = new Message(41);
		try
		{
			m.writer().writeByte(mode);
			m.writer().writeByte(missionId);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendChargeRequest(byte mode, String id)
	{
		Message m = new Message(42);
		try
		{
			m.writer().writeByte(mode);
			m.writer().writeUTF(id == null ? "" : id);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void combineItems(byte mode, byte n, int[] ids, byte[] quantities)
	{
		Message m = new Message(43);
		try
		{
			m.writer().writeByte(mode);
			m.writer().writeByte(n);
			// Each array carries its own count, written just before its elements, and the two
			// lengths are written independently. For example, ids {5, 9} with quantities {1} goes
			// as mode, n, 2, 5, 9, 1, 1, where the ids are ints and every other value is a byte.
			m.writer().writeByte(ids == null ? 0 : ids.length);
			for(int i = 0; ids != null && i < ids.length; i++)
				m.writer().writeInt(ids[i]);
			m.writer().writeByte(quantities == null ? 0 : quantities.length);
			for(int i = 0; quantities != null && i < quantities.length; i++)
				m.writer().writeByte(quantities[i]);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendCofferAction(byte mode, int[] ids, short index, byte value)
	{
		Message m = new Message(44);
		try
		{
			m.writer().writeByte(mode);
			// After the counted id list come a short index and then a byte value, so the receiver
			// can locate those two fields only after reading the count and all the ints.
			m.writer().writeByte(ids == null ? 0 : ids.length);
			for(int i = 0; ids != null && i < ids.length; i++)
				m.writer().writeInt(ids[i]);
			m.writer().writeShort(index);
			m.writer().writeByte(value);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void shopEquipment(byte mode, int[] ids, short indexSale, byte currency)
	{
		Message m = new Message(45);
		try
		{
			m.writer().writeByte(mode);
			m.writer().writeByte(ids == null ? 0 : ids.length);
			for(int i = 0; ids != null && i < ids.length; i++)
				m.writer().writeInt(ids[i]);
			// This has the same layout as sendCofferAction: mode, counted ids, then a short and a
			// byte, but it is sent under command 45.
			m.writer().writeShort(indexSale);
			m.writer().writeByte(currency);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void getMaterial(byte type, int id, int value)
	{
		Message m = new Message(46);
		try
		{
			m.writer().writeByte(type);
			m.writer().writeInt(id);
			m.writer().writeInt(value);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void useMaterial(byte id, byte n, byte value)
	{
		Message m = new Message(47);
		try
		{
			m.writer().writeByte(id);
			m.writer().writeByte(n);
			m.writer().writeByte(value);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void useItem(byte action, int dbKey)
	{
		Message m = new Message(48);
		try
		{
			m.writer().writeByte(action);
			m.writer().writeInt(dbKey);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void renewItem(byte action, int dbKey)
	{
		Message m = new Message(50);
		try
		{
			m.writer().writeByte(action);
			m.writer().writeInt(dbKey);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void openGift(byte box)
	{
		Message m = new Message(51);
		try
		{
			m.writer().writeByte(box);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendRequest(byte type, String text)
	{
		Message m = new Message(52);
		try
		{
			m.writer().writeByte(type);
			m.writer().writeUTF(text == null ? "" : text);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendCancel()
	{
		Message m = new Message(53);
		send(m);
	}

	public void sendLeaveFight()
	{
		Message m = new Message(55);
		send(m);
	}

	public void sendUseItem(byte id)
	{
		Message m = new Message(57);
		try
		{
			m.writer().writeByte(id);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void finishTraining(byte type)
	{
		Message m = new Message(58);
		try
		{
			m.writer().writeByte(type);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendMapReady(byte type)
	{
		Message m = new Message(59);
		try
		{
			m.writer().writeByte(type);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendBoomPositions(byte n, int[] xs, int[] ys)
	{
		Message m = new Message(60);
		try
		{
			// n is written separately from the two array lengths. Nothing here ties n to xs.length
			// or ys.length, so the receiver sees three independent counts.
			m.writer().writeByte(n);
			m.writer().writeByte(xs == null ? 0 : xs.length);
			for(int i = 0; xs != null && i < xs.length; i++)
				m.writer().writeInt(xs[i]);
			m.writer().writeByte(ys == null ? 0 : ys.length);
			for(int i = 0; ys != null && i < ys.length; i++)
				m.writer().writeInt(ys[i]);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void sendFallOut(short x, short y)
	{
		Message m = new Message(61);
		try
		{
			// The coordinates go as 16-bit shorts, x first and then y.
			m.writer().writeShort(x);
			m.writer().writeShort(y);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	/** The main menu's name for the room list request. */
	public void requestAreaList()
	{
		requestRoomList();
	}

	/**
	 * Each of these aliases passes its arguments straight on, so the command code and body are
	 * those of the method it calls.
	 */
	public void sendLeaveRoom()
	{
		leaveRoom();
	}

	public void requestFriends()
	{
		requestFriendList();
	}

	public void requestTopTeam(byte page)
	{
		requestTopTeams(page);
	}

	/**
	 * Sends the find-players request, command 25, with the refresh flag first.
	 */
	public void sendInvite(boolean refresh, int iddb)
	{
		findPlayers(refresh, iddb);
	}

	public void sendCofferItems(byte mode, byte n, int[] ids, byte[] quantities)
	{
		// This goes out as command 43 through combineItems, not as command 44, which
		// sendCofferAction uses.
		combineItems(mode, n, ids, quantities);
	}

	/** Asks again for the page of the list on show. */
	public void refreshPlayerList()
	{
		// curPage is read when this is called, so CCanvas.playerShowDisplay must be non-null by
		// then.
		requestPlayerList(CCanvas.playerShowDisplay.curPage);
	}

	public void buyItem(byte currency, byte id, byte quantity)
	{
		// The item id here is a single byte, which limits it to the range -128 to 127.
		Message m = new Message(62);
		try
		{
			m.writer().writeByte(currency);
			m.writer().writeByte(id);
			m.writer().writeByte(quantity);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void buySpecialItem(byte currency, short id, byte quantity)
	{
		// This matches buyItem except that the id is a short, so ids up to 32767 fit, and it uses
		// command 63.
		Message m = new Message(63);
		try
		{
			m.writer().writeByte(currency);
			m.writer().writeShort(id);
			m.writer().writeByte(quantity);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void buyTeamItem(byte currency, byte id)
	{
		Message m = new Message(64);
		try
		{
			m.writer().writeByte(currency);
			m.writer().writeByte(id);
		}
		catch(IOException e)
		{
		}
		send(m);
	}

	public void spinDial()
	{
		Message m = new Message(65);
		// Like sendHello, this sends only its command code, 65, with no body.
		send(m);
	}

	public void requestProfile()
	{
		// Command 70 also carries no body, so the request does not name whose profile it asks for.
		Message m = new Message(70);
		send(m);
	}
}
