package game2;

/**
 * Close or done action for a GiftPanel. A finished panel resets the previous screen, or the main
 * menu if there is none; an unfinished one sends pick -2 to the server.
 */
public final class PanelOkListener implements Action {
    private GiftPanel panel;


    PanelOkListener(GiftPanel p) {
        panel = p;
    }


    public final void run() {
        if (panel.finished) {
            if (panel.previousScreen != null) {
                panel.previousScreen.reset();
                return;
            }
            MenuScreen.instance.reset();
            return;
        }
        NetworkClient.getInstance().sendGiftPick((byte) -2);
    }
}
