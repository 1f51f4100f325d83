/*
 * Reads a shot power from the shared text input and stores it in ConfigValues.shotPower, falling
 * back to 30 when parsing fails. It does this only while RoomRegistry.players is set. Character
 * types 6 and 8 are then asked for a second value; everyone else has the input closed.
 */
package game3;

final class RoomEntryAction implements Action {
   public static int actionDone;

   @Override
   public void run() {
      int power = 30;

      try {
         power = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
      } catch (Exception e) {
      }

      if (RoomRegistry.players == null) {
         GameCanvas.sendDialog("Hãy vào phòng thi đấu để sử dụng tính năng này");
      } else {
         ConfigValues.shotPower = power;
         // PlayerSlots.myIndex must be a valid index into the room's players.
         byte characterType = RoomRegistry.players[PlayerSlots.myIndex].characterType;
         if (characterType != 6 && characterType != 8) {
            GameCanvas.clean();
         } else {
            // Types 6 and 8 also ask for a second power value
            GameCanvas.inputDialog.show("Lực bắn 2", new LoadAction(), new ShowCallback(), 1);
            GameCanvas.inputDialog.textField.setText(String.valueOf(ConfigValues.secondShotPower));
            GameCanvas.inputSystem = GameCanvas.inputDialog;
         }

         actionDone = 1;
      }
   }
}
