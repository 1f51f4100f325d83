/*
 * Draws one match participant from its PlayerInfo: the gunner at (x, y), the rank and clan icons,
 * the name, then a green health bar.
 */
package game;

import javax.microedition.lcdui.Graphics;

import tuat.RankDraw;

/**
 * A player in the match: where they stand and how they are drawn, with the name above.
 */
public class Player {
    public final PlayerInfo info;
    public int x;
    public int y;
    public int hp;

    public Player(PlayerInfo info, int x, int y) {
        this.info = info;
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g) {
        Gunner.drawPreview(g, this.info.gunType, 0, this.x, this.y, this.x < BattleScreen.WIDTH / 2 ? 2 : 0, this.info.equipment);
        int nameY = this.y + RankDraw.nameOff(RoomScreen.roomMode);
        RankDraw.iconsMatch(g, this.info.id, this.x, this.y, RoomScreen.roomMode, this.info.clanIcon, this.info.clanIcon != null);
        GameFont.labelFont.rkName(g, this.info.name, this.x, nameY, 2);
        g.setColor(0x5AD85A);
        // The bar is 30 px wide at full health, scaled by hp over Battle.startHp; multiplying
        // before dividing keeps precision, so hp 50 of 100 gives 15 px, drawn 40 px above y.
        g.fillRect(this.x - 15, this.y - 40, 30 * this.hp / Battle.startHp, 3);
    }
}
