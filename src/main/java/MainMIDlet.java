/*
 * Owns the app's shared state and lifecycle. It builds the font system, sounds, game logic, canvas
 * and menu, keeps the current screen mode in GMODE_SWITCH, and offers the actions that the menu
 * and game call to change modes. Settings and a whole game in progress are saved to a record store
 * when the app is destroyed, and read back at start-up and on the first continue. saveSettings and
 * loadSettings must keep an identical byte layout, field for field, or a saved game is read into
 * the wrong fields.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MainMIDlet extends MIDlet {
    /**
     * Screen modes stored in GMODE_SWITCH; the canvas's paint and key handler branch on these
     * values.
     */
    public static final byte GMODE_PLAYING = 0;
    public static final byte GMODE_TITLEMENU = 1;
    public static final byte GMODE_CREDITS = 2;
    public static final byte GMODE_HISCORE = 3;
    public static final byte GMODE_HELP = 4;
    public static final byte GMODE_NEWHISCORE = 5;
    public static final byte GMODE_GAMEOVER = 6;
    public static final byte GMODE_INTRO = 7;
    public static final byte GMODE_SELECT = 8;
    public static final byte GMODE_PAUSE = 9;
    public static final byte GMODE_NICK = 10;
    public static final byte GMODE_LOADING = 11;
    public GameScreen2 cGT;
    public GameScreen cGS;
    public Menu cMenu;
    /**
     * Static, so other code reaches it through the class; it is set in the constructor before the
     * game objects are built.
     */
    public static SoundManager cSFX;
    public byte GMODE_SWITCH = GMODE_PLAYING;
    public int SCREEN_WIDTH = 0;
    public int SCREEN_HEIGHT = 0;
    public int HALF_SCREEN_WIDTH = 0;
    public int HALF_SCREEN_HEIGHT = 0;
    public boolean isGameInProgress = false;
    public int actualHighScore = 0;
    public boolean isNewHScores = false;
    public boolean isSfxAvail = true;
    public boolean isVibraAvail = true;
    /**
     * Stays true until continueGame reloads the saved state or a new game starts, so the store is
     * read at most once more after start-up.
     */
    public boolean isLoadRms = true;
    
    public FontSystem cFontSystem;

    /**
     * Order matters here. The canvas constructor writes the screen size, so panelY is computed
     * only after it; a 208-pixel height gives 131. loadSettings writes into cGS and its players,
     * so it runs after those objects exist. When no game in progress is loaded, the opponent and
     * round start at 2 and 0; otherwise the menu cursor goes to the continue item.
     */
    public MainMIDlet() throws IOException {
        this.cFontSystem = new FontSystem();
        FontSystem.init(this, "/strings.txt", true);
        cSFX = new SoundManager(this);
        this.cGS = new GameScreen(this);
        this.cGT = new GameScreen2(this);
        this.cMenu = new Menu(this);
        this.cGS.panelY = this.SCREEN_HEIGHT - 77;
        this.GMODE_SWITCH = GMODE_INTRO;
        this.loadSettings();
        if (!this.isGameInProgress) {
            this.cGS.opponentIndex = 2;
            this.cGS.roundIndex = 0;
        } else {
            this.cMenu.selected = this.cMenu.continueItem;
        }
        // The menu options use -1 for off and 1 for on, the same values setSfxAvail expects.
        if (!this.isSfxAvail) {
            this.cMenu.sfxOption = -1;
        } else {
            this.cMenu.sfxOption = 1;
        }
        if (!this.isVibraAvail) {
            this.cMenu.vibraOption = -1;
        } else {
            this.cMenu.vibraOption = 1;
        }
    }

    /**
     * Vibrates for 200 ms, and only when vibration is enabled.
     */
    public final void vibrate() {
        if (this.isVibraAvail) {
            Display.getDisplay(this).vibrate(200);
        }
    }

    /**
     * Options other than -1 and 1 leave the setting unchanged; turning sound off also cuts any
     * sound already playing.
     */
    public void setSfxAvail() {
        switch(this.cMenu.sfxOption) {
            case -1:
                this.isSfxAvail = false;
                cSFX.stopAll();
                break;
            case 1:
                this.isSfxAvail = true;
        }

    }

    /**
     * Index 5 is the game-over entry in SoundManager's file list; play does nothing when sound is
     * off.
     */
    public void gameOver() {
        this.GMODE_SWITCH = GMODE_GAMEOVER;
        this.isGameInProgress = false;
        this.cGS.playing = false;
        this.cGS.gameEnded = true;
        this.cMenu.open((byte)1);
        cSFX.play(5);
    }

    /**
     * Drops any game in progress and toggles tournamentOption between 0 and 1; any value of 1 or
     * more goes back to 0.
     */
    public void selectLevel() {
        this.isGameInProgress = false;
        if (this.cMenu.tournamentOption < 1) {
            ++this.cMenu.tournamentOption;
        } else {
            this.cMenu.tournamentOption = 0;
        }

    }

    public void drawHelp() {
        this.GMODE_SWITCH = GMODE_HELP;
        this.cMenu.helpPage = 0;
    }

    public void drawHighScore() {
        this.GMODE_SWITCH = GMODE_HISCORE;
    }

    public void drawCredits() {
        this.GMODE_SWITCH = GMODE_CREDITS;
        this.cMenu.creditsPage = 0;
    }

    /**
     * A game in progress restarts through the loading mode, which paint turns into play on the
     * next frame, and the saved record is read only on the first continue after start-up. Without
     * a game, the title menu is shown.
     */
    public void continueGame() {
        cSFX.stopAll();
        if (this.isGameInProgress) {
            this.cGS.paused = false;
            this.cGS.frameTick = 0;
            if (this.isLoadRms) {
                this.loadSettings();
                this.isLoadRms = false;
            }

            this.cGT.countdown = 3;
            this.GMODE_SWITCH = GMODE_LOADING;
        } else {
            this.GMODE_SWITCH = GMODE_TITLEMENU;
        }

    }

    public boolean canContinue() {
        return this.isGameInProgress;
    }

    /**
     * Marks a game as started before the names are entered; clearing isLoadRms keeps a later
     * continue from reloading the older saved game over this one.
     */
    public void newGame() {
        cSFX.stopAll();
        this.isLoadRms = false;
        this.isGameInProgress = true;
        this.cGT.countdown = 3;
        this.GMODE_SWITCH = GMODE_NICK;
    }

    /**
     * Saves before notifying the platform, so leaving through quit() also stores the game.
     */
    public void destroyApp(boolean unconditional) {
        this.saveSettings();
        this.notifyDestroyed();
    }

    public void pauseApp() {
        if (this.cGT != null) {
            this.cGT.pause();
        }

    }

    /**
     * With nothing shown yet, this is the first start: the canvas is shown and its thread started.
     * Later calls show it again and wake its loop. If the thread cannot start, the app quits.
     */
    public void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(this.cGT);

            try {
                this.cGT.startThread();
            } catch (IOException e) {
                this.quit();
            }
        } else {
            Display.getDisplay(this).setCurrent(this.cGT);
            this.cGT.resume();
        }
    }

    public void quit() {
        this.destroyApp(false);
    }

    /**
     * Each pass opens the store, creating it if missing. If the store already holds a record, it
     * is closed and deleted and the loop opens a fresh empty store; that pass writes one record
     * and leaves the loop.
     */
    public final void saveSettings() {
        int index = 0;
        RecordStore store = null;
        try {
            // the store keeps a single record: any old one is deleted before writing
            while(true) {
                store = RecordStore.openRecordStore("AcrylRMS", true);
                if (store.getNumRecords() == 0) {
                    // 14 header bytes, then 36 bytes per player
                    byte[] data = new byte[318];
                    data[index++] = (byte)(this.isGameInProgress ? 1 : 0);
                    data[index++] = (byte)(this.isSfxAvail ? 1 : 0);
                    data[index++] = (byte)(this.isVibraAvail ? 1 : 0);
                    data[index++] = (byte)(this.cGS.tournament ? 1 : 0);
                    data[index++] = (byte)(this.cGS.humanPlayer ? 1 : 0);
                    data[index++] = (byte)(this.cGS.choosingNumbers ? 1 : 0);
                    data[index++] = (byte)(this.cGS.tiebreak ? 1 : 0);
                    data[index++] = this.cGS.opponentIndex;
                    data[index++] = this.cGS.currentPlayer;
                    data[index++] = this.cGS.roundIndex;
                    data[index++] = this.cGS.roundCount;
                    data[index++] = this.cGS.gameMode;
                    data[index++] = this.cGS.playerCount;
                    data[index++] = (byte)(this.cGS.hiddenOpponentLocked ? 1 : 0);

                    // All eight player slots are written, whatever playerCount is, and each name
                    // must yield at least four bytes.
                    for(int player = 0; player < 8; ++player) {
                        byte[] nameBytes = this.cGS.players[player].name.getBytes();

                        for(int i = 0; i < 4; ++i) {
                            data[index++] = nameBytes[i];
                        }

                        // score is stored as two bytes, high byte first
                        if (this.cGS.players[player].score > 255) {
                            // For example, 300 gives high 1 and low 44, and loadSettings rebuilds
                            // 1 * 256 + 44; scores of 0..255 take the else branch with a zero high
                            // byte.
                            int high = this.cGS.players[player].score / 256;
                            data[index++] = (byte)high;
                            int low = this.cGS.players[player].score - high * 256;
                            data[index++] = (byte)low;
                        } else {
                            // A score such as 200 is stored as the byte -56; loadSettings masks it
                            // with 255 to get 200 back.
                            data[index++] = 0;
                            data[index++] = (byte)this.cGS.players[player].score;
                        }

                        data[index++] = this.cGS.players[player].target;

                        for(int i = 0; i < 21; ++i) {
                            data[index++] = this.cGS.players[player].counts[i];
                        }

                        data[index++] = this.cGS.players[player].pin;
                        data[index++] = this.cGS.players[player].lives;
                        data[index++] = (byte)(this.cGS.players[player].done ? 1 : 0);
                        data[index++] = (byte)(this.cGS.players[player].anyDouble ? 1 : 0);
                        data[index++] = (byte)(this.cGS.players[player].anyTreble ? 1 : 0);
                        data[index++] = (byte)(this.cGS.players[player].killer ? 1 : 0);
                        data[index++] = (byte)(this.cGS.players[player].shootingAtGoal ? 1 : 0);
                        data[index++] = this.cGS.players[player].turnHits;
                    }

                    store.addRecord(data, 0, data.length);
                    store.closeRecordStore();
                    System.out.println("dodany rms");
                    break;
                }

                System.out.println("usuniety rms");
                store.closeRecordStore();
                RecordStore.deleteRecordStore("AcrylRMS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure mid-write leaves the store open, so it is closed here; an error from
            // closing an already closed store is ignored.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Reads the fields in exactly the order saveSettings writes them. Any failure other than a
     * missing store, such as a short record, is printed and leaves the fields read so far in
     * place.
     */
    public final void loadSettings() {
        int index = 0;
        byte[] nameBytes = new byte[4];
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AcrylRMS", false);
            // getNextRecordID() - 1 is the ID of the record added last, which is the single record
            // saveSettings keeps.
            byte[] record = store.getRecord(store.getNextRecordID() - 1);
            System.out.println("open");
            System.out.println("size-" + record.length);
            this.isGameInProgress = record[index++] != 0;
            this.isSfxAvail = record[index++] != 0;
            this.isVibraAvail = record[index++] != 0;
            this.cGS.tournament = record[index++] != 0;
            this.cGS.humanPlayer = record[index++] != 0;
            this.cGS.choosingNumbers = record[index++] != 0;
            this.cGS.tiebreak = record[index++] != 0;
            this.cGS.opponentIndex = record[index++];
            this.cGS.currentPlayer = record[index++];
            // a game saved in the CPU's turn goes on with the CPU throwing
            this.cGS.transitioning = this.cGS.humanPlayer && this.cGS.currentPlayer == 1;
            this.cGS.roundIndex = record[index++];
            this.cGS.roundCount = record[index++];
            this.cGS.gameMode = record[index++];
            this.cGS.playerCount = record[index++];
            this.cGS.hiddenOpponentLocked = record[index++] != 0;

            for(int player = 0; player < 8; ++player) {
                for(int i = 0; i < 4; ++i) {
                    nameBytes[i] = record[index++];
                }

                this.cGS.players[player].name = new String(nameBytes);
                // Masking with 255 turns each signed byte back into 0..255 before the score is
                // rebuilt.
                int high = record[index++] & 255;
                int low = record[index++] & 255;
                this.cGS.players[player].score = high * 256 + low;
                this.cGS.players[player].target = record[index++];

                for(int i = 0; i < 21; ++i) {
                    this.cGS.players[player].counts[i] = record[index++];
                }

                this.cGS.players[player].pin = record[index++];
                this.cGS.players[player].lives = record[index++];
                this.cGS.players[player].done = record[index++] != 0;
                this.cGS.players[player].anyDouble = record[index++] != 0;
                this.cGS.players[player].anyTreble = record[index++] != 0;
                this.cGS.players[player].killer = record[index++] != 0;
                this.cGS.players[player].shootingAtGoal = record[index++] != 0;
                this.cGS.players[player].turnHits = record[index++];
            }
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }

        }

    }
}
