/*
 * Asks NetSender to select the game screen's current kind, unchanged, then shows the selected-item
 * text on the canvas.
 */
package game.ui;

public final class DecreaseIndexCommand implements Action {

    private MainMenuBuilder menu;

    DecreaseIndexCommand(MainMenuBuilder m) {
        menu = m;
    }

    public final void perform() {
        game.ui.NetSender.getInstance().selectItem(menu.game.kind);
        game.ui.coreLG.GameCanvas.showText(Strings.getSelectedText());
    }
}
