/*
 * Keeps one socket and its state behind a single lock. connect starts a thread per attempt, and
 * the attempt counter lets close() or a newer attempt cancel an older one. Queued messages are
 * flushed under the lock as soon as the socket is ready, so they go out before any later send. The
 * same thread then stays in readLoop until the stream fails, and reports a lost connection only if
 * close() did not end it. MessageHandler callbacks run on that thread, outside the lock.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import Leo.MessageHandler;
import Leo.Until;

/**
 * The one TCP session with the game server. Frames are byte cmd; int length; payload, big-endian.
 * connect() works on a background thread; messages sent while it connects are queued and go out
 * once connected. That same thread then reads every message and hands it to MessageHandler.
 */
public class Session_ME
{
	private static Session_ME instance;
	/**
	 * Both flags are volatile so isConnected and other threads see them without taking the lock;
	 * they change only under lock.
	 */
	public volatile boolean connecting;
	private volatile boolean connected;
	private Socket socket;
	private DataOutputStream dos;
	private DataInputStream dis;
	private final Vector<Message> queue = new Vector<Message>();
	/**
	 * Guards socket, streams, queue, attempt and both flags; writes also happen under it, so
	 * frames from different threads never interleave.
	 */
	private final Object lock = new Object();
	/**
	 * Raised by each new attempt and by close; a thread whose myAttempt no longer matches drops
	 * its result.
	 */
	private int attempt;

	public static Session_ME gI()
	{
		if(instance == null)
			instance = new Session_ME();
		return instance;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void connect(final String host, final int port)
	{
		final int myAttempt;
		synchronized(lock)
		{
			// A second connect while one is pending or open does nothing, and its host and port
			// are ignored.
			if(connecting || connected)
				return;
			connecting = true;
			myAttempt = ++attempt;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				Socket s = new Socket();
				try
				{
					// Waits up to 10000 ms for the connection, on this thread, not the caller's.
					s.connect(new InetSocketAddress(host, port), 10000);
					synchronized(lock)
					{
						// close() during the attempt drops it.
						if(myAttempt != attempt)
						{
							s.close();
							return;
						}
						socket = s;
						// The streams are set before connected, and the queue drains while the
						// lock is held, so a sendMessage on another thread waits and cannot
						// overtake queued messages.
						dos = new DataOutputStream(s.getOutputStream());
						dis = new DataInputStream(s.getInputStream());
						connected = true;
						connecting = false;
						while(queue.size() > 0)
						{
							// A write failure here jumps to the catch, which closes the socket and
							// reports a failed connect.
							write(queue.elementAt(0));
							queue.removeElementAt(0);
						}
					}
				}
				catch(Exception e)
				{
					Until.log("connect " + host + ":" + port + " failed: " + e);
					try
					{
						s.close();
					}
					catch(IOException e2)
					{
					}
					synchronized(lock)
					{
						// A failure from an attempt that close() or a newer connect replaced is
						// dropped without callbacks.
						if(myAttempt != attempt)
							return;
						if(socket == s)
							cleanSocket();
						connecting = false;
					}
					// Runs outside the lock; a connect started from here sets connecting, which
					// keeps the queue below.
					MessageHandler.gI().onConnectFail();
					// connectFail may start another attempt, which takes over the queue.
					synchronized(lock)
					{
						if(!connecting)
							queue.removeAllElements();
					}
					return;
				}
				// Reported before reading starts, so the handler learns of the connection before
				// any message.
				MessageHandler.gI().onConnectOK();
				readLoop(s);
			}
		}, "Session_ME").start();
	}

	private void readLoop(Socket s)
	{
		try
		{
			while(true)
			{
				// Each frame is one command byte, a 4-byte big-endian length, then that many
				// bytes; a negative length makes the array allocation throw, which ends the loop
				// like a dropped stream.
				byte cmd = dis.readByte();
				int len = dis.readInt();
				byte[] data = new byte[len];
				dis.readFully(data);
				Message msg = new Message(cmd, data);
				// Handled on this network thread; the message's stream is closed after the handler
				// returns.
				MessageHandler.gI().onMessage(msg);
				msg.cleanup();
			}
		}
		catch(Exception e)
		{
			Until.log("session read ended: " + e);
		}
		boolean lost;
		synchronized(lock)
		{
			// close() clears socket first, so a closed session does not count as lost.
			lost = socket == s;
			if(lost)
				cleanSocket();
		}
		// The callback runs outside the lock, after the socket state is already cleared.
		if(lost)
			MessageHandler.gI().onDisconnected();
	}

	private void write(Message m) throws IOException
	{
		// The caller must hold the lock and be connected, since dos is null otherwise.
		byte[] data = m.getData();
		dos.writeByte(m.command);
		dos.writeInt(data.length);
		dos.write(data);
		dos.flush();
	}

	public void sendMessage(Message m)
	{
		synchronized(lock)
		{
			if(connected)
			{
				try
				{
					// A write failure is only logged and leaves the session marked connected.
					write(m);
				}
				catch(IOException e)
				{
					Until.log("send " + m.command + " failed: " + e);
				}
			}
			else if(connecting)
			{
				// Copy the payload now; callers clean the message up right after sending.
				Message copy = new Message(m.command);
				try
				{
					copy.writer().write(m.getData());
				}
				catch(IOException e)
				{
				}
				// A message sent while neither connecting nor connected matches neither branch and
				// is dropped.
				queue.addElement(copy);
			}
		}
	}

	private void cleanSocket()
	{
		// The caller holds the lock; connecting is left untouched.
		connected = false;
		try
		{
			if(socket != null)
				socket.close();
		}
		catch(IOException e)
		{
		}
		socket = null;
		dos = null;
		dis = null;
	}

	public void close()
	{
		synchronized(lock)
		{
			// Raising attempt makes a connect thread still in progress close its socket and return
			// without callbacks, and clearing socket keeps readLoop from reporting a loss.
			attempt++;
			connecting = false;
			cleanSocket();
			queue.removeAllElements();
		}
	}
}
