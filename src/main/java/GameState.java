import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and the state its screens share. The frame thread repaints about 20 times a
 * second; paint draws the screen nextScreen names and keys go to that screen.
 */
public final class GameState extends Canvas implements Runnable {

    /**
     * 0 title, 1 main menu and its sub-screens, 2 game, 3 results.
     */
    public static int nextScreen = 0;
    /**
     * Stamped by every key. The menu ticks the idle timer when it is more than 17000 ms old.
     */
    public static long lastActivityMs = 0L;
    /**
     * Set by the first game frame, so the main menu offers Continue.
     */
    public static boolean hasContinue = false;
    public static Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static BitmapFont bitmapFont;
    public static IdleTimer idleTimer = new IdleTimer();
    /**
     * Sheets by the image index of girl.rtb's records.
     */
    public static Image[] images;

    public static int medalsA = 0;
    public static int medalsB = 0;
    public static int medalsC = 0;
    public static int medalsD = 0;

    /**
     * Quest things of this tag fire; the game is over when none of them is left.
     */
    public static int activeTag = 1;
    public static byte activeItem = 0;
    public static boolean showItemBar = true;
    public static boolean showStatBar = true;
    public static boolean showQuestPanel = false;
    public static boolean panelPageTwo = false;

    /**
     * Counts frames 0..49; the stat bar blinks its warnings by it.
     */
    public static byte statLevel = 0;
    public static int playerIndex = 0;
    public static int statsPerPlayer = 4;
    public static int[] statValues = new int[GameState.statsPerPlayer];
    public static int extraStat = 0;

    /**
     * The girl's position in steps of STEP pixels across the view, and her animation in girl.rtb.
     */
    public static int position = 0;
    public static int girlFrame = 0;
    private static final int STEP = 16;
    private static final int GIRL_Y = 80;
    private static final int[] VIEW = new int[]{0, 0, GameRenderer.screenWidth, GameRenderer.screenHeight};

    private static SoundPlayer pickupSound;

    /**
     * Loads what the game screen draws and plays, once, before the first title frame.
     */
    public GameState() {
        ResourceLoader.loadSprites();
        GameState.images = new Image[]{ResourceLoader.loadSpriteSheet("girl", 1000, 0, 768)};
        QuestHud.spriteSheet = ResourceLoader.loadImage("/items.png");
        QuestHud.iconSheet = ResourceLoader.loadImage("/stats.png");
        GameRenderer.menuImage = ResourceLoader.loadImage("/menu.png");
        GameState.pickupSound = new SoundPlayer("/pickup.wav", 4044);
    }

    public void run() {
        while (true) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        switch (GameState.nextScreen) {
            case 0: {
                GameRenderer.drawSplash(g);
                break;
            }
            case 1: {
                GameRenderer.drawScreen(g);
                break;
            }
            case 2: {
                GameState.drawGame(g);
                break;
            }
            case 3: {
                GameRenderer.drawEndGame(g);
                break;
            }
        }
    }

    protected void keyPressed(int key) {
        GameState.lastActivityMs = System.currentTimeMillis();
        switch (GameState.nextScreen) {
            case 1: {
                GameRenderer.onKeyPressed(key);
                break;
            }
            case 2: {
                GameState.onGameKey(key);
                break;
            }
            case 3: {
                // -7 turns the results page, back to the first after the last; -6 leaves.
                if (key == -7 && ++GameRenderer.endPageIndex >= GameRenderer.endPageCount) {
                    GameRenderer.endPageIndex = 0;
                }
                if (key == -6) {
                    GameState.hasContinue = false;
                    GameState.nextScreen = 1;
                }
                break;
            }
        }
    }

    /**
     * The first frame after New game starts a fresh game; Continue finds hasContinue set and
     * resumes.
     */
    private static final void drawGame(Graphics g) {
        if (!GameState.hasContinue) {
            GameState.reset();
            GameState.hasContinue = true;
        }
        g.setClip(0, 0, GameRenderer.screenWidth, GameRenderer.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameRenderer.screenWidth, GameRenderer.screenHeight);
        ResourceLoader.drawFrame(g, GameState.girlFrame, GameState.position * GameState.STEP, GameState.GIRL_Y, 0, GameState.VIEW);
        QuestHud.drawStatBar(g);
        QuestHud.drawItemBar(g);
        QuestHud.drawMessageIcons(g);
        QuestHud.drawQuestPanel(g);
        if (++GameState.statLevel == 50) {
            GameState.statLevel = 0;
        }
    }

