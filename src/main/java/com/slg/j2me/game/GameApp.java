/*
 * Runs the game as a MIDlet. startApp builds the menu canvas, the settings and the in-game menu
 * once. Each call to startApp then starts a thread whose run loop times, updates and paints one
 * frame every 40 ms until running is cleared. The static methods move the canvas between the menus
 * (state 1) and the match (state 2) and update the music through Session. Each save slot and the
 * settings are one record in their own record store, which write deletes and recreates so that
 * read finds record 1.
 */
package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.GameState;
import unnamed.ImageAsset;
import unnamed.MainMenuCanvas;
import unnamed.Menu;
import unnamed.MenuItem;
import unnamed.MenuList;
import unnamed.Session;
import unnamed.TextItem;

/**
 * The MIDlet: starts the menu canvas and runs the frame loop. State 0 is the splash, 1 the menus,
 * 2 the match, 5 the closing scene. Save slots 0..4 and the settings record are record stores.
 */
public final class GameApp extends MIDlet implements Runnable {

    /**
     * Target frame length; run sleeps away whatever part of it the frame did not use.
     */
    private static final int FRAME_MS = 40;
    public static int state;
    /** Shown over the match by its right soft key. */
    public static Menu inGameMenu;
    private static MainMenuCanvas canvas;
    /**
     * run polls this on its own thread while the lifecycle methods clear it, so volatile makes the
     * change visible at the next loop test.
     */
    private volatile boolean running;

    protected void startApp() {
        // Setup happens only on the first start; a resume after pauseApp only starts a new frame
        // thread.
        if (canvas == null) {
            // Set first, because Application.quit casts it back to GameApp to call exit.
            Application.midlet = this;
            canvas = new MainMenuCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.loadResources();
            loadSettings();
            // Built after the canvas exists, because the menu takes its height from
            // canvas.softKeyHeight and paints through the canvas.
            inGameMenu = createInGameMenu();
            MainMenuCanvas.animateSplash();
        }
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
        running = false;
    }

    protected void destroyApp(final boolean unconditional) {
        running = false;
    }

