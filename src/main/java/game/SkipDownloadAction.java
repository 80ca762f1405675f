/*
 * Only closes the open dialog; the ServerController argument is not kept.
 */
package game;

import game.coreLG.GameCanvas;

/**
 * Skip of the download question (ServerController.askDownload): closes the dialog.
 */
public final class SkipDownloadAction implements Action {

    SkipDownloadAction(ServerController controller) {
    }

    public final void perform() {
        GameCanvas.closeDialog();
    }
}
