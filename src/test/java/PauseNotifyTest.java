/*
 * After pauseApp at the menu, the first key only resumes the canvas and leaves menuIndex at 0. The
 * next right moves menuIndex to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseNotifyTest {
	@Test
	public void hiddenGameWaitsForAKeyBeforeTheMenuReactsAgain() throws Exception {
		Game.toMenu();
		GameDoMidlet.instance.pauseApp();
		Game.frames(3);
		assertTrue(GameDoMidlet.canvas.paused);
		Game.press(Game.RIGHT);
		assertFalse("any key resumes", GameDoMidlet.canvas.paused);
		assertEquals("the resuming key is not passed on", 0, Game.screen("menuIndex"));
		Game.press(Game.RIGHT);
		assertEquals(1, Game.screen("menuIndex"));
	}
}
