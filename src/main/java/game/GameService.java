/*
 * Turns the client's actions into outgoing messages and applies the server's replies to the game's
 * shared static state. Each request builds a Message under a command byte, writes its fields in a
 * fixed order and hands it to the Session singleton through send. Replies arrive in handle. It
 * hides any waiting dialog, reads fields in the order the server writes them, and updates
 * TerrainMidlet.myInfo, the catalogue, the map list and the room and battle screens. Commands it
 * does not list go to handleRoom, which acts only while a room screen exists. Several command
 * bytes serve both as a request and as the server's answer.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The client's side of the game protocol: the requests it sends, and its handlers for what the
 * server sends (messages StatB2 did not take), run on the drawing thread.
 */
public final class GameService {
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
    static final byte AVATAR = 21;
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
    /** Kinds of player list. */
    static final byte ONLINE = 0;
    static final byte KNOWN = 1;

    /**
     * Created on first use by getInstance; the menu lambdas built below reach the service through
     * it.
     */
    private static GameService instance;

    public static synchronized GameService getInstance() {
        if (instance == null) {
            instance = new GameService();
        }
        return instance;
    }

    /**
     * Every request ends here, and the message is closed right after the session takes it, so a
     * Message is not used again once sent.
     */
    private void send(Message message) {
        Session.getInstance().sendMessage(message);
        message.close();
    }

    /**
     * Login is the only request here that passes an IOException from writing its field on to the
     * caller.
     */
    public void login(String name) throws IOException {
        Message message = new Message(LOGIN);
        message.stream().writeUTF(name);
        this.send(message);
    }

    public void joinRoom(int roomId) {
        this.request(JOIN_ROOM, roomId);
    }

    public void leaveRoom() {
        this.request(LEAVE_ROOM);
    }

    public void requestStart() {
        this.request(START);
    }

    /**
     * Ready is sent as the int 1 and not ready as 0.
     */
    public void sendRegistration(boolean ready) {
        this.request(READY, ready ? 1 : 0);
    }

    public void askPlayers(byte kind) {
        this.request(PLAYERS, kind);
    }

    public void kick(int id) {
        this.request(KICK, id);
    }

    public void invite(int id) {
        this.request(INVITE, id);
    }

    public void requestAvatar(int avatarId) {
        this.request(AVATAR, avatarId);
    }

    /** A request with its int values, if any. */
    private void request(byte command, int... values) {
        Message message = new Message(command);
        try {
            // Each value becomes four bytes in order, so a two-slot array writes eight bytes; with
            // no values only the command goes out.
            for (int i = 0; i < values.length; i++) {
                message.stream().writeInt(values[i]);
            }
        } catch (IOException e) {
        }
        this.send(message);
    }

    /** Where the own shot landed, and the hole it cuts. */
    public void shot(int x, int y, byte radius) {
        Message message = new Message(SHOT);
        try {
            // x and y go out as two-byte shorts and the radius as one byte, five bytes in all.
            message.stream().writeShort(x);
            message.stream().writeShort(y);
            message.stream().writeByte(radius);
        } catch (IOException e) {
        }
        this.send(message);
    }

    public void skip() {
        this.request(SKIP);
    }

    public void sendSlotStates(int[] states) {
        // The whole array goes out as ints, one per slot, with no count written in front.
        this.request(SLOTS, states);
    }

    public void chat(String text) {
        Message message = new Message(CHAT);
        try {
            message.stream().writeUTF(text);
        } catch (IOException e) {
        }
        this.send(message);
    }

    public void buy(byte categoryId, byte groupId, long itemId) {
        Message message = new Message(BUY);
        try {
            message.stream().writeByte(categoryId);
            message.stream().writeByte(groupId);
            // The item id is cast to a short, so only its low 16 bits are written.
            message.stream().writeShort((short) itemId);
        } catch (IOException e) {
        }
        this.send(message);
    }

    static PlayerInfo readPlayer(DataInputStream in) throws IOException {
        PlayerInfo player = new PlayerInfo();
        player.id = in.readInt();
        // An id of -1 ends the record and nothing else is read for it; otherwise the player's
        // fields and a ready flag follow.
        if (player.id != -1) {
            player.read(in);
            player.ready = in.readBoolean();
        }
        return player;
    }

