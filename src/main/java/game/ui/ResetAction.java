package game.ui;

/**
 * Leaves detail mode, or requests closing the screen when not in detail mode.
 */
public final class ResetAction implements Action {
    
   private ItemListScreen2 context;

   ResetAction(ItemListScreen2 ctx) {
      this.context = ctx;
   }

   /**
    * The first press leaves detail mode and the second requests closing the screen.
    */
   public final void execute() {
      if(!this.context.detailMode) {
         this.context.closeRequested = true;
      } else {
         this.context.detailMode = false;
         // Leaving detail mode resets the selected item's count to 0 and restores the normal left
         // command.
         this.context.getSelectedItem().count = 0;
         this.context.leftCommand = this.context.actionButton;
      }
   }

}
