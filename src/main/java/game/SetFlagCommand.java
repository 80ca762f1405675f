/*
 * Action that closes the given battle screen's item panel, passing false, when performed.
 */
package game;

public final class SetFlagCommand
    implements Action
{

    SetFlagCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    /**
     * Delegates to clearBoxOpen with false.
     */
    public final void perform()
    {
        BattleScreen2.closeItemPanel(screen, false);
    }

    private BattleScreen2 screen;
}
