/*
 * Keeps IconEntry objects in a static list and finds them by id with a linear scan. The first
 * entry with an id wins, and duplicates are not rejected. getImage returns null when no entry
 * matches, and clears drops the list, so cinitclone must run before the next use.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class IconCache {

    private static Vector entries;

    static 
    {
        Static.regClass(31);
        cinitclone();
    }

    public static void cinitclone()
    {
        entries = new Vector();
    }

    public static void register(IconEntry entry)
    {
        entries.addElement(entry);
    }

    public static boolean contains(int id)
    {
        for(int i = 0; i < entries.size(); i++)
        {
            IconEntry entry;
            if((entry = (IconEntry)entries.elementAt(i)).id == id)
                return true;
        }

        return false;
    }

    public static Image getImage(int id)
    {
        for(int i = 0; i < entries.size(); i++)
        {
            IconEntry entry;
            if((entry = (IconEntry)entries.elementAt(i)).id == id)
                return entry.image;
        }

        return null;
    }

    public static void clears()
    {
        entries = null;
    }


}
