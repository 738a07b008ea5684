import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The effects pool, in world pixels: hero shots, enemy shots and explosions and flashes. Hero
 * shots hit the targets registered for the frame, enemy shots the special targets.
 */
final class Effects {
	static final int HERO_SHOT = 0;
	static final int ENEMY_SHOT = 1;
	static final int EXPLOSION = 33;
	static final int FLASH = 34;
	private static final int SIZE = 60;
	private static final int[] type = new int[SIZE];
	private static final int[] x = new int[SIZE];
	private static final int[] y = new int[SIZE];
	private static final int[] velX = new int[SIZE];
	private static final int[] velY = new int[SIZE];
	private static final int[] timer = new int[SIZE];
	private static final int[] damage = new int[SIZE];
	private static int count;
	private static Sprite sprite;
	static final Vector targets = new Vector();
	private static final Vector specialTargets = new Vector();

	private Effects() {
	}

	static final void init() {
		sprite = GameScreen.loadSprite("/effect.bsprite");
		sprite.prepare(0, 0, -1, -1);
		sprite.complete();
		clear();
	}

	static final void release() {
		sprite = null;
	}

	static final void clear() {
		count = 0;
		targets.removeAllElements();
		specialTargets.removeAllElements();
	}

	static final void addTarget(Actor actor) {
		targets.addElement(actor);
	}

	static final void addSpecialTarget(Actor actor) {
		specialTargets.addElement(actor);
	}

	/** An explosion (6 frames) or a flash (2 frames) at a world point. */
	static final void spawn(int kind, int px, int py) {
		add(kind, px, py, 0, 0, kind == FLASH ? 2 : 6, 0);
	}

	/** A shot that flies for up to 40 frames and does damage to what it hits. */
	static final void fire(int kind, int px, int py, int vx, int vy, int hitDamage) {
		add(kind, px, py, vx, vy, 40, hitDamage);
	}

	private static void add(int kind, int px, int py, int vx, int vy, int ticks, int hitDamage) {
		if (count < SIZE) {
			type[count] = kind;
			x[count] = px;
			y[count] = py;
			velX[count] = vx;
			velY[count] = vy;
			timer[count] = ticks;
			damage[count] = hitDamage;
			count++;
		}
	}

	/**
	 * Moves everything one frame; a shot that leaves the screen ends, and one that meets one of its
	 * targets hits it and ends.
	 */
	static final void update() {
		int[] heroBox = frameBox(GameScreen.heroBulletSprite);
		int[] enemyBox = frameBox(GameScreen.enemyBulletSprite);
		for (int i = 0; i < count; i++) {
			x[i] += velX[i];
			y[i] += velY[i];
			timer[i]--;
			if (type[i] > ENEMY_SHOT) {
				continue;
			}
			int screenX = x[i] - GameScreen.cameraX;
			int screenY = y[i] - GameScreen.cameraY;
			if (screenX < -16 || screenX > 144 || screenY < -16 || screenY > 176) {
				timer[i] = 0;
				continue;
			}
			Vector list = type[i] == HERO_SHOT ? targets : specialTargets;
			int[] box = type[i] == HERO_SHOT ? heroBox : enemyBox;
			for (int t = 0; t < list.size(); t++) {
				Actor target = (Actor) list.elementAt(t);
				if (!target.removed && target.overlaps(screenX, screenY, box)) {
					target.hit(damage[i]);
					timer[i] = 0;
					break;
				}
			}
		}
	}

	/** A shot's box {dx, dy, w, h}, from frame 0 of its sprite. */
	private static int[] frameBox(Sprite shot) {
		short[] box = new short[4];
		shot.getFrameBox(box, 0, -1, 0, 0, 0);
		return new int[]{box[0], box[1], box[2], box[3]};
	}

	/** Drops finished effects and empties the target lists. */
	static final void postUpdate() {
		int kept = 0;
		for (int i = 0; i < count; i++) {
			if (timer[i] > 0) {
				type[kept] = type[i];
				x[kept] = x[i];
				y[kept] = y[i];
				velX[kept] = velX[i];
				velY[kept] = velY[i];
				timer[kept] = timer[i];
				damage[kept] = damage[i];
				kept++;
			}
		}
		count = kept;
		targets.removeAllElements();
		specialTargets.removeAllElements();
	}

	/** Shots, behind the player. */
	static final void drawBack(Graphics g, boolean applyShake) {
		int shake = Actor.shakeOffset(applyShake);
		for (int i = 0; i < count; i++) {
			if (type[i] <= ENEMY_SHOT) {
				Sprite shot = type[i] == HERO_SHOT ? GameScreen.heroBulletSprite : GameScreen.enemyBulletSprite;
				shot.paintFrame(g, 0, x[i], y[i], 0, shake - GameScreen.cameraX, shake - GameScreen.cameraY);
			}
		}
	}

	/** Explosions (frames 0..2 as they age) and flashes (frame 3), in front of the player. */
	static final void drawFront(Graphics g, boolean applyShake) {
		int shake = Actor.shakeOffset(applyShake);
		for (int i = 0; i < count; i++) {
			if (type[i] > ENEMY_SHOT && timer[i] > 0) {
				int frame = type[i] == FLASH ? 3 : 2 - (timer[i] - 1) / 2;
				sprite.paintFrame(g, frame, x[i], y[i], 0, shake - GameScreen.cameraX, shake - GameScreen.cameraY);
			}
		}
	}
}
