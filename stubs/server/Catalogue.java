// Part of the stand-in for the game server: the fixed content pushed after login, all from settings:
// the item catalogue (cmd 27) with the battle items, and the maps (cmd 26) with blank thumbnails and a drawn frame.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class Catalogue {
    // Categories are the characters (= gun types 0..11); groups are the five worn slots.
    static final int CHARACTERS = 12;
    static final int GROUPS = 5;
    // The box the room draws a map's thumbnail in.
    private static final int THUMB_WIDTH = 76;
    private static final int THUMB_HEIGHT = 46;
    // Each character's item sheet (EquipSet.normalImages, /equip/item<c>.png) holds a row of six frames for each
    // group, of the size GearItem.drawItemFrames places for that character; 10 and 11 have no sheet.
    private static final int[] FRAME_WIDTH = {24, 24, 24, 30, 24, 24, 29, 32, 24, 24, 0, 0};
    private static final int[] FRAME_HEIGHT = {24, 24, 24, 32, 24, 24, 24, 32, 24, 24, 0, 0};

    private static final String[] GROUP_DEFAULTS = {
        "0|Mũ vải|0|0,0,0,0,0,0,0,0,0,0|100|90;1|Mũ sắt|5000|20,0,0,0,5,0,0,0,0,0|50|30",
        "0|Áo vải|0|0,0,0,0,0,0,0,0,0,0|100|90;1|Áo giáp|8000|30,0,0,0,10,0,0,0,0,0|50|30",
        "0|Kính thường|0|0,0,0,0,0,0,0,0,0,0|100|90;1|Kính ngắm|6000|0,0,0,0,0,0,5,0,0,0|50|30",
        "0|Găng vải|0|0,0,0,0,0,0,0,0,0,0|100|90;1|Găng da|7000|0,0,10,0,0,0,0,0,0,0|50|30",
        "0|Giày vải|0|0,0,0,0,0,0,0,0,0,0|100|90;1|Giày chiến|6000|0,0,0,0,0,0,0,0,5,0|50|30",
    };

    // One item, the same in every category.
    static final class Item {
        final int id;
        final String name;
        final int cost;
        final long[] stats;
        final int uses;
        final int days;

        Item(int id, String name, int cost, long[] stats, int uses, int days) {
            this.id = id;
            this.name = name;
            this.cost = cost;
            this.stats = stats;
            this.uses = uses;
            this.days = days;
        }
    }

    private final List<List<Item>> groups = new ArrayList<>();
    private final String[] battleNames;
    private final int[] battlePrices;
    private final int[] battleCounts;
    private final String[] mapNames;
    private final String[] mapFiles;
    private final int[] mapSeeds;
    private final byte[] maps;

    Catalogue() {
        // catalogueGroup<g>: items "id|name|cost|flat0,pct0,...,flat4,pct4|uses|days" separated by ";".
        for (int g = 0; g < GROUPS; g++) {
            List<Item> items = new ArrayList<>();
            for (String row : GameServer.get("catalogueGroup" + g, GROUP_DEFAULTS[g]).split(";")) {
                String[] f = row.split("\\|");
                long[] stats = new long[10];
                String[] v = f[3].split(",");
                for (int i = 0; i < 10; i++) {
                    stats[i] = Long.parseLong(v[i].trim());
                }
                items.add(new Item(Integer.parseInt(f[0].trim()), f[1].trim(), Integer.parseInt(f[2].trim()), stats,
                        Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim())));
            }
            groups.add(items);
        }

        // battleItems: "name:price" separated by ","; battleItemCounts: a new player's count of each.
        String[] rows = GameServer.get("battleItems", "Hồi máu:500,Tăng lực:800,Bay:1000,Ba phát:900,Hai lượt:1200,"
                + "Khiên:700,Đạn lửa:600,Đạn băng:600,Đào đất:400,Dịch chuyển:1500,Lặng gió:500,Ngắm chuẩn:800,"
                + "Hồi máu đội:2000,Tàng hình:2500,Bom lớn:3000,Hút máu:3000").split(",");
        long[] counts = GameServer.getLongs("battleItemCounts", "5,5,5,5,5,5,5,5,5,5,5,5,1,1,1,1");
        battleNames = new String[rows.length];
        battlePrices = new int[rows.length];
        battleCounts = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] f = rows[i].split(":");
            battleNames[i] = f[0].trim();
            battlePrices[i] = Integer.parseInt(f[1].trim());
            battleCounts[i] = i < counts.length ? (int) counts[i] : 0;
        }

        // maps: "name:fileName:seed" separated by ",".
        rows = GameServer.get("maps", "Đồng cỏ:dongco:11,Sa mạc:samac:23,Núi tuyết:nuituyet:37,"
                + "Hang động:hangdong:41,Rừng rậm:rungram:53,Thành phố:thanhpho:67").split(",");
        mapNames = new String[rows.length];
        mapFiles = new String[rows.length];
        mapSeeds = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] f = rows[i].split(":");
            mapNames[i] = f[0].trim();
            mapFiles[i] = f[1].trim();
            mapSeeds[i] = Integer.parseInt(f[2].trim());
        }
        try {
            maps = mapsPayload();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    int mapCount() {
        return mapNames.length;
    }

    int mapSeed(int index) {
        return mapSeeds[index];
    }

    // A new player's count of each battle item.
    int[] battleCounts() {
        return battleCounts.clone();
    }

    // The item, or null when the catalogue has none at (category, group, id).
    Item item(int category, int group, int id) {
        if (category < 0 || category >= CHARACTERS || group < 0 || group >= GROUPS) {
            return null;
        }
        for (Item item : groups.get(group)) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    // cmd 27 payload, with this player's battle item counts.
    byte[] bytes(World.Player p) throws IOException {
        Client.Packet out = new Client.Packet();
        out.writeByte(CHARACTERS);
        for (int c = 0; c < CHARACTERS; c++) {
            out.writeByte(c);
            out.writeByte(GROUPS);
            for (int g = 0; g < GROUPS; g++) {
                out.writeByte(g);
                out.writeShort(groups.get(g).size());
                for (Item item : groups.get(g)) {
                    out.writeShort(item.id);
                    // Six sprite frames: x, y, width, height, offset x, offset y.
                    for (int f = 0; f < 6; f++) {
                        out.writeShort(f * FRAME_WIDTH[c]);
                        out.writeShort(g * FRAME_HEIGHT[c]);
                        out.writeByte(FRAME_WIDTH[c]);
                        out.writeByte(FRAME_HEIGHT[c]);
                        out.writeByte(0);
                        out.writeByte(0);
                    }
                    out.writeByte(0); // rank
                    out.writeShort(item.id); // icon id
                    out.writeUTF(item.name);
                    out.writeInt(item.cost);
                    out.writeByte(item.uses);
                    out.writeByte(item.days);
                    for (long v : item.stats) {
                        out.writeLong(v);
                    }
                }
            }
        }
        out.writeByte(battleNames.length);
        for (int i = 0; i < battleNames.length; i++) {
            out.writeUTF(battleNames[i]);
            out.writeInt(battlePrices[i]);
            out.writeInt(i < p.battleCounts.length ? p.battleCounts[i] : 0);
        }
        return out.bytes();
    }

    // cmd 26 payload: the maps, then the image pack with each map's thumbnail and the frame.
    byte[] maps() {
        return maps;
    }

    private byte[] mapsPayload() throws IOException {
        Client.Packet pack = new Client.Packet();
        pack.writeShort(mapNames.length + 1);
        byte[] thumbnail;
        try (InputStream in = Catalogue.class.getResourceAsStream("/map/thumbnail.png")) {
            thumbnail = in.readAllBytes();
        }
        for (int i = 0; i < mapNames.length; i++) {
            writeImage(pack, mapFiles[i] + ".png", thumbnail);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        ImageIO.write(frame(), "png", frame);
        writeImage(pack, "khungmap.png", frame.toByteArray());
        byte[] images = pack.bytes();

        Client.Packet out = new Client.Packet();
        out.writeByte(mapNames.length);
        for (int i = 0; i < mapNames.length; i++) {
            out.writeUTF(mapNames[i]);
            out.writeUTF(mapFiles[i]);
        }
        out.writeInt(images.length);
        out.write(images);
        return out.bytes();
    }

    private static void writeImage(Client.Packet pack, String name, byte[] png) throws IOException {
        pack.writeUTF(name);
        pack.writeInt(png.length);
        pack.write(png);
    }

    // A frame the thumbnail's size, transparent inside.
    private static BufferedImage frame() {
        BufferedImage image = new BufferedImage(THUMB_WIDTH, THUMB_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        int colour = 0xff6b4a2a;
        for (int x = 0; x < THUMB_WIDTH; x++) {
            for (int y = 0; y < THUMB_HEIGHT; y++) {
                boolean border = x < 3 || y < 3 || x >= THUMB_WIDTH - 3 || y >= THUMB_HEIGHT - 3;
                image.setRGB(x, y, border ? colour : 0);
            }
        }
        return image;
    }
}
