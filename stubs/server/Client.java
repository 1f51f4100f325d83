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
    static final byte JOIN_ROOM = 10;
    static final byte LEAVE_ROOM = 11;
    static final byte READY = 12;
    static final byte SLOTS = 13;
    static final byte CHAT = 14;
    static final byte KICK = 15;
    static final byte INVITE = 16;
    static final byte START = 17;
    static final byte PLAYERS = 18;
    static final byte BUY = 19;
    static final byte SEAT = 22;
    static final byte HOST = 23;
    static final byte BET = 24;
    static final byte MOVE = 25;
    static final byte MAPS = 26;
    static final byte CATALOGUE = 27;
    static final byte MONEY = 28;
    static final byte SHOT = 30;
    static final byte TURN = 31;
    static final byte SKIP = 32;
    static final byte MATCH_END = 33;
    static final byte MENU_TEXT = -40;
    static final byte RANKS = -41;
    static final byte SPEED_CAP = -42;
    static final byte LOTTERY = -43;
    static final byte WHEEL = -44;
    static final byte TOURNAMENT = -45;
    static final byte NO_DELAY = -46;
    static final byte CLIENT_FLAGS = -47;
    static final byte STAT_CONFIG = -60;

    private final Socket socket;
    private final World world;
    private final DataInputStream in;
    private final DataOutputStream out;
    private World.Player player;
    // The room this client is in (seated or watching), or null; guarded by the World's lock.
    Room room;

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
                world.lottery.leave(this);
                // Out of its room like a LEAVE.
                try {
                    leaveRoom();
                } catch (IOException e) {
                    // Payloads are written to memory; this does not happen.
                }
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
        if (cmd != LOTTERY) {
            world.lottery.leave(this);
        }
        switch (cmd) {
            case LOTTERY:
            case WHEEL:
                long before = player.money();
                byte[] reply = cmd == LOTTERY ? world.lottery.handle(this, data) : world.wheel.handle(player, data);
                if (reply != null) {
                    send(cmd, reply);
                }
                if (player.money() != before) {
                    money("");
                }
                break;
            case JOIN_ROOM:
                joinRoom(data.readInt());
                break;
            case LEAVE_ROOM:
                leaveRoom();
                break;
            case READY:
                ready(data.readInt() == 1);
                break;
            case SLOTS:
                // The battle-item slot choices: nothing here uses them.
                break;
            case CHAT:
                chat(data.readUTF());
                break;
            case KICK:
                kick(data.readInt());
                break;
            case INVITE:
                invite(data.readInt());
                break;
            case START:
                start();
                break;
            case PLAYERS:
                send(PLAYERS, world.players(data.readInt(), player));
                break;
            case BUY:
                buy(data.readByte(), data.readByte(), data.readShort());
                break;
            case SHOT:
                shot(data.readShort(), data.readShort(), data.readUnsignedByte());
                break;
            case SKIP:
                skip();
                break;
            case TOURNAMENT:
                tournament(data);
                break;
            default:
                notice("Chưa hỗ trợ");
                break;
        }
    }

    World.Player player() {
        return player;
    }

    // cmd 10: the room asked for; -1 = the first room with a free seat that is not playing, else the first
    // tournament room.
    private void joinRoom(int roomId) throws IOException {
        synchronized (world) {
            if (room != null) {
                room.leave(this, "Bạn đã rời phòng", player.name + " đã rời phòng");
            }
            Room target = null;
            for (Room r : world.rooms) {
                if (roomId == -1 ? target == null && r.open() : r.id == roomId) {
                    target = r;
                }
            }
            for (Room r : world.rooms) {
                if (target == null && roomId == -1 && r.tournament) {
                    target = r;
                }
            }
            if (target == null) {
                notice(roomId == -1 ? "Không có phòng trống" : "Không có phòng này");
                return;
            }
            target.join(this);
        }
    }

    // cmd 11, and the end of the connection.
    private void leaveRoom() throws IOException {
        synchronized (world) {
            if (room != null) {
                room.leave(this, "Bạn đã rời phòng", player.name + " đã rời phòng");
            }
        }
    }

    private void ready(boolean value) throws IOException {
        synchronized (world) {
            if (room != null) {
                room.ready(this, value);
            }
        }
    }

    private void chat(String text) throws IOException {
        synchronized (world) {
            if (room != null) {
                room.chat(this, text);
            }
        }
    }

    private void kick(int playerId) throws IOException {
        synchronized (world) {
            if (room != null) {
                room.kick(this, playerId);
            }
        }
    }

    // cmd 16: the invitee must be online and in no room.
    private void invite(int playerId) throws IOException {
        synchronized (world) {
            if (room == null) {
                notice("Bạn chưa vào phòng");
                return;
            }
            Client other = world.online(playerId);
            if (other == null || other.room != null) {
                notice("Người này không trực tuyến hoặc đang ở trong phòng");
                return;
            }
            Packet p = new Packet();
            p.writeByte(room.id);
            p.writeUTF(player.name);
            other.send(INVITE, p.bytes());
        }
    }

    private void start() throws IOException {
        synchronized (world) {
            if (room != null) {
                room.start(this);
            }
        }
    }

    // cmd 19: take the item's cost if the money is there; reply 28 with the money and why.
    private void buy(int category, int group, int itemId) throws IOException {
        Catalogue.Item item = world.catalogue.item(category, group, itemId);
        String message;
        boolean bought = item != null && player.spend(item.cost);
        if (item == null) {
            message = "Không có vật phẩm này";
        } else if (bought) {
            message = "Đã mua " + item.name + " với giá " + GameServer.money(item.cost) + " xu";
        } else {
            message = "Không đủ tiền mua " + item.name;
        }
        money(message);
        synchronized (world) {
            if (room != null && bought) {
                room.update(this);
            }
        }
    }

    private void shot(int x, int y, int radius) throws IOException {
        synchronized (world) {
            if (room != null && room.match != null) {
                room.match.shot(player.id, x, y, radius);
            }
        }
    }

    private void skip() throws IOException {
        synchronized (world) {
            if (room != null && room.match != null) {
                room.match.skip(player.id);
            }
        }
    }

    // -45 sub 10: byte k (1 item, 2 aim, 3 balance), byte value; other subs are not for the server.
    private void tournament(DataInputStream data) throws IOException {
        int sub = data.readByte();
        synchronized (world) {
            if (sub == 10 && room != null) {
                room.option(this, data.readByte(), data.readByte() == 1);
            }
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
            return;
        }
        player = p;
        System.out.println("Login: " + name + " (id " + p.id + ")");

        Packet answer = new Packet();
        answer.writeInt(p.id);
        p.writeInfo(answer);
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

        // The catalogue first: the client needs it to read the worn items of room players.
        send(CATALOGUE, world.catalogue.bytes(p));
        send(MAPS, world.catalogue.maps());
    }

    // cmd 28: the player's money, and a text the client shows in a dialog (none when empty).
    void money(String text) throws IOException {
        Packet p = new Packet();
        p.writeInt((int) Math.min(Integer.MAX_VALUE, player.money()));
        p.writeUTF(text);
        send(MONEY, p.bytes());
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
