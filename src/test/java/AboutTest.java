/*
 * Opens the credits (state 24) from the menu, checks that the scroll offset falls as frames pass,
 * and that the right soft key returns to the menu (state 5).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {
	@Test
	public void creditsScrollAndRightSoftReturns() throws Exception {
		Game.toMenu();
		Game.press(Game.LEFT);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals(24, GameScreen.state);
		int before = GameScreen.scrollOffset;
		Game.frames(3);
		assertTrue("the credits rise", GameScreen.scrollOffset < before);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, GameScreen.state);
		assertEquals("the scroll starts over next time", 130, GameScreen.scrollOffset);
	}
}
