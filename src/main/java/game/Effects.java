package game;

import javax.microedition.lcdui.Graphics;

/**
 * Sparkles drifting down over the menu screens: advance moves them one step, clear sends them
 * back to their start.
 */
public final class Effects {
    static final int COUNT = 24;
    static int step;

    private Effects() {
    }

    public static void advance() {
        ++step;
    }

    public static void clear() {
        step = 0;
    }

    public static void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < COUNT; i++) {
            int x = (i * 97 + 13) % GameCanvas.width;
            int y = (i * 53 + step * (1 + i % 3)) % GameCanvas.height;
            g.fillRect(x, y, 2, 2);
        }
    }

    /** A glow behind an item icon, larger for a higher effect level. */
    public static void drawBackEffect(int x, int y, int level, Graphics g) {
        g.setColor(0xFFE082);
        g.fillArc(x - level, y - level, 16 + 2 * level, 16 + 2 * level, 0, 360);
    }

    /** A sparkle over an item icon, turning with the steps. */
    public static void drawFrontEffect(int x, int y, int level, Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillArc(x, y, 3, 3, 0, 360);
        g.fillArc(x + (step % (level + 4)), y - 5, 2, 2, 0, 360);
    }
}
