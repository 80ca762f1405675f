/*
 * Shows one mission entry at a time as a scrollable page with its description, level requirement
 * and rewards. Left and right keys cycle through entries, while holding up/down or dragging with
 * the pointer moves a target offset that smoothScroll eases toward. updateScrollLimit runs that
 * easing and recomputes the limit, paint draws at the eased offset, and rebuildCommands resets the
 * soft keys whenever the selection changes.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu extends BaseScreen {

    /**
     * Offset the view is moving toward, kept within 0..scrollLimit.
     */
    private int scrollTarget;

    private int scrollOffset;

    /**
     * Carries the fractional part of the easing between frames, kept in 0..15 after each step.
     */
    private int scrollVelocity;

    private int scrollDelta;
    private int scrollLimit;
    public Vector items = new Vector();
    public BaseScreen parentScreen;
    public int selectedIndex = 0;

    /**
     * Offset at the moment the pointer went down, the base from which the drag distance is
     * measured.
     */
    private int savedOffset = 0;

    private boolean offsetSaved = false;
    public static ScrollMenu instance;

    static {
        Static.regClass(17);
        cinitclone();
    }

    public void addItem(MissionEntry item) {
        items.addElement(item);
    }

    /**
     * Stores the screen to return to, builds the soft keys for the current entry and enters this
     * screen; items must hold at least one entry first.
     */
    public void getParent(BaseScreen parent) {
        parentScreen = parent;
        rebuildCommands();
        super.onEnter();
    }

    // eases the scroll offset towards the target
    public void smoothScroll() {
        if (scrollOffset != scrollTarget) {
            // Adds four times the remaining distance, in sixteenths of a pixel, to the carry and
            // moves by the whole pixels. Example: offset 0, target 20: velocity 80 moves 5 to 5,
            // carry 0; next delta 60 moves 3 to 8, carry 12. Each frame covers about a quarter of
            // what remains.
            scrollDelta = scrollTarget - scrollOffset << 2;
            scrollVelocity += scrollDelta;
            scrollOffset += scrollVelocity >> 4;
            scrollVelocity &= 0xf;
        }
    }

    public void update() {
        super.update();
        // Left and right wrap around: from the first entry left goes to the last, and from the
        // last right goes to the first.
        if (GameCanvas.keyPressed[4]) {
            GameCanvas.keyPressed[4] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            rebuildCommands();
        }
        if (GameCanvas.keyPressed[6]) {
            GameCanvas.keyPressed[6] = false;
            selectedIndex++;
            if (selectedIndex > items.size() - 1) {
                selectedIndex = 0;
            }
            rebuildCommands();
        }
        // While held, up/down shift the target 20 pixels per frame, clamped to 0 and scrollLimit.
        if (GameCanvas.keyHeld[8]) {
            scrollTarget += 20;
            new StringBuffer("[ej] cmyLim= ").append(scrollLimit);
            if (scrollTarget > scrollLimit) {
                scrollTarget = scrollLimit;
            }
        }
        if (GameCanvas.keyHeld[2]) {
            scrollTarget -= 20;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
        if (GameCanvas.pointerDown) {
            if (!offsetSaved) {
                savedOffset = scrollOffset;
                offsetSaved = true;
            }
            // Dragging up makes pointerY smaller and scrolls down. Example: saved offset 40, press
            // at y 200, pointer now at 150 gives target 90 before clamping.
            scrollTarget = savedOffset + (GameCanvas.pointerPressY - GameCanvas.pointerY);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > scrollLimit) {
                scrollTarget = scrollLimit;
            }
        } else {
            offsetSaved = false;
        }
    }

    /**
     * The center command appears only for a claimable entry, so it must be rebuilt after each
     * selection change; back and the mission list are always present.
     */
    public void rebuildCommands() {
        rightCommand = new MenuItem(Strings.backText(), new ScrollMenuBackAction(this));
        leftCommand = new MenuItem("Menu", new ShowTeamAction(this));
        if (((MissionEntry) items.elementAt(selectedIndex)).claimable) {
            centerCommand = new MenuItem(Strings.receiveText(), new ItemInfoAction(this));
        } else {
            centerCommand = null;
        }
    }

    public void paint(Graphics g) {
        g = g;
        Hud.paintBackground(g);
        // Shifts everything drawn below by the eased offset, so the whole page scrolls together.
        g.translate(0, -scrollOffset);
        MissionEntry event = (MissionEntry) items.elementAt(selectedIndex);
        Fonts.title.drawString(g, Strings.missionTitleText(), GameCanvas.width / 2, 5, 3);
        if (event.titleItem != null) {
            Fonts.regular.drawString(g, event.titleItem.name, GameCanvas.width / 2, 30, 3);
            event.titleItem.paint(g, GameCanvas.width / 2 + Fonts.regular.getWidth(event.titleItem.name) / 2 + 10, 30);
        }
        // Description lines start at y 50 and are 18 pixels apart; the later rows are placed
        // relative to descriptionHeight.
        for (int i = 0; i < event.descriptionLines.length; i++) {
            Fonts.body.drawString(g, event.descriptionLines[i], GameCanvas.width / 2, 50 + i * 18, 3);
        }
        Fonts.body.drawString(g, new StringBuffer().append(Strings.levelText()).append(": ").append(TerrainMidlet.currentUser.level).append("/").append(event.requiredLevel).toString(), GameCanvas.width / 2, event.descriptionHeight + 53, 3);
        event.rewardItem.paint(g, GameCanvas.width / 2 - 70 - 8, event.descriptionHeight + 78 - 8);
        Fonts.regular.drawString(g, new StringBuffer().append("1x ").append(event.rewardItem.name).toString(), GameCanvas.width / 2 - 55, event.descriptionHeight + 71, 0);
        Fonts.regular.drawString(g, event.completed ? "1/1" : "0/1", GameCanvas.width / 2 + 70, event.descriptionHeight + 71, 3);
        // rewardNames and rewardAmounts are read at every index of rewardIcons, so they need at
        // least as many entries; a null icon skips only the image.
        for (int i = 0; i < event.rewardIcons.length; i++) {
            if (event.rewardIcons[i] != null) {
                g.drawImage(event.rewardIcons[i], GameCanvas.width / 2 - 70, event.descriptionHeight + 97 + i * 18, 3);
            }
            Fonts.regular.drawString(g, event.rewardNames[i], GameCanvas.width / 2 - 55, event.descriptionHeight + 89 + i * 18, 0);
            Fonts.regular.drawString(g, event.rewardAmounts[i], GameCanvas.width / 2 + 70, event.descriptionHeight + 89 + i * 18, 3);
        }
        super.paint(g);
    }

    /**
     * Called once per frame to advance the easing and recompute the scroll range. Example: 5
     * entries on a 320-pixel screen with a 30-pixel command bar give 150 + 105 - 265 = -10,
     * clamped to 0, so no scrolling.
     */
    public void updateScrollLimit() {
        smoothScroll();
        items.elementAt(selectedIndex);
        scrollLimit = items.size() * 30 + 105 - (GameCanvas.height - BaseScreen.commandBarHeight - 25);
        if (scrollLimit < 0) {
            scrollLimit = 0;
        }
    }

    public MissionEntry getItem(int index) {
        return (MissionEntry) items.elementAt(index);
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
