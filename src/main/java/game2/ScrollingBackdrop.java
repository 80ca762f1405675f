package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Animated column drawn as stacked rows of cycling frames
public final class ScrollingBackdrop
{
	private int x;  // horizontal position on screen
	public int life;

	public static Image tileImage;

	private RotatingImage animator;

	private int rowCount;  // number of visible rows to draw
	private int[] frames;  // current frame index per row

    private int rowHeight = 20;

	static
	{
		Static.regClass(24);
		cinitclone();
	}
 
	public ScrollingBackdrop(int xOffset, int rowsOffset)
	{
		this.x    = xOffset - 10;
		this.life  = 3; 
		// Two rows beyond the screen height: 320 px gives 18 rows.
		this.rowCount = GameCanvas.height/rowHeight + 2;

		this.frames = new int[this.rowCount];
		this.animator = new RotatingImage(tileImage, 40, 32);

		for (int i = 0; i < this.rowCount; ++i)
		{
			// Starting frames run 0, 1, 2, so neighbouring rows animate out of phase.
			this.frames[i] = i % 3;
		}
	}

	public final void paint(Graphics g)
	{
		if (this.animator != null)
		{
			for (int i = 0; i < this.rowCount; ++i)
				this.animator.drawRotated(this.frames[i], this.x, GameCanvas.height + Camera.cameraY - i * rowHeight, 0, 3, g);
		}
	}

	public final void tick()
	{
		// Removed once life drops below 0, but the rest of this tick still runs.
		if (this.life < 0) ItemMenu2.objects.removeElement(this);

		// advance every row's frame on every other tick
		if ((GameCanvas.tick % 2) == 0)
		{
			// Frames cycle 0 to 2 and advance on even ticks only.
			for (int i = 0; i < this.rowCount; ++i)
			{
				++this.frames[i];
				if (this.frames[i] > 2) this.frames[i] = 0;
			}
		}
	}

	public static void cinitclone()
	{
	}

	public static void clears()
	{
		tileImage = null;
	}

}
