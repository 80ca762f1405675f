/*
 * Passes its MenuScreen2 to the static exitToMain, which does the leaving. The action holds no
 * other state.
 */
package game;

/**
 * Centre command of MenuScreen2: leaves the list through MenuScreen2.exitToMain (sends leave and
 * waits for the server).
 */
public final class MenuOptionAction implements Action {

    private MenuScreen2 menu;

    MenuOptionAction(MenuScreen2 menu) {
        this.menu = menu;
    }

    public final void perform() {
        MenuScreen2.exitToMain(menu);
    }
}
