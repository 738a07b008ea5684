/*
 * Plays stage 2, which the game runs as stage 3, and watches the hero's y until it falls to 700.
 * The y must jump back to 900 exactly once, and only state 9 or 18 may appear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RepeatTest {
	@Test
	public void aRepeatNodeFliesItsStretchAgainWithoutMovingTheMap() throws Exception {
		Game.playCheating(2);
		assertEquals("stage 2 is played as 3", 3, GameScreen.stageNumber);
		int lastY = GameScreen.heroActor.posY;
		int jumps = 0;
		while (GameScreen.heroActor.posY > 700) {
			int y = GameScreen.heroActor.posY;
			if (y > lastY) {
				jumps++;
				assertEquals("back to the repeat node", 900, y);
			}
			lastY = y;
			Game.frames(0);
			assertTrue(GameScreen.state == 9 || GameScreen.state == 18);
		}
		assertEquals("the stretch is flown once more", 1, jumps);
	}
}
