/*
 * Returns to the main game menu by showing the shared GameMenu instance.
 */
package game;

public final class BackAction implements Action {

   BackAction(LevelSelectScreen screen) {
   }

   public final void perform() {
      GameMenu.instance.show();
   }
}
