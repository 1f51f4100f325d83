/*
 * Runs the game on libGDX. create sets a y-down camera of the 360 by 720 logical size, loads fonts
 * and images, installs an input adapter that sets inputKey flags and scaled touch points, and
 * starts TerrainMidlet. Each render runs frame and passes what is left of the 25 ms slot to
 * GdxBatch.loopSleep. frame handles every queued server message, updates the current screen, gives
 * input to the first of menu, dialog, text input or screen that is active, clears input, then
 * paints the screen with bubbles, text input, menu and dialog on top.
 */
package game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import javax.microedition.lcdui.Graphics;

import tuat.GdxBatch;

/**
 * The game's frame on libGDX: keys and taps become the phone's key flags and touch point, then the
 * current screen updates and paints, with the popup menu, the dialog and the text input on top.
 */
public class GameCanvas extends ApplicationAdapter {
    public static int width = 360;
    public static int height = 720;
    /**
     * Computed once from the starting width.
     */
    public static int hw = width / 2;
    public static boolean isTouch = true;
    /** Phone keys by number: 2 up, 4 left, 6 right, 8 down, 5 fire; 12 and 13 the left and right soft keys. */
    public static boolean[] inputKey = new boolean[14];
    /**
     * Set by a tap and cleared every frame by clearInput, so a tap counts for one frame.
     */
    public static boolean onClick;
    public static int xTouch;
    public static int yTouch;
    public static int gameTick;
    public static GameScreen currentScreen;
    public static GameScreen previousScreen;
    /** The text input that takes typed keys while it is open, or null. */
    public static InputDialog inputSystem;
    public static final InputDialog inputDialog = new InputDialog();
    public static final Dialog dialog = new Dialog();
    public static final PopupMenu menu = new PopupMenu();
    /** Frame time in ms, 40 frames a second. */
    static final int FRAME_MS = 25;

    /**
     * Null until create runs; frame skips painting while it is null.
     */
    static Graphics graphics;
    private OrthographicCamera camera;

    /**
     * True only in a tap's frame, for a tap inside the half-open box from (x, y) of size w by h.
     */
    public static boolean checkClick(int x, int y, int w, int h) {
        return onClick && xTouch >= x && xTouch < x + w && yTouch >= y && yTouch < y + h;
    }

    public static void sendDialog(String text) {
        dialog.show(text, false);
    }

    public static void sendDialogWaiting(String text) {
        dialog.show(text, true);
    }

    @Override
    public void create() {
        this.camera = new OrthographicCamera();
        // True puts y 0 at the top, growing downward as the screens expect.
        this.camera.setToOrtho(true, width, height);
        SpriteBatch batch = new SpriteBatch();
        batch.setProjectionMatrix(this.camera.combined);
        graphics = new Graphics(batch, new ShapeRenderer());
        GameFont.load();
        Assets.load();
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Keys with no phone number are dropped, though the event is still taken.
                int key = phoneKey(keycode);
                if (key >= 0) {
                    inputKey[key] = true;
                }
                return true;
            }

            @Override
            public boolean keyTyped(char character) {
                // Enter, newline and Escape are not typed as text; they reach the game through
                // keyDown.
                if (character == '\r' || character == '\n' || character == 27) {
                    return true;
                }
                // An open text input takes typed characters before the screen does.
                if (inputSystem != null) {
                    inputSystem.textField.keyPress(character);
                } else if (currentScreen != null) {
                    currentScreen.keyPress(character);
                }
                return true;
            }

            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                // Scales window pixels to the logical size: in a window 720 wide, a tap at x 360
                // becomes 180.
                xTouch = x * width / Gdx.graphics.getWidth();
                yTouch = y * height / Gdx.graphics.getHeight();
                onClick = true;
                return true;
            }
        });
        TerrainMidlet.start();
    }

    static int phoneKey(int keycode) {
        switch (keycode) {
            case Input.Keys.UP: return 2;
            case Input.Keys.DOWN: return 8;
            case Input.Keys.LEFT: return 4;
            case Input.Keys.RIGHT: return 6;
            case Input.Keys.ENTER: return 5;
            case Input.Keys.F1: return 12;
            case Input.Keys.F2:
            case Input.Keys.ESCAPE: return 13;
            default: return -1;
        }
    }

    @Override
    public void render() {
        long started = System.currentTimeMillis();
        frame();
        try {
            // Waits out the rest of the frame: a 10 ms frame leaves 15 ms, and an overlong one 0.
            GdxBatch.loopSleep(Math.max(0, FRAME_MS - (System.currentTimeMillis() - started)));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** One frame: messages from the server, input, update and paint. */
    static void frame() {
        ++gameTick;
        // Every queued message is handled before update, so the screen sees this frame's state.
        for (Message message = Session.getInstance().next(); message != null; message = Session.getInstance().next()) {
            GameService.getInstance().handle(message);
        }
        GameScreen screen = currentScreen;
        if (screen != null) {
            screen.update();
        }
        if (menu.visible) {
            menu.updateKey();
        } else if (dialog.visible) {
            dialog.updateKey();
        } else if (inputSystem != null) {
            inputSystem.updateKey();
        } else if (screen != null && screen == currentScreen) {
            screen.updateKey();
        }
        if (currentScreen != null) {
            currentScreen.tick();
        }
        // Clearing after dispatch makes each key press and tap act for a single frame.
        GameScreen.clearInput();
        if (graphics == null) {
            return;
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Graphics g = graphics;
        // Screens may leave a translation or clip set, so both are reset before each overlay.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
        if (currentScreen != null) {
            currentScreen.paint(g);
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
        ChatBubble.paintAll(g);
        g.setClip(0, 0, width, height);
        if (inputSystem != null) {
            inputSystem.paint(g);
        }
        if (menu.visible) {
            menu.paint(g);
        }
        if (dialog.visible) {
            dialog.paint(g);
        }
        GdxBatch.endFrame();
    }
}
