/*
 * Keeps one popup list at a time: show replaces its entries and selection, updateKey reads the
 * shared key and touch state, and paint draws a panel centred vertically.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The popup list of MenuItems (GameCanvas.menu): up and down move, fire or a tap chooses, the
 * right soft key closes.
 */
public class PopupMenu {
    static final int ROW = 22;
    public boolean visible;
    public Vector items = new Vector();
    public int selected;

    public void show(Vector items, int selected) {
        this.items = items;
        this.selected = selected;
        this.visible = !items.isEmpty();
    }

    int top() {
        // Centres the rows vertically: with height 320 and four rows, (320 - 88) / 2 = 116.
        return (GameCanvas.height - this.items.size() * ROW) / 2;
    }

    public void updateKey() {
        boolean[] key = GameCanvas.inputKey;
        int chosen = -1;
        if (key[2]) {
            // Adding size - 1 before the modulo wraps from the first row to the last without a
            // negative index: row 0 of 4 becomes 3.
            this.selected = (this.selected + this.items.size() - 1) % this.items.size();
        } else if (key[8]) {
            this.selected = (this.selected + 1) % this.items.size();
        } else if (key[5] || key[12]) {
            chosen = this.selected;
        } else if (key[13]) {
            this.visible = false;
        } else if (GameCanvas.onClick) {
            int row = (GameCanvas.yTouch - top()) / ROW;
            // The yTouch >= top() test is needed because integer division truncates toward zero,
            // so a tap 10 px above the panel would still give row 0. Taps outside the 20 px side
            // margins close the menu.
            if (GameCanvas.yTouch >= top() && row < this.items.size() && GameCanvas.xTouch >= 20 && GameCanvas.xTouch < GameCanvas.width - 20) {
                chosen = row;
            } else {
                this.visible = false;
            }
        }
        if (chosen >= 0) {
            // The menu is hidden before the action runs, so an action that opens another menu
            // through show, as the shop does, stays visible.
            this.visible = false;
            GameScreen.clearInput();
            ((MenuItem) this.items.elementAt(chosen)).action.perform();
        }
    }

    public void paint(Graphics g) {
        int y = top();
        g.setColor(0x1B2A4A);
        g.fillRect(20, y - 4, GameCanvas.width - 40, this.items.size() * ROW + 8);
        for (int i = 0; i < this.items.size(); i++) {
            if (i == this.selected) {
                g.setColor(0xFFC94A);
                g.fillRect(22, y + i * ROW, GameCanvas.width - 44, ROW);
            }
            GameFont font = i == this.selected ? GameFont.normal : GameFont.barFont;
            font.drawString(g, ((MenuItem) this.items.elementAt(i)).label, GameCanvas.hw, y + i * ROW + 3, 2);
        }
    }
}
