package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The room's item picker: a grid of the battle items with the player's count of each, one
 * selected (its name is shown under the grid), moved by the arrow keys or a tap; the room's select
 * command puts the selected item in the chosen slot.
 */
public class ItemPanel {
    static final int COLS = 8;
    static final int CELL = 20;
    public int width = COLS * CELL;
    public int selected;
    private int x;
    private int y;
    private int blink;

    public void update() {
        ++this.blink;
    }

    public void handleInput() {
        int count = Items.list().size();
        boolean[] key = GameCanvas.inputKey;
        if (count == 0) {
            return;
        }
        if (key[4]) {
            this.selected = (this.selected + count - 1) % count;
        } else if (key[6]) {
            this.selected = (this.selected + 1) % count;
        } else if (key[2] && this.selected >= COLS) {
            this.selected -= COLS;
        } else if (key[8] && this.selected + COLS < count) {
            this.selected += COLS;
        } else if (GameCanvas.checkClick(this.x, this.y, this.width, (count + COLS - 1) / COLS * CELL)) {
            int index = (GameCanvas.yTouch - this.y) / CELL * COLS + (GameCanvas.xTouch - this.x) / CELL;
            if (index < count) {
                this.selected = index;
            }
        }
        key[2] = key[4] = key[6] = key[8] = false;
    }

    public void paint(int x, int y, Graphics g, Vector items) {
        this.x = x;
        this.y = y;
        for (int i = 0; i < items.size(); i++) {
            int cx = x + i % COLS * CELL, cy = y + i / COLS * CELL;
            g.setColor(i == this.selected && this.blink / 8 % 2 == 0 ? 0xFFC94A : 0xDDE6FF);
            g.fillRect(cx + 1, cy + 1, CELL - 2, CELL - 2);
            Items.Entry item = (Items.Entry) items.elementAt(i);
            GameFont.small.drawString(g, String.valueOf(item.count), cx + CELL / 2, cy + 4, 2);
        }
    }
}
