/*
 * Drives the title and the main menu on the Emulator's shared canvas; text() lists the glyph ids
 * and strings drawn, so rows and pages are checked as id lists. The @Before puts the canvas back
 * on the menu list, cursor on row 1, without Continue, since other tests leave the static state
 * changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

/**
 * The title, the main menu and its sub-screens, through GameState's paint and keys.
 */
public class MenuTest {

    @Before
    public void toMenu() {
        Emulator.start();
        GameState.nextScreen = 1;
        GameState.hasContinue = false;
        GameRenderer.state = 0;
        GameRenderer.menuCursor = 1;
    }

    @Test
    public void titleShowsBothLogosRestoresSoundAndOpensMenu() {
        // The title's second op is an 80x40 image, a 128x96 image fills the 128x128 clip, and the
        // first glyph is spriteIds[14].
        String first = Emulator.title.ops.get(1);
        assertTrue(first, first.startsWith("image 80x40 "));
        assertTrue(Emulator.title.ops.contains("image 128x96 0,0 128x128"));
        assertTrue(Emulator.title.text().startsWith(GameRenderer.spriteIds[14] + " "));
        assertNotNull(GameState.bitmapFont);
        // The Emulator stored sound as off before the title ran, so the title loaded that setting.
        assertFalse(Emulator.soundAfterTitle);
    }

    @Test
    public void cursorStaysOnTheRowsShown() {
        // Without Continue the rows are glyphs 1 to 5, and the cursor stops at row 1 going up and
        // at row 5 going down.
        assertEquals("1 2 3 4 5", Emulator.paint().text());
        Emulator.keys(50, -1);
        assertEquals(1, GameRenderer.menuCursor);
        Emulator.keys(56, 56, 56, 56, -2);
        assertEquals(5, GameRenderer.menuCursor);
        GameState.hasContinue = true;
        // With Continue, row 0 is drawn and the cursor can reach it and stop there.
        Emulator.keys(50, 50, 50, 50, 50, 50);
        assertEquals(0, GameRenderer.menuCursor);
        Emulator.Recorder g = Emulator.paint();
        assertEquals("0 1 2 3 4 5", g.text());
        assertTrue(g.ops.contains("image 74x16 -10,15 50x16"));
    }

    @Test
    public void eachRowOpensItsScreen() {
        // Each row holds a cursor, a key and the expected state; rows 2 and 5 both open state 1,
        // and -6, -5 and key 5 all select.
        int[][] chosen = {{2, -6, 1}, {3, -5, 2}, {4, 53, 3}, {5, -6, 1}};
        for (int[] row : chosen) {
            GameRenderer.state = 0;
            GameRenderer.menuCursor = (byte) row[0];
            Emulator.keys(row[1]);
            assertEquals(row[2], GameRenderer.state);
            assertEquals(row[0], GameRenderer.selectedItem);
        }
        // The left soft key takes a sub-screen back to the list, state 0.
        Emulator.keys(-6);
        assertEquals(0, GameRenderer.state);
        GameRenderer.menuCursor = 1;
        Emulator.keys(53);
        assertEquals(2, GameState.nextScreen);
    }

    @Test
    public void optionsToggleSoundAndStoreIt() {
        GameRenderer.menuCursor = 2;
        // The first 5 opens options and the second turns sound off; loading the settings back
        // shows the choice was stored.
        Emulator.keys(53, 53);
        assertFalse(SoundPlayer.isSoundEnabled());
        assertTrue(Emulator.paint().text().endsWith(" " + GameRenderer.spriteIds[16]));
        SoundPlayer.setSoundEnabled(true);
        ResourceLoader.loadSettings();
        assertFalse(SoundPlayer.isSoundEnabled());
        Emulator.keys(-5);
        assertTrue(Emulator.paint().text().endsWith(" " + GameRenderer.spriteIds[15]));
        SoundPlayer.setSoundEnabled(false);
        ResourceLoader.loadSettings();
        assertTrue(SoundPlayer.isSoundEnabled());
    }

    @Test
    public void levelListPagesWrapAndStopAtTheLastEntry() {
        GameRenderer.pageIndex = 9;
        GameRenderer.menuCursor = 3;
        // Opening the list puts pageIndex back to 0 whatever it was.
        Emulator.keys(-5);
        assertEquals(0, GameRenderer.pageIndex);
        Emulator.Recorder g = Emulator.paint();
        // questionIds[1] is centred on x 64, half the 128-pixel screen, at y 40.
        assertTrue(g.ops.contains("glyph " + GameRenderer.questionIds[1] + " " + (64 - GameRenderer.font.charWidths[GameRenderer.questionIds[1]] / 2) + ",40"));
        assertTrue(g.ops.contains("glyph " + GameRenderer.questionIds[2] + " 1,55"));
        // Sixteen page turns reach page 16, whose eight glyphs end with questionIds[100]; one more
        // turn wraps to page 0.
        for (int page = 1; page < 17; ++page) {
            Emulator.keys(-7);
        }
        assertEquals(16, GameRenderer.pageIndex);
        String[] last = Emulator.paint().text().split(" ");
        assertEquals(3 + 5, last.length);
        assertEquals("" + GameRenderer.questionIds[100], last[last.length - 1]);
        Emulator.keys(-7);
        assertEquals(0, GameRenderer.pageIndex);
    }

    @Test
    public void itemsScreenDrawsFiveLinesOnBoxes() {
        GameRenderer.menuCursor = 4;
        Emulator.keys(-5);
        Emulator.Recorder g = Emulator.paint();
        assertTrue(g.text().endsWith(" 9 10 11 12 13"));
        for (int line = 9; line <= 13; ++line) {
            int at = 0;
            while (!g.ops.get(at).startsWith("glyph " + GameRenderer.spriteIds[line] + " ")) {
                ++at;
            }
            // Each of the five lines' glyphs comes right after a black fill.
            assertTrue(g.ops.get(at - 1).startsWith("fill 0 "));
        }
    }

    @Test
    public void idleTimerKeepsTheBacklightLit() {
        DeviceControl.lightLevel = 0;
        // 16000 ms idle is under the 17000 ms limit and 17001 ms is over it; the tick sets the
        // light to 100.
        GameState.lastActivityMs = System.currentTimeMillis() - 16000L;
        Emulator.paint();
        assertEquals(0, DeviceControl.lightLevel);
        GameState.lastActivityMs = System.currentTimeMillis() - 17001L;
        Emulator.paint();
        assertEquals(100, DeviceControl.lightLevel);
        DeviceControl.lightLevel = 0;
        SoundPlayer.stopCurrent();
        Emulator.paint();
        assertEquals(100, DeviceControl.lightLevel);
    }

    @Test
    public void anchorsShiftByWidthAndHeight() {
        // Anchors are Graphics constants: for width 41, 17 (HCENTER|TOP) shifts by -20 because 41
        // / 2 rounds down, 40 (RIGHT|BOTTOM) by -41 and 20 (LEFT|TOP) by 0; for height 12, 6
        // (VCENTER|LEFT) gives -6, 36 (BOTTOM|LEFT) -12 and 17 0.
        assertEquals(-20, ResourceLoader.offsetX(41, 17));
        assertEquals(-41, ResourceLoader.offsetX(41, 40));
        assertEquals(0, ResourceLoader.offsetX(41, 20));
        assertEquals(-6, ResourceLoader.offsetY(12, 6));
        assertEquals(-12, ResourceLoader.offsetY(12, 36));
        assertEquals(0, ResourceLoader.offsetY(12, 17));
    }
}
