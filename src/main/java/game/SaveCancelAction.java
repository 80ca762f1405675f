/*
 * Discards pending equipment changes by leaving the panel without sending them.
 */
package game;

public final class SaveCancelAction implements Action
{
	private DirtyCheckAction check;

	SaveCancelAction(DirtyCheckAction check)
	{
		this.check = check;
	}

	public final void perform()
	{
		this.check.item.leave();
	}
}
