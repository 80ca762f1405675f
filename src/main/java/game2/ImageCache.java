/*
 * Static registry of ImageRecord entries looked up by id with linear scans. Duplicates are
 * allowed; lookups return the first match. `clears` nulls the list, so `cinitclone` must run again
 * before the next use.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    public static void add(ImageRecord r) {
        images.addElement(r);
    }

    public static boolean contains(int id) {
        for (int i = 0; i < images.size(); i++) {
            if (((ImageRecord) images.elementAt(i)).id == id) {
                return true;
            }
        }
        return false;
    }

    public static Image get(int id) {
        for (int i = 0; i < images.size(); i++) {
            if (((ImageRecord) images.elementAt(i)).id == id) {
                return ((ImageRecord) images.elementAt(i)).image;
            }
        }
        return null;
    }


    private static Vector images;

    public static void clears() {
        images = null;
    }

    public static void cinitclone() {
        images = new Vector();
    }

    static {
        Static.regClass(31);
        cinitclone();
    }


}
