/*
 * Wraps one Nokia Sound per instance, loaded from a resource, and shares a global enabled flag and
 * the currently playing instance across all instances. play stops the current sound and starts its
 * own unless one of two gates holds. One gate is a 300 ms cooldown after any start; the other,
 * when the playing sound has priority 1, is that sound's own blockMs. Both gates apply only while
 * the current sound's getState() returns 0.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

/**
 * Plays sound effects with configurable priority and cooldown.
 */
public final class SoundPlayer {

    private Sound sound = null;
    private int priority;
    private int blockMs;
    private static boolean soundEnabled = true;
    private static SoundPlayer currentPlaying = null;
    public static int bufferSize = 10000;
    private static long blockedUntil = 0L;
    private static long cooldownUntil = 0L;
    private static int cooldownMs = 300;

    public static final boolean isSoundEnabled() {
        return SoundPlayer.soundEnabled;
    }

    public static final void setSoundEnabled(boolean enabled) {
        SoundPlayer.stopCurrent();
        SoundPlayer.soundEnabled = enabled;
    }

    public static final void toggleSound() {
        SoundPlayer.stopCurrent();
        SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
    }

    public SoundPlayer() {
    }

    public SoundPlayer(String resourcePath, int length) {
        this(resourcePath, length, 0, 0);
    }

    /**
     * The buffer is at least bufferSize and at least length + 2000 bytes. If loading fails, sound
     * stays null and playIfEnabled does nothing.
     */
    public SoundPlayer(String resourcePath, int length, int blockMs, int priority) {
        try {
            InputStream in = this.getClass().getResourceAsStream(resourcePath);
            int size = Math.max(bufferSize, length + 2000);
            byte[] data = new byte[size];
            int n = 0;
            int r;
            while ((r = in.read(data, n, size - n)) > 0) {
                n += r;
            }
            in.close();
            sound = new Sound(data, 5);
            sound.play(1);
            sound.stop();
            Thread.yield();
        } catch (Exception e) {
            System.out.println("Ne zagruzil!");
        }
        this.blockMs = blockMs;
        this.priority = priority;
    }

    /**
     * Zeroing lastActivityMs makes GameRenderer.drawScreen tick the idle timer on its next frame.
     */
    public static final void stopCurrent() {
        GameState.lastActivityMs = 0L;
        if (currentPlaying != null) {
            currentPlaying.stop();
            currentPlaying = null;
        }
    }

    public final void stop() {
        if (sound != null) {
            sound.stop();
        }
    }

    private final void play() {
        long now = System.currentTimeMillis();
        if (currentPlaying != null && currentPlaying.sound != null && currentPlaying.sound.getState() == 0) {
            if (now < cooldownUntil) {
                return;
            }
            // Example: a priority-1 sound with blockMs 800 cannot be replaced for 800 ms while it
            // plays, while a priority-0 sound is protected only for the 300 ms cooldown.
            if (now < blockedUntil && currentPlaying.priority == 1) {
                return;
            }
        }
        SoundPlayer.stopCurrent();
        try {
            sound.play(1);
            currentPlaying = this;
            long startedAt = System.currentTimeMillis();
            blockedUntil = startedAt + blockMs;
            cooldownUntil = startedAt + cooldownMs;
        } catch (Exception e) {
            // ignore play errors
        }
    }

    public final void playIfEnabled() {
        if (!soundEnabled) {
            return;
        }
        if (sound != null) {
            this.play();
        }
    }
}
