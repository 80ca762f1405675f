/*
 * Asks for confirmation before restarting; RestartLevelConfirmAction later reads the screen field
 * to find the level.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class RestartLevelAction implements Action {

    final LevelSelectScreen screen;

    RestartLevelAction(LevelSelectScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        GameCanvas.showConfirm(Texts.confirmPrompt(), new RestartLevelConfirmAction(this));
    }
}
