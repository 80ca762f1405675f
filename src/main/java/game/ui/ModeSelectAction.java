/*
 * Opens the grid screen, flipping its order only in battle mode 5.
 */
package game.ui;

public final class ModeSelectAction implements Action {

	ModeSelectAction(BattleScreen2 battleScreen2) {
	}

	@Override
    public final void perform() {
        if (BattleScreen2.mode == 5) {
            GridScreen.instance.reversed = true;
        } else {
            GridScreen.instance.reversed = false;
        }
        GridScreen.instance.onEnter();
    }
}