    private static final void onGameKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM4:
            case -3: {
                GameState.step(-1);
                break;
            }
            case Canvas.KEY_NUM6:
            case -4: {
                GameState.step(1);
                break;
            }
            case Canvas.KEY_NUM2:
            case -1: {
                GameState.select(QuestHud.selectedIndex - 1);
                break;
            }
            case Canvas.KEY_NUM8:
            case -2: {
                GameState.select(QuestHud.selectedIndex + 1);
                break;
            }
            case Canvas.KEY_NUM5:
            case -5: {
                // removeItem reads itemIds[0] afterwards, so the last item held is kept.
                if (QuestHud.itemIds.length > 1) {
                    QuestHud.removeItem(QuestHud.itemIds[QuestHud.selectedIndex]);
                }
                break;
            }
            case Canvas.KEY_STAR: {
                GameState.showItemBar = !GameState.showItemBar;
                break;
            }
            case Canvas.KEY_POUND: {
                GameState.showStatBar = !GameState.showStatBar;
                break;
            }
            case -7: {
                // Hidden, page one, page two, hidden.
                if (!GameState.showQuestPanel) {
                    GameState.showQuestPanel = true;
                    GameState.panelPageTwo = false;
                } else if (!GameState.panelPageTwo) {
                    GameState.panelPageTwo = true;
                } else {
                    GameState.showQuestPanel = false;
                }
                break;
            }
            case -6: {
                GameState.nextScreen = 1;
                break;
            }
        }
    }

    /**
     * Moves the girl one position within the view, steps her frame, grants the quest things
     * there and ends the game when no record of the active tag is left.
     */
    private static final void step(int direction) {
        int next = GameState.position + direction;
        if (next < 0 || next >= GameRenderer.screenWidth / GameState.STEP) {
            return;
        }
        GameState.position = next;
        // animationEnds stays 0 past the last animation, so that is where the walk starts over.
        if (GameState.girlFrame + 1 < ResourceLoader.animationEnds.length && ResourceLoader.animationEnds[GameState.girlFrame + 1] > 0) {
            ++GameState.girlFrame;
        } else {
            GameState.girlFrame = 0;
        }
        int held = QuestHud.itemIds.length;
        QuestHud.triggerQuestThings(next);
        if (QuestHud.itemIds.length > held) {
            GameState.pickupSound.playIfEnabled();
        }
        for (int i = 0; i < QuestHud.questThings.length; i += 4) {
            if (QuestHud.questThings[i] == GameState.activeTag) {
                return;
            }
        }
        GameRenderer.endPageIndex = 0;
        GameState.nextScreen = 3;
    }

    private static final void select(int index) {
        if (index >= 0 && index < QuestHud.itemIds.length) {
            QuestHud.selectedIndex = (byte) index;
            GameState.activeItem = QuestHud.itemIds[index];
        }
    }

    /**
     * Fills the glyph-id tables from lng.ids, shorts in the order spriteIds, questionIds,
     * scoreValues, glyphIds.
     */
    public static final void loadFontData() {
        try {
            DataInputStream in = new DataInputStream(Midlet.midlet.getClass().getResourceAsStream("/lng.ids"));
            GameState.readIds(in, GameRenderer.spriteIds);
            GameState.readIds(in, GameRenderer.questionIds);
            GameState.readIds(in, GameRenderer.scoreValues);
            GameState.readIds(in, QuestHud.glyphIds);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final void readIds(DataInputStream in, int[] ids) throws IOException {
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = in.readShort();
        }
    }

    /**
     * The state of a new game.
     */
    public static final void reset() {
        QuestHud.itemIds = new byte[0];
        QuestHud.itemCounts = new byte[0];
        QuestHud.selectedIndex = 0;
        GameState.activeItem = 0;
        try {
            QuestHud.loadQuestThings();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int first = GameState.playerIndex * GameState.statsPerPlayer;
        GameState.statValues[first] = GameState.maxHealth(GameState.playerIndex);
        GameState.statValues[first + 1] = GameState.maxMana(GameState.playerIndex);
        GameState.statValues[first + 2] = GameState.maxEnergy(GameState.playerIndex);
        GameState.statValues[first + 3] = GameState.maxExtra();
        GameState.extraStat = GameState.maxExtra();
        GameState.medalsA = 0;
        GameState.medalsB = 0;
        GameState.medalsC = 0;
        GameState.medalsD = 0;
        GameState.activeTag = 1;
        GameState.position = 0;
        GameState.girlFrame = 0;
        GameState.showItemBar = true;
        GameState.showStatBar = true;
        GameState.showQuestPanel = false;
        GameState.panelPageTwo = false;
    }

    /**
     * Main-menu item 5 opens the options screen under its own title.
     */
    public static final void openOptions() {
        GameRenderer.state = 1;
    }

    /**
     * Clips to the rect's box at (x, y), shifted by the anchor, and draws the image so that the
     * rect {x, y, w, h} fills that box. The clip is left so.
     */
    public static final void drawSprite(Graphics g, Image image, int[] rect, int x, int y, int anchor) {
        GameState.drawSpriteScaled(g, image, rect, x, y, rect[2], anchor);
    }

    /**
     * The same with the box cut to the first length pixels of its width.
     */
    public static final void drawSpriteScaled(Graphics g, Image image, int[] rect, int x, int y, int length, int anchor) {
        x += ResourceLoader.offsetX(rect[2], anchor);
        y += ResourceLoader.offsetY(rect[3], anchor);
        g.setClip(x, y, length, rect[3]);
        g.drawImage(image, x - rect[0], y - rect[1], Graphics.LEFT | Graphics.TOP);
    }

    public static final int maxHealth(int player) {
        return 100;
    }

    public static final int maxMana(int player) {
        return 60;
    }

    public static final int maxEnergy(int player) {
        return 80;
    }

    public static final int maxExtra() {
        return 40;
    }
}
