/*
 * Holds one mission entry of ItemListMenu, with no behavior. icons, labels and values are parallel
 * arrays with one index per row, and header and reward both reuse ShopItem.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * One entry of ItemListMenu: its text lines, the goal measured against the player's progress, the
 * reward, and rows of icon, label and value. textHeight is where the lines below the text start.
 * The center command is offered only for actionable entries.
 */
public final class ItemEntry {
    public int missionId;
    public boolean actionable;
    public ShopItem header;
    public String[] lines;
    public int textHeight;
    public int goal;
    public ShopItem reward;
    public boolean completed;
    public Image[] icons;
    public String[] labels;
    public String[] values;
}
