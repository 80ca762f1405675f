/*
 * Shows one of two ranges of the map list as a scrolling grid of thumbnails and sends the chosen
 * map's index over the network. onEnter sizes the grid from the screen width and the chosen range.
 * handleInput moves the selection by keys, drags or taps and sets targetScroll, tick eases
 * scrollOffset toward it, and paint draws the cells shifted by scrollOffset under a fixed title
 * bar. Selection and layout data are static, so every instance shares them and they outlive a
 * screen; clears wipes them, and cinitclone must run again before onEnter, which writes into
 * xPositions.
 */
package game.ui;

import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;

import game.ui.GameCanvas;

public final class GridScreen extends BaseScreen {
   /**
    * Each cell is 90 px wide; onEnter fits screenWidth / 90 cells into a row.
    */
   private static final int CELL_WIDTH = 90;
   /**
    * Vertical distance between the centres of two rows.
    */
   private static final int ROW_HEIGHT = 57;
   private static final int SELECTION_PAD = 5;
   private static final int TOP_MARGIN = 20;
   private static final int LEFT_MARGIN = 40;
   /**
    * BASE_SCORE is used as the y of the first row's centre in scrolled content coordinates.
    */
   private static final int BASE_SCORE = 60;
   public static GridScreen instance;
   /**
    * targetScroll is where scrolling should settle; scrollOffset is the value actually drawn,
    * eased toward it by animateScroll.
    */
   private int targetScroll;
   private int scrollOffset;
   /**
    * After each animateScroll step this keeps only the remainder 0..15, in sixteenths of a pixel,
    * carried into the next step.
    */
   private int scrollVelocity;
   private int scrollDelta;
   /**
    * Largest allowed scroll, set in onEnter and never below 0.
    */
   private int maxScroll;
   private static int itemCount = 0;
   /**
    * Static, so it is shared by all instances; onEnter resets it to the middle item.
    */
   private static int selectedIndex = 0;
   private static int[] xPositions = null;
   private static int centerX = 0;
   private static int itemSpacing = 100;
   private static int thumbWidth = 80;
   private static int thumbHeight = 50;
   private static int[] layoutX = null;
   /**
    * savedScroll holds scrollOffset at the first drag event; scrollSaved stays true until the
    * pointer is released, so later drag events measure from that same start.
    */
   private int savedScroll = 0;
   private boolean scrollSaved = false;
   /**
    * Holds the number of cells per row (screenWidth / CELL_WIDTH), which is also the step for up
    * and down moves.
    */
   private int rowHeight;
   private int offsetX;
   private int rowCount;
   /**
    * Set in onEnter and in left/right moves; maxScroll is computed from the value onEnter leaves
    * in it.
    */
   private int centerOffset;
   private int total;
   /**
    * True shows the last mapBytes.length entries of the map list, false shows the entries before
    * them; select and paint add the matching offset.
    */
   public boolean reversed;

   static {
      Static.regClass(48);
      cinitclone();
   }

   /**
    * Sizes xPositions to the whole list, SpriteLoader.count, so it fits either range; after clears
    * this must run again or onEnter fails writing into a null array.
    */
   public static void cinitclone() {
      selectedIndex = 0;
      itemSpacing = 100;
      thumbWidth = 80;
      thumbHeight = 50;
      itemCount = SpriteLoader.count;
      xPositions = new int[SpriteLoader.count];
   }

   public GridScreen() {
   }

   /**
    * Eases toward targetScroll by a quarter of the remaining distance per tick, keeping sixteenths
    * of a pixel in scrollVelocity. E.g. offset 0, target 100, velocity 0: delta 400, offset += 25,
    * velocity 400 & 15 = 0; next tick delta 300, offset += 18, velocity keeps 12. For negative
    * sums >> 4 rounds down and & 15 keeps the matching positive remainder, so the carry stays
    * exact both ways.
    */
   public final void animateScroll() {
      if (this.scrollOffset != this.targetScroll) {
         this.scrollDelta = this.targetScroll - this.scrollOffset << 2;
         this.scrollVelocity += this.scrollDelta;
         this.scrollOffset += this.scrollVelocity >> 4;
         this.scrollVelocity &= 15;
      }
   }

