/*
 * Builds a battle unit without equipment by handing Character a null part set. The class also
 * keeps statics shared by all such units, including a box image loaded from a resource when the
 * class initializes.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * A battle unit without equipment: the observer slot's unit and the boss of a mission map
 * (Static calls it Tower). It plays as a Character with no part set; Character skips its name
 * line and turn marker for it. The statics are shared state of the flying shot kinds 43 and 44
 * and the box image of the gift grid.
 */
public class ObserverUnit extends Character {
    public static int cooldown;
    public static short lastValue;
    public static Image boxImage;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        try {
            boxImage = Image.createImage("/box.png");
        } catch (Exception e) {
            // A missing or unreadable resource leaves the image null instead of failing class
            // setup.
            boxImage = null;
        }
    }

    public static void clears() {
        // Releases the image; calling cinitclone again reloads it.
        boxImage = null;
    }

    public ObserverUnit(int kind, byte teamId, int x, int y, boolean isRemote, int direction, byte gunType, int maxHp) {
        super(kind, teamId, x, y, isRemote, direction, gunType, null, maxHp);
    }
}
