/*
 * Without a save, checks that the menu cycles its five items to the right and wraps both ways,
 * with 4 and 6 acting as left and right.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MenuTest {
	/**
	 * menuIndex is a position in noSaveMenuIds, and the value there indexes menuItems.
	 */
	private static String item() throws Exception {
		return GameScreen.menuItems[GameScreen.noSaveMenuIds[(Integer) Game.screen("menuIndex")]];
	}

	@Test
	public void withoutASaveTheMenuCyclesFiveItemsBothWays() throws Exception {
		Game.toMenu();
		assertFalse(GameScreen.hasSave);
		assertEquals("开始游戏", item());
		String[] expected = {"更多游戏", "帮助", "关于", "退出游戏", "开始游戏"};
		for (String label : expected) {
			Game.press(Game.RIGHT);
			assertEquals(label, item());
		}
		Game.press('4');
		assertEquals("退出游戏", item());
		Game.press('6');
		assertEquals("开始游戏", item());
	}
}
