/*
 * Holds one command byte with either an output buffer, for a message being built to send, or an
 * input stream over received bytes; the constructor decides which is set. Session_ME adds the
 * command and length framing around the payload, and cleanup closes whichever stream is present.
 */
package network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One network message: a command byte and its payload. On the wire it is
 * byte cmd; int length; payload (big-endian, see Session_ME).
 */
public class Message
{
	public byte command;
	/**
	 * Only the sending constructor sets os and dos; only the receiving one sets dis.
	 */
	private ByteArrayOutputStream os;
	private DataOutputStream dos;
	private DataInputStream dis;

	/** A message to send; the payload is written through writer(). */
	public Message(int command)
	{
		// Command codes above 127 are stored as negative bytes, with the same 8 bits on the wire.
		this.command = (byte) command;
		os = new ByteArrayOutputStream();
		dos = new DataOutputStream(os);
	}

	/** A received message; the payload is read through reader(). */
	public Message(byte command, byte[] data)
	{
		this.command = command;
		dis = new DataInputStream(new ByteArrayInputStream(data));
	}

	public byte[] getData()
	{
		// Returns every byte written so far; sendMessage uses it to copy a payload into a queued
		// message.
		return os.toByteArray();
	}

	public DataInputStream reader()
	{
		return dis;
	}

	public DataOutputStream writer()
	{
		return dos;
	}

	public void cleanup()
	{
		// Close failures are ignored; nothing is left to report them to.
		try
		{
			if(dis != null)
				dis.close();
			if(dos != null)
				dos.close();
		}
		catch(Exception e)
		{
		}
	}
}
