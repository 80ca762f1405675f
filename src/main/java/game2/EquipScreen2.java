/*
 * Equipment screen that turns the global list of owned equipment into the current character's
 * items and shows them in a scrolling grid beside five equipped slots, a character preview and a
 * stat panel. openScreen snapshots the equipped slots in TerrainMidlet.gameData and builds the
 * list. Key and pointer input move the selection, and refreshSelection stores per-stat differences
 * against the equipped item in gameData's counters for drawStats. useSelected writes the chosen
 * item into keyPathA's slots and recomputes stats, and close copies the snapshot back.
 * updateScroll eases a static scroll offset each frame, and drawScreen reads it to render the
 * grid.
 */
package game2;

import d.coreLG.GameCanvas;
import d.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipScreen2 extends BaseScreen2 {


   public static EquipScreen2 instance;
   /**
    * Copy of equips.size() taken in updateScroll. The key navigation in handleInput bounds the
    * selection with this copy, so it follows list changes only after the next updateScroll.
    */
   private int equipCount;
      // Equipment slots X and Y positions
   private int[] slotX;
   private int[] slotY;
   
   // Slot type handled by each slot position
   private byte[] slotTypes = new byte[] { 0, 1, 2, 3, 4 };
   

   /**
    * Index into equips. selectedEquip calls elementAt with it whenever the list is non-empty, so
    * it must stay within 0..size-1; enter and the tap handler clamp it.
    */
   private int selected;
   /**
    * Five stat totals computed by recalcStats and drawn in the first column of the stat panel.
    */
   private int[] stats = new int[5];


   // Equip id chosen for each slot type
   int[] slotEquipIds = new int[5];

   // All equipment the player owns (global)
   public static Vector allEquips;
   
   // Equipment available for current character
   public Vector equips = new Vector();

   public static Image iconImage;

   // Grid layout of the equipment list
   private int slotSpacing;
   private int columns;
   private int slotOffset;

   private MenuItem actionItem;
   private MenuItem menuItem;

      // Saved equipment IDs for undo
   public short[] savedIds = new short[5];
   
   // Saved equipment list
   private Vector savedEquips = new Vector();
   /**
    * Copies of the items in each equipped slot, taken by saveEquips. Empty slots stay null, and
    * restoreEquips copies back only the non-null entries.
    */
   private ItemData[] savedSlots = new ItemData[5];
   private int screenWidth = GameCanvas.width;
   // Scroll target and current values (global to persist)
   private static int scrollTarget;
   private static int scrollOffset;
   /**
    * Carries the sub-step remainder of the easing in its low four bits between frames (see
    * updateScroll); it is static, like the other scroll fields, so it outlives a single screen
    * instance.
    */
   private static int scrollVelocity;
   private static int scrollDelta;

   /**
    * Despite its name, holds the number of grid rows, rounded up; updateScroll uses it to bound
    * the scroll offset.
    */
   private int pageCount;
   /**
    * Index of the equipped slot whose type matches the selected item; drawScreen draws the
    * highlight frame around this slot.
    */
   private int selectedColumn;

   /**
    * Extra x offset for the name line; updateDetailText resets it to -1 each time the selection
    * changes.
    */
   private int nameOffset = -1;
   private String detailText = "";
   private String nameText = "";
   private int nameX;
   /**
    * Each Point pairs an offset with a direction of +1 or -1 for scrollText. nameScroller drives
    * the money line and infoScroller drives the item name line.
    */
   private Point nameScroller = new Point(0, 1);
   private Point infoScroller = new Point(0, 1);
   /**
    * Part that refreshSlots looks up for each equipped slot; a null entry makes drawScreen draw a
    * fallback icon instead.
    */
   private ItemData[] slotIcons = new ItemData[5];

   // Preview sprite data
   private PartSet previewSet = null;
   /**
    * Scroll offset captured when a drag starts, so the drag moves the grid relative to where it
    * was.
    */
   private int savedScroll = 0;

   // Track drag gesture for grid scrolling
   private boolean dragging = false;

   static {
      // Runs on class load: registers with Static and creates the empty global equipment list.
      Static.regClass(8);
      cinitclone();
   }

   // Create the global equipment list
   public static void cinitclone() {
      allEquips = new Vector();
   }


   // Constructor: sets layout and menus
   public EquipScreen2() {
      // Centres a 150x170 panel horizontally, and vertically in the area below the title bar.
      this.panelX = ((GameCanvas)null).width / 2 - 75;
      this.panelY = (((GameCanvas)null).height - BaseScreen.titleHeight) / 2 - 85;
      this.panelWidth = 150;
      this.panelHeight = 170;
      // Centres of the five equipped slots, indexed by slot type through slotTypes; the y values
      // put one slot on the first row and two slots on each of the next two rows.
      this.slotX = new int[]{this.screenWidth / 2 - 52, this.screenWidth / 2 - 77, this.screenWidth / 2 - 27, this.screenWidth / 2 - 37, this.screenWidth / 2 - 67};
      this.slotY = new int[]{this.panelY + 33, this.panelY + 55, this.panelY + 55, this.panelY + 83, this.panelY + 83};
      this.menuItem = new MenuItem("Menu", new EquipMenu(this));
      this.leftItem = this.menuItem;
      this.actionItem = new MenuItem(Strings.useLabel(), new ItemHandler(this));
      this.rightItem = this.actionItem;
      this.centerItem = new MenuItem(Strings.centerLabel(), new ChangeCheckHandler(this));
      this.title = Strings.equipTitle();
      this.visibleRows = 4;
      this.initLayout();
      // Both layouts make the grid 60 px wide, matching the 62 px clip in drawScreen: 2 columns of
      // 30 px with a 5 px inset, or 3 columns of 20 px.
      if(((GameCanvas)null).largeLayout) {
         this.slotSpacing = 30;
         this.columns = 2;
         this.slotOffset = 5;
      } else {
         this.slotSpacing = 20;
         this.columns = 3;
         this.slotOffset = 0;
      }

   }

   // Find equipment by ID in current list
   public final ItemData findEquip(int id) {
      // Matches on the level field, the same value this class compares with equipped slots and
      // sends with actions. Returns the first match, or null.
      for(int i = 0; i < this.equips.size(); i++) {
         ItemData item;
         if((item = (ItemData)this.equips.elementAt(i)).level == id) {
            return item;
         }
      }

      return null;
   }

   // Decrease count of equipment
   public final void consumeEquip(int id, int amount) {
      // Items without an icon are matched by level and items with an icon by itemId. Only the
      // first match is decremented. A stack that drops to zero or below is clamped to 0 and
      // removed from equips, but it stays in allEquips.
      for(int i = 0; i < this.equips.size(); i++) {
         ItemData item;
         if(!(item = (ItemData)this.equips.elementAt(i)).hasIcon) {
            if(item.level == id) {
               item.stackCount -= amount;
               if(item.stackCount <= 0) {
                  item.stackCount = 0;
                  this.equips.removeElement(item);
               }
               break;
            }
         } else if(item.itemId == id) {
            item.stackCount -= amount;
            if(item.stackCount <= 0) {
               item.stackCount = 0;
               this.equips.removeElement(item);
            }
            break;
         }
      }

   }

   // Add or update equipment in global list
   public static void addEquipStack(ItemData material, boolean addWholeStack) {
      // Merges into an existing icon item with the same itemId, adding 1 or the whole incoming
      // stack. Otherwise the material becomes a new entry at the front, with its icon taken from
      // ImageCache or requested from the network.
      boolean isNew = true;

      for(int i = 0; i < allEquips.size(); i++) {
         ItemData item = (ItemData)allEquips.elementAt(i);
         if(item.hasIcon && item.itemId == material.itemId) {
            if(!addWholeStack) {
               item.stackCount += 1;
            } else {
               item.stackCount += material.stackCount;
            }

            isNew = false;
            break;
         }
      }

      if(isNew) {
         if(ImageCache.contains(material.iconIndex)) {
            material.icon = ImageCache.get(material.itemId);
         } else {
            NetworkClient.getInstance().requestItem((byte)0, (byte)material.itemId, (byte)-1);
         }

         allEquips.insertElementAt(material, 0);
      }

   }

   public static void addEquip(ItemData item) {
      allEquips.addElement(item);
   }

   public static void setAllEquips(Vector equips) {
      allEquips = equips;
   }

   // Set image for an item by ID
   public final void setEquipImage(int id, Image image) {
      // Both lists are scanned: openScreen fills equips with the same objects taken from
      // allEquips, but insertEquip and the list setters can make the two lists differ.
      for(int i = 0; i < allEquips.size(); i++) {
         ItemData item;
         if((item = (ItemData)allEquips.elementAt(i)).hasIcon && item.itemId == id) {
            item.icon = image;
         }
      }

      for(int i = 0; i < this.equips.size(); i++) {
         ItemData item;
         if((item = (ItemData)this.equips.elementAt(i)).hasIcon && item.itemId == id) {
            item.icon = image;
         }
      }

   }

   public final void insertEquip(ItemData item) {
      // New items go to the front of both lists. The selected index does not change, so it then
      // points one entry earlier in the list.
      allEquips.insertElementAt(item, 0);
      this.equips.insertElementAt(item, 0);
   }

   public final void close() {
      // Marks the screen as closing and flushes a frame, then puts the equipped slots back to the
      // snapshot taken when the screen opened.
      this.closing = true;
      GameCanvas.flushFrame();
      this.restoreEquips();
   }

   // Use the currently selected item
   public final void useSelected() {
      // Does nothing for an empty list, a missing selection or an icon item, and refuses expired
      // equipment (zero days left) with a message.
      if(this.equips.size() == 0) {
         return;
      }

      if(this.selectedEquip() == null) {
         return;
      }

      if(this.selectedEquip().hasIcon) {
         return;
      }

      if(this.selectedEquip().daysLeft == 0) {
         GameCanvas.showMessage("Trang b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n s\u1eed d\u1ee5ng, vui l\u00f2ng gia h\u1ea1n th\u00eam.");
         return;
      }

      PlayerState data = TerrainMidlet.gameData;
      ItemData item;
      // Items with effect type 1 are not placed in a slot; the item is toggled through sendAction
      // instead. A non-active item always sends code 1. The active item sends 0 when the current
      // player's flag is set, otherwise 1.
      if((item = this.selectedEquip()).effectType == 1) {
         if(item.itemId != PlayerState.activeItemId) {
            NetworkClient.getInstance().sendAction((byte)1, item.level);
            return;
         }

         if(TerrainMidlet.playerFlags[data.currentPlayer]) {
            NetworkClient.getInstance().sendAction((byte)0, item.level);
         } else {
            NetworkClient.getInstance().sendAction((byte)1, item.level);
         }

         // Only the local flag is flipped here; the slots and stats are left unchanged.
         item.equipped = !item.equipped;
         return;
      }

      // The rank must not exceed the player's level; for example, rank 12 against level 10 shows
      // the level-required message.
      if(item.rank > data.level) {
         GameCanvas.showMessage(Strings.levelRequiredPrefix() + item.rank + Strings.levelRequiredSuffix());
         return;
      }

      // Returns with no effect when an item with the same level already sits in any slot.
      for(int i = 0; i < 5; i++) {
         if(data.keyPathA.slots[i] != null && item.level == data.keyPathA.slots[i].level) {
            return;
         }
      }

      // Records the chosen level under every slot position whose type matches the item's type.
      for(int i = 0; i < this.slotTypes.length; i++) {
         if(item.type == this.slotTypes[i]) {
            this.slotEquipIds[i] = item.level;
         }
      }

      // Copies the current equipTable part for this type and player before clearAllSlots runs.
      short part = data.equipTable[data.currentPlayer][item.type];
      PartSet.copyPart(data.currentPlayer, item.type, part);
      data.clearAllSlots();
      ItemData current;
      if((current = this.selectedEquip()) != null) {
         // An empty slot is first given a part from PartSet. copyFrom then overwrites it with the
         // selected item, so the slot and the grid entry stay separate objects.
         if(data.keyPathA.slots[current.type] == null) {
            data.keyPathA.slots[current.type] = PartSet.findPart(current.category, current.type, current.itemId);
         }

         data.keyPathA.slots[current.type].copyFrom(current);
      }

      // Refreshes the slot icons and the stat totals so the next draw shows the new item.
      this.refreshSlots();
      this.recalcStats();
   }

   public final void showDetail() {
      GameCanvas.showMessage(this.detailText);
   }

   // Return currently selected item or null
   public final ItemData selectedEquip() {
      // Returns null only when the list is empty; otherwise it trusts that selected is in range.
      return this.equips.size() != 0 ? (ItemData)this.equips.elementAt(this.selected) : null;
   }

   // Restore original equipment list and re-equip saved items
   public final void restoreEquips() {
      // Any exception during the copy-back is swallowed, so a failed restore leaves the slots
      // partly restored and equips unchanged.
      try {
         PlayerState data = TerrainMidlet.gameData;

         for(int i = 0; i < savedSlots.length; i++) {
            if(savedSlots[i] != null) {
               data.keyPathA.slots[i].copyFrom(savedSlots[i]);
            }
         }

         // Points equips back at savedEquips; after openScreen both fields refer to the same
         // Vector object.
         this.equips = this.savedEquips;
      } catch (Exception e) {
         // ignore
      }
   }

   // Save equipped items when opening screen
   public final void saveEquips() {
      PlayerState data = TerrainMidlet.gameData;

      // For each of the five slots, records the equipped level (or -1 for an empty slot) in
      // savedIds and slotEquipIds, writes the itemId into equipTable, and keeps a copy for
      // restoreEquips.
      for(int i = 0; i < 5; i++) {
         if(data.keyPathA.slots[i] != null) {
            this.savedIds[i] = (short)data.keyPathA.slots[i].level;
            data.equipTable[data.currentPlayer][i] = data.keyPathA.slots[i].itemId;
            savedSlots[i] = new ItemData();
            savedSlots[i].copyFrom(data.keyPathA.slots[i]);
         } else {
            this.savedIds[i] = -1;
         }

         this.slotEquipIds[i] = this.savedIds[i];
      }

   }

   public final void openScreen() {
      this.closing = false;
      this.selected = 0;
      PlayerState data;
      // The active item id is read from statTable before anything else, because the grid colouring
      // and useSelected compare against it.
      PlayerState.activeItemId = (data = TerrainMidlet.gameData).statTable[data.currentPlayer][1];
      this.saveEquips();
      this.updateDetailText();
      // The snapshot is taken before data.resetSlots, so close returns the slots to their state at
      // open.
      data.resetSlots();

      // Recomputes each occupied slot and adds its five totalStats into frameSpeeds.
      for(int i = 0; i < 5; i++) {
         if(data.keyPathA.slots[i] != null) {
            data.keyPathA.slots[i].recalcStats();
            ItemData slot = data.keyPathA.slots[i];

            for(int j = 0; j < 5; j++) {
               data.frameSpeeds[j] += slot.totalStats[j];
            }
         }
      }

      // Sets every entry of the slot-id arrays that saveEquips just filled to -1.
      for(int i = 0; i < 5; i++) {
         this.slotEquipIds[i] = -1;
         this.savedIds[i] = -1;
      }

      this.equips.removeAllElements();

      // Keeps only items without an icon whose category equals the current player, in allEquips
      // order.
      for(int i = 0; i < allEquips.size(); i++) {
         ItemData item;
         if(!(item = (ItemData)allEquips.elementAt(i)).hasIcon && item.category == TerrainMidlet.gameData.currentPlayer) {
            this.equips.addElement(item);
         }
      }

      // lastId skips an icon item only when it repeats the id of the one just checked, comparing
      // byte-truncated ids. A null icon is filled from ImageCache when cached, and an item request
      // is sent in either case.
      byte lastId = -1;

      for(int i = 0; i < allEquips.size(); i++) {
         ItemData item;
         if((item = (ItemData)allEquips.elementAt(i)).hasIcon && lastId != (byte)item.itemId) {
            lastId = (byte)item.itemId;
            if(item.icon == null) {
               if(ImageCache.contains(item.iconIndex)) {
                  item.icon = ImageCache.get(item.iconIndex);
               }

               NetworkClient.getInstance().requestItem((byte)0, lastId, (byte)-1);
            }
         }
      }

      // When a listed item is the one equipped in its slot (same level), that slot's stats are
      // reset and reloaded from the item.
      for(int i = 0; i < this.equips.size(); i++) {
         ItemData item = (ItemData)this.equips.elementAt(i);
         if(data.keyPathA.slots[item.type] != null && data.keyPathA.slots[item.type].level == item.level) {
            data.keyPathA.slots[item.type].resetStats();
            data.keyPathA.slots[item.type].copyStatsFrom(item);
         }
      }

      // savedEquips and equips now hold the same Vector reference, not a copy.
      this.savedEquips = this.equips;
      this.refreshSlots();
      this.recalcStats();
      this.refreshSelection();
   }

   public final void enter(BaseScreen previous) {
      // Clamps the selection to the list. On an empty list it ends as -1, which is harmless
      // because selectedEquip checks the size first.
      if(this.selected < 0) {
         this.selected = 0;
      }

      if(this.selected > this.equips.size() - 1) {
         this.selected = this.equips.size() - 1;
      }

      if(this.selectedEquip() != null) {
         this.updateDetailText();
      }

      super.enter(previous);
   }

   /**
    * Sums flat and percent bonuses over all occupied slots, then combines them with frameOffsets
    * into five totals.
    */
   public final void recalcStats() {
      PlayerState data = TerrainMidlet.gameData;
      int[] flat = new int[5];
      int[] percent = new int[5];

      for(int i = 0; i < 5; i++) {
         ItemData slot;
         if((slot = data.keyPathA.slots[i]) != null) {
            for(int j = 0; j < 5; j++) {
               flat[j] += slot.flatStats[j];
               percent[j] += slot.percentStats[j];
               // With the current player's flag set, each stat's percent gains 5 per occupied
               // slot; for example, three slots add 15 percent to every stat.
               if(TerrainMidlet.playerFlags[TerrainMidlet.gameData.currentPlayer]) {
                  percent[j] += 5;
               }
            }
         }
      }

      // Example: offset 5, flat 3 and percent 10 give 1000 + 50 + 30 = 1080, plus 1005 * 10 / 100
      // = 100, so 1180.
      this.stats[0] = 1000 + data.frameOffsets[0] * 10 + flat[0] * 10;
      this.stats[0] += (1000 + data.frameOffsets[0]) * percent[0] / 100;
      // Scales the group's altIcons value by a percentage. Example: altIcons 200, flat 6 and
      // offset 3 give 9 / 3 + 100 + 10 = 113, so 200 * 113 / 100 = 226.
      this.stats[1] = PartSet.findGroup(data.currentPlayer).altIcons * ((flat[1] + data.frameOffsets[1]) / 3 + 100 + percent[1]) / 100;
      // Stats 2 to 4 are (flat + offset) * 10 increased by their percent. Example: flat 2, offset
      // 3 and 20 percent give 50 + 10 = 60.
      this.stats[2] = (flat[2] + data.frameOffsets[2]) * 10;
      this.stats[2] += this.stats[2] * percent[2] / 100;
      this.stats[3] = (flat[3] + data.frameOffsets[3]) * 10;
      this.stats[3] += this.stats[3] * percent[3] / 100;
      this.stats[4] = (flat[4] + data.frameOffsets[4]) * 10;
      this.stats[4] += this.stats[4] * percent[4] / 100;
   }

   private void drawStats(Graphics g) {
      TextRenderer.normalFont.drawText(g, "Level: " + TerrainMidlet.gameData.level, this.screenWidth / 2 + 24, this.panelY + 22, 3);
      TextRenderer.normalFont.drawText(g, TerrainMidlet.gameData.rate + "%", this.screenWidth / 2 + 75, this.panelY + 22, 3);

      for(int i = 0; i < 5; i++) {
         // Takes the 16x16 icon for stat i from row i * 16 of HudDrawer.icons, one stat per 18 px
         // line.
         g.drawRegion(HudDrawer.icons, 0, i << 4, 16, 16, 0, this.screenWidth / 2 - 1, this.panelY + 46 + i * 18, 3);
         g.setColor(2378093);
         g.fillRect(GameCanvas.width / 2 + 9, this.panelY + 38 + i * 18, 35, 16);
         g.fillRect(GameCanvas.width / 2 + 46, this.panelY + 38 + i * 18, 18, 16);
         g.fillRect(GameCanvas.width / 2 + 66, this.panelY + 38 + i * 18, 19, 16);
         PlayerState data;
         // The difference values are drawn without their sign; the font chosen from changeA or
         // changeB shows the direction.
         String flatText = String.valueOf(Math.abs((data = TerrainMidlet.gameData).counterA[i]));
         String percentText = String.valueOf(Math.abs(data.counterB[i]));
         TextRenderer.smallFont.drawText(g, String.valueOf(this.stats[i]), this.screenWidth / 2 + 26, this.panelY + 39 + i * 18, 3);
         // Change code 0 uses smallFont, 2 uses shadowFont and 1 uses accentFont; refreshSelection
         // sets 1 for a gain and 2 for a loss.
         if(data.changeA[i] == 0) {
            TextRenderer.smallFont.drawText(g, flatText, this.screenWidth / 2 + 56, this.panelY + 39 + i * 18, 3);
         }

         if(data.changeA[i] == 2) {
            TextRenderer.shadowFont.drawText(g, flatText, this.screenWidth / 2 + 56, this.panelY + 39 + i * 18, 3);
         }

         if(data.changeA[i] == 1) {
            TextRenderer.accentFont.drawText(g, flatText, this.screenWidth / 2 + 56, this.panelY + 39 + i * 18, 3);
         }

         if(data.changeB[i] == 0) {
            TextRenderer.smallFont.drawText(g, percentText, this.screenWidth / 2 + 75, this.panelY + 39 + i * 18, 3);
         }

         if(data.changeB[i] == 2) {
            TextRenderer.shadowFont.drawText(g, percentText, this.screenWidth / 2 + 75, this.panelY + 39 + i * 18, 3);
         }

         if(data.changeB[i] == 1) {
            TextRenderer.accentFont.drawText(g, percentText, this.screenWidth / 2 + 75, this.panelY + 39 + i * 18, 3);
         }
      }

   }

   public final void updateDetailText() {
      // Clears the name offset and the detail text first, so an empty selection leaves empty text.
      // An icon item uses its description; any other item builds its text from its stats.
      this.nameOffset = -1;
      this.detailText = "";
      ItemData item;
      if((item = this.selectedEquip()) == null) {
         return;
      }

      this.nameX = this.screenWidth / 2 - 4;
      this.nameText = item.name;
      if(item.hasIcon) {
         this.detailText = item.description;
      } else {
         this.detailText = item.buildStatsText();
      }

      TextRenderer.normalFont.measure(this.nameText);
   }

   // Move a scrolling text back and forth between -limit and 5
   private static Point scrollText(Point scroller, int limit) {
      // Example with limit 20, starting at offset 0 moving down: the offset falls to -21, turns
      // and climbs to 6, then turns back, so the text sweeps between about -limit and 5.
      scroller.offset += scroller.direction;
      if(scroller.direction == -1 && Math.abs(scroller.offset) > limit) {
         scroller.direction = -scroller.direction;
      }

      if(scroller.direction == 1 && scroller.offset > 5) {
         scroller.direction = -scroller.direction;
      }

      return scroller;
   }

   private void refreshSlots() {
      // Looks up each slot's part by player, slot index and equipped itemId, or -1 when the slot
      // is empty.
      for(int i = 0; i < 5; ++i) {
         PlayerState data = TerrainMidlet.gameData;
         byte id = -1;
         if(data.keyPathA.slots[i] != null) {
            id = (byte) data.keyPathA.slots[i].itemId;
         }

         this.slotIcons[i] = PartSet.findPart(data.currentPlayer, (byte)i, id);
      }
   }

   public final void drawScreen(Graphics g) {
      // Draws a two-colour frame around the slot matching the selected item's type, then the five
      // slots, each with its part icon or a fallback from BattleScreen.itemImage.
      super.drawScreen(g);
      g.setColor(16767817);
      g.drawRect(this.slotX[this.selectedColumn] - 9, this.slotY[this.selectedColumn] - 9, 17, 17);
      g.drawRect(this.slotX[this.selectedColumn] - 10, this.slotY[this.selectedColumn] - 10, 19, 19);
      g.setColor(1521982);
      g.drawRect(this.slotX[this.selectedColumn] - 11, this.slotY[this.selectedColumn] - 11, 21, 21);

      for(int i = 0; i < 5; ++i) {
         int y = this.slotY[i];
         int x = this.slotX[i];
         Graphics slotGraphics = g;
         g.setColor(4156571);
         slotGraphics.fillRoundRect(x - 1 - 9, y - 1 - 9, 20, 20, 4, 4);
         slotGraphics.setColor(16774532);
         slotGraphics.fillRect(x - 1 - 8, y - 1 - 8, 18, 18);
         if(this.slotIcons[i] != null) {
            this.slotIcons[i].drawSlot(g, this.slotX[i] - 8, this.slotY[i] - 8);
         } else {
            g.drawRegion(BattleScreen.itemImage, 0, 0, 16, 16, 0, this.slotX[i], this.slotY[i], 3);
         }
      }

      PlayerState data = TerrainMidlet.gameData;
      byte player = data.currentPlayer;
      // The preview uses keyPathB when the current player's flag is set, otherwise keyPathA.
      if(TerrainMidlet.playerFlags[data.currentPlayer]) {
         this.previewSet = data.keyPathB;
      } else {
         this.previewSet = data.keyPathA;
      }

      // GameCanvas.frame % 5 picks sprite frame 4 for values 0 to 2 and frame 5 for values 3 and
      // 4, giving a two-frame idle loop.
      Sprite.drawSprite(g, player, GameCanvas.frame % 5 <= 2 ? 4 : 5, GameCanvas.width / 2 - 52, this.panelY + 71, 0, this.previewSet);
      int gridY = this.panelY + 102;
      int gridX = this.screenWidth / 2 - 78;
      g.setColor(4156571);
      g.fillRoundRect(this.screenWidth / 2 - 86, this.panelY + 96, 72, 67, 6, 6);
      g.setColor(4156571);
      g.drawRoundRect(this.screenWidth / 2 - 86, this.panelY + 96, 72, 67, 6, 6);
      // The grid is clipped to a 62x60 window and shifted up by scrollOffset; the translation is
      // undone after the loop.
      g.setClip(gridX - 1, gridY - 1, 62, 60);
      g.translate(0, -scrollOffset);
      int row = 0;
      int column = 0;

      for(int index = 0; index < this.equips.size(); ++index) {
         ItemData item = (ItemData) this.equips.elementAt(index);
         // Cells fill row by row. Example with 3 columns and 20 px spacing: index 4 is row 1,
         // column 1, at gridX + 20, gridY + 20.
         int x = gridX + column * this.slotSpacing + this.slotOffset;
         int y = gridY + row * this.slotSpacing + this.slotOffset;
         if(item != null) {
            // The background fills are layered, and a later fill covers an earlier one: equipped,
            // effect type 1, the active effect item, expired, the selection frame and marked.
            if(data.keyPathA.slots[item.type] != null && item.level == data.keyPathA.slots[item.type].level) {
               g.setColor(4819660);
               g.fillRect(x, y, 16, 16);
            }

            if(item.effectType == 1) {
               g.setColor(5361158);
               g.fillRect(x, y, 16, 16);
               if(TerrainMidlet.playerFlags[data.currentPlayer] && item.itemId == PlayerState.activeItemId) {
                  g.setColor(5963263);
                  g.fillRect(x, y, 16, 16);
               }
            }

            if(item.daysLeft == 0) {
               g.setColor(9014930);
               g.fillRect(x, y, 16, 16);
            }

            if(this.selected == index) {
               g.setColor(16767817);
               g.fillRect(x - 1, y - 1, 18, 18);
               if(!GameCanvas.largeLayout) {
                  // In the small layout, sets the scroll target so the selected row sits one row
                  // below the top. Example: row 3 gives y = gridY + 60, so the target is 40.
                  scrollTarget = y - (gridY + 20);
               }

               ItemData current = (ItemData) this.equips.elementAt(this.selected);
               if(item != null) {
                  // Maps the selected item's type to its slot position, for the slot highlight
                  // drawn on the next frame.
                  for(int t = 0; t < this.slotTypes.length; ++t) {
                     if(current.type == this.slotTypes[t]) {
                        this.selectedColumn = t;
                     }
                  }
               }
            }

            if(item.marked) {
               g.setColor(16777215);
               g.fillRect(x, y, 16, 16);
            }

            item.drawSlot(g, x, y);
            if(!item.hasIcon) {
               // Small dots for the missing tiers
               for(int dot = 0; dot < 3 - item.tier; ++dot) {
                  if(index != this.selected) {
                     g.setColor(16377901);
                     // One 2x2 dot is drawn every 4 px for each tier below 3. Example: tier 1
                     // draws dots at x and x + 4, black on the selected cell.
                     g.fillRect(x + (dot << 2), y, 2, 2);
                  } else {
                     g.setColor(0);
                     g.fillRect(x + (dot << 2), y, 2, 2);
                  }
               }
            }
         }

         // Wraps to the next row after columns cells.
         ++column;
         if(column == this.columns) {
            ++row;
            column = 0;
         }
      }

      // Clears the clip. translate(0, -getTranslateY()) cancels whatever vertical translation is
      // active, not only the grid offset.
      g.setClip(0, 0, 1000, 1000);
      g.translate(0, -g.getTranslateY());
      g.setColor(1521982);
      // Clips the two 95 px text bars so that scrolling text does not draw past them.
      g.setClip(this.screenWidth / 2 - 9, this.panelY + 40 + 90, 95, 60);
      g.fillRoundRect(this.screenWidth / 2 - 9, this.panelY + 40 + 90, 95, 16, 6, 6);
      g.fillRoundRect(this.screenWidth / 2 - 9, this.panelY + 58 + 90, 95, 16, 6, 6);
      PlayerState owner = TerrainMidlet.gameData;
      String moneyText = GameUtil.formatMoney(owner.currentValue) + Strings.moneySuffix() + "-" + owner.maxValue + Strings.valueSuffix();
      int moneyWidth;
      // Text wider than 85 px bounces, with a limit of its width minus 80; shorter text keeps its
      // last offset.
      if((moneyWidth = TextRenderer.normalFont.measure(moneyText)) > 85) {
         scrollText(this.nameScroller, moneyWidth - 80);
      }

      int moneyOffset = this.nameScroller.offset;
      int moneyY = this.panelY + 41 + 90;
      TextRenderer.smallFont.drawText(g, moneyText, this.nameX + moneyOffset, moneyY, 0);
      int nameLeft = this.screenWidth / 2 - 4;
      int nameY = this.panelY + 59 + 90;
      int nameWidth;
      // The name line scrolls with infoScroller, which refreshSelection resets to -1 on each
      // selection change.
      if((nameWidth = TextRenderer.normalFont.measure(this.nameText)) > 85) {
         scrollText(this.infoScroller, nameWidth - 80);
      }

      int nameScroll = this.infoScroller.offset;
      TextRenderer.accentFont.drawText(g, this.nameText, nameLeft + this.nameOffset + nameScroll, nameY, 0);
      // Restores a full-screen clip before drawing the stat panel and the soft-key commands.
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      this.drawStats(g);
      this.drawCommands(g);
   }

   // Compare the selected item with the equipped one and store the stat differences
   private void refreshSelection() {
      // For each of the five stats, stores the selected item's flat and percent values minus those
      // of the compared item in counterA and counterB, and sets change codes: 0 for equal, 1 for a
      // gain, 2 for a loss.
      if(this.equips.size() == 0) {
         return;
      }

      ItemData item = this.selectedEquip();
      PlayerState data = TerrainMidlet.gameData;
      if(item == null) {
         return;
      }

      ItemData compared = data.keyPathA.slots[item.type];
      // Icon items and effect-type-1 items are compared with themselves, so all their differences
      // are 0.
      if(item.hasIcon || item.effectType == 1) {
         compared = item;
      }

      byte[] itemFlat = item.flatStats;
      byte[] comparedFlat = null;
      byte[] itemPercent = item.percentStats;
      byte[] comparedPercent = null;
      if(compared != null) {
         comparedFlat = compared.flatStats;
         comparedPercent = compared.percentStats;
      }

      for(int i = 0; i < 5; ++i) {
         byte flat = 0;
         byte percent = 0;
         if(item != null) {
            flat = itemFlat[i];
            percent = itemPercent[i];
         }

         byte oldFlat = 0;
         byte oldPercent = 0;
         if(compared != null) {
            oldFlat = comparedFlat[i];
            oldPercent = comparedPercent[i];
         }

         // With nothing equipped in that slot, a fresh ItemData is used as the comparison, so each
         // difference equals the item's own value.
         if(compared == null) {
            compared = new ItemData();
            for(int j = 0; j < 5; ++j) {
               compared.flatStats[i] = 0;
               compared.percentStats[i] = 0;
            }

            comparedFlat = compared.flatStats;
            data.counterA[i] = flat - comparedFlat[i];
            comparedPercent = compared.percentStats;
            data.counterB[i] = percent - comparedPercent[i];
         } else {
            data.counterA[i] = flat - oldFlat;
            data.counterB[i] = percent - oldPercent;
         }

         // Example: flat 5 against an equipped 3 gives counterA 2 and changeA 1, which drawStats
         // shows in accentFont.
         if(data.counterA[i] == 0) {
            data.changeA[i] = 0;
         } else if(data.counterA[i] > 0) {
            data.changeA[i] = 1;
         } else {
            data.changeA[i] = 2;
         }

         if(data.counterB[i] == 0) {
            data.changeB[i] = 0;
         } else if(data.counterB[i] > 0) {
            data.changeB[i] = 1;
         } else {
            data.changeB[i] = 2;
         }
      }

      // Refreshes the name and detail text and restarts the name scroll for the new selection.
      this.updateDetailText();
      this.infoScroller.offset = -1;
   }

   // Handle user input for navigation and actions
   public final void handleInput() {
      // Ignores all grid input when the list is empty. Each handled key is cleared so that it acts
      // once per press.
      super.handleInput();
      if(this.equips.size() == 0) {
         return;
      }

      // Key 4 steps back one item, wrapping from the first item to the last.
      if(((GameCanvas)null).keys[4]) {
         ((GameCanvas)null).keys[4] = false;
         --this.selected;
         if(this.selected < 0) {
            this.selected = this.equipCount - 1;
         }

         this.refreshSelection();
      }

      // Key 6 steps forward one item, wrapping from the last item to the first.
      if(((GameCanvas)null).keys[6]) {
         ((GameCanvas)null).keys[6] = false;
         ++this.selected;
         if(this.selected > this.equipCount - 1) {
            this.selected = 0;
         }

         this.refreshSelection();
      }

      // Key 8 moves one row forward, stopping at the last item instead of wrapping.
      if(((GameCanvas)null).keys[8]) {
         ((GameCanvas)null).keys[8] = false;
         this.selected += this.columns;
         if(this.selected > this.equipCount - 1) {
            this.selected = this.equipCount - 1;
         }

         this.refreshSelection();
      }

      // Key 2 moves one row back, stopping at index 0.
      if(((GameCanvas)null).keys[2]) {
         ((GameCanvas)null).keys[2] = false;
         this.selected -= this.columns;
         if(this.selected < 0) {
            this.selected = 0;
         }

         this.refreshSelection();
      }

      // Handle scrolling by dragging within grid
      if(((GameCanvas)null).pointerDown) {
         // The scroll offset is captured only on the first frame of a drag.
         if(!this.dragging) {
            this.savedScroll = scrollOffset;
            this.dragging = true;
         }

         // The grid follows the pointer's vertical movement from where the press started, relative
         // to the offset captured when the drag began.
         scrollTarget = this.savedScroll + (((GameCanvas)null).pointerY - ((GameCanvas)null).pointerStartY);
      }

      if(((GameCanvas)null).pointerReleased) {
         this.dragging = false;
         // A release less than 10 px from the press point counts as a tap, not a drag.
         if(Math.abs(((GameCanvas)null).pointerY - ((GameCanvas)null).pointerStartY) < 10) {
            if(((GameCanvas)null).hitRect(this.screenWidth / 2 - 78, this.panelY + 102, 72, 67)) {
               // Turns the tap point into row * columns + column. Example: spacing 20, 3 columns,
               // scrollTarget 0, a press 145 px below panelY and 46 px right of panelX gives 2 * 3
               // + 2 = 8.
               int index = (scrollTarget + ((GameCanvas)null).pointerStartY - this.panelY - 105) / this.slotSpacing * this.columns + (((GameCanvas)null).pointerX - this.panelX - 6) / this.slotSpacing;
               // Tapping the selected item again triggers its action
               if(index == this.selected && this.rightItem != null) {
                  this.rightItem.action.execute();
               }

               // The raw index may fall outside the list, so it is clamped to 0..size-1 after
               // being assigned.
               this.selected = index;

               if(this.selected < 0) {
                  this.selected = 0;
               }

               if(this.selected > this.equips.size() - 1) {
                  this.selected = this.equips.size() - 1;
               }

               this.updateDetailText();
            }

            // Runs on every tap, even one outside the grid.
            this.refreshSelection();
         }
      }

   }

   // Update scrolling and reset menu items
   public final void updateScroll() {
      // Also refreshes the cached item count that the key navigation uses.
      super.updateScroll();
      this.equipCount = this.equips.size();
      // Ease the scroll offset toward the target
      if(scrollOffset != scrollTarget) {
         // Each frame covers about a quarter of the remaining distance, with the remainder kept in
         // the low four bits of the velocity. Example: target 40 from 0 moves 10, then 7 (carrying
         // 8), and so on.
         scrollDelta = scrollTarget - scrollOffset << 2;
         scrollVelocity += scrollDelta;
         scrollOffset += scrollVelocity >> 4;
         scrollVelocity &= 0xf;
      }

      // Row count rounded up. Example: 7 items in 3 columns gives 3 rows.
      this.pageCount = this.equipCount / this.columns;
      if(this.equipCount % this.columns != 0) {
         ++this.pageCount;
      }

      // The 60 px window height is subtracted. A negative maximum, as when 3 rows of 20 px fit
      // exactly, ends at 0 because the lower clamp runs second.
      int maxScroll = this.pageCount * this.slotSpacing - 60;
      if(scrollOffset > maxScroll) {
         scrollOffset = maxScroll;
      }

      if(scrollOffset < 0) {
         scrollOffset = 0;
      }

      // Puts the menu and use commands back on the soft keys every frame.
      rightItem = actionItem;
      leftItem = menuItem;

      // Re-reads the active effect item from statTable each frame, so the highlight and
      // useSelected stay in step with the player state.
      PlayerState.activeItemId = TerrainMidlet.gameData.statTable[TerrainMidlet.gameData.currentPlayer][1];
   }

   // Clear static data
   public static void clears() {
      // Clears the static state shared by all instances, including the global list and the scroll
      // values. cinitclone must run again before allEquips is used.
      instance = null;
      allEquips = null;
      iconImage = null;
      scrollTarget = 0;
      scrollOffset = 0;
      scrollVelocity = 0;
      scrollDelta = 0;
   }
}
