/*
 * Checks the scoring rules of each game by calling GameScreen directly while the frame thread is
 * paused at the title. newGame sets the game and the player count and starts a game. land sets the
 * current player's aim as an offset from the board centre at (88, 88) and finishes the dart's
 * flight, so drawDrop scores it. at turns a board value and a radius into such a point. Tests then
 * set scores, targets or states to reach edge cases and read the players' fields and the result of
 * checkWinner.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The rules of the games, through GameScreen's own scoring: the frame thread is paused at the
// title and each dart lands where the test puts it.
public class RulesTest {
    private MainMIDlet midlet;
    private GameScreen gs;

    @Before
    public void start() {
        midlet = Phone.title();
        // With the frame thread paused, only the test changes the game's fields.
        midlet.cGT.pause();
        gs = midlet.cGS;
    }

    @After
    public void stop() throws Exception {
        Phone.stop(midlet);
    }

    private void newGame(int game) {
        newGame(game, 1);
    }

    // as the menu starts it: one player plays the CPU, more play in hot seat
    private void newGame(int game, int players) {
        gs.gameMode = (byte) game;
        gs.humanPlayer = players == 1;
        gs.playerCount = (byte) players;
        gs.tournament = false;
        gs.newGame();
    }

    // the player on turn passes it with fire, as after the third dart
    private void passTurn() {
        // State 6 is the end of a turn, and keyMask 64 is what the test uses as fire for
        // handleInput.
        gs.state = 6;
        midlet.cGT.keyMask = 64;
        gs.handleInput();
    }

    // the dart of the current player lands at (x, y) and is scored; a fourth starts a new turn
    private int land(int x, int y) {
        // Once every slot holds a dart, the slots are cleared so this dart starts a new turn.
        if (gs.slotsFilled == gs.slotCount) {
            gs.clearSlots();
        }
        // The aim is an offset from the board centre at (88, 88).
        gs.aimX = x - 88;
        gs.aimY = y - 88;
        // State 3 is the state in which drop finishes the dart.
        gs.state = 3;
        return drop();
    }

    // the dart aimed at (88 + aimX, 88 + aimY) ends its flight and is scored
    private int drop() {
        // Putting the frame at the last one ends the flight, and unlocking the slot lets this
        // drawDrop score the dart on a throwaway 176 by 220 image.
        gs.animFrame = gs.animFrames;
        gs.slotLocked = false;
        gs.drawDrop(Image.createImage(176, 220).getGraphics(), 1);
        return gs.lastHit;
    }

    // a point at radius r in the direction of board value v
    private static int[] at(int value, int r) {
        // The board's values in order from sector 1, which points right, going anticlockwise 18
        // degrees a sector; index 0 is unused.
        int[] board = {0, 6, 13, 4, 18, 1, 20, 5, 12, 9, 14, 11, 8, 16, 7, 19, 3, 17, 2, 15, 10};
        int sector = 1;
        while (board[sector] != value) {
            sector++;
        }
        // For example, value 20 is sector 6, at 90 degrees, so at(20, 28) is (88, 60), the point
        // computeScore reads as treble 20; the tests use radius 28 for trebles, 40 for singles and
        // 58 for doubles.
        double angle = Math.toRadians((sector - 1) * 18);
        // The y value is subtracted because screen y grows downward.
        return new int[]{88 + (int) Math.round(r * Math.cos(angle)), 88 - (int) Math.round(r * Math.sin(angle))};
    }

    private int land(int value, int r, int player) {
        gs.currentPlayer = (byte) player;
        int[] p = at(value, r);
        return land(p[0], p[1]);
    }

    @Test
    public void computeScoreReadsTheBoard() {
        newGame(0);
        assertEquals(25, gs.computeScore(88, 88));
        assertEquals("inner bull", 2, gs.multiplier);
        // Seven pixels from the centre is expected to be the outer bull.
        assertEquals(25, gs.computeScore(88, 81));
        assertEquals("outer bull", 1, gs.multiplier);
        assertEquals(20, gs.computeScore(88, 60));
        assertEquals("treble ring", 3, gs.multiplier);
        int[] d16 = at(16, 58);
        assertEquals(16, gs.computeScore(d16[0], d16[1]));
        assertEquals("double ring", 2, gs.multiplier);
        int[] single3 = at(3, 40);
        assertEquals(3, gs.computeScore(single3[0], single3[1]));
        assertEquals(1, gs.multiplier);
        // Seventy pixels straight up is expected to be off the board.
        assertEquals("off the board", 0, gs.computeScore(88, 18));
        newGame(6);
        assertEquals(25, gs.computeScore(88, 88));
        assertEquals("football has a single bull", 1, gs.multiplier);
    }

    @Test
    public void countdownBustsAndFinishesOnADouble() {
        newGame(0);
        gs.players[0].score = 40;
        // Treble 20 is 60, more than the 40 left, so the score stays and the turn ends in state 7.
        land(20, 28, 0);
        assertEquals("60 is more than 40: bust", 40, gs.players[0].score);
        assertEquals(7, gs.state);
        gs.players[0].score = 20;
        // Single 20 would reach zero, but a finish must be on a double.
        land(20, 40, 0);
        assertEquals("to zero on a single: bust", 20, gs.players[0].score);
        gs.players[0].score = 21;
        // 21 minus 20 leaves 1, which cannot be finished on a double.
        land(20, 40, 0);
        assertEquals("leaving 1: bust", 21, gs.players[0].score);
        gs.players[0].score = 40;
        // Double 20 is exactly 40 and finishes.
        land(20, 58, 0);
        assertEquals(0, gs.players[0].score);
        gs.checkWinner();
        assertTrue(gs.gameEnded);
        assertEquals(0, gs.winnerIndex);
        assertEquals(MainMIDlet.GMODE_GAMEOVER, midlet.GMODE_SWITCH);
    }

    @Test
    public void roundTheClockAdvancesOnTheTargetOnly() {
        newGame(1);
        // Single 2 is not the first target, 1, so the target stays.
        land(2, 40, 0);
        assertEquals(1, gs.players[0].target);
        land(1, 40, 0);
        assertEquals(2, gs.players[0].target);
        assertEquals(2, gs.players[0].score);
        gs.players[0].target = 20;
        // After 20 the target becomes the bull, 25, and a bull then moves it to 26.
        land(20, 40, 0);
        assertEquals(25, gs.players[0].target);
        land(88, 88);
        assertEquals(26, gs.players[0].target);
        gs.checkWinner();
        assertTrue(gs.gameEnded);
        assertEquals(0, gs.winnerIndex);
    }

    @Test
    public void killerPinsThenDoubleMakesAKillerWhoTakesLives() {
        newGame(2);
        assertTrue(gs.choosingNumbers);
        // (88, 18) is off the board, as in computeScoreReadsTheBoard.
        land(88, 18);
        assertEquals("a miss sets no pin", 0, gs.players[0].pin);
        // During the draw each player throws one dart for a pin, and the turn then ends in state
        // 6.
        land(7, 40, 0);
        assertEquals(7, gs.players[0].pin);
        assertEquals(6, gs.state);
        land(11, 40, 1);
        assertEquals(11, gs.players[1].pin);
        assertFalse("the last player's pin ends the draw", gs.choosingNumbers);

        land(7, 40, 0);
        assertFalse("a single of the own pin does not make a killer", gs.players[0].killer);
        // A non-killer's hit on another player's pin leaves that player's lives, which start at 7,
        // unchanged.
        land(11, 40, 0);
        assertEquals("only a killer takes lives", 7, gs.players[1].lives);
        // A double of the player's own pin makes a killer.
        land(7, 58, 0);
        assertTrue(gs.players[0].killer);
        land(11, 40, 0);
        assertEquals(6, gs.players[1].lives);
        gs.players[1].lives = 1;
        // A treble of 11 with one life left is expected to leave 0 lives.
        land(11, 28, 0);
        assertEquals(0, gs.players[1].lives);
        gs.checkWinner();
        assertTrue(gs.gameEnded);
        assertEquals(0, gs.winnerIndex);
    }

    @Test
    public void killerInHotSeatEndsWhenOnePlayerHasLivesLeft() {
        // Three players in hot seat; the last one still holding lives, index 2, wins.
        newGame(2, 3);
        gs.players[1].lives = 0;
        gs.checkWinner();
        assertFalse("two players still have lives", gs.gameEnded);
        gs.players[0].lives = 0;
        gs.checkWinner();
        assertTrue(gs.gameEnded);
        assertEquals(2, gs.winnerIndex);
    }

    @Test
    public void cricketClosesNumbersAndScoresForTheOthers() {
        newGame(3);
        // Single 14 is outside the cricket numbers and adds no points.
        land(14, 28, 0);
        assertEquals("only 15 to 20 and bull count", 0, gs.players[0].score + gs.players[1].score);
        land(20, 40, 0);
        land(20, 58, 0);
        // counts[0] is 20 and counts[5] is 15, so a number's index is 20 minus its value; single
        // and double make three marks.
        assertEquals(3, gs.players[0].counts[0]);
        assertEquals("closing scores nothing", 0, gs.players[1].score);
        // Points on a number the thrower has closed go to the other player.
        land(20, 28, 0);
        assertEquals("a treble on a closed 20 scores 60 to the other", 60, gs.players[1].score);
        land(15, 28, 1);
        land(15, 28, 0);
        assertEquals(3, gs.players[0].counts[5]);
        land(15, 28, 0);
        assertEquals("15 is closed by both: nobody scores", 60, gs.players[1].score);
        // Six pixels from the centre is the outer bull, recorded in counts[6].
        land(88, 82);
        assertEquals("the bull counts as the seventh number", 1, gs.players[0].counts[6]);

        for (int i = 0; i < 7; i++) {
            gs.players[0].counts[i] = 3;
        }
        // Points go to the other players, so the lower score leads: with all closed, 70 against 60
        // does not win but 60 against 60 does.
        gs.players[0].score = 70;
        gs.checkWinner();
        assertFalse("all closed but more points than the other", gs.gameEnded);
        gs.players[0].score = 60;
        gs.checkWinner();
        assertTrue("all closed and no more points than the other", gs.gameEnded);
        assertEquals(0, gs.winnerIndex);
    }

    @Test
    public void halveItScoresHitsHalvesAMissedTurnAndMovesOnEveryTurn() {
        newGame(4);
        gs.players[0].score = 40;
        // The target starts at 12: single 12 adds 12 to give 52, and double 12 adds 24 to give 76.
        land(12, 40, 0);
        assertEquals(52, gs.players[0].score);
        land(12, 58, 0);
        assertEquals(76, gs.players[0].score);
        land(1, 40, 0);
        assertEquals(76, gs.players[0].score);
        assertEquals("two hits: the next target", 13, gs.players[0].target);

        gs.clearSlots();
        // Three darts off the target halve 76 to 38 and still move the target on.
        land(1, 40, 0);
        land(2, 40, 0);
        land(3, 40, 0);
        assertEquals("no hit in the turn halves the score", 38, gs.players[0].score);
        assertEquals("and moves on", 14, gs.players[0].target);
        assertEquals(7, gs.state);

        gs.clearSlots();
        land(14, 40, 0);
        land(14, 40, 0);
        land(14, 40, 0);
        // Three 14s add 42, from 38 to 80, and after 14 the target 30 stands for any double.
        assertEquals("any double", 30, gs.players[0].target);
        gs.clearSlots();
        // Double 5 adds 10, from 80 to 90.
        land(5, 58, 0);
        assertEquals(90, gs.players[0].score);
    }

    @Test
    public void halveItEndsAfterEveryonesBullTurnWithTheHighestScore() {
        newGame(4, 3);
        for (int player = 0; player < 3; player++) {
            gs.players[player].target = 25;
        }
        // Player 0 ends a bull turn with a hit, yet the game waits until the other two have thrown
        // at the bull.
        gs.players[0].turnHits = 1;
        gs.endTurn(0);
        gs.checkWinner();
        assertFalse("the others have not thrown at the bull", gs.gameEnded);
        gs.endTurn(1);
        gs.endTurn(2);
        gs.players[0].score = 50;
        gs.players[1].score = 70;
        gs.players[2].score = 60;
        gs.checkWinner();
        assertTrue(gs.gameEnded);
        // The highest score, 70 for player 1, wins.
        assertEquals(1, gs.winnerIndex);
    }

    @Test
    public void footballMovesTheBallScoresOnTheBullAndGoesToExtraTime() {
        newGame(6);
        // The ball starts at the position whose value is 20.
        assertEquals(20, gs.goalkeeperSeq[gs.goalkeeperPos]);
        // A single on the next value in the sequence moves the ball one position, and a double
        // moves it two.
        land(5, 40, 0);
        assertEquals(5, gs.goalkeeperPos);
        land(20, 40, 0);
        assertEquals(6, gs.goalkeeperPos);
        land(1, 58, 0);
        assertEquals("a double moves it two", 8, gs.goalkeeperPos);
        // The CPU's hit moves the ball back toward the human's start.
        land(4, 40, 1);
        assertEquals("the CPU moves it back", 7, gs.goalkeeperPos);
        gs.goalkeeperPos = 10;
        gs.clearSlots();
        // From position 10, single 6 brings the ball in front of goal, where a bull scores.
        land(6, 40, 0);
        assertTrue("in front of goal", gs.players[0].shootingAtGoal);
        // The goal ends the turn in state 8 and takes the ball from in front of goal.
        land(88, 88);
        assertEquals("goal", 1, gs.players[0].score);
        assertEquals(8, gs.state);
        assertFalse(gs.players[0].shootingAtGoal);

        // Past round 25 with the scores level, gameMode 20 marks extra time.
        gs.roundCount = 26;
        gs.players[1].score = 1;
        gs.checkWinner();
        assertEquals("level after 25 rounds: extra time", 20, gs.gameMode);
        assertFalse(gs.gameEnded);
        // In extra time the next goal, 2 to 1, decides the game.
        gs.tiebreak = true;
        gs.players[0].shootingAtGoal = true;
        land(88, 88);
        assertEquals(2, gs.players[0].score);
        gs.checkWinner();
        assertTrue(gs.gameEnded);
        assertEquals(0, gs.winnerIndex);
    }

    @Test
    public void footballInHotSeatCountsRoundsAndGoesToExtraTime() {
        newGame(6, 2);
        // Fifty passes are 25 rounds for two players.
        for (int turn = 0; turn < 50; turn++) {
            passTurn();
        }
        gs.checkWinner();
        assertEquals("level after 25 rounds: extra time", 20, gs.gameMode);
        passTurn();
        passTurn();
        gs.players[1].score = 1;
        gs.checkWinner();
        assertTrue(gs.gameEnded);
        assertEquals(1, gs.winnerIndex);
    }

    @Test
    public void theCpuAtFullSkillHitsTheValueItAimsAt() {
        newGame(1);
        // every throw at every distance from the bull that aiChooseShot draws (10 to 63)
        final int[] draw = new int[1];
        // nextInt returns the draw value, so each of the 54 draws is tried in turn.
        gs.random = new Random() {
            public int nextInt() {
                return draw[0];
            }
        };
        for (int value = 1; value <= 20; value++) {
            for (draw[0] = 0; draw[0] < 54; draw[0]++) {
                gs.clearSlots();
                // Skill and target are set again before each shot, and aiChooseShot makes the CPU
                // the current player and sets its aim.
                gs.players[1].skill = 100;
                gs.players[1].target = (byte) value;
                gs.aiChooseShot();
                assertEquals(1, gs.currentPlayer);
                int hit = drop();
                // A miss scoring 0 is accepted as well, since the far draws may leave the board.
                assertTrue("aimed at " + value + ", scored " + hit, hit == value || hit == 0);
            }
        }
    }
}
