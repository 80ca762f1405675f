/*
 * Sends the game screen's kind and its detail item's value through the NetSender singleton when
 * performed.
 */
package game.ui;

public final class ConfirmSelectionCommand implements Action {

    private OptionsMenuBuilder menu;

    ConfirmSelectionCommand(OptionsMenuBuilder m) {
        menu = m;
    }


    public final void perform() {
        game.ui.NetSender.getInstance().sendChoice(menu.game.kind, menu.game.detailItem.value);
    }
}
