/*
 * Cycles the three heroes, checking that sprite 9's palette follows the choice, and backs out to
 * the menu. Then it picks hero 2 and waits through the flash to the mission screen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
	private static int hero() throws Exception {
		int choice = (Integer) Game.screen("heroChoice");
		assertEquals("the sprite shows the hero's palette", choice, GameScreen.actorSprites[9].palette);
		return choice;
	}

	@Test
	public void heroSelectionCyclesAndConfirmsIntoTheMission() throws Exception {
		Game.toMenu();
		Game.press(Game.FIRE);
		Game.waitFor("hero selection", () -> GameScreen.state == 23 && GameScreen.actorSprites[9] != null, 5);
		assertEquals(0, hero());
		Game.press(Game.RIGHT);
		assertEquals(1, hero());
		// 6 also moves right, from 1 to 2, and the RIGHT that follows wraps 2 round to 0.
		Game.press('6');
		Game.press(Game.RIGHT);
		assertEquals("right wraps", 0, hero());
		Game.press(Game.LEFT);
		assertEquals("left wraps", 2, hero());
		Game.press(Game.RIGHT_SOFT);
		Game.waitFor("the menu", () -> GameScreen.state == 5, 5);

		Game.press(Game.FIRE);
		Game.waitFor("hero selection", () -> GameScreen.state == 23, 5);
		// The choice starts at 0 again on re-entry, so one press of left gives hero 2.
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.frames(3);
		assertEquals("the flash runs before the mission", 23, GameScreen.state);
		Game.waitFor("the mission screen", () -> GameScreen.state == 29, 5);
		assertEquals(2, Actor.heroType);
	}
}
