/*
 * With the cheat on, a mid plane that flies through the player must leave its health at 24 and
 * start no blinking.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest {
	@Test
	public void withTheCheatOnThePlayerTakesNoDamage() throws Exception {
		Game.playCheating(0);
		Game.press(Game.FIRE);
		Game.steerTo(30);
		Game.waitFor("a mid plane", () -> Game.find(16) != null && Game.find(16).seen, 30);
		Actor plane = Game.find(16);
		Game.waitFor("the plane to fly through the player",
				() -> plane.removed || plane.posY > GameScreen.playerActor.posY + 20, 20);
		assertEquals(24, GameScreen.playerActor.health);
		// hit returns before invincibleTicks is set.
		assertEquals(0, Actor.invincibleTicks);
	}
}
