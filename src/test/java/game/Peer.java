package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second player for tests: a plain socket client of the server stand-in speaking the protocol
 * (byte cmd, int length, payload), while the in-JVM client is the first.
 */
public final class Peer implements AutoCloseable {
    public final int id;
    private final Socket socket;
    private final DataOutputStream out;
    private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    interface Payload {
        void write(DataOutputStream out) throws IOException;
    }

    /** Connects and logs in under name. */
    public Peer(String name) throws Exception {
        this.socket = new Socket("127.0.0.1", Play.server());
        this.out = new DataOutputStream(this.socket.getOutputStream());
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                for (;;) {
                    byte command = in.readByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    this.inbox.add(new Message(command, data));
                }
            } catch (IOException e) {
                // closed
            }
        }, "peer-" + name);
        reader.setDaemon(true);
        reader.start();
        this.send(GameService.LOGIN, o -> o.writeUTF(name));
        this.id = this.await(GameService.LOGIN).readInt();
    }

    synchronized void send(byte command, Payload payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        payload.write(new DataOutputStream(bytes));
        this.out.writeByte(command);
        this.out.writeInt(bytes.size());
        this.out.write(bytes.toByteArray());
        this.out.flush();
    }

    /** The payload of the next message with this command; the ones before it are skipped. */
    public DataInputStream await(int command) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (;;) {
            Message message = this.inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (message == null) {
                throw new AssertionError("peer got no message " + command);
            }
            if (message.command == command) {
                return message.reader();
            }
        }
    }

    public void join(int roomId) throws IOException {
        this.send(GameService.JOIN_ROOM, o -> o.writeInt(roomId));
    }

    public void ready(boolean ready) throws IOException {
        this.send(GameService.READY, o -> o.writeInt(ready ? 1 : 0));
    }

    public void chat(String text) throws IOException {
        this.send(GameService.CHAT, o -> o.writeUTF(text));
    }

    public void kick(int playerId) throws IOException {
        this.send(GameService.KICK, o -> o.writeInt(playerId));
    }

    public void leave() throws IOException {
        this.send(GameService.LEAVE_ROOM, o -> { });
    }

    public void start() throws IOException {
        this.send(GameService.START, o -> { });
    }

    public void shot(int x, int y, int radius) throws IOException {
        this.send(GameService.SHOT, o -> {
            o.writeShort(x);
            o.writeShort(y);
            o.writeByte(radius);
        });
    }

    public void skip() throws IOException {
        this.send(GameService.SKIP, o -> { });
    }

    /** Leaves any room, waits until the server has done so (its answer to a player list), and disconnects. */
    @Override
    public void close() throws Exception {
        this.leave();
        this.send(GameService.PLAYERS, o -> o.writeInt(GameService.KNOWN));
        this.await(GameService.PLAYERS);
        this.socket.close();
    }

    /** Whether the match's terrain has a pixel at (x, y), for tests outside this package. */
    public static boolean solid(int x, int y) {
        return GameMap.solid(x, y);
    }
}
