/*
 * Hosts the game's lifecycle: startApp builds one GameScreen and keeps it across restarts,
 * pauseApp forwards to its hideNotify, and exitGame ends the application and clears both static
 * references.
 */
import javax.microedition.midlet.MIDlet;

public class GameDoMidlet extends MIDlet {
	static GameScreen canvas;

	private static long instanceCount = 2306987691549659413L;
	static GameDoMidlet instance;

	public GameDoMidlet() {
		instanceCount += 1L;
		instance = this;
	}

	protected final void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	protected final void startApp() {
		if (canvas == null) {
			canvas = new GameScreen(this);
		}
	}

	protected final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public static final void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		canvas = null;
		instance = null;
	}
}
