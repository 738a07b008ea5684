/*
 * Backs out of the mission screen to hero selection and returns. Then it sets stage 7 and
 * confirms, expecting loading (state 8) and then the stage.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MissionTest {
	@Test
	public void missionScreensConfirmIntoLoadingAndReturnToHeroSelection() throws Exception {
		Game.toMission();
		Game.press(Game.RIGHT_SOFT);
		assertEquals(23, GameScreen.state);
		Game.press(Game.FIRE);
		Game.waitFor("the mission screen", () -> GameScreen.state == 29, 5);
		GameScreen.stageNumber = 7;
		Game.frames(2);
		Game.press(Game.FIRE);
		assertEquals("the last stages' mission screens draw and take keys", 8, GameScreen.state);
		Game.waitFor("the stage", () -> GameScreen.state == 9, 15);
	}
}
