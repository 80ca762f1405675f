package game;

/**
 * The manageExtraLabel entry of the menu that MainMenu opens over ItemListScreen4's detail view. No copy
 * has this action and no built file says what it sends, so choosing it does nothing.
 */
public final class ManageExtraAction implements Action {

    private MainMenu menu;

    ManageExtraAction(MainMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
    }
}
