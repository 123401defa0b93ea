/*
 * Builds the server-choice screen from two entries of a properties asset that is loaded on first
 * use, and stacks one button per server down from the screen's middle. A tap or key press on a
 * button goes to choose, which stores host and port in static fields and opens the login screen.
 * name, select and the loaded settings are static, so a new instance keeps them, and select
 * decides which button starts focused. The static drawBackground and updateBackground paint and
 * scroll a cloud sky that does not depend on any instance.
 */
package Leo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

/**
 * Server choice, shown after the logo and from the login screen. The two servers come from the
 * shipped setting (assets/server.properties); picking one sets TerrainMidlet.host/port and opens
 * the login screen.
 */
public final class ServerDisplay extends CustomDisplay
{
	public static String[] name = { "", "" };
	/**
	 * Index of the last chosen server; the constructor focuses that button again.
	 */
	public static int select;
	/**
	 * Filled on the first call to setting; when the read fails it stays an empty Properties, not
	 * null.
	 */
	private static Properties settings;
	/**
	 * Cloud scroll offset, raised by one per updateBackground call and never reset.
	 */
	private static int cloudX;

	public ServerDisplay()
	{
		// Keys follow server.<i>.name; choose reads the matching server.<i>.host and
		// server.<i>.port.
		name = new String[] { setting("server.0.name"), setting("server.1.name") };
		initButton(0, sv1Image, sv1fImage);
		initButton(1, sv2Image, sv2fImage);
		// mid is the focused button, so this must come after both initButton calls fill buttons2.
		mid = buttons2[select];
	}

	/**
	 * i is final so the anonymous command captures it; button 0 sits at the screen centre and
	 * button 1 one image height plus 15 px lower.
	 */
	private void initButton(final int i, android.graphics.Bitmap img, android.graphics.Bitmap imgF)
	{
		buttons2[i] = new GameButton(img, imgF, new ICommand()
		{
			public void action()
			{
				choose(i);
			}
		});
		buttons2[i].x = CCanvas.width / 2;
		buttons2[i].y = CCanvas.height / 2 + i * (getHeight(img) + 15);
	}

	/** A value of the shipped setting, or null when it has none. */
	public static String setting(String key)
	{
		// Only the first call reads the asset; a failed read is logged and leaves every later
		// lookup returning null without trying again.
		if(settings == null)
		{
			settings = new Properties();
			try
			{
				InputStream in = TerrainMidlet.assetMNG.open("server.properties");
				// Reading through a UTF-8 Reader lets names hold characters that
				// Properties.load(InputStream) would not decode.
				settings.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			}
			catch(Exception e)
			{
				Until.log("server.properties: " + e);
			}
		}
		return settings.getProperty(key);
	}

	static void choose(int i)
	{
		select = i;
		TerrainMidlet.host = setting("server." + i + ".host");
		// trim drops spaces around the number in the file before parseInt.
		TerrainMidlet.port = Integer.parseInt(setting("server." + i + ".port").trim());
		CCanvas.loginDisplay.show();
	}

	public static void drawBackground(Graphics g)
	{
		g.setColor(-8924417);
		g.fillRect(0, 0, CCanvas.width, CCanvas.height);
		// Tiles start at -(cloudX % w), so clouds move left one px per update and wrap after w
		// updates; e.g. w = 100 and cloudX = 130 start at -30. w > 0 skips a missing image and
		// avoids a modulo by zero.
		int w = getWidth(cloudImage);
		if(w > 0)
			for(int x = -(cloudX % w); x < CCanvas.width; x += w)
				g.drawBitmap(cloudImage, x, 10, 0);
		w = getWidth(backServerImage);
		if(w > 0)
			for(int x = 0; x < CCanvas.width; x += w)
				g.drawBitmap(backServerImage, x, CCanvas.height, Graphics.BOTTOM);
	}

	public static void updateBackground()
	{
		cloudX++;
	}

	public void paint(Graphics g)
	{
		drawBackground(g);
		g.drawBitmap(lgImage, CCanvas.width / 2, CCanvas.height / 4, Graphics.VCENTER | Graphics.HCENTER);
		super.paint(g);
		for(int i = 0; i < 2; i++)
			CustomFont.font2.drawString(g, name[i], buttons2[i].x + getWidth(buttons2[i].image) / 2 + 8, buttons2[i].y - CustomFont.font2.getHeight() / 2, 0);
	}

	public void keyAction()
	{
		// Either of these two keys toggles focus between the buttons; clearing the flags makes one
		// press move focus once.
		if(keyState[2] || keyState[8])
		{
			keyState[2] = false;
			keyState[8] = false;
			mid = mid == buttons2[0] ? buttons2[1] : buttons2[0];
		}
		super.keyAction();
	}

	public void update()
	{
		updateBackground();
		// the D-pad choice shows as pressed while no finger is down
		if(!CCanvas.isPointPress)
			mid.isSelect = true;
	}
}
