/*
 * Holds one item's data: sprite regions for six body parts, five stats kept as flat bonus, percent
 * bonus and computed total, plus pricing, expiry and display flags. Each total is the flat value
 * plus the percent applied to the player's frameSpeeds entry at that index, so recalcStats or
 * loadStats must run again when those player values change. Stats arrive as interleaved
 * flat/percent byte pairs through loadStats and loadBaseStats. The text builders turn them into
 * one-line descriptions, and drawIcon and drawSlot render a part sprite or the 16x16 inventory
 * cell.
 */
package game2;

import game2.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemData {

    public short itemId;
    /**
     * Per-part source rectangle in PartSet.icons[category] and its draw offsets, indexed by the
     * part number passed to drawIcon.
     */
    public short[] srcX;
    public short[] srcY;
    public byte[] srcW;
    public byte[] srcH;
    public byte[] offsetX;
    public byte[] offsetY;
    public short iconIndex;
    public byte quality;
    public String name;
    public String description;
    public int price;
    public int level;
    public byte daysLeft;
    public byte effectType;
    public byte category;
    public byte tier;
    public byte type;
    public byte rank;
    public int instanceId;
    public boolean equipped;
    /**
     * Stack size and boost level start at 1; drawSlot shows a number only above these defaults, or
     * any positive boost on a marked item.
     */
    public int stackCount = 1;
    public int boostLevel = 1;
    public boolean marked = false;
    public Image icon;
    public boolean hasIcon = false;
    /**
     * Five stat slots indexed 0..4, matching statName0..statName4 in the text builders.
     */
    public byte[] flatStats = new byte[5];
    public byte[] percentStats;
    /**
     * In ItemListScreen a cost of -1 means that price is not offered. This picks which command is
     * available and blanks that part of the price text.
     */
    public int fusionCost;
    public int goldCost;
    /**
     * Computed per stat by recalcStats or loadStats, and narrowed back to short on each compound
     * addition.
     */
    public short[] totalStats;
    /**
     * Base bonuses are filled only by loadBaseStats and read only by buildBaseStatsText;
     * resetStats and copyFrom leave them unchanged.
     */
    private byte[] baseFlatStats;
    private byte[] basePercentStats;
    public boolean flag = false;

    public ItemData(short itemId, byte type, short[] srcX, short[] srcY,
            byte[] srcW, byte[] srcH, byte[] offsetX, byte[] offsetY,
            short iconIndex, byte quality) {
        // Each source array must hold at least six entries. Only the first six are copied into
        // fresh arrays, so later changes to the caller's arrays do not reach this item.
        this.totalStats = new short[5];
        this.baseFlatStats = new byte[5];
        this.basePercentStats = new byte[5];
        this.percentStats = new byte[5];
        this.itemId = itemId;
        this.type = type;
        this.srcX = new short[6];
        this.srcY = new short[6];
        this.srcW = new byte[6];
        this.srcH = new byte[6];
        this.offsetX = new byte[6];
        this.offsetY = new byte[6];
        for (int i = 0; i < 6; i++) {
            this.srcX[i] = srcX[i];
            this.srcY[i] = srcY[i];
            this.srcW[i] = srcW[i];
            this.srcH[i] = srcH[i];
            this.offsetX[i] = offsetX[i];
            this.offsetY[i] = offsetY[i];
        }
        this.iconIndex = iconIndex;
        this.quality = quality;
    }

    /**
     * Leaves the region arrays null. Such an item can't be drawn with drawIcon or used as the
     * source of copyFrom until its regions are set.
     */
    public ItemData() {
        this.totalStats = new short[5];
        this.baseFlatStats = new byte[5];
        this.basePercentStats = new byte[5];
        this.percentStats = new byte[5];
    }

    /**
     * Rebuilds every total from the current flat and percent values; base stats play no part.
     */
    public final void recalcStats() {
        for (int i = 0; i < 5; i++) {
            this.totalStats[i] = 0;
            this.totalStats[i] += this.flatStats[i];
            // Uses integer division: flat 3, percent 10 and frameSpeeds 50 give 3 + 500/100 = 8.
            this.totalStats[i] += TerrainMidlet.player.frameSpeeds[i]
                    * this.percentStats[i] / 100;
        }
    }

    /**
     * Clears the current flat, percent and total values but not the base values.
     */
    public final void resetStats() {
        for (int i = 0; i < 5; i++) {
            this.totalStats[i] = 0;
            this.percentStats[i] = 0;
            this.flatStats[i] = 0;
        }
    }

    /**
     * Copies element by element into this item's own arrays, so the two items never share stat
     * arrays.
     */
    public final void copyStatsFrom(ItemData other) {
        for (int i = 0; i < 5; i++) {
            this.flatStats[i] = other.flatStats[i];
            this.totalStats[i] = other.totalStats[i];
            this.percentStats[i] = other.percentStats[i];
        }
    }

    /**
     * data holds one flat/percent pair per stat, as [flat0, pct0, flat1, pct1, ...], with at most
     * 10 bytes for the five slots.
     */
    public final void loadStats(byte[] data) {
        int flatIdx = 0;
        int pctIdx = 0;
        int statIdx = 0;
        // The first pass sets each total to its flat byte and adds the percentage part from the
        // following odd byte. For example, {4, 20} with frameSpeeds[0] = 30 gives 4 + 600/100 =
        // 10.
        for (int i = 0; i < data.length; i++) {
            if (i % 2 == 0) {
                this.totalStats[statIdx] = data[i]; // Flat value
            } else {
                this.totalStats[statIdx] += TerrainMidlet.player.frameSpeeds[statIdx]
                        * data[i] / 100; // Percentage of base
                statIdx++;
            }
        }
        // The second pass splits the same pairs into flatStats and percentStats by position
        // parity.
        for (int i = 0; i < data.length; i++) {
            if (i % 2 == 0) {
                this.flatStats[flatIdx] = data[i];
                flatIdx++;
            } else {
                this.percentStats[pctIdx] = data[i];
                pctIdx++;
            }
        }
    }

    /**
     * Reads exactly the first ten bytes as five flat/percent pairs, so data must hold at least
     * ten.
     */
    public final void loadBaseStats(byte[] data) {
        int flatIdx = 0;
        int pctIdx = 0;
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                this.baseFlatStats[flatIdx] = data[i];
                flatIdx++;
            } else {
                this.basePercentStats[pctIdx] = data[i];
                pctIdx++;
            }
        }
    }

    /**
     * Copies identity, category, expiry, sprite regions, quality, level, rank and the current
     * stats. Name, description, prices, costs, icon, counts and base stats keep this item's own
     * values.
     */
    public final void copyFrom(ItemData other) {
        this.iconIndex = other.iconIndex;
        this.category = other.category;
        this.type = other.type;
        this.itemId = other.itemId;
        this.daysLeft = other.daysLeft;
        // Region arrays are reallocated to the source's length, so other must have its regions
        // set.
        int regionCount = other.srcX.length;
        this.srcX = new short[regionCount];
        this.srcY = new short[regionCount];
        this.srcW = new byte[regionCount];
        this.srcH = new byte[regionCount];
        this.offsetX = new byte[regionCount];
        this.offsetY = new byte[regionCount];
        for (int i = 0; i < regionCount; i++) {
            this.srcX[i] = other.srcX[i];
            this.srcY[i] = other.srcY[i];
            this.srcW[i] = other.srcW[i];
            this.srcH[i] = other.srcH[i];
            this.offsetX[i] = other.offsetX[i];
            this.offsetY[i] = other.offsetY[i];
        }
        this.quality = other.quality;
        this.level = other.level;
        this.rank = other.rank;
        this.copyStatsFrom(other);
    }

    /**
     * Lists nonzero flat bonuses as "name +v.". Then come either the nonzero percent bonuses with
     * "%." or, for a nonzero effectType, the effect text, followed by expiry and tier.
     */
    public final String buildStatsText() {
        String text = "";
        // Only this first entry lacks a leading space, so when flatStats[0] is zero the text
        // begins with a space.
        if (this.flatStats[0] != 0) {
            text = new StringBuffer()
                    .append(text)
                    .append(Lang.statName0())
                    .append(" +")
                    .append(this.flatStats[0])
                    .append(".")
                    .toString();
        }
        if (this.flatStats[1] != 0) {
            text = new StringBuffer()
                    .append(text)
                    .append(" ")
                    .append(Lang.statName1())
                    .append(" +")
                    .append(this.flatStats[1])
                    .append(".")
                    .toString();
        }
        if (this.flatStats[2] != 0) {
            text = new StringBuffer()
                    .append(text)
                    .append(" ")
                    .append(Lang.statName2())
                    .append(" +")
                    .append(this.flatStats[2])
                    .append(".")
                    .toString();
        }
        if (this.flatStats[3] != 0) {
            text = new StringBuffer()
                    .append(text)
                    .append(" ")
                    .append(Lang.statName3())
                    .append(" +")
                    .append(this.flatStats[3])
                    .append(".")
                    .toString();
        }
        if (this.flatStats[4] != 0) {
            text = new StringBuffer()
                    .append(text)
                    .append(" ")
                    .append(Lang.statName4())
                    .append(" +")
                    .append(this.flatStats[4])
                    .append(".")
                    .toString();
        }
        // effectType 0 lists the percent bonuses; any other value replaces them all with
        // Lang.effectText().
        if (this.effectType == 0) {
            if (this.percentStats[0] != 0) {
                text = new StringBuffer()
                        .append(text)
                        .append(" ")
                        .append(Lang.statName0())
                        .append(" +")
                        .append(this.percentStats[0])
                        .append("%.")
                        .toString();
            }
            if (this.percentStats[1] != 0) {
                text = new StringBuffer()
                        .append(text)
                        .append(" ")
                        .append(Lang.statName1())
                        .append(" +")
                        .append(this.percentStats[1])
                        .append("%.")
                        .toString();
            }
            if (this.percentStats[2] != 0) {
                text = new StringBuffer()
                        .append(text)
                        .append(" ")
                        .append(Lang.statName2())
                        .append(" +")
                        .append(this.percentStats[2])
                        .append("%.")
                        .toString();
            }
            if (this.percentStats[3] != 0) {
                text = new StringBuffer()
                        .append(text)
                        .append(" ")
                        .append(Lang.statName3())
                        .append(" +")
                        .append(this.percentStats[3])
                        .append("%.")
                        .toString();
            }
            if (this.percentStats[4] != 0) {
                text = new StringBuffer()
                        .append(text)
                        .append(" ")
                        .append(Lang.statName4())
                        .append(" +")
                        .append(this.percentStats[4])
                        .append("%.")
                        .toString();
            }
        } else {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.effectText()).toString();
        }
        // A daysLeft of 0 appends the fixed expired phrase instead of a remaining-day count.
        if (this.daysLeft != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.expiryLabel()).append(": ")
                    .append(this.daysLeft).append(".").toString();
        } else {
            text = new StringBuffer().append(text)
                    .append(" Hết hạn sử dụng .").toString();
        }
        // Example: flatStats[0] = 5 with the other stats zero, effectType 0, daysLeft 3 and tier 2
        // yields "<stat0> +5. <expiry>: 3. <tier> 2.".
        return new StringBuffer().append(text).append(" ")
                .append(Lang.tierLabel()).append(" ").append(this.tier)
                .append(".").toString();
    }

    /**
     * Uses the same layout for the base bonuses, with spaces instead of periods, and returns an
     * empty string when all ten are zero. ItemListScreen shows it as the detail line.
     */
    public final String buildBaseStatsText() {
        String text = "";
        if (this.baseFlatStats[0] != 0) {
            text = new StringBuffer().append(text)
                    .append(Lang.statName0()).append(" +")
                    .append(this.baseFlatStats[0]).append(" ").toString();
        }
        if (this.baseFlatStats[1] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName1()).append(" +")
                    .append(this.baseFlatStats[1]).append(" ").toString();
        }
        if (this.baseFlatStats[2] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName2()).append(" +")
                    .append(this.baseFlatStats[2]).append(" ").toString();
        }
        if (this.baseFlatStats[3] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName3()).append(" +")
                    .append(this.baseFlatStats[3]).append(" ").toString();
        }
        if (this.baseFlatStats[4] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName4()).append(" +")
                    .append(this.baseFlatStats[4]).append(" ").toString();
        }
        if (this.basePercentStats[0] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName0()).append(" +")
                    .append(this.basePercentStats[0]).append("% ").toString();
        }
        if (this.basePercentStats[1] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName1()).append(" +")
                    .append(this.basePercentStats[1]).append("% ").toString();
        }
        if (this.basePercentStats[2] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName2()).append(" +")
                    .append(this.basePercentStats[2]).append("% ").toString();
        }
        if (this.basePercentStats[3] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName3()).append(" +")
                    .append(this.basePercentStats[3]).append("% ").toString();
        }
        if (this.basePercentStats[4] != 0) {
            text = new StringBuffer().append(text).append(" ")
                    .append(Lang.statName4()).append(" +")
                    .append(this.basePercentStats[4]).append("%").toString();
        }
        return text;
    }

    /**
     * Draws one body-part region of this item's sheet around (iconX, iconY). part must be below 6,
     * and only transform 0 or 2 draws anything.
     */
    public final void drawIcon(Graphics g, int transform, int part,
            int iconX, int iconY) {
        int iconW = 0, iconH = 0;
        // The box size per category sets the anchor shift; categories not listed keep 0x0.
        if (category == 0 || category == 1 || category == 2 || category == 4
                || category == 5 || category == 8 || category == 9) {
            iconW = iconH = 24;
        }
        if (category == 3) {
            iconW = 30;
            iconH = 32;
        }
        if (category == 6) {
            iconW = 29;
            iconH = 24;
        }
        if (category == 7) {
            iconW = iconH = 32;
        }
        if (part < 6) {
            if (transform == 0) {
                // The top-left anchor is at iconX - w/2 + offsetX + 18 and iconY - h + offsetY +
                // 40. For example, category 3, iconX 100 and offsetX 2 give x = 100 - 15 + 20 =
                // 105.
                g.drawRegion(PartSet.icons[category], srcX[part],
                        srcY[part], srcW[part], srcH[part],
                        transform, iconX - iconW / 2
                                + (offsetX[part] + 18), iconY - iconH
                                + (offsetY[part] + 40), 0);
            }
            // Transform 2 is the MIDP horizontal mirror, so the x offset is mirrored about iconX
            // and the region is anchored by its right edge.
            if (transform == 2) {
                g.drawRegion(PartSet.icons[category], srcX[part],
                        srcY[part], srcW[part], srcH[part],
                        transform, iconX + iconW / 2
                                - (offsetX[part] + 18), iconY - iconH
                                + (offsetY[part] + 40), Graphics.RIGHT
                                | Graphics.TOP);
            }
        }
    }

    /**
     * Draws a 16x16 inventory cell at (x, y). Any exception while drawing is swallowed, so one bad
     * item doesn't abort the caller's paint loop.
     */
    public final void drawSlot(Graphics g, int x, int y) {
        try {
            if (EquipScreen2.iconImage == null) {
                return;
            }
            // Without its own icon, the cell is cut from the shared sheet at a vertical offset of
            // iconIndex times the sheet width, and the count overlays are skipped. For example,
            // iconIndex 3 on a 16 px wide sheet starts at y 48.
            if (!hasIcon) {
                g.drawRegion(EquipScreen2.iconImage, 0,
                        iconIndex * EquipScreen2.iconImage.getWidth(), 16, 16,
                        0, x, y, 0);
                return;
            }
            if (icon != null) {
                g.drawImage(icon, x + 8, y + 8, Graphics.VCENTER
                        | Graphics.HCENTER);
            }
            // The stack count sits near the bottom right of the cell, and the boost level near the
            // top right.
            if (stackCount > 1) {
                TextRenderer.countFont.drawText(g, String.valueOf(stackCount),
                        x + 11, y + 11, 0);
            }
            // Marked items show any positive boost; unmarked ones show only boosts above 1.
            if (boostLevel > 1 && !marked || boostLevel > 0 && marked) {
                TextRenderer.boostFont.drawText(g, String.valueOf(boostLevel),
                        x + 11, y, 0);
            }
        } catch (Exception e) {
        }
    }
}
