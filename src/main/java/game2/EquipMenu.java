/*
 * Builds the equipment popup menu: a renewal entry only when the selected equipment has zero days
 * left, a detail entry whenever the list is non-empty, and an exit entry always, shown from index
 * 0.
 */
package game2;

import d.coreLG.GameCanvas;

import java.util.Vector;

public final class EquipMenu implements Action {

   final EquipScreen2 owner;
   
   EquipMenu(EquipScreen2 owner) {
      this.owner = owner;
   }

   public final void execute() {
      Vector items = new Vector();
      if(this.owner.equips.size() != 0) {
         if(this.owner.selectedEquip().daysLeft == 0) {
            items.addElement(new MenuItem("Gia h\u1ea1n", new RenewAction(this)));
         }

         items.addElement(new MenuItem(Strings.detailLabel(), new DetailAction(this)));
      }

      items.addElement(new MenuItem(Strings.exitLabel(), new ActionHandler(this)));
      GameCanvas.popupMenu.showItems(items, 0);
   }

}
