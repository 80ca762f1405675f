/*
 * Holds one shop item's data and draws item icons from a shared sprite sheet. Icons are 16×16
 * cells stacked in one column, and the icon for an id is read from y = (id + 2) × 16, so id 3
 * comes from y 80. cinitclone fills the name, rate and step tables that the constructor indexes by
 * id, so it must have run (the static block calls it) and id must lie within those tables. clears
 * nulls the tables again. If a region can't be drawn, a filled 16×16 square is drawn instead.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopItem
{

	// ── item data ─────────────────────────────────────────────────────

	public byte id;
	public String name;
	public byte owned;
	public byte selected, bought;

	public int priceA; // -1 = not sold for this currency
	public int priceB;

	public boolean isTitle;
	public boolean special;

	public byte step, rate;

	private static byte[] rateTable;
	private static byte[] stepTable;

	private static Image sprites;
	public static String[] names;
	private static int   gap;
	public  static int   perRow;

	static
	{
		Static.regClass(21);
		cinitclone();
	}

	public static void cinitclone()
	{
		names     = Strings.itemNames();
		gap       = 2;
		perRow    = 4;
		rateTable = new byte[] { 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1, 1 };
		stepTable = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1, 1, 1 };
		sprites   = BattleScreen.itemIcons;
	}

	public ShopItem(byte id, byte owned, int priceA, int priceB)
	{
		this.id       = id;
		this.owned    = owned;
		selected      = 0;
		bought        = 0;
		this.priceA   = priceA;
		this.priceB   = priceB;
		name          = names[id];
		step          = stepTable[id];
		rate          = rateTable[id];
	    special       = false;

		// Ids 0 and 1 are title entries shown as owned at 99; ids 12 to 15 are flagged special.
		switch (id)
		{
			case 0:
				isTitle = true;
				this.owned = 99;
				break;
			case 1:
				isTitle = true;
				this.owned = 99;
				break;
 
			case 12:
			case 13:
			case 14:
			case 15:
				special = true;
				break;
		}
	}

	/** Draw one icon whose top-left corner is at (x, y) */
	public static void drawIconAt(Graphics g, int id, int x, int y){
		// Centring at x+8, y+8 puts the icon's top-left at (x, y), the same place drawIcon uses.
		try { g.drawRegion(sprites, 0, (id+2)<<4, 16,16, 0, x+8, y+8, Graphics.HCENTER|Graphics.VCENTER); }
		catch (Exception e){ g.setColor(0x00FFFFFF); g.fillRect(x,y,16,16); }
	}
	public final void drawIcon(Graphics g, int x, int y){
		try { g.drawRegion(sprites, 0, (id+2)<<4, 16,16, 0, x, y, 0); }
		catch (Exception e){ g.setColor(0x00FFFFFF); g.fillRect(x,y,16,16); }
	}

	/**
	 * Draw the shop grid, perRow icons per row.
	 *
	 * @param g        Graphics
	 * @param ids      item id array
	 * @param selected currently selected index (-1 = none)
	 * @param startX   left edge of grid
	 * @param startY   top  edge of grid
	 * @param center   true = add 22 px of extra spacing between cells
	 * @param counts   count per item (100 = hide)
	 */
	public static void drawGrid(Graphics g, int[] ids, int selected,
								int startX, int startY,
								boolean center, byte[] counts)
	{
		int col=0, row=0;

		// Adds 22 px to the 16 px icon plus 2 px gap, so cells step 18 px, or 40 px when center is
		// set.
		byte center_y = (byte)(center? 22 : 0);

		for (int i = 0; i < ids.length; i++)
		{
			int cx = startX + col * (16 + gap + center_y);
			int cy = startY + row * (16 + gap + center_y);

			// The highlight blinks red and yellow by tick and extends gap/2 around the icon.
			if (selected >= 0 && i == selected){
				g.setColor(GameCanvas.tick%5<=2? 0xFF0000:0xFFFF00);
				g.fillRect(cx-gap/2, cy-gap/2, 16+gap, 16+gap);
			}

			try { 
				g.drawRegion(sprites,0,(ids[i]+2)<<4,16,16,0,cx,cy,0);
			} catch(Exception e){ 
				// The fallback square uses whatever colour is current.
				g.fillRect(cx,cy,16,16);
			}

			col++; if(col>perRow-1){col=0;row++;}
		}	

		// Counts are drawn in a second pass so every number lies above all icons.
		col=0;row=0;	
		for (int i = 0; i < ids.length; i++)
		{
			int cx = startX + col * (16 + gap + center_y);
			int cy = GameCanvas.currentScreen==BattleScreen.instance
					? startY + row * (16 + gap + center_y)
					: startY + row * (16 + gap + center_y);

			try {
				// A count of 100 prints nothing; any exception here, such as counts being shorter
				// than ids, skips only that number.
				TextRenderer.numberFont.drawString(g, counts[i]==100? "":counts[i]+"", cx+12, cy + 12, 0);
			} catch (Exception e) {}

			col++;
			if (col > perRow-1) { col = 0; row++; }
		}
	}

	public static void clears(){ sprites=null; 
		names = null;
		gap=0;
		perRow=0;

		rateTable    = null;
		stepTable    = null;
	}

}
