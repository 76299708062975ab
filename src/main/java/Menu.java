/*
 * Keeps the title menu's state and turns key actions into screen changes and game settings.
 * screenState names the step: 0 is the main list, 2 the opponent and player count, 4 the game
 * choice and 5 the tournament start. move, adjust, select and closeSub change the step and write
 * the choices into the MIDlet's game screen, and drawMenu draws the current step. When subMenuOpen
 * is 0 only the two soft-key labels are drawn. Help and credits pages are runs of consecutive
 * strings that end at an empty one.
 */
import javax.microedition.lcdui.Graphics;

// The menus: the title, the main list, the opponent, game and tournament screens, help and credits.
public final class Menu {
    /**
     * Holds the string ids of the main list's labels; a label's position is the item number that
     * select switches on.
     */
    public static final class ItemList {
        public int[] labels;

        public ItemList(int[] labels) {
            this.labels = labels;
        }
    }

    // first string of each page: help is the keys, then the rules of the games
    public static final int[] helpPages = new int[]{16, 165, 171, 177, 187, 201, 219};
    /**
     * Each entry is the string id where a page starts, and drawPage reads on until an empty
     * string, so each page's lines must be followed by an empty line.
     */
    public static final int[] creditsPages = new int[]{23, 26, 30};

    public MainMIDlet midlet;
    // NEW GAME, MATCH/TOURNAMENT, SOUND, VIBRA, HELP, CREDITS, CONTINUE
    public ItemList itemList = new ItemList(new int[]{0, 1, 3, 5, 7, 8, 9});
    public int selected = 0;
    /**
     * Position of CONTINUE in the list; with no game to continue, the list wraps over only the
     * items before it.
     */
    public int continueItem = 6;
    /**
     * 1 means on and -1 off; select negates it, and drawMenu shows the label after SOUND's id
     * while it is -1.
     */
    public int sfxOption = 1;
    public int vibraOption = 1;
    /**
     * 0 plays a single match and 1 starts a tournament; drawMenu shows the next label id while it
     * is 1.
     */
    public int tournamentOption = 0;
    public int helpPage = 0;
    public int creditsPage = 0;
    /**
     * The font height plus 2 pixels, used as the row spacing and as the height of the soft-key
     * row.
     */
    public int panelHeight;
    public int subMenuOpen = 0;
    public int screenState = 0;
    public int players = 1;

    public Menu(MainMIDlet midlet) {
        this.midlet = midlet;
        this.panelHeight = FontSystem.font.getHeight() + 2;
    }

    public void open(byte level) {
        subMenuOpen = level;
        screenState = 0;
        selected = 0;
    }

    public void moveUp() {
        move(-1);
    }

    public void moveDown() {
        move(1);
    }

    /**
     * Adding count before the modulo keeps the result non-negative when step is -1: with selected
     * 0 and count 6, (0 - 1 + 6) % 6 gives 5. In states 2 and 4 the opponent and the game mode
     * each cycle over seven values, and other states ignore the step.
     */
    private void move(int step) {
        GameScreen gs = midlet.cGS;
        switch (screenState) {
            case 0:
                // The count is 7 with CONTINUE and 6 without it.
                int count = midlet.canContinue() ? itemList.labels.length : continueItem;
                selected = (selected + step + count) % count;
                break;
            case 2:
                gs.opponentIndex = (byte) ((gs.opponentIndex + step + 7) % 7);
                break;
            case 4:
                gs.gameMode = (byte) ((gs.gameMode + step + 7) % 7);
                break;
        }
    }

    // 0 up, 1 down
    public void adjust(int direction) {
        // Direction 0 adds a player and any other value removes one, clamped to 1..8, so a press
        // at 8 stays at 8.
        if (screenState == 2) {
            players = Math.max(1, Math.min(8, players + (direction == 0 ? 1 : -1)));
        } else if (screenState == 0 && selected >= 1 && selected <= 3) {
            // On the main list only MATCH/TOURNAMENT, SOUND and VIBRA (items 1 to 3) react, with
            // the same action as fire.
            select(selected);
        }
    }

