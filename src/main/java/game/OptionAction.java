package game;

/**
 * The optionLabel entry of the menu that MainMenu opens over ItemListScreen4's detail view. No copy
 * has this action and no built file says what it sends, so choosing it does nothing.
 */
public final class OptionAction implements Action {

    private MainMenu menu;

    OptionAction(MainMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
    }
}
