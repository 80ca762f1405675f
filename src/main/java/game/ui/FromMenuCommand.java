package game.ui;

import game.ui.coreLG.TerrainMidlet;

/**
 * Navigates to the appropriate screen based on the current menu state.
 */
public final class FromMenuCommand implements Action {

    /**
     * The screen argument is not kept. This command reads only static state.
     */
    FromMenuCommand(ItemScreen gameScreen) {
    }

    /**
     * A loaded item screen shows the quit text and sends the profile id. Otherwise the mode menu
     * opens.
     */
    public final void perform() {
        if (game.ui.ItemScreen.loaded) {
            game.ui.coreLG.GameCanvas.showText(Strings.getQuitText());
            game.ui.NetSender.getInstance().sendCode(TerrainMidlet.profile.id);
            game.ui.ItemScreen.refreshNeeded = false;
        } else {
            game.ui.ModeMenu.instance.enter();
        }
    }
}
