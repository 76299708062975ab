/*
 * Runs the game screen. This full-screen canvas has its own thread, which ticks the game state in
 * cGS and repaints at about 70 ms per frame, and its key handler edits state shared through the
 * MIDlet. Every branch in paint and in the key handler is chosen by the MIDlet's GMODE_SWITCH
 * byte, so a key press changes the mode and the next paint draws the matching screen. Hiding the
 * canvas stops sounds and parks the loop in wait, and showing it wakes the loop through notify.
 * The constructor must run before anything reads the MIDlet's screen sizes, and startThread starts
 * the loop.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends FullCanvas implements Runnable {
    /**
     * Holds one bit value (1, 2, 4, 8, 16, 32 or 64) set by the last key press. Each press
     * replaces the value instead of OR-ing into it, and keyReleased clears it only outside the
     * play and select modes.
     */
    public int keyMask = 0;
    /**
     * The loop in run keeps going only while this field still refers to the running thread;
     * volatile, so a new value written by another thread is seen by the loop.
     */
    private volatile Thread thread = null;
    private MainMIDlet midlet;
    /**
     * While true, the loop in run blocks in wait until resume clears the flag and calls notify.
     */
    private boolean paused = false;
    /**
     * Number of logo frames painted in nick mode before the game is set up; newGame and
     * continueGame in the MIDlet reset it to 3.
     */
    public int countdown = 3;

    /**
     * Publishes the canvas size into the MIDlet, whose constructor uses it right after this
     * returns. The halves use a right shift, so a height of 176 gives 88 and 175 gives 87.
     */
    public GameScreen2(MainMIDlet midlet) throws IOException {
        this.midlet = midlet;
        this.midlet.SCREEN_WIDTH = this.getWidth();
        this.midlet.SCREEN_HEIGHT = this.getHeight();
        this.midlet.HALF_SCREEN_HEIGHT = this.midlet.SCREEN_HEIGHT >> 1;
        this.midlet.HALF_SCREEN_WIDTH = this.midlet.SCREEN_WIDTH >> 1;
    }

    /**
     * Called by the platform when the canvas leaves the screen, so the game freezes while hidden.
     */
    public final void hideNotify() {
        this.pause();
    }

    /**
     * Wakes the loop when the canvas is shown again. If pause switched the mode to PAUSE, it stays
     * there, and the pause-mode keys in handleKey return to play.
     */
    public final void showNotify() {
        this.resume();
    }

    /**
     * Sounds are stopped in every mode, but only a running game is switched to the pause screen;
     * menus keep their mode and simply stop ticking.
     */
    public final void pause() {
        MainMIDlet.cSFX.stopAll();
        if (this.midlet.GMODE_SWITCH == MainMIDlet.GMODE_PLAYING) {
            this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_PAUSE;
            this.midlet.cGS.paused = true;
        }

        this.paused = true;
    }

    /**
     * The flag is cleared before notify because the waiting loop re-checks paused after waking and
     * would wait again if it were still true. The same notify also ends a timed frame wait early.
     */
    public final synchronized void resume() {
        this.paused = false;
        synchronized(this) {
            this.notify();
        }
    }

    public final void run() {
        // Captured once, so that giving the thread field a new value makes this loop exit at its
        // next check.
        Thread current = Thread.currentThread();

        try {
            while(current == this.thread) {
                // Any exception from this wait, an interrupt included, is swallowed and the flags
                // are checked again, so only the frame wait below can end run through
                // InterruptedException.
                while(this.paused && current == this.thread) {
                    try {
                        synchronized(this) {
                            this.wait();
                        }
                    } catch (Exception e) {
                    }
                }

                // Checked again because leaving the inner loop can also mean the thread field
                // changed while still paused, and then no frame should be ticked.
                if (!this.paused) {
                    // The measured time covers updateTime and the repaint request, which only
                    // queues a paint. For example, 25 ms of work leaves a 45 ms wait, while 80 ms
                    // of work just yields.
                    long time = System.currentTimeMillis();
                    this.midlet.cGS.updateTime();
                    this.repaint();
                    // frames last at least 70 ms
                    if ((time = System.currentTimeMillis() - time) < 70L) {
                        synchronized(this) {
                            this.wait(70L - time);
                        }
                    } else {
                        Thread.yield();
                    }
                }
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * x centres the glyph by its measured width; a 128-pixel screen and a 60-pixel glyph give 34.
     * y is half of the screen height left above the menu panel.
     */
    public final void drawLogo(Graphics graphics) {
        FontSystem.drawGlyph(234, 0, (midlet.SCREEN_WIDTH - FontSystem.glyphWidth(234, 0))/2, (midlet.SCREEN_HEIGHT - this.midlet.cMenu.panelHeight)/2, graphics);
    }

    /**
     * Each paint draws only the screen of the current mode; the hiscore, new-hiscore and unknown
     * modes draw nothing here.
     */
    public final void paint(Graphics graphics) {
        switch(this.midlet.GMODE_SWITCH) {
            case MainMIDlet.GMODE_PLAYING:
                this.midlet.cGS.drawGame(graphics);
                break;
            case MainMIDlet.GMODE_TITLEMENU:
                this.midlet.cGS.drawMenuBackground(graphics);
                this.midlet.cMenu.drawMenu(graphics);
                break;
            case MainMIDlet.GMODE_CREDITS:
                this.midlet.cGS.drawMenuBackground(graphics);
                this.midlet.cMenu.drawCredits(graphics);
                break;
            case MainMIDlet.GMODE_HISCORE:
            case MainMIDlet.GMODE_NEWHISCORE:
            default:
                break;
            case MainMIDlet.GMODE_HELP:
                this.midlet.cGS.drawMenuBackground(graphics);
                this.midlet.cMenu.drawHelp(graphics);
                break;
            case MainMIDlet.GMODE_GAMEOVER:
                this.midlet.cGS.drawGame(graphics);
                break;
            case MainMIDlet.GMODE_INTRO:
                this.midlet.cGS.drawSplash(graphics);
                break;
            case MainMIDlet.GMODE_SELECT:
                this.midlet.cGS.drawTitle(graphics);
                break;
            case MainMIDlet.GMODE_PAUSE:
                // Keeps cGS's own paused flag set for as long as the pause mode lasts, even when a
                // key set the mode rather than pause().
                this.midlet.cGS.paused = true;
                this.midlet.cGS.drawGame(graphics);
                break;
            case MainMIDlet.GMODE_NICK:
                // The first three nick-mode paints show the logo. The paint that brings countdown
                // to 0 also calls cGS.newGame(), and from the next paint on the name editor is
                // drawn.
                if (this.countdown == 0) {
                    this.midlet.cGS.drawNick(graphics);
                } else {
                    --this.countdown;
                    this.drawLogo(graphics);
                    if (this.countdown == 0) {
                        this.midlet.cGS.newGame();
                    }
                }
                break;
            case MainMIDlet.GMODE_LOADING:
                // Loading draws nothing and only switches to play, so the game appears from the
                // following paint.
                this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_PLAYING;
        }

        graphics.setColor(255);
    }

    /**
     * A second call would replace the field, and the earlier thread would then leave its loop at
     * its next check.
     */
    public final void startThread() throws IOException {
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * In the play and select modes the mask survives the release; in every other mode the release
     * clears it.
     */
    public final void keyReleased(int keyCode) {
        if (this.midlet.GMODE_SWITCH != MainMIDlet.GMODE_PLAYING && this.midlet.GMODE_SWITCH != MainMIDlet.GMODE_SELECT) {
            this.keyMask = 0;
        }

    }

    /**
     * An IllegalArgumentException thrown while handling a key is dropped, so that key is simply
     * ignored instead of escaping the key event.
     */
    public final void keyPressed(int keyCode) {
    	try { handleKey(keyCode, true);}
    	
    	 catch (IllegalArgumentException e) {
    	        
    	    }
    }

    /**
     * Dispatches first on the current mode, then on the key code; codes listed together in one
     * case act the same.
     */
    private void handleKey(int keyCode, boolean pressed) {
        switch(this.midlet.GMODE_SWITCH) {
            case MainMIDlet.GMODE_PLAYING:
            case MainMIDlet.GMODE_SELECT:
                switch(keyCode) {
                    // Leaving for the title menu: with a game in progress the cursor goes to the
                    // last menu label, otherwise to the first.
                    case -7:
                        this.midlet.cGS.gameEnded = false;
                        this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_TITLEMENU;
                        if (this.midlet.isGameInProgress) {
                            this.midlet.cMenu.selected = this.midlet.cMenu.itemList.labels.length - 1;
                        } else {
                            this.midlet.cMenu.selected = 0;
                        }
                        break;
                    case -6:
                        this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_PAUSE;
                        break;
                    case -5:
                    case 53:
                        this.keyMask = 64;
                        break;
                    case -4:
                    case 54:
                        this.keyMask = 8;
                        break;
                    case -3:
                    case 52:
                        this.keyMask = 4;
                        break;
                    case -2:
                    case 56:
                        this.keyMask = 2;
                        break;
                    case -1:
                    case 50:
                        this.keyMask = 1;
                        break;
                    case 55:
                        this.keyMask = 16;
                        break;
                    case 57:
                        this.keyMask = 32;
                        break;
                    default:
                        break;
                }
                break;
            case MainMIDlet.GMODE_TITLEMENU:
                switch(keyCode) {
                    // Toggles the submenu: an open one is closed; otherwise level 1 opens with the
                    // cursor on its first item.
                    case -7:
                        if (this.midlet.cMenu.subMenuOpen != 0) {
                            this.midlet.cMenu.closeSub();
                        } else {
                            this.midlet.cMenu.subMenuOpen = 1;
                            this.midlet.cMenu.selected = 0;
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // With no submenu open, these keys quit the app, which saves settings
                        // through destroyApp.
                        if (this.midlet.cMenu.subMenuOpen != 0) {
                            this.midlet.cMenu.select(this.midlet.cMenu.selected);
                        } else {
                            this.midlet.quit();
                        }
                        break;
                    case -4:
                    case 54:
                        this.midlet.cMenu.moveDown();
                        break;
                    case -3:
                    case 52:
                        this.midlet.cMenu.moveUp();
                        break;
                    case -2:
                    case 56:
                        this.midlet.cMenu.adjust(1);
                        break;
                    case -1:
                    case 50:
                        this.midlet.cMenu.adjust(0);
                }
                break;
            case MainMIDlet.GMODE_CREDITS:
                switch(keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 35:
                    case 42:
                    case 53:
                        this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_TITLEMENU;
                        break;
                    case -4:
                    case -2:
                    case 54:
                        // Credits pages are clamped to 0..2, so a press past either end does
                        // nothing.
                        if (this.midlet.cMenu.creditsPage < 2) {
                            ++this.midlet.cMenu.creditsPage;
                        }
                        break;
                    case -3:
                    case -1:
                    case 52:
                        if (this.midlet.cMenu.creditsPage > 0) {
                            --this.midlet.cMenu.creditsPage;
                        }
                }
                break;
            case MainMIDlet.GMODE_HISCORE:
                switch(keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 35:
                    case 42:
                    case 53:
                        this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_TITLEMENU;
                }
                break;
            case MainMIDlet.GMODE_HELP:
                switch(keyCode) {
                    case -7:
                    case -4:
                    case 54:
                        System.out.println(6);
                        System.out.println(this.midlet.cMenu.helpPage);
                        // Help pages are clamped to 0..6.
                        if (this.midlet.cMenu.helpPage < 6) {
                            ++this.midlet.cMenu.helpPage;
                        }
                        break;
                    case -6:
                    case -3:
                    case 52:
                        // After the decrement this case falls through to the break below, so these
                        // keys never leave help; only the codes in the last case return to the
                        // menu.
                        if (this.midlet.cMenu.helpPage > 0) {
                            --this.midlet.cMenu.helpPage;
                        }
                    case -2:
                    case -1:
                    case 50:
                    case 56:
                    default:
                        break;
                    case -5:
                    case 53:
                        this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_TITLEMENU;
                }
                break;
            case MainMIDlet.GMODE_GAMEOVER:
                switch(keyCode) {
                    // Leaving game over clears the in-progress flag, so continueGame and
                    // canContinue treat the game as finished; the cursor and the mask are reset as
                    // well.
                    case -5:
                    case 53:
                        this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_TITLEMENU;
                        this.midlet.isGameInProgress = false;
                        this.midlet.cMenu.selected = 0;
                        this.keyMask = 0;
                        break;
                    case -4:
                    case 54:
                        this.keyMask = 8;
                        break;
                    case -3:
                    case 52:
                        this.keyMask = 4;
                }
                break;
            case MainMIDlet.GMODE_INTRO:
                // Any key in the intro sets the splash timer to 3000, whichever key it is.
                this.midlet.cGS.splashTimer = 3000L;
                break;
            case MainMIDlet.GMODE_PAUSE:
                switch(keyCode) {
                    // Only these keys leave the pause screen, and they clear the mode and cGS's
                    // flag together.
                    case -6:
                    case -5:
                    case 53:
                        this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_PLAYING;
                        this.midlet.cGS.paused = false;
                }
                break;
            case MainMIDlet.GMODE_NICK:
                // nick entry: four letters A-Z per player
                switch(keyCode) {
                    case -5:
                    case 53:
                        // With a human player, only player 0's name is edited; otherwise each
                        // player's name is entered in turn.
                        if (this.midlet.cGS.humanPlayer) {
                            this.midlet.cGS.players[0].name = new String(this.midlet.cGS.nameBytes);
                            this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_PLAYING;
                            this.midlet.cGS.currentPlayer = 0;
                        } else {
                            this.midlet.cGS.players[this.midlet.cGS.currentPlayer].name = new String(this.midlet.cGS.nameBytes);
                            ++this.midlet.cGS.currentPlayer;
                            // After the last player, play starts from player 0, and the return
                            // skips loading the editor with another name.
                            if (this.midlet.cGS.currentPlayer == this.midlet.cGS.playerCount) {
                                this.midlet.GMODE_SWITCH = MainMIDlet.GMODE_PLAYING;
                                this.midlet.cGS.currentPlayer = 0;
                                return;
                            }

                            // The editor starts from the next player's current name; that name
                            // needs at least four bytes, since edits index slots up to 3.
                            this.midlet.cGS.nameBytes = this.midlet.cGS.players[this.midlet.cGS.currentPlayer].name.getBytes();
                        }
                        break;
                    case -4:
                    case 54:
                        // The cursor wraps over the four letter slots: right from slot 3 goes to
                        // 0, and left from 0 goes to 3.
                        if (this.midlet.cGS.nameIndex == 3) {
                            this.midlet.cGS.nameIndex = 0;
                        } else {
                            ++this.midlet.cGS.nameIndex;
                        }
                        break;
                    case -3:
                    case 52:
                        if (this.midlet.cGS.nameIndex == 0) {
                            this.midlet.cGS.nameIndex = 3;
                        } else {
                            --this.midlet.cGS.nameIndex;
                        }
                        break;
                    case -2:
                    case 56:
                        // Letters wrap within 65..90: lowering 65 gives 64, which becomes 90, and
                        // raising 90 gives 91, which becomes 65.
                        --this.midlet.cGS.nameBytes[this.midlet.cGS.nameIndex];
                        if (this.midlet.cGS.nameBytes[this.midlet.cGS.nameIndex] < 65) {
                            this.midlet.cGS.nameBytes[this.midlet.cGS.nameIndex] = 90;
                        }
                        break;
                    case -1:
                    case 50:
                        ++this.midlet.cGS.nameBytes[this.midlet.cGS.nameIndex];
                        if (this.midlet.cGS.nameBytes[this.midlet.cGS.nameIndex] > 90) {
                            this.midlet.cGS.nameBytes[this.midlet.cGS.nameIndex] = 65;
                        }
                }
        }

    }
}
