/*
 * Sets the screen's released flag and does nothing else. Leaving the panel depends on whatever
 * reads that flag.
 */
package game;

/**
 * Action of ItemListScreen2's left command, its close command (the close label in the other
 * copies): asks to leave the panel, as the shop screens' back commands do.
 */
public final class ItemListLeftAction implements Action {

    private ItemListScreen2 screen;

    ItemListLeftAction(ItemListScreen2 screen) {
        this.screen = screen;
    }

    public final void perform() {
        screen.released = true;
    }
}
