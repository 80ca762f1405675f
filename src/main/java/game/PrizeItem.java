/*
 * Holds one wheel prize: its kind, an item id and a quantity, with the message text built once in
 * the constructor.
 */
package game;

public final class PrizeItem {
    byte kind; // 0 item, 1 coins, 2 XP, 3 nothing
    byte itemId;
    int quantity;
    public String description;

    public PrizeItem(byte kind, byte itemId, int quantity) {
        this.kind = kind;
        this.itemId = itemId;
        this.quantity = quantity;
        // Kinds outside 0 to 3 leave description null, and kind 0 needs an itemId that indexes
        // ShopItem.names. Example: kind 1 with quantity 500 gives the reward prefix, then 500, the
        // coin unit and a period.
        if (kind == 0) {
            this.description = new StringBuffer().append(Strings.getRewardPrefix()).append(quantity).append(" item ").append(ShopItem.names[itemId]).append(".").toString();
        }
        if (kind == 1) {
            this.description = new StringBuffer().append(Strings.getRewardPrefix()).append(quantity).append(Strings.getCoinUnit()).append(".").toString();
        }
        if (kind == 2) {
            this.description = new StringBuffer().append(Strings.getRewardPrefix()).append(quantity).append("XP.").toString();
        }
        if (kind == 3) {
            this.description = Strings.getNothingText();
        }
    }
}
