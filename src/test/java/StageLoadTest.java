import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageLoadTest {
	@Test
	public void everyStageLoadsAndScrolls() throws Exception {
		Game.toMission();
		for (int stage : new int[]{1, 2, 4, 5, 6, 7}) {
			Game.play(stage);
			assertNotNull("stage " + stage, GameScreen.playerActor);
			assertEquals(24, GameScreen.playerActor.health);
			int cameraY = GameScreen.cameraY;
			Game.frames(3);
			assertTrue("stage " + stage + " scrolls", GameScreen.cameraY < cameraY);
			Game.press(Game.LEFT_SOFT);
			Game.press(Game.DOWN);
			Game.press(Game.FIRE);
			Game.press(Game.FIRE);
			assertEquals(5, GameScreen.state);
			Game.press(Game.FIRE);
			Game.waitFor("hero selection", () -> GameScreen.state == 23, 5);
			Game.press(Game.FIRE);
			Game.waitFor("the mission screen", () -> GameScreen.state == 29, 5);
		}
	}
}
