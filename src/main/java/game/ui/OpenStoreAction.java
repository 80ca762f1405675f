/*
 * Asks the device to open the download screen's store URL, then quits the game.
 */
package game.ui;

import game.ui.coreLG.TerrainMidlet;

import javax.microedition.io.ConnectionNotFoundException;

public final class OpenStoreAction
        implements Action {
    OpenStoreAction(DownloadScreen screen) {
    }

    public final void perform() {
        try {
            TerrainMidlet.instance.platformRequest(DownloadScreen.storeUrl);
            TerrainMidlet.quit();
            return;
        } catch (ConnectionNotFoundException e) {
            return;
        }
    }
}
