/*
 * Cancel for the third prompt: climbs two owner links back to the menu, restarts its opening
 * animation, then pops the input screen.
 */
package game2;

import d.coreLG.GameCanvas;

public final class NameStepCancelCallback implements Action {

    private NameStepCallback owner;

    NameStepCancelCallback(NameStepCallback owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.owner.owner.resetScroll();
        GameCanvas.popScreen();
    }
}
