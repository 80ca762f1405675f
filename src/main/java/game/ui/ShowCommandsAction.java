/*
 * Builds a popup with inbox, outbox, requests and delete commands and shows it with align 0. Each
 * action keeps this object so it can reach the list screen and its selection.
 */
package game.ui;

import java.util.Vector;

import game.ui.GameCanvas;

public final class ShowCommandsAction implements Action {
   final MenuScreen screen;

   ShowCommandsAction(MenuScreen screen) {
      this.screen = screen;
   }

   public final void perform() {
      Vector commands = new Vector();
      commands.addElement(new MenuItem(Strings.inboxText(), new ShowInboxAction(this)));
      commands.addElement(new MenuItem(Strings.outboxText(), new ShowOutboxAction(this)));
      commands.addElement(new MenuItem(Strings.requestsText(), new ShowRequestsAction(this)));
      commands.addElement(new MenuItem(Strings.deleteText(), new DeleteAction(this)));
      GameCanvas.menu.show(commands, 0);
   }
}
