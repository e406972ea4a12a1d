/*
 * Loads the sprite animation table, images, palette-swapped sprite sheets and raw resource bytes,
 * and keeps the sound flag in a record store. loadSprites fills three parallel arrays from
 * /girl.rtb that drawFrame later reads, so it must run before any drawFrame call. loadSpriteSheet
 * reads a PNG and a palette file, copies the palette into the PNG bytes with injectPalette, and
 * decodes the result. offsetX and offsetY convert an anchor into a top-left shift for
 * GameRenderer, and loadSettings and saveSettings share a one-record store named "Sound".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Loads sprites, images, and animation frames from JAR resources,
 * and stores the sound setting.
 */
public final class ResourceLoader {

    /**
     * animationEnds holds the index of each animation's last record. frameOffsets holds two shorts
     * per record, the piece's source position inside its image. frameData holds five bytes per
     * record: image index, x and y offset from the draw point, width and height.
     */
    public static int[] animationEnds;
    public static int[] frameOffsets;
    public static byte[] frameData;
    private static final Random random = new Random(System.currentTimeMillis());

    public static final void loadSprites() {
        System.out.println("R_Init Started!");
        try {
            InputStream in = Midlet.midlet.getClass().getResourceAsStream("/girl.rtb");
            DataInputStream resStream = new DataInputStream(in);
            // Each record is a short animation id, a byte image index, two shorts and four bytes.
            // Records must be grouped by id, each new id one more than the last.
            short count = resStream.readShort();
            System.out.println(count);
            ResourceLoader.animationEnds = new int[count];
            ResourceLoader.frameOffsets = new int[count * 2];
            ResourceLoader.frameData = new byte[count * 5];

            int animIdx = 0;
            ResourceLoader.animationEnds[0] = 0;
            for (int i = 0; i < count; ++i) {
                if (animIdx == resStream.readShort()) {
                    // animationEnds[a] ends holding the index of a's last record: ids 0,0,1,1,1
                    // give {1, 4}.
                    ResourceLoader.animationEnds[animIdx] = i;
                } else {
                    ResourceLoader.animationEnds[++animIdx] = i;
                }
                ResourceLoader.frameData[i * 5] = resStream.readByte();
                ResourceLoader.frameOffsets[i * 2] = resStream.readShort();
                ResourceLoader.frameOffsets[i * 2 + 1] = resStream.readShort();
                ResourceLoader.frameData[i * 5 + 1] = resStream.readByte();
                ResourceLoader.frameData[i * 5 + 2] = resStream.readByte();
                ResourceLoader.frameData[i * 5 + 3] = resStream.readByte();
                ResourceLoader.frameData[i * 5 + 4] = resStream.readByte();
            }
            resStream.close();
        } catch (Exception e) {
            // A read error leaves the arrays partly filled, with later records still zero.
            e.printStackTrace();
            System.out.println(e);
        }
    }

    public static final Image getFrameImage(int index) {
        return GameState.images[index];
    }

