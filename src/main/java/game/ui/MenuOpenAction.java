/*
 * Opens the popup menu with the two given entries in order; InventoryScreen passes buy then
 * upgrade for items priced both ways.
 */
package game.ui;

import game.ui.GameCanvas;

import java.util.Vector;

public final class MenuOpenAction implements Action
{
  private final MenuItem first;
  private final MenuItem second;

  MenuOpenAction(InventoryScreen screen, MenuItem first, MenuItem second)
  {
    this.first = first;
    this.second = second;
  }

  public final void run()
  {
    Vector menuItems = new Vector();
    menuItems.addElement(this.first);
    menuItems.addElement(this.second);
    ((GameCanvas)null).popupMenu.show(menuItems, 0);
  }
}
