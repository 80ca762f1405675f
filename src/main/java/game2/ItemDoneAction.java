/*
 * Joins a locked entry once the player confirms the input dialog: it sends the screen's mode
 * label, the entry id and the typed text, then shows a waiting message.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class ItemDoneAction implements Action
{
    private RankListScreen queue;
    private final QueueItem item;

    ItemDoneAction(final RankListScreen screen, final QueueItem item) {
        super();
        this.queue = screen;
        this.item = item;
    }

    public final void perform() {
        NetworkClient.getInstance().joinRoom(this.queue.modeLabel, this.item.id, GameCanvas.inputDialog.textField.getText());
        GameCanvas.showInfo(Strings.waitText());
    }
}
