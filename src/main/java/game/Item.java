/*
 * Holds one equipment item: sprite regions for six parts, five stats kept as fixed and percent
 * bonuses plus their effective totals, separate gem bonuses, and shop data such as prices, days
 * left and count. recalcStats and setStats derive each effective stat from the player's current
 * base stats, so they must run again after those change for the totals to follow. describe and
 * describeGems turn the bonuses into display text. drawPart paints one part from the category's
 * sprite sheet, and drawItem paints the 16 px icon with stack and badge numbers.
 */
package game;

import game.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item
{
	public int groupId;
	public short typeId;
	/**
	 * Parallel per-part sprite data: entry i of the four region arrays and two offset arrays
	 * describes part slot i, read by drawPart.
	 */
	public short[] regionX;
	public short[] regionY;
	public byte[] regionW;
	public byte[] regionH;
	public byte[] offsetX;
	public byte[] offsetY;
	public short iconIndex;
	public byte kind;
	public byte category;
	public byte count;
	public byte mode;
	public boolean locked;
	public int stack;
	public int badge;
	public boolean flag;
	/**
	 * Five effective stats, each the fixed bonus plus the percent share of the player's matching
	 * base stat.
	 */
	public short[] rolled;
	public byte[] fixedBonus;
	public byte[] percentBonus;
	/**
	 * Gem bonuses are written only by setGems and read only by describeGems. They never enter
	 * rolled.
	 */
	private byte[] fixedGems;
	private byte[] percentGems;
	public int cost;
	public byte daysLeft;
	public String name;
	public int goldPrice;
	public int gemPrice;
	public byte level;
	public int saleValue;
	public boolean marked;
	public byte rarity;
	public boolean hasIcon;
	public String note;
	public Image icon;

	/**
	 * Copies the first six entries of each array, so each must hold at least six or the loop
	 * throws ArrayIndexOutOfBoundsException. Longer arrays are cut to six.
	 */
	public Item(short typeId, byte kind, short[] xs, short[] ys, byte[] ws, byte[] hs, byte[] ox, byte[] oy, short iconIndex, byte rarity)
	{
		this.stack = 1;
		this.badge = 1;
		this.flag = false;
		this.rolled = new short[5];
		this.fixedBonus = new byte[5];
		this.percentBonus = new byte[5];
		this.fixedGems = new byte[5];
		this.percentGems = new byte[5];
		this.marked = false;
		this.hasIcon = false;
		this.typeId = typeId;
		this.kind = kind;
		this.regionX = new short[6];
		this.regionY = new short[6];
		this.regionW = new byte[6];
		this.regionH = new byte[6];
		this.offsetX = new byte[6];
		this.offsetY = new byte[6];
		for (int idx = 0; idx < 6; idx++)
		{
			this.regionX[idx] = xs[idx];
			this.regionY[idx] = ys[idx];
			this.regionW[idx] = ws[idx];
			this.regionH[idx] = hs[idx];
			this.offsetX[idx] = ox[idx];
			this.offsetY[idx] = oy[idx];
		}
		this.iconIndex = iconIndex;
		this.rarity = rarity;
	}

	/**
	 * Leaves the region and offset arrays null, so drawPart needs them filled, for example by
	 * copyFrom, before use.
	 */
	public Item()
	{
		this.stack = 1;
		this.badge = 1;
		this.flag = false;
		this.rolled = new short[5];
		this.fixedBonus = new byte[5];
		this.percentBonus = new byte[5];
		this.fixedGems = new byte[5];
		this.percentGems = new byte[5];
		this.marked = false;
		this.hasIcon = false;
	}

	// rolled = fixed bonus + percentage of the player's base stat
	public final void recalcStats()
	{
		for (int idx = 0; idx < 5; idx++)
		{
			this.rolled[idx] = 0;
			this.rolled[idx] += this.fixedBonus[idx];
			// Integer math truncates: fixed 5, percent 10, base 125 gives 5 + 1250/100 = 17. The
			// compound += narrows the int back to short.
			this.rolled[idx] += TerrainMidlet.player.baseStats[idx] * this.percentBonus[idx] / 100;
		}
	}

	/**
	 * Zeroes effective, fixed and percent stats but leaves gem bonuses and every other field.
	 */
	public final void clearStats()
	{
		for (int idx = 0; idx < 5; idx++)
		{
			this.rolled[idx] = 0;
			this.percentBonus[idx] = 0;
			this.fixedBonus[idx] = 0;
		}
	}

	/**
	 * Copies values element by element into this item's own arrays, so the two items keep separate
	 * arrays. Gems are not copied.
	 */
	public final void copyStats(Item other)
	{
		for (int idx = 0; idx < 5; idx++)
		{
			this.fixedBonus[idx] = other.fixedBonus[idx];
			this.rolled[idx] = other.rolled[idx];
			this.percentBonus[idx] = other.percentBonus[idx];
		}
	}

	// bs holds pairs of (fixed, percent) values
	public final void setStats(byte[] bs)
	{
		// Pairs fill stats from 0 upward: bytes {5,10,3,0} with base stats 120 and 80 give rolled
		// 17 and 3, fixed {5,3} and percent {10,0}. Slots past the pairs keep their old values,
		// and more than ten bytes overrun the five-slot arrays.
		int rIndex = 0;
		int sIndex = 0;
		int tIndex = 0;
		for (int idx = 0; idx < bs.length; idx++)
		{
			if (idx % 2 == 0)
			{
				this.rolled[rIndex] = bs[idx];
			}
			else
			{
				// The odd byte adds its percent share to the fixed value just stored in the same
				// slot, then moves to the next stat.
				this.rolled[rIndex] += TerrainMidlet.player.baseStats[rIndex] * bs[idx] / 100;
				rIndex++;
			}
		}
		for (int idx = 0; idx < bs.length; idx++)
		{
			if (idx % 2 == 0)
			{
				this.fixedBonus[sIndex] = bs[idx];
				sIndex++;
			}
			else
			{
				this.percentBonus[tIndex] = bs[idx];
				tIndex++;
			}
		}
	}

	public final void setGems(byte[] bs)
	{
		int fixedIdx = 0;
		int percentIdx = 0;
		// Always reads exactly ten bytes, alternating fixed and percent per stat. A shorter array
		// throws, and extra bytes are ignored.
		for (int idx = 0; idx < 10; idx++)
		{
			if (idx % 2 == 0)
			{
				this.fixedGems[fixedIdx] = bs[idx];
				fixedIdx++;
			}
			else
			{
				this.percentGems[percentIdx] = bs[idx];
				percentIdx++;
			}
		}
	}

	/**
	 * Copies identity, sprite data, rarity, group, level and stats, but not name, prices, count,
	 * gems, icon or flags. Region arrays are newly allocated at the source's length.
	 */
	public final void copyFrom(Item other)
	{
		this.iconIndex = other.iconIndex;
		this.category = other.category;
		this.kind = other.kind;
		this.typeId = other.typeId;
		this.daysLeft = other.daysLeft;
		// The length comes from regionX alone, so the source's other region and offset arrays must
		// be at least as long.
		int length = other.regionX.length;
		this.regionX = new short[length];
		this.regionY = new short[length];
		this.regionW = new byte[length];
		this.regionH = new byte[length];
		this.offsetX = new byte[length];
		this.offsetY = new byte[length];
		for (int idx = 0; idx < length; idx++)
		{
			this.regionX[idx] = other.regionX[idx];
			this.regionY[idx] = other.regionY[idx];
			this.regionW[idx] = other.regionW[idx];
			this.regionH[idx] = other.regionH[idx];
			this.offsetX[idx] = other.offsetX[idx];
			this.offsetY[idx] = other.offsetY[idx];
		}
		this.rarity = other.rarity;
		this.groupId = other.groupId;
		this.level = other.level;
		this.copyStats(other);
	}

	/**
	 * Fixed bonuses come first as "<stat> +N." with a leading space on all but the first stat, so
	 * a zero first stat leaves a leading space. For example, fixed {3,0,2,0,0}, mode 0, no
	 * percents, 7 days and count 1 give "<first> +3. <third> +2. <days>: 7. <count> 1."
	 */
	public final String describe()
	{
		String text = "";
		if (this.fixedBonus[0] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(Strings.firstStatName()).append(" +").append(this.fixedBonus[0]).append(".").toString();
		}
		if (this.fixedBonus[1] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.secondStatName()).append(" +").append(this.fixedBonus[1]).append(".").toString();
		}
		if (this.fixedBonus[2] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.fixedBonus[2]).append(".").toString();
		}
		if (this.fixedBonus[3] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.fixedBonus[3]).append(".").toString();
		}
		if (this.fixedBonus[4] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.fixedBonus[4]).append(".").toString();
		}
		// Percent bonuses are listed only in mode 0. Any other mode replaces them with the single
		// mode text.
		if (this.mode == 0)
		{
			if (this.percentBonus[0] != 0)
			{
				text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.firstStatName()).append(" +").append(this.percentBonus[0]).append("%.").toString();
			}
			if (this.percentBonus[1] != 0)
			{
				text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.secondStatName()).append(" +").append(this.percentBonus[1]).append("%.").toString();
			}
			if (this.percentBonus[2] != 0)
			{
				text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.percentBonus[2]).append("%.").toString();
			}
			if (this.percentBonus[3] != 0)
			{
				text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.percentBonus[3]).append("%.").toString();
			}
			if (this.percentBonus[4] != 0)
			{
				text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.percentBonus[4]).append("%.").toString();
			}
		}
		else
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.modeText()).toString();
		}
		String result;
		// Zero days selects a fixed literal instead of the days label, while negative values still
		// print as days.
		if (this.daysLeft != 0)
		{
			result = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.daysLabel()).append(": ").append(this.daysLeft).append(".").toString();
		}
		else
		{
			result = new StringBuffer(String.valueOf(text)).append(" H\u1ebft h\u1ea1n s\u1eed d\u1ee5ng .").toString();
		}
		return new StringBuffer(String.valueOf(result)).append(" ").append(Strings.countLabel()).append(" ").append(this.count).append(".").toString();
	}

	/**
	 * Same layout as describe, but each entry ends with a space instead of a period and the last
	 * percent entry has no trailing space. No days or count are added, and all-zero gems give an
	 * empty string.
	 */
	public final String describeGems()
	{
		String text = "";
		if (this.fixedGems[0] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(Strings.firstStatName()).append(" +").append(this.fixedGems[0]).append(" ").toString();
		}
		if (this.fixedGems[1] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.secondStatName()).append(" +").append(this.fixedGems[1]).append(" ").toString();
		}
		if (this.fixedGems[2] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.fixedGems[2]).append(" ").toString();
		}
		if (this.fixedGems[3] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.fixedGems[3]).append(" ").toString();
		}
		if (this.fixedGems[4] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.fixedGems[4]).append(" ").toString();
		}
		if (this.percentGems[0] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.firstStatName()).append(" +").append(this.percentGems[0]).append("% ").toString();
		}
		if (this.percentGems[1] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.secondStatName()).append(" +").append(this.percentGems[1]).append("% ").toString();
		}
		if (this.percentGems[2] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.thirdStatName()).append(" +").append(this.percentGems[2]).append("% ").toString();
		}
		if (this.percentGems[3] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fourthStatName()).append(" +").append(this.percentGems[3]).append("% ").toString();
		}
		if (this.percentGems[4] != 0)
		{
			text = new StringBuffer(String.valueOf(text)).append(" ").append(Strings.fifthStatName()).append(" +").append(this.percentGems[4]).append("%").toString();
		}
		return text;
	}

	public final void drawPart(Graphics graphics, int transform, int slot, int x, int y)
	{
		int cellW = 0;
		int cellH = 0;
		// Cell size by category: 24x24 for 0, 1, 2, 4, 5, 8 and 9, 30x32 for 3, 29x24 for 6, 32x32
		// for 7, and 0x0 for any other value.
		if (this.category == 0 || this.category == 1 || this.category == 2 || this.category == 4 || this.category == 5 || this.category == 8 || this.category == 9)
		{
			cellW = 24;
			cellH = 24;
		}
		if (this.category == 3)
		{
			cellW = 30;
			cellH = 32;
		}
		if (this.category == 6)
		{
			cellW = 29;
			cellH = 24;
		}
		if (this.category == 7)
		{
			cellW = 32;
			cellH = 32;
		}
		// Only slots 0 to 5 with transform 0 or 2 draw; any other combination draws nothing.
		if (slot < 6)
		{
			if (transform == 0)
			{
				// An unmirrored part anchors top-left: category 3, offsetX 2, offsetY -4 at
				// (100,200) lands at x 100-15+20=105 and y 200-32+36=204.
				graphics.drawRegion(ItemGroup.images[this.category], this.regionX[slot], this.regionY[slot], this.regionW[slot], this.regionH[slot], transform, x - cellW / 2 + (this.offsetX[slot] + 18), y - cellH + (this.offsetY[slot] + 40), 0);
			}
			if (transform == 2)
			{
				// Transform 2 is TRANS_MIRROR and anchor 24 is TOP|RIGHT. The subtracted offset
				// puts the right edge at the reflection about x of the unmirrored left edge.
				graphics.drawRegion(ItemGroup.images[this.category], this.regionX[slot], this.regionY[slot], this.regionW[slot], this.regionH[slot], transform, x + cellW / 2 - (this.offsetX[slot] + 18), y - cellH + (this.offsetY[slot] + 40), 24);
			}
		}
	}

	public final void drawItem(Graphics graphics, int x, int y)
	{
		try
		{
			Image panel;
			// Nothing is drawn until EquipPanel.panelImage is loaded.
			if ((panel = EquipPanel.panelImage) == null)
			{
				return;
			}
			// Without an icon, draws the 16x16 cell at source y iconIndex times the panel width
			// and returns, so stack and badge numbers are skipped.
			if (!this.hasIcon)
			{
				graphics.drawRegion(panel, 0, this.iconIndex * panel.getWidth(), 16, 16, 0, x, y, 0);
				return;
			}
			if (this.icon != null)
			{
				// Anchor 3 is HCENTER|VCENTER, which centres the icon in the 16 px cell.
				graphics.drawImage(this.icon, x + 8, y + 8, 3);
			}
			if (this.stack > 1)
			{
				Fonts.stackFont.drawString(graphics, String.valueOf(this.stack), x + 11, y + 11, 0);
			}
			// A badge draws when the item is unmarked with a value above 1, or marked with a value
			// above 0. Badge 1 therefore shows only on marked items.
			if ((this.badge <= 1 || this.marked) && (this.badge <= 0 || !this.marked))
			{
				return;
			}
			Fonts.badgeFont.drawString(graphics, String.valueOf(this.badge), x + 11, y, 0);
			return;
		}
		catch (Exception ex)
		{
			// Any exception while drawing is swallowed, so the caller's paint carries on.
			return;
		}
	}
}
