package game;

/**
 * The room-option entry of PlayerOptionsAction's menu. No copy has this action and no built file
 * says what it sends, so choosing it does nothing.
 */
public final class RoomOptionAction implements Action {

    private PlayerOptionsAction menu;

    RoomOptionAction(PlayerOptionsAction menu) {
        this.menu = menu;
    }

    public final void perform() {
    }
}
