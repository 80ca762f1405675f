/*
 * Requests the slot after the owning screen's current category and shows the waiting message; the
 * byte cast wraps 127 to -128.
 */
package game;

public final class IncrementAction implements Action {

    private SelectMenu menu;

    IncrementAction(SelectMenu selectMenu) {
        this.menu = selectMenu;
    }

    public final void perform() {
        SelectMenu selectMenu = this.menu;
        Network.getInstance().requestSlot((byte) (selectMenu.owner.category + 1));
        game.coreLG.GameCanvas.showMessage(Strings.waitingText());
    }
}
