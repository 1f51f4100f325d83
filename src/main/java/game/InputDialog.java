/*
 * Holds the state of a modal text prompt. show stores the title and the two actions, empties the
 * field and installs the dialog as GameCanvas.inputSystem. updateKey then picks an action from
 * keys or command-bar taps, and paint draws the box with the bar.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * The text input box (GameCanvas.inputDialog): a title over a text field; fire or the left soft key
 * runs the OK action, the right soft key the cancel action.
 */
public class InputDialog {
    public final ChatInput textField = new ChatInput();
    public String title = "";
    private Action ok;
    private Action cancel;

    public InputDialog() {
        // The field spans the screen less 20 pixels on each side and sits at mid height; on a 240
        // by 320 screen it is 200 wide at y 160.
        this.textField.x = 20;
        this.textField.width = GameCanvas.width - 40;
        this.textField.height = GameScreen.lineHeight + 2;
        this.textField.y = GameCanvas.height / 2;
    }

    /** Opens the box; type 1 asks for a number. */
    public void show(String title, Action ok, Action cancel, int type) {
        this.title = title;
        this.ok = ok;
        this.cancel = cancel;
        this.textField.setText("");
        this.textField.numeric = type == 1;
        GameCanvas.inputSystem = this;
    }

    public void updateKey() {
        boolean[] key = GameCanvas.inputKey;
        Action action = null;
        // OK is tested first. A tap counts on the left half of the command bar for OK and on the
        // right half for cancel.
        if (key[5] || key[12] || GameCanvas.checkClick(0, GameCanvas.height - GameScreen.commandBarHeight, GameCanvas.hw, GameScreen.commandBarHeight)) {
            action = this.ok;
        } else if (key[13] || GameCanvas.checkClick(GameCanvas.hw, GameCanvas.height - GameScreen.commandBarHeight, GameCanvas.hw, GameScreen.commandBarHeight)) {
            action = this.cancel;
        }
        if (action != null) {
            // The dialog is removed and input cleared before the action runs, so an action that
            // opens another prompt keeps it installed.
            GameCanvas.inputSystem = null;
            GameScreen.clearInput();
            action.perform();
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x1B2A4A);
        g.fillRect(10, this.textField.y - 30, GameCanvas.width - 20, 64);
        GameFont.barFont.drawString(g, this.title, GameCanvas.hw, this.textField.y - 24, 2);
        this.textField.paint(g);
        g.setColor(0x1B2A4A);
        g.fillRect(0, GameCanvas.height - GameScreen.commandBarHeight, GameCanvas.width, GameScreen.commandBarHeight);
        GameFont.barFont.drawString(g, "OK", 4, GameCanvas.height - GameScreen.commandBarHeight + 4, 0);
        GameFont.barFont.drawString(g, Texts.close(), GameCanvas.width - 4, GameCanvas.height - GameScreen.commandBarHeight + 4, 1);
    }
}
