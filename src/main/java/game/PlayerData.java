/*
 * Holds one player's profile, currencies and outfit as public fields that other classes read and
 * write. Part ids are kept per class in sets (equipment) and altSets (costume), 10 rows of 5
 * slots. updateStats and applyAltStats turn the row for the current characterIndex into an
 * ItemGroup, so characterIndex must be set first and lie in 0..9. refreshAppearance needs equipSet
 * built already and only fills its empty slots.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * A player as the server describes him: the local player (TerrainMidlet.player),
 * a room slot (BattleScreen2.slots) or an entry of a player list
 * (ItemMenu). Filled by NetworkReader from the server's replies.
 */
public final class PlayerData {
    /** Number of character classes. */
    public static final int CLASS_COUNT = 10;

    /** Id of the costume the local player wears (slot 1 of his costume set). */
    public static short wornCostumeId;

    public int dbId = -1;

    public String name;

    public boolean isReady;

    public boolean isObserver;

    /** Character class. */
    public byte characterIndex;

    public byte teamId;

    public int level;

    public int levelBonus;

    public int bonusPercent;

    public int expPercent;

    public int rank;

    public int score;

    public int wins;

    public int losses;

    public int hp;

    public int money;

    public int coin;

    public int gold;

    public int gems;

    public int clanId;

    public int levelIcon;

    public int iconId = -1;

    public int sessionId;

    public int spriteId;

    public int currentItemId;

    public int selectedCategory;

    public int unreadMessages;

    public int progress;

    public Image icon;

    public Image avatar;

    public Image clanIcon;

    public Image faceImage;

    public String subtitle;

    public String statusLine1;

    public String statusLine2;

    /** Part type ids per class, slots 0..4: the equipment and the costume. */
    public short[][] sets = new short[CLASS_COUNT][5];

    /**
     * Same 10 x 5 shape as sets; applyAltStats builds costumeSet from it.
     */
    public short[][] altSets = new short[CLASS_COUNT][5];

    /** The parts built from sets (equipment) and altSets (costume) of the current class. */
    public ItemGroup equipSet;

    public ItemGroup costumeSet;

    public int[] baseStats = new int[5];

    public int[] totalBonus = new int[5];

    public int[] fixedDiff = new int[5];

    public int[] fixedDiffSign = new int[5];

    public int[] percentDiff = new int[5];

    public int[] percentDiffSign = new int[5];

    static {
        Static.regClass(61);
        cinitclone();
    }

    /** Clears the part ids of every class and the stats. */
    public final void initDefaults() {
        // New arrays are allocated rather than cleared in place, so anyone still holding the old
        // arrays keeps the old ids.
        sets = new short[CLASS_COUNT][5];
        altSets = new short[CLASS_COUNT][5];
        baseStats = new int[5];
        // equipSet and costumeSet are not rebuilt here; updateStats and applyAltStats do that
        // afterwards.
        resetTotals();
    }

    /** Builds equipSet from the current class's part ids. */
    public final void updateStats() {
        equipSet = buildGroup(sets);
    }

    /** Builds costumeSet from the current class's costume part ids. */
    public final void applyAltStats() {
        costumeSet = buildGroup(altSets);
    }

    /**
     * Rebuilds the outfit after a part changed: a slot with no part gets the catalog part of its
     * id, and the parts worn keep their ids and stats (EquipPanel tells a worn part by its id and
     * adds up their stats; rebuilding every slot lost both).
     */
    public final void refreshAppearance() {
        // The whole row is built, but only slots that are still null take the new part. For
        // example, if only parts[2] is null, only parts[2] changes, and the other four keep their
        // objects.
        ItemGroup built = buildGroup(sets);
        for (int i = 0; i < 5; i++) {
            // equipSet must already exist (updateStats ran), or this throws NullPointerException.
            if (equipSet.parts[i] == null) {
                equipSet.parts[i] = built.parts[i];
            }
        }
    }

    public final void resetTotals() {
        totalBonus = new int[5];
    }

    private ItemGroup buildGroup(short[][] ids) {
        // characterIndex picks the row; a value outside 0..9 throws
        // ArrayIndexOutOfBoundsException.
        short[] row = ids[characterIndex];
        short[][] slots = new short[5][];
        for (int i = 0; i < 5; i++) {
            // Each slot becomes the triple {class, slot index, part id}. For example, class 3 with
            // row {7, 0, 0, 0, 0} gives slot 0 = {3, 0, 7}.
            slots[i] = new short[] { characterIndex, (short) i, row[i] };
        }
        return new ItemGroup(slots);
    }

    public static void cinitclone() {
    }

    // Resets the static state of this class.
    public static void clears() {
        // Only the static costume id is reset; PlayerData instances are left as they are.
        wornCostumeId = 0;
    }
}
