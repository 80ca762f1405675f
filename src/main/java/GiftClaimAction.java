public final class GiftClaimAction implements CommandAction {

    GiftClaimAction(GiftScreen giftscreen) {
    	GiftScreen = giftscreen;
    }

    /**
     * Janime is set first, and the claim proceeds only at animTick 0, so presses during the
     * 20-frame animation do nothing.
     */
    public final void onPress() {
        new StringBuilder("[ho] gift thu ").append(GiftScreen.currGitf).append(" = ").append(GiftScreen.Gnum_gift[GiftScreen.currGitf]);
        GiftScreen.Janime = true;
        if(GiftScreen.animTick == 0)
        {
            // -1 lets each slot open only once, while blockAble still counts repeat presses.
            if(GiftScreen.Gnum_gift[GiftScreen.currGitf] != -1)
            {
                GiftScreen.Gnum_gift[GiftScreen.currGitf] = -1;
                GiftScreen.Gpath[GiftScreen.currGitf] = new GiftSlot();
                GiftScreen.Gpath[GiftScreen.currGitf].ready = true;
                Network.getInstance().openGift((byte)GiftScreen.currGitf);
            }
            GiftScreen.blockAble++;
        }
    }

    private GiftScreen GiftScreen;
}
