/*
 * Draws the equipment list from EquipScreen2.allEquips as a grid and tracks a cursor over it. The
 * cursor moves by keys, by taps, or by dragging, which scrolls the grid. The grid scrolls smoothly
 * toward a target offset. In quantity mode, the side keys pick how many of the selected stack to
 * use, and that count is stored in the item's boostLevel. rebuildMenu wires the screen's
 * listeners, which read and reset the shared marks, selectedCount and selectedIndex.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EquipScreen extends BaseScreen2 {

	public static EquipScreen instance;
	private int itemSpacing;
	/**
	 * scrollAnchor is the scroll target. paint sets it to follow the cursor, and dragging sets it
	 * directly. update eases scrollOffset toward it.
	 */
	private static int scrollAnchor;
	private static int scrollOffset;
	/**
	 * scrollVelocity keeps the sub-pixel remainder (0 to 15, in sixteenths) between easing steps.
	 */
	private static int scrollVelocity;
	private static int scrollDelta;
	private static int scrollMax;
	private int itemCount = 0;
	/**
	 * The initializer value is always replaced in the constructor, with 4 on large screens or 6
	 * otherwise.
	 */
	private int columns = 8;
	Vector items = new Vector();
	MenuItem equipButton;
	private MenuItem menuButton;
	/**
	 * Count of marked items. EquipApplyListener builds it and resets it to 0. clearSelection and
	 * EquipSellListener also zero it.
	 */
	int selectedCount;
	boolean selectingEquip;
	private Point cursorAnim;
	public int selectedIndex;
	private ItemData currentItem;
	private String selectedDetail;
	private String selectedName;
	int quantity;
	boolean quantityMode;
	/**
	 * Number of grid rows, ceil(items / columns), computed in rebuildMenu.
	 */
	private int pageCount;
	private int dragStartOffset;
	private boolean dragging;
	private MenuItem backButton;

	static {
		// Registers id 0 with Static; case 0 in Static's two switches routes to this class's
		// hooks.
		Static.regClass(0);
		EquipScreen.cinitclone();
	}

	public EquipScreen() {
		Vector v = new Vector();
		selectingEquip = false;
		cursorAnim = new Point(0, 1);
		quantity = 1;
		pageCount = 0;
		dragging = false;
		// Centers the 170-pixel-wide panel horizontally; 85 is half its width.
		x = ((GameCanvas) null).width / 2 - 85;
		y = (((GameCanvas) null).height - BaseScreen.titleHeight) / 2 - 85;
		height = 180;
		// initLayout runs before columns and itemSpacing are set, so it sees the field default of
		// 8 columns and a spacing of 0.
		initLayout();
		title = Strings.equipTitle();
		if (((GameCanvas) null).largeScreen) {
			columns = 4;
			itemSpacing = 40;
		} else {
			columns = 6;
			itemSpacing = 28;
		}
		backButton = (new MenuItem(Strings.backLabel(),
				new BackListener(this)));
	}

	/**
	 * Returns null on an empty list. Otherwise it needs selectedIndex to lie within the list.
	 */
	public final ItemData getSelectedItem() {
		if (items.size() != 0) {
			return (ItemData) items.elementAt(selectedIndex);
		}
		return null;
	}

	/**
	 * Unmarks every item and zeroes its chosen quantity and the selected count.
	 */
	public final void clearSelection() {
		for (int i = 0; i < items.size(); i++) {
			((ItemData) items.elementAt(i)).marked = false;
			((ItemData) items.elementAt(i)).boostLevel = 0;
		}
		selectedCount = 0;
	}

	public final void showConfirm(String msg) {
		((GameCanvas) null).showDialog(msg,
				new EquipConfirmListener(this),
				new EquipCancelListener(this));
	}

	/**
	 * Draws the panel, then the item grid clipped and shifted up by scrollOffset. It then resets
	 * clip and translation to draw the balance line, the selected item's name and, in quantity
	 * mode, the quantity box.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		int panelBg = 3832504;
		g.setColor(panelBg);
		g.fillRoundRect(((GameCanvas) null).width / 2 - 85, y + 23, 170, 115,
				6, 6);

		int startY = y + 29;
		int startX = ((GameCanvas) null).width / 2 - 78;
		// These locals are grid column and row and shadow the screen's x and y fields, so the code
		// after the loop uses this.y.
		int x = 0;
		int y = 0;
		g.setClip(startX - 2, startY - 2, 170, 105);
		g.translate(0, -scrollOffset);

		int i = 0;
		g.setColor(16767817);
		while (i < items.size()) {
			ItemData item = (ItemData) items.elementAt(i);
			int px = startX + x * itemSpacing + ItemListScreen.offsetX;
			int py = startY + y * itemSpacing + ItemListScreen.offsetY;

			// The cursor square is 40 pixels on large screens and 20 otherwise.
			if (i == selectedIndex) {
				g
						.fillRect(
								px
										- (((GameCanvas) null).largeScreen ? 12
												: 2),
								py
										- (((GameCanvas) null).largeScreen ? 12
												: 2),
								((GameCanvas) null).largeScreen ? 40 : 20,
								((GameCanvas) null).largeScreen ? 40 : 20);
				// On small screens the cursor sets the scroll target to row * itemSpacing +
				// offsetY - 55. For example, with spacing 28, row 3 and offsetY 0, the target is
				// 29.
				if (!((GameCanvas) null).largeScreen) {
					int offset = py - (startY + 55);
					scrollAnchor = offset;
				}
			}
			if (item.marked) {
				g.setColor(5612786);
				g.fillRect(px, py, 16, 16);
			}

			item.drawSlot(g, px, py);

			// An item without an icon shows 3 - tier dots, each 2x2 and 4 pixels apart. Tier 1
			// gives dots at px and px+4, and tier 3 or higher shows none.
			if (!item.hasIcon) {
				int j = 0;
				while (j < 3 - item.tier) {
					if (i != selectedIndex) {
						g.setColor(16377901);
						g.fillRect(px + (j << 2), py, 2, 2);
					} else {
						g.setColor(0);
						g.fillRect(px + (j << 2), py, 2, 2);
					}
					j++;
				}

			}

			x++;
			// Wraps to the next row after columns cells.
			if (x == columns) {
				x = 0;
				y++;
			}
			i++;
		}
		// Subtracting the current y translation undoes the scroll shift, so later text is drawn in
		// screen coordinates.
		g.setClip(0, 0, 1000, 1000);
		g.translate(0, -g.getTranslateY());
		PlayerState state = TerrainMidlet.playerState;
		StringBuffer sb = new StringBuffer(String.valueOf(Strings.balanceLabel()));
		sb.append(": ");
		sb.append(state.primaryAmount).append(Strings.primaryUnit()).append("-")
				.append(state.secondaryAmount).append(Strings.secondaryUnit());

		TextRenderer.instance.drawText(g, sb.toString(), ((GameCanvas) null).width / 2,
				this.y + 160, 3);
		TextRenderer.instance.drawText(g, selectedName, ((GameCanvas) null).width / 2,
				this.y + 142, 3);
		if (quantityMode) {
			int baseY = ((GameCanvas) null).height / 2;
			int baseX = ((GameCanvas) null).width / 2;
			BaseScreen.drawPanel(baseX - 75, baseY - 30, 150, 60, g);
			TextRenderer.instance.drawText(g, Strings.quantityTitle(),
					((GameCanvas) null).centerX, baseY - 15, 2);
			sb.setLength(0);
			sb.append(quantity).append(" ").append(Strings.quantityUnit());
			TextRenderer.instance.drawText(g, sb.toString(), baseX, baseY
					+ 18 - 15, 2);
			g.drawRegion(BattleScreen2.rankIcons[3], 0, 0, 13, 11, 4,
					baseX - 40 + ((GameCanvas) null).frameCount % 3, baseY + 20 - 15, 0);
			g.drawRegion(BattleScreen2.rankIcons[3], 0, 0, 13, 11, 7, baseX
					+ 30 - ((GameCanvas) null).frameCount % 3, baseY + 20 - 15, 0);
		}
		drawCommands(g);
	}

	/**
	 * Shows a dialog whose first action is EquipSellListener and whose second is
	 * EquipResetListener.
	 */
	public final void showPrompt(String text) {
		((GameCanvas) null).showDialog(text,
				new EquipSellListener(this),
				new EquipResetListener(this));
	}

	/**
	 * Caches the item under selectedIndex, its base stats text and its name, and restarts the
	 * cursor animation. The list must not be empty.
	 */
	public final void updateSelection() {
		currentItem = (ItemData) items.elementAt(selectedIndex);
		selectedDetail = currentItem.buildBaseStatsText();
		// debug text is built but never printed
		new StringBuffer("[fe] equip Detail= ").append(selectedDetail);
		selectedName = currentItem.name;
		new StringBuffer("[fe] ").append(Strings.expiryLabel())
				.append(": ").append(currentItem.daysLeft);
		cursorAnim.x = 0;
	}

	/**
	 * Re-reads the shared list each frame and eases the scroll. The easing is offset +=
	 * (4*(anchor-offset) + remainder) >> 4, and the low 4 bits are kept. For example, anchor 29
	 * and offset 0 give 116 >> 4 = 7 with a remainder of 4; the next step gives 92 >> 4 = 5,
	 * reaching 12.
	 */
	public final void update() {
		super.update();
		// items then refers to the same Vector as EquipScreen2.allEquips, so removals here change
		// that list too.
		items = EquipScreen2.allEquips;
		itemCount = items.size();
		if (itemCount == 0) {
			return;
		} else {
			scrollMax = pageCount * itemSpacing - 110;
			if (scrollOffset != scrollAnchor) {
				// Shift binds looser than minus, so this is (anchor - offset) * 4.
				scrollDelta = scrollAnchor - scrollOffset << 2;
				scrollVelocity += scrollDelta;
				scrollOffset += scrollVelocity >> 4;
				// With a negative velocity, >> floors and & 0xf leaves the matching non-negative
				// remainder. For example, -20 gives -2 and 12.
				scrollVelocity &= 0xf;
			}
			// The max clamp runs before the min clamp, so when scrollMax is negative (few rows)
			// the offset ends at 0.
			if (scrollOffset > scrollMax) {
				scrollOffset = scrollMax;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			// In quantity mode the center command is hidden, so the item menu cannot open.
			if (quantityMode) {
				centerCommand = null;
			} else {
				centerCommand = menuButton;
			}
			return;
		}
	}

	/**
	 * Decreases the stack of the first matching item by amount and removes the item once its stack
	 * reaches 0 or below. Items without an icon match on level, and items with an icon match on
	 * itemId.
	 */
	public final void consumeItem(int id, int amount) {
		int i = 0;
		ItemData item;
		while (i < items.size()) {
			item = (ItemData) items.elementAt(i);
			if (!item.hasIcon) {
				if (item.level == id) {
					item.stackCount -= amount;
					if (item.stackCount <= 0) {
						item.stackCount = 0;
						items.removeElement(item);
					}
					break;
				}
			} else if (item.itemId == id) {
				item.stackCount -= amount;
				if (item.stackCount <= 0) {
					item.stackCount = 0;
					items.removeElement(item);
				}
				break;
			}
			i++;
		}
	}

	/**
	 * Matches on level for every item, icon or not, and returns null when nothing matches.
	 */
	public final ItemData findItem(int id) {
		for (int i = 0; i < items.size(); i++) {
			ItemData item = (ItemData) items.elementAt(i);
			// debug text is built but never printed
			new StringBuffer("[fe] DB KEY E= ").append(item.level);
			if (item.level == id) {
				return item;
			}
		}
		return null;
	}

	public final void onShow() {
		super.onShow();
		rebuildMenu();
	}

	public final void open(BaseScreen parent) {
		super.open(parent);
		rebuildMenu();
	}

	/**
	 * Resets the cursor and rebuilds the commands. The empty check on the next lines looks at the
	 * list held before the reload. pageCount is a ceiling: for example, 13 items in 6 columns give
	 * 2 full rows plus 1, so 3.
	 */
	private void rebuildMenu() {
		selectedIndex = 0;
		repaintRequested = false;
		if (items.size() == 0) {
			ItemListScreen.scrollDelta = 0;
		}
		items = EquipScreen2.allEquips;
		pageCount = items.size() / columns;
		if (items.size() % columns != 0) {
			pageCount++;
		}
		leftCommand = backButton;
		menuButton = (new MenuItem("Menu",
				new MenuOpenListener(this)));
		equipButton = (new MenuItem(Strings.equipLabel(),
				new EquipApplyListener(this)));
		rightCommand = (new MenuItem(Strings.closeLabel(),
				new ToggleListener(this)));
		// updateSelection needs at least one item.
		if (items.size() == 0)
			return;
		updateSelection();
	}

	public final void handleInput() {
		super.handleInput();
		if (items.size() == 0) {
			return;
		}

		int cols = columns;
		// Quantity mode: the decrement key or a tap on the left half lowers the quantity, and the
		// increment key or a tap on the right half raises it. Each consumed key flag is cleared so
		// that one press acts once.
		if (quantityMode) {
			ItemData item = getSelectedItem();
			if (((GameCanvas) null).keyStates[4] || ((GameCanvas) null).pressed
					&& ((GameCanvas) null).inRect(
							((GameCanvas) null).width / 2 - 100,
							((GameCanvas) null).height / 2 - 100, 100, 200)) {
				((GameCanvas) null).keyStates[4] = false;
				// Stacks above 5 step by 5. At 0 or below, the item is unmarked and the quantity
				// is held at 0.
				if (item.stackCount > 5) {
					quantity -= 5;
				} else {
					quantity--;
				}
				if (quantity <= 0) {
					item.marked = false;
					quantity = 0;
				}
				item.boostLevel = quantity;
			}
			if (((GameCanvas) null).keyStates[6] || ((GameCanvas) null).pressed
					&& ((GameCanvas) null).inRect(
							((GameCanvas) null).width / 2,
							((GameCanvas) null).height / 2 - 100, 100, 200)) {
				((GameCanvas) null).keyStates[6] = false;
				if (item.stackCount > 5) {
					// Going up from 1 adds 4, so steps land on multiples of 5. Overshooting the
					// stack backs off by 5. For example, with a stack of 12: 1, 5, 10, then 15,
					// which falls back to 10.
					quantity += quantity == 1 ? 4 : 5;
					if (quantity > item.stackCount) {
						quantity -= 5;
					}
				} else {
					if (quantity >= item.stackCount) {
						quantity = item.stackCount;
					} else {
						quantity++;
					}
				}
				item.boostLevel = quantity;
				item.marked = true;
			}
		} else {
			// Sideways moves wrap around the list, and vertical moves of one row are clamped to
			// the first or last item. The bound is itemCount as set by update.
			if (((GameCanvas) null).keyStates[4]) {
				((GameCanvas) null).keyStates[4] = false;
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = itemCount - 1;
				}
				updateSelection();
			}
			if (((GameCanvas) null).keyStates[6]) {
				((GameCanvas) null).keyStates[6] = false;
				selectedIndex++;
				if (selectedIndex > itemCount - 1) {
					selectedIndex = 0;
				}
				updateSelection();
			}
			if (((GameCanvas) null).keyStates[8]) {
				((GameCanvas) null).keyStates[8] = false;
				selectedIndex += cols;
				if (selectedIndex > itemCount - 1) {
					selectedIndex = itemCount - 1;
				}
				updateSelection();
			}
			if (((GameCanvas) null).keyStates[2]) {
				((GameCanvas) null).keyStates[2] = false;
				selectedIndex -= cols;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				updateSelection();
			}
			if (((GameCanvas) null).dragging) {
				if (!dragging) {
					dragStartOffset = scrollOffset;
					dragging = true;
				}
				// Dragging sets the target to the offset at drag start plus the pointer's travel,
				// clamped to 0 through (rows - 1) * 40.
				scrollAnchor = dragStartOffset
						+ (((GameCanvas) null).dragStartY - ((GameCanvas) null).pointerY);
				if (scrollAnchor < 0) {
					scrollAnchor = 0;
				}
				if (scrollAnchor > pageCount * 40 - 40) {
					scrollAnchor = pageCount * 40 - 40;
				}
			}
			if (((GameCanvas) null).pressed) {
				if (((GameCanvas) null).inRect(x, y, width, height)) {
					int diff = ((GameCanvas) null).dragStartY
							- ((GameCanvas) null).pointerY;
					dragging = false;
					// Movement under 10 pixels counts as a tap. The cell is row * cols + column
					// from the pointer position plus the scroll target. For example, spacing 28, 6
					// columns, pointer 60 down and 30 across gives 2 * 6 + 1 = 13. A tap outside
					// the inner area picks 0.
					if (Math.abs(diff) < 10) {
						int indexSelected = 0;
						if (((GameCanvas) null).inRect(x, y + 20, 160, 80)) {
							indexSelected = (scrollAnchor
									+ ((GameCanvas) null).pointerY - y - 20)
									/ itemSpacing
									* cols
									+ (((GameCanvas) null).pointerX - x - 8)
									/ itemSpacing;
						}
						if (indexSelected == -1)
							return;
						// Tapping the item already under the cursor runs the left command's action
						// before the index is set.
						if (indexSelected == selectedIndex
								&& leftCommand != null) {
							leftCommand.action.perform();
						}
						selectedIndex = indexSelected;
						if (selectedIndex < 0) {
							selectedIndex = 0;
						}
						if (selectedIndex > items.size() - 1) {
							selectedIndex = items.size() - 1;
						}
						updateSelection();
					}
				}
			}
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Resets the static instance and scroll state; Static.clears case 0 calls this.
	 */
	public static void clears() {
		instance = null;
		scrollAnchor = 0;
		scrollOffset = 0;
		scrollVelocity = 0;
		scrollDelta = 0;
		scrollMax = 0;
	}
}
