/*
 * Opens the room options submenu with four entries: bet money, room option, room setting and
 * message. Each entry's action is handed this object, so later steps can reach the lobby screen
 * through menu.screen.
 */
package game.ui;

import game.ui.GameCanvas;

import java.util.Vector;

public final class MainMenuAction implements Action {

	MainMenuAction(PlayerMenuAction instance) {
		this.menu = instance;
	}

	@Override
    public final void perform() {
        Vector menuItems = new Vector();
        menuItems.addElement(new MenuItem(Strings.betMoneyText(), new SetPasswordAction(this)));
        menuItems.addElement(new MenuItem(Strings.roomOptionText(), new RoomOptionAction(this)));
        menuItems.addElement(new MenuItem(Strings.roomSettingText(), new RoomSettingAction(this)));
        menuItems.addElement(new MenuItem(Strings.messageText(), new MessageInputAction(this)));
        GameCanvas.menu.showItems(menuItems, 0);
    }

    /**
     * Back-reference read by the sub-actions, for example ConfirmPointsAction reaches the slots
     * via parent.menu.menu.screen.
     */
    final PlayerMenuAction menu;
}
