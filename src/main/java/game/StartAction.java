package game;

/**
 * The host's start: asks the server to start the match.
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
        GameService.getInstance().requestStart();
    }
}
