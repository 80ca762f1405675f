/*
 * Runs the shop screen: a static item list and grid, a confirming flag that switches input from
 * grid navigation to quantity adjustment, and purchase through the network client. setItems must
 * run before onEnter and painting, since both read the grid. The left command runs
 * ShopScreenCallback, which sets confirming and the starting quantity. onUpdate then steps
 * quantity, and buy checks the player's balances, totals the order in totalCost and sends it.
 * Other static helpers update item counts from other screens' data and server replies.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Tiles extends BaseScreen2
{
	public static Tiles instance;

	private static ItemGrid grid;
	private static Vector items;

	/**
	 * True while the quantity dialog is shown; onUpdate and onPaint both branch on it.
	 */
	boolean confirming = false;
	/**
	 * Units to buy for the selected item, kept between one step and 99 minus owned.
	 */
	static int quantity = 0;

	/**
	 * Cost of the pending order, rebuilt by updateTotal; buy sends the order only when this is
	 * positive.
	 */
	private static int totalCost;
	private MenuItem actionCommand;

	private String infoText;

	static
	{
		Static.regClass(23);
		cinitclone();
	}

	public static void cinitclone()
	{
		items = new Vector();
	}

	public Tiles()
	{
		this.leftCommand = new MenuItem(Strings.buyLabel(), new ShopScreenCallback(this));

		this.rightCommand = this.actionCommand = new MenuItem(Strings.actionLabel(), new ShopActionCallback(this));

		new MenuItem(Strings.extraLabel(), new ShopExtraCallback(this));
	}

	public final void onEnter(BaseScreen previous)
	{
		super.onEnter(previous);
		// Centres the grid: a width of 240 with a 164 px touch grid gives posX 38.
		posX = ((GameCanvas.width) - grid.cols) >> 1;

		posY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 80;

		if (!GameCanvas.isTouch)
		{
			panelHeight = 157;
			panelRows = 3;
		}
		else
		{
			panelRows = 4;
			panelHeight = 177;
		}

		title = Strings.shopTitle();
	}

	public static void setItems(Vector newItems)
	{
		Tiles.items = newItems;
		int size = Tiles.items.size();
		int[] ids = new int[size];

		for (int i = 0; i < size; ++i)
		  ids[i] = getItem(i).id;

		// Touch grids use 4 columns and 2 visible rows; key grids use 6 and 3, or 5 and 3 for the
		// BattleScreen2 overlay built from the same ids.
		if (!GameCanvas.isTouch)
		  Tiles.grid = new ItemGrid(ids, 6, 3);
		else
		  Tiles.grid = new ItemGrid(ids, 4, 2);

		int[] overlayIds = new int[size];

		for (int i = 0; i < size; ++i)
		  overlayIds[i] = getItem(i).id;

		if (!GameCanvas.isTouch)
		  BattleScreen2.overlay = new ItemGrid(overlayIds, 5, 3);
		else 
		  BattleScreen2.overlay = new ItemGrid(overlayIds, 4, 2);
	}

	  public static ShopItem getItem(int index)
    {
        return (ShopItem)items.elementAt(index);
    }

	  public static ShopItem getSelectedItem()
    {
        return (ShopItem)items.elementAt(grid.cursor);
    }

	public static int[] getOwnedCounts()
	{
		int[] counts = new int[items.size()];

		for (int i = 0; i < items.size(); i++)
		{
			counts[i] = getItem(i).owned;
			// Items 0 and 1 get -1, so the grid draws no count for them.
			counts[0] = -1;
			counts[1] = -1;
		}
		return counts;
	}

	public static void resetBought()
	{
		for (int i = 0; i < items.size(); i++)
		{

			getItem(i).bought = 0;
		}
		totalCost = 0;
	}

	public final void onUpdate()
	{
		if (!this.confirming)
		{
			grid.handleInput();
		} else {
			// Keys and taps step quantity by the item's step, bounded below by one step and above
			// by 99 minus owned; with step 1 and owned 95, quantity 4 plus one stays 4.
			if (GameCanvas.keys[4])
			{
				quantity -= getSelectedItem().step;
				if (quantity < getSelectedItem().step)
				{
					quantity = getSelectedItem().step;
				}
				updateTotal(grid.cursor, quantity);
			}

			if (GameCanvas.keys[6])
			{
				quantity += getSelectedItem().step;
				if (quantity > 99 - getSelectedItem().owned)
				{
					quantity = 99 - getSelectedItem().owned;
				}
				updateTotal(grid.cursor, quantity);
			}

			if(GameCanvas.isReleased){       // tap/click
				// These tap zones match the arrows drawn in the quantity dialog at x2+45 and
				// x2+115.
				int x =(GameCanvas.width-140)>>1, y =(GameCanvas.height-80)>>1;
				if(GameCanvas.isPointerIn(x+45,y+27,40,40)){
					quantity -= getSelectedItem().step;
					if (quantity < getSelectedItem().step)
					{
						quantity = getSelectedItem().step;
					}
					updateTotal(grid.cursor, quantity);	
				}
				if(GameCanvas.isPointerIn(x+115,y+27,40,40)){
					quantity += getSelectedItem().step;
					if (quantity > 99 - getSelectedItem().owned)
					{
						quantity = 99 - getSelectedItem().owned;
					}
					updateTotal(grid.cursor, quantity);
				}
			}
		}

		super.onUpdate();
		BaseScreen.resetKeys();
	}

	  public final void onHide()
    {
        super.onHide();
        grid.animateScroll();
     }

	public final void buy(byte item_price, byte id, byte count)
	{
		updateTotal(id, count);

		// A price of -1 makes its product negative, so an unsold currency never fails the check:
		// -1 × 3 = -3.
		if (getItem((int)id).priceA*count <= TerrainMidlet.player.gold &&
			getItem((int)id).priceB*count <= TerrainMidlet.player.premium
		) {
			 getSelectedItem().bought += count;
			// The order is sent only when totalCost is positive and panelRows is set; pending
			// bought counts are then cleared and the dialog closed.
			if (totalCost > 0 && panelRows > 0)
			{
				NetworkClient.getInstance().buyItem(item_price, id, count);
				resetBought();			
				GameCanvas.closeDialog();
				
			}

			if (confirming)
				confirming = false;

			return;
		}
		else
		{
			// On failure confirming stays set, so the quantity dialog remains open.
			GameCanvas.showMessage(Strings.notEnoughMoney());
		}
	}

	private static void updateTotal(int index, int count)
	{
		totalCost = 0;

		for (int i = 0; i < items.size(); ++i)
		{
			if (i == index)
			{
				// The item at index is costed at the given count and the others at their pending
				// bought count, using priceB when priceA is -1; priceA 100 with count 3 adds 300.
				int price = getItem(i).priceA;
				int cost = count * price;
				if(price==-1) cost = count * getItem(i).priceB;
				totalCost += cost;
			}
			else if (getItem(i).bought > 0)
			{
				int price = getItem(i).priceA;
				int cost = getItem(i).bought * price;
				if(price==-1) cost = getItem(i).bought * getItem(i).priceB;				
				totalCost += cost;
			}
		}
	}

	public static void countSelected(int[] values)
	{
		// values holds item indices, and each occurrence adds one to that item's selected count
		// while negatives are skipped: {2, 2, -1} sets item 2 to 2.
		for (int i = 0; i < items.size(); i++)
		{
			getItem(i).selected = 0;
		}
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] >= 0)
			{
				getItem(values[i]).selected++;
			}
		}
	}

	// Slots whose item is no longer owned become -2; the last four slots stand for items 12-15
	// and are -2 while that item is owned, -1 otherwise
	public static int[] markAvailability(int[] ids)
	{
		// Changes ids in place and returns the same array; it needs at least four slots and items
		// at indices 12 to 15.
		if (getItem(12).owned > 0)
		{
			ids[ids.length - 4] = -2;
		}
		else
		{
			ids[ids.length - 4] = -1;
		}
		if (getItem(13).owned > 0)
		{
			ids[ids.length - 3] = -2;
		}
		else
		{
			ids[ids.length - 3] = -1;
		}
		if (getItem(14).owned > 0)
		{
			ids[ids.length - 2] = -2;
		}
		else
		{
			ids[ids.length - 2] = -1;
		}
		if (getItem(15).owned > 0)
		{
			ids[ids.length - 1] = -2;
		}
		else
		{
			ids[ids.length - 1] = -1;
		}

		// Any other slot holding the index of an unowned item becomes -2; each of the last four is
		// set to -1 when its item isn't owned.
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] >= 0 && getItem(ids[i]).owned <= 0)
			{
				ids[i] = -2;
			}
			if (i == ids.length - 1)
			{
				if (getItem(15).owned <= 0)
				{
					ids[i] = -1;
				}
			}
			else if (i==ids.length - 2)
			{
				if (getItem(14).owned <= 0)
				{
					ids[i] = -1;
				}
			}
			else if (i==ids.length - 3)
			{
				if (getItem(13).owned <= 0)
				{
					ids[i] = -1;
				}
			}
			else if (i==ids.length - 4)
			{
				if (getItem(12).owned <= 0)
				{
					ids[i] = -1;
				}
			}
		}
		return ids;
	}

	// Restore owned counts and both currency balances from server data
	public static void restoreState(byte count, byte[] ids, byte[] owned, int gold, int premium)
	{
		// ids are item indices; only the first count entries of ids and owned are read.
		for (int i = 0; i < count; i++)
		{
			getItem(ids[i]).owned = owned[i];
		}
		TerrainMidlet.player.gold = gold;
		TerrainMidlet.player.premium = premium;
	}

	public final void onPaint(Graphics g)
	{
		super.onPaint(g);

		int y = posY;
		int x = posX;

		grid.render(x, y+25, g, getOwnedCounts());

		// Non-title text is priceA with the gold unit, then priceB with the premium unit, joined
		// by "-" only when both exist; prices 50 and 3 show 50, the gold unit, "-", 3 and the
		// premium unit.
		infoText = ( getSelectedItem().isTitle
			? (Strings.priceLabel() + ": " + Strings.freeText())
			: ( (getSelectedItem().priceA==-1? "":getSelectedItem().priceA+Strings.goldUnit()) + (getSelectedItem().priceB==-1? "":(getSelectedItem().priceA==-1? "":"-")+getSelectedItem().priceB+" "+Strings.premiumUnit())));

		g.setColor(0x00264B70);

		int yp = GameCanvas.isTouch?20:0;

		PlayerState st = TerrainMidlet.player;
		TextRenderer.titleFont.drawString(g, st.gold+ Strings.goldUnit()+"-"+ st.premium + Strings.premiumUnit(), (GameCanvas.width/2),88+y+2+yp, 3);

		if(!GameCanvas.isTouch)
			g.fillRoundRect(posX - 2, y + 105+yp, 140-16, 46, 6,7);
		else
			g.fillRoundRect(posX - 2, y + 105+yp, 140+24, 46, 6,7);
 
		TextRenderer.textFont.drawString(g,getItem(grid.cursor).name, x + 5, y + 2 + 105+yp, 0);
		TextRenderer.textFont.drawString(g,infoText, x + 4, y + 16 + 105+yp, 0);

		TextRenderer.textFont.drawString(g, (getSelectedItem().owned <= 0 ? "" : Strings.ownedLabel()+": " + getSelectedItem().owned+" "+Strings.countUnit()), x + 4, y + 30 + 105+yp, 0);
 
		{
			// quantity dialog
			if (confirming && getSelectedItem().id != 36 && getSelectedItem().id != 37)
			{

				int y2 = ((GameCanvas.height-80)>>1);
				int x2 = ((GameCanvas.width-140)>>1);
				int selectedIndex = grid.cursor;

				BaseScreen.drawFrame(x2-5, y2, 150, 75, g);

				TextRenderer.titleFont.drawString(g, Strings.buyDialogTitle(), (GameCanvas.centerX), y2+7, 2);

				getItem(selectedIndex).drawIcon(g, x2+20,y2+25);

				TextRenderer.titleFont.drawString(g, quantity+" "+Strings.countUnit(), x2+70, y2+25, 0);

				// Each listed currency shows quantity times its price, joined by "/" when both
				// exist.
				TextRenderer.titleFont.drawString(g,  (getItem(selectedIndex).priceA==-1? "":(quantity*getItem(selectedIndex).priceA)+Strings.goldUnit())+ (getItem(selectedIndex).priceB==-1? "":(getItem(selectedIndex).priceA==-1? "":"/")+(quantity*getItem(selectedIndex).priceB)+" luong"), (GameCanvas.centerX), y2+52, 2);
				
				// The same arrow icon in two opposite orientations, nudged by tick%3 each frame so
				// they pulse toward the middle.
				g.drawRegion(BattleScreen2.rankIcons[3], 0, 0, 13, 11, 4, x2+45+GameCanvas.tick%3, y2+27, 0);
				g.drawRegion(BattleScreen2.rankIcons[3], 0, 0, 13, 11, 7, x2+115 - GameCanvas.tick%3, y2+27, 0);
			}
		}

		this.paintCommands(g);
	}


	public static void clears()
	{
		// Drops all static state; setItems must run again before the screen is used.
		instance = null;

		grid = null;
		items = null;
		quantity=0;

		totalCost=0;
	}
}
