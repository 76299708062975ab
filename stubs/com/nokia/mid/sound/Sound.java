// Stand-in for the phone maker's sound API (com.nokia.mid.sound.Sound), which no registry
// serves: it keeps the sound's data and whether it is playing, and makes no noise.
package com.nokia.mid.sound;

public class Sound {
    public final byte[] data;
    public final int type;
    public boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loops) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
