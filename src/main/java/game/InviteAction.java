package game;

/**
 * Asks the server for the players online outside a room; the list comes back as a menu, and the
 * one chosen is invited.
 */
final class InviteAction implements Action {
    @Override
    public void perform() {
        GameService.getInstance().askPlayers(GameService.ONLINE);
    }
}
