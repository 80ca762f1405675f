/*
 * Sends a purchase for the screen's currently selected level id with arguments 1 and 1; the zero
 * variant passes 0 as the second argument.
 */
package game;

public final class SendModeOneAction implements Action {

   private SelectModeOneAction parent;

   SendModeOneAction(SelectModeOneAction parent) {
      this.parent = parent;
   }

   public final void perform() {
      SelectModeOneAction selectAction;
      Network.getInstance().sendPurchase((byte)1, (byte)1, (selectAction = this.parent).levelMenu.getSelectedLevel().id);
   }
}
