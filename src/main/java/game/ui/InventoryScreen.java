/*
 * A shop panel that shows the items of the current type in a scrollable grid, with the selected
 * item's name, price and bonuses below it. setItems loads and filters the list, refreshSelection
 * rebuilds the text lines and the command (buy, upgrade or a menu of both), handleInput moves the
 * selection by keys or taps, update eases scrollY toward scrollTarget, and paint draws it all.
 * Layout and scroll values are static, so they are shared across instances and zeroed by clears.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends BasePanel
{
  public static InventoryScreen instance;
  private int selectedIndex;
  private static Vector items;
  private int screenWidth = ((GameCanvas)null).screenWidth;
  private static int columns;
  private static int rows;
  private static int cellHeight;
  public static int offsetX;
  public static int offsetY;
  public static int scrollTarget;
  private static int scrollY;
  /**
   * Holds the sixteenths of a pixel not yet applied between updates, kept to 0..15.
   */
  private static int scrollVelocity;
  private static int scrollDelta;
  /**
   * Largest scrollY: rows*cellHeight minus 70; negative when there are few rows, in which case
   * update pins scrollY at 0.
   */
  private static int maxScroll;
  /**
   * Items from the latest setItems whose iconType equals the current type; selectedIndex, rows and
   * the grid all index into this.
   */
  private Vector filtered;
  /**
   * Replaced by the filtered count in setItems; the key wrap-around in handleInput uses this
   * value.
   */
  private int itemCount = BattleScreen.backgroundImage.getHeight() / 16;
  private ScrollState nameScroll = new ScrollState(0, 1);
  private ScrollState infoScroll = new ScrollState(0, 1);
  private String bonusText;
  private String nameText;
  private String infoText;
  Item selected;
  /**
   * Scroll position captured on the first drag update; scrollSaved stays true until release so the
   * whole drag is measured from that anchor.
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

  public InventoryScreen()
  {
    this.filtered = new Vector();
    this.bonusText = "";
    this.nameText = "";
    this.infoText = "";
    this.menu = new MenuItem(Strings.closeLabel(), new InventoryCloseAction(this));
    // Centres the 170-px-wide panel horizontally and vertically in the area above the bottom bar.
    this.posX = (((GameCanvas)null).screenWidth / 2 - 85);
    this.posY = ((((GameCanvas)null).screenHeight - BaseScreen.barHeight) / 2 - 85);
    this.panelHeight = 180;
    this.frameStyle = 4;
    this.title = Strings.inventoryTitle();
    layout();
    // Touch mode uses 4 columns of 40 px, key mode 8 of 20 px; both span 160 px of the 170-px grid
    // box, and cellHeight is the step in both directions.
    if (((GameCanvas)null).touchMode)
    {
      columns = 4;
      offsetX = 9;
      offsetY = 5;
      cellHeight = 40;
    }
    else
    {
      columns = 8;
      offsetX = 0;
      offsetY = 0;
      cellHeight = 20;
    }
  }

  /**
   * price -1 means no plain-currency amount and minLevel -1 no premium-unit amount
   * (refreshSelection shows and UpgradeAction charges minLevel in the premium unit). Both set
   * gives the two-entry menu, only minLevel gives upgrade, and anything else, including no
   * selection or both -1, gives buy.
   */
  private void buildMenu()
  {
    MenuItem buyItem = new MenuItem(Strings.buyLabel(), new BuyAction(this));
    MenuItem upgradeItem = new MenuItem(Strings.upgradeLabel(), new UpgradeAction(this));
    MenuItem menuItem = new MenuItem("Menu", new MenuOpenAction(this, buyItem, upgradeItem));
    if (this.selected == null)
    {
      this.command = buyItem;
      return;
    }
    if ((this.selected.minLevel != -1) && (this.selected.price != -1))
    {
      this.command = menuItem;
      return;
    }
    if ((this.selected.price == -1) && (this.selected.minLevel != -1))
    {
      this.command = upgradeItem;
      return;
    }
    this.command = buyItem;
  }

  public final Item getSelected()
  {
    return (Item)this.filtered.elementAt(this.selectedIndex);
  }

  /**
   * Needs at least one matching item, since element 0 of filtered is read, and a non-null items,
   * which holds after cinitclone but not after clears.
   */
  public final void setItems(Vector list)
  {
    this.selectedIndex = 0;
    items.removeAllElements();
    items = list;
    this.filtered.removeAllElements();
    for (int i = 0; i < items.size(); i++)
    {
      Item item;
      if ((item = (Item)items.elementAt(i)).iconType == TerrainMidlet.gameData.currentType)
        this.filtered.addElement(item);
    }
    this.itemCount = this.filtered.size();
    // rows is the ceiling of size over columns: 10 items in 8 columns gives 2 rows, and maxScroll
    // 2*20-70 = -30, which update turns into 0.
    rows = this.filtered.size() / columns;
    if (this.filtered.size() % columns != 0)
      rows += 1;
    maxScroll = (rows * cellHeight - 70);
    this.selected = ((Item)this.filtered.elementAt(this.selectedIndex));
    // These first texts differ from refreshSelection's: nameText gets the bonus line, infoText the
    // bare name, bonusText a fixed price format with days left.
    this.nameText = this.selected.describeBonuses();
    this.infoText = this.selected.name;
    this.bonusText = new StringBuffer("Giá: ").append(this.selected.price).append(Strings.currencyUnit()).append("(").append(this.selected.daysLeft).append("ngày)").toString();
  }

  public final void paint(Graphics g)
  {
    super.paint(g);
    g.setColor(3832504);
    g.fillRoundRect(this.screenWidth / 2 - 85, this.posY + 23, 170, 78, 6, 6);
    int current = this.selectedIndex;
    int startX = this.posY + 29;
    int cellX = this.screenWidth / 2 - 78;
    int col = 0;
    int row = 0;
    g.setClip(cellX - 2, startX - 2, 170, 72);
    g.translate(0, -scrollY);
    g.setColor(16767817);
    for (int idx = 0; idx < this.filtered.size(); idx++)
    {
      Item item = (Item)this.filtered.elementAt(idx);
      int cx = cellX + col * cellHeight + offsetX;
      int cy = startX + row * cellHeight + offsetY;
      // The highlight square is 40 px starting 12 px before the cell in touch mode, 20 px starting
      // 2 px before otherwise.
      if (idx == current)
      {
        g.fillRect(cx - (((GameCanvas)null).touchMode ? 12 : 2), cy - (((GameCanvas)null).touchMode ? 12 : 2), ((GameCanvas)null).touchMode ? 40 : 20, ((GameCanvas)null).touchMode ? 40 : 20);
        // In key mode the selection drives scrolling: the target keeps the selected row one 20-px
        // row below the top, e.g. row 3 gives cy = startX+60 and a target of 40.
        if (!((GameCanvas)null).touchMode)
          scrollTarget = (cy - (startX + 20));
      }
      if (item.highlighted)
      {
        g.setColor(5612786);
        g.fillRect(cx, cy, 16, 16);
      }
      item.drawIcon(g, cx, cy);
      col++;
      if (col == columns)
      {
        col = 0;
        row++;
      }
    }
    g.setClip(0, 0, 1000, 1000);
    // Brings the vertical translation back to zero instead of only undoing -scrollY.
    g.translate(0, -g.getTranslateY());
    startX = this.posY + 103;
    int left = this.screenWidth / 2 - 85;
    GameData data = TerrainMidlet.gameData;
    String currencyText = new StringBuffer(String.valueOf(Strings.balanceLabel())).append(": ").append(data.currency).append(Strings.currencyUnit()).append("-").append(data.premium).append(Strings.premiumUnit()).toString();
    int infoWidth = Fonts.titleFont.stringWidth(this.nameText);
    int descriptionWidth = Fonts.titleFont.stringWidth(this.bonusText);
    // Lines wider than 155 px scroll over a range of width minus 150 (200 px scrolls 50);
    // nameScroll follows nameText and infoScroll bonusText, while infoText never scrolls.
    if (infoWidth > 155)
      MathUtil.updateScroll(this.nameScroll, infoWidth - 150);
    if (descriptionWidth > 155)
      MathUtil.updateScroll(this.infoScroll, descriptionWidth - 150);
    int infoOffset = this.nameScroll.offset;
    int descriptionOffset = this.infoScroll.offset;
    Fonts.titleFont.drawString(g, currencyText, this.screenWidth / 2, startX - 1, 3);
    g.setColor(2378093);
    g.fillRoundRect(left, startX + 14, 170, 16, 6, 6);
    g.fillRoundRect(left, startX + 34, 170, 16, 6, 6);
    g.fillRoundRect(left, startX + 54, 170, 16, 6, 6);
    g.setClip(left, startX, 170, this.panelHeight);
    Fonts.labelFont.drawString(g, this.infoText, left + 6, startX + 15, 0);
    Fonts.bodyFont.drawString(g, this.bonusText, left + 6 + descriptionOffset, startX + 35, 0);
    Fonts.bodyFont.drawString(g, this.nameText, left + 6 + infoOffset, startX + 55, 0);
    paintCommands(g);
  }

  public final void update()
  {
    super.update();
    // Moves a quarter of the remaining distance per update, carrying the remainder in sixteenths:
    // from 0 toward 40, delta 160 moves 10 with remainder 0, then delta 120 moves 7 to 17 with
    // remainder 8.
    if (scrollY != scrollTarget)
    {
      scrollDelta = scrollTarget - scrollY << 2;
      scrollVelocity += scrollDelta;
      scrollY += scrollVelocity >> 4;
      scrollVelocity &= 15;
    }
    // Only scrollY is clamped; with a negative maxScroll both checks run and leave it at 0.
    if (scrollY > maxScroll)
      scrollY = maxScroll;
    if (scrollY < 0)
      scrollY = 0;
  }

  /**
   * Rebuilds the texts and command for filtered[selectedIndex]. E.g. price 500, minLevel 20,
   * daysLeft 7 gives a price line of label: 500<currency>-20<premium>(7<days>); a -1 amount or
   * negative days leaves its part empty, and the dash is dropped when price is -1.
   */
  private void refreshSelection()
  {
    this.selected = ((Item)this.filtered.elementAt(this.selectedIndex));
    this.nameText = this.selected.describeBonuses();
    this.infoText = new StringBuffer(String.valueOf(this.selected.name)).append(" (lvl ").append(this.selected.tier).append(")").toString();
    String priceText = new StringBuffer(String.valueOf(this.selected.price == -1 ? "" : "-")).append(this.selected.minLevel).append(Strings.premiumUnit()).toString();
    if (this.selected.minLevel == -1)
      priceText = "";
    String levelText = new StringBuffer(String.valueOf(this.selected.price)).append(Strings.currencyUnit()).toString();
    if (this.selected.price == -1)
      levelText = "";
    String durationText = this.selected.daysLeft < 0 ? "" : new StringBuffer("(").append(this.selected.daysLeft).append(Strings.daysUnit()).append(")").toString();
    this.bonusText = new StringBuffer(String.valueOf(Strings.priceLabel())).append(": ").append(levelText).append(priceText).append(durationText).toString();
    buildMenu();
    // Only the bonus-line scroll restarts; infoScroll keeps its offset.
    this.nameScroll.offset = 0;
  }

  public final void handleInput()
  {
    super.handleInput();
    // Each flag is cleared once handled so a press moves only once. Flags 4 and 6 step back and
    // forward, wrapping over 0..itemCount-1; flags 8 and 2 move a whole row and clamp instead,
    // e.g. 10 items, 8 columns, index 5 plus 8 stops at 9.
    if (((GameCanvas)null).keyPressed[4])
    {
      ((GameCanvas)null).keyPressed[4] = false;
      this.selectedIndex -= 1;
      if (this.selectedIndex < 0)
        this.selectedIndex = (this.itemCount - 1);
      refreshSelection();
    }
    if (((GameCanvas)null).keyPressed[6])
    {
      ((GameCanvas)null).keyPressed[6] = false;
      this.selectedIndex += 1;
      if (this.selectedIndex > this.itemCount - 1)
        this.selectedIndex = 0;
      refreshSelection();
    }
    if (((GameCanvas)null).keyPressed[8])
    {
      ((GameCanvas)null).keyPressed[8] = false;
      this.selectedIndex += columns;
      if (this.selectedIndex > this.itemCount - 1)
        this.selectedIndex = (this.itemCount - 1);
      refreshSelection();
    }
    if (((GameCanvas)null).keyPressed[2])
    {
      ((GameCanvas)null).keyPressed[2] = false;
      this.selectedIndex -= columns;
      if (this.selectedIndex < 0)
        this.selectedIndex = 0;
      refreshSelection();
    }
    if (((GameCanvas)null).pointerDragged)
    {
      // scrollTarget follows the pointer's vertical travel from the press, added to the saved
      // anchor and clamped to 0..rows*40-40 (80 for 3 rows) whatever cellHeight is.
      int totalRows = rows;
      if (!scrollSaved)
      {
        savedScroll = scrollY;
        scrollSaved = true;
      }
      scrollTarget = (savedScroll + (((GameCanvas)null).pointerY - ((GameCanvas)null).pressY));
      if (scrollTarget < 0)
        scrollTarget = 0;
      if (scrollTarget > totalRows * 40 - 40)
        scrollTarget = (totalRows * 40 - 40);
    }
    if (((GameCanvas)null).pointerReleased)
    {
      int startY = this.posY;
      int startX = this.posX;
      scrollSaved = false;
      // A release counts as a tap only when the pointer moved less than 10 px vertically and the
      // press was inside the 160x80 grid area.
      boolean clickedOnInventory = (Math.abs(((GameCanvas)null).pointerY - ((GameCanvas)null).pressY) < 10) && (((GameCanvas)null).isPressedIn(startX, startY + 20, 160, 80));
      int index = -1;
      if (clickedOnInventory)
      {
        // map the tap position to a grid cell
        int gridY = (scrollTarget + ((GameCanvas)null).pressY - startY - 20) / cellHeight;
        int gridX = (((GameCanvas)null).pressX - startX - 8) / cellHeight;
        // E.g. touch mode, scrollTarget 0, press at posX+58, posY+70: gridY = 50/40 = 1, gridX =
        // 50/40 = 1, index 1*4+1 = 5.
        index = gridY * columns + gridX;
      }
      if (index == -1)
        return;
      // Tapping the already selected cell runs its command for that item before the index is
      // reassigned and clamped to filtered.
      if ((index == this.selectedIndex) && (this.command != null))
        this.command.action.run();
      this.selectedIndex = index;
      if (this.selectedIndex < 0)
        this.selectedIndex = 0;
      if (this.selectedIndex > this.filtered.size() - 1)
        this.selectedIndex = (this.filtered.size() - 1);
      refreshSelection();
    }
  }

  /**
   * Resets the scroll target to the top and rebuilds command and texts for the current selection;
   * refreshSelection calls buildMenu again.
   */
  public final void onEvent(BaseScreen screen)
  {
    super.onEvent(screen);
    scrollTarget = 0;
    buildMenu();
    refreshSelection();
  }

  /**
   * After this items stays null until cinitclone runs again, which setItems needs.
   */
  public static void clears()
  {
    instance = null;
    items = null;
    columns = 0;
    rows = 0;
    cellHeight = 0;
    offsetX = 0;
    offsetY = 0;
    scrollTarget = 0;
    scrollY = 0;
    scrollVelocity = 0;
    scrollDelta = 0;
    maxScroll = 0;
    savedScroll = 0;
    scrollSaved = false;
  }
}
