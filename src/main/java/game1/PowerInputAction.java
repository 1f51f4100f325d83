/*
 * Reads the first shot power from the shared input field. Inside a match room it then either
 * closes the input or asks for the second power.
 */
package game1;

final class PowerInputAction implements Action {
   public static int initialized;

   @Override
   public void run() {
      int value;
      try {
         value = Integer.parseInt(GameCanvas.fromInput.textField.getText());
      } catch (Exception e) {
         // Any text that fails to parse, including an empty field, falls back to 30.
         value = 30;
      }

      if (UserData.roomPlayers == null) {
         GameCanvas.sendDialog("Hãy vào phòng thi đấu để sử dụng tính năng này");
      } else {
         Globals.power1 = value;
         byte status;
         // Only player states 6 and 8 open the second prompt, prefilled with the current
         // Globals.power2.
         if ((status = UserData.roomPlayers[Config.myIndex].state) != 6 && status != 8) {
            GameCanvas.clean();
         } else {
            GameCanvas.fromInput.show("Lực bắn 2", new OkAction(), new CancelAction(), 1);
            GameCanvas.fromInput.textField.setText(String.valueOf(Globals.power2));
            GameCanvas.inputSystem = GameCanvas.fromInput;
         }

         initialized = 1;
      }
   }
}
