// Part of the stand-in for the game server: shared state (player records, who is online, lottery, wheel,
// catalogue and maps, rooms). Rooms, their matches and Client.room are guarded by the World's lock.
package server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class World {
    final Lottery lottery = new Lottery(this);
    final Wheel wheel = new Wheel(this);
    final Catalogue catalogue = new Catalogue();
    final Room[] rooms = Room.fromSettings(catalogue);

    private final Map<String, Player> byName = new HashMap<>();
    private final Map<Integer, Player> byId = new HashMap<>();
    private final Map<Integer, Client> online = new LinkedHashMap<>();
    private int nextId = 1;

    // Returns the player's record (new or known from an earlier connection), or null when that
    // name is connected right now.
    synchronized Player login(String name, Client client) {
        Player p = byName.get(name);
        if (p == null) {
            p = new Player(nextId++, name, catalogue.battleCounts());
            byName.put(name, p);
            byId.put(p.id, p);
        } else if (online.containsKey(p.id)) {
            return null;
        }
        online.put(p.id, client);
        return p;
    }

    synchronized void logout(Player p, Client client) {
        if (online.get(p.id) == client) {
            online.remove(p.id);
        }
    }

    synchronized Player player(int id) {
        return byId.get(id);
    }

    synchronized List<Client> clients() {
        return new ArrayList<>(online.values());
    }

    // The connection of an online player, or null.
    synchronized Client online(int id) {
        return online.get(id);
    }

    // cmd 18 payload: byte kind, short n, n x (int id, UTF name). Kind 0: online and not in a room,
    // 1: every known player; the asker is left out of both.
    synchronized byte[] players(int kind, Player asker) throws IOException {
        List<Player> list = new ArrayList<>();
        for (int id = 1; id < nextId; id++) {
            Client c = online.get(id);
            if (id != asker.id && (kind == 1 || c != null && c.room == null)) {
                list.add(byId.get(id));
            }
        }
        Client.Packet out = new Client.Packet();
        out.writeByte(kind);
        out.writeShort(list.size());
        for (Player p : list) {
            out.writeInt(p.id);
            out.writeUTF(p.name);
        }
        return out.bytes();
    }

    // Adds to a player's money, and sends it (cmd 28) when the player is online.
    void pay(int id, long amount) throws IOException {
        player(id).add(amount);
        Client c = online(id);
        if (c != null) {
            c.money("");
        }
    }

    // cmd -41 payload: short n, n x (int playerId, byte tier) for logged-in players with a
    // rank.<name> setting.
    synchronized byte[] ranks() throws IOException {
        List<Player> ranked = new ArrayList<>();
        List<Integer> tiers = new ArrayList<>();
        for (int id : online.keySet()) {
            Player p = byId.get(id);
            String tier = GameServer.get("rank." + p.name, "");
            if (!tier.isEmpty()) {
                ranked.add(p);
                tiers.add(Integer.parseInt(tier));
            }
        }
        Client.Packet out = new Client.Packet();
        out.writeShort(ranked.size());
        for (int i = 0; i < ranked.size(); i++) {
            out.writeInt(ranked.get(i).id);
            out.writeByte(tiers.get(i));
        }
        return out.bytes();
    }

    // One player record; it outlives the connection for the rest of the run.
    static final class Player {
        final int id;
        final String name;
        final int gunType;
        int level;
        // Percent of the way to the next level; each finished match adds the setting expPerMatch.
        int exp;
        final int gems;
        final int badge;
        // Count of each battle item.
        final int[] battleCounts;
        private long money;

        Player(int id, String name, int[] battleCounts) {
            this.id = id;
            this.name = name;
            this.battleCounts = battleCounts;
            gunType = GameServer.getInt("gunType", id % 10);
            level = GameServer.getInt("level", 1);
            gems = GameServer.getInt("gems", 10);
            badge = GameServer.getInt("badge", 0);
            money = GameServer.getLong("money", 100000);
        }

        // What follows the id in cmd 1 and in a room's player: name, gun type, level, money, gems,
        // badge, five worn items (category = gun type, group, item from the equip setting), five stats, exp.
        void writeInfo(DataOutputStream out) throws IOException {
            out.writeUTF(name);
            out.writeByte(gunType);
            out.writeInt(level);
            out.writeInt((int) Math.min(Integer.MAX_VALUE, money()));
            out.writeInt(gems);
            out.writeByte(badge);
            String[] rows = GameServer.get("equip", "0,0,0;0,1,0;0,2,0;0,3,0;0,4,0").split(";");
            for (int i = 0; i < 5; i++) {
                String[] f = rows[i].split(",");
                out.writeShort(gunType);
                out.writeShort(Integer.parseInt(f[1].trim()));
                out.writeShort(Integer.parseInt(f[2].trim()));
            }
            long[] stats = GameServer.getLongs("stats", "100,50,30,20,10");
            for (int i = 0; i < 5; i++) {
                out.writeLong(stats[i]);
            }
            out.writeByte(exp);
        }

        synchronized void addExp(int amount) {
            exp += amount;
            level += exp / 100;
            exp %= 100;
        }

        synchronized long money() {
            return money;
        }

        // Takes the amount if the player has it.
        synchronized boolean spend(long amount) {
            if (money < amount) {
                return false;
            }
            money -= amount;
            return true;
        }

        synchronized void add(long amount) {
            money += amount;
        }
    }
}
