/*
 * Asks the network layer for slot 0, then shows a please-wait prompt while the reply is pending.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * The optionLabel entry of the menu that MainMenu opens over ItemListScreen4's clan view: the list
 * of clans (ItemListScreen4.instance, page 0; its SelectMenu pages it). Back from the list goes to
 * the player's own clan when the clan row opened it (fromMenu), else to the main menu.
 */
public final class OptionAction implements Action {

    private MainMenu menu;

    OptionAction(MainMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        Network.getInstance().requestSlot((byte) 0);
        // The prompt goes up only after the request has been sent, and its text comes from
        // Strings.
        GameCanvas.showWaiting(Strings.pleaseWait());
    }
}
