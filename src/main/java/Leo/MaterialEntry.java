/*
 * Pairs a material id with its bitmap for MaterialManager's lookup list.
 */
package Leo;

import android.graphics.Bitmap;

public final class MaterialEntry
{
    public int id;
    public Bitmap image;

    public MaterialEntry(int id, Bitmap image)
    {
        this.id = id;
        this.image = image;
    }
}
