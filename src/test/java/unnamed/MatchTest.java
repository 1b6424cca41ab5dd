/*
 * Drives the emulated game through menu labels and soft keys to check how a match is set up,
 * paused, restarted, left and resumed, how save slots are chosen and kept, and how the settings
 * record is laid out. The startCupMatch and openInGameMenu helpers assert where they land, so
 * tests can chain them and a failure shows the step that went wrong. Tests read and overwrite
 * static fields of Session, GameApp, GameState and MainMenuCanvas directly, reach two private
 * static methods by reflection, and open record stores to check what was written.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MatchTest extends Emulated {

    /** Quick start, 3 frames, the hardest difficulty, confirmed on the game screen. */
    static void startCupMatch() {
        // The five choices run in menu order: the entry into play, the quick-start mode, the first
        // cup, the frame count, then the last of the three difficulty entries.
        choose("\u5f00\u59cb");
        choose("\u5feb\u901f\u5f00\u59cb");
        choose("\u83dc\u9e1f");
        choose("3\u5c40");
        choose("\u56f0\u96be");
        // After the difficulty choice the game screen waits for a left soft key before the match
        // begins, as MenusTest also shows.
        press(LEFT_SOFT);
        assertEquals(2, GameApp.state);
    }

    /** The game screen as state 2 draws it. */
    static String gameScreenText() {
        // Paints into a throwaway 240x320 image so the scene lays out its panel before the text is
        // read.
        MainMenuCanvas.gameScreen.paint(Image.createImage(240, 320).getGraphics());
        return text(MainMenuCanvas.gameScreen.scene.panel);
    }

    static void openInGameMenu() {
        // Right soft on the game screen opens the in-game menu rather than going back.
        press(RIGHT_SOFT);
        assertSame(GameApp.inGameMenu, GameCanvas.currentScreen);
    }

    @Test
    public void theGameScreenShowsTheChosenMatch() {
        choose("\u5f00\u59cb");
        choose("\u591a\u4eba\u6a21\u5f0f");
        choose("5\u5c40");
        choose("\u666e\u901a");
        // The first three lines repeat the three choices made above, followed by a VS line, a
        // blank line and a 0:0 score.
        assertTrue(gameScreenText().startsWith("\u591a\u4eba\u6a21\u5f0f\n5\u5c40\n\u666e\u901a\n\u73a9\u5bb61 VS \u73a9\u5bb62\n\n0:0"));
        // Right after setup neither the cue nor aiming is active.
        assertFalse(Session.cueEnabled || Session.aimActive);
    }

    @Test
    public void inGameMenuResumesRestartsAndLeaves() {
        startCupMatch();
        openInGameMenu();
        // The first label is the list's title, followed by the resume, new-game and exit entries.
        assertEquals(Arrays.asList("\u6e38\u620f\u83dc\u5355", "\u7ee7\u7eed\u6e38\u620f", "\u65b0\u6e38\u620f", "\u9000\u51fa"), labels((MenuList) GameApp.inGameMenu));
        choose("\u7ee7\u7eed\u6e38\u620f");
        assertSame(MainMenuCanvas.gameScreen, GameCanvas.currentScreen);
        // A 1200 ms wait on the game screen must add at least 1000 to playTime, so the clock runs
        // while the match is shown.
        pause(1200);
        assertTrue(Session.playTime >= 1000);
        openInGameMenu();
        choose("\u65b0\u6e38\u620f");
        assertSame(MainMenuCanvas.gameScreen, GameCanvas.currentScreen);
        // Starting a new game from the menu restarts the clock below 1000.
        assertTrue(Session.playTime < 1000);
        openInGameMenu();
        choose("\u9000\u51fa");
        assertSame(MainMenuCanvas.mainMenu, GameCanvas.currentScreen);
        // Leaving returns to the main menu in state 1 and writes save slot 1.
        assertEquals(1, GameApp.state);
        assertTrue(GameApp.hasSave(1));
    }

    @Test
    public void continueBringsBackTheMatchLeft() {
        choose("\u7ee7\u7eed\u6e38\u620f");
        // With no save yet, continuing shows a prompt instead of a match.
        assertEquals("\u6ca1\u6709\u5b58\u6863", text(GameCanvas.promptScreen));
        press(LEFT_SOFT);
        startCupMatch();
        pause(1200);
        openInGameMenu();
        choose("\u9000\u51fa");
        final int played = Session.playTime;
        // frames and mode are overwritten so the checks below pass only if the saved 3 frames and
        // mode 2 are loaded back.
        Session.frames = 1;
        Session.mode = 0;
        choose("\u7ee7\u7eed\u6e38\u620f");
        assertEquals(2, GameApp.state);
        assertTrue(Session.isReady());
        assertEquals(3, Session.frames);
        assertEquals(2, Session.mode);
        // The resumed clock carries on from the saved time.
        assertTrue(Session.playTime >= played);
    }

    @Test
    public void newGameOverASaveAsksFirst() {
        startCupMatch();
        openInGameMenu();
        choose("\u9000\u51fa");
        choose("\u5f00\u59cb");
        // With a save present the mode menu offers a new-game entry, a separator and the
        // quick-start entry.
        assertEquals(Arrays.asList("\u65b0\u6e38\u620f", "===\u7ee7\u7eed===", "\u5feb\u901f\u5f00\u59cb"), labels(MainMenuCanvas.modeMenu));
        choose("\u65b0\u6e38\u620f");
        // Choosing new game relists the usual title and two modes.
        assertEquals(Arrays.asList("\u6e38\u620f\u6a21\u5f0f", "\u5feb\u901f\u5f00\u59cb", "\u591a\u4eba\u6a21\u5f0f"), labels(MainMenuCanvas.modeMenu));
        choose("\u5feb\u901f\u5f00\u59cb");
        // Starting over a save asks first; right soft declines and slot 1 stays.
        assertTrue(text(GameCanvas.promptScreen).startsWith("\u5f00\u59cb\u4e00\u4e2a\u65b0\u6e38\u620f"));
        press(RIGHT_SOFT);
        assertTrue(GameApp.hasSave(1));
        // Over a save the game menu is shown again; its saved mode resumes the match.
        choose("\u5feb\u901f\u5f00\u59cb");
        assertEquals(2, GameApp.state);
        openInGameMenu();
        choose("\u9000\u51fa");
        choose("\u5f00\u59cb");
        choose("\u65b0\u6e38\u620f");
        choose("\u5feb\u901f\u5f00\u59cb");
        // Accepting the question deletes slot 1 and goes on to cup selection.
        press(LEFT_SOFT);
        assertSame(MainMenuCanvas.cupSelectMenu, GameCanvas.currentScreen);
        assertFalse(GameApp.hasSave(1));
        // The mode menu was dropped from the history.
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.mainMenu, GameCanvas.currentScreen);
    }

    @Test
    public void slotsFollowTheScreenStateAndSurviveOnlyWhole() throws Exception {
        // updateSaveSlot is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        final Method updateSaveSlot = MainMenuCanvas.class.getDeclaredMethod("updateSaveSlot");
        updateSaveSlot.setAccessible(true);
        // Each row is {screenState, modeFlag, expected saveSlot}: screenState 0 gives slot 1 when
        // modeFlag is 1 and slot 2 when it is 0; 1 gives 0; 4 gives 3; 2 and 3 both give 4.
        final int[][] cases = {{0, 1, 1}, {0, 0, 2}, {1, 0, 0}, {4, 0, 3}, {2, 0, 4}, {3, 0, 4}};
        for (final int[] c : cases) {
            MainMenuCanvas.screenState = c[0];
            GameState.modeFlag = c[1];
            updateSaveSlot.invoke(null);
            assertEquals(c[2], MainMenuCanvas.saveSlot);
        }
        // The last case left saveSlot at 4, and endGame is expected to write that slot.
        GameApp.endGame();
        assertTrue(GameApp.hasSave(4));
        GameApp.clearSave(4);
        assertFalse(GameApp.hasSave(4));
        // A 6-byte record in save3 is too short to be a save; loading it must leave the session
        // not ready.
        final RecordStore store = RecordStore.openRecordStore("save3", true);
        store.addRecord(new byte[6], 0, 6);
        store.closeRecordStore();
        Session.resumePending = false;
        GameApp.loadSave(3);
        assertFalse(Session.isReady());
    }

    @Test
    public void settingsRecordKeepsLimitsAndVolume() throws Exception {
        // unlockLevel returns true only when it raises a limit: 2 raises levelLimits[1], then 1 is
        // not above it and returns false.
        assertTrue(MainMenuCanvas.unlockLevel(1, 2));
        assertFalse(MainMenuCanvas.unlockLevel(1, 1));
        Sound.volume = 40;
        GameApp.saveSettings();
        final RecordStore store = RecordStore.openRecordStore("settings", false);
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The record holds the three level limits as ints, a boolean, then the volume int, 17
        // bytes in all; the second limit reads 2 from the unlock above.
        assertArrayEquals(new int[]{3, 2, 0}, new int[]{in.readInt(), in.readInt(), in.readInt()});
        assertTrue(in.readBoolean());
        assertEquals(40, in.readInt());
        // Both fields are changed so the reload must restore them from the record.
        MainMenuCanvas.levelLimits[1] = 1;
        Sound.volume = 100;
        final Method load = GameApp.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(2, MainMenuCanvas.levelLimits[1]);
        assertEquals(40, Sound.volume);
        // A short record leaves the settings as they are.
        final RecordStore shortStore = RecordStore.openRecordStore("settings", false);
        // Eight bytes cover only the first two ints; had they been applied, levelLimits[1] would
        // read 0.
        shortStore.setRecord(1, new byte[8], 0, 8);
        shortStore.closeRecordStore();
        load.invoke(null);
        assertEquals(2, MainMenuCanvas.levelLimits[1]);
    }
}
