/*
 * Shows the mission list with a progress bar and a status icon per row. The player moves the
 * selection with keys, scrolls by dragging and claims a mission. setMissions fills the list and
 * derives the row height, the scroll limit and the center command. handleInput changes selected
 * and scrollTarget, update moves scrollPos toward the target, and paint draws the rows offset by
 * scrollPos. The center command is rebuilt whenever the selection or the list changes.
 */
package game;

import game.coreLG.GameCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * List of missions, one row of itemHeight pixels each. scrollPos eases toward scrollTarget every
 * update, and both are clamped to 0..scrollLimit.
 */
public final class MissionMenu extends Screen {
    public static MissionMenu instance;

    /**
     * Index into missions; getSelected needs the list to be non-empty.
     */
    private int selected;
    private int scrollStep;
    private int scrollTarget;
    private int scrollPos;
    private int scrollLimit;
    /**
     * Stays 0 until setMissions sets it to 65, so setMissions must run before rows are scrolled or
     * tapped.
     */
    private int itemHeight;
    private boolean dragging;
    private int dragStart;
    /**
     * Holds scrollPos from when a drag began; the drag offset is applied to it.
     */
    private int savedScroll = 0;

    private Vector missions = new Vector();

    static {
        Static.regClass(38);
        cinitclone();
    }

    public MissionMenu() {
        dragging = false;
        this.rightCommand = new MenuItem(Strings.closeText(), new MenuCloseAction(this));
    }

    public final Mission getSelected() {
        return (Mission)this.missions.elementAt(this.selected);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Sprites.drawBackground(g);
        TitleScreen.render(g);
        for (int i = 0; i <= GameCanvas.width; i += 32)
            g.drawImage(BattleScreen2.groundTile, i, GameCanvas.height - 62, 0);

        g.setColor(0x157aba);
        g.fillRect(0, 25, GameCanvas.width, Screen.lineHeight);
        Fonts.titleFont.drawString(g, "NHI\u1ec6M V\u1ee4", GameCanvas.width / 2, 3, 17);
        Fonts.smallFont.drawString(g, "Nhi\u1ec7m v\u1ee5", 10, 28, 0);
        Fonts.smallFont.drawString(g, "Ho\u00e0n th\u00e0nh", GameCanvas.width - 10, 28, 1);

        int yOff = Screen.lineHeight + 25 + 0;

        // Rows start below the header bar at lineHeight + 25 and are shifted up by scrollPos. The
        // clip keeps them off the header and the command bar.
        g.translate(0, yOff);
        g.setClip(0, 1, GameCanvas.width, GameCanvas.height - 25 - 21 - Screen.lineHeight);
        int yPos = -this.scrollPos;
        g.translate(0, yPos);
        int yy = 0;

        for (int i = 0; i < this.missions.size(); ++i) {
            if (i == this.selected) {
                g.setColor(0xffd200);
                g.fillRect(0, yy, GameCanvas.width, this.itemHeight);
            }

            int itemTop = i * this.itemHeight;
            // Only rows overlapping the visible range get their content drawn; the highlight above
            // is filled for the selected row regardless.
            if (itemTop + this.itemHeight > -g.getTranslateY() && itemTop < -g.getTranslateY() + GameCanvas.height) {
                Mission mi = (Mission)this.missions.elementAt(i);
                Fonts.bodyFont.drawString(g, mi.title, 7, yy + 10, 0);
                g.setColor(0x17393e);
                g.fillRect(5, yy + 26, 102, 17);
                g.setColor(0x24496d);
                g.fillRect(6, yy + 26 + 1, 100, 15);

                // The inner bar is 100 px wide, so a progress of 3 of 12 fills 25 px.
                int width = mi.progress * 100 / mi.target;
                g.setColor(0xffdb49);
                g.fillRect(6, yy + 26 + 1, width, 15);

                StringBuffer sb = new StringBuffer();
                sb.append(mi.progress).append("/").append(mi.target);
                Fonts.bodyFont.drawString(g, sb.toString(), 56, yy + 26, 2);
                Fonts.bodyFont.drawString(g, mi.description, 7, yy + 43, 0);

                if (!mi.claimed)
                    g.drawImage(Screen.pendingIcon, GameCanvas.width - 20, yy + 32, 3);
                else
                    g.drawImage(Screen.doneIcon, GameCanvas.width - 20, yy + 32, 3);
            }

            yy += this.itemHeight;
        }

        super.paint(g);
    }

