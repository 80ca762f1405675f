/*
 * Pairs an icon index with its decoded image and has no behavior of its own.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * One cached icon of ImageRegistry: the icon index it is looked up by and its image.
 */
public final class IconEntry {
    public int index;
    public Image image;
}
