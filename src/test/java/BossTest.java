/*
 * Plays the first boss stage with the cheat on and follows the entrance: the warning is raised,
 * the alarm is shown, the boss moves in along its path, then the boss bar appears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
	@Test
	public void theWarningShowsTheAlarmWhileTheBossEntersThenTheFightStarts() throws Exception {
		Game.playCheating(1);
		Game.press('0');
		Game.waitFor("the warning", Actor::isWarning, 90);
		Actor alarm = Game.find(7);
		Actor boss = Game.find(17);
		assertNotNull("the alarm", alarm);
		int bossY = boss.posY;
		Game.frames(3);
		assertTrue("the boss enters", boss.posY > bossY);
		Game.waitFor("the fight", () -> Actor.bossBarVisible, 10);
		assertFalse(Actor.isWarning());
		Game.frames(2);
		// The alarm's update sets removed once bossAlert is false.
		assertTrue("the alarm goes", alarm.removed);
		// updateBoss copies the boss's health into bossHealth as the fight starts.
		assertEquals(boss.health, Actor.bossHealth);
		bossY = boss.posY;
		Game.frames(3);
		assertEquals("the boss holds its place", bossY, boss.posY);
	}
}
