/*
 * Moves and draws three clouds in static state; update moves them only every third call, and paint
 * draws each as two white ovals.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Three clouds drifting slowly left to right across the room's sky.
 */
public final class Clouds {
    static final int[] Y = {40, 95, 150};
    static final int[] SPEED = {1, 2, 1};
    static int[] x = {20, 150, 260};
    static int tick;

    private Clouds() {
    }

    public static void update() {
        // Only every third call moves the clouds, 1 or 2 px each.
        if (++tick % 3 != 0) {
            return;
        }
        for (int i = 0; i < x.length; i++) {
            x[i] += SPEED[i];
            // A cloud 40 px past the right edge goes back to -60, off the left edge.
            if (x[i] > GameCanvas.width + 40) {
                x[i] = -60;
            }
        }
    }

    public static void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < x.length; i++) {
            g.fillArc(x[i], Y[i], 50, 20, 0, 360);
            g.fillArc(x[i] + 15, Y[i] - 8, 30, 20, 0, 360);
        }
    }
}
