package game;

import javax.microedition.lcdui.Graphics;

/**
 * The room's sky: light blue over the whole screen, paler toward the ground.
 */
public final class Sky {
    private Sky() {
    }

    public static void paint(Graphics g) {
        g.setColor(0x7EC8F2);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height / 2);
        g.setColor(0xBDE5FA);
        g.fillRect(0, GameCanvas.height / 2, GameCanvas.width, GameCanvas.height / 2);
    }
}
