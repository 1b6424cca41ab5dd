package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mode 1 from the JAD: a link that asks first and quits once the request is made. */
public class OperatorLinkTest extends Emulated {

    @BeforeClass
    public static void startGame() throws Exception {
        // The digits are looked for in the order 0, 1, 2, 3, so "21" is mode 1. The locale's key
        // comes before -gn and the bare key; the URL falls back to GameUrl; a bad escape is null.
        startWithSound("Operator-Mode: 21", "Operator-Menu-" + Locale.currentLocale() + ": more", "Operator-Menu-gn: other",
                "Operator-Menu: plain", "Operator-Prompt-gn: \\u4e0b\\u8f7d?", "Operator-Prompt: plain",
                "GameUrl: http://example.test/games", "Operator-Message: \\uZZZZ");
    }

    @Test
    public void linkAsksThenRequestsTheUrlAndQuits() {
        assertEquals(1, MainMenuCanvas.gmgMode);
        assertNull(MainMenuCanvas.gmgMessage);
        assertEquals(Arrays.asList("\u5f00\u59cb", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u9009\u9879",
                "\u5e2e\u52a9", "\u5173\u4e8e", "MORE", "\u9000\u51fa"), labels(MainMenuCanvas.mainMenu));
        choose("MORE");
        assertEquals("\u4e0b\u8f7d?", text(GameCanvas.promptScreen));
        assertEquals(0, GameCanvas.selectedButton);
        canvas.keyPressed(LEFT_SOFT);
        until(() -> !loop.isAlive() && log.toString().contains("following URL: http://example.test/games"));
    }
}
