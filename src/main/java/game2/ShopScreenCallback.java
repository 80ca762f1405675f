/*
 * Drives the shop's buy command in two presses: the first sets confirming and a starting quantity,
 * the second pays. Items 36 and 37 first ask for confirmation through BuyConfirmCallback and
 * BuyCancelCallback. An item with both prices opens a menu to pick currency 0 or 1; otherwise its
 * one listed price is used.
 */
package game2;

import game2.coreLG.GameCanvas;

import java.util.Vector;

public final class ShopScreenCallback implements Action
{

	final Tiles screen;


	ShopScreenCallback(Tiles screen)
	{
		this.screen = screen;
	}
	 
	public final void run()
	{
		if (!this.screen.confirming && (Tiles.getSelectedItem().id==36 || Tiles.getSelectedItem().id==37) )
		{
			
			GameCanvas.showConfirm(Strings.confirmPurchase(), new BuyConfirmCallback(this), new BuyCancelCallback(this));
		}
		// A title item while not confirming does nothing here.
		if (this.screen.confirming || Tiles.getSelectedItem().isTitle)
		{
			if (this.screen.confirming)
			{
				 
				if (Tiles.getSelectedItem().priceA != -1 && Tiles.getSelectedItem().priceB != -1)
				{
					// item can be paid in either currency: let the player choose
					Vector options;
					(options = new Vector()).addElement(new MenuItem(Strings.payWithGold(), new FirstCurrencyBuyCallback(this)));
					options.addElement(new MenuItem(Strings.payWithPremium(), new SecondCurrencyBuyCallback(this)));
					GameCanvas.menu.show(options, 2);
					return;
				}
				else if (Tiles.getSelectedItem().priceA != -1)
				{
					this.screen.buy((byte) 0, Tiles.getSelectedItem().id, (byte) Tiles.quantity);
				}
				else if (Tiles.getSelectedItem().priceB != -1)
				{
					this.screen.buy((byte) 1, Tiles.getSelectedItem().id, (byte) Tiles.quantity);
				}
			}
		}
		else
		{
			if (Tiles.getSelectedItem().owned < 99)
			{
				this.screen.confirming = true;

				// The starting quantity is one step, capped so owned never passes 99: owned 97
				// with step 5 gives 2.
				if (99 - Tiles.getSelectedItem().owned < Tiles.getSelectedItem().step)
				{
					Tiles.quantity = 99 - Tiles.getSelectedItem().owned;
				}
				else
				{
					Tiles.quantity = Tiles.getSelectedItem().step;
				}
			}
			else
			{
				GameCanvas.showMessage(Strings.itemLimitReached());
			}
		}
	}
}
