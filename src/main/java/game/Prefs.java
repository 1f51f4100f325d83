package game;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The client's own store of settings: a properties file in the user's home folder (the system
 * property "prefs" names another file). A key never written reads as 0.
 */
public final class Prefs {
    static File file = new File(System.getProperty("prefs", System.getProperty("user.home") + "/.terrain-client.properties"));

    private Prefs() {
    }

    private static Properties load() {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
        }
        return values;
    }

    public static int readInt(String key) {
        try {
            return Integer.parseInt(load().getProperty(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void writeInt(String key, int value) {
        Properties values = load();
        values.setProperty(key, String.valueOf(value));
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
