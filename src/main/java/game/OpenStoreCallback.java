/*
 * Asks the platform to open InfoScreen.url and then exits the app; if the platform cannot handle
 * the request, the exception is swallowed and the app stays open.
 */
package game;

import game.coreLG.TerrainMidlet;

import javax.microedition.io.ConnectionNotFoundException;

public final class OpenStoreCallback implements Action {
    OpenStoreCallback(InfoScreen outer) {
    }

    public final void perform() {
        try {
            TerrainMidlet.midlet.platformRequest(InfoScreen.url);
            TerrainMidlet.exitApp();
        } catch (ConnectionNotFoundException e) {
        }
    }
}
