package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tuat.GdxBatch;

/**
 * A chat line shown in a bubble for a while at a place on the screen; a() counts it down, at most
 * thirty times a second.
 */
public class ChatBubble {
    static final Vector shown = new Vector();
    String[] lines;
    int x;
    int y;
    int left;

    public void show(int duration, int x, int y, String text) {
        this.lines = GameFont.normal.wrap(text, 120);
        this.x = x;
        this.y = y;
        this.left = duration;
        shown.addElement(this);
    }

    /** One step of the bubble's time; it goes when its time is up. */
    public void a() {
        if (--this.left <= 0) {
            shown.removeElement(this);
        }
    }

    /** Paints every bubble on show and moves their time on. */
    static void paintAll(Graphics g) {
        for (int i = shown.size() - 1; i >= 0; i--) {
            ChatBubble bubble = (ChatBubble) shown.elementAt(i);
            int line = GameFont.normal.getHeight();
            int height = bubble.lines.length * line + 6;
            int width = 126;
            int left = Math.max(2, Math.min(GameCanvas.width - width - 2, bubble.x - width / 2));
            g.setColor(0xFFFFFF);
            g.fillRect(left, bubble.y - height, width, height);
            g.setColor(0x3A4A7A);
            g.drawRect(left, bubble.y - height, width - 1, height - 1);
            for (int j = 0; j < bubble.lines.length; j++) {
                GameFont.normal.drawString(g, bubble.lines[j], left + width / 2, bubble.y - height + 3 + j * line, 2);
            }
            try {
                GdxBatch.popup(bubble);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
