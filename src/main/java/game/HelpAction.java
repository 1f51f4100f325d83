package game;

/**
 * Shows how the room works.
 */
final class HelpAction implements Action {
    @Override
    public void perform() {
        GameCanvas.sendDialog(Texts.roomHelp());
    }
}
