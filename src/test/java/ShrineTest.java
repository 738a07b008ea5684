/*
 * In the stage 6 fight, a full-charge blast must leave the class 32 shrine's health unchanged
 * while it is hidden, and lower it once it is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShrineTest {
	/**
	 * Holds 5 until the charge reaches 60, waits for the wanted hidden state and three more
	 * frames, then releases 5 to fire the blast.
	 */
	private static void blastWhen(Actor shrine, boolean hidden) {
		GameDoMidlet.canvas.keyPressed('5');
		Game.waitFor("a full charge", () -> Actor.chargeLevel == 60, 5);
		Game.waitFor("the shrine " + (hidden ? "hidden" : "shown"), () -> shrine.hidden == hidden, 8);
		Game.frames(3);
		GameDoMidlet.canvas.keyReleased('5');
		Game.frames(2);
	}

	@Test
	public void theShrineCanOnlyBeHitWhileShown() throws Exception {
		Game.playCheating(6);
		Game.waitFor("the fight", () -> Actor.bossBarVisible, 90);
		Actor shrine = Game.find(32);
		int health = shrine.health;
		blastWhen(shrine, true);
		assertEquals("hidden, it is missed", health, shrine.health);
		blastWhen(shrine, false);
		assertTrue("shown, it is hit", shrine.health < health);
	}
}
