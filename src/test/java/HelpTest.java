/*
 * Opens 帮助 from the menu and follows its scrolling text through a full loop. Then it checks that
 * the digit code 228846465 toggles the cheat and that a wrong digit restarts the code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
	private static void type(String digits) {
		for (char digit : digits.toCharArray()) {
			Game.press(digit);
		}
	}

	@Test
	public void helpScrollsTakesTheCheatCodeAndReturns() throws Exception {
		Game.toMenu();
		// Two steps right from 开始游戏 land on 帮助.
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(16, GameScreen.state);
		int before = GameScreen.scrollOffset;
		Game.frames(3);
		assertTrue("the text rises", GameScreen.scrollOffset < before);
		Game.waitFor("the text to leave", () -> GameScreen.scrollOffset < 0, 40);
		Game.waitFor("the scroll to restart", () -> GameScreen.scrollOffset > 100, 40);

		// After 2288 the 5 breaks the code, and the 46465 that follows is no prefix of it, so the
		// code never completes.
		type("22885");
		type("46465");
		assertFalse("a wrong key restarts the code", GameScreen.cheatEnabled);
		type("228846465");
		assertTrue(GameScreen.cheatEnabled);
		type("228846465");
		assertFalse("the code toggles", GameScreen.cheatEnabled);

		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, GameScreen.state);
	}
}
