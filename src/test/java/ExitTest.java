/*
 * Checks the exit path. Its confirm screen (state 37) goes back to the menu on the right soft key,
 * and 5 confirms it into the closing screen. The left soft key there ends the MIDlet and logs a
 * platform request for the portal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitConfirmsShowsTheClosingScreenAndEnds() throws Exception {
		Game.toMenu();
		// From the first menu item, left wraps round to 退出游戏.
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals(37, GameScreen.state);
		Game.press(Game.RIGHT_SOFT);
		assertEquals("right soft returns to the menu", 5, GameScreen.state);
		Game.press(Game.FIRE);
		assertEquals(37, GameScreen.state);
		Game.press('5');
		assertEquals("the closing screen", 13, GameScreen.state);
		assertNotNull(GameDoMidlet.instance);
		Game.press(Game.LEFT_SOFT);
		Game.waitFor("the end of the game", () -> GameDoMidlet.instance == null, 5);
		Game.waitFor("the platform request", () -> Game.log.toString().contains("http://portal.example/more"), 5);
	}
}
