/*
 * Builds and runs the current map. setMapId parses a map's layout bytes into MapEntry blocks,
 * reusing bitmaps from the mapBlocks cache and requesting missing ones once per id through
 * MessageSender. Each requested bitmap arrives through addBlock, which fills the matching blocks
 * and, when the count reaches totalBlocks, closes the alert and sends map-ready. initMap applies
 * the map's background, water line and lower layer. During a fight, collision cuts holes in blocks
 * and marks fighters and bombs to fall again, isVC tests a point against every block, and
 * outMapEff spawns splashes below the lower layer's line. The block lists are static and shared;
 * only the load counters belong to the instance.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

public final class MapManage
{
    /**
     * Block ids created with canCollision false; collision skips those blocks.
     */
    public static short[] idNotColision;
    public int id;
    private int totalBlocks;
    private int loadedBlocks;
    /**
     * Every placed block of the map, drawn, updated and hit in list order.
     */
    public static Vector<MapEntry> entrys = new Vector<MapEntry>();
    public static int W;
    public static int H;
    public static Vector<MapEntryData> mapEntrys = new Vector<MapEntryData>();
    /**
     * Cache of received block bitmaps, filled only by addBlock and searched linearly; the first
     * entry with an id wins.
     */
    private static Vector<MapBlockEntry> mapBlocks = new Vector<MapBlockEntry>();
    private static Background background;
    public static String[] iconMap;
    public static String[] nameMap;
    public static boolean haveDownMap;
    /**
     * Chooses which lower layer Background draws and which splash outMapEff makes. It is set only
     * by initMap, when the map's value is not -1.
     */
    private static byte downMapType;
    public static byte[] data;
    public static byte numMap;

    public static void addEntry(MapEntry entry)
    {
        MapManage.entrys.addElement(entry);
    }

    public static void draw(Graphics g)
    {
        for(int i = 0; i < MapManage.entrys.size(); ++i) 
        {
            if(MapManage.entrys.elementAt(i) != null) 
            {
                MapManage.entrys.elementAt(i).draw(g);
            }
        }

    }

    public static void drawBackground(Graphics g)
    {
        // background stays null until initMap runs; whiteScreen suppresses both the background and
        // the lower layer.
        if(!FightDisplay.whiteScreen && background != null) 
        {
            background.draw(g);
        }
    }

    public static void drawDownMap(Graphics g)
    {
        if(!FightDisplay.whiteScreen) 
        {
            Background.drawDownMap(downMapType, g);
        }
    }

    public static Bitmap getBlockIcon(int blockId)
    {
        // Stays null when no cached block has this id.
        Bitmap image = null;
        for(int i = 0; i < MapManage.mapBlocks.size(); ++i) 
        {
            MapBlockEntry b = MapManage.mapBlocks.elementAt(i);
            if(b.id == blockId) 
            {
                image = b.img;
                break;
            }
        }

        return image;
    }

    private static boolean isCantCollision(int id)
    {
        boolean found = false;
        for(int i = 0; i < MapManage.idNotColision.length; ++i) 
        {
            if(id == MapManage.idNotColision[i]) 
            {
                found = true;
                break;
            }
        }
        return found;
    }

    public static boolean isHaveBlock(int blockId)
    {
        boolean have = false;
        for(int i = 0; i < MapManage.mapBlocks.size(); ++i) 
        {
            if(MapManage.mapBlocks.elementAt(i).id == blockId) 
            {
                have = true;
                break;
            }
        }
        return have;
    }

    public static boolean outMapEff(int x, int y, byte type)
    {
        // Converts y to pixels to compare it with Background's pixel lines.
        int newy = y * CCanvas.screenScale2;
        if(MapManage.downMapType == 0) 
        {
            // Type 0 gives one splash, type 1 two and type 2 three. Any other type falls through
            // and returns false.
            if(newy >= Background.inWaterY + Background.inWaterImage.getHeight() / 2) 
            {
                switch (type) {
                    case 0: {
                        new Effect(x, y, (byte)2);
                        return true;
                    }
                    case 1: {
                        new Effect(x, y - 5, (byte)2);
                        new Effect(x, y + 6, (byte)2);
                        return true;
                    }
                    case 2: {
                        new Effect(x, y - 10, (byte)2);
                        new Effect(x + 12, y, (byte)2);
                        new Effect(x - 12, y, (byte)2);
                        return true;
                    }
                    default:
                        break;
                }
            }
        } 
        else if(MapManage.downMapType == 1) 
        {
            if(newy >= Background.coY) 
            {
                switch (type) {
                    case 0: {
                        // Layers 1 and 2 add randomly scattered particles that fly upward
                        // (negative y speed); layer 1 uses particle kind 6 and layer 2 uses kind
                        // 14.
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-4, 4), Until.nextInt(-11, -9), (byte)6);
                        return true;
                    }
                    case 1: {
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-4, 4), Until.nextInt(-14, -12), (byte)6);
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-6, 6), Until.nextInt(-11, -9), (byte)6);
                        return true;
                    }
                    case 2: {
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-4, 4), Until.nextInt(-13, -11), (byte)6);
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-6, 6), Until.nextInt(-11, -9), (byte)6);
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-2, 2), Until.nextInt(-17, -15), (byte)6);
                        return true;
                    }
                    default:
                        break;
                }
            }
        } 
        else if(MapManage.downMapType == 2) 
        {
            if(newy >= Background.coY) 
            {
                switch (type) {
                    case 0: {
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-4, 4), Until.nextInt(-11, -9), (byte)14);
                        return true;
                    }
                    case 1: {
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-4, 4), Until.nextInt(-14, -12), (byte)14);
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-6, 6), Until.nextInt(-11, -9), (byte)14);
                        return true;
                    }
                    case 2: {
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-4, 4), Until.nextInt(-13, -11), (byte)14);
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-6, 6), Until.nextInt(-11, -9), (byte)14);
                        FightDisplay.bullEffMNG.addEffect(x, y, Until.nextInt(-2, 2), Until.nextInt(-17, -15), (byte)14);
                        return true;
                    }
                    default:
                        break;
                }
            }
        }
        // Also returned for points above the line, or when downMapType is none of 0, 1 or 2.
        return false;
    }

    public static void update()
    {
        if(MapManage.background != null) 
        {
            MapManage.background.update();
        }

        for(int i = 0; i < MapManage.entrys.size(); ++i) 
        {
            if(MapManage.entrys.elementAt(i) != null) 
            {
                MapManage.entrys.elementAt(i).update();
            }
        }

    }

    public MapManage()
    {
        super();
        this.totalBlocks = 0;
        this.loadedBlocks = 0;
    }

    public final void addBlock(int id, Bitmap image)
    {
        // Every block with this id gets the bitmap, because setMapId may have placed the same id
        // several times.
        for(int i = 0; i < MapManage.entrys.size(); ++i) 
        {
            MapEntry e = MapManage.entrys.elementAt(i);
            if(e.id == id) 
            {
                e.setBitmap(image);
            }
        }

        // Counts every call, so the equality test fires once per load; extra calls push
        // loadedBlocks past totalBlocks without firing again.
        ++this.loadedBlocks;
        if(this.loadedBlocks == this.totalBlocks) 
        {
            CCanvas.destroyAlert();
            if(GameMenuDisplay.isWaitingReply) 
            {
                GameMenuDisplay.isWaitingReply = false;
                MessageSender.gI().sendMapReady((byte)0);
            }
        }

        // Cached so that later map loads find this id through isHaveBlock and skip the request.
        MapManage.mapBlocks.addElement(new MapBlockEntry(image, id));
    }

    public final void collision(int x, int y, byte type)
    {
        SoundPlayer.start(11);
        // The hole size in map units, from the mask that MapEntry uses for this bullet type.
        int w = MapEntry.getHoleW(type);
        int h = MapEntry.getHoleH(type);
        for(int i = 0; i < MapManage.entrys.size(); ++i) 
        {
            MapEntry e = MapManage.entrys.elementAt(i);
            // Only collidable blocks whose box overlaps the hole box, which is centred on the hit
            // point, get the mask stamped.
            if(e.canCollision && Until.collisionRegion(x - w / 2, y - h / 2, w, h, e.x, e.y, e.rw, e.rh)) 
            {
                MapManage.entrys.elementAt(i).collision(x, y, type);
            }
        }

        for(int i = 0; i < FightManage.elements.length; ++i) 
        {
            if(FightManage.elements[i] != null) 
            {
                // Elements inside the hole box take a pose chosen by which side the hit was on,
                // except in state 5 (dead) or with bullId 30. All of them are flagged to fall.
                if(Until.inRegion(FightManage.elements[i].X, FightManage.elements[i].Y, x - w / 2, y - h / 2, w, h)) 
                {
                    if(FightManage.elements[i].state != 5 
                       && FightManage.elements[i].bullId != 30) 
                    {
                        // Pose 2 when the hit is to the right of the element, otherwise pose 0.
                        FightManage.elements[i].setPose((x > FightManage.elements[i].X ? 2 : 0));
                    }

                    FightManage.elements[i].fallPending = false;
                    FightManage.elements[i].groundChanged = true;
                    FightManage.elements[i].resetFall = true;
                }

                // For gunId 16 the landing point is searched again after every hole, whether or
                // not the element was inside the hole box.
                if(FightManage.elements[i].gunId == 16) 
                {
                    // move the landing point down until it hits terrain or leaves the map
                    while(!this.isVC(FightManage.elements[i].X, FightManage.elements[i].landY)) 
                    {
                        ++FightManage.elements[i].landY;
                        if(FightManage.elements[i].landY > MapManage.H) 
                        {
                            break;
                        }
                    }
                }
            }
        }

        // Every bomb is flagged to recompute its Y, since any hole may have removed the ground
        // under it.
        for(int i = 0; i < FightDisplay.bomVector.size(); ++i) 
        {
            BomEntry b = FightDisplay.bomVector.elementAt(i);
            if(b != null && !b.needUpdateY) 
            {
                b.needUpdateY = true;
            }
        }

    }

    public final void initMap()
    {
        // Puts the water line at the map height in pixels, minus the two water images, plus 37 map
        // units scaled. For example, H 300, scale 2, images 40 and 60 high give 600 - 100 + 74 =
        // 574.
        Background.inWaterY = (MapManage.H * CCanvas.screenScale2 - Background.wtsImage.getHeight() - Background.inWaterImage.getHeight()) + 37 * CCanvas.screenScale2;
        for(int i = 0; i < MapManage.mapEntrys.size(); ++i) 
        {
            MapEntryData me = MapManage.mapEntrys.elementAt(i);
            // The first entry with this id is used; a field of -1 leaves that setting at its
            // existing value.
            if(this.id == me.id) 
            {
                background = new Background((byte)me.bg);
                if(me.mapAddY != -1) 
                {
                    background.mapAddY = me.mapAddY * CCanvas.screenScale2;
                }

                if(me.cl2AddY != -1) 
                {
                    // cl2AddY is offset by 100 before scaling. For example, 120 becomes 20 *
                    // screenScale2.
                    background.cl2AddY = (me.cl2AddY - 100) * CCanvas.screenScale2;
                }

                if(me.inWaterAddY != -1) 
                {
                    Background.inWaterY += me.inWaterAddY * CCanvas.screenScale2;
                }

                if(me.downMapType != -1) 
                {
                    downMapType = (byte)me.downMapType;
                    haveDownMap = true;
                }
                break;
            }
        }

    }

    public final boolean isVC(int x, int y)
    {
        boolean isVC = false;
        for(int i = 0; i < MapManage.entrys.size(); ++i) 
        {
            // Returns true at the first block whose own isVC passes.
            if(MapManage.entrys.elementAt(i).isVC(x, y)) 
            {
                isVC = true;
                break;
            }
        }

        return isVC;
    }

    public final void setMapId(int id)
    {
        haveDownMap = false;
        this.id = id;
        byte[] data = null;
        for(int i = 0; i < MapManage.mapEntrys.size(); ++i) {
            MapEntryData entry = MapManage.mapEntrys.elementAt(i);
            // If several entries share the id, the last one's data is used.
            data = (entry.id == id ? entry.data : data);
        }
        this.totalBlocks = 0;
        this.loadedBlocks = 0;
        // layout: width, height, block count, then per block: id (1 byte), x (short), y (short)
        int offset = 0;
        // Width and height are two-byte shorts read through Until.getShort, at offsets 0 and 2.
        MapManage.W = Until.getShort(offset, data);
        offset += 2;
        MapManage.H = Until.getShort(offset, data);
        offset += 2;
        // The count is one unsigned byte, up to 255 blocks.
        int num = data[offset++] & 0xff;
        int[] blockids = new int[num];
        Hashtable requestedIds = new Hashtable();
        for(int i = 0; i < num; ++i) 
        {
            // The block id is read as a signed byte, so stored values above 127 come out negative.
            blockids[i] = data[offset];
            offset += 1;
            if(this.isHaveBlock(blockids[i])) 
            {
                MapManage.entrys.addElement(new MapEntry(blockids[i], Until.getShort(offset, data), Until.getShort(offset + 2, data), this.getBlockIcon(blockids[i]), !this.isCantCollision(blockids[i])));
            } 
            else 
            {
                MapManage.entrys.addElement(new MapEntry(blockids[i], Until.getShort(offset, data), Until.getShort(offset + 2, data), null, !this.isCantCollision(blockids[i])));
                // requestedIds sends one request per distinct missing id, and totalBlocks counts
                // those ids. For example, missing ids 5, 5 and 7 give two requests and totalBlocks
                // 2.
                if(!requestedIds.containsKey(String.valueOf(blockids[i]))) 
                {
                    MessageSender.gI().getMaterial((byte)2, blockids[i], -1);
                }
                requestedIds.put(String.valueOf(blockids[i]), new MapBlockEntry(null, blockids[i]));
            }
            // Skips the x and y shorts, making 5 bytes per block record.
            offset += 2;
            offset += 2;
        }
        this.totalBlocks = requestedIds.size();
        // With nothing to wait for, map-ready is sent at once, because addBlock will never reach a
        // count.
        if(requestedIds.size() == 0 && GameMenuDisplay.isWaitingReply) 
        {
            GameMenuDisplay.isWaitingReply = false;
            MessageSender.gI().sendMapReady((byte)0);
        }
        if(this.totalBlocks == 0) 
        {
            CCanvas.destroyAlert();
        }
        // Runs last because inWaterY depends on H, which was just read.
        this.initMap();
    }
    
}
