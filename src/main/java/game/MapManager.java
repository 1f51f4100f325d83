package game;

/**
 * The map images of the current room, replaced by each RoomScreen.loadMapImages.
 */
public class MapManager {
    public static MapManager instance;
}
