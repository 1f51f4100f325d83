package game;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a character standing: a plain figure in the character's colour, and over it the worn items.
 */
public final class Gunner {
    static final int[] COLORS = {0xE53935, 0x8E24AA, 0x3949AB, 0x6D4C41, 0xF4511E, 0x00897B, 0xFDD835, 0x43A047, 0x5E35B1, 0xD81B60, 0x1E88E5, 0xFB8C00};
    /** Cleared by the room; nothing in this program reads it. */
    public static boolean active;

    private Gunner() {
    }

    /** direction 0 faces left, 2 faces right (mirrored); (x, y) is the feet. */
    public static void drawPreview(Graphics g, byte type, int frame, int x, int y, int direction, EquipSet equipment) {
        g.setColor(COLORS[(type & 255) % COLORS.length]);
        g.fillRect(x - 6, y - 22, 12, 16);
        g.fillArc(x - 6, y - 34, 12, 12, 0, 360);
        g.setColor(0x333333);
        g.fillRect(x + (direction == 2 ? 2 : -4), y - 31, 2, 2);
        g.fillRect(x - 5, y - 6, 4, 6 - frame % 2);
        g.fillRect(x + 1, y - 6, 4, 5 + frame % 2);
        if (equipment != null) {
            equipment.draw(g, direction, frame, x, y);
        }
    }
}
