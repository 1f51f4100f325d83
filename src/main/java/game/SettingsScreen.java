/*
 * Draws eight label-value rows with the current one highlighted. Each update, RankDraw.cfgNav sees
 * the keys first and returns the row; the screen then moves within rows 0 to 5 itself, and the
 * right soft key returns to the main screen.
 */
package game;

import javax.microedition.lcdui.Graphics;

import tuat.RankDraw;
import tuat.StatB2;

/**
 * The settings: rows 0 to 5 show the client's settings and what the server set for it; rows 6
 * and 7, the clan and rank icons, are RankDraw's, switched with left and right and kept by Prefs.
 */
public class SettingsScreen extends GameScreen {
    static final int ROWS = 8;
    static final int TOP = 40;
    int row;

    SettingsScreen() {
        this.rightCommand = new MenuCommand(Texts.close(), () -> MainScreen.instance.show());
    }

    String[] rowText(int row) {
        switch (row) {
            case 0: return new String[] {"Tên", TerrainMidlet.name};
            case 1: return new String[] {"Máy chủ", TerrainMidlet.host};
            case 2: return new String[] {"Cổng", String.valueOf(TerrainMidlet.port)};
            case 3: return new String[] {"Giới hạn tốc độ", String.valueOf(StatB2.speedCap)};
            case 4: return new String[] {"TCP_NODELAY", String.valueOf(StatB2.netNoDelay)};
            case 5: return new String[] {"Cờ máy chủ", String.valueOf(StatB2.clientFlags)};
            case 6: return new String[] {RankDraw.cfgText(0), RankDraw.cfgText(1)};
            // Row 7, and any row number beyond it, falls here.
            default: return new String[] {RankDraw.cfgText(2), RankDraw.cfgText(3)};
        }
    }

    @Override
    public void updateKey() {
        boolean[] key = GameCanvas.inputKey;
        this.row = RankDraw.cfgNav(this.row, key);
        if (GameCanvas.onClick && GameCanvas.yTouch >= TOP && GameCanvas.yTouch < TOP + ROWS * GameScreen.lineHeight) {
            // A tap picks the row under it: if lineHeight were 20, yTouch 165 gives (165 - 40) /
            // 20 = 6.
            this.row = (GameCanvas.yTouch - TOP) / GameScreen.lineHeight;
            if (this.row >= 6) {
                // Sets key 6 in the shared key array and calls cfgNav again, so a tap on row 6 or
                // 7 counts as that key; the returned row is not needed because the tap already
                // chose it.
                key[6] = true;
                RankDraw.cfgNav(this.row, key);
            }
        } else if (this.row < 6 && key[2]) {
            --this.row;
        } else if (this.row < 6 && key[8]) {
            ++this.row;
        }
        super.updateKey();
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        GameFont.large.drawString(g, "CÀI ĐẶT", GameCanvas.hw, 10, 2);
        for (int i = 0; i < ROWS; i++) {
            int y = TOP + i * GameScreen.lineHeight;
            if (i == this.row) {
                g.setColor(0xFFC94A);
                g.fillRect(4, y, GameCanvas.width - 8, GameScreen.lineHeight);
            }
            String[] text = this.rowText(i);
            GameFont.normal.drawString(g, text[0], 8, y + 1, 0);
            GameFont.normal.drawString(g, text[1], GameCanvas.width - 8, y + 1, 1);
        }
        super.paint(g);
    }
}
