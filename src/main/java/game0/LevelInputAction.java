/*
 * Reads the first shot power typed into GameCanvas.inputDialog, falling back to 30 when the text
 * does not parse. The value is stored in Globals.firstShotPower only once RoomSlots.slots exists.
 */
package game0;

final class LevelInputAction implements Task {
	public static int pendingLevel;

	@Override
	public void run() {
		int level = 30;
		try {
			level = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
		} catch (Exception e) {
		}
		if (RoomSlots.slots == null) {
			GameCanvas.sendDialog("Hãy vào phòng thi đấu để sử dụng tính năng này");
			return;
		}
		Globals.firstShotPower = level;
		byte slotType = RoomSlots.slots[SlotSelection.selectedSlot].type;
		// Slot types 6 and 8 chain into a second prompt prefilled with Globals.secondShotPower.
		// Every other type closes the input.
		if (slotType == 6 || slotType == 8) {
			GameCanvas.inputDialog.show("Lực bắn 2", new ConfirmCallback(), new CancelCallback(), 1);
			GameCanvas.inputDialog.textField.setText(String.valueOf(Globals.secondShotPower));
			GameCanvas.inputSystem = GameCanvas.inputDialog;
		} else {
			GameCanvas.clean();
		}
		pendingLevel = 1;
	}
}
