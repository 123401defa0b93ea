/*
 * Keeps one shared static list of MaterialEntry objects and finds bitmaps by id with a linear
 * scan. addMaterial appends without checking for duplicates, so the earliest entry for an id wins
 * in both getMaterial and isHaveMaterial.
 */
package Leo;

import android.graphics.Bitmap;

import java.util.Vector;

public final class MaterialManager
{
    private static Vector<MaterialEntry> entrys;

    static 
    {
        MaterialManager.entrys = new Vector<MaterialEntry>();
    }

    public MaterialManager()
    {
        super();
    }

    public static void addMaterial(MaterialEntry e)
    {
        MaterialManager.entrys.addElement(e);
    }

    public static Bitmap getMaterial(int id)
    {
        // Stays null when no entry has this id.
        Bitmap result = null;
        for(int i = 0; i < MaterialManager.entrys.size(); ++i) 
        {
            if(MaterialManager.entrys.elementAt(i).id == id) 
            {
                result = MaterialManager.entrys.elementAt(i).image;
                break;
            }
        }
        return result;
    }

    public static boolean isHaveMaterial(int id)
    {
        boolean have = false;
        for(int i = 0; i < MaterialManager.entrys.size(); ++i) 
        {
            if(MaterialManager.entrys.elementAt(i).id == id) 
            {
                have = true;
                break;
            }
        }
        return have;
    }
}
