/*
 * Refresh command of the mailbox menu. It puts up the wait screen, then sends requestMessages with
 * argument 0. The reply, not this action, replaces the list.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * The labelRefresh entry of the menu that ItemMenuAction opens over MenuScreen (the mailbox): asks
 * the server for the messages again, as the profile menu's messages row does; the answer fills
 * the mailbox anew.
 */
public final class RefreshListAction implements Action {

    private ItemMenuAction menu;

    RefreshListAction(ItemMenuAction menu) {
        this.menu = menu;
    }

    public final void perform() {
        // The wait screen goes up before the request, so it is already showing while the reply is
        // awaited.
        GameCanvas.showWaiting(Strings.pleaseWait());
        Network.getInstance().requestMessages((byte) 0);
    }
}
