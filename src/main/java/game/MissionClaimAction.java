/*
 * Sends a claim for the selected mission; the id is cast to byte, so only its low 8 bits are
 * passed.
 */
package game;

import game.coreLG.GameCanvas;

public final class MissionClaimAction implements Action {
    private MissionMenu screen;

    MissionClaimAction(MissionMenu menu) {
        screen = menu;
    }

    public final void perform() {
        Network.getInstance().sendClaim((byte)1, (byte)this.screen.getSelected().id);
        GameCanvas.showMessage(Strings.sentText());
    }
}
