/*
 * Runs the game's title and menu front end on a MIDP canvas. It loads fonts and menu art, builds
 * the static menu lists and their items, and turns item picks and numbered menu actions into
 * session setup, save loading and GameApp state changes. loadResources must run before the menus
 * are used, because it creates the items, lists and layout that onScreenSwitch, updateGame and
 * paintScreen later read. Most state is static and shared with GameApp and the game classes
 * through fields such as screenState, saveSlot, gameActive and levelLimits. A separate path reads
 * JAD properties for an optional more-games link, shown either as an extra main-menu entry or as a
 * message screen after the start-up sound prompt.
 */
package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most members are static, so other classes reach the menus and flags directly, and the
 * constructor publishes the canvas in instance for the rest.
 */
public final class MainMenuCanvas extends GameCanvas {

    /**
     * Set by the constructor, so it holds the most recently constructed canvas.
     */
    public static MainMenuCanvas instance;
    /**
     * True while modeMenu shows its saved-game layout, set by prepareGameMenu and
     * showGameModeMenu. resetMenuFlags clears it, and so does switching to any screen other than
     * modeMenu. While it is true, choosing quick start, multiplayer or practice resumes the save
     * instead of starting over.
     */
    public static boolean gameActive = false;
    /**
     * Extra main-menu entry for the more-games link. Its content stays null until
     * readOperatorProperties accepts both a name and a URL, and loadOperatorSettings rewrites the
     * text only once content is non-null.
     */
    public static MenuItem operatorItem = new MenuItem(true);
    /**
     * 0 means no link. 1 and 2 add operatorItem, which opens gmgUrl; after a successful request
     * mode 1 quits and mode 2 stays. 3 shows gmgMessage after the sound prompt when the logo could
     * not be loaded.
     */
    public static int gmgMode = 0;
    public static String gmgUrl = null;
    public static String gmgPrompt = null;
    public static String gmgLogo = null;
    public static String gmgMessage = null;
    public static String gmgMenuName = null;
    /**
     * Break points that findSeparator looks for when wrapGmgMessage splits a long URL.
     */
    public String[] urlSeparators = new String[]{"/", "?", "."};
    /**
     * Set to 0 for quick start and multiplayer and to 2 for practice in this class; startMatch,
     * resumeSavedGame and updateSaveSlot also test for 1 and 4.
     */
    public static int screenState = 0;
    /**
     * Save slot of the current flow: 1 quick start, 2 multiplayer, 4 practice, and -1 once the
     * main menu is shown. Action 4 and updateCupLabels choose their behaviour from it.
     */
    public static int saveSlot = -1;
    public static boolean soundEnabled = false;
    public static boolean levelsLocked = true;
    /**
     * Four-row screen layout: row 0 holds the title sprite, row 2 the current menu (set in
     * onScreenSwitch) and row 3 the soft-key bar.
     */
    public static MenuLayout layoutManager = new MenuLayout(4);
    /**
     * Empty element that only reserves height in the layout; its top after arrange is the barTop
     * used by paintButtons.
     */
    public MenuElement softKeyBar;
    public static GameScreen gameScreen;
    public static MenuList mainMenu = new MenuList();
    public static MenuList honorMenu = new MenuList();
    public static MenuList extraMenu = new MenuList();
    public static MenuList settingsMenu = new MenuList();
    public static MenuList helpMenu = new MenuList();
    public static MenuList modeMenu = new MenuList();
    public static MenuList difficultyMenu = new MenuList();
    public static MenuList cupSelectMenu = new MenuList();
    public static MenuList roundsMenu = new MenuList();
    public static MenuList confirmScreen;
    public static Scene controlsScreen;
    private static Scene howToPlayScreen;
    private static Scene rulesScreen;
    private static Scene aboutScreen;
    public static Panel creditsScreen;
    public static MenuItem startItem;
    private static MenuItem settingsItem;
    private static MenuItem helpItem;
    private static MenuItem exitItem;
    public static MenuItem continueItem;
    public static MenuItem moreGamesItem;
    public static MenuItem gameModeItem;
    public static MenuItem quickStartItem;
    public static MenuItem multiplayerItem;
    public static MenuItem practiceItem;
    public static MenuItem gameSettingsItem;
    public static MenuItem[] difficultyItems;
    public static MenuItem continueSubItem;
    public static MenuItem continueGameItem;
    public static MenuItem newGameItem;
    public static MenuItem difficultyDummyItem;
    public static MenuItem[] cupItems;
    public static MenuItem roundsTitleItem;
    public static MenuItem[] roundItems;
    public static MenuItem practiceTitleItem;
    public static MenuItem practiceBreakItem;
    public static MenuItem honorListItem;
    private static MenuItem optionsTitleItem;
    public static MenuItem volumeItem;
    public static MenuItem soundItem;
    private static TextItem soundLabel;
    public static Sprite soundToggleSprite;
    private static MenuItem resetHiscoresItem;
    private static MenuItem unlockAllItem;
    private static MenuItem helpTitleItem;
    private static MenuItem controlsItem;
    private static MenuItem howToItem;
    private static MenuItem rulesItem;
    private static MenuItem developersItem;
    private static MenuItem aboutItem;
    public static boolean gameWon;
    public static boolean confirmIsCancel;
    private static int frameTimer;
    private static int animFrame;
    private static Sprite titleImageSprite;
    private static Sprite[] splashSprites;
    private static Sprite leftTriSprite;
    private static Sprite rightTriSprite;
    public static ImageBank menuImages;
    public static ImageBank menuBarImages;
    public static ImageAsset barImage;
    public static ImageAsset stickImage;
    public static ImageAsset menuTitleImage;
    public static ImageAsset chalkImage;
    public static ImageAsset leftTriImage;
    public static ImageAsset rightTriImage;
    /**
     * Two background layers drawn by drawBackground. A null entry 0 means the layers are
     * unavailable and a single backgroundImage or the gradient is used instead.
     */
    public Image[] menuBgImages = new Image[2];
    /**
     * Vertical position of each background layer, indexed like menuBgImages.
     */
    public static int[] bgYOffsets;
    /**
     * Copied into each MenuList's startIndex when onScreenSwitch shows it.
     */
    public int selectionIndex = 1;
    /**
     * Values restoreLevelLimits copies back into levelLimits. levelLimits holds the current unlock
     * limits, and index 1 is the highest cup index shown in cupSelectMenu; saveState and loadState
     * persist it.
     */
    public static final int[] defaultLimits;
    public static int[] levelLimits;
    /**
     * Millisecond counter kept within 0..1000 by updateGame and showSoundPrompt.
     */
    private static int bgTimer;
    /**
     * Accumulated frameDelta that drawBackground turns into the ping-pong scroll position.
     */
    private int bgScroll = 0;

    static {
        // Only the lengths of the difficulty, cup and round arrays are fixed here; their entries
        // are created in loadResources before buildMenuItems writes their content.
        confirmScreen = new MenuList();
        controlsScreen = new Scene();
        howToPlayScreen = new Scene();
        rulesScreen = new Scene();
        aboutScreen = new Scene();
        creditsScreen = new Panel();
        startItem = new MenuItem(true);
        settingsItem = new MenuItem(true);
        helpItem = new MenuItem(true);
        exitItem = new MenuItem(true);
        continueItem = new MenuItem(true);
        moreGamesItem = new MenuItem(true);
        gameModeItem = new MenuItem(false);
        quickStartItem = new MenuItem(true);
        multiplayerItem = new MenuItem(true);
        practiceItem = new MenuItem(true);
        gameSettingsItem = new MenuItem(false);
        difficultyItems = new MenuItem[3];
        continueSubItem = new MenuItem(false);
        continueGameItem = new MenuItem(true);
        newGameItem = new MenuItem(true);
        difficultyDummyItem = new MenuItem(false);
        cupItems = new MenuItem[3];
        roundsTitleItem = new MenuItem(false);
        roundItems = new MenuItem[3];
        practiceTitleItem = new MenuItem(false);
        practiceBreakItem = new MenuItem(true);
        honorListItem = new MenuItem(false);
        optionsTitleItem = new MenuItem(false);
        volumeItem = new MenuItem(true);
        soundItem = new MenuItem(true);
        resetHiscoresItem = new MenuItem(true);
        unlockAllItem = new MenuItem(true);
        helpTitleItem = new MenuItem(false);
        // These help entries are built from the screen they lead to.
        controlsItem = new MenuItem(controlsScreen);
        howToItem = new MenuItem(howToPlayScreen);
        rulesItem = new MenuItem(rulesScreen);
        developersItem = new MenuItem(creditsScreen);
        aboutItem = new MenuItem(aboutScreen);
        gameWon = false;
        confirmIsCancel = false;
        frameTimer = 0;
        animFrame = 0;
        splashSprites = new Sprite[4];
        // The second background layer sits at scaleY(287), computed when the class initialises.
        bgYOffsets = new int[]{0, scaleY(287)};
        // levelLimits starts as {3, 1, 0}, while restoreLevelLimits copies {0, 1, 0} from
        // defaultLimits. The arrays are separate, so raising levelLimits never changes
        // defaultLimits.
        defaultLimits = new int[]{0, 1, 0};
        levelLimits = new int[]{3, 1, 0};
        bgTimer = 0;
    }

    public MainMenuCanvas() {
        // Lets static code and other classes reach the canvas without a reference being passed.
        instance = this;
    }

    /**
     * Handles a pick of operatorItem. Modes 1 and 2 ask for confirmation first when a prompt text
     * exists, and mode 3 shows the wrapped message.
     */
    private void showGmgPrompt() {
        if (gmgMode == 1 || gmgMode == 2) {
            if (gmgPrompt == null || gmgPrompt.length() == 0) {
                // With no prompt text, the confirmation step is skipped and action 25 opens the
                // link at once.
                this.onMenuAction(25);
                return;
            }
            // Yes maps to action 25 and no to action 3, which onMenuAction ends without further
            // steps. The prompt body is then replaced with gmgPrompt.
            this.showPrompt("", 25, 3, true);
            promptScreen.clear();
            promptScreen.append(baseFont, gmgPrompt);
            promptScreen.format();
            return;
        }
        if (gmgMode == 3) {
            this.wrapGmgMessage();
        }
    }

