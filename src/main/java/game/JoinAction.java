/*
 * Toggles this player's ready registration in a room. Registering needs money at least equal to
 * the bet and sets readyCooldown to 30; then a waiting dialog shows and slot states go out before
 * the registration.
 */
package game;

import tuat.DauGiaiUI;

final class JoinAction implements Action {
  private RoomScreen screen;

  JoinAction(RoomScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void perform() {
    // Presses are ignored until readyCooldown is back at zero.
    if(this.screen.readyCooldown == 0) {
      boolean registered = ((PlayerInfo)DauGiaiUI.slot(this.screen.players, RoomScreen.getMySeat(this.screen))).ready;
      boolean register = !registered;
      if(!registered) {
        if(TerrainMidlet.myInfo.money < RoomScreen.getBet(this.screen)) {
          GameCanvas.sendDialog(Texts.notEnoughMoney());
          return;
        }

        // Only registering starts the cooldown; cancelling can be sent again at once.
        this.screen.readyCooldown = 30;
      }

      GameCanvas.sendDialogWaiting(Texts.pleaseWait());
      GameService.getInstance().sendSlotStates(this.screen.slotStates);
      GameService.getInstance().sendRegistration(register);
    }
  }
}
