/*
 * Dismisses the prompt by closing GameCanvas's current dialog; the ranking screen itself is left
 * unchanged.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Cancel of the input that LoginAction2 asks for a locked RankingScreen entry: closes the dialog.
 * (LoginAction2 calls it CancelAction, the name of NameConfirmAction's cancel.)
 */
public final class CancelAction2 implements Action {

    private RankingScreen screen;

    CancelAction2(RankingScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        GameCanvas.closeDialog();
    }
}
