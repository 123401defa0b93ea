/*
 * Keeps a whole image pack in memory and indexes it once: read walks the entries and records each
 * name's byte offset and length. getBitmap decodes only the requested entry, on demand, through
 * CCanvas.getBitmap. When the bytes cannot be read or parsed, either constructor logs and keeps an
 * empty or partial index, so lookups then return null instead of throwing.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A pack of PNG images: big-endian short count, then per entry a UTF name (without ".png"), an
 * int length and the PNG bytes. Images come out scaled by CCanvas.screenScale2.
 */
public final class TeamImage {

    /**
     * The pack's raw bytes, kept so entries can be decoded later without copying them out.
     */
    private byte[] data;
    /**
     * Name to {offset into data, length}; names are case-sensitive, and a later duplicate name
     * replaces the earlier entry.
     */
    private final HashMap<String, int[]> entries = new HashMap<String, int[]>();

    /** Reads the asset pack/<pack>.pack. */
    public TeamImage(String pack) {
        try {
            InputStream in = TerrainMidlet.assetMNG.open("pack/" + pack + ".pack");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The whole asset is gathered into one array because the index stores absolute offsets
            // into it.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            read(out.toByteArray());
        } catch (Exception e) {
            Until.log("TeamImage: cannot read pack " + pack + ": " + e);
        }
    }

    public TeamImage(byte[] data) {
        try {
            read(data);
        } catch (Exception e) {
            Until.log("TeamImage: bad pack data: " + e);
        }
    }

    private void read(byte[] d) throws Exception {
        data = d;
        ByteArrayInputStream bin = new ByteArrayInputStream(d);
        DataInputStream dis = new DataInputStream(bin);
        // readShort is signed, so a count above 32767 reads negative and the loop indexes nothing.
        int count = dis.readShort();
        for (int i = 0; i < count; i++) {
            String name = dis.readUTF();
            int len = dis.readInt();
            // available() is the number of bytes left, so d.length minus it is the current
            // position, the first PNG byte; e.g. a 100-byte pack with 80 left gives offset 20.
            entries.put(name, new int[] { d.length - bin.available(), len });
            // Skipping the PNG bytes puts the stream at the next entry's name.
            dis.skipBytes(len);
        }
    }

    public Bitmap getBitmap(String name) {
        int[] e = entries.get(name);
        if (e == null) {
            return null;
        }
        // Each call decodes anew; callers keep the result if they need it again.
        return CCanvas.getBitmap(data, e[0], e[1], true);
    }

    /** Same as getBitmap; a ".png" ending is dropped. */
    public Bitmap getImage(String name) {
        // Only a lowercase ".png" ending is stripped.
        if (name.endsWith(".png")) {
            name = name.substring(0, name.length() - 4);
        }
        return getBitmap(name);
    }
}
