/*
 * Sends a join request for the chosen ranking entry, using its screen's rank type and the text
 * typed into the input dialog, then shows a waiting message.
 */
package game;

import game.coreLG.GameCanvas;

public final class ConfirmAction implements Action {
    private RankingScreen owner;
    private final RankEntry item;

    ConfirmAction(RankingScreen owner, RankEntry item) {
        this.owner = owner;
        this.item = item;
    }

    public final void perform() {
        Network.getInstance().join(this.owner.rankType, this.item.id, GameCanvas.inputDialog.textArea.getText());
        GameCanvas.showMessage(Strings.waitingText());
    }
}
