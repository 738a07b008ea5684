/*
 * Steers toward each escort ship in stage 4 until enemy fire destroys it; after the second loss
 * the stage rules show the retry prompt.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EscortTest {
	@Test
	public void losingEveryShipShowsTheRetryPrompt() throws Exception {
		Game.playCheating(4);
		Actor ship = Game.find(25);
		Game.steerTo(ship.posX - GameScreen.cameraX);
		Game.waitFor("a ship lost to enemy fire", () -> Actor.stageCounter == 1, 60);
		Actor other = Game.find(25);
		Game.steerTo(other.posX - GameScreen.cameraX);
		Game.waitFor("the retry prompt", () -> GameScreen.state == 12, 60);
		assertEquals(2, Actor.stageCounter);
	}
}
