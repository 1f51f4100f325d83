package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The terrain of the match: bricks side by side, with the holes shots have cut.
 */
public final class GameMap {
    public static Vector bricks = new Vector();

    private GameMap() {
    }

    /** Cuts a round hole of the given radius into every brick it touches; the players settle onto the rest. */
    public static void makeHole(int x, int y, byte radius) {
        for (int i = 0; i < bricks.size(); i++) {
            Brick brick = (Brick) bricks.elementAt(i);
            if (x + radius >= brick.x && x - radius < brick.x + brick.pixels.getWidth()
                    && y + radius >= brick.y && y - radius < brick.y + brick.pixels.getHeight()) {
                brick.cut(x, y, radius);
            }
        }
        for (int i = 0; i < Battle.players.length; i++) {
            Battle.players[i].y = top(Battle.players[i].x);
        }
    }

    /** Whether a brick has a pixel at (x, y). */
    static boolean solid(int x, int y) {
        for (int i = 0; i < bricks.size(); i++) {
            Brick brick = (Brick) bricks.elementAt(i);
            int bx = x - brick.x, by = y - brick.y;
            if (bx >= 0 && by >= 0 && bx < brick.pixels.getWidth() && by < brick.pixels.getHeight()) {
                return (brick.pixels.getPixel(bx, by) & 255) != 0;
            }
        }
        return false;
    }

    /** The top of the terrain at x. */
    static int top(int x) {
        int y = 0;
        while (y < BattleScreen.GROUND + 60 && !solid(x, y)) {
            ++y;
        }
        return y;
    }

    static void paint(Graphics g) {
        for (int i = 0; i < bricks.size(); i++) {
            Brick brick = (Brick) bricks.elementAt(i);
            g.drawImage(brick.image, brick.x, brick.y, 0);
        }
    }
}
