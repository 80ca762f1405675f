/*
 * Action that handles each press in priority order: close an open dialog, otherwise hide a visible
 * hint, otherwise advance the static stage counter shared by all BattleScreen2 instances.
 */
package game;

public final class CycleItemCommand
    implements Action
{

    CycleItemCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    public final void perform()
    {
        if(BattleScreen2.isDialogOpen(screen))
        {
            BattleScreen2.setDialogOpen(screen, false);
            return;
        }
        if(BattleScreen2.isHintVisible(screen))
        {
            BattleScreen2.hideHint(screen, false);
            return;
        }
        // The stage cycles 0, 1, 2 and wraps, so a press at stage 2 sets it back to 0.
        if(BattleScreen2.stage < 2)
            BattleScreen2.stage++;
        else
            BattleScreen2.stage = 0;
    }

    private BattleScreen2 screen;
}
