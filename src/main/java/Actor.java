import javax.microedition.lcdui.Graphics;

/**
 * One scene actor, in world pixels: the scroll anchor (class 0), path nodes (1), triggers (2),
 * the stage rules (3), boss entrances (4), the player (9) and the units. The statics hold the
 * state of the stage being played.
 */
final class Actor {
	static int heroType;
	static int startIndex;
	static int scrollStepX;
	static int scrollStepY;
	static boolean snapScroll;
	static int invincibleTicks;
	static boolean flashActive;
	static int stageCounter;
	static int stageTicks;
	static boolean stageEnded;
	static boolean bossAlert;
	static boolean bossBarVisible;
	static int bossHealth;
	static int chargeLevel;
	/** The path node the scroll last passed, and how often its stretch is still to be flown. */
	private static int pathNode;
	private static int repeatsLeft;

	int classId;
	int subType;
	int posX;
	int posY;
	int spawnX;
	int spawnY;
	int layer;
	boolean isStatic;
	boolean chained;
	boolean inObjectGroup;
	boolean hidden;
	int next;
	byte[] params;
	int slot;
	int health;
	int phase;
	boolean removed;
	boolean seen;
	boolean finished;
	int[] bounds = new int[4];
	Actor linked;
	private byte[] record;
	private int recordOffset;
	private int timer;
	private int flyStep;
	private int flyTick;
	private int weaponLevel;
	private boolean firing;
	private boolean spread;
	private boolean charging;
	private boolean followsCamera;
	private int lastCameraX;
	private int lastCameraY;

	/**
	 * Reads a scene record: length, classId, subType, x, y (s16), layer, flags (1 static, 2
	 * chained, 4 object group, 8 hidden), next (s16), then the params.
	 */
	final void load(int offset, byte[] data) {
		record = data;
		recordOffset = offset;
		params = new byte[(data[offset] & 255) - 10];
		classId = data[offset + 1] & 255;
		subType = data[offset + 2] & 255;
		posX = spawnX = (short) TileDraw.readUnsignedShort(data, offset + 3);
		posY = spawnY = (short) TileDraw.readUnsignedShort(data, offset + 5);
		layer = data[offset + 7];
		int flags = data[offset + 8];
		isStatic = (flags & 1) != 0;
		chained = (flags & 2) != 0;
		inObjectGroup = (flags & 4) != 0;
		hidden = (flags & 8) != 0;
		next = (short) TileDraw.readUnsignedShort(data, offset + 9);
		System.arraycopy(data, offset + 11, params, 0, params.length);
		health = ActorData.maxHealth[classId];
		if (classId == 0) {
			startIndex = params[0];
		}
		refresh(false);
	}

	/** A fresh actor from the same record, for the links of a chain. */
	final Actor copy() {
		Actor actor = new Actor();
		actor.load(recordOffset, record);
		return actor;
	}

	/** bounds = {left, top, right, bottom} of frame 0 of the class's sprite or icon. */
	final void refresh(boolean flipX) {
		Sprite sprite = GameScreen.actorSprites[classId];
		Icon icon = GameScreen.iconSprites[classId];
		if (sprite != null) {
			short[] box = new short[4];
			sprite.getFrameBox(box, 0, -1, flipX ? 1 : 0, 0, 0);
			bounds[0] = box[0];
			bounds[1] = box[1];
			bounds[2] = box[0] + box[2];
			bounds[3] = box[1] + box[3];
		} else if (icon != null) {
			bounds[0] = icon.frames[5];
			bounds[1] = icon.frames[6];
			bounds[2] = icon.frames[5] + (icon.frames[3] & 255);
			bounds[3] = icon.frames[6] + (icon.frames[4] & 255);
		}
	}

	static final boolean usesSprite(int id) {
		return id != 7 && id != 21 && id != 22 && id != 31;
	}

	static final boolean isWarning() {
		return bossAlert;
	}

