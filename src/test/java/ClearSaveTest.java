/*
 * Picking a new game while a save exists asks for confirmation (state 36); the right soft key
 * cancels and the left confirms and clears the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ClearSaveTest {
	@Test
	public void newGameOverASaveAsksFirst() throws Exception {
		Game.start();
		Game.seedSave(5, 1);
		Game.toMenuFromPrompt();
		Game.press(Game.FIRE);
		assertEquals("确认清除存档?", 36, GameScreen.state);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, GameScreen.state);
		Game.press(Game.FIRE);
		Game.press(Game.LEFT_SOFT);
		// State 23 is hero selection.
		Game.waitFor("a new game", () -> GameScreen.state == 23, 5);
		assertFalse(GameScreen.hasSave);
		assertEquals(0, GameScreen.stageNumber);
	}
}
