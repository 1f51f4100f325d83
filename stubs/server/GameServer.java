// Part of the stand-in for the game server: main entry, settings and the accept loop.
// Settings come from server.properties (path as first argument, else the classpath resource), each overridable by -Dname=value.
package server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class GameServer {
    private static final Properties settings = new Properties();

    private GameServer() {
    }

    public static void main(String[] args) throws IOException {
        loadSettings(args.length > 0 ? args[0] : null);
        World world = new World();

        // One clock for the timed parts: lottery periods and wheel rounds.
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "clock");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleAtFixedRate(() -> {
            try {
                world.lottery.tick();
                world.wheel.tick();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }, 1, 1, TimeUnit.SECONDS);

        String host = get("host", "127.0.0.1");
        int port = getInt("port", 5000);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host))) {
            System.out.println("Game server stand-in listening on " + host + ":" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(new Client(socket, world), "client-" + socket.getPort()).start();
            }
        }
    }

    private static void loadSettings(String path) throws IOException {
        InputStream in = null;
        if (path != null) {
            in = new FileInputStream(path);
        } else {
            in = GameServer.class.getResourceAsStream("/server/server.properties");
        }
        if (in == null) {
            System.out.println("No server.properties found, using defaults");
            return;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
    }

    // A setting: system property first, then server.properties, then the given default.
    static String get(String name, String def) {
        String v = System.getProperty(name);
        if (v == null) {
            v = settings.getProperty(name);
        }
        return v == null ? def : v.trim();
    }

    static int getInt(String name, int def) {
        String v = get(name, "");
        return v.isEmpty() ? def : Integer.parseInt(v);
    }

    static long getLong(String name, long def) {
        String v = get(name, "");
        return v.isEmpty() ? def : Long.parseLong(v);
    }

    // A comma separated list of numbers, e.g. "100,50,30".
    static long[] getLongs(String name, String def) {
        String[] parts = get(name, def).split(",");
        long[] r = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            r[i] = Long.parseLong(parts[i].trim());
        }
        return r;
    }

    // Money as text with dots between thousands: 100000 gives "100.000".
    static String money(long v) {
        return String.format(Locale.ROOT, "%,d", v).replace(',', '.');
    }
}