	private static boolean isBoss(int id) {
		return id == 17 || id == 27 || id == 29 || id == 30 || id == 32;
	}

	/** Zeroes the statics of the stage and starts the scroll at the first path node. */
	static final void resetStage() {
		snapScroll = false;
		invincibleTicks = 0;
		flashActive = false;
		stageCounter = 0;
		stageTicks = 0;
		stageEnded = false;
		bossAlert = false;
		bossBarVisible = false;
		bossHealth = 0;
		chargeLevel = 0;
		pathNode = startIndex;
		repeatsLeft = repeats(GameScreen.actors[startIndex]);
	}

	private static int repeats(Actor node) {
		return node.params[3] != 0 ? node.params[5] : 0;
	}

	/** The jitter of a shaking frame: the same on both axes, alternating -2 and 2. */
	static final int shakeOffset(boolean applyShake) {
		return applyShake && GameScreen.shakeTicks > 0 ? (GameScreen.shakeTicks & 1) * 4 - 2 : 0;
	}

	final void update() {
		switch (classId) {
			case 0:
				updateScroll();
				break;
			case 3:
				stageTicks++;
				if (params[0] > 0 && stageCounter >= params[0]) {
					GameScreen.state = 12;
				}
				if (scrollStepX == 0 && scrollStepY == 0 && !bossAlert && !bossBarVisible) {
					stageEnded = true;
				}
				break;
			case 7:
				removed = !bossAlert;
				break;
			case 9:
				break;
			default:
				updateUnit();
		}
	}

	/**
	 * Moves the anchor one step along the path, with the camera. At the next node the stretch is
	 * flown again while repeats are left (a jump back that sets snapScroll); otherwise that node's
	 * segment starts, and past the last node the scroll stops.
	 */
	final void updateScroll() {
		Actor from = GameScreen.actors[pathNode];
		if (from.next != -1) {
			Actor to = GameScreen.actors[from.next];
			posX += scrollStepX;
			posY += scrollStepY;
			if ((posY - to.posY) * scrollStepY >= 0) {
				if (repeatsLeft > 0) {
					repeatsLeft--;
					posX = from.posX;
					posY = from.posY;
					snapScroll = true;
				} else {
					posX = to.posX;
					posY = to.posY;
					pathNode = from.next;
					scrollStepX = 0;
					scrollStepY = 0;
					repeatsLeft = repeats(to);
					if (to.next != -1) {
						Actor after = GameScreen.actors[to.next];
						scrollStepY = to.params[1];
						scrollStepX = (after.posX - to.posX) * scrollStepY / (after.posY - to.posY);
					}
				}
			}
		}
		GameScreen.cameraX = posX - 64;
		GameScreen.cameraY = posY - 160;
	}

