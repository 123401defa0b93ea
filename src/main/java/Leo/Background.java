/*
 * Draws the fight backdrop in screen px under the camera's translation: a sky fill, then a cloud
 * strip and the scenery strip, each tiled across the view with its own parallax offset and stacked
 * upward from the map's bottom edge. init must run before any Background is built, because the
 * constructor reads the scenery from mapBgPack. The constructor also sets the static id and coY,
 * which drawDownMap reads without an instance. update advances the cloud drift once per frame.
 * drawDownMap paints the water, lava or swamp layer from the static inWaterY or coY.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

import android.graphics.Bitmap;

/**
 * Backgrounds. In a fight (world space, under the camera): a sky fill, far clouds and the scenery
 * image of the map's background id ("bg" + id in pack map_bg, bottom on the map's bottom), and
 * the water or other bottom layer in front of the map. In menus: paintBackground.
 */
public final class Background {

	public static int id;
	public static boolean inited;
	/** Top of the water, screen px; MapManage.initMap sets it per map. */
	public static int inWaterY;
	/** Top of the bottom layer of down-map types 1 and 2, screen px. */
	public static int coY;
	public static Bitmap inWaterImage;
	/** Water surface strip, tiled along inWaterY. */
	public static Bitmap wtsImage;
	public static Bitmap miniBalloonImage;
	private static TeamImage mapBgPack;
	public int mapAddY;
	public int cl2AddY;
	private Bitmap sceneImage;
	/**
	 * Fallback sky colour, kept when the scenery is missing or its corner pixel is not fully
	 * opaque.
	 */
	private int skyColor = -8924417;
	private int cloudX;

	public static void init() {
		inWaterImage = GameResource.getBitmap("/inwater.png");
		wtsImage = GameResource.getBitmap("/wts.png");
		miniBalloonImage = GameResource.getBitmap("/miniballoon.png");
		mapBgPack = new TeamImage("map_bg");
	}

	public Background(byte id) {
		Background.id = id;
		sceneImage = mapBgPack.getBitmap("bg" + id);
		// The sky continues the top edge of the scenery.
		if (sceneImage != null && (sceneImage.getPixel(0, 0) >>> 24) == 0xFF) {
			// Only taken when the alpha byte is 0xFF, so a transparent corner leaves the fallback
			// colour in place.
			skyColor = sceneImage.getPixel(0, 0);
		}
		// Fifteen world units above the map bottom, scaled to screen px; for example, H = 300 with
		// screenScale2 = 2 gives 570.
		coY = (MapManage.H - 15) * CCanvas.screenScale2;
	}

	/** Tiles img across the view at y; the layer scrolls by offset px. */
	private static void tile(Graphics g, Bitmap img, int offset, int y) {
		int w = img.getWidth();
		// The double modulo keeps the start phase in 0..w-1 even for negative offsets; for
		// example, w = 100 and offset = -30 gives 70, so tiling starts 70 px left of the view and
		// continues past its right edge.
		for (int x = CamRec.x - ((offset % w) + w) % w; x < CamRec.x + CCanvas.width; x += w) {
			g.drawBitmap(img, x, y, 0);
		}
	}

	public void draw(Graphics g) {
		g.setColor(skyColor);
		g.fillRect(CamRec.x, CamRec.y, CCanvas.width, CCanvas.height);
		// Map bottom in screen px; the scenery's bottom edge rests here and the clouds sit
		// directly above the scenery's top.
		int bottom = MapManage.H * CCanvas.screenScale2 + mapAddY;
		int sceneH = CustomDisplay.getHeight(sceneImage);
		// Clouds move a quarter of the camera's motion and drift slowly; scenery moves half.
		if (CustomDisplay.cloud2Image != null) {
			tile(g, CustomDisplay.cloud2Image, CamRec.x / 4 + cloudX / 2,
					bottom - sceneH - CustomDisplay.cloud2Image.getHeight() + cl2AddY);
		}
		if (sceneImage != null) {
			tile(g, sceneImage, CamRec.x / 2, bottom - sceneH);
		}
	}

	public void update() {
		// The cloud offset uses cloudX / 2, so the clouds drift one px every two frames.
		cloudX++;
	}

	/**
	 * Type 0 is water (surface strip at inWaterY, water below), 1 lava and 2 swamp from coY. Drawn
	 * behind and again in front of the fighters, so what sinks is covered.
	 */
	public static void drawDownMap(byte type, Graphics g) {
		int viewBottom = CamRec.y + CCanvas.height;
		if (type == 0) {
			if (wtsImage == null || inWaterImage == null)
				return;
			// The offset falls as CCanvas.nRun grows, which slides the surface strip sideways at
			// half the rate of nRun.
			tile(g, wtsImage, -CCanvas.nRun / 2, inWaterY);
			// Water tiles are stacked in rows under the surface strip until they pass the bottom
			// of the view.
			for (int y = inWaterY + wtsImage.getHeight(); y < viewBottom; y += inWaterImage.getHeight()) {
				tile(g, inWaterImage, 0, y);
			}
		} else if (coY < viewBottom) {
			g.setColor(type == 1 ? -3394816 : -11904477);
			g.fillRect(CamRec.x, coY, CCanvas.width, viewBottom - coY);
			// A lighter surface line that ripples.
			g.setColor(type == 1 ? -26317 : -8355712);
			// The line's y toggles between coY and coY + 1 every four nRun steps.
			g.fillRect(CamRec.x, coY + (CCanvas.nRun / 4) % 2, CCanvas.width, 2 * CCanvas.screenScale2);
		}
	}

	/** Menu background: the sky and the sun. */
	public static void paintBackground(Graphics g) {
		CustomDisplay.clearScreen(g);
		SunManager.draw(g);
	}

	/**
	 * Menu and default screens share the same backdrop.
	 */
	public static void paintMenuBackground(Graphics g) {
		paintBackground(g);
	}

	public static void paintDefault(Graphics g) {
		paintBackground(g);
	}
}
