/*
 * Builds a fresh two-entry menu on each perform: the inbox label runs DecreaseIndexCommand and the
 * outbox label IncreaseIndexCommand, both holding this builder to reach its screen.
 */
package game.ui;

import java.util.Vector;

public final class MainMenuBuilder implements Action {

    final ItemScreen game;

    MainMenuBuilder(ItemScreen gameScreen) {
        game = gameScreen;
    }


    public final void perform() {
        Vector options = new Vector();
        options.addElement(new MenuItem(Strings.getInboxLabel(), new DecreaseIndexCommand(this)));
        options.addElement(new MenuItem(Strings.getOutboxLabel(), new IncreaseIndexCommand(this)));
        game.ui.coreLG.GameCanvas.menu.open(options, 0);
    }
}
