/*
 * Sends a purchase for the screen's selected level id with arguments 1 and 0, reading the
 * selection when the action runs rather than when it is built.
 */
package game;

public final class SendModeZeroAction implements Action {

   private SelectModeZeroAction parent; 

   SendModeZeroAction(SelectModeZeroAction parent) {
      this.parent = parent;
   }

   public final void perform() {
		SelectModeZeroAction selectAction;
      Network.getInstance().sendPurchase((byte)1, (byte)0, (selectAction = this.parent).levelMenu.getSelectedLevel().id);
   }
}
