// Part of the stand-in for the game server: one client connection (read loop, login, dispatch, send).
// Framing both ways: byte cmd, int length, then length bytes of payload.
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

final class Client implements Runnable {
    static final byte LOGIN = 1;
    static final byte NOTICE = 2;
    static final byte MENU_TEXT = -40;
    static final byte RANKS = -41;
    static final byte SPEED_CAP = -42;
    static final byte LOTTERY = -43;
    static final byte WHEEL = -44;
    static final byte NO_DELAY = -46;
    static final byte CLIENT_FLAGS = -47;
    static final byte STAT_CONFIG = -60;

    private final Socket socket;
    private final World world;
    private final DataInputStream in;
    private final DataOutputStream out;
    private World.Player player;

    Client(Socket socket, World world) throws IOException {
        this.socket = socket;
        this.world = world;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte cmd;
                try {
                    cmd = in.readByte();
                } catch (EOFException e) {
                    break;
                }
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                handle(cmd, new DataInputStream(new ByteArrayInputStream(payload)));
            }
        } catch (IOException e) {
            // The connection is gone; nothing more to do for it.
        } finally {
            if (player != null) {
                world.logout(player, this);
                System.out.println("Logout: " + player.name);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    // One case per command; a new command gets its own case and method.
    private void handle(byte cmd, DataInputStream data) throws IOException {
        if (cmd == LOGIN) {
            login(data);
            return;
        }
        if (player == null) {
            notice("Hãy đăng nhập trước.");
            return;
        }
        switch (cmd) {
            case LOTTERY:
                send(LOTTERY, world.lottery.handle(player, data));
                break;
            case WHEEL:
                byte[] reply = world.wheel.handle(player, data);
                if (reply != null) {
                    send(WHEEL, reply);
                }
                break;
            default:
                notice("Chưa hỗ trợ");
                break;
        }
    }

    private void login(DataInputStream data) throws IOException {
        if (player != null) {
            notice("Bạn đã đăng nhập.");
            return;
        }
        String name = data.readUTF().trim();
        if (name.isEmpty()) {
            notice("Tên không được để trống.");
            return;
        }
        World.Player p = world.login(name, this);
        if (p == null) {
            notice("Tên " + name + " đang trực tuyến.");
            socket.close();
            return;
        }
        player = p;
        System.out.println("Login: " + name + " (id " + p.id + ")");

        Packet answer = new Packet();
        answer.writeInt(p.id);
        answer.writeUTF(p.name);
        answer.writeByte(p.gunType);
        answer.writeInt(p.level);
        answer.writeInt((int) Math.min(Integer.MAX_VALUE, p.money()));
        answer.writeInt(p.gems);
        answer.writeByte(p.badge);
        // Five worn items "category,group,item;..." with the category set to the gun type.
        String[] rows = GameServer.get("equip", "0,0,0;0,1,0;0,2,0;0,3,0;0,4,0").split(";");
        for (int i = 0; i < 5; i++) {
            String[] f = rows[i].split(",");
            answer.writeShort(p.gunType);
            answer.writeShort(Integer.parseInt(f[1].trim()));
            answer.writeShort(Integer.parseInt(f[2].trim()));
        }
        long[] stats = GameServer.getLongs("stats", "100,50,30,20,10");
        for (int i = 0; i < 5; i++) {
            answer.writeLong(stats[i]);
        }
        send(LOGIN, answer.bytes());

        String menu1 = GameServer.get("menu1", "");
        String menu2 = GameServer.get("menu2", "");
        if (!menu1.isEmpty() || !menu2.isEmpty()) {
            Packet m = new Packet();
            m.writeUTF(menu1);
            m.writeUTF(menu2);
            send(MENU_TEXT, m.bytes());
        }

        byte[] ranks = world.ranks();
        send(RANKS, ranks);
        for (Client other : world.clients()) {
            if (other != this) {
                other.send(RANKS, ranks);
            }
        }

        send(SPEED_CAP, new byte[] {(byte) GameServer.getInt("speedCap", 0)});
        send(NO_DELAY, new byte[] {(byte) GameServer.getInt("noDelay", 1)});
        send(CLIENT_FLAGS, new byte[] {(byte) GameServer.getInt("clientFlags", 1)});

        Packet stat = new Packet();
        stat.writeByte(GameServer.getInt("statOn", 0));
        stat.writeByte(GameServer.getInt("pace", 100));
        long[] boosts = GameServer.getLongs("boosts", "0,0,0,0,0");
        for (int i = 0; i < 5; i++) {
            stat.writeByte((int) boosts[i]);
        }
        send(STAT_CONFIG, stat.bytes());
    }

    // cmd 2: a text the client shows in a dialog.
    void notice(String text) throws IOException {
        Packet p = new Packet();
        p.writeUTF(text);
        send(NOTICE, p.bytes());
    }

    // Called from this client's thread and from others (pushes), hence synchronized.
    synchronized void send(byte cmd, byte[] payload) {
        try {
            out.writeByte(cmd);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        } catch (IOException e) {
            // The connection is closing; the read loop ends it.
        }
    }

    // A payload being written.
    static final class Packet extends DataOutputStream {
        Packet() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }
}
