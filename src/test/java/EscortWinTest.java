/*
 * Plays stage 4 with the cheat and firing on, holding 5 in 16-frame bursts until the stage ends.
 * State 12 must never appear, and the report must keep stage 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EscortWinTest {
	@Test
	public void aShipLeftAtTheEndOfThePathWinsTheStage() throws Exception {
		Game.playCheating(4);
		Game.press('0');
		while (!Actor.stageEnded) {
			assertTrue("the ships live", GameScreen.state != 12);
			Game.hold('5', 16);
		}
		assertTrue(Actor.stageCounter < 2);
		Game.waitFor("the report", () -> GameScreen.state == 15, 10);
		assertEquals(4, GameScreen.stageNumber);
	}
}
