/*
 * Asks the network client to remove the Settings list's selected entry, which it reaches through
 * the OptionsAction2 that built it. It then shows a waiting message.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

// Removes the selected entry unless its id equals TerrainMidlet.currentUser's id.
public final class RemoveItemAction implements Action {

    private OptionsAction2 menu;
    RemoveItemAction(OptionsAction2 menu) {
        this.menu = menu;
    }

    public final void execute() {
        if (this.menu.menu.selected >= 0 && this.menu.menu.selected < this.menu.menu.items.size()) {
            ListEntry entry = (ListEntry) this.menu.menu.items.elementAt(this.menu.menu.selected);
            // The current user's own entry is never sent for removal, and in that case no progress
            // message appears either.
            if (entry.id != TerrainMidlet.currentUser.id) {
                NetworkClient.getInstance().removeEntry(entry.id);
                GameCanvas.showProgress(new StringBuffer(String.valueOf(Strings.waitLabel())).append("...").toString());
            }
        }
    }
}
