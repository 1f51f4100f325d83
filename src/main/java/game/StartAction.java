package game;

/**
 * The host's start: asks the server to start the match, at most once per cooldown.
 */
final class StartAction implements Action {
    private final RoomScreen screen;

    StartAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        if (RoomScreen.getHostId(this.screen) != TerrainMidlet.myInfo.id) {
            GameCanvas.sendDialog(Texts.onlyHostCanStart());
            return;
        }
        // Presses are ignored while the room's cooldown runs, so one start is asked once.
        if (RoomScreen.getCooldown(this.screen) == 0) {
            RoomScreen.startCooldown(this.screen);
            GameService.getInstance().requestStart();
        }
    }
}
