/*
 * Back action for GridMenu: read-only mode shows the owner's subMenu, or MenuScreen2.instance when
 * there is none; otherwise it sends grid command -2 through Network.
 */
package game.ui;

public final class MenuAction implements Action {
    private GridMenu owner;

    MenuAction(GridMenu gridMenu) {
        this.owner = gridMenu;
    }

    @Override
    public final void perform() {
        if (this.owner.readOnly) {
            if (this.owner.subMenu != null) {
                this.owner.subMenu.show();
                return;
            } else {
                MenuScreen2.instance.show();
                return;
            }
        }
        Network.getInstance().sendGridCommand((byte) -2);
    }
}
