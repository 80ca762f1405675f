/*
 * Full-screen list of entries drawn over another screen. open stores that screen and shows this
 * one. handleInput moves the selection by keys or taps and sets a scroll target, update eases the
 * drawn scroll position toward that target each frame, and paint draws the panel, header and
 * 40-pixel rows at that position. The left, right and center commands open the detail dialog, go
 * back and open the item menu.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.coreLG.GameCanvas;

public final class MenuScreen extends Screen {

    /**
     * Screen painted underneath this one; paint draws it first, so open must set it before the
     * first paint.
     */
    public Screen content;
    public Vector menuItems = new Vector();
    public int selected;
    public int maxScroll;

    /**
     * scrollTarget is where input wants the list to be; scrollPos is what paint uses, and it
     * trails the target through animateScroll.
     */
    private int scrollTarget;
    private int scrollPos;
    private int scrollVelocity;
    private int scrollDelta;
    private int bounce;
    private int dragStartScroll = 0;
    private boolean dragging = false;

    public static MenuScreen instance;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public MenuScreen() {
        leftCommand = new MenuItem(Strings.labelView(), new ItemDetailAction(this));
        rightCommand = new MenuItem(Strings.labelBack(), new MenuBackAction(this));
        centerCommand = new MenuItem("Menu", new ItemMenuAction(this));
    }

    public final void open(Screen screen) {
        content = screen;
        GameCanvas.eventQueue.removeAllElements();
        GameCanvas.messageNotifier.count = 0;
        super.show();
    }

    public final void update() {
        // bounce decay
        if (bounce != 0) {
            // Halves the bounce each frame, so 8 becomes 4, 2, 1 and then 0. A negative value
            // stalls at -1, because (1 >> 1) is 0, which is why the reset below is needed.
            bounce += -bounce >> 1;
        }
        if (bounce == -1) {
            bounce = 0;
        }
        animateScroll();
    }

    public final void animateScroll() {
        if (scrollPos != scrollTarget) {
            // Moves about a quarter of the remaining gap each frame, counted in 1/16-pixel units,
            // and the mask keeps the sub-pixel remainder for the next frame. For example, a gap of
            // 10 gives a velocity of 40, a step of 2 and a remainder of 8.
            scrollDelta = scrollTarget - scrollPos << 2;
            scrollVelocity += scrollDelta;
            scrollPos += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }
    }

    public final void handleInput() {
        super.handleInput();

        boolean moved = false;

        if (GameCanvas.keys[8]) {
            // down
            GameCanvas.keys[8] = false;
            selected++;
            if (selected == menuItems.size()) {
                selected = 0;
            }
            moved = true;
        } else if (GameCanvas.keys[2]) {
            // up
            GameCanvas.keys[2] = false;
            selected--;
            if (selected < 0) {
                selected = menuItems.size() - 1;
            }
            moved = true;
        }

        // scroll so selected item is visible
        if (moved) {
            // Aims to place the selected 40-pixel row near mid-screen: row 6 with centerY 160 and
            // line height 20 gives 240 - 120 = 120, which is then clamped to 0..maxScroll.
            scrollTarget = selected * 40 - (GameCanvas.centerY - 2 * Screen.lineHeight);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            // Wrapping to the first or last row jumps straight there instead of animating across
            // the whole list.
            if (selected == menuItems.size() - 1 || selected == 0) {
                scrollPos = scrollTarget;
            }
        }

        // dragging
        if (GameCanvas.pointerDragging) {
            if (!dragging) {
                dragStartScroll = scrollPos;
                dragging = true;
            }
            // The list follows the finger, so dragging up 30 pixels scrolls 30 pixels further
            // down.
            scrollTarget = dragStartScroll - (GameCanvas.pointerY - GameCanvas.pressY);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }

        // release
        if (GameCanvas.pointerReleased) {
            dragging = false;
            int dragDist = GameCanvas.pointerY - GameCanvas.pressY;

            // A release less than 10 pixels from the press, inside the list panel, is a tap on one
            // of the 40-pixel rows counted from listTop. With line height 20, scroll 0 and a press
            // at y 150, the tap lands on row (150 - 60) / 40 = 2. Tapping the row already selected
            // runs the left command, or the center command if there is no left one, before the
            // selection is set and clamped to the list.
            if (GameCanvas.isPointerIn(0, 20, GameCanvas.width, GameCanvas.height - 60)
                    && Math.abs(dragDist) < 10) {
                int listTop = 20 + 2 * Screen.lineHeight;
                int tappedIndex = (scrollTarget + GameCanvas.pressY - listTop) / 40;

                if (tappedIndex == selected) {
                    if (leftCommand != null) {
                        leftCommand.action.perform();
                    } else if (centerCommand != null) {
                        centerCommand.action.perform();
                    }
                }

                selected = tappedIndex;

                if (selected < 0) {
                    selected = 0;
                }
                if (selected >= menuItems.size()) {
                    selected = menuItems.size() - 1;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        content.paint(g);

        g.setClip(10, 20, GameCanvas.width - 19, GameCanvas.height - 59);
        g.setColor(0xcafbff);
        g.fillRect(10, 20, GameCanvas.width - 20, GameCanvas.height - 60);
        g.setColor(0x4f9375);
        g.drawRect(10, 20, GameCanvas.width - 20, GameCanvas.height - 60);

        g.translate(10, 20);
        g.translate(bounce, 0);

        Fonts.titleFont.drawString(g, Strings.screenTitle(), 10, 3, 0);

        g.setColor(0x157aba);
        g.fillRect(1, 25, GameCanvas.width - 21, Screen.lineHeight);

        Fonts.headerFont.drawString(g, Strings.headerLeft(), 10, 28, 0);
        Fonts.headerFont.drawString(g, Strings.labelRename(), GameCanvas.width - 45, 28, 2);

        if (menuItems.size() == 0) {
            Fonts.textFont.drawString(g, Strings.emptyTitle(), GameCanvas.centerX - 10, 50, 2);
            Fonts.textFont.drawString(g, Strings.emptyHint(), GameCanvas.centerX - 10, 75, 2);
            Fonts.textFont.drawString(g, Strings.emptyHintMore(), GameCanvas.centerX - 10, 90, 2);
        }

        // Rows start below the header bar and are shifted up by scrollPos. Each row is 40 pixels
        // high, matching the 40 used for scroll targets and taps.
        g.translate(0, 25 + Screen.lineHeight);
        g.setClip(0, 0, GameCanvas.width - 20, GameCanvas.height - 25 - 21 - 40 - Screen.lineHeight);
        g.translate(0, -scrollPos);

        int itemY = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            if (i == selected) {
                g.setColor(0xffd200);
                g.fillRect(2, itemY, GameCanvas.width - 21 - 2, 38);
            }

            Item2 it = (Item2) menuItems.elementAt(i);

            g.drawImage(Images.icons[0], 10, itemY + 4, 0);
            Fonts.textFont.drawString(g, it.title, 30, itemY + 3, 0);
            Fonts.textFont.drawString(g, Fonts.textFont.wrap(it.text, GameCanvas.width - 80)[0], 10,
                    itemY + Screen.lineHeight, 0);
            // Marked entries, which a confirmed rename sets, use sprite 0; all others use sprite
            // 1.
            g.drawImage(BattleScreen2.spriteSet[it.marked ? 0 : 1],
                    GameCanvas.width - 40, itemY + 20, 3);

            itemY += 40;
        }

        super.paint(g);
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
