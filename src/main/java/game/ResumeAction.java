package game;

public final class ResumeAction implements Action {
    ResumeAction(ItemListScreen4 screen) {
    }

    public final void onConfirm() {
        if (!ItemListScreen4.returnedFromGame) {
            GameMenu.instance.activate();
            return;
        }
        ItemListScreen4.instance.activate();

    }
}
