/*
 * Shows game items on a screen in one of two layouts, fixed by the constructor's mode: mode 0 is a
 * scrollable list of rows with icon, name, level, info and price, and mode 1 is one item's detail
 * page with stats, a level progress bar and countdowns for its effects. setItems fills the list
 * and asks Network for every item's image, and show installs the soft-key commands and, in detail
 * mode, starts the effect timers. handleInput turns keys, drags and taps into a selection and a
 * scroll target, update eases the drawn scroll offset toward that target each frame, and paint
 * draws everything shifted by that offset. Text wider than the screen slides back and forth
 * through stepScroll.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen4 extends Screen {
    public static ItemListScreen4 instance;
    public static ItemListScreen4 altInstance;
    /**
     * Rows shown in mode 0; every element is cast to ItemInfo when read.
     */
    Vector items = new Vector();
    /**
     * Row highlighted in mode 0, kept inside 0..items.size()-1 by handleInput whenever the list is
     * not empty.
     */
    public int selectedIndex;
    /**
     * Scroll position that input asks for; scrollOffset is the position actually drawn and moves
     * toward this one in updateScroll.
     */
    private int scrollTarget;
    private int scrollOffset;
    /**
     * Holds only the low four bits left over after each easing step, as a carry for the next
     * frame.
     */
    private int scrollVelocity;
    private int scrollDelta;
    /**
     * Largest allowed scroll target in pixels. setItems may leave it negative for a short list,
     * and every clamp tests it before 0, so the target then ends at 0.
     */
    private int scrollLimit;
    /**
     * 0 draws and drives the list, 1 the detail page of detailItem; any other value skips both
     * branches of paint and handleInput.
     */
    private int mode;
    public ItemInfo detailItem;
    public static boolean fromMenu;
    public static boolean returnedFromGame;
    /**
     * These three arrays run parallel to detailItem's effects and are allocated in show, so in
     * mode 1 show must run before paint.
     */
    private long[] endTimes;
    private long[] nowStamps;
    private String[] timeLeftTexts;
    /**
     * Separate marquee state for the detail name, the selected row's name and info, and the detail
     * type line, so each slides on its own.
     */
    private Displacement detailNameScroll = new Displacement(0, 1);
    private Displacement itemNameScroll = new Displacement(0, 1);
    private Displacement itemInfoScroll = new Displacement(0, 1);
    private Displacement detailInfoScroll = new Displacement(0, 1);
    public byte category;
    /**
     * Scroll offset captured at the first frame of a drag; scrollSaved marks that it has been
     * taken and is cleared on release.
     */
    private int savedScroll = 0;
    private boolean scrollSaved = false;

    static {
        Static.regClass(55);
        cinitclone();
    }

    // Moves the marquee offset back and forth for text wider than the screen.
    private static Displacement stepScroll(Displacement scroll, int limit) {
        scroll.offset += scroll.step;
        // Moving left, the step flips once the text has slid past limit, so the text's right end
        // comes into view. Moving right, it flips past 5. With limit 10 the offset runs down to
        // -11 and back up to 6, over and over.
        if (scroll.step == -1 && Math.abs(scroll.offset) > limit) {
            scroll.step = -scroll.step;
        }
        if (scroll.step == 1 && scroll.offset > 5) {
            scroll.step = -scroll.step;
        }
        return scroll;
    }

    public final void updateScroll() {
        if (this.scrollOffset != this.scrollTarget) {
            // Eases scrollOffset toward scrollTarget by about a quarter of the gap per frame. From
            // 0 to 100: velocity gets 400 and the offset grows by 25, leaving 0 over. Next the gap
            // is 75, velocity gets 300, the offset grows by 18 and 12 carries over.
            this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollOffset += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }
    }

    /**
     * The mode never changes afterward. Mode 0 needs setItems and mode 1 needs detailItem set
     * before show and paint.
     */
    public ItemListScreen4(int mode) {
        this.mode = mode;
    }

    /**
     * Replaces the list; selection and scroll target are reset in show, not here.
     */
    public final void setItems(byte category, Vector items) {
        this.items = items;
        this.category = category;
        int index = 0;

        while (index < this.items.size()) {
            Network.getInstance().requestImage(((ItemInfo) this.items.elementAt(index)).id);
            ++index;
        }

        // Rows are 50 px tall, so the limit is the list height minus the visible area. Example: 10
        // items, height 320, lineHeight 20, command bar 30 give 500 - 258 = 242.
        this.scrollLimit = this.items.size() * 50
                - (GameCanvas.height - (Screen.lineHeight + Screen.commandBarHeight) - 12);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Sprites.drawBackground(g);
        TitleScreen.render(g);
        if (this.mode == 0) {
            Fonts.title.drawString(g, Strings.listTitle(), GameCanvas.width / 2, 3, 3);
            // Shifts drawing below the title, then up by the scroll offset, so row i lands at i *
            // 50 in translated space.
            g.translate(0, Screen.lineHeight + 5);
            g.translate(0, -this.scrollOffset);
            int rowY = 0;
            int i = 0;

            while (i < this.items.size()) {
                // The clip starts at y = scrollOffset in translated space, which stays at the same
                // screen height below the title, so rows scrolled above it are hidden under the
                // title.
                g.setClip(0, this.scrollOffset, GameCanvas.width,
                        GameCanvas.height - 2 * Screen.lineHeight - 5 + this.scrollOffset);
                if (i == this.selectedIndex) {
                    g.setColor(16765440);
                    g.fillRect(0, rowY, GameCanvas.width, 49);
                }

                ItemInfo entry;
                if ((entry = (ItemInfo) this.items.elementAt(i)).icon != null) {
                    g.drawImage(entry.icon, 4, rowY + 1, 0);
                }

                int nameShift = 0;
                int nameWidth = Fonts.small.getWidth(entry.name);
                int infoShift = 0;
                int infoWidth = Fonts.small.getWidth((new StringBuffer(String.valueOf(Strings.infoLabel())))
                        .append(": ").append(entry.infoValue).toString());
                // Only the selected row slides its over-wide name and info; handleInput zeroes
                // both offsets when the selection moves, so a new row starts unshifted.
                if (i == this.selectedIndex) {
                    if (nameWidth > GameCanvas.width - 30) {
                        stepScroll(this.itemNameScroll,
                                nameWidth - (GameCanvas.width - 30));
                    }

                    nameShift = this.itemNameScroll.offset;
                    if (infoWidth > GameCanvas.width - 20) {
                        stepScroll(this.itemInfoScroll, infoWidth
                                - (GameCanvas.width - 20));
                    }

                    infoShift = this.itemInfoScroll.offset;
                }

                String itemName = entry.name;
                String levelText = (new StringBuffer("Level: ")).append(entry.level)
                        .append("+").append(entry.levelPercent).append("%").toString();
                String itemInfo = (new StringBuffer(String.valueOf(Strings.infoLabel())))
                        .append(": ").append(entry.infoValue).toString();
                // Clip starts at x = 20 so a name sliding left is cut off there instead of running
                // over the icon column.
                g.setClip(
                        20,
                        this.scrollOffset,
                        GameCanvas.width,
                        GameCanvas.height - 2 * Screen.lineHeight - 5 + this.scrollOffset);
                Fonts.bold.drawString(g, itemName, 20 + nameShift, rowY, 0);
                g.setClip(
                        5,
                        this.scrollOffset,
                        GameCanvas.width,
                        GameCanvas.height - 2 * Screen.lineHeight - 5 + this.scrollOffset);
                Fonts.small.drawString(g, levelText, 5 + 2, rowY + 34, 0);
                g.setClip(0, this.scrollOffset, GameCanvas.width,
                        GameCanvas.height - 2 * Screen.lineHeight - 5 + this.scrollOffset);
                Fonts.small.drawString(g, itemInfo, 5 + 2 + infoShift, rowY + 17, 0);
                g.drawImage(Screen.priceIcon, GameCanvas.width - 25, rowY + 16, 0);
                // The price is right-aligned just left of the price icon drawn at width - 25.
                Fonts.bold.drawString(g, String.valueOf(entry.price), GameCanvas.width - 30,
                        rowY + 17, 1);
                rowY += 50;
                ++i;
            }
        }

        if (this.mode == 1) {
            // The detail page has no title offset; only the scroll offset is applied.
            g.translate(0, -this.scrollOffset);
            int nameWidth = Fonts.small.getWidth(this.detailItem.name);
            int typeWidth = Fonts.small.getWidth((new StringBuffer("( "))
                    .append(this.detailItem.typeName).append(" )").toString());
            if (nameWidth > GameCanvas.width - 20) {
                stepScroll(this.detailNameScroll, nameWidth - (GameCanvas.width - 40));
            }

            if (typeWidth > GameCanvas.width - 20) {
                stepScroll(this.detailInfoScroll, typeWidth - (GameCanvas.width - 40));
            }

            int nameShift = this.detailNameScroll.offset;
            int typeShift = this.detailInfoScroll.offset;
            // Over-wide text is drawn left-aligned at x = 20 plus its marquee shift; text that
            // fits is centered.
            if (nameWidth > GameCanvas.width - 20) {
                Fonts.bold.drawString(g, this.detailItem.name, 20 + nameShift, 15, 0);
            } else {
                Fonts.bold.drawString(g, this.detailItem.name, GameCanvas.width / 2 + 5, 15, 3);
            }

            if (typeWidth > GameCanvas.width - 20) {
                Fonts.bold.drawString(g, (new StringBuffer("( ")).append(
                        this.detailItem.typeName).append(" )").toString(),
                        20 + typeShift, 35, 0);
            } else {
                Fonts.bold.drawString(g, (new StringBuffer("( ")).append(
                        this.detailItem.typeName).append(" )").toString(),
                        GameCanvas.width / 2, 35, 3);
            }

            if (this.detailItem.icon != null) {
                int boldNameWidth = Fonts.bold.getWidth(this.detailItem.name);
                if (nameWidth > GameCanvas.width - 20) {
                    g.drawImage(this.detailItem.icon, 5 + nameShift, 17, 0);
                } else {
                    // Puts the icon about 10 px left of the centered name, using the name's
                    // bold-font width.
                    g.drawImage(this.detailItem.icon, GameCanvas.width / 2 - boldNameWidth / 2
                            - 10, 17, 0);
                }
            }

            g.drawImage(Screen.priceIcon, GameCanvas.width / 2 - 20, 55, 0);
            Fonts.bold.drawString(g, String.valueOf(this.detailItem.price),
                    GameCanvas.width / 2 + 2, 56, 0);
            String statText = (new StringBuffer(String.valueOf(Strings.statLabel()))).append(
                    ": ").append(this.detailItem.statValue).append("/").append(
                    this.detailItem.statMax).toString();
            String rangeText = (new StringBuffer(String.valueOf(Strings.rangeLabel())))
                    .append(": ").append(this.detailItem.rangeMin).append(
                            Strings.rangeMinUnit()).append(" - ").append(
                            this.detailItem.rangeMax).append(Strings.rangeMaxUnit())
                    .toString();
            String levelText = (new StringBuffer("Level: ")).append(
                    this.detailItem.level).append("+").append(
                    this.detailItem.levelPercent).append("%").toString();
            String extraText = (new StringBuffer(String.valueOf(Strings.extraLabel())))
                    .append(": ").append(this.detailItem.extraInfo).toString();
            Fonts.small.drawString(g, statText, GameCanvas.width / 2, 75, 3);
            Fonts.small.drawString(g, rangeText, GameCanvas.width / 2, 90, 3);
            Fonts.small.drawString(g, levelText, GameCanvas.width / 2, 105, 3);
            // Level progress bar.
            g.setColor(1521982);
            g.fillRect(GameCanvas.width / 2 - 54, 120, 110, 17);
            g.setColor(2378093);
            g.fillRect(GameCanvas.width / 2 - 54 + 1, 121, 108, 15);
            // Scales the percent to the 108 px inner bar, so 50 gives 54 px and 100 fills it.
            int barWidth = this.detailItem.levelPercent * 108 / 100;
            g.setColor(16767817);
            g.fillRect(GameCanvas.width / 2 - 54 + 1, 121, barWidth, 15);
            Fonts.bold.drawString(g, (new StringBuffer(String.valueOf(
                    this.detailItem.experience))).append("/").append(
                    this.detailItem.experienceMax).toString(),
                    GameCanvas.width / 2 - 54 + 55, 120, 2);
            Fonts.small.drawString(g, extraText, GameCanvas.width / 2, 140, 3);
            // An item with no effects shows the wrapped no-effects text instead of countdowns.
            if (this.detailItem.effectNames.length == 0) {
                String noEffects = Strings.noEffectsText();
                String[] lines = Fonts.small.wrap(noEffects, GameCanvas.width - 50);
                int line = 0;

                for (; line < lines.length; ++line) {
                    Fonts.bold.drawString(g, lines[line], GameCanvas.width / 2, 185 + line
                            * 15, 3);
                }
            } else {
                int effect = 0;
                int[] remaining = new int[this.detailItem.effectNames.length];

                for (; effect < this.detailItem.effectNames.length; ++effect) {
                    // An end time of 0 means the countdown is finished or was never started, and
                    // the last text stays in timeLeftTexts.
                    if (this.endTimes[effect] != 0L) {
                        this.nowStamps[effect] = System.currentTimeMillis()
                                / 1000L;
                        // Once the current second passes the end time, both stamps are zeroed, so
                        // the difference below is 0 and the text is formatted from 0 seconds.
                        if (this.nowStamps[effect] > this.endTimes[effect]) {
                            this.endTimes[effect] = 0L;
                            this.nowStamps[effect] = 0L;
                        }

                        // The difference is now minus end, negative while running, so subtracting
                        // it from the zeroed slot gives the seconds left. With now 1000 and end
                        // 1090 that is 90.
                        long difference = this.nowStamps[effect]
                                - this.endTimes[effect];
                        remaining[effect] = (int) (remaining[effect] - difference);
                        this.timeLeftTexts[effect] = GameMath.formatDuration(remaining[effect], true);
                    }

                    Fonts.bold.drawString(g, this.detailItem.effectNames[effect], GameCanvas.width / 2,
                            165 + effect * 30, 3);
                    Fonts.small.drawString(g, (new StringBuffer(String.valueOf(Strings
                            .timeLeftLabel()))).append(": ").append(
                            this.timeLeftTexts[effect]).toString(), GameCanvas.width / 2,
                            180 + effect * 30, 3);
                }
            }
        }

        // Undoes every translation so the base class paints the command bar in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        super.paint(g);
    }

    public final void show(Screen previous) {
        super.show(previous);
        // The list gets select, back and menu commands. handleInput fires the center command, or
        // the left one when there is none, when the already-selected row is tapped.
        if (this.mode == 0) {
            centerCommand = new MenuItem(Strings.selectLabel(), new ItemConfirmAction(this));
            rightCommand = new MenuItem(Strings.backLabel(), new MenuAction2(this));
            leftCommand = new MenuItem("Menu", new SelectMenu(this));
        }

        if (this.mode == 1) {
            Network.getInstance().requestImage(this.detailItem.id);
            leftCommand = new MenuItem("Menu", new MainMenu(this));
            rightCommand = new MenuItem(Strings.backLabel(), new ResumeAction(this));
        }

        // Each effect ends at the current second plus its duration, so reopening the page restarts
        // all countdowns.
        if (this.mode == 1) {
            this.nowStamps = new long[this.detailItem.effectDurations.length];
            this.endTimes = new long[this.detailItem.effectDurations.length];
            this.timeLeftTexts = new String[this.detailItem.effectDurations.length];
            int index = 0;

            for (; index < this.detailItem.effectDurations.length; ++index) {
                this.nowStamps[index] = System.currentTimeMillis();
                this.endTimes[index] = System.currentTimeMillis() / 1000L
                        + this.detailItem.effectDurations[index];
            }

            // Content runs to 165 + 30 per effect. Example: 3 effects, height 320, command bar 30
            // give 255 - 265 = -10, which is clamped to 0.
            this.scrollLimit = 165 + this.detailItem.effectNames.length * 30
                    - (GameCanvas.height - Screen.commandBarHeight - 25);
            if (this.scrollLimit < 0) {
                this.scrollLimit = 0;
            }
        } else {
            // Reopening the list always starts at the first row; scrollOffset is left to ease back
            // to the new target.
            this.selectedIndex = 0;
            this.scrollTarget = 0;
        }
    }

    public final void handleInput() {
        super.handleInput();
        if (this.mode == 1) {
            // These arrays are only read here, so holding the key moves the target 20 px on every
            // call, clamped to 0..scrollLimit.
            if (GameCanvas.keyHeld[8]) {
                this.scrollTarget += 20;
                if (this.scrollTarget > this.scrollLimit) {
                    this.scrollTarget = this.scrollLimit;
                }
            }

            if (GameCanvas.keyHeld[2]) {
                this.scrollTarget -= 20;
                if (this.scrollTarget < 0) {
                    this.scrollTarget = 0;
                }
            }

            if (GameCanvas.pointerDragging) {
                if (!this.scrollSaved) {
                    this.savedScroll = this.scrollOffset;
                    this.scrollSaved = true;
                }

                // Moving the pointer up by 30 px from the press point scrolls the content 30 px
                // past where the drag began.
                this.scrollTarget = this.savedScroll
                        + (GameCanvas.pressY - GameCanvas.pointerY);
                if (this.scrollTarget < 0) {
                    this.scrollTarget = 0;
                }

                if (this.scrollTarget > this.scrollLimit) {
                    this.scrollTarget = this.scrollLimit;
                }
            }

            if (GameCanvas.pointerReleased) {
                this.scrollSaved = false;
            }
        }

        if (this.mode == 0) {
            if (this.items.size() <= 0) {
                return;
            }

            boolean moved = false;
            // The key flag is cleared on reading, so one press moves the selection by one row;
            // both directions wrap at the ends.
            if (GameCanvas.keys[8]) {
                GameCanvas.keys[8] = false;
                ++this.selectedIndex;
                if (this.selectedIndex == this.items.size()) {
                    this.selectedIndex = 0;
                }

                moved = true;
                this.itemNameScroll.offset = 0;
                this.itemInfoScroll.offset = 0;
            } else if (GameCanvas.keys[2]) {
                GameCanvas.keys[2] = false;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }

                moved = true;
                this.itemNameScroll.offset = 0;
                this.itemInfoScroll.offset = 0;
            }

            if (moved) {
                // Places the selected row near the bottom of the visible area. Example: index 6,
                // height 320, lineHeight 20 give 300 - 280 = 20.
                this.scrollTarget = this.selectedIndex * 50
                        - (GameCanvas.height - 2 * Screen.lineHeight);
                if (this.scrollTarget > this.scrollLimit) {
                    this.scrollTarget = this.scrollLimit;
                }

                if (this.scrollTarget < 0) {
                    this.scrollTarget = 0;
                }

                // Landing on the first or last row, which is where a wrap lands, jumps the offset
                // at once instead of easing across the whole list.
                if (this.selectedIndex == this.items.size() - 1
                        || this.selectedIndex == 0) {
                    this.scrollOffset = this.scrollTarget;
                }
            }

            if (GameCanvas.pointerDragging) {
                if (!this.scrollSaved) {
                    this.savedScroll = this.scrollOffset;
                    this.scrollSaved = true;
                }

                this.scrollTarget = this.savedScroll + (GameCanvas.pressY - GameCanvas.pointerY);
                if (this.scrollTarget > this.scrollLimit) {
                    this.scrollTarget = this.scrollLimit;
                }

                if (this.scrollTarget < 0) {
                    this.scrollTarget = 0;
                }

            }

            // A release within 10 px of the press inside the list area counts as a tap; a longer
            // move was only a drag.
            if (GameCanvas.pointerReleased) {
                this.scrollSaved = false;
                int dragDistance = GameCanvas.pressY - GameCanvas.pointerY;
                if (GameCanvas.isPointerIn(0, Screen.lineHeight, GameCanvas.width,
                        GameCanvas.height - 2 * Screen.lineHeight) && Math.abs(dragDistance) < 10) {
                    int top = Screen.lineHeight;
                    // Maps the tap to a row in content space. Example: target 100, pointerY 145,
                    // lineHeight 20 give 225 / 50 = row 4.
                    int tappedIndex = (this.scrollTarget + GameCanvas.pointerY - top) / 50;
                    // Tapping the selected row triggers its command.
                    if (tappedIndex == this.selectedIndex) {
                        if (centerCommand != null) {
                            centerCommand.action.perform();
                        } else if (leftCommand != null) {
                            leftCommand.action.perform();
                        }
                    }

                    // A tap below the last row selects the last row, and one above the first
                    // selects row 0.
                    this.selectedIndex = tappedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }

                    if (this.selectedIndex >= this.items.size()) {
                        this.selectedIndex = this.items.size() - 1;
                    }
                }

            }
        }
    }

    /**
     * Runs once per frame: advances the shared title animation and eases the scroll offset.
     */
    public final void update() {
        TitleScreen.update();
        this.updateScroll();
    }

    /**
     * Empty body; the static initializer calls it once after registering the class.
     */
    public static void cinitclone() {
    }

    // Resets the static state of this class.
    public static void clears() {
        instance = null;
        altInstance = null;
        fromMenu = false;
        returnedFromGame = false;
    }
}
