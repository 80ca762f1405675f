/*
 * Sends a kick by id for the player it was built with and shows a notice at once; the screen
 * argument is not kept.
 */
package game2;

import game2.coreLG.GameCanvas;

public final class KickPlayerCommand implements Action {
    private final GameData target;

    KickPlayerCommand(BattleScreen2 screen, GameData player) {
        this.target = player;
    }

    public final void execute() {
        Network.getInstance().kick(this.target.id);
        GameCanvas.showNotice(Strings.kickedNotice());
    }
}
