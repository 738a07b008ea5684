/**
 * Per-class tables, indexed by Actor.classId: the health a unit starts with, and where a unit's
 * chain settings (link count, then link dx and dy) start in its params.
 */
final class ActorData {
	/** Small units 2, medium 6, structures and escort ships 10; bosses 200, at least 161 for the boss bar. */
	static final int[] maxHealth = new int[]{1, 1, 1, 1, 1, 6, 6, 1, 10, 24, 6, 2, 2, 6, 6, 2, 6, 200, 6, 6, 6, 1, 1, 1, 2, 10,
			6, 200, 2, 200, 200, 10, 200};
	static final int[] paramOffset = new int[]{0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
			5, 5, 5, 5, 5};

	private ActorData() {
	}
}
