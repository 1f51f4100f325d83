/*
 * Wraps one shared BitmapFont in text styles of a colour and a scale. load reads the font, records
 * which characters from space up to 0x2FFF it has glyphs for, and builds the named styles; before
 * that, drawString draws nothing and height and width fall back to 15 px and 7 px a character.
 * Every draw and measure first sets the shared font's scale, so one style's size does not carry
 * into the next. wrap uses the width measure to break text between words for the dialog and the
 * chat bubbles.
 */
package game;

import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import javax.microedition.lcdui.Graphics;

import tuat.FontFix;

/**
 * A text style over the game's BitmapFont (gameres/default.fnt): a colour and a size. Anchors:
 * 0 left, 1 right, 2 and 3 centered on x; y is the top of the text.
 */
public final class GameFont {
    public static GameFont normal, textFont, barFont, titleFont, infoFont, labelFont, plainFont, teamFont, large, small;
    static BitmapFont font;
    /** The characters the font has. */
    static String chars = "";
    private final int color;
    private final float scale;

    GameFont(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    /** Makes the styles; needs the graphics context. */
    static void load() {
        // True flips the glyphs for the y-down camera.
        font = new BitmapFont(Gdx.files.internal("gameres/default.fnt"), true);
        StringBuilder have = new StringBuilder();
        // Tries every character from space up to 0x2FFF; rkName uses this list through
        // FontFix.fix.
        for (char c = 32; c < 0x3000; c++) {
            if (font.getData().getGlyph(c) != null) {
                have.append(c);
            }
        }
        chars = have.toString();
        normal = new GameFont(0x1B2A4A, 1f);
        textFont = new GameFont(0x1B2A4A, 1f);
        barFont = new GameFont(0xFFFFFF, 1f);
        titleFont = new GameFont(0x8A1C00, 1.2f);
        infoFont = new GameFont(0x000000, 1f);
        labelFont = new GameFont(0x1A237E, 1f);
        plainFont = new GameFont(0x0D47A1, 1f);
        teamFont = new GameFont(0xB71C1C, 1f);
        large = new GameFont(0x8A1C00, 1.3f);
        small = new GameFont(0x303030, 0.8f);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (font == null || text == null) {
            return;
        }
        // The font is shared, so its scale and colour are set on every call.
        font.getData().setScale(this.scale);
        font.setColor((this.color >> 16 & 255) / 255f, (this.color >> 8 & 255) / 255f, (this.color & 255) / 255f, 1f);
        // The font draws straight to the batch, so the Graphics translation is added by hand.
        float left = x + g.getTranslateX();
        if (anchor == 1) {
            // Anchor 1 ends the text at x; anchors 2 and 3 center it: 60 px of text at x 180
            // starts at 150.
            left -= new GlyphLayout(font, text).width;
        } else if (anchor == 2 || anchor == 3) {
            left -= new GlyphLayout(font, text).width / 2;
        }
        tuat.GdxBatch.begin(g.batch());
        font.draw(g.batch(), text, left, y + g.getTranslateY());
    }

    /** Draws a player's name, each character the font lacks put in the case the font has. */
    public void rkName(Graphics g, String text, int x, int y, int anchor) {
        this.drawString(g, FontFix.fix(chars, text), x, y, anchor);
    }

    public int getHeight() {
        // Abs keeps the height positive whatever sign the font's line height has.
        return font == null ? 15 : Math.round(Math.abs(font.getData().lineHeight) * this.scale);
    }

    private int width(String text) {
        if (font == null) {
            return text.length() * 7;
        }
        font.getData().setScale(this.scale);
        return Math.round(new GlyphLayout(font, text).width);
    }

    /** Splits text into lines no wider than width, breaking between words. */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            String next = line.length() == 0 ? words[i] : line + " " + words[i];
            // A word is never split: a single word wider than width still gets its own line.
            if (line.length() > 0 && this.width(next) > width) {
                lines.addElement(line);
                line = words[i];
            } else {
                line = next;
            }
        }
        // The last line is always added, so empty text gives one empty line.
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
