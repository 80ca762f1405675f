/*
 * Popup action that shows the equipment screen's detail text for the current selection.
 */
package game2;

public final class DetailAction implements Action {
   private EquipMenu owner;

   DetailAction(EquipMenu equipMenu) {
      this.owner = equipMenu;
   }

   public final void execute() {
      this.owner.owner.showDetail();
   }

}
