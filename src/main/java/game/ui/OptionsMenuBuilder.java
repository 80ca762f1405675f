/*
 * Opens an options menu built fresh on each perform; its commands keep this builder so they can
 * reach the screen's kind and detail item.
 */
package game.ui;

import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

public final class OptionsMenuBuilder implements Action {

    final ItemScreen game;

    OptionsMenuBuilder(ItemScreen gameScreen) {
        game = gameScreen;
    }

    public final void perform() {
        Vector options = new Vector();
        options.addElement(new MenuItem(Strings.getSoundLabel(), new SoundAction(this)));
        options.addElement(new MenuItem(Strings.getVibrationLabel(), new ConfirmSelectionCommand(this)));
        // Language and help entries are added only when the detail item's value equals the profile
        // id, so other items get just two entries.
        if (game.detailItem.value == TerrainMidlet.profile.id) {
            options.addElement(new MenuItem(Strings.getLanguageLabel(), new LanguageAction(this)));
            options.addElement(new MenuItem(Strings.getHelpLabel(), new HelpAction(this)));
        }
        game.ui.coreLG.GameCanvas.menu.open(options, 0);
    }
}
