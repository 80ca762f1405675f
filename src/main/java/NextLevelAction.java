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
        PlayerManager.players[BattleScreen.currentPlayer].trackX = PlayerManager.players[BattleScreen.currentPlayer].posX;
        PlayerManager.players[BattleScreen.currentPlayer].trackY = PlayerManager.players[BattleScreen.currentPlayer].posY;
        BattleScreen.turnManager.step();
        BattleScreen battle;
        BattleScreen.setActionsLeft(battle = screen, BattleScreen.getActionsLeft(battle) - 1);
    }
}
