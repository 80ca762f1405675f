/*
 * Back command of the item detail screen: it returns to the item list once an item was opened,
 * otherwise to ModeMenu.
 */
package game.ui;

public final class BackAction3 implements Action
{

    public final void execute()
    {
        if(!ItemScreen.refreshNeeded)
        {
            ModeMenu.instance.enter();
            return;
        } else
        {
            ItemScreen.listScreen.enter();
            return;
        }
    }

    BackAction3(ItemScreen parent)
    {
    }
}
