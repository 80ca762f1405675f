/*
 * Sends PICK with page 0 and the id of the item the owner screen shows in detail. It then shows a
 * wait notice until the reply comes in through the reader.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * The manageLabel entry of the menu that MainMenu opens over ItemListScreen4's clan view, offered
 * to the clan's leader: the clan's members, page 0 (ItemMenu mode 5, which pages them with the
 * same request).
 */
public final class ManageAction implements Action {

    private MainMenu menu;

    ManageAction(MainMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        Network.getInstance().sendPick((byte) 0, menu.owner.detailItem.id);
        GameCanvas.showWaiting(Strings.pleaseWait());
    }
}
