/*
 * Keeps the battle screen from its constructor and passes it to MenuScreen.instance.open when
 * performed.
 */
package game;

/**
 * Action that opens the settings for the battle screen.
 */
public final class ShowSettingsAction implements Action {
    private BattleScreen screen;
    
    
    ShowSettingsAction(BattleScreen screen)
    {
        this.screen = screen;
    }
    
    
    public final void perform()
    {
        MenuScreen.instance.open(screen);
    }
}
