package game;

import tuat.DauGiaiUI;

final class JoinAction implements Action {
  private TournamentScreen screen;

  JoinAction(TournamentScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void execute() {
    TournamentScreen screen = this.screen;
    // Presses are ignored until chatTimer is back at zero.
    if(screen.chatTimer == 0) {
      boolean registered = ((TournamentSlot)DauGiaiUI.slot(screen.players, TournamentScreen.getMySeat(screen))).registered;
      // Each press toggles registration: joins when not registered, leaves when registered.
      boolean register = !registered;
      if(!registered) {
        // The fee is checked only when joining. Leaving always goes through.
        if(TerrainMidlet.myInfo.money < TournamentScreen.getEntryFee(this.screen)) {
          GameCanvas.sendDialog(Texts.notEnoughMoney());
          return;
        }

        // Only joining starts the 30-tick cooldown.
        this.screen.chatTimer = 30;
      }

      GameCanvas.sendDialogWating(Texts.pleaseWait());
      GameService.getInstance().sendSlotStates(this.screen.slotStates);
      GameService.getInstance().sendRegistration(register);
    }
  }
}
