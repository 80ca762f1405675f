/*
 * Shows the shop's grid of items in the player's selected category, with a scrolling price and
 * bonus panel beneath, and routes purchases to the buy or upgrade actions. setItems filters the
 * incoming list into filtered and sizes the grid. show and the input handler call
 * refreshSelection, which rebuilds the three text lines and picks the center command through
 * buildMenu. update eases scrollPos towards scrollTarget, which paint sets from the selected row
 * in key mode and handleInput sets from drags. Grid and scroll values are static, so every
 * instance shares them and clears resets them.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen2 extends Panel
{
	public static ItemListScreen2 instance;
	/**
	 * Index into filtered, not into items.
	 */
	private int selected;
	/**
	 * Full item list handed to setItems, before category filtering.
	 */
	private static Vector items;
	/**
	 * Shadows the inherited panelX and holds the full screen width. paint's panelX/2 - 85
	 * therefore equals the inherited value set in the constructor.
	 */
	private int panelX;
	private static int columns;
	private static int rows;
	private static int cellSize;
	public static int cellPadX;
	public static int cellPadY;
	public static int scrollTarget;
	private static int scrollPos;
	private static int scrollVel;
	private static int scrollDelta;
	private static int maxScroll;
	private Vector filtered;
	/**
	 * Bounds navigation. It holds itemImage height / 16 from the constructor until setItems
	 * replaces it with filtered's size.
	 */
	private int filteredCount;
	private Displacement nameScroll;
	private Displacement statsScroll;
	Item current;
	/**
	 * nameText holds the gem description shown on the third bar, descText the name on the first
	 * bar, and statsText the prices on the second bar.
	 */
	private String nameText;
	private String descText;
	private String statsText;
	/**
	 * scrollPos captured when a drag begins. scrollSaved stays true from then until the pointer is
	 * released.
	 */
	private static int savedScroll;
	private static boolean scrollSaved;

	static
	{
		Static.regClass(9);
		cinitclone();
	}

	public static void cinitclone()
	{
		items = new Vector();
		columns = 8;
		savedScroll = 0;
		scrollSaved = false;
	}

	public ItemListScreen2()
	{
		this.panelX = GameCanvas.width;
		this.filtered = new Vector();
		this.filteredCount = BattleScreen.itemImage.getHeight() / 16;
		this.nameScroll = new Displacement(0, 1);
		this.statsScroll = new Displacement(0, 1);
		this.nameText = "";
		this.descText = "";
		this.statsText = "";
		this.leftCommand = new MenuItem(Strings.leftCommandLabel(), new ItemListLeftAction(this));
		super.panelX = GameCanvas.width / 2 - 85;
		this.panelY = (GameCanvas.height - Screen.commandBarHeight) / 2 - 85;
		this.panelHeight = 180;
		this.frameStyle = 4;
		this.title = Strings.shopTitle();
		this.initLayout();
		// Touch mode uses 4 columns of padded 40 px cells, and key mode uses 8 columns of 20 px
		// cells.
		if (GameCanvas.touchMode)
		{
			columns = 4;
			cellPadX = 9;
			cellPadY = 5;
			cellSize = 40;
		}
		else
		{
			columns = 8;
			cellPadX = 0;
			cellPadY = 0;
			cellSize = 20;
		}
	}

	/**
	 * A price of -1 marks an option as not offered. No current item gives buy, and both prices
	 * give a popup holding buy and upgrade. A gem price alone gives upgrade, and every other case,
	 * including gold only or neither, gives buy.
	 */
	private void buildMenu()
	{
		MenuItem buyItem = new MenuItem(Strings.buyLabel(), new BuyAction(this));
		MenuItem upgradeItem = new MenuItem(Strings.upgradeLabel(), new UpgradeAction(this));
		MenuItem menuItem = new MenuItem("Menu", new MenuAction(this, buyItem, upgradeItem));
		if (this.current == null)
		{
			this.centerCommand = buyItem;
			return;
		}
		if (this.current.gemPrice != -1 && this.current.goldPrice != -1)
		{
			this.centerCommand = menuItem;
			return;
		}
		if (this.current.goldPrice == -1 && this.current.gemPrice != -1)
		{
			this.centerCommand = upgradeItem;
			return;
		}
		this.centerCommand = buyItem;
	}

	/**
	 * Throws if filtered is empty or the index is out of range. Confirmations read their cost here
	 * while their prompts read current, and refreshSelection keeps both on the same item.
	 */
	public final Item selected()
	{
		return (Item) this.filtered.elementAt(this.selected);
	}

	/**
	 * Resets the selection and empties the previous static list object before replacing it. Only
	 * items whose category equals the player's selected category are kept.
	 */
	public final void setItems(Vector list)
	{
		this.selected = 0;
		items.removeAllElements();
		items = list;
		this.filtered.removeAllElements();
		for (int i = 0; i < items.size(); i++)
		{
			Item item;
			if ((item = (Item) items.elementAt(i)).category == TerrainMidlet.player.selectedCategory)
			{
				this.filtered.addElement(item);
			}
		}
		this.filteredCount = this.filtered.size();
		// rows is the ceiling of count over columns: 10 items in 8 columns give 2 rows. maxScroll
		// is grid height minus the 70 px view, so 2 rows of 20 px give -30, which update clamps to
		// 0, while 3 touch rows of 40 px give 50.
		rows = this.filtered.size() / columns;
		if (this.filtered.size() % columns != 0)
		{
			rows++;
		}
		maxScroll = rows * cellSize - 70;
		// An empty category leaves no current item.
		if (this.filtered.size() == 0)
		{
			this.current = null;
			this.nameText = "";
			this.descText = "";
			this.statsText = "";
			return;
		}
		this.current = (Item) this.filtered.elementAt(this.selected);
		// These texts differ from refreshSelection's, with no level and a fixed price literal.
		// show and each selection change overwrite them.
		this.nameText = this.current.describeGems();
		this.descText = this.current.name;
		this.statsText = new StringBuffer("Gi\u00e1: ").append(this.current.goldPrice).append(Strings.goldUnit()).append("(").append(this.current.daysLeft).append("ng\u00e0y)").toString();
	}

	public final void paint(Graphics graphics)
	{
		super.paint(graphics);
		graphics.setColor(3832504);
		graphics.fillRoundRect(this.panelX / 2 - 85, this.panelY + 23, 170, 78, 6, 6);
		int sel = this.selected;
		int top = this.panelY + 29;
		int left = this.panelX / 2 - 78;
		int col = 0;
		int row = 0;
		// Clips to the grid window, then shifts drawing up by scrollPos so lower rows come into
		// view.
		graphics.setClip(left - 2, top - 2, 170, 72);
		graphics.translate(0, -scrollPos);
		graphics.setColor(16767817);
		for (int idx = 0; idx < this.filtered.size(); idx++)
		{
			Item item = (Item) this.filtered.elementAt(idx);
			int x = left + col * cellSize + cellPadX;
			int y = top + row * cellSize + cellPadY;
			if (idx == sel)
			{
				// The highlight is 20 px around a key-mode cell or 40 px around a touch cell,
				// offset to surround the 16 px icon.
				graphics.fillRect(x - (GameCanvas.touchMode ? 12 : 2), y - (GameCanvas.touchMode ? 12 : 2), GameCanvas.touchMode ? 40 : 20, GameCanvas.touchMode ? 40 : 20);
				if (!GameCanvas.touchMode)
				{
					// Key mode keeps the selected row one row below the top: row 3 with 20 px
					// cells gives y = top+60 and scrollTarget 40.
					scrollTarget = y - (top + 20);
				}
			}
			if (item.marked)
			{
				graphics.setColor(5612786);
				graphics.fillRect(x, y, 16, 16);
			}
			item.drawItem(graphics, x, y);
			col++;
			if (col == columns)
			{
				col = 0;
				row++;
			}
		}
		graphics.setClip(0, 0, 1000, 1000);
		// Cancels the scroll shift by translating back by the current y offset.
		graphics.translate(0, -graphics.getTranslateY());
		int infoTop = this.panelY + 103;
		int infoLeft = this.panelX / 2 - 85;
		PlayerData data = TerrainMidlet.player;
		String title = new StringBuffer(String.valueOf(Strings.balanceLabel())).append(": ").append(data.gold).append(Strings.goldUnit()).append("-").append(data.gems).append(Strings.gemUnit()).toString();
		int nameWidth = Fonts.mainFont.getWidth(this.nameText);
		int statsWidth = Fonts.mainFont.getWidth(this.statsText);
		// Lines wider than 155 px bounce sideways over their overflow beyond 150 px. Shorter lines
		// keep their last offset.
		if (nameWidth > 155)
		{
			GameMath.bounce(this.nameScroll, nameWidth - 150);
		}
		if (statsWidth > 155)
		{
			GameMath.bounce(this.statsScroll, statsWidth - 150);
		}
		int nameOffset = this.nameScroll.offset;
		int statsOffset = this.statsScroll.offset;
		Fonts.mainFont.drawString(graphics, title, this.panelX / 2, infoTop - 1, 3);
		graphics.setColor(2378093);
		graphics.fillRoundRect(infoLeft, infoTop + 14, 170, 16, 6, 6);
		graphics.fillRoundRect(infoLeft, infoTop + 34, 170, 16, 6, 6);
		graphics.fillRoundRect(infoLeft, infoTop + 54, 170, 16, 6, 6);
		graphics.setClip(infoLeft, infoTop, 170, this.panelHeight);
		Fonts.nameFont.drawString(graphics, this.descText, infoLeft + 6, infoTop + 15, 0);
		Fonts.infoFont.drawString(graphics, this.statsText, infoLeft + 6 + statsOffset, infoTop + 35, 0);
		Fonts.infoFont.drawString(graphics, this.nameText, infoLeft + 6 + nameOffset, infoTop + 55, 0);
		this.paintCommands(graphics);
	}

	public final void update()
	{
		super.update();
		// eases the list scroll towards the target in 1/16 steps
		if (scrollPos != scrollTarget)
		{
			// Trace: pos 0 and target 40 give delta 160, pos 10 and leftover 0. The next tick
			// gives delta 120, moves 7 and keeps 8 in scrollVel. Each tick covers about a quarter
			// of the gap, with the low four bits carrying the fraction.
			scrollDelta = scrollTarget - scrollPos << 2;
			scrollVel += scrollDelta;
			scrollPos += scrollVel >> 4;
			scrollVel &= 0xf;
		}
		// The upper clamp runs first, so a negative maxScroll from a short list still ends at 0.
		if (scrollPos > maxScroll)
		{
			scrollPos = maxScroll;
		}
		if (scrollPos < 0)
		{
			scrollPos = 0;
		}
	}

	/**
	 * An empty list clears the texts and falls back to the buy command.
	 */
	private void refreshSelection()
	{
		if (this.filtered.size() == 0)
		{
			this.current = null;
			this.nameText = "";
			this.descText = "";
			this.statsText = "";
			this.buildMenu();
			this.nameScroll.offset = 0;
			return;
		}
		this.current = (Item) this.filtered.elementAt(this.selected);
		this.nameText = this.current.describeGems();
		this.descText = new StringBuffer(String.valueOf(this.current.name)).append(" (lvl ").append(this.current.level).append(")").toString();
		// Joins gold, gem and days parts: gold 100, gem 5 and 7 days give "<price>: 100<gold
		// unit>-5<gem unit>(7<days unit>)". The dash appears only when gold is offered, a -1 price
		// drops its part, and negative days drop the days part.
		String gemPart = new StringBuffer(String.valueOf(this.current.goldPrice == -1 ? "" : "-")).append(this.current.gemPrice).append(Strings.gemUnit()).toString();
		if (this.current.gemPrice == -1)
		{
			gemPart = "";
		}
		String goldPart = new StringBuffer(String.valueOf(this.current.goldPrice)).append(Strings.goldUnit()).toString();
		if (this.current.goldPrice == -1)
		{
			goldPart = "";
		}
		String daysPart = this.current.daysLeft < 0 ? "" : new StringBuffer("(").append(this.current.daysLeft).append(Strings.daysUnit()).append(")").toString();
		this.statsText = new StringBuffer(String.valueOf(Strings.priceLabel())).append(": ").append(goldPart).append(gemPart).append(daysPart).toString();
		this.buildMenu();
		// Only the name line's scroll restarts; the stats line keeps its offset.
		this.nameScroll.offset = 0;
	}

	public final void handleInput()
	{
		super.handleInput();
		// keys[4] and keys[6] step one cell with wraparound, while keys[8] and keys[2] jump one
		// row and clamp at the ends. Each flag is cleared so one press is handled once.
		if (GameCanvas.keys[4])
		{
			GameCanvas.keys[4] = false;
			this.selected--;
			if (this.selected < 0)
			{
				// With an empty list this leaves -1, which refreshSelection tolerates because it
				// checks for empty first.
				this.selected = this.filteredCount - 1;
			}
			this.refreshSelection();
		}
		if (GameCanvas.keys[6])
		{
			GameCanvas.keys[6] = false;
			this.selected++;
			if (this.selected > this.filteredCount - 1)
			{
				this.selected = 0;
			}
			this.refreshSelection();
		}
		if (GameCanvas.keys[8])
		{
			GameCanvas.keys[8] = false;
			this.selected += columns;
			if (this.selected > this.filteredCount - 1)
			{
				this.selected = this.filteredCount - 1;
			}
			this.refreshSelection();
		}
		if (GameCanvas.keys[2])
		{
			GameCanvas.keys[2] = false;
			this.selected -= columns;
			if (this.selected < 0)
			{
				this.selected = 0;
			}
			this.refreshSelection();
		}
		if (GameCanvas.pointerDragging)
		{
			// The target is relative to scrollPos at drag start, so moving the pointer up 30 px
			// scrolls down 30 px. The cap assumes 40 px rows whatever cellSize is.
			int rowCount = rows;
			if (!scrollSaved)
			{
				savedScroll = scrollPos;
				scrollSaved = true;
			}
			if ((scrollTarget = savedScroll + (GameCanvas.pressY - GameCanvas.pointerY)) < 0)
			{
				scrollTarget = 0;
			}
			if (scrollTarget > rowCount * 40 - 40)
			{
				scrollTarget = rowCount * 40 - 40;
			}
		}
		if (GameCanvas.pointerReleased)
		{
			int listTop = this.panelY;
			int listLeft = super.panelX;
			scrollSaved = false;
			// a short tap inside the grid maps to a cell index, anything else is ignored
			int hitIndex;
			// Row is (scrollTarget + press depth below the grid top) / cellSize and column is
			// (press distance past left+8) / cellSize. In touch mode with scroll 0, 50 px down and
			// 90 px across give row 1, column 2, index 6.
			if ((hitIndex = Math.abs(GameCanvas.pointerY - GameCanvas.pressY) < 10 && GameCanvas.isPointerIn(listLeft, listTop + 20, 160, 80) ? (scrollTarget + GameCanvas.pressY - listTop - 20) / cellSize * columns + (GameCanvas.pressX - listLeft - 8) / cellSize : -1) == -1)
			{
				return;
			}
			// Tapping the already selected cell runs the center command before the selection is
			// set again.
			if (hitIndex == this.selected && this.centerCommand != null)
			{
				this.centerCommand.action.perform();
			}
			this.selected = hitIndex;
			if (this.selected < 0)
			{
				this.selected = 0;
			}
			if (this.selected > this.filteredCount - 1)
			{
				this.selected = this.filteredCount - 1;
			}
			this.refreshSelection();
		}
	}

	/**
	 * Resets the scroll target to the top. refreshSelection then builds the menu again for the
	 * chosen item.
	 */
	public final void show(Screen previous)
	{
		super.show(previous);
		scrollTarget = 0;
		this.buildMenu();
		this.refreshSelection();
	}

	/**
	 * After this, setItems throws until cinitclone restores items and columns.
	 */
	public static void clears()
	{
		instance = null;
		items = null;
		columns = 0;
		rows = 0;
		cellSize = 0;
		cellPadX = 0;
		cellPadY = 0;
		scrollTarget = 0;
		scrollPos = 0;
		scrollVel = 0;
		scrollDelta = 0;
		maxScroll = 0;
		savedScroll = 0;
		scrollSaved = false;
	}
}
