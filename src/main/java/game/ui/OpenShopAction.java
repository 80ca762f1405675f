/*
 * Shows the shared MenuScreen instance with the current battle screen as its argument.
 */
package game.ui;

public final class OpenShopAction implements Action {

	OpenShopAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	@Override
    public final void perform() {
        MenuScreen.instance.show(screen);
    }

    private BattleScreen2 screen;
}
