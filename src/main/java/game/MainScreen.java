/*
 * Rebuilds the home menu and the player table on every update. The menu comes from own plus
 * whatever XoSoUI.addMenu adds. The table comes from TerrainMidlet.myInfo and is then passed to
 * StatB2.applyMenu. Up and down wrap around the list, a tap on an entry runs it at once, and the
 * centre command runs the selected entry through choose. Entry 0, unless XoSoUI.menu takes it,
 * opens a numeric prompt whose OK runs joinRoom, which then waits for the server's room reply.
 */
package game;

import javax.microedition.lcdui.Graphics;

import tuat.StatB2;
import tuat.XoSoUI;

/**
 * The home screen: the list of what the player can open (tab 0, with the entries XoSoUI adds) and
 * a table about the player, whose row 6 carries the server's two menu texts.
 */
public class MainScreen extends GameScreen {
    public static final MainScreen instance = new MainScreen();
    static final int ROW = 26;
    static final int TOP = 40;
    /** This screen's own entries of tab 0. */
    static final String[] own = {"Vào phòng", "Cài đặt", "Lực bắn"};
    static final SettingsScreen settings = new SettingsScreen();
    String[] entries = new String[0];
    String[][] table;
    int selected;

    MainScreen() {
        this.centerCommand = new MenuCommand(Texts.select(), () -> this.choose(this.selected));
    }

    void choose(int index) {
        // XoSoUI gets the first chance at every index, and a true result means it handled the
        // choice.
        if (XoSoUI.menu(0, index)) {
            return;
        }
        if (index == 0) {
            GameCanvas.inputDialog.show("Số phòng (trống: phòng bất kỳ)", this::joinRoom, () -> { }, 1);
        } else if (index == 1) {
            settings.show();
        } else if (index == 2) {
            PowerInputAction.prompt(false);
        }
    }

    /** Joins the room whose number was typed; an empty field (or one too long for a number) means any room. */
    void joinRoom() {
        int roomId;
        try {
            roomId = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
        } catch (NumberFormatException e) {
            roomId = -1;
        }
        // The waiting dialog stays until a reply reaches GameService.handle, which hides it.
        GameCanvas.sendDialogWaiting(Texts.pleaseWait());
        GameService.getInstance().joinRoom(roomId);
    }

    @Override
    public void update() {
        this.entries = XoSoUI.addMenu(own);
        // The list can shrink between updates, so a selection past its end goes back to the first
        // entry.
        if (this.selected >= this.entries.length) {
            this.selected = 0;
        }
        PlayerInfo me = TerrainMidlet.myInfo;
        String[][] table = {
            {"Tên", me.name},
            {"Mã", String.valueOf(me.id)},
            {"Cấp", String.valueOf(me.level)},
            {"Tiền", me.money + Texts.currency()},
            {"Ngọc", String.valueOf(me.gems)},
            {"Máy chủ", TerrainMidlet.host + ":" + TerrainMidlet.port},
            {"Tin", "", "", ""},
        };
        StatB2.applyMenu(table);
        this.table = table;
    }

    @Override
    public void updateKey() {
        int count = this.entries.length;
        if (count > 0 && GameCanvas.inputKey[2]) {
            this.selected = (this.selected + count - 1) % count;
        } else if (count > 0 && GameCanvas.inputKey[8]) {
            this.selected = (this.selected + 1) % count;
        } else if (GameCanvas.onClick && GameCanvas.yTouch >= TOP && GameCanvas.yTouch < TOP + count * ROW) {
            // Rows are ROW pixels tall from TOP, so a tap at y 95 gives (95 - 40) / 26 = 2, the
            // third entry. The entry runs at once, and the base class never sees this tap.
            this.selected = (GameCanvas.yTouch - TOP) / ROW;
            GameScreen.clearInput();
            this.choose(this.selected);
            return;
        }
        super.updateKey();
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        Effects.paint(g);
        GameFont.large.drawString(g, "MENU", GameCanvas.hw, 10, 2);
        for (int i = 0; i < this.entries.length; i++) {
            int y = TOP + i * ROW;
            g.setColor(i == this.selected ? 0xFFC94A : 0xDDE6FF);
            g.fillRect(40, y + 2, GameCanvas.width - 80, ROW - 4);
            g.setColor(0x3A4A7A);
            g.drawRect(40, y + 2, GameCanvas.width - 81, ROW - 5);
            GameFont.normal.drawString(g, this.entries[i], GameCanvas.hw, y + 8, 2);
        }
        if (this.table != null) {
            int y = TOP + this.entries.length * ROW + 20;
            for (int i = 0; i < this.table.length; i++) {
                String[] row = this.table[i];
                // The label goes beside the row's first text shown.
                String label = row[0] + ":";
                for (int j = 1; j < row.length; j++) {
                    // Empty texts are skipped, so a row with none adds no line, and each shown
                    // text moves down one font height plus two.
                    if (row[j].length() > 0) {
                        GameFont.normal.drawString(g, label, 30, y, 0);
                        label = "";
                        GameFont.normal.drawString(g, row[j], 110, y, 0);
                        y += GameFont.normal.getHeight() + 2;
                    }
                }
            }
        }
        super.paint(g);
    }
}
