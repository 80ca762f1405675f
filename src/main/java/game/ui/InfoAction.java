/*
 * Menu action that shows the info text of the screen's selected item.
 */
package game.ui;

public final class InfoAction implements Action {

    private EquipMenu2 menu;

    InfoAction(EquipMenu2 menu) {
       this.menu = menu;
    }

    public final void perform() {
       this.menu.screen.showInfo();
    }
 }
