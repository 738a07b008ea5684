/*
 * Stand-in for the phone maker's Nokia UI library (com.nokia.mid.ui), which no registry serves:
 * a Canvas that runs in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
