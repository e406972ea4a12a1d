/*
 * Draws the startup logos, the four menu screens and the end-of-game results onto a fixed-size
 * canvas, and turns key presses into menu state changes. drawSplash runs first, once per frame. It
 * shows one logo for 3000 ms and then the game logo for another 3000 ms, creating the bitmap font
 * and loading settings along the way, and finally sets GameState.nextScreen to 1. drawScreen then
 * clears the canvas and dispatches on state, which onKeyPressed changes together with menuCursor,
 * selectedItem and pageIndex. Text is drawn by font.drawChar with ids taken from spriteIds,
 * questionIds or scoreValues, so font must exist before any screen after the first logo is drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders title screen, main menu, options, and level selection.
 */
public final class GameRenderer {

    /**
     * Every clear and clip in this class covers 0..screenWidth by 0..screenHeight. imageX, half of
     * the default width, is the horizontal centre used for the logos and for centred text.
     */
    public static int screenHeight = 128;
    public static int screenWidth = 128;

    public static int imageX = 64;
    public static Image menuImage;
    public static Image logoImage;
    public static Image gameImage;

    public static int state = 0;
    /**
     * Text ids handed to font.drawChar. 0–5 are the main-menu entries, which selectedItem reuses
     * as screen titles. 6 and 7 are the bottom-left and bottom-right labels, and 8 is the sound
     * label, with 15 or 16 as its enabled or disabled value. 9–13 belong to the items screen, and
     * 14 is the prompt under the game logo.
     */
    public static int[] spriteIds = new int[17];
    /**
     * Main-menu row under the cursor, 0–5; row 0 is reachable only while GameState.hasContinue is
     * true. selectedItem copies it when an entry is chosen.
     */
    public static byte menuCursor = 0;
    public static byte selectedItem = 0;
    public static final int[] cursorRect = new int[]{24, 0, 50, 16};

    /**
     * drawLevelMenu lists questionIds six per page, so the 17 pages of pageCount cover 102 slots.
     * The last page (index 16) shows ids 96–100 and leaves its sixth row empty.
     */
    public static byte questionCount = 101;
    public static int[] questionIds = new int[GameRenderer.questionCount];
    public static byte pageIndex = 0;
    public static byte pageCount = 17;
    /**
     * Start of the current splash phase in ms. 0 means not yet started, and drawSplash resets it
     * to 0 to time the second phase.
     */
    public static long splashStartMs = 0L;
    public static boolean showingLogo = true;
    public static boolean gameLogoShown = false;
    /**
     * Page of the end-game list currently shown; endPageCount is recomputed by every drawEndGame
     * call.
     */
    public static byte endPageIndex = 0;
    public static byte endPageCount = 1;
    /**
     * drawEndGame reads indices 0–32 of this array.
     */
    public static int[] scoreValues = new int[33];
    public static BitmapFont font;

    /**
     * Guards the one-time setup in drawSplash.
     */
    private static boolean gameSetUp = false;

