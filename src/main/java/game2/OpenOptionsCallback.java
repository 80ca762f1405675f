/*
 * Opens the options popup for the main menu. Two entries share one OptionsSubCallback and a third
 * opens help; the popup becomes the active menu so it receives input.
 */
package game2;

import d.coreLG.GameCanvas;

public final class OpenOptionsCallback implements Action {

    private MainMenu menu;

    OpenOptionsCallback(MainMenu menu) {
        this.menu = menu;
    }

    public void run() {
        MainMenu owner = this.menu;
        OptionsSubCallback subCallback = new OptionsSubCallback(owner);
        GameCanvas.optionsMenu.show(Texts.optionsTitle(), new MenuItem(Texts.optionsLabel(), subCallback), new MenuItem("", subCallback), new MenuItem(Texts.helpLabel(), new HelpCallback(owner)));
        GameCanvas.activeMenu = GameCanvas.optionsMenu;
    }
}
