/*
 * Asks for confirmation before starting; StartLevelConfirmAction reads the screen field
 * afterwards.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class StartLevelAction implements Action {

    final LevelSelectScreen screen;

    StartLevelAction(LevelSelectScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        GameCanvas.showConfirm(Texts.confirmPrompt(), new StartLevelConfirmAction(this));
    }
}
