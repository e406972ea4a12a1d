/*
 * Checks the results screen, first by walking the girl to the end of the quest, then by calling
 * drawEndGame directly for several medal counts. The @Before puts the canvas on the game screen
 * with hasContinue clear, so its frame resets to a fresh game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/**
 * The results screen: reached by finishing the quest, drawn by GameRenderer.drawEndGame.
 */
public class ResultsTest {

    @Before
    public void newGame() {
        Emulator.start();
        GameState.nextScreen = 2;
        GameState.hasContinue = false;
        Emulator.paint();
    }

    @Test
    public void finishedQuestOpensResultsThatPageAndLeave() {
        // Set to 1 to show that ending the game puts it back to 0; a tag-1 thing remains through
        // position 5, and the step to 6 leaves none.
        GameRenderer.endPageIndex = 1;
        Emulator.keys(54, 54, 54, 54, 54);
        assertEquals(2, GameState.nextScreen);
        Emulator.keys(54);
        assertEquals(3, GameState.nextScreen);
        assertEquals(0, GameRenderer.endPageIndex);
        // Ids from 118 up are result lines; a fresh game has no medals and so two pages, and -7 on
        // the last page wraps to the first.
        assertEquals("6 7 118 119 120 121 122 123", Emulator.paint().text());
        Emulator.keys(-7);
        assertEquals("6 7 146 147 148 149 150", Emulator.paint().text());
        Emulator.keys(-7);
        assertEquals(0, GameRenderer.endPageIndex);
        Emulator.keys(-6);
        assertEquals(1, GameState.nextScreen);
        assertFalse(GameState.hasContinue);
    }

    /**
     * Each case: medals A, B, C and D, the page count, and every page's lines in order as
     * scoreValues indices, with #n for a number drawn.
     */
    @Test
    public void resultLinesForEachSection() {
        Object[][] cases = {
            {0, 0, 0, 0, 2, "0 1 2 3 4 5 28 29 30 31 32"},
            {3, 2, 2, 5, 2, "0 1 2 3 4 5 7 8 9 #3 6 25 26 27"},
            {0, 4, 0, 0, 3, "0 1 2 3 4 5 10 11 12 13 #4 6 25 26 27"},
            {0, 0, 5, 0, 3, "0 1 2 3 4 5 14 15 16 17 #5 6 25 26 27"},
            {0, 0, 0, 6, 3, "0 1 2 3 4 5 18 19 20 21 22 23 24 #6 6 25 26 27"},
            {3, 4, 5, 6, 5, "0 1 2 3 4 5 7 8 9 #3 6 10 11 12 13 #4 6 14 15 16 17 #5 6 18 19 20 21 22 23 24 #6 6 25 26 27"},
        };
        for (Object[] c : cases) {
            GameState.medalsA = (Integer) c[0];
            GameState.medalsB = (Integer) c[1];
            GameState.medalsC = (Integer) c[2];
            GameState.medalsD = (Integer) c[3];
            StringBuilder lines = new StringBuilder();
            GameRenderer.endPageIndex = 0;
            // The first page is drawn before endPageCount is read; only line ids, less 118, and
            // drawn numbers are kept.
            do {
                Emulator.Recorder g = new Emulator.Recorder();
                GameRenderer.drawEndGame(g);
                for (String id : g.text().split(" ")) {
                    if (id.startsWith("#") || Integer.parseInt(id) >= 118) {
                        lines.append(lines.length() == 0 ? "" : " ").append(id.startsWith("#") ? id : "" + (Integer.parseInt(id) - 118));
                    }
                }
            } while (++GameRenderer.endPageIndex < GameRenderer.endPageCount);
            assertEquals(c[4], (int) GameRenderer.endPageCount);
            assertEquals(c[5], lines.toString());
        }
    }
}
