package game;

/**
 * Asks the server for the players it knows; the list comes back as a menu, and the one chosen is
 * invited.
 */
final class FriendsAction implements Action {
    @Override
    public void perform() {
        GameService.getInstance().askPlayers(GameService.KNOWN);
    }
}