    public void select(int item) {
        GameScreen gs = midlet.cGS;
        switch (screenState) {
            case 0:
                switch (item) {
                    case 0:
                        // A match goes to opponent choice; a tournament skips it and starts at
                        // round 0 with game 0 and the first opponent of the round sequence.
                        if (tournamentOption == 0) {
                            screenState = 2;
                        } else {
                            screenState = 5;
                            gs.roundIndex = 0;
                            gs.gameMode = 0;
                            gs.opponentIndex = gs.roundSequence[0];
                        }
                        gs.showTitle = true;
                        gs.showLabel = true;
                        break;
                    case 1:
                        midlet.selectLevel();
                        break;
                    case 2:
                        // Negating keeps the option at 1 or -1 and flips it on each press.
                        sfxOption = -sfxOption;
                        midlet.setSfxAvail();
                        break;
                    case 3:
                        vibraOption = -vibraOption;
                        midlet.isVibraAvail = vibraOption == 1;
                        break;
                    case 4:
                        midlet.drawHelp();
                        break;
                    case 5:
                        midlet.drawCredits();
                        break;
                    case 6:
                        midlet.continueGame();
                        break;
                }
                break;
            case 2:
                screenState = 4;
                gs.showLabel = false;
                gs.showGameMode = true;
                break;
            case 4:
                gs.tournament = false;
                // A single player is marked as human, which the tests take as play against the
                // CPU.
                gs.humanPlayer = players == 1;
                // playerCount is written only for more than one player, so a one-player game keeps
                // whatever count gs already holds.
                if (players > 1) {
                    gs.playerCount = (byte) players;
                }
                startGame();
                break;
            case 5:
                gs.tournament = true;
                gs.humanPlayer = true;
                startGame();
                break;
        }
    }

    /**
     * Returns the menu to its main list and hides the labels before the MIDlet starts the game.
     */
    private void startGame() {
        screenState = 0;
        midlet.cGS.showLabel = false;
        midlet.cGS.showGameMode = false;
        midlet.newGame();
    }

    /**
     * Steps back one screen: game choice goes to opponent choice, opponent or tournament start
     * goes to the main list, and on the main list the menu closes.
     */
    public void closeSub() {
        switch (screenState) {
            case 4:
                screenState = 2;
                midlet.cGS.showGameMode = false;
                midlet.cGS.showLabel = true;
                break;
            case 2:
            case 5:
                screenState = 0;
                midlet.cGS.showTitle = false;
                midlet.cGS.showLabel = false;
                break;
            default:
                subMenuOpen = 0;
        }
    }

    public void drawMenu(Graphics g) {
        if (subMenuOpen == 0) {
            drawSoftKeys(g, 10, 11);
            return;
        }
        // Two rows above the bottom, just above the soft-key row.
        int y = midlet.SCREEN_HEIGHT - 2 * panelHeight;
        switch (screenState) {
            case 0:
                int id = itemList.labels[selected];
                // A toggled item shows the string after its label id: SOUND is id 3, and 4 while
                // sound is off.
                if ((selected == 1 && tournamentOption == 1) || (selected == 2 && sfxOption == -1) || (selected == 3 && vibraOption == -1)) {
                    id++;
                }
                // The main list is drawn yellow and mid-screen, with arrows for the left and right
                // keys.
                drawCentred(g, "< " + FontSystem.strings[id] + " >", midlet.HALF_SCREEN_HEIGHT, 1);
                break;
            case 2:
                // String 14 followed by the count for several players, string 15 for one.
                drawCentred(g, players == 1 ? FontSystem.strings[15] : FontSystem.strings[14] + players, y, 1);
                break;
            case 4:
                // The game names are strings 153 to 159, one for each gameMode from 0 to 6.
                drawCentred(g, "< " + FontSystem.strings[153 + midlet.cGS.gameMode] + " >", y, 1);
                break;
            case 5:
                drawCentred(g, FontSystem.strings[2], y, 1);
                break;
        }
        drawSoftKeys(g, 12, 13);
    }

    public void drawHelp(Graphics g) {
        drawPage(g, helpPages[helpPage], helpPage, helpPages.length);
    }

    public void drawCredits(Graphics g) {
        drawPage(g, creditsPages[creditsPage], creditsPage, creditsPages.length);
    }

    // the lines from the first string up to a blank one, and the page number
    private void drawPage(Graphics g, int first, int page, int pages) {
        int y = 4;
        // The first line is drawn yellow as a heading and the rest white, one row apart from y 4,
        // until the first empty string.
        for (int id = first; FontSystem.strings[id].length() > 0; id++) {
            drawCentred(g, FontSystem.strings[id], y, id == first ? 1 : 0);
            y += panelHeight;
        }
        // The page number, as in "2/7", goes in the bottom row.
        drawCentred(g, (page + 1) + "/" + pages, midlet.SCREEN_HEIGHT - panelHeight, 0);
    }

    private void drawSoftKeys(Graphics g, int left, int right) {
        int y = midlet.SCREEN_HEIGHT - panelHeight;
        FontSystem.drawGlyph(left, 0, 2, y, g);
        // The right label is right-aligned with a 2-pixel margin.
        FontSystem.drawGlyph(right, 0, midlet.SCREEN_WIDTH - 2 - FontSystem.glyphWidth(right, 0), y, g);
    }

    private void drawCentred(Graphics g, String text, int y, int font) {
        // Centres by halving the spare width with integer division; text wider than the screen
        // gets a negative x.
        FontSystem.drawText(text, (midlet.SCREEN_WIDTH - FontSystem.textWidth(text, font, 0)) / 2, y, font, 0, g);
    }
}
