/*
 * Builds a fresh login form each time through LoginScreen.open, so the fields are filled again
 * from the saved values.
 */
package game;

/**
 * OK of the notice that GameMenu's login entry shows: goes back to the login form.
 */
public final class LoginAction implements Action {

    private GameMenu menu;

    LoginAction(GameMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        LoginScreen.open();
    }
}
