/*
 * Keeps the link given when built; perform requests it from the platform and then calls exitApp.
 */
package game;

import game.coreLG.TerrainMidlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Download (and centre) of ServerController.askDownload's question: asks the platform to open
 * url and ends the game, as OpenStoreCallback does; if the platform has no handler for url the
 * game keeps running.
 */
public final class DownloadAction implements Action {

    private final String url;

    DownloadAction(ServerController controller, String url) {
        this.url = url;
    }

    public final void perform() {
        try {
            TerrainMidlet.midlet.platformRequest(url);
            // exitApp runs only when platformRequest returns normally; the exception skips it, and
            // no message is shown.
            TerrainMidlet.exitApp();
        } catch (ConnectionNotFoundException e) {
        }
    }
}
