/*
 * Handles a press on a gift-grid slot by working directly on the public fields of ItemGridScreen.
 * It sets blinking, and when blinkTicks is 0 it marks the slot's id -1, gives the slot a fresh
 * animating GridSlot and sends the slot index as the box command.
 */
package game;

public final class GridSelectListener implements Action {

    GridSelectListener(ItemGridScreen giftscreen) {
    	GiftScreen = giftscreen;
    }

    /**
     * Janime is set first, and the claim proceeds only at animTick 0, so presses during the
     * 20-frame animation do nothing.
     */
    public final void perform() {
        new StringBuilder("[ho] gift thu ").append(GiftScreen.selected).append(" = ").append(GiftScreen.slotIds[GiftScreen.selected]);
        GiftScreen.blinking = true;
        if(GiftScreen.blinkTicks == 0)
        {
            // -1 lets each slot open only once, while blockAble still counts repeat presses.
            if(GiftScreen.slotIds[GiftScreen.selected] != -1)
            {
                GiftScreen.slotIds[GiftScreen.selected] = -1;
                GiftScreen.slots[GiftScreen.selected] = new GridSlot();
                GiftScreen.slots[GiftScreen.selected].animating = true;
                // The slot index itself is the command byte, so it never clashes with -2, which
                // GridDoneListener sends for done.
                Network.getInstance().sendBoxCommand((byte)GiftScreen.selected);
            }
            GiftScreen.pendingSlot++;
        }
    }

    private ItemGridScreen GiftScreen;
}
