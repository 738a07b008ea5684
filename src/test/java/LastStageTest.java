/*
 * Plays stage 7 with the cheat and firing on until the boss bar shows, then blasts the boss. It
 * expects the report, then the cleared screen (state 35), then a return to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LastStageTest {
	@Test
	public void theLastBossEndsTheGameWithTheClearedScreen() throws Exception {
		Game.playCheating(7);
		Game.press('0');
		Game.waitFor("the boss fight", () -> Actor.bossBarVisible, 90);
		Actor boss = null;
		// The last class 30 actor in the table is taken as the boss.
		for (Actor actor : GameScreen.actors) {
			boss = actor != null && actor.classId == 30 ? actor : boss;
		}
		while (Actor.bossBarVisible) {
			assertEquals("the boss bar follows the boss", boss.health, Actor.bossHealth);
			Game.hold('5', 16);
		}
		assertTrue(boss.removed);
		Game.waitFor("the report", () -> GameScreen.state == 15, 15);
		assertTrue("the boss counts as large", GameScreen.largeKills >= 1);
		Game.press(Game.LEFT_SOFT);
		assertEquals("通关，请重新开始!", 35, GameScreen.state);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, GameScreen.state);
	}
}
