/*
 * Carousel of ten upgrade entries, each drawn as a CompositeSprite built from the player's
 * equipment rows. Left and right inputs change the static selected index and place the neighbours
 * one and two spacings away. tick then slides every entry by half the remaining distance until the
 * selected one reaches the centre. Prices come from static arrays filled outside this class;
 * refreshButtons picks the center command from locked and gemCosts, and the coin and gem actions
 * read selected and typeOffset.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeScreen extends BaseScreen {
	public static UpgradeScreen instance;

	private BaseScreen previous;

	private static String[] labels;

	private static int[][] stats;

	private CompositeSprite[] items;

	private static Image itemIcon;

	/**
	 * Index of the centred entry, from 0 to 9; the upgrade actions read it statically.
	 */
	public static int selected;

	private int spacing;

	private int[] itemX;

	private int centerX;

	private int visibleCount;

	private boolean centered;

	public static int typeOffset;

	/**
	 * Per entry: 0 shows prices and buy commands, any other value offers direct selection.
	 */
	public static byte[] locked;

	/**
	 * A gem cost of −1 hides the gem option and the gem price text.
	 */
	public static int[] coinCosts,gemCosts;

	/**
	 * These are not allocated here; the constructor reads entries 0 to 9 of both, so they must be
	 * set first.
	 */
	public static byte[] maxValues,minValues;

	static {
		Static.regClass(49);
		cinitclone();
	}

	public static void cinitclone() {
		labels = new String[] { Strings.firstStatLabel() + "          ", Strings.secondStatLabel() + "   ", Strings.thirdStatLabel() + "  " };
		stats = new int[10][];
		selected = 2;
		typeOffset = 3;
		locked = new byte[10];
		coinCosts = new int[10];
		gemCosts = new int[10];
		itemIcon = BattleScreen.priceIcon;
	}

	/**
	 * With width 240, spacing is 70 and startX is 120 − 10 × 94 / 2 = −350, so entries begin far
	 * left and tick slides them in.
	 */
	public UpgradeScreen() {
		visibleCount = 10;
		items = new CompositeSprite[10];
		spacing = GameCanvas.width / 2 - 50;


		// Each row holds min value, max value and a value from GameEntity.buffer; paint shows the
		// first as text and scales the others into bars.
		stats[0] = new int[] { minValues[0], maxValues[0], GameEntity.buffer[0] };
		stats[1] = new int[] { minValues[1], maxValues[1], GameEntity.buffer[1] };
		stats[2] = new int[] { minValues[2], maxValues[2], GameEntity.buffer[2] };
		stats[3] = new int[] { minValues[3], maxValues[3], GameEntity.buffer[3] };
		stats[4] = new int[] { minValues[4], maxValues[4], GameEntity.buffer[4] };
		stats[5] = new int[] { minValues[5], maxValues[5], GameEntity.buffer[5] };
		stats[6] = new int[] { minValues[6], maxValues[6], GameEntity.buffer[6] };
		stats[7] = new int[] { minValues[7], maxValues[7], GameEntity.buffer[7] };
		stats[8] = new int[] { minValues[8], maxValues[8], GameEntity.buffer[8] };
		// Entry 9 takes 0 instead of a buffer value.
		stats[9] = new int[] { minValues[9], maxValues[9], 0 };

		rightCommand = new MenuItem(Strings.leaveText(), new LeaveUpgradeAction(this));
		int startX = (GameCanvas.width >> 1) - visibleCount * (24 + spacing) / 2;
		itemX = new int[visibleCount];
		for (int i = 0; i < visibleCount; i++)
			itemX[i] = startX + i * spacing;

		centerX = GameCanvas.width >> 1;
	}


	/**
	 * Both going back and confirmSelection return to the screen that was passed to open.
	 */
	protected final void onBack() {
		previous.show();
	}

	/**
	 * Every branch sets centerCommand, so the tap handler in update always has an action to run.
	 */
	public final void refreshButtons() {
		if (locked[selected] == 0) {
			MenuItem mI = new MenuItem(Strings.buyWithCoinsText(), new CoinUpgradeMenuAction(this));
			MenuItem mI2 = new MenuItem(Strings.buyWithGemsText(), new GemUpgradeMenuAction(this));
			MenuItem mI3 = new MenuItem(Strings.selectText(), new ShowChoiceAction(this, mI, mI2));

		if (gemCosts[selected] != -1){
				centerCommand = mI3;
			} else {
				centerCommand = mI;
			}
		} else {
			centerCommand = (new MenuItem(Strings.selectText(), new UpgradeAction2(this)));
		}
	}

	/**
	 * Clears overlays and rebuilds all ten sprites, so equipment changes made elsewhere show on
	 * each open.
	 */
	public final void open(BaseScreen bs) {
		previous = bs;
		GameCanvas.overlays.removeAllElements();

		GameCanvas.infoBar.offset = 0;

		GameState GS = TerrainMidlet.state;

		for (short i = 0; i < 10; i++) {
			boolean wearUpdated = TerrainMidlet.useAltEquipment[i];
			// Each sprite has five parts {entry, part, value}, taken from the alternate equipment
			// set when that entry's flag is on.
			items[i] = new CompositeSprite(new short[][] { { i, 0, (wearUpdated) ? GS.altEquipment[i][0] : GS.equipment[i][0] }, { i, 1, (wearUpdated) ? GS.altEquipment[i][1] : GS.equipment[i][1] }, { i, 2, (wearUpdated) ? GS.altEquipment[i][2] : GS.equipment[i][2] }, { i, 3, (wearUpdated) ? GS.altEquipment[i][3] : GS.equipment[i][3] }, { i, 4, (wearUpdated) ? GS.altEquipment[i][4] : GS.equipment[i][4] } });
		}

		refreshButtons();

		super.show();
	}

	public final void update() {
		if ((GameCanvas.keys[4])) {
			selected = previousIndex(selected);

			// Wrapping means selecting 9 from 0 places entry 8 one spacing and entry 7 two
			// spacings left of entry 9.
			int left = previousIndex(selected);
			int right = previousIndex(left);

			itemX[left] = itemX[selected] - spacing;
			itemX[right] = itemX[selected] - (spacing << 1);

			refreshButtons();
		}

		if ((GameCanvas.keys[6])) {
			selected = nextIndex(selected);

			int right = nextIndex(selected);
			int dright = nextIndex(right);

			itemX[right] = itemX[selected] + spacing;
			itemX[dright] = itemX[selected] + (spacing << 1);

			refreshButtons();
		}

		// Taps left of centre − 30 move left, taps right of centre + 30 move right, and the middle
		// 60 px run the center command.
		if (GameCanvas.pointerUp) {
			if (GameCanvas.isPointerIn(0, 0, (GameCanvas.width / 2) - 30, GameCanvas.height - BaseScreen.commandBarHeight)) {
				selected = previousIndex(selected);

				int left = previousIndex(selected);
				int right = previousIndex(left);

				itemX[left] = itemX[selected] - spacing;
				itemX[right] = itemX[selected] - (spacing << 1);

				refreshButtons();
			}

			if (GameCanvas.isPointerIn((GameCanvas.width / 2) + 30, 0, (GameCanvas.width / 2) - 30, GameCanvas.height - BaseScreen.commandBarHeight)) {
				selected = nextIndex(selected);

				int right = nextIndex(selected);
				int dright = nextIndex(right);

				itemX[right] = itemX[selected] + spacing;
				itemX[dright] = itemX[selected] + (spacing << 1);

				refreshButtons();
			}

			if (GameCanvas.isPointerIn((GameCanvas.width / 2) - 30, 0, 60, GameCanvas.height - BaseScreen.commandBarHeight)) {
				centerCommand.action.execute();
			}
		}

		super.update();
		BaseScreen.postUpdate();
	}

	public final void tick() {
		ScrollBackground.update();

		centered = false;
		// The subtraction happens before the shift, so the step is half the distance, at least 1:
		// 330 gives 165, then 82, and so on. All entries shift equally, so their spacing is kept.
		int target = Math.max(Math.abs(centerX - itemX[selected] >> 1), 1);
		if (itemX[selected] < centerX) {
			for (int i = 0; i < visibleCount; i++)
				itemX[i] += target;
		} else if (itemX[selected] > centerX) {
			for (int i = 0; i < visibleCount; i++)
				itemX[i] -= target;
		} else {
			// Only an exact match counts as centred; the step of 1 guarantees that it is reached.
			centered = true;
		}
	}

	public final void paint(Graphics g) {
		Hud.clear(g);

		ScrollBackground.drawBackground(g);

		int centerY = (GameCanvas.height >> 1);

		Fonts.titleFont.drawString(g, BattleScreen2.modeNames[selected], GameCanvas.width / 2, centerY - 62, 2);

		int py = centerY - 11;
		for (int i = 0; i < visibleCount; i++) {
			items[i].draw(g, 0, 0, itemX[i], py);
			// Unlocked entries show the price icon, and the selected one also shows "coins-gems".
			if (locked[i] == 0) {
				g.drawImage(itemIcon, itemX[i], py + 5, 17);

				if (selected == i) {
					String s1 = coinCosts[selected] + Strings.coinUnit();
					String s2 = gemCosts[selected] + Strings.gemUnit();

					if (gemCosts[selected] == -1) {
						s2 = "";
					}

					Fonts.infoFont.drawString(g, s1 + "-" + s2, itemX[i], py + 30, 2);

					// Resetting the flag keeps the stats panel hidden for an unlocked selection;
					// tick recomputes it each frame.
					centered = false;
				}
			}
		}

		// The stats panel therefore appears only for a locked entry resting at the centre.
		if (centered) {
			int y = centerY - 4;
			int x = (GameCanvas.width / 2) - 60;

			Fonts.infoFont.drawString(g, labels[0] + stats[selected][0], x, y + 20, 0);

			Fonts.infoFont.drawString(g, labels[1], x, y + 34, 0);
			Fonts.infoFont.drawString(g, labels[2], x, y + 48, 0);
			
			g.setColor(0x000000);
			g.fillRect(x + 70, y + 38, 50, 10);
			g.fillRect(x + 70, y + 52, 50, 10);
			
			g.setColor(0x4A4A4A);
			g.fillRect(x + 72, y + 40, 46, 6);
			g.fillRect(x + 72, y + 54, 46, 6);
			
			g.setColor(0xFF7600);
			// Both bars are 46 px: 35 fills the first bar, and a value of 70 fills 32 px of the
			// second, out of 100.
			g.fillRect(x + 72, y + 40, (stats[selected][1] * 46) / 35, 6);
			g.fillRect(x + 72, y + 54, (stats[selected][2] * 46) / 100, 6);

		}

		g.setColor(0xFFFFFF);
		super.paint(g);
	}


	/**
	 * The sprite goes to the primary or the alternate slot, depending on the flag of the current
	 * character.
	 */
	public final void confirmSelection() {
		if (!TerrainMidlet.useAltEquipment[TerrainMidlet.state.characterIndex]) {
			TerrainMidlet.state.sprite = items[selected];
		} else {
			TerrainMidlet.state.altSprite = items[selected];
		}

		previous.show();
	}

	/**
	 * These wrap within 0 to visibleCount − 1: after 9 comes 0, and before 0 comes 9.
	 */
	private final int nextIndex(int index) {
		return (index + 1 > visibleCount - 1 ? 0 : index + 1);
	}

	private final int previousIndex(int index) {
		return (index - 1 < 0 ? visibleCount - 1 : index - 1);
	}
	/**
	 * After this, cinitclone and the min and max arrays must be set again before another instance
	 * can be built.
	 */
	public static void clears() {
		instance=null;
		labels=null;
		stats=null;
		itemIcon=null;
		selected=0;
		typeOffset=0;
		locked=null;
		coinCosts=null;
		gemCosts=null;
		maxValues = null;
		minValues = null;
		}
}
