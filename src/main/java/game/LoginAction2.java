/*
 * Acts on the ranking entry at RankingScreen.selectedIndex. A locked entry opens the shared input
 * dialog, wired to ConfirmAction and CancelAction2, so the join is sent later with the typed text.
 * An open entry is joined at once with an empty string, and its rank type is stored in
 * BattleScreen2.score.
 */
package game;

import game.coreLG.GameCanvas;

public final class LoginAction2 implements Action {
    private RankingScreen loader;

    LoginAction2(RankingScreen loader) {
        this.loader = loader;
    }

    public final void perform() {
        // An empty entry list makes the action do nothing.
        if (RankingScreen.entries.size() != 0) {
            RankingScreen state = loader;
            RankEntry entry = (RankEntry) RankingScreen.entries.elementAt(RankingScreen.selectedIndex);
            RankingScreen.setMessage(entry.id, entry.label);
            if (entry.locked) {
                // Locked entries ask for input before joining
                GameCanvas.inputDialog.a(String.valueOf(Strings.inputPrompt()) + ":", new ConfirmAction(state, entry), new CancelAction2(state), 0);
                GameCanvas.currentDialog = GameCanvas.inputDialog;
            } else {
                BattleScreen2.score = state.rankType;
                Network.getInstance().join(state.rankType, entry.id, "");
                GameCanvas.showMessage(Strings.waitingText());
            }
        }
    }
}
