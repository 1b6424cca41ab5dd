package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.slg.j2me.game.GameApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator inside the test's JVM (each test class has its own) and presses
 * its keys as a player does. Each test begins on the main menu with no save.
 */
public abstract class Emulated {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /** What the game and the emulator printed. */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static MainMenuCanvas canvas;
    /** The game's frame loop. */
    static Thread loop;

    /** Starts the MIDlet with extra JAD lines and waits for the sound question. */
    static void start(final String... jadLines) throws Exception {
        final File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        final PrintStream out = new PrintStream(new FileOutputStream(jad), true, "UTF-8");
        out.println("MIDlet-1: Snooker,,com.slg.j2me.game.GameApp");
        out.println("MIDlet-Name: Snooker");
        out.println("MIDlet-Vendor: Example");
        out.println("MIDlet-Version: 1.0");
        for (final String line : jadLines) {
            out.println(line);
        }
        out.close();
        System.setOut(new PrintStream(log, true));
        final String[] args = {"--rms", "memory", "--propertiesjad", jad.getPath(), "--appclassloader", "system", "com.slg.j2me.game.GameApp"};
        new Thread(() -> Headless.main(args)).start();
        until(() -> GameApp.state == 1 && GameCanvas.currentScreen == GameCanvas.promptScreen && GameCanvas.displayMode == 1);
        canvas = MainMenuCanvas.instance;
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            for (final StackTraceElement element : thread.getStackTrace()) {
                loop = element.getClassName().equals(GameApp.class.getName()) ? thread : loop;
            }
        }
    }

    /** True while the frame loop sleeps between two frames. */
    static boolean betweenFrames() {
        final StackTraceElement[] stack = loop.getStackTrace();
        return stack.length > 1 && stack[0].getMethodName().equals("sleep") && stack[1].getClassName().equals(GameApp.class.getName());
    }

    /** Answers the sound question with Yes and waits for the main menu. */
    static void startWithSound(final String... jadLines) throws Exception {
        if (canvas == null) {
            start(jadLines);
            press(LEFT_SOFT);
        }
    }

    @Before
    public void home() throws Exception {
        startWithSound();
        for (int i = 0; i < 12 && GameCanvas.currentScreen != MainMenuCanvas.mainMenu; ++i) {
            if (GameCanvas.currentScreen == GameApp.inGameMenu) {
                choose("\u9000\u51fa");
            } else if (GameCanvas.currentScreen == GameCanvas.promptScreen && GameCanvas.selectedButton == -1) {
                press(LEFT_SOFT);
            } else {
                press(RIGHT_SOFT);
            }
        }
        for (int slot = 0; slot < 5; ++slot) {
            GameApp.clearSave(slot);
        }
    }

    /** Presses a key and waits until a frame has taken it and the screen has settled. */
    static void press(final int key) {
        canvas.keyPressed(key);
        until(() -> BaseCanvas.keyJustPressed(0xFFFFF));
        canvas.keyReleased(key);
        until(() -> !BaseCanvas.keyJustPressed(0xFFFFF) && betweenFrames() && GameCanvas.displayMode == 1);
    }

    /** Moves down the current list to the item (or the item with this label) and fires it. */
    static void choose(final Object item) {
        select(item);
        press(FIRE);
    }

    static void select(final Object item) {
        final MenuList list = (MenuList) GameCanvas.currentScreen;
        for (int i = 0; i <= list.items.size() && !selected(item); ++i) {
            press(DOWN);
        }
        assertTrue("no " + item, selected(item));
    }

    private static boolean selected(final Object item) {
        final MenuItem current = ((MenuList) GameCanvas.currentScreen).getSelectedItem();
        return current == item || item.equals(label(current));
    }

    static void until(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(2);
        }
    }

    static void pause(final int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    static Object field(final Object owner, final String name) {
        try {
            final Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** The text of a TextItem item, or null for other contents. */
    static String label(final MenuItem item) {
        return item.content instanceof TextItem ? (String) field(item.content, "text") : null;
    }

    /** The labels of the items a list shows. */
    static List<String> labels(final MenuList list) {
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < list.items.size(); ++i) {
            final MenuItem item = (MenuItem) list.items.elementAt(i);
            if (!item.hidden) {
                result.add(label(item));
            }
        }
        return result;
    }

    /** All text appended to a panel. */
    static String text(final Panel panel) {
        final StringBuilder text = new StringBuilder();
        final java.util.Vector runs = (java.util.Vector) field(panel, "runs");
        for (int i = 1; i < runs.size(); i += 2) {
            text.append(runs.elementAt(i));
        }
        return text.toString();
    }
}
