package game2;

import coreLG.MainCanvas;
import coreLG.TerrainMidlet;

public final class StartRoundCommand
    implements Action
{

    StartRoundCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    public final void perform()
    {
        // Does nothing while a countdown is running, so repeated presses send nothing.
        if(screen.countdown == 0)
        {
            boolean ready = !((GameData)screen.players.elementAt(BattleScreen2.getMyIndex(screen))).pending;
            if(ready)
            {
                // The money check comes before the countdown starts, so a short balance stops the
                // request before anything is sent.
                if(TerrainMidlet.user.money < BattleScreen2.getBonus(screen))
                {
                    MainCanvas.showAlert(Strings.notEnoughMoneyText());
                    return;
                }
                screen.countdown = 30;
            }
            MainCanvas.showWaiting(Strings.readyText());
            // Slots go out before startRound, and only when the player is ready.
            if(ready)
                Network.getInstance().sendSlots(screen.slotValues);
            Network.getInstance().startRound(ready);
        }
    }

    private BattleScreen2 screen;
}
