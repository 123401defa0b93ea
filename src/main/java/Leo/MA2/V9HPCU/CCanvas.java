/*
 * Runs a game on an Android SurfaceView: one background thread updates and redraws the current
 * screen about every 60 ms, and touch and key events are routed to that same screen. All state is
 * static: the current `display`, a list of overlay mini displays, one modal `activeBox` slot for
 * alerts, and a pop-up menu (`menuMNG`) that draws over everything and takes input first. The
 * constructor reads screen density, builds the fonts, loads shared images and creates every screen
 * object, then shows the logo screen. `loadData` and `initData` read cached records back into
 * static tables for maps, equipment, bullet images and caption levels. Touch handlers record
 * pointer state that `isPointArea` checks, and `run` clears the release flag after one frame.
 */
package Leo.MA2.V9HPCU;

import Leo.AlertBox;
import Leo.Background;
import Leo.Boss;
import Leo.Box;
import Leo.BulletEffectEntry;
import Leo.ChampData;
import Leo.CofferDisplay;
import Leo.CustomDisplay;
import Leo.CustomFont;
import Leo.DialDisplay;
import Leo.DownGameDisplay;
import Leo.Effect;
import Leo.EquipmentClass;
import Leo.EquipmentDisplay;
import Leo.EquipmentEntry;
import Leo.EquipmentShopDisplay;
import Leo.FightDisplay;
import Leo.FightWaitDisplay;
import Leo.FomularDisplay;
import Leo.GameButton;
import Leo.GameMenuDisplay;
import Leo.GameResource;
import Leo.Graphics;
import Leo.ICommand;
import Leo.InfoBox;
import Leo.ItemShopDisplay;
import Leo.LoadingDisplay;
import Leo.LoginDisplay;
import Leo.LogoDisplay;
import Leo.LuckyGiftDisplay;
import Leo.MapEntryData;
import Leo.MapManage;
import Leo.MenuManager;
import Leo.MessageDisplay;
import Leo.MessageHandler;
import Leo.MessageIconBox;
import Leo.MessageSender;
import Leo.MiniDisplay;
import Leo.MissionDisplay;
import Leo.MoneyChargeDisplay;
import Leo.NVData;
import Leo.NVEntry;
import Leo.Player;
import Leo.PlayerShowDisplay;
import Leo.ProfileDisplay;
import Leo.RegionSelectDisplay;
import Leo.RoomSelectDisplay;
import Leo.SelectMapDisplay;
import Leo.SelectNVDisplay;
import Leo.ServerDisplay;
import Leo.SpecialItemShopDisplay;
import Leo.SunManager;
import Leo.TeamImage;
import Leo.TeamItemShopDisplay;
import Leo.TextBox;
import Leo.TopTeamDisplay;
import Leo.Until;
import Leo.UpgrageDisplay;
import Leo.User;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class CCanvas extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Reflection target for `getResId`, which looks up drawable ids by field name at run time.
	 */
	private static Class<R.drawable> drawable = R.drawable.class;

	public static Resources res = null;

	/**
	 * Reads the static int field named `variableName` on the drawable class. Any failure, such as
	 * no field with that name, is logged and returns 0, so callers must treat 0 as "not found".
	 */
	public static int getResId(String variableName) {
		try {
			return drawable.getField(variableName).getInt(null);
		} catch (Exception e) {
			System.out.println("Failure to get drawable id." + e.toString());
			return 0;
		}
	}

	/**
	 * Set by `setCanvasAct`. Every record read and write in this class passes it as the context.
	 */
	public static TerrainMidlet activity;
	/**
	 * Frame counter raised once per loop pass in `run` and wrapped back to 0, so it stays between
	 * 0 and 10001.
	 */
	public static int nRun = 0;
	public static Vibrator vibrator;

	/**
	 * The single modal box slot. While it is non-null, `run` sends input updates to it instead of
	 * to `display`, and `onDraw` paints it over the screen. Each alert method overwrites it, so a
	 * new alert replaces the old one rather than stacking.
	 */
	public static Box activeBox;
	public static Graphics g = new Graphics();

	/**
	 * Shows a one-button alert. The button closes the box first. If the loading screen is current,
	 * it then goes back to the previous screen, or to the game menu when none was recorded.
	 */
	public static void alert(final String str) {
		alertBox.setString(str);
		GameButton yesButton = new GameButton(yesImage, new ICommand() {
			@Override
			public void action() {
				destroyAlert();
				// Leaving the alert returns to an earlier screen only when loadingDisplay is
				// current.
				if (display == loadingDisplay) {
					if (CustomDisplay.preDisplay == null) {
						gameMenuDisplay.show();
					} else {
						CustomDisplay.preDisplay.show();
					}
				}
			}
		});
		yesButton.imageSelect = yesfImage;
		alertBox.setButton(null, yesButton, null);
		activeBox = alertBox;
	}

	private static int movePointX = 0;
	private static int movePointY = 0;
	public static int pressStartX = 0;
	public static int pressStartY = 0;

	/**
	 * One-button alert that runs `ok` after it closes. `activeBox` is cleared before
	 * `ok.action()`, so an alert that `ok` opens stays visible instead of being wiped out
	 * afterwards.
	 */
	public static void alert(final String str, final ICommand ok) {
		alertBox.setString(str);
		GameButton yesButton = new GameButton(yesImage, new ICommand() {
			@Override
			public void action() {
				activeBox = null;
				if (display.needRepaint) {
					gameMenuDisplay.startOpenAnimation();
				}
				ok.action();
			}
		});
		yesButton.imageSelect = yesfImage;
		alertBox.setButton(null, yesButton, null);
		activeBox = alertBox;
	}

	/**
	 * Yes/no alert. The yes button runs `okAction` as given, with no wrapper that clears
	 * `activeBox` (the no button has one). The no button restarts the game menu's open animation
	 * when the screen needs a repaint, then closes the box.
	 */
	public static void alert2(String str, final ICommand okAction) {
		alertBox.setString(str);
		GameButton yesButton = new GameButton(yesImage, okAction);
		yesButton.imageSelect = yesfImage;
		GameButton noButton = new GameButton(noImage, new ICommand() {
			@Override
			public void action() {
				if (display.needRepaint) {
					gameMenuDisplay.startOpenAnimation();
				}
				destroyAlert();
			}
		});
		noButton.imageSelect = nofImage;
		alertBox.setButton(yesButton, null, noButton);
		activeBox = alertBox;
	}

	/**
	 * Alert with one button that uses the "no" image. It closes the box after the optional menu
	 * animation restart.
	 */
	public static void alertCancel(final String str) {
		alertBox.setString(str);
		GameButton okButton = new GameButton(noImage, new ICommand() {
			@Override
			public void action() {
				if (display.needRepaint) {
					gameMenuDisplay.startOpenAnimation();
				}
				activeBox = null;
			}
		});
		okButton.imageSelect = nofImage;
		alertBox.setButton(null, okButton, null);
		activeBox = alertBox;
	}

	/**
	 * Alert with no buttons. It stays up until other code clears `activeBox`, for example
	 * `destroyAlert`, the back key in `onKeyUp`, or another alert replacing it.
	 */
	public static void alertNoButton(final String str) {
		alertBox.setString(str);
		alertBox.setButton(null, null, null);
		activeBox = alertBox;
	}

	/**
	 * Yes/no alert whose actions come entirely from the caller. No pressed-state images are set
	 * here, unlike the other alerts.
	 */
	public static void alertSelect(String str, final ICommand yesAction,
			final ICommand noAction) {
		alertBox.setString(str);
		GameButton yesButton = new GameButton(yesImage, yesAction);
		GameButton noButton = new GameButton(noImage, noAction);
		alertBox.setButton(yesButton, null, noButton);
		activeBox = alertBox;
	}

	public static void destroyAlert() {
		activeBox = null;
	}

	/**
	 * Loads a stored record by name through `Until.getRecord`, using the activity as context.
	 */
	public static byte[] getData(String fileName) {
		return Until.getRecord(fileName, activity);
	}

	/**
	 * Cached version numbers for the downloadable data sets. `loadData` fills them from stored
	 * records and maps a stored -1 to 0.
	 */
	public static byte levelCVersion2;
	public static byte iconversion2;
	public static byte tileversion2;
	public static byte playerVersion2;
	public static byte equipVersion2;
	public static byte valuesversion2;
	/**
	 * Created in the constructor. `nChamp` is set from the count byte of the equipment record in
	 * `initData` type 1.
	 */
	public static ChampData champDat;
	public static int nChamp;

	/**
	 * Decodes `len` bytes starting at `start` as an image. When `scale` is true, both sides are
	 * multiplied by the integer `screenScale2`, which is 1 or 2 as chosen in `setCanvasAct`.
	 */
	public static Bitmap getBitmap(byte[] array, int start, int len,
			boolean scale) {
		BitmapDrawable bmd = new BitmapDrawable(new ByteArrayInputStream(
				array, start, len));
		Bitmap bm = bmd.getBitmap();
		if (scale) {
			return getScaleBitmap(bm, screenScale2, screenScale2);
		} else {
			return bm;
		}
	}
	/**
	 * Treats `img` as a vertical strip of square frames, each as tall as the image is wide, and
	 * copies frame `index`. With a 32-pixel-wide strip, index 2 copies rows 64 to 95. An index
	 * past the last frame makes `getPixels` throw.
	 */
	public static Bitmap getBitmapSprite(Bitmap img, int index) {
		int pxw = img.getWidth();
		int[] data = new int[pxw * pxw];
		img.getPixels(data, 0, pxw, 0, index * pxw, pxw, pxw);
		return Bitmap.createBitmap(data, pxw, pxw, Bitmap.Config.ARGB_4444);
	}

	/**
	 * Rotates `img` by `angle` using inverse mapping. For each destination pixel it steps through
	 * source coordinates, so the output has no holes. Source coordinates are clamped to the image
	 * edges, so corners that rotate out of range repeat edge pixels instead of becoming
	 * transparent. With `drawDirect`, the result is drawn centred on (x, y) and null is returned.
	 */
	public static Bitmap getImageSprite(Bitmap img, int angle,
			Graphics graphics, int x, int y, boolean drawDirect) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] src = new int[w * h];
		img.getPixels(src, 0, w, 0, 0, w, h);
		int[] dst = new int[w * h];
		// rotation around the image center in 8-bit fixed point
		int sin = Until.sin(angle) * 256 >> 10;
		int cos = Until.cos(angle) * 256 >> 10;
		int row = 0;
		// `dy` is the signed row distance from the centre. It starts at half the height and drops
		// by one each row.
		int dy = h >> 1;
		while (row < h) {
			// Start of this row in source space. If `cos` is 256 and `sin` is 0, `srcX` starts at
			// 0 and `srcY` at (h/2 - dy) * 256, which is 0 on the first row, so the image is
			// copied unchanged.
			int srcX = -dy * sin - (w >> 1) * cos + (w >> 1 << 8);
			int index = row * w;
			int col = 0;
			int srcY = (h >> 1 << 8) + (-dy * cos + (w >> 1) * sin);
			while (col < w) {
				int px = srcX >> 8;
				int py = srcY >> 8;
				if (px < 0) {
					px = 0;
				}
				if (py < 0) {
					py = 0;
				}
				if (px > w - 1) {
					px = w - 1;
				}
				if (py > h - 1) {
					py = h - 1;
				}
				dst[index++] = src[py * w + px];
				// Moving one destination column right moves the source point by (cos, -sin) in
				// 8-bit fixed point.
				srcX += cos;
				col++;
				srcY -= sin;
			}
			row++;
			dy--;
		}
		if (drawDirect) {
			graphics.drawARGB(dst, 0, x - w / 2, y - h / 2, w, h, true);
			return null;
		}
		return Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_4444);
	}

	public static Bitmap yesImage, noImage;
	public static Bitmap nofImage;
	public static Bitmap yesfImage;

	/**
	 * Parses a cached binary record into static game tables. Type 0 is the map list, type 1 is the
	 * equipment catalogue plus its icons, and type 2 is caption texts with levels. Any other type
	 * reads nothing. Read errors are printed and parsing stops where it failed, so tables filled
	 * before the error stay set.
	 */
	public static void initData(byte[] data, byte type) {
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bytesIn);
		switch (type) {
		case 0:
			try {
				// Counts read with `readByte` are signed, so each list can hold at most 127
				// entries.
				MapManage.numMap = dis.readByte();
				MapManage.nameMap = new String[MapManage.numMap];
				MapManage.iconMap = new String[MapManage.numMap];
				for (int i = 0; i < MapManage.numMap; i++) {
					// Per-map layout: a width byte, a length-prefixed data blob, five shorts, then
					// the name and icon strings.
					byte wdt = dis.readByte();
					short len = dis.readShort();
					byte[] by = new byte[len];
					dis.read(by, 0, len);
					short[] pos = new short[5];
					for (int j = 0; j < 5; j++) {
						pos[j] = dis.readShort();
					}

					MapManage.nameMap[i] = dis.readUTF();
					MapManage.iconMap[i] = dis.readUTF();
					MapManage.mapEntrys.addElement(new MapEntryData(by, wdt, pos));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				Until.log("dataLent= " + data.length);
				// Layout: a character count, then for each character its type, power and equipment
				// classes. Each class holds entries with their stats. After all characters come
				// one length-prefixed special icon and ten length-prefixed bullet images.
				NVData.glasses = new Vector<NVEntry>();
				Vector<NVEntry> entrys = new Vector<NVEntry>();
				nChamp = dis.readByte();
				Until.log("NBIG IMAGE======== " + nChamp);
				for (int i = 0; i < nChamp; i++) {
					byte type2 = dis.readByte();
					NVEntry entry = new NVEntry(type2);
					entry.power = dis.readShort();
					int nClass = dis.readByte();
					Vector<EquipmentClass> classes = new Vector<EquipmentClass>();
					for (int j = 0; j < nClass; j++) {
						byte idClass = dis.readByte();
						EquipmentClass cl = new EquipmentClass(idClass);
						Vector<EquipmentEntry> entrys2 = new Vector<EquipmentEntry>();
						int nEntry = dis.readByte();
						for (int k = 0; k < nEntry; k++) {
							short id = dis.readShort();
							byte type_db = 0;
							// Only class 0 entries carry the extra `type_db` byte, so the reader
							// must check the class id here to stay aligned with the data.
							if (idClass == 0) {
								type_db = dis.readByte();
							}
							short repair = dis.readShort();
							byte requireLV = dis.readByte();
							short[] vx = new short[6];
							short[] vy = new short[6];
							byte[] vframe = new byte[6];
							byte[] vdx = new byte[6];
							byte[] vdy = new byte[6];
							byte[] vdw = new byte[6];
							// Six slots of position and frame data per entry: two shorts and four
							// bytes each.
							for (int h = 0; h < 6; h++) {
								vx[h] = dis.readShort();
								vy[h] = dis.readShort();
								vframe[h] = dis.readByte();
								vdx[h] = dis.readByte();
								vdy[h] = dis.readByte();
								vdw[h] = dis.readByte();
							}
							// Ten attribute bytes feed `readAttributes` and `applyAttributes`,
							// after `initAttributes` has set up defaults.
							byte[] data2 = new byte[10];
							for (int k2 = 0; k2 < 10; k2++)
								data2[k2] = dis.readByte();
							EquipmentEntry equi = new EquipmentEntry(id,
									idClass, type2, vx, vy, vframe, vdx, vdy,
									vdw, repair, type_db);
							equi.lvRequire = requireLV;
							equi.initAttributes();
							equi.readAttributes(data2);
							equi.applyAttributes(data2);
							entrys2.addElement(equi);
						}
						cl.entrys = entrys2;
						classes.addElement(cl);
					}
					entry.entrys = classes;
					entrys.addElement(entry);
				}
				// The catalogue is installed only after every character has been read, so a
				// failure partway leaves the previous glasses table in `NVData` unreplaced.
				NVData.setGlasses(entrys);

				short len = dis.readShort();
				Until.log("Lent Icon= " + len);
				byte[] by = new byte[len];
				dis.read(by, 0, len);
				EquipmentEntry.specialIcon = getBitmap(by, 0, len, true);
				// The bullet image count is fixed at ten here. `NVData.bulletImage` must hold at
				// least ten slots.
				for (int i = 0; i < 10; i++) {
					short len2 = dis.readShort();
					byte[] by2 = new byte[len2];
					dis.read(by2, 0, len2);
					NVData.bulletImage[i] = getBitmap(by2, 0, len2, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				int n = dis.readByte();
				User.captionData = new String[n];
				User.captionLvl = new int[n];
				for (int i = 0; i < n; i++) {
					String str = dis.readUTF();
					User.captionData[i] = str;
					// Each caption level is read unsigned, giving 0 to 255.
					int capLvl = dis.readUnsignedByte();
					User.captionLvl[i] = capLvl;
					Until.log("str = " + str + " caption lvl= " + capLvl);
				}
				// Runs only after both caption arrays are filled, so the user's caption index is
				// worked out against the new table.
				TerrainMidlet.myUser.updateCaptionIndex();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// The streams are closed for every type, including unknown ones and ones whose parse
		// failed.
		try {
			dis.close();
			bytesIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores cached data at startup. It reads the stored version bytes, asks the server about
	 * version type 2 using the cached values version, then parses each record that exists. A
	 * missing values record sets `LoginDisplay.loginFlagD` instead.
	 */
	public static void loadData() {
		tileversion2 = (byte) Until.getRecordInt("tileversion2");
		Until.log("TILE MAP VERSION= " + tileversion2);
		// A stored -1 becomes version 0, the same as having no data. The same mapping is repeated
		// for each version below.
		if (tileversion2 == -1) {
			tileversion2 = 0;
		}
		iconversion2 = (byte) Until.getRecordInt("iconversion2");
		if (iconversion2 == -1) {
			iconversion2 = 0;
		}
		valuesversion2 = (byte) Until.getRecordInt("valuesversion2");
		if (valuesversion2 == -1) {
			valuesversion2 = 0;
		}
		playerVersion2 = (byte) Until.getRecordInt("playerVersion2");
		if (playerVersion2 == -1) {
			playerVersion2 = 0;
		}
		equipVersion2 = (byte) Until.getRecordInt("equipVersion2");
		if (equipVersion2 == -1) {
			equipVersion2 = 0;
		}
		levelCVersion2 = (byte) Until.getRecordInt("levelCVersion2");
		if (levelCVersion2 == -1) {
			levelCVersion2 = 0;
		}
		MessageSender.gI().requestVersion((byte) 2, valuesversion2);
		// Each record is fetched twice, once for the null check and again for use.
		if (Until.getRecord("valuesdata2", activity) != null) {
			initData(Until.getRecord("valuesdata2", activity), (byte) 0);
		} else {
			LoginDisplay.loginFlagD = true;
		}
		if (Until.getRecord("icondata2", activity) != null) {
			FightWaitDisplay.mapIconInit(Until.getRecord("icondata2", activity));
		}
		if (Until.getRecord("tiledata2", activity) != null) {
			MapManage.data = Until.getRecord("tiledata2", activity);
		}
		if (Until.getRecord("playerdata2", activity) != null) {
			Player.initImage(Until.getRecord("playerdata2", activity));
		}
		if (Until.getRecord("equipdata2", activity) != null) {
			initData(Until.getRecord("equipdata2", activity), (byte) 1);
		}
		if (Until.getRecord("levelCData2", activity) != null) {
			initData(Until.getRecord("levelCData2", activity), (byte) 2);
		}
	}

	/**
	 * Alert whose only button ends the activity.
	 */
	public static void postFinish(String str) {
		alertBox.setString(str);
		GameButton yesButton = new GameButton(yesImage, new ICommand() {
			@Override
			public void action() {
				TerrainMidlet.instance.finish();
			}
		});
		yesButton.imageSelect = yesfImage;
		alertBox.setButton(null, yesButton, null);
		activeBox = alertBox;
	}

	public static void saveData(String fileName, byte[] data) {
		Until.saveRecord(data, fileName, activity);
	}

	/**
	 * Stores a version as a single byte, so only the low 8 bits are kept. For example, 300 is
	 * stored as 44.
	 */
	public static void saveDataVersion(String fileName, int version) {
		byte[] data = new byte[1];
		data[0] = (byte) version;
		Until.saveRecord(data, fileName, activity);
	}

	/**
	 * Must run before any scaled bitmap is loaded, because `getBitmap` reads `screenScale2`. It
	 * records the activity and the screen size and picks one of three scale tiers by density dpi.
	 */
	public void setCanvasAct(TerrainMidlet act) {
		CCanvas.activity = act;
		Display dis = act.getWindowManager().getDefaultDisplay();
		CCanvas.width = dis.getWidth();
		CCanvas.height = dis.getHeight();
		halfWidth = CCanvas.width / 2;
		halfHeight = CCanvas.height / 2;
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);

		// Tiers: above 160 dpi gives scale 2.5, integer scale 2 and type 3. From 121 to 160 gives
		// 1.5, 1 and type 2. Anything lower gives 1, 1 and type 1. A 240 dpi screen therefore
		// doubles images decoded with `scale` set.
		if (dm.densityDpi > 160) {
			CCanvas.screenScale = 2.5f;
			CCanvas.screenScale2 = 2;
			CCanvas.screenType = 3;
		} else if (dm.densityDpi > 120) {
			CCanvas.screenScale = 1.5f;
			CCanvas.screenScale2 = 1;
			CCanvas.screenType = 2;
		} else {
			CCanvas.screenScale = 1f;
			CCanvas.screenScale2 = 1;
			CCanvas.screenType = 1;
		}
		System.out.println("SCREEN_WIDTH : " + CCanvas.width
				+ "..... SCREEN_HEIGHT :" + CCanvas.height);
		System.out.println("DENSITY : " + dm.density + "..... DENSITYDPI :"
				+ dm.densityDpi);
		System.out.println("SCREENSCALE: " + CCanvas.screenScale);
	}

	/**
	 * Pointer state written by `onTouchEvent`. `pointX` and `pointY` hold the latest touch
	 * position. `isPointRelease` is true for one frame only, because `run` clears it after the
	 * input update.
	 */
	public static boolean hasPointer;
	public static int pointX;
	public static int pointY;
	public static boolean isPointPress;
	public static boolean isPointRelease;
	public static float screenScale;
	public static int screenScale2;
	public static int width;
	public static int height;
	public static int halfWidth;
	public static int halfHeight;
	public static int screenType;

	/**
	 * Scales width and height by separate factors. The products are truncated to ints, so 2.5 × 15
	 * gives 37.
	 */
	public static Bitmap getScaleBitmap(Bitmap oldBitmap, float scaleWidth,
			float scaleHeight) {
		return Bitmap.createScaledBitmap(oldBitmap,
				(int) (scaleWidth * oldBitmap.getWidth()),
				(int) (scaleHeight * oldBitmap.getHeight()), true);

	}

	/**
	 * Paint order sets the stacking: the current screen first, then mini displays, then the modal
	 * box, and the menu last so it covers everything.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		g.setCanvas(canvas);
		display.paint(g);
		// Removes any horizontal translation left by the screen's paint so that overlays use
		// screen coordinates. Vertical translation is kept.
		g.translate(-g.getTranslateX(), 0);
		for (int i = 0; i < miniDisplays.size(); i++) {
			miniDisplays.get(i).paint(g);
		}
		if (activeBox != null) {
			activeBox.paint(g);
		}
		if (menuMNG.show) {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			// Translucent layout: tiles a darkening image over the screen, then draws a boxed menu
			// with centred text, one bordered row per item.
			if (menuMNG.isMenuTran) {
				// tile the translucent background over the whole screen
				for (int i = 0; i < height / CustomDisplay.transtabImage.getHeight() + 1; i++) {
					for (int j = 0; j < width / CustomDisplay.transtabImage.getWidth() + 1; j++) {
						g.drawBitmap(CustomDisplay.transtabImage,
								CustomDisplay.getWidth(CustomDisplay.transtabImage) * j,
								CustomDisplay.getHeight(CustomDisplay.transtabImage) * i);
					}
				}
				g.setColor(1);
				g.fillRect(menuMNG.x, menuMNG.y, menuMNG.w, menuMNG.h);
				int textX = menuMNG.x + menuMNG.w / 2;
				int textY = menuMNG.y + menuMNG.itemAddY
						- CustomFont.font14.getHeight() / 2
						- CustomFont.font14.getHeight() / 4;
				int rowY = menuMNG.y;
				// A select index of -1 means no item is highlighted.
				if (menuMNG.select != -1 && menuMNG.isSelect) {
					g.setColor(-16761498);
					g.fillRect(menuMNG.x, menuMNG.y + menuMNG.select * menuMNG.itemH,
							menuMNG.w, menuMNG.itemH);
				}
				// The selected item is drawn in `font14` and the others in `font16`. `textY` and
				// `rowY` both move down by one item height per item.
				for (int i = 0; i < menuMNG.menuVector.size(); i++) {
					if (menuMNG.isSelect && i == menuMNG.select) {
						CustomFont.font14.drawString(g, menuMNG.menuVector.elementAt(i).text,
								textX, textY, 2);
					} else {
						CustomFont.font16.drawString(g, menuMNG.menuVector.elementAt(i).text,
								textX, textY, 2);
					}
					g.setClip(menuMNG.x, menuMNG.y, menuMNG.w, menuMNG.h);
					g.setColor(-16761498);
					g.drawRect(menuMNG.x, rowY, menuMNG.w - 1, menuMNG.itemH - 1);
					textY += menuMNG.itemH;
					rowY = menuMNG.itemH + rowY;
				}
			} else {
				// Side-panel layout: a coloured panel with a strip of `tab5Image` tiled down its
				// right edge and left-anchored text items.
				g.setColor(-14181410);
				g.fillRect(menuMNG.x, menuMNG.y, menuMNG.w, menuMNG.h);
				for (int i = 0; i < height / CustomDisplay.getHeight(CustomDisplay.tab5Image) + 1; i++) {
					g.drawBitmap(CustomDisplay.tab5Image,
							menuMNG.x + menuMNG.w - CustomDisplay.getWidth(CustomDisplay.tab5Image) + 20,
							CustomDisplay.getHeight(CustomDisplay.tab5Image) * i);
				}
				int textX = menuMNG.x + CustomDisplay.getWidth(CustomDisplay.tab2Image) / 2;
				int textY = menuMNG.y + menuMNG.itemAddY;
				if (menuMNG.select != -1 && menuMNG.isSelect) {
					g.setColor(-16761498);
					g.fillRect(textX, menuMNG.y + menuMNG.itemAddY + menuMNG.itemH * menuMNG.select,
							menuMNG.w - CustomDisplay.getWidth(CustomDisplay.tab2Image), menuMNG.itemH);
				}
				for (int i = 0; i < menuMNG.menuVector.size(); i++) {
					if (menuMNG.isSelect && i == menuMNG.select) {
						CustomFont.font2.drawString(g, menuMNG.menuVector.elementAt(i).text,
								textX, textY, 0);
					} else {
						CustomFont.font5.drawString(g, menuMNG.menuVector.elementAt(i).text,
								textX, textY, 0);
					}
					// Each item adds one `font5` line plus 2 pixels. Items whose text is a single
					// space get no dotted separator and none of the extra spacing that goes with
					// it.
					textY += CustomFont.font5.getHeight() + 2;
					g.setClip(menuMNG.x + CustomDisplay.getWidth(CustomDisplay.tab2Image) / 2, menuMNG.y,
							menuMNG.w - CustomDisplay.getWidth(CustomDisplay.tab2Image), menuMNG.h);
					if (!menuMNG.menuVector.elementAt(i).text.equals(" ")) {
						CustomFont.font11.drawString(g,
								".....................................................................................",
								textX, textY, 0);
						textY += CustomFont.font11.getHeight() + 5;
					}
				}
			}
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			// Resets the clip to a large fixed rectangle so that later paints are not limited to
			// the menu area.
			g.setClip(0, 0, 1000, 1000);
		}
	}

	/**
	 * While the logo screen is current, touches are taken but ignored. Every other action is also
	 * swallowed by returning true.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (display == logoDisplay) {
				return true;
			}
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			// The screen receives the move at the new position before the press flags and
			// coordinates are updated.
			display.pointerMoved(x, y);
			isPointPress = true;
			isPointRelease = false;
			// pressStartX and pressStartY keep where the current press began. pointX and pointY
			// follow the latest position.
			pressStartX = x;
			pressStartY = y;
			pointX = x;
			pointY = y;
			CustomDisplay.pointerPress(pointX, pointY);
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (display == logoDisplay) {
				return true;
			}
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			display.pointerReleased(x, y);
			isPointPress = false;
			isPointRelease = true;
			pointX = x;
			pointY = y;
			CustomDisplay.refresh();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (display == logoDisplay) {
				return true;
			}
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			display.pointerDragged(x, y);
			movePointX = x;
			movePointY = y;
			// `NXTruot` and `NYTruot` hold the movement since the last recorded position and are
			// taken before that position is moved. For example, `pointY` at 100 and a move to 130
			// gives `NYTruot` = 30, then `pointY` becomes 130.
			NYTruot = movePointY - pointY;
			pointY = movePointY;
			NXTruot = movePointX - pointX;
			pointX = movePointX;
			return true;
		}
		return true;
	}

	/**
	 * Volume keys change the music stream volume directly. Back is consumed on key down so the
	 * platform does not act on it, and the screen handles back on key up. Other keys are reported
	 * as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			TerrainMidlet.instance.audioMNG.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			TerrainMidlet.instance.audioMNG.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * Maps hardware keys to negative codes for the screen: back -7, menu -6, centre -5, right -4,
	 * left -3, down -2, up -1. Any other key, including the volume keys, is passed as 0.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		int key = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			key = -7;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_MENU:
			key = -6;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			key = -5;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			key = -4;

			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			key = -3;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			key = -2;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			key = -1;
			break;
		default:
			break;
		}
		display.keyPressed(key);
		// Back also closes any open modal box, even one with no buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activeBox = null;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Game loop on the `refresh` thread. Each pass updates input and logic and redraws, then
	 * sleeps to hold about 60 ms per frame. If the canvas cannot be locked, the whole pass is
	 * skipped, so game logic pauses while there is no surface.
	 */
	@Override
	@SuppressLint("WrongCall")
	public final void run() {
		// Gives this thread a message queue so that code run here which needs a Looper, such as
		// creating a Handler, works. It must be called once per thread, and each start uses a new
		// thread.
		Looper.prepare();
		while (isRun) {
			if (nRun++ > 10000) {
				nRun = 0;
			}
			long start = System.currentTimeMillis();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				// Input goes to only one place per frame: the menu if it is shown, else the modal
				// box, else the current screen. The screen's `update` still runs every frame
				// regardless.
				if (menuMNG.show) {
					menuMNG.update();
				} else if (activeBox != null) {
					activeBox.update();
				} else {
					display.keyAction();
				}
				// Cleared after the input step so that a release is reported to hit tests for
				// exactly one frame.
				isPointRelease = false;
				if (countMsg > 0) {
					countMsg--;
				}
				for (int i = 0; i < miniDisplays.size(); i++) {
					miniDisplays.get(i).update();
				}
				if (menuMNG.show) {
					menuMNG.tick();
				}
				display.update();
				// wake the network handler after 20 frames of waiting
				if (isNetWait && ++nNetWait == 20) {
					nNetWait = 0;
					isNetWait = false;
					synchronized (MessageHandler.obj) {
						MessageHandler.obj.notify();
					}
				}
				onDraw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
			long elapsed = System.currentTimeMillis() - start;
			try {
				// A frame that took 60 ms or more still sleeps 1 ms. A 45 ms frame sleeps the
				// remaining 15 ms.
				if (elapsed >= 60L) {
					Thread.sleep(1L);
				} else {
					Thread.sleep(60L - elapsed);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Starts a new loop thread only if the previous one has already finished.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!refresh.isAlive()) {
			refresh = new Thread(this);
			isRun = true;
			refresh.start();
		}
	}

	/**
	 * Only signals the loop to stop. The thread exits after finishing its current pass.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (refresh.isAlive()) {
			isRun = false;
		}
	}

	/**
	 * Message countdown that `run` lowers by one per frame until it reaches 0.
	 */
	public static int countMsg = 0;

	private Thread refresh;
	private boolean isRun = false;
	private SurfaceHolder holder = getHolder();
	public static InfoBox infoBox;
	public static FightWaitDisplay fightWaitDisplay;
	public static MoneyChargeDisplay moneyChargeDisplay;
	public static MessageDisplay messageDisplay;
	public static ItemShopDisplay itemShopDisplay;
	public static EquipmentShopDisplay equipShopDisplay;
	public static FightDisplay fightDisplay;

	public static TeamItemShopDisplay teamItemShopDisplay;

	public static SpecialItemShopDisplay speShopDisplay;
	public static TextBox textBox;

	public static MessageIconBox mssIconBox;
	public static UpgrageDisplay upgrageDisplay;
	public static EquipmentDisplay equipDisplay;
	public static CofferDisplay cofferDisplay;
	public static TopTeamDisplay topTeamDisplay0;

	public static TopTeamDisplay topTeamDisplay1;
	public static DownGameDisplay downgameDisplay;
	public static ProfileDisplay profileDisplay;
	public static DialDisplay dialDisplay;
	public static LoadingDisplay loadingDisplay;
	public static LuckyGiftDisplay luckyGiftDisplay;
	public static FomularDisplay formularDisplay;
	public boolean init;

	public static int NXTruot = 0;
	public static int NYTruot = 0;

	/**
	 * Setup order matters: screen metrics come first so that loaders can read the scale, then
	 * fonts, sounds, shared images and the alert button images, then every screen object. Showing
	 * the logo screen comes last, once everything it may switch to exists.
	 */
	public CCanvas(Context context) {
		super(context);
		CCanvas.res = getResources();
		refresh = new Thread(this);
		hasPointer = true;
		this.setKeepScreenOn(true);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		setFocusable(true);
		setFocusableInTouchMode(true);
		getHolder().addCallback(this);

		setCanvasAct(TerrainMidlet.instance);

		CustomFont.font1 = new CustomFont(-16777216, 10, false);
		CustomFont.font2 = new CustomFont(-1, 10, true);
		CustomFont.font20 = new CustomFont(-16711936, 8, false);
		CustomFont.font21 = new CustomFont(-65536, 10, false);
		CustomFont.font18 = new CustomFont(-256, 8, false);
		CustomFont.font4 = new CustomFont(-16777216, 6, false);
		CustomFont.font5 = new CustomFont(-16777216, 10, false);
		CustomFont.font6 = new CustomFont(-16777216, 9, false);

		CustomFont.font11 = new CustomFont(-1, 9, false);
		CustomFont.font10 = new CustomFont(-283476, 8, false);
		CustomFont.font19 = new CustomFont(-14595469, 8, false);
		CustomFont.font8 = new CustomFont();
		CustomFont.font7 = new CustomFont(-256, 8, false);
		CustomFont.font9 = new CustomFont();
		CustomFont.font12 = new CustomFont();
		CustomFont.font13 = new CustomFont();
		CustomFont.font3 = new CustomFont(-1, 10, false);
		// MENU
		CustomFont.font14 = new CustomFont(-1, 16, false);
		CustomFont.font15 = new CustomFont(-16777216, 13, false);
		CustomFont.font16 = new CustomFont(-16777216, 16, false);
		CustomFont.font17 = new CustomFont(-283476, 16, false);

		SoundPlayer.init(context);
		CustomDisplay.initImage();
		Background.init();
		Effect.initImage();
		SunManager.init();

		TeamImage effImg = new TeamImage("effect");
		BulletEffectEntry.smokeImage = effImg.getBitmap("smoke");
		BulletEffectEntry.smoke2Image = effImg.getBitmap("smoke2");
		BulletEffectEntry.longgaImage = effImg.getBitmap("longga");
		BulletEffectEntry.blackSmokeImage = effImg.getBitmap("blacksmoke");
		BulletEffectEntry.blueSmokeImage = effImg.getBitmap("blueSmoke");
		BulletEffectEntry.chuotBayImage = effImg.getBitmap("chuotbay");
		BulletEffectEntry.gatruilongImage = effImg.getBitmap("gatruilong");
		BulletEffectEntry.waterImage = effImg.getBitmap("water");
		BulletEffectEntry.locXoayImage = effImg.getBitmap("locxoay");
		effImg.getBitmap("ex3");
		BulletEffectEntry.laCayImage = effImg.getBitmap("lacay");
		BulletEffectEntry.blueSmoke2Image = effImg.getBitmap("blueSmoke2");
		BulletEffectEntry.laCay2Image = effImg.getBitmap("lacay2");
		BulletEffectEntry.khoiImage = effImg.getBitmap("khoi");
		BulletEffectEntry.smokeFireImage = effImg.getBitmap("smokeFire");
		BulletEffectEntry.luaIcon = GameResource.getBitmap("lua");

		TeamImage tImg = new TeamImage("map_bg");
		BulletEffectEntry.rock1Image = tImg.getBitmap("rock1");
		BulletEffectEntry.rock2Image = tImg.getBitmap("rock2");
		BulletEffectEntry.cobayImage = tImg.getBitmap("cobay");
		GameResource.getBitmap("bat");

		BulletEffectEntry.starImage = GameResource.getBitmap("star");
		BulletEffectEntry.locXoay2Image = GameResource
				.getBitmap("locxoay");
		Boss.initImage();
		Until.init();
		yesImage = GameResource.getBitmap("/imgyes.png");
		noImage = GameResource.getBitmap("/imgno.png");
		yesfImage = GameResource.getBitmap("/imgyesf.png");
		nofImage = GameResource.getBitmap("/imgnof.png");
		logoDisplay = new LogoDisplay();
		serverDisplay = new ServerDisplay();
		loginDisplay = new LoginDisplay();
		regionSelectDisplay = new RegionSelectDisplay();
		roomSelectDisplay = new RoomSelectDisplay();
		playerShowDisplay = new PlayerShowDisplay();

		fightWaitDisplay = new FightWaitDisplay();
		FightWaitDisplay.initImage();
		moneyChargeDisplay = new MoneyChargeDisplay();
		messageDisplay = new MessageDisplay();
		infoBox = new InfoBox();

		itemShopDisplay = new ItemShopDisplay();

		equipShopDisplay = new EquipmentShopDisplay();
		speShopDisplay = new SpecialItemShopDisplay();
		teamItemShopDisplay = new TeamItemShopDisplay();

		fightDisplay = new FightDisplay();

		textBox = new TextBox();
		missionDisplay = new MissionDisplay();
		mssIconBox = new MessageIconBox();
		upgrageDisplay = new UpgrageDisplay();
		equipDisplay = new EquipmentDisplay();
		cofferDisplay = new CofferDisplay();
		dialDisplay = new DialDisplay();
		topTeamDisplay1 = new TopTeamDisplay(1);
		topTeamDisplay0 = new TopTeamDisplay(0);
		loadingDisplay = new LoadingDisplay();
		luckyGiftDisplay = new LuckyGiftDisplay();
		formularDisplay = new FomularDisplay();
		profileDisplay = new ProfileDisplay();
		downgameDisplay = new DownGameDisplay();
		new Background((byte) 0);
		FightDisplay.mapMNG = new MapManage();
		champDat = new ChampData();
		new Background((byte) 0);
		logoDisplay.show();

	}

	/**
	 * Overlays updated every frame after the input step and painted above the current screen but
	 * below the modal box.
	 */
	public static ArrayList<MiniDisplay> miniDisplays = new ArrayList<MiniDisplay>();

	/**
	 * Hit test on the last pointer position, counted only during a press or on the release frame.
	 * Bounds are inclusive, so x = 10 with wid = 20 matches 10 through 30.
	 */
	public static boolean isPointArea(int x, int y, int wid, int het) {
		if ((isPointPress || isPointRelease) && pointX >= x && pointX <= x + wid
				&& pointY >= y && pointY <= y + het) {
			return true;
		}
		return false;
	}

	public static AlertBox alertBox = new AlertBox();

	private static LogoDisplay logoDisplay;

	public static ServerDisplay serverDisplay;

	public static LoginDisplay loginDisplay;
	public static RegionSelectDisplay regionSelectDisplay;
	public static PlayerShowDisplay playerShowDisplay;

	public static SelectMapDisplay selectMapDisplay;
	public static RoomSelectDisplay roomSelectDisplay;

	/**
	 * The screen that receives paint, update and input each frame. It must be non-null before the
	 * loop thread starts.
	 */
	public static CustomDisplay display;

	public static MissionDisplay missionDisplay;

	public static SelectNVDisplay selectNVDisplay;

	/**
	 * When `show` is set, the menu takes input before the modal box and the screen, and it is
	 * painted over both.
	 */
	public static MenuManager menuMNG = new MenuManager();

	public static boolean isNetWait;
	public static int nNetWait;

	public static GameMenuDisplay gameMenuDisplay;
}
