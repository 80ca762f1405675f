/*
 * Delegates to the carousel it was built with, so each carousel's back command returns through
 * that carousel's own goBack.
 */
package game;

public final class CarouselBackAction implements Action {
    private UpgradeCarousel carousel;

    CarouselBackAction(UpgradeCarousel carousel) {
        this.carousel = carousel;
    }

    /**
     * Right command of the class carousel: returns to the screen it was entered from.
     */
    public final void perform() {
        this.carousel.goBack();
    }
}
