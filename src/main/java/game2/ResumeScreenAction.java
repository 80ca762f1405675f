/*
 * Close handler of the level detail screen: it returns to the level list once a level has been
 * started, otherwise to the main menu.
 */
package game2;

public final class ResumeScreenAction implements Action {
   ResumeScreenAction(LevelListScreen screen) {
   }

   public final void execute() {
      if (!LevelListScreen.started) {
         MainMenu.instance.enter();
      } else {
         LevelListScreen.listScreen.enter();
      }

   }
}
