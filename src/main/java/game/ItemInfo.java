/*
 * Holds one item shown by ItemListScreen4, with no behavior. The level and experience pairs, the
 * stat and range figures and the effect arrays are read exactly as the reader filled them.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * One entry of the ItemListScreen4 lists: a row of the list (mode 0) or the item shown in detail
 * (mode 1). The reader fills it from the server's reply; icon is set when its image arrives
 * (ServerController.setImage matches it by id).
 */
public final class ItemInfo {
    public short id;
    public String name;
    public String typeName;
    public Image icon;
    public String infoValue;
    public int price;
    public int level;
    public int levelPercent;
    public int experience;
    public int experienceMax;
    public int statValue;
    public int statMax;
    public int rangeMin;
    public int rangeMax;
    public String extraInfo;
    // Sent with ApplyAction's slot command; MainMenu offers the manage entries when it equals the
    // player's dbId.
    public int value;
    // Parallel arrays: the name of each effect and its remaining time in seconds.
    public String[] effectNames;
    /**
     * Must be as long as effectNames, so that each name lines up with its time.
     */
    public int[] effectDurations;
}
