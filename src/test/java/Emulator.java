import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sets MicroEmulator up the way org.microemu.app.Headless does (record stores in memory), makes
 * the game's Midlet and canvas without their frame thread, and plays the title through paint,
 * a second a frame, with the sound setting stored as off.
 */
final class Emulator {

    static GameState canvas;
    static Recorder title = new Recorder();
    static boolean soundAfterTitle;

    static synchronized GameState start() {
        if (canvas == null) {
            sun.awt.image.PNGImageDecoder.setCheckCRC(false);
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system"});
            new Midlet();
            canvas = new GameState();
            SoundPlayer.setSoundEnabled(false);
            ResourceLoader.saveSettings();
            SoundPlayer.setSoundEnabled(true);
            while (GameState.nextScreen == 0) {
                canvas.paint(title);
                if (GameRenderer.splashStartMs != 0L) {
                    GameRenderer.splashStartMs -= 1000L;
                }
            }
            soundAfterTitle = SoundPlayer.isSoundEnabled();
            SoundPlayer.setSoundEnabled(true);
        }
        return canvas;
    }

    static void keys(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    static Recorder paint() {
        Recorder g = new Recorder();
        canvas.paint(g);
        return g;
    }

    /**
     * A Graphics that writes down what is drawn: the font's glyphs by id, other images by size,
     * fills by colour, and strings.
     */
    static final class Recorder extends Graphics {

        final List<String> ops = new ArrayList<String>();
        int clipX, clipY, clipW, clipH, color;

        public void setClip(int x, int y, int w, int h) {
            clipX = x;
            clipY = y;
            clipW = w;
            clipH = h;
        }

        public int getClipWidth() {
            return clipW;
        }

        public void setColor(int rgb) {
            color = rgb & 0xFFFFFF;
        }

        public void fillRect(int x, int y, int w, int h) {
            ops.add("fill " + Integer.toHexString(color) + " " + x + "," + y + " " + w + "x" + h);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            BitmapFont f = GameRenderer.font;
            if (f != null && img.getHeight() == f.lineHeight * f.charWidths.length) {
                ops.add("glyph " + (clipY - y) / f.lineHeight + " " + clipX + "," + clipY);
            } else {
                ops.add("image " + img.getWidth() + "x" + img.getHeight() + " " + clipX + "," + clipY + " " + clipW + "x" + clipH);
            }
        }

        public void drawString(String s, int x, int y, int anchor) {
            ops.add("string #" + s + " " + x + "," + y);
        }

        /**
         * The glyph ids and strings drawn, in order, separated by spaces.
         */
        String text() {
            StringBuilder b = new StringBuilder();
            for (String op : ops) {
                if (op.startsWith("glyph ") || op.startsWith("string ")) {
                    b.append(b.length() == 0 ? "" : " ").append(op.split(" ")[1]);
                }
            }
            return b.toString();
        }
    }
}
