/*
 * Lets the equipment panel's right command be passed around as an Action; perform only forwards to
 * the panel's equipSelected.
 */
package game;

public final class UnequipAction implements Action {
    private EquipPanel panel;

    UnequipAction(EquipPanel panel) {
        this.panel = panel;
    }

    /**
     * Right command of the equipment panel (also run by tapping the selected cell): puts the
     * selected grid item on for preview.
     */
    public final void perform() {
        this.panel.equipSelected();
    }
}
