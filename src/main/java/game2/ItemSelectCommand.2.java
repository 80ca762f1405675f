package game2;

import coreLG.MainCanvas;

import java.io.PrintStream;

public final class ItemSelectCommand
    implements Action
{

    ItemSelectCommand(BattleScreen2 screen)
    {
        this.screen = screen;
    }

    /**
     * Toggles the item menu, or assigns the highlighted inventory item to the selected slot.
     */
    public final void perform()
    {
        PrintStream out = System.out;
        (new StringBuffer("[jm] TOI DAY item select= ")).append(screen.slotValues[BattleScreen2.getSelection(screen)]);
        // A slot value of -1 means empty. Nothing further happens.
        if(screen.slotValues[BattleScreen2.getSelection(screen)] == -1)
        {
            MainCanvas.showAlert(Strings.emptySlotText());
            return;
        }
        // The inventory is synced with the slot values before the current item is looked up.
        Inventory.setSlots(screen.slotValues);
        ItemData2 item = Inventory.getItem(BattleScreen2.meter.current);
        PrintStream out1 = System.out;
        (new StringBuffer("[jm] curr Type= ")).append(item.type).append(" isPassive= ").append(item.isPassive);
        // Assignment happens only inside the menu and only for non-passive items. Any other case
        // reopens the menu.
        if(BattleScreen2.isInMenu(screen) && !item.isPassive)
        {
            // Needs stock, or an unlimited item.
            if(item.count > 0 || item.unlimited)
            {
                // Rejects items already used up to their limit, e.g. used 3 with limit 3.
                if(item.used < item.limit)
                {
                    // The slot now holds the item's type and the menu closes.
                    screen.slotValues[BattleScreen2.getSelection(screen)] = item.type;
                    PrintStream out2 = System.out;
                    (new StringBuffer("[jm] item curr= ")).append(screen.slotValues[BattleScreen2.getSelection(screen)]);
                    BattleScreen2.setInMenu(screen, false);
                } else
                {
                    // The alert reads the prefix, then the limit number, then the suffix.
                    MainCanvas.showAlert((new StringBuffer(String.valueOf(Strings.itemLimitPrefix()))).append(item.limit).append(Strings.itemLimitSuffix()).toString());
                }
            } else
            {
                MainCanvas.showAlert(Strings.noItemText());
            }
            return;
        } else
        {
            BattleScreen2.setInMenu(screen, true);
            return;
        }
    }

    private BattleScreen2 screen;
}
