/*
 * Handles the confirm step of the bet input dialog. It parses the typed amount, closes the dialog,
 * checks the amount against the local player's money, and sends the bet. It then clears the ready
 * flag of every slot on the battle screen, which it reaches through the owner chain
 * ShowInputAction, PlayerOptionsAction, PlayerMenuBuilder.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

public final class ConfirmInputAction implements Action {
    private ShowInputAction owner;

    ConfirmInputAction(ShowInputAction parent) {
        this.owner = parent;
    }

    public final void perform() {
        int amount;
        try {
            // Text that does not parse, or a negative value, returns before closeDialog, so the
            // dialog stays open; zero is accepted.
            amount = Integer.parseInt(GameCanvas.inputDialog.textArea.getText());
            if(amount < 0) return;
        } catch(Exception e) {
            return;
        }

        GameCanvas.closeDialog();

        // The dialog is already closed here, so a bet that is too high only shows the message,
        // which ends with the current money.
        if(amount > TerrainMidlet.player.money) {
            GameCanvas.showMessage(new StringBuffer(String.valueOf(Strings.betTooHighText())).append(TerrainMidlet.player.money).toString());
            return;
        }

        Network.getInstance().sendBet(amount);

        ShowInputAction parent = owner;
        PlayerMenuBuilder menu = parent.menu.menu;
        BattleScreen2 game = menu.game;

        for(int i = 0; i < game.slots.size(); i++){
            PlayerData pd = (PlayerData)game.slots.elementAt(i);
            pd.isReady = false;
        }
    }
}
