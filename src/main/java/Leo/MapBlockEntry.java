/*
 * Pairs a block bitmap with its block id for MapManage's block cache.
 */
package Leo;

import android.graphics.Bitmap;

public final class MapBlockEntry
{
    public Bitmap img;
    public int id;

    public MapBlockEntry(Bitmap image, int id)
    {
        this.img = image;
        this.id = id;
    }
}
