/**
 * Holds fixed lookup tables as static arrays; tileKinds maps a resource index to the map image
 * number loaded by MapRenderer.loadMapImage, and the four two-dimensional tables each have three
 * rows.
 */
final class GameTables {
	public static byte[] defaultFlags = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
	public static final byte[] tileKinds = new byte[]{0, 1, 1, 3, 1, 1, 2, 2, 0};
	public static final int[][] spawnTable;
	public static final int[][] hitBoxes;
	public static final int[][] frameSizes;
	public static final int[][] animFrames;

	static {
		spawnTable = new int[][]{{4, 7, 6}, {3, 6, 5}, {5, 8, 7}};
		hitBoxes = new int[][]{{3, 4, 4, 4}, {1, 2, 20, 10}, {2, 7, 5, 3}};
		frameSizes = new int[][]{{2, 3, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}};
		animFrames = new int[][]{{3, 2, 3, 4}, {1, 2, 3, 4}, {5, 6, 7, 8}};
	}
}
