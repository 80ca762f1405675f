/*
 * Center-command action for a GiftPanel. While no shake is running, it empties the selected slot,
 * puts a new active GiftSlot there, reports the pick to the server and counts the claim.
 */
package game2;

import java.io.PrintStream;

public final class GiftClaimListener implements Action {
    private GiftPanel panel;


    GiftClaimListener(GiftPanel p) {
        panel = p;
    }


    public final void run() {
        PrintStream out = System.out;
        new StringBuffer("[ho] gift thu ").append(panel.selected).append(" = ").append(panel.slotValues[panel.selected]);
        // The shake starts before animTick is checked. Another press during the 20-tick shake sets
        // the flag again but claims nothing.
        panel.shaking = true;
        if (panel.animTick == 0) {
            // A value of -1 marks a slot already claimed, so it is not re-sent. claimedCount still
            // goes up for such a press.
            if (panel.slotValues[panel.selected] != -1) {
                panel.slotValues[panel.selected] = -1;
                panel.slots[panel.selected] = new GiftSlot();
                panel.slots[panel.selected].active = true;
                NetworkClient.getInstance().sendGiftPick((byte) panel.selected);
            }
            panel.claimedCount++;
        }
    }
}
