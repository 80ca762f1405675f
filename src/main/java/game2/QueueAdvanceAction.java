/*
 * Joins the entry selected in the rank list; an empty list does nothing. The entry's id and info
 * are first passed to setStatus. A locked entry opens the shared input dialog, wired to
 * ItemDoneAction on confirm and QueueCancelAction on cancel, and makes it the active dialog. An
 * open entry stores the mode label in BattleScreen2.score and joins at once with empty text.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class QueueAdvanceAction implements Action
{
    private RankListScreen queue;

    QueueAdvanceAction(final RankListScreen screen) {
        super();
        this.queue = screen;
    }

    public final void perform() {
        if (RankListScreen.rankList.size() != 0) {
            final RankListScreen queue = this.queue;
            final QueueItem item;
            RankListScreen.setStatus((item = (QueueItem)RankListScreen.rankList.elementAt(RankListScreen.selectedIndex)).id, item.info);
            if (item.locked) {
                // Ask for text input first; the entry is joined once the dialog is confirmed
                GameCanvas.inputDialog.open(String.valueOf(Strings.inputPrompt()) + ":", new ItemDoneAction(queue, item), new QueueCancelAction(queue), 0);
                GameCanvas.activeDialog = GameCanvas.inputDialog;
            }
            else {
                BattleScreen2.score = queue.modeLabel;
                NetworkClient.getInstance().joinRoom(queue.modeLabel, item.id, "");
                GameCanvas.showProgress(Strings.waitText());
            }
        }
    }
}