    /**
     * Computes the layout from the screen, e.g. a 240 px screen gives 240 / 90 = 2 cells per row
     * and offsetX = ((240 - 180) >> 1) + 40 = 70, selects the middle item, installs the soft-key
     * commands, then derives rowCount, maxScroll and the starting scroll before the base class
     * finishes entering.
     */
    public final void onEnter() {
        total = reversed ? BattleScreen2.mapBytes.length : SpriteLoader.count - BattleScreen2.mapBytes.length;

        PrintStream out = System.out;
        new StringBuffer("M: ").append(total);
        itemCount = this.total;
        rowHeight = GameCanvas.screenWidth / CELL_WIDTH;
        offsetX = (GameCanvas.screenWidth - rowHeight * CELL_WIDTH >> 1) + LEFT_MARGIN;
        BattleScreen.controller = new Camera2();

        // Only the first itemCount slots are written, so xPositions must be at least that long.
        for(int i = 0; i < itemCount; ++i) {
            xPositions[i] = i * itemSpacing;
        }

        centerX = GameCanvas.screenWidth >> 1;
        // E.g. 5 items select index 2.
        selectedIndex = itemCount / 2;
        centerOffset = (centerX - xPositions[selectedIndex]) / 2;
        if(layoutX == null) {
            int[] weights;
            int[] row = weights = new int[3];
            row[1] = 1;
            row[2] = 1;
            layoutX = new int[]{-50, 100, 190};
            row = weights = new int[3];
            row[0] = -20;
            row[2] = 130;
        }

        this.leftCommand = new MenuItem(Strings.chooseLabel(), new GridSelectAction(this));
        this.rightCommand = new MenuItem(Strings.backLabel(), new RefreshAction(this));
        // Height left below the title area minus padding and soft keys; it replaces the value set
        // above and feeds maxScroll.
        this.centerOffset = GameCanvas.screenHeight - (SELECTION_PAD + BaseScreen.softKeyHeight);
        // Rounds up: 5 items at 2 per row give 2 with remainder 1, so 3 rows.
        this.rowCount = this.total / this.rowHeight;
        if (this.total % this.rowHeight != 0) {
            ++this.rowCount;
        }

        // E.g. 3 rows and centerOffset 295 give 171 + 40 - 295 = -84, clamped to 0, so a short
        // grid does not scroll.
        this.maxScroll = this.rowCount * ROW_HEIGHT + LEFT_MARGIN - this.centerOffset;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        // Must follow the maxScroll computation, since updateScroll clamps against it.
        this.updateScroll();

        super.onEnter();
    }

   /**
    * Adds the range start to the selected position to get the index in the full map list and sends
    * it; the wait screen follows only when a choice was sent.
    */
   protected final void select() {
      PrintStream out = System.out;
      GameCanvas.showProgress(Strings.loadingText());
      int offset = this.reversed ? SpriteLoader.count - BattleScreen2.mapBytes.length : 0;
      int index;
      if (selectedIndex < this.total && (index = selectedIndex + offset) != -1) {
         int mapId = index;
         NetSender.getInstance().sendMapChoice((byte)mapId);
         GameCanvas.showWaitScreen(Strings.waitText());
      }

   }

