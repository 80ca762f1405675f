/*
 * Keeps the GalleryScreen it was built for and forwards the command to that screen's select
 * method.
 */
package game;

/**
 * Left command of GalleryScreen: picks the selected map (GalleryScreen.select).
 */
public final class GallerySelectAction implements Action {

    private GalleryScreen screen;

    GallerySelectAction(GalleryScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        screen.select();
    }
}
