/*
 * Opens the selected entry by running a new ItemDetailAction on the owner that the menu holds.
 */
package game;

/**
 * The labelOpen entry of the menu that ItemMenuAction opens over MenuScreen (the mailbox): opens
 * the selected message, as the screen's own view command (ItemDetailAction) does.
 */
public final class OpenEntryAction implements Action {

    private ItemMenuAction menu;

    OpenEntryAction(ItemMenuAction menu) {
        this.menu = menu;
    }

    public final void perform() {
        // A fresh ItemDetailAction is made on each call, so no state carries over between opens.
        new ItemDetailAction(menu.owner).perform();
    }
}
