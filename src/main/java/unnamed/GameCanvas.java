package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas of the game: key state, the screen history, prompts, the transitions
 * between screens and the soft keys. A screen change first lets the old screen leave
 * (onTransition 2 after a selection, else 3), then calls onScreenSwitch while getCurrentScreen()
 * is still the old screen, and lets the new one enter (onTransition 0). Each phase lasts the time
 * given to setTransition; displayMode becomes 1 once the screen has settled.
 */
public abstract class GameCanvas extends Canvas {

    private static final int UP = 1;
    private static final int DOWN = 8;
    private static final int FIRE = 16;
    private static final int LEFT_SOFT = 32;
    private static final int RIGHT_SOFT = 64;
    private static final int SPLASH_MS = 2500;

    public static Font smallFont;
    public static Font mediumFont;
    public static Font baseFont;
    public static ImageAsset buttonIcon;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /** 1.0 in 16.16. */
    public static int dirX = 65536;
    /** Shows the cheat items in the settings menu. */
    public static boolean cheatsEnabled = true;
    public static Menu currentScreen;
    public static Panel promptScreen = new Panel();
    /** -1 when the prompt has no second (No) action. */
    public static int selectedButton = -1;
    public static int displayMode;
    private static final Vector animations = new Vector();

    /** Soft keys: 0x2 left, 0x1 right; 0x4 any key goes back, or on the game screen its two keys. */
    public int commandState;
    public Image backgroundImage;
    /** Height kept for the soft keys at the bottom of the screen. */
    public int softKeyHeight;
    public boolean pendingBack;
    private final Vector history = new Vector();
    private Menu nextScreen;
    private int transitionTime;
    private int settledMode;
    private int yesAction;
    private int noAction;
    private int splashTime;
    private boolean selecting;

    protected GameCanvas() {
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
    }

    protected void sizeChanged(final int w, final int h) {
        screenWidth = w;
        screenHeight = h;
        softKeyHeight = scaleY(20);
    }

    /** Scales a length across a 240-wide reference screen to this one. */
    public static int scale(final int length) {
        return length * screenWidth / 240;
    }

    /** Scales a length down a 320-high reference screen to this one. */
    public static int scaleY(final int length) {
        return length * screenHeight / 320;
    }

    public abstract void loadResources();

    public abstract void onScreenSwitch(Menu menu);

    public abstract void onItemSelected(Menu menu, MenuItem item);

    public abstract void releaseResources();

    public abstract void reloadResources();

    /** A prompt's key closes it at once, before its action runs. */
    public void onMenuAction(final int action) {
        if (currentScreen == promptScreen) {
            goBack(false);
        }
    }

    public void onTransition(final int phase) {
    }

    public void setTransition(final int mode, final int ms) {
        settledMode = mode;
        transitionTime = ms;
    }

    public Menu getCurrentScreen() {
        return currentScreen;
    }

    /** Shows menu at once and forgets the history. */
    public void setScreen(final Menu menu) {
        history.removeAllElements();
        enter(menu);
    }

    public void showScreen(final Menu menu, final boolean remember) {
        if (remember && currentScreen != null) {
            history.addElement(currentScreen);
        }
        nextScreen = menu;
        displayMode = 0;
        transitionTime = 0;
        if (currentScreen == null) {
            enter(menu);
        } else {
            onTransition(selecting ? 2 : 3);
        }
    }

    /** Drops the newest history entry, so that Back skips it. */
    public void popScreen() {
        if (!history.isEmpty()) {
            history.removeElementAt(history.size() - 1);
        }
    }

    public void goBack(final boolean animated) {
        if (history.isEmpty()) {
            return;
        }
        final Menu menu = (Menu) history.lastElement();
        popScreen();
        if (animated) {
            showScreen(menu, false);
        } else {
            enter(menu);
        }
    }

    private void enter(final Menu menu) {
        nextScreen = null;
        displayMode = 0;
        transitionTime = 0;
        onScreenSwitch(menu);
        currentScreen = menu;
        onTransition(0);
    }

    /** Shows text with a Yes action and, unless no is -1, a No action; -1 only closes it. */
    public void showPrompt(final String text, final int yes, final int no, final boolean animated) {
        promptScreen.clear();
        promptScreen.append(baseFont, text);
        yesAction = yes;
        noAction = no;
        selectedButton = no == -1 ? -1 : 0;
        if (currentScreen == promptScreen) {
            enter(promptScreen);
        } else if (animated) {
            showScreen(promptScreen, true);
        } else {
            if (currentScreen != null) {
                history.addElement(currentScreen);
            }
            enter(promptScreen);
        }
    }

    public void loadBackground(final String path) {
        backgroundImage = ImageBank.loadImage(path);
    }

    /**
     * Moves an element in (type bit 16) from, or out (bit 32) towards, the side named by the key
     * bits: 1 up, 2 left, 4 right, 8 down.
     */
    public static void animate(final MenuElement element, final int type, final int delayMs, final int durationMs) {
        for (int i = animations.size() - 1; i >= 0; --i) {
            if (((Animation) animations.elementAt(i)).element == element) {
                animations.removeElementAt(i);
            }
        }
        final Animation a = new Animation();
        a.element = element;
        a.type = type;
        a.elapsed = -delayMs;
        a.duration = durationMs;
        a.homeX = element.bounds.left;
        a.homeY = element.bounds.top;
        animations.addElement(a);
        a.step(0);
    }

