package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The eight item slots, two rows of slotCount cells: small (18 px) beside the room's floor, large
 * (40 px) in the item menu. A slot state is an index into Items, or negative when empty.
 */
public final class ItemBar {
    public static final int slotCount = 4;

    private ItemBar() {
    }

    public static void draw(Graphics g, int[] states, int selected, int x, int y, boolean large, Image frame) {
        int cell = large ? 40 : 18;
        for (int i = 0; i < states.length; i++) {
            int cx = x + i % slotCount * cell, cy = y + i / slotCount * cell;
            g.setColor(i == selected ? 0xFFC94A : 0xDDE6FF);
            g.fillRect(cx + 1, cy + 1, cell - 2, cell - 2);
            g.setColor(0x3A4A7A);
            g.drawRect(cx + 1, cy + 1, cell - 3, cell - 3);
            if (states[i] >= 0) {
                String name = Items.get(states[i]).name;
                (large ? GameFont.normal : GameFont.small).drawString(g, name.length() > 2 ? name.substring(0, 2) : name, cx + cell / 2, cy + 2, 2);
            }
            if (frame != null) {
                g.drawImage(frame, cx, cy, 0);
            }
        }
    }
}
