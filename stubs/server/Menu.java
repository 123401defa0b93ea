// Stand-in game server (not part of the app): main-menu requests: profile, lucky dial, event page.
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class Menu implements GameServer.Area
{
	final GameServer server;

	Menu(GameServer server)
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
