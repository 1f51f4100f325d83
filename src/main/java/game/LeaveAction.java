package game;

/**
 * Leaves the room for the main screen.
 */
final class LeaveAction implements Action {
    private final RoomScreen screen;

    LeaveAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        GameService.getInstance().leaveRoom();
        RoomScreen.instance = null;
        MainScreen.instance.show();
    }
}
