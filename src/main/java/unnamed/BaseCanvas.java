package unnamed;

/**
 * Key state shared by the frame loop. Bits: 1 up, 2 left, 4 right, 8 down, 16 fire, 32 left soft
 * key, 64 right soft key, 128 any other key.
 */
public class BaseCanvas {

    private static int down;
    /** Keys that went down during the last frame. */
    private static int pressed;
    /** Keys that went down since then. */
    private static int latched;

    /** True while one of the keys in mask is down. */
    public static boolean keyPressed(final int mask) {
        return (down & mask) != 0;
    }

    /** True when one of the keys in mask went down during the last frame. */
    public static boolean keyJustPressed(final int mask) {
        return (pressed & mask) != 0;
    }

    public static void resetKeys() {
        down = 0;
        pressed = 0;
        latched = 0;
    }

    static synchronized void press(final int bits) {
        down |= bits;
        latched |= bits;
    }

    static synchronized void release(final int bits) {
        down &= ~bits;
    }

    /** Called once a frame has read the keys: the next frame sees the keys pressed meanwhile. */
    static synchronized void endFrame() {
        pressed = latched;
        latched = 0;
    }
}
