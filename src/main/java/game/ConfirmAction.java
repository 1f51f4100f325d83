package game;

import tuat.DauGiaiUI;

final class ConfirmAction implements Action {
  private RoomScreen screen;

  ConfirmAction(RoomScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void perform() {
    RoomScreen screen = this.screen;
    PlayerInfo slot = (PlayerInfo)DauGiaiUI.slot(screen.players, RoomScreen.getMySeat(screen));
    // Only a registered player who is not the host is refused. The host and unregistered players
    // send the start request.
    if(slot.ready && slot.id != RoomScreen.getHostId(this.screen)) {
      GameCanvas.sendDialog(Texts.onlyHostCanStart());
    } else {
      GameService.getInstance().requestStart();
      // Returns to the main screen when no screen is active, otherwise to the previous one.
      if(GameCanvas.cScreen == null) {
        MainScreen.instance.show();
      } else {
        GameCanvas.previousScreen.show();
      }
    }
  }
}
