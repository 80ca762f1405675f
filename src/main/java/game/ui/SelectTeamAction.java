/*
 * Jumps the mission screen to the entry picked from the mission list.
 */
package game.ui;

public final class SelectTeamAction implements Action {

    private ShowTeamAction parent;

    private final int index;
    SelectTeamAction(ShowTeamAction parent2, int index) {
        this.parent = parent2;
        this.index = index;
    }

    public void perform() {
        this.parent.menu.selectedIndex = index;
        // Needed so the center command matches whether the newly chosen entry is claimable.
        this.parent.menu.rebuildCommands();
    }
}
