/*
 * Reads the first shot power from the shared input field. Inside a match room it then either
 * closes the input or asks for the second power.
 */
package game;

final class PowerInputAction implements Action {
   public static int initialized;
   /** The two shot powers the player set. */
   public static int power1 = 30;
   public static int power2 = 30;

   @Override
   public void perform() {
      int value;
      try {
         value = Integer.parseInt(GameCanvas.fromInput.textField.getText());
      } catch (Exception e) {
         // Any text that fails to parse, including an empty field, falls back to 30.
         value = 30;
      }

      if (RoomScreen.instance == null) {
         GameCanvas.sendDialog("Hãy vào phòng thi đấu để sử dụng tính năng này");
      } else {
         power1 = value;
         byte status;
         // Only gun types 6 and 8 open the second prompt, prefilled with the current
         // power2.
         if ((status = ((PlayerInfo) tuat.DauGiaiUI.slot(RoomScreen.instance.players, RoomScreen.instance.mySeat)).gunType) != 6 && status != 8) {
            GameCanvas.inputSystem = null;
         } else {
            GameCanvas.fromInput.show("Lực bắn 2", () -> power2 = parse(), () -> { }, 1);
            GameCanvas.fromInput.textField.setText(String.valueOf(power2));
            GameCanvas.inputSystem = GameCanvas.fromInput;
         }

         initialized = 1;
      }
   }

   /** The input field's number, or 30 when it does not parse. */
   static int parse() {
      try {
         return Integer.parseInt(GameCanvas.fromInput.textField.getText());
      } catch (Exception e) {
         return 30;
      }
   }
}
