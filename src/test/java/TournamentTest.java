/*
 * Plays a tournament through the menus with the Phone helper, using win to rig each round so the
 * human comes out ahead. One test wins five rounds, each ending in a message that FIRE dismisses
 * with no name entry. It then wins the sixth round, which ends the game, unlocks the hidden
 * opponent, and keeps it unlocked after a restart. The other test lets the CPU win round 1, which
 * ends the tournament at once with the opponent still locked.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TournamentTest {
    private MainMIDlet midlet;

    @After
    public void stop() throws Exception {
        Phone.stop(midlet);
    }

    // TOURNAMENT, NEW GAME, fire, name: round 1 is on
    private GameScreen startTournament() {
        midlet = Phone.title();
        // Selects the tournament option; LEFT then FIRE reaches screen state 5 with opponent 0 and
        // its label shown.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.RIGHT, Phone.FIRE);
        assertEquals(1, midlet.cMenu.tournamentOption);
        Phone.press(midlet, Phone.LEFT, Phone.FIRE);
        assertEquals(5, midlet.cMenu.screenState);
        assertEquals(0, midlet.cGS.opponentIndex);
        assertTrue(midlet.cGS.showLabel);
        Phone.press(midlet, Phone.FIRE);
        // Waits for the countdown to finish and runs one more frame before FIRE starts play.
        Phone.waitFor(() -> midlet.cGT.countdown == 0);
        Phone.frame(midlet);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
        assertTrue(midlet.cGS.tournament);
        return midlet.cGS;
    }

    // each round's game ends with the human ahead
    private static void win(GameScreen gs) {
        // Sets the field each game mode checks; mode 0 and mode 5, the 501 round, fall to the
        // default, which zeroes the human's score.
        switch (gs.gameMode) {
            case 1:
                gs.players[0].target = 26;
                break;
            case 2:
                gs.players[1].lives = 0;
                break;
            case 3:
                for (int i = 0; i < 7; i++) {
                    gs.players[0].counts[i] = 3;
                }
                break;
            case 4:
                gs.players[0].score = 100;
                gs.players[0].done = true;
                gs.players[1].done = true;
                break;
            default:
                gs.players[0].score = 0;
        }
    }

    @Test
    public void sixWonRoundsWinTheTournamentAndUnlockTheHiddenOpponent() {
        final GameScreen gs = startTournament();
        assertTrue(gs.hiddenOpponentLocked);
        // Rounds 0 to 4 use a game mode equal to the round index and take their opponent from
        // roundSequence.
        for (int round = 0; round < 5; round++) {
            assertEquals(round, gs.roundIndex);
            assertEquals(round, gs.gameMode);
            assertEquals(gs.roundSequence[round], gs.opponentIndex);
            win(gs);
            Phone.waitFor(() -> gs.menuPending);
            assertEquals("the win message shows in play", MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
            assertEquals(0, gs.winnerIndex);
            Phone.press(midlet, Phone.FIRE);
            assertEquals("no new name entry", MainMIDlet.GMODE_PLAYING, midlet.GMODE_SWITCH);
            assertFalse(gs.menuPending);
        }
        // The sixth round is mode 5 against opponent 6, with the human starting from 501.
        assertEquals(5, gs.gameMode);
        assertEquals(6, gs.opponentIndex);
        assertEquals("TATE", gs.players[1].name);
        assertEquals(501, gs.players[0].score);
        win(gs);
        Phone.waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_GAMEOVER);
        assertTrue(gs.outroActive);
        assertFalse("opponent 4 shows from now on", gs.hiddenOpponentLocked);
        // FIRE is pressed once outroState reaches 1; the finished tournament leaves nothing to
        // continue.
        Phone.waitFor(() -> gs.outroState == 1);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_TITLEMENU, midlet.GMODE_SWITCH);
        assertFalse(midlet.canContinue());

        midlet = Phone.restart(midlet);
        assertFalse("also after a restart", midlet.cGS.hiddenOpponentLocked);
    }

    @Test
    public void aLostRoundEndsTheTournament() {
        final GameScreen gs = startTournament();
        // Round 1 is mode 0, where reaching a score of 0 wins, so zeroing player 1 hands the win
        // to the CPU and the game goes straight to game over with no pending menu.
        gs.players[1].score = 0;
        Phone.waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_GAMEOVER);
        assertEquals(1, gs.winnerIndex);
        assertFalse(gs.menuPending);
        Phone.press(midlet, Phone.FIRE);
        assertEquals(MainMIDlet.GMODE_TITLEMENU, midlet.GMODE_SWITCH);
        assertFalse(midlet.canContinue());
        assertTrue(gs.hiddenOpponentLocked);
    }
}
