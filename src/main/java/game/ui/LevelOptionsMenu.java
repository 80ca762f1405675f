/*
 * Opens the shared pop-up menu with the start and retry entries that the level screen passes in
 * when a level offers both prices.
 */
package game.ui;

import java.util.Vector;

import game.ui.GameCanvas;

public final class LevelOptionsMenu implements Action {
   
	private final MenuItem firstItem;
	private final MenuItem secondItem;

	LevelOptionsMenu(LevelSelectScreen owner, MenuItem start, MenuItem retry) {
		this.firstItem = start;
		this.secondItem = retry;
	}

   public final void execute() {
      Vector items;
      (items = new Vector()).addElement(this.firstItem);
      items.addElement(this.secondItem);
      GameCanvas.menu.show(items, 2);
   }

}
