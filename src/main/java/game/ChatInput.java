/*
 * Keeps and draws a one-line text box of at most MAX characters. keyPress edits it from typed
 * keys, openKeyboard takes its text from the shared input dialog, and update drives the caret
 * blink that paint shows while focused.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line text box: typed characters are added, backspace removes the last one.
 */
public class ChatInput {
    static final int MAX = 80;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean focused;
    /** Takes digits only. */
    public boolean numeric;
    public final MenuCommand clearCommand = new MenuCommand(Texts.clear(), () -> this.setText(""));
    private String text = "";
    private int blink;

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void keyPress(int key) {
        // Key 8 is backspace; on empty text it does nothing.
        if (key == 8) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
        } else if (key >= 32 && key != 127 && this.text.length() < MAX && (!this.numeric || Character.isDigit((char) key))) {
            this.text += (char) key;
        }
    }

    /** Opens the text input over the screen; what is typed there becomes this box's text. */
    public void openKeyboard() {
        GameCanvas.inputDialog.show("Chat", () -> this.setText(GameCanvas.inputDialog.textField.getText()), () -> { }, 0);
        // The dialog's field is filled after show, so it opens holding the current text.
        GameCanvas.inputDialog.textField.setText(this.text);
    }

    public void update() {
        ++this.blink;
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0x3A4A7A);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        // While focused, the caret shows for 10 updates and hides for 10: blink 0 to 9 shows, 10
        // to 19 hides.
        String shown = this.focused && this.blink / 10 % 2 == 0 ? this.text + "|" : this.text;
        GameFont.normal.drawString(g, shown, this.x + 3, this.y + 2, 0);
    }
}
