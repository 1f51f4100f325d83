// Part of the stand-in for the game server: one match in a room (positions, hp, turns, rounds, holes).
// The shooter's client works out the impact point; the server keeps the holes, hp and turns. Runs with the World locked.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Match {
    static final int MAP_WIDTH = 640;
    private static final int HOLES_PER_CHUNK = 50;

    private final Room room;
    private final int rounds;
    private final int damage;
    private final int startHp;
    // The players in seat order; turn is an index into these.
    private final int[] ids;
    private final String[] names;
    private final int[] teams;
    private final int[] xs;
    private final int[] hp;
    private final boolean[] hadTurn;
    private int turn;
    private int roundsDone;
    private final List<int[]> holes = new ArrayList<>();

    Match(Room room) {
        this.room = room;
        rounds = GameServer.getInt("rounds", 3);
        damage = GameServer.getInt("damage", 30);
        startHp = GameServer.getInt("startHp", 100);
        List<Integer> seats = new ArrayList<>();
        for (int s = 0; s < Room.SEATS; s++) {
            if (room.seat(s) != null) {
                seats.add(s);
            }
        }
        int n = seats.size();
        ids = new int[n];
        names = new String[n];
        teams = new int[n];
        xs = new int[n];
        hp = new int[n];
        hadTurn = new boolean[n];
        int[] count = new int[3];
        for (int i = 0; i < n; i++) {
            World.Player p = room.seat(seats.get(i)).player();
            ids[i] = p.id;
            names[i] = p.name;
            teams[i] = room.team(seats.get(i));
            hp[i] = startHp;
            if (room.mode != Room.NO_TEAMS) {
                count[teams[i]]++;
            }
        }
        // Team 1 spread over the left half, team 2 over the right half; without teams over the whole width.
        int[] placed = new int[3];
        for (int i = 0; i < n; i++) {
            if (room.mode == Room.NO_TEAMS) {
                xs[i] = (i + 1) * MAP_WIDTH / (n + 1);
            } else {
                int half = MAP_WIDTH / 2;
                xs[i] = (teams[i] - 1) * half + ++placed[teams[i]] * half / (count[teams[i]] + 1);
            }
        }
    }

    // cmd 17 payload: map, seed, start hp, players with their x and hp, whose turn it is, rounds, blind mode
    // (setting blindRooms).
    byte[] startBytes() throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(room.mapIndex);
        out.writeInt(room.seed);
        out.writeInt(startHp);
        out.writeByte(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
            out.writeShort(xs[i]);
            out.writeInt(hp[i]);
        }
        out.writeByte(turn);
        out.writeByte(rounds);
        out.writeBoolean(("," + GameServer.get("blindRooms", "") + ",").contains("," + room.id + ","));
        return out.bytes();
    }

    // -45 kind 2 payloads: the holes so far, at most 50 a chunk, more = 1 on all but the last.
    List<byte[]> holeChunks() throws IOException {
        List<byte[]> chunks = new ArrayList<>();
        int from = 0;
        do {
            int k = Math.min(HOLES_PER_CHUNK, holes.size() - from);
            Client.Packet out = new Client.Packet();
            out.writeByte(2);
            out.writeShort(k);
            for (int[] h : holes.subList(from, from + k)) {
                out.writeShort(h[0]);
                out.writeShort(h[1]);
                out.writeByte(h[2]);
            }
            from += k;
            out.writeByte(from < holes.size() ? 1 : 0);
            chunks.add(out.bytes());
        } while (from < holes.size());
        return chunks;
    }

    // cmd 30 from the player whose turn it is: keep the hole, hit the players near it, pass the turn.
    void shot(int playerId, int x, int y, int radius) throws IOException {
        if (ids[turn] != playerId) {
            return;
        }
        holes.add(new int[] {x, y, radius});
        List<Integer> hit = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (hp[i] > 0 && Math.abs(xs[i] - x) <= radius + 10) {
                hp[i] = Math.max(0, hp[i] - damage);
                hit.add(i);
            }
        }
        int shooter = ids[turn];
        int next = advance(true);
        Client.Packet out = new Client.Packet();
        out.writeInt(shooter);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(radius);
        out.writeByte(hit.size());
        for (int i : hit) {
            out.writeInt(ids[i]);
            out.writeInt(hp[i]);
        }
        out.writeByte(next);
        room.sendAll(Client.SHOT, out.bytes());
        endIfOver();
    }

    // cmd 32 from the player whose turn it is.
    void skip(int playerId) throws IOException {
        if (ids[turn] != playerId) {
            return;
        }
        room.sendAll(Client.TURN, new byte[] {(byte) advance(true)});
        endIfOver();
    }

    // A player left the room: out of the match; the turn passes on if it was his.
    void leave(int playerId) throws IOException {
        int i = 0;
        while (i < ids.length && ids[i] != playerId) {
            i++;
        }
        if (i == ids.length) {
            return;
        }
        hp[i] = 0;
        if (!endIfOver() && turn == i) {
            room.sendAll(Client.TURN, new byte[] {(byte) advance(false)});
            endIfOver();
        }
    }

    // The next living player after the current one takes the turn; a round is over once every living
    // player has had a turn.
    private int advance(boolean tookTurn) {
        if (tookTurn) {
            hadTurn[turn] = true;
        }
        boolean all = true;
        for (int i = 0; i < ids.length; i++) {
            if (hp[i] > 0 && !hadTurn[i]) {
                all = false;
            }
        }
        if (all) {
            roundsDone++;
            Arrays.fill(hadTurn, false);
        }
        for (int k = 1; k <= ids.length; k++) {
            int i = (turn + k) % ids.length;
            if (hp[i] > 0) {
                turn = i;
                break;
            }
        }
        return turn;
    }

    // Over when one side is left, or after the rounds: then the side with the most hp left wins.
    private boolean endIfOver() throws IOException {
        int[] sum = new int[Room.SEATS + 1];
        int sides = 0;
        for (int i = 0; i < ids.length; i++) {
            if (hp[i] > 0 && sum[teams[i]] == 0) {
                sides++;
            }
            sum[teams[i]] += hp[i];
        }
        if (sides > 1 && roundsDone < rounds) {
            return false;
        }
        int winner = 0;
        boolean tie = false;
        for (int t = 1; t < sum.length; t++) {
            if (sum[t] > 0 && (winner == 0 || sum[t] > sum[winner])) {
                winner = t;
                tie = false;
            } else if (sum[t] > 0 && sum[t] == sum[winner]) {
                tie = true;
            }
        }
        if (tie) {
            winner = 0;
        }
        String text = "Hòa";
        for (int i = 0; i < ids.length && winner != 0; i++) {
            if (teams[i] == winner) {
                text = (room.mode == Room.NO_TEAMS ? names[i] : winner == 1 ? "Đội Đỏ" : "Đội Xanh") + " thắng";
            }
        }
        room.endMatch(text, winner);
        return true;
    }
}
