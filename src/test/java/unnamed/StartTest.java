/*
 * Starts the game once with no JAD attributes and checks the first screens: the sound question,
 * then the main menu with its seven entries, wrapping selection and left-soft-only commands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends Emulated {

    @BeforeClass
    public static void startGame() throws Exception {
        // No attributes means no operator entry in the main menu.
        start();
    }

    /** This test begins at the sound question. */
    public void home() {
    }

    @Test
    public void soundQuestionLeadsToTheMainMenu() {
        assertEquals("\u662f\u5426\u5f00\u542f\u97f3\u4e50?", text(GameCanvas.promptScreen));
        // Button 0 is preselected, so left soft accepts and turns sound on with volumeState 1.
        assertEquals(0, GameCanvas.selectedButton);
        press(LEFT_SOFT);
        until(() -> GameCanvas.currentScreen == MainMenuCanvas.mainMenu);
        assertTrue(MainMenuCanvas.soundEnabled);
        assertEquals(1, Sound.volumeState);
        assertEquals(Arrays.asList("\u5f00\u59cb", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u9009\u9879",
                "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"), labels(MainMenuCanvas.mainMenu));
        assertEquals("\u5f00\u59cb", label(MainMenuCanvas.mainMenu.getSelectedItem()));
        press(DOWN);
        assertEquals("\u7ee7\u7eed\u6e38\u620f", label(MainMenuCanvas.mainMenu.getSelectedItem()));
        // Two presses up from the second entry pass the first and wrap to the last.
        press(UP);
        press(UP);
        assertEquals("\u9000\u51fa", label(MainMenuCanvas.mainMenu.getSelectedItem()));
        // The main menu has only the left soft key.
        assertEquals(2, canvas.commandState);
        assertEquals(1, GameApp.state);
        // The main menu has its first background image loaded.
        assertNotNull(canvas.menuBgImages[0]);
    }
}