    private void openOperatorUrl() {
        // Music is stopped before the platform takes over for the link.
        Sound.stop();
        try {
            System.out.println("Attempting to connect to: " + gmgUrl);
            boolean success = openUrl(gmgUrl);
            if (success) {
                // Only mode 1 quits after a successful request; mode 2 returns to the menu.
                if (gmgMode == 1) {
                    System.out.println("Connected OK, quitting...");
                    this.onMenuAction(2);
                }
                return;
            }
            // A failed request with no message configured leaves the menu as it is.
            if (gmgMessage == null || gmgMessage.length() == 0) {
                return;
            }
            System.out.println("Failed to connect, showing error message...");
            this.wrapGmgMessage();
        } catch (Exception e) {
            System.out.println("Exception reading app property: " + e);
            this.onMenuAction(2);
        }
    }

    /**
     * Decides gmgMode from the JAD. Operator-Mode is searched for the digits 0, 1, 2 and 3 in that
     * order, so the first one present wins; "10" gives mode 0 and "21" gives mode 1. Without
     * Operator-Mode, GameLinkEnabled containing TRUE, True or true selects mode 2.
     */
    private void readOperatorProperties() {
        String value;
        if ((value = Application.midlet.getAppProperty("Operator-Mode")) != null) {
            if (value.indexOf("0") != -1) {
                gmgMode = 0;
            } else if (value.indexOf("1") != -1) {
                gmgMode = 1;
            } else if (value.indexOf("2") != -1) {
                gmgMode = 2;
            } else if (value.indexOf("3") != -1) {
                gmgMode = 3;
            }
        } else {
            value = Application.midlet.getAppProperty("GameLinkEnabled");
            if (value != null && (value.indexOf("TRUE") != -1 || value.indexOf("True") != -1 || value.indexOf("true") != -1)) {
                gmgMode = 2;
            }
        }
        // Mode 0 reads nothing more and adds no menu entry.
        if (gmgMode == 0) {
            return;
        }
        this.loadOperatorSettings();
        // The logo name falls back to gmg.png when no localised or plain Operator-Logo is set.
        gmgLogo = this.readAppProperty("Operator-Logo");
        if (gmgLogo == null) {
            gmgLogo = "gmg.png";
        }
        // Mode 3 tries the logo as the background after freeing images. If it fails to load,
        // gmgLogo becomes null, and showMessageIfActive then shows the text message instead.
        if (gmgMode == 3) {
            Application.freeImages();
            this.loadBackground("/" + gmgLogo);
            if (backgroundImage == null) {
                gmgLogo = null;
            }
        }
        if (gmgMode == 1 || gmgMode == 2) {
            // The entry is added only when both name and URL are non-empty. loadResources adds
            // exitItem after this call, so the entry lands between aboutItem and exitItem.
            if (gmgMenuName != null && gmgUrl != null && gmgMenuName.length() != 0 && gmgUrl.length() != 0) {
                operatorItem.content = new TextItem(baseFont, gmgMenuName);
                mainMenu.add(operatorItem);
                return;
            }
            System.out.println("GetMoreGames: error reading Operator-Menu or Operator-URL from JAD");
            // A missing name or URL turns the feature off rather than adding an empty entry.
            gmgMode = 0;
        }
    }

    /**
     * Returns the earliest index of "/", "?" or "." strictly after from, or -1 if there is none.
     * For "A/B.C", from = 0 gives 1 and from = 1 gives 3. Because the search starts at from + 1, a
     * separator at index 0 is never found.
     */
    private int findSeparator(String text, int from) {
        int first = -1;
        int i = 0;
        while (i < urlSeparators.length) {
            int index;
            // Keeps the smallest index found over all separators, treating -1 as not found yet.
            if ((index = text.indexOf(urlSeparators[i], from + 1)) != -1 && (index < first || first == -1)) {
                first = index;
            }
            ++i;
        }
        return first;
    }

    /**
     * Turns backslash-u escapes from JAD values into characters: a backslash, a u and four hex
     * digits become the single char with that code, and all other characters are copied.
     */
    private static String decodeUnicodeEscapes(String text) {
        int i = 0;
        int length = text.length();
        StringBuffer buf = new StringBuffer();
        while (i < length) {
            char ch;
            // The i + 6 <= length test copies an escape cut short at the end of the text
            // literally. Non-hex digits make Integer.parseInt throw, which readAppProperty turns
            // into null.
            if ((ch = text.charAt(i)) == '\\' && i + 6 <= length && text.charAt(i + 1) == 'u') {
                String hex = text.substring(i + 2, i + 6);
                buf.append((char) Integer.parseInt(hex, 16));
                i += 6;
            } else {
                buf.append(ch);
                ++i;
            }
        }
        return buf.toString();
    }