    public void exit() {
        running = false;
        notifyDestroyed();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            final long now = System.currentTimeMillis();
            // Capped at 200 ms, so after a stall of several seconds the game advances by one 200
            // ms step only.
            Application.frameMillis = (int) Math.min(now - last, 200);
            // Seconds in 16.16: 40 ms gives (40 << 16) / 1000 = 2621, about 0.04.
            Application.frameDelta = (Application.frameMillis << 16) / 1000;
            last = now;
            // Play time grows only in a match while the table itself is shown, not while the
            // in-game menu covers it.
            if (state == 2 && canvas.getCurrentScreen() == MainMenuCanvas.gameScreen) {
                Session.playTime += Application.frameMillis;
            }
            canvas.updateGame();
            if (!running) {
                // The frame has ended the MIDlet: its display paints no more.
                return;
            }
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                // Sleeps the rest of the 40 ms budget; a frame that took 55 ms still sleeps 1 ms.
                Thread.sleep(Math.max(1, FRAME_MS - (System.currentTimeMillis() - now)));
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /** Resume (12), the match again (23) and leave it for the main menu (19), over a dark screen. */
    private static Menu createInGameMenu() {
        final MenuList menu = new MenuList() {
            public void paint(final Graphics g) {
                ImageAsset.resetClip(g);
                g.setColor(0x102010);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                super.paint(g);
                canvas.paintList(g, this);
                // The soft key bar starts at the list's bottom edge, which lies softKeyHeight
                // above the screen bottom.
                GameCanvas.drawSoftKey(g, 0, "\u9009\u62e9", bounds.height, canvas.softKeyHeight, 0, 0);
                GameCanvas.drawSoftKey(g, 1, "\u8fd4\u56de", bounds.height, canvas.softKeyHeight, 0, 2);
            }
        };
        menu.bounds.width = (short) GameCanvas.screenWidth;
        // Leaves softKeyHeight free at the bottom for the two soft keys drawn in paint.
        menu.bounds.height = (short) (GameCanvas.screenHeight - canvas.softKeyHeight);
        final MenuItem title = new MenuItem(false);
        title.content = new TextItem(GameCanvas.mediumFont, "\u6e38\u620f\u83dc\u5355");
        menu.add(title);
        final String[] labels = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u65b0\u6e38\u620f", "\u9000\u51fa"};
        // Parallel to labels: item i gets actions[i].
        final int[] actions = new int[]{12, 23, 19};
        for (int i = 0; i < labels.length; ++i) {
            final MenuItem item = new MenuItem(true);
            item.content = new TextItem(GameCanvas.smallFont, labels[i]);
            item.action = actions[i];
            menu.add(item);
        }
        return menu;
    }

    public static void setState(final int newState) {
        state = newState;
        if (newState == 2) {
            // Entering a match frees the menu images, and setScreen empties the history, so goBack
            // finds nothing to return to.
            Application.freeImages();
            canvas.setScreen(MainMenuCanvas.gameScreen);
        }
        Session.updateMusic();
    }

    /** Back from the match to a menu screen. */
    public static void showMenu(final Menu menu) {
        state = 1;
        canvas.resetScreenState();
        canvas.setScreen(menu);
        Session.updateMusic();
    }

    /** Keeps the unfinished match in its slot. */
    public static void endGame() {
        // A negative slot means none was chosen, and nothing is saved.
        if (MainMenuCanvas.saveSlot < 0) {
            return;
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            // Eight ints, 32 bytes, in the order loadSave reads them; a new field must be added to
            // both.
            out.writeInt(GameState.modeFlag);
            out.writeInt(GameState.subMode);
            out.writeInt(GameState.roundCount);
            out.writeInt(GameState.cupIndex);
            out.writeInt(GameState.practiceFlag);
            out.writeInt(Session.mode);
            out.writeInt(Session.frames);
            out.writeInt(Session.playTime);
            // On any failure the stack trace is printed and the game goes on.
            write("save" + MainMenuCanvas.saveSlot, bytes.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void resumeGame() {
        canvas.setScreen(MainMenuCanvas.gameScreen);
        Session.updateMusic();
    }

    public static boolean hasSave(final int slot) {
        // read gives null both for a missing store and for one it cannot read, so either counts as
        // no save.
        return read("save" + slot) != null;
    }

    /** Restores the match of a slot; a missing or damaged one leaves Session not ready. */
    public static void loadSave(final int slot) {
        final byte[] data = read("save" + slot);
        if (data == null) {
            return;
        }
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameState.modeFlag = in.readInt();
            GameState.subMode = in.readInt();
            GameState.roundCount = in.readInt();
            GameState.cupIndex = in.readInt();
            GameState.practiceFlag = in.readInt();
            Session.mode = in.readInt();
            Session.frames = in.readInt();
            Session.playTime = in.readInt();
            // Set only after all eight reads succeed; a short record throws EOFException part way,
            // with the earlier fields already overwritten and resumePending unset.
            Session.resumePending = true;
        } catch (Exception ex) {
            System.out.println("Damaged save " + slot);
        }
    }

    public static void clearSave(final int slot) {
        clearStore("save" + slot);
    }

    public static void saveSettings() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MainMenuCanvas.saveState(new DataOutputStream(bytes));
        write("settings", bytes.toByteArray());
    }

    /** A missing or short record leaves the defaults. */
    private static void loadSettings() {
        final byte[] data = read("settings");
        // Needs four bytes per level limit plus five; with three limits, for example, a record
        // under 17 bytes is ignored.
        if (data == null || data.length < MainMenuCanvas.levelLimits.length * 4 + 5) {
            return;
        }
        try {
            MainMenuCanvas.loadState(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static byte[] read(final String name) {
        try {
            // Opening with false makes a missing store throw instead of being created, so the
            // catch returns null.
            final RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // The one record write adds has ID 1, the first ID a new record store gives out.
                return store.getRecord(1);
            } finally {
                // Closes the store even when getRecord throws.
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /** A record store holds one record, so it is written anew. */
    private static void write(final String name, final byte[] data) {
        // Deleting first means the new store's only record gets ID 1, which read asks for.
        clearStore(name);
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void clearStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
            // There was none.
        }
    }
}
