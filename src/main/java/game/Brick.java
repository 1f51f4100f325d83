package game;

import com.badlogic.gdx.graphics.Pixmap;

import javax.microedition.lcdui.Image;

/**
 * One block of a match's terrain: a plain filled image at a place on the map, whose pixels holes
 * are cut from.
 */
public class Brick extends Image {
    public Image image;
    public int x;
    public int y;
    final Pixmap pixels;

    public Brick(int x, int y, int width, int height, int color) {
        this.x = x;
        this.y = y;
        this.pixels = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        this.pixels.setColor((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, 1f);
        this.pixels.fill();
        this.image = this;
        this.a = new com.badlogic.gdx.graphics.Texture(this.pixels);
    }

    /** Clears the pixels within radius of (cx, cy), in map coordinates. */
    void cut(int cx, int cy, int radius) {
        this.pixels.setBlending(Pixmap.Blending.None);
        this.pixels.setColor(0, 0, 0, 0);
        this.pixels.fillCircle(cx - this.x, cy - this.y, radius);
        this.a.draw(this.pixels, 0, 0);
    }
}
