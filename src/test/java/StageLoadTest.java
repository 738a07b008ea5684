/*
 * Loads and briefly plays stages 1, 2 and 4 to 7, quitting each through the pause menu back to the
 * mission screen. It then runs the private buildActorIndex on a scene built by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
			// Pauses, moves down to 返回主菜单, opens its confirm screen and accepts it with FIRE.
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

		// A scene's moving class 9 record, which loadScene counts in the effect region, gets a slot there.
		Actor[] scene = new Actor[4];
		// The classes are 0, 3, 9 and 9, and every next is -1. Only the third actor is static, so
		// the fourth is the moving class 9 record.
		int[] classes = {0, 3, 9, 9};
		for (int i = 0; i < scene.length; i++) {
			scene[i] = new Actor();
			scene[i].classId = classes[i];
			scene[i].next = -1;
		}
		scene[2].isStatic = true;
		Actor.startIndex = 0;
		GameScreen.actors = scene;
		GameScreen.actorOrder = new int[4];
		String[] names = {"actorTotal", "nodeCount", "staticCount", "spawnCount", "effectCount"};
		// Four actors in all: three static and one effect, with none in the node or spawn regions.
		int[] counts = {4, 0, 3, 0, 1};
		for (int i = 0; i < names.length; i++) {
			Field field = GameScreen.class.getDeclaredField(names[i]);
			field.setAccessible(true);
			field.setInt(null, counts[i]);
		}
		Method buildActorIndex = GameScreen.class.getDeclaredMethod("buildActorIndex");
		buildActorIndex.setAccessible(true);
		buildActorIndex.invoke(GameDoMidlet.canvas);
		// Both class 9 actors must keep their own slots after the index is rebuilt.
		assertSame(scene[2], GameScreen.actors[2]);
		assertSame(scene[3], GameScreen.actors[3]);
	}
}
