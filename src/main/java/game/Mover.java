package game;

/**
 * Falls until ground is found, then on arrival bursts into seven effects and removes itself from
 * the markers.
 */
public class Mover
{
	public int id;
	public int x;
	public int y;
	public boolean arrived;
	public boolean checkPending;
	private boolean moving;
	private int speed;
	public static String[] labels;
	public static String[] tooltips;
	public static short[] palette;

	static
	{
		Static.regClass(11);
		cinitclone();
	}

	public static void cinitclone()
	{
	}

	public Mover(int id, int x, int y)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		new Effect(x, y, (byte) 1);
	}

	public final void update()
	{
		if (this.arrived)
		{
			Camera.shakeType = 2;
			int[][] positions = BattleScreen.computeBlastPoints(this.x, this.y);
			for (int i = 0; i < 7; i++)
			{
				new Effect(positions[0][i], positions[1][i], (byte) 7);
			}
			BattleScreen.markers.removeElement(this);
		}
		if (this.checkPending)
		{
			// starts falling unless ground lies under the 14 pixels around it
			this.moving = true;
			// The ground scan covers x-7 to x+6 at the current y.
			for (int i = 0; i < 14; i++)
			{
				if (LevelLoader.hitTest(this.x - 7 + i, this.y))
				{
					this.moving = false;
					this.speed = 0;
					break;
				}
			}
			this.checkPending = false;
		}
		if (this.moving)
		{
			int startX = this.x;
			int startY = this.y;
			// Speed grows by one each frame, so a fall covers 1, 2, 3 pixels and so on.
			this.speed++;
			this.y += this.speed;
			for (int i = 0; i < 14; i++)
			{
				if (LevelLoader.hitTest(this.x - 7 + i, this.y))
				{
					this.moving = false;
					this.speed = 0;
					int[] path;
					// On contact, y snaps to the traced hit between the old and new
					// positions when a trace is found.
					if ((path = GameEntity.lineTrace(startX, startY, this.x, this.y)) != null)
					{
						this.y = path[1];
						return;
					}
					return;
				}
			}
			return;
		}
	}

	public static void clears()
	{
		labels = null;
		tooltips = null;
		palette = null;
	}
}
