// Stand-in game server (not part of the app): rooms, areas, the waiting room, map and character choice.
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class Lobby implements GameServer.Area
{
	final GameServer server;

	Lobby(GameServer server)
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
