package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images packed in one block of bytes: a short count, then for each a name (UTF), a length (int)
 * and the PNG bytes.
 */
public class ImagePack {
    private final Hashtable images = new Hashtable();

    public ImagePack(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                this.images.put(name, png);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The named image, or null when the pack lacks it. */
    public Image getImage(String name) {
        byte[] png = (byte[]) this.images.get(name);
        return png == null ? null : Image.createImage(png, 0, png.length);
    }
}
