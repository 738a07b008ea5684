/*
 * Fires until a unit drops an item, then waits for the field to clear. It then spawns each item
 * kind on the player to check its effect: health, a gem with points, charge and weapon level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest {
	/**
	 * Reads the private pool of Bullet and each slot's active flag reflectively, and returns true
	 * once any slot is active.
	 */
	private static boolean anyItem() throws Exception {
		for (Object item : (Object[]) Game.field(Bullet.class, "pool", null)) {
			if ((Boolean) Game.field(Bullet.class, "active", item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Spawning at the player's screen position, with the camera subtracted, lets the player take
	 * the item within the two frames waited.
	 */
	private static void take(int kind) {
		Actor player = GameScreen.playerActor;
		Bullet.spawn(kind, player.posX - GameScreen.cameraX, player.posY - GameScreen.cameraY);
		Game.frames(2);
	}

	@Test
	public void unitsDropItemsAndEachKindDoesItsJob() throws Exception {
		Game.playCheating(0);
		Game.press(Game.FIRE);
		Game.press('0');
		Game.waitFor("a dropped item", () -> {
			try {
				return anyItem();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 40);
		Game.press('0');
		Game.waitFor("the items to leave", () -> {
			try {
				return !anyItem() && !Bullet.fireLocked;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 30);

		Actor player = GameScreen.playerActor;
		// Health is set to 10 so that each gain shows as an exact number, for example 10 plus 4 is
		// 14.
		player.health = 10;
		take(1);
		assertEquals("health +4", 14, player.health);
		// The phase of slot 0 is read before the gem reuses that slot, and it must be 8 both then
		// and afterwards.
		Object slot = ((Object[]) Game.field(Bullet.class, "pool", null))[0];
		Object phase = Game.field(Bullet.class, "phase", slot);
		int gems = GameScreen.gems;
		int points = GameScreen.scoreTarget;
		take(2);
		assertEquals("a reused item starts its loop afresh", 8, phase);
		assertEquals(8, Game.field(Bullet.class, "phase", slot));
		assertEquals(gems + 1, GameScreen.gems);
		assertEquals(points + 100, GameScreen.scoreTarget);
		take(4);
		assertEquals("full charge", 60, Actor.chargeLevel);
		take(0);
		assertEquals("weapon up", 1, Game.field(Actor.class, "weaponLevel", player));
		// Waits until fireLocked clears as the taken item rises away, so that the next kind 0 item
		// counts as a weapon up again.
		Game.waitFor("the taken item to rise away", () -> !Bullet.fireLocked, 5);
		take(0);
		assertEquals("then a kind 0 item is a weapon up again", 2, Game.field(Actor.class, "weaponLevel", player));
		Game.frames(10);
		// With one kind 0 item already live at (10, 10), the one taken adds health instead: 14
		// plus 4 is 18, and the weapon level stays at 2.
		Bullet.spawn(0, 10, 10);
		take(0);
		assertEquals("a second kind 0 item is a health item", 18, player.health);
		assertEquals(2, Game.field(Actor.class, "weaponLevel", player));
	}
}