    /**
     * Looks up key-locale first, then key-gn, then the bare key, and returns the first one found
     * after decoding escapes. For key Operator-URL and locale name xx that is Operator-URL-xx,
     * Operator-URL-gn, Operator-URL. Missing keys and any exception give null.
     */
    private String readAppProperty(String key) {
        try {
            String name = Locale.currentLocale();
            String value = Application.midlet.getAppProperty(key + "-" + name);
            if (value == null) {
                value = Application.midlet.getAppProperty(key + "-gn");
            }
            if (value == null) {
                value = Application.midlet.getAppProperty(key);
            }
            if (value == null) {
                return null;
            }
            return decodeUnicodeEscapes(value);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Fills the link fields from the JAD, falling back from Operator-URL to GameUrl and from
     * Operator-Menu to GameLinkName. Prompt, message and menu name are upper-cased so they match
     * the upper-cased URL in wrapGmgMessage.
     */
    private void loadOperatorSettings() {
        try {
            if ((gmgUrl = this.readAppProperty("Operator-URL")) == null) {
                gmgUrl = this.readAppProperty("GameUrl");
            }
            if ((gmgPrompt = this.readAppProperty("Operator-Prompt")) != null) {
                gmgPrompt = gmgPrompt.toUpperCase();
            }
            if ((gmgMessage = this.readAppProperty("Operator-Message")) != null) {
                gmgMessage = gmgMessage.toUpperCase();
            }
            if ((gmgMenuName = this.readAppProperty("Operator-Menu")) == null) {
                gmgMenuName = this.readAppProperty("GameLinkName");
            }
            if (gmgMenuName != null) {
                gmgMenuName = gmgMenuName.toUpperCase();
            }
            // buildMenuItems calls this before operatorItem has content, so that first call only
            // loads the fields; later calls also refresh the entry's text.
            if (operatorItem.content == null) {
                return;
            }
            operatorItem.content = new TextItem(baseFont, gmgMenuName);
        } catch (Exception ex) {
            // Fields assigned before the failure keep their values.
            Application.reportError(4);
        }
    }

    /**
     * Breaks the upper-cased URL after the last separator whose prefix is narrower than
     * screenWidth - scale(16), adding a space after each break. If no separator fits, or the rest
     * already fits, the rest is appended whole. The result is shown under gmgMessage on
     * promptScreen, whose OK is action 26. With no gmgUrl the message is shown alone.
     */
    private void wrapGmgMessage() {
        try {
            String core = gmgUrl == null ? null : gmgUrl.toUpperCase();
            String msg = "";
            String rest;
            // Each pass appends one line of the URL to msg and carries the remainder in rest until
            // a pass appends the remainder whole.
            for (; core != null; core = rest) {
                int pos = this.findSeparator(core, 0);
                int space = -1;
                // Walks the separators left to right while the text before each one fits in
                // screenWidth - scale(16), so space ends at the last separator that fits. With a
                // limit of 100, "AB/CD.EF", "AB" fitting and "AB/CD" at 60 wide, space becomes 5.
                for (; pos != -1 && smallFont.stringWidth(core.substring(0, pos)) < screenWidth - scale(16); pos = this.findSeparator(core, pos)) {
                    space = pos;
                }
                // The remainder is split only when it is too wide as a whole. In the example,
                // "AB/CD.EF" at 120 wide gives the line "AB/CD. " and leaves "EF". The separator
                // stays at the end of the line.
                if (space != -1 && smallFont.stringWidth(core) > screenWidth - scale(16)) {
                    msg = msg + core.substring(0, space + 1) + " ";
                    rest = core.substring(space + 1, core.length());
                } else {
                    msg = msg + core;
                    rest = null;
                }
            }
            // Single OK button mapped to action 26, which ends in showMainMenu.
            this.showPrompt("", 26, -1, true);
            promptScreen.clear();
            // The message comes first and the wrapped URL follows on the next line; with no gmgUrl
            // the URL part is empty.
            promptScreen.append(baseFont, gmgMessage + "\n" + msg);
            promptScreen.format();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only when it has put the message prompt on screen, so onMenuAction 17 and 18
     * skip showMainMenu. An empty message in mode 3 turns the feature off.
     */
    private boolean showMessageIfActive() {
        // Reached with a null logo only when mode 3 failed to load the logo, or when there was no
        // logo name.
        if (gmgMode == 3 && (gmgLogo == null || gmgLogo.length() == 0)) {
            if (gmgMessage == null || gmgMessage.length() == 0) {
                System.out.println("GetMoreGames: error reading Operator-Message from JAD");
                gmgMode = 0;
                System.out.println("GetMoreGames: Message not active");
                System.out.println("gmgMode=" + gmgMode + " gmgLogo=" + gmgLogo);
                return false;
            }
            System.out.println("GetMoreGames: showing screen");
            this.wrapGmgMessage();
            return true;
        }
        System.out.println("GetMoreGames: Message not active");
        System.out.println("gmgMode=" + gmgMode + " gmgLogo=" + gmgLogo);
        return false;
    }

    /**
     * Returns true when platformRequest returns normally and false when it throws; the exception
     * text is printed.
     */
    public static boolean openUrl(String url) {
        try {
            Application.midlet.platformRequest(url);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return false;
        }
    }

    /**
     * Labels for the three cup entries; indexes other than 0 to 2 give an empty string.
     */
    private static String getSkillName(final int index) {
        switch (index) {
            case 0: {
                return "\u83dc\u9e1f";
            }
            case 1: {
                return "\u4e1a\u4f59";
            }
            case 2: {
                return "\u4e13\u4e1a";
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Labels for the three rounds entries. Index i matches the 2 * i + 1 frames set in
     * onItemSelected, giving 1, 3 and 5.
     */
    private static String getRoundLabel(final int index) {
        switch (index) {
            case 0: {
                return "\u5355\u5c40";
            }
            case 1: {
                return "3\u5c40";
            }
            case 2: {
                return "5\u5c40";
            }
            default: {
                return "";
            }
        }
    }

    public static void startMatch() {
        // Outside screenState 1 the cue flag is cleared for the new match.
        if (screenState != 1) {
            Session.cueEnabled = false;
        }
        // The aim flag survives only in screenState 1 or subMode 2. Practice, with screenState 2
        // and subMode 1, clears both flags.
        if (screenState != 1 && GameState.subMode != 2) {
            Session.aimActive = false;
        }
        // Both initMatch variants run, the shared one first and then the one for the chosen mode.
        Session.initMatch();
        Session.initMatch(Session.mode);
        // State 2 hands control to the game itself.
        GameApp.setState(2);
    }

    /**
     * Builds everything the other methods read: fonts, menu images, the layout, the game screen,
     * every menu item and the lists that hold them.
     */
    public final void loadResources() {
        // Each font's image bank is created just before the Font of the same name.
        new ImageBank("/smallfont.is", false, true);
        smallFont = new Font("smallfont");
        new ImageBank("/mediumfont.is", false, true);
        mediumFont = new Font("mediumfont");
        // Menu text uses a font built from smallFont.
        baseFont = new Font(smallFont);
        menuBarImages = new ImageBank("/menubars.is", true, false);
        barImage = menuBarImages.getImage("bar");
        menuTitleImage = ImageAsset.fromFile("/menu-title_00.png");
        menuImages = new ImageBank("/menu.is", true, false);
        buttonIcon = menuImages.getImage("button-icon");
        stickImage = menuImages.getImage("stick");
        leftTriImage = menuImages.getImage("left-tri");
        rightTriImage = menuImages.getImage("right-tri");
        chalkImage = menuImages.getImage("chalk");
        leftTriSprite = new Sprite(leftTriImage, 0);
        rightTriSprite = new Sprite(rightTriImage, 0);
        // Images are freed before the logo is loaded as the background.
        Application.freeImages();
        this.loadBackground("/logo/gameLogo.png");
        titleImageSprite = new Sprite(menuTitleImage, 0);
        this.softKeyBar = new MenuElement();
        // The soft-key bar is as tall as the larger of the font and frame 2 of the button icon.
        // Its top is later used as the bar position in paintButtons.
        this.softKeyBar.bounds.height = (short) ((baseFont.getHeight() > buttonIcon.getHeight(2)) ? baseFont.getHeight() : buttonIcon.getHeight(2));
        layoutManager.owner = this;
        layoutManager.setRow(0, 1, -1, 0);
        layoutManager.setRow(1, 1, 1, 0);
        layoutManager.setRow(2, 1, 6, 0);
        layoutManager.setRow(3, 1, -1, 0);
        layoutManager.setCell(0, 0, titleImageSprite, 1, 3);
        layoutManager.setCell(3, 0, this.softKeyBar, 1, 0);
        try {
            // A failure here is printed and leaves gameScreen without a value.
            gameScreen = new GameScreen();
            gameScreen.bounds.top = 0;
            // The game screen fills everything above the soft keys.
            gameScreen.bounds.height = (short) (screenHeight - this.softKeyHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The item arrays must be filled before buildMenuItems, which writes content into every
        // entry.
        for (int i = 0; i < 3; ++i) {
            difficultyItems[i] = new MenuItem(true);
        }
        for (int i = 0; i < 3; ++i) {
            cupItems[i] = new MenuItem(true);
        }
        for (int i = 0; i < 3; ++i) {
            roundItems[i] = new MenuItem(true);
        }
        this.buildMenuItems();
        mainMenu.add(startItem);
        mainMenu.add(continueItem);
        mainMenu.add(moreGamesItem);
        mainMenu.add(settingsItem);
        mainMenu.add(helpItem);
        mainMenu.add(aboutItem);
        // Called between aboutItem and exitItem so the link entry sits there. An exception is
        // logged, and the menu is finished without the entry.
        try {
            this.readOperatorProperties();
        } catch (Exception ex) {
            System.out.println("Exception in setupGetMoreGames()");
        }
        mainMenu.add(exitItem);
        // Order of entries in the start sub-menu: new game, continue, heading, quick start,
        // multiplayer.
        modeMenu.add(newGameItem);
        modeMenu.add(continueSubItem);
        modeMenu.add(gameModeItem);
        modeMenu.add(quickStartItem);
        modeMenu.add(multiplayerItem);
        // Each sub-menu begins with its heading item, followed by the three choices.
        difficultyMenu.add(gameSettingsItem);
        for (int i = 0; i < 3; ++i) {
            difficultyMenu.add(difficultyItems[i]);
        }
        cupSelectMenu.add(difficultyDummyItem);
        for (int i = 0; i < 3; ++i) {
            cupSelectMenu.add(cupItems[i]);
        }
        roundsMenu.add(roundsTitleItem);
        for (int i = 0; i < 3; ++i) {
            roundsMenu.add(roundItems[i]);
        }
        honorMenu.add(honorListItem);
        // Cheat entries come last; updateCheatItems hides them when cheats are off.
        settingsMenu.add(optionsTitleItem);
        settingsMenu.add(soundItem);
        settingsMenu.add(volumeItem);
        settingsMenu.add(unlockAllItem);
        settingsMenu.add(resetHiscoresItem);
        helpMenu.add(helpTitleItem);
        helpMenu.add(controlsItem);
        helpMenu.add(howToItem);
        helpMenu.add(rulesItem);
    }

    private void buildMenuItems() {
        // Loads link fields while operatorItem has no content yet.
        this.loadOperatorSettings();
        continueSubItem.content = new TextItem(smallFont, "===\u7ee7\u7eed===");
        continueGameItem.content = new TextItem(smallFont, "===\u7ee7\u7eed===");
        newGameItem.content = new TextItem(smallFont, "\u65b0\u6e38\u620f");
        startItem.content = new TextItem(smallFont, "\u5f00\u59cb");
        continueItem.content = new TextItem(smallFont, "\u7ee7\u7eed\u6e38\u620f");
        moreGamesItem.content = new TextItem(smallFont, "\u66f4\u591a\u6e38\u620f");
        settingsItem.content = new TextItem(smallFont, "\u9009\u9879");
        helpItem.content = new TextItem(smallFont, "\u5e2e\u52a9");
        exitItem.content = new TextItem(smallFont, "\u9000\u51fa");
        gameModeItem.content = new TextItem(mediumFont, "\u6e38\u620f\u6a21\u5f0f");
        quickStartItem.content = new TextItem(smallFont, "\u5feb\u901f\u5f00\u59cb");
        multiplayerItem.content = new TextItem(smallFont, "\u591a\u4eba\u6a21\u5f0f");
        practiceItem.content = new TextItem(smallFont, "\u7ec3\u4e60\u6a21\u5f0f");
        gameSettingsItem.content = new TextItem(mediumFont, "\u6e38\u620f\u8bbe\u7f6e");
        for (int i = 0; i < 3; ++i) {
            // Difficulty labels come from Session.getLabel(0, i).
            difficultyItems[i].content = new TextItem(smallFont, Session.getLabel(0, i));
        }
        // Placeholder text that updateCupLabels replaces before cupSelectMenu is shown.
        difficultyDummyItem.content = new TextItem(smallFont, "DIFF_DUMMY");
        for (int i = 0; i < 3; ++i) {
            cupItems[i].content = new TextItem(smallFont, getSkillName(i));
        }
        roundsTitleItem.content = new TextItem(smallFont, "\u5c40\u6570");
        for (int i = 0; i < 3; ++i) {
            roundItems[i].content = new TextItem(smallFont, getRoundLabel(i));
        }
        practiceTitleItem.content = new TextItem(mediumFont, "\u7ec3\u4e60\u6a21\u5f0f");
        practiceBreakItem.content = new TextItem(smallFont, "$menu.game.practice.breakbuilding$");
        honorListItem.content = new TextItem(mediumFont, "\u8363\u8a89\u5217\u8868");
        optionsTitleItem.content = new TextItem(mediumFont, "\u9009\u9879");
        // The volume row is label text between two arrow sprites; paintVolumeBar draws the level
        // bar under the row.
        final TextItem volumeLabel = new TextItem(smallFont, " \u97f3\u91cf ");
        MenuLayout volumeLayout = new MenuLayout(1);
        volumeLayout.setRow(0, 3, -1, 0);
        volumeLayout.setCell(0, 0, leftTriSprite, -1, 2);
        volumeLayout.setCell(0, 1, volumeLabel, -1, 2);
        volumeLayout.setCell(0, 2, rightTriSprite, -1, 2);
        volumeLayout.arrange();
        volumeItem.content = volumeLayout;
        soundLabel = new TextItem(smallFont, "\u58f0\u97f3 ");
        // Frame 0 means sound on and 1 means off. onItemSelected, actions 17 and 18 and loadState
        // use the same rule.
        soundToggleSprite = new Sprite(buttonIcon, soundEnabled ? 0 : 1);
        MenuLayout soundLayout = new MenuLayout(1);
        soundLayout.setRow(0, 2, -1, 0);
        soundLayout.setCell(0, 0, soundLabel, -1, 2);
        soundLayout.setCell(0, 1, soundToggleSprite, -1, 2);
        soundLayout.arrange();
        soundItem.content = soundLayout;
        resetHiscoresItem.content = new TextItem(smallFont, "CHEAT: RESET HISCORES");
        unlockAllItem.content = new TextItem(smallFont, "CHEAT: UNLOCK ALL");
        helpTitleItem.content = new TextItem(mediumFont, "\u5e2e\u52a9");
        controlsItem.content = new TextItem(smallFont, "\u63a7\u5236\u8bf4\u660e");
        aboutItem.content = new TextItem(smallFont, "\u5173\u4e8e");
        // Text screens and the credits panel use panel layout 1.
        controlsScreen.panel.layout = 1;
        howToPlayScreen.panel.layout = 1;
        rulesScreen.panel.layout = 1;
        howToItem.content = new TextItem(smallFont, "\u5982\u4f55\u6e38\u620f");
        rulesItem.content = new TextItem(smallFont, "\u6e38\u620f\u89c4\u5219");
        developersItem.content = new TextItem(smallFont, "\u5f00\u53d1\u7ec4");
        creditsScreen.layout = 1;
        aboutScreen.panel.layout = 1;
    }

    /**
     * Rebuilds the about text each time onScreenSwitch shows the screen; clear comes first so
     * repeat visits do not stack text.
     */
    private static void fillAboutScreen() {
        Application.yieldCpu();
        aboutScreen.panel.clear();
        aboutScreen.panel.append(mediumFont, "\n\u5173\u4e8e\n");
        aboutScreen.panel.append(smallFont, "\n\u6e38\u620f\u540d\u79f0:\n3D\u7f8e\u5973\u65af\u8bfa\u514b\u53f0\u7403\n");
        aboutScreen.panel.append(smallFont, "\u53d1\u884c\u5546:\u6837\u4f8b\u53d1\u884c\n");
        aboutScreen.panel.append(smallFont, "\u63d0\u4f9b\u5546:\u793a\u4f8b\u5de5\u4f5c\u5ba4\n");
        aboutScreen.panel.append(smallFont, "\u5ba2\u670d\u7535\u8bdd:000-00000000\n");
        aboutScreen.panel.append(smallFont, "\u5ba2\u670d\u4fe1\u7bb1:\n");
        aboutScreen.panel.append(smallFont, "support@publisher.example\n");
        aboutScreen.panel.append(smallFont, "\u516c\u53f8\u7f51\u7ad9:\n");
        aboutScreen.panel.append(smallFont, "www.publisher.example\n");
    }

    /**
     * Same rebuild pattern as the about screen: yield, clear, then append heading and body.
     */
    private static void fillControlsScreen() {
        Application.yieldCpu();
        controlsScreen.panel.clear();
        controlsScreen.panel.append(mediumFont, "\n\u63a7\u5236\n");
        controlsScreen.panel.append(smallFont, "\n\n\u6e38\u620f\u4e3b\u83dc\u5355\u6709\u80cc\u666f\u97f3\u4e50,\n\u6e38\u620f\u4e2d\u65e0\u97f3\u4e50\u548c\u97f3\u6548\n\n");
        controlsScreen.panel.append(smallFont, "\n\n\u4fa7\u89c6\u56fe\u6a21\u5f0f\n=========\n\n\u5411\u5de6\u5207\u6362\u89c6\u89d2:\n\u5de6\u6216\u6570\u5b57\u952e4\n\n\u5411\u53f3\u5207\u6362\u89c6\u89d2:\n\u53f3\u6216\u6570\u5b57\u952e6\n\n\u4fef\u89c6\u89d2:\n\u4e0a\u6216\u6570\u5b57\u952e2\n\n\u6700\u4f73\u89c6\u89d2:\n\u4e0b\u6216\u6570\u5b57\u952e8\n\n\u5207\u6362\u5230\u51fb\u7403\u6a21\u5f0f:\n\u4e2d\u95f4\u952e\u6216\u6570\u5b57\u952e5\n\n\u6e38\u620f\u83dc\u5355:\n\u53f3\u8f6f\u952e\n \n\n");
        controlsScreen.panel.append(smallFont, "\n\u7784\u51c6/\u504f\u6746/\u529b\u91cf\u6a21\u5f0f\n================\n\n\u5207\u6362\u89c2\u5bdf\u6a21\u5f0f:\n\u5de6\u8f6f\u952e\n\n\u4e0b\u4e2a\u6a21\u5f0f:\n\u4e2d\u95f4\u952e\u6216\u6570\u5b57\u952e5\n\n\u4e0a\u4e00\u4e2a\u6a21\u5f0f:\n\u53f3\u8f6f\u952e\n\n\u7784\u51c6\u6a21\u5f0f\n======\n\n\u5411\u53f3\u79fb\u52a8\u51c6\u5fc3:\n\u53f3\u6216\u6570\u5b57\u952e6\n\n\u5411\u5de6\u79fb\u52a8\u51c6\u5fc3:\n\u5de6\u6216\u6570\u5b57\u952e4\n\n\u52a0\u5927\u51c6\u5fc3\u79fb\u52a8\u8ddd\u79bb:\n\u4e0a\u6216\u6570\u5b57\u952e2\n\n\u51cf\u5c0f\u51c6\u5fc3\u79fb\u52a8\u8ddd\u79bb:\n\u4e0b\u6216\u6570\u5b57\u952e8\n\n\u504f\u6746\u6a21\u5f0f\n=======\n\n\u6539\u53d8\u51fb\u7403\u90e8\u4f4d:\n\u65b9\u5411\u952e\u6216\u6570\u5b572, 4, 6,8\n\n\u529b\u91cf\u6a21\u5f0f\n=========\n\n\u589e\u52a0\u51fb\u7403\u529b\u91cf:\n\u4e0a\u6216\u6570\u5b57\u952e2\n\n\u51cf\u5c0f\u51fb\u7403\u529b\u91cf:\n\u4e0b\u6216\u6570\u5b57\u952e8\n\n\u51fb\u7403:\n\u4e2d\u95f4\u952e\u6216\u6570\u5b57\u952e5\n \n\n");
    }

    /**
     * Rebuilt on each visit like the other help screens.
     */
    private static void fillQuickHelpScreen() {
        Application.yieldCpu();
        howToPlayScreen.panel.clear();
        howToPlayScreen.panel.append(mediumFont, "\n\u5982\u4f55\u6e38\u620f\n\n");
        howToPlayScreen.panel.append(smallFont, "\u5feb\u901f\u5f00\u59cb\n===========\n\n\u7b80\u5355\u7684\u8bbe\u7f6e\u4f60\u6240\u559c\u6b22\u7684\u73a9\u6cd5\uff0c \u7136\u540e\u5feb\u901f\u8fdb\u5165\u6e38\u620f\u4eab\u53d7\u5427\n\n");
        howToPlayScreen.panel.append(smallFont, "\u591a\u4eba\u6a21\u5f0f\n===========\n\n\u670b\u53cb\u4e0d\u670d\u6c14\uff1f\u60f3\u548c\u4f60\u5355\u6311\uff1f \u6ca1\u95ee\u9898\u53eb\u4e0a\u4ed6\u4e00\u8d77\u6765\u6e38\u620f\u5427 \n\n");
    }

    /**
     * Rebuilt on each visit; the heading is appended without leading blank lines.
     */
    private static void fillRulesScreen() {
        Application.yieldCpu();
        rulesScreen.panel.clear();
        rulesScreen.panel.append(mediumFont, "\u6e38\u620f\u89c4\u5219");
        rulesScreen.panel.append(smallFont, "\n\n\u65af\u8bfa\u514b\u76db\u884c\u4e8e\u82f1\u56fd\u3001\u7231\u5c14\u5170\u3001 \u52a0\u62ff\u5927\u3001\u6fb3\u5927\u5229\u4e9a\u548c\u5370\u5ea6 \u7b49\u82f1\u8054\u90a6\u56fd\u5bb6\u4ee5\u53ca\u9999\u6e2f\u3002 \u4f7f\u7528\u7684\u7403\u5206\u4e3a1\u4e2a\u767d\u7403\uff0c 15\u4e2a\u7ea2\u7403\u548c6\u4e2a\u5f69\u7403\uff08\u9ec4\u3001 \u7eff\u3001\u68d5\u3001\u84dd\u3001\u7c89\u7ea2\u3001\u9ed1\uff09 \u517122\u4e2a\u7403\u3002\u51fb\u7403\u987a\u5e8f\u4e3a\u4e00 \u4e2a\u7ea2\u7403\u3001\u4e00\u4e2a\u5f69\u7403\u76f4\u5230\u7ea2 \u7403\u5168\u90e8\u843d\u888b\uff0c\u7136\u540e\u4ee5\u9ec4\u3001 \u7eff\u3001\u68d5\u3001\u84dd\u3001\u7c89\u7ea2\u3001\u9ed1\u7684 \u987a\u5e8f\u9010\u4e2a\u51fb\u7403\uff0c\u6700\u540e\u4ee5\u5f97 \u5206\u9ad8\u8005\u4e3a\u80dc\u3002\n\n");
    }

    /**
     * The leading blank lines start the text below the view, and updateGame scrolls it upward and
     * goes back once scroll reports it can move no further. One extra line is added when gameWon
     * is set.
     */
    private void fillCreditsScreen() {
        Application.yieldCpu();
        creditsScreen.clear();
        creditsScreen.append(mediumFont, "\n\n\n\n\n\n\n\n\n\n\n");
        creditsScreen.append(smallFont, "***\n\n");
        creditsScreen.append(mediumFont, "\u771f\u4eba3D\u65af\u8bfa\u514b");
        creditsScreen.append(smallFont, "\n\n***\n\n\n");
        creditsScreen.append(smallFont, "\u7531\u793a\u4f8b\u5de5\u4f5c\u5ba4\u79d1\u6280\u6709\u9650\u516c\u53f8\u5f00\u53d1");
        creditsScreen.append(smallFont, "\n\n\n***\n\n\n\n");
        if (gameWon) {
            creditsScreen.append(smallFont, "\u592a\u725b\u4e86\uff0c\u4f60\u5c45\u7136\u901a\u5173\u4e86!\n\n\n\n\n");
        }
    }

    /**
     * Called before settingsMenu is shown, so the cheat entries follow cheatsEnabled at that
     * moment.
     */
    private static void updateCheatItems() {
        resetHiscoresItem.hidden = !cheatsEnabled;
        unlockAllItem.hidden = !cheatsEnabled;
    }

    /**
     * Sets the heading text by saveSlot and hides cups above the unlocked limit. With the default
     * limit 1, cups 0 and 1 show and 2 is hidden; after unlockAllLevels all three show.
     */
    private static void updateCupLabels() {
        TextItem content = (TextItem) difficultyDummyItem.content;
        String text;
        if (saveSlot == 1) {
            text = "\u60a8\u7684\u6c34\u5e73\u662f?";
        } else {
            text = "CAREER LEVEL";
        }
        content.setText(text);
        for (int i = 0; i < 3; ++i) {
            // Each cup item is hidden exactly when its index is above levelLimits[1].
            cupItems[i].hidden = !isLevelUnlocked(1, i);
        }
    }

    /**
     * Fresh-start layout of modeMenu: heading, quick start, multiplayer and practice shown, new
     * game and continue hidden, selection on the first entry.
     */
    private static void resetMenuFlags() {
        gameActive = false;
        gameModeItem.hidden = false;
        quickStartItem.hidden = false;
        multiplayerItem.hidden = false;
        practiceItem.hidden = false;
        newGameItem.hidden = true;
        continueSubItem.hidden = true;
        modeMenu.selected = 0;
        modeMenu.refresh();
    }

    /**
     * Saved-game layout: the heading is hidden, new game is shown, and each mode entry appears
     * only if its save slot exists.
     */
    private static void prepareGameMenu() {
        modeMenu.selected = 0;
        gameActive = true;
        gameModeItem.hidden = true;
        newGameItem.hidden = false;
        quickStartItem.hidden = !GameApp.hasSave(1);
        multiplayerItem.hidden = !GameApp.hasSave(2);
        practiceItem.hidden = !GameApp.hasSave(4);
        // continueSubItem is hidden only when none of saves 1, 2 and 4 exist.
        continueSubItem.hidden = quickStartItem.hidden && multiplayerItem.hidden && practiceItem.hidden;
        modeMenu.refresh();
    }

    /**
     * Public copy of the prepareGameMenu steps for callers outside this class.
     */
    public static void showGameModeMenu() {
        modeMenu.selected = 0;
        gameActive = true;
        gameModeItem.hidden = true;
        newGameItem.hidden = false;
        quickStartItem.hidden = !GameApp.hasSave(1);
        multiplayerItem.hidden = !GameApp.hasSave(2);
        practiceItem.hidden = !GameApp.hasSave(4);
        continueSubItem.hidden = quickStartItem.hidden && multiplayerItem.hidden && practiceItem.hidden;
        modeMenu.refresh();
    }

    /**
     * Reloads images after a free and falls back to the title image when no background came back.
     * commandState 4 makes any key go back in updateGame.
     */
    public final void resetScreenState() {
        Application.freeImages();
        Application.yieldCpu();
        super.backgroundImage = null;
        Application.reloadImages();
        if (super.backgroundImage == null) {
            this.loadBackground("/menu-title_00.png");
        }
        super.commandState = 4;
    }

    /**
     * Staggers the first three splash sprites with effect 17 at 400, 800 and 1200 and runs the
     * fourth with effect 18 at 1600, all with 500 as the last argument.
     */
    public static void animateSplash() {
        for (int i = 0; i < 3; ++i) {
            if (splashSprites[i] != null) {
                animate(splashSprites[i], 17, 400 * (i + 1), 500);
            }
        }
        if (splashSprites[3] != null) {
            animate(splashSprites[3], 18, 1600, 500);
        }
    }

    /**
     * gc runs between releases; the title image and menu backgrounds are loaded again by
     * reloadResources.
     */
    public final void releaseResources() {
        Application.gc();
        if (currentScreen != null) {
            // Lets the current screen drop its own resources first.
            currentScreen.release();
        }
        menuTitleImage.unload();
        // Only splash slots 0 to 2 are cleared; slot 3 keeps its sprite.
        for (int i = 0; i < 3; ++i) {
            splashSprites[i] = null;
        }
        super.backgroundImage = null;
        Application.gc();
        for (int i = 0; i < this.menuBgImages.length; ++i) {
            this.menuBgImages[i] = null;
        }
        Application.gc();
    }

    public final void reloadResources() {
        Application.gc();
        // Backgrounds load first, then the menu image bank and the title image if it exists.
        this.loadMenuBackgrounds();
        menuImages.load();
        if (menuTitleImage != null) {
            menuTitleImage.load();
        }
        Application.gc();
        // Key state is reset after the reload.
        BaseCanvas.resetKeys();
    }

    private void loadMenuBackgrounds() {
        // Layers are loaded only when entry 0 is missing, so repeat calls reuse them.
        if (this.menuBgImages[0] == null) {
            for (int i = 0; i < this.menuBgImages.length; ++i) {
                this.menuBgImages[i] = ImageBank.loadImage("/menu-bg_" + i + ".png");
            }
        }
        // If layer 0 still failed, a single background image is used instead.
        if (this.menuBgImages[0] == null) {
            this.loadBackground("/menu_bg.png");
        }
    }

    public final void showMainMenu() {
        super.setScreen(mainMenu);
        // Menu music plays only when sound is on and Sound.volumeState is not 0.
        if (soundEnabled && Sound.volumeState != 0) {
            Sound.play(0, 0, true);
        }
    }

    /**
     * Puts every limit back to defaultLimits and marks levels as locked again.
     */
    private static void restoreLevelLimits() {
        levelLimits[0] = defaultLimits[0];
        levelLimits[1] = defaultLimits[1];
        levelLimits[2] = defaultLimits[2];
        levelsLocked = true;
    }

    private static void unlockAllLevels() {
        // Limit 0 becomes the number of levels, and limit 1 becomes 2, the highest cup index, so
        // all three cups show.
        levelLimits[0] = GameScreen.levels.length;
        levelLimits[1] = 2;
        levelLimits[2] = 0;
        levelsLocked = false;
    }

    /**
     * Only raises a limit and reports whether it changed. With levelLimits[1] = 1, unlockLevel(1,
     * 2) stores 2 and returns true; unlockLevel(1, 1) returns false.
     */
    public static boolean unlockLevel(int limit, int level) {
        if (levelLimits[limit] < level) {
            levelLimits[limit] = level;
            return true;
        }
        return false;
    }

    private static boolean isLevelUnlocked(int limit, int level) {
        // A level is open when its index is at or below the limit, so limit 0 still opens level 0.
        return level <= levelLimits[limit];
    }

    public final void onScreenSwitch(Menu menu) {
        // The in-game menu is drawn over the game, so it leaves the layout alone.
        if (menu != GameApp.inGameMenu) {
            layoutManager.setCell(2, 0, menu, 1, 0);
            if (menu instanceof MenuList) {
                ((MenuList) menu).startIndex = this.selectionIndex;
            }
            // The game screen sets rows 0 and 1 to mode 0, text screens set row 0 to -1, and other
            // lists also set row 1 to 1; arrange then recomputes the bounds.
            if (menu == gameScreen) {
                layoutManager.setRowMode(0, 0, 0);
                layoutManager.setRowMode(1, 0, 0);
            } else if (menu instanceof Panel || menu instanceof Scene) {
                layoutManager.setRowMode(0, -1, 0);
                layoutManager.setRowMode(1, 0, 0);
            } else {
                layoutManager.setRowMode(0, -1, 0);
                layoutManager.setRowMode(1, 1, 0);
            }
            layoutManager.arrange();
        }
        // commandState bits: 1 draws the back key, 2 the select or OK key, and 4 lets updateGame
        // go back on any key. Lists clear their selection and use 2 on the main menu and 3
        // elsewhere.
        if (menu instanceof MenuList) {
            final MenuList list = (MenuList) menu;
            list.selected = -1;
            list.reset();
            if (list == mainMenu) {
                super.commandState = 2;
            } else {
                super.commandState = 3;
            }
        }
        // Later checks override this value: help screens force 1, credits choose 0 or 1.
        if (menu instanceof Scene || menu instanceof Panel) {
            if (gameWon) {
                super.commandState = 2;
            } else {
                super.commandState = 1;
            }
        }
        // Help and about screens always show only a back key, even after a win.
        if (menu == aboutScreen || menu == controlsScreen || menu == rulesScreen || menu == howToPlayScreen) {
            super.commandState = 1;
        }
        if (menu == aboutScreen) {
            fillAboutScreen();
        }
        if (menu == controlsScreen) {
            fillControlsScreen();
        }
        if (menu == howToPlayScreen) {
            fillQuickHelpScreen();
        }
        if (menu == rulesScreen) {
            fillRulesScreen();
        }
        // After a win the credits show no soft keys and scroll until updateGame goes back.
        if (menu == creditsScreen) {
            if (gameWon) {
                super.commandState = 0;
            } else {
                super.commandState = 1;
            }
            this.fillCreditsScreen();
        }
        if (menu == promptScreen) {
            // OK is always drawn; bit 1 adds the second button when the prompt has one.
            super.commandState = 0x2 | ((selectedButton == -1) ? 0 : 1);
        }
        if (menu == gameScreen) {
            // screenState 1 shows the select key, any other state uses 4, where any key goes back.
            if (screenState == 1) {
                super.commandState = 2;
            } else {
                super.commandState = 4;
            }
        }
        if (menu == mainMenu) {
            // Returning to the main menu forgets the save slot of the last flow.
            saveSlot = -1;
            settingsItem.hidden = false;
        }
        // Each screen switch restarts menu music when sound is on.
        if (soundEnabled && Sound.volumeState != 0) {
            Sound.play(0, 0, true);
        }
        if (menu == modeMenu) {
            // Saves 0 to 4 count as a saved game here.
            final boolean anySave = GameApp.hasSave(0) || GameApp.hasSave(1) || GameApp.hasSave(2) || GameApp.hasSave(3) || GameApp.hasSave(4);
            // First arrival with a save switches to the saved-game layout and keeps gameActive
            // true. Otherwise the fresh layout is used; a new game pick calls showScreen(modeMenu)
            // while modeMenu is current, so it is popped and shown with all mode entries.
            if (anySave && this.getCurrentScreen() != modeMenu && !gameActive) {
                prepareGameMenu();
                return;
            }
            if (this.getCurrentScreen() == modeMenu) {
                this.popScreen();
            }
            resetMenuFlags();
            return;
        }
        // Any other screen ends the saved-game layout.
        gameActive = false;
    }

    /**
     * Runs Session.prepare(1); action 4 calls it before the old save is cleared.
     */
    private static void playMenuMusic() {
        Session.prepare(1);
    }

    /**
     * Practice setup: mode 2, subMode 1, nine rounds, screenState 2 and slot 4. updateSaveSlot
     * maps screenState 2 back to slot 4.
     */
    private void startNewGame() {
        GameState.modeFlag = 0;
        Session.mode = 2;
        GameState.subMode = 1;
        GameState.roundCount = 9;
        screenState = 2;
        saveSlot = 4;
        // A resume in the saved-game layout, a confirmation when a practice save exists, or a
        // direct start.
        if (gameActive) {
            this.resumeSavedGame();
        } else if (GameApp.hasSave(saveSlot)) {
            this.showPrompt("\u5f00\u59cb\u4e00\u4e2a\u65b0\u6e38\u620f\u5c06\u4f1a\u4e2d\u65ad \u4e4b\u524d\u672a\u5b8c\u6210\u7684\u6e38\u620f\uff0c\u786e\u5b9a \u5f00\u59cb\u5417? ", 4, 3, false);
        } else {
            startMatch();
        }
    }

    /**
     * Dispatches a picked item by the menu it belongs to. Several checks are separate ifs, so one
     * pick runs every branch that matches.
     */
    public final void onItemSelected(final Menu menu, final MenuItem menuItem) {
        // Picks are ignored in state 1 unless displayMode is 1.
        if (displayMode != 1 && GameApp.state == 1) {
            return;
        }
        // The link entry belongs to mainMenu, but none of the mainMenu checks below match it.
        if (menuItem == operatorItem) {
            this.showGmgPrompt();
        }
        if (menu == mainMenu) {
            if (menuItem == startItem) {
                this.showScreen(modeMenu, true);
            }
            // Slot 1 is tried before slot 2. prepareGameMenu always sets gameActive, so the save
            // is resumed straight away.
            if (menuItem == continueItem) {
                if (GameApp.hasSave(1)) {
                    GameState.modeFlag = 1;
                    screenState = 0;
                    GameState.subMode = 0;
                    saveSlot = 1;
                    prepareGameMenu();
                    if (gameActive) {
                        this.resumeSavedGame();
                    }
                } else if (GameApp.hasSave(2)) {
                    GameState.modeFlag = 0;
                    screenState = 0;
                    GameState.subMode = 0;
                    saveSlot = 2;
                    prepareGameMenu();
                    if (gameActive) {
                        this.resumeSavedGame();
                    }
                } else {
                    // With neither save, a one-button notice is shown.
                    this.showPrompt("\u6ca1\u6709\u5b58\u6863", -1, -1, false);
                }
            }
            if (menuItem == moreGamesItem) {
                // The application quits after the request whether it succeeded or not.
                openUrl("http://games.publisher.example/more");
                Application.quit();
            }
            if (menuItem == helpItem) {
                this.showScreen(helpMenu, true);
            }
            if (menuItem == settingsItem) {
                updateCheatItems();
                this.showScreen(settingsMenu, true);
            }
            if (menuItem == exitItem) {
                this.showPrompt("\u786e\u5b9a\u9000\u51fa\u5417? ", 40, 3, false);
            }
        }
        if (menu == cupSelectMenu) {
            int index = -1;
            for (int i = 0; i < 3; ++i) {
                if (menuItem == cupItems[i]) {
                    index = i;
                    break;
                }
            }
            // Cup picks are ignored while saveSlot is 0; the chosen index goes to
            // GameState.cupIndex.
            if (index != -1 && saveSlot != 0) {
                GameState.cupIndex = index;
                this.showScreen(roundsMenu, true);
            }
        }
        if (menu == roundsMenu) {
            int index = -1;
            for (int i = 0; i < 3; ++i) {
                if (menuItem == roundItems[i]) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // Index 0, 1 and 2 set 1, 3 and 5 frames, then difficulty is asked.
                Session.setFrames(2 * index + 1);
                this.showScreen(difficultyMenu, true);
            }
        }
        if (menu == modeMenu) {
            if (menuItem == newGameItem) {
                // Re-showing modeMenu while it is current makes onScreenSwitch pop it and switch
                // to the fresh layout.
                this.showScreen(modeMenu, true);
            }
            if (menuItem == quickStartItem) {
                // Quick start uses slot 1 and modeFlag 1, and asks for a cup before rounds.
                GameState.modeFlag = 1;
                screenState = 0;
                GameState.subMode = 0;
                saveSlot = 1;
                if (gameActive) {
                    this.resumeSavedGame();
                } else if (GameApp.hasSave(saveSlot)) {
                    // Confirmation uses action 4, which clears slot 1 and resumes at cup
                    // selection.
                    this.showPrompt("\u5f00\u59cb\u4e00\u4e2a\u65b0\u6e38\u620f\u5c06\u4f1a\u4e2d\u65ad \u4e4b\u524d\u672a\u5b8c\u6210\u7684\u6e38\u620f\uff0c\u786e\u5b9a \u5f00\u59cb\u5417? ", 4, 3, false);
                } else {
                    updateCupLabels();
                    this.showScreen(cupSelectMenu, true);
                }
            }
            if (menuItem == multiplayerItem) {
                // Multiplayer uses slot 2 and modeFlag 0 and skips cup selection.
                GameState.modeFlag = 0;
                screenState = 0;
                GameState.subMode = 0;
                saveSlot = 2;
                if (gameActive) {
                    this.resumeSavedGame();
                } else {
                    GameState.practiceFlag = 0;
                    if (GameApp.hasSave(saveSlot)) {
                        this.showPrompt("\u5f00\u59cb\u4e00\u4e2a\u65b0\u6e38\u620f\u5c06\u4f1a\u4e2d\u65ad \u4e4b\u524d\u672a\u5b8c\u6210\u7684\u6e38\u620f\uff0c\u786e\u5b9a \u5f00\u59cb\u5417? ", 4, 3, false);
                    } else {
                        this.showScreen(roundsMenu, true);
                    }
                }
            }
            if (menuItem == practiceItem) {
                this.startNewGame();
            }
        }
        if (menu == difficultyMenu) {
            int i;
            // i stops at the matching entry; the heading leaves i at 3, so it does nothing.
            for (i = 0; i < 3 && menuItem != difficultyItems[i]; ++i) {
            }
            if (i != 3) {
                GameState.subMode = 0;
                Session.mode = i;
                // Quick start (modeFlag 1) goes through gameScreen; other modes start the match at
                // once.
                if (GameState.modeFlag == 1) {
                    this.showScreen(gameScreen, true);
                } else {
                    startMatch();
                }
            }
        }
        if (menu == settingsMenu) {
            if (menuItem == soundItem) {
                // In state 1 the menu music restarts; elsewhere Session.updateMusic picks the
                // music.
                soundEnabled = !soundEnabled;
                soundToggleSprite.frame = soundEnabled ? 0 : 1;
                Sound.setEnabled(soundEnabled);
                if (GameApp.state == 1) {
                    Sound.play(0, 0, true);
                } else {
                    Session.updateMusic();
                }
            }
            // The two cheat entries set the level limits and confirm with a one-button notice.
            if (menuItem == unlockAllItem) {
                unlockAllLevels();
                this.showPrompt("ALL CUPS, OPPONENTS AND LOCATIONS UNLOCKED.", -1, -1, false);
            } else if (menuItem == resetHiscoresItem) {
                restoreLevelLimits();
                this.showPrompt("LOCKED LEVELS BACK TO NORMAL.", -1, -1, false);
            }
        }
    }

    /**
     * Public copy of the resumeSavedGame steps.
     */
    public static void continueSavedGame() {
        GameApp.loadSave(saveSlot);
        if (screenState == 4 && GameState.subMode == 2) {
            return;
        }
        if (Session.isReady()) {
            GameApp.setState(2);
        }
    }

    private void resumeSavedGame() {
        // Loads saveSlot, then stays put for screenState 4 with subMode 2. Otherwise play starts
        // only when Session.isReady reports true.
        GameApp.loadSave(saveSlot);
        if (screenState == 4 && GameState.subMode == 2) {
            return;
        }
        if (Session.isReady()) {
            GameApp.setState(2);
        }
    }

    // Scrolls a text scene with the up/down keys when its text is taller than the view (16.16 fixed point).
    private static void scrollText(Scene screen) {
        // Nothing scrolls when the text fits the scene.
        if (screen.panel.textBounds.height > screen.bounds.height) {
            // Speed is dirX times 0x800000, which is 128 in 16.16, shifted back by 16; the
            // multiply is done in long so it cannot overflow int.
            int speed = ((0x800000 ^ dirX) & 0x8000000) != 0 ? -(int) (-8388608L * dirX >> 16)
                    : (int) (8388608L * dirX >> 16);
            // The per-frame step scales that speed by frameDelta in the same 16.16 way.
            int step = ((Application.frameDelta ^ speed) & 0x8000000) != 0 ? -(int) ((long) -Application.frameDelta * speed >> 16)
                    : (int) ((long) Application.frameDelta * speed >> 16);
            // Key 1 scrolls by +step and key 8 by -step.
            if (BaseCanvas.keyPressed(1)) {
                screen.panel.scroll(step);
            } else if (BaseCanvas.keyPressed(8)) {
                screen.panel.scroll(-step);
            }
            // The scroll bar is given the negated scroll position.
            screen.scrollBar.setOffset(-screen.panel.scrollPos);
        }
    }

    public final void updateGame() {
        // State 0 is the splash; showSoundPrompt moves on to the sound question once the splash
        // background is gone.
        if (GameApp.state == 0) {
            this.showSoundPrompt();
            super.updateGame();
            return;
        }
        // Wraps past 1000: a counter at 980 with a 50 ms frame becomes 30.
        bgTimer += Application.frameMillis;
        if (bgTimer > 1000) {
            bgTimer -= 1000;
        }
        // With bit 4 set, any key in the 0xFFFFF mask goes back, except on the game screen.
        if ((super.commandState & 0x4) != 0x0 && currentScreen != gameScreen && BaseCanvas.keyJustPressed(1048575)) {
            this.goBack(true);
        }
        // Left and right change the volume only while the volume row is selected.
        if (currentScreen == settingsMenu && settingsMenu.getSelectedItem() == volumeItem) {
            adjustVolume();
        }
        if (currentScreen instanceof Scene) {
            scrollText((Scene) currentScreen);
        }
        if (currentScreen == gameScreen) {
            scrollText(gameScreen.scene);
        }
        if (currentScreen == creditsScreen) {
            final Panel panel = (Panel) currentScreen;
            // Credits scroll on their own at dirX times 0x200000, which is 32 in 16.16.
            int speed = ((0x200000 ^ dirX) & 0x8000000) != 0 ? -(int) (-2097152L * dirX >> 16)
                    : (int) (2097152L * dirX >> 16);
            // The negative step moves the text up; when scroll returns false, the credits close.
            if (!panel.scroll(-(((Application.frameDelta ^ speed) & 0x8000000) != 0 ? -(int) ((long) -Application.frameDelta * speed >> 16)
                    : (int) ((long) Application.frameDelta * speed >> 16)))) {
                this.goBack(true);
            }
        }
        // The base update runs after the menu-specific handling.
        super.updateGame();
    }

    /**
     * Steps of 20, clamped to 20..100. Volume 30 minus 20 gives 10, stored as 20; 90 plus 20 gives
     * 110, stored as 100.
     */
    public static void adjustVolume() {
        if (BaseCanvas.keyJustPressed(2)) {
            Sound.setVolume(0, (Sound.volume - 20 < 20) ? 20 : ((Sound.volume - 20 > 100) ? 100 : (Sound.volume - 20)));
        }
        if (BaseCanvas.keyJustPressed(4)) {
            Sound.setVolume(0, (Sound.volume + 20 < 20) ? 20 : ((Sound.volume + 20 > 100) ? 100 : (Sound.volume + 20)));
        }
    }

    /**
     * Maps screenState back to a save slot: 0 gives 1 when modeFlag is 1 and 2 otherwise, 1 gives
     * 0, 4 gives 3, and 2 gives 4. Any other state leaves saveSlot as it is.
     */
    private static void updateSaveSlot() {
        int slot;
        if (screenState == 0) {
            if (GameState.modeFlag == 1) {
                slot = 1;
            } else {
                slot = 2;
            }
        } else if (screenState == 1) {
            slot = 0;
        } else if (screenState == 4) {
            slot = 3;
        } else {
            // Other states return without touching saveSlot.
            if (screenState != 2) {
                return;
            }
            slot = 4;
        }
        saveSlot = slot;
    }

    public final void onMenuAction(int action) {
        // The base class handles the action first. Cases that return stop here; cases that break
        // fall through to showMainMenu.
        super.onMenuAction(action);
        switch (action) {
            case 2: {
                // Action 2 quits; openOperatorUrl uses it as well.
                Application.quit();
                return;
            }
            case 3: {
                // Action 3 is the no answer of the link prompt and does nothing more here.
                return;
            }
            // Action 4 confirms starting over an existing save. saveSlot picks the menu to
            // resume at: 1 is cup select, 2 is rounds, and 4 restarts practice.
            case 4: {
                MenuList menuList = null;
                switch (saveSlot) {
                    case 1: {
                        updateCupLabels();
                        menuList = cupSelectMenu;
                        break;
                    }
                    case 2: {
                        menuList = roundsMenu;
                        break;
                    }
                    case 4: {
                        menuList = modeMenu;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The old save is cleared before restarting, so the practice restart below finds
                // no save and starts unless gameActive is set.
                playMenuMusic();
                GameApp.clearSave(saveSlot);
                if (saveSlot == 4) {
                    this.startNewGame();
                } else {
                    // Shows the menu for the slot and then pops it.
                    this.showScreen(menuList, true);
                    this.popScreen();
                }
                // saveSlot follows screenState again once the restart is set up.
                updateSaveSlot();
                return;
            }
            case 5: {
                // Main menu, then saveSlot follows screenState.
                this.showMainMenu();
                updateSaveSlot();
                return;
            }
            case 10: {
                this.goBack(true);
                return;
            }
            case 11: {
                startMatch();
                return;
            }
            case 12: {
                GameApp.resumeGame();
                return;
            }
            case 17: {
                // Yes to the start-up sound prompt: turns sound on, starts menu music and applies
                // the stored volume.
                soundEnabled = true;
                Application.yieldCpu();
                soundToggleSprite.frame = soundEnabled ? 0 : 1;
                Sound.setEnabled(soundEnabled);
                Sound.play(0, 0, true);
                Sound.setVolume(0, Sound.volume);
                // The main menu follows unless the link message was shown.
                if (!this.showMessageIfActive()) {
                    break;
                }
                return;
            }
            case 18: {
                // No to the sound prompt: sound off, then the same message check.
                soundEnabled = false;
                soundToggleSprite.frame = soundEnabled ? 0 : 1;
                Sound.setEnabled(soundEnabled);
                if (!this.showMessageIfActive()) {
                    break;
                }
                return;
            }
            case 19: {
                // Ends the game and returns to the main menu.
                GameApp.endGame();
                GameApp.showMenu(mainMenu);
                return;
            }
            case 23: {
                // Starts play with a cleared match and no pending resume.
                GameApp.setState(2);
                Session.clearMatch();
                Session.resumePending = false;
                updateSaveSlot();
                return;
            }
            case 24: {
                GameApp.setState(2);
                updateSaveSlot();
                return;
            }
            case 25: {
                // Yes on the link prompt, or no prompt text at all.
                this.openOperatorUrl();
                return;
            }
            case 26: {
                // OK on the link message returns to the main menu.
                break;
            }
            case 40: {
                // Confirmed exit moves to state 5 and stamps the SceneManager start time.
                GameApp.setState(5);
                SceneManager.getInstance().startTime = System.currentTimeMillis();
                return;
            }
            case 41: {
                GameApp.setState(2);
                updateSaveSlot();
                return;
            }
            default: {
                return;
            }
        }
        // Reached only by the cases that break.
        this.showMainMenu();
    }

    public final void onTransition(final int phase) {
        // Phase 0 brings a screen in, 2 and 3 take it out, and 1 has no work; every handled phase
        // ends in setTransition.
        super.onTransition(phase);
        int mode;
        int ms;
        switch (phase) {
            case 0: {
                if (currentScreen instanceof MenuList) {
                    final MenuList menuList = (MenuList) currentScreen;
                    menuList.refresh();
                    for (int i = 0; i < menuList.items.size(); ++i) {
                        final MenuItem menuItem = (MenuItem) menuList.items.elementAt(i);
                        // Each item runs effect 18 with 75 and 250, and the transition lasts 325,
                        // their sum.
                        animate(menuItem, 18, 75, 250);
                    }
                    mode = 1;
                    ms = 325;
                    break;
                }
                if (!(currentScreen instanceof Scene) && !(currentScreen instanceof Panel)) {
                    // The game screen waits 800 ms with no effect; other screens have no delay.
                    if (currentScreen == gameScreen) {
                        mode = 1;
                        ms = 800;
                        break;
                    }
                    mode = 1;
                    ms = 0;
                    break;
                }
                // Text screens and panels run effect 24 over 500 ms.
                animate(currentScreen, 24, 0, 500);
                mode = 1;
                ms = 500;
                break;
            }
            case 1: {
                return;
            }
            case 2: {
                if (currentScreen instanceof MenuList) {
                    final MenuList menuList = (MenuList) currentScreen;
                    menuList.refresh();
                    for (int i = 0; i < menuList.items.size(); ++i) {
                        final MenuItem menuItem = (MenuItem) menuList.items.elementAt(i);
                        // Every item except the selected one runs effect 34.
                        if (menuList.selected != i) {
                            animate(menuItem, 34, 75, 250);
                        }
                    }
                    mode = 1;
                    ms = 325;
                    break;
                }
                mode = 1;
                ms = 0;
                break;
            }
            case 3: {
                if (currentScreen instanceof MenuList) {
                    final MenuList menuList = (MenuList) currentScreen;
                    menuList.refresh();
                    for (int i = 0; i < menuList.items.size(); ++i) {
                        final MenuItem menuItem = (MenuItem) menuList.items.elementAt(i);
                        // Unlike phase 2, every item runs effect 34, including the selected one.
                        animate(menuItem, 34, 75, 250);
                    }
                    mode = 1;
                    ms = 325;
                    break;
                }
                if (!(currentScreen instanceof Scene) && !(currentScreen instanceof Panel)) {
                    mode = 1;
                    ms = 0;
                    break;
                }
                // Text screens and panels leave with effect 40 over 500 ms.
                animate(currentScreen, 40, 0, 500);
                mode = 1;
                ms = 500;
                break;
            }
            default: {
                return;
            }
        }
        setTransition(mode, ms);
    }

    /**
     * While the splash background exists, only the timer runs. Once it is gone, state becomes 1
     * and the sound question is asked, with yes as action 17 and no as action 18.
     */
    private void showSoundPrompt() {
        if (super.backgroundImage != null) {
            bgTimer += Application.frameMillis;
            if (bgTimer > 1000) {
                bgTimer -= 1000;
            }
            return;
        }
        GameApp.state = 1;
        this.showPrompt("\u662f\u5426\u5f00\u542f\u97f3\u4e50?", 17, 18, true);
        // The title sprite runs effect 20 as the prompt appears.
        animate(titleImageSprite, 20, 250, 500);
    }

    /**
     * Always true, so drawBackground always advances bgScroll.
     */
    private static boolean shouldAnimateBg() {
        return true;
    }

    /**
     * Draws the two scrolling layers when they loaded, else the single background image, else the
     * gradient.
     */
    private void drawBackground(final Graphics graphics) {
        if (this.menuBgImages[0] != null) {
            if (shouldAnimateBg()) {
                // The scroll position advances with frame time.
                this.bgScroll += Application.frameDelta;
            }
            // Ping-pong scroll position in 16.16 fixed point
            int pos = this.bgScroll / 32;
            // Turns bgScroll into a ping-pong position in 16.16, from 0 to 65536. A positive value
            // keeps its low 16 bits and doubles them, giving 0..131070, and the check below folds
            // that back down. For example, bgScroll 1,280,000 gives 40000, doubled to 80000, folded to
            // 65536 - 14464 = 51072. A negative value keeps the low 16 bits of its magnitude and
            // is not doubled.
            if (pos < 0) {
                pos = -pos & 0xFFFF;
            } else {
                pos = (pos & 0xFFFF) * 2;
            }
            if (pos > 65536) {
                pos = 65536 - (pos - 65536);
            }
            for (int i = this.menuBgImages.length - 1; i >= 0; --i) {
                // The layer's spare width scaled by the 16.16 position. With an image 400 wide on
                // a 240 screen and pos = 51072, 51072 * 160 >> 16 = 124, so the layer is drawn at x
                // = -124. Layers wider than the screen therefore scroll, and the product stays
                // within int while width minus screen is under 32768.
                final int offset = pos * (this.menuBgImages[i].getWidth() - screenWidth);
                // Each layer has its own y from bgYOffsets, so menuBgImages and bgYOffsets must have
                // the same length.
                graphics.drawImage(this.menuBgImages[i], -((offset < 0) ? (-(-offset >> 16)) : (offset >> 16)), bgYOffsets[i], Graphics.TOP | Graphics.LEFT);
            }
        } else if (super.backgroundImage != null) {
            // The single background is drawn unscrolled at the top-left.
            graphics.drawImage(super.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // With no images at all, the gradient is drawn.
            drawGradientBg(graphics);
        }
    }

    public final void paintScreen(final Graphics graphics) {
        // State 1 is the menu: background, arrow on the selected item, volume bar in settings,
        // then layout and soft keys.
        if (GameApp.state == 1 && barImage != null) {
            this.drawBackground(graphics);
            if ((currentScreen != null && currentScreen instanceof MenuList) || currentScreen == aboutScreen || currentScreen == controlsScreen || currentScreen == howToPlayScreen || currentScreen == rulesScreen || currentScreen == creditsScreen) {
                if (currentScreen instanceof MenuList) {
                    this.paintList(graphics, (MenuList) currentScreen);
                }
                if (currentScreen == settingsMenu) {
                    paintVolumeBar(graphics, volumeItem);
                }
            }
            // The layout paints the title, the current menu and the soft-key bar over the
            // background.
            layoutManager.paint(graphics);
            this.paintButtons(graphics);
        } else if (GameApp.state == 0) {
            super.paintScreen(graphics);
            // Splash sprites are drawn from 2 down to 0 so sprite 0 ends on top, then sprite 3.
            if (splashSprites[0] != null) {
                for (int i = 0; i < 3; ++i) {
                    splashSprites[2 - i].paint(graphics);
                }
                splashSprites[3].paint(graphics);
            }
        } else if (GameApp.state == 2) {
            // State 2 hands painting to the current screen.
            currentScreen.paint(graphics);
        } else if (GameApp.state == 5) {
            // State 5 is painted by SceneManager.
            SceneManager.getInstance().paint(graphics);
        }
    }

    public static void paintVolumeBar(final Graphics graphics, final MenuItem menuItem) {
        final Bounds bounds = menuItem.bounds;
        // A pending clip from ImageAsset is replaced with an area twice the screen size before
        // drawing.
        if (ImageAsset.clipPending) {
            graphics.setClip(0, 0, screenWidth * 2, screenHeight * 2);
            ImageAsset.clipPending = false;
        }
        final int margin = scale(16);
        // A 4-pixel track under the volume row, inset by scale(16) on each side.
        graphics.setColor(4144959);
        graphics.fillRect(bounds.left + margin, bounds.top + bounds.height, bounds.width - margin * 2, 4);
        // The fill colour depends on soundEnabled.
        graphics.setColor(soundEnabled ? 11513775 : 7303023);
        final int volume = Sound.volume;
        int level;
        if (volume < 0) {
            level = 0;
        } else if (volume > 100) {
            level = 100;
        } else {
            level = volume;
        }
        // The fill sits one pixel inside the 4-pixel track. With a width of 200 and margin = 16 the
        // inner width is 166, and volume 60 gives 166 * 60 / 100 = 99 pixels. Volume is clamped to
        // 0..100 first, so the fill never passes the track.
        graphics.fillRect(bounds.left + margin + 1, bounds.top + bounds.height + 1, (bounds.width - margin * 2 - 2) * level / 100, 2);
    }

    private static void drawGradientBg(final Graphics graphics) {
        if (ImageAsset.clipPending) {
            graphics.setClip(0, 0, screenWidth * 2, screenHeight * 2);
            ImageAsset.clipPending = false;
        }
        // The gradient is drawn one 1-pixel row at a time.
        for (int i = 0; i < screenHeight; ++i) {
            // Row position as a 16.16 fraction of the screen height
            final int pos = (int) (((long) (i < 0 ? -(-i << 16) : i << 16) << 16)
                    / (screenHeight < 0 ? -(-screenHeight << 16) : screenHeight << 16));
            // pos is i * 65536 / screenHeight: row 80 of 320 gives 16384, which is 0.25, the point
            // where the colour is read from the gradient. The shifts are done in long so the
            // 32-bit numerator cannot overflow.
            final int color = Gradient.colorAt(pos, 666411, 438924);
            graphics.setColor(color);
            graphics.fillRect(0, i, screenWidth, 1);
        }
    }

    public final void paintList(final Graphics graphics, final MenuList list) {
        // Only the animated arrow is drawn; the list items are painted by the layout.
        paintAnimatedArrow(graphics, (MenuElement) list.items.elementAt(list.selected));
    }

    private static void paintAnimatedArrow(final Graphics graphics, final MenuElement menuElement) {
        frameTimer += Application.frameDelta;
        // The frame advances each time 21845, a third of 65536, of frameDelta has built up,
        // wrapping at frameCount.
        if (frameTimer > 21845) {
            frameTimer -= 21845;
            animFrame = (animFrame + 1) % chalkImage.frameCount;
        }
        // x puts the chalk left of the item with a gap of scale(5).
        final int x = menuElement.bounds.left - chalkImage.getWidth(0) - scale(5);
        // Centres the chalk vertically on the item: top 100, item height 20 and chalk height 30
        // give 100 - 5 = 95. x puts it left of the item with a gap of scale(5).
        final int y = menuElement.bounds.top - (chalkImage.getHeight(0) - menuElement.bounds.height) / 2;
        chalkImage.draw(graphics, animFrame, x, y);
    }

    /**
     * Picks the soft-key labels by screen and commandState, then draws the stick image in the
     * centre of the bar.
     */
    private void paintButtons(final Graphics graphics) {
        int stickFrame = -1;
        final short barTop = this.softKeyBar.bounds.top;
        // Lists use stick frame 2, and the settings list uses 0 while the volume row is selected.
        if (currentScreen != null && currentScreen instanceof MenuList) {
            final MenuList list = (MenuList) currentScreen;
            if (list == settingsMenu) {
                // The stick frame is chosen as 0 while the volume row is selected and 2 elsewhere.
                // The text screens below use 3 when text overflows their scene.
                stickFrame = ((list.getSelectedItem() == volumeItem) ? 0 : 2);
            } else {
                stickFrame = 2;
            }
        }
        // Text screens and the game screen use frame 3 when their text overflows and 2 otherwise.
        if (currentScreen != null && (currentScreen instanceof Scene || currentScreen == gameScreen)) {
            Scene screen;
            if (currentScreen == gameScreen) {
                screen = gameScreen.scene;
            } else {
                screen = (Scene) currentScreen;
            }
            if (screen.panel.textBounds.height > screen.bounds.height) {
                stickFrame = 3;
            } else {
                stickFrame = 2;
            }
        }
        if (currentScreen == promptScreen) {
            // A prompt with a second button gets two keys; otherwise a single OK.
            if (selectedButton != -1) {
                drawSoftKey(graphics, 0, "\u662f", barTop, this.softKeyHeight, 0, 0);
                drawSoftKey(graphics, 1, "\u5426", barTop, this.softKeyHeight, 0, 1);
            } else {
                drawSoftKey(graphics, 0, "\u786e\u5b9a", barTop, this.softKeyHeight, 0, 0);
            }
        } else if (currentScreen == gameScreen) {
            // commandState 4 on the game screen always draws the OK and back pair.
            if (super.commandState == 4) {
                drawSoftKey(graphics, 0, "\u786e\u5b9a", barTop, this.softKeyHeight, 0, 0);
                drawSoftKey(graphics, 1, "\u8fd4\u56de", barTop, this.softKeyHeight, 0, 2);
            } else {
                if ((super.commandState & 0x2) != 0x0) {
                    drawSoftKey(graphics, 0, "\u786e\u5b9a", barTop, this.softKeyHeight, 0, 0);
                }
                if ((super.commandState & 0x1) != 0x0) {
                    drawSoftKey(graphics, 1, "\u8fd4\u56de", barTop, this.softKeyHeight, 0, 2);
                }
                // The game screen always ends with a stick frame.
                if (stickFrame == -1) {
                    stickFrame = 2;
                }
            }
        } else if (currentScreen == confirmScreen) {
            // The confirm list labels its right key by confirmIsCancel.
            if (confirmIsCancel) {
                drawSoftKey(graphics, 0, "\u786e\u5b9a", barTop, this.softKeyHeight, 0, 0);
                drawSoftKey(graphics, 1, "\u53d6\u6d88", barTop, this.softKeyHeight, 0, 2);
            } else {
                drawSoftKey(graphics, 0, "\u786e\u5b9a", barTop, this.softKeyHeight, 0, 0);
                drawSoftKey(graphics, 1, "\u8fd4\u56de", barTop, this.softKeyHeight, 0, 2);
            }
        } else {
            // commandState 41 with pendingBack set starts play from here and clears the flag, so
            // it happens once.
            if (super.commandState == 41 && this.pendingBack) {
                GameApp.setState(2);
                updateSaveSlot();
                this.pendingBack = false;
            }
            if ((super.commandState & 0x1) != 0x0) {
                drawSoftKey(graphics, 1, "\u8fd4\u56de", barTop, this.softKeyHeight, 0, 2);
            }
            // The left key is drawn only with stick frame -1 or 2, so it is skipped with frames 0
            // and 3.
            if ((super.commandState & 0x2) != 0x0 && (stickFrame == -1 || stickFrame == 2)) {
                if (gameWon) {
                    drawSoftKey(graphics, 0, "\u786e\u5b9a", barTop, this.softKeyHeight, 0, 0);
                } else {
                    drawSoftKey(graphics, 0, "\u9009\u62e9", barTop, this.softKeyHeight, 0, 0);
                }
            }
        }
        if (stickFrame != -1 && stickImage != null) {
            // Centres the stick frame in the strip below the soft-key bar's top and clamps it to the
            // screen bottom. With top 280, screen 320 and a frame 20 high: 280 + (320 - 280 - 20)
            // / 2 = 290.
            int stickY = barTop + (screenHeight - barTop - stickImage.getHeight(stickFrame)) / 2;
            // The stick is moved up when it would pass the screen bottom.
            if (stickY >= screenHeight - stickImage.getHeight(stickFrame)) {
                stickY = screenHeight - stickImage.getHeight(stickFrame);
            }
            // The stick is centred horizontally.
            stickImage.draw(graphics, stickFrame, (screenWidth - stickImage.getWidth(stickFrame)) / 2, stickY);
        }
    }

    /**
     * Writes the three level limits as ints, then levelsLocked as a boolean, then Sound.volume as
     * an int; loadState reads them in the same order. Errors are printed, not thrown.
     */
    public static void saveState(final DataOutputStream dataOutputStream) {
        try {
            for (int i = 0; i < levelLimits.length; ++i) {
                dataOutputStream.writeInt(levelLimits[i]);
            }
            dataOutputStream.writeBoolean(levelsLocked);
            dataOutputStream.writeInt(Sound.volume);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the same layout as saveState, and a failure part way leaves the fields already read in
     * place. The toggle sprite frame is set from the current soundEnabled, and the stored volume
     * goes to Sound.setVolume.
     */
    public static void loadState(final DataInputStream dataInputStream) throws IOException {
        try {
            for (int i = 0; i < levelLimits.length; ++i) {
                levelLimits[i] = dataInputStream.readInt();
            }
            levelsLocked = dataInputStream.readBoolean();
            final int volume = dataInputStream.readInt();
            if (soundToggleSprite != null) {
                soundToggleSprite.frame = soundEnabled ? 0 : 1;
            }
            Sound.setVolume(0, volume);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
