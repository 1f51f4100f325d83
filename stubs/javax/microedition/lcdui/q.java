/*
 * Stand-in for the phone runtime's Graphics subclass q, with the short names the item code calls.
 */
package javax.microedition.lcdui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class q extends Graphics {
    public q(SpriteBatch batch, ShapeRenderer shapes) {
        super(batch, shapes);
    }

    public void d(Image img, int x, int y, int anchor) {
        drawImage(img, x, y, anchor);
    }

    public void g(Image img, short sx, short sy, byte w, byte h, int transform, int x, int y, int anchor) {
        drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }
}
