// Part of the stand-in for the game server: one room (eight seats, viewers, host, bet, ready flags, its match,
// and in a tournament room the series score and options). Every method runs with the World locked.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Room {
    static final int SEATS = 8;
    // Mode 5 is a boss room: no teams, every player for himself.
    static final int NO_TEAMS = 5;
    // Mode 7: every seated player may start and none readies (the client gives its guests Start, not Ready).
    static final int ANYONE_STARTS = 7;

    final int id;
    final String name;
    final int mode;
    final int mapIndex;
    final boolean tournament;
    // The map's seed, from which the clients build the terrain.
    final int seed;
    private final int baseBet;
    private int bet;
    private int hostId = -1;

    private final Client[] seats = new Client[SEATS];
    private final boolean[] ready = new boolean[SEATS];
    // Join order of each seat's player, for the host change and the team balance.
    private final long[] joined = new long[SEATS];
    private long joins;
    private final List<Client> viewers = new ArrayList<>();
    Match match;

    // Tournament: matches played in this series, matches won by team 1 (red) and team 2 (blue), options.
    private int played;
    private int red;
    private int blue;
    private boolean noItem;
    private boolean noAim;
    private boolean balance;

    // room<i> = name|mode|map index|bet|tournament (1 or 0); rooms = how many.
    private Room(int id, String setting, Catalogue catalogue) {
        String[] f = setting.split("\\|");
        this.id = id;
        name = f[0].trim();
        mode = Integer.parseInt(f[1].trim());
        mapIndex = Integer.parseInt(f[2].trim());
        baseBet = Integer.parseInt(f[3].trim());
        tournament = f[4].trim().equals("1");
        seed = catalogue.mapSeed(mapIndex);
        bet = baseBet;
    }

    static Room[] fromSettings(Catalogue catalogue) {
        int mapCount = catalogue.mapCount();
        Room[] rooms = new Room[GameServer.getInt("rooms", 6)];
        for (int i = 0; i < rooms.length; i++) {
            String def = (i == 0 ? "Giải đấu" : "Phòng " + i) + "|0|" + i % mapCount + "|" + (i < 3 ? 0 : 1000)
                    + "|" + (i == 0 ? 1 : 0);
            rooms[i] = new Room(i, GameServer.get("room" + i, def), catalogue);
        }
        return rooms;
    }

    boolean playing() {
        return match != null;
    }

    private int freeSeat() {
        for (int s = 0; s < SEATS; s++) {
            if (seats[s] == null) {
                return s;
            }
        }
        return -1;
    }

    // Where JOIN_ROOM -1 goes first: a room with a free seat that is not playing.
    boolean open() {
        return freeSeat() >= 0 && !playing();
    }

    int seatOf(Client c) {
        for (int s = 0; s < SEATS; s++) {
            if (seats[s] == c) {
                return s;
            }
        }
        return -1;
    }

    // The seated players' connections by seat (null for an empty seat).
    Client seat(int s) {
        return seats[s];
    }

    int team(int seat) {
        return mode == NO_TEAMS ? seat + 1 : seat % 2 == 0 ? 1 : 2;
    }

    // cmd 10: take a free seat, or watch a tournament room that is full or playing.
    void join(Client c) throws IOException {
        int seat = freeSeat();
        if (!playing() && seat >= 0) {
            sit(c, seat);
        } else if (tournament) {
            watch(c);
        } else {
            c.notice(playing() ? "Phòng đang đấu" : "Phòng đầy");
        }
    }

    private void sit(Client c, int seat) throws IOException {
        seats[seat] = c;
        ready[seat] = false;
        joined[seat] = ++joins;
        c.room = this;
        System.out.println("Room " + id + ": " + c.player().name + " joined, seat " + seat);
        if (hostId == -1) {
            changeHost(c);
        }
        c.send(Client.JOIN_ROOM, roomBytes());
        if (tournament) {
            c.send(Client.TOURNAMENT, entryBytes(team(seat), false));
            c.send(Client.TOURNAMENT, optionBytes(c));
            c.send(Client.TOURNAMENT, viewerBytes());
        }
        sendOthers(c, Client.SEAT, seatBytes(seat));
    }

    private void watch(Client c) throws IOException {
        viewers.add(c);
        c.room = this;
        System.out.println("Room " + id + ": " + c.player().name + " joined as a viewer");
        c.send(Client.JOIN_ROOM, roomBytes());
        c.send(Client.TOURNAMENT, entryBytes(0, true));
        c.send(Client.TOURNAMENT, optionBytes(c));
        if (playing()) {
            c.send(Client.START, match.startBytes());
            for (byte[] chunk : match.holeChunks()) {
                c.send(Client.TOURNAMENT, chunk);
            }
        }
        sendAll(Client.TOURNAMENT, viewerBytes());
        sendAll(Client.TOURNAMENT, announceBytes(c.player().name + " vào xem"));
    }

    // cmd 11, a kick or a lost connection: out of the room; the host passes on and the teams are balanced.
    void leave(Client c, String ownReason, String reason) throws IOException {
        World.Player p = c.player();
        int seat = seatOf(c);
        if (seat >= 0) {
            seats[seat] = null;
            ready[seat] = false;
        } else {
            viewers.remove(c);
        }
        c.room = null;
        System.out.println("Room " + id + ": " + p.name + " left");
        c.send(Client.LEAVE_ROOM, leaveBytes(p.id, ownReason));
        sendAll(Client.LEAVE_ROOM, leaveBytes(p.id, reason));
        if (seat < 0) {
            sendAll(Client.TOURNAMENT, viewerBytes());
            return;
        }
        if (hostId == p.id) {
            changeHost(null);
        }
        balance();
        if (playing()) {
            match.leave(p.id);
        }
        if (hostId == -1) {
            // Nobody seated: the series starts over for whoever comes next.
            played = 0;
            red = 0;
            blue = 0;
        }
    }

    // The earliest joined seated player becomes host (c when given); the bet drops to the new host's money.
    private void changeHost(Client c) throws IOException {
        int seat = c != null ? seatOf(c) : -1;
        for (int s = 0; s < SEATS && c == null; s++) {
            if (seats[s] != null && (seat < 0 || joined[s] < joined[seat])) {
                seat = s;
            }
        }
        if (seat < 0) {
            hostId = -1;
            if (bet != baseBet) {
                bet = baseBet;
                sendAll(Client.BET, intBytes(bet));
            }
            return;
        }
        World.Player host = seats[seat].player();
        hostId = host.id;
        ready[seat] = true;
        sendOthers(c, Client.HOST, intBytes(hostId));
        if (host.money() < bet) {
            bet = (int) host.money();
            for (int s = 0; s < SEATS; s++) {
                ready[s] = s == seat;
            }
            sendOthers(c, Client.BET, intBytes(bet));
        }
        if (tournament) {
            for (Client other : everyone()) {
                if (other != c) {
                    other.send(Client.TOURNAMENT, optionBytes(other));
                }
            }
        }
    }

    // While the host's balance option is on, when one team has two or more players more than the other, its
    // latest joined player moves to the lowest free seat of the other team.
    private void balance() throws IOException {
        if (mode == NO_TEAMS || !balance) {
            return;
        }
        int[] count = new int[2];
        for (int s = 0; s < SEATS; s++) {
            if (seats[s] != null) {
                count[s % 2]++;
            }
        }
        int from = count[0] - count[1] >= 2 ? 0 : count[1] - count[0] >= 2 ? 1 : -1;
        if (from < 0) {
            return;
        }
        int seat = -1;
        for (int s = from; s < SEATS; s += 2) {
            if (seats[s] != null && (seat < 0 || joined[s] > joined[seat])) {
                seat = s;
            }
        }
        int to = 1 - from;
        while (seats[to] != null) {
            to += 2;
        }
        Client c = seats[seat];
        seats[to] = c;
        ready[to] = ready[seat];
        joined[to] = joined[seat];
        seats[seat] = null;
        ready[seat] = false;
        Client.Packet out = new Client.Packet();
        out.writeInt(c.player().id);
        out.writeByte(to);
        sendAll(Client.MOVE, out.bytes());
        if (tournament) {
            c.send(Client.TOURNAMENT, entryBytes(team(to), false));
        }
    }

    // cmd 15: host only.
    void kick(Client c, int playerId) throws IOException {
        if (hostId != c.player().id) {
            c.notice("Chỉ chủ phòng mới được đuổi người");
            return;
        }
        for (Client other : everyone()) {
            if (other != c && other.player().id == playerId) {
                leave(other, "Bạn bị chủ phòng đuổi", other.player().name + " bị chủ phòng đuổi");
                return;
            }
        }
        c.notice("Người này không ở trong phòng");
    }

    // cmd 12: a seated player other than the host, outside a match.
    void ready(Client c, boolean value) throws IOException {
        int seat = seatOf(c);
        if (seat < 0 || hostId == c.player().id || playing()) {
            return;
        }
        ready[seat] = value;
        sendAll(Client.READY, readyBytes(c.player().id, value));
    }

    // cmd 14: seated players' chat as 14, viewers' chat as -45 kind 5.
    void chat(Client c, String text) throws IOException {
        Client.Packet out = new Client.Packet();
        if (seatOf(c) >= 0) {
            out.writeInt(c.player().id);
            out.writeUTF(text);
            sendAll(Client.CHAT, out.bytes());
        } else {
            out.writeByte(5);
            out.writeUTF(c.player().name);
            out.writeUTF(text);
            sendAll(Client.TOURNAMENT, out.bytes());
        }
    }

    // cmd 17: host only, at least two seated, every other seated player ready, a player on each side (in mode 7
    // any seated player, no ready needed).
    void start(Client c) throws IOException {
        if (mode == ANYONE_STARTS ? seatOf(c) < 0 : hostId != c.player().id) {
            c.notice("Chỉ chủ phòng mới được bắt đầu");
            return;
        }
        if (playing()) {
            c.notice("Trận đang diễn ra");
            return;
        }
        List<Integer> teams = new ArrayList<>();
        int seated = 0;
        for (int s = 0; s < SEATS; s++) {
            if (seats[s] == null) {
                continue;
            }
            seated++;
            if (!ready[s] && mode != ANYONE_STARTS) {
                c.notice(seats[s].player().name + " chưa sẵn sàng");
                return;
            }
            if (!teams.contains(team(s))) {
                teams.add(team(s));
            }
        }
        if (seated < 2) {
            c.notice("Cần ít nhất 2 người chơi");
            return;
        }
        if (teams.size() < 2) {
            c.notice("Mỗi đội cần ít nhất một người");
            return;
        }
        match = new Match(this);
        System.out.println("Room " + id + ": match start, " + seated + " players");
        sendAll(Client.START, match.startBytes());
        if (tournament) {
            sendAll(Client.TOURNAMENT, announceBytes("Trận " + (played + 1) + " bắt đầu: Đỏ " + red + " - " + blue + " Xanh"));
        }
    }

    // Called by the match when it is over: back in the room, everyone but the host unready, series score.
    void endMatch(String text, int winner) throws IOException {
        match = null;
        System.out.println("Room " + id + ": match end, " + text);
        Client.Packet out = new Client.Packet();
        out.writeUTF(text);
        sendAll(Client.MATCH_END, out.bytes());
        for (int s = 0; s < SEATS; s++) {
            if (seats[s] != null) {
                seats[s].player().addExp(GameServer.getInt("expPerMatch", 20));
                sendAll(Client.SEAT, seatBytes(s));
            }
            if (seats[s] != null && seats[s].player().id != hostId) {
                ready[s] = false;
                sendAll(Client.READY, readyBytes(seats[s].player().id, false));
            }
        }
        if (!tournament) {
            return;
        }
        int need = GameServer.getInt("tournamentNeed", 2);
        played++;
        if (mode != NO_TEAMS && winner == 1) {
            red++;
        } else if (mode != NO_TEAMS && winner == 2) {
            blue++;
        }
        out = new Client.Packet();
        out.writeByte(4);
        out.writeByte(played);
        out.writeByte(red);
        out.writeByte(blue);
        out.writeByte(need);
        sendAll(Client.TOURNAMENT, out.bytes());
        if (red >= need || blue >= need) {
            sendAll(Client.TOURNAMENT, announceBytes((red > blue ? "Đội Đỏ" : "Đội Xanh") + " thắng giải " + red + " - " + blue));
            played = 0;
            red = 0;
            blue = 0;
        } else {
            sendAll(Client.TOURNAMENT, announceBytes(text));
        }
    }

    // -45 sub 10 (k 1 item, 2 aim, 3 balance): host only.
    void option(Client c, int k, boolean value) throws IOException {
        if (!tournament) {
            return;
        }
        if (hostId != c.player().id) {
            c.notice("Chỉ chủ phòng mới được đổi cài đặt");
            return;
        }
        if (k == 1) {
            noItem = value;
        } else if (k == 2) {
            noAim = value;
        } else if (k == 3) {
            balance = value;
        } else {
            return;
        }
        for (Client other : everyone()) {
            other.send(Client.TOURNAMENT, optionBytes(other));
        }
    }

    // A seated player's data changed (e.g. money after a purchase).
    void update(Client c) throws IOException {
        int seat = seatOf(c);
        if (seat >= 0) {
            sendOthers(c, Client.SEAT, seatBytes(seat));
        }
    }

    List<Client> everyone() {
        List<Client> all = new ArrayList<>();
        for (Client c : seats) {
            if (c != null) {
                all.add(c);
            }
        }
        all.addAll(viewers);
        return all;
    }

    void sendAll(byte cmd, byte[] payload) {
        sendOthers(null, cmd, payload);
    }

    private void sendOthers(Client except, byte cmd, byte[] payload) {
        for (Client c : everyone()) {
            if (c != except) {
                c.send(cmd, payload);
            }
        }
    }

    // cmd 10 payload.
    private byte[] roomBytes() throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(id);
        out.writeByte(mode);
        out.writeByte(mapIndex);
        out.writeUTF(name);
        out.writeInt(hostId);
        out.writeInt(bet);
        for (int s = 0; s < SEATS; s++) {
            writePlayer(out, s);
        }
        return out.bytes();
    }

    // cmd 22 payload.
    private byte[] seatBytes(int seat) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(seat);
        writePlayer(out, seat);
        return out.bytes();
    }

    // int id, and when seated: the player's info and the ready flag (the host is always ready).
    private void writePlayer(Client.Packet out, int seat) throws IOException {
        if (seats[seat] == null) {
            out.writeInt(-1);
            return;
        }
        World.Player p = seats[seat].player();
        out.writeInt(p.id);
        p.writeInfo(out);
        out.writeBoolean(ready[seat] || p.id == hostId);
    }

    private static byte[] leaveBytes(int playerId, String reason) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeInt(playerId);
        out.writeUTF(reason);
        return out.bytes();
    }

    private static byte[] readyBytes(int playerId, boolean value) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeInt(playerId);
        out.writeBoolean(value);
        return out.bytes();
    }

    private static byte[] intBytes(int value) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeInt(value);
        return out.bytes();
    }

    // -45 kind 0: on, team (0 for a viewer), viewer flag, flags, title.
    private static byte[] entryBytes(int team, boolean viewer) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(team);
        out.writeByte(viewer ? 1 : 0);
        out.writeByte(GameServer.getInt("tournamentFlags", 0));
        out.writeUTF(GameServer.get("tournamentTitle", "Giải đấu tuần"));
        return out.bytes();
    }

    // -45 kind 1: the viewers.
    private byte[] viewerBytes() throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(1);
        out.writeInt(viewers.size());
        int n = Math.min(viewers.size(), 255);
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            out.writeUTF(viewers.get(i).player().name);
        }
        return out.bytes();
    }

    // -45 kind 3.
    static byte[] announceBytes(String text) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(3);
        out.writeUTF(text);
        return out.bytes();
    }

    // -45 kind 6, with optEdit set for the host only.
    private byte[] optionBytes(Client c) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(6);
        out.writeByte(c.player().id == hostId ? 1 : 0);
        out.writeByte(noItem ? 1 : 0);
        out.writeByte(noAim ? 1 : 0);
        out.writeByte(balance ? 1 : 0);
        return out.bytes();
    }
}
