package game;

import game.coreLG.GameCanvas;

public final class LoginAction2 implements Action {
    private ChatState loader;

    LoginAction2(ChatState loader) {
        this.loader = loader;
    }

    public final void run() {
        // An empty list does nothing. Otherwise selectedIndex must index an existing entry.
        if (ChatState.entries.size() != 0) {
            ChatState state = loader;
            RankEntry entry = (RankEntry) ChatState.entries.elementAt(ChatState.selectedIndex);
            ChatState.setMessage(entry.id, entry.label);
            if (entry.locked) {
                // Locked entries ask for input before joining
                GameCanvas.inputDialog.show(String.valueOf(Strings.inputPrompt()) + ":", new ConfirmAction(state, entry), new CancelAction(state), 0);
                GameCanvas.currentDialog = GameCanvas.inputDialog;
            } else {
                // Records the rank type before joining. Unlocked entries join at once with an
                // empty input string.
                BattleScreen2.score = state.rankType;
                Network.getInstance().join(state.rankType, entry.id, "");
                GameCanvas.showNotice(Strings.waitingText());
            }
        }
    }
}