    /**
     * Moves a quarter of the gap per call: from 0 toward 130 it goes 32, 56, 74. The shift rounds
     * down, so scrolling down stops up to 3 px short, while scrolling up reaches the target.
     */
    public final void smoothScroll() {
        if (this.scrollPos != this.scrollTarget) {
            this.scrollStep = this.scrollTarget - this.scrollPos >> 2;
            this.scrollPos += this.scrollStep;
        }
    }

    public final void update() {
        this.smoothScroll();
        TitleScreen.update();
    }

    /**
     * Offers the claim command only when the list is non-empty and the selected mission's claimed
     * flag is set.
     */
    private void refreshClaimCommand() {
        if (!this.missions.isEmpty() && this.getSelected().claimed)
            this.centerCommand = new MenuItem(Strings.claimText(), new MissionClaimAction(this));
        else
            this.centerCommand = null;
    }

    public final void handleInput() {
        super.handleInput();
        boolean moved = false;

        // Key 8 moves the selection down and key 2 moves it up, wrapping at both ends; keys 4 and
        // 6 are consumed and ignored.
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            this.selected++;
            if (this.selected == this.missions.size())
                this.selected = 0;
            moved = true;
            this.refreshClaimCommand();
        } else if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            this.selected--;
            if (this.selected < 0)
                this.selected = this.missions.size() - 1;
            moved = true;
            this.refreshClaimCommand();
        } else if (GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
        } else if (GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
        }

        if (moved) {
            // Puts the selected row near the bottom of the view: with height 320 and lineHeight
            // 20, row 5 gives 325 - 260 = 65. At the first or last row the view jumps at once
            // instead of easing.
            this.scrollTarget = this.selected * this.itemHeight - (GameCanvas.height - 3 * Screen.lineHeight);
            if (this.scrollTarget < 0)
                this.scrollTarget = 0;
            if (this.scrollTarget > this.scrollLimit)
                this.scrollTarget = this.scrollLimit;
            if (this.selected == this.missions.size() - 1 || this.selected == 0)
                this.scrollPos = this.scrollTarget;
        }

        if (GameCanvas.pointerDragging) {
            if (!this.dragging) {
                this.savedScroll = this.scrollPos;
                this.dragging = true;
                this.dragStart = GameCanvas.pointerX;
            }
            // The list follows the finger: a drag 40 px down from a saved scroll of 100 sets the
            // target to 60.
            this.scrollTarget = this.savedScroll - (GameCanvas.pointerY - GameCanvas.pressY);
            if (this.scrollTarget > this.scrollLimit)
                this.scrollTarget = this.scrollLimit;
            if (this.scrollTarget < 0)
                this.scrollTarget = 0;
        }

        if (GameCanvas.pointerReleased) {
            this.dragging = false;
            // A release more than 50 px sideways is not a tap. A tap must also move under 10 px
            // vertically and land above the command bar.
            if (Math.abs(GameCanvas.pointerX - GameCanvas.pressX) > 50)
                return;

            int dragDist = GameCanvas.pointerY - GameCanvas.pressY;
            if (GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - Screen.commandBarHeight) && Math.abs(dragDist) < 10) {
                // Maps the press to list coordinates through the scroll target. With scrollTarget
                // 130, pressY 100 and barHeight 20, clickY is 190, which is row 2 for 65 px rows.
                int clickY = this.scrollTarget + GameCanvas.pressY - 2 * Screen.lineHeight;
                int idx = clickY < 0 ? -1 : clickY / this.itemHeight;
                // tapping the already selected row triggers its command
                if (idx == this.selected) {
                    if (this.centerCommand != null)
                        this.centerCommand.action.perform();
                    else if (this.leftCommand != null)
                        this.leftCommand.action.perform();
                }
                // A tap above the list gives idx -1 and a tap below the last row gives an index
                // past the end; both are clamped into the list.
                this.selected = idx;
                if (this.selected < 0)
                    this.selected = 0;
                if (this.selected >= this.missions.size())
                    this.selected = this.missions.size() - 1;
                this.refreshClaimCommand();
            }
        }
    }

    public final void setMissions(Vector missions) {
        this.missions = missions;
        // The selection carries over to the new list when it still fits.
        if (this.selected < 0 || this.selected >= missions.size())
            this.selected = 0;
        this.itemHeight = 65;
        // Total list height minus the visible area, plus 10: 10 missions with height 320,
        // lineHeight 20 and a bar of 20 give 650 - 260 + 10 = 400. A list shorter than the view
        // gives 0.
        this.scrollLimit = this.missions.size() * this.itemHeight - (GameCanvas.height - (2 * Screen.lineHeight + Screen.commandBarHeight)) + 10;
        if (this.scrollLimit < 0)
            this.scrollLimit = 0;
        this.refreshClaimCommand();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
