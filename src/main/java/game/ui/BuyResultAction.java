/*
 * Shows a wait message, then sends a purchase request for the inventory's selected item; the final
 * byte is 0 here, whereas UpgradeResultAction sends 1.
 */
package game.ui;

import game.ui.GameCanvas;

public final class BuyResultAction implements Action
{
  private BuyAction parent;

  BuyResultAction(BuyAction parent)
  {
    this.parent = parent;
  }

  public final void run()
  {
    GameCanvas.showMessage(Strings.pleaseWaitText());
    BuyAction action;
    NetSender.getInstance().buyItem((byte)0, null, (short)(action = this.parent).parent.getSelected().itemId, (byte)0);
  }
}
