import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's text as glyph images. name.fnt holds the glyph count, lineHeight and each glyph's
 * width (shorts). Each variant is one image name + variant + ".png" with the glyphs stacked in a
 * column, glyph i at y = i * lineHeight. Variant 1 is drawn on the black menus, variant 0 on the
 * white in-game panels.
 */
public final class BitmapFont {

    public short[] charWidths;
    public int lineHeight;
    private Image glyphs;

    public BitmapFont(String name, int variant) {
        try {
            DataInputStream in = new DataInputStream(Midlet.midlet.getClass().getResourceAsStream("/" + name + ".fnt"));
            charWidths = new short[in.readShort()];
            lineHeight = in.readShort();
            for (int i = 0; i < charWidths.length; ++i) {
                charWidths[i] = in.readShort();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        glyphs = ResourceLoader.loadImage("/" + name + variant + ".png");
    }

    /**
     * Clips to the glyph's box, shifted by the anchor like the other sprites, and draws it there.
     */
    public final void drawChar(int glyph, Graphics g, int x, int y, int anchor) {
        GameState.drawSprite(g, glyphs, new int[]{0, glyph * lineHeight, charWidths[glyph], lineHeight}, x, y, anchor);
    }
}
