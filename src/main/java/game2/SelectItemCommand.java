/*
 * Jumps the owning ScrollMenu to a fixed entry index and rebuilds its soft keys, so the right key
 * matches that entry.
 */
package game2;

public final class SelectItemCommand implements Action {
    private int index;
    private SelectMenuCommand parent;

    SelectItemCommand(SelectMenuCommand command, int idx) {
        this.index = idx;
        this.parent = command;
    }

    public void execute() {
        this.parent.owner.selected = this.index;
        this.parent.owner.rebuildButtons();
    }
}
