/*
 * Shows a scrollable list of Entry records in a framed panel drawn over a parent screen, with soft
 * keys for select, back and a command menu. paint() draws the parent first, then the panel, the
 * header and 40-pixel rows shifted by scrollPos and slideX. handleInput() changes the selection by
 * keys or taps and sets scrollTarget, bounded by the public maxScroll. Each updateSlide() call
 * eases slideX toward zero and then calls animateScroll(), which moves scrollPos toward
 * scrollTarget.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.ui.GameCanvas;

public final class MenuScreen extends BaseScreen {
   public static MenuScreen instance;
   public Vector items;
   public int selected;
   private int scrollTarget;
   private int scrollPos;
   private int scrollVelocity;
   private int scrollStep;
   public int maxScroll;
   /**
    * Horizontal paint offset, halved toward zero on every updateSlide() call.
    */
   private int slideX;
   public BaseScreen parentScreen;
   private int savedScroll;
   private boolean dragging;

   public MenuScreen() {
      this.items = new Vector();
      this.savedScroll = 0;
      this.dragging = false;
      // The left soft key opens the entry dialog, the right goes back, and the centre labelled
      // "Menu" opens the command popup.
      this.leftItem = new MenuItem(Strings.selectText(), new SelectAction(this));
      this.rightItem = new MenuItem(Strings.backText(), new BackAction(this));
      this.centerItem = new MenuItem("Menu", new ShowCommandsAction(this));
   }

   public final void show(BaseScreen parent) {
      this.parentScreen = parent;
      // Any open popups are removed and the ticker offset is reset before the screen activates.
      GameCanvas.popups.removeAllElements();
      GameCanvas.ticker.offset = 0;
      super.activate();
   }

   public final void paint(Graphics g) {
      this.parentScreen.paint(g);
      // The clip is one pixel wider and taller than the fill because drawRect covers width+1 by
      // height+1 pixels.
      g.setClip(10, 20, GameCanvas.width - 19, GameCanvas.height - 59);
      g.setColor(13302783);
      g.fillRect(10, 20, GameCanvas.width - 20, GameCanvas.height - 60);
      g.setColor(5215093);
      g.drawRect(10, 20, GameCanvas.width - 20, GameCanvas.height - 60);
      g.translate(10, 20);
      // Every element of the panel, header and rows alike, shifts by slideX.
      g.translate(this.slideX, 0);
      Fonts.titleFont.drawString(g, Strings.listTitle(), 10, 3, 0);
      g.setColor(1407674);
      g.fillRect(1, 25, GameCanvas.width - 21, BaseScreen.itemHeight);
      Fonts.headerFont.drawString(g, Strings.nameColumnText(), 10, 28, 0);
      Fonts.headerFont.drawString(g, Strings.actionText(), GameCanvas.width - 45, 28, 2);
      if(this.items.size() == 0) {
         Fonts.textFont.drawString(g, Strings.emptyTitle(), GameCanvas.halfWidth - 10, 50, 2);
         Fonts.textFont.drawString(g, Strings.emptyHint(), GameCanvas.halfWidth - 10, 75, 2);
         Fonts.textFont.drawString(g, Strings.emptyDetail(), GameCanvas.halfWidth - 10, 90, 2);
      }

      // The origin moves below the header row, the clip is limited to the list area, and the
      // origin shifts up by scrollPos so the rows scroll inside it.
      g.translate(0, BaseScreen.itemHeight + 25);
      g.setClip(0, 0, GameCanvas.width - 20, GameCanvas.height - 25 - 21 - 40 - BaseScreen.itemHeight);
      g.translate(0, -this.scrollPos);
      int y = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         if(i == this.selected) {
            g.setColor(16765440);
            // The highlight covers 38 of each row's 40 pixels.
            g.fillRect(2, y, GameCanvas.width - 21 - 2, 38);
         }

         Entry entry = (Entry)this.items.elementAt(i);
         g.drawImage(ImageBank.icons[0], 10, y + 4, 0);
         Fonts.textFont.drawString(g, entry.name, 30, y + 3, 0);
         // Only the first line of the text, wrapped to width-80, is drawn.
         Fonts.textFont.drawString(g, Fonts.textFont.wrap(entry.text, GameCanvas.width - 80)[0], 10, y + BaseScreen.itemHeight, 0);
         // A marked entry uses icon 0; any other entry uses icon 1.
         g.drawImage(BattleScreen2.heroIcons[entry.marked?0:1], GameCanvas.width - 40, y + 20, 3);
         y += 40;
      }

      super.paint(g);
   }

   public final void handleInput() {
      super.handleInput();
      boolean changed = false;
      if(GameCanvas.keys[8]) {
         changed = true;
         GameCanvas.keys[8] = false;
         ++this.selected;
         if(this.selected == this.items.size()) {
            this.selected = 0;
         }
      } else if(GameCanvas.keys[2]) {
         changed = true;
         GameCanvas.keys[2] = false;
         --this.selected;
         if(this.selected < 0) {
            this.selected = this.items.size() - 1;
         }
      }

      if(changed) {
         // Keeps the selected row near mid-screen; for example, selected 5, halfHeight 160 and
         // itemHeight 20 give 200-120 = 80 before clamping.
         this.scrollTarget = this.selected * 40 - (GameCanvas.halfHeight - 2 * BaseScreen.itemHeight);
         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         if(this.selected == this.items.size() - 1 || this.selected == 0) {
            this.scrollPos = this.scrollTarget;
         }
      }

      if(GameCanvas.pointerDragged) {
         if(!this.dragging) {
            this.savedScroll = this.scrollPos;
            this.dragging = true;
         }

         // Here scrollTarget grows as the finger moves down.
         this.scrollTarget = this.savedScroll + (GameCanvas.pointerY - GameCanvas.pressY);
         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }
      }

      if(GameCanvas.pointerReleased) {
         this.dragging = false;
         int dragDistance = GameCanvas.pointerY - GameCanvas.pressY;
         if(GameCanvas.isPressedIn(0, 20, GameCanvas.width, GameCanvas.height - 60) && Math.abs(dragDistance) < 10) {
            // The row is (scrollTarget + pressY - top) / 40; with itemHeight 20, top is 60, so
            // pressY 150 and scrollTarget 0 give row 2.
            int top = 20 + 2 * BaseScreen.itemHeight;
            int sel = (this.scrollTarget + GameCanvas.pressY - top) / 40;
            // tapping the already selected row triggers its action
            if(sel == this.selected) {
               if(this.leftItem != null) {
                  this.leftItem.action.perform();
               } else if(this.centerItem != null) {
                  this.centerItem.action.perform();
               }
            }

            // The row is clamped to 0..size-1; an empty list leaves -1, which the actions' range
            // checks reject.
            this.selected = sel;
            if(this.selected < 0) {
               this.selected = 0;
            }

            if(this.selected >= this.items.size()) {
               this.selected = this.items.size() - 1;
            }
         }
      }

   }

   public final void updateSlide() {
      if(this.slideX != 0) {
         // Halves slideX toward zero: 40 steps to 20, 10, 5, 2, 1 and then 0, but negative values
         // stop at -1 because of the shift rounding, so the next step snaps them to 0.
         this.slideX += -this.slideX >> 1;
      }

      if(this.slideX == -1) {
         this.slideX = 0;
      }

      this.animateScroll();
   }

   // eases scrollPos toward scrollTarget in fixed-point steps
   public final void animateScroll() {
      if(this.scrollPos != this.scrollTarget) {
         // The distance times 4 is added to a fixed-point velocity; scrollPos moves by
         // velocity/16, and the low 4 bits carry over. For example, target 80 from 0 moves 20 and
         // then 15, a quarter of the remaining distance each call.
         this.scrollStep = this.scrollTarget - this.scrollPos << 2;
         this.scrollVelocity += this.scrollStep;
         this.scrollPos += this.scrollVelocity >> 4;
         this.scrollVelocity = this.scrollVelocity & 15;
      }

   }

   public static void cinitclone() {
   }

   public static void clears() {
      instance = null;
   }

   static {
      Static.regClass(33);
      cinitclone();
   }
}
