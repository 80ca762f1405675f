/*
 * When chosen, calls TerrainMidlet.exitApp directly, with no further prompt; the stored GameMenu
 * plays no part in perform.
 */
package game;

import game.coreLG.TerrainMidlet;

/**
 * Yes (and centre) of the exit question that GameMenu's right command asks: ends the game.
 */
public final class ExitConfirmAction implements Action {

    private GameMenu menu;

    ExitConfirmAction(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        TerrainMidlet.exitApp();
    }
}
