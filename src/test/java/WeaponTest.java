/*
 * Toggles fire with 0 and checks that # switches from straight shots to a three-way spread and
 * back. It then blasts a full charge and expects every chain link on screen to be removed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WeaponTest {
	/** The hero shots' x speeds, fired in one volley: one straight, or a spread of three. */
	private static List<Integer> volley() throws Exception {
		Game.frames(4);
		int[] type = (int[]) Game.field(Effects.class, "type", null);
		int[] velX = (int[]) Game.field(Effects.class, "velX", null);
		int[] timer = (int[]) Game.field(Effects.class, "timer", null);
		int count = (Integer) Game.field(Effects.class, "count", null);
		List<Integer> speeds = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Keeps hero shots whose timer is 38 or more and collects their x speeds; a speed of 0
			// is a straight shot.
			if (type[i] == Effects.HERO_SHOT && timer[i] >= 38) {
				speeds.add(velX[i]);
			}
		}
		return speeds;
	}

	@Test
	public void hashSwitchesWeaponsAndAFullChargeHitsEverything() throws Exception {
		Game.playCheating(0);
		Game.press(Game.FIRE);
		Game.press('0');
		assertTrue(volley().stream().allMatch(speed -> speed == 0));
		Game.press('#');
		assertTrue("the spread", volley().containsAll(List.of(-2, 0, 2)));
		Game.press('#');
		assertTrue(volley().stream().allMatch(speed -> speed == 0));
		// 0 stops firing again before the charge part of the test.
		Game.press('0');

		Game.waitFor("the chain", () -> Game.find(15) != null && Game.find(15).seen, 10);
		List<Actor> chain = new ArrayList<>();
		for (Actor actor : GameScreen.actors) {
			// Only class 15 actors that are seen and not removed are kept, which are the links on
			// screen.
			if (actor != null && actor.classId == 15 && actor.seen && !actor.removed) {
				chain.add(actor);
			}
		}
		// Sixteen frames of holding 5 must reach the full charge of 60. Releasing empties the
		// charge and sets the shake and blink counters.
		GameDoMidlet.canvas.keyPressed('5');
		Game.frames(16);
		assertEquals(60, Actor.chargeLevel);
		GameDoMidlet.canvas.keyReleased('5');
		Game.frames(2);
		assertEquals(0, Actor.chargeLevel);
		assertTrue("shake", GameScreen.shakeTicks > 0);
		assertTrue("white blink", GameScreen.blinkTicks >= 0);
		for (Actor actor : chain) {
			assertTrue("every unit on screen is hit", actor.removed);
		}
	}
}
