/*
 * Opens the pause menu (state 11) in stage 1 and reaches 帮助 by wrapping up and 返回游戏 by wrapping
 * down. It then quits through the confirm screen (state 33) to the menu, which drops the actors.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
	@Test
	public void pauseMenuResumesShowsHelpAndReturnsToTheMenu() throws Exception {
		Game.toMission();
		Game.play(1);
		Game.press(Game.LEFT_SOFT);
		assertEquals(11, GameScreen.state);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals("up wraps to 帮助", 32, GameScreen.state);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(11, GameScreen.state);
		Game.press('8');
		Game.press(Game.FIRE);
		assertEquals("down wraps to 返回游戏", 9, GameScreen.state);
		int cameraY = GameScreen.cameraY;
		Game.frames(2);
		assertEquals("play goes on", true, GameScreen.cameraY < cameraY);

		Game.press(Game.LEFT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals("返回主菜单？", 33, GameScreen.state);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(11, GameScreen.state);
		// The cursor stays on the quit item, so FIRE reopens the confirm screen and 5 accepts it.
		Game.press(Game.FIRE);
		Game.press('5');
		assertEquals(5, GameScreen.state);
		assertEquals("the level is dropped", null, GameScreen.actors);
	}
}
