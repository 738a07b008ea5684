import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Runs the real MIDlet in the emulator's headless host inside the test JVM, so the game's statics
 * are the test's, and presses its keys the way the host delivers them.
 */
final class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** What the host was asked to log, platform requests among them. */
	static final Vector<String> log = new Vector<>();

	private Game() {
	}

	/** Starts the MIDlet; its exit ends the MIDlet but not the test JVM. */
	static void start() throws Exception {
		Logger.addAppender(event -> log.add(String.valueOf(event.getMessage())));
		Headless.main(new String[]{"--appclassloader", "system", "GameDoMidlet"});
		waitFor("the canvas", () -> GameDoMidlet.canvas != null, 10);
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
		exit.setAccessible(true);
		exit.setBoolean(instance.get(null), false);
	}

	/** Starts the MIDlet and passes the logo, the intro and 按任意键继续 to the main menu. */
	static void toMenu() throws Exception {
		start();
		toMenuFromPrompt();
	}

	static void toMenuFromPrompt() {
		waitFor("press any key", () -> GameScreen.state == 28, 15);
		press(FIRE);
		waitFor("the main menu", () -> GameScreen.state == 5, 5);
	}

	/** From the menu through hero selection (hero 0) to the mission screen. */
	static void toMission() throws Exception {
		toMenu();
		toMissionFromMenu();
	}

	static void toMissionFromMenu() {
		press(FIRE);
		waitFor("hero selection", () -> GameScreen.state == 23, 5);
		press(FIRE);
		waitFor("the mission screen", () -> GameScreen.state == 29, 10);
	}

	/** From the mission screen into the stage, past its opening wipe. */
	static void play(int stage) {
		GameScreen.stageNumber = stage;
		press(FIRE);
		waitFor("stage " + stage, () -> GameScreen.state == 9 && GameScreen.introFrame >= 12, 20);
	}

	/** With the cheat on, from a new start into that stage. */
	static void playCheating(int stage) throws Exception {
		toMenu();
		cheat();
		toMissionFromMenu();
		play(stage);
	}

	/** A record as a game saved on an earlier run leaves it: the save flag, stage and hero. */
	static void seedSave(int stage, int hero) throws Exception {
		byte[] record = new byte[17];
		record[1] = 1;
		record[4] = (byte) stage;
		record[14] = (byte) hero;
		RecordStore store = RecordStore.openRecordStore("Crazy_Boy", true);
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
	}

	static byte[] savedRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("Crazy_Boy", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	/** Turns the cheat on with the help screen's digits, from the menu's first item. */
	static void cheat() {
		press(LEFT);
		press(LEFT);
		press(LEFT);
		press(FIRE);
		for (char digit : "228846465".toCharArray()) {
			press(digit);
		}
		press(RIGHT_SOFT);
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		assertTrue(GameScreen.cheatEnabled);
	}

	/** A private field of the game screen. */
	static Object screen(String name) throws Exception {
		return field(GameScreen.class, name, GameDoMidlet.canvas);
	}

	static Object field(Class<?> owner, String name, Object target) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** The first live actor of that class, or null. */
	static Actor find(int classId) {
		Actor[] actors = GameScreen.actors;
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] != null && actors[i].classId == classId && !actors[i].removed) {
				return actors[i];
			}
		}
		return null;
	}

	/** Holds the direction keys until the player's screen x is at most or at least x. */
	static void steerTo(int x) {
		while (GameScreen.playerActor.posX - GameScreen.cameraX > x + 2) {
			hold(LEFT, 1);
		}
		while (GameScreen.playerActor.posX - GameScreen.cameraX < x - 2) {
			hold(RIGHT, 1);
		}
	}

	static void press(int key) {
		GameDoMidlet.canvas.keyPressed(key);
		GameDoMidlet.canvas.keyReleased(key);
		frames(2);
	}

	static void hold(int key, int frameCount) {
		GameDoMidlet.canvas.keyPressed(key);
		frames(frameCount);
		GameDoMidlet.canvas.keyReleased(key);
		frames(1);
	}

	/** Waits about that many frames of the game's 100 ms loop. */
	static void frames(int count) {
		try {
			Thread.sleep(count * 100L + 50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			frames(0);
		}
	}
}