    public final void paint(Graphics graphics) {
        Hud.paintBackground(graphics);

        // Clipping from TOP_MARGIN down keeps scrolled cells from drawing over the title bar
        // painted afterwards.
        graphics.setClip(0, TOP_MARGIN, GameCanvas.screenWidth, GameCanvas.screenHeight - TOP_MARGIN);
        graphics.translate(0, -this.scrollOffset);
        int offset = reversed ? SpriteLoader.count - BattleScreen2.mapBytes.length : 0;

        for (int i = 0; i < this.total; ++i) {
            // E.g. i = 3 with 2 cells per row gives column 1, row 1, centre x = 90 + 70 = 160, y =
            // 57 + 60 = 117.
            int column = i % this.rowHeight;
            int row = i / this.rowHeight;
            int x = column * CELL_WIDTH + this.offsetX;
            int y = row * ROW_HEIGHT + BASE_SCORE;
            // The selection frame is SELECTION_PAD larger than the thumbnail on every side.
            if (i == selectedIndex) {
                graphics.setColor(3684546);
                graphics.fillRect(x - (thumbWidth >> 1) - SELECTION_PAD, y - (thumbHeight >> 1) - SELECTION_PAD, thumbWidth + 10, thumbHeight + 10);
            }

            graphics.setColor(16777215);
            // White box inset by 1 px inside the thumbnail bounds.
            graphics.fillRect(x - (thumbWidth >> 1) + 1, y - (thumbHeight >> 1) + 1, thumbWidth - 2, thumbHeight - 2);

            // An exception from a missing array slot is swallowed and the loop moves on to the
            // next cell.
            try {
                if(BattleScreen2.mapImages[i + offset] != null) {
                    graphics.drawImage(BattleScreen2.mapImages[i + offset], x, y, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(BattleScreen2.mapFrame, x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
            } catch(Exception e){}

        }

        // translate is cumulative, so translating by the negated current translation returns to
        // the origin before the fixed title bar is drawn.
        graphics.setClip(0, 0, 1000, 1000);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(1133755);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, TOP_MARGIN);
        // Shows the 1-based position and the name from the full list, hence the same range offset
        // as for the images.
        Fonts.regular.drawString(graphics, new StringBuffer(String.valueOf(selectedIndex + 1)).append(". ").append(SpriteLoader.names[selectedIndex + offset]).toString(), GameCanvas.screenWidth >> 1, 2, 2);


        super.paint(graphics);
    }

   /**
    * Aims the selected row at mid-screen. E.g. index 7, 2 per row, screenHeight 320, softKeyHeight
    * 20: row 3, 171 + 60 - (160 - 20) = 91, then clamped to 0..maxScroll.
    */
   private void updateScroll() {
      int row = selectedIndex / this.rowHeight;
      this.targetScroll = row * ROW_HEIGHT + BASE_SCORE - (GameCanvas.screenHeight / 2 - BaseScreen.softKeyHeight);
      if (this.targetScroll > this.maxScroll) {
         this.targetScroll = this.maxScroll;
      }

      if (this.targetScroll < 0) {
         this.targetScroll = 0;
      }

      // At the first or last item the scroll jumps at once instead of easing, so a wrap-around
      // does not sweep across the whole grid.
      if (selectedIndex == this.total - 1 || selectedIndex == 0) {
         this.scrollOffset = this.targetScroll;
      }

   }

   /**
    * Every key or pointer event updates selectedIndex and targetScroll; any exception thrown
    * inside is swallowed and the rest of that call is skipped.
    */
   public final void handleInput() {
      try {
         super.handleInput();
         // keys[2] moves back one row; going before the first item wraps to the last item, not to
         // the same column.
         if (GameCanvas.keys[2]) {
            selectedIndex -= this.rowHeight;
            if (selectedIndex < 0) {
               selectedIndex = this.total - 1;
            }

            this.updateScroll();
         }

         // keys[8] moves forward one row; going past the end wraps to item 0.
         if (GameCanvas.keys[8]) {
            selectedIndex += this.rowHeight;
            if (selectedIndex > this.total - 1) {
               selectedIndex = 0;
            }

            this.updateScroll();
         }

         // keys[4] and keys[6] step by one item, wrapping by itemCount, which onEnter set equal to
         // total.
         if (GameCanvas.keys[4]) {
            --selectedIndex;
            if (selectedIndex < 0) {
               selectedIndex = itemCount - 1;
            }

            this.centerOffset = (centerX - xPositions[selectedIndex]) / 2;
            this.updateScroll();
         }

         if (GameCanvas.keys[6]) {
            ++selectedIndex;
            if (selectedIndex >= itemCount) {
               selectedIndex = 0;
            }

            this.centerOffset = (centerX - xPositions[selectedIndex]) / 2;
            this.updateScroll();
         }

         BaseScreen.updateSoftKeys();
         if (GameCanvas.pointerDragged) {
            if (!this.scrollSaved) {
               this.savedScroll = this.scrollOffset;
               this.scrollSaved = true;
            }

            // The scroll follows the pointer's travel since the drag started and is clamped to
            // 0..maxScroll.
            this.targetScroll = this.savedScroll + (GameCanvas.pointerY - GameCanvas.pointerStartY);
            if (this.targetScroll < 0) {
               this.targetScroll = 0;
            }

            if (this.targetScroll > this.maxScroll) {
               this.targetScroll = this.maxScroll;
            }
         }

         if (GameCanvas.pointerReleased) {
            this.scrollSaved = false;
            // Under 10 px of travel counts as a tap. E.g. targetScroll 0, startY 130, lineHeight
            // 15: (130 - 20) / 57 = 1, times 2 per row, plus (110 - 70 + 45) / 90 = 0 on a 240 px screen,
            // gives cell 2.
            if (Math.abs(GameCanvas.pointerY - GameCanvas.pointerStartY) < 10) {
               int headerHeight = BaseScreen.lineHeight + SELECTION_PAD;
               // Map the tap position to a cell index
               int tapped = (this.targetScroll + GameCanvas.pointerStartY - headerHeight) / ROW_HEIGHT * this.rowHeight + Math.min((GameCanvas.pointerX - this.offsetX + CELL_WIDTH / 2) / CELL_WIDTH, this.rowHeight - 1);
               // Tapping the cell that is already selected runs its command, leftCommand first,
               // otherwise middleCommand; tapping any other cell only selects it.
               if (tapped == selectedIndex) {
                  if (this.leftCommand != null) {
                     this.leftCommand.action.execute();
                  } else if (this.middleCommand != null) {
                     this.middleCommand.action.execute();
                  }
               }

               // The tapped index is clamped into 0..total - 1.
               selectedIndex = tapped;
               if (tapped < 0) {
                  selectedIndex = 0;
               }

               if (selectedIndex < this.total) {
                  return;
               }
               selectedIndex = this.total - 1;
            }
         }

      } catch (Exception e) {
      }
   }

   public final void tick() {
      this.animateScroll();
   }

    /**
     * Resets every static to zero or null; cinitclone must run before the next onEnter.
     */
    public static void clears() { instance = null; itemCount = 0; selectedIndex = 0; xPositions = null; centerX = 0; itemSpacing = 0; thumbWidth = 0; thumbHeight = 0; layoutX = null; }

}