    public void updateGame() {
        if (GameApp.state == 0) {
            splashTime += Application.frameMillis;
            if (splashTime > SPLASH_MS) {
                backgroundImage = null;
            }
        } else if (splashTime >= 0) {
            // The menus have started: their images are loaded once.
            splashTime = -1;
            Application.reloadImages();
        }
        for (int i = animations.size() - 1; i >= 0; --i) {
            if (((Animation) animations.elementAt(i)).step(Application.frameMillis)) {
                animations.removeElementAt(i);
            }
        }
        if (transitionTime > 0) {
            transitionTime -= Application.frameMillis;
        } else if (nextScreen != null) {
            enter(nextScreen);
        } else if (displayMode != settledMode) {
            displayMode = settledMode;
            onTransition(1);
        }
        if (nextScreen == null && currentScreen != null) {
            handleKeys();
        }
        BaseCanvas.endFrame();
    }

    private void handleKeys() {
        final Menu menu = currentScreen;
        if (menu == promptScreen) {
            if (BaseCanvas.keyJustPressed(FIRE | LEFT_SOFT)) {
                onMenuAction(yesAction);
            } else if (selectedButton != -1 && BaseCanvas.keyJustPressed(RIGHT_SOFT)) {
                onMenuAction(noAction);
            }
            return;
        }
        if (menu instanceof GameScreen) {
            // In a match the right soft key opens the in-game menu; before it, the two keys start
            // the match (11) or go back (10).
            if (GameApp.state == 2) {
                if (BaseCanvas.keyJustPressed(RIGHT_SOFT)) {
                    showScreen(GameApp.inGameMenu, true);
                }
            } else if (BaseCanvas.keyJustPressed(FIRE | LEFT_SOFT)) {
                onMenuAction(11);
            } else if (BaseCanvas.keyJustPressed(RIGHT_SOFT)) {
                onMenuAction(10);
            }
            return;
        }
        if (menu instanceof MenuList) {
            final MenuList list = (MenuList) menu;
            if (BaseCanvas.keyJustPressed(UP)) {
                list.move(-1);
            } else if (BaseCanvas.keyJustPressed(DOWN)) {
                list.move(1);
            }
            if (BaseCanvas.keyJustPressed(FIRE) || ((commandState & 0x2) != 0 && BaseCanvas.keyJustPressed(LEFT_SOFT))) {
                select(list);
            }
        }
        if ((commandState & 0x1) != 0 && BaseCanvas.keyJustPressed(RIGHT_SOFT)) {
            goBack(true);
        }
    }

    private void select(final MenuList list) {
        final MenuItem item = list.getSelectedItem();
        if (item == null) {
            return;
        }
        selecting = true;
        onItemSelected(list, item);
        if (displayMode == 1 && item.screen != null) {
            showScreen(item.screen, true);
        }
        if (displayMode == 1 && item.action != -1) {
            onMenuAction(item.action);
        }
        selecting = false;
    }

    /** The splash: the background image centred on black. */
    public void paintScreen(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected void paint(final Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        ImageAsset.clipPending = false;
        paintScreen(g);
    }

    /**
     * Draws a soft key, side 0 left or 1 right, with its icon frame at the screen edge, in the bar
     * that starts at barTop, or barHeight above the bottom if that is higher.
     */
    public static void drawSoftKey(final Graphics g, final int side, final String text, final int barTop, final int barHeight, final int inset, final int iconFrame) {
        final int top = Math.min(barTop, screenHeight - barHeight);
        final int iconWidth = buttonIcon.getWidth(iconFrame);
        final int edge = scale(2) + inset;
        final int x = side == 0 ? edge : screenWidth - edge - iconWidth;
        buttonIcon.draw(g, iconFrame, x, top + (screenHeight - top - buttonIcon.getHeight(iconFrame)) / 2);
        final int textX = side == 0 ? x + iconWidth + scale(2) : x - scale(2) - baseFont.stringWidth(text);
        baseFont.drawString(g, text, textX, top + (screenHeight - top - baseFont.getHeight()) / 2);
    }

    protected void keyPressed(final int keyCode) {
        BaseCanvas.press(keyBits(keyCode));
    }

    protected void keyReleased(final int keyCode) {
        BaseCanvas.release(keyBits(keyCode));
    }

    /** Soft keys are -6 and -7; 2, 4, 6, 8 and 5 act as up, left, right, down and fire. */
    private int keyBits(final int keyCode) {
        switch (keyCode) {
            case -6:
                return LEFT_SOFT;
            case -7:
                return RIGHT_SOFT;
            case KEY_NUM2:
                return UP;
            case KEY_NUM4:
                return 2;
            case KEY_NUM6:
                return 4;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM5:
                return FIRE;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                return UP;
            case Canvas.LEFT:
                return 2;
            case Canvas.RIGHT:
                return 4;
            case Canvas.DOWN:
                return DOWN;
            case Canvas.FIRE:
                return FIRE;
            default:
                return 128;
        }
    }

    /** A running animate call; the element is moved from or to its bounds at the call. */
    private static final class Animation {

        MenuElement element;
        int type;
        int elapsed;
        int duration;
        int homeX;
        int homeY;

        /** Advances by ms and places the element; true once done. */
        boolean step(final int ms) {
            elapsed += ms;
            final int t = elapsed <= 0 ? 0 : (elapsed >= duration ? 65536 : (elapsed << 16) / duration);
            final int away = (type & 16) != 0 ? 65536 - t : t;
            final int dx = (type & 4) != 0 ? screenWidth : ((type & 2) != 0 ? -screenWidth : 0);
            final int dy = (type & 8) != 0 ? screenHeight : ((type & 1) != 0 ? -screenHeight : 0);
            element.bounds.left = (short) (homeX + (dx * away >> 16));
            element.bounds.top = (short) (homeY + (dy * away >> 16));
            return elapsed >= duration;
        }
    }
}
