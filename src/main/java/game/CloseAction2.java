/*
 * Returns from the map gallery by showing the shared BattleScreen2 instance again.
 */
package game;

public final class CloseAction2 implements Action {
    CloseAction2(GalleryScreen gallery) {
    }

    public final void perform() {
        BattleScreen2.instance.show();
    }
}
