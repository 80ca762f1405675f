/*
 * Shows a scrollable list of levels with their prices and amounts over the animated title
 * backdrop, and lets the player buy the selected one. setLevels stores the list and derives
 * maxScroll. show then builds the soft commands, which needs a non-empty list because
 * getSelectedLevel indexes into it. Each frame, handleInput moves the selection by key or tap and
 * sets scrollTarget, update eases scrollOffset toward it, and paint draws the rows shifted up by
 * scrollOffset. Every selection change rebuilds the commands so they match the selected level's
 * prices.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends Screen {

   public static LevelSelectScreen instance;
   private Vector levels;
   /**
    * Pixel offset the list is easing toward; every assignment clamps it to 0..maxScroll.
    */
   private int scrollTarget;
   /**
    * Pixel offset the list is currently drawn at; each update moves it a quarter of the remaining
    * gap toward scrollTarget.
    */
   private int scrollOffset;
   private int scrollStep;
   private int maxScroll;
   /**
    * Index into levels of the highlighted row; key moves wrap it around and taps clamp it to the
    * list.
    */
   private int selectedIndex;
   /**
    * Scroll offset captured when a drag starts; the drag moves the list relative to this base.
    */
   private int dragStartScroll = 0;
   /**
    * True while a drag is in progress, so the base offset is captured only on the drag's first
    * frame.
    */
   private boolean wasDragging = false;

   /**
    * Vector.elementAt throws when the list is empty or the index is out of range, so levels must
    * be set and non-empty before this runs.
    */
   public final Level getSelectedLevel() {
      return (Level)this.levels.elementAt(this.selectedIndex);
   }

   /**
    * With both prices set, the left command opens a choice menu, and with one price it buys
    * directly. With neither price there is no left command.
    */
   private void buildCommands() {
      MenuItem firstCommand = new MenuItem(Strings.firstCurrencyCommand(), new SelectModeZeroAction(this));
      MenuItem secondCommand = new MenuItem(Strings.secondCurrencyCommand(), new SelectModeOneAction(this));
      if(this.getSelectedLevel().firstPrice != -1 && this.getSelectedLevel().secondPrice != -1) {
         this.leftCommand = new MenuItem("Menu", new ChoiceMenuAction(this, firstCommand, secondCommand));
      } else {
         this.leftCommand = null;
         // Only one price is set at this point, so at most one of the two checks below passes.
         if(this.getSelectedLevel().firstPrice != -1) {
            this.leftCommand = firstCommand;
         }

         if(this.getSelectedLevel().secondPrice != -1) {
            this.leftCommand = secondCommand;
         }

      }

      this.rightCommand = new MenuItem(Strings.backLabel(), new BackAction(this));
   }

   public final void setLevels(Vector levels) {
      this.levels = levels;
      // Total row height minus the visible list height, plus 10: for 10 levels, screenHeight 320,
      // lineHeight 20 and commandBarHeight 20, this is 500 - 280 + 10 = 230.
      this.maxScroll = levels.size() * 50 - (GameCanvas.height - (lineHeight + commandBarHeight)) + 10;
      // A list shorter than the visible area gives a negative limit; clamping it to 0 keeps that
      // list from scrolling.
      if(this.maxScroll < 0) {
         this.maxScroll = 0;
      }
   }

   public final void show() {
      super.show();
      // The commands depend on the selected level's prices, so they are rebuilt every time the
      // screen is shown.
      this.buildCommands();
      GameCanvas.resetInput();
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      Sprites.drawBackground(graphics);
      TitleScreen.render(graphics);

      int pos;
      // Ground tiles are laid every 32 pixels across the full width, 62 pixels above the bottom.
      for(pos = 0; pos <= GameCanvas.width; pos += 32) {
         graphics.drawImage(BattleScreen2.groundTile, pos, GameCanvas.height - 62, 0);
      }

      Fonts.title.drawString(graphics, Strings.levelListTitle(), 10, 3, 0);
      // The list starts 30 pixels below the top, under the title; the clip keeps rows below the
      // title, and the second translate shifts the rows up by scrollOffset.
      graphics.translate(0, 30);
      graphics.setClip(0, 1, GameCanvas.width, GameCanvas.height - 25 - lineHeight);
      graphics.translate(0, -this.scrollOffset);
      pos = 0;

      // Each row is 50 pixels tall; pos holds the current row's top in list coordinates and
      // advances with index at the end of each pass.
      for(int index = 0; index < this.levels.size(); pos += 50) {
         // The highlight is 49 pixels tall, which leaves a one-pixel gap before the next row.
         if(index == this.selectedIndex) {
            graphics.setColor(16765440);
            graphics.fillRect(0, pos, GameCanvas.width, 49);
         }

         // Only rows inside the visible area are drawn
         if(index * 50 > -graphics.getTranslateY() && index * 50 < -graphics.getTranslateY() + GameCanvas.height) {
            Level level;
            String name = (level = (Level)this.levels.elementAt(index)).name;
            Fonts.emphasis.drawString(graphics, new StringBuffer("Level: ").append(level.number).append(": ").append(name).toString(), 5, pos, 0);
            String price = (new StringBuffer(String.valueOf(Strings.priceLabel()))).append(": ").toString();
            // A price of -1 marks that currency as not offered. When both prices are set they are
            // joined by " - ", and the second unit follows a space.
            if(level.firstPrice != -1 && level.secondPrice != -1) {
               price = new StringBuffer(String.valueOf(price)).append(level.firstPrice).append(Strings.firstCurrencyUnit()).append(" - ").append(level.secondPrice).append(" ").append(Strings.secondCurrencyUnit()).toString();
            } else {
               if(level.firstPrice != -1) {
                  price = new StringBuffer(String.valueOf(price)).append(level.firstPrice).append(Strings.firstCurrencyUnit()).toString();
               }

               if(level.secondPrice != -1) {
                  price = new StringBuffer(String.valueOf(price)).append(level.secondPrice).append(Strings.secondCurrencyUnit()).toString();
               }
            }

            Fonts.regular.drawString(graphics, price, 5, pos + 18, 0);
            Fonts.regular.drawString(graphics, new StringBuffer(String.valueOf(Strings.amountLabel())).append(": ").append(level.amount).append(" ").append(Strings.amountUnit()).toString(), 5, pos + 34, 0);
         }

         ++index;
      }

      super.paint(graphics);
   }

   public final void scrollTowardTarget() {
      if(this.scrollOffset != this.scrollTarget) {
         // The step is a quarter of the gap, floored by the shift: from 0 toward 100 the offset
         // goes 25, 43, 57. A positive gap under 4 gives a step of 0, so the offset stops up to 3
         // pixels short, while a negative gap always moves it at least 1 pixel.
         this.scrollStep = this.scrollTarget - this.scrollOffset >> 2;
         this.scrollOffset += this.scrollStep;
      }

   }

   public final void update() {
      // Animates the shared title backdrop before easing the list scroll.
      TitleScreen.update();
      this.scrollTowardTarget();
   }

   public final void handleInput() {
      super.handleInput();
      boolean moved = false;
      // Key index 8 moves the selection forward and index 2 moves it backward, each wrapping at
      // the ends. The key flag is cleared so the same press is not handled again.
      if(GameCanvas.keys[8]) {
         GameCanvas.keys[8] = false;
         ++this.selectedIndex;
         if(this.selectedIndex == this.levels.size()) {
            this.selectedIndex = 0;
         }

         moved = true;
      } else if(GameCanvas.keys[2]) {
         GameCanvas.keys[2] = false;
         --this.selectedIndex;
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.levels.size() - 1;
         }

         moved = true;
      }

      int touchedIndex;
      int dragDistance;
      if(moved) {
         // Keeps the selected row near mid-screen: with selectedIndex 6, centerY 160 and
         // lineHeight 20 the target is 300 - 120 = 180, which is then clamped to 0..maxScroll.
         this.scrollTarget = this.selectedIndex * 50 - (GameCanvas.centerY - 2 * lineHeight);
         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         // At the first or last row the offset jumps straight to the target, so wrapping around
         // does not ease across the whole list.
         if(this.selectedIndex == this.levels.size() - 1 || this.selectedIndex == 0) {
            this.scrollOffset = this.scrollTarget;
         }

         this.buildCommands();
      }

      if(GameCanvas.pointerDragging) {
         // The offset at the drag's first frame becomes the base, so the list follows the
         // pointer's total movement since the press.
         if(!this.wasDragging) {
            this.dragStartScroll = this.scrollOffset;
            this.wasDragging = true;
         }

         // Dragging 40 pixels down from a base of 100 targets 60. The target is then clamped, and
         // update eases the offset toward it.
         this.scrollTarget = this.dragStartScroll - (GameCanvas.pointerY - GameCanvas.pressY);
         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }
      }

      if(GameCanvas.pointerReleased) {
         this.wasDragging = false;
         dragDistance = GameCanvas.pointerY - GameCanvas.pressY;
         // A short tap selects a row; tapping the selected row triggers its command
         if(GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - commandBarHeight) && Math.abs(dragDistance) < 10) {
            // The row is found from scrollTarget rather than the drawn offset: with scrollTarget
            // 100, pressY 145 and lineHeight 20 it is (100 + 145 - 20) / 50 = 4.
            touchedIndex = lineHeight;
            if((touchedIndex = (this.scrollTarget + GameCanvas.pressY - touchedIndex) / 50) == this.selectedIndex) {
               // When there is no left command, as when neither price is set, the center command
               // runs if there is one.
               if(this.leftCommand != null) {
                  this.leftCommand.action.perform();
               } else if(this.centerCommand != null) {
                  this.centerCommand.action.perform();
               }
            }

            // Taps above the first row or past the last row are clamped to the first or last
            // level.
            this.selectedIndex = touchedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            if(this.selectedIndex >= this.levels.size()) {
               this.selectedIndex = this.levels.size() - 1;
            }

            this.buildCommands();
         }
      }

   }

   public static void cinitclone() {
   }

   public static void clears() {
      instance = null;
   }

   static {
      Static.regClass(53);
      cinitclone();
   }
}
