package game;

/**
 * Left command of WheelScreen (given on keypad devices only). No copy has this action (ui and
 * game2 put their spin action there) and the bet is sent by holding fire in
 * WheelScreen.handleInput, so choosing it does nothing.
 */
public final class BetMenuCallback implements Action {

    private WheelScreen screen;

    BetMenuCallback(WheelScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
    }
}
