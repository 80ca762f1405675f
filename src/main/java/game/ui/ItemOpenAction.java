/*
 * Select command of the item list: it sends the highlighted entry's id through NetSender, shows a
 * wait message and sets ItemScreen.refreshNeeded so Back later returns to the list.
 */
package game.ui;

import game.ui.coreLG.GameCanvas;

public final class ItemOpenAction implements Action
{

    public final void execute()
    {
        NetSender.getInstance().selectItem(((ListEntry)screen.items.elementAt(screen.selectedIndex)).id);
        ((GameCanvas) null).showMessage(Strings.pleaseWaitText());
        ItemScreen.refreshNeeded = true;
    }

    private ItemScreen screen;

    ItemOpenAction(ItemScreen parent)
    {
        screen = parent;
    }
}
