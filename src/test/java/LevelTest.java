/*
 * Enters stage 0 without the cheat. It checks the scroll hold, the start health, diagonal moves at
 * hero 0's speed, and clamping to the screen edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {
	/**
	 * Screen position is the world position minus the camera.
	 */
	private static int screenX() {
		return GameScreen.playerActor.posX - GameScreen.cameraX;
	}

	private static int screenY() {
		return GameScreen.playerActor.posY - GameScreen.cameraY;
	}

	@Test
	public void firstStageShowsTheControlsThenScrollsAndThePlayerMoves() throws Exception {
		Game.toMission();
		Game.play(0);
		int cameraY = GameScreen.cameraY;
		Game.frames(3);
		assertEquals("the controls text holds the scroll", cameraY, GameScreen.cameraY);
		Game.press(Game.FIRE);
		Game.frames(3);
		assertTrue("the view scrolls up the path", GameScreen.cameraY < cameraY);
		assertEquals("12 pips", 24, GameScreen.playerActor.health);
		assertTrue(GameScreen.hudSprite != null && GameScreen.digitSprite != null);

		int x = screenX();
		int y = screenY();
		// 9 moves down-right, so x and y change by the same multiple of 4.
		Game.hold('9', 3);
		int dx = screenX() - x;
		assertTrue("hero 0 moves 4 a frame", dx > 0 && dx % 4 == 0);
		assertEquals("diagonally", dx, screenY() - y);
		Game.hold(Game.UP, 3);
		assertTrue(screenY() < y + dx);
		// Forty frames reach the left edge, where posX plus bounds[0] sits at screen x 0. The
		// bottom bound, through bounds[3], likewise stops at screen y 160.
		Game.hold('4', 40);
		assertEquals("kept on screen", -GameScreen.playerActor.bounds[0], screenX());
		Game.hold(Game.DOWN, 45);
		assertEquals(160 - GameScreen.playerActor.bounds[3], screenY());
	}
}
