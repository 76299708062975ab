/*
 * Plays darts matches through key presses on a running MIDlet and checks the game screen's fields
 * after each step. play starts at the title, picks opponent 3 and a game through Phone.newMatch,
 * accepts the name and checks that play has begun. throwDart presses fire until one more slot
 * holds a dart, then waits for a frame so that dart is scored. Tests set fields such as state or
 * score directly to skip to a turn's end or the game's end, and @After stops the MIDlet and clears
 * its saved record.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// A match against the CPU, played through the keys while the game's frame thread runs.
public class MatchTest {
    private MainMIDlet midlet;

    @After
    public void stop() throws Exception {
        Phone.stop(midlet);
    }

    /**
     * Returns the game screen at the start of the first player's turn.
     */
    private GameScreen play(int game) {
        midlet = Phone.title();
        Phone.newMatch(midlet, 3, game);
        // One fire accepts the name as it stands.
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
        return midlet.cGS;
    }

    private void throwDart(GameScreen gs) {
        // Captured before the presses, so the wait below compares with the count before this dart.
        final int darts = gs.slotsFilled;
        // A dart takes four fire presses; the next test shows the aim at the first and the throw
        // sound at the second.
        Phone.press(midlet, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        // The dart counts as thrown once its slot is filled.
        Phone.waitFor(() -> gs.slotsFilled == darts + 1);
        Phone.frame(midlet);
    }

    @Test
    public void nameEntryChangesLettersAndStartsPlay() {
        midlet = Phone.title();
        Phone.newMatch(midlet, 3, 0);
        assertEquals(MainMIDlet.GMODE_NICK, midlet.GMODE_SWITCH);
        // Two rights from letter 2 and one left bring the cursor back to letter 3, so the cursor
        // is expected to wrap past both ends.
        Phone.press(midlet, Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.UP);
        assertEquals(3, midlet.cGS.nameIndex);
        Phone.press(midlet, Phone.DOWN, Phone.UP, Phone.FIRE);
        // The letter under the cursor goes from A down to Z and back up to A.
        assertEquals("below A wraps to Z, above Z to A", "Q1ZA", midlet.cGS.players[0].name);
        assertEquals(MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
        assertEquals(0, midlet.cGS.currentPlayer);
        // Opponent 3 is expected to be named ROCK.
        assertEquals("ROCK", midlet.cGS.players[1].name);
    }

    @Test
    public void humanThrowsThreeDartsThenPassesTheTurn() {
        GameScreen gs = play(0);
        Phone.press(midlet, Phone.FIRE);
        // The first fire after play starts puts the dart in state 0, aiming.
        assertEquals("aiming", 0, gs.state);
        assertFalse(MainMIDlet.cSFX.sounds[4].playing);
        Phone.press(midlet, Phone.FIRE);
        assertTrue("throw sound", MainMIDlet.cSFX.sounds[4].playing);
        Phone.press(midlet, Phone.FIRE, Phone.FIRE);
        Phone.waitFor(() -> gs.slotsFilled == 1);
        Phone.frame(midlet);
        // In game 0 each scored dart is taken off 301.
        assertEquals(301 - gs.players[0].lastThrow, gs.players[0].score);
        // State 4 is expected after a scored dart that is not a player's third.
        assertEquals(4, gs.state);
        throwDart(gs);
        throwDart(gs);
        // After the third dart the turn waits in state 6 for fire to pass it.
        assertEquals(6, gs.state);
        assertEquals(3, gs.players[0].recentCount);
        Phone.press(midlet, Phone.FIRE);
        // Passing the turn starts a transition, during which the CPU plays player 1.
        assertTrue(gs.transitioning);
        assertEquals(1, gs.currentPlayer);
    }

    @Test
    public void cpuThrowsThreeDartsThenItIsTheHumansTurn() {
        GameScreen gs = play(0);
        // Jumps straight to the end of the human turn without throwing.
        gs.state = 6;
        Phone.press(midlet, Phone.FIRE);
        assertTrue(gs.transitioning);
        Phone.waitFor(() -> !gs.transitioning);
        assertEquals(0, gs.currentPlayer);
        assertEquals(3, gs.players[1].recentCount);
        int total = gs.players[1].recent[0] + gs.players[1].recent[1] + gs.players[1].recent[2];
        // Three darts score at most 180, less than 301, so the CPU's total must be taken off in
        // full.
        assertEquals("no bust is possible from 301", 301 - total, gs.players[1].score);
        // One round for the human and one for the CPU.
        assertEquals(2, gs.roundCount);
        assertEquals(4, gs.state);
    }

    @Test
    public void scoreboardOpensAndCloses() {
        GameScreen gs = play(3);
        Phone.press(midlet, Phone.RIGHT);
        assertTrue(gs.panelOpen);
        // RIGHT opens the scoreboard, which slides left until it has scrolled a full screen width.
        Phone.waitFor(() -> gs.scrollX <= -midlet.SCREEN_WIDTH);
        Phone.press(midlet, Phone.LEFT);
        Phone.waitFor(() -> !gs.panelOpen);
        assertEquals(0, gs.scrollX);
    }

    @Test
    public void pauseByKeyAndByHidingResumesWithFire() {
        GameScreen gs = play(1);
        // The left soft key switches the MIDlet to pause mode at once, while the game sets paused
        // by the next frame.
        Phone.press(midlet, Phone.LEFT_SOFT);
        assertEquals(MainMIDlet.GMODE_PAUSE, midlet.GMODE_SWITCH);
        Phone.frame(midlet);
        assertTrue(gs.paused);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
        assertFalse(gs.paused);
        // Hiding the canvas pauses the game without a key, and fire resumes it after it is shown
        // again.
        midlet.cGT.hideNotify();
        assertTrue(gs.paused);
        midlet.cGT.showNotify();
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
    }

    @Test
    public void menuInPlayThenContinueReturnsToTheSameTurn() {
        GameScreen gs = play(0);
        throwDart(gs);
        int score = gs.players[0].score;
        // The right soft key during play opens the menu with CONTINUE already selected.
        Phone.press(midlet, Phone.RIGHT_SOFT);
        assertEquals(MainMIDlet.GMODE_TITLEMENU, midlet.GMODE_SWITCH);
        assertEquals(midlet.cMenu.continueItem, midlet.cMenu.selected);
        Phone.press(midlet, Phone.FIRE);
        Phone.waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_PLAYING);
        assertEquals(score, gs.players[0].score);
        // The dart thrown before the menu is still in its slot after continuing.
        assertEquals(1, gs.slotsFilled);
        assertEquals(0, gs.currentPlayer);
    }

    @Test
    public void theEndShowsTheResultAndFireReturnsToTheMenu() {
        GameScreen gs = play(0);
        // A CPU score of 0 in game 0 is enough for the running game to end it.
        gs.players[1].score = 0;
        Phone.waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_GAMEOVER);
        assertEquals("the CPU won", 1, gs.winnerIndex);
        assertTrue(MainMIDlet.cSFX.sounds[5].playing);
        assertFalse(midlet.isGameInProgress);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_TITLEMENU, midlet.GMODE_SWITCH);
        // Three fires take the menu through a new match to the name entry.
        Phone.press(midlet, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_NICK, midlet.GMODE_SWITCH);
        Phone.waitFor(() -> midlet.cGT.countdown == 0);
        Phone.frame(midlet);
        // The new match resets the CPU's score to 301.
        assertEquals(301, gs.players[1].score);
    }

    @Test
    public void soundsStopWhenOffAndHitsVibrateWhenOn() {
        final GameScreen gs = play(0);
        // A missed dart does not vibrate, so adding 1 for a miss makes the count 1 either way.
        assertEquals("a dart on the board vibrates", 1, Phone.vibrations(() -> throwDart(gs)) + (gs.missed ? 1 : 0));
        boolean sounded = false;
        for (int i = 0; i < 3; i++) {
            // Sounds 0 to 2 are the miss, score and hit sounds.
            sounded |= MainMIDlet.cSFX.sounds[i].playing;
        }
        assertTrue("miss, score or hit sound", sounded);

        // Both vibration and sound are switched off before the second dart.
        midlet.isVibraAvail = false;
        midlet.cMenu.sfxOption = -1;
        midlet.setSfxAvail();
        // With both off, the dart gives no vibration and none of the six sounds plays.
        assertEquals(0, Phone.vibrations(() -> throwDart(gs)));
        for (int i = 0; i < 6; i++) {
            assertFalse(MainMIDlet.cSFX.sounds[i].playing);
        }
    }

    @Test
    public void hotSeatNamesEveryPlayerAndRotatesTurnsWithoutTheCpu() {
        midlet = Phone.title();
        // Opens the menu, chooses NEW GAME, raises the player count to 3 with two UPs, and fires
        // through the game choice to start game 0.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE, Phone.FIRE);
        Phone.waitFor(() -> midlet.cGT.countdown == 0);
        Phone.frame(midlet);
        final GameScreen gs = midlet.cGS;
        assertFalse(gs.humanPlayer);
        assertEquals(3, gs.playerCount);
        // UP changes the first letter of player 1's default name, and fire accepts it and moves
        // the name entry on to the next player.
        Phone.press(midlet, Phone.UP, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_NICK, midlet.GMODE_SWITCH);
        assertEquals(1, gs.currentPlayer);
        // Two fires accept the default names of the other two players.
        Phone.press(midlet, Phone.FIRE, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
        assertEquals("Q1  ", gs.players[0].name);
        assertEquals("P3  ", gs.players[2].name);
        assertEquals(0, gs.currentPlayer);

        // Turns go 1, 2 and back to 0, and no turn starts a CPU transition.
        for (int turn = 1; turn <= 3; turn++) {
            gs.state = 6;
            Phone.press(midlet, Phone.FIRE);
            assertEquals(turn % 3, gs.currentPlayer);
            assertFalse("no CPU turn", gs.transitioning);
        }

        // RIGHT opens the scoreboard, and DOWN and UP step between pairs of players, wrapping over
        // the two pairs for three players.
        Phone.press(midlet, Phone.RIGHT, Phone.DOWN);
        assertEquals("players 3 and 4", 1, gs.pairIndex);
        Phone.press(midlet, Phone.DOWN);
        assertEquals(0, gs.pairIndex);
        Phone.press(midlet, Phone.UP);
        assertEquals(1, gs.pairIndex);

        // Player 3 scoring zero is expected to end the game with that player as the winner.
        gs.players[2].score = 0;
        Phone.waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_GAMEOVER);
        assertEquals(2, gs.winnerIndex);
    }
}
