/*
 * Compares each slotIds entry with equippedIds; on the first difference offers save or discard
 * through ConfirmSaveAction and DiscardSaveAction, otherwise activates the screen directly.
 */
package game.ui;

import game.ui.GameCanvas;

public final class SaveCheckAction implements Action
{
  final EquipScreen run;

  SaveCheckAction(EquipScreen screen)
  {
    this.run = screen;
  }

  public final void run()
  {
    for (int i = 0; i < this.run.slotIds.length; i++)
      if (this.run.equippedIds[i] != this.run.slotIds[i])
      {
        GameCanvas.showChoice(Strings.unsavedChangesText(), new ConfirmSaveAction(this), new DiscardSaveAction(this));
        return;
      }
    this.run.activate();
  }
}
