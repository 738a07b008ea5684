/*
 * Loads one level's tile data from a packed resource and scrolls a single map image across the
 * 128x160 screen. loadLevel fills levelData and the grid sizes, and loadMapImage picks the image
 * and forces a resync. renderView turns a camera position into 16-pixel tile coordinates and draws
 * the image in up to four offset pieces. Scroll state lives in static fields shared across calls,
 * and Actor.snapScroll is read and cleared here.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class MapRenderer {
	static byte[] levelData;
	private static int cellWidth;
	private static int cellHeight;
	private static int columns;
	private static int rows;
	private static int levelCount;
	private static int tileX;
	private static int tileY;
	private static int targetTileX;
	private static int targetTileY;
	private static boolean needsRedraw;
	private static int pixelOffsetY;
	private static Image mapImage;

	private MapRenderer() {
	}

	public static final void loadLevel(int stageIndex) {
		pixelOffsetY = 0;
		try {
			InputStream is = "".getClass().getResourceAsStream("/pf.bin");
			// The whole resource is read into a fixed 30720-byte buffer; the read loop stops once
			// the buffer is full.
			byte[] data = new byte[30720];
			int read = 0;
			int count;
			while ((count = is.read(data, read, data.length - read)) > 0) {
				read += count;
			}
			is.close();
			TileDraw.collectGarbage();
			// Header: entry count, then one end offset per level; level records follow the offset table
			levelCount = TileDraw.readUnsignedShort(data, 0);
			int levelOffset = 0;
			// Stage 0 starts at offset 0, and stage n starts where stage n-1 ends; for stage 2 the
			// start is read at byte 4 and the end at byte 6.
			if (stageIndex > 0) {
				levelOffset = TileDraw.readUnsignedShort(data, 2 + (stageIndex - 1) * 2);
			}
			// The length includes the record's 8-byte header: cellWidth, cellHeight, columns,
			// rows.
			int levelLength = TileDraw.readUnsignedShort(data, 2 + stageIndex * 2) - levelOffset;
			// Level offsets count from the end of the offset table, which takes two bytes per
			// level.
			int offset = 2 + levelCount * 2 + levelOffset;
			cellWidth = TileDraw.readUnsignedShort(data, offset);
			cellHeight = TileDraw.readUnsignedShort(data, offset + 2);
			columns = TileDraw.readUnsignedShort(data, offset + 2 + 2);
			rows = TileDraw.readUnsignedShort(data, offset + 2 + 2 + 2);
			levelData = new byte[levelLength - 8];
			System.arraycopy(data, offset + 2 + 2 + 2 + 2, levelData, 0, levelLength - 8);
			TileDraw.collectGarbage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static final void loadMapImage(int resIndex) {
		try {
			// The name is map plus tileKinds[resIndex], so resIndex 6 loads /map2.png.
			mapImage = TileDraw.loadImage(new StringBuffer().append("map").append(GameTables.tileKinds[resIndex]).toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mapImage.getWidth();
		needsRedraw = true;
	}

	static final void releaseMap() {
		levelData = null;
		mapImage = null;
		System.gc();
	}

	static final void renderView(int cameraX, int cameraY) {
		int newTileX = cameraX >> 4;
		int newTargetX = newTileX + 8;
		int newTileY = cameraY >> 4;
		int newTargetY = newTileY + 10;

		// A forced redraw, or a jump of more than 9 columns or 11 rows (one past the 8x10 visible
		// tiles), resyncs the tile fields unless a snap is pending.
		if (needsRedraw || (tileX > newTileX ? tileX - newTileX : newTileX - tileX) > 9
				|| (tileY > newTileY ? tileY - newTileY : newTileY - tileY) > 11) {
			needsRedraw = false;
			if (!Actor.snapScroll) {
				tileX = newTileX;
				tileY = newTileY;
				targetTileX = newTargetX;
				targetTileY = newTargetY;
			}
		}

		if (Actor.snapScroll) {
			// Snapping shifts pixelOffsetY by the change in tile rows; tileY going from 5 to 3
			// adds 32.
			pixelOffsetY += tileY * 16 - newTileY * 16;
			tileX = newTileX;
			tileY = newTileY;
			targetTileX = newTargetX;
			targetTileY = newTargetY;
			Actor.snapScroll = false;
		}
		if (tileX != newTileX) {
			tileX = newTileX;
			targetTileX = newTargetX;
		}
		if (tileY != newTileY) {
			tileY = newTileY;
			targetTileY = newTargetY;
		}
		int srcX = cameraX % 128;
		int srcY = (cameraY + pixelOffsetY) % 160;
		// Java's % keeps the dividend's sign, so a sum of -30 becomes 130.
		if (srcY < 0) {
			srcY += 160;
		}
		int dstX = (cameraX + 128) % 128;
		int dstY = (cameraY + 160 + pixelOffsetY) % 160;
		if (dstY < 0) {
			dstY += 160;
		}

		if (dstX > srcX) {
			if (dstY > srcY) {
				drawMapPart(srcX, srcY, 128, 160, 0, 0);
			} else {
				drawMapPart(srcX, srcY, 128, 160 - dstY, 0, 0);
				drawMapPart(srcX, 0, 128, dstY, 0, 160 - dstY);
			}
		} else if (dstY > srcY) {
			drawMapPart(srcX, srcY, 128 - dstX, 160, 0, 0);
			drawMapPart(0, srcY, dstX, 160, 128 - dstX, 0);
		} else {
			drawMapPart(srcX, srcY, 128 - dstX, 160 - dstY, 0, 0);
			drawMapPart(srcX, 0, 128 - dstX, dstY, 0, 160 - dstY);
			drawMapPart(0, srcY, dstX, 160 - dstY, 128 - dstX, 0);
			drawMapPart(0, 0, dstX, dstY, 128 - dstX, 160 - dstY);
		}
	}

	private static void drawMapPart(int srcX, int srcY, int width, int height, int dstX, int dstY) {
		// Shifting by dstX - srcX puts source pixel (srcX, srcY) at screen (dstX + 25, dstY); srcX
		// 40 at dstX 0 draws the image at x -15.
		TileDraw.graphics.drawImage(mapImage, dstX - srcX + 25, dstY - srcY, 0);
	}

	public static final int getColumns() {
		return columns;
	}

	public static final int getRows() {
		return rows;
	}

	/**
	 * loadLevel sets rows again on its next call.
	 */
	public static final void setRows(int value) {
		rows = value;
	}

}
