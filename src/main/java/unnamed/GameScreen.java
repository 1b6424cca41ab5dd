/*
 * Paints the match table: a green fill, then a scene whose panel shows text built from GameState
 * and Session. During a match it also draws the right soft key.
 */
package unnamed;

import com.slg.j2me.game.GameApp;

import javax.microedition.lcdui.Graphics;

/**
 * The table of the match: the match that the menus chose, and in a match the time played.
 */
public class GameScreen extends Menu {

    /** The cups of cup play. */
    public static final String[] levels = new String[]{"\u83dc\u9e1f", "\u4e1a\u4f59", "\u4e13\u4e1a"};
    public final Scene scene = new Scene();
    private String shown;

    public GameScreen() {
        // Scene and panel share this screen's bounds object, so moving the screen moves both.
        scene.bounds = bounds;
        scene.panel.bounds = bounds;
    }

    private static String describe() {
        final StringBuffer text = new StringBuffer();
        if (GameState.modeFlag == 1) {
            // cupIndex indexes levels, so it must stay within 0 to 2.
            text.append("\u5feb\u901f\u5f00\u59cb\n").append(levels[GameState.cupIndex]).append('\n');
        } else {
            text.append("\u591a\u4eba\u6a21\u5f0f\n");
        }
        text.append(Session.frames).append("\u5c40\n").append(Session.getLabel(0, Session.mode)).append('\n');
        text.append(GameState.modeFlag == 1 ? "\u73a9\u5bb6 VS \u7535\u8111" : "\u73a9\u5bb61 VS \u73a9\u5bb62");
        if (GameApp.state == 2) {
            final int seconds = Session.playTime / 1000;
            // Minutes and zero-padded seconds: 125000 ms gives 125 s, shown as 2:05.
            text.append("\n\n").append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60);
        }
        return text.toString();
    }

    public void paint(final Graphics g) {
        final String text = describe();
        // The panel is rebuilt only when the text changes, which in a match happens each time the
        // shown second ticks over.
        if (!text.equals(shown)) {
            shown = text;
            scene.panel.clear();
            scene.panel.append(GameCanvas.mediumFont, text);
        }
        ImageAsset.resetClip(g);
        g.setColor(0x0B5A2A);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        scene.paint(g);
        if (GameApp.state == 2) {
            // The bar starts at the screen's bottom edge and fills what lies below it.
            GameCanvas.drawSoftKey(g, 1, "\u6e38\u620f\u83dc\u5355", bounds.top + bounds.height, GameCanvas.screenHeight - bounds.top - bounds.height, 0, 2);
        }
    }
}
