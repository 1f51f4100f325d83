package game;

import javax.microedition.lcdui.Graphics;

/**
 * The message box over the screen (GameCanvas.dialog). A plain one closes on a tap or a key; a
 * waiting one stays until the server's next answer.
 */
public class Dialog {
    public boolean visible;
    public boolean waiting;
    public String text = "";

    public void show(String text, boolean waiting) {
        this.text = text;
        this.waiting = waiting;
        this.visible = true;
    }

    public void updateKey() {
        boolean[] key = GameCanvas.inputKey;
        if (!this.waiting && (GameCanvas.onClick || key[5] || key[12] || key[13])) {
            this.visible = false;
        }
    }

    public void paint(Graphics g) {
        GameFont font = GameFont.normal;
        String[] lines = font.wrap(this.text, GameCanvas.width - 40);
        int height = lines.length * (font.getHeight() + 2) + 16;
        int y = (GameCanvas.height - height) / 2;
        g.setColor(0xFFF4C2);
        g.fillRect(10, y, GameCanvas.width - 20, height);
        g.setColor(0xC4640A);
        g.drawRect(10, y, GameCanvas.width - 21, height - 1);
        for (int i = 0; i < lines.length; i++) {
            font.drawString(g, lines[i], GameCanvas.hw, y + 8 + i * (font.getHeight() + 2), 2);
        }
    }
}
