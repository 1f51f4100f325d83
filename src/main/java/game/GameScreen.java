package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of the game: what it updates and paints each frame, and its command bar of a left,
 * center and right command, chosen by the soft keys, the fire key or a tap on the bar.
 */
public class GameScreen {
    public static final int commandBarHeight = 24;
    public static int lineHeight = 18;
    public static Image coinIcon;

    public MenuCommand leftCommand;
    public MenuCommand centerCommand;
    public MenuCommand rightCommand;

    /** Makes this the current screen. */
    public void show() {
        this.switchTo();
    }

    public void switchTo() {
        if (GameCanvas.currentScreen != this) {
            if (GameCanvas.currentScreen != null) {
                GameCanvas.currentScreen.onClose();
                GameCanvas.previousScreen = GameCanvas.currentScreen;
            }
            GameCanvas.currentScreen = this;
        }
    }

    public void update() {
    }

    public void updateKey() {
        MenuCommand command = null;
        if (GameCanvas.inputKey[12]) {
            command = this.leftCommand;
        } else if (GameCanvas.inputKey[5]) {
            command = this.centerCommand;
        } else if (GameCanvas.inputKey[13]) {
            command = this.rightCommand;
        } else if (GameCanvas.checkClick(0, GameCanvas.height - commandBarHeight, GameCanvas.width, commandBarHeight)) {
            int third = GameCanvas.xTouch * 3 / GameCanvas.width;
            command = third == 0 ? this.leftCommand : third == 1 ? this.centerCommand : this.rightCommand;
        }
        if (command != null) {
            clearInput();
            command.action.perform();
        }
    }

    /** Draws the command bar; screens call it last. */
    public void paint(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        int y = GameCanvas.height - commandBarHeight;
        g.setColor(0x1B2A4A);
        g.fillRect(0, y, GameCanvas.width, commandBarHeight);
        int textY = y + (commandBarHeight - GameFont.normal.getHeight()) / 2;
        if (this.leftCommand != null) {
            GameFont.barFont.drawString(g, this.leftCommand.label, 4, textY, 0);
        }
        if (this.centerCommand != null) {
            GameFont.barFont.drawString(g, this.centerCommand.label, GameCanvas.hw, textY, 2);
        }
        if (this.rightCommand != null) {
            GameFont.barFont.drawString(g, this.rightCommand.label, GameCanvas.width - 4, textY, 1);
        }
    }

    public void keyPress(int key) {
    }

    /** Called when another screen takes this one's place. */
    public void onClose() {
    }

    /** Called once a frame after update, for animations. */
    public void tick() {
    }

    public static void clearInput() {
        for (int i = 0; i < GameCanvas.inputKey.length; i++) {
            GameCanvas.inputKey[i] = false;
        }
        GameCanvas.onClick = false;
    }

    /** A framed box centered across the screen, cols cells of 40 px wide, with its title on top. */
    public static void drawPopup(Graphics g, int y, int cols, int height, String title) {
        int width = cols * 40 + 20;
        int x = (GameCanvas.width - width) / 2;
        g.setColor(0xFFF4C2);
        g.fillRect(x, y, width, height);
        g.setColor(0x6A4A1A);
        g.drawRect(x, y, width - 1, height - 1);
        GameFont.titleFont.drawString(g, title, GameCanvas.hw, y + 4, 2);
    }
}
