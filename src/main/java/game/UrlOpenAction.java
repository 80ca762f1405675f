package game;

import javax.microedition.io.ConnectionNotFoundException;

import game.coreLG.TerrainMidlet;

final class UrlOpenAction implements Action {

	private final String url;

	UrlOpenAction(final InventoryScreen menu, final String url) {
		this.url = url;
	}

	public final void perform() {
		// The game is left (exitApp: destroyApp, then notifyDestroyed) only if platformRequest does
		// not throw. If no handler exists, the app keeps running.
		try {
			TerrainMidlet.midlet.platformRequest(this.url);
			TerrainMidlet.exitApp();
		} catch (ConnectionNotFoundException ex) {
		}
	}
}
