/*
 * Handles a start press in a room: a ready player who is not the host gets the onlyHostCanStart
 * dialog; otherwise a start is requested and the screen changes.
 */
package game;

import tuat.DauGiaiUI;

final class ConfirmAction implements Action {
  private RoomScreen screen;

  ConfirmAction(RoomScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void perform() {
    PlayerInfo slot = (PlayerInfo)DauGiaiUI.slot(this.screen.players, RoomScreen.getMySeat(this.screen));
    if(slot.ready && slot.id != RoomScreen.getHostId(this.screen)) {
      GameCanvas.sendDialog(Texts.onlyHostCanStart());
    } else {
      GameService.getInstance().requestStart();
      // With no current screen, the main screen is shown instead of previousScreen.
      if(GameCanvas.currentScreen == null) {
        MainScreen.instance.show();
      } else {
        GameCanvas.previousScreen.show();
      }
    }
  }
}
