/*
 * Loads six short sound resources once at construction and plays them by index, one at a time,
 * while sound is enabled.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public final class SoundManager {
    public MainMIDlet midlet;
    public Sound[] sounds;
    /**
     * soundFiles, soundSizes and sounds share one index; each file is read into a buffer of its
     * listed size, here 8 bytes.
     */
    public String[] soundFiles = new String[]{"/sfx/miss.snd", "/sfx/scored.snd", "/sfx/hit.snd", "/sfx/extra.snd", "/sfx/throw.snd", "/sfx/gameover.snd"};
    public int[] soundSizes = new int[]{8, 8, 8, 8, 8, 8};
    public int soundCount = 6;

    public final void loadAll() {
        for(int i = 0; i < this.soundCount; ++i) {
            this.loadSound(i);
        }

    }

    public final void loadSound(int index) {
        try {
            // A missing resource gives a null stream, so the read throws and the catch below
            // handles it.
            InputStream stream = this.getClass().getResourceAsStream(this.soundFiles[index]);
            byte[] data = new byte[this.soundSizes[index]];
            stream.read(data);
            stream.close();
            this.sounds[index] = new Sound(data, 1);
        } catch (Exception e) {
            // a sound that fails to load stays unset
            if (this.sounds[index] != null) {
                this.sounds[index] = null;
            }
        }

    }

    public SoundManager(MainMIDlet midlet) {
        this.midlet = midlet;
        this.sounds = new Sound[this.soundCount];
        this.loadAll();
    }

    public final void stopAll() {
        for(int i = 0; i < this.soundCount; ++i) {
            if (this.sounds[i] != null) {
                this.sounds[i].stop();
            }
        }

    }

    /**
     * Stopping everything first means a new sound cuts off the previous one; an index outside 0..5
     * throws.
     */
    public final void play(int index) {
        if (this.midlet.isSfxAvail) {
            this.stopAll();
            if (this.sounds[index] != null) {
                this.sounds[index].play(1);
            }
        }
    }
}
