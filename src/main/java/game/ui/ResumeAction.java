/*
 * Shows a message when EquipScreen.allItems is empty; otherwise flags the parent's equipment
 * screen as pending and passes ModeMenu's instance to EquipMenu.onEvent.
 */
package game.ui;

import game.ui.GameCanvas;

public final class ResumeAction implements Action
{
  private EquipMenu2 parent;

  ResumeAction(EquipMenu2 parent)
  {
    this.parent = parent;
  }

  public final void run()
  {
    if (EquipScreen.allItems.size() == 0)
    {
      GameCanvas.showMessage(Strings.noItemsText());
      return;
    }
    EquipMenu2 menu;
    EquipScreen screen = (menu = this.parent).screen;
    screen.pending = true;
    EquipMenu.instance.onEvent(ModeMenu.instance);
  }
}
