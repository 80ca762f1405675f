/*
 * Sends the join for a locked entry, using the text typed into the shared input dialog as the
 * password.
 */
package game.ui;

import game.ui.GameCanvas;

public final class TrackSelectAction implements Action {
   private RankListScreen playlist;

   private final RankEntry track;

   TrackSelectAction(RankListScreen screen, RankEntry entry) {
      this.playlist = screen;
      this.track = entry;
   }

   public final void execute() {
      // The dialog text is read when execute runs, so it must still hold what the user typed.
      NetSender.getInstance().sendJoin(this.playlist.targetId, this.track.id, GameCanvas.inputDialog.textField.getText());
      GameCanvas.showProgress(Strings.waitText());
   }
}
