/*
 * Joins the selected entry of RankListScreen, asking for a password first when the entry is
 * locked.
 */
package game.ui;

import game.ui.GameCanvas;

public final class PlayAction implements Action {
    private RankListScreen playlist;

    PlayAction(RankListScreen screen) {
        this.playlist = screen;
    }

    public final void execute() {
        // With an empty list nothing happens.
        if (RankListScreen.items.size() != 0) {
            RankListScreen screen = this.playlist;
            RankEntry entry = (RankEntry) RankListScreen.items.elementAt(RankListScreen.selected);
            RankListScreen.setMessage(entry.id, entry.title);
            if (entry.locked) {
                // Ask for the password before joining
                GameCanvas.inputDialog.show(new StringBuffer(String.valueOf(Strings.passwordLabel())).append(":").toString(), new TrackSelectAction(screen, entry), new PasswordCancelAction(screen), 0);
                // Confirming runs TrackSelectAction, which sends the join with the typed text;
                // cancelling runs PasswordCancelAction.
                GameCanvas.activeDialog = GameCanvas.inputDialog;
            } else {
                // Unlocked entries join at once with an empty password, after targetId is stored
                // in BattleScreen2.score.
                BattleScreen2.score = screen.targetId;
                NetSender.getInstance().sendJoin(screen.targetId, entry.id, "");
                GameCanvas.showWaitScreen(Strings.waitText());
            }
        }
    }
}
