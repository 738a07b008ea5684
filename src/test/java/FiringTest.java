/*
 * Checks that 0 toggles the hero's fire, that kills feed the score target at fixed points per unit
 * size, and that the HUD score counts up to that target.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FiringTest {
	/**
	 * Counts live hero shots by reading the private type array and count of Effects reflectively,
	 * looking only at the first count slots.
	 */
	private static int heroShots() throws Exception {
		int[] type = (int[]) Game.field(Effects.class, "type", null);
		int count = (Integer) Game.field(Effects.class, "count", null);
		int shots = 0;
		for (int i = 0; i < count; i++) {
			shots += type[i] == Effects.HERO_SHOT ? 1 : 0;
		}
		return shots;
	}

	@Test
	public void shotsDestroyUnitsForPointsByTheirSize() throws Exception {
		Game.playCheating(0);
		Game.press(Game.FIRE);
		Game.frames(3);
		assertEquals("no shots until 0 is pressed", 0, heroShots());
		Game.press('0');
		Game.frames(3);
		assertTrue(heroShots() > 0);
		Game.waitFor("a unit shot down", () -> GameScreen.smallKills + GameScreen.mediumKills > 0, 40);
		// Each small kill is worth 200, each medium 400, each large 700 and each gem 100. For
		// example, two small kills and one medium give 800.
		assertEquals(GameScreen.smallKills * 200 + GameScreen.mediumKills * 400 + GameScreen.largeKills * 700
				+ GameScreen.gems * 100, GameScreen.scoreTarget);
		Game.waitFor("the HUD score", () -> {
			try {
				return (Integer) Game.screen("displayScore") == GameScreen.scoreTarget;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 5);
		Game.press('0');
		Game.frames(20);
		assertEquals("0 turns firing off", 0, heroShots());
	}
}
