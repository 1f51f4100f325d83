package game;

import javax.microedition.lcdui.Graphics;

/**
 * The water under the match's terrain; level is how high it has risen.
 */
public final class WaterLayer {
    private WaterLayer() {
    }

    public static void draw(byte level, Graphics g) {
        int top = BattleScreen.GROUND + 20 - level;
        g.setColor(0x1E88E5);
        g.fillRect(0, top, BattleScreen.WIDTH, GameCanvas.height);
        g.setColor(0x90CAF9);
        g.drawLine(0, top, BattleScreen.WIDTH, top);
    }
}