    /**
     * Draws every record of animation animIdx; -1 means none. Records run from the one after
     * animationEnds[animIdx - 1] up to animationEnds[animIdx], so with ends {1, 4} animation 1
     * draws records 2–4. Each piece is clipped to its own rectangle intersected with clip {x, y,
     * w, h}, and the image is shifted so its source position lands at the piece's corner.
     */
    public static final void drawFrame(Graphics g, int animIdx, int x, int y, int flipMode, int[] clip) {
        try {
            if (animIdx == -1) {
                return;
            }
            int startIdx = animIdx == 0 ? 0 : ResourceLoader.animationEnds[animIdx - 1] + 1;
            for (int i = startIdx; i <= ResourceLoader.animationEnds[animIdx]; ++i) {
                Image sprite = ResourceLoader.getFrameImage(ResourceLoader.frameData[i * 5]);
                int[] clipBox = new int[]{x + ResourceLoader.frameData[i * 5 + 1],
                    y + ResourceLoader.frameData[i * 5 + 2],
                    ResourceLoader.frameData[i * 5 + 3],
                    ResourceLoader.frameData[i * 5 + 4]};
                g.setClip(clipBox[0], clipBox[1], clipBox[2], clipBox[3]);
                g.clipRect(clip[0], clip[1], clip[2], clip[3]);
                if ((g.getClipWidth() | g.getClipWidth()) <= 0) {
                    continue;
                }
                g.drawImage(sprite, x + ResourceLoader.frameData[i * 5 + 1] - ResourceLoader.frameOffsets[i * 2],
                        y + ResourceLoader.frameData[i * 5 + 2] - ResourceLoader.frameOffsets[i * 2 + 1], 0);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Only the HCENTER or RIGHT bit shifts, and HCENTER wins when both are set: width 30 gives -15
     * centred and -30 right-aligned. offsetY follows the same pattern with VCENTER and BOTTOM.
     */
    public static final int offsetX(int width, int alignment) {
        if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
            return -(width >>> 1);
        }
        if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
            return -width;
        }
        return 0;
    }

    public static final int offsetY(int height, int alignment) {
        if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
            return -(height >>> 1);
        }
        if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
            return -height;
        }
        return 0;
    }

    /**
     * The range is inclusive: masking clears the sign bit, so the remainder is never negative, and
     * randomRange(3, 5) returns 3, 4 or 5. max must be at least min, since max = min - 1 divides
     * by zero.
     */
    public static final int randomRange(int min, int max) {
        return min + (ResourceLoader.random.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
    }

    /**
     * imgSize and paletteSize are the byte counts read from each file; the palette file is named
     * by its number with an .act suffix.
     */
    public static final Image loadSpriteSheet(String imgName, int imgSize, int paletteId, int paletteSize) {
        byte[] imgData = ResourceLoader.readResource("/" + imgName + ".png", imgSize);
        byte[] paletteData = ResourceLoader.readResource("/" + paletteId + ".act", paletteSize);
        ResourceLoader.injectPalette(imgData, paletteData);
        return Image.createImage(imgData, 0, imgData.length);
    }

    /**
     * Measures how far s has been read: available() before reset is the remainder and after reset
     * to the mark is the total. Their difference is skipped again, so s ends where it started. For
     * a ByteArrayInputStream the mark defaults to 0, giving the absolute offset; -1 signals an
     * IOException.
     */
    public static final int readPosition(InputStream s) {
        try {
            int a = s.available();
            s.reset();
            int b = s.available();
            int skipped = b - a;
            s.skip(skipped);
            return skipped;
        } catch (IOException ioe) {
            return -1;
        }
    }

    /**
     * Reads up to size bytes: a shorter resource leaves trailing zeros and a longer one is cut at
     * size. Once the buffer is full, read returns 0, which also ends the loop.
     */
    public static final byte[] readResource(String path, int size) {
        InputStream in = Midlet.midlet.getClass().getResourceAsStream(path);
        byte[] data = new byte[size];
        try {
            int n = 0;
            int r;
            while ((r = in.read(data, n, size - n)) > 0) {
                n += r;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Overwrites the data of the PLTE chunk with palette entries. The 8-byte signature is skipped
     * first.
     */
    public static final void injectPalette(byte[] image, byte[] palette) {
        ByteArrayInputStream bis = new ByteArrayInputStream(image);
        DataInputStream dis = new DataInputStream(bis);
        try {
            dis.skip(8L);
            int length = dis.readInt();
            int chunkType = dis.readInt();
            do {
                // Skips the data and 4-byte CRC of the chunk whose type was just read.
                dis.skip(length + 4);
                length = dis.readInt();
            } while ((chunkType = dis.readInt()) != 1347179589);
            // Copies as many three-byte entries as both the chunk and the palette hold, starting
            // at the chunk's data, whose offset readPosition reports. Example: a 48-byte chunk and
            // a 768-byte palette copy the first 16 entries. If no matching chunk exists, the read
            // past the end throws and the image stays unchanged.
            int count = Math.min(length / 3, palette.length / 3);
            System.arraycopy(palette, 0, image, ResourceLoader.readPosition(bis), count * 3);
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Returns null when the image cannot be loaded, and callers such as GameRenderer.drawSplash
     * then keep a null image.
     */
    public static final Image loadImage(String name) {
        Image im = null;
        try {
            im = Image.createImage(name);
            System.gc();
            System.out.println("loaded>" + name + " < > " + Runtime.getRuntime().freeMemory());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return im;
    }

    /**
     * Applies record 1 through SoundPlayer.setSoundEnabled, and a missing store leaves the current
     * flag. The store is closed on both the normal and the failing path.
     */
    public static final void loadSettings() {
        RecordStore settings = null;
        try {
            if (ResourceLoader.recordStoreExists("Sound")) {
                settings = RecordStore.openRecordStore("Sound", false);
                byte[] data = settings.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                SoundPlayer.setSoundEnabled(dis.readBoolean());
                settings.closeRecordStore();
            }
        } catch (Exception e) {
            try {
                if (settings != null) {
                    settings.closeRecordStore();
                }
            } catch (RecordStoreException recordStoreException) {
                // ignore
            }
            e.printStackTrace();
        }
    }

    /**
     * Deleting and recreating the store keeps it at a single record. In a new store the first
     * record id is 1, which is the one loadSettings reads.
     */
    public static final void saveSettings() {
        RecordStore settings = null;
        try {
            try {
                if (ResourceLoader.recordStoreExists("Sound")) {
                    RecordStore.deleteRecordStore("Sound");
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            settings = RecordStore.openRecordStore("Sound", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(SoundPlayer.isSoundEnabled());
            settings.addRecord(baos.toByteArray(), 0, baos.size());
            settings.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure to open without creating counts as absent.
     */
    public static final boolean recordStoreExists(String name) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
