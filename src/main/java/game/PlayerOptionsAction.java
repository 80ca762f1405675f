/*
 * Opens the host options popup with four entries in fixed order: bet, password, team size and
 * room. Each action receives this object; the bet confirm action uses this link to reach the
 * battle screen.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class PlayerOptionsAction implements Action {
    final PlayerMenuBuilder menu;

    PlayerOptionsAction(PlayerMenuBuilder parent) {
        this.menu = parent;
    }

    public final void perform() {
        Vector options = new Vector();
        options.addElement(new MenuItem(Strings.betOptionText(), new ShowInputAction(this)));
        options.addElement(new MenuItem(Strings.passwordOptionText(), new SetPasswordCommand(this)));
        options.addElement(new MenuItem(Strings.teamSizeOptionText(), new TeamSizeMenu(this)));
        options.addElement(new MenuItem(Strings.roomOptionText(), new RoomOptionAction(this)));
        GameCanvas.popupMenu.layout(options, 0);
    }
}
