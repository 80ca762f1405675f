/*
 * Sends the wheel bet at most once per spin, guarded by WheelScreen's betPlaced flag, which
 * ClaimPrizeCallback clears when the prize is shown.
 */
package game;

/**
 * Left command of WheelScreen, "bet" (given on keypad devices only): places the bet with the
 * stake chosen (0 the big one, 1 the small one), as releasing the charged gauge does, with no
 * charge, unless a bet is already placed.
 */
public final class BetMenuCallback implements Action {

    private WheelScreen screen;

    BetMenuCallback(WheelScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        // The flag is set before the send, so a repeated press does nothing.
        if (!screen.betPlaced) {
            screen.betPlaced = true;
            Network.getInstance().sendBet((byte) (screen.selectedBet == screen.bigBet ? 0 : 1));
        }
    }
}
