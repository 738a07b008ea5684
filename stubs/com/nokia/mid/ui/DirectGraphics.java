/*
 * Stand-in for the phone maker's Nokia UI library (com.nokia.mid.ui), which no registry serves:
 * the image drawing with flips that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 8192;
	int FLIP_VERTICAL = 16384;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
