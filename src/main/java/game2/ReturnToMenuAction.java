/*
 * Ignores its screen argument and re-enters the main menu when performed.
 */
package game2;

public final class ReturnToMenuAction implements Action {
    ReturnToMenuAction(final AchievementScreen outer) {
    }
    
    public final void perform() {
        MainMenu.instance.enter();
    }
}
