package game;

/**
 * The manageLabel entry of the menu that MainMenu opens over ItemListScreen4's detail view. No copy
 * has this action and no built file says what it sends, so choosing it does nothing.
 */
public final class ManageAction implements Action {

    private MainMenu menu;

    ManageAction(MainMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
    }
}
