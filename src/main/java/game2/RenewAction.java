/*
 * Popup action that shows a renewal message and sends the selected equipment's level through
 * NetworkClient.sendDetail.
 */
package game2;

import d.coreLG.GameCanvas;

public final class RenewAction implements Action {
   private EquipMenu owner;

   RenewAction(EquipMenu equipMenu) {
      this.owner = equipMenu;
   }

   public final void execute() {
      GameCanvas.showMessage(Strings.renewMessage());
      NetworkClient.getInstance().sendDetail((byte)0, this.owner.owner.selectedEquip().level);
   }

}
