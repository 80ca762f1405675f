/*
 * Shows a wait message and sends the same buyItem request as BuyResultAction for the selected
 * item, but with a final byte of 1.
 */
package game.ui;

import game.ui.GameCanvas;

public final class UpgradeResultAction implements Action
{
  private UpgradeAction parent;

  UpgradeResultAction(UpgradeAction parent)
  {
    this.parent = parent;
  }

  public final void run()
  {
    GameCanvas.showMessage(Strings.pleaseWaitText());
    UpgradeAction action;
    NetSender.getInstance().buyItem((byte)0, null, (short)(action = this.parent).parent.getSelected().itemId, (byte)1);
  }
}
