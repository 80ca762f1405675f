package game2;

/**
 * Action listener opening the main menu.
 * Registered as the back command on {@link TaskScreen}.
 */
public final class TaskBackListener implements Action {

    /**
     * Creates a new back-navigation listener.
     *
     * @param ts the owning {@link TaskScreen}
     */
    TaskBackListener(final TaskScreen ts) {
    }

    /**
     * The owning screen is ignored; this always shows the main menu singleton.
     */
    public void invoke() {
        MainMenu.instance.show();
    }
}
