/*
 * Handles the close command of the item list: an open quantity detail is closed first; with none
 * open, it shows the equipment panel over the game menu.
 */
package game;

public final class CloseDetailAction implements Action {

    CloseDetailAction(ItemListScreen itemlistscreen) {
        screen = itemlistscreen;
    }

    public final void perform() {
        if (!screen.detailVisible) {
            EquipPanel.instance.released = false;
            EquipPanel.instance.show(GameMenu.instance);
        } else {
            screen.detailVisible = false;
        }
    }

    private ItemListScreen screen;
}
