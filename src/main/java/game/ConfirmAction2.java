/*
 * Requests the slot for the owning screen's current category from the network, then shows the
 * waiting message on the canvas.
 */
package game;

public final class ConfirmAction2 implements Action {

    private SelectMenu menu;

    ConfirmAction2(SelectMenu selectMenu) {
        this.menu = selectMenu;
    }

    public final void perform() {
        SelectMenu selectMenu = this.menu;
        Network.getInstance().requestSlot(selectMenu.owner.category);
        game.coreLG.GameCanvas.showMessage(Strings.waitingText());
    }
}
