/*
 * Switches an ItemListScreen3 into quantity mode with a repeat of 1, clears the badge and mark on
 * every entry, and sets the left command from the current item's prices while removing the center
 * command.
 */
package game;

public final class ShowMenuAction2 implements Action {

   private ItemListScreen3 screen;
   private final MenuItem bothCommand;
   private final MenuItem leftCommand;
   private final MenuItem rightCommand;

   ShowMenuAction2(ItemListScreen3 screen, MenuItem bothCommand, MenuItem leftCommand, MenuItem rightCommand) {
      this.screen = screen;
      this.bothCommand = bothCommand;
      this.leftCommand = leftCommand;
      this.rightCommand = rightCommand;
   }

   public final void perform() {
	  ItemListScreen3 target = this.screen;
      target.quantityMode = true;
      target.repeat = 1;

      for(int i = 0; i < target.entries.size(); ++i) {
         ((Item)target.entries.elementAt(i)).badge = 0;
         ((Item)target.entries.elementAt(i)).marked = false;
      }

      // A price of -1 means none. Both prices give bothCommand, and only a gem price gives
      // leftCommand. Every other case, including no price at all, gives rightCommand.
      if(target.current.gemPrice != -1 && target.current.goldPrice != -1) {
         target.leftCommand = this.bothCommand;
      } else if(target.current.goldPrice == -1 && target.current.gemPrice != -1) {
         target.leftCommand = this.leftCommand;
      } else {
         target.leftCommand = this.rightCommand;
      }

      target.centerCommand = null;
   }
}
