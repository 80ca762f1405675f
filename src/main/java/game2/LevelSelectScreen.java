/*
 * Shows a vertical list of levels in 50 px rows and binds soft commands to the selected row.
 * setLevels must run before the screen is entered, because onEnter, paint and input all read the
 * levels vector. handleInput changes the selection by keys or taps and sets scrollTarget. update
 * calls animateScroll to ease scrollOffset toward that target each frame. paint draws the
 * backdrop, the EffectManager background and the rows, shifted up by scrollOffset.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game2.coreLG.GameCanvas;

public final class LevelSelectScreen extends BaseScreen {

    public static LevelSelectScreen instance;

    private Vector levels;
    /**
     * scrollTarget is where the list should end up; scrollOffset is what paint uses and trails it.
     */
    private int scrollTarget;
    private int scrollOffset;
    private int scrollVelocity;
    private int maxScroll;
    private int selectedIndex;
    /**
     * Scroll position captured when a drag begins, so the whole drag is measured from one fixed
     * point.
     */
    private int dragStartScroll;
    private boolean dragging;

    static {
        Static.regClass(53);
        cinitclone();
    }

    public LevelSelectScreen() {
        dragStartScroll = 0;
        dragging = false;
    }

    /**
     * Vector.elementAt throws if the list is empty or selectedIndex is out of range.
     */
    public final Level selectedLevel() {
        return (Level) levels.elementAt(selectedIndex);
    }

    private void updateCommands() {
        // Both items are rebuilt on every call, so each binding refers to the current screen.
        MenuItem startItem = new MenuItem(Texts.startLabel(), new StartLevelAction(this));
        MenuItem restartItem = new MenuItem(Texts.restartLabel(), new RestartLevelAction(this));

        // A value of -1 means absent. With both present, a menu offers both. With one, that
        // command is bound directly. With neither, leftCommand is cleared.
        if (selectedLevel().primaryValue != -1 && selectedLevel().secondaryValue != -1) {
            leftCommand = new MenuItem("Menu", new LevelMenuAction(this, startItem, restartItem));
        } else {
            leftCommand = null;
            if (selectedLevel().primaryValue != -1) {
                leftCommand = startItem;
            }
            if (selectedLevel().secondaryValue != -1) {
                leftCommand = restartItem;
            }
        }
        // The right command is always the back item.
        rightCommand = new MenuItem(Texts.backLabel(), new ShowMainMenuAction(this));
    }

    public final void setLevels(Vector newLevels) {
        levels = newLevels;
        // Total row height minus the visible list height, plus 10 px of slack; 10 levels with
        // height 320 and header plus footer 60 give 500 - 260 + 10 = 250.
        maxScroll = levels.size() * 50 - (GameCanvas.height - (headerHeight + footerHeight)) + 10;
        // A list that fits on screen cannot scroll.
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    public final void onEnter() {
        super.onEnter();
        // Rebinding here makes the commands match whatever row is selected when the screen opens.
        updateCommands();
        GameCanvas.resetInput();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Backdrop.paintBackground(g);
        EffectManager.drawBackground(g);

        // Ground tiles repeat every 32 px across the bottom 62 px.
        for (int x = 0; x <= GameCanvas.width; x += 32) {
            g.drawImage(BattleScreen2.background, x, GameCanvas.height - 62, 0);
        }

        Fonts.title.drawString(g, Texts.levelSelectTitle(), 10, 3, 0);
        // Rows start 30 px below the title, clipped to the list area. The second translate shifts
        // them so row i lands at i * 50 - scrollOffset.
        g.translate(0, 30);
        g.setClip(0, 1, GameCanvas.width, GameCanvas.height - 25 - headerHeight);
        g.translate(0, -scrollOffset);

        int yPos = 0;
        int levelHeight = 50;

        for (int i = 0; i < levels.size(); i++) {
            // The highlight is drawn before the visibility test, so the selected row is filled
            // even when its text is skipped.
            if (i == selectedIndex) {
                g.setColor(0xFFD200);
                g.fillRect(0, yPos, GameCanvas.width, levelHeight - 1);
            }

            // Only rows inside the visible area are drawn
            if (i * levelHeight > -g.getTranslateY() && i * levelHeight < -g.getTranslateY() + GameCanvas.height) {
                Level level = (Level) levels.elementAt(i);
                String levelName = level.name;

                Fonts.heading.drawString(g, "Level: " + level.number + ": " + levelName, 5, yPos, 0);

                String highScoresText = Texts.valuesLabel() + ": ";
                // With values 120 and 3 this reads "120" + primary unit + " - 3 " + secondary
                // unit; a value of -1 is left out.
                if (level.primaryValue != -1 && level.secondaryValue != -1) {
                    highScoresText += level.primaryValue + Texts.primaryUnit() + " - " + level.secondaryValue + " "
                            + Texts.secondaryUnit();
                } else {
                    if (level.primaryValue != -1) {
                        highScoresText += level.primaryValue + Texts.primaryUnit();
                    }
                    if (level.secondaryValue != -1) {
                        highScoresText += level.secondaryValue + Texts.secondaryUnit();
                    }
                }
                Fonts.text.drawString(g, highScoresText, 5, yPos + 18, 0);
                Fonts.text.drawString(g, Texts.detailLabel() + ": " + level.detailValue + " " + Texts.detailUnit(), 5,
                        yPos + 34, 0);
            }

            yPos += levelHeight;
        }

        super.paint(g);
    }

    public final void animateScroll() {
        if (scrollOffset != scrollTarget) {
            // Each step closes a quarter of the gap, e.g. target 100 from 0 gives 25, 43, 57, 67.
            // A positive gap under 4 yields a step of 0 and stops there, while a negative gap
            // rounds down to at least -1 and closes fully.
            scrollVelocity = scrollTarget - scrollOffset >> 2;
            scrollOffset += scrollVelocity;
        }
    }

    public final void update() {
        EffectManager.updateLayers();
        animateScroll();
    }

    public final void handleInput() {
        boolean selectionChanged = false;

        super.handleInput();

        // Key 8 advances and key 2 goes back, both wrapping at the ends. Each flag is cleared so
        // one press moves one row.
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            selectedIndex++;
            if (selectedIndex == levels.size()) {
                selectedIndex = 0;
            }
            selectionChanged = true;
        } else if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = levels.size() - 1;
            }
            selectionChanged = true;
        }

        if (selectionChanged) {
            // Places the selected row toward the middle, clamped to 0..maxScroll. With index 6,
            // halfHeight 160 and header 30, the target is 300 - 100 = 200.
            scrollTarget = selectedIndex * 50 - (GameCanvas.halfHeight - 2 * headerHeight);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            // Jump directly when wrapping around the list
            if (selectedIndex == levels.size() - 1 || selectedIndex == 0) {
                scrollOffset = scrollTarget;
            }
            updateCommands();
        }

        if (GameCanvas.pointerDragged) {
            if (!dragging) {
                // Only the first drag event of a gesture records the start position.
                dragStartScroll = scrollOffset;
                dragging = true;
            }
            // The list follows the finger: moving the pointer up 40 px from where it was pressed
            // scrolls 40 px further down.
            scrollTarget = dragStartScroll + (GameCanvas.pressY - GameCanvas.pointerY);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }

        if (GameCanvas.pointerReleased) {
            dragging = false;
            int dragDelta = GameCanvas.pressY - GameCanvas.pointerY;

            // A release above the footer that moved less than 10 px counts as a tap rather than a
            // drag.
            if (GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - footerHeight) && Math.abs(dragDelta) < 10) {
                // Maps the tap to a row from scrollTarget; with target 100, pointerY 80 and header
                // 30, the row is 150 / 50 = 3.
                int clickedIndex = (scrollTarget + GameCanvas.pointerY - headerHeight) / 50;

                // Tapping the already selected row runs its command
                if (clickedIndex == selectedIndex) {
                    if (leftCommand != null) {
                        leftCommand.action.run();
                    } else if (centerCommand != null) {
                        centerCommand.action.run();
                    }
                }

                // The index is clamped afterwards, so a tap below the last row selects the last
                // row.
                selectedIndex = clickedIndex;

                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= levels.size()) {
                    selectedIndex = levels.size() - 1;
                }
                updateCommands();
            }
        }
    }

    public static void cinitclone() {
    }

    /**
     * Clears the static reference.
     */
    public static void clears() {
        instance = null;
    }
}
