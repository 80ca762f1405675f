package game2;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

public final class StartGameCommand
    implements Action
{

    StartGameCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    public final void perform()
    {
        // Slots are sent before the start request.
        if(BattleScreen2.getBonus(screen) > TerrainMidlet.user.money)
            MainCanvas.showAlert(Strings.lowMoneyText());
        MainCanvas.showWaiting(Strings.startingText());
        Network.getInstance().sendSlots(screen.slotValues);
        Network.getInstance().startGame();
    }

    private BattleScreen2 screen;
}
