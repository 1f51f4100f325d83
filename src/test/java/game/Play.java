package game;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;

import server.GameServer;

/**
 * Runs the client's frame without a window against the server stand-in on a free port of this
 * machine, the way the program joins its parts.
 */
public final class Play {
    static int port;

    private Play() {
    }

    /** Starts the server once (settings as system properties) and a headless libGDX. */
    public static synchronized int server() throws Exception {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            System.setProperty("port", String.valueOf(port));
            System.setProperty("menu1", "Tin mới");
            System.setProperty("menu2", "Giải đấu tối nay");
            System.setProperty("clientFlags", "1");
            System.setProperty("speedCap", "3");
            System.setProperty("rank.ranky", "4");
            System.setProperty("lotteryPeriodSeconds", "3");
            System.setProperty("lotteryDrawSeconds", "2");
            System.setProperty("lotteryPauseSeconds", "1");
            System.setProperty("wheelRoundSeconds", "4");
            System.setProperty("wheelLockSeconds", "1");
            System.setProperty("blindRooms", "2");
            Thread thread = new Thread(() -> {
                try {
                    GameServer.main(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.setDaemon(true);
            thread.start();
            new HeadlessApplication(new ApplicationAdapter() { }, new HeadlessApplicationConfiguration());
            // No GL without a window: textures are made against a GL that does nothing.
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false
                    : method.getReturnType() == float.class ? 0f : null);
            Thread.sleep(300);
        }
        return port;
    }

    /** Logs a new client in under name (one connection at a time in this JVM). */
    public static void login(String name) throws Exception {
        TerrainMidlet.name = name;
        TerrainMidlet.host = "127.0.0.1";
        TerrainMidlet.port = server();
        TerrainMidlet.myInfo = new PlayerInfo();
        TerrainMidlet.start();
        until(() -> TerrainMidlet.myInfo.id > 0);
    }

    /** Runs frames until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            GameCanvas.frame();
            Thread.sleep(10);
        }
    }

    public static void frame() {
        GameCanvas.frame();
    }

    /** The main screen's table about the player, as its last update built it. */
    public static String[][] mainTable() {
        return MainScreen.instance.table;
    }

    /** A tap at (x, y) handled by one frame. */
    public static void tap(int x, int y) {
        GameCanvas.xTouch = x;
        GameCanvas.yTouch = y;
        GameCanvas.onClick = true;
        GameCanvas.frame();
    }

    /** A phone key handled by one frame. */
    public static void key(int key) {
        GameCanvas.inputKey[key] = true;
        GameCanvas.frame();
    }

    /** Logs the client in as name and joins room roomId. */
    public static RoomScreen enter(String name, int roomId) throws Exception {
        login(name);
        GameService.getInstance().joinRoom(roomId);
        until(() -> RoomScreen.instance != null && RoomScreen.roomId == roomId);
        return RoomScreen.instance;
    }

    public static boolean ready(RoomScreen room, int id) {
        return ((PlayerInfo) room.players.elementAt(room.getPlayerIndex(id))).ready;
    }

    /** After a test: the client leaves its room, the peers close, nothing stays open. */
    public static void leave(java.util.List<Peer> peers) throws Exception {
        if (RoomScreen.instance != null) {
            GameService.getInstance().leaveRoom();
            until(() -> RoomScreen.instance == null);
        }
        for (Peer peer : peers) {
            peer.close();
        }
        GameCanvas.dialog.visible = false;
        GameCanvas.menu.visible = false;
    }
}
