package game;

/**
 * Closes the room's item picker without changing the slot.
 */
final class ClosePanelAction implements Action {
    private final RoomScreen screen;

    ClosePanelAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        RoomScreen.setLockedRoom(this.screen, false);
    }
}
