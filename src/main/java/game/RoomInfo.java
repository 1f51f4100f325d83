package game;

/**
 * What the server said about the room the player is in.
 */
public final class RoomInfo {
    public static String roomName = "";

    private RoomInfo() {
    }
}
