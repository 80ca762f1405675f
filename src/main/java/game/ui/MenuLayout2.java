/*
 * Lays out and drives a popup command menu placed near the bottom of the canvas. show() sizes the
 * popup from its item labels, picks its horizontal position, limits how many rows are visible and
 * resets scrolling. handleInput() is then called each frame to move the selection with keys or
 * taps, close the popup, or run the chosen item's action. The scroll fields are static, so all
 * instances share one scroll state, and clears() zeroes it.
 */
package game.ui;

import java.util.Vector;

import game.ui.GameCanvas;

public final class MenuLayout2 {
   public boolean visible;
   public Vector items;
   public int selected;
   public int x;
   public int y;
   public int width;
   public int height;
   public int rowOrigin;
   public static int scrollTarget;
   public static int scrollPos;
   public static int scrollVelocity;
   public static int scrollStep;
   public static int maxScroll;
   /**
    * Extra pixels added to every row: 10 in touch mode, otherwise 0.
    */
   public int padding;
   /**
    * savedScroll holds scrollPos at the start of a drag; dragging ensures it is captured only once
    * per drag.
    */
   private int savedScroll = 0;
   private boolean dragging = false;

   static {
      Static.regClass(32);
      cinitclone();
   }

   public final void show(Vector list, int align) {
      this.items = list;
      if(GameCanvas.touchMode) {
         this.padding = 10;
      } else {
         this.padding = 0;
      }

      this.width = 0;
      this.height = 0;

      // size the popup to its widest label
      for(int i = 0; i < list.size(); ++i) {
         MenuItem item = (MenuItem)list.elementAt(i);
         int labelWidth;
         if((labelWidth = Fonts.menuFont.getWidth(item.label)) > this.width) {
            this.width = labelWidth;
         }

         this.height += BaseScreen.itemHeight + this.padding;
      }

      // The widest label gets a 10-pixel margin and a 115-pixel minimum; for example, an 80-pixel
      // label gives 90, which is raised to 115.
      this.width += 10;
      if(this.width < 115) {
         this.width = 115;
      }

      this.height += 4;
      // Align 0 puts the popup 2 pixels from the left edge, 1 puts it 2 pixels from the right
      // edge, and any other value centres it.
      if(align == 0) {
         this.x = 2;
      } else if(align == 1) {
         this.x = GameCanvas.width - this.width - 2;
      } else {
         this.x = (GameCanvas.width >> 1) - (this.width >> 1);
      }

      this.y = GameCanvas.height - 21 - this.height - 6 - this.padding;
      int fitRows = (GameCanvas.height - BaseScreen.headerHeight - 10) / (BaseScreen.itemHeight + this.padding);
      // In touch mode as many rows are shown as fit below the header; otherwise at most 7.
      int visibleRows = GameCanvas.touchMode?fitRows:7;
      // A longer list caps the height at visibleRows rows and moves y up to match; for example,
      // itemHeight 20, padding 0 and 10 items give a height of 7*20+4 = 144.
      if(list.size() > visibleRows) {
         this.y = GameCanvas.height - (BaseScreen.itemHeight + this.padding) * visibleRows - 31 - this.padding;
         this.height = (BaseScreen.itemHeight + this.padding) * visibleRows + 4;
      }

      if(GameCanvas.height < 200 && !GameCanvas.touchMode) {
         this.y += 10;
      }

      this.rowOrigin = this.y + 2;
      this.visible = true;
      this.selected = 0;
      // maxScroll is the height of all rows minus the visible rows; for example, 10 rows of 20
      // with 7 visible gives 200-140 = 60, and shorter lists clamp to 0.
      if((maxScroll = this.items.size() * (BaseScreen.itemHeight + this.padding) - (BaseScreen.itemHeight + this.padding) * visibleRows) < 0) {
         maxScroll = 0;
      }

      scrollTarget = 0;
      scrollPos = 0;
   }

   public final void handleInput() {
      if(GameCanvas.keys[2]) {
         --this.selected;
         if(this.selected < 0) {
            this.selected = this.items.size() - 1;
         }

         // Keeps the selected row two rows below the top; a negative result is clamped to 0
         // further down, and moving up past the first item wraps to the last.
         scrollTarget = this.selected * (BaseScreen.itemHeight + this.padding) - 2 * (BaseScreen.itemHeight + this.padding);
      } else if(GameCanvas.keys[8]) {
         ++this.selected;
         if(this.selected > this.items.size() - 1) {
            this.selected = 0;
         }

         scrollTarget = this.selected * (BaseScreen.itemHeight + this.padding) - 2 * (BaseScreen.itemHeight + this.padding);
      } else if(!GameCanvas.keys[5] && !GameCanvas.keys[12] && !BaseScreen.isSoftKeyPressed((byte)2) && !BaseScreen.isSoftKeyPressed((byte)0)) {
         if(GameCanvas.keys[13] || BaseScreen.isSoftKeyPressed((byte)1)) {
            this.visible = false;
         }
      } else {
         this.visible = false;
         if(this.items.size() > 0) {
            ((MenuItem)this.items.elementAt(this.selected)).action.perform();
         }
      }

      if(GameCanvas.pointerDragged) {
         if(!this.dragging) {
            this.savedScroll = scrollPos;
            this.dragging = true;
         }

         // The content follows the finger, so dragging down lowers scrollTarget from the scroll
         // saved at drag start.
         scrollTarget = this.savedScroll - (GameCanvas.pointerY - GameCanvas.pressY);
      }

      if(GameCanvas.pointerReleased) {
         this.dragging = false;
         // A release counts as a tap only when the pointer moved less than 10 pixels vertically
         // and the press lay inside the popup.
         if(Math.abs(GameCanvas.pointerY - GameCanvas.pressY) < 10 && GameCanvas.isPressedIn(this.x, this.y, this.width, this.height)) {
            this.dragging = false;
            int row;
            // The tapped row is (pressY - rowOrigin + scrollPos) / rowHeight; for example,
            // (145-100+0)/20 = 2. A different row becomes selected (capped at the last item),
            // while tapping the already selected row closes the popup and runs its action.
            if(this.selected != (row = (GameCanvas.pressY - this.rowOrigin + scrollPos) / (BaseScreen.itemHeight + this.padding))) {
               this.selected = Math.min(row, this.items.size() - 1);
            } else {
               this.visible = false;
               if(this.items.size() > 0) {
                  ((MenuItem)this.items.elementAt(this.selected)).action.perform();
               }
            }
         }
      }

      if(scrollTarget > maxScroll) {
         scrollTarget = maxScroll;
      }

      if(scrollTarget < 0) {
         scrollTarget = 0;
      }

      // Only at the first or last item does this method copy scrollTarget into scrollPos, so
      // wrap-around jumps land at once.
      if(this.selected == this.items.size() - 1 || this.selected == 0) {
         scrollPos = scrollTarget;
      }

      // Keys are cleared so that one press is handled only once.
      BaseScreen.resetKeys();
   }

   public static void cinitclone() {
   }

   public static void clears() {
      scrollTarget = 0;
      scrollPos = 0;
      scrollVelocity = 0;
      scrollStep = 0;
      maxScroll = 0;
   }
}
