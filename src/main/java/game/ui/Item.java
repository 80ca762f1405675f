/*
 * An equipment item: six sprite frames given by source rectangle and offset, five stats held as
 * base, percent bonus and computed total, plus a flat and percent bonus pair used only for the
 * bonus text. loadStats and loadBonuses fill the arrays from interleaved byte pairs,
 * recomputeTotals derives totals from the player's stats in gameData, the describe methods build
 * display text, and drawFrame and drawIcon render it.
 */
package game.ui;

import game.ui.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item
{
  public short type;
  public boolean equipped;
  public int slot;
  public int minLevel;
  public int price;
  public byte daysLeft;
  public byte rarity;
  public byte mode;
  public byte tier;
  public int stack;
  public String name;
  public Image icon;
  public short frame;
  public byte iconType;
  public byte category;
  /**
   * Per-frame source rectangle in EquipFactory.images[iconType] and draw offset, indexed 0..5 by
   * drawFrame.
   */
  public short[] srcX;
  public short[] srcY;
  public byte[] width;
  public byte[] height;
  public byte[] offsetX;
  public byte[] offsetY;
  public int index;
  public String description;
  public int itemId;
  public int badge;
  public boolean selected;
  public boolean highlighted;
  public byte quantity;
  /**
   * Five entries each: totalStats = baseStats + the player's stat times bonusPercent / 100.
   */
  public short[] totalStats;
  public byte[] baseStats;
  public byte[] bonusPercent;
  /**
   * Filled by loadBonuses and read only by describeBonuses; resetStats, copyStats and copyFrom
   * leave them alone.
   */
  private byte[] bonusFlat;
  private byte[] bonusPercentTotal;
  public boolean usesSprite;

  /**
   * Copies the first six entries of each sprite array, so each must have at least six; later
   * entries are ignored and the caller's arrays are not kept.
   */
  public Item(short type, byte category, short[] srcX, short[] srcY, byte[] width, byte[] height, byte[] offsetX, byte[] offsetY, short frame, byte rarity)
  {
    this.stack = 1;
    this.badge = 1;
    this.selected = false;
    this.highlighted = false;
    this.usesSprite = false;
    this.totalStats = new short[5];
    this.baseStats = new byte[5];
    this.bonusPercent = new byte[5];
    this.bonusFlat = new byte[5];
    this.bonusPercentTotal = new byte[5];
    this.type = type;
    this.category = category;
    this.srcX = new short[6];
    this.srcY = new short[6];
    this.width = new byte[6];
    this.height = new byte[6];
    this.offsetX = new byte[6];
    this.offsetY = new byte[6];
    for (int i = 0; i < 6; i++)
    {
      this.srcX[i] = srcX[i];
      this.srcY[i] = srcY[i];
      this.width[i] = width[i];
      this.height[i] = height[i];
      this.offsetX[i] = offsetX[i];
      this.offsetY[i] = offsetY[i];
    }
    this.frame = frame;
    this.rarity = rarity;
  }

  /**
   * Leaves the sprite arrays null, so drawFrame and copyFrom need them set first.
   */
  public Item()
  {
    this.stack = 1;
    this.badge = 1;
    this.selected = false;
    this.highlighted = false;
    this.usesSprite = false;
    this.totalStats = new short[5];
    this.baseStats = new byte[5];
    this.bonusPercent = new byte[5];
    this.bonusFlat = new byte[5];
    this.bonusPercentTotal = new byte[5];
  }

  public final void recomputeTotals()
  {
    for (int i = 0; i < 5; i++)
    {
      this.totalStats[i] = 0;
      this.totalStats[i] += this.baseStats[i];
      // Integer division truncates and += narrows to short: base 5, stat 120, bonus 10 gives 5 +
      // 1200/100 = 17.
      this.totalStats[i] += TerrainMidlet.gameData.stats[i] * this.bonusPercent[i] / 100;
    }
  }

  public final void resetStats()
  {
    for (int i = 0; i < 5; i++)
    {
      this.totalStats[i] = 0;
      this.bonusPercent[i] = 0;
      this.baseStats[i] = 0;
    }
  }

  /**
   * Copies values into this item's own arrays, so later changes to other do not show here.
   */
  public final void copyStats(Item other)
  {
    for (int i = 0; i < 5; i++)
    {
      this.baseStats[i] = other.baseStats[i];
      this.totalStats[i] = other.totalStats[i];
      this.bonusPercent[i] = other.bonusPercent[i];
    }
  }

  /**
   * values holds (base, percent) pairs per stat; the first pass builds totals as recomputeTotals
   * does, the second splits the pairs. E.g. {5,10,0,20,...} with stats 120 and 50 gives totals 17
   * and 10. More than 10 entries runs past the five-element arrays and throws; an odd length
   * leaves the last total without its percent part.
   */
  public final void loadStats(byte[] values)
  {
    int i = 0;
    int j = 0;
    int k = 0;
    for (int idx = 0; idx < values.length; idx++)
    {
      if (idx % 2 == 0)
        this.totalStats[i] = 0;
      if (idx % 2 == 0)
        this.totalStats[i] += values[idx];
      else
      {
        this.totalStats[i] += TerrainMidlet.gameData.stats[i] * values[idx] / 100;
        i++;
      }
    }
    for (int idx = 0; idx < values.length; idx++)
      if (idx % 2 == 0)
      {
        this.baseStats[j] = values[idx];
        j++;
      }
      else
      {
        this.bonusPercent[k] = values[idx];
        k++;
      }
  }

  /**
   * Reads exactly 10 entries, even ones into bonusFlat and odd ones into bonusPercentTotal; a
   * shorter array throws ArrayIndexOutOfBoundsException.
   */
  public final void loadBonuses(byte[] values)
  {
    int i = 0;
    int j = 0;
    for (int idx = 0; idx < 10; idx++)
      if (idx % 2 == 0)
      {
        this.bonusFlat[i] = values[idx];
        i++;
      }
      else
      {
        this.bonusPercentTotal[j] = values[idx];
        j++;
      }
  }

  /**
   * Copies appearance, sprite arrays sized to other's, rarity, slot, tier and stats; name, price,
   * minLevel, itemId, quantity and the bonus pairs keep this item's values.
   */
  public final void copyFrom(Item other)
  {
    this.frame = other.frame;
    this.iconType = other.iconType;
    this.category = other.category;
    this.type = other.type;
    this.daysLeft = other.daysLeft;
    int count = other.srcX.length;
    this.srcX = new short[count];
    this.srcY = new short[count];
    this.width = new byte[count];
    this.height = new byte[count];
    this.offsetX = new byte[count];
    this.offsetY = new byte[count];
    for (int idx = 0; idx < count; idx++)
    {
      this.srcX[idx] = other.srcX[idx];
      this.srcY[idx] = other.srcY[idx];
      this.width[idx] = other.width[idx];
      this.height[idx] = other.height[idx];
      this.offsetX[idx] = other.offsetX[idx];
      this.offsetY[idx] = other.offsetY[idx];
    }
    this.rarity = other.rarity;
    this.slot = other.slot;
    this.tier = other.tier;
    copyStats(other);
  }

  /**
   * Lists each nonzero base stat as +n., then with mode 0 each nonzero percent bonus as +n%., else
   * one fixed mode text, then days left, then quantity. Parts after the first stat begin with a
   * space, so the text starts with one when the first stat is 0.
   */
  public final String describeBaseStats()
  {
    String result = "";
    if (this.baseStats[0] != 0)
      result = new StringBuffer(String.valueOf(result)).append(Strings.firstStatName()).append(" +").append(this.baseStats[0]).append(".").toString();
    if (this.baseStats[1] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.secondStatName()).append(" +").append(this.baseStats[1]).append(".").toString();
    if (this.baseStats[2] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.baseStats[2]).append(".").toString();
    if (this.baseStats[3] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.baseStats[3]).append(".").toString();
    if (this.baseStats[4] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.baseStats[4]).append(".").toString();
    if (this.mode == 0)
    {
      if (this.bonusPercent[0] != 0)
        result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.firstStatName()).append(" +").append(this.bonusPercent[0]).append("%.").toString();
      if (this.bonusPercent[1] != 0)
        result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.secondStatName()).append(" +").append(this.bonusPercent[1]).append("%.").toString();
      if (this.bonusPercent[2] != 0)
        result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.bonusPercent[2]).append("%.").toString();
      if (this.bonusPercent[3] != 0)
        result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.bonusPercent[3]).append("%.").toString();
      if (this.bonusPercent[4] != 0)
        result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.bonusPercent[4]).append("%.").toString();
    }
    else
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.modeBonusText()).toString();
    // Negative daysLeft also takes this branch; only 0 gives the fixed text.
    if (this.daysLeft != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.daysLeftLabel()).append(": ").append(this.daysLeft).append(".").toString();
    else
      result = new StringBuffer(String.valueOf(result)).append(" Hết hạn sử dụng .").toString();
    return new StringBuffer(String.valueOf(result)).append(" ").append(Strings.quantityLabel()).append(" ").append(this.quantity).append(".").toString();
  }

  /**
   * Flat bonuses first, then percent ones; all ten zero gives an empty string. Flat entries end
   * with a space and later ones begin with one, so those neighbours are separated by two.
   */
  public final String describeBonuses()
  {
    String result = "";
    if (this.bonusFlat[0] != 0)
      result = new StringBuffer(String.valueOf(result)).append(Strings.firstStatName()).append(" +").append(this.bonusFlat[0]).append(" ").toString();
    if (this.bonusFlat[1] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.secondStatName()).append(" +").append(this.bonusFlat[1]).append(" ").toString();
    if (this.bonusFlat[2] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.bonusFlat[2]).append(" ").toString();
    if (this.bonusFlat[3] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.bonusFlat[3]).append(" ").toString();
    if (this.bonusFlat[4] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.bonusFlat[4]).append(" ").toString();
    if (this.bonusPercentTotal[0] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.firstStatName()).append(" +").append(this.bonusPercentTotal[0]).append("% ").toString();
    if (this.bonusPercentTotal[1] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.secondStatName()).append(" +").append(this.bonusPercentTotal[1]).append("% ").toString();
    if (this.bonusPercentTotal[2] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.bonusPercentTotal[2]).append("% ").toString();
    if (this.bonusPercentTotal[3] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.bonusPercentTotal[3]).append("% ").toString();
    if (this.bonusPercentTotal[4] != 0)
      result = new StringBuffer(String.valueOf(result)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.bonusPercentTotal[4]).append("%").toString();
    return result;
  }

  /**
   * Here frame is the drawRegion transform, not the field: 0 draws unchanged anchored top-left, 2
   * (Sprite.TRANS_MIRROR) anchored top-right (TOP|RIGHT = 24) with the horizontal offset flipped;
   * other values and frameIndex 6 or more draw nothing.
   */
  public final void drawFrame(Graphics g, int frame, int frameIndex, int x, int y)
  {
    int fw = 0;
    int fh = 0;
    // Box size per iconType used for centring; types outside 0-9 leave it 0x0.
    if ((this.iconType == 0) || (this.iconType == 1) || (this.iconType == 2) || (this.iconType == 4) || (this.iconType == 5) || (this.iconType == 8) || (this.iconType == 9))
    {
      fw = 24;
      fh = 24;
    }
    if (this.iconType == 3)
    {
      fw = 30;
      fh = 32;
    }
    if (this.iconType == 6)
    {
      fw = 29;
      fh = 24;
    }
    if (this.iconType == 7)
    {
      fw = 32;
      fh = 32;
    }
    if (frameIndex < 6)
    {
      // E.g. iconType 3, offsetX 2, x 100: the plain left edge lands at 100-15+2+18 = 105, the
      // mirrored right edge at 100+15-20 = 95, equally far from x.
      if (frame == 0)
        g.drawRegion(EquipFactory.images[this.iconType], this.srcX[frameIndex], this.srcY[frameIndex], this.width[frameIndex], this.height[frameIndex], frame, x - fw / 2 + this.offsetX[frameIndex] + 18, y - fh + this.offsetY[frameIndex] + 40, 0);
      if (frame == 2)
        g.drawRegion(EquipFactory.images[this.iconType], this.srcX[frameIndex], this.srcY[frameIndex], this.width[frameIndex], this.height[frameIndex], frame, x + fw / 2 - (this.offsetX[frameIndex] + 18), y - fh + this.offsetY[frameIndex] + 40, 24);
    }
  }

  /**
   * Draws nothing until EquipScreen.overlayImage is loaded; any exception, such as drawRegion
   * rejecting a region outside the sheet, is swallowed and ends this icon's drawing.
   */
  public final void drawIcon(Graphics g, int x, int y)
  {
    try
    {
      Image img;
      if ((img = EquipScreen.overlayImage) == null)
        return;
      if (!this.usesSprite)
      {
        // icons are stacked vertically in the shared sheet
        g.drawRegion(img, 0, this.frame * img.getWidth(), 16, 16, 0, x, y, 0);
        return;
      }
      // Sprite icons are centred in the 16x16 cell (anchor 3 is HCENTER|VCENTER).
      if (this.icon != null)
        g.drawImage(this.icon, x + 8, y + 8, 3);
      if (this.stack > 1)
        Fonts.numberFont.drawString(g, String.valueOf(this.stack), x + 11, y + 11, 0);
      // The badge number shows when above 1, or when above 0 on a highlighted item.
      if (((this.badge > 1) && (!this.highlighted)) || ((this.badge > 0) && (this.highlighted)))
        Fonts.badgeFont.drawString(g, String.valueOf(this.badge), x + 11, y, 0);
    }
    catch (Exception e)
    {
    }
  }
}
