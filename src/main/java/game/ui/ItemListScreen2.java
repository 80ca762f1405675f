/*
 * Shop panel that shows items as a scrollable icon grid with the chosen item's price and text
 * below it. setItems copies the item vector and sizes the grid, and open resets the scroll and
 * builds the selection. update moves the selection by keys or taps and drags the scroll target,
 * and tick eases the drawn scroll toward that target. In detail mode the left and right inputs
 * change the purchase quantity instead of moving the selection. Each selection change rebuilds the
 * command buttons, whose actions read quantity and the selected item back from this panel.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen2 extends BasePanel {
	public static ItemListScreen2 instance;
	/**
	 * Index into itemList; every path that changes it then calls selectItem.
	 */
	private int selectedIndex;
	/**
	 * Static: the vector last passed to setItems. It is replaced, and its old contents emptied,
	 * when a different vector arrives.
	 */
	private static Vector allItems;
	private int screenWidth = GameCanvas.width;

	/**
	 * Grid layout values are static, so every instance shares the mode chosen by the latest
	 * constructor.
	 */
	private static int columns;

	private static int rows;

	private static int cellSize;

	private static int offsetX;

	private static int offsetY;

	MenuItem actionButton;

	/**
	 * Scroll position that tick eases toward; drags, keyboard selection and open write it.
	 */
	private static int dragTarget;

	/**
	 * Scroll position actually drawn, clamped by tick to the range 0 to scrollLimit.
	 */
	private static int scrollOffset;

	/**
	 * Holds only the sub-pixel remainder, in sixteenths, between ticks.
	 */
	private static int scrollVelocity;

	private static int scrollDelta;

	/**
	 * Largest scrollOffset allowed; setItems derives it from the row count.
	 */
	private static int scrollLimit;

	/**
	 * Per-instance copy of allItems; drawing and selection index into this list.
	 */
	Vector itemList = new Vector();

	private int itemTotal = BattleScreen.itemImage.getHeight() / 16;
	private ScrollState textScroll = new ScrollState(0, 1);

	Item selectedItem;

	private String itemName = "";

	private String itemDescription = "";

	private String headerText = "";

	/**
	 * Purchase quantity; selectItem resets it to 1 and detail mode changes it.
	 */
	int quantity = 1;

	boolean detailMode;

	private String suffixText;

	static {
		// Registration comes before cinitclone, which sets the static defaults.
		Static.regClass(50);
		cinitclone();
	}

	/**
	 * Restores the static defaults; after clears, this must run again before setItems can use
	 * allItems.
	 */
	public static void cinitclone() {
		allItems = new Vector();
		columns = 8;
		savedScroll = 0;
		dragStarted = false;
	}

	/**
	 * The panel is 170 px wide, centred horizontally and placed in the space above the command
	 * bar.
	 */
	public ItemListScreen2() {
		panelX = GameCanvas.width / 2 - 85;
		panelY = (GameCanvas.height - BaseScreen.commandBarHeight) / 2 - 85;
		panelHeight = 180;
		panelPadding = 4;

		title = Strings.shopTitle();

		layoutPanel();

	// Both layouts fill a 160 px wide grid: 4 cells of 40 px, or 8 cells of 20 px.
	if (GameCanvas.touchMode) {
			columns = 4;
			offsetX = 9;
			offsetY = 5;
			cellSize = 20 + 20;
		} else {
			columns = 8;
			offsetX = 0;
			offsetY = 0;
			cellSize = 20;
		}
	}

	/**
	 * Price -1 marks a currency the item can't be bought with. With both prices, the left command
	 * is a Menu offering both; with only a gem price, it buys with gems; otherwise it buys with
	 * coins.
	 */
	private final void buildButtons() {
		MenuItem mI = new MenuItem(Strings.buyWithCoinsText(), new BuyItemXAction(this));

		MenuItem mI2 = new MenuItem(Strings.buyWithGemsText(), new BuyItemYAction(this));
		MenuItem mI3 = new MenuItem("Menu", new CommandMenu(this, mI, mI2));
		// With no selection, only the coin command is set, and the right and center commands keep
		// their old values.
		if (selectedItem == null) {
			leftCommand = mI;
			return;
		}
		if ((selectedItem.minLevel) != -1 && selectedItem.price != -1)
			leftCommand = mI3;
		else if (selectedItem.price == -1 && selectedItem.minLevel != -1)
			leftCommand = mI2;
		else {
			leftCommand = mI;
		}
		rightCommand = new MenuItem(Strings.resetText(), new ResetAction(this));
		actionButton = new MenuItem(Strings.selectText(), new ItemActionMenuAction(this, mI3, mI2, mI));

		// The center command exists only while the item's selected flag is set.
		if (getSelectedItem().selected) {
			centerCommand = actionButton;
		} else
			centerCommand = null;
	}

	public final Item getSelectedItem() {
		return (Item) itemList.elementAt(selectedIndex);
	}
		/**
		 * The vector must hold at least one item, because elementAt(0) below throws on an empty
		 * vector.
		 */
		public final void setItems(Vector v) {
		selectedIndex = 0;
		if (allItems != v) {
			allItems.removeAllElements();
		}

		allItems = (Vector) v;

		itemList.removeAllElements();
		for (int i = 0; i < allItems.size(); i++) {
			Item baseItem = (Item) allItems.elementAt(i);
			itemList.addElement(baseItem);
		}
		itemTotal = itemList.size();
		// Rows are rounded up, so 10 items in 4 columns give 2 + 1 = 3 rows.
		rows = itemList.size() / columns;

		if (itemTotal % columns != 0) {
			++rows;
		}

		// For example, 3 rows × 40 px − 70 = 50. With one 40 px row the limit is −30, and tick
		// then pins the scroll at 0.
		scrollLimit = rows * cellSize - 74 + 4;

		// itemName takes the item's description and itemDescription takes its name, and paint
		// draws them in those roles.
		selectedItem = (Item) itemList.elementAt(selectedIndex);
		itemName = selectedItem.description;
		itemDescription = selectedItem.name;

		headerText = Strings.priceLabel() + ": " + selectedItem.price + Strings.coinUnit() + "(" + selectedItem.daysLeft + Strings.daysUnit() + ")";
	}

	/**
	 * Every item with the matching type gets the image, so duplicate types share it.
	 */
	public final void setItemImage(int type, Image image) {
		for (int i = 0; i < itemList.size(); i++) {
			Item item = (Item) itemList.elementAt(i);
			if (item.type == type) {
				item.icon = image;
			}
		}
	}


	public final void paint(Graphics g) {
		super.paint(g);

		g.setColor(0x3A7AB8);
		g.fillRoundRect(screenWidth / 2 - 85, panelY + 23, 170, 78, 6, 6);

		int selectedIndex = this.selectedIndex;
		int iconY = panelY + 29;
		int iconX = screenWidth / 2 - 78;
		int currentColumn = 0;
		int currentRow = 0;

		// The clip limits the icon grid to its 72 px tall window, and the translation scrolls it
		// by scrollOffset.
		g.setClip(iconX - 2, iconY - 2, 170, 72);
		g.translate(0, -scrollOffset);
		g.setColor(0xFFDB49);

		for (int i = 0; i < itemList.size(); i++) {
			Item item = (Item) itemList.elementAt(i);

			int px = iconX + currentColumn * cellSize + offsetX;
			int py = iconY + currentRow * cellSize + offsetY;

			// The highlight is drawn before the icon so that it sits behind it.
			if (i == selectedIndex) {

				g.fillRect(px - (GameCanvas.touchMode ? 12 : 2), py - (GameCanvas.touchMode ? 12 : 2), GameCanvas.touchMode ? 32 + 8 : 18 + 2, GameCanvas.touchMode ? 32 + 8 : 18 + 2);

				if (!GameCanvas.touchMode) {
					// In key mode the scroll target follows the selected row: row 3 with 20 px
					// cells gives 60 − 20 = 40.
					dragTarget = py - (iconY + 20);
				}
			}

			// This changes the fill colour, and later highlights in the same pass use it.
			if (item.highlighted) {
				g.setColor(0x55A4F2);
				g.fillRect(px, py, 16, 16);
			}

			item.drawIcon(g, px, py);

			currentColumn++;
			if (currentColumn == columns) {
				currentColumn = 0;
				currentRow++;
			}
		}

		g.setClip(0, 0, 1000, 1000);
		// Subtracting the current translation returns the origin to 0 before the text is drawn.
		g.translate(0, -g.getTranslateY());

		int textY = panelY + 103;
		int textX = screenWidth / 2 - 85;

		GameState GS = TerrainMidlet.state;

		String ct = Strings.balanceLabel() + ": " + GS.coins  + Strings.coinUnit() + "-" + GS.gems + Strings.gemUnit();

		int textWidth = Fonts.mainFont.stringWidth(itemName);

		// Only descriptions wider than 155 px scroll, and selectItem resets the offset to 0.
		if (textWidth > 155) {
			MathUtil.bounce(textScroll, textWidth - 150);
		}

		int scrollX = textScroll.offset;

		Fonts.mainFont.drawString(g, ct, screenWidth / 2, textY - 1, 3);

		g.setColor(0x24496D);
		g.fillRoundRect(textX, textY + 14, 170, 16, 6, 6);
		g.fillRoundRect(textX, textY + 34, 170, 16, 6, 6);
		g.fillRoundRect(textX, textY + 54, 170, 16, 6, 6);

		Fonts.nameFont.drawString(g, itemDescription, textX + 6, textY + 15, 0);
		Fonts.detailFont.drawString(g, headerText, textX + 6, textY + 35, 0);

		g.setClip(textX, textY, 170, panelHeight);

		Fonts.detailFont.drawString(g, itemName, textX + 6 + scrollX, textY + 55, 0);
		g.setClip(0, 0, 1000, 1000);

		paintCommands(g);

		// The quantity dialog is drawn over the panel; frameCount % 3 nudges each arrow by 0 to 2
		// px.
		if (detailMode) {
			int centerY = GameCanvas.height / 2;
			int centerX = GameCanvas.width / 2;
			BaseScreen.drawFrame(centerX - 75, centerY - 30, 150, 60, g);

			Fonts.mainFont.drawString(g, Strings.quantityTitle(), GameCanvas.centerX, centerY - 60 / 4, 2);

			Fonts.mainFont.drawString(g, quantity + " " + Strings.quantityUnit(), centerX, centerY + 18 - 15, 2);

			// arrows on both sides of the quantity
			g.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 4, centerX - 80 / 2 + GameCanvas.frameCount % 3, centerY + 20 - 15, 0);
			g.drawRegion(BattleScreen2.portraits[3], 0, 0, 13, 11, 7, centerX + 30 - GameCanvas.frameCount % 3, centerY + 20 - 15, 0);
		}
	}

	/**
	 * Each tick adds four times the remaining distance to velocity, moves by velocity/16 and keeps
	 * the low 4 bits. Target 40 from 0 moves 10 px, then 7 px with 8 carried over.
	 */
	public final void tick() {
		super.tick();
		if (scrollOffset != dragTarget) {
			scrollDelta = dragTarget - scrollOffset << 2;

			scrollVelocity += scrollDelta;

			scrollOffset += scrollVelocity >> 4;

			scrollVelocity = scrollVelocity & 0xF;
		}

		// The lower clamp runs last, so a negative scrollLimit still ends at 0.
		if (scrollOffset > scrollLimit) {
			scrollOffset = scrollLimit;
		}
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
	}

	/**
	 * Clears every item's badge and highlight, so only the new selection can carry a quantity.
	 */
	private void selectItem() {
		quantity = 1;

		for (int i = 0; i < itemList.size(); i++) {
			Item item = (Item) itemList.elementAt(i);
			item.badge = 0;
			item.highlighted = false;
		}

		selectedItem = (Item) itemList.elementAt(selectedIndex);
		itemName = selectedItem.description;
		itemDescription = selectedItem.name;

		// The dash separates the gem price from the coin price only when a coin price exists.
		// Price 50, minLevel 3 and daysLeft 7 give "50<coin>-3<gem>(7<days>)".
		String priceTag = (selectedItem.price == -1 ? "" : "-") + selectedItem.minLevel + Strings.gemUnit();

		if (selectedItem.minLevel == -1) {
			priceTag = "";
		}

		String coinTag = selectedItem.price + Strings.coinUnit();

		if (selectedItem.price == -1) {
			coinTag = "";
		}

		suffixText = selectedItem.daysLeft <= 0 ? "" : "(" + selectedItem.daysLeft + Strings.daysUnit() + ")";

		headerText = Strings.priceLabel() + ": " + coinTag + priceTag + suffixText;

		buildButtons();

		textScroll.offset = 0;
	}

	public final void update() {
		super.update();
		// Inputs are cleared once read, so each press changes quantity by one step. The return
		// skips grid navigation.
		if (detailMode) {
			Item item = getSelectedItem();
			if (GameCanvas.keys[4] || GameCanvas.pointerUp && GameCanvas.isPointerIn(GameCanvas.width /2 - 100, GameCanvas.height /2 - 100, 100, 200)) {
				GameCanvas.keys[4] = false;
					quantity--;

				// Quantity never drops below 0, and reaching 0 removes the highlight.
				if (quantity <= 0) {
					item.highlighted = false;
					quantity = 0;
				}

				item.badge = quantity;
			}

			if (GameCanvas.keys[6] || GameCanvas.pointerUp && GameCanvas.isPointerIn(GameCanvas.width / 2, GameCanvas.height / 2 - 100, 100, 200)) {
				GameCanvas.keys[6] = false;
				if (item.stack <= 5 && quantity > 100) {
					quantity = 100;
				} else {
					quantity++;
				}
				item.badge = quantity;
				item.highlighted = true;
			}

			return;
		}

		// Left and right wrap around the whole list; down and up move one row and clamp at the
		// ends.
		if (GameCanvas.keys[4]) {
			GameCanvas.keys[4] = false;
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = itemTotal - 1;
			}
			selectItem();
		}

		if (GameCanvas.keys[6]) {

			GameCanvas.keys[6] = false;

			selectedIndex++;

			if (selectedIndex > itemTotal - 1) {
				selectedIndex = 0;
			}

			selectItem();
		}
		if (GameCanvas.keys[8]) {
		GameCanvas.keys[8] = false;

		// With 4 columns and 10 items, moving down from index 7 gives 11, clamped to 9.
		selectedIndex += columns;

		if (selectedIndex > itemTotal - 1) {
			selectedIndex = itemTotal - 1;
			}

		selectItem();
	}

		if (GameCanvas.keys[2]) {
			GameCanvas.keys[2] = false;
			selectedIndex -= columns;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			selectItem();
			}
			// The scroll position is captured when the drag starts, so the drag offsets from it;
			// moving the pointer up scrolls down.
			if (GameCanvas.pointerHeld) {
				int maxRows = rows;

				if (!dragStarted) {
					savedScroll = scrollOffset;
					dragStarted = true;
				}

				dragTarget = savedScroll + (GameCanvas.pressY - GameCanvas.pointerY);

				if (dragTarget < 0) {
					dragTarget = 0;
				}

				// The clamp assumes 40 px rows, so 3 rows allow at most 80.
				if (dragTarget > maxRows * 40 - 40) {
					dragTarget = maxRows * 40 - 40;
				}
			}
		if (GameCanvas.pointerUp) {
			int iy = panelY;
			int ix = panelX;

			dragStarted = false;
			int selected = -1;
			// a short tap inside the grid picks the cell under the pointer
			if (Math.abs(GameCanvas.pressY - GameCanvas.pointerY) < 10) {
				if (GameCanvas.isPointerIn(ix, iy + 20, 160, 80)) {
					// With 40 px cells, 4 columns and no scroll, a tap 50 px below the grid top
					// and 90 px right of its left inset lands in row 1, column 2, which is index
					// 6.
					selected = ((dragTarget + GameCanvas.pointerY - iy - 20) / cellSize) * columns + ((GameCanvas.pointerX - ix - 4 - 4) / cellSize);
				}
			}
			if (selected != -1) {
				// Tapping the item that is already selected runs the left command, which is the
				// purchase flow.
				if (selected == selectedIndex && leftCommand != null) {
					leftCommand.action.execute();
				}
				selectedIndex = selected;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				// The clamp uses allItems, the same size as itemList after setItems.
				if (selectedIndex > ItemListScreen2.allItems.size() - 1) {
					selectedIndex = (ItemListScreen2.allItems.size() - 1);
				}
				selectItem();
			}
		}
	}

/**
 * Scroll value at drag start; dragStarted ensures it is captured once per drag.
 */
private static int savedScroll;

private static boolean dragStarted;

/**
 * A zero target makes tick glide the grid back to the top. selectItem rebuilds the buttons for the
 * current index.
 */
public final void open(BaseScreen Last) {
	super.open(Last);
	dragTarget = 0;

	buildButtons();
	selectItem();
}
 /**
  * Drops every static reference and zeroes the layout; cinitclone must run before reuse.
  */
 public static void clears() {
  	instance = null;
  	allItems = null;
  	columns = 0;
  	rows = 0;
  	cellSize = 0;
  	offsetX = 0;
  	offsetY = 0;
  	dragTarget = 0;
  	scrollOffset = 0;
  	scrollVelocity = 0;
  	scrollDelta = 0;
  	scrollLimit = 0;
  	savedScroll = 0;
  	dragStarted = false;
  }
}
