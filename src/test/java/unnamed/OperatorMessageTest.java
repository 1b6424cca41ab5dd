/*
 * Starts the game once for the class with operator mode 3, a message and a URL, and runs the two
 * tests in name order because the second goes on from the main menu the first reaches and ends by
 * quitting the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.slg.j2me.game.GameApp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Mode 3 with no logo image: the message follows the sound question. Then Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OperatorMessageTest extends Emulated {

    @BeforeClass
    public static void startGame() throws Exception {
        // Each argument is one JAD attribute line; there is no logo attribute.
        start("Operator-Mode: 3", "Operator-Message: please visit", "Operator-URL: http://example.test/a/b.c");
    }

    @Test
    public void messageAndUrlFollowTheSoundQuestion() {
        press(LEFT_SOFT);
        assertSame(GameCanvas.promptScreen, GameCanvas.currentScreen);
        // The message and URL are joined by a newline and upper-cased.
        assertEquals("PLEASE VISIT\nHTTP://EXAMPLE.TEST/A/B.C", text(GameCanvas.promptScreen));
        // No button is preselected here, while the sound question starts with button 0.
        assertEquals(-1, GameCanvas.selectedButton);
        press(LEFT_SOFT);
        assertSame(MainMenuCanvas.mainMenu, GameCanvas.currentScreen);
        assertFalse(labels(MainMenuCanvas.mainMenu).contains(null));
    }

    @Test
    public void theExitQuestionQuitsOnYesKeepingTheSettings() throws Exception {
        // Right soft declines the exit question and stays on the main menu.
        select("\u9000\u51fa");
        press(FIRE);
        assertEquals("\u786e\u5b9a\u9000\u51fa\u5417? ", text(GameCanvas.promptScreen));
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.mainMenu, GameCanvas.currentScreen);
        // The volume is set so the record written on quitting can be checked.
        Sound.volume = 40;
        select("\u9000\u51fa");
        press(FIRE);
        canvas.keyPressed(LEFT_SOFT);
        // Quitting goes through state 5 before the game loop thread ends.
        until(() -> GameApp.state == 5);
        until(() -> !loop.isAlive());
        final RecordStore store = RecordStore.openRecordStore("settings", false);
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Skips the three level-limit ints and the boolean to reach the volume int.
        in.skip(13);
        assertEquals(40, in.readInt());
    }

    /** This class begins at the sound question. */
    public void home() {
    }
}
