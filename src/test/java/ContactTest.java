/*
 * Picks the hero to the left and plays stage 0 with the cheat on, checking that touching a mid
 * plane damages it.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContactTest {
	@Test
	public void theBrawlerDamagesWhatItTouches() throws Exception {
		Game.toMenu();
		Game.cheat();
		Game.press(Game.FIRE);
		Game.waitFor("hero selection", () -> GameScreen.state == 23, 5);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.waitFor("the mission screen", () -> GameScreen.state == 29, 10);
		Game.play(0);
		Game.press(Game.FIRE);
		Game.steerTo(30);
		Game.waitFor("the mid planes", () -> Game.find(16) != null && Game.find(16).seen, 30);
		Actor plane = Game.find(16);
		// A touch hurts the plane only with heroType 2, which calls hit(2) on the unit.
		Game.waitFor("the touch", () -> plane.removed || plane.health < ActorData.maxHealth[16], 20);
		assertTrue("no shot was fired", GameScreen.smallKills == 0);
	}
}
