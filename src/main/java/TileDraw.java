/*
 * Wraps drawing for a 128x160 screen and adds key, byte and image helpers. setGraphics must be
 * called first; it stores the Graphics and the matching Nokia DirectGraphics used by the draws.
 * drawRegion skips regions wholly off screen. In the fixed render mode 1 it paints a sub-rectangle
 * by clipping to it and drawing the whole image offset, so the region lands at the anchor. Flip
 * constants are picked once from a table by renderMode.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TileDraw {
	static Graphics graphics;
	public static DirectGraphics directGraphics;
	private static final byte renderMode;
	private static final int transformNone;
	private static final int transformFlipX;
	private static final int transformFlipY;
	private static final int transformFlipXY;

	static {
		renderMode = 1;
		// Row 0 feeds Graphics.drawRegion in mode 0, and row 1 holds DirectGraphics flip flags for
		// mode 1.
		int[][] modes = {{0, 2, 1, 3}, {0, DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.FLIP_VERTICAL,
				DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL}};
		transformNone = modes[renderMode][0];
		transformFlipX = modes[renderMode][1];
		transformFlipY = modes[renderMode][2];
		transformFlipXY = modes[renderMode][3];
	}

	static final void setGraphics(Graphics g) {
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(graphics);
	}

	static final int getTransform(boolean flipX, boolean flipY) {
		if (!flipX && !flipY)
			return transformNone;
		else if (flipX && !flipY)
			return transformFlipX;
		else if (!flipX && flipY)
			return transformFlipY;
		else if (flipX && flipY)
			return transformFlipXY;
		else
			return transformNone;
	}

	/**
	 * ext holds the extent right, left, below and above the anchor point, tested against a 128x160
	 * screen. With no bit set for an axis, only the anchor point is checked on that axis.
	 */
	private static boolean isOnScreen(int x, int y, int w, int h, int anchor) {
		int[] ext = new int[4];
		if ((anchor & Graphics.LEFT) != 0) {
			ext[0] = w;
			ext[1] = 0;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			ext[0] = 0;
			ext[1] = w;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			ext[0] = w >> 1;
			ext[1] = w >> 1;
		}
		if ((anchor & Graphics.TOP) != 0) {
			ext[2] = h;
			ext[3] = 0;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			ext[2] = 0;
			ext[3] = h;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			ext[2] = h >> 1;
			ext[3] = h >> 1;
		}
		// With LEFT|TOP, x -20 and w 16, the right edge -4 is not above 0, so nothing is drawn.
		if (x + ext[0] > 0 && x - ext[1] < 128 && y + ext[2] > 0 && y - ext[3] < 160)
			return true;
		return false;
	}

	static final void drawRegion(Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
		if (!isOnScreen(x, y, w, h, anchor)) {
			return;
		} else {
			switch (renderMode) {
				case 0:
					graphics.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
					return;
				case 1:
					drawRegionDirect(img, srcX, srcY, w, h, transform, x, y, anchor);
					break;
			}
		}
	}

	private static void drawRegionDirect(Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
		int[] pos = computeDrawPos(img, srcX, srcY, w, h, transform, x, y, anchor);
		// The clip is the region's screen rectangle; setClip replaces any clip the caller set, and
		// the full-screen clip is restored afterwards.
		graphics.setClip(pos[2], pos[3], w, h);
		directGraphics.drawImage(img, pos[0], pos[1], Graphics.TOP | Graphics.LEFT, transform);
		graphics.setClip(0, 0, 128, 160);
	}

	private static int[] computeDrawPos(Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
		// pos[0..1] is where the image's top-left corner goes, and pos[2..3] is the region's
		// top-left on screen.
		int[] pos = new int[]{x, y, x, y};
		if ((transform & transformFlipX) != 0) {
			// A horizontal flip mirrors the region inside the image, so width 64, srcX 16 and w 16
			// shift by 32 instead of 16. The both-flip constant has both bits set, so it passes
			// both tests.
			pos[0] -= img.getWidth() - srcX - w;
		} else {
			pos[0] -= srcX;
		}
		if ((transform & transformFlipY) != 0) {
			pos[1] -= img.getHeight() - srcY - h;
		} else {
			pos[1] -= srcY;
		}
		// HCENTER is tested before RIGHT; LEFT and TOP need no shift.
		if ((anchor & Graphics.HCENTER) != 0) {
			pos[0] -= w / 2;
			pos[2] -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			pos[0] -= w;
			pos[2] -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			pos[1] -= h / 2;
			pos[3] -= h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			pos[1] -= h;
			pos[3] -= h;
		}
		return pos;
	}

	static final int getKeyFlag(int keyCode) {
		switch (keyCode) {
			// Each code maps to its own bit, so several keys can be OR'd into one mask; -n and n
			// give the same bit.
			case -1:
			case 1:
				return 1;
			case -2:
			case 2:
				return 2;
			case -3:
			case 3:
				return 4;
			case -4:
			case 4:
				return 8;
			case -5:
			case 5:
				return 16;
			case -6:
			case 6:
				return 131072;
			case -7:
			case 7:
				return 262144;
			case Canvas.KEY_NUM0:
				return 32;
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				// Digits take bits 5 to 14; KEY_NUM3 gives 32 << 3 = 256.
				return 32 << keyCode - Canvas.KEY_NUM0;
			case Canvas.KEY_STAR:
				return 32768;
			case Canvas.KEY_POUND:
				return 65536;
			default:
				return 0;
		}

	}

	static final void collectGarbage() {
		System.gc();
		Thread.yield();
	}

	static final int readUnsignedShort(byte[] buf, int index) {
		// Big-endian; the & 255 drops sign extension, so bytes 1 and -1 give 511.
		return (buf[index] & 255) << 8 | buf[index + 1] & 255;
	}

	static final void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	static final Image loadImage(String name) {
		Image img = null;
		try {
			img = Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
		} catch (Exception ex) {
			// Failure is only logged, and the caller gets null.
			System.out.println(new StringBuffer().append("########### 图片 ").append(name).append(".png 加载失败! ###########").toString());
		}
		return img;
	}

	private TileDraw() {
	}
}
