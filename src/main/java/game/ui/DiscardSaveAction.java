/*
 * Activates the equipment screen directly, without sending equippedIds to the server.
 */
package game.ui;

public final class DiscardSaveAction implements Action
{
  private SaveCheckAction parent;

  DiscardSaveAction(SaveCheckAction parent)
  {
    this.parent = parent;
  }

  public final void run()
  {
    SaveCheckAction check;
    (check = this.parent).run.activate();
  }
}
