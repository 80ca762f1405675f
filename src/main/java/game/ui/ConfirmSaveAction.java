/*
 * Shows a waiting message and sends the equipment screen's current equippedIds to the server;
 * unlike the discard path it does not activate the screen itself.
 */
package game.ui;

import game.ui.GameCanvas;

public final class ConfirmSaveAction implements Action
{
  private SaveCheckAction parent;

  ConfirmSaveAction(SaveCheckAction parent)
  {
    this.parent = parent;
  }

  public final void run()
  {
    SaveCheckAction check;
    EquipScreen screen = (check = this.parent).run;
    GameCanvas.showWaiting(Strings.pleaseWaitText());
    NetSender.getInstance().saveEquipment(screen.equippedIds);
  }
}
