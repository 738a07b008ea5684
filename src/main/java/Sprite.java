import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads a .bsprite file: modules (pixel blocks in palette colours), frames built from module
 * pieces, and animations that step through frames. prepare turns the modules into images for a
 * palette range, and complete drops the pixel data once the images are built.
 */
final class Sprite {
	byte[] moduleWidths;
	private byte[] moduleHeights;
	private int[][] palettes;
	private byte[][] pixels;
	private Image[][] images;
	short[] frameModuleStart;
	/** Four bytes a piece: module index, dx, dy, flags (1 flip x, 2 flip y). */
	byte[] frameModules;
	private byte[][] animations;
	int palette;
	private int animIndex = -1;
	private int animStep;
	private int animTick;

	/**
	 * Big-endian: module count and sizes, palette count, colour count and ARGB colours, the colour
	 * indices of each module, the frames and their pieces, then the animations as (frame, ticks)
	 * pairs.
	 */
	final void load(byte[] data, int offset) {
		int moduleCount = data[offset++] & 255;
		moduleWidths = new byte[moduleCount];
		moduleHeights = new byte[moduleCount];
		for (int i = 0; i < moduleCount; i++) {
			moduleWidths[i] = data[offset++];
			moduleHeights[i] = data[offset++];
		}
		int paletteCount = data[offset++] & 255;
		int colourCount = data[offset++] & 255;
		palettes = new int[paletteCount][colourCount];
		for (int p = 0; p < paletteCount; p++) {
			for (int c = 0; c < colourCount; c++) {
				palettes[p][c] = TileDraw.readUnsignedShort(data, offset) << 16 | TileDraw.readUnsignedShort(data, offset + 2);
				offset += 4;
			}
		}
		pixels = new byte[moduleCount][];
		for (int i = 0; i < moduleCount; i++) {
			pixels[i] = new byte[(moduleWidths[i] & 255) * (moduleHeights[i] & 255)];
			System.arraycopy(data, offset, pixels[i], 0, pixels[i].length);
			offset += pixels[i].length;
		}
		int frameCount = TileDraw.readUnsignedShort(data, offset);
		offset += 2;
		frameModuleStart = new short[frameCount + 1];
		for (int f = 0; f < frameCount; f++) {
			frameModuleStart[f + 1] = (short) (frameModuleStart[f] + (data[offset++] & 255));
		}
		frameModules = new byte[frameModuleStart[frameCount] << 2];
		System.arraycopy(data, offset, frameModules, 0, frameModules.length);
		offset += frameModules.length;
		animations = new byte[data[offset++] & 255][];
		for (int a = 0; a < animations.length; a++) {
			animations[a] = new byte[(data[offset++] & 255) << 1];
			System.arraycopy(data, offset, animations[a], 0, animations[a].length);
			offset += animations[a].length;
		}
		images = new Image[paletteCount][moduleCount];
	}

	/**
	 * Builds the images of palettes firstPalette..lastPalette and modules firstModule..lastModule;
	 * -1 as lastPalette means firstPalette alone, -1 as lastModule the last module.
	 */
	final void prepare(int firstPalette, int firstModule, int lastPalette, int lastModule) {
		if (lastPalette == -1) {
			lastPalette = firstPalette;
		}
		if (lastModule == -1) {
			lastModule = pixels.length - 1;
		}
		for (int p = firstPalette; p <= lastPalette; p++) {
			for (int m = firstModule; m <= lastModule; m++) {
				int[] argb = new int[pixels[m].length];
				for (int i = 0; i < argb.length; i++) {
					argb[i] = palettes[p][pixels[m][i] & 255];
				}
				images[p][m] = Image.createRGBImage(argb, moduleWidths[m] & 255, moduleHeights[m] & 255, true);
			}
		}
	}

	final void complete() {
		pixels = null;
	}

	/**
	 * Draws the frame's pieces at (x + offsetX, y + offsetY) in the current palette. flags 1 and 2
	 * mirror the frame across its origin horizontally and vertically.
	 */
	final void paintFrame(Graphics g, int frame, int x, int y, int flags, int offsetX, int offsetY) {
		for (int piece = frameModuleStart[frame]; piece < frameModuleStart[frame + 1]; piece++) {
			int o = piece << 2;
			int m = frameModules[o] & 255;
			int w = moduleWidths[m] & 255;
			int h = moduleHeights[m] & 255;
			int pieceFlags = flags ^ frameModules[o + 3];
			int dx = (flags & 1) != 0 ? -frameModules[o + 1] - w : frameModules[o + 1];
			int dy = (flags & 2) != 0 ? -frameModules[o + 2] - h : frameModules[o + 2];
			TileDraw.drawRegion(images[palette][m], 0, 0, w, h, TileDraw.getTransform((pieceFlags & 1) != 0, (pieceFlags & 2) != 0),
					x + offsetX + dx, y + offsetY + dy, 20);
		}
	}

	/**
	 * Plays animation anim from the sprite's own step counter, restarting it when another
	 * animation was playing. Returns true once the last step has run its ticks; a looping
	 * animation then starts over, any other keeps its last step.
	 */
	final boolean playAnimation(Graphics g, int anim, int x, int y, int flags, int offsetX, int offsetY, boolean loop) {
		if (anim != animIndex) {
			animIndex = anim;
			animStep = 0;
			animTick = 0;
		}
		byte[] steps = animations[anim];
		paintFrame(g, steps[animStep] & 255, x, y, flags, offsetX, offsetY);
		if (++animTick < (steps[animStep + 1] & 255)) {
			return false;
		}
		animTick = 0;
		animStep += 2;
		if (animStep < steps.length) {
			return false;
		}
		animStep = loop ? 0 : steps.length - 2;
		return true;
	}

	/**
	 * Fills box with the frame's extent as {dx, dy, width, height} from its origin; piece -1 takes
	 * every piece, any other just that piece of the frame. flags mirror it as in paintFrame.
	 */
	final void getFrameBox(short[] box, int frame, int piece, int flags, int offsetX, int offsetY) {
		int first = frameModuleStart[frame] + (piece < 0 ? 0 : piece);
		int last = piece < 0 ? frameModuleStart[frame + 1] : first + 1;
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (int p = first; p < last; p++) {
			int o = p << 2;
			int m = frameModules[o] & 255;
			left = Math.min(left, frameModules[o + 1]);
			top = Math.min(top, frameModules[o + 2]);
			right = Math.max(right, frameModules[o + 1] + (moduleWidths[m] & 255));
			bottom = Math.max(bottom, frameModules[o + 2] + (moduleHeights[m] & 255));
		}
		box[0] = (short) ((flags & 1) != 0 ? -right : left);
		box[1] = (short) ((flags & 2) != 0 ? -bottom : top);
		box[0] += offsetX;
		box[1] += offsetY;
		box[2] = (short) (right - left);
		box[3] = (short) (bottom - top);
	}
}
