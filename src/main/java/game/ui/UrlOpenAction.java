package game.ui;

import javax.microedition.io.ConnectionNotFoundException;

import game.ui.coreLG.TerrainMidlet;

final class UrlOpenAction implements Action {

	private final String url;

	UrlOpenAction(final BatchSender batchSender, final String url) {
		this.url = url;
	}

	@Override
	public final void execute() {
		// notifyDestroyed is only reached if platformRequest does not throw. If no handler exists,
		// the app keeps running.
		try {
			TerrainMidlet.instance.platformRequest(this.url);
			TerrainMidlet.instance.notifyDestroyed();
		} catch (ConnectionNotFoundException ex) {
		}
	}
}
