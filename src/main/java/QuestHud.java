/*
 * Draws a game overlay on a J2ME Graphics context: a sliding item bar along the bottom of the
 * view, a four-gauge stat bar at the top, a text-only quest panel, and short pickup icons. All
 * state is static and shared. The inventory is two parallel byte arrays that are grown and shrunk
 * by copying. loadQuestThings must fill the reward table before triggerQuestThings can grant
 * anything, and addItem both extends the inventory and queues an icon that drawMessageIcons shows
 * for about a second. The draw methods are meant to run once per frame, because each call moves
 * its slide animation by 3 pixels.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuestHud {
    
    public static int    width   = 16 << 3;
    /**
     * 16 << 3 is 128, so barX is 64, the horizontal centre used for pickup icons and the count
     * glyph.
     */
    public static int    barX    = width / 2;
    public static int    barY    = 64;
    public static int    height  = 128;
    /**
     * Vertical offset added to the item bar and quest panel positions, so both follow the scrolled
     * view.
     */
    public static int    scrollY = 0;
    
    // Inventory
    public static Image  spriteSheet;
    /**
     * itemIds and itemCounts share indices and have no initializer here, so both must be assigned
     * before addItem, removeItem or drawItemBar runs.
     */
    public static byte[] itemIds;
    public static byte[] itemCounts;
    /**
     * Index into both inventory arrays for the item shown in the bar.
     */
    public static byte   selectedIndex = 0;
    /**
     * Visible height of the item bar in pixels, kept between 0 (hidden) and 16 (fully shown).
     */
    public static byte   barSlide      = 16;
    /**
     * Font glyph ids: item counts index this array directly, so counts must stay within 0..26, and
     * the quest panel reads entries 17..25.
     */
    public static final int[] glyphIds = new int[27];
    
    // item messages
    public static boolean messageActive    = false;
    /**
     * Zero means the icon timer has not started yet.
     */
    public static long    messageStartTime = 0;
    /**
     * Each byte indexes spriteRects.
     */
    public static byte[]  messageIcons     = new byte[0];
    
    // Stat bar
    public static Image iconSheet;
    /**
     * Height of the stat bar slide. It is not clamped, so it can reach 19 when opening and -2 when
     * closing.
     */
    public static byte  statBarSlide = 16;
    
    /**
     * Flat table of 4-byte records: tag, position, itemId, count.
     */
    public static byte[] questThings = new byte[0];

    
    /**
     * Rectangles as {x, y, w, h} in spriteSheet. Entries 0..13 are 16x16 cells, 14 is empty, and
     * the last one is 7x16 and is drawn at the right end of the item bar.
     */
    public static final int[][] spriteRects = {
            {0,  0,  16, 16,},
            {16, 0,  16, 16,},
            {32, 0,  16, 16,},
            {48, 0,  16, 16,},
            {64, 0,  16, 16,},
            
            {0,  16, 16, 16,},
            {16, 16, 16, 16,},
            {32, 16, 16, 16,},
            {48, 16, 16, 16,},
            {64, 16, 16, 16,},
            
            {0,  32, 16, 16,},
            {16, 32, 16, 16,},
            {32, 32, 16, 16,},
            {48, 32, 16, 16,},
            
            { 0,  0,  0,  0,},
            {64, 32, 7,  16,} 
            
    };
    
    /**
     * Rows of iconSheet: entries 0..3 are the gauge fills drawn scaled, and entries 4..7 are the
     * icons drawn behind them.
     */
    public static final int[][] statRects = {
            {16 * 0, 16 * 0, 16, 16},
            {16 * 1, 16 * 0, 16, 16},
            {16 * 2, 16 * 0, 16, 16},
            {16 * 3, 16 * 0, 16, 16},
            
            {16 * 0, 16 * 1, 16, 16},
            {16 * 1, 16 * 1, 16, 16},
            {16 * 2, 16 * 1, 16, 16},
            {16 * 3, 16 * 1, 16, 16}
    };
    
    
    /**
     * Centres the icons on barX, 8 px above barY. With 3 icons, startX = 64 - 24 = 40, so the
     * icons sit at 40, 56 and 72.
     */
    public static final void drawMessageIcons(Graphics g) {
        
        if (messageActive) {
            // The timer starts at the first drawn frame, not at addItem, so the full second is
            // always visible.
            if (messageStartTime == 0) messageStartTime = System.currentTimeMillis();
            
            int startX = barX - (messageIcons.length * 8);
            
            for (int i = 0; i < messageIcons.length; i++) {
                GameState.drawSprite(g,
                        spriteSheet, spriteRects[messageIcons[i]], startX + (i * 16), barY - 8, Graphics.LEFT | Graphics.TOP);
            }
            
            // After more than 1000 ms, every queued icon is dropped together.
            if (messageStartTime < System.currentTimeMillis() - 1000) {
                messageActive = false;
                messageStartTime = 0;
                messageIcons = new byte[0];
            }
        }
    }
    
    /**
     * Grants each record whose tag matches GameState.activeTag and whose position equals x. The
     * tag is then zeroed so that record does not fire again. The table length must be a multiple
     * of 4, or reading i+1..i+3 runs past the end.
     */
    public static final void triggerQuestThings(int x) {
        for (int i = 0; i < questThings.length; i += 4)
            if (questThings[i] == GameState.activeTag
                    && questThings[i + 1] == x) {
                QuestHud.addItem(questThings[i + 2], questThings[i + 3]);
                questThings[i] = 0;
            }
    }
    
    
    
    /**
     * Removes only the first slot holding itemId, and does nothing if no slot matches. At least
     * one item must remain, because activeItem is then read from itemIds[0].
     */
    public static final void removeItem(byte itemId) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == itemId) {
                // Remove itemId.
                byte[] tmp = new byte[itemIds.length - 1];
                // Copies the elements before and after i. For ids {4,7,9}, removing 7 at i=1
                // leaves {4,9}.
                System.arraycopy(itemIds, 0, tmp, 0, i);
                System.arraycopy(itemIds, i + 1, tmp, i, itemIds.length - i - 1);
                itemIds = tmp;

                // Remove item count.
                tmp = new byte[itemCounts.length - 1];
                System.arraycopy(itemCounts, 0, tmp, 0, i);
                System.arraycopy(itemCounts, i + 1, tmp, i, itemCounts.length - i - 1);
                itemCounts = tmp;
                
                // Selection resets to the first slot, because the old index may now be out of
                // range.
                selectedIndex = 0;
                GameState.activeItem = itemIds[selectedIndex];
                break;
            }
        }
    }
    
    /**
     * Always appends. Duplicate ids get separate slots rather than a merged count.
     */
    public static final void addItem(byte itemId, byte itemCount) {
        
        byte[] tmp = new byte[itemIds.length + 1];
        System.arraycopy(itemIds, 0, tmp, 0, itemIds.length);
        itemIds = tmp;
        itemIds[itemIds.length - 1] = itemId;

        tmp = new byte[itemCounts.length + 1];
        System.arraycopy(itemCounts, 0, tmp, 0, itemCounts.length);
        itemCounts = tmp;
        itemCounts[itemCounts.length - 1] = itemCount;
        
        // Queue the item's icon for drawMessageIcons.
        tmp = new byte[messageIcons.length + 1];
        System.arraycopy(messageIcons, 0, tmp, 0, messageIcons.length);
        messageIcons = tmp;
        messageIcons[messageIcons.length - 1] = itemId;
        
        messageActive = true;
    }
    
    public static final void drawItemBar(final Graphics g) {
        
        if (GameState.showItemBar) {
            // Opening from 0 steps through 3, 6, 9, 12, 15, 18, and the next line clamps 18 down
            // to 16.
            if (barSlide < 16) barSlide += 3;
            if (barSlide > 16) barSlide = 16;
        }
        else {
            if (barSlide > 0) barSlide -= 3;
            if (barSlide < 0) barSlide = 0;
        }
        
        if (barSlide > 0) {
            g.setColor(0xFFFFFF);
            // The clipped strip ends at the bottom edge, so the bar appears to rise from below as
            // barSlide grows.
            g.setClip(0, height + scrollY - barSlide, width, barSlide);
            g.fillRect(0, height + scrollY - barSlide, width, barSlide);
            g.setColor(0x000000);
            // Separator just right of the 16 px item icon, at x = 18.
            g.drawLine(16 + 2, height + scrollY - barSlide, 16 + 2, height + scrollY + barSlide);

            if (itemIds.length > 0)
                GameState.drawSprite(g,
                        spriteSheet, spriteRects[itemIds[selectedIndex]], 0, height + scrollY - barSlide, Graphics.LEFT | Graphics.TOP);

            g.setClip(0, height + scrollY - barSlide, width, barSlide);
            // The top 5 px band of the right-hand indicator is darkened when the first item is
            // selected.
            if (selectedIndex == 0) g.setColor(0xC49F7B);
            else g.setColor(0xF2E8DE);
            g.fillRect(width - spriteRects[spriteRects.length - 1][2], height + scrollY - barSlide, width - spriteRects[spriteRects.length - 1][2], 5);
            // The bottom band, 11 px lower, is darkened when the last item is selected.
            if (selectedIndex == itemIds.length - 1) g.setColor(0xC49F7B);
            else g.setColor(0xF2E8DE);
            g.fillRect(width - spriteRects[spriteRects.length - 1][2], height + scrollY + 11 - barSlide, width - spriteRects[spriteRects.length - 1][2], 5);
            GameState.drawSprite(g,
                    spriteSheet, spriteRects[spriteRects.length - 1], width - spriteRects[spriteRects.length - 1][2], height + scrollY - barSlide, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, height + scrollY - barSlide, width, barSlide);
            g.setColor(0x000000);
            // When fully shown, the count glyph is centred at x = 80 and pushed down by barSlide /
            // 4 = 4 px.
            if (itemIds.length > 0)
                GameState.bitmapFont.drawChar(
                        glyphIds[itemCounts[selectedIndex]], g, barX + 16, (height + scrollY - barSlide + (barSlide / 4)), Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    /**
     * Covers the whole view. Page two shows glyphs 17..20, otherwise glyphs 21..25 are shown, one
     * every 15 px.
     */
    public static final void drawQuestPanel(Graphics g) {
        
        if (GameState.showQuestPanel) {
            g.setClip(0, scrollY, width, height);
            g.setColor(0xFFFFFF);
            g.fillRect(0, scrollY, width, height);
            int firstGlyph = GameState.panelPageTwo ? 17 : 21;
            int length = GameState.panelPageTwo ? 4 : 5;
            g.setColor(0x000000);
            for (int i = 0; i < length; i++)
                GameState.bitmapFont.drawChar(glyphIds[i + firstGlyph], g, 10, scrollY + 10 + i * 15, Graphics.LEFT + Graphics.TOP);
        }
    }
    
    
    public static final void drawStatBar(Graphics g) {
        
        byte level = GameState.statLevel;
        
        // Slide menu
        if (GameState.showStatBar) { if (statBarSlide < 17) statBarSlide += 3; }
        else { if (statBarSlide > 0) statBarSlide -= 3; }
        
        // Render
        if (statBarSlide > 0) {
            
            // Bg offset.
            int bgOffset = 20;
            
            g.setClip(0, 0, width, height);
            g.setColor(0x6C6C6C);
            g.fillRect(0, 0, width, statBarSlide);
            // (128 - 20 - 16) / 3 = 30, so the four slots start at x = 10, 40, 70 and 100.
            int spacing = (width - bgOffset - 16) / 3;
            
            // Stat icons
            for(int i = 0; i < 4; i++) {
                // Drawn at statBarSlide - 17, so the icons slide down from above the top edge.
                GameState.drawSprite(g, iconSheet,
                        statRects[i + 4], 10 + (i * spacing), statBarSlide - 17, Graphics.LEFT + Graphics.TOP);
                
                // Stat bars
                int statLength = (16 * GameState.statValues[(GameState.playerIndex * GameState.statsPerPlayer) + i])/((i == 0 ? GameState.maxHealth(GameState.playerIndex) : i == 1 ? GameState.maxMana(GameState.playerIndex) : i == 2 ? GameState.maxEnergy(GameState.playerIndex) : GameState.maxExtra()));
                if(i == 3) statLength = (16 * GameState.extraStat)/(GameState.maxExtra());
                GameState.drawSpriteScaled(g,
                        iconSheet, statRects[i], 10 + (i * spacing), statBarSlide - 17, statLength, Graphics.LEFT + Graphics.TOP);
                // A stat below 20 gets a warning colour: red for health below -10, amber
                // otherwise.
                if((GameState.statValues[(GameState.playerIndex * GameState.statsPerPlayer) + i] < 20 && i != 3) || (i == 3 && GameState.extraStat < 20)) {
                    if(i == 0 && GameState.statValues[(GameState.playerIndex * GameState.statsPerPlayer) + i] < -10) g.setColor(0xF72E06);
                    else g.setColor(0xF7BB06);
                    // The overlay fills the slot only when statLevel is in 5..9, 15..19, 25..29,
                    // 35..39 or 45..49.
                    if  ((level >= 5 && level < 10) || (level >= 15 && level < 20)
                      || (level >= 25 && level < 30) || (level >= 35 && level < 40) || (level >= 45 && level < 50)) {
                        g.setClip(10 + (i * spacing), statBarSlide - 17, 16, 16);
                        g.fillRect(10 + (i * spacing), statBarSlide - 17, 16, 16);
                    }
                }
            }
        }
    }

    /**
     * Replaces any previous table with the bundled resource.
     */
    public static final void loadQuestThings() throws IOException {
        System.out.println("load_quest_things");
        InputStream is = Midlet.midlet.getClass().getResourceAsStream("/questthings.dat");
        
        DataInputStream stream = new DataInputStream(is);
        
        // The leading unsigned short counts bytes, not records.
        int byteCount = stream.readUnsignedShort();
        questThings = new byte[byteCount];
        
        for (int i = 0; i < byteCount; i++) questThings[i] = stream.readByte();
        stream.close();
    }
}
