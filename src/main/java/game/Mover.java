package game;

/**
 * Falls until ground is found, then on arrival bursts into seven effects and removes itself from
 * the markers.
 */
public class Mover
{
	public int originX;
	public int originY;
	public int targetY;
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

	public Mover(int originX, int originY, int targetY)
	{
		this.originX = originX;
		this.originY = originY;
		this.targetY = targetY;
		new Effect(originY, targetY, (byte) 1);
	}

	public final void update()
	{
		if (this.arrived)
		{
			Camera.shakeType = 2;
			int[][] positions = BattleScreen.computeBlastPoints(this.originY, this.targetY);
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
			// The ground scan covers originY-7 to originY+6 at the current targetY.
			for (int i = 0; i < 14; i++)
			{
				LevelLoader arena = BattleScreen.arena;
				if (LevelLoader.hitTest(this.originY - 7 + i, this.targetY))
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
			int startY = this.originY;
			int startTargetY = this.targetY;
			// Speed grows by one each frame, so a fall covers 1, 2, 3 pixels and so on.
			this.speed++;
			this.targetY += this.speed;
			for (int i = 0; i < 14; i++)
			{
				LevelLoader arena = BattleScreen.arena;
				if (LevelLoader.hitTest(this.originY - 7 + i, this.targetY))
				{
					this.moving = false;
					this.speed = 0;
					int[] path;
					// On contact, targetY snaps to the traced hit between the old and new
					// positions when a trace is found.
					if ((path = GameEntity.lineTrace(startY, startTargetY, this.originY, this.targetY)) != null)
					{
						this.targetY = path[1];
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
