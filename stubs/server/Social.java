// Stand-in game server (not part of the app): friends, private messages, rankings, clans, loudspeaker.
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class Social implements GameServer.Area
{
	final GameServer server;

	Social(GameServer server)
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
