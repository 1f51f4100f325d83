package game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the client: a phone-sized window running GameCanvas's frame. Settings, as arguments
 * (name host port) or system properties (name, host, port), default to this machine.
 */
public class TerrainMidlet {
    public static PlayerInfo myInfo = new PlayerInfo();
    static String name = System.getProperty("name", "player");
    static String host = System.getProperty("host", "127.0.0.1");
    static int port = Integer.getInteger("port", 5000);

    public static void main(String[] args) {
        if (args.length > 0) {
            name = args[0];
        }
        if (args.length > 1) {
            host = args[1];
        }
        if (args.length > 2) {
            port = Integer.parseInt(args[2]);
        }
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Terrain - " + name);
        config.setWindowedMode(GameCanvas.width, GameCanvas.height);
        config.setResizable(false);
        config.useVsync(false);
        config.setForegroundFPS(0);
        new Lwjgl3Application(new GameCanvas(), config);
    }

    /** Shows the main screen, connects and logs in; a server that can't be reached is said in a dialog. */
    static void start() {
        MainScreen.instance.show();
        try {
            Session.getInstance().connect(host, port);
            GameCanvas.sendDialogWaiting(Texts.connecting());
            GameService.getInstance().login(name);
        } catch (Exception e) {
            GameCanvas.sendDialog(Texts.cannotConnect() + host + ":" + port + " (" + e + ")");
        }
    }
}
