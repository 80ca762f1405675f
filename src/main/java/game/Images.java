/*
 * Wraps the platform image factory so that loading never throws to the caller. load reads a
 * resource path, fromBytes decodes a byte array, and both turn failure into null. The static block
 * registers the class as 36 and fills icons.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the application's resources ("/name.png"). A missing or unreadable resource
 * gives null instead of an exception.
 */
public final class Images {

    /** Small list icons; MenuScreen draws icons[0] before each row. */
    public static Image[] icons;

    static {
        Static.regClass(36);
        cinitclone();
    }

    public static void cinitclone() {
        icons = new Image[] {load("/icons0.png")};
    }

    public static void clears() {
        icons = null;
    }

    public static Image load(String path) {
        try {
            // A resource missing from the jar ends up here as an IOException. Both that and
            // runtime failures give null, so every caller must check the result.
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Decodes a PNG (or other supported image) given as bytes; null when it cannot. */
    public static Image fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // Decodes the whole array, from offset 0 for its full length.
            return Image.createImage(data, 0, data.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
