package game;

/**
 * A shot in flight: it moves one step each l(), at most forty times a second, until it meets the
 * terrain or leaves the map; then the shooter tells the server where it landed.
 */
public class Shot {
    static final float GRAVITY = 0.25f;
    static final byte RADIUS = 24;
    float x;
    float y;
    float vx;
    float vy;
    boolean landed;

    /** From (x, y) at angle degrees above the horizontal, to the right when right is set. */
    Shot(int x, int y, int angle, int power, boolean right) {
        this.x = x;
        this.y = y;
        this.vx = (float) Math.cos(Math.toRadians(angle)) * power / 5f * (right ? 1 : -1);
        this.vy = -(float) Math.sin(Math.toRadians(angle)) * power / 5f;
    }

    /** One step; first is set on the shot's first step. */
    public void l(boolean first) {
        for (int i = 0; i < 4 && !this.landed; i++) {
            this.x += this.vx / 4;
            this.y += this.vy / 4;
            // The first step leaves the shooter's own ground behind before anything is hit.
            if (!first && GameMap.solid((int) this.x, (int) this.y)) {
                this.landed = true;
                GameService.getInstance().shot((int) this.x, (int) this.y, RADIUS);
            } else if (this.x < 0 || this.x >= BattleScreen.WIDTH || this.y > BattleScreen.GROUND + 80) {
                this.landed = true;
                GameService.getInstance().skip();
            }
        }
        this.vy += GRAVITY;
    }
}
