/*
 * Stores the link and a type byte when built; perform closes the dialog and then hands the link to
 * the midlet's platformRequest.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * OK (and centre) of ServerController.askConfirm's dialog: closes it and asks the platform to
 * open the link that came with it (game2 calls it url). ServerController calls it ConfirmAction,
 * the name of RankingScreen's password confirm.
 */
public final class ConfirmAction3 implements Action {

    private final byte type;

    private final String url;

    ConfirmAction3(ServerController controller, byte type, String url) {
        this.type = type;
        this.url = url;
    }

    public final void perform() {
        GameCanvas.closeDialog();
        try {
            // Closing comes first, so a failed request leaves no dialog open;
            // ConnectionNotFoundException is caught and nothing is shown.
            TerrainMidlet.midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }
}
