/*
 * Picking 更多游戏, the second menu item, ends the MIDlet and logs a platform request for the portal
 * address.
 */
import org.junit.Test;

public class MoreGamesTest {
	@Test
	public void moreGamesAsksThePlatformForThePortalThenEnds() throws Exception {
		Game.toMenu();
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.waitFor("the end of the game", () -> GameDoMidlet.instance == null, 5);
		Game.waitFor("the platform request", () -> Game.log.toString().contains("http://portal.example/more"), 5);
	}
}
