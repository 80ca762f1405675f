/*
 * Holds stateless quadrant tests and one static overlay image built at class load (Static index
 * 25).
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * Direction tests for paths and shots, and the cannon overlay image that Character draws over a
 * character at full HP (4 frames of 41 x 47 stacked vertically).
 */
public final class HitTester {

    /** No art ships for the overlay: a transparent image of its size stands for it. */
    public static Image cannonImage;

    static {
        Static.regClass(25);
        cinitclone();
    }

    /**
     * The quadrant in which (toX, toY) lies as seen from (fromX, fromY), y growing downwards:
     * 0 right and up, 1 left and up, 2 left and down, 3 right and down.
     */
    public static int classify(int fromX, int fromY, int toX, int toY) {
        // Equal x counts as right and equal y counts as down, so a zero step gives 3. From (0, 0)
        // to (5, -2) is right and up, which gives 0.
        boolean right = toX >= fromX;
        boolean up = toY < fromY;
        if (up) {
            return right ? 0 : 1;
        }
        return right ? 3 : 2;
    }

    /** The quadrant of a shot's step from (oldX, oldY) to (x, y): 0 and 1 while it rises. */
    public static int traceHit(int oldX, int oldY, int x, int y) {
        return classify(oldX, oldY, x, y);
    }

    public static void cinitclone() {
        // 188 rows is 4 frames of 47. A zero-filled ARGB array with alpha processing on is fully
        // transparent.
        cannonImage = Image.createRGBImage(new int[41 * 188], 41, 188, true);
    }

    public static void clears() {
        cannonImage = null;
    }
}
