package game;

import tuat.DauGiaiUI;

final class JoinAction implements Action {
  private RoomScreen screen;

  JoinAction(RoomScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void perform() {
    RoomScreen screen = this.screen;
    // Presses are ignored until chatTimer is back at zero.
    if(screen.chatTimer == 0) {
      boolean registered = ((PlayerInfo)DauGiaiUI.slot(screen.players, RoomScreen.getMySeat(screen))).ready;
      // Each press toggles registration: joins when not registered, leaves when registered.
      boolean register = !registered;
      if(!registered) {
        // The fee is checked only when joining. Leaving always goes through.
        if(TerrainMidlet.myInfo.money < RoomScreen.getBet(this.screen)) {
          GameCanvas.sendDialog(Texts.notEnoughMoney());
          return;
        }

        // Only joining starts the 30-tick cooldown.
        this.screen.chatTimer = 30;
      }

      GameCanvas.sendDialogWaiting(Texts.pleaseWait());
      GameService.getInstance().sendSlotStates(this.screen.slotStates);
      GameService.getInstance().sendRegistration(register);
    }
  }
}
