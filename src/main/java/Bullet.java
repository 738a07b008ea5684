/*
 * Runs a pool of five projectiles: spawn claims a free slot, update moves every active one each
 * tick, checkHits tests them against one target and draw paints them from the shared gun sprite.
 * Positions are kept in eighths of a pixel. The static fireLocked flag allows one kind-0 shot,
 * with its kind-3 follow-up, at a time. initPool must run first, since every other method indexes
 * pool.
 */
import javax.microedition.lcdui.Graphics;

final class Bullet {
	private boolean active;
	private int x;
	private int y;
	private int velX;
	private int velY;
	private int phase;
	private int kind;
	static boolean fireLocked = false;
	/**
	 * Ticks left in the current phase or, for kind 3, in its rise.
	 */
	private int timer;
	static Sprite gunSprite;
	private static Bullet[] pool;

	private Bullet() {
	}

	static final void initPool() {
		pool = new Bullet[5];
		for (int i = 0; i < 5; i++) {
			pool[i] = new Bullet();
		}
		gunSprite = GameScreen.loadSprite("/gun.bsprite");
		gunSprite.prepare(0, 0, -1, -1);
		gunSprite.complete();
	}

	/**
	 * Takes the first inactive slot or drops the request if all five are active; a kind-0 request
	 * becomes kind 1 while fireLocked is set.
	 */
	static final void spawn(int kind, int x, int y) {
		int idx = 0;
		while (idx < 5) {
			Bullet b = pool[idx];
			if (b.active) {
				idx++;
				continue;
			}
			if (kind == 0) {
				if (fireLocked) {
					kind = 1;
				} else {
					fireLocked = true;
				}
			}
			b.active = true;
			b.kind = kind;
			b.timer = 0;
			b.phase = 0;
			b.velX = 0;
			b.velY = 0;
			b.x = x << 3;
			b.y = y << 3;
			return;
		}
	}

	static final void draw(Graphics g) {
		for (int i = 0; i < 5; i++) {
			Bullet b = pool[i];
			if (b.active) {
				int x = b.x >> 3;
				int y = b.y >> 3;
				// Kinds 0 to 3 use frames 2 to 5, and kind 4 uses frame 0.
				switch (b.kind) {
					case 0:
						gunSprite.paintFrame(g, 2, x, y, 0, 0, 0);
						break;
					case 1:
						gunSprite.paintFrame(g, 3, x, y, 0, 0, 0);
						break;
					case 2:
						gunSprite.paintFrame(g, 4, x, y, 0, 0, 0);
						break;
					case 3:
						gunSprite.paintFrame(g, 5, x, y, 0, 0, 0);
						break;
					case 4:
						gunSprite.paintFrame(g, 0, x, y, 0, 0, 0);
						break;
				}
			}
		}
		g.setClip(0, 0, 128, 160);
	}

	static final void update() {
		for (int i = 0; i < 5; i++) {
			Bullet b = pool[i];
			if (b.active) {
				// The bounds test below uses this position from before the move.
				int x = b.x >> 3;
				int y = b.y >> 3;
				int kind = b.kind;
				switch (kind) {
					case 0:
					case 1:
					case 2:
					case 4:
						// Moving phases cycle 8, 7, 4, 1, 2, 3, 6, 9 and back to 8, four ticks
						// each. The tick that switches phase still moves with the old velocity.
						// The velocities cancel over a lap, so only the push below shifts the
						// loop.
						switch (b.phase) {
							case 0:
								b.phase = 8;
								b.timer = 4;
								break;
							case 1:
								b.velX = -2;
								b.velY = 2;
								if (b.timer == 0) {
									b.phase = 2;
									b.timer = 4;
								}
								break;
							case 2:
								b.velX = 0;
								b.velY = 3;
								if (b.timer == 0) {
									b.phase = 3;
									b.timer = 4;
								}
								break;
							case 3:
								b.velX = 2;
								b.velY = 2;
								if (b.timer == 0) {
									b.phase = 6;
									b.timer = 4;
								}
								break;
							case 4:
								b.velX = -3;
								b.velY = 0;
								if (b.timer == 0) {
									b.phase = 1;
									b.timer = 4;
								}
								break;
							case 6:
								b.velX = 3;
								b.velY = 0;
								if (b.timer == 0) {
									b.phase = 9;
									b.timer = 4;
								}
								break;
							case 7:
								b.velX = -2;
								b.velY = -2;
								if (b.timer == 0) {
									b.phase = 4;
									b.timer = 4;
								}
								break;
							case 8:
								b.velX = 0;
								b.velY = -3;
								if (b.timer == 0) {
									b.phase = 7;
									b.timer = 4;
								}
								break;
							case 9:
								b.velX = 2;
								b.velY = -2;
								if (b.timer == 0) {
									b.phase = 8;
									b.timer = 4;
								}
								break;
						}
						// Pixel velocities are scaled by 8 to match the stored position.
						b.x += b.velX << 3;
						b.y += b.velY << 3;
						b.timer--;
						// A push of 16 (two pixels) at each phase end gives 16 pixels of downward
						// drift per lap.
						if (b.timer == 0) {
							b.y += 16;
						}
						break;
					case 3:
						b.velX = 0;
						// Rises two pixels a tick for the 8 ticks set in checkHits.
						b.velY = -2;
						b.x += b.velX << 3;
						b.y += b.velY << 3;
						b.timer--;
						if (b.timer == 0) {
							b.active = false;
							fireLocked = false;
						}
						break;
				}
				// The screen check allows a 10-pixel margin. A kind-0 bullet, or the kind 3 it
				// became, clears fireLocked when it leaves the screen.
				if (x < 0 || x > 138 || y < -10 || y > 170) {
					b.active = false;
					if (kind == 0 || kind == 3) {
						fireLocked = false;
					}
				}
			}
		}
	}

	/**
	 * Kind 3 never hits. A kind-0 hit turns the bullet into kind 3 and keeps fireLocked set, so no
	 * new kind-0 shot can start while it rises; its end clears fireLocked.
	 */
	static final void checkHits(Actor target) {
		for (int i = 0; i < 5; i++) {
			Bullet b = pool[i];
			if (b.active) {
				int x = b.x >> 3;
				int y = b.y >> 3;
				int[] box = new int[4];
				short[] hb = new short[4];
				// Uses the same frame as draw; the short box is copied to ints for overlaps.
				gunSprite.getFrameBox(hb, b.kind == 4 ? 0 : b.kind + 2, -1, 0, 0, 0);
				for (int j = 0; j < 4; j++) {
					box[j] = hb[j];
				}
				if (target.overlaps(x, y, box)) {
					if (b.kind != 3) {
						// The bullet kind becomes the target's state argument.
						target.setState(b.kind);
						Effects.spawn(Effects.FLASH, target.posX, target.posY);
						switch (b.kind) {
							case 0:
								b.kind = 3;
								b.timer = 8;
								fireLocked = true;
								break;
							case 1:
							case 2:
							case 4:
								b.active = false;
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Leaves fireLocked unchanged.
	 */
	static final void deactivateAll() {
		for (int i = 0; i < 5; i++) {
			pool[i].active = false;
		}
	}
}
