/*
 * Dies twice in stage 1: the left soft key retries the stage at full health, and the right soft
 * key returns to hero selection with the actors dropped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {
	private static void dieByEnemyFire() {
		// A hit always costs 2, so one hit kills.
		GameScreen.playerActor.health = 2;
		Game.waitFor("a hit", () -> GameScreen.playerActor.health <= 0, 40);
		Game.frames(5);
		assertTrue("the explosion plays before the prompt", GameScreen.state == 9 || GameScreen.state == 18);
		// updatePlayer sets state 12 when the death timer reaches 15.
		Game.waitFor("the retry prompt", () -> GameScreen.state == 12, 3);
	}

	@Test
	public void deathAsksToRetryTheStageOrGoesBackToHeroSelection() throws Exception {
		Game.toMission();
		Game.play(1);
		dieByEnemyFire();
		Game.press(Game.LEFT_SOFT);
		Game.waitFor("the stage again", () -> GameScreen.state == 9 && GameScreen.introFrame >= 12, 20);
		assertEquals(1, GameScreen.stageNumber);
		assertEquals(24, GameScreen.playerActor.health);
		dieByEnemyFire();
		Game.press(Game.RIGHT_SOFT);
		assertEquals(23, GameScreen.state);
		assertTrue(GameScreen.actors == null);
	}
}
