import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image strip with a frame table: name.png holds the pixels, name.bin a frame count and per
 * frame x, y, width, height of its region and the dx, dy at which its top-left is drawn.
 */
final class Icon {
	private Image image;
	byte[] frames;

	Icon(String name) {
		image = TileDraw.loadImage(name.substring(1));
		frames = GameScreen.readResource(new StringBuffer().append(name).append(".bin").toString());
	}

	final void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame) {
		int o = 1 + frame * 6;
		TileDraw.drawRegion(image, frames[o] & 255, frames[o + 1] & 255, frames[o + 2] & 255, frames[o + 3] & 255,
				TileDraw.getTransform(flipX, flipY), x + frames[o + 4], y + frames[o + 5], 20);
	}
}
