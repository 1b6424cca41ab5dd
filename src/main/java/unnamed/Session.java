package unnamed;

import com.slg.j2me.game.GameApp;

/**
 * The match the menus set up: its difficulty (mode), its frames and how long it has been played.
 */
public final class Session {

    public static int mode;
    public static boolean cueEnabled;
    public static boolean aimActive;
    /** Set when a loaded save holds a match to resume. */
    public static boolean resumePending;
    public static int frames = 1;
    /** Milliseconds of the match played so far. */
    public static int playTime;
    private static final String[][] labels = new String[][]{{"\u5bb9\u6613", "\u666e\u901a", "\u56f0\u96be"}};

    /** Starts a new match from the beginning. */
    public static void initMatch() {
        playTime = 0;
        resumePending = false;
    }

    /** Sets the difficulty the computer plays at. */
    public static void initMatch(final int level) {
        mode = level;
    }

    public static boolean isReady() {
        return resumePending;
    }

    public static void setFrames(final int count) {
        frames = count;
    }

    public static String getLabel(final int table, final int i) {
        return labels[table][i];
    }

    /** Sets the music for a GameApp state: the menu tune in the menus, none elsewhere. */
    public static void prepare(final int state) {
        if (state == 1 && MainMenuCanvas.soundEnabled) {
            Sound.play(0, 0, true);
        } else {
            Sound.stop();
        }
    }

    public static void updateMusic() {
        prepare(GameApp.state);
    }

    /** Plays the match again from its start. */
    public static void clearMatch() {
        playTime = 0;
    }
}
