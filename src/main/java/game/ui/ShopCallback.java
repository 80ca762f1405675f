/*
 * Right command of the main menu: shows a confirm dialog whose left and centre items share one
 * accept action, with the decline action on the right.
 */
package game.ui;

import b.coreLG.GameCanvas;

public final class ShopCallback implements Action {
   private ModeMenu menu;

   ShopCallback(ModeMenu var1) {
      this.menu = var1;
   }

   public final void perform() {
      ModeMenu var1 = this.menu;
      ShopAcceptAction accept = new ShopAcceptAction(var1);
      GameCanvas.confirmDialog.show(Strings.shopConfirmTitle(), new MenuItem(Strings.acceptLabel(), accept), new MenuItem("", accept), new MenuItem(Strings.declineLabel(), new ShopDeclineAction(var1)));
      GameCanvas.activeDialog = GameCanvas.confirmDialog;
   }
}
