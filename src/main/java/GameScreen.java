/*
 * Runs a darts match screen for a MIDP midlet: it keeps per-player scores, turns key presses into
 * a three-stage aim (a horizontal bar, a vertical bar, then a strength bar), finds the board value
 * and multiplier where a dart lands, and applies that value under the rules of the selected game
 * mode. drawGame is the per-frame entry point. It polls input through handleInput, calls
 * checkWinner, paints the board, landed darts and HUD, then runs either the human throw sequence
 * (drawPlay) or the computer turn (drawResult, which calls aiChooseShot). The fields state,
 * currentPlayer, slotsFilled, scrollX and the bar progress values are shared by nearly every
 * method, so changing one method's use of them affects the others. updateTime must run once per
 * frame so that frameDelta can drive the 1500 ms message timers and the splash and logo timers.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * Eight Player objects are created by the constructor; game loops walk the first playerCount
     * of them, and the computer logic reads seats 0 and 1 directly.
     */
    public Player players[];
    /**
     * Number of seats in play; newGame forces it to 2 whenever humanPlayer or tournament is set,
     * and the scoreboard pages through it two players at a time via pairIndex.
     */
    public byte playerCount = 2;


    /**
     * Set by checkWinner when the final tournament round is won; drawGame then shows message 243
     * and advances outroState after 1500 ms instead of the normal result bubble.
     */
    public boolean outroActive;

    /**
     * Owning midlet, which supplies the screen size, key state (cGT.keyMask), sound (cSFX), menu
     * and mode switching used throughout this class.
     */
    public MainMIDlet midlet;
    /**
     * While paused, drawGame neither reads throw keys nor runs drawPlay/drawResult, and it blinks
     * FontSystem glyph 29 in the middle of the screen.
     */
    public boolean paused = false;
    public boolean playing;

    /**
     * Starts as /gfx/logo.png from the constructor; drawSplash replaces it with
     * /gfx/mainscreen.png after 3000 ms, and drawMenuBackground draws it whenever showTitle is
     * false.
     */
    public Image logoImage;
    /**
     * Milliseconds accumulated from frameDelta in drawSplash; 3000 or more triggers the image
     * loading step.
     */
    public long splashTimer = 0L;
    /**
     * Face value of the latest dart from computeScore; the x01, halve-it and football branches
     * multiply it by multiplier before use.
     */
    public int lastHit = 0;
    /**
     * Shared generator behind randRange, used for the computer's aim and the neon flicker period.
     */
    public Random random = new Random();

    /**
     * While true, opponent 4's portrait and head are clipped but not drawn and the title label is
     * skipped for that opponent; checkWinner clears it when the last tournament round is won.
     */
    public boolean hiddenOpponentLocked = true;

    /**
     * Seat whose dart is being thrown; every scoring branch in drawDrop writes to
     * players[currentPlayer].
     */
    public byte currentPlayer;
    /**
     * Tournament play: checkWinner and handleInput step roundIndex forward after each win, and
     * drawPlayer shows the current round's opponent.
     */
    public boolean tournament = false;
    /**
     * Index into roundSequence; handleInput advances it after a won round and ends the tournament
     * when it reaches 6, and it also becomes the next gameMode.
     */
    public byte roundIndex = 0;
    /**
     * Opponent index for each of the six tournament rounds; opponent 4 is absent, matching its
     * lock.
     */
    public byte roundSequence[] = new byte[]{0, 1, 2, 3, 5, 6};

    // gfx
    public Image titleImage;
    public Image portraitsImage;
    public Image tableImage;
    public Image playmateImage, barXImage, barYImage, barEImage, draftImage, handImage, fontImage, shadowImage, energyPointer, labelImage,
            headImage, dialogsImage, ballImage, goalImage, shieldFont, neonImage;
    /**
     * Selects the opponent row in probabilityTable, the cpuNames entry, the head and portrait
     * strip cell, and the title scroll position; valid values are 0 to 6.
     */
    public byte opponentIndex = 2;

    /**
     * Computer accuracy in percent, indexed [opponentIndex][gameMode]; aiChooseShot aims exactly
     * when randRange(0, 100) falls below it, so row 0 aims exactly 40 times in 100. Each row
     * repeats one value across 21 columns so that gameMode 20 is a valid column, and the rows
     * climb by 8 from 40 to 88.
     */
    public static final byte probabilityTable[][] = new byte[][]{
            {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40},
            {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48},
            {56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56},
            {64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64},
            {72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72},
            {80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80},
            {88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88, 88}
    };

    /**
     * Bar fill values: X and Y run 0 to 145 and E runs 0 to 79, moving 6 per frame in drawBars.
     */
    public int barXProgress = 0;
    public int barYProgress = 0;
    public int barEProgress = 0;
    /**
     * Direction of each bar: 0 means filling, 1 means emptying; drawBars flips it at the ends.
     */
    public byte barXDir = 0;
    public byte barYDir = 0;
    public byte barEDir = 0;
    /**
     * Throw state machine: 0 horizontal bar, 1 vertical bar, 2 strength bar, 3 dart in flight, 4
     * waiting to start a dart, 6 turn over, 7 bust or fail message, 8 goal message; 5 draws
     * nothing.
     */
    public byte state = 4;
    /**
     * Panel slide direction read by drawGame: 3 moves scrollX left 32 px per frame to reveal the
     * panel, 2 moves it back and closes the panel once scrollX reaches 0.
     */
    public byte pointerMode = 3;
    /**
     * When true, seat 1 is played by the computer: handleInput hands the turn over by setting
     * transitioning, and drawResult then calls aiChooseShot.
     */
    public boolean humanPlayer = true;
    /**
     * One Slot per dart of the current turn, filled in order by drawDrop and emptied by
     * clearSlots.
     */
    public Slot draftSlots[];
    public byte slotCount = 3;
    /**
     * Darts landed this turn, which is also the index of the next free slot; the HUD shows 3 minus
     * this value.
     */
    public byte slotsFilled;
    /**
     * Frame of the hand animation; drawAim advances it only in state 3, and drawDrop starts the
     * dart's fall when it equals animFrames (4).
     */
    public byte animFrame = 0;
    public byte animFrames = 4;
    /**
     * Gate between the fall animation and recording the landing: drawDrop clears it when the fall
     * frames finish, and the next frame records the dart and sets it again, so each dart is
     * recorded once.
     */
    public boolean slotLocked = true;
    /**
     * Where the current dart is drawn, in board coordinates without scrollX; set by computeDrop
     * for the human or by drawDrop type 1 for the computer.
     */
    public int targetX = 0;
    public int targetY = 0;
    /**
     * Fall animation: dropSteps frames of stepSize pixels each, covering fallOffset pixels in
     * total; see computeDrop for how strength sets them.
     */
    public byte dropFrame = 0;
    public byte dropSteps = 0;
    public int stepSize = 0;
    public int fallOffset = 0;
    /**
     * Rules in force: 0 and 5 are the 301/501 countdowns, 1 the ROUND target sequence, 2 killer, 3
     * cricket, 4 halve it, 6 football, and 20 the football tie-break that checkWinner switches to.
     */
    public byte gameMode = 0;
    /**
     * Set per dart by the rules branch in drawDrop; it picks sound 1 and the bubble message 45
     * instead of 44.
     */
    public boolean scored = false;
    /**
     * Computer aim offset from the board centre (88, 88), derived by aiChooseShot from a chosen
     * number and distance.
     */
    public int aimX = 0;
    public int aimY = 0;
    /**
     * Hand position drawn by drawAim type 0; computeDrop turns it into the dart's target.
     */
    public int handX = 0;
    public int handY = 0;
    /**
     * Killer opening phase in which each seat throws once to claim a number; drawAim also mirrors
     * both bars while it is set.
     */
    public boolean choosingNumbers = false;
    /**
     * Horizontal offset added to almost every draw call; drawGame slides it toward -SCREEN_WIDTH
     * in 32 px steps to bring the scoreboard panel (drawn from x 248) into view, and drawTitle
     * sets it per opponent.
     */
    public int scrollX = 0;
    /**
     * While the panel is open, the fire key does not advance the throw state, and the up/down bits
     * page through player pairs.
     */
    public boolean panelOpen = false;
    /**
     * Picks one of two title label variants: drawMessage adds ballVariant * 2 to id 125.
     */
    public byte ballVariant;
    public boolean showLabel = false;
    /**
     * Ball position 0 to 10 on the football pitch, starting at 5; it indexes goalkeeperX,
     * goalkeeperY and goalkeeperSeq.
     */
    public byte goalkeeperPos = 5;
    public boolean showGameMode = false;
    /**
     * When set, drawGame highlights highlightValue on the board through drawValue, blinking it if
     * it equals lastShot.
     */
    public boolean showScore = false;
    public byte highlightValue = 0;
    /**
     * Counts 0 to 5 each frame; values 3 and up form the "on" half of every blink effect.
     */
    public int frameTick = 0;
    /**
     * Face value of the last dart, blinked on the board each frame; 0 or 25 are not drawn because
     * drawValue accepts 1 to 20.
     */
    public byte lastShot = 0;
    public boolean gameEnded = false;
    public byte winnerIndex = 0;
    /**
     * Rounds played; football ends after round 25, and the HUD shows it in mode 6.
     */
    public byte roundCount;
    /**
     * A tournament round was just won and the game is waiting for fire to start the next round;
     * handleInput handles only that key while it is set.
     */
    public boolean menuPending = false;
    /**
     * Outro timing: drawGame moves outroState from 0 to 1 after 1500 ms, and drawMessage shows id
     * 243 + outroState * 2.
     */
    public long outroTimer;
    public byte outroState;
    /**
     * Characters of player 1's name edited on the nick screen; drawNick reads four entries, and
     * nameIndex marks the blinking one.
     */
    public byte nameBytes[] = new byte[4];
    public byte nameIndex;
    public boolean showTitle;
    public boolean titleDrawn;
    /**
     * Neon flicker: logoTimer counts up to neonPeriod, the overlay shows during its first half,
     * and each expiry picks a new period of 300 to 1499 ms.
     */
    public long logoTimer;
    public long neonPeriod = 1500L;
    /**
     * Scoreboard page: the panel shows seats pairIndex * 2 and pairIndex * 2 + 1, so with five
     * players it runs 0 to 2.
     */
    public byte pairIndex;
    /**
     * Row n - 1 holds the two numbers on either side of board number n, matching the ring order in
     * computeScore's boardValues (1 sits between 20 and 18); aiChooseShot picks one of them with a
     * 50/50 chance when it misses on purpose.
     */
    public byte aiTable[][] = new byte[][]{{20, 18}, {15, 17}, {17, 19}, {18, 13}, {12, 20}, {13, 10}, {19, 16}, {16, 11}, {14, 12}, {6, 15},
            {8, 14}, {9, 5}, {4, 6}, {11, 9}, {10, 2}, {7, 8}, {2, 3}, {1, 4}, {3, 7}, {5, 1}};
    /**
     * Set by computeScore for each dart: 1 single, 2 double or inner bull, 3 treble.
     */
    public byte multiplier = 1;
    /**
     * Set by computeScore when a dart lands past radius 77 with x outside 48..142; drawDrop then
     * hides that dart and skips the vibration.
     */
    public boolean missed;
    /**
     * Set when the strength bar starts; while true the bar fills, and once it tops out the next
     * empty bar ends in an automatic throw.
     */
    public boolean kickPending;
    public byte nameVariant;
    public byte spareBytes[] = new byte[]{};
    /**
     * True during the computer's turn: drawGame runs drawResult instead of drawPlay and discards
     * key presses.
     */
    public boolean transitioning;

    /**
     * Milliseconds spent in a timed state (computer think time, messages); compared against 1500
     * and reset to 0 on each transition.
     */
    public int stateTimer = 0;
    /**
     * Football tie-break: set after each completed round in mode 20 so that checkWinner compares
     * the scores once per round.
     */
    public boolean tiebreak;
    public int portraitX[] = new int[]{51, 51, 51, 51, 51, 51, 51};
    public int portraitY[] = new int[]{30, 30, 30, 30, 30, 30, 30};
    /**
     * Shared y for the opponent head drawn by drawPlayer.
     */
    public int panelY = 131;

    /**
     * Screen layout positions, all assigned in the constructor.
     */
    public byte nameX;
    public byte nameY;
    public byte labelY;
    public byte labelX;
    public byte aimOffX;
    public byte aimOffY;
    public int slotOriginX;
    public int slotOriginY;
    public int shootOriginX;
    public int shootOriginY;
    public int barXStart;
    public int barXTop;
    public int barYLeft;
    public int barYTop;
    public int barEX;
    public int barEY;
    public byte barMargin;
    /**
     * Left edge of each digit cell in shieldFont, 6 px apart; drawValue uses the gap between two
     * entries as the cell width.
     */
    public int segmentOffsets[];
    /**
     * Where each board number 1 to 20 is labelled (entry n - 1); drawValue draws its highlight 9
     * px above segmentY.
     */
    public int segmentX[];
    public int segmentY[];
    /**
     * Eleven ball positions along the pitch for drawGoal; goalkeeperSeq gives the board number
     * that must be hit at each position to move the ball.
     */
    public int goalkeeperX[];
    public int goalkeeperY[];
    public int goalkeeperSeq[];
    public int menuY[];
    public byte textGap;
    /**
     * Cycles 0 to 4 and shifts the table image left by that many pixels each frame.
     */
    public byte tableScroll;
    /**
     * Splash sequencing flags: logoReady marks that the main screen image is loaded, logoFrames
     * counts down drawLogo frames, and assetsLoaded ends the sequence.
     */
    public boolean assetsLoaded;
    public boolean logoReady;
    public byte logoFrames;
    /**
     * Frame timing from updateTime: lastTime is the previous clock reading and frameDelta the
     * milliseconds since it.
     */
    public long lastTime;
    public long frameDelta;

    /**
     * Per-seat record shared by all modes; each mode reads different fields (score, target,
     * counts, pin and lives, or shootingAtGoal).
     */
    public static final class Player {
        public String name = "";
        /**
         * Meaning depends on gameMode: points left in 301/501, hits in ROUND, points conceded in
         * cricket, points earned in halve it, goals in football.
         */
        public int score = 301;

        public byte lastThrow;
        public byte target;
        /**
         * Cricket marks: index 0 is 20 down to index 5 for 15, and index 6 is the bull; a value of
         * 3 means closed.
         */
        public byte counts[];
        /**
         * Killer: the claimed number and the lives left, 7 at start; only a killer can take lives
         * from others.
         */
        public byte pin;
        public byte lives;
        public boolean killer;
        /**
         * Football: set after the ball passes the last position, so the next dart is a shot at the
         * bull.
         */
        public boolean shootingAtGoal;
        /**
         * Sliding window of up to five recent throw values shown on the scoreboard; recentCount
         * stops at 5.
         */
        public int recent[];
        public byte recentCount;
        /**
         * Percent accuracy used by aiChooseShot for seat 1; drawGame refreshes it from
         * probabilityTable every frame in single-player or tournament play.
         */
        public byte skill;
        public boolean done;
        /**
         * Halve it: darts that scored this turn, checked by endTurn; anyDouble and anyTreble make
         * any double or treble count during the 30 and 40 rounds.
         */
        public byte turnHits;
        public boolean anyDouble;
        public boolean anyTreble;

        {
            // Ends by calling reset, so a new Player starts with score 0 and target 1 rather than
            // the 301 in the field declaration.
            lastThrow = 0;
            target = 0;
            counts = new byte[21];
            pin = 0;
            lives = 7;
            killer = false;
            shootingAtGoal = false;
            recent = new int[5];
            recentCount = 0;
            skill = 100;
            done = false;
            turnHits = 0;
            anyDouble = false;
            anyTreble = false;
            reset();
        }

        /**
         * Killer setup only: clears the claimed number, restores 7 lives and removes killer
         * status, leaving score, counts and history untouched.
         */
        public final void resetLives() {
            pin = 0;
            lives = 7;
            killer = false;
        }

        /**
         * Clears marks, history and the halve-it flags, and sets score 0 and target 1; callers
         * then override score or target per mode.
         */
        public final void reset() {
            int i;
            for (i = 0; i < 21; i++) {
                counts[i] = 0;
            }

            for (i = 0; i < 5; i++) {
                recent[i] = 0;
            }

            score = 0;
            recentCount = 0;
            target = 1;
            done = false;
            turnHits = 0;
            anyDouble = false;
            anyTreble = false;
        }

        /**
         * Fills recent in order until five values are stored, then shifts left and appends, so
         * after a,b,c,d,e a call with f leaves b,c,d,e,f.
         */
        public final void record(int value) {
            int i;
            if (recentCount != 5) {
                recent[recentCount] = value;
                recentCount++;
            } else {
                for (i = 0; i < 4; i++) {
                    recent[i] = recent[i + 1];
                }

                recent[4] = value;
            }
        }
    }

    /**
     * One landed dart: board position without scrollX, and kind, the dart frame index (the fall
     * step count) chosen in drawDrop.
     */
    public static final class Slot {
        public int x;
        public int y;
        public byte kind;
        public boolean used;

        {
            // The field values are set here and again by reset.
            x = 0;
            y = 0;
            kind = 0;
            used = false;
            reset();
        }

        public final void reset() {
            x = 0;
            y = 0;
            kind = 0;
            used = false;
        }
    }

    /**
     * Returns a value from lo up to hi - 1: the remainder of nextInt by the span is made
     * non-negative, so randRange(0, 100) gives 0 to 99; callers pass hi greater than lo.
     */
    public final int randRange(int lo, int hi) {
        return lo + Math.abs(random.nextInt() % (hi - lo));
    }

    /**
     * Loads the match graphics after the splash; an IOException is swallowed, leaving the failing
     * image and every later image in the list unassigned.
     */
    public final void loadImages() {
        try {
            playmateImage = Image.createImage("/gfx/playmate.png");
            handImage = Image.createImage("/gfx/hand.png");
            titleImage = Image.createImage("/gfx/title.png");
            barXImage = Image.createImage("/gfx/bar_x.png");
            barYImage = Image.createImage("/gfx/bar_y.png");
            barEImage = Image.createImage("/gfx/bar_e.png");
            draftImage = Image.createImage("/gfx/draft.png");
            tableImage = Image.createImage("/gfx/table.png");
            shieldFont = Image.createImage("/gfx/Tarcza_fonty2.png");
            fontImage = Image.createImage("/gfx/font_results.png");
            shadowImage = Image.createImage("/gfx/shadow.png");
            energyPointer = Image.createImage("/gfx/energy_pointer.png");
            ballImage = Image.createImage("/gfx/pilka.png");
            goalImage = Image.createImage("/gfx/bramka.png");
            portraitsImage = Image.createImage("/gfx/portraits.png");
        } catch (IOException e) {
        }
    }

    /**
     * Returns turn and screen state to the start of a game (state 4, seat 0, no darts, round 1,
     * panel closed, ball centred) without touching player scores or gameMode.
     */
    public final void resetState() {
        nameIndex = 0;
        outroState = 0;
        outroTimer = 0L;
        outroActive = false;
        showLabel = false;
        showTitle = true;
        panelOpen = false;
        scrollX = 0;
        pairIndex = 0;
        barYProgress = barXProgress = 0;
        barEProgress = 0;
        state = 4;
        currentPlayer = 0;
        slotsFilled = 0;
        clearSlots();
        choosingNumbers = false;
        roundCount = 1;
        goalkeeperPos = 5;
        lastShot = 0;
        highlightValue = 0;
        showScore = false;
        tiebreak = false;
        menuPending = false;
    }

    /**
     * Copies the accuracy for the current opponent and mode into the computer seat.
     */
    public final void setSkill() {
        players[1].skill = probabilityTable[opponentIndex][gameMode];
    }

    /**
     * Prepares the next tournament round without renaming the computer or stopping sounds; each
     * case seeds the starting values for its mode, and mode 20 falls to default, so no player is
     * reset.
     */
    public final void setupRound() {
        int i;

        resetState();
        gameEnded = false;
        transitioning = false;
        switch (gameMode) {
            case 0: // '\0'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].score = 301;
                }

                break;

            case 1: // '\001'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].score = 1;
                }

                break;

            // Killer keeps score and history and only restores lives; choosingNumbers makes every
            // seat claim a number first.
            case 2: // '\002'
                choosingNumbers = true;
                for (i = 0; i < playerCount; i++) {
                    players[i].resetLives();
                }

                break;

            // Unlisted modes, such as 20, leave the players as they are.
            default:
                break;

            case 3: // '\003'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                }

                break;

            case 4: // '\004'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].target = 12;
                }

                break;

            case 5: // '\005'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].score = 501;
                }

                break;

            case 6: // '\006'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                }

                break;
        }
    }

    /**
     * Starts a fresh game: resets the shared state, names and rates the computer opponent in
     * single-player or tournament play, then seeds each seat for gameMode exactly as setupRound
     * does.
     */
    public final void newGame() {

        int i;
        gameEnded = false;
        transitioning = false;
        scrollX = 0;
        resetState();
        // Single-player and tournament matches are always one human against one computer.
        if (humanPlayer || tournament) {
            playerCount = 2;
            setSkill();
            String cpuNames[] = {
                    "HIRO", "ALEX", "BART", "ROCK", "FRED", "NEIL", "TATE"
            };
            // cpuNames is indexed by opponentIndex, so opponentIndex must stay within 0 to 6.
            players[1].name = cpuNames[opponentIndex];
        }
        switch (gameMode) {
            case 0: // '\0'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].score = 301;
                }

                break;

            case 1: // '\001'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].score = 1;
                }

                break;

            case 2: // '\002'
                choosingNumbers = true;
                for (i = 0; i < playerCount; i++) {
                    players[i].resetLives();
                }

                break;

            default:
                break;

            case 3: // '\003'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                }

                break;

            case 4: // '\004'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].target = 12;
                }

                break;

            case 5: // '\005'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                    players[i].score = 501;
                }

                break;

            case 6: // '\006'
                for (i = 0; i < playerCount; i++) {
                    players[i].reset();
                }

                break;
        }

        // drawNick reads four bytes from this, and the default names such as "P1  " are four
        // characters long.
        nameBytes = players[0].name.getBytes();
        // Silences any sound left over from the previous screen.
        MainMIDlet.cSFX.stopAll();
    }

    // Draws digit glyphs from a strip image, one cell of width w per character starting at '0'
    public final void drawDigits(Graphics g, int x, int y, String s, Image image, int w,
                                 int h) {
        int c = 0;
        int cellX;
        byte chars[] = s.getBytes();

        for (int i = 0; i < s.length(); i++) {
            byte glyph;
            c = chars[i];
            // The cell index is the character code minus '0'; the strip is drawn shifted left by w
            // times that index inside a clip of one cell, so for "301" with w 8 the digit 3 is
            // drawn with the strip at x - 24.
            glyph = (byte) (c - 48);
            cellX = x + i * w;
            g.setClip(cellX, y, w, h);
            g.drawImage(image, cellX - (w * glyph), y, 0);
        }

    }

    /**
     * Advances one bar by 6 px per call and draws it; fase 0 is the horizontal bar, 1 the vertical
     * bar, 2 the strength bar, so it must be called once per frame in the matching state.
     */
    public final void drawBars(Graphics g, byte fase) {
        int x = 0;
        int y = 0;
        int plot = 0;
        switch (fase) {
            default:
                break;

            case 0: // '\0'
                switch (barXDir) {
                    default:
                        break;

                    case 0: // '\0'
                        // Bounces between 0 and 145: the value is clamped at each end and the
                        // direction flips.
                        barXProgress += 6;
                        if (barXProgress >= 145) {
                            barXProgress = 145;
                            barXDir = 1;
                        }
                        break;

                    case 1: // '\001'
                        barXProgress -= 6;
                        if (barXProgress <= 0) {
                            barXProgress = 0;
                            barXDir = 0;
                        }
                        break;
                }
                // The bar image is shifted left by 145 - progress inside a 145-wide clip, so only
                // progress pixels show; at 60 the image sits 85 px to the left of the clip.
                x = barXProgress * 145 / 145;
                g.setClip(barXStart + scrollX, barXTop, 145, barXImage.getHeight());
                g.drawImage(barXImage, barXStart + x - 145 + scrollX, barXTop, 0);
                return;

            case 1: // '\001'
                switch (barYDir) {
                    default:
                        break;

                    case 0: // '\0'
                        barYProgress += 6;
                        if (barYProgress >= 145) {
                            barYProgress = 145;
                            barYDir = 1;
                        }
                        break;

                    case 1: // '\001'
                        barYProgress -= 6;
                        if (barYProgress <= 0) {
                            barYProgress = 0;
                            barYDir = 0;
                        }
                        break;
                }
                // The vertical bar is shifted up by 145 - progress in a 145-tall clip, the same
                // way as the horizontal one.
                y = barYProgress * 145 / 145;
                g.setClip(barYLeft + scrollX, barYTop, barYImage.getWidth(), 145);
                g.drawImage(barYImage, barYLeft + scrollX, barYTop + y - 145, 0);
                return;

            case 2: // '\002'
                switch (barEDir) {
                    default:
                        break;

                    case 0: // '\0'
                        // The strength bar rises once while kickPending is set, falls back to 0,
                        // and when it reaches 0 with kickPending cleared the dart is thrown
                        // automatically with the weakest strength.
                        if (kickPending) {
                            barEProgress += 6;
                            if (barEProgress >= 79) {
                                barEProgress = 79;
                                barEDir = 1;
                                kickPending = false;
                            }
                        } else {
                            computeDrop();
                            state = 3;
                        }
                        break;

                    case 1: // '\001'
                        barEProgress -= 6;
                        if (barEProgress <= 0) {
                            barEProgress = 0;
                            barEDir = 0;
                        }
                        break;
                }
                // Scales 0..79 progress onto the 78-pixel visible height.
                plot = barEProgress * 78 / 79;
                g.setClip(barEX + scrollX, barEY, barEImage.getWidth(), 78);
                g.drawImage(barEImage, barEX + scrollX, barEY - plot, 0);
                g.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
                int ptrX = 0;
                // Centres the pointer image horizontally over the strength bar and places it
                // barMargin below the bar's top.
                ptrX = barEX + scrollX - (energyPointer.getWidth() - barEImage.getWidth()) / 2;
                g.drawImage(energyPointer, ptrX, barEY + barMargin, 0);
                return;
        }
    }

    /**
     * Reads midlet.cGT.keyMask once per frame and always clears it before returning, so each press
     * acts once. Bit 64 is fire, bits 4 and 8 slide the panel, and bits 1 and 2 page the panel.
     */
    public final void handleInput() {
        // After a won tournament round only these keys act, and the method returns early so the
        // throw logic below does not run.
        if (menuPending) {
            // Fire requires keyMask to equal 64 exactly, so fire pressed together with another bit
            // is ignored here.
            if (midlet.cGT.keyMask == 64) {
                if (!panelOpen) {
                    roundIndex++;
                    // After the sixth round the tournament is over: gameOver is called and normal
                    // play ends.
                    if (roundIndex == 6) {
                        tournament = false;
                        midlet.gameOver();
                        gameEnded = true;
                    } else {
                        // Round n is played in game mode n against roundSequence[n].
                        gameMode = roundIndex;
                        opponentIndex = roundSequence[roundIndex];
                        String cpuNames[] = {
                                "HIRO", "ALEX", "BART", "ROCK", "FRED", "NEIL", "TATE"
                        };
                        players[1].name = cpuNames[opponentIndex];
                        setupRound();
                    }
                }
                midlet.cGT.keyMask = 0;
            } else if ((midlet.cGT.keyMask & 4) != 0) {
                if (state != 2 && panelOpen) {
                    pointerMode = 2;
                }
            } else if ((midlet.cGT.keyMask & 8) != 0 && !panelOpen) {
                panelOpen = true;
                pointerMode = 3;
            }
            // Cleared here as well because the fire branch returns through the same path.
            midlet.cGT.keyMask = 0;
            return;
        }

        // Paging wraps: with five players pairIndex runs 0, 1, 2 and then back to 0; with two
        // players it stays 0.
        if (panelOpen) {
            if ((midlet.cGT.keyMask & 1) != 0) {
                if (playerCount > 2) {
                    if (pairIndex > 0) {
                        pairIndex--;
                    } else {
                        pairIndex = (byte) ((playerCount - 1) / 2);
                    }
                }
                midlet.cGT.keyMask = 0;
            }
            if ((midlet.cGT.keyMask & 2) != 0) {
                if (playerCount > 2) {
                    if (pairIndex < (playerCount - 1) / 2) {
                        pairIndex++;
                    } else {
                        pairIndex = 0;
                    }
                }
                midlet.cGT.keyMask = 0;
            }
        }

        // Fire at the end of a turn passes play on. Against the computer, seat 0 hands over to
        // seat 1 and sets transitioning so drawResult runs the computer's turn; in a shared game
        // seats rotate and the round count rises when seat 0 comes round again.
        if (state == 6 && midlet.cGT.keyMask == 64) {
            if (humanPlayer) {
                if (currentPlayer == 0) {
                    currentPlayer = 1;
                    lastShot = 0;
                    transitioning = true;

                } else {
                    lastShot = 0;
                    currentPlayer = 0;
                    transitioning = false;
                }
            } else {
                currentPlayer++;
                if (currentPlayer > playerCount - 1) {
                    currentPlayer = 0;
                    roundCount++;
                    if (gameMode == 20) {
                        tiebreak = true;
                    }
                }
            }
            // Common turn reset: hide the panel, scroll back, clear darts and wait for fire to
            // start the next dart.
            lastShot = 0;
            panelOpen = false;
            scrollX = 0;
            clearSlots();
            state = 4;
            midlet.cGT.keyMask = 0;
        }

        // Panel keys take precedence over fire; fire only advances the throw while the panel is
        // closed, and no case handles state 3, so presses while a dart flies are discarded.
        if ((midlet.cGT.keyMask & 4) != 0) {
            if (state != 2 && panelOpen) {
                pointerMode = 2;
            }
        } else if ((midlet.cGT.keyMask & 8) != 0) {
            if (state != 2 && !panelOpen) {
                panelOpen = true;
                pointerMode = 3;
            }
        } else if ((midlet.cGT.keyMask & 64) != 0 && !panelOpen) {
            // Each fire press advances one stage: start bars, fix X, fix Y and start strength,
            // release the dart.
            switch (state) {
                case 0: // '\0'
                    MainMIDlet.cSFX.play(4);
                    state = 1;
                    break;

                case 1: // '\001'
                    MainMIDlet.cSFX.play(4);
                    // Starts the strength bar's single rise in drawBars.
                    kickPending = true;
                    state = 2;
                    break;

                // Releasing during the strength bar fixes the fall distance from the current fill.
                case 2: // '\002'
                    computeDrop();
                    state = 3;
                    break;

                // Starting a new dart: all bars restart from empty.
                case 4: // '\004'
                    barXProgress = 0;
                    barYProgress = 0;
                    barEProgress = 0;
                    state = 0;
                    lastShot = 0;
                    break;
            }
        }
        // Cleared so that a press is not reused on the next frame.
        midlet.cGT.keyMask = 0;
    }

    /**
     * Marks every dart slot unused and restarts the count; slot positions are kept but no longer
     * drawn.
     */
    public final void clearSlots() {
        for (int i = 0; i < slotCount; i++) {
            draftSlots[i].used = false;
        }
        slotsFilled = 0;
    }

    /**
     * Draws every landed dart with its shadow, shadows in a first pass so that no shadow covers a
     * dart.
     */
    public final void drawSlots(Graphics g) {
        int shadowX = 0;
        int i;

        for (i = 0; i < slotCount; i++) {
            if (draftSlots[i].used) {
                shadowX = draftSlots[i].x + scrollX + 7;
                int y = draftSlots[i].y + 22;

                // Darts that did not fall (kind 0) cast their shadow 3 px higher.
                if (draftSlots[i].kind == 0) {
                    y -= 3;
                }
                g.setClip(shadowX, y, 45, 45);
                g.drawImage(shadowImage, shadowX, y, 0);
            }
        }

        // The dart sheet has 11-pixel frames, and kind selects the frame.
        for (i = 0; i < slotCount; i++) {
            if (draftSlots[i].used) {
                g.setClip(draftSlots[i].x + scrollX, draftSlots[i].y, 11, 23);
                g.drawImage(draftImage, (draftSlots[i].x - draftSlots[i].kind * 11) + scrollX, draftSlots[i].y, 0);
            }
        }

    }

    /**
     * Turns the human's hand position and strength into a target point and a fall. With barMargin
     * 9, j is 61 and fallOffset is (61 - strength) * 34 / 61, so strength 0 falls 34 px, strength
     * 61 does not fall, and strength 79 gives -10 (integer division truncates toward zero).
     */
    public final void computeDrop() {
        // The slot origin is (-12, 0), so the dart is drawn 12 px right of the hand's left edge.
        targetX = handX - slotOriginX;
        targetY = handY - slotOriginY;
        int j = 79 - 2 * barMargin;
        fallOffset = (j - barEProgress) * 34 / j;
        // Splits the fall into frames: a 34 px fall gives 5 steps of 6 px, and a fall of 0 gives
        // no steps.
        dropSteps = (byte) (5 * fallOffset / 34);
        // stepSize is only divided when there are steps; otherwise it takes dropSteps, and
        // drawDrop then skips the fall animation.
        if (dropSteps > 0) {
            stepSize = fallOffset / dropSteps;
        } else {
            stepSize = dropSteps;
        }
    }

    /**
     * Runs one frame of a dart's flight: type 0 is the human dart using computeDrop's target, type
     * 1 is the computer dart placed from aimX/aimY with no fall. It draws the hand until animFrame
     * reaches animFrames, then the falling dart, and on the frame after the fall it records the
     * landing, scores it under gameMode and sets the next state.
     */
    public final void drawDrop(Graphics g, int type) {
        int drawY = 0;

        switch (type) {
            default:
                break;

            // For the computer the target is the hand position minus the slot origin, and the
            // scoring point below works out to exactly (88 + aimX, 88 + aimY).
            case 1: // '\001'
                targetX = ((88 + aimX - aimOffX) - slotOriginX);
                targetY = ((88 + aimY - aimOffY) - slotOriginY);
                stepSize = 0;
                fallOffset = 0;
                dropSteps = 0;
                dropFrame = 0;
                break;
        }
        // Once the hand animation has finished, this branch runs each frame until the dart is
        // recorded.
        if (animFrame == animFrames) {
            // With all three slots used nothing more is drawn or recorded here.
            if (slotsFilled < slotCount) {
                if (!slotLocked) {
                    slotLocked = true;
                    // drawY temporarily holds the slot index so that a missed dart can be hidden
                    // after scoring.
                    drawY = slotsFilled;
                    draftSlots[slotsFilled].used = true;
                    draftSlots[slotsFilled].x = targetX;
                    // The landed position includes the fall, and kind stores the step count so
                    // drawSlots shows the matching dart frame.
                    draftSlots[slotsFilled].y = targetY + fallOffset;
                    draftSlots[slotsFilled].kind = dropSteps;
                    slotsFilled++;
                    animFrame = 0;
                    // Default turn flow: the third dart ends the turn (state 6), earlier darts
                    // wait for the next (state 4). In football, while the current player shoots at
                    // goal, the count is pinned at 2 and state 4 is set here; the football branch
                    // below may override that state.
                    if (gameMode != 6) {
                        if (slotsFilled == slotCount) {
                            state = 6;
                        } else {
                            state = 4;
                        }
                    } else if (!players[currentPlayer].shootingAtGoal) {
                        if (slotsFilled == slotCount) {
                            state = 6;
                        } else {
                            state = 4;
                        }
                    } else {
                        slotsFilled = 2;
                        state = 4;
                    }
                    // The scoring point is the dart tip: 5 px right of the drawn dart and 22 px
                    // down, or 17 px down for a dart that did not fall, matching the higher
                    // shadow.
                    if (dropSteps != 0) {
                        lastHit = computeScore(targetX + 5, targetY + fallOffset + 22);
                    } else {
                        lastHit = computeScore(targetX + 5, targetY + fallOffset + 17);
                    }
                    // A dart far off the board is removed from view; any other landing vibrates
                    // the device.
                    if (missed) {
                        draftSlots[drawY].used = false;
                    } else {
                        midlet.vibrate();
                    }

                    int result = 0;
                    int counter = 0;
                    boolean isDone = false;
                    scored = false;

                    switch (gameMode) {
                        // Countdown: the multiplied value is subtracted unless it busts. Going
                        // below 0 busts, and leaving 1 or reaching 0 without a double busts; state
                        // 7 then shows the bust message. From 40, double 20 finishes; from 21, a
                        // single 20 leaves 1 and busts.
                        case 0: // '\0' // 301
                        case 5:
                            showScore = false;
                            lastShot = (byte) lastHit;
                            players[currentPlayer].lastThrow = (byte) (lastHit * multiplier);
                            players[currentPlayer].record(lastHit * multiplier);
                            lastHit = lastHit * multiplier;
                            if (multiplier > 1) {
                                scored = true;
                            }
                            // A bust records the throw in the history but leaves the score
                            // unchanged.
                            if (lastHit > players[currentPlayer].score) {
                                scored = false;
                                state = 7;
                            } else if ((players[currentPlayer].score - lastHit) < 2) {
                                // Zero can only be reached with a double, and a remainder of 1 can
                                // never be finished.
                                if (multiplier == 2 && (players[currentPlayer].score - lastHit) == 0) {
                                    players[currentPlayer].score -= lastHit;
                                } else {
                                    scored = false;
                                    state = 7;
                                }
                            } else {
                                players[currentPlayer].score -= lastHit;
                            }
                            break;

                        // Hitting the target number with any multiplier advances it; after 20 the
                        // target is 25 (bull), and hitting 25 sets 26, which checkWinner treats as
                        // finished.
                        case 1: // '\001'
                            players[currentPlayer].lastThrow = (byte) (lastHit * multiplier);
                            showScore = false;
                            lastShot = (byte) lastHit;
                            // A miss records 0, so the scoreboard history keeps one entry per
                            // dart.
                            if (lastHit == players[currentPlayer].target) {
                                players[currentPlayer].record(lastHit);
                                if (lastHit < 20) {
                                    players[currentPlayer].target++;
                                } else {
                                    players[currentPlayer].target = 25;
                                    if (lastHit == 25) {
                                        players[currentPlayer].target = 26;
                                    }
                                }
                                scored = true;
                                players[currentPlayer].score++;
                                // The score counts hits; past 20 it jumps to 25 to stand for the
                                // bull stage.
                                if (players[currentPlayer].score > 20) {
                                    players[currentPlayer].score = 25;
                                }
                            } else {
                                players[currentPlayer].record(0);
                            }
                            break;

                        // Killer, first phase: any non-zero value becomes this seat's number and
                        // ends the turn at once; the last seat's claim ends the phase. A zero
                        // resets the dart count so the seat keeps throwing until it claims a
                        // number.
                        case 2: // '\002' // killer
                            if (choosingNumbers) {
                                players[currentPlayer].lastThrow = (byte) lastHit;
                                if (lastHit != 0) {
                                    players[currentPlayer].pin = (byte) lastHit;
                                    if (currentPlayer == playerCount - 1) {
                                        choosingNumbers = false;
                                    }
                                    state = 6;
                                } else {
                                    slotsFilled = 0;
                                }
                            } else {
                                players[currentPlayer].lastThrow = (byte) (lastHit * multiplier);
                                // A seat becomes a killer by hitting its own number with a double
                                // or treble.
                                if (!players[currentPlayer].killer) {
                                    if (lastHit == players[currentPlayer].pin && multiplier > 1) {
                                        players[currentPlayer].killer = true;
                                        scored = true;
                                    }
                                } else {
                                    // A killer's dart costs one life to every other seat still
                                    // alive whose number matches; the multiplier does not change
                                    // the loss.
                                    for (result = 0; result < playerCount; result++) {
                                        if (result != currentPlayer && players[result].lives != 0 && lastHit == players[result].pin) {
                                            players[result].lives--;
                                            scored = true;
                                        }
                                    }
                                }
                            }
                            lastShot = (byte) lastHit;
                            break;

                        // Cricket: 20 down to 15 map to counts 0 to 5 and 25 maps to 6, and values
                        // below 15 are ignored. Marks add the multiplier; marks beyond 3 score
                        // their value against every opponent who has not closed that number, then
                        // the count is capped at 3.
                        case 3: // '\003'
                            lastShot = (byte) lastHit;
                            players[currentPlayer].lastThrow = (byte) (lastHit * multiplier);
                            if (lastHit >= 15) {
                                if (lastHit <= 20) {
                                    result = 20 - lastHit;
                                } else {
                                    result = 6;
                                }
                                if (result < 7 && result >= 0) {
                                    counter = 0;
                                    players[currentPlayer].counts[result] += multiplier;
                                    if (players[currentPlayer].counts[result] >= 3) {
                                        scored = true;
                                        // Worked case: 2 marks on 19 plus a treble gives 5, so the
                                        // 2 extra marks add 38 to each open opponent's score.
                                        counter = players[currentPlayer].counts[result] - 3;
                                        if (players[currentPlayer].counts[result] == 3) {
                                            counter = 0;
                                        }
                                        if (lastHit * counter != 0) {
                                            for (int other = 0; other < playerCount; other++) {
                                                if (other != currentPlayer && players[other].counts[result] < 3) {
                                                    players[other].score += lastHit * counter;
                                                }

                                            }

                                        }
                                        // Capping at 3 means a later hit on a closed number counts
                                        // as extra marks only, which keeps scoring against
                                        // opponents who are still open.
                                        players[currentPlayer].counts[result] = 3;
                                    }
                                }
                            }

                            break;

                        // Halve it: a dart counts if it hits the target number, any double during
                        // the double round, or any treble during the treble round; counted darts
                        // add value times multiplier and raise turnHits.
                        case 4: // '\004' // halve it
                            lastShot = (byte) lastHit;
                            players[currentPlayer].lastThrow = (byte) (lastHit * multiplier);
                            if (lastHit == players[currentPlayer].target) {
                                isDone = true;
                            }
                            if (players[currentPlayer].anyDouble && multiplier == 2) {
                                isDone = true;
                            } else if (players[currentPlayer].anyTreble && multiplier == 3) {
                                isDone = true;
                            }
                            if (isDone) {
                                players[currentPlayer].score += lastHit * multiplier;
                                players[currentPlayer].turnHits++;
                                players[currentPlayer].record(lastHit * multiplier);
                                scored = true;
                            } else {
                                players[currentPlayer].record(0);
                            }
                            // State 6 was set above when this was the third dart, so endTurn runs
                            // once per turn after all three darts.
                            if (state == 6) {
                                endTurn(currentPlayer);
                            }

                            break;

                        // Football: until the ball is at a goal, each dart must hit goalkeeperSeq
                        // at the ball's position; the multiplier moves the ball that many steps,
                        // seat 1 toward position 0 and seat 0 toward 10. Passing the end recentres
                        // the ball and gives a shot at goal.
                        case 6: // '\006' // football
                        case 20: // '\024'
                            players[currentPlayer].lastThrow = (byte) (lastHit * multiplier);
                            if (!players[currentPlayer].shootingAtGoal) {
                                if (goalkeeperSeq[goalkeeperPos] == lastHit) {
                                    scored = true;
                                    result = multiplier;
                                    if (currentPlayer == 1) {
                                        goalkeeperPos -= result;
                                        if (goalkeeperPos < 0) {
                                            goalkeeperPos = 5;
                                            players[currentPlayer].shootingAtGoal = true;
                                        }
                                    } else {
                                        // For seat 0, passing position 10 also clears the darts
                                        // and restarts the count, so the shot at goal starts with
                                        // fresh slots.
                                        goalkeeperPos += result;
                                        if (goalkeeperPos > 10) {
                                            goalkeeperPos = 5;
                                            players[currentPlayer].shootingAtGoal = true;
                                            state = 4;
                                            clearSlots();
                                            slotsFilled = 0;
                                        }
                                    }
                                }
                            } else {
                                // On a shot at goal only the bull scores; it adds a goal and shows
                                // message 216 via state 8.
                                if (lastHit == 25) {
                                    players[currentPlayer].score++;
                                    scored = true;
                                    state = 8;
                                }
                                
                                // In mode 6 the shot at goal is a single attempt: the flag drops
                                // and the turn ends or shows the goal; mode 20 keeps shooting at
                                // goal.
                                if (gameMode == 6) {
                                    players[currentPlayer].shootingAtGoal = false;
                                    if (lastHit == 25) {
                                        state = 8;
                                    } else {
                                        state = 6;
                                    }
                                    }
                                }
                            lastShot = (byte) lastHit;
                            break;
                    }
                    // Sound 1 for a scoring dart, 2 for a non-scoring hit, 0 for a zero.
                    if (scored) {
                        MainMIDlet.cSFX.play(1);
                    } else {
                        if (lastHit != 0) {
                            MainMIDlet.cSFX.play(2);
                        } else {
                            MainMIDlet.cSFX.play(0);
                        }
                    }
                } else {
                    // Falling frame: the dart moves stepSize px per frame from targetY; with no
                    // fall, the counters are zeroed so the loop below ends on this frame.
                    if (stepSize > 0) {
                        drawY = targetY + dropFrame * stepSize;
                    } else {
                        drawY = targetY + stepSize;
                        dropFrame = 0;
                        dropSteps = dropFrame;
                    }
                    g.setClip(targetX + scrollX, drawY, 11, 23);
                    g.drawImage(draftImage, (targetX - dropFrame * 11) + scrollX, drawY, 0);
                    dropFrame++;
                    // After the last fall frame, unlocking lets the next frame record the landing.
                    if (dropFrame >= dropSteps) {
                        slotLocked = false;
                        dropFrame = 0;
                    }
                }
            }
        } else {
            // Until the hand animation reaches its end, the hand is drawn instead of the dart.
            dropFrame = 0;
            drawAim(g, type);
        }
    }

    /**
     * Draws the throwing hand. Type 0 maps bar progress 0..145 onto a 157-pixel span from the
     * shoot origin and stores the result for computeDrop; type 1 places it from the computer's
     * aim. In state 3 it also advances the hand animation.
     */
    public final void drawAim(Graphics g, int type) {
        int x = 0;
        int y = 0;

        switch (type) {
            default:
                break;

            case 0: // '\0'
                if (!choosingNumbers) {
                    // aimOff shifts the 45x43 hand so that its centre tracks the bars: progress
                    // 145 puts x at 13 + 157 - 17 = 153.
                    x = (shootOriginX + barXProgress * 157 / 145) - aimOffX;
                    y = (shootOriginY + barYProgress * 157 / 145) - aimOffY;
                } else {
                    // While killer numbers are being claimed, both bars are mirrored, so a full
                    // bar aims at the top-left.
                    x = (shootOriginX + (145 - barXProgress) * 157 / 145) - aimOffX;
                    y = (shootOriginY + (145 - barYProgress) * 157 / 145) - aimOffY;
                }
                g.setClip(x + scrollX, y, 45, 43);
                g.drawImage(handImage, (x - animFrame * 45) + scrollX, y, 0);
                // computeDrop reads these, so the position must be stored on the same frame as the
                // release.
                handX = x;
                handY = y;
                break;

            case 1: // '\001'
                x = 88 + aimX - aimOffX;
                y = 88 + aimY - aimOffY;
                g.setClip(x + scrollX, y, 45, 43);
                g.drawImage(handImage, (x - animFrame * 45) + scrollX, y, 0);
                break;
        }
        // The frame wraps after animFrames, but drawDrop stops calling this once animFrame equals
        // animFrames, so in flight it holds there.
        if (state == 3) {
            animFrame++;
            if (animFrame > animFrames) {
                animFrame = 0;
            }
        }
    }

    /**
     * Same strip drawing as drawDigits, but the cell index is the character code minus 50, two
     * cells before the digit mapping; 'A' (65) selects cell 15.
     */
    public final void drawLetters(Graphics g, int x, int y, String s, Image image,
                                  int w, int h) {
        int c = 0;
        int cellX;
        byte chars[] = s.getBytes();

        for (int i = 0; i < s.length(); i++) {
            byte glyph;
            c = chars[i];
            glyph = (byte) (c - 50);
            cellX = x + i * w;
            g.setClip(cellX, y, w, h);
            g.drawImage(image, cellX - (w * glyph), y, 0);
        }
    }

    /**
     * Fills the scoreboard panel, which starts at x 248 + scrollX and is in view once drawGame has
     * slid scrollX left by about a screen width. It shows two seats side by side (x 256 and 300),
     * pairIndex * 2 and the next, with the layout chosen by gameMode.
     */
    public final void drawScoreboard(Graphics g) {
        int counter = 0;
        int count2 = 0;
        int y = 0;
        int temp4 = 0;
        int y2 = 0;
        int i = 0;
        int rowY = 0;
        int result = 0;

        // Within the case for 0, 4 and 5 the title chain tests gameMode again to choose 301, 501
        // or HALVE IT.
        switch (gameMode) {
            default:
                break;

            case 0: // '\0' // 301
            case 4: // '\004' // halve it
            case 5:
                int j = (248 + scrollX) + 32;
                if (gameMode == 0) {
                    drawDigits(g, j, 24, "301", fontImage, 8, 8);
                } else if (gameMode == 5) {
                    drawDigits(g, j, 24, "501", fontImage, 8, 8);
                } else if (gameMode == 1) {
                    drawLetters(g, (248 + scrollX) + 24, 24, "ROUND", fontImage, 8, 8);
                } else {
                    drawLetters(g, (248 + scrollX) + 12, 24, "HALVE IT", fontImage, 8, 8);
                }
                // The left column shows the even seat of the current pair; it is skipped when that
                // seat is beyond playerCount.
                y = pairIndex * 2;
                if (y <= playerCount - 1) {
                    drawLetters(g, 256 + scrollX, 68, players[y].name, fontImage, 8, 8);
                    y2 = 256 + scrollX;
                    rowY = 80;

                    // History values are right-aligned in a four-cell field: 1, 2 or 3 digits
                    // start 24, 16 or 8 px in, so 301 ends at the same edge as 7. Rows are 12 px
                    // apart from y 80.
                    for (counter = 0; counter < players[y].recentCount; counter++) {
                        int f = players[y].recent[counter];

                        if (f < 10) {
                            i = 24;
                        } else if (f < 100) {
                            i = 16;
                        } else {
                            i = 8;
                        }
                        drawDigits(g, y2 + i, rowY, Integer.toString(f), fontImage, 8, 8);
                        rowY += 12;
                    }

                    // The current score goes in the bottom row at y 143 with the same right
                    // alignment.
                    if (players[y].score < 10) {
                        i = 24;
                    } else if (players[y].score < 100) {
                        i = 16;
                    } else {
                        i = 8;
                    }
                    drawDigits(g, y2 + i, 143, Integer.toString(players[y].score), fontImage, 8, 8);
                }

                // The right column shows the odd seat of the pair.
                y++;
                if (y <= playerCount - 1) {
                    drawLetters(g, 300 + scrollX, 68, players[y].name, fontImage, 8, 8);
                    y2 = 300 + scrollX;
                    rowY = 80;

                    for (counter = 0; counter < players[y].recentCount; counter++) {
                        result = players[y].recent[counter];

                        if (result < 10) {
                            i = 24;
                        } else if (result < 100) {
                            i = 16;
                        } else {
                            i = 8;
                        }
                        drawDigits(g, y2 + i, rowY, Integer.toString(result), fontImage, 8, 8);
                        rowY += 12;
                    }

                    if (players[y].score < 10) {
                        i = 24;
                    } else if (players[y].score < 100) {
                        i = 16;
                    } else {
                        i = 8;
                    }
                    drawDigits(g, y2 + i, 143, Integer.toString(players[y].score), fontImage, 8, 8);
                }
                break;

            // ROUND mode: scores up to 20 are drawn as digits; the value 25 set for the bull stage
            // draws font cell 11 at 25 px in instead.
            case 1: // '\001'
                int k = 248 + scrollX + 32;
                if (gameMode == 0) {
                    drawDigits(g, k, 24, "301", fontImage, 8, 8);
                } else if (gameMode == 5) {
                    drawDigits(g, k, 24, "501", fontImage, 8, 8);
                } else if (gameMode == 1) {
                    drawLetters(g, (248 + scrollX) + 24, 24, "ROUND", fontImage, 8, 8);
                } else {
                    drawLetters(g, (248 + scrollX) + 12, 24, "HALVE IT", fontImage, 8, 8);
                }

                counter = pairIndex * 2;
                if (counter <= playerCount - 1) {
                    drawLetters(g, 256 + scrollX, 68, players[counter].name, fontImage, 8, 8);
                    y2 = 256 + scrollX;
                    rowY = 80;
                    for (count2 = 0; count2 < players[counter].recentCount; count2++) {
                        result = players[counter].recent[count2];

                        if (result < 10) {
                            i = 24;
                        } else if (result < 100) {
                            i = 16;
                        } else {
                            i = 8;
                        }
                        drawDigits(g, y2 + i, rowY, Integer.toString(result), fontImage, 8, 8);
                        rowY += 12;
                    }

                    if (players[counter].score < 10) {
                        i = 24;
                    } else if (players[counter].score < 100) {
                        i = 16;
                    } else {
                        i = 8;
                    }

                    // 21 or more can only be 25 here, since the rules branch jumps from 20
                    // straight to 25.
                    if (players[counter].score < 21) {
                        drawDigits(g, y2 + i, 143, Integer.toString(players[counter].score), fontImage, 8, 8);
                    } else {
                        y2 += 21;
                        g.setClip(y2 + 4, 143, 8, 8);
                        g.drawImage(fontImage, (y2 - 88) + 4, 143, 0);

                    }
                }
                counter++;
                if (counter <= playerCount - 1) {
                    drawLetters(g, 300 + scrollX, 68, players[counter].name, fontImage, 8, 8);
                    i = 300 + scrollX;
                    rowY = 80;
                    for (count2 = 0; count2 < players[counter].recentCount; count2++) {
                        result = players[counter].recent[count2];

                        if (result < 10) {
                            y2 = 24;
                        } else if (result < 100) {
                            y2 = 16;
                        } else {
                            y2 = 8;
                        }
                        drawDigits(g, i + y2, rowY, Integer.toString(result), fontImage, 8, 8);
                        rowY += 12;
                    }

                    if (players[counter].score < 10) {
                        y2 = 24;
                    } else if (players[counter].score < 100) {
                        y2 = 16;
                    } else {
                        y2 = 8;
                    }

                    if (players[counter].score < 21) {
                        drawDigits(g, i + y2, 143, Integer.toString(players[counter].score), fontImage, 8, 8);
                    } else {
                        i += 21;
                        g.setClip(i + 4, 143, 8, 8);
                        g.drawImage(fontImage, (i - 88) + 4, 143, 0);

                    }
                }
                break;

            // Killer: each column shows the claimed number at y 80 and the lives at y 143.
            case 2: // '\002' // killer
                drawLetters(g, (248 + scrollX) + 20, 24, "KILLER", fontImage, 8, 8);
                int killerIndex = pairIndex * 2;
                if (killerIndex <= playerCount - 1) {
                    drawLetters(g, 256 + scrollX, 68, players[killerIndex].name, fontImage, 8, 8);
                    y2 = 256 + scrollX;
                    if (players[killerIndex].pin < 10) {
                        i = 24;
                    } else if (players[killerIndex].pin < 100) {
                        i = 16;
                    }

                    drawDigits(g, y2 + i, 80, Integer.toString(players[killerIndex].pin), fontImage, 8, 8);
                    i = 24;
                    // Lives are at most 7, so a single right-aligned cell is enough.
                    drawDigits(g, y2 + 24, 143, Integer.toString(players[killerIndex].lives), fontImage, 8, 8);
                }

                killerIndex++;
                if (killerIndex <= playerCount - 1) {
                    drawLetters(g, 300 + scrollX, 68, players[killerIndex].name, fontImage, 8, 8);
                    y2 = 300 + scrollX;
                    if (players[killerIndex].pin < 10) {
                        i = 24;
                    } else if (players[killerIndex].pin < 100) {
                        i = 16;
                    }
                    drawDigits(g, y2 + i, 80, Integer.toString(players[killerIndex].pin), fontImage, 8, 8);
                    drawDigits(g, y2 + 24, 143, Integer.toString(players[killerIndex].lives), fontImage, 8, 8);
                }
                break;

            // Cricket: the title and names sit higher, followed by seven mark rows 12 px apart and
            // the score.
            case 3: // '\003'
                drawLetters(g, (248 + scrollX) + 16, 20, "CRICKET", fontImage, 8, 8);
                count2 = pairIndex * 2;
                if (count2 <= playerCount - 1) {
                    y2 = 256 + scrollX;
                    drawLetters(g, y2, 37, players[count2].name, fontImage, 8, 8);
                    temp4 = 51;

                    for (counter = 0; counter < 7; counter++) {
                        int d = 0;

                        // Rows run 15 up to 20 (counts index 5 down to 0) and then the bull (index
                        // 6), matching the labels drawFrame prints.
                        if (counter == 6) {
                            d = players[count2].counts[counter];
                        } else {
                            d = players[count2].counts[5 - counter];
                        }

                        // A closed number draws font cell 14 in place of the digit 3.
                        if (d == 3) {
                            g.setClip(y2 + 8, temp4, 8, 8);
                            g.drawImage(fontImage, (y2 - 112) + 8, temp4, 0);
                        } else {
                            drawDigits(g, y2 + 8, temp4, Integer.toString(d), fontImage, 8, 8);
                        }
                        temp4 += 12;
                    }

                    temp4++;
                    // Cricket scores can reach four digits, so a fourth alignment step starts at
                    // the cell edge.
                    if (players[count2].score < 10) {
                        y = 24;
                    } else if (players[count2].score < 100) {
                        y = 16;
                    } else if (players[count2].score < 1000) {
                        y = 8;
                    } else {
                        y = 0;
                    }

                    drawDigits(g, y2 + y, temp4, Integer.toString(players[count2].score), fontImage, 8, 8);
                }

                count2++;
                if (count2 <= playerCount - 1) {
                    y2 = 300 + scrollX;
                    drawLetters(g, y2, 37, players[count2].name, fontImage, 8, 8);
                    temp4 = 51;

                    for (counter = 0; counter < 7; counter++) {
                        int e = 0;

                        if (counter == 6) {
                            e = players[count2].counts[counter];
                        } else {
                            e = players[count2].counts[5 - counter];
                        }

                        if (e == 3) {
                            g.setClip(y2 + 8, temp4, 8, 8);
                            g.drawImage(fontImage, (y2 - 112) + 8, temp4, 0);
                        } else {
                            drawDigits(g, y2 + 8, temp4, Integer.toString(e), fontImage, 8, 8);
                        }
                        temp4 += 12;
                    }

                    temp4++;
                    // The right column's score is drawn 4 px further left than the left column's.
                    y2 -= 4;
                    if (players[count2].score < 10) {
                        y = 24;
                    } else if (players[count2].score < 100) {
                        y = 16;
                    } else if (players[count2].score < 1000) {
                        y = 8;
                    } else {
                        y = 0;
                    }

                    drawDigits(g, y2 + y, temp4, Integer.toString(players[count2].score), fontImage, 8, 8);
                }
                break;

            // Football shows only goals; no history is drawn.
            case 6: // '\006'
            case 20: // '\024'
                drawLetters(g, (248 + scrollX) + 12, 24, "FOOTBALL", fontImage, 8, 8);
                int footballIndex = pairIndex * 2;
                if (footballIndex <= playerCount - 1) {
                    drawLetters(g, 256 + scrollX, 68, players[footballIndex].name, fontImage, 8, 8);
                    y2 = 256 + scrollX;
                    if (players[footballIndex].score < 10) {
                        i = 24;
                    } else if (players[footballIndex].score < 100) {
                        i = 16;
                    }
                    drawDigits(g, y2 + i, 80, Integer.toString(players[footballIndex].score), fontImage, 8, 8);
                }
                footballIndex++;
                if (footballIndex <= playerCount - 1) {
                    drawLetters(g, 300 + scrollX, 68, players[footballIndex].name, fontImage, 8, 8);
                    y2 = 300 + scrollX;
                    if (players[footballIndex].score < 10) {
                        i = 24;
                    } else if (players[footballIndex].score < 100) {
                        i = 16;
                    }
                    drawDigits(g, y2 + i, 80, Integer.toString(players[footballIndex].score), fontImage, 8, 8);
                }
                break;
        }
    }

    /**
     * Draws the panel border for the simpler layouts: font cell 13 tiled across eleven 8 px cells
     * in rows at y 62, 74, 137 and 149, and cell 12 tiled down eleven rows at x offsets 0, 44 and
     * 88 from 3 px left of the panel.
     */
    public final void drawGrid(Graphics g) {
        int y = 248 + scrollX;
        int k = 62;

        int i;

        // The row pairs frame the title band and the score band, around the names and history in
        // between.
        for (i = 0; i < 11; i++) {
            g.setClip(y, 62, 8, 8);
            g.drawImage(fontImage, y - 104, 62, 0);
            g.setClip(y, 74, 8, 8);
            g.drawImage(fontImage, y - 104, 74, 0);
            g.setClip(y, 137, 8, 8);
            g.drawImage(fontImage, y - 104, 137, 0);
            g.setClip(y, 149, 8, 8);
            g.drawImage(fontImage, y - 104, 149, 0);
            y += 8;
        }

        y = 248 + scrollX - 3;
        k = 65;

        for (i = 0; i < 11; i++) {
            g.setClip(y, k, 8, 8);
            g.drawImage(fontImage, y - 96, k, 0);
            g.setClip(y + 44, k, 8, 8);
            g.drawImage(fontImage, y - 96 + 44, k, 0);
            g.setClip(y + 88, k, 8, 8);
            g.drawImage(fontImage, y - 96 + 88, k, 0);
            k += 8;
        }

    }

    /**
     * Chooses the panel frame for gameMode and then fills it with drawScoreboard; unknown modes
     * draw no panel content.
     */
    public final void drawFrame(Graphics g) {
        int y;
        int k;

        switch (gameMode) {
            default:
                break;

            // These modes share drawGrid's layout.
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
                drawGrid(g);
                drawScoreboard(g);
                break;

            // Cricket has its own frame: rows at y 32, 44, 131 and 143, side borders, centre
            // columns 28 and 52 px in, and a label column of 15 to 20 plus a bull cell.
            case 3: // '\003'
                y = 248 + scrollX;
                k = 32;

                int i;
                int j;

                for (i = 0; i < 11; i++) {
                    g.setClip(y, 32, 8, 8);
                    g.drawImage(fontImage, y - 104, 32, 0);
                    g.setClip(y, 44, 8, 8);
                    g.drawImage(fontImage, y - 104, 44, 0);
                    g.setClip(y, 131, 8, 8);
                    g.drawImage(fontImage, y - 104, 131, 0);
                    g.setClip(y, 143, 8, 8);
                    g.drawImage(fontImage, y - 104, 143, 0);
                    y += 8;
                }


                // Top and bottom joins are placed where the centre line crosses the horizontal
                // rows.
                y = 0;
                k = (248 + scrollX - 3) - 1;
                g.setClip(k + 44, 37, 8, 8);
                g.drawImage(fontImage, k - 96 + 44, 37, 0);
                g.setClip(k + 44, 136, 8, 8);
                g.drawImage(fontImage, k - 96 + 44, 136, 0);
                y = 35;

                for (i = 0; i < 14; i++) {
                    g.setClip(k, y, 8, 8);
                    g.drawImage(fontImage, k - 96, y, 0);
                    g.setClip(k + 88, y, 8, 8);
                    g.drawImage(fontImage, k - 96 + 88, y, 0);
                    y += 8;
                }

                k = 48;
                y = (248 + scrollX) + 28;

                // Two vertical lines bound the centre label column; the last cell is nudged up 2
                // px to meet the bottom row.
                for (i = 0; i < 10; i++) {
                    g.setClip(y, k, 8, 8);
                    g.drawImage(fontImage, y - 96, k, 0);
                    g.setClip(y + 24, k, 8, 8);
                    g.drawImage(fontImage, (y + 24) - 96, k, 0);
                    k += 8;
                }

                k -= 2;
                g.setClip(y, k, 8, 8);
                g.drawImage(fontImage, y - 96, k, 0);
                g.setClip(y + 24, k, 8, 8);
                g.drawImage(fontImage, (y + 24) - 96, k, 0);
                y = 51;
                i = (248 + scrollX) + 36;

                // Labels 15 to 20 and then font cell 11 for the bull, matching the mark rows in
                // drawScoreboard.
                for (j = 0; j < 7; j++) {
                    if (j != 6) {
                        drawDigits(g, i, y, Integer.toString(j + 15), fontImage, 8, 8);
                    } else {
                        g.setClip(i + 4, y, 8, 8);
                        g.drawImage(fontImage, (i - 88) + 4, y, 0);
                    }
                    y += 12;
                }

                drawScoreboard(g);
                break;

            // Football frame: shorter side lines of three cells around the title and score rows.
            case 6: // '\006'
            case 20: // '\024'
                y = 248 + scrollX;
                k = 62;

                for (i = 0; i < 11; i++) {
                    g.setClip(y, 62, 8, 8);
                    g.drawImage(fontImage, y - 104, 62, 0);
                    g.setClip(y, 74, 8, 8);
                    g.drawImage(fontImage, y - 104, 74, 0);
                    g.setClip(y, 74, 8, 8);
                    g.drawImage(fontImage, y - 104, 74, 0);
                    g.setClip(y, 86, 8, 8);
                    g.drawImage(fontImage, y - 104, 86, 0);
                    y += 8;
                }

                k = 248 + scrollX - 3 - 1;
                y = 65;

                for (i = 0; i < 3; i++) {
                    g.setClip(k, y, 8, 8);
                    g.drawImage(fontImage, k - 96, y, 0);
                    g.setClip(k + 44, y, 8, 8);
                    g.drawImage(fontImage, k - 96 + 44, y, 0);
                    g.setClip(k + 88, y, 8, 8);
                    g.drawImage(fontImage, k - 96 + 88, y, 0);
                    y += 8;
                }

                drawScoreboard(g);
                break;
        }
    }

    // Integer square root by Newton iteration, at most 100 steps
    public final int isqrt(long n) {
        // Negative input returns 0; zero starts from an estimate of 1 and settles at 0.
        if (n < 0L) {
            return 0;
        }

        // Newton steps from max(1, n): for 100 the estimates run 50, 26, 14, 10, 10, so the result
        // is 10. When the estimates alternate between two values, as for 3, the 100-step cap ends
        // the loop and the last estimate is returned.
        long s = Math.max(1L, n);

        for (long q = 0L; q < 100L; ++q) {
            if (s == 0L) {
                return 0;
            }
            final long next = (s + n / s) / 2L;

            if (s == next) {
                break;
            }
            s = next;
        }
        // Narrowing to int suits the radii used here, which come from screen distances scaled by
        // 1000.
        return (int) s;
    }

    /**
     * Plans the computer's next dart: picks a board number (shot) and a distance from the centre
     * (targetSlot) by mode and skill, converts them to aimX/aimY, and starts the flight by setting
     * state 3. Distances follow computeScore's rings: 0..5 inner bull, 6..7 bull, 27..30 treble,
     * 55..62 double.
     */
    public final void aiChooseShot() {
        int shot = 20;
        int targetSlot = 42;
        int distance = 0;
        int offsetX = 0;
        int playerScore = players[1].score;
        int localResult = 0;
        byte chance = 0;
        // Maps board number n (entry n - 1) to an angle step in the tables below; 20 maps to step
        // 5, which points straight up.
        int distArray[] = {4, 17, 15, 2, 6, 0, 13, 11, 8, 19, 10, 7, 1, 9, 18, 12, 16, 3, 14, 5};
        // Cosine and sine in thousandths for 20 steps of 18 degrees; y is negated because screen y
        // grows downward, so step 5 gives (0, -1000).
        int xOffsetArray[] = {1000, 951, 809, 588, 309, 0, -309, -588, -809, -951, -1000, -951, -809, -588, -309, 0, 309, 588, 809, 951};
        int yOffsetArray[] = {0, -309, -588, -809, -951, -1000, -951, -809, -588, -309, 0, 309, 588, 809, 951, 1000, 951, 809, 588, 309};
        // Skill is a percentage, so a skill of 64 aims exactly in about 64 of 100 darts.
        chance = players[1].skill;

        switch (gameMode) {
            default:
                break;

            // Countdown plan: by default a skilled dart aims at treble 20 (distance 29 lies inside
            // 27..30), and an unskilled dart picks 1, 5 or 20 at a random distance; low remaining
            // scores then override that to set up or take a finish.
            case 0: // '\0'
            case 5: // '\005'
                // randRange(0, 100) gives 0..99, so skill 100 would always aim exactly.
                distance = randRange(0, 100);
                if (distance < chance) {
                    shot = 20;
                    targetSlot = 29;
                } else {
                    distance = randRange(0, 100);
                    if (distance < 50) {
                        shot = 1;
                    } else {
                        if (distance < 80) {
                            shot = 5;
                        } else {
                            shot = 20;
                        }
                    }
                    targetSlot = randRange(0, 64);
                }
                // From 62 up, the treble or random plan stands.
                if (playerScore >= 62) {
                } else {
                    // From 51 to 61 the dart aims a single at score - 50 to leave the bull; at
                    // exactly 50 it aims within distance 8, which lands in the bull whatever
                    // number is chosen.
                    if (playerScore >= 50) {
                        if (playerScore > 50) {
                            shot = playerScore - 50;
                            if (shot > 20) {
                                shot = 20;
                            }
                            targetSlot = randRange(0, 64);
                        } else {
                            shot = randRange(0, 20);
                            targetSlot = randRange(0, 8);
                        }
                    } else {
                        // Below 40: an even score aims the double of half (distances 54..63,
                        // mostly the double ring), so 36 aims double 18; an odd score throws a
                        // single 1 to make it even.
                        if (playerScore < 40) {
                            distance = playerScore / 2;
                            offsetX = playerScore - distance * 2;
                            if (offsetX == 1) {
                                shot = 1;
                                targetSlot = randRange(0, 64);
                            } else {
                                shot = playerScore / 2;
                                targetSlot = randRange(54, 64);
                            }
                        } else {
                            // From 41 to 49 the dart aims a single at score - 40 to leave 40, and
                            // 40 itself aims double 20.
                            if (playerScore > 40) {
                                shot = playerScore - 40;
                                if (shot > 20) {
                                    shot = 20;
                                }
                                targetSlot = randRange(0, 64);
                            }
                            if (playerScore == 40) {
                                shot = 20;
                                targetSlot = randRange(54, 64);
                            }
                        }
                    }
                }

                break;

            // ROUND plan: a skilled dart aims at the current target anywhere from distance 10 out,
            // since any multiplier counts; once past 20 it aims at the centre for the bull. A miss
            // hits a neighbour of the target from aiTable.
            case 1: // '\001'
                distance = randRange(0, 100);
                if (distance < chance) {
                    if (players[1].target <= 20) {
                        shot = players[1].target;
                        targetSlot = randRange(10, 64);
                        break;
                    }
                    // Target 25 or beyond aims at distance 0, the inner bull.
                    shot = 5;
                    targetSlot = 0;
                    break;
                }
                distance = randRange(0, 100);
                if (distance < 50) {
                    if (players[1].target <= 20) {
                        shot = aiTable[players[1].target - 1][0];
                    } else {
                        shot = 5;
                    }
                } else if (players[1].target <= 20) {
                    shot = aiTable[players[1].target - 1][1];
                } else {
                    shot = 5;
                }
                targetSlot = randRange(0, 64);
                break;

            // Cricket, skilled: first close any number the human has closed but the computer has
            // not, otherwise the computer's first open number. Index k means number 20 - k, and
            // index 6 means the bull, aimed within distance 9 with a random number.
            case 3: // '\003'
                chance = players[1].skill;
                distance = randRange(0, 100);
                if (distance < chance) {
                    localResult = -1;
                    // The loop breaks at the first match, so higher numbers are preferred.
                    for (int k = 0; k < 7; k++) {
                        if (players[0].counts[k] == 3 && players[1].counts[k] != 3) {
                            localResult = k;
                            break;
                        }
                    }
                    if (localResult != -1) {

                        if (localResult == 6) {
                            shot = randRange(15, 20);
                            targetSlot = randRange(0, 10);
                        } else {
                            shot = 20 - localResult;
                            targetSlot = randRange(6, 64);
                        }
                    } else {
                        for (int k = 0; k < 7; k++) {
                            if (players[1].counts[k] != 3) {
                                localResult = k;
                                break;
                            }
                        }
                        if (localResult != -1) {
                            if (localResult == 6) {
                                shot = randRange(15, 20);
                                targetSlot = randRange(0, 10);
                            } else {
                                shot = 20 - localResult;
                                targetSlot = randRange(6, 64);
                            }
                        }
                    }
                    break;

                } else {
                    // Unskilled cricket: when the human's score is no higher, aim at a number the
                    // computer has closed and the human has not, so that extra marks score against
                    // the human; otherwise pick a random index and replace a closed one with an
                    // open one.
                    distance = randRange(0, 7);
                    targetSlot = randRange(0, 64);
                    localResult = -1;
                    if (players[0].score <= players[1].score) {
                        for (int k = 0; k < 7; k++) {
                            if (players[0].counts[k] != 3 && players[1].counts[k] == 3) {
                                localResult = k;
                                break;
                            }
                        }
                    }
                    if (localResult == -1) {
                        localResult = randRange(0, 7);
                        if (players[1].counts[localResult] == 3) {
                            // This loop does not break, so the last open index wins and the bull
                            // is preferred when it is open.
                            for (int k = 0; k < 7; k++) {
                                if (players[1].counts[k] != 3) {
                                    localResult = k;
                                }
                            }
                        }
                    }
                    if (localResult == 6) {
                        shot = randRange(15, 20);
                        targetSlot = randRange(0, 10);
                    } else {

                        shot = 20 - localResult;
                        // Numbers below 15 do not count in cricket, so the aim is raised to 15.
                        if (shot < 15) {
                            shot = 15;
                        }
                    }
                }

                break;


            // Halve it plan: in a number round aim at the target from distance 8 out; the bull
            // round aims within 10, the double round (30) aims at distances 54..61 on a random
            // number, and the treble round (40) at 25..31.
            case 4: // '\004'
                distance = randRange(0, 100);

                if (distance < chance) {
                    if (players[1].target < 21) {
                        shot = players[1].target;
                        targetSlot = randRange(8, 64);

                    } else {

                        // The bull round uses break to keep the centre distance chosen here.
                        if (players[1].target == 25) {
                            shot = randRange(0, 20);
                            targetSlot = randRange(0, 10);
                            break;
                        }

                        if (players[1].target == 30) {
                            targetSlot = randRange(54, 62);
                            shot = randRange(0, 20);

                        } else {

                            if (players[1].target == 40) {
                                targetSlot = randRange(25, 32);
                                shot = randRange(0, 20);
                            }
                        }
                    }

                } else {
                    // An unskilled halve-it dart in a number round hits a neighbour; the special
                    // rounds keep the same aim as the skilled case, except that the treble-round
                    // band moves one step outward.
                    distance = randRange(0, 100);
                    targetSlot = randRange(0, 10);
                    if (distance < 50) {

                        if (players[1].target <= 20) {
                            shot = aiTable[players[1].target - 1][0];
                        } else {
                            if (players[1].target == 25) {
                                shot = randRange(0, 20);
                                targetSlot = randRange(0, 10);
                                break;
                            }

                            if (players[1].target == 30) {
                                targetSlot = randRange(54, 62);
                                shot = randRange(0, 20);

                            } else {

                                if (players[1].target == 40) {
                                    targetSlot = randRange(26, 33);
                                    shot = randRange(0, 20);
                                }
                            }
                        }

                    } else {

                        if (players[1].target <= 20) {
                            shot = aiTable[players[1].target - 1][1];
                        } else {
                            if (players[1].target == 25) {
                                shot = randRange(0, 20);
                                targetSlot = randRange(0, 10);
                                break;
                            }

                            if (players[1].target == 30) {
                                targetSlot = randRange(54, 62);
                                shot = randRange(0, 20);

                            } else {

                                if (players[1].target == 40) {
                                    targetSlot = randRange(26, 33);
                                    shot = randRange(0, 20);
                                }
                            }

                        }


                    }
                }
                break;

            // Killer plan: while claiming, any number at distance 8..59; as a killer, aim at the
            // human's number; otherwise aim at its own number in the double band 52..63, since
            // only a double or treble makes it a killer.
            case 2: // '\002'
                byte pinChance = players[1].skill;
                if (choosingNumbers) {
                    shot = randRange(0, 20);
                    targetSlot = randRange(8, 60);
                } else {
                    distance = randRange(0, 100);
                    targetSlot = randRange(0, 64);
                    // pinChance is the same skill percentage, used to decide between hitting the
                    // number exactly and hitting a neighbour.
                    if (players[1].killer) {
                        if (distance < pinChance) {
                            shot = players[0].pin;
                            // A claimed number above 20 can only be the bull, so the aim moves to
                            // the centre.
                            if (shot > 20) {
                                shot = randRange(0, 20);
                                targetSlot = randRange(0, 10);
                            }
                        } else {
                            distance = randRange(0, 100);
                            if (distance < 50) {
                                if (players[0].pin <= 20) {
                                    shot = aiTable[players[0].pin - 1][0];
                                } else {
                                    shot = 20;
                                    targetSlot = randRange(0, 10);
                                }
                            } else {
                                if (players[0].pin <= 20) {
                                    shot = aiTable[players[0].pin - 1][1];
                                } else {
                                    shot = 20;
                                    targetSlot = randRange(0, 10);
                                }
                            }
                        }
                    } else {
                        if (distance < pinChance) {
                            shot = players[1].pin;
                            if (shot <= 20) {
                                targetSlot = randRange(52, 64);
                            } else {
                                shot = 20;
                                targetSlot = randRange(0, 10);
                            }
                        } else {
                            targetSlot = randRange(52, 64);
                            distance = randRange(0, 100);
                            if (distance < 50) {
                                if (players[1].pin <= 20) {
                                    shot = aiTable[players[1].pin - 1][0];
                                } else {
                                    shot = 20;
                                    targetSlot = randRange(0, 10);
                                }
                            } else {
                                if (players[1].pin <= 20) {
                                    shot = aiTable[players[1].pin - 1][1];
                                } else {
                                    shot = 20;
                                    targetSlot = randRange(0, 10);
                                }
                            }
                        }
                    }
                }
                break;

            // Football plan: move the ball by hitting the number at the ball's position (exactly,
            // with skill, else a neighbour), then shoot within distance 10 when a shot at goal is
            // due, where 8 or less scores in football.
            case 6: // '\006'
            case 20: // '\024'
                distance = randRange(0, 100);
                chance = players[1].skill;

                if (!players[1].shootingAtGoal) {
                    // Uses <= here, so a skill of 64 aims exactly on rolls 0..64.
                    if (distance <= chance) {
                        shot = goalkeeperSeq[goalkeeperPos];
                    } else {
                        distance = randRange(0, 100);
                        if (distance < 50) {
                            shot = aiTable[goalkeeperSeq[goalkeeperPos] - 1][0];
                        } else {
                            shot = aiTable[goalkeeperSeq[goalkeeperPos] - 1][1];
                        }
                    }
                    targetSlot = randRange(8, 64);
                } else {
                    shot = 20;
                    targetSlot = randRange(0, 10);
                }
                break;

        }

        // A shot of 0 aims a random direction at distance 67, outside the scoring radius of 62, so
        // it scores 0.
        if (shot == 0) {
            targetSlot = randRange(0, 19);
            aimX = 67 * xOffsetArray[targetSlot] / 1000;
            aimY = 67 * yOffsetArray[targetSlot] / 1000;

        } else {
            // Aim equals distance times the direction in thousandths: shot 20 with distance 29
            // gives aimX 0 and aimY -29, a treble 20.
            distance = distArray[shot - 1];
            aimX = targetSlot * xOffsetArray[distance] / 1000;
            aimY = targetSlot * yOffsetArray[distance] / 1000;

        }
        // State 3 with the computer seat makes drawResult run drawDrop type 1 on the next frames.
        state = 3;
        currentPlayer = 1;
    }

    /**
     * Converts a screen point into a board value and sets multiplier and missed as side effects.
     * The point is measured from centre (88, 88) with y flipped so that up is positive and scaled
     * by 1000; its distance gives the ring and dy / distance gives the sine that selects one of 20
     * sectors.
     */
    public final int computeScore(int aimX, int aimY) {
        // Value of each sector counting anticlockwise from the right: sector 1 is 6, sector 6 at
        // the top is 20, sector 11 on the left is 11, and index 0 is used when no sector matched.
        int boardValues[] = {0, 6, 13, 4, 18, 1, 20, 5, 12, 9, 14, 11, 8, 16, 7, 19, 3, 17, 2, 15, 10};

        // Working in thousandths lets the integer sine keep three digits.
        int dx = (aimX - 88) * 1000;
        int dy = -(aimY - 88) * 1000;

        int sine = 0;

        int sector = 0;
        int quadrant = 0;
        // long squares avoid int overflow; a 62 px radius is 62000 scaled, and its square exceeds
        // the int range.
        int distance = isqrt((long) dx * dx + (long) dy * dy);
        // Reset first so that a miss or an off-board dart reports a multiplier of 1.
        multiplier = 1;

        if (distance == 0) {
            sine = 0;
        } else {
            // sine is in thousandths; the centre itself gets 0.
            sine = dy * 1000 / distance;
        }
        // Ring index is the distance in whole pixels: (88, 59) gives 29.
        int ringIndex = distance / 1000;
        missed = false;
        // Past radius 62 the dart scores 0; past 77 it counts as missed unless x lies within
        // 48..142.
        if (ringIndex > 62) {
            if (ringIndex > 77) {
                if (aimX >= 48 && aimX <= 142) {
                } else {
                    missed = true;
                }
            }
            return 0;
        }
        // Quadrant by sign; points on an axis match several tests and the last matching test wins.
        if (dx >= 0 && dy >= 0) {
            quadrant = 1;
        }
        if (dx < 0 && dy > 0) {
            quadrant = 2;
        }
        if (dx <= 0 && dy <= 0) {
            quadrant = 3;
        }
        if (dx > 0 && dy < 0) {
            quadrant = 4;
        }

        // Sector edges are at 9, 27, 45, 63 and 81 degrees, whose sines in thousandths are 156,
        // 454, 707, 891 and 987; the quadrant separates sectors that share the same sine. Example:
        // straight up has sine 1000 in quadrant 1, giving sector 6, value 20.
        if (sine >= -156 && sine < 156 && (quadrant == 1 || quadrant == 4)) {
            sector = 1;
        }
        if (sine >= 156 && sine < 454 && quadrant == 1) {
            sector = 2;
        }
        if (sine >= 454 && sine < 707 && quadrant == 1) {
            sector = 3;
        }
        if (sine >= 707 && sine < 891 && quadrant == 1) {
            sector = 4;
        }
        if (sine >= 891 && sine < 987 && quadrant == 1) {
            sector = 5;
        }
        // The top sector spans quadrants 1 and 2, as does the left and right pair below, because
        // it straddles the axis.
        if (sine >= 987 && sine <= 1000 && (quadrant == 1 || quadrant == 2)) {
            sector = 6;
        }
        if (sine >= 891 && sine < 987 && quadrant == 2) {
            sector = 7;
        }
        if (sine >= 707 && sine < 891 && quadrant == 2) {
            sector = 8;
        }
        if (sine >= 454 && sine < 707 && quadrant == 2) {
            sector = 9;
        }
        if (sine >= 156 && sine < 454 && quadrant == 2) {
            sector = 10;
        }
        if (sine >= -156 && sine < 156 && (quadrant == 2 || quadrant == 3)) {
            sector = 11;
        }
        if (sine >= -454 && sine < -156 && quadrant == 3) {
            sector = 12;
        }
        if (sine >= -707 && sine < -454 && quadrant == 3) {
            sector = 13;
        }
        if (sine >= -891 && sine < -707 && quadrant == 3) {
            sector = 14;
        }
        if (sine >= -987 && sine < -891 && quadrant == 3) {
            sector = 15;
        }
        if (sine >= -1000 && sine < -987 && (quadrant == 3 || quadrant == 4)) {
            sector = 16;
        }
        if (sine >= -987 && sine < -891 && quadrant == 4) {
            sector = 17;
        }
        if (sine >= -891 && sine < -707 && quadrant == 4) {
            sector = 18;
        }
        if (sine >= -707 && sine < -454 && quadrant == 4) {
            sector = 19;
        }
        if (sine >= -454 && sine < -156 && quadrant == 4) {
            sector = 20;
        }

        // Unknown modes score 0.
        int boardValue = 0;

        // Standard rings for the non-football modes: within 5 is the inner bull (25 doubled), 6..7
        // the outer bull, 27..30 treble, 55..62 double; everything else is a single of the sector.
        switch (gameMode) {
            default:
                break;

            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                multiplier = 1;
                if (ringIndex <= 5) {
                    multiplier = 2;
                    boardValue = 25;
                    break;
                }
                if (ringIndex > 5 && ringIndex < 8) {
                    multiplier = 1;
                    boardValue = 25;
                    break;
                }
                // The sector value is applied only after both bull tests have returned, so the
                // bull never takes a sector number.
                boardValue = boardValues[sector];

                if (ringIndex > 26 && ringIndex < 31) {
                    multiplier = 3;
                    break;
                }
                // Radius 63 and beyond already returned above, so this covers 55..62.
                if (ringIndex > 54) {
                    multiplier = 2;
                }
                break;

            // Football has one bull of radius 8 with no doubling, so a shot at goal only needs to
            // land within 8 px of the centre.
            case 6: // '\006'
            case 20: // '\024'
                if (ringIndex <= 8) {
                    multiplier = 1;
                    boardValue = 25;
                    break;
                }

                boardValue = boardValues[sector];

                if (ringIndex > 26 && ringIndex < 31) {
                    multiplier = 3;
                    break;
                }

                if (ringIndex > 54) {
                    multiplier = 2;
                }
                break;
        }

        return boardValue;
    }

    /**
     * Draws the top bar: current name, label image, darts left, a mode-specific right-aligned
     * badge, and the wobbling table image during the human's turns.
     */
    public final void drawHud(Graphics g) {
        boolean showTable;
        int i = 0;

        String name = "";
        name = players[currentPlayer].name;

        // Every element is offset by scrollX so the HUD slides with the panel.
        i = nameX + scrollX;
        FontSystem.drawText(name, i, nameY, 0, 0, g);
        i = labelX + scrollX;
        g.setClip(i, labelY, 38, 11);
        g.drawImage(labelImage, i, labelY, 0);
        i += 21;
        // Darts left, so 3 before the first dart and 0 after the third.
        name = Integer.toString(3 - slotsFilled);
        FontSystem.drawText(name, i, nameY, 0, 0, g);

        // Right-aligned badges end 4 px from the screen edge: the width of the glyph plus text is
        // subtracted from SCREEN_WIDTH - 4.
        switch (gameMode) {
            case 0: // '\0'
            case 5: // '\005'
                name = Integer.toString(players[currentPlayer].score);
                // x01 shows glyph 35 followed by the remaining score.
                i = FontSystem.glyphWidth(35, 0) + FontSystem.textWidth(name, 0, 0);
                i = (midlet.SCREEN_WIDTH - 4 + scrollX - i);
                FontSystem.drawGlyph(35, 0, i, nameY, g);
                FontSystem.drawText(name, i + FontSystem.glyphWidth(35, 0), nameY, 0, 0, g);

                break;

            // Killer shows glyph 36 only while the current seat is a killer.
            case 2: // '\002' // killer
                if (players[currentPlayer].killer) {
                    i = FontSystem.glyphWidth(36, 0);
                    i = (midlet.SCREEN_WIDTH - 4 + scrollX - i);
                    FontSystem.drawGlyph(36, 0, i, nameY, g);
                }

                break;

            // Football shows glyph 38 with the round number; the tie-break shows glyph 37 alone.
            case 6: // '\006' // football
                name = Integer.toString(roundCount);
                i = FontSystem.glyphWidth(38, 0) + FontSystem.textWidth(name, 0, 0);
                i = (midlet.SCREEN_WIDTH - 4 + scrollX - i);
                FontSystem.drawGlyph(38, 0, i, nameY, g);
                FontSystem.drawText(name, i + FontSystem.glyphWidth(38, 0), nameY, 0, 0, g);

                break;

            case 20: // '\024'
                i = FontSystem.glyphWidth(37, 0);
                i = (midlet.SCREEN_WIDTH - 4 + scrollX - i);
                FontSystem.drawGlyph(37, 0, i, nameY, g);
                break;
        }

        // The table image is hidden while the computer throws in single-player play and during the
        // strength bar stage.
        showTable = true;
        if (humanPlayer && currentPlayer == 1) {
            showTable = false;
        }
        if (showTable && state != 2) {
            i = (midlet.SCREEN_WIDTH - tableImage.getWidth() - 4 + scrollX) - tableScroll;
            g.setClip(i, 10, tableImage.getWidth(), tableImage.getHeight());
            g.drawImage(tableImage, i, 10, 0);
            // The 0..4 cycle moves the table image one pixel per frame.
            tableScroll++;
            if (tableScroll > 4) {
                tableScroll = 0;
            }
        }
    }

    /**
     * Draws a speech bubble with one or two lines of text. stringId names a FontSystem text glyph;
     * the first line is the adjusted id and the second is id + 1. The id is adjusted per opponent
     * or variant, the bubble is sized from the wider line in 8 px tiles, and align picks
     * left-of-120, centred, or full width.
     */
    public final void drawMessage(Graphics g, int x, int y, int stringId) {
        int xPos = 0;
        int width = 0;
        int align = 0;
        int overlap = 0;
        String name;

        // speechType keeps the id before adjustment, because the second-line choices below depend
        // on it.
        int speechType = 0;

        speechType = stringId;
        // Title labels: four ids per opponent, offset by two for ballVariant.
        if (stringId == 125) {
            align = 1;
            stringId = stringId + (opponentIndex * 4 + ballVariant * 2);
        } else if (stringId < 165) {
            // Ids below 165 are per-opponent lines, twelve ids for each opponent.
            align = 0;
            stringId = stringId + opponentIndex * 12;
        } else {
            // 215 to 217 and 243 are shared lines; other ids from 165 up are centred full-width
            // messages with a two-id variant.
            switch (stringId) {
                case 215:
                case 216:
                case 217:
                    align = 0;
                    break;

                // Each outroState step moves two ids, to the next line pair.
                case 243:
                    align = 0;
                    stringId = stringId + outroState * 2;
                    break;

                default:
                    align = 2;
                    stringId = stringId + (nameVariant * 2);
                    break;
            }
        }

        // Width in 8 px tiles rounds up by adding one: a 50 px line needs 7 tiles.
        width = FontSystem.glyphWidth(stringId, 0);
        width = width / 8 + 1;
        xPos = 0;

        // These ids have a real second line, so it must fit in the bubble too.
        switch (speechType) {
            case 41:
            case 47:
            case 49:
            case 51:
            case 125:
            case 217:
            case 243:
                overlap = FontSystem.glyphWidth(stringId + 1, 0);
                overlap = overlap / 8 + 1;
                break;
            default:
                overlap = 0;
                break;
        }

        if (overlap > width) {
            width = overlap;
        }

        switch (align) {
            case 0:
                // Left-aligned bubbles end near x 120: 7 middle tiles give x = 120 - 56 - 8 = 56,
                // plus scrollX.
                x = (120 - width * 8) - 8;
                x = (x + scrollX);
                break;

            case 1:
                x = (midlet.SCREEN_WIDTH - (width * 8) - 16) / 2;
                break;

            // Full-width bubbles fill the screen less 16 px, and each text line is centred on its
            // own width instead of following x.
            case 2:
                width = (midlet.SCREEN_WIDTH - 16) / 8;
                x = 0;
                xPos = FontSystem.glyphWidth(stringId, 0);
                xPos = (midlet.SCREEN_WIDTH - xPos) / 2;
                break;
        }

        // overlap now keeps the bubble's left edge for placing the text.
        overlap = x;

        // The bubble is built from 8x24 tiles of dialogsImage: left cap at offset 0, middle at 8,
        // right cap at 16, and for left-aligned bubbles a 17 px tail at 24 that drops 7 px below
        // the bubble.
        g.setClip(x, y, 8, 24);
        g.drawImage(dialogsImage, x, y, 0);

        x += 8;

        for (int l = 0; l < width; l++) {
            g.setClip(x, y, 8, 24);
            g.drawImage(dialogsImage, x - 8, y, 0);
            x += 8;
        }

        g.setClip(x, y, 8, 24);
        g.drawImage(dialogsImage, x - 16, y, 0);

        switch (align) {
            case 0:
                g.setClip(x, (y + 24) - 7, 17, 24);
                g.drawImage(dialogsImage, x - 24, (y + 24) - 7, 0);
                break;

            default:
                break;
        }

        // The first line sits textGap px down when textGap is 6 and 4 px otherwise; the second
        // line sits textGap below the first.
        if (textGap != 6) {
            y += 4;
        } else {
            y += textGap;
        }

        x = overlap + 8;
        // Left-aligned and centred bubbles start text 8 px inside the left cap; full-width bubbles
        // use the centred xPos.
        if (align != 2) {
            FontSystem.drawGlyph(stringId, 0, x, y, g);
        } else {
            FontSystem.drawGlyph(stringId, 0, xPos, y, g);
        }

        y += textGap;

        // The second line is chosen by the original id: a second glyph, the player's name, the
        // last throw value, nothing, or the two scores as "a:b".
        switch (speechType) {

            case 41:
            case 47:
            case 49:
            case 51:
            case 243:
                FontSystem.drawGlyph(stringId + 1, 0, x, y, g);
                return;

            // 43 is shown before the first dart of a turn and names the seat to throw.
            case 43:
                name = players[currentPlayer].name;
                FontSystem.drawText(name, x, y, 1, 0, g);
                return;

            // 44 to 46 report the last dart's multiplied value.
            case 44:
            case 45:
            case 46:
                name = Integer.toString(players[currentPlayer].lastThrow);
                FontSystem.drawText(name, x, y, 1, 0, g);
                return;

            case 215:
                return;

            // 216 is the goal message and shows the football score of seat 0 against seat 1.
            case 216:
                name = Integer.toString(players[0].score);
                name = name + ":" + Integer.toString(players[1].score);
                FontSystem.drawText(name, x, y, 1, 0, g);
                return;

            // Other ids draw glyph id + 1, centred for full-width bubbles.
            default:
                if (align != 2) {
                    xPos = x;
                } else {
                    xPos = FontSystem.glyphWidth(stringId + 1, 0);
                    xPos = (midlet.SCREEN_WIDTH - xPos) / 2;
                }

                FontSystem.drawGlyph(stringId + 1, 0, xPos, y, g);
                break;
        }
    }

    /**
     * Draws one 74x109 cell of the portrait strip for the opponent; the locked opponent 4 still
     * sets the clip but draws nothing.
     */
    public final void drawPortrait(Graphics g, int opponent) {
        boolean drawImg = true;
        int i = 0;

        if (opponent == 4 && hiddenOpponentLocked) {
            drawImg = false;
        }
        i = portraitX[opponent];
        i += scrollX;
        g.setClip(i, portraitY[opponent], 74, 109);
        if (drawImg) {
            // The strip is shifted left by 74 px per opponent index so only that portrait shows.
            g.drawImage(portraitsImage, i - opponent * 74, portraitY[opponent], 0);
        }
    }

    /**
     * Draws one 45x77 cell of the head strip for the opponent at (px + scrollX, py); in a
     * tournament the current round's opponent is drawn, including opponent 4 while it is locked.
     */
    public final void drawPlayer(Graphics g, int px, int py, int opponent) {
        boolean drawImg = true;
        int i = 0;

        if (opponent == 4 && hiddenOpponentLocked) {
            drawImg = false;
        }

        // Tournament play takes the opponent from roundSequence, so the head follows the round
        // regardless of the opponent argument.
        if (tournament) {
            opponent = roundSequence[roundIndex];
            drawImg = true;
        }

        i = px + scrollX;

        if (midlet.GMODE_SWITCH == MainMIDlet.GMODE_PLAYING || midlet.GMODE_SWITCH == MainMIDlet.GMODE_NICK || midlet.GMODE_SWITCH == MainMIDlet.GMODE_GAMEOVER) {
            g.setClip(i, py, 45, 77);
            if (drawImg) {
                // The strip is shifted left by 45 px per opponent index.
                g.drawImage(headImage, i - opponent * 45, py, 0);
            }
        } else {
            g.setClip(i, py, 45, 77);
            if (drawImg) {
                g.drawImage(headImage, i - opponent * 45, py, 0);
            }
        }
    }

    /**
     * Per-frame driver of the human turn: sets the board highlight for the mode, then draws and
     * advances the current throw state. Bars and flight are delegated to drawBars and drawDrop;
     * message states count 1500 ms through stateTimer before moving to state 6.
     */
    public final void drawPlay(Graphics g) {
        boolean playerTurn = true;

        // ROUND and halve it highlight the current target number; in killer, a seat highlights its
        // own number until it becomes a killer, and after that the opponent's number in
        // single-player play.
        switch (gameMode) {
            default:
                break;

            case 1: // '\001'
            case 4: // '\004'
                showScore = true;
                highlightValue = players[currentPlayer].target;
                break;

            case 2: // '\002'
                if (players[currentPlayer].killer) {
                    if (humanPlayer) {
                        showScore = true;
                        highlightValue = players[1].pin;
                    }
                } else {
                    showScore = true;
                    highlightValue = players[currentPlayer].pin;
                }
                break;

            // In the tie-break every dart is a shot at goal.
            case 20: // '\024'
                players[currentPlayer].shootingAtGoal = true;
                break;

        }

        switch (state) {
            case 0: // '\0'
                drawBars(g, (byte) 0);
                return;

            case 1: // '\001'
                drawBars(g, (byte) 1);
                return;

            // The hand is drawn during the strength bar so the player sees where the dart will
            // start.
            case 2: // '\002'
                drawBars(g, (byte) 2);
                drawAim(g, 0);
                return;

            case 3: // '\003'
                drawDrop(g, 0);
                return;

            // State 6 falls through into state 4's drawing; it only hides the bubble when it is
            // the computer's seat in single-player play.
            case 6: // '\006'
                if (humanPlayer && currentPlayer == 1) {
                    playerTurn = false;
                }

            // Before the first dart the bubble names the thrower (43); afterwards it reports the
            // last dart, scoring (45) or not (44).
            case 4: // '\004'
                if (playerTurn) {

                    drawPlayer(g, 131, panelY, opponentIndex);
                    if (slotsFilled == 0) {
                        drawMessage(g, 5, 160, 43);
                        return;
                    } else {
                        if (scored) {
                            drawMessage(g, 5, 160, 45);
                        } else {
                            drawMessage(g, 5, 160, 44);
                        }
                    }
                }
                break;

            case 5: // '\005'
            default:
                break;

            // Bust in the countdown modes (215) or a failed halve-it turn (217), shown for 1500 ms
            // and then the end of the turn.
            case 7: // '\007'
                drawPlayer(g, 131, panelY, opponentIndex);
                if (gameMode == 4) {
                    drawMessage(g, 5, 160, 217);
                } else {
                    drawMessage(g, 5, 160, 215);
                }

                // stateTimer grows by the real frame time, so the delay does not depend on the
                // frame rate.
                stateTimer += frameDelta;
                if (stateTimer >= 1500) {
                    stateTimer = 0;
                    state = 6;
                }
                break;

            // Goal message with the score line, held for 1500 ms.
            case 8: // '\b'
                drawPlayer(g, 131, panelY, opponentIndex);

                drawMessage(g, 5, 160, 216);

                stateTimer += frameDelta;
                if (stateTimer >= 1500) {
                    stateTimer = 0;
                    state = 6;
                }
                break;

        }
    }

    /**
     * Per-frame driver of the computer turn (seat 1): sets the board highlight from seat 1's view,
     * waits 1500 ms before each dart, flies the dart with drawDrop type 1, and after the turn
     * hands play back to seat 0.
     */
    public final void drawResult(Graphics g) {
        // Same highlight rules as drawPlay, fixed to seat 1 as the thrower.
        switch (gameMode) {
            default:
                break;

            case 1: // '\001'
            case 4: // '\004'
                showScore = true;
                highlightValue = players[1].target;
                break;

            case 2: // '\002'
                if (players[1].killer) {
                    if (humanPlayer) {
                        showScore = true;
                        highlightValue = players[0].pin;
                    }
                } else {
                    showScore = true;
                    highlightValue = players[1].pin;
                }
                break;

            case 20: // '\024'
                players[1].shootingAtGoal = true;
                break;
        }

        // Bar states never occur on the computer's turn, so they draw nothing.
        switch (state) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            default:
                return;

            case 3: // '\003'
                drawDrop(g, 1);
                return;

            // Think time: aiChooseShot runs after 1500 ms and moves to state 3, so the bubble
            // below shows for that wait.
            case 4: // '\004'

                stateTimer += frameDelta;
                if (stateTimer >= 1500) {
                    stateTimer = 0;
                    aiChooseShot();
                }
                drawPlayer(g, 131, panelY, opponentIndex);
                // 47 before the computer's first dart, 46 with its last value afterwards.
                if (slotsFilled != 0) {
                    drawMessage(g, 5, 160, 46);
                } else {
                    drawMessage(g, 5, 160, 47);
                }
                return;

            case 5: // '\005'
                return;

            // After 1500 ms on the finished turn, play returns to seat 0 in a new round with
            // cleared darts and state 4.
            case 6: // '\006'
                stateTimer += frameDelta;

                if (stateTimer >= 1500) {
                    stateTimer = 0;
                    transitioning = false;
                    clearSlots();

                    currentPlayer = 0;
                    slotsFilled = 0;
                    state = 4;
                    lastShot = 0;
                    roundCount++;
                    int j;

                    // Killer status is cleared for every seat at the end of each round.
                    for (j = 0; j < playerCount; j++) {
                        players[j].killer = false;
                    }

                    // In the football tie-break, checkWinner compares scores once a full round is
                    // done.
                    if (gameMode == 20) {
                        tiebreak = true;
                    }
                }

                drawPlayer(g, 131, panelY, opponentIndex);
                drawMessage(g, 5, 160, 46);

                return;

            // Bust and goal messages work as in drawPlay, ending in state 6.
            case 7: // '\007'
                drawPlayer(g, 131, panelY, opponentIndex);
                if (gameMode == 4) {
                    drawMessage(g, 5, 160, 217);
                } else {
                    drawMessage(g, 5, 160, 215);
                }

                stateTimer += frameDelta;
                if (stateTimer >= 1500) {
                    stateTimer = 0;
                    state = 6;
                }
                break;

            case 8: // '\b'
                drawPlayer(g, 131, panelY, opponentIndex);

                drawMessage(g, 5, 160, 216);

                stateTimer += frameDelta;
                if (stateTimer >= 1500) {
                    stateTimer = 0;
                    state = 6;
                }
                break;

        }

    }

    /**
     * Halve it end of turn: a turn with no scoring dart halves the score, then the seat's target
     * moves to the next round. Round order is 12, 13, 14, any double (30), 15, 16, 17, any treble
     * (40), 18, 19, 20, bull (25), after which the seat is done.
     */
    public final void endTurn(int playerIndex) {
        // Only a turn with no hits changes state here; 1 or 2 hits leave the state 6 already set
        // when the third dart landed.
        if (players[playerIndex].turnHits < 3) {
            // Integer halving rounds down: 75 becomes 37.
            if (players[playerIndex].turnHits == 0) {
                players[playerIndex].score /= 2;
                // Against the computer, only the human's failed turn shows the fail message (state
                // 7); in shared play every seat gets it.
                if (humanPlayer || tournament) {
                    if (playerIndex == 1) {
                        state = 6;
                    } else {
                        state = 7;
                    }

                } else {
                    state = 7;
                }
            }

        } else {
            // Three hits end the turn normally.
            state = 6;
        }
        // target 30 and 40 are not board numbers; they mark the double and treble rounds, and
        // anyDouble or anyTreble let any double or treble count during them.
        switch (players[playerIndex].target) {
            case 12:
                players[playerIndex].target = 13;
                break;

            case 13:
                players[playerIndex].target = 14;
                break;

            case 14:
                players[playerIndex].target = 30;
                players[playerIndex].anyDouble = true;
                break;

            case 15:
                players[playerIndex].target = 16;
                break;

            case 16:
                players[playerIndex].target = 17;
                break;

            case 17:
                players[playerIndex].anyTreble = true;
                players[playerIndex].target = 40;
                break;

            case 18:
                players[playerIndex].target = 19;
                break;

            case 19:
                players[playerIndex].target = 20;
                break;

            case 20:
                players[playerIndex].target = 25;
                break;

            // The bull round leaves target at 25 and marks the seat done; checkWinner ends the
            // game once every seat is done.
            case 25:
                players[playerIndex].done = true;
                break;

            case 30:
                players[playerIndex].target = 15;
                players[playerIndex].anyDouble = false;
                break;

            case 40:
                players[playerIndex].target = 18;
                players[playerIndex].anyTreble = false;
                break;

        }
        // The hit count restarts for the next turn.
        players[playerIndex].turnHits = 0;
    }

    /**
     * Football overlay: two goal images on the left and right, and the ball drawn at the current
     * ball position, or at the board centre area (86, 83) while a shot at goal is due.
     */
    public final void drawGoal(Graphics g) {
        int x = 5 + scrollX;
        int y = 0;

        // Full-screen clip first, because the previous draw call may have left a small clip.
        g.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
        g.drawImage(goalImage, x, 104, 0);
        x = 147 + scrollX;
        g.drawImage(goalImage, x, 104, 0);
        // Position 0 is on the left and 10 on the right, so seat 0 drives the ball right and seat
        // 1 left.
        x = goalkeeperX[goalkeeperPos] + scrollX;
        y = goalkeeperY[goalkeeperPos];
        // While shooting at goal the ball sits at the centre whatever its recorded position.
        if (players[currentPlayer].shootingAtGoal) {
            x = 86 + scrollX;
            y = 83;
        }
        g.drawImage(ballImage, x, y, 0);
    }

    /**
     * Draws the title screen for the selected opponent: scrolls the wide title image to that
     * opponent's area, then draws the portrait, label and game mode bubble depending on the menu
     * state and flags. Because it writes scrollX, later HUD drawing uses the same offset.
     */
    public final void drawTitle(Graphics g) {
        int x = 0;
        int i = 0;

        // Opponents 0 and 1 show the left end, 2 the centre, 3 and 4 a 10 px shift, and 5 and 6
        // the right end of the title image.
        if (opponentIndex < 2) {
            scrollX = 0;
        } else if (opponentIndex < 5) {

            if (opponentIndex == 2) {
                scrollX = (midlet.SCREEN_WIDTH - titleImage.getWidth()) / 2;

            } else {
                scrollX = -10;
            }
        } else {
            scrollX = midlet.SCREEN_WIDTH - titleImage.getWidth();
        }
        i = scrollX;
        if (titleImage != null) {
            g.drawImage(titleImage, i, 0, 0);
        }
        // The portrait is drawn only on menu screens 2, 4 and 5.
        if (midlet.cMenu.screenState == 2 || midlet.cMenu.screenState == 4 || midlet.cMenu.screenState == 5) {
            drawPortrait(g, opponentIndex);
        }
        // The opponent label is skipped for locked opponent 4.
        if (showLabel && (!hiddenOpponentLocked || opponentIndex != 4)) {
            drawMessage(g, 5, menuY[opponentIndex], 125);
        }
        // Each mode has its own message id; 301 and 501 share one, and the id is then offset per
        // variant inside drawMessage.
        if (showGameMode) {
            x = 0;
            switch (gameMode) {
                case 0: // '\0'
                case 5: // '\005'
                    x = 165;
                    break;

                case 1: // '\001'
                    x = 171;
                    break;

                case 2: // '\002'
                    x = 177;
                    break;

                case 3: // '\003'
                    x = 187;
                    break;

                case 4: // '\004'
                    x = 201;
                    break;

                case 6: // '\006'
                    x = 219;
                    break;

                case 20: // '\024'
                    break;

            }

            drawMessage(g, 5, menuY[opponentIndex], x);
        }
    }

    /**
     * Highlights board number 1 to 20 by drawing its digits from shieldFont at that number's place
     * on the board; values outside 1..20, including 0 and the bull, draw nothing.
     */
    public final void drawValue(Graphics g, int number, int type) {
        int width = 0;
        int offset = 0;
        int xPos = 0;
        int yPos = 0;
        Image img = null;

        // The range check also protects the segment tables, which hold 20 entries.
        if (number <= 0 || number > 20) {
            return;
        }

        if (type == 0) {
            img = shieldFont;
        } else {
            img = shieldFont;
        }

        offset = 0;
        width = 0;
        yPos = 0;
        // One digit: the cell runs from segmentOffsets[number] to the next entry, 6 px wide, and
        // the number is drawn 9 px above its segmentY.
        if (number < 10) {
            offset = segmentOffsets[number];
            if (number > 0) {
                width = segmentOffsets[number + 1] - segmentOffsets[number];
            }
            xPos = segmentX[number - 1] + scrollX;
            yPos = segmentY[number - 1] - 9;

            g.setClip(xPos, yPos, width, 9);
            if (img != null) {
                g.drawImage(img, xPos - offset, yPos, 0);
            }


        } else if (number < 20) {

            // Ten to nineteen: a "1" cell followed by the cell for number - 10.
            width = segmentOffsets[2] - segmentOffsets[1];
            offset = segmentOffsets[1];
            xPos = (segmentX[number - 1] + scrollX);
            yPos = segmentY[number - 1] - 9;

            g.setClip(xPos, yPos, width, 9);
            if (img != null) {
                g.drawImage(img, xPos - offset, yPos, 0);
            }
            xPos += width;
            // For 15 the second cell starts at 30; for 10 it is cell 0, whose width is
            // segmentOffsets[1].
            offset = segmentOffsets[number - 10];
            if (number > 10) {
                width = segmentOffsets[number - 9] - segmentOffsets[number - 10];
            } else {
                width = segmentOffsets[1];
            }

            g.setClip(xPos, yPos, width, 9);
            if (img != null) {
                g.drawImage(img, xPos - offset, yPos, 0);
            }


        } else {

            // Twenty: a "2" cell followed by the 0 cell at the start of the strip.
            width = segmentOffsets[3] - segmentOffsets[2];
            offset = segmentOffsets[2];

            xPos = (segmentX[19] + scrollX);
            yPos = segmentY[19] - 9;

            g.setClip(xPos, yPos, width, 9);
            if (img != null) {
                g.drawImage(img, xPos - offset, yPos, 0);
            }
            xPos += width;
            g.setClip(xPos, yPos, segmentOffsets[1], 9);
            if (img != null) {
                g.drawImage(img, xPos, yPos, 0);
            }
        }

    }

    /**
     * Decides whether the game is over under gameMode and sets winnerIndex, gameEnded and the
     * midlet's game-over state. In a tournament a human win pauses for the next round, and the
     * last round starts the outro. drawGame calls it each frame while play is running.
     */
    public final void checkWinner() {
        boolean allDone = false;
        boolean finishB = false;
        int count = 0;
        int score = 0;
        int i;
        int k;
        switch (gameMode) {
            // Countdown: the first seat at exactly 0 wins.
            case 0: // '\0' // 301
            case 5:
                for (i = 0; i < playerCount; i++) {
                    if (players[i].score == 0) {
                        midlet.gameOver();
                        gameEnded = true;
                        winnerIndex = (byte) i;
                        break;
                    }
                }

                break;

            // ROUND: the first seat to hit the bull after 20 (target 26) wins.
            case 1: // '\001'
                for (i = 0; i < playerCount; i++) {
                    if (players[i].target == 26) {
                        winnerIndex = (byte) i;
                        midlet.gameOver();
                        gameEnded = true;
                        break;
                    }
                }

                break;

            // Killer against the computer ends as soon as either seat has no lives.
            case 2: // '\002' // killer
                if (humanPlayer) {
                    if (players[0].lives == 0) {
                        winnerIndex = 1;
                        midlet.gameOver();
                        gameEnded = true;
                        break;
                    }
                    if (players[1].lives == 0) {
                        winnerIndex = 0;
                        midlet.gameOver();
                        gameEnded = true;
                    }
                } else {
                    // Shared killer ends when exactly one seat still has lives; the loop leaves
                    // winnerIndex on that seat.
                    for (i = 0; i < playerCount; i++) {
                        if (players[i].lives != 0) {
                            count++;
                            winnerIndex = (byte) i;
                        }
                    }
                    if (count == 1) {
                        midlet.gameOver();
                        gameEnded = true;
                    }
                }
                break;

            // Cricket: a seat is done once all seven counts are 3, and a done seat whose score
            // does not exceed the lowest score wins, since score holds points conceded.
            case 3: // '\003'
                for (i = 0; i < playerCount; i++) {
                    if (!players[i].done) {
                        // done is assumed true and reset at the first number that is still open.
                        for (int j = 0; j < 7; j++) {
                            players[i].done = true;
                            if (players[i].counts[j] != 3) {
                                players[i].done = false;
                                break;
                            }
                        }
                        finishB = true;
                    } else {
                        finishB = true;
                    }
                }

                // Lowest score across all seats, the best in cricket.
                score = players[0].score;
                for (k = 1; k < playerCount; k++) {
                    if (players[k].score < score) {
                        score = players[k].score;
                    }
                }

                for (k = 0; k < playerCount; k++) {
                    if (players[k].score <= score && players[k].done) {
                        winnerIndex = (byte) k;
                        midlet.gameOver();
                        gameEnded = true;
                        break;
                    }
                }

                break;

            // Halve it ends when every seat is done; the highest score wins and ties go to the
            // lower seat.
            case 4: // '\004' // halve it
                allDone = true;
                for (i = 0; i < playerCount; i++) {
                    if (!players[i].done) {
                        allDone = false;
                        break;
                    }
                }

                if (allDone) {
                    score = players[0].score;
                    winnerIndex = 0;

                    for (k = 0; k < playerCount; k++) {
                        if (players[k].score > score) {
                            score = players[k].score;
                            winnerIndex = (byte) k;
                        }
                    }
                    midlet.gameOver();
                    gameEnded = true;
                }
                break;

            // Football runs 25 rounds; a level score then switches to the tie-break mode,
            // otherwise the highest score wins.
            case 6: // '\006' // football
                // roundCount is clamped so the HUD stops at 25.
                if (roundCount > 25) {
                    roundCount = 25;
                    if (players[0].score == players[1].score) {
                        gameMode = 20;
                    } else {
                        midlet.gameOver();
                        gameEnded = true;
                        // Comparison starts from count 0, and a strictly higher score is needed to
                        // take the lead.
                        for (i = 0; i < playerCount; i++) {
                            if (players[i].score > count) {
                                count = players[i].score;
                                winnerIndex = (byte) i;
                            }
                        }
                    }
                }
                break;

            // Tie-break: tiebreak is set at the end of each round; a level score clears it and
            // play goes on, and any lead ends the game.
            case 20: // '\024'
                if (tiebreak) {
                    if (players[0].score == players[1].score) {
                        tiebreak = false;
                    } else {
                        midlet.gameOver();
                        gameEnded = true;
                        for (i = 0; i < playerCount; i++) {
                            if (players[i].score > count) {
                                count = players[i].score;
                                winnerIndex = (byte) i;
                            }
                        }
                    }
                }
                break;
        }
        // Tournament handling runs after any mode has set gameEnded.
        if (tournament && gameEnded) {
            if (winnerIndex == 0) {
                // A human win opens menu 0 and sets menuPending; gameEnded is cleared so the play
                // screen shows the win bubble until fire starts the next round in handleInput.
                if (!menuPending) {
                    midlet.cMenu.open((byte) 0);
                    midlet.isGameInProgress = true;
                    midlet.GMODE_SWITCH = MainMIDlet.GMODE_PLAYING;
                    menuPending = true;
                    gameEnded = false;
                    // Winning round 5 ends the tournament: the outro starts, opponent 4 unlocks
                    // and the midlet switches to the game-over mode.
                    if (roundIndex == 5) {
                        menuPending = false;
                        outroActive = true;
                        hiddenOpponentLocked = false;
                        midlet.GMODE_SWITCH = MainMIDlet.GMODE_GAMEOVER;
                        gameEnded = true;
                        midlet.isGameInProgress = false;
                        return;
                    }
                }
            } else {
                // A computer win forces winnerIndex to 1 and ends the tournament game.
                winnerIndex = 1;
                gameEnded = true;
            }
        }
    }

    /**
     * Per-frame entry for a match: refreshes the computer's skill, advances the blink counter,
     * reads keys when play allows, checks for a winner, then draws the background, board
     * highlights, darts, goal, HUD, the turn or result view, the sliding scoreboard panel and the
     * pause label, in that order.
     */
    public final void drawGame(Graphics g) {
        int x = 0;

        titleDrawn = false;
        // Skill is taken from the table every frame, so a change of opponent or mode applies at
        // once.
        if (tournament || humanPlayer) {
            players[1].skill = probabilityTable[opponentIndex][gameMode];
        }

        // frameTick cycles 0..5; frames 3..5 are the "on" half of each blink.
        frameTick++;
        if (frameTick == 6) {
            frameTick = 0;
        }

        // During the computer's turn, after the game ends, or while paused, throw keys are not
        // processed; after the game ends only the panel keys act.
        if (transitioning || gameEnded || paused) {
         if (gameEnded) {
            if ((midlet.cGT.keyMask & 4) != 0) {
                if (state != 2 && panelOpen) {
                    pointerMode = 2;
                }
            } else if ((midlet.cGT.keyMask & 8) != 0 && state != 2) {
                if (!panelOpen) {
                    panelOpen = true;
                    pointerMode = 3;
                }
            }
            midlet.cGT.keyMask = 0;
         }
        } else {
            handleInput();
        }
        // Keys pressed during the computer's turn are dropped so they do not act when play
        // returns.
        if (transitioning) {
            midlet.cGT.keyMask = 0;
        }

        // The winner check is skipped while a won tournament round waits for fire and after the
        // game has ended, so it does not trigger twice.
        if (!menuPending && !gameEnded) {
            checkWinner();
        }

        // Black clear, then the board background at scrollX.
        g.setColor(0);
        g.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
        g.drawImage(playmateImage, scrollX, 0, 0);

        // The highlighted number blinks when it is also the last dart's number and is drawn
        // steadily otherwise; the last dart's number always blinks.
        if (showScore) {
            if (highlightValue == lastShot) {
                if (frameTick >= 3) {
                    drawValue(g, highlightValue, 1);
                }
            } else {
                drawValue(g, highlightValue, 1);
            }
        }

        if (frameTick >= 3) {
            drawValue(g, lastShot, 1);
        }

        // Darts are drawn after the board highlights so they cover the labels.
        drawSlots(g);
        if (gameMode == 6 || gameMode == 20) {
            drawGoal(g);
        }

        // The HUD is drawn before any speech bubble, so bubbles appear on top.
        drawHud(g);
        if (!paused) {

            // Normal play runs the human or computer turn view; a won tournament round shows the
            // win bubble (49) while waiting; a finished game shows win (49) or loss (51) in
            // single-player play, or the outro line pair after a final tournament win.
            if (!gameEnded) {
                if (!menuPending) {
                    if (transitioning) {
                        drawResult(g);
                    } else {
                        drawPlay(g);
                    }
                } else {
                    // menuPending is only set after a human win, so the win bubble is shown.
                    drawPlayer(g, 131, panelY, opponentIndex);
                    if (winnerIndex == 0) {
                        drawMessage(g, 5, 160, 49);
                    } else {
                        drawMessage(g, 5, 160, 51);
                    }
                }
            } else if (!outroActive) {
                // In shared play no result bubble is shown, only the head.
                drawPlayer(g, 131, panelY, opponentIndex);
                if (humanPlayer) {
                    if (winnerIndex == 0) {
                        drawMessage(g, 5, 160, 49);
                    } else {
                        drawMessage(g, 5, 160, 51);
                    }
                }
            } else {
                // The outro moves from its first line pair to the second after 1500 ms and then
                // stays.
                drawPlayer(g, 131, panelY, opponentIndex);
                outroTimer += frameDelta;
                if (outroState == 0) {
                    if (outroTimer >= 1500L) {
                        outroTimer = 0L;
                        outroState = 1;
                    }
                }
                drawMessage(g, 5, 160, 243);
            }

        }
        // The panel is drawn after the play view and slides 32 px per frame. Sliding out stops
        // once scrollX reaches -SCREEN_WIDTH or beyond: with SCREEN_WIDTH 240 it steps 0, -32 …
        // -224, -256. Sliding back clamps at 0 and closes the panel on the frame after.
        if (panelOpen) {
            drawFrame(g);
            switch (pointerMode) {
                default:
                    break;

                // Sliding back adds 32 per frame until 0, then closes the panel.
                case 2: // '\002'
                    if (scrollX < 0) {
                        x = -32;
                        scrollX -= x;
                        if (scrollX > 0) {
                            scrollX = 0;
                        }
                    } else {
                        panelOpen = false;
                    }

                    break;

                case 3: // '\003'
                    if (scrollX > -midlet.SCREEN_WIDTH) {
                        x = 32;
                        scrollX -= x;
                    }
                    break;
            }
        }

        // Blinking pause label centred above the menu panel area.
        if (paused) {
            if (frameTick >= 3) {
                x = FontSystem.glyphWidth(29, 0);
                FontSystem.drawGlyph(29, 0, (midlet.SCREEN_WIDTH - x) / 2, (midlet.SCREEN_HEIGHT - midlet.cMenu.panelHeight) / 2, g);
            }
        }

        // Restores a full clip for whatever draws next.
        g.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
    }

    /**
     * Nick entry screen: draws the four name characters from nameBytes left to right, blinking the
     * one at nameIndex, plus the head and prompt bubble 41; it advances its own blink counter
     * because drawGame does not run on this screen.
     */
    public final void drawNick(Graphics g) {
        int x = 0;
        int result = 0;

        g.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
        g.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
        g.drawImage(playmateImage, 0, 0, 0);

        // Each byte is turned into a one-character String so that FontSystem can measure and draw
        // it.
        byte nameBuffer[] = new byte[1];
        nameBuffer[0] = nameBytes[nameIndex];
        String current = new String(nameBuffer);

        x = nameX + scrollX;
        // Characters are placed by their measured widths, so narrow letters pack closer; the loop
        // needs nameBytes to hold at least four bytes.
        for (int j = 0; j < 4; j++) {
            nameBuffer[0] = nameBytes[j];
            current = new String(nameBuffer);
            // The selected character shows only on frames 0..2, the opposite phase to the other
            // blinks.
            if (j == nameIndex) {
                if (frameTick < 3) {
                    FontSystem.drawText(current, x, nameY, 0, 0, g);
                }
            } else {
                FontSystem.drawText(current, x, nameY, 0, 0, g);
            }
            result = FontSystem.textWidth(current, 0, 0);
            x += result;
        }
        drawPlayer(g, 131, panelY, opponentIndex);
        drawMessage(g, 5, 160, 41);

        // Same 0..5 cycle as drawGame keeps the blink rate consistent.
        frameTick++;
        if (frameTick == 6) {
            frameTick = 0;
        }
    }

    /**
     * Menu backdrop: the title view when showTitle is set, otherwise the main screen image with a
     * neon overlay that flickers at random intervals.
     */
    public final void drawMenuBackground(Graphics g) {
        g.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
        // titleDrawn is cleared by drawGame, so returning from a match repaints the title once
        // here; with showTitle set, the title is drawn again below.
        if (!titleDrawn) {
            if (showTitle) {
                drawTitle(g);
            }
            titleDrawn = true;
        }
        // Each expiry chooses a new period of 300..1499 ms, and the overlay shows for the first
        // half of each period.
        logoTimer += frameDelta;
        if (logoTimer >= neonPeriod) {
            logoTimer = 0L;
            neonPeriod = randRange(300, 1500);
        }

        // Without a logo image only the title can be shown.
        if (logoImage == null) {
            if (showTitle) {
                drawTitle(g);
            }
        } else {
            if (showTitle) {
                drawTitle(g);
            } else {
                g.drawImage(logoImage, 0, 0, 0);
                // The neon overlay is anchored to the top-right corner.
                if (neonImage != null && logoTimer < (neonPeriod / 2L)) {
                    g.drawImage(neonImage, midlet.SCREEN_WIDTH - neonImage.getWidth(), 0, 0);
                }
            }
        }
    }

    /**
     * Splash sequence: shows the logo centred until 3000 ms have passed, then loads the main
     * screen image and goes to the intro; after drawLogo has run for logoFrames + 1 frames,
     * assetsLoaded is set, and a later pass loads the remaining images and switches to the title
     * menu.
     */
    public final void drawSplash(Graphics g) {
        int x;
        int y;

        // splashTimer is never reset here, so once past 3000 the loading block is reached on every
        // later call.
        splashTimer += frameDelta;
        if (splashTimer >= 3000L) {
            try {

                // From here on logoImage is the main screen, which drawMenuBackground also uses.
                logoImage = Image.createImage("/gfx/mainscreen.png");
                midlet.GMODE_SWITCH = MainMIDlet.GMODE_TITLEMENU;
                logoReady = true;

                // The first pass sets GMODE_INTRO; after the logo frames finish, the loading
                // branch loads the match graphics and heads, then the title menu.
                if (assetsLoaded) {
                    loadImages();
                    headImage = Image.createImage("/gfx/head.png");
                    neonImage = Image.createImage("/gfx/neon.png");
                    midlet.GMODE_SWITCH = MainMIDlet.GMODE_TITLEMENU;
                } else {
                    // Any load failure is swallowed by the catch below, leaving the current mode
                    // unchanged.
                    midlet.GMODE_SWITCH = MainMIDlet.GMODE_INTRO;
                }
            } catch (Exception e) {
                }
        }
        // Drawn centred on black; a later drawLogo pass paints over it while the logo frames are
        // counted.
        if (logoImage != null) {
            g.setColor(0);
            g.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
            x = (midlet.SCREEN_WIDTH - logoImage.getWidth()) / 2;
            y = (midlet.SCREEN_HEIGHT - logoImage.getHeight()) / 2;
            g.drawImage(logoImage, x, y, 0);
        }

        // The midlet's logo animation runs for four frames with logoFrames at 3: it counts 3, 2, 1
        // and then ends at 0.
        if (logoReady && !assetsLoaded) {
            g.setColor(0);
            g.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
            midlet.cGT.drawLogo(g);
            if (logoFrames == 0) {
                assetsLoaded = true;
            } else {
              logoFrames--;
            }
        }

    }

    /**
     * Sets all layout constants, loads the three images needed before the splash ends (throwing
     * IOException if one is missing), and creates three dart slots and eight players named P1 to
     * P8.
     */
    public GameScreen(MainMIDlet midlet) throws IOException {
        // Layout constants in pixels used by the HUD, aiming and bar drawing; shootOrigin plus the
        // 157 px aim span covers the board area.
        nameX = 4;
        nameY = 1;
        labelY = 1;
        labelX = 42;
        aimOffX = 17;
        aimOffY = 17;
        slotOriginX = -12;
        slotOriginY = 0;
        shootOriginX = 13;
        shootOriginY = 11;
        barXStart = 15;
        barXTop = 168;
        barYLeft = 2;
        barYTop = 17;
        barEX = 162;
        barEY = 80;
        barMargin = 9;
        // Eleven cell edges 6 px apart for the highlight digits in shieldFont.
        segmentOffsets = new int[]{0, 6, 12, 18, 24, 30, 36, 42, 48, 54, 60};
        // Entry n - 1 positions the label of board number n, read only by drawValue.
        segmentX = new int[]{104, 123, 82, 139, 60, 152, 41, 15, 25, 149, 12, 41, 149, 15, 139, 25, 104, 123, 60, 82};
        segmentY = new int[]{25, 149, 162, 51, 25, 92, 149, 114, 51, 114, 92, 35, 70, 70, 133, 133, 159, 35, 159, 22};
        // Eleven ball positions from left (0) to right (10), centred at position 5.
        goalkeeperX = new int[]{46, 48, 54, 62, 74, 86, 98, 110, 118, 124, 126};
        goalkeeperY = new int[]{83, 71, 59, 51, 45, 43, 45, 51, 59, 71, 83};
        // The number that must be hit at each ball position; aiChooseShot and drawDrop both index
        // it by goalkeeperPos.
        goalkeeperSeq = new int[]{11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6};
        menuY = new int[]{100, 100, 100, 100, 100, 100, 100};
        textGap = 8;
        tableScroll = 0;
        assetsLoaded = false;
        logoReady = false;
        logoFrames = 3;
        lastTime = 0L;
        frameDelta = 0L;
        this.midlet = midlet;
        // Only the logo, label and dialog images load here; loadImages and drawSplash load the
        // rest.
        logoImage = Image.createImage("/gfx/logo.png");
        labelImage = Image.createImage("/gfx/label.png");
        dialogsImage = Image.createImage("/gfx/dialogs.png");
        // Three slots match slotCount, the darts per turn.
        draftSlots = new Slot[3];

        int p;

        for (p = 0; p < 3; p++) {
            draftSlots[p] = new Slot();
        }
        // Eight seats exist whatever playerCount is, so playerCount can go up to 8.
        players = new Player[8];

        // The switch gives names P1 to P8 by index.
        for (p = 0; p < 8; p++) {
            players[p] = new Player();

            String name = "";
            switch (p) {
                case 0: // '\0'
                    name += "P1";
                    break;

                case 1: // '\001'
                    name += "P2";
                    break;

                case 2: // '\002'
                    name += "P3";
                    break;

                case 3: // '\003'
                    name += "P4";
                    break;

                case 4: // '\004'
                    name += "P5";
                    break;

                case 5: // '\005'
                    name += "P6";
                    break;

                case 6: // '\006'
                    name += "P7";
                    break;

                case 7: // '\007'
                    name += "P8";
                    break;
            }
            // Two trailing spaces make four-character names, matching the four positions drawNick
            // edits.
            String pname = name + "  ";
            players[p].name = pname;
        }

    }

    /**
     * Call once per frame before drawing: the first call only records the clock and leaves
     * frameDelta at 0, and later calls set frameDelta to the milliseconds since the previous call.
     */
    public final void updateTime() {
        // lastTime 0 marks the first call, so the first frame does not get a delta equal to the
        // whole clock value.
        if (lastTime != 0L) {
            long l = System.currentTimeMillis();
            frameDelta = l - lastTime;
            lastTime = l;
        } else {
            lastTime = System.currentTimeMillis();
        }
    }
}
