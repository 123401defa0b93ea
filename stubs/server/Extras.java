// Stand-in game server (not part of the app): missions, top-up (billing stand-in: always unpaid), lucky gifts.
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class Extras implements GameServer.Area
{
	final GameServer server;

	Extras(GameServer server)
	{
		this.server = server;
	}

	public boolean handle(GameServer.Client c, int cmd, DataInputStream in) throws IOException
	{
		switch(cmd)
		{
			default:
				return false;
		}
	}
}
