/*
 * Drives the title menu of a running MIDlet with key presses and checks the menu's fields, the
 * MIDlet's mode and what it saves. Each test starts the MIDlet through Phone, at the splash or
 * past it. @After stops the MIDlet and deletes the record store so that no saved record carries
 * over to the next test. LEFT and RIGHT move through the main list, and UP and DOWN act on the
 * selected item or change the player count.
 */
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    private MainMIDlet midlet;

    @After
    public void stop() throws Exception {
        Phone.stop(midlet);
    }

    @Test
    public void startShowsSplashThenLoadingThenTitle() {
        midlet = Phone.start();
        assertEquals(MainMIDlet.GMODE_INTRO, midlet.GMODE_SWITCH);
        Phone.waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_TITLEMENU && midlet.cGS.neonImage != null);
        // The splash is expected to last at least 3000 ms before the title shows.
        assertTrue("the splash lasted 3 s", midlet.cGS.splashTimer >= 3000);
        // logoFrames back at 0 is read as the LOADING screen having been drawn.
        assertEquals("LOADING was drawn", 0, midlet.cGS.logoFrames);
        assertEquals(0, midlet.cMenu.subMenuOpen);
    }

    @Test
    public void menuOpensWrapsClosesAndExitSaves() throws Exception {
        midlet = Phone.title();
        Phone.press(midlet, Phone.RIGHT_SOFT);
        assertEquals(1, midlet.cMenu.subMenuOpen);
        assertEquals(0, midlet.cMenu.selected);
        // LEFT from the first item wraps to the last, which is CREDITS, item 5, while CONTINUE is
        // left out.
        Phone.press(midlet, Phone.LEFT);
        assertEquals("no game to continue: CONTINUE is left out", 5, midlet.cMenu.selected);
        // From item 5, two rights wrap to 0 and then go to 1.
        Phone.press(midlet, Phone.RIGHT, Phone.RIGHT);
        assertEquals(1, midlet.cMenu.selected);
        // The right soft key on the main list closes the menu.
        Phone.press(midlet, Phone.RIGHT_SOFT);
        assertEquals(0, midlet.cMenu.subMenuOpen);

        midlet.cMenu.sfxOption = -1;
        midlet.setSfxAvail();
        Phone.press(midlet, Phone.LEFT_SOFT);
        // After EXIT the emulator's current MIDlet is no longer this one.
        assertTrue("EXIT ends the MIDlet", MIDletBridge.getCurrentMIDlet() != midlet);
        RecordStore store = RecordStore.openRecordStore("AcrylRMS", false);
        // The newest record is expected to hold the settings, with byte 1 as the sound flag.
        byte[] record = store.getRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        assertEquals("sound off saved", 0, record[1]);
    }

    @Test
    public void soundAndVibraToggle() {
        midlet = Phone.title();
        // Two rights select SOUND, and fire switches it off.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(-1, midlet.cMenu.sfxOption);
        assertFalse(midlet.isSfxAvail);
        // With sound off, play does not start the sound.
        MainMIDlet.cSFX.play(1);
        assertFalse(MainMIDlet.cSFX.sounds[1].playing);
        // UP on SOUND acts like fire and switches sound back on.
        Phone.press(midlet, Phone.UP);
        assertTrue(midlet.isSfxAvail);
        MainMIDlet.cSFX.play(1);
        assertTrue(MainMIDlet.cSFX.sounds[1].playing);

        // With vibration on, one vibrate call gives one vibration.
        assertEquals(1, Phone.vibrations(midlet::vibrate));
        // RIGHT selects VIBRA, and fire switches it off.
        Phone.press(midlet, Phone.RIGHT, Phone.FIRE);
        assertEquals(-1, midlet.cMenu.vibraOption);
        assertEquals(0, Phone.vibrations(midlet::vibrate));
    }

    @Test
    public void helpAndCreditsTurnPages() {
        midlet = Phone.title();
        // Two lefts from NEW GAME wrap to CREDITS and then go to HELP.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_HELP, midlet.GMODE_SWITCH);
        // Eight rights over seven help pages stop at page 6, so page turning stops at the last
        // page and does not wrap.
        for (int i = 0; i < 8; i++) {
            Phone.press(midlet, Phone.RIGHT);
        }
        assertEquals(6, midlet.cMenu.helpPage);
        Phone.press(midlet, Phone.LEFT);
        assertEquals(5, midlet.cMenu.helpPage);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_TITLEMENU, midlet.GMODE_SWITCH);

        // The menu is expected to keep HELP selected after returning, so one right reaches
        // CREDITS.
        Phone.press(midlet, Phone.RIGHT, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_CREDITS, midlet.GMODE_SWITCH);
        // Three rights over three credits pages stop at page 2.
        Phone.press(midlet, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, midlet.cMenu.creditsPage);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_TITLEMENU, midlet.GMODE_SWITCH);
    }

    @Test
    public void newGameLeadsThroughOpponentAndGameToNameEntry() {
        midlet = Phone.title();
        // With the tournament option off, NEW GAME leads to opponent choice.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.FIRE);
        assertEquals(2, midlet.cMenu.screenState);
        assertTrue(midlet.cGS.showLabel);
        // Five steps modulo seven land on 0, so the opponent starts at index 2.
        Phone.press(midlet, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals("seven opponents, wrapping", 0, midlet.cGS.opponentIndex);
        // DOWN at one player stays at one, and UP then makes two.
        Phone.press(midlet, Phone.DOWN, Phone.UP);
        assertEquals(2, midlet.cMenu.players);
        Phone.press(midlet, Phone.DOWN, Phone.DOWN);
        assertEquals(1, midlet.cMenu.players);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(4, midlet.cMenu.screenState);
        assertTrue(midlet.cGS.showGameMode);
        // LEFT from game 0 wraps to 6, the last of seven.
        Phone.press(midlet, Phone.LEFT);
        assertEquals("football, the last of seven", 6, midlet.cGS.gameMode);
        // The right soft key steps back from game choice to opponent choice.
        Phone.press(midlet, Phone.RIGHT_SOFT);
        assertEquals(2, midlet.cMenu.screenState);
        // The choices made before the step back are kept, so two fires start game 6 against the
        // CPU.
        Phone.press(midlet, Phone.FIRE, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_NICK, midlet.GMODE_SWITCH);
        assertTrue(midlet.cGS.humanPlayer);
        Phone.waitFor(() -> midlet.cGT.countdown == 0);
        Phone.frame(midlet);
        // The default name of player 1, padded with spaces to four letters.
        assertArrayEquals("P1  ".getBytes(), midlet.cGS.nameBytes);
        // The opponent at index 0 is expected to be named HIRO.
        assertEquals("CPU opponent HIRO", "HIRO", midlet.cGS.players[1].name);
    }
}
