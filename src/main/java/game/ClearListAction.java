package game;

/**
 * The labelClear entry of the menu that ItemMenuAction opens over MenuScreen. No copy has this action
 * and no built file says what it requests, so choosing it does nothing.
 */
public final class ClearListAction implements Action {

    private ItemMenuAction menu;

    ClearListAction(ItemMenuAction menu) {
        this.menu = menu;
    }

    public final void perform() {
    }
}
