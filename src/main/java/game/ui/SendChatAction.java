/*
 * Sends the typed chat line, shows it as the local user's bubble and starts a cooldown that blocks
 * further sends.
 */
package game.ui;

import game.ui.coreLG.TerrainMidlet;

public final class SendChatAction implements Action {

	SendChatAction(BattleScreen2 screen) {
		this.screen = screen;
	}

	@Override
    public final void perform() {
        if (BattleScreen2.getCooldown(screen) != 0) {
            return;
        }
        String msg = BattleScreen2.chatBox.getText();
        // Whitespace-only text is not sent and the box is left as is; otherwise the untrimmed text
        // is sent.
        if (!msg.trim().equals("")) {
            BattleScreen2.chatBox.setText("");
            NetSender.getInstance().sendChat(msg);
            screen.showChatBubble(TerrainMidlet.currentUser.userId, msg, 90);
            // The 30 set here must count down to 0 before the next message can be sent.
            BattleScreen2.resetCooldown(screen, 30);
        }
    }

    private BattleScreen2 screen;
}