    public void handle(Message message) {
        // Any reply closes a dialog that is waiting for the server, such as the one
        // MainScreen.joinRoom opens before asking for a room.
        if (GameCanvas.dialog.waiting) {
            GameCanvas.dialog.visible = false;
        }
        DataInputStream in = message.reader();
        try {
            switch (message.command) {
                case Session.LOST:
                    GameCanvas.sendDialog(Texts.connectionLost());
                    break;
                case LOGIN:
                    // The login reply carries the id and the player's fields but no ready flag, so
                    // readPlayer is not used here.
                    PlayerInfo me = new PlayerInfo();
                    me.id = in.readInt();
                    me.read(in);
                    TerrainMidlet.myInfo = me;
                    break;
                case NOTICE:
                    GameCanvas.sendDialog(in.readUTF());
                    break;
                case MONEY:
                    TerrainMidlet.myInfo.money = in.readInt();
                    String text = in.readUTF();
                    // An empty text updates the money without showing a dialog.
                    if (!text.isEmpty()) {
                        GameCanvas.sendDialog(text);
                    }
                    break;
                case CATALOGUE:
                    readCatalogue(in);
                    break;
                case MAPS:
                    readMaps(in);
                    break;
                case JOIN_ROOM:
                    readRoom(in);
                    break;
                case PLAYERS:
                    readPlayers(in);
                    break;
                case INVITE:
                    readInvite(in);
                    break;
                default:
                    // The payload goes along so BattleScreen.start gets the raw bytes as well as
                    // the stream.
                    this.handleRoom(message.command, in, message.payload());
                    break;
            }
        } catch (IOException e) {
            // A short or broken message stops its handler where the read fails, and whatever was
            // set before that stays set.
            e.printStackTrace();
        }
    }

    static void readCatalogue(DataInputStream in) throws IOException {
        Vector categories = new Vector();
        // Category and group counts are signed bytes, so at most 127 of each; the item count is a
        // short.
        int count = in.readByte();
        for (int c = 0; c < count; c++) {
            ItemCategory category = new ItemCategory();
            category.id = in.readByte();
            int groups = in.readByte();
            for (int g = 0; g < groups; g++) {
                ItemGroup group = new ItemGroup();
                group.id = in.readByte();
                int items = in.readShort();
                for (int i = 0; i < items; i++) {
                    short id = in.readShort();
                    // Each item has six frames, each a position of two shorts and a size and
                    // offset of four bytes: 48 bytes.
                    short[] x = new short[6], y = new short[6];
                    byte[] w = new byte[6], h = new byte[6], ox = new byte[6], oy = new byte[6];
                    for (int f = 0; f < 6; f++) {
                        x[f] = in.readShort();
                        y[f] = in.readShort();
                        w[f] = in.readByte();
                        h[f] = in.readByte();
                        ox[f] = in.readByte();
                        oy[f] = in.readByte();
                    }
                    // Java evaluates arguments left to right, so the byte is read before the
                    // short, and swapping them would misread every later field. With the name,
                    // cost, uses, days and ten longs, an item takes 139 bytes plus its name's UTF.
                    GearItem item = new GearItem(id, in.readByte(), x, y, w, h, ox, oy, in.readShort(), group.id);
                    item.name = in.readUTF();
                    item.cost = in.readInt();
                    item.usesLeft = in.readByte();
                    item.durationDays = in.readByte();
                    long[] values = new long[10];
                    for (int v = 0; v < 10; v++) {
                        values[v] = in.readLong();
                    }
                    item.setStatValues(values);
                    group.items.addElement(item);
                }
                category.groups.addElement(group);
            }
            categories.addElement(category);
        }
        // The categories are handed over only after the whole tree is read, and the battle item
        // list that follows in the same message then replaces Items.entries.
        EquipSet.setCategories(categories);
        Vector entries = new Vector();
        int battleItems = in.readByte();
        for (int i = 0; i < battleItems; i++) {
            Items.Entry entry = new Items.Entry();
            entry.name = in.readUTF();
            entry.price = in.readInt();
            entry.count = in.readInt();
            entries.addElement(entry);
        }
        Items.entries = entries;
    }

