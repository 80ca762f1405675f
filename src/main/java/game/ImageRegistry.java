/*
 * Static list of IconEntry objects looked up by their index field with a linear scan; when indexes
 * repeat, the earliest added entry wins. The static initializer registers the class and creates
 * the list. clears drops the list, so any later call needs cinitclone first.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageRegistry {

    private static Vector entries;

    public static void cinitclone() {
        entries = new Vector();
    }

    public static void addImage(IconEntry e) {
        entries.addElement(e);
    }

    public static boolean hasImage(int idx) {
        for (int i = 0; i < entries.size(); i++) {
            if (((IconEntry) entries.elementAt(i)).index == idx) {
                return true;
            }
        }
        return false;
    }

    public static Image getImage(int idx) {
        for (int i = 0; i < entries.size(); i++) {
            if (((IconEntry) entries.elementAt(i)).index == idx) {
                return ((IconEntry) entries.elementAt(i)).image;
            }
        }
        return null;
    }

    public static void clears() {
        entries = null;
    }

    static {
        Static.regClass(31);
        cinitclone();
    }
}
