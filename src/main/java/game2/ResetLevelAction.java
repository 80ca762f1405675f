/*
 * Resets a GameModel. It sets active and phase 1, clears the boost level and mark on every item,
 * then chooses leftCommand from which cursor coordinates are set, with -1 meaning unset. The
 * center command is cleared.
 */
package game2;

public final class ResetLevelAction implements Action {

    private GameModel state;
    private final MenuItem primaryAction;
    private final MenuItem secondaryAction;
    private final MenuItem fallbackAction;

    ResetLevelAction(GameModel state, MenuItem primary, MenuItem secondary, MenuItem fallback) {
        this.state = state;
        this.primaryAction = primary;
        this.secondaryAction = secondary;
        this.fallbackAction = fallback;
    }

    @Override
    public void run() {
        state.active = true;
        state.phase = 1;

        for (int i = 0; i < state.items.size(); i++) {
            ((ItemData) state.items.elementAt(i)).boostLevel = 0;
            ((ItemData) state.items.elementAt(i)).marked = false;
        }

        // Pick the command that matches which cursor coordinates are set
        if (state.cursor.y != -1 && state.cursor.x != -1) {
            state.leftCommand = primaryAction;
        } else if (state.cursor.x == -1 && state.cursor.y != -1) {
            state.leftCommand = secondaryAction;
        } else {
            state.leftCommand = fallbackAction;
        }

        state.centerCommand = null;
    }
}
