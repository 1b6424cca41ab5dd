/*
 * Paints a black screen with a white band whose height falls steadily from the full screen height
 * to one pixel over 600 ms after startTime, then quits the application once.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

/**
 * The closing scene: the picture shrinks to a line like a switched-off screen, then the game ends.
 */
public final class SceneManager {

    private static final int DURATION_MS = 600;
    private static SceneManager instance;
    /** When the scene started. */
    public long startTime;
    private boolean ended;

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public void paint(final Graphics g) {
        final int elapsed = (int) (System.currentTimeMillis() - startTime);
        // At 300 ms on a 320-pixel screen the band is 320*300/600 = 160 pixels; past 600 ms the
        // product turns negative and max keeps a 1-pixel line.
        final int height = Math.max(GameCanvas.screenHeight * (DURATION_MS - elapsed) / DURATION_MS, 1);
        ImageAsset.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, (GameCanvas.screenHeight - height) / 2, GameCanvas.screenWidth, height);
        if (elapsed >= DURATION_MS && !ended) {
            ended = true;
            Application.quit();
        }
    }
}