    public static final void drawSplash(Graphics g) {
        // This check runs before the logo load below, so the font is created on the call after the
        // logo image is loaded. The logo branch never touches font, but the game-logo branch does.
        if (logoImage != null && font == null) {
            GameState.loadFontData();
            font = new BitmapFont("lng", 1);
            System.out.println("loaded font");
        }
        // A null logo with showingLogo false is the normal state after the first phase, so nothing
        // is reloaded then.
        if (logoImage == null && showingLogo) {
            logoImage = ResourceLoader.loadImage("/LogoFirm.png");
        }
        if (splashStartMs == 0L) {
            splashStartMs = System.currentTimeMillis();
        }
        // Each phase lasts just over 3000 ms. The first expiry switches to the game logo, drops
        // the first logo image and restarts the timer. The second expiry sets GameState.nextScreen
        // to 1, and keeps setting it on every later call.
        if (System.currentTimeMillis() - splashStartMs > 3000L) {
            if (showingLogo) {
                showingLogo = false;
                splashStartMs = 0L;
                logoImage = null;
                if (gameImage == null) {
                    gameImage = ResourceLoader.loadImage("/LogoGame.png");
                }
                // Reads the saved sound flag, which also stops any playing sound through
                // SoundPlayer.setSoundEnabled.
                ResourceLoader.loadSettings();
            } else {
                GameState.nextScreen = 1;
            }
        }
        if (showingLogo) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, imageX, 0, 17);
        } else {
            // Runs exactly once, on the second game-logo frame, because gameLogoShown is only set
            // true after the first one. It switches to the system font, builds font variant 0 and
            // resets GameState.
            if (gameLogoShown && !gameSetUp) {
                gameSetUp = true;
                g.setFont(GameState.systemFont);
                GameState.bitmapFont = new BitmapFont("lng", 0);
                GameState.reset();
            }
            gameLogoShown = true;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(gameImage, imageX, 0, 17);
            // Black box behind glyph 14, 20 px above the bottom edge with the same anchor as the
            // logo, then the glyph itself on top.
            GameRenderer.drawSpriteBackground(g, spriteIds[14], 0, imageX, screenHeight - 20, 17);
            font.drawChar(spriteIds[14], g, imageX, screenHeight - 20, 17);
        }
    }

    /**
     * Draws one menu frame. State 0–3 selects the main, options, level-list or items screen, and
     * any other value leaves only the background and game logo.
     */
    public static final void drawScreen(Graphics g) {
        // More than 17000 ms since the last recorded activity ticks GameState.idleTimer once and
        // restarts the count. SoundPlayer.stopCurrent and the sound toggle set lastActivityMs to
        // 0, so the next frame ticks at once.
        if (System.currentTimeMillis() - GameState.lastActivityMs > 17000L) {
            GameState.idleTimer.tick();
            GameState.lastActivityMs = System.currentTimeMillis();
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(gameImage, imageX, 0, 17);
        switch (state) {
            case 0: {
                drawMainMenu(g);
                break;
            }
            case 1: {
                drawOptionsMenu(g);
                break;
            }
            case 2: {
                drawLevelMenu(g);
                break;
            }
            case 3: {
                drawItemsMenu(g);
                break;
            }
        }
    }

    private static final void drawMainMenu(Graphics g) {
        int itemCount = 5;
        // Without a continue entry, row 0 is hidden, and a cursor left on it moves to row 1.
        if (GameState.hasContinue) {
            ++itemCount;
        } else if (menuCursor == 0) {
            menuCursor = 1;
        }
        // Integer maths: 6 items give startY 29 (74 - 45), and 5 give 37 (74 - 75/2). Row i always
        // sits at startY + 15*i, so with 5 items rows 1–5 span y 52–112. The cursor at startY +
        // menuCursor*15 - 6 lines up with the same row.
        int startY = 74 - 15 * itemCount / 2;
        GameState.drawSprite(g, GameRenderer.menuImage, GameRenderer.cursorRect, -10, startY + menuCursor * 15 - 6, 6);
        // Starting at 6 - itemCount skips row 0 exactly when there is no continue entry.
        for (int i = 6 - itemCount; i < 6; ++i) {
            g.setClip(0, 0, screenWidth, screenHeight);
            font.drawChar(spriteIds[i], g, imageX - 25, startY + 15 * i, 36);
        }
    }

    /**
     * Fills a box of the given colour behind glyph spriteIndex, padded 3 px left and right and 2
     * px top and bottom. offsetX and offsetY turn the anchor into a top-left corner. Example: a
     * glyph 30 wide, centred on x 64, starts at 49, so the box is 36 wide from x 46. Glyphs of
     * width 0 get no box.
     */
    public static final void drawSpriteBackground(Graphics g, int spriteIndex, int color, int x, int y, int anchor) {
        if (font.charWidths[spriteIndex] == 0) {
            return;
        }
        int bgX = x + ResourceLoader.offsetX(font.charWidths[spriteIndex], anchor);
        int bgY = y + ResourceLoader.offsetY(font.lineHeight, anchor);
        g.setColor(color);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(bgX - 3, bgY - 2, font.charWidths[spriteIndex] + 6, font.lineHeight + 4);
    }

    /**
     * The title is spriteIds[selectedItem], the main-menu entry that opened this screen. The sound
     * label sits left of centre, and its current value, read from SoundPlayer each frame, sits
     * right of centre.
     */
    private static final void drawOptionsMenu(Graphics g) {
        font.drawChar(spriteIds[selectedItem], g, imageX - 25, 4, 20);
        font.drawChar(spriteIds[6], g, 4, screenHeight - 4, 36);
        GameRenderer.drawSpriteBackground(g, spriteIds[8], 0, imageX - 35, screenHeight / 2 - 3, 20);
        font.drawChar(spriteIds[8], g, imageX - 35, screenHeight / 2 - 3, 20);
        if (SoundPlayer.isSoundEnabled()) {
            GameRenderer.drawSpriteBackground(g, spriteIds[15], 0, imageX + 15, screenHeight / 2 - 3, 20);
            font.drawChar(spriteIds[15], g, imageX + 15, screenHeight / 2 - 3, 20);
        } else {
            GameRenderer.drawSpriteBackground(g, spriteIds[16], 0, imageX + 15, screenHeight / 2 - 3, 20);
            font.drawChar(spriteIds[16], g, imageX + 15, screenHeight / 2 - 3, 20);
        }
    }

    /**
     * Lists six questionIds per page starting at index 6*pageIndex, one row every 15 px from y 25.
     * Global indices 0, 1, 9, 15, 22 and 28 are drawn centred and the rest left-aligned at x 1;
     * rows past questionCount stay empty. Example: page 1 covers 6–11, and index 9 lands centred
     * in row 3 at y 70.
     */
    private static final void drawLevelMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(3684408);
        g.fillRect(0, 0, screenWidth, screenHeight);
        font.drawChar(spriteIds[selectedItem], g, imageX - 25, 4, 20);
        font.drawChar(spriteIds[6], g, 4, screenHeight - 4, 36);
        font.drawChar(spriteIds[7], g, screenWidth - 4, screenHeight - 4, 40);
        for (int i = 0; i < 6; ++i) {
            if (i + 6 * pageIndex == 0 || i + 6 * pageIndex == 1 || i + 6 * pageIndex == 9
                    || i + 6 * pageIndex == 15 || i + 6 * pageIndex == 22 || i + 6 * pageIndex == 28) {
                font.drawChar(questionIds[i + 6 * pageIndex], g, imageX, 25 + 15 * i, 17);
                continue;
            }
            if (i + 6 * pageIndex >= questionCount) continue;
            font.drawChar(questionIds[i + 6 * pageIndex], g, 1, 25 + 15 * i, 20);
        }
    }

    /**
     * Five labels centred on imageX at -30, -15, 0, +30 and +45 px from mid-height, each over its
     * own black box.
     */
    private static final void drawItemsMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(-1);
        font.drawChar(spriteIds[selectedItem], g, imageX - 25, 4, 20);
        font.drawChar(spriteIds[6], g, 4, screenHeight - 4, 36);
        GameRenderer.drawSpriteBackground(g, spriteIds[9], 0, imageX, screenHeight / 2 - 30, 33);
        font.drawChar(spriteIds[9], g, imageX, screenHeight / 2 - 30, 33);
        GameRenderer.drawSpriteBackground(g, spriteIds[10], 0, imageX, screenHeight / 2 - 15, 33);
        font.drawChar(spriteIds[10], g, imageX, screenHeight / 2 - 15, 33);
        GameRenderer.drawSpriteBackground(g, spriteIds[11], 0, imageX, screenHeight / 2, 33);
        font.drawChar(spriteIds[11], g, imageX, screenHeight / 2, 33);
        GameRenderer.drawSpriteBackground(g, spriteIds[12], 0, imageX, screenHeight / 2 + 30, 33);
        font.drawChar(spriteIds[12], g, imageX, screenHeight / 2 + 30, 33);
        GameRenderer.drawSpriteBackground(g, spriteIds[13], 0, imageX, screenHeight / 2 + 45, 33);
        font.drawChar(spriteIds[13], g, imageX, screenHeight / 2 + 45, 33);
    }

    /**
     * Builds the end-game list afresh on every call and draws its page endPageIndex. Most entries
     * are text ids, but a negative entry starts a three-entry row. Its absolute value is a label
     * id (100 means no label), the next entry is a number drawn with drawString, and the one after
     * is a glyph id placed after the number. A section appears only when its medal counter passes
     * its threshold: more than 2 for A, B and C, more than 5 for D.
     */
    public static final void drawEndGame(Graphics g) {
        byte resultSize;
        System.out.println("End game!");
        // Slot count starts with 6 opening glyphs. Add 5 for the A section, 7 each for B and C, 9
        // for D, then 3 closing slots when any section shows or 5 when none does. absorbedSlots
        // adds 2 per section for the slots its number line absorbs.
        byte slotsBeforeClosing = 6;
        byte absorbedSlots = 0;
        if (GameState.medalsA > 2) {
            slotsBeforeClosing = 11;
            absorbedSlots = 2;
        }
        if (GameState.medalsB > 2) {
            slotsBeforeClosing += 7;
            absorbedSlots += 2;
        }
        if (GameState.medalsC > 2) {
            slotsBeforeClosing += 7;
            absorbedSlots += 2;
        }
        if (GameState.medalsD > 5) {
            slotsBeforeClosing += 9;
            absorbedSlots += 2;
        }
        if (GameState.medalsA > 2 || GameState.medalsB > 2 || GameState.medalsC > 2 || GameState.medalsD > 5) {
            resultSize = (byte)(slotsBeforeClosing + 3);
        } else {
            resultSize = (byte)(slotsBeforeClosing + 5);
        }
        // Example with only A shown: 11 + 3 = 14 entries, 2 absorbed, 12 rows, so endPageCount is
        // 2. Page 1 then holds scoreValues 7 and 8, the row built from -scoreValues[9], medalsA
        // and scoreValues[6], then scoreValues 25–27. With no section there are 11 entries, 0
        // absorbed, 11 rows and 2 pages.
        int[] results = new int[resultSize];
        int fullPages = (resultSize - absorbedSlots) / 6;
        // Rounds the row count up to whole pages of six.
        endPageCount = (resultSize - absorbedSlots > fullPages * 6) ? (byte)(fullPages + 1) : (byte)fullPages;
        byte resultIdx = 6;
        for (int i = 0; i < 6; ++i) {
            results[i] = scoreValues[i];
        }
        if (GameState.medalsA > 2) {
            results[6] = scoreValues[7];
            results[7] = scoreValues[8];
            // Negated so that this row is drawn as label, medal count, then scoreValues[6].
            results[8] = scoreValues[9] * -1;
            results[9] = GameState.medalsA;
            results[10] = scoreValues[6];
            resultIdx = 11;
        }
        if (GameState.medalsB > 2) {
            results[resultIdx] = scoreValues[10];
            results[resultIdx + 1] = scoreValues[11];
            results[resultIdx + 2] = scoreValues[12];
            results[resultIdx + 3] = scoreValues[13];
            // -100 starts a number row with no label, because an absolute value of 100 is never
            // drawn as a glyph.
            results[resultIdx + 4] = -100;
            results[resultIdx + 5] = GameState.medalsB;
            resultIdx += 6;
            results[resultIdx] = scoreValues[6];
            ++resultIdx;
        }
        if (GameState.medalsC > 2) {
            results[resultIdx] = scoreValues[14];
            results[resultIdx + 1] = scoreValues[15];
            results[resultIdx + 2] = scoreValues[16];
            results[resultIdx + 3] = scoreValues[17];
            results[resultIdx + 4] = -100;
            results[resultIdx + 5] = GameState.medalsC;
            resultIdx += 6;
            results[resultIdx] = scoreValues[6];
            ++resultIdx;
        }
        if (GameState.medalsD > 5) {
            results[resultIdx] = scoreValues[18];
            results[resultIdx + 1] = scoreValues[19];
            results[resultIdx + 2] = scoreValues[20];
            results[resultIdx + 3] = scoreValues[21];
            results[resultIdx + 4] = scoreValues[22];
            results[resultIdx + 5] = scoreValues[23];
            results[resultIdx + 6] = scoreValues[24] * -1;
            results[resultIdx + 7] = GameState.medalsD;
            resultIdx += 8;
            results[resultIdx] = scoreValues[6];
            ++resultIdx;
        }
        if (GameState.medalsA > 2 || GameState.medalsB > 2 || GameState.medalsC > 2 || GameState.medalsD > 5) {
            results[resultIdx] = scoreValues[25];
            results[resultIdx + 1] = scoreValues[26];
            results[resultIdx + 2] = scoreValues[27];
        } else {
            results[resultIdx] = scoreValues[28];
            results[resultIdx + 1] = scoreValues[29];
            results[resultIdx + 2] = scoreValues[30];
            results[resultIdx + 3] = scoreValues[31];
            results[resultIdx + 4] = scoreValues[32];
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(3684408);
        g.fillRect(0, 0, screenWidth, screenHeight);
        font.drawChar(spriteIds[6], g, 4, screenHeight - 4, 36);
        if (endPageCount > 1) {
            font.drawChar(spriteIds[7], g, screenWidth - 4, screenHeight - 4, 40);
        }
        // Each row on an earlier page that began with a negative entry used two extra entries, and
        // empties collects that shift to find this page's first row. It tests the original signs,
        // since the sign flips below come later and results is rebuilt on every call.
        int empties = 0;
        for (int i = 0; i < 6 * endPageIndex; ++i) {
            if (results[i + empties] >= 0) continue;
            empties += 2;
        }
        for (int i = 0; i < 6; ++i) {
            // Only the first two rows of page 0 are centred.
            if (i + 6 * endPageIndex == 0 || i + 6 * endPageIndex == 1) {
                font.drawChar(results[i + empties + 6 * endPageIndex], g, imageX, 10 + 15 * i, 17);
                continue;
            }
            // Rows past the end of the list stay blank.
            if (i + empties + 6 * endPageIndex >= resultSize) continue;
            if (results[i + empties + 6 * endPageIndex] < 0) {
                results[i + empties + 6 * endPageIndex] = results[i + empties + 6 * endPageIndex] * -1;
                short charWidth = 0;
                // A label glyph goes at x 1, and its width pushes the number right. Example: a
                // label 40 wide puts the number at x 46, clipped to 20 px, and the trailing glyph
                // at x 66. With no label the number starts at x 6 and the glyph at x 26.
                if (results[i + empties + 6 * endPageIndex] != 100) {
                    font.drawChar(results[i + empties + 6 * endPageIndex], g, 1, 10 + 15 * i, 20);
                    charWidth = font.charWidths[results[i + empties + 6 * endPageIndex]];
                }
                ++empties;
                // Each ++empties steps to the next entry of the same row, so this row uses three
                // entries while i advances once.
                g.setClip(1 + charWidth + 5, 5 + 15 * i, 20, 15);
                g.setColor(-1);
                g.drawString("" + results[i + empties + 6 * endPageIndex], 1 + charWidth + 5, 5 + 15 * i, 20);
                ++empties;
                font.drawChar(results[i + empties + 6 * endPageIndex], g, 1 + charWidth + 25, 10 + 15 * i, 20);
                continue;
            }
            font.drawChar(results[i + empties + 6 * endPageIndex], g, 1, 10 + 15 * i, 20);
        }
    }

    /**
     * Handles joypad and keypad input for menus and level selection.
     */
    public static final void onKeyPressed(int key) {
        // Keys -6, -5 and 5 all confirm a main-menu choice. -6 also returns to the main menu from
        // the other three screens; -5 and 5 instead toggle sound on the options screen and do
        // nothing on the level and items screens. -7 pages the level list, and 2/-1 and 8/-2 move
        // the main-menu cursor.
        switch (key) {
            case -6: {
                switch (state) {
                    case 0: {
                        // The cursor row becomes selectedItem, which the next screen uses as its
                        // title id.
                        selectedItem = menuCursor;
                        switch (selectedItem) {
                            case 0: {
                                GameState.nextScreen = 2;
                                break;
                            }
                            case 1: {
                                // Row 1 clears GameState.hasContinue before requesting screen 2;
                                // row 0 keeps it.
                                GameState.hasContinue = false;
                                GameState.nextScreen = 2;
                                break;
                            }
                            case 2: {
                                state = 1;
                                break;
                            }
                            case 3: {
                                // The level list always opens on its first page.
                                pageIndex = 0;
                                state = 2;
                                break;
                            }
                            case 4: {
                                state = 3;
                                break;
                            }
                            case 5: {
                                GameState.openOptions();
                                break;
                            }
                        }
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: {
                        state = 0;
                        break;
                    }
                }
                break;
            }
            case -5: 
            case Canvas.KEY_NUM5: {
                switch (state) {
                    case 0: {
                        selectedItem = menuCursor;
                        switch (selectedItem) {
                            case 0: {
                                GameState.nextScreen = 2;
                                break;
                            }
                            case 1: {
                                GameState.hasContinue = false;
                                GameState.nextScreen = 2;
                                break;
                            }
                            case 2: {
                                state = 1;
                                break;
                            }
                            case 3: {
                                pageIndex = 0;
                                state = 2;
                                break;
                            }
                            case 4: {
                                state = 3;
                                break;
                            }
                            case 5: {
                                GameState.openOptions();
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        SoundPlayer.toggleSound();
                        // Zeroing lastActivityMs makes the next drawScreen tick the idle timer
                        // immediately; saveSettings then writes the new flag.
                        GameState.lastActivityMs = 0L;
                        ResourceLoader.saveSettings();
                        break;
                    }
                }
                break;
            }
            case -7: {
                // ++pageIndex runs only on the level screen, because && skips it otherwise; page
                // 16 wraps to 0.
                if (state == 2 && ++pageIndex == pageCount) {
                    pageIndex = 0;
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM2: 
            case -1: {
                switch (state) {
                    case 0: {
                        --menuCursor;
                        // The lower bound is 0 with a continue entry and 1 without, matching the
                        // rows drawMainMenu shows.
                        if (GameState.hasContinue && menuCursor < 0) {
                            menuCursor = 0;
                        }
                        if (!GameState.hasContinue && menuCursor < 1) {
                            menuCursor = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case Canvas.KEY_NUM8: 
            case -2: {
                switch (state) {
                    case 0: {
                        // The upper bound is row 5 in both layouts.
                        if (++menuCursor <= 5) break;
                        menuCursor = 5;
                        break;
                    }
                }
                break;
            }
        }
    }
}
