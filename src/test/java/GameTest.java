/*
 * Plays the game screen on the Emulator's one shared canvas. The @Before picks New game on the
 * main menu and paints a frame, so drawGame runs reset. Each test then presses keys through
 * keyPressed and checks the static fields or the Recorder's drawn ops. All game state is static
 * and shared, so each test starts from that fresh frame. Palette injection, sound cooldown and
 * randomRange are checked by direct calls.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The game screen, through the main menu's New game and GameState's paint and keys.
 */
public class GameTest {

    @Before
    public void newGame() {
        Emulator.start();
        // Another test may leave sound off, and the first step test expects the pickup sound to
        // play.
        SoundPlayer.setSoundEnabled(true);
        GameState.nextScreen = 1;
        GameRenderer.state = 0;
        GameRenderer.menuCursor = 1;
        // Fire on row 1 is New game, and the paint after it finds hasContinue clear and resets the
        // game.
        Emulator.keys(-5);
        Emulator.paint();
    }

    @Test
    public void newGameThenContinueResumes() {
        assertTrue(GameState.hasContinue);
        // Key 6 walks to position 1, then the right soft key returns to the menu with the game
        // kept.
        Emulator.keys(54, -6);
        assertEquals(1, GameState.nextScreen);
        // Key 2 moves up to row 0, Continue, and key 5 picks it; the next frame finds hasContinue
        // set, so position 1 survives.
        Emulator.keys(50, 53);
        assertEquals(2, GameState.nextScreen);
        Emulator.paint();
        assertEquals(1, GameState.position);
        GameState.nextScreen = 1;
        GameRenderer.menuCursor = 1;
        // New game clears hasContinue, so its first frame resets position to 0.
        Emulator.keys(53);
        Emulator.paint();
        assertEquals(0, GameState.position);
    }

