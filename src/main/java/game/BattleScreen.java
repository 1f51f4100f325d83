/*
 * Plays or watches one match. The server's start message goes through start, which loads the map,
 * builds Battle.players with their x, terrain-top y and hp, and sets the shared turnIndex,
 * Battle.spec and blindMode before showing a new screen. Each frame, update runs the chat timer
 * and scroll, moves any shot in flight through GdxBatch.move, and eases cameraX toward the shot or
 * the current player. updateKey turns left and right into aim angle for the player whose turn it
 * is. The server's answer to a shot comes through hit, which cuts the hole, sets hp and hands the
 * turn on through nextTurn.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tuat.DauGiaiUI;
import tuat.GdxBatch;

/**
 * The match: the terrain, the water, the players in turn, the shot in flight, the chat lines, and
 * the tournament's overlay on top. The player whose turn it is aims with left and right and fires
 * at the power set by the shot-power prompt.
 */
public class BattleScreen extends GameScreen {
    /**
     * Map width in pixels; it bounds the camera, and a player in its left half faces right.
     */
    static final int WIDTH = 640;
    /**
     * GameMap.top scans no deeper than GROUND + 60.
     */
    static final int GROUND = 560;
    public static BattleScreen instance;
    /**
     * Index into Battle.players; every use checks it against the array's range first.
     */
    public static byte turnIndex;
    public static boolean blindMode;
    public Vector chatLines = new Vector();
    public int chatTimer;
    public int chatDuration = 120;
    /**
     * Rises by one each turn and stops at 60.
     */
    public byte waterLevel;
    int cameraX;
    int chatScroll;
    /**
     * Aim angle in degrees, kept within 0 to 90 by updateKey.
     */
    int angle = 45;
    boolean aimLine;
    Shot shot;
    /**
     * True only for the first GdxBatch.move call after fire makes a new shot.
     */
    boolean firstStep;

    BattleScreen() {
        // When DauGiaiUI.noAim() holds, the aim line is not toggled and DauGiaiUI.noAimMsg is
        // called instead.
        this.leftCommand = new MenuCommand("Kẻ góc", () -> {
            if (DauGiaiUI.noAim()) {
                DauGiaiUI.noAimMsg();
            } else {
                this.aimLine = !this.aimLine;
            }
        });
        this.centerCommand = new MenuCommand("Bắn", this::fire);
        // Confirming sends the dialog's text through GameService.chat; cancelling does nothing.
        this.rightCommand = new MenuCommand("Chat", () -> GameCanvas.inputDialog.show("Chat", () -> GameService.getInstance().chat(GameCanvas.inputDialog.textField.getText()), () -> { }, 0));
    }

    /** The match the server started: map, terrain seed, start hp, players with their x and hp, whose turn. */
    static void start(DataInputStream in, byte[] data) throws IOException {
        // This byte is read and dropped; the fields must be read in exactly the server's order.
        in.readByte();
        // The map is loaded before any player, because each player's y comes from GameMap.top.
        MapManager.instance.load(in.readInt());
        Battle.startHp = in.readInt();
        Player[] players = new Player[in.readByte()];
        // Starts as a spectator, and stays one unless some id in the list is this client's.
        Battle.spec = true;
        for (int i = 0; i < players.length; i++) {
            int id = in.readInt();
            int x = in.readShort();
            // Reuses the room's PlayerInfo for this id; with no room, or a slot holding another
            // id, a fresh info carrying only the id is made.
            PlayerInfo info = RoomScreen.instance == null ? null : (PlayerInfo) tuat.DauGiaiUI.slot(RoomScreen.instance.players, RoomScreen.instance.getPlayerIndex(id));
            if (info == null || info.id != id) {
                info = new PlayerInfo();
                info.id = id;
            }
            players[i] = new Player(info, x, GameMap.top(x));
            players[i].hp = in.readInt();
            if (id == TerrainMidlet.myInfo.id) {
                Battle.spec = false;
            }
        }
        Battle.players = players;
        turnIndex = in.readByte();
        in.readByte();
        blindMode = in.readBoolean();
        Assets.loadedData = data;
        instance = new BattleScreen();
        instance.show();
    }

    boolean myTurn() {
        Player[] players = Battle.players;
        return !Battle.spec && players != null && turnIndex >= 0 && turnIndex < players.length
                && players[turnIndex].info.id == TerrainMidlet.myInfo.id;
    }

    void fire() {
        // Only one shot can be in flight; nextTurn clears it.
        if (this.shot == null && this.myTurn()) {
            Player me = Battle.players[turnIndex];
            // The shot starts 20 px above the player, at PowerInputAction.power1; the last
            // argument is true left of the middle, e.g. x 100 < 320.
            this.shot = new Shot(me.x, me.y - 20, this.angle, PowerInputAction.power1, me.x < WIDTH / 2);
            this.firstStep = true;
        }
    }

