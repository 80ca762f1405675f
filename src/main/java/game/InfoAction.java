/*
 * Menu action that shows the owning panel's description of its selected item.
 */
package game;

public final class InfoAction implements Action {
    private EquipMenu menu;

    InfoAction(final EquipMenu menu) {
        this.menu = menu;
    }

    public final void perform() {
        this.menu.owner.showInfo();
    }
}
