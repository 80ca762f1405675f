/*
 * Asks NetSender to select the kind one past the game screen's current kind, cast to a byte, then
 * shows the selected-item text.
 */
package game.ui;

public final class IncreaseIndexCommand implements Action {

    private MainMenuBuilder menu;

    IncreaseIndexCommand(MainMenuBuilder m) {
        menu = m;
    }

    public final void perform() {
        game.ui.NetSender.getInstance().selectItem((byte) (menu.game.kind + 1));
        game.ui.coreLG.GameCanvas.showText(Strings.getSelectedText());
    }
}
