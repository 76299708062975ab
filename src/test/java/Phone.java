import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.fail;

// Starts the real MIDlet in MicroEmulator, headless, and presses its keys while its frame thread runs.
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static MainMIDlet start() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "MainMIDlet"});
        return (MainMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    // starts the MIDlet again in the same emulator, whose record store it keeps; a MIDlet still
    // running is ended by the emulator first
    public static MainMIDlet restart(MainMIDlet midlet) {
        midlet.cGT.pause();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        final MainMIDlet next = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        skipSplash(next);
        return next;
    }

    // starts the MIDlet and skips the splash with a key, up to the title
    public static MainMIDlet title() {
        MainMIDlet midlet = start();
        skipSplash(midlet);
        return midlet;
    }

    private static void skipSplash(final MainMIDlet midlet) {
        waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_INTRO);
        midlet.cGT.keyPressed(FIRE);
        waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_TITLEMENU && midlet.cGS.neonImage != null);
    }

    // from the title: NEW GAME, the opponent, the game, fire; returns at the name entry
    public static void newMatch(MainMIDlet midlet, int opponent, int game) {
        press(midlet, RIGHT_SOFT, FIRE);
        while (midlet.cGS.opponentIndex != opponent) {
            press(midlet, RIGHT);
        }
        press(midlet, FIRE);
        while (midlet.cGS.gameMode != game) {
            press(midlet, RIGHT);
        }
        press(midlet, FIRE);
        waitFor(() -> midlet.cGT.countdown == 0);
        frame(midlet);
    }

    // waits until the frame thread has asked for two frames and the first of them is painted
    public static void frame(MainMIDlet midlet) {
        for (int i = 0; i < 2; i++) {
            final long time = midlet.cGS.lastTime;
            waitFor(() -> midlet.cGS.lastTime != time);
        }
        serially(midlet, () -> { });
    }

    // keys reach the canvas on the emulator's event thread, between two paints, as on the phone
    public static void press(MainMIDlet midlet, int... keys) {
        for (int key : keys) {
            serially(midlet, () -> {
                midlet.cGT.keyPressed(key);
                midlet.cGT.keyReleased(key);
            });
            if (midlet.GMODE_SWITCH == MainMIDlet.GMODE_PLAYING || midlet.GMODE_SWITCH == MainMIDlet.GMODE_GAMEOVER) {
                // the game reads the key in its next frame
                waitFor(() -> midlet.cGT.keyMask == 0);
            }
        }
    }

    // how often the action makes the phone vibrate (through the emulator's device)
    public static int vibrations(Runnable action) {
        final int[] count = new int[1];
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        count[0]++;
                    }
                    return method.invoke(device, args);
                }));
        try {
            action.run();
        } finally {
            DeviceFactory.setDevice(device);
        }
        return count[0];
    }

    // checks the condition between two paints of the running MIDlet until it holds
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        final boolean[] holds = new boolean[1];
        while (true) {
            serially((MIDlet) MIDletBridge.getCurrentMIDlet(), () -> holds[0] = condition.getAsBoolean());
            if (holds[0]) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // runs the action on the emulator's event thread, which paints the canvas and delivers its keys
    private static void serially(MIDlet midlet, Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                fail("the event thread did not answer");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // a MIDlet that a test is done with stops its frame thread and ends; its saved record goes
    // (the emulator keeps the record store in memory for the whole run)
    public static void stop(MainMIDlet midlet) throws Exception {
        if (midlet != null) {
            midlet.cGT.pause();
            midlet.destroyApp(true);
        }
        try {
            RecordStore.deleteRecordStore("AcrylRMS");
        } catch (RecordStoreNotFoundException e) {
            // nothing saved
        }
    }
}
