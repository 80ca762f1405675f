/*
 * Toggles the selected item's mark, or for a stack above one opens the detail view at quantity 1
 * and marks it; does nothing while details show.
 */
package game;

public final class EquipUseCallback implements Action {
	private ItemListScreen menu;

	EquipUseCallback(ItemListScreen m) {
		menu = m;
	}

	public final void perform() {
		if (menu.detailVisible) {
			return;
		}
		Item i;

		if (menu.items.size() != 0) 
		{
			if( (i = menu.getSelectedItem()) != null)
			{
				i.badge = 1;   //Quantity
				if( i.stack  > 1 )
				{
					menu.detailVisible = true;
					menu.quantity = 1;
					i.marked = true;
				}
				else
				{
					i.marked = !i.marked;
				}
			}
		}
	}
}
