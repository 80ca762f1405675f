/*
 * Sends the player from the no-clan notice into the clan list. It sets the back target of the list
 * first, then requests page 0 and shows the wait screen until the reply arrives.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Yes of the notice that GameMenu's clan entry shows to a player without a clan: the list of
 * clans (page 0), where he picks one and applies to it (ApplyAction). Back from the list goes to
 * the main menu (fromMenu false).
 */
public final class RegisterAction implements Action {

    private GameMenu menu;

    RegisterAction(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        // Set before the request, so the list opened by the reply already knows that back goes to
        // the main menu.
        ItemListScreen4.fromMenu = false;
        Network.getInstance().requestSlot((byte) 0);
        GameCanvas.showWaiting(Strings.pleaseWait());
    }
}
