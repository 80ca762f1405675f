package game.ui;

// Returns from achievement detail to the mode menu.
public final class BackToMenuAction implements Action {
    BackToMenuAction(AchievementScreen instance) {
    }

    public final void run() {
        // Ignores the screen passed to the constructor; it always enters ModeMenu.instance.
        ModeMenu.instance.enter();
    }
}
