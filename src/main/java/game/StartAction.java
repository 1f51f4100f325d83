package game;

/**
 * The start: asks the server, which decides who may start, at most once per cooldown.
 */
final class StartAction implements Action {
    private final RoomScreen screen;

    StartAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        // Presses are ignored while the room's cooldown runs, so one start is asked once.
        if (RoomScreen.getCooldown(this.screen) == 0) {
            RoomScreen.startCooldown(this.screen);
            GameService.getInstance().requestStart();
        }
    }
}
