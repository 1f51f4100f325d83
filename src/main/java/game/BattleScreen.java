package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tuat.DauGiaiUI;
import tuat.GdxBatch;

/**
 * The match: the terrain, the water, the players in turn, the chat lines, and the tournament's
 * overlay on top.
 */
public class BattleScreen extends GameScreen {
    static final int WIDTH = 640;
    static final int GROUND = 380;
    public static BattleScreen instance;
    public static byte turnIndex;
    public static boolean blindMode;
    public Vector chatLines = new Vector();
    public int chatTimer;
    public int chatDuration = 120;
    public byte waterLevel;
    int cameraX;

    @Override
    public void update() {
        if (this.chatTimer > 0) {
            this.chatTimer -= GdxBatch.chatStep(1);
            if (this.chatTimer <= 0) {
                this.chatTimer = 0;
                this.chatLines.removeAllElements();
            }
        }
        Player[] players = Battle.players;
        if (players != null && turnIndex >= 0 && turnIndex < players.length) {
            int target = Math.max(0, Math.min(WIDTH - GameCanvas.wdith, players[turnIndex].x - GameCanvas.hw));
            this.cameraX += GdxBatch.camX(Integer.signum(target - this.cameraX) * Math.min(8, Math.abs(target - this.cameraX)));
            GdxBatch.camY(0);
        }
    }

    @Override
    public void updateKey() {
        if (DauGiaiUI.touchBattle()) {
            return;
        }
        super.updateKey();
    }

    @Override
    public void paint(Graphics g) {
        Sky.paint(g);
        g.translate(-this.cameraX, 0);
        GameMap.paint(g);
        Player[] players = Battle.players;
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                DauGiaiUI.blindPlayer(players[i], g);
            }
        }
        DauGiaiUI.blindWater(this.waterLevel, g);
        g.translate(-g.r(), -g.s());
        for (int i = 0; i < this.chatLines.size(); i++) {
            GameFont.normal.drawString(g, (String) this.chatLines.elementAt(i), 6, 6 + i * GameFont.normal.getHeight(), 0);
        }
        DauGiaiUI.drawBattle(g);
        super.paint(g);
    }
}
