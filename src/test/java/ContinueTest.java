/*
 * Seeds a save at stage 4 with hero 2, then the menu entry on the right continues it through the
 * mission screen (state 29) into that stage with that hero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void anEarlierSaveListsContinueAndResumesStageAndHero() throws Exception {
		Game.start();
		Game.seedSave(4, 2);
		Game.toMenuFromPrompt();
		assertTrue(GameScreen.hasSave);
		Game.press(Game.RIGHT);
		assertEquals("继续游戏", GameScreen.menuItems[GameScreen.mainMenuIds[(Integer) Game.screen("menuIndex")]]);
		Game.press(Game.FIRE);
		assertEquals(29, GameScreen.state);
		Game.press(Game.FIRE);
		Game.waitFor("the saved stage", () -> GameScreen.state == 9 && GameScreen.introFrame >= 12, 20);
		assertEquals(4, GameScreen.stageNumber);
		assertEquals("the saved hero", 2, Actor.heroType);
		// The hero sprite's palette follows the saved hero type.
		assertEquals(2, GameScreen.actorSprites[9].palette);
	}
}
