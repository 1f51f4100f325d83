package game;

/**
 * Opens the item picker for the selected slot; in the picker, puts the picked item in that slot
 * and tells the server the room's slots.
 */
final class SelectAction implements Action {
    private final RoomScreen screen;

    SelectAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        if (!RoomScreen.isLockedRoom(this.screen)) {
            RoomScreen.setLockedRoom(this.screen, true);
            return;
        }
        this.screen.slotStates[RoomScreen.getSelectedSlot(this.screen)] = RoomScreen.bottomPanel.selected;
        this.screen.slotStates = Items.validate(this.screen.slotStates);
        RoomScreen.setLockedRoom(this.screen, false);
        GameService.getInstance().sendSlotStates(this.screen.getSlotStates());
    }
}
