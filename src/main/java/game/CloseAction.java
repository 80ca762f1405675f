package game;

/**
 * The card menu is not kept, and closing always shows GameMenu.
 */
public final class CloseAction
implements Action {
    CloseAction(CardMenu menu) {
    }

    public final void run() {
        GameMenu.instance.show();
    }
}
