package game.ui;

import java.util.Vector;

import game.ui.GameCanvas;

/**
 * Command selection menu.
 */
public final class CommandMenu implements Action {
   
	final ItemListScreen2 context;
	private final MenuItem backItem;
	private final MenuItem exitItem;

	CommandMenu(ItemListScreen2 ctx, MenuItem back, MenuItem exit) {
		this.context = ctx;
		this.backItem = back;
		this.exitItem = exit;
	}

   /**
    * Builds the menu fresh on each call, so the extra entry follows whichever item is selected
    * now. Back and exit always come last.
    */
   public final void execute() {
      Vector items = new Vector();
      // The extra entry is only offered for items whose name has the prefix
      if (this.context.getSelectedItem().name.startsWith(Strings.itemPrefix())) {
         items.addElement(new MenuItem(Strings.itemActionLabel(), new MenuAction2(this)));
      }
      items.addElement(this.backItem);
      items.addElement(this.exitItem);
      GameCanvas.menu.show(items, 0);
   }

}
