package game2;

import coreLG.MainCanvas;

import java.util.Vector;

public final class PlayerOptionsMenu
    implements Action
{

    PlayerOptionsMenu(PlayerMenu menu)
    {
        this.menu = menu;
    }

    /**
     * Builds the host options: pin, password, team size and name.
     */
    public final void perform()
    {
        Vector vector = new Vector();
        vector.addElement(new MenuItem(Strings.setPinText(), new SetPinCommand(this)));
        vector.addElement(new MenuItem(Strings.setPasswordText(), new SetPasswordCommand(this)));
        vector.addElement(new MenuItem(Strings.teamSizeText(), new TeamSizeMenu(this)));
        vector.addElement(new MenuItem(Strings.setNameText(), new EditNameCommand(this)));
        MainCanvas.menu.show(vector, 0);
    }

    final PlayerMenu menu;
}
