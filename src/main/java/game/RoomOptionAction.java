/*
 * Opens the shared input dialog for the room's name. Confirming goes to ChatSendAction, which
 * receives this action, and cancel goes to CancelPasswordCommand.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * The room-option entry of PlayerOptionsAction's menu (the host's): asks for the room's name,
 * which ChatSendAction sends and shows. Other copies: MessageInputAction (ui), NameMenu (game2).
 */
public final class RoomOptionAction implements Action {

    private PlayerOptionsAction menu;

    RoomOptionAction(PlayerOptionsAction menu) {
        this.menu = menu;
    }

    public final void perform() {
        // The dialog is filled with prompt, confirm and cancel actions before it becomes current,
        // so it is never drawn with the previous dialog's contents.
        GameCanvas.inputDialog.a(Strings.roomOptionText(), new ChatSendAction(this), new CancelPasswordCommand(null), 0);
        GameCanvas.currentDialog = GameCanvas.inputDialog;
    }
}
