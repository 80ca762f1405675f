package game2;

public final class ShowStatsCommand
    implements Action
{

    ShowStatsCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    /**
     * Opens the settings screen for this battle screen.
     */
    public final void perform()
    {
        Settings.instance.show(screen);
    }

    private BattleScreen2 screen;
}
