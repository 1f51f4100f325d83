/*
 * Reads a shot power from the input field, falling back to 30 when it isn't a valid number, and
 * stores it once the player is in a room. Player types 6 and 8 then get a second prompt for the
 * second power, prefilled with shotPower2; others close the input. done is set to 1 after either
 * branch.
 */
package game2;

final class UseItemAction implements Action {
   public static int done = 0;

   @Override
   public void execute() {
      int power;
      try {
         power = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
      } catch (Exception e) {
         power = 30;
      }

      if (Room.players == null) {
         GameCanvas.sendDialog("Hãy vào phòng thi đấu để sử dụng tính năng này");
         return;
      }

      SoundState.shotPower = power;
      byte type = Room.players[ResourceHub.playerIndex].type;
      if (type != 6 && type != 8) {
         GameCanvas.clean();
      } else {
         GameCanvas.inputDialog.open("Lực bắn 2", new SecondPowerAction(), new CloseInputAction(), 1);
         GameCanvas.inputDialog.textField.setText(String.valueOf(SoundState.shotPower2));
         GameCanvas.inputSystem = GameCanvas.inputDialog;
      }

      done = 1;
   }
}
