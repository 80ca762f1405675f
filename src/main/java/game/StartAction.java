/*
 * Starts the game unless the local player is ready and is not the host. It then shows the ranking
 * screen when its entries array is set, and the game menu otherwise.
 */
package game;

import game.coreLG.GameCanvas;

public final class StartAction implements Action {
    private BattleScreen2 game;

    StartAction(BattleScreen2 screen) {
        this.game = screen;
    }

    public final void perform() {
        PlayerData player = (PlayerData)game.slots.elementAt(BattleScreen2.getMyIndex(game));
        // A ready host may still start; only a ready non-host is refused.
        if(player.isReady && player.dbId != BattleScreen2.getHostId(game)) {
            GameCanvas.showMessage(Strings.startErrorText());
            return;
        }

        Network.getInstance().startGame();

        if(RankingScreen.entries == null) {
            GameMenu.instance.show();
        } else {
            RankingScreen.instance.show();
        }
    }
}
