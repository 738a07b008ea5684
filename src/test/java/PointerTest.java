/*
 * Taps points near the bottom of the screen in the help view and on the menu. The bottom right
 * corner should act as the right soft key and the bottom left corner as the left soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PointerTest {
	private static void tap(int x, int y) {
		GameDoMidlet.canvas.pointerPressed(x, y);
		GameDoMidlet.canvas.pointerReleased(x, y);
		Game.frames(2);
	}

	@Test
	public void bottomCornersActAsTheSoftKeys() throws Exception {
		Game.toMenu();
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(16, GameScreen.state);
		tap(64, 150);
		tap(10, 150);
		assertEquals("the middle and the left corner do not go back", 16, GameScreen.state);
		tap(128, 160);
		assertEquals("the right corner goes back, edges included", 5, GameScreen.state);
		tap(97, 150);
		assertEquals(5, GameScreen.state);
		// The menu index is still on 帮助, so the left corner reopens help.
		tap(0, 130);
		assertEquals("the left corner confirms the item shown", 16, GameScreen.state);
	}
}
