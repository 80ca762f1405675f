package game;

import game.coreLG.GameCanvas;

/**
 * Yes answer to showPrompt: sends the request, shows the message, and resets the selection and
 * pending count.
 */
public final class ReturnToStartAction implements Action {

    ReturnToStartAction(ItemListScreen itemlistscreen) {
        screen = itemlistscreen;
    }

    public final void perform() {
        Network.getInstance().sendRequest((byte) 2, null, (short) -1, (byte) -1);
        GameCanvas.showMessage(Strings.getMessageText());
        screen.selectedIndex = 0;
        screen.pendingCount = 0;
    }

    private ItemListScreen screen;
}
