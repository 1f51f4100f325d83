/*
 * Stand-in for the phone runtime's Image (lcdui), holding a libGDX Texture in field a. Images are
 * read from the class path ("/name.png") or from PNG bytes.
 */
package javax.microedition.lcdui;

import java.io.IOException;
import java.io.InputStream;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class Image {
    public Texture a;

    protected Image() {
    }

    protected Image(Pixmap pixmap) {
        this.a = new Texture(pixmap);
    }

    public static Image createImage(String name) throws IOException {
        try (InputStream in = Image.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name);
            }
            byte[] data = in.readAllBytes();
            return createImage(data, 0, data.length);
        }
    }

    public static Image createImage(byte[] data, int offset, int length) {
        Pixmap pixmap = new Pixmap(data, offset, length);
        try {
            return new Image(pixmap);
        } finally {
            pixmap.dispose();
        }
    }

    public int getWidth() {
        return this.a.getWidth();
    }

    public int getHeight() {
        return this.a.getHeight();
    }
}
