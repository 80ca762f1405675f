/*
 * Forwards the command to the GameMenu it was built with by calling onSelect; it keeps no state of
 * its own.
 */
package game;

/**
 * Left and centre command of GameMenu: its select (onSelect) closes the panel with confirm set,
 * so the selected entry runs once the closing animation ends.
 */
public final class ScrollListener implements Action {

    private GameMenu menu;

    ScrollListener(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        menu.onSelect();
    }
}
