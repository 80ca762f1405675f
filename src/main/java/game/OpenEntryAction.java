package game;

/**
 * The labelOpen entry of the menu that ItemMenuAction opens over MenuScreen. No copy has this action
 * and no built file says what it requests, so choosing it does nothing.
 */
public final class OpenEntryAction implements Action {

    private ItemMenuAction menu;

    OpenEntryAction(ItemMenuAction menu) {
        this.menu = menu;
    }

    public final void perform() {
    }
}
