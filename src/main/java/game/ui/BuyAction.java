/*
 * Asks the player to confirm paying the selected item's price in the plain currency unit, handing
 * BuyResultAction to the confirm dialog.
 */
package game.ui;

import game.ui.GameCanvas;

public final class BuyAction implements Action
{
  final InventoryScreen parent;

  BuyAction(InventoryScreen parent)
  {
    this.parent = parent;
  }

  public final void run()
  {
    GameCanvas.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPayText())).append(this.parent.selected.price).append(Strings.currencyUnit()).toString(), new BuyResultAction(this));
  }
}
