package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

public final class PlayerMenuAction implements Action {

	PlayerMenuAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	/**
	 * Builds the room menu from the turn holder and ready state.
	 */
	@Override
    public final void perform() {
        Vector items = new Vector();
        boolean hasOthers = false;
        // Only the turn holder gets move and use.
        if (BattleScreen2.getTurn(screen) == TerrainMidlet.currentUser.userId) {
            items.addElement(BattleScreen2.getMoveButton(screen));
            items.addElement(BattleScreen2.getUseButton(screen));
        }
        MenuItem mainMenuItem = new MenuItem(Strings.roomOptionsText(), new MainMenuAction(this));
        MenuItem kickMenuItem = new MenuItem("Kick..", new KickMenuAction(this));
        // Skill 1 shows when the local slot is not ready, or for the turn holder.
        if (!((GameState) screen.slots.elementAt(BattleScreen2.getMyIndex(screen))).ready || BattleScreen2.getTurn(screen) == TerrainMidlet.currentUser.userId) {
            items.addElement(BattleScreen2.getSkillButton1(screen));
        }
        if (BattleScreen2.getTurn(screen) == TerrainMidlet.currentUser.userId) {
            items.addElement(mainMenuItem);
        }
        int i = 0;
        // Stops at the first occupied slot that belongs to another user.
        while (i < screen.slots.size()) {
            GameState s = (GameState) screen.slots.elementAt(i);
            if (s.userId != TerrainMidlet.currentUser.userId && s.userId != -1) {
                hasOthers = true;
                break;
            }
            i++;
        }
        if (hasOthers) {
            items.addElement(BattleScreen2.getSkillButton2(screen));
        }
        // The kick entry also needs the local user to hold the turn.
        if (hasOthers && BattleScreen2.getTurn(screen) == TerrainMidlet.currentUser.userId) {
            items.addElement(kickMenuItem);
        }
        if (hasOthers) {
            items.addElement(new MenuItem(Strings.playerActionsText(), new PlayerActionMenuAction(this)));
        }
        // Flee, back and exit are always appended last, in this order.
        items.addElement(BattleScreen2.getFleeButton(screen));
        items.addElement(BattleScreen2.getBackButton(screen));
        items.addElement(BattleScreen2.getExitButton(screen));
        GameCanvas.menu.showItems(items, 0);
    }

    final BattleScreen2 screen;
}
