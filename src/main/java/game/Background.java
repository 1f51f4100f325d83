package game;

import javax.microedition.lcdui.Graphics;

/**
 * The plain backdrop of the menu screens: a sky from deep to pale blue.
 */
public final class Background {
    static final int BANDS = 12;

    private Background() {
    }

    public static void paint(Graphics g) {
        int band = GameCanvas.height / BANDS + 1;
        for (int i = 0; i < BANDS; i++) {
            int r = 0x3A + i * (0xCF - 0x3A) / BANDS, gr = 0x6E + i * (0xE8 - 0x6E) / BANDS;
            g.setColor(r << 16 | gr << 8 | 0xFF);
            g.fillRect(0, i * band, GameCanvas.width, band);
        }
    }
}
