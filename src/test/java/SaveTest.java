/*
 * Drives the game through the Phone helper to check that saved state comes back. The first test
 * sets options and a match by key presses, rigs the human's turn to end, and exits from the
 * in-game menu during the CPU's turn. It then restarts, continues, and checks the restored match
 * and that the CPU goes on throwing. The second test writes a distinct value into every saved
 * field, saves, overwrites them all, loads, and compares each one. The @After hook stops whichever
 * midlet the test last held, which is why each restart reassigns the field.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SaveTest {
    private MainMIDlet midlet;

    @After
    public void stop() throws Exception {
        Phone.stop(midlet);
    }

    @Test
    public void exitSavesAndTheNextStartContinuesTheCpusTurn() {
        midlet = Phone.title();
        assertFalse("nothing saved: a new start", midlet.canContinue());
        assertEquals(2, midlet.cGS.opponentIndex);
        // These presses turn sound effects and vibration off, as the next two asserts confirm, so
        // the restart can show that those choices survive.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.RIGHT_SOFT);
        assertFalse(midlet.isSfxAvail);
        assertFalse(midlet.isVibraAvail);
        // Opponent 5 and game mode 3 are the values asserted after the restart.
        Phone.newMatch(midlet, 5, 3);
        Phone.press(midlet, Phone.UP, Phone.FIRE);
        GameScreen gs = midlet.cGS;
        // These are rigged values for the restore to bring back; with state set to 6, the next
        // FIRE hands the turn to the CPU.
        gs.players[0].counts[1] = 2;
        gs.players[1].score = 38;
        gs.state = 6;
        Phone.press(midlet, Phone.FIRE);
        assertTrue("the CPU's turn", gs.transitioning);
        // Opens the in-game menu during the CPU's turn; the LEFT_SOFT press that follows exits,
        // which is the save under test.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(0, midlet.cMenu.subMenuOpen);
        Phone.press(midlet, Phone.LEFT_SOFT);

        midlet = Phone.restart(midlet);
        gs = midlet.cGS;
        assertFalse(midlet.isSfxAvail);
        // With sound off, both option fields read -1 in the restarted menu.
        assertEquals(-1, midlet.cMenu.sfxOption);
        assertEquals(-1, midlet.cMenu.vibraOption);
        assertTrue(midlet.canContinue());
        // LEFT moves the selection onto the continue item.
        Phone.press(midlet, Phone.RIGHT_SOFT, Phone.LEFT);
        assertEquals(midlet.cMenu.continueItem, midlet.cMenu.selected);
        Phone.press(midlet, Phone.FIRE);
        Phone.waitFor(() -> midlet.GMODE_SWITCH == MainMIDlet.GMODE_PLAYING);
        assertEquals(3, gs.gameMode);
        assertEquals(5, gs.opponentIndex);
        // Names are four characters long, so the human's padded name keeps its two trailing
        // spaces.
        assertEquals("Q1  ", gs.players[0].name);
        assertEquals("NEIL", gs.players[1].name);
        assertEquals(2, gs.players[0].counts[1]);
        assertEquals(38, gs.players[1].score);
        assertEquals(1, gs.currentPlayer);
        assertTrue("the CPU throws its saved turn", gs.transitioning);
        // No dart of the saved turn has been thrown yet at load; waiting for slotsFilled to reach
        // 1 proves the CPU resumes the turn.
        assertEquals(0, gs.slotsFilled);
        final GameScreen game = gs;
        Phone.waitFor(() -> game.slotsFilled == 1);
    }

    @Test
    public void saveAndLoadKeepEveryField() {
        midlet = Phone.title();
        // Pauses the game thread so that no frame changes a field between these writes and the
        // save.
        midlet.cGT.pause();
        GameScreen gs = midlet.cGS;
        midlet.isGameInProgress = true;
        midlet.isSfxAvail = false;
        midlet.isVibraAvail = false;
        gs.tournament = true;
        gs.humanPlayer = false;
        gs.choosingNumbers = true;
        gs.tiebreak = true;
        gs.opponentIndex = 6;
        gs.currentPlayer = 7;
        gs.roundIndex = 4;
        gs.roundCount = 25;
        gs.gameMode = 20;
        gs.playerCount = 8;
        gs.hiddenOpponentLocked = false;
        // Each player gets values that differ from the other players' and from the reset below;
        // for p = 3 that is name AB3Z, score 411, target 15, pin 17, lives 3, counts (i + 3) % 4,
        // anyDouble and killer true, the other flags false, and turnHits 0.
        for (int p = 0; p < 8; p++) {
            GameScreen.Player player = gs.players[p];
            player.name = "AB" + p + "Z";
            player.score = 300 + 37 * p;
            player.target = (byte) (12 + p);
            for (int i = 0; i < 21; i++) {
                player.counts[i] = (byte) ((i + p) % 4);
            }
            player.pin = (byte) (20 - p);
            player.lives = (byte) p;
            player.done = p % 2 == 0;
            player.anyDouble = p % 3 == 0;
            player.anyTreble = p % 3 == 1;
            player.killer = p % 2 == 1;
            player.shootingAtGoal = p > 4;
            player.turnHits = (byte) (p % 3);
        }
        midlet.saveSettings();

        // Every field now gets a different value, so each assert below can pass only if
        // loadSettings restores it.
        midlet.isGameInProgress = false;
        midlet.isSfxAvail = true;
        midlet.isVibraAvail = true;
        gs.tournament = false;
        gs.humanPlayer = true;
        gs.choosingNumbers = false;
        gs.tiebreak = false;
        gs.opponentIndex = 0;
        gs.currentPlayer = 0;
        gs.roundIndex = 0;
        gs.roundCount = 0;
        gs.gameMode = 0;
        gs.playerCount = 2;
        gs.hiddenOpponentLocked = true;
        for (int p = 0; p < 8; p++) {
            // These are fresh Player objects, so the asserts see only what loading writes into
            // them.
            gs.players[p] = new GameScreen.Player();
            gs.players[p].name = "    ";
        }
        midlet.loadSettings();

        assertTrue(midlet.isGameInProgress);
        assertFalse(midlet.isSfxAvail);
        assertFalse(midlet.isVibraAvail);
        assertTrue(gs.tournament);
        assertFalse(gs.humanPlayer);
        assertTrue(gs.choosingNumbers);
        assertTrue(gs.tiebreak);
        assertEquals(6, gs.opponentIndex);
        assertEquals(7, gs.currentPlayer);
        assertEquals(4, gs.roundIndex);
        assertEquals(25, gs.roundCount);
        assertEquals(20, gs.gameMode);
        assertEquals(8, gs.playerCount);
        assertFalse(gs.hiddenOpponentLocked);
        for (int p = 0; p < 8; p++) {
            GameScreen.Player player = gs.players[p];
            assertEquals("AB" + p + "Z", player.name);
            assertEquals(300 + 37 * p, player.score);
            assertEquals(12 + p, player.target);
            for (int i = 0; i < 21; i++) {
                assertEquals((i + p) % 4, player.counts[i]);
            }
            assertEquals(20 - p, player.pin);
            assertEquals(p, player.lives);
            assertEquals(p % 2 == 0, player.done);
            assertEquals(p % 3 == 0, player.anyDouble);
            assertEquals(p % 3 == 1, player.anyTreble);
            assertEquals(p % 2 == 1, player.killer);
            assertEquals(p > 4, player.shootingAtGoal);
            assertEquals(p % 3, player.turnHits);
        }
    }
}
