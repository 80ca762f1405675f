package game.ui;

public final class EquipUseCallback implements Action {
	private EquipMenu menu;

	EquipUseCallback(EquipMenu m) {
		menu = m;
	}

	/**
	 * Has no effect while a quantity is being chosen. Stacked items open the quantity dialog at 1;
	 * single items toggle their selection.
	 */
	public final void perform() {
		if (menu.quantityMode) {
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
					menu.quantityMode = true;
					menu.quantity = 1;
					i.highlighted = true;
				}
				else
				{
					i.highlighted = !i.highlighted;
				}
			}
		}
	}
}
