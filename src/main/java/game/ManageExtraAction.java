/*
 * Holds its MainMenu, but perform is empty. Choosing the entry sends nothing and changes no state,
 * so the menu stays as it was.
 */
package game;

/**
 * The manageExtraLabel entry of the menu that MainMenu opens over ItemListScreen4's clan view,
 * offered to the clan's leader beside ManageAction (the members). No copy has this action, and
 * neither its name nor its menu nor any built file says what more the leader manages or which
 * request it sends, so choosing it does nothing.
 */
public final class ManageExtraAction implements Action {

    private MainMenu menu;

    ManageExtraAction(MainMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
    }
}
