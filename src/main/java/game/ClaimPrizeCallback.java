/*
 * Only clears WheelScreen's betPlaced flag, the same flag BetMenuCallback sets before it sends a
 * bet.
 */
package game;

/**
 * OK of the prize message WheelScreen shows when the wheel stops: clears betPlaced, so the gauge
 * can be charged for another spin.
 */
public final class ClaimPrizeCallback implements Action {

    private WheelScreen screen;

    ClaimPrizeCallback(WheelScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        screen.betPlaced = false;
    }
}
