package game.ui;

import game.ui.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------------
// ShopItem – one item entry of the shop / item grid.
//
// Holds the item's type, name, quantity owned and price in both currency
// types.  The static helpers draw item icons from a shared icon sheet, either
// singly or as a selectable grid with quantity badges.
// ---------------------------------------------------------------------------
public final class ShopItem {
    /**
     * Indexed by type, so it needs an entry for every type id in use; filled by cinitclone and set
     * to null by clears.
     */
    public static String[] names;

    // Item type id; also selects the icon row in the icon sheet
    public byte   type;
    public String name;

    // Number of items the player currently holds
    public byte   count;

    // How often this item occurs in the list passed to ShopScreen.countSelected
    public byte   usedCount;

    // Quantity added in the current buy session
    public byte   boughtCount;

    // Price in currency-A per unit;  -1 means "not available with currency A"
    public int    costA;
    // Price in currency-B per unit;  -1 means "not available with currency B"
    public int    costB;

    // Quantity step when buying
    public byte   purchaseStep;

    // Per-type value taken from widthTable
    public byte   sizeUnit;

    // Set for item types 12 to 15
    public boolean isSpecial;

    // When true the price row is replaced by a fixed caption
    public boolean isLabelOnly;

    /**
     * Shared by every icon draw; the 16×16 icon for type n is read at x 0, y (n + 2) × 16.
     */
    private static Image iconSheet;

    private static int gap;
    public static int columns;
    // Per-type values copied into sizeUnit — indexed by `type`
    private static byte[] widthTable;
    // Per-type purchase step — indexed by `type`
    private static byte[] stepTable;

    static {
        Static.regClass(21);
        cinitclone();
    }

    // Initialise display constants and the shared icon sheet reference.
    public static void cinitclone() {
        names = Strings.itemNames();
        gap = 2;
        columns = 4;
        // Entries 12 to 15 are -1, the same types the constructor marks isSpecial; with 39
        // entries, types must be 0 to 38.
        widthTable = new byte[] {2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1};
        stepTable = new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1};
        // Copies the reference once; a later change to InventoryScreen.itemImage is not seen until
        // this runs again.
        iconSheet = InventoryScreen.itemImage;
    }

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    public ShopItem(byte type, byte startCount, int priceA, int priceB) {
        this.type     = type;
        count         = startCount;
        usedCount     = 0;
        boughtCount   = 0;
        costA         = priceA;
        costB         = priceB;
        // A negative type, or one of 39 or more, throws here or at the widthTable read below.
        name          = names[type];
        purchaseStep  = stepTable[type];
        sizeUnit      = widthTable[type];
        isSpecial     = false;
        // Types 0 and 1 are shown without prices and always count as 99
        switch (type) {
            case 0:
                isLabelOnly = true;
                // Overrides startCount; with 99 held, the shop's 99 - count limit leaves nothing
                // to buy.
                count = 99;
                break;
            case 1:
                isLabelOnly = true;
                count = 99;
                break;
            case 12:
                isSpecial = true;
                break;
            case 13:
                isSpecial = true;
                break;
            case 14:
                isSpecial = true;
                break;
            case 15:
                isSpecial = true;
        }
    }

    // -----------------------------------------------------------------------
    // Static icon drawing helpers
    // -----------------------------------------------------------------------

    // Draw a 16×16 icon for the given item type id, centred on (cx + 8, cy + 8).
    public static void drawIconById(Graphics g, int typeId, int cx, int cy) {
        try {
            // Anchor 3 is HCENTER | VCENTER, so centring on (cx + 8, cy + 8) puts the top-left at
            // (cx, cy). Example: type 5 reads from y 112.
            g.drawRegion(iconSheet, 0, (typeId + 2) * 16, 16, 16, 0, cx + 8, cy + 8, 3);
        } catch (Exception e) {
            g.setColor(0xffffff);
            g.fillRect(cx, cy, 16, 16);
        }
    }

    // Draw this item's icon using its own type id.
    public final void drawIcon(Graphics g, int cx, int cy) {
        try {
            g.drawRegion(iconSheet, 0, (type + 2) * 16, 16, 16, 0, cx, cy, 0);
        } catch (Exception e) {
            g.setColor(0xffffff);
            g.fillRect(cx, cy, 16, 16);
        }
    }

    // -----------------------------------------------------------------------
    // drawGrid — draw a rectangular grid of item icons with quantity badges.
    // countArr is parallel to typeIds; a count of 100 suppresses the badge.
    // -----------------------------------------------------------------------
    public static void drawGrid(Graphics g, int[] typeIds, int selectedIdx,
                                 int gridX, int gridY, boolean alignWithName,
                                 byte[] countArr) {
        int col = 0;
        int row = 0;
        byte spacing = (byte)(alignWithName ? 22 : 0);

        // ── First pass: draw icon tiles and selection highlight ──────────
        int i = 0;
        while (i < typeIds.length) {
            // Cell stride is 18 px, or 40 px with alignWithName (16 + 2 + 22).
            int tx = gridX + col * (16 + gap + spacing);
            int ty = gridY + row * (16 + gap + spacing);

            if (selectedIdx >= 0 && i == selectedIdx) {
                // Blinks red for three frames out of every five and yellow for two.
                g.setColor(GameCanvas.frameCounter % 5 <= 2
                        ? 0xff0000
                        : 0xffff00);
                g.fillRect(tx - gap / 2, ty - gap / 2, 16 + gap, 16 + gap);
            }

            // Draw the icon; fall back to a filled square on error
            try {
                g.drawRegion(iconSheet, 0, (typeIds[i] + 2) * 16, 16, 16, 0, tx, ty, 0);
            } catch (Exception e) {
                g.fillRect(tx, ty, 16, 16);
            }

            // Advance to the next grid cell (wrap to next row when full)
            if (++col > columns - 1) {
                col = 0;
                row++;
            }
            i++;
        }

        // ── Second pass: quantity badges (drawn on top of icons) ──────────
        col = 0;
        row = 0;
        int i2 = 0;
        while (i2 < typeIds.length) {
            int tx = gridX + col * (16 + gap + spacing);
            int ty;
            if (GameCanvas.currentScreen == InventoryScreen.instance) {
                ty = gridY + row * (16 + gap + spacing);
            } else {
                ty = gridY + row * (16 + gap + spacing);
            }

            try {
                // a count of 100 shows no number
                String qty = countArr[i2] == 100 ? "" : String.valueOf(countArr[i2]);
                Fonts.textFont.drawString(g, qty, tx + 12, ty + 12, 0);
            } catch (Exception e) {
            }

            if (++col > columns - 1) {
                col = 0;
                row++;
            }
            i2++;
        }
    }

    /**
     * After this, cinitclone must run again before any ShopItem is built or drawn.
     */
    public static void clears() {
        iconSheet = null;
        names = null;
        gap = 0;
        columns = 0;
        widthTable = null;
        stepTable = null;
    }
}
