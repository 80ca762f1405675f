/*
 * Cancel for the second prompt: restarts the owning menu's opening animation through the first
 * step's owner, then pops the input screen.
 */
package game2;

import d.coreLG.GameCanvas;

public final class NameEntryCancelCallback implements Action {

    private NameEntryCallback menu;

    NameEntryCancelCallback(NameEntryCallback menu) {
        this.menu = menu;
    }

    public void run() {
        this.menu.owner.resetScroll();
        GameCanvas.popScreen();
    }
}