    @Test
    public void girlWalksThroughHerFramesWithinTheView() {
        // Three animations end at 2, 5 and 8 and the rest are 0, so step walks girlFrame 0, 1, 2
        // and back to 0.
        assertArrayEquals(new int[]{2, 5, 8, 0, 0, 0, 0, 0, 0}, ResourceLoader.animationEnds);
        int[] pixel = new int[1];
        GameState.images[0].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xF078AA, pixel[0] & 0xFFFFFF);
        // Key 4 and left both ask for position -1, which step refuses before touching girlFrame.
        Emulator.keys(52, -3);
        assertEquals(0, GameState.position);
        Emulator.keys(54);
        assertEquals(1, GameState.girlFrame);
        Emulator.Recorder g = Emulator.paint();
        assertEquals(3, g.ops.stream().filter(op -> op.startsWith("image 16x32 ")).count());
        assertTrue(g.ops.contains("image 16x32 17,100 6x12"));
        // Frame 1 goes to 2 because animationEnds[2] is 8, then back to 0 because animationEnds[3]
        // is 0.
        Emulator.keys(-4, 54);
        assertEquals(0, GameState.girlFrame);
        GameState.position = 7;
        // Position 8 is at or past screenWidth / STEP, so step returns and the girl stays at 7.
        Emulator.keys(54);
        assertEquals(7, GameState.position);
    }

    @Test
    public void paletteGoesIntoThePlteChunk() {
        byte[] png = ResourceLoader.readResource("/girl.png", 87);
        byte[] before = png.clone();
        byte[] palette = new byte[768];
        palette[0] = 1;
        palette[1] = 2;
        palette[2] = 3;
        // The 8-byte PNG signature and the 25-byte IHDR chunk put PLTE at 33, and its data, after
        // length and type, at 41.
        ResourceLoader.injectPalette(png, palette);
        assertArrayEquals(new byte[]{1, 2, 3}, java.util.Arrays.copyOfRange(png, 41, 44));
        // Restoring those three bytes gives back the original exactly, so nothing else, CRC
        // included, was written.
        System.arraycopy(before, 41, png, 41, 3);
        assertArrayEquals(before, png);
        // A 16-byte gAMA chunk at 33 pushes PLTE to 49 and its data to 57; the palette must land
        // there while the gamma data at 41 stays put.
        byte[] withGamma = new byte[before.length + 16];
        System.arraycopy(before, 0, withGamma, 0, 33);
        System.arraycopy(new byte[]{0, 0, 0, 4, 'g', 'A', 'M', 'A', 0, 0, -79, -113}, 0, withGamma, 33, 12);
        System.arraycopy(before, 33, withGamma, 49, before.length - 33);
        ResourceLoader.injectPalette(withGamma, palette);
        assertArrayEquals(new byte[]{0, 0, -79, -113}, java.util.Arrays.copyOfRange(withGamma, 41, 45));
        assertArrayEquals(new byte[]{1, 2, 3}, java.util.Arrays.copyOfRange(withGamma, 57, 60));
    }

    @Test
    public void questThingGrantsOnceForTheActiveTagWithSound() {
        // Two steps reach position 2, whose tag-1 quest thing grants item 0 with a count of 3.
        Emulator.keys(54, 54);
        assertArrayEquals(new byte[]{0}, QuestHud.itemIds);
        assertArrayEquals(new byte[]{3}, QuestHud.itemCounts);
        assertEquals(0, QuestHud.messageIcons[QuestHud.messageIcons.length - 1]);
        // keyPressed stamped the time before step played the pickup sound, so 0 here shows that
        // playing it reset the stamp.
        assertEquals(0L, GameState.lastActivityMs);
        Emulator.Recorder g = Emulator.paint();
        assertTrue(g.ops.contains("image 80x48 " + (48 + 8 * QuestHud.messageIcons.length) + ",56 16x16"));
        assertTrue(g.ops.contains("glyph " + QuestHud.glyphIds[3] + " 77,116"));
        // Back to 1, then on to 2 and 3: the thing at 2 does not grant again.
        Emulator.keys(52, 54, 54);
        assertEquals(1, QuestHud.itemIds.length);
        assertEquals(3, GameState.position);
        // With sound off, the grant at position 4 plays nothing, so the key's stamp stays.
        SoundPlayer.setSoundEnabled(false);
        Emulator.keys(54);
        assertEquals(2, QuestHud.itemIds.length);
        assertTrue(GameState.lastActivityMs > 0L);
    }

    @Test
    public void itemBarSelectsUsesAndSlides() {
        Emulator.keys(54, 54, 54, 54);
        // select refuses up from index 0 and down past index 1, which leaves index 1 and item id
        // 5.
        Emulator.keys(50, 56, 56, -2);
        assertEquals(1, QuestHud.selectedIndex);
        assertEquals(5, GameState.activeItem);
        String bottomBand = "fill c49f7b 121,123 121x5";
        assertTrue(Emulator.paint().ops.contains(bottomBand));
        // Key 5 uses the selected item, removing id 5 together with its count.
        Emulator.keys(53);
        assertArrayEquals(new byte[]{0}, QuestHud.itemIds);
        assertArrayEquals(new byte[]{3}, QuestHud.itemCounts);
        Emulator.keys(-5);
        assertEquals(1, QuestHud.itemIds.length);
        // Hiding the bar lets barSlide settle at 0 within six frames, and showing it again lets it
        // settle at 16.
        Emulator.keys(42);
        for (int frame = 0; frame < 6; ++frame) {
            Emulator.paint();
        }
        assertEquals(0, QuestHud.barSlide);
        Emulator.keys(42);
        for (int frame = 0; frame < 6; ++frame) {
            Emulator.paint();
        }
        assertEquals(16, QuestHud.barSlide);
    }

    @Test
    public void removeItemKeepsIdsAndCountsPaired() {
        QuestHud.itemIds = new byte[]{4, 7, 9, 7};
        QuestHud.itemCounts = new byte[]{1, 2, 3, 4};
        QuestHud.selectedIndex = 2;
        // Only the first 7, at index 1, goes, along with its count 2; the selection resets to 0,
        // whose id 4 becomes activeItem.
        QuestHud.removeItem((byte) 7);
        assertArrayEquals(new byte[]{4, 9, 7}, QuestHud.itemIds);
        assertArrayEquals(new byte[]{1, 3, 4}, QuestHud.itemCounts);
        assertEquals(0, QuestHud.selectedIndex);
        assertEquals(4, GameState.activeItem);
    }

    @Test
    public void statBarGaugesAndBlinkingWarning() {
        GameState.statValues[0] = 50;
        GameState.extraStat = 10;
        for (int frame = 0; frame < 7; ++frame) {
            Emulator.paint();
        }
        GameState.statLevel = 4;
        Emulator.Recorder g = Emulator.paint();
        // Each gauge is a 16-pixel cell cut to its share: 50 of maxHealth 100 gives 8 at x 10, and
        // 10 of maxExtra 40 gives 4 at x 100.
        assertTrue(g.ops.contains("image 64x32 10,2 8x16"));
        assertTrue(g.ops.contains("image 64x32 100,2 4x16"));
        // drawGame draws before bumping statLevel, so the low extra gauge's warning is off at 4,
        // on at 5 and 9, and off at 10.
        assertFalse(g.ops.contains("fill f7bb06 100,2 16x16"));
        g = Emulator.paint();
        assertTrue(g.ops.contains("fill f7bb06 100,2 16x16"));
        GameState.statLevel = 9;
        assertTrue(Emulator.paint().ops.contains("fill f7bb06 100,2 16x16"));
        assertFalse(Emulator.paint().ops.contains("fill f7bb06 100,2 16x16"));
        GameState.statValues[0] = -11;
        GameState.statLevel = 45;
        // Health below zero shows a warning of another colour over the health gauge.
        assertTrue(Emulator.paint().ops.contains("fill f72e06 10,2 16x16"));
        Emulator.keys(35);
        assertFalse(GameState.showStatBar);
    }

    @Test
    public void questPanelShowsPageOneThenTwoThenHides() {
        // The right soft key shows page one (glyphs 172 to 176), then page two (168 to 171), then
        // hides the panel.
        Emulator.keys(-7);
        assertEquals("172 173 174 175 176", Emulator.paint().text());
        Emulator.keys(-7);
        assertEquals("168 169 170 171", Emulator.paint().text());
        Emulator.keys(-7);
        assertFalse(GameState.showQuestPanel);
    }

    @Test
    public void soundsKeepCooldownAndPriority() throws InterruptedException {
        SoundPlayer blocking = new SoundPlayer("/pickup.wav", 4044, 1000, 1);
        SoundPlayer plain = new SoundPlayer("/pickup.wav", 4044, 1000, 0);
        SoundPlayer other = new SoundPlayer("/pickup.wav", 4044);
        for (SoundPlayer first : new SoundPlayer[]{blocking, plain}) {
            first.playIfEnabled();
            GameState.lastActivityMs = 1L;
            // Just after the first sound starts, other does not play, which shows as
            // lastActivityMs staying 1.
            other.playIfEnabled();
            assertEquals(1L, GameState.lastActivityMs);
            Thread.sleep(350L);
            // After 350 ms other plays, unless first is the one built with 1 as its last argument.
            other.playIfEnabled();
            assertEquals(first == blocking, GameState.lastActivityMs == 1L);
            SoundPlayer.stopCurrent();
        }
    }

    @Test
    public void randomRangeStaysWithinBothEnds() {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; ++i) {
            // Any value outside 3 to 5 would index out of seen, and seeing all three shows both
            // ends are included.
            seen[ResourceLoader.randomRange(3, 5) - 3] = true;
        }
        assertArrayEquals(new boolean[]{true, true, true}, seen);
    }
}
