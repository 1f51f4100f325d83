package game;

/**
 * Sends the room's chat box text and empties the box.
 */
final class ChatAction implements Action {
    private final RoomScreen screen;

    ChatAction(RoomScreen screen) {
        this.screen = screen;
    }

    @Override
    public void perform() {
        String text = RoomScreen.chatInput.getText().trim();
        RoomScreen.chatInput.setText("");
        if (text.length() > 0) {
            GameService.getInstance().chat(text);
        }
    }
}
