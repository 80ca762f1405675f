/*
 * Keeps the BattleScreen that built the battle menu and, when chosen, calls the static
 * BattleScreen.openItemMenu on that screen with true.
 */
package game;

/**
 * The battle menu's first entry (BattleScreen.openMainMenu): the item panel.
 */
public final class FirstMenuAction implements Action {
    private BattleScreen screen;


    FirstMenuAction(BattleScreen parent)
    {
        screen = parent;
    }
    
    
    /**
     * The battle menu's first entry (the items menu in the other copies): opens the item panel at
     * any time; an item is used only on the player's own turn (BattleScreen.handleInput).
     */
    public final void perform()
    {
        BattleScreen.openItemMenu(screen, true);
    }
}
