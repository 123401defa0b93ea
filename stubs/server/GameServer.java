// Stand-in game server (not part of the app): a small in-memory server on a loopback port that
// speaks the client's protocol (byte cmd; int length; payload, big-endian; codes in README,
// "Protocol") and answers from what the client sends. Accounts, players and rooms live in memory.
// Run:  java -cp <test classes> server.GameServer [port] [fallbackHttpPort]   (defaults 8122, 8123)
// Tests: GameServer s = new GameServer(); s.start(port); ... s.stop();
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class GameServer
{
	// client -> server
	static final int C_LOGIN = 1, C_PROVIDER = 2, C_AGENT = 3, C_HELLO = 4, C_INFO = 5, C_REGISTER = 6,
			C_VERSION = 7, C_DATA = 8, C_CHANGE_PASS = 81;
	// server -> client (MessageHandler.S_*)
	static final int S_LOGIN_OK = 1, S_ALERT = 2, S_FINISH = 11, S_SERVER_INFO = 12, S_DATA_VERSION = 13,
			S_DATA = 14, S_LINKS = 15;
	static final String CLIENT_VERSION = "2.3.0";
	public static final String SUPPORT_PHONE = "19000000";

	/** One account, and the player it logs in as. */
	public static final class Account
	{
		public String user, pass;
		public int iddb, xu = 1000, luong = 100, cup;
		public byte level = 1, lvPercen, nvUser;
		/** a new player starts with a few upgrade points, as with its xu and luong */
		public short point = 10, clanId;
		public short[][] equip = new short[10][5];
		public short[][] equipSet = new short[10][5];
		public boolean[] isUseSet = new boolean[10];
		public final List<Integer> friends = new CopyOnWriteArrayList<Integer>();
	}

	final Map<String, Account> accounts = Collections.synchronizedMap(new HashMap<String, Account>());
	final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** Every client message code received, in order (tests check what a screen sent). */
	public final List<Integer> received = new CopyOnWriteArrayList<Integer>();
	private int nextIddb = 1;
	private ServerSocket serverSocket;
	private HttpServer http;
	GameData data;
	public File dataDir = new File(System.getProperty("server.data", "stubs/server/data"));

	/** An account made without the register message (tests seed their players with it). */
	public Account addAccount(String user, String pass)
	{
		Account a = new Account();
		a.user = user;
		a.pass = pass;
		synchronized(accounts)
		{
			a.iddb = nextIddb++;
			accounts.put(user, a);
		}
		return a;
	}

	public static void main(String[] args) throws Exception
	{
		GameServer s = new GameServer();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8122;
		s.start(port);
		s.startFallback(args.length > 1 ? Integer.parseInt(args[1]) : 8123, port);
		log("listening on 127.0.0.1:" + s.getPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for(String line; (line = console.readLine()) != null; )
			try
			{
				s.console(line);
			}
			catch(NumberFormatException e)
			{
				log("not a number: " + e.getMessage());
			}
	}

	/** One line typed on the stand-in's console: what the real server's operators do (README). */
	void console(String line) throws IOException
	{
		String[] w = line.trim().split("\\s+");
		Account a = w.length == 3 ? accounts.get(w[1]) : null;
		if(w[0].equals("loudspeaker") && w.length > 1)
			social.loudspeaker(after(line, 1));
		else if(w[0].equals("notice") && w.length > 2)
			social.notice(w[1], after(line, 2));
		else if(w[0].equals("link") && w.length > 4)
			social.link(w[1], after(line, 4), w[3], Integer.parseInt(w[2]));
		else if(w[0].equals("clan") && a != null)
		{
			a.clanId = Short.parseShort(w[2]);
			log(a.user + " is in clan " + a.clanId + " from the next login");
		}
		else
			log("lines: loudspeaker TEXT | notice USER TEXT | link USER MODE URL TEXT | clan USER ID");
	}

	/** What a console line holds after its first n words. */
	private static String after(String line, int n)
	{
		return line.trim().split("\\s+", n + 1)[n];
	}

	/** Listens on 127.0.0.1:port (0 = any free port, see getPort). */
	public synchronized void start(int port) throws IOException
	{
		data = new GameData(dataDir);
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				acceptLoop(serverSocket);
			}
		}, "GameServer-accept");
		t.setDaemon(true);
		t.start();
	}

	/** Answers ClientManager.connectFail's GET /srvip/address.txt with "127.0.0.1:gamePort". */
	public synchronized void startFallback(int httpPort, final int gamePort) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/srvip/address.txt", ex -> {
			byte[] body = ("127.0.0.1:" + gamePort).getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		http.start();
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public synchronized void stop()
	{
		try
		{
			if(serverSocket != null)
				serverSocket.close();
		}
		catch(IOException e)
		{
		}
		if(http != null)
			http.stop(0);
		http = null;
		for(Client c : clients)
			c.close();
		clients.clear();
	}

	private void acceptLoop(ServerSocket ss)
	{
		while(!ss.isClosed())
		{
			try
			{
				Socket s = ss.accept();
				Client c = new Client(s);
				clients.add(c);
				Thread t = new Thread(c, "GameServer-client");
				t.setDaemon(true);
				t.start();
			}
			catch(IOException e)
			{
				if(!ss.isClosed())
					log("accept: " + e);
			}
		}
	}

	static void log(String s)
	{
		System.out.println("[server] " + s);
	}

	/** One connected client. */
	final class Client implements Runnable
	{
		final Socket socket;
		final DataOutputStream out;
		byte provider;
		String agent;
		Account account;

		Client(Socket s) throws IOException
		{
			socket = s;
			out = new DataOutputStream(s.getOutputStream());
		}

		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while(true)
				{
					byte cmd = in.readByte();
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					handle(cmd, new DataInputStream(new java.io.ByteArrayInputStream(payload)));
				}
			}
			catch(IOException e)
			{
			}
			close();
		}

		void close()
		{
			clients.remove(this);
			fight.drop(this);
			lobby.drop(this);
			try
			{
				socket.close();
			}
			catch(IOException e)
			{
			}
		}

		/** A message to this client: the payload is written by w. */
		void send(int cmd, Writer w) throws IOException
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			w.write(new DataOutputStream(bo));
			byte[] b = bo.toByteArray();
			synchronized(out)
			{
				try
				{
					out.writeByte(cmd);
					out.writeInt(b.length);
					out.write(b);
					out.flush();
				}
				catch(IOException e)
				{
					// a dropped connection: its own reader ends it, not the sender's
					socket.close();
				}
			}
		}

		void alert(final String text) throws IOException
		{
			send(S_ALERT, o -> o.writeUTF(text));
		}

		void handle(byte cmd, DataInputStream in) throws IOException
		{
			received.add((int) cmd);
			switch(cmd)
			{
				case C_PROVIDER:
					provider = in.readByte();
					break;
				case C_AGENT:
					agent = in.readUTF();
					break;
				case C_INFO:
				{
					final byte type = in.readByte();
					in.readUTF();
					if(type == 5)
						send(S_SERVER_INFO, o -> {
							o.writeByte(type);
							o.writeUTF(SUPPORT_PHONE);
						});
					break;
				}
				case C_REGISTER:
					register(in.readUTF(), in.readUTF());
					break;
				case C_LOGIN:
					login(in.readUTF(), in.readUTF(), in.readUTF());
					break;
				case C_CHANGE_PASS:
					changePassword(in.readUTF(), in.readUTF());
					break;
				case C_VERSION:
					in.readByte();
					in.readByte();
					send(S_DATA_VERSION, o -> o.write(data.versions));
					break;
				case C_DATA:
				{
					final int type = in.readByte();
					if(type >= 0 && type < GameData.SETS)
						send(S_DATA, o -> {
							o.writeByte(type);
							o.writeByte(data.versions[type]);
							o.writeInt(data.sets[type].length);
							o.write(data.sets[type]);
						});
					break;
				}
				default:
					for(Area a : areas)
						if(a.handle(this, cmd, in))
							return;
					log("unhandled client message " + cmd);
					break;
			}
		}

		void register(String user, String pass) throws IOException
		{
			user = user.trim();
			if(user.length() == 0 || pass.length() == 0)
			{
				alert("Tên tài khoản và mật khẩu không được để trống.");
				return;
			}
			synchronized(accounts)
			{
				if(accounts.containsKey(user))
				{
					alert("Tài khoản " + user + " đã tồn tại.");
					return;
				}
				Account a = new Account();
				a.user = user;
				a.pass = pass;
				a.iddb = nextIddb++;
				accounts.put(user, a);
			}
			alert("Đăng ký thành công. Hãy đăng nhập bằng tài khoản " + user + ".");
		}

		void login(String user, String pass, String version) throws IOException
		{
			if(!CLIENT_VERSION.equals(version))
			{
				send(S_FINISH, o -> o.writeUTF("Phiên bản " + version + " đã cũ, hãy cập nhật bản " + CLIENT_VERSION + "."));
				return;
			}
			final Account a = accounts.get(user);
			if(a == null || !a.pass.equals(pass))
			{
				alert("Sai tên tài khoản hoặc mật khẩu.");
				return;
			}
			for(Client c : clients)
				if(c != this && c.account == a)
				{
					c.alert("Tài khoản đã đăng nhập ở nơi khác.");
					c.close();
				}
			account = a;
			send(S_LOGIN_OK, o -> {
				o.writeInt(a.iddb);
				o.writeInt(a.xu);
				o.writeInt(a.luong);
				o.writeInt(a.cup);
				o.writeByte(a.level);
				o.writeByte(a.lvPercen);
				o.writeShort(a.point);
				o.writeByte(a.nvUser);
				o.writeShort(a.clanId);
				for(int i = 0; i < 10; i++)
					for(int j = 0; j < 5; j++)
						o.writeShort(a.equip[i][j]);
				for(int i = 0; i < 10; i++)
					for(int j = 0; j < 5; j++)
						o.writeShort(a.equipSet[i][j]);
				for(int i = 0; i < 10; i++)
					o.writeBoolean(a.isUseSet[i]);
			});
			lobby.sendCharacters(this);
			for(Area ar : areas)
				ar.loggedIn(this);
		}

		void changePassword(String oldPass, String newPass) throws IOException
		{
			if(account == null)
				return;
			if(!account.pass.equals(oldPass))
			{
				alert("Mật khẩu cũ không đúng.");
				return;
			}
			account.pass = newPass;
			alert("Đổi mật khẩu thành công.");
		}
	}

	/** The messages of one part of the game; handle returns false for a message it does not take. */
	interface Area
	{
		boolean handle(Client c, int cmd, DataInputStream in) throws IOException;

		/** After LOGIN_OK: what the part sends every player on login. */
		default void loggedIn(Client c) throws IOException
		{
		}
	}

	public final Lobby lobby = new Lobby(this);
	public final Fight fight = new Fight(this);
	public final Social social = new Social(this);
	public final Extras extras = new Extras(this);
	final Area[] areas = { new FightExtras(this), lobby, fight, new Menu(this), new Shop(this), social, extras };

	interface Writer
	{
		void write(DataOutputStream o) throws IOException;
	}
}
