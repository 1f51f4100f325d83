package game;

import java.util.Vector;

/**
 * For the host: a menu of the other seated players; the one chosen is sent out of the room.
 */
final class KickAction implements Action {
    private final RoomScreen screen;

    KickAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        if (RoomScreen.getHostId(this.screen) != TerrainMidlet.myInfo.id) {
            GameCanvas.sendDialog(Texts.onlyHostCanKick());
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < this.screen.players.size(); i++) {
            final PlayerInfo player = (PlayerInfo) this.screen.players.elementAt(i);
            if (player.id != -1 && player.id != TerrainMidlet.myInfo.id) {
                items.addElement(new MenuItem(player.name, () -> GameService.getInstance().kick(player.id)));
            }
        }
        GameCanvas.menu.show(items, 0);
    }
}
