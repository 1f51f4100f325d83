package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A player as the server describes one: who, how strong, how rich, what is worn, and the seat's
 * ready flag in a room. An empty seat is a PlayerInfo with id -1.
 */
public class PlayerInfo {
    public int id = -1;
    public String name = "";
    public byte gunType;
    public int level;
    public int money;
    public int gems;
    public int badge;
    public int avatarId;
    public Image clanIcon;
    public EquipSet equipment;
    public boolean ready;
    /** The five base stats. */
    public long[] stats = new long[5];
    /** Percent of the way to the next level. */
    public int exp;

    /** Reads what follows the id: name, gun type, level, money, gems, badge, the five worn items, the stats and exp. */
    void read(DataInputStream in) throws IOException {
        this.name = in.readUTF();
        this.gunType = in.readByte();
        this.level = in.readInt();
        this.money = in.readInt();
        this.gems = in.readInt();
        this.badge = in.readByte();
        short[][] worn = new short[5][3];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                worn[i][j] = in.readShort();
            }
        }
        if (EquipSet.categories != null) {
            this.equipment = new EquipSet(worn);
        }
        for (int i = 0; i < 5; i++) {
            this.stats[i] = in.readLong();
        }
        this.exp = in.readByte();
    }
}
