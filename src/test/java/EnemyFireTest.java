/*
 * Waits in stage 1 for an enemy hit, which costs 2 health and starts blinking; no further damage
 * lands until invincibleTicks runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyFireTest {
	@Test
	public void aHitCostsOnePipThenThePlayerBlinksUnhurt() throws Exception {
		Game.toMission();
		Game.play(1);
		Game.waitFor("a hit", () -> GameScreen.playerActor.health < 24, 40);
		assertEquals(22, GameScreen.playerActor.health);
		assertTrue(Actor.invincibleTicks > 0 && Actor.flashActive);
		while (Actor.invincibleTicks > 0) {
			assertEquals("no damage while blinking", 22, GameScreen.playerActor.health);
			// Each frame updatePlayer lowers invincibleTicks by one.
			Game.frames(0);
		}
		assertTrue(!Actor.flashActive);
	}
}
