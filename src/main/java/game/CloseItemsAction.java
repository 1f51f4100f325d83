/*
 * An Action that closes the item menu of the RoomScreen it was built with.
 */
package game;

/**
 * Closes the room's item menu.
 */
final class CloseItemsAction implements Action {
    private final RoomScreen screen;

    CloseItemsAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        RoomScreen.closeItemMenu(this.screen);
    }
}
