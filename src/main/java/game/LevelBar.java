package game;

import javax.microedition.lcdui.Graphics;

/**
 * The own player's progress toward the next level, as a bar.
 */
public final class LevelBar {
    static final int WIDTH = 90;

    private LevelBar() {
    }

    public static void draw(Graphics g, int x, int y) {
        g.setColor(0x1B2A4A);
        g.fillRect(x, y, WIDTH, 6);
        g.setColor(0x5AD85A);
        g.fillRect(x + 1, y + 1, (WIDTH - 2) * Math.max(0, Math.min(100, TerrainMidlet.myInfo.exp)) / 100, 4);
    }
}
