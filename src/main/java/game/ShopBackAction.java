/*
 * Back command of ItemListScreen3, with two steps driven by its quantityMode flag. Outside
 * quantity mode it sets released so the screen can close. Inside quantity mode it leaves the mode,
 * zeroes the item's count and puts primaryAction back as the left command.
 */
package game;

/**
 * Leaves detail mode, or requests closing the screen when not in detail mode.
 */
public final class ShopBackAction implements Action {
    
   private ItemListScreen3 context;

   ShopBackAction(ItemListScreen3 ctx) {
      this.context = ctx;
   }

   /**
    * The first press leaves detail mode and the second requests closing the screen.
    */
   public final void perform() {
      if(!this.context.quantityMode) {
         this.context.released = true;
      } else {
         this.context.quantityMode = false;
         // Leaving detail mode resets the selected item's count to 0 and restores the normal left
         // command.
         this.context.currentItem().count = 0;
         this.context.leftCommand = this.context.primaryAction;
      }
   }

}
