/**
 * The sound switch. No sound resource is named anywhere in the game, so nothing plays.
 */
final class SoundPlayer {
	static boolean enabled;

	private SoundPlayer() {
	}

	static final void setEnabled(boolean on) {
		enabled = on;
	}
}
