/*
 * Checks two triggered spawns. In stage 0 a chain of four class 15 links appears. In stage 7 a
 * class 13 tank appears, and its class 14 turret rides it and dies with it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TriggerTest {
	@Test
	public void triggersSpawnAChainFormationAndATankWithItsTurret() throws Exception {
		Game.playCheating(0);
		int cameraY = GameScreen.cameraY;
		Game.press(Game.FIRE);
		Game.waitFor("the chain", () -> Game.find(15) != null && Game.find(15).seen, 10);
		List<Actor> chain = new ArrayList<>();
		for (Actor actor : GameScreen.actors) {
			if (actor != null && actor.classId == 15 && actor.chained) {
				chain.add(actor);
			}
		}
		assertEquals("four links", 4, chain.size());
		// The head link's x is the camera x plus 20. Each later link i keeps that x and sits 16
		// times i above the head, checked three times, three frames apart.
		assertEquals("placed from the view", GameScreen.cameraX + 20, chain.get(0).posX);
		for (int frame = 0; frame < 3; frame++) {
			for (int i = 1; i < chain.size(); i++) {
				assertEquals(chain.get(0).posX, chain.get(i).posX);
				assertEquals(chain.get(0).posY - 16 * i, chain.get(i).posY);
			}
			Game.frames(3);
		}
		assertTrue(cameraY > GameScreen.cameraY);

		// Pauses, chooses 返回主菜单, confirms, then goes through hero selection to stage 7.
		Game.press(Game.LEFT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.toMissionFromMenu();
		Game.play(7);
		Game.waitFor("the tank", () -> Game.find(13) != null && Game.find(13).seen, 40);
		Actor tank = Game.find(13);
		Actor turret = Game.find(14);
		assertTrue(turret.linked == tank);
		Game.steerTo(30);
		Game.press('0');
		for (int frame = 0; frame < 3; frame++) {
			assertEquals("the turret rides the tank", tank.posX + 12, turret.posX);
			assertEquals(tank.posY, turret.posY);
			Game.frames(1);
		}
		Game.waitFor("the tank shot down", () -> tank.removed, 20);
		Game.frames(2);
		assertTrue("the turret dies with it", turret.removed);
	}
}
