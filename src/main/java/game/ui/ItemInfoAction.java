package game.ui;

public final class ItemInfoAction implements Action {

    ItemInfoAction(ScrollMenu menu) {
        this.menu = menu;
    }

    /**
     * Reached only through the center command, which exists only for claimable missions. Each
     * value is narrowed to a byte, so 200 is sent as -56.
     */
    public void perform() {
        ScrollMenu menu = this.menu;
        MissionEntry event = (MissionEntry) menu.items.elementAt(menu.selectedIndex);
        NetSender.getInstance().sendMissionRequest((byte) event.missionId, (byte) 2, (byte) menu.selectedIndex);
    }

    private ScrollMenu menu;
}
