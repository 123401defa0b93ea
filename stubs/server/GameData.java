// Stand-in game server (not part of the app): the data sets the client caches (CCanvas.loadData /
// initData), built here in the layouts the client reads, plus the image packs in data/.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Data set types, in the order of the version reply: 0 maps, 1 map icons, 2 tiles, 3 player images, 4 equipment, 5 rank captions. */
final class GameData
{
	static final int SETS = 6;
	/** The server's version of each set; a client with another version downloads it. */
	final byte[] versions = { 1, 1, 1, 1, 1, 1 };
	final byte[][] sets = new byte[SETS][];
	static final int NUM_MAP = 12;
	static final int NUM_NV = 10;
	/** Equipment entries per slot class; entry k of every class has id k. */
	static final int ENTRIES = 2;
	static final String[] MAP_NAMES = { "Đồi cỏ", "Sa mạc", "Băng tuyết", "Núi lửa", "Rừng xanh", "Thành cổ", "Bờ biển",
			"Hang đá", "Đầm lầy", "Thảo nguyên", "Boss 1", "Boss 2" };
	static final String[] CAPTIONS = { "Tướng", "Tá", "Úy", "Trung sĩ", "Binh nhất", "Tân binh" };
	static final int[] CAPTION_LEVELS = { 50, 30, 20, 10, 5, 0 };

	GameData(File dir) throws IOException
	{
		sets[0] = maps();
		sets[1] = Files.readAllBytes(new File(dir, "icondata2.pack").toPath());
		sets[2] = new byte[] { 0, 1, 2, 3 }; // block ids the maps use (MapManage.data; nothing reads it)
		sets[3] = Files.readAllBytes(new File(dir, "playerdata2.pack").toPath());
		sets[4] = equipment();
		sets[5] = captions();
	}

	/** initData type 0: byte n; per map byte id, short len + data, 5 shorts, UTF name, UTF icon. */
	static byte[] maps() throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeByte(NUM_MAP);
		for(int i = 0; i < NUM_MAP; i++)
		{
			byte[] data = mapData(i);
			out.writeByte(i);
			out.writeShort(data.length);
			out.write(data);
			out.writeShort(i % 3); // background
			out.writeShort(-1); // mapAddY (-1 keeps the default)
			out.writeShort(-1); // cl2AddY
			out.writeShort(-1); // inWaterAddY
			out.writeShort(0); // downMapType: water
			out.writeUTF(MAP_NAMES[i]);
			out.writeUTF("map" + i);
		}
		return bo.toByteArray();
	}

	/** MapManage.setMapId layout: short W, short H, byte n, n x (byte block id, short x, short y). */
	static byte[] mapData(int map) throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		int w = 800, h = 400, n = 8;
		out.writeShort(w);
		out.writeShort(h);
		out.writeByte(n);
		for(int i = 0; i < n; i++)
		{
			out.writeByte(map % 4); // block id: each block image is asked for by id
			out.writeShort(i * w / n);
			out.writeShort(h - 120 + ((i + map) % 3) * 20);
		}
		return bo.toByteArray();
	}

	/**
	 * initData type 1: per character byte type, short power, byte nClass; per class byte id, byte n;
	 * per entry short id, [byte bullet frame for class 0], short repair, byte lvRequire,
	 * 6 x (short cutX, short cutY, byte w, byte h, byte alignX, byte alignY), 10 attribute bytes.
	 * Then short len + the special icon PNG and 10 x (short len + bullet PNG).
	 * Piece k of class c is cell (c*24, k*24), 24x24, of NVData.bigImage[character].
	 */
	static byte[] equipment() throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeByte(NUM_NV);
		for(int nv = 0; nv < NUM_NV; nv++)
		{
			out.writeByte(nv);
			out.writeShort(100 + nv * 5);
			out.writeByte(5);
			for(int c = 0; c < 5; c++)
			{
				out.writeByte(c);
				out.writeByte(ENTRIES);
				for(int k = 0; k < ENTRIES; k++)
				{
					out.writeShort(k);
					if(c == 0)
						out.writeByte(k);
					out.writeShort(0);
					out.writeByte(k * 5);
					for(int f = 0; f < 6; f++)
					{
						out.writeShort(c * 24);
						out.writeShort(k * 24);
						out.writeByte(24);
						out.writeByte(24);
						out.writeByte(-12);
						out.writeByte(-24);
					}
					for(int a = 0; a < 10; a++)
						out.writeByte(a < 5 ? k * (a + 1) : k);
				}
			}
		}
		byte[] icon = png(16, 16, 1, new Color(255, 200, 0));
		out.writeShort(icon.length);
		out.write(icon);
		for(int nv = 0; nv < NUM_NV; nv++)
		{
			byte[] b = png(16, 16, ENTRIES, Color.getHSBColor(nv / (float) NUM_NV, 0.8f, 0.9f));
			out.writeShort(b.length);
			out.write(b);
		}
		return bo.toByteArray();
	}

	/** initData type 2: byte n, n x (UTF caption, unsigned byte lowest level), highest first. */
	static byte[] captions() throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeByte(CAPTIONS.length);
		for(int i = 0; i < CAPTIONS.length; i++)
		{
			out.writeUTF(CAPTIONS[i]);
			out.writeByte(CAPTION_LEVELS[i]);
		}
		return bo.toByteArray();
	}

	/** frames square w x h cells stacked vertically, each a filled circle. */
	static byte[] png(int w, int h, int frames, Color color) throws IOException
	{
		BufferedImage img = new BufferedImage(w, h * frames, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for(int f = 0; f < frames; f++)
		{
			g.setColor(color);
			g.fillOval(2 + f, f * h + 2 + f, w - 4 - 2 * f, h - 4 - 2 * f);
			g.setColor(Color.DARK_GRAY);
			g.drawOval(2 + f, f * h + 2 + f, w - 4 - 2 * f, h - 4 - 2 * f);
		}
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}
}
