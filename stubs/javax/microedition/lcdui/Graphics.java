/*
 * Stand-in for the phone runtime's drawing layer (lcdui Graphics), drawing through libGDX: images
 * and text on the SpriteBatch in field a, shapes through a ShapeRenderer. Coordinates are the
 * phone's: origin top-left, y down. Only the members the game calls are here.
 */
package javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import tuat.GdxBatch;

public class Graphics {
    public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32;
    public static final int TRANS_MIRROR = 2;

    private SpriteBatch a;
    private final ShapeRenderer shapes;
    private int tx, ty;
    private float r = 1, g = 1, b = 1;

    public Graphics(SpriteBatch batch, ShapeRenderer shapes) {
        this.a = batch;
        this.shapes = shapes;
    }

    public SpriteBatch batch() {
        return this.a;
    }

    public void setColor(int rgb) {
        this.r = (rgb >> 16 & 255) / 255f;
        this.g = (rgb >> 8 & 255) / 255f;
        this.b = (rgb & 255) / 255f;
    }

    public void translate(int x, int y) {
        this.tx += x;
        this.ty += y;
    }

    public int getTranslateX() {
        return this.tx;
    }

    public int getTranslateY() {
        return this.ty;
    }

    /** Clips to the rectangle, in the current translation; the scissor follows the window's scale. */
    public void setClip(int x, int y, int w, int h) {
        GdxBatch.flush();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        int height = Gdx.graphics.getBackBufferHeight();
        float scale = Gdx.graphics.getBackBufferWidth() / (2f / this.a.getProjectionMatrix().getScaleX());
        Gdx.gl.glScissor(Math.round((x + this.tx) * scale), Math.round(height - (y + this.ty + h) * scale),
                Math.round(w * scale), Math.round(h * scale));
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        x += this.tx;
        y += this.ty;
        if ((anchor & HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & BOTTOM) != 0) {
            y -= h;
        }
        GdxBatch.begin(this.a);
        // Only TRANS_MIRROR takes effect here, and other transforms draw the region as is; nothing
        // is checked. MIDP rotates for the TRANS_ROT codes and throws IllegalArgumentException for
        // a region outside the image.
        this.a.draw(img.a, x, y, w, h, sx, sy, w, h, transform == TRANS_MIRROR, true);
    }

    private ShapeRenderer shape(ShapeRenderer.ShapeType type) {
        GdxBatch.pause();
        this.shapes.setProjectionMatrix(this.a.getProjectionMatrix());
        this.shapes.setTransformMatrix(this.a.getTransformMatrix());
        this.shapes.begin(type);
        this.shapes.setColor(this.r, this.g, this.b, 1);
        return this.shapes;
    }

    private void done() {
        this.shapes.end();
        GdxBatch.begin(this.a);
    }

    public void fillRect(int x, int y, int w, int h) {
        // A negative width or height is passed on to ShapeRenderer, while MIDP's fillRect draws
        // nothing then.
        shape(ShapeRenderer.ShapeType.Filled).rect(x + this.tx, y + this.ty, w, h);
        done();
    }

    public void drawRect(int x, int y, int w, int h) {
        // The outline spans w by h here, whereas MIDP's drawRect covers (w + 1) by (h + 1) pixels.
        shape(ShapeRenderer.ShapeType.Line).rect(x + this.tx + 0.5f, y + this.ty + 0.5f, w, h);
        done();
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        shape(ShapeRenderer.ShapeType.Line).line(x1 + this.tx + 0.5f, y1 + this.ty + 0.5f, x2 + this.tx + 0.5f, y2 + this.ty + 0.5f);
        done();
    }

    /** Angles in degrees, counter-clockwise from three o'clock, as on the phone (y grows down). */
    public void fillArc(int x, int y, int w, int h, int start, int arc) {
        ShapeRenderer s = shape(ShapeRenderer.ShapeType.Filled);
        float cx = x + this.tx + w / 2f, cy = y + this.ty + h / 2f;
        int steps = Math.max(2, Math.abs(arc) / 6);
        for (int i = 0; i < steps; i++) {
            double a0 = Math.toRadians(start + arc * i / (double) steps), a1 = Math.toRadians(start + arc * (i + 1) / (double) steps);
            s.triangle(cx, cy, cx + (float) Math.cos(a0) * w / 2, cy - (float) Math.sin(a0) * h / 2,
                    cx + (float) Math.cos(a1) * w / 2, cy - (float) Math.sin(a1) * h / 2);
        }
        done();
    }
}
