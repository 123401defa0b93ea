// Stand-in game server (not part of the app): the fight: start, turns, shots, walking, result; items, skips, bosses, training.
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class Fight implements GameServer.Area
{
	final GameServer server;

	Fight(GameServer server)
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
