/*
 * Action that sends the chat box text unless the screen's chat cooldown is running, shows it as a
 * bubble over the local player and restarts the cooldown.
 */
package game;

import game.coreLG.TerrainMidlet;

public final class SendChatCommand
    implements Action
{

    SendChatCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    public final void perform()
    {
        // Any nonzero cooldown drops the press, leaving the typed text in the box.
        if(BattleScreen2.getChatCooldown(screen) != 0)
            return;
        String s;
        // Text that is empty or only whitespace is neither sent nor cleared.
        if(!(s = BattleScreen2.messageBox.getText()).trim().equals(""))
        {
            BattleScreen2.messageBox.setText("");
            Network.getInstance().sendChat(s);
            screen.showChatBubble(TerrainMidlet.player.dbId, s, 90);
            // The cooldown is restarted at 30 only after a message is actually sent.
            BattleScreen2.resetChatCooldown(screen, 30);
        }
    }

    private BattleScreen2 screen;
}
