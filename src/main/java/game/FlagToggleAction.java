/*
 * Opens the gallery screen, setting secondPage only when the battle screen's mode is 5 and
 * clearing it otherwise.
 */
package game;

public final class FlagToggleAction implements Action {
    FlagToggleAction(BattleScreen2 screen) {
    }

    public final void perform() {
        if(BattleScreen2.mode == 5) {
            GalleryScreen.instance.secondPage = true;
        } else {
            GalleryScreen.instance.secondPage = false;
        }
        GalleryScreen.instance.show();
    }
}
