/*
 * Starts the emulated game with JAD keys that turn on the game link, then checks two main-menu
 * items; name order runs the link test first and the quitting More games test last, since nothing
 * can run after the game quits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Mode 2 through the fallback keys, then More games, which quits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameLinkTest extends Emulated {

    @BeforeClass
    public static void startGame() throws Exception {
        startWithSound("GameLinkEnabled: True", "GameLinkName: games", "GameUrl: http://example.test/g");
    }

    @Test
    public void gameLinkWithoutPromptRequestsAtOnceAndStays() {
        assertEquals(2, MainMenuCanvas.gmgMode);
        choose("GAMES");
        until(() -> log.toString().contains("following URL: http://example.test/g"));
        assertSame(MainMenuCanvas.mainMenu, GameCanvas.currentScreen);
        assertTrue(loop.isAlive());
    }

    @Test
    public void moreGamesRequestsItsPageAndQuits() {
        select("\u66f4\u591a\u6e38\u620f");
        // Calls keyPressed directly instead of press, because press waits for the frame loop to
        // sleep between frames, which never happens once the game has quit.
        canvas.keyPressed(FIRE);
        until(() -> !loop.isAlive() && log.toString().contains("following URL: http://games.publisher.example/more"));
    }
}
