/*
 * Lays out item icons in a fixed-column grid, moves a selection cursor from keys or taps, and
 * draws the visible rows with an optional count over each icon. Scroll position lives in static
 * fields, so all grids share one scroll state. handleInput sets targetScroll, animateScroll eases
 * scrollY toward it, and render shifts drawing by scrollY. render also records the grid's screen
 * position, which handleInput uses to turn a tap into a cell index, so taps map correctly only
 * after a render. clears resets the shared scroll state.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid
{
	private int[] items;
	public int cursor;
	private int padding;
	private int halfPadding;
	private int columns;
	private int rows;
	private int scrollMargin;
	public int cols;
	private int height;
	private int cellSize;
	private int pitch;
	private int count;
	private boolean EnableScroll;
	private int offset = 4;
	private int dragStartScroll = 0;
	private boolean isScrolling = false;
	/**
	 * Shared by every grid: handleInput sets the value, and animateScroll moves scrollY toward it.
	 */
	private static int targetScroll;
	private static int scrollY;
	/**
	 * Carries the leftover fraction of the eased scroll, in sixteenths of a pixel, between
	 * animateScroll calls.
	 */
	private static int scrollAccum;
	private static int scrollStep;
	private int x;
	private int y;

	static
	{
		Static.regClass(22);
		cinitclone();
	}

	public ItemGrid(int[] items, int columns, int visibleRows)
	{
		this.items = items;
		this.padding = 4;
		this.count = this.items.length;
		this.halfPadding = this.padding / 2;

		if (!GameCanvas.isTouch)
		{
			this.cellSize = 16;
			offset = 0;
		}
		else
		{
			this.cellSize = 37;
			offset = 9;
		}

		this.pitch = this.padding + this.cellSize;
		this.columns = columns;
		// Rows round up: 10 items in 4 columns give 2 here, then 3 for the partial row.
		this.rows = this.items.length / this.columns;
		if (items.length % this.columns != 0)
			++rows;
		// cols is a pixel width, not a column count: 4 columns of 41 px give 164.
		this.cols = this.columns * (this.padding + this.cellSize);
		this.height = visibleRows * (this.padding + this.cellSize);
	
		if(GameCanvas.isTouch) this.height-=2;

		// The shift binds after the addition, so the margin is two cell pitches: (4 + 16) << 1 =
		// 40.
		this.scrollMargin = this.padding + this.cellSize << 1;
		this.EnableScroll = true;
	}

	public final void handleInput()
	{
		// Up and down move a whole row and stop at the ends; left and right move one cell and wrap
		// around.
		if (GameCanvas.keys[2])
		{
			BaseScreen.upHeld = false;
			this.cursor -= this.columns;
			if (this.cursor < 0)
			{
				this.cursor = 0;
			}
		}

		if (GameCanvas.keys[8])
		{
			BaseScreen.downHeld = false;
			this.cursor += this.columns;
			if (this.cursor > this.items.length - 1)
			{
				this.cursor = this.items.length - 1;
			}
		}

		if (GameCanvas.keys[4])
		{
			BaseScreen.leftHeld = false;
			--this.cursor;
			if (this.cursor < 0)
			{
				this.cursor = this.items.length - 1;
			}
		}

		if (GameCanvas.keys[6])
		{
			BaseScreen.rightHeld = false;
			this.cursor++;

			if (this.cursor > this.items.length - 1)
			{
				this.cursor = 0;
			}
		}

		// keep the cursor row inside the visible area
		if (!GameCanvas.isTouch && this.EnableScroll)
		{
			// Example: with 6 columns, cursor 20 is in row 3, so rowTop is 60; with scrollY 0 and
			// margin 40 the target becomes 20.
			int rowTop = this.cursor / this.columns * (this.padding + this.cellSize);
			if (rowTop > ItemGrid.scrollY + this.scrollMargin)
				ItemGrid.targetScroll = rowTop - this.scrollMargin;
			else if (rowTop < ItemGrid.scrollY)
				ItemGrid.targetScroll = rowTop;
		}

		int nz = 37 + this.padding;

		if (GameCanvas.isDragging)
		{
			// The scroll at drag start is captured once, so each frame's drag offset is applied to
			// it rather than compounded.
			if (!this.isScrolling)
			{
				this.dragStartScroll = ItemGrid.scrollY;
				this.isScrolling = true;
			}
			ItemGrid.targetScroll = this.dragStartScroll + (GameCanvas.dragY - GameCanvas.pointerY);
			// Clamps to the content height minus the view; the lower bound runs last, so a grid
			// shorter than its view stays at 0.
			if(ItemGrid.targetScroll>(this.rows)*nz-this.height) ItemGrid.targetScroll = (this.rows)*nz-this.height;

			if(ItemGrid.targetScroll<0) ItemGrid.targetScroll=0;
		}

		if (GameCanvas.isReleased)
		{
			this.isScrolling = false;

			// Less than 10 px of movement inside the grid counts as a tap, not a drag.
			if (Math.abs(GameCanvas.dragY - GameCanvas.pointerY) < 10 && GameCanvas.isPointerIn(this.x, this.y, this.cols, this.height))
			{
				// Example: y 100, pointerY 150 and targetScroll 0 give row 48/41 = 1; pointerX - x
				// - 2 = 90 gives column 2; with 4 columns the cell is 6.
				int iChoose = (ItemGrid.targetScroll + GameCanvas.pointerY - this.y - this.halfPadding)/nz*this.columns + (GameCanvas.pointerX - this.x - this.halfPadding)/nz;
	
				// tapping the already selected cell triggers the screen's command
				if (iChoose == cursor) {
					if (GameCanvas.currentScreen ==Tiles.instance) 
					if(Tiles.instance.fireCommand != null)
						Tiles.instance.fireCommand.action.run();

					if (GameCanvas.currentScreen ==BattleScreen2.instance) 
					if(BattleScreen2.instance.leftCommand != null)
						BattleScreen2.instance.leftCommand.action.run();

				}

				// The command above runs before the cursor moves, so it acts on the old selection;
				// the cursor is then clamped to a valid index.
				this.cursor = iChoose;

				if (this.cursor < 0)
					this.cursor=0;
				if (this.cursor > this.items.length - 1)
					this.cursor=this.items.length - 1;
			}
		}
	}

	public final void animateScroll()
	{
		if (this.EnableScroll && ItemGrid.scrollY != ItemGrid.targetScroll)
		{
			// Each call moves a quarter of the remaining gap, and only whole sixteenths reach
			// scrollY. Example: gap 40 gives step 160 and scrollY += 10; the next gap of 30 adds
			// 120 >> 4 = 7 and keeps 8 in scrollAccum.
			ItemGrid.scrollStep = ItemGrid.targetScroll - ItemGrid.scrollY << 2;
			ItemGrid.scrollAccum = ItemGrid.scrollAccum + ItemGrid.scrollStep;
			ItemGrid.scrollY = ItemGrid.scrollY + (ItemGrid.scrollAccum >> 4);
			ItemGrid.scrollAccum &= 15;
		}
	}

	public final void render(int x, int y, Graphics g, int[] maxLimit)
	{
		// Stored for tap hit-testing in handleInput.
		this.x = x;
		this.y = y;

		if(this.EnableScroll){
			
			g.setClip(x-2, y-2, cols+4, height+18);
			g.setColor(0x3F6C9B);
			g.fillRoundRect(x - 2, y-2, this.cols+4, this.height+6, 6,7);
			// Translating by -scrollY lets cells be drawn at content coordinates; the translation
			// is undone after the loop.
			g.translate(0, -ItemGrid.scrollY);
		}
		
		// On touch the highlight colour is fixed; with keys it blinks between black and white by
		// tick.
		g.setColor(GameCanvas.isTouch?0xFFDB49:(GameCanvas.tick%5<=2 ? 0x00000000 : 0x00FFFFFF));

		int step = GameCanvas.isTouch ? 37 + padding : pitch;

		int col=0; int row =0;
		for (int n = 0; n < this.count; n++)
		{
			int nx = x + col * step + this.halfPadding;
			int cy1 = y + row * step + this.halfPadding;
   
			if(this.cursor == n){
				g.fillRect(nx-(GameCanvas.isTouch?2:1), cy1-(GameCanvas.isTouch?2:1), this.cellSize+this.halfPadding, this.cellSize+this.halfPadding);
			}

			// In the translated space, y+scrollY is the grid's fixed top on screen, so this clip
			// keeps icons inside the visible window.
			g.setClip(x, y+ItemGrid.scrollY, this.cols, this.height);					
			ShopItem.drawIconAt(g,  this.items[n], nx+offset, cy1+offset);

			// Negative entries draw no count.
			if (maxLimit[n] >= 0 && n <= maxLimit.length - 1){
				TextRenderer.numberFont.drawString(g, String.valueOf(maxLimit[n]), nx + 9 + offset, cy1 + 10 + offset, 0);
			}

			col++;
			if(col>this.columns-1){col=0;row++;}
		}

		if(this.EnableScroll){
			g.translate(0, ItemGrid.scrollY);
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		}
	}

	static public void cinitclone()
	{
	}

	public static void clears()
	{
		targetScroll = 0;
		scrollY = 0;
		scrollAccum = 0;
		scrollStep = 0;
	}
}
