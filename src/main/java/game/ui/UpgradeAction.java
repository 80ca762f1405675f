/*
 * Asks to confirm paying the selected item's minLevel amount in the premium unit, with
 * UpgradeResultAction attached to the confirm dialog.
 */
package game.ui;

import game.ui.GameCanvas;

public final class UpgradeAction implements Action
{
  final InventoryScreen parent;

  UpgradeAction(InventoryScreen parent)
  {
    this.parent = parent;
  }

  public final void run()
  {
    GameCanvas.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPayText())).append(this.parent.selected.minLevel).append(Strings.premiumUnit()).toString(), new UpgradeResultAction(this));
  }
}
