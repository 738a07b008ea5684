/*
 * From launch, expects the logo, then the intro (state 2) after about 1.5 s, then the
 * press-any-key prompt (state 28). The prompt waits until a key such as 7 opens the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void logoIntroAndBlinkingPromptLeadToTheMenu() throws Exception {
		Game.start();
		assertTrue("the logo shows first", GameScreen.state <= 1);
		long started = System.currentTimeMillis();
		Game.waitFor("the intro", () -> GameScreen.state == 2, 5);
		assertTrue("the logo stays 1.5 s", System.currentTimeMillis() - started >= 1300);
		Game.waitFor("press any key", () -> GameScreen.state == 28, 10);
		assertTrue(GameScreen.splashSprite != null && GameScreen.digitSprite != null);
		Game.frames(8);
		assertEquals("nothing moves on without a key", 28, GameScreen.state);
		Game.press('7');
		Game.waitFor("the main menu", () -> GameScreen.state == 5, 5);
	}
}
