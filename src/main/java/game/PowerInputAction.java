/*
 * Reads the first shot power (or the second, on its own prompt) from the shared input field.
 * Inside a match room the first then either closes the input or asks for the second power.
 */
package game;

final class PowerInputAction implements Action {
   public static int initialized;
   /** The two shot powers the player set. */
   public static int power1 = 30;
   public static int power2 = 30;
   /** Whether this is the second prompt, which sets power2. */
   private final boolean second;

   PowerInputAction(boolean second) {
      this.second = second;
   }

   /** Opens the first or the second prompt, prefilled with the power it sets. */
   static void prompt(boolean second) {
      GameCanvas.inputDialog.show(second ? "Lực bắn 2" : "Lực bắn", new PowerInputAction(second), () -> { }, 1);
      GameCanvas.inputDialog.textField.setText(String.valueOf(second ? power2 : power1));
   }

   @Override
   public void perform() {
      int value;
      try {
         value = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
      } catch (Exception e) {
         // Any text that fails to parse, including an empty field, falls back to 30.
         value = 30;
      }

      if (RoomScreen.instance == null) {
         GameCanvas.sendDialog("Hãy vào phòng thi đấu để sử dụng tính năng này");
      } else if (this.second) {
         power2 = value;
      } else {
         power1 = value;
         byte gunType;
         // Only gun types 6 and 8 open the second prompt, prefilled with the current
         // power2.
         if ((gunType = ((PlayerInfo) tuat.DauGiaiUI.slot(RoomScreen.instance.players, RoomScreen.instance.mySeat)).gunType) != 6 && gunType != 8) {
            GameCanvas.inputSystem = null;
         } else {
            prompt(true);
            GameCanvas.inputSystem = GameCanvas.inputDialog;
         }

         initialized = 1;
      }
   }
}
