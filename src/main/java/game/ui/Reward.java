/*
 * Holds one wheel prize: kind 0 is an item, 1 is coins, 2 is XP, and 3 uses emptyRewardText. The
 * text shown on winning is built once, in the constructor.
 */
package game.ui;

public final class Reward {
    byte kind;
    byte itemIndex;
    int amount;
    public String description;

    public Reward(byte kind, byte itemIndex, int amount) {
        this.kind = kind;
        this.itemIndex = itemIndex;
        this.amount = amount;

        // For item rewards, itemIndex must be a valid index into ShopItem.names. Kinds outside
        // 0..3 leave description null.
        if (kind == 0) {
            this.description = new StringBuffer(String.valueOf(Strings.rewardPrefix())).append(amount).append(" item ")
                    .append(ShopItem.names[itemIndex]).append(".").toString();
        }
        if (kind == 1) {
            this.description = new StringBuffer(String.valueOf(Strings.rewardPrefix())).append(amount).append(Strings.coinUnit())
                    .append(".").toString();
        }
        if (kind == 2) {
            this.description = new StringBuffer(String.valueOf(Strings.rewardPrefix())).append(amount).append("XP.").toString();
        }

        if (kind == 3) {
            this.description = Strings.emptyRewardText();
        }
    }
}
