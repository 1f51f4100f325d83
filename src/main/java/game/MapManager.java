package game;

import java.util.Vector;

/**
 * The maps of the current room, replaced by each RoomScreen.loadMapImages: it lays out a match's
 * terrain from the map's seed.
 */
public class MapManager {
    public static MapManager instance;

    /** Plain bricks 40 px wide across the match's width, their tops following a gentle wave. */
    void load(int seed) {
        Vector list = new Vector();
        for (int x = 0; x < BattleScreen.WIDTH; x += 40) {
            int top = BattleScreen.GROUND - 30 - (int) (40 * Math.abs(Math.sin((x + seed * 37) / 90.0)));
            list.addElement(new Brick(x, top, 40, BattleScreen.GROUND + 60 - top, 0x8D6E63));
        }
        GameMap.bricks = list;
    }
}
