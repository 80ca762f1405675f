/*
 * Asks the server to select the highlighted level of the given list screen, shows a wait dialog,
 * and sets started so that later closes return to the list.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class StartLevelAction2 implements Action {
   private LevelListScreen screen;

   StartLevelAction2(LevelListScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      NetworkClient.getInstance().selectLevel(((LevelInfo)this.screen.levels.elementAt(this.screen.selectedIndex)).id);
      GameCanvas.showDialog(Strings.waitText());
      LevelListScreen.started = true;
   }
}
