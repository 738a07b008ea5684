/*
 * Flies stage 0 to the end of the path, then checks that the scroll stops and the player flies
 * off. The report's left soft key must then save and open the next stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageEndTest {
	@Test
	public void pathEndFliesOffReportsAndSavesTheNextStage() throws Exception {
		Game.playCheating(0);
		Game.press(Game.FIRE);
		Game.press('0');
		Game.waitFor("the end of the path", () -> Actor.stageEnded, 90);
		assertEquals(0, Actor.scrollStepY);
		int y = GameScreen.playerActor.posY;
		Game.frames(2);
		assertTrue("the player flies off", GameScreen.playerActor.posY < y);
		Game.waitFor("the report", () -> GameScreen.state == 15, 10);
		assertTrue("units were shot down", GameScreen.smallKills + GameScreen.mediumKills > 0);
		Game.press(Game.LEFT_SOFT);
		assertEquals(29, GameScreen.state);
		assertEquals(1, GameScreen.stageNumber);
		// Record bytes 1 and 4 hold the save flag and the stage, as Game.seedSave writes them.
		byte[] saved = Game.savedRecord();
		assertEquals("saved", 1, saved[1]);
		assertEquals("at the next stage", 1, saved[4]);
	}
}
