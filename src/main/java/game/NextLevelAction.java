/*
 * Reads the current player from PlayerRoster.players at BattleScreen.currentPlayer, copies posX
 * and posY into targetX and targetY, then resets BattleScreen.turnManager. Finally it lowers the
 * held screen's action count by one through the static getter and setter, for example 3 becomes 2.
 */
package game;

/**
 * Action that stores the current player's position as its tracked position,
 * steps the turn manager and uses up one action.
 */
public final class NextLevelAction implements Action {
    private BattleScreen screen;
    
    
    NextLevelAction(BattleScreen screen)
    {
        this.screen = screen;
    }
    
    
    public final void perform()
    {
        PlayerRoster.players[BattleScreen.currentPlayer].targetX = PlayerRoster.players[BattleScreen.currentPlayer].posX;
        PlayerRoster.players[BattleScreen.currentPlayer].targetY = PlayerRoster.players[BattleScreen.currentPlayer].posY;
        BattleScreen.turnManager.reset();
        BattleScreen battle;
        BattleScreen.setActionsLeft(battle = screen, BattleScreen.getActionsLeft(battle) - 1);
    }
}
