/*
 * Closes a native text editor: an "OK" command copies the TextBox string into the owning ChatBox,
 * and every command then puts the game canvas back on screen in full-screen mode.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

/**
 * Text input listener.
 */
public final class TextInputListener implements CommandListener {
	
   private ChatBox owner;
   private final TextBox textBox;

   TextInputListener(ChatBox owner, TextBox tb) {
      this.owner = owner;
      this.textBox = tb;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Matched by label text, so any other command discards what was typed.
      if(command.getLabel().equals("OK")) {
         this.owner.setText(this.textBox.getString());
      }

      Display.getDisplay(TerrainMidlet.midlet).setCurrent(GameCanvas.instance);
      GameCanvas.instance.setFullScreenMode(true);
   }

}
