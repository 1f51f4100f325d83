package game;

import tuat.DauGiaiUI;

final class ConfirmAction implements Action {
  private TournamentScreen screen;

  ConfirmAction(TournamentScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void execute() {
    TournamentScreen screen = this.screen;
    TournamentSlot slot = (TournamentSlot)DauGiaiUI.slot(screen.players, TournamentScreen.getMySeat(screen));
    // Only a registered player who is not the host is refused. The host and unregistered players
    // send the start request.
    if(slot.registered && slot.id != TournamentScreen.getHostId(this.screen)) {
      GameCanvas.sendDialog(Texts.onlyHostCanStart());
    } else {
      GameService.getInstance().requestStart();
      // Returns to the main screen when no screen is active, otherwise to the previous one.
      if(ScreenManager.activeScreen == null) {
        MainScreen.instance.show();
      } else {
        ScreenManager.previousScreen.show();
      }
    }
  }
}
