/*
 * Tells the current BattleScreen2 instance to reload its state.
 */
package game2;

public final class RestartAction implements Action
{
    RestartAction(final LevelGridScreen screen) {
        super();
    }

    public final void perform() {
        BattleScreen2.instance.reloadState();
    }
}