	private void updateUnit() {
		timer++;
		if (linked != null && linked.removed) {
			destroy();
			return;
		}
		if (classId == 8 || classId == 31) {
			return;
		}
		if (linked == null) {
			if (params[0] >= 0) {
				byte[] steps = GameScreen.getFlyGroup(params[0]);
				byte[] step = GameScreen.flyFrames[steps[flyStep] & 255];
				posX += step[0];
				posY += step[1];
				if (++flyTick >= step[2] && flyStep < steps.length - 1) {
					flyStep++;
					flyTick = 0;
				}
			} else {
				posX += params[1];
				posY += params[2];
			}
		}
		if (classId == 32) {
			hidden = timer / 30 % 2 == 0;
		}
		if (classId >= 21 && classId <= 23 || classId == 25 || hidden) {
			return;
		}
		Actor player = GameScreen.playerActor;
		if (params[3] > 0 && timer % params[3] == 0) {
			int dx = player.posX - posX;
			int dy = player.posY - posY;
			int distance = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
			Effects.fire(Effects.ENEMY_SHOT, posX, posY, dx * 5 / distance, dy * 5 / distance, 1);
		}
		if (player.overlaps(posX - GameScreen.cameraX, posY - GameScreen.cameraY,
				new int[]{bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]})) {
			player.hit(2);
			if (heroType == 2) {
				hit(2);
			}
		}
	}

	/**
	 * The player loses 2 health a hit unless invincible or cheating, and blinks; at 0 it explodes.
	 * A unit loses damage and is destroyed at 0.
	 */
	final void hit(int damage) {
		if (classId == 9) {
			if (invincibleTicks > 0 || GameScreen.cheatEnabled || health <= 0) {
				return;
			}
			health -= 2;
			invincibleTicks = 20;
			flashActive = true;
			GameScreen.beginTransition();
			if (health <= 0) {
				timer = 0;
				Effects.spawn(Effects.EXPLOSION, posX, posY);
			}
		} else if (!removed) {
			health -= damage;
			if (isBoss(classId)) {
				bossHealth = health;
			}
			if (health <= 0) {
				destroy();
			}
		}
	}

	/**
	 * Explodes and is removed. An escort ship counts as lost; any other unit scores by its size,
	 * drops its item and, as a structure, spawns its actors. A boss ends the boss fight.
	 */
	private void destroy() {
		removed = true;
		Effects.spawn(Effects.EXPLOSION, posX, posY);
		if (classId == 25) {
			stageCounter++;
			return;
		}
		switch (classId) {
			case 11:
			case 12:
			case 15:
			case 24:
			case 28:
				GameScreen.smallKills++;
				GameScreen.scoreTarget += 200;
				break;
			case 17:
			case 27:
			case 29:
			case 30:
			case 32:
				GameScreen.largeKills++;
				GameScreen.scoreTarget += 700;
				bossBarVisible = false;
				GameScreen.shakeTicks = 20;
				GameScreen.blinkTicks = 9;
				break;
			default:
				GameScreen.mediumKills++;
				GameScreen.scoreTarget += 400;
		}
		if (params[4] >= 0) {
			Bullet.spawn(params[4], posX - GameScreen.cameraX, posY - GameScreen.cameraY);
		}
		if (classId == 8 || classId == 31) {
			for (int i = 0; i < 4; i++) {
				if (params[i] >= 0) {
					GameScreen.spawnActor(params[i]);
				}
			}
		}
	}

	/** A boss entrance: raises the warning and brings in its boss. */
	final void activate() {
		bossAlert = true;
		GameScreen.spawnActor(next);
	}

	/** Moves the boss by one (dx, dy) pair of the entrance's block a frame, then starts the fight. */
	final void updateBoss() {
		byte[] block = GameScreen.bossPaths[params[3]];
		Actor boss = GameScreen.actors[next];
		if (timer < block.length) {
			boss.posX += block[timer];
			boss.posY += block[timer + 1];
			timer += 2;
		} else {
			bossAlert = false;
			bossBarVisible = true;
			bossHealth = boss.health;
			finished = true;
		}
	}

	/**
	 * Moves by the held keys, kept on screen (draw moves it with the camera); '0' toggles firing, '#' the
	 * spread weapon, and a full charge released hits every target. After the stage's end it flies
	 * off and starts the exit wipe; dead, it waits and then asks to retry.
	 */
	final void updatePlayer() {
		if (invincibleTicks > 0) {
			invincibleTicks--;
		}
		flashActive = invincibleTicks > 0;
		timer++;
		if (health <= 0) {
			if (timer == 15) {
				GameScreen.state = 12;
			}
			return;
		}
		if (stageEnded) {
			posY -= 6;
			if (--phase == -15) {
				GameScreen.introFrame = 0;
			}
			return;
		}
		int speed = heroType == 1 ? 3 : heroType == 2 ? 5 : 4;
		if (GameScreen.isKeyHeld(1 | 128 | 64 | 256)) {
			posY -= speed;
		}
		if (GameScreen.isKeyHeld(2 | 8192 | 4096 | 16384)) {
			posY += speed;
		}
		if (GameScreen.isKeyHeld(4 | 512 | 64 | 4096)) {
			posX -= speed;
		}
		if (GameScreen.isKeyHeld(8 | 2048 | 256 | 16384)) {
			posX += speed;
		}
		posX = Math.max(GameScreen.cameraX - bounds[0], Math.min(GameScreen.cameraX + 128 - bounds[2], posX));
		posY = Math.max(GameScreen.cameraY - bounds[1], Math.min(GameScreen.cameraY + 160 - bounds[3], posY));
		if (GameScreen.isKeyPressed(32)) {
			firing = !firing;
		}
		if (GameScreen.isKeyPressed(65536)) {
			spread = !spread;
		}
		if (GameScreen.isKeyHeld(1024 | 16)) {
			charging = true;
			chargeLevel = Math.min(60, chargeLevel + 4);
		} else if (charging) {
			charging = false;
			if (chargeLevel == 60) {
				for (int i = 0; i < Effects.targets.size(); i++) {
					((Actor) Effects.targets.elementAt(i)).hit(30);
				}
				GameScreen.shakeTicks = 10;
				GameScreen.blinkTicks = 5;
			}
			chargeLevel = 0;
		}
		if (firing && timer % 3 == 0) {
			int shots = spread ? 3 + weaponLevel * 2 : 1 + weaponLevel;
			for (int i = 0; i < shots; i++) {
				int lane = i * 2 - (shots - 1);
				Effects.fire(Effects.HERO_SHOT, posX + (spread ? 0 : lane * 3), posY + bounds[1], spread ? lane : 0, -8,
						heroType == 1 ? 2 : 1);
			}
		}
	}

	/** A gun item taken: 0 weapon up, 1 health, 2 a gem, 4 a full charge. */
	final void setState(int kind) {
		switch (kind) {
			case 0:
				weaponLevel = Math.min(2, weaponLevel + 1);
				break;
			case 1:
				health = Math.min(24, health + 4);
				break;
			case 2:
				GameScreen.gems++;
				GameScreen.scoreTarget += 100;
				break;
			case 4:
				chargeLevel = 60;
				break;
		}
	}

	/** Whether a box {dx, dy, w, h} at screen point (x, y) meets this actor's bounds on screen. */
	final boolean overlaps(int x, int y, int[] box) {
		int left = posX - GameScreen.cameraX;
		int top = posY - GameScreen.cameraY;
		return x + box[0] < left + bounds[2] && x + box[0] + box[2] > left + bounds[0] && y + box[1] < top + bounds[3]
				&& y + box[1] + box[3] > top + bounds[1];
	}

	/**
	 * A linked part first takes its place on its tank or boss, kept at the offset between their
	 * spawn points, and the player keeps its place on screen as the camera moves. Hidden actors, the alarm out of a warning, a dead player and every other frame
	 * of a blinking one are not drawn.
	 */
	final void draw(Graphics g, boolean applyShake) {
		if (linked != null) {
			posX = linked.posX + spawnX - linked.spawnX;
			posY = linked.posY + spawnY - linked.spawnY;
		}
		if (classId == 9) {
			if (followsCamera) {
				posX += GameScreen.cameraX - lastCameraX;
				posY += GameScreen.cameraY - lastCameraY;
			}
			followsCamera = true;
			lastCameraX = GameScreen.cameraX;
			lastCameraY = GameScreen.cameraY;
		}
		if (hidden || classId == 7 && !bossAlert
				|| classId == 9 && (health <= 0 || (invincibleTicks & 1) != 0)) {
			return;
		}
		int shake = shakeOffset(applyShake);
		Sprite sprite = GameScreen.actorSprites[classId];
		if (sprite != null) {
			sprite.paintFrame(g, 0, posX, posY, 0, shake - GameScreen.cameraX, shake - GameScreen.cameraY);
		} else if (GameScreen.iconSprites[classId] != null) {
			GameScreen.iconSprites[classId].draw(g, posX + shake - GameScreen.cameraX, posY + shake - GameScreen.cameraY, false, false, 0);
		}
	}
}
