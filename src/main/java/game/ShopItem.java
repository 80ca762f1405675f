/*
 * Holds one shop entry's type, prices and counts, and draws item icons from a sheet. Each type
 * occupies a 16-pixel row of that sheet, starting two rows down. The constructor reads the label,
 * step size and tier from static tables indexed by type. cinitclone fills those tables and clears
 * empties them, so items can only be built while the tables are set. drawGrid lays a whole list of
 * types out in rows of columns cells.
 */
package game;

import game.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopItem {
    private static Image iconSheet;
    public static String[] names;
    public byte type;
    public String label;
    public byte maxCount;
    /**
     * A cost of -1 means the item cannot be bought with that currency.
     */
    public int costCoin;
    public int costGold;
    public byte count;
    public byte boughtCount;
    public byte stepSize;
    public byte tier;
    public boolean special;
    public boolean unlimited;
    private static int cellSize;
    public static int columns;
    private static byte[] tierTable;
    private static byte[] stepTable;

    static {
        Static.regClass(21);
        cinitclone();
    }

    public ShopItem(byte type, byte maxCount, int costCoin, int costGold) {
        this.type = type;
        this.maxCount = maxCount;
        this.count = 0;
        this.boughtCount = 0;
        this.costCoin = costCoin;
        this.costGold = costGold;
        this.label = names[type];
        this.stepSize = stepTable[type];
        this.tier = tierTable[type];
        this.special = false;
        // Types 0 and 1 are flagged unlimited with the count fixed at 99; types 12 to 15 are
        // marked special.
        switch (type) {
            case 0: this.unlimited = true; this.maxCount = (byte)99; break;
            case 1: this.unlimited = true; this.maxCount = (byte)99; break;
            case 12: this.special = true; break;
            case 13: this.special = true; break;
            case 14: this.special = true; break;
            case 15: this.special = true; break;
        }
    }

    public static void drawIcon(Graphics g, int iconIndex, int x, int y) {
        try {
            // Anchor 0x3 centres the 16-pixel icon on x+8, y+8, the same square a top-left draw at
            // x, y covers. If the draw throws, for example with the sheet not loaded, a white
            // square is shown.
            g.drawRegion(iconSheet, 0, (iconIndex + 2) << 4, 16, 16, 0, x + 8, y + 8, 0x3);
        } catch (Exception e) {
            g.setColor(0xffffff);
            g.fillRect(x, y, 16, 16);
        }
    }

    public final void drawAt(Graphics g, int x, int y) {
        try {
            g.drawRegion(iconSheet, 0, (this.type + 2) << 4, 16, 16, 0, x, y, 0);
        } catch (Exception e) {
            g.setColor(0xffffff);
            g.fillRect(x, y, 16, 16);
        }
    }

    public static void drawGrid(Graphics g, int[] items, int selectedIndex, int startX, int startY, boolean showInfo, byte[] counts) {
        // Cell pitch is 16 plus cellSize, plus 22 when showInfo is set: 18 or 40 pixels with the
        // default cellSize of 2.
        int col = 0, row = 0, extra = showInfo ? 22 : 0;
        for (int i = 0; i < items.length; ++i) {
            int x = startX + col * (16 + cellSize + extra);
            int y = startY + row * (16 + cellSize + extra);
            if (selectedIndex >= 0 && i == selectedIndex) {
                g.setColor(GameCanvas.tick % 5 <= 2 ? 0xff0000 : 0xffff00);
                g.fillRect(x - cellSize / 2, y - cellSize / 2, 16 + cellSize, 16 + cellSize);
            }
            try {
                g.drawRegion(iconSheet, 0, (items[i] + 2) << 4, 16, 16, 0, x, y, 0);
            } catch (Exception e) {
                // A failed icon draw fills the cell in whatever colour is current.
                g.fillRect(x, y, 16, 16);
            }
            col++;
            if (col > columns - 1) {
                col = 0;
                row++;
            }
        }
        // Counts go in a second pass so that no later icon covers an earlier number.
        col = 0;
        row = 0;
        for (int i = 0; i < items.length; ++i) {
            int x = startX + col * (16 + cellSize + extra);
            int y = (GameCanvas.currentScreen == BattleScreen.instance) ? (startY + row * (16 + cellSize + extra)) : (startY + row * (16 + cellSize + extra));
            try {
                // A count of 100 prints nothing; a short counts array or a failed draw is skipped
                // without output.
                String text = (counts[i] == 100) ? "" : String.valueOf(counts[i]);
                Fonts.digits.drawString(g, text, x + 12, y + 12, 0);
            } catch (Exception e) {}
            col++;
            if (col > columns - 1) {
                col = 0;
                row++;
            }
        }
    }

    public static void clears() {
        iconSheet = null;
        names = null;
        cellSize = 0;
        columns = 0;
        tierTable = null;
        stepTable = null;
    }

    public static void cinitclone() {
        names = Strings.itemNames();
        cellSize = 2;
        columns = 4;
        tierTable = new byte[]{2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1};
        stepTable = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1};
        // The icon sheet is taken from BattleScreen.itemImage as it stands when this runs.
        iconSheet = BattleScreen.itemImage;
    }
}
