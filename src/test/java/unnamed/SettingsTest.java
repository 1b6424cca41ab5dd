/*
 * Checks the options menu: the sound item toggles music on and off, LEFT and RIGHT step the volume
 * within its range, and two text-only cheat entries unlock and relock the top cup. The local
 * assertSame overload compares a menu with the current screen, and openSettings uses it after
 * choosing the options entry from the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest extends Emulated {

    static void openSettings() {
        choose("\u9009\u9879");
        assertSame(MainMenuCanvas.settingsMenu);
    }

    static void assertSame(final Menu menu) {
        org.junit.Assert.assertSame(menu, GameCanvas.currentScreen);
    }

    @Test
    public void soundItemSwitchesTheMusic() {
        openSettings();
        // Choosing the sound item turns sound off, shows sprite frame 1 and sets volumeState 0;
        // FIRE turns it back on.
        choose(MainMenuCanvas.soundItem);
        assertFalse(MainMenuCanvas.soundEnabled);
        assertEquals(1, MainMenuCanvas.soundToggleSprite.frame);
        assertEquals(0, Sound.volumeState);
        press(FIRE);
        assertTrue(MainMenuCanvas.soundEnabled);
        assertEquals(0, MainMenuCanvas.soundToggleSprite.frame);
        assertEquals(1, Sound.volumeState);
    }

    @Test
    public void volumeMovesInStepsOf20Within20To100() {
        openSettings();
        // select only highlights the volume item so LEFT and RIGHT change the value.
        select(MainMenuCanvas.volumeItem);
        // 60 steps to 80, then two more presses stop at 100.
        Sound.volume = 60;
        press(RIGHT);
        assertEquals(80, Sound.volume);
        press(RIGHT);
        press(RIGHT);
        assertEquals(100, Sound.volume);
        // 30 steps down to 20 rather than 10, and 20 does not go lower.
        Sound.volume = 30;
        press(LEFT);
        assertEquals(20, Sound.volume);
        press(LEFT);
        assertEquals(20, Sound.volume);
        // 90 steps up to 100, not 110.
        Sound.volume = 90;
        press(RIGHT);
        assertEquals(100, Sound.volume);
    }

    @Test
    public void cheatsUnlockAndLockTheTopCup() throws Exception {
        openSettings();
        choose("CHEAT: UNLOCK ALL");
        assertEquals("ALL CUPS, OPPONENTS AND LOCATIONS UNLOCKED.", text(GameCanvas.promptScreen));
        press(LEFT_SOFT);
        assertSame(MainMenuCanvas.settingsMenu);
        press(RIGHT_SOFT);
        choose("\u5f00\u59cb");
        choose("\u5feb\u901f\u5f00\u59cb");
        // After the unlock, the cup list includes the cup that levelLimits left out before.
        assertTrue(labels(MainMenuCanvas.cupSelectMenu).contains("\u4e13\u4e1a"));
        home();
        openSettings();
        choose("CHEAT: RESET HISCORES");
        assertEquals("LOCKED LEVELS BACK TO NORMAL.", text(GameCanvas.promptScreen));
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        choose("\u5f00\u59cb");
        choose("\u5feb\u901f\u5f00\u59cb");
        assertFalse(labels(MainMenuCanvas.cupSelectMenu).contains("\u4e13\u4e1a"));
    }
}