    static void readMaps(DataInputStream in) throws IOException {
        int count = in.readByte();
        // Names and file names are paired by index.
        String[] names = new String[count], files = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = in.readUTF();
            files[i] = in.readUTF();
        }
        Maps.names = names;
        Maps.fileNames = files;
        Maps.count = (byte) count;
        // The map images follow as one int-length block, read in full and decoded by
        // RoomScreen.loadMapImages.
        byte[] pack = new byte[in.readInt()];
        in.readFully(pack);
        RoomScreen.loadMapImages(pack);
    }

    /** The room the player entered: its number, mode, map, name, host, bet and eight seats. */
    static void readRoom(DataInputStream in) throws IOException {
        // Fields come in this order: three bytes, the room name, the host id, the bet, then eight
        // player records in seat order.
        RoomScreen.roomId = in.readByte();
        RoomScreen.roomMode = in.readByte();
        RoomScreen.mapIndex = in.readByte();
        RoomInfo.roomName = in.readUTF();
        int host = in.readInt();
        int bet = in.readInt();
        Vector players = new Vector();
        for (int i = 0; i < 8; i++) {
            players.addElement(readPlayer(in));
        }
        // The item panel is created once and kept for later rooms, while each room entered gets a
        // fresh RoomScreen. Setting RoomScreen.instance is what lets handleRoom act on that room's
        // messages.
        if (RoomScreen.bottomPanel == null) {
            RoomScreen.bottomPanel = new ItemPanel();
        }
        RoomScreen room = new RoomScreen();
        RoomScreen.instance = room;
        room.setRoom(host, bet, players);
        room.show();
    }

    static void readPlayers(DataInputStream in) throws IOException {
        // A leading byte is read and not used.
        in.readByte();
        Vector items = new Vector();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            // The id is copied to a final local so each menu entry invites its own player.
            final int id = in.readInt();
            items.addElement(new MenuItem(in.readUTF(), () -> getInstance().invite(id)));
        }
        // An empty list shows a dialog instead of an empty menu.
        if (items.isEmpty()) {
            GameCanvas.sendDialog(Texts.nobody());
        } else {
            GameCanvas.menu.show(items, 0);
        }
    }

    static void readInvite(DataInputStream in) throws IOException {
        // The room id is a byte. Accepting joins that room, and closing does nothing.
        final int roomId = in.readByte();
        String from = in.readUTF();
        Vector items = new Vector();
        items.addElement(new MenuItem(Texts.acceptInvite(from, roomId), () -> getInstance().joinRoom(roomId)));
        items.addElement(new MenuItem(Texts.close(), () -> { }));
        GameCanvas.menu.show(items, 0);
    }

    /** What happens in the room the player is in. */
    void handleRoom(byte command, DataInputStream in, byte[] payload) throws IOException {
        // Room messages that arrive while no room screen is open are dropped unread.
        RoomScreen room = RoomScreen.instance;
        if (room == null) {
            return;
        }
        switch (command) {
            case SEAT:
                byte seat = in.readByte();
                PlayerInfo player = readPlayer(in);
                room.setPlayer(seat, player);
                // When the seat record is the own player's, it also becomes TerrainMidlet.myInfo,
                // which the main screen reads for its table.
                if (player.id == TerrainMidlet.myInfo.id) {
                    TerrainMidlet.myInfo = player;
                }
                break;
            case MOVE:
                // The player id is read before the seat byte.
                room.movePlayer(in.readInt(), in.readByte());
                break;
            case LEAVE_ROOM:
                int id = in.readInt();
                // The reason text is read only when the own player is the one leaving; for another
                // player only the id is read.
                if (id == TerrainMidlet.myInfo.id) {
                    RoomScreen.instance = null;
                    MainScreen.instance.show();
                    GameCanvas.sendDialog(in.readUTF());
                } else {
                    room.removePlayer(id);
                }
                break;
            case HOST:
                room.setHost(in.readInt());
                break;
            case BET:
                room.setBet(in.readInt());
                break;
            case READY:
                int index = room.getPlayerIndex(in.readInt());
                boolean ready = in.readBoolean();
                // An id not found in the room, where the index is below zero, is ignored after its
                // flag is read.
                if (index >= 0) {
                    ((PlayerInfo) room.players.elementAt(index)).ready = ready;
                }
                break;
            case CHAT:
                int from = in.readInt();
                String text = in.readUTF();
                BattleScreen battle = BattleScreen.instance;
                // During a battle the line goes to the battle's chat lines and restarts its
                // display timer; otherwise the room shows it.
                if (battle != null && GameCanvas.currentScreen == battle) {
                    battle.chatLines.addElement(room.getPlayerName(from) + ": " + text);
                    battle.chatTimer = battle.chatDuration;
                } else {
                    room.showChat(from, text);
                }
                break;
            case START:
                BattleScreen.start(in, payload);
                break;
            case SHOT:
                // The leading int is skipped. With two players hit the message holds 4 + 2 + 2 + 1
                // + 1 + 2 × 8 + 1 = 27 bytes.
                in.readInt();
                int x = in.readShort(), y = in.readShort();
                byte radius = in.readByte();
                int[] ids = new int[in.readByte()], hp = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = in.readInt();
                    hp[i] = in.readInt();
                }
                BattleScreen.instance.hit(x, y, radius, ids, hp, in.readByte());
                break;
            case TURN:
                BattleScreen.instance.nextTurn(in.readByte());
                break;
            case MATCH_END:
                // After a match the room's ready marks are refreshed and the room is shown again
                // before the result text.
                room.refreshReady();
                room.show();
                GameCanvas.sendDialog(in.readUTF());
                break;
            default:
                break;
        }
    }
}
