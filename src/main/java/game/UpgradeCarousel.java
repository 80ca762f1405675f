/*
 * Carousel for choosing among ten character classes. Icons slide until the selected one is
 * centred, and the stats of a usable class are shown under it. The static selection, baseLevel and
 * cost arrays are shared with the purchase actions, which read the chosen class and its price from
 * them. A class whose locked entry is 0 shows the lock image and price, and its centre command
 * starts a gold or gem purchase; any other class can be chosen. confirmSelection stores that
 * class's equipment group on the player and returns to the screen saved by show.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeCarousel extends Screen {

    public static UpgradeCarousel instance;

    private Screen screen;
    private static String[] labels;
    /**
     * Per class: baseA value, baseB value and tileData value; the last class uses 0 for the third.
     */
    private static int[][] stats;
    private static Image coinIcon;

    public static int selected;
    /**
     * Gap between neighbouring icons: on a 240-pixel screen it is 70.
     */
    private int spacing = GameCanvas.width / 2 - 50;
    private int[] positions; // X positions of icons
    private int centerX; // X the selected icon scrolls to
    private int count = 10; // number of classes
    public static int baseLevel;
    public static byte[] locked;
    public static int[] costsA;
    /**
     * Gem cost per class, where -1 means the class cannot be bought with gems.
     */
    public static int[] costsB;
    public static byte[] baseB;
    public static byte[] baseA;
    private ItemGroup[] items = new ItemGroup[10];

    private boolean dirty; // set once the selected icon is centered; shows the stat panel

    public UpgradeCarousel() {
        // baseA and baseB must already hold ten entries each, since cinitclone does not create
        // them.
        stats[0] = new int[] { baseA[0], baseB[0], GameEntity.tileData[0] };
        stats[1] = new int[] { baseA[1], baseB[1], GameEntity.tileData[1] };
        stats[2] = new int[] { baseA[2], baseB[2], GameEntity.tileData[2] };
        stats[3] = new int[] { baseA[3], baseB[3], GameEntity.tileData[3] };
        stats[4] = new int[] { baseA[4], baseB[4], GameEntity.tileData[4] };
        stats[5] = new int[] { baseA[5], baseB[5], GameEntity.tileData[5] };
        stats[6] = new int[] { baseA[6], baseB[6], GameEntity.tileData[6] };
        stats[7] = new int[] { baseA[7], baseB[7], GameEntity.tileData[7] };
        stats[8] = new int[] { baseA[8], baseB[8], GameEntity.tileData[8] };
        stats[9] = new int[] { baseA[9], baseB[9], 0 };
        rightCommand = new MenuItem(Strings.carouselBackText(), new CarouselBackAction(this));

        // Starting positions only; update slides them until the selected icon reaches centerX.
        int startX = (GameCanvas.width >> 1) - count * (24 + spacing) / 2;
        positions = new int[count];
        for (int i = 0; i < count; i++) {
            positions[i] = startX + i * spacing;
        }
        centerX = GameCanvas.width >> 1;
    }

    // Returns to the previous screen
    protected final void goBack() {
        screen.show();
    }

    /**
     * Unlocked purchase shows a gold-or-gem menu, or the gold prompt alone when no gem price
     * exists. Otherwise the centre key chooses the class.
     */
    public final void refreshAction() {
        if (locked[selected] == 0) {
            MenuItem actionA = new MenuItem(Strings.buyGoldText(), new BuyUpgradePromptAction(this));
            MenuItem actionB = new MenuItem(Strings.buyGemText(), new BuyCoinUpgradePromptAction(this));
            MenuItem menuAction = new MenuItem(Strings.selectText(), new ShowChoiceAction(this, actionA, actionB));

            if (costsB[selected] != -1) {
                centerCommand = menuAction;
            } else {
                centerCommand = actionA;
            }
        } else {
            centerCommand = new MenuItem(Strings.selectText(), new SelectClassAction(this));
        }
    }

    public final void show(Screen screen_) {
        screen = screen_;
        GameCanvas.overlays.removeAllElements();
        GameCanvas.infoBox.offset = 0;
        PlayerData pd = TerrainMidlet.player;
        // Each class gets a five-part group of class, part index and part value. The value is
        // taken from altSets when that class's costume flag is on, otherwise from sets.
        for (short class_ = 0; class_ < 10; class_++) {
            boolean extra = TerrainMidlet.costumeActive[class_];
            items[class_] = new ItemGroup(new short[][] { { class_, 0, extra ? pd.altSets[class_][0] : pd.sets[class_][0] },
                    { class_, 1, extra ? pd.altSets[class_][1] : pd.sets[class_][1] },
                    { class_, 2, extra ? pd.altSets[class_][2] : pd.sets[class_][2] },
                    { class_, 3, extra ? pd.altSets[class_][3] : pd.sets[class_][3] },
                    { class_, 4, extra ? pd.altSets[class_][4] : pd.sets[class_][4] } });
        }
        refreshAction();
        super.show();
    }

    public final void handleInput() {
        // After stepping back, the two icons before the new selection are placed one and two gaps
        // to its left. Wrapping from 0 to 9 thus brings 8 and 7 beside it instead of leaving them
        // across the screen.
        if (GameCanvas.keys[4]) {
            selected = prevIndex(selected);
            int num = prevIndex(selected);
            int num2 = prevIndex(num);
            positions[num] = positions[selected] - spacing;
            positions[num2] = positions[selected] - (spacing << 1);
            refreshAction();
        }

        if (GameCanvas.keys[6]) {
            selected = nextIndex(selected);
            int num = nextIndex(selected);
            int num2 = nextIndex(num);
            positions[num] = positions[selected] + spacing;
            positions[num2] = positions[selected] + (spacing << 1);
            refreshAction();
        }

        // A tap left of a 60-pixel centre strip steps back, a tap right of it steps forward, and a
        // tap inside it runs the centre command. refreshAction has always set that command once
        // show has run.
        if (GameCanvas.pointerReleased) {
            if (GameCanvas.isPointerIn(0, 0, GameCanvas.width / 2 - 30,
                    GameCanvas.height - Screen.commandBarHeight)) {
                selected = prevIndex(selected);
                int num = prevIndex(selected);
                int num2 = prevIndex(num);
                positions[num] = positions[selected] - spacing;
                positions[num2] = positions[selected] - (spacing << 1);
                refreshAction();
            }

            if (GameCanvas.isPointerIn(GameCanvas.width / 2 + 30, 0,
                    GameCanvas.width / 2 - 30,
                    GameCanvas.height - Screen.commandBarHeight)) {
                selected = nextIndex(selected);
                int num = nextIndex(selected);
                int num2 = nextIndex(num);
                positions[num] = positions[selected] + spacing;
                positions[num2] = positions[selected] + (spacing << 1);
                refreshAction();
            }

            if (GameCanvas.isPointerIn(GameCanvas.width / 2 - 30, 0, 60,
                    GameCanvas.height - Screen.commandBarHeight)) {
                centerCommand.action.perform();
            }
        }

        super.handleInput();
        // Clears the key flags here, since the branches above leave them set.
        Screen.resetKeys();
    }

    public final void update() {
        TitleScreen.update();
        dirty = false;
        // Subtraction binds before the shift, so the step is half the remaining distance and at
        // least 1. A gap of 70 closes in steps of 35, 17, 9, 4, 2, 1, 1, 1.
        int delta = Math.max(Math.abs(centerX - positions[selected] >> 1), 1);
        // All icons move together, so spacing is kept while the selected one slides to the centre.
        if (positions[selected] < centerX) {
            for (int i = 0; i < count; i++) {
                positions[i] += delta;
            }
        } else if (positions[selected] > centerX) {
            for (int i = 0; i < count; i++) {
                positions[i] -= delta;
            }
        } else {
            // Set only on the frame where the selected icon sits exactly at the centre.
            dirty = true;
        }
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);

        TitleScreen.render(g);

        int centerY = GameCanvas.height >> 1;
        Fonts.titleFont.drawString(g, BattleScreen2.characterNames[selected], GameCanvas.width / 2,
                centerY - 62, 2);

        int renderY = centerY - 11;

        for (int i = 0; i < count; i++) {
            items[i].draw(g, 0, 0, positions[i], renderY);
            if (locked[i] == 0) {
                // Anchor 17 combines top with horizontal centre, so the lock sits centred below
                // the icon.
                g.drawImage(coinIcon, positions[i], renderY + 5, 17);

                // Price of the selected entry
                if (selected == i) {
                    String cost = costsA[selected] + Strings.goldUnit();
                    String gem = costsB[selected] + Strings.gemUnit();
                    if (costsB[selected] == -1) {
                        gem = "";
                    }
                    Fonts.labelFont.drawString(g, cost + "-" + gem, positions[i], renderY + 30, 2);
                    // A class still showing its price never gets the stat panel.
                    dirty = false;
                }
            }
        }

        if (dirty) {
            centerY -= 4;

            int statsX = GameCanvas.width / 2 - 60;
            Fonts.labelFont.drawString(g, labels[0] + stats[selected][0], statsX, centerY + 20, 0);
            Fonts.labelFont.drawString(g, labels[1], statsX, centerY + 34, 0);
            Fonts.labelFont.drawString(g, labels[2], statsX, centerY + 48, 0);

            g.setColor(0x000000);
            g.fillRect(statsX + 70, centerY + 38, 50, 10);
            g.fillRect(statsX + 70, centerY + 52, 50, 10);

            g.setColor(0x4A4A4A);
            g.fillRect(statsX + 72, centerY + 40, 46, 6);
            g.fillRect(statsX + 72, centerY + 54, 46, 6);

            g.setColor(0xFF7600);
            // The second stat fills the 46-pixel bar at 35, and the third fills it at 100: a third
            // stat of 50 draws 23 pixels.
            g.fillRect(statsX + 72, centerY + 40, stats[selected][1] * 46 / 35, 6);
            g.fillRect(statsX + 72, centerY + 54, stats[selected][2] * 46 / 100, 6);
        }

        g.setColor(0xFFFFFF);
        super.paint(g);
    }

    /**
     * The target set depends on the costume flag of the player's current character, not on the
     * class shown; the previous screen is then shown again.
     */
    public final void confirmSelection() {
        if (!TerrainMidlet.costumeActive[TerrainMidlet.player.characterIndex]) {
            TerrainMidlet.player.equipSet = items[selected];
        } else {
            TerrainMidlet.player.costumeSet = items[selected];
        }
        screen.show();
    }

    /**
     * Wraps past the last class to 0; prevIndex below wraps from 0 to the last class.
     */
    private int nextIndex(int index) {
        if (index + 1 > count - 1) {
            return 0;
        }
        return index + 1;
    }

    private int prevIndex(int index) {
        if (index - 1 < 0) {
            return count - 1;
        }
        return index - 1;
    }

    public static void clears() {
        instance = null;
        labels = null;
        stats = null;
        coinIcon = null;
        selected = 0;
        baseLevel = 0;
        locked = null;
        costsA = null;
        costsB = null;
        baseB = null;
        baseA = null;
    }

    static {
        Static.regClass(49);
        cinitclone();
    }

    /**
     * Sets the default state: class 2 selected, baseLevel 3, and zero-filled lock and cost arrays.
     * The stat labels are padded with spaces so the values drawn after them line up.
     */
    public static void cinitclone() {
        labels = new String[] {
                Strings.firstStatLabel() + "          ",
                Strings.secondStatLabel() + "   ",
                Strings.thirdStatLabel() + "  "
        };
        stats = new int[10][];
        selected = 2;
        baseLevel = 3;
        locked = new byte[10];
        costsA = new int[10];
        costsB = new int[10];
        coinIcon = BattleScreen.lockImage;
    }

}
