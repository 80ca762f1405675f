/*
 * Shows a wrapped message above a ChatBox input, with Cancel and OK soft keys bound to the
 * caller's actions. setMessage must run before the first paint, because paintSoftKeys reads the
 * wrapped lines it stores. Keys go to the ChatBox and then the base screen; a tap on the field
 * opens its text editor.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import game.ui.GameCanvas;

/**
 * Text input screen.
 */
public final class TextInputScreen extends MenuScreenBase {
   
   public ChatBox input;
   private String[] lines;
   private Action okAction;
   private Action cancelAction;
   /**
    * Raises the box, field and message 15 pixels on pointer devices.
    */
   private int offset = 0;
   
   public TextInputScreen() {
	   offset = GameCanvas.hasPointer?15:0;
      this.input = new ChatBox();
      this.input.x = 20;
      // E.g. a 320-pixel screen with a 25-pixel top bar and a pointer gives y = 320 - 25 - 48 - 15
      // = 232.
      this.input.y = GameCanvas.height - BaseScreen.topBarHeight - 48 - offset;
      this.input.width = GameCanvas.width - 40;
      this.input.height = BaseScreen.topBarHeight + 2;
      this.input.enabled = true;
      this.bottomItem = this.input.commandItem;
   }

   public final void setMessage(String message, Action onOk, Action onCancel, int maxLength) {
      this.input.setText("");
      this.input.setMaxLength(maxLength);
      this.lines = Fonts.text.wrapText(message, GameCanvas.width - 40);
      this.okAction = onOk;
      this.cancelAction = onCancel;
      this.topItem = new MenuItem(Strings.cancelLabel(), this.cancelAction);
      this.middleItem = new MenuItem("OK", this.okAction);
   }

   public final void paintSoftKeys(Graphics g) {
      BaseScreen.drawBox(8, GameCanvas.height - 102 - offset, GameCanvas.width - 16, 69, g);
      // Starts half the lines above height - 85, so four 12-pixel lines on a 320-pixel screen
      // begin at y 211.
      int y = GameCanvas.height - 35 - 50 - (this.lines.length >> 1) * Fonts.text.getHeight();

      for(int i = 0; i < this.lines.length; ++i) {
         Fonts.text.drawString(g, this.lines[i], GameCanvas.centerX, y - offset, 2);
         y += Fonts.text.getHeight();
      }

      this.input.paint(g);
      super.paintSoftKeys(g);
   }

   public final void onKey(int keyCode) {
      this.input.keyPressed(keyCode);
      super.onKey(keyCode);
   }

   public final void handleInput() {
      this.input.update();
      // tapping the input field opens the text editor
      if(GameCanvas.hasPointer && GameCanvas.pointerReleased && 
    		  GameCanvas.isPointerInside(
         this.input.x, this.input.y, this.input.width, this.input.height)) {
         this.input.openTextBox();
      }

      super.handleInput();
   }

}
