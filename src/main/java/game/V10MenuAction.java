/*
 * An Action that builds a fresh ToolsMenu on every perform and opens it at once; it keeps no state
 * of its own.
 */
package game;

/**
 * The battle menu's "V10 MENU" entry (BattleScreen.openMainMenu): the tools menu (ToolsMenu).
 */
public final class V10MenuAction implements Action {
    V10MenuAction(BattleScreen parent)
    {
    }
    
    
    /** Opens the tools menu. */
    public final void perform()
    {
        new ToolsMenu(this).perform();
    }
}
