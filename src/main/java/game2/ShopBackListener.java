package game2;

/**
 * Action listener opening the main menu.
 * Registered as the back command on {@link ShopScreen}.
 */
public final class ShopBackListener implements Action {

    /**
     * Creates a new back-navigation listener.
     *
     * @param ss the owning {@link ShopScreen}
     */
    ShopBackListener(final ShopScreen ss) {
    }

    /**
     * The owning screen is ignored; this always shows the main menu singleton.
     */
    public void invoke() {
        MainMenu.instance.show();
    }
}
