/*
 * Holds one wheel prize and builds its display text once in the constructor, by kind: 0 item, 1
 * money, 2 XP, 3 nothing.
 */
package game2;

public final class Reward
{
    public Reward(final byte kind, final byte index, final int amount) {
        this.kind = kind;
        this.index = index;
        this.amount = amount;
        // A kind outside 0 to 3 matches no branch and leaves description null.
        if (kind == 0) {
            // index must be a valid position in ShopItem.names, or this throws.
            this.description  = Strings.rewardPrefix() + amount + " item " + ShopItem.names[index] + ".";
        }
        if (kind == 1) {
            this.description  = Strings.rewardPrefix() + amount + Strings.moneyUnit()+ ".";
        }
        if (kind == 2) {
            this.description  = Strings.rewardPrefix() + amount + "XP" + ".";
        }
        if (kind == 3) {
            this.description  = Strings.noRewardText();
        }
    }
    byte kind;
    byte index;
    public String description;
    int amount;
}
