/*
 * Shows an overlay prompt: a panel of wrapped message lines above a one-line ChatBox text field,
 * with cancel and OK soft commands. The a method loads the text and actions and must run before
 * paintCommands, because lines stays null until then. Keys and taps reach the text field before
 * the overlay's own handling, and the field's own command serves as the center command.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends OverlayMenu {

   public ChatBox textArea;

   private String[] lines;

   private Action primaryAction;

   private Action secondaryAction;

   private int softKeyOffset = 0;

   public MessageScreen() {
      super();

      // In touch mode the panel, the message lines and the field are all raised by 15 pixels.
      softKeyOffset = GameCanvas.touchMode ? 15 : 0;

      textArea = new ChatBox();

      this.textArea.x = 20;
      // With lineHeight 20 the field spans height-68 to height-46, inside the panel drawn from
      // height-102 to height-33.
      this.textArea.y = GameCanvas.height - Screen.lineHeight - 48
            - softKeyOffset;
      this.textArea.width = GameCanvas.width - 40;
      this.textArea.height = Screen.lineHeight + 2;
      this.textArea.focused = true;

      super.centerCommand = this.textArea.command;
   }

   public final void a(String text, Action primaryAction, Action secondaryAction, int inputType) {
      // Each call clears the field and sets its input type, so a reused instance starts empty.
      this.textArea.setText("");
      this.textArea.setInputType(inputType);
      this.lines = Fonts.regular.wrap(text, GameCanvas.width - 40);
      this.primaryAction = primaryAction;
      this.secondaryAction = secondaryAction;
      // Cancel runs the secondary action and OK runs the primary one.
      super.leftCommand = new MenuItem(Strings.cancelLabel(), this.secondaryAction);
      super.rightCommand = new MenuItem("OK", this.primaryAction);
   }

   public final void paintCommands(Graphics graphics) {
      Screen.drawPanel(8, GameCanvas.height - 102
            - softKeyOffset, GameCanvas.width - 16,
            69, graphics);
      // Starts half the lines above height - 85 to center the text vertically: 3 lines at font
      // height 14 start at height - 99.
      int y = GameCanvas.height - 35 - 50
            - (this.lines.length >> 1) * Fonts.regular.getHeight();

      for(int i = 0; i < this.lines.length; ++i) {
         Fonts.regular.drawString(graphics, this.lines[i],
               GameCanvas.centerX, y - softKeyOffset, 2);
         y += Fonts.regular.getHeight();
      }

      this.textArea.paint(graphics);
      super.paintCommands(graphics);
   }

   public final void onKey(int key) {
      // The field sees each key before the overlay's own key handling.
      this.textArea.keyPressed(key);
      super.onKey(key);
   }

   public final void handleInput() {
      this.textArea.update();
      if(GameCanvas.touchMode && GameCanvas.pointerReleased
            && GameCanvas.isPointerIn(this.textArea.x, this.textArea.y, this.textArea.width, this.textArea.height)) {
         this.textArea.activate();
      }

      super.handleInput();
   }
}
