/*
 * Back command of the detail view: reopens ItemListScreen4.instance when returnedFromGame is set,
 * otherwise GameMenu.
 */
package game;

public final class ResumeAction implements Action {
    ResumeAction(ItemListScreen4 screen) {
    }

    public final void perform() {
        if (!ItemListScreen4.returnedFromGame) {
            GameMenu.instance.show();
            return;
        }
        ItemListScreen4.instance.show();

    }
}
