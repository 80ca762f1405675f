/*
 * Shows levels in one of two modes. Mode 0 lists levels in 50-pixel rows with key and touch
 * selection; mode 1 shows one selectedLevel with stats, an experience bar and countdowns. The
 * static listScreen and detailScreen are the instances that other code compares with the current
 * screen, for example when an icon arrives. loadLevels fills the list and requests icons that
 * arrive later, and enterScreen sets the soft keys, countdowns and scroll limit. Each frame,
 * updateInput moves scrollTarget, refresh eases scrollOffset toward it, and paintList draws at
 * scrollOffset. Text too wide for the screen bounces sideways through advanceScroller.
 */
package game2;

import java.io.PrintStream;
import java.util.Vector;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class LevelListScreen extends BaseScreen {
   /**
    * The mode 0 instance. ArmyServerClient.setPortrait and ResumeScreenAction compare against it
    * or return to it.
    */
   public static LevelListScreen listScreen;
   /**
    * The mode 1 instance. It must have selectedLevel set before it is entered.
    */
   public static LevelListScreen detailScreen;
   Vector levels = new Vector();
   public int selectedIndex;
   /**
    * Where scrolling is heading. Input clamps it to the range 0 to maxScroll, and smoothScroll
    * moves scrollOffset toward it.
    */
   private int scrollTarget;
   private int scrollOffset;
   /**
    * Keeps the leftover sixteenths of movement between frames, always 0 to 15 after a step.
    */
   private int scrollVelocity;
   private int scrollDelta;
   /**
    * Largest scrollTarget allowed, in pixels. In mode 0 it can be negative when all rows fit.
    */
   private int maxScroll;
   /**
    * 0 selects the list layout and input; 1 selects the detail layout and input.
    */
   private int mode;
   public LevelInfo selectedLevel;
   public static boolean paused = false;
   /**
    * Set by StartLevelAction2. ResumeScreenAction then returns to the list instead of the main
    * menu.
    */
   public static boolean started = false;
   /**
    * Per-countdown end times in seconds; an entry becomes 0 once its countdown has run out.
    */
   private long[] expireTimes;
   private long[] lastTicks;
   /**
    * Last formatted time per countdown. It keeps its final value after that countdown stops.
    */
   private String[] timeLeftTexts;
   private Displacement titleScroller = new Displacement(0, 1);
   private Displacement nameScroller = new Displacement(0, 1);
   private Displacement infoScroller = new Displacement(0, 1);
   private Displacement subtitleScroller = new Displacement(0, 1);
   public byte listKind;
   /**
    * scrollOffset captured at the start of a drag, so that the drag distance is added to a fixed
    * base.
    */
   private int savedScroll = 0;
   private boolean scrollSaved = false;

   static {
      Static.regClass(55);
      cinitclone();
   }

   /**
    * Moves the marquee by one step and turns it at both ends. Moving back, it turns once the
    * magnitude exceeds limit; moving forward, it turns past 5. With limit 10, the value swings
    * between -11 and 6. The same object is returned.
    */
   private static Displacement advanceScroller(Displacement scroller, int limit) {
      scroller.value += scroller.step;
      if (scroller.step == -1 && Math.abs(scroller.value) > limit) {
         scroller.step = -scroller.step;
      }

      if (scroller.step == 1 && scroller.value > 5) {
         scroller.step = -scroller.step;
      }

      return scroller;
   }

   // Eases scrollOffset toward scrollTarget, keeping the fractional remainder in scrollVelocity.
   public final void smoothScroll() {
      if (this.scrollOffset != this.scrollTarget) {
         // Each frame closes about a quarter of the gap: the gap is multiplied by 4 and then
         // divided by 16. From 0 toward 100, the first frame moves 25 with a remainder of 0, and
         // the next moves 18 with a remainder of 12. Because the remainder carries over, a 1-pixel
         // gap is still closed after four frames.
         this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
         this.scrollVelocity += this.scrollDelta;
         this.scrollOffset += this.scrollVelocity >> 4;
         this.scrollVelocity &= 15;
      }
   }

   public LevelListScreen(int modeIn) {
      this.mode = modeIn;
   }

   /**
    * Sends an icon request for every level. The icons arrive later through
    * ArmyServerClient.setPortrait, matched by id.
    */
   public final void loadLevels(byte kind, Vector list) {
      this.levels = list;
      this.listKind = kind;

      for (byte index = 0; index < this.levels.size(); ++index) {
         NetworkClient.getInstance().requestIcon(((LevelInfo)this.levels.elementAt(index)).id);
      }

      // Row height times count, minus the visible height. Ten levels with 300 visible pixels give
      // 500 - 300 = 200. The result is not clamped here.
      this.maxScroll = this.levels.size() * 50 - (((GameCanvas)null).screenHeight - (headerHeight + footerHeight) - 12);
   }

   public final void paintList(Graphics gfx) {
      gfx.setClip(0, 0, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight);
      ((Sprites)null).paint(gfx);
      Scenery.drawBackground(gfx);
      if (this.mode == 0) {
         TextRenderer.titleFont.drawString(gfx, Strings.listTitle(), ((GameCanvas)null).screenWidth / 2, 3, 3);
         // After these two translations, row y starts at 0 in scrolled coordinates, so the clips
         // below use scrollOffset as their top to keep the visible band fixed on screen.
         gfx.translate(0, headerHeight + 5);
         gfx.translate(0, -this.scrollOffset);
         int y = 0;

         for (int i = 0; i < this.levels.size(); ++i) {
            gfx.setClip(0, this.scrollOffset, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight - 2 * headerHeight - 5 + this.scrollOffset);
            if (i == this.selectedIndex) {
               gfx.setColor(16765440);
               // Drawn 49 tall inside the 50-pixel pitch, which leaves a one-pixel gap between
               // rows.
               gfx.fillRect(0, y, ((GameCanvas)null).screenWidth, 49);
            }

            LevelInfo li = (LevelInfo)this.levels.elementAt(i);
            if (li.icon != null) {
               gfx.drawImage(li.icon, 4, y + 1, 0);
            }

            int nameX = 0;
            int nameWidth = TextRenderer.smallFont.getWidth(li.name);
            int infoX = 0;
            String infoText = (new StringBuffer(String.valueOf(Strings.captionLabel()))).append(": ").append(li.caption).toString();
            int infoWidth = TextRenderer.smallFont.getWidth(infoText);
            // Only the selected row scrolls its name and caption, and only when the text is wider
            // than the room left. Every other row draws at offset 0.
            if (i == this.selectedIndex) {
               if (nameWidth > ((GameCanvas)null).screenWidth - 30) {
                  advanceScroller(this.nameScroller, nameWidth - (((GameCanvas)null).screenWidth - 30));
               }

               nameX = this.nameScroller.value;
               if (infoWidth > ((GameCanvas)null).screenWidth - 20) {
                  advanceScroller(this.infoScroller, infoWidth - (((GameCanvas)null).screenWidth - 20));
               }

               infoX = this.infoScroller.value;
            }

            String nameStr = li.name;
            String lvlStr = (new StringBuffer("Level: ")).append(li.level).append("+").append(li.levelPercent).append("%").toString();
            String infoStr = (new StringBuffer(String.valueOf(Strings.captionLabel()))).append(": ").append(li.caption).toString();
            gfx.setClip(20, this.scrollOffset, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight - 2 * headerHeight - 5 + this.scrollOffset);
            TextRenderer.boldFont.drawString(gfx, nameStr, nameX + 20, y, 0);
            gfx.setClip(5, this.scrollOffset, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight - 2 * headerHeight - 5 + this.scrollOffset);
            TextRenderer.smallFont.drawString(gfx, lvlStr, 7, y + 34, 0);
            gfx.setClip(0, this.scrollOffset, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight - 2 * headerHeight - 5 + this.scrollOffset);
            TextRenderer.smallFont.drawString(gfx, infoStr, infoX + 7, y + 17, 0);
            gfx.drawImage(coinIcon, ((GameCanvas)null).screenWidth - 25, y + 16, 0);
            TextRenderer.boldFont.drawString(gfx, String.valueOf(li.coins), ((GameCanvas)null).screenWidth - 30, y + 17, 1);
            y += 50;
         }
      }

      if (this.mode == 1) {
         gfx.translate(0, -this.scrollOffset);
         int lvlNameWidth = TextRenderer.smallFont.getWidth(this.selectedLevel.name);
         String lvl = "( " + this.selectedLevel.subtitle + " )";
         int lvlSubWidth = TextRenderer.smallFont.getWidth(lvl);
         if (lvlNameWidth > ((GameCanvas)null).screenWidth - 20) {
            advanceScroller(this.titleScroller, lvlNameWidth - (((GameCanvas)null).screenWidth - 40));
         }

         if (lvlSubWidth > ((GameCanvas)null).screenWidth - 20) {
            advanceScroller(this.subtitleScroller, lvlSubWidth - (((GameCanvas)null).screenWidth - 40));
         }

         int titleX = this.titleScroller.value;
         int subtitleX = this.subtitleScroller.value;
         if (lvlNameWidth > ((GameCanvas)null).screenWidth - 20) {
            TextRenderer.boldFont.drawString(gfx, this.selectedLevel.name, titleX + 20, 15, 0);
         } else {
            TextRenderer.boldFont.drawString(gfx, this.selectedLevel.name, ((GameCanvas)null).screenWidth / 2 + 5, 15, 3);
         }

         if (lvlSubWidth > ((GameCanvas)null).screenWidth - 20) {
            TextRenderer.boldFont.drawString(gfx, "( " + this.selectedLevel.subtitle + " )", subtitleX + 20, 35, 0);
         } else {
            TextRenderer.boldFont.drawString(gfx, "( " + this.selectedLevel.subtitle + " )", ((GameCanvas)null).screenWidth / 2, 35, 3);
         }

         if (this.selectedLevel.icon != null) {
            // When the name fits and is centred, the icon is placed just left of where the centred
            // name begins.
            int nameWidth = TextRenderer.boldFont.getWidth(this.selectedLevel.name);
            if (lvlNameWidth > ((GameCanvas)null).screenWidth - 20) {
               gfx.drawImage(this.selectedLevel.icon, titleX + 5, 17, 0);
            } else {
               gfx.drawImage(this.selectedLevel.icon, ((GameCanvas)null).screenWidth / 2 - nameWidth / 2 - 10, 17, 0);
            }
         }

         gfx.drawImage(coinIcon, ((GameCanvas)null).screenWidth / 2 - 20, 55, 0);
         TextRenderer.boldFont.drawString(gfx, String.valueOf(this.selectedLevel.coins), ((GameCanvas)null).screenWidth / 2 + 2, 56, 0);
         String xpStr = (new StringBuffer(String.valueOf(Strings.countLabel()))).append(": ").append(this.selectedLevel.countValue).append("/").append(this.selectedLevel.countMax).toString();
         String rankStr = (new StringBuffer(String.valueOf(Strings.rangeLabel()))).append(": ").append(this.selectedLevel.rangeMin).append(Strings.rangeMinUnit()).append(" - ").append(this.selectedLevel.rangeMax).append(Strings.rangeMaxUnit()).toString();
         String lvlAss = (new StringBuffer("Level: ")).append(this.selectedLevel.level).append("+").append(this.selectedLevel.levelPercent).append("%").toString();
         String atkStr = (new StringBuffer(String.valueOf(Strings.detailLabel()))).append(": ").append(this.selectedLevel.detailText).toString();
         byte anchor = 3;
         TextRenderer.smallFont.drawString(gfx, xpStr, ((GameCanvas)null).screenWidth / 2, 75, anchor);
         TextRenderer.smallFont.drawString(gfx, rankStr, ((GameCanvas)null).screenWidth / 2, 90, anchor);
         TextRenderer.smallFont.drawString(gfx, lvlAss, ((GameCanvas)null).screenWidth / 2, 105, anchor);
         gfx.setColor(1521982);
         gfx.fillRect(((GameCanvas)null).screenWidth / 2 - 54, 120, 110, 17);
         gfx.setColor(2378093);
         gfx.fillRect(((GameCanvas)null).screenWidth / 2 - 54 + 1, 121, 108, 15);
         // The inner bar is 108 pixels wide, so a levelPercent of 50 fills 54 of them.
         int barFill = this.selectedLevel.levelPercent * 108 / 100;
         gfx.setColor(16767817);
         gfx.fillRect(((GameCanvas)null).screenWidth / 2 - 54 + 1, 121, barFill, 15);
         TextRenderer.boldFont.drawString(gfx, (new StringBuffer(String.valueOf(this.selectedLevel.exp))).append("/").append(this.selectedLevel.expMax).toString(), ((GameCanvas)null).screenWidth / 2 - 54 + 55, 120, 2);
         TextRenderer.smallFont.drawString(gfx, atkStr, ((GameCanvas)null).screenWidth / 2, 140, anchor);
         // Countdown arrays are sized from durations in enterScreen and indexed here by itemNames,
         // so durations must be at least as long as itemNames.
         if (this.selectedLevel.itemNames.length == 0) {
            String[] arr = TextRenderer.smallFont.splitLines(Strings.emptyItemsText(), ((GameCanvas)null).screenWidth - 50);

            for (int line = 0; line < arr.length; ++line) {
               TextRenderer.boldFont.drawString(gfx, arr[line], ((GameCanvas)null).screenWidth / 2, 185 + line * 15, 3);
            }
         } else {
            int[] timeLeftArr = new int[this.selectedLevel.itemNames.length];

            for (int si = 0; si < this.selectedLevel.itemNames.length; ++si) {
               // expireTimes holds each countdown's end in seconds; 0 once it has run out
               if (this.expireTimes[si] != 0L) {
                  this.lastTicks[si] = System.currentTimeMillis() / 1000L;
                  // While running, elapsed is negative, and subtracting it from 0 gives the
                  // seconds left. An end time of 1000 read at 940 gives 60. Once now passes the
                  // end, the entry is zeroed and no longer reformatted.
                  long elapsed = this.lastTicks[si] - this.expireTimes[si];
                  if (this.lastTicks[si] > this.expireTimes[si]) {
                     this.expireTimes[si] = 0L;
                     elapsed = 0L;
                  }

                  timeLeftArr[si] = (int)((long)timeLeftArr[si] - elapsed);
                  this.timeLeftTexts[si] = GameUtil.formatTime(timeLeftArr[si], true);
               }

               TextRenderer.boldFont.drawString(gfx, this.selectedLevel.itemNames[si], ((GameCanvas)null).screenWidth / 2, 165 + si * 30, 3);
               TextRenderer.smallFont.drawString(gfx, (new StringBuffer(String.valueOf(Strings.timeLeftLabel()))).append(": ").append(this.timeLeftTexts[si]).toString(), ((GameCanvas)null).screenWidth / 2, 180 + si * 30, 3);
            }
         }
      }

      // Undoes every translation so the base class draws its header and soft keys in screen
      // coordinates.
      gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
      super.paintList(gfx);
   }

   /**
    * In mode 0, a tap or the centre key selects the level, and the right key closes it through
    * DetailAction. In mode 1, the level's icon is requested again and the right key goes back
    * through ResumeScreenAction.
    */
   public final void enterScreen(BaseScreen returnScreen) {
      super.enterScreen(returnScreen);
      if (this.mode == 0) {
         this.centerItem = new MenuItem(Strings.selectLabel(), new StartLevelAction2(this));
         this.rightItem = new MenuItem(Strings.closeLabel(), new DetailAction(this));
         this.leftItem = new MenuItem("Menu", new ToggleAction(this));
      }

      if (this.mode == 1) {
         NetworkClient.getInstance().requestIcon(this.selectedLevel.id);
         this.leftItem = new MenuItem("Menu", new MenuAction(this));
         this.rightItem = new MenuItem(Strings.closeLabel(), new ResumeScreenAction(this));
      }

      int i;
      if (this.mode == 1) {
         this.lastTicks = new long[this.selectedLevel.durations.length];
         this.expireTimes = new long[this.selectedLevel.durations.length];
         this.timeLeftTexts = new String[this.selectedLevel.durations.length];

         for (i = 0; i < this.selectedLevel.durations.length; ++i) {
            this.lastTicks[i] = System.currentTimeMillis();
            // End time in whole seconds: the current time plus each duration.
            this.expireTimes[i] = System.currentTimeMillis() / 1000L + (long)this.selectedLevel.durations[i];
         }

         // Detail content ends at 165 plus 30 pixels per item. Three items on a 240-pixel screen
         // with a 20-pixel footer give 255 - 195 = 60. A negative result is raised to 0.
         this.maxScroll = 165 + this.selectedLevel.itemNames.length * 30 - (((GameCanvas)null).screenHeight - footerHeight - 25);
         if (this.maxScroll < 0) {
            this.maxScroll = 0;
         }
      } else {
         // Returning to the list starts at the first row. scrollOffset is left unchanged, so
         // smoothScroll eases it back to the top.
         this.selectedIndex = 0;
         this.scrollTarget = 0;
      }

   }

   public final void updateInput() {
      super.updateInput();
      PrintStream out;
      if (this.mode == 1) {
         if (((GameCanvas)null).keyHold[8]) {
            out = System.out;
            (new StringBuffer("[dh] cmyLim= ")).append(this.maxScroll);
            // A held key moves the target 20 pixels per call, clamped to the range 0 to maxScroll.
            this.scrollTarget += 20;
            if (this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }
         }

         if (((GameCanvas)null).keyHold[2]) {
            this.scrollTarget -= 20;
            if (this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }
         }

         if (((GameCanvas)null).pointerDragged) {
            if (!this.scrollSaved) {
               this.savedScroll = this.scrollOffset;
               this.scrollSaved = true;
            }

            // Dragging the pointer up 30 pixels from where it was pressed scrolls 30 pixels
            // further than where the drag began.
            this.scrollTarget = this.savedScroll + (((GameCanvas)null).pressY - ((GameCanvas)null).pointerY);
            if (this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }

            if (this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }
         }

         // Clearing the flag makes the next drag take a new base.
         if (((GameCanvas)null).pointerReleased) {
            this.scrollSaved = false;
         }
      }

      if (this.mode == 0) {
         if (this.levels.size() > 0) {
            boolean navigated = false;
            if (((GameCanvas)null).keyPressed[8]) {
               ((GameCanvas)null).keyPressed[8] = false;
               // Moving past either end wraps around to the other end.
               ++this.selectedIndex;
               if (this.selectedIndex == this.levels.size()) {
                  this.selectedIndex = 0;
               }

               navigated = true;
               // A newly selected row starts its marquees from offset 0.
               this.nameScroller.value = 0;
               this.infoScroller.value = 0;
            } else if (((GameCanvas)null).keyPressed[2]) {
               ((GameCanvas)null).keyPressed[2] = false;
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.levels.size() - 1;
               }

               navigated = true;
               this.nameScroller.value = 0;
               this.infoScroller.value = 0;
            }

            if (navigated) {
               // Places the selected row near the bottom of the view. The upper clamp runs before
               // the lower one, so a negative maxScroll still ends at 0.
               this.scrollTarget = this.selectedIndex * 50 - (((GameCanvas)null).viewHeight - 2 * headerHeight);
               if (this.scrollTarget > this.maxScroll) {
                  this.scrollTarget = this.maxScroll;
               }

               if (this.scrollTarget < 0) {
                  this.scrollTarget = 0;
               }

               // When the selection wraps to the first or last row, the view jumps there instead
               // of easing across the whole list.
               if (this.selectedIndex == this.levels.size() - 1 || this.selectedIndex == 0) {
                  this.scrollOffset = this.scrollTarget;
               }
            }

            if (((GameCanvas)null).pointerDragged) {
               if (!this.scrollSaved) {
                  this.savedScroll = this.scrollOffset;
                  this.scrollSaved = true;
               }

               this.scrollTarget = this.savedScroll + (((GameCanvas)null).pressY - ((GameCanvas)null).pointerY);
               if (this.scrollTarget < 0) {
                  this.scrollTarget = 0;
               }

               if (this.scrollTarget > this.maxScroll) {
                  this.scrollTarget = this.maxScroll;
               }
            }

            if (((GameCanvas)null).pointerReleased) {
               this.scrollSaved = false;
               int dragDelta = ((GameCanvas)null).pressY - ((GameCanvas)null).pointerY;
               boolean insideList = ((GameCanvas)null).isPointerIn(0, headerHeight, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight - 2 * headerHeight);
               // A release that moved less than 10 pixels counts as a tap. The row is found from
               // the content position: with a target of 100 and the pointer 130 pixels below the
               // header, the tap hits row 230 / 50 = 4.
               if (insideList && Math.abs(dragDelta) < 10) {
                  int top = headerHeight;
                  int absY = this.scrollTarget + ((GameCanvas)null).pointerY - top;
                  int clickedIdx = absY / 50;
                  // tapping the already selected row triggers its command
                  if (clickedIdx == this.selectedIndex) {
                     if (this.centerItem != null) {
                        this.centerItem.action.execute();
                     } else if (this.leftItem != null) {
                        this.leftItem.action.execute();
                     }
                  }

                  this.selectedIndex = clickedIdx;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = 0;
                  }

                  // A tap below the last row selects the last row.
                  if (this.selectedIndex >= this.levels.size()) {
                     this.selectedIndex = this.levels.size() - 1;
                  }
               }
            }

         }
      }
   }

   /**
    * Per-frame update: scrolls the background layers, then advances the eased scroll one step.
    */
   public final void refresh() {
      Scenery.updateLayers();
      this.smoothScroll();
   }

   public static void cinitclone() {
   }

   /**
    * Resets the shared screens and flags, so the next session starts with no list and started set
    * to false.
    */
   public static void clears(){
       listScreen = null;
       detailScreen = null;
       paused = false;
       started = false;
   }
}
