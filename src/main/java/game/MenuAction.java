/*
 * Builds and opens the room's popup menu on demand. Each entry is a RoomScreen command or a direct
 * action wrapped as a MenuItem. The list goes to DauGiaiUI.roomMenu and is then shown in
 * GameCanvas.menu with the first entry selected.
 */
package game;

import java.util.Vector;

import tuat.DauGiaiUI;

/**
 * The room's menu: invite, kick, friends, shop, help, shot power and leave, with the tournament's
 * own entry.
 */
final class MenuAction implements Action {
    private final RoomScreen screen;

    MenuAction(RoomScreen screen) {
        this.screen = screen;
    }

    /**
     * Copies a command's label and action into a popup entry, so the same Action runs from the
     * soft key and from the menu.
     */
    static MenuItem item(MenuCommand command) {
        return new MenuItem(command.label, command.action);
    }

    @Override
    public void perform() {
        Vector items = new Vector();
        items.addElement(item(RoomScreen.getInviteCommand(this.screen)));
        items.addElement(item(RoomScreen.getKickCommand(this.screen)));
        items.addElement(item(RoomScreen.getFriendsCommand(this.screen)));
        items.addElement(item(RoomScreen.getShopCommand(this.screen)));
        items.addElement(item(RoomScreen.getHelpCommand(this.screen)));
        items.addElement(new MenuItem("Lực bắn", () -> PowerInputAction.prompt(false)));
        items.addElement(item(RoomScreen.getLeaveCommand(this.screen)));
        DauGiaiUI.roomMenu(items);
        GameCanvas.menu.show(items, 0);
    }
}
