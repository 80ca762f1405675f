/*
 * Sends a network command with the owner list's current item type id cast to a byte, followed by
 * fixed arguments 1 and -1.
 */
package game;

public final class ExitAction implements Action {

   private ShowMenuAction target; 

   ExitAction(ShowMenuAction target) {
      this.target = target;
   }

   public final void perform() {
	  ItemListScreen3 menu;
      Network.getInstance().sendCommand((byte)(menu = this.target.owner).currentItem().typeId, (byte)1, (byte)-1);
   }
}
