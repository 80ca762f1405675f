package game2;

public final class ToggleModeCommand
    implements Action
{

    ToggleModeCommand(BattleScreen2 screen)
    {
    }

    public final void perform()
    {
        // toggled is true only in mode 5. The state reloads with the new flag.
        if(BattleScreen2.mode == 5)
            GameState.instance.toggled = true;
        else
            GameState.instance.toggled = false;
        GameState.instance.reload();
    }
}