    /** The server's answer to a shot: the hole, the players' hp and the next turn. */
    void hit(int x, int y, byte radius, int[] ids, int[] hp, byte next) {
        // makeHole also drops every player onto the new terrain top.
        GameMap.makeHole(x, y, radius);
        for (int i = 0; i < Battle.players.length; i++) {
            Player player = Battle.players[i];
            // ids and hp are parallel arrays; a player whose id is not listed keeps its hp.
            for (int j = 0; j < ids.length; j++) {
                if (player.info.id == ids[j]) {
                    player.hp = hp[j];
                }
            }
        }
        this.nextTurn(next);
    }

    void nextTurn(byte next) {
        turnIndex = next;
        this.shot = null;
        if (this.waterLevel < 60) {
            ++this.waterLevel;
        }
    }

    @Override
    public void update() {
        // The chat lines stay while chatTimer runs down, then scroll away upward one by one.
        if (this.chatTimer > 0) {
            // Math.max keeps the timer from going below zero.
            this.chatTimer = Math.max(0, this.chatTimer - GdxBatch.chatWaitStep(1));
        } else if (!this.chatLines.isEmpty()) {
            this.chatScroll += GdxBatch.chatStep(1);
            // Once a full line height has scrolled, the top line goes and the scroll restarts, so
            // the next line slides up.
            if (this.chatScroll >= GameScreen.lineHeight) {
                this.chatScroll = 0;
                this.chatLines.removeElementAt(0);
            }
        }
        if (this.shot != null && !this.shot.landed) {
            // A failure in the shot's step is printed, so the frame carries on.
            try {
                GdxBatch.move(this.shot, this.firstStep);
                this.firstStep = false;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        Player[] players = Battle.players;
        // Follows the shot while there is one, else the current player, else x 0.
        int focus = this.shot != null ? (int) this.shot.x : players != null && turnIndex >= 0 && turnIndex < players.length ? players[turnIndex].x : 0;
        // Centers the focus, clamped to the map: with width 360 and focus 600, 600 - 180 = 420 is
        // clamped to 640 - 360 = 280.
        int target = Math.max(0, Math.min(WIDTH - GameCanvas.width, focus - GameCanvas.hw));
        // Steps at most 8 px a frame toward the target, in the target's direction, with the step
        // passed through GdxBatch.camX.
        this.cameraX += GdxBatch.camX(Integer.signum(target - this.cameraX) * Math.min(8, Math.abs(target - this.cameraX)));
    }

    @Override
    public void updateKey() {
        // When DauGiaiUI.touchBattle() returns true, this frame's keys go no further, the command
        // bar included.
        if (DauGiaiUI.touchBattle()) {
            return;
        }
        // Left raises the angle by 2 up to 90 and right lowers it down to 0, only on this client's
        // turn.
        if (this.myTurn() && GameCanvas.inputKey[4]) {
            this.angle = Math.min(90, this.angle + 2);
        } else if (this.myTurn() && GameCanvas.inputKey[6]) {
            this.angle = Math.max(0, this.angle - 2);
        }
        super.updateKey();
    }

    @Override
    public void paint(Graphics g) {
        Sky.paint(g);
        // From here the map, players, aim line, shot and water draw in map coordinates.
        g.translate(-this.cameraX, 0);
        GameMap.paint(g);
        Player[] players = Battle.players;
        for (int i = 0; players != null && i < players.length; i++) {
            // Players with hp of zero or less are not drawn.
            if (players[i].hp > 0) {
                DauGiaiUI.blindPlayer(players[i], g);
            }
        }
        if (this.myTurn() && this.aimLine && !DauGiaiUI.noAim()) {
            Player me = players[turnIndex];
            // A 40 px line from the shot's start point, mirrored the same way fire chooses its
            // direction.
            int dir = me.x < WIDTH / 2 ? 1 : -1;
            g.setColor(0xFFFFFF);
            g.drawLine(me.x, me.y - 20, me.x + dir * (int) (40 * Math.cos(Math.toRadians(this.angle))), me.y - 20 - (int) (40 * Math.sin(Math.toRadians(this.angle))));
        }
        if (this.shot != null && !this.shot.landed) {
            g.setColor(0x212121);
            g.fillArc((int) this.shot.x - 3, (int) this.shot.y - 3, 6, 6, 0, 360);
        }
        DauGiaiUI.blindWater(this.waterLevel, g);
        // Clears the translation so chat, the label and the command bar draw in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        for (int i = 0; i < this.chatLines.size(); i++) {
            // chatScroll shifts every line up together while the top one leaves.
            GameFont.normal.drawString(g, (String) this.chatLines.elementAt(i), 6, 6 + i * GameScreen.lineHeight - this.chatScroll, 0);
        }
        if (!Battle.spec) {
            // Name, angle and power, centered 20 px above the command bar.
            GameFont.labelFont.drawString(g, TerrainMidlet.myInfo.name + "  " + this.angle + "  " + PowerInputAction.power1, GameCanvas.hw, GameCanvas.height - commandBarHeight - 20, 2);
        }
        DauGiaiUI.drawBattle(g);
        super.paint(g);
    }
}
