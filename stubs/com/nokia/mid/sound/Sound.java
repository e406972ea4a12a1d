/*
 * Stand-in for the handset's Nokia sound device, with only what SoundPlayer calls. It reads the
 * WAV's format and length and reports the sound as playing (state 0) from play until that length
 * has passed or stop is called. There is no audio device here, so nothing is heard.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Sound {

    private long lengthMs;
    private long playingUntil = 0L;

    /**
     * type 5 is WAV, the only type the game uses.
     */
    public Sound(byte[] data, int type) {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            lengthMs = (long) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
        } catch (Exception e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public void play(int loop) {
        playingUntil = System.currentTimeMillis() + lengthMs;
    }

    public void stop() {
        playingUntil = 0L;
    }

    public int getState() {
        return System.currentTimeMillis() < playingUntil ? 0 : 1;
    }
}
