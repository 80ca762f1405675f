/*
 * A plain holder with two public fields that callers read and set directly; it has no behaviour.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * An image kept under its numeric id (LevelLoader's cache of map object images).
 */
public final class CachedImage {

    public Image image;

    public int id;

    public CachedImage(Image image, int id) {
        this.image = image;
        this.id = id;
    }
}
