// Stand-in game server (not part of the app): shops, equipment, upgrade points, coffer.
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class Shop implements GameServer.Area
{
	final GameServer server;

	Shop(GameServer server)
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
