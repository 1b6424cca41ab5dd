/*
 * Walks the main-menu tree by label to check what each list offers, where soft keys confirm or go
 * back, and what a finished setup leaves in GameState and Session. The scrolling and slide-in
 * tests time key holds and wait for the canvas to settle, and the last test builds a MenuList
 * directly to check how selection skips items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;

import java.util.Arrays;

import org.junit.Test;

public class MenusTest extends Emulated {

    @Test
    public void quickStartSetsUpACupMatch() {
        choose("\u5f00\u59cb");
        // The mode menu lists its title, then the two modes.
        assertEquals(Arrays.asList("\u6e38\u620f\u6a21\u5f0f", "\u5feb\u901f\u5f00\u59cb", "\u591a\u4eba\u6a21\u5f0f"), labels(MainMenuCanvas.modeMenu));
        choose("\u5feb\u901f\u5f00\u59cb");
        assertSame(MainMenuCanvas.cupSelectMenu, GameCanvas.currentScreen);
        // The third cup is above levelLimits[1] and left out.
        assertEquals(Arrays.asList("\u60a8\u7684\u6c34\u5e73\u662f?", "\u83dc\u9e1f", "\u4e1a\u4f59"), labels(MainMenuCanvas.cupSelectMenu));
        choose("\u4e1a\u4f59");
        // Each list begins with its title label; the rounds menu offers three frame counts.
        assertEquals(Arrays.asList("\u5c40\u6570", "\u5355\u5c40", "3\u5c40", "5\u5c40"), labels(MainMenuCanvas.roundsMenu));
        choose("3\u5c40");
        assertEquals(Arrays.asList("\u6e38\u620f\u8bbe\u7f6e", "\u5bb9\u6613", "\u666e\u901a", "\u56f0\u96be"), labels(MainMenuCanvas.difficultyMenu));
        choose("\u56f0\u96be");
        assertSame(MainMenuCanvas.gameScreen, GameCanvas.currentScreen);
        // On reaching the game screen the match waits: right soft returns to the difficulty menu
        // and only left soft starts play.
        assertEquals(4, canvas.commandState);
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.difficultyMenu, GameCanvas.currentScreen);
        choose("\u56f0\u96be");
        press(LEFT_SOFT);
        assertEquals(2, GameApp.state);
        assertSame(MainMenuCanvas.gameScreen, GameCanvas.currentScreen);
        assertEquals(1, GameState.modeFlag);
        // cupIndex 1 is the second cup chosen above, and mode 2 follows the third difficulty
        // entry, while the easiest gives 0 in the next test.
        assertEquals(1, GameState.cupIndex);
        assertEquals(3, Session.frames);
        assertEquals(2, Session.mode);
    }

    @Test
    public void multiplayerStartsAtOnce() {
        choose("\u5f00\u59cb");
        choose("\u591a\u4eba\u6a21\u5f0f");
        // Multiplayer skips cup selection and goes straight to the rounds menu.
        assertSame(MainMenuCanvas.roundsMenu, GameCanvas.currentScreen);
        choose("5\u5c40");
        choose("\u5bb9\u6613");
        // Multiplayer begins as soon as difficulty is chosen, with no confirming key.
        assertEquals(2, GameApp.state);
        assertEquals(0, GameState.modeFlag);
        assertEquals(5, Session.frames);
        assertEquals(0, Session.mode);
    }

    @Test
    public void backGoesOneScreenAtATime() {
        choose("\u5f00\u59cb");
        choose("\u5feb\u901f\u5f00\u59cb");
        choose("\u83dc\u9e1f");
        assertSame(MainMenuCanvas.roundsMenu, GameCanvas.currentScreen);
        // Each right soft drops exactly one screen; at the main menu it stays put.
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.cupSelectMenu, GameCanvas.currentScreen);
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.modeMenu, GameCanvas.currentScreen);
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.mainMenu, GameCanvas.currentScreen);
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.mainMenu, GameCanvas.currentScreen);
    }

    @Test
    public void helpTextScrollsAndAboutShows() {
        choose("\u5e2e\u52a9");
        assertEquals(Arrays.asList("\u5e2e\u52a9", "\u63a7\u5236\u8bf4\u660e", "\u5982\u4f55\u6e38\u620f", "\u6e38\u620f\u89c4\u5219"), labels(MainMenuCanvas.helpMenu));
        choose("\u63a7\u5236\u8bf4\u660e");
        final Scene scene = (Scene) GameCanvas.currentScreen;
        assertTrue(text(scene.panel).contains("\u6e38\u620f\u83dc\u5355:\n\u53f3\u8f6f\u952e"));
        assertEquals(1, canvas.commandState);
        // Waits until the laid-out text is taller than the scene, otherwise there is nothing to
        // scroll.
        until(() -> scene.panel.textBounds.height > scene.bounds.height);
        // Holding DOWN moves the text up, making scrollPos negative, and the scroll bar offset
        // mirrors it as a positive number.
        canvas.keyPressed(DOWN);
        pause(600);
        canvas.keyReleased(DOWN);
        final int pos = scene.panel.scrollPos;
        assertTrue(pos < 0);
        assertEquals(-pos, scene.scrollBar.offset);
        // A shorter UP hold moves back part of the way, so scrollPos rises but stays at or above
        // the old value.
        canvas.keyPressed(UP);
        pause(300);
        canvas.keyReleased(UP);
        assertTrue(scene.panel.scrollPos > pos);
        press(RIGHT_SOFT);
        assertSame(MainMenuCanvas.helpMenu, GameCanvas.currentScreen);
        press(RIGHT_SOFT);
        choose("\u5173\u4e8e");
        assertTrue(text(((Scene) GameCanvas.currentScreen).panel).startsWith("\n\u5173\u4e8e\n"));
    }

    @Test
    public void listsSlideInAndIgnoreSelectionsUntilSettled() {
        canvas.keyPressed(FIRE);
        pause(60);
        canvas.keyReleased(FIRE);
        until(() -> GameCanvas.currentScreen == MainMenuCanvas.modeMenu);
        final MenuItem first = (MenuItem) MainMenuCanvas.modeMenu.items.elementAt(2);
        // Right after opening, items are still sliding in from the left and displayMode is 0.
        assertTrue(first.bounds.left < 0);
        assertEquals(0, GameCanvas.displayMode);
        // A FIRE during the slide must not choose anything: once displayMode reaches 1 the same
        // list is still shown.
        canvas.keyPressed(FIRE);
        pause(60);
        canvas.keyReleased(FIRE);
        until(() -> GameCanvas.displayMode == 1);
        assertSame(MainMenuCanvas.modeMenu, GameCanvas.currentScreen);
        assertTrue(first.bounds.left > 0);
    }

    @Test
    public void selectionSkipsLeftOutItemsAndTitles() {
        final MenuList list = new MenuList();
        for (int i = 0; i < 5; ++i) {
            // Item 0 is built with false as a title, and the rest with true.
            final MenuItem item = new MenuItem(i != 0);
            item.content = new MenuElement();
            list.add(item);
        }
        ((MenuItem) list.items.elementAt(1)).hidden = true;
        // reset skips title 0 and hidden item 1, landing on 2.
        list.reset();
        assertEquals(2, list.selected);
        // Moving up from 2 wraps to the last item, 4, skipping 1 and 0; moving down from 4 wraps
        // back to 2.
        list.move(-1);
        assertEquals(4, list.selected);
        list.move(1);
        assertEquals(2, list.selected);
        // A selection forced onto the hidden item is moved on by refresh to the next selectable
        // one.
        list.selected = 1;
        list.refresh();
        assertEquals(2, list.selected);
        assertNotEquals(list.getSelectedItem(), list.items.elementAt(1));
    }
}
