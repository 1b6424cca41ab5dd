package unnamed;

/** How the match being set up is played. */
public final class GameState {

    /** 1 cup play against the computer, 0 two players. */
    public static int modeFlag;
    public static int subMode;
    public static int roundCount;
    public static int cupIndex;
    public static int practiceFlag;
}
