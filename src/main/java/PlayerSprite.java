import javax.microedition.lcdui.Image;

/**
 * The player (kind 0). Actor.createSprite builds it and the code reaches it as Game.player. Game's
 * loop calls updatePlayer() once a frame; the animators advance in Actor.update like every actor's.
 * params[2] is the health and params[1] its maximum, params[7]/params[8] the stealth gauge maximum
 * and current value, params[28] the vertical speed while airborne (timer < 0 is the altitude).
 */
class PlayerSprite extends Actor {

	// Key masks: each pairs a d-pad bit with its keypad digit.
	static final int KEY_UP = 1028;
	/**
	 * Each mask sets two bits, for example 1028 = 1024 + 4.
	 */
	static final int KEY_DOWN = 2304;
	static final int KEY_LEFT = 4112;
	static final int KEY_RIGHT = 8256;
	static final int KEY_FIRE = 16416;

	/** Walking speed, 3 pixels a frame in fixed point; running (trigger 23) is 5. */
	private static final int WALK_SPEED = 768;
	/**
	 * 1280 is 5 << 8; on a diagonal updateControl scales either speed by 181/256.
	 */
	private static final int RUN_SPEED = 1280;
	/** The walk animation: Actor.updateTeleporter loops 182 while it walks the player to a waypoint. */
	private static final int ANIM_WALK = 182;
	/** Shot types of Game.spawnProjectile: 0 costs StatTable.values[1], 4 costs 10 (Actor.costOf). */
	private static final int SHOT_NORMAL = 0;
	private static final int SHOT_CHARGED = 4;
	/**
	 * SHOT_DELAY and CHARGE_FULL are milliseconds, counted from Game.frameDelta.
	 */
	private static final int SHOT_DELAY = 300;
	private static final int CHARGE_FULL = 1000;
	/** Frames of invulnerability after a hit; the damage trigger uses the same 16. */
	private static final int HIT_FRAMES = 16;
	/** Milliseconds a zone action, a knock-down or an arrival lasts before control comes back. */
	private static final int ACTION_TIME = 600;
	private static final int KNOCK_TIME = 1000;
	/** Milliseconds of standing still after which a lock sees the player waiting. */
	private static final int WAIT_TIME = 300;
	/** Targets farther than this many pixels are not picked. */
	private static final int TARGET_RANGE = 160;
	/** Upward speed given at a teleporter take-off, as a launch pad (Actor.updateTrigger) gives it. */
	private static final int JUMP_SPEED = -7680;

	// Static state; the other classes reach it as PlayerSprite.X.
	static int selectedWeapon = -1;
	static int insetSlide;
	static Animator insetFrame;
	/** Bounds of the zone the player is in, copied by Actor.applyZoneChange. */
	static int[] regionBounds = new int[4];
	/** Pixel x edges [0] and [2] an arena confines the player to; [0] == [2] means none. */
	static int[] viewBounds = new int[4];
	/**
	 * Static, so every PlayerSprite shares them and building a new one does not clear them.
	 */
	private static int stunTicks;
	private static int flickerTicks;

	// Movement and facing.
	/** 0..7 clockwise from up, as Actor.getDirection. */
	private int facing = 4;
	int stance = 4;
	boolean isRunning;
	boolean canMove = true;
	boolean teleported;
	int pixelX;
	int pixelY;
	int blockDrain;
	int chargeCap;
	private int idleAnim = -1;
	private int currentAnim = -1;
	private int currentLoop = -1;
	private int currentAction = -1;
	private boolean specialMode;
	private int stateTime;
	private int doorX;
	private int doorY;
	private int baseDepth = -1;

	// Damage.
	int hitCooldown;
	/** Actor.updateTurret sets it when a rest that held the player ends. */
	boolean freed;

	// Aiming and shooting.
	int aimAngle;
	int aimX;
	int aimY;
	int lockProgress;
	int hitChance;
	/** Aim mode (script 1/7): the reticle is a free cursor and the keys only turn the player. */
	boolean isFacingLocked;
	boolean targetLocked;
	Actor lockedTarget;
	Actor focusTarget;
	int lastTargetX;
	int lastTargetY;
	int aiTimer;
	private int shotCooldown;
	boolean charging;
	int chargeTime;

	// Stealth.
	boolean isBlocking;
	boolean hiding;
	int chargeLevel;

	// Held, carried and ridden actors.
	Actor heldActor;
	Actor heldItem;
	Actor mountedEntity;
	Actor gatherTarget;
	Actor effectSprite = new Actor();
	private boolean usingItem;

	// Markers, menus and scripts.
	boolean markerTouched;
	Location objective;
	Object menu;
	private boolean menuOpen;
	private int lockMask;
	boolean locked;
	private int promptAnim = -1;
	// The picture-in-picture inset: Actor.applyInset fills it, Actor.paint draws it.
	boolean insetShown;
	int insetMapX;
	int insetMapY;
	int insetWidth;
	int insetHeight;
	int insetX;
	int insetY;
	Image insetImage;

	/**
	 * The bar Actor.paintSprite draws above the player: 1 and 2 draw fadeAnim, 3 and the rest frames
	 * of sheet 34, 4 nothing. Nothing moves it off 4.
	 */
	int fadeState = 4;
	Animator fadeAnim;

	PlayerSprite() {
		area = new int[4];
		hitBox = new int[4];
		muzzleBox = new int[4];
	}

	// ---------------------------------------------------------------------------------------------
	// The frame update

	void updatePlayer() {
		if (params == null) {
			return;
		}
		// Runs on the first update that has params; baseDepth is the depth the zone-action states
		// restore.
		if (idleAnim < 0) {
			idleAnim = params[0];
			baseDepth = getDrawDepth();
		}
		// Made once, on the player's own sheet; isOnTransport needs it to have a sprite.
		if (effectSprite.sprite == null && sprite != null) {
			effectSprite.sprite = new Animator(sprite.sheet, 0, 0);
			effectSprite.params = new int[1];
		}
		if (freed) {
			// The rest that held the player has ended.
			stunTicks = 0;
			freed = false;
		}

		int delta = Game.frameDelta;
		stateTime += delta;
		if (hitCooldown > 0) {
			hitCooldown--;
			// The fatal hit's blink is the death pose; once it has shown, the level is lost.
			if (hitCooldown == 0 && isDead()) {
				Game.failObjective();
			}
		}
		if (flickerTicks > 0) {
			flickerTicks--;
		}
		if (stunTicks > 0) {
			stunTicks--;
		}
		if (shotCooldown > 0) {
			shotCooldown -= delta;
		}
		if (isAirborne()) {
			applyForce(params, 28);
		}

		if (isDead()) {
			clearMotion();
			cancelCharge();
		} else if (behavior != null) {
			// A behaviour script drives the player; input waits until it ends.
			behavior.update(delta);
			if (behavior.isFinished()) {
				behavior = null;
			}
		} else {
			updateState();
		}

		// These run after every branch above, even for a dead player or one under a script.
		updateStealth();
		followAttached();
		clampToView();
		// Pixels come from the clamped position, so the boxes follow any clamp; posX 1280 gives
		// pixel 5.
		pixelX = posX >> 8;
		pixelY = posY >> 8;
		updateBounds(0);
		updateBounds(1);
		updateBounds(2);
		updateBounds(3);
		// Enemy bullets (types 5 and 6, the ones cover and vehicles take too) and a turret's
		// spinning shots (7) end on the player's box and hurt as Actor.costOf says.
		for (int k = 0; k < Game.projectileCount; k++) {
			Actor shot = Game.projectiles[k];
			if (shot != null && shot.state == 1 && (shot.params[0] == 5 || shot.params[0] == 6 || shot.params[0] == 7)
					&& Game.overlapsBox(shot, hitBox)) {
				// The shot is spent before onHit, so one that lands during the blink is used up
				// and does no damage.
				shot.state = 2;
				onHit(shot, costOf(shot.params[0]), shot.params[0]);
			}
		}
	}

	private void updateState() {
		switch (state) {
			case 0:
			case 1:
			// States 0, 1 and 19 only hand over to the free state: 2, or 12 in special mode.
			case 19:
				setState(freeState());
				break;
			case 6:
				// State 6 turns special mode on, then works as 12.
				specialMode = true;
				setState(12);
				break;
			case 2:
			case 3:
			case 12:
			case 66:
				updateControl();
				break;
			case 8:
			case 27:
				// The door walks the player through issueAction; once it has moved the player to the
				// exit, control comes back.
				clearMotion();
				// setState recorded doorX and doorY on entry; any move since then ends the walk.
				if (posX != doorX || posY != doorY) {
					setState(freeState());
				}
				break;
			case 20:
				clearMotion();
				if (carried != null) {
					// A kind 22 carrier also becomes the attached actor, which followAttached
					// keeps only in state 20.
					if (carried.kind == 22 && attachedActor == null) {
						attachedActor = carried;
					}
					posX = carried.posX;
					posY = carried.posY;
				}
				break;
			case 26:
				clearMotion();
				// stateTime counts milliseconds since setState, so this is a 1000 ms knock-down.
				if (stateTime >= KNOCK_TIME) {
					setState(freeState());
				}
				break;
			case 28:
			case 76:
				clearMotion();
				if (stateTime >= ACTION_TIME) {
					setState(freeState());
				}
				break;
			case 33:
			case 34:
			case 35:
			case 42:
			case 43:
			case 59:
				clearMotion();
				if (stateTime >= ACTION_TIME) {
					// baseDepth is -1 before the first update, and then the depth is left alone.
					if (baseDepth >= 0) {
						setDepth(baseDepth);
					}
					crossZone();
					setState(freeState());
				}
				break;
			case 63:
			case 64:
				// The teleporter sets the speeds and waits for the position to reach its waypoint.
				integrate();
				break;
			case 75:
				clearMotion();
				// The mount goes to its mode 1 once its boarding animation is done.
				if (mountedEntity == null || mountedEntity.state == 1) {
					setState(freeState());
				}
				break;
			default:
				// Scripted poses (9, 10, 11, 78, ...) hold until a script or caller moves on.
				break;
		}
	}

	private void updateControl() {
		// While a script has control (a cutscene) the keys do not move the player.
		if (Game.inputLocked || Game.talking || stunTicks > 0 || !canMove || Game.isCutscene()) {
			stopWalking();
			return;
		}
		pickTarget();
		int dir = readDirection();
		if (dir >= 0 && !isFacingLocked) {
			int speed = isRunning ? RUN_SPEED : WALK_SPEED;
			if ((dir & 1) != 0) {
				// Diagonals move by speed / sqrt(2).
				speed = speed * 181 >> 8;
			}
			// Directions 1 to 3 move right and 5 to 7 left; y grows downward, so 3 to 5 add speed
			// and 7, 0 and 1 subtract it.
			velX = (dir == 1 || dir == 2 || dir == 3) ? speed : (dir == 5 || dir == 6 || dir == 7) ? -speed : 0;
			velY = (dir == 3 || dir == 4 || dir == 5) ? speed : (dir == 7 || dir == 0 || dir == 1) ? -speed : 0;
			if (attachedActor != null && attachedActor.kind == 104 && attachedActor.params[2] == 2) {
				// On a slope (Actor.updateTrigger type 2) the walk follows its diagonal, params[5].
				velY += velX * Game.sinOf(attachedActor.params[5]) / Game.cosOf(attachedActor.params[5]);
			}
			facing = dir;
			stance = dir;
			moveWithCollision();
			// State 66 keeps its own state while walking, so followAttached keeps moving the
			// carried actor.
			if (state != 66 && state != 3) {
				setState(3);
			}
			keepPlaying(ANIM_WALK);
		} else {
			if (dir >= 0) {
				// Aiming: the keys steer the reticle, the player only turns.
				facing = dir;
				stance = dir;
			} else if (isFacingLocked && target != null) {
				// In aim mode with no key held, the player turns toward its target.
				facing = facingTo(target);
			}
			stopWalking();
		}
		updateFire();
	}

	private void stopWalking() {
		clearMotion();
		if (state == 3) {
			setState(freeState());
		}
		keepPlaying(idleAnim);
	}

	/** Loops anim unless it is already playing in the variant for the facing. */
	private void keepPlaying(int anim) {
		// Comparing the played index too restarts the loop when only the facing changed.
		if (currentAnim != anim || currentAnimation() != frameFor(anim)) {
			playAnimation(anim, -1);
		}
	}

	/** 0..7 clockwise from up for the held direction keys, -1 for none. */
	private int readDirection() {
		boolean up = keyDown(KEY_UP);
		boolean down = keyDown(KEY_DOWN);
		boolean left = keyDown(KEY_LEFT);
		boolean right = keyDown(KEY_RIGHT);
		// In special mode key 1 is held for a teleporter (Actor.updateTeleporter), not walked on.
		if (keyDown(2) && !specialMode || up && left) {
			return 7;
		}
		if (keyDown(8) || up && right) {
			return 1;
		}
		if (keyDown(128) || down && left) {
			return 5;
		}
		if (keyDown(512) || down && right) {
			return 3;
		}
		if (up) {
			return 0;
		}
		if (down) {
			return 4;
		}
		if (left) {
			return 6;
		}
		if (right) {
			return 2;
		}
		return -1;
	}

	private boolean keyDown(int mask) {
		// Bits in lockMask are removed from the asked mask; a key whose bits are all locked is
		// asked as 0.
		return Game.isKeyDown(mask & ~lockMask);
	}

	private boolean keyPressed(int mask) {
		return Game.isKeyPressed(mask & ~lockMask);
	}

	/** Fire shoots at once; holding it charges, and a full charge fires a stronger shot on release. */
	private void updateFire() {
		if (gatherTarget != null) {
			// Fire fills the resource the player stands on instead.
			cancelCharge();
			return;
		}
		// A press fires a normal shot at once and starts counting the hold.
		if (shotCooldown <= 0 && keyPressed(KEY_FIRE)) {
			shoot(SHOT_NORMAL);
			charging = true;
			chargeTime = 0;
		} else if (charging) {
			if (keyDown(KEY_FIRE)) {
				chargeTime += Game.frameDelta;
			} else {
				// Released after 1000 ms or more, a charged shot follows the normal one; a shorter
				// hold adds nothing.
				if (chargeTime >= CHARGE_FULL) {
					shoot(SHOT_CHARGED);
				}
				cancelCharge();
			}
		}
	}

	void cancelCharge() {
		charging = false;
		chargeTime = 0;
	}

	private void shoot(int type) {
		// The shot starts at the middle of the point box (frame box 2) and aims from there.
		int x = posX;
		int y = posY;
		updateBounds(2);
		if (!Game.isEmptyBox(muzzleBox)) {
			// The midpoint of the box: edges 100 and 140 give 120.
			x = (muzzleBox[0] + muzzleBox[2]) >> 1;
			y = (muzzleBox[1] + muzzleBox[3]) >> 1;
		}
		int angle = facingAngle(facing);
		if (target != null) {
			angle = Game.angleTo(target.posX - x, target.posY - y);
			// While aiming, the reticle's hit chance decides whether the shot flies true.
			if (isFacingLocked && Game.randomRange(0, 100) >= hitChance) {
				angle += Game.randomRange(-AngleConstants.angle23, AngleConstants.angle23);
			}
		} else if (isOnTransport()) {
			angle = aimAngle;
		}
		Game.spawnProjectile(type, angle, x, y, getDrawDepth(), posX, posY, false, 0, flags);
		shotCooldown = SHOT_DELAY;
		// Every shot restarts the lock.
		lockProgress = 0;
	}

	/** Keeps the current target while it stays valid and near, else takes the nearest one ahead. */
	private void pickTarget() {
		// A kept target is checked only for validity and range, not for the sight arc.
		if (target != null && (!canTarget(target) || !isInRange(target))) {
			target = null;
		}
		if (target != null) {
			return;
		}
		// Starting one past TARGET_RANGE lets an actor at exactly 160 be picked, as isInRange's <=
		// allows; on a tie the first in Game.actors wins.
		int best = TARGET_RANGE + 1;
		for (int i = 0; i < Game.actorCount; i++) {
			Actor a = Game.actors[i];
			if (a != null && canTarget(a) && isInSightArc(a)) {
				int dist = Game.distance(posX, posY, a.posX, a.posY);
				if (dist < best) {
					best = dist;
					target = a;
				}
			}
		}
		if (target != null) {
			// Only a new target resets the lock; a kept one returns above.
			lockProgress = 0;
			targetLocked = false;
		}
	}

	boolean canTarget(Actor a) {
		if (a == null || a == this || isDefeated(a) || isInert(a)) {
			return false;
		}
		if (a.kind == 27) {
			return a.isVisible() && !a.isMarkedDirty();
		}
		return a.kind == 12 || a.kind == 11;
	}

	/** The stealth gauge drains while blocking and refills otherwise; the fade follows it. */
	private void updateStealth() {
		if (isBlocking) {
			// Drains at least 1 a frame; at empty, blocking stops by itself.
			params[8] -= blockDrain > 0 ? blockDrain : 1;
			if (params[8] <= 0) {
				params[8] = 0;
				isBlocking = false;
			}
			// A chargeCap of 0 or less means 100; at 20 up and 40 down, 0 to 100 takes 5 frames
			// and back takes 3.
			int top = chargeCap > 0 ? chargeCap : 100;
			chargeLevel += 20;
			if (chargeLevel > top) {
				chargeLevel = top;
			}
		} else {
			if (params[8] < params[7]) {
				params[8]++;
			}
			chargeLevel -= 40;
			if (chargeLevel < 0) {
				chargeLevel = 0;
			}
		}
		// Hiding needs blocking and no motion this frame.
		hiding = isBlocking && velX == 0 && velY == 0;
	}

	/** Held and carried actors and the effect sprite move with the player. */
	private void followAttached() {
		effectSprite.posX = posX;
		effectSprite.posY = posY;
		if (heldItem != null) {
			heldItem.posX = posX;
			heldItem.posY = posY;
		}
		if (state == 66 && heldActor != null) {
			heldActor.posX = posX;
			heldActor.posY = posY;
		}
		// A mount takes the attached slot only when it is empty; a kind 38 attachment is dropped
		// once there is no mount.
		if (mountedEntity != null && attachedActor == null) {
			attachedActor = mountedEntity;
		} else if (mountedEntity == null && attachedActor != null && attachedActor.kind == 38) {
			attachedActor = null;
		}
		if (state != 20 && attachedActor != null && attachedActor == carried) {
			attachedActor = null;
		}
	}

	/**
	 * At the end of its action the zone (kind 107) the player stands in carries it params[4] (fixed
	 * point) its way params[3]: 0 right, 1 left, 2 up, 3 down, as updateCombat reads the keys.
	 */
	private void crossZone() {
		for (int i = 0; i < Game.actorCount; i++) {
			Actor zone = Game.actors[i];
			// Only the first zone holding the player moves it; params[4] of 2560 carries it 10
			// pixels.
			if (zone != null && zone.kind == 107 && Game.contains(posX, posY, zone.bounds)) {
				posX += zone.params[3] == 0 ? zone.params[4] : zone.params[3] == 1 ? -zone.params[4] : 0;
				posY += zone.params[3] == 3 ? zone.params[4] : zone.params[3] == 2 ? -zone.params[4] : 0;
				return;
			}
		}
	}

	private void clampToView() {
		// Equal edges mean no arena; a pair with [0] above [2] is skipped as well.
		if (viewBounds[0] < viewBounds[2]) {
			int x = posX >> 8;
			if (x < viewBounds[0]) {
				// Edges are pixels and shift back to fixed point: pixel 40 becomes 10240.
				posX = viewBounds[0] << 8;
			} else if (x > viewBounds[2]) {
				posX = viewBounds[2] << 8;
			}
		}
	}

	private int freeState() {
		return specialMode ? 12 : 2;
	}

	/** Facing 0 is up; angles follow Game's cos/sin, where 0 is right and 270 is up. */
	private static int facingAngle(int dir) {
		// Rotates by two steps so right (2) maps to 0 and up (0) to 6, matching angles that start
		// at the right.
		return angleOfZone((dir + 6) & 7);
	}

	private int facingTo(Actor a) {
		// A quarter turn makes up (270) read 0, the facing's origin.
		int angle = Game.normalizeAngle(Game.angleTo(a.posX - posX, a.posY - posY) + AngleConstants.angle90);
		// Rounds to the nearest 45-degree step: 11520 is 45 << 8 and 5760 half of it. Angle 100
		// gives (25600 + 5760) / 11520 = 2, right; & 7 wraps 338 and above to 0.
		return ((angle << 8) + 5760) / 11520 & 7;
	}

	/**
	 * The animation index for anim in the current facing, as Actor.facingAnimation picks it for
	 * direction group 1 (getDirectionGroup's only one), without touching the flip.
	 */
	int frameFor(int anim) {
		// Facings 0 and 1 use anim, 2, 3, 6 and 7 use anim + 1, 4 and 5 use anim + 2.
		return facing >= 5 ? anim + 4 - (facing >> 1) : anim + (facing >> 1);
	}

	// ---------------------------------------------------------------------------------------------
	// State and motion members other classes call

	/** Player states are numbers other classes test. */
	void setState(int newState) {
		// Every timed state counts from its entry; currentAction -1 lets issueAction play again.
		prevState = state;
		state = newState;
		stateTime = 0;
		currentAction = -1;
		switch (newState) {
			case 2:
				specialMode = false;
				break;
			case 6:
				specialMode = true;
				break;
			case 8:
			case 27:
				clearMotion();
				doorX = posX;
				doorY = posY;
				break;
			case 20:
			case 26:
			case 28:
			case 75:
			case 76:
				clearMotion();
				cancelCharge();
				break;
			default:
				break;
		}
	}

	int getFacing() {
		return facing;
	}

	void setFacingDir(int dir) {
		// & 7 wraps out-of-range values: -1 becomes 7, 8 becomes 0.
		facing = dir & 7;
		if (currentAnim >= 0) {
			playAnimation(currentAnim, currentLoop);
		}
	}

	/** Faces dir and stands, looping the stand animation (a lock poses the player so). */
	void setDirection(int dir, int loop) {
		facing = dir & 7;
		stance = facing;
		playAnimation(idleAnim, loop);
	}

	/** Plays anim in its variant for the facing; getDirectionGroup tells how many it has. */
	void playAnimation(int anim, int loop) {
		currentAnim = anim;
		currentLoop = loop;
		if (sprite != null && anim >= 0) {
			sprite.setAnimation(facingAnimation(anim, facing), loop);
		}
	}

	boolean isAnimation(int anim) {
		return currentAnim == anim;
	}

	/** Frames in the current animation, never 0 (the teleporter divides by it). */
	int getAnimationLength() {
		int length = getFrameLength();
		return length > 0 ? length : 1;
	}

	/** Variants by animation: 1 means three (up, side, down, the side one mirrored for the left). */
	static int getDirectionGroup(int anim) {
		return 1;
	}

	void stop() {
		clearMotion();
		cancelCharge();
		currentAction = -1;
	}

	void resetMotion() {
		clearMotion();
	}

	void setMoving(boolean moving) {
		if (!moving) {
			clearMotion();
			playAnimation(idleAnim, -1);
		}
	}

	/** Back to the free stand after a lock opened. */
	void resetPose() {
		setState(freeState());
		playAnimation(idleAnim, -1);
	}

	/** The door plays its animation on the player once; isActionPlaying then tells it is current. */
	void issueAction(int action, int loop) {
		// A repeated call leaves the animation running; setState or stop clearing currentAction
		// lets it play again.
		if (currentAction != action) {
			currentAction = action;
			playAnimation(action, loop);
		}
	}

	boolean isActionPlaying(int action) {
		return currentAction == action;
	}

	void launch(int vy) {
		// A timer below 0 is the airborne altitude; params[28] is the vertical speed, negative
		// upward.
		timer = -1;
		params[28] = vy;
	}

	void startJump() {
		// -7680 is 30 pixels a frame upward.
		launch(JUMP_SPEED);
	}

	/** From the apex the player comes down. */
	void midJump() {
		// Only an upward speed is cut; a falling player keeps its speed.
		if (params[28] < 0) {
			params[28] = 0;
		}
	}

	void endJump() {
		timer = 0;
		params[28] = 0;
	}

	/** The teleport ends once the player stands on a walkable tile; otherwise it walks on. */
	void finishMove() {
		updateNeighbors();
		// Until that tile can be entered, state and motion stay and the teleporter keeps moving
		// the player.
		if (canEnter(nearTiles[8])) {
			clearMotion();
			setState(12);
		}
	}

	boolean canBeControlled() {
		// 8 and 27: the door's own walk, which it keeps driving while the player stays in it.
		return (state == 2 || state == 3 || state == 12 || state == 8 || state == 27) && behavior == null && !isDead() && !Game.inputLocked;
	}

	boolean isWaiting() {
		// stateTime restarts on each setState, so any walk restarts the 300 ms.
		return (state == 2 || state == 12) && stateTime >= WAIT_TIME;
	}

	/** A pending behaviour script; unlike Actor's private one this does not step it. */
	boolean updatePendingJob() {
		return behavior != null;
	}

	// ---------------------------------------------------------------------------------------------
	// Damage

	void onHit(Actor attacker, int amount, int hitType) {
		// A dead or blinking player ignores hits, so damage lands at most once every 16 updates.
		if (isDead() || hitCooldown > 0) {
			return;
		}
		params[2] -= amount;
		if (params[2] <= 0) {
			params[2] = 0;
			clearMotion();
			cancelCharge();
		}
		hitCooldown = HIT_FRAMES;
	}

	/** A blast's after-effect: the player flickers for n frames. */
	static void flicker(int n) {
		// The longer count wins; a shorter call never cuts a running one.
		if (flickerTicks < n) {
			flickerTicks = n;
		}
	}

	/** Holds the player in place for ticks frames. */
	static void applyStun(int ticks) {
		if (stunTicks < ticks) {
			stunTicks = ticks;
		}
	}

	boolean isDead() {
		// Without params the player is not dead.
		return params != null && params[2] <= 0;
	}

	boolean isBlinking() {
		return hitCooldown > 0;
	}

	boolean isFlickering() {
		return flickerTicks > 0;
	}

	boolean isBeingHeld() {
		return stunTicks > 0;
	}

	// ---------------------------------------------------------------------------------------------
	// Predicates other actors ask

	boolean isOnTransport() {
		return state == 20 && carried != null && attachedActor == carried && effectSprite.sprite != null;
	}

	boolean isCarryingItem() {
		return heldItem != null && attachedActor == heldItem;
	}

	boolean isCarrying() {
		return state == 66 && heldActor != null;
	}

	boolean isRiding() {
		return mountedEntity != null && attachedActor == mountedEntity;
	}

	boolean hasCarrier() {
		return mountedEntity != null;
	}

	boolean isAttacking() {
		return shotCooldown > 0 || charging;
	}

	boolean isClimbing() {
		return state == 33 || state == 34 || state == 35 || isCliffTile(nearTiles[8]);
	}

	boolean isSwimming() {
		return isWaterTile(nearTiles[8]);
	}

	boolean isInSpecialMode() {
		return specialMode;
	}

	boolean isHidden() {
		return hiding;
	}

	boolean isComboReady() {
		return isFacingLocked && shotCooldown <= 0;
	}

	boolean isInBusyState() {
		return isFacingLocked || charging;
	}

	/** Aiming at a target: the reticle (kind 37) reads the target in its lock states. */
	boolean isBusy() {
		return isFacingLocked && target != null;
	}

	/** a lies within 45 degrees of the facing. */
	boolean isInSightArc(Actor a) {
		return angleOff(a) <= AngleConstants.angle45;
	}

	boolean isFacing(Actor a) {
		return a != null && angleOff(a) <= AngleConstants.angle90;
	}

	private int angleOff(Actor a) {
		int diff = Game.normalizeAngle(Game.angleTo(a.posX - posX, a.posY - posY) - facingAngle(facing));
		// Folds the difference into 0 to 180, so 350 reads as 10.
		return diff > AngleConstants.angle180 ? AngleConstants.angle360 - diff : diff;
	}

	boolean isInRange(Actor a) {
		return a != null && Game.distance(posX, posY, a.posX, a.posY) <= TARGET_RANGE;
	}

	/** Actor.paintSprite draws the chain while something is linked to the player. */
	boolean isInInteraction() {
		return Game.linkedActor != null;
	}

	// Nothing in the callers starts these modes; they stay off.
	boolean isInPauseMode() {
		return false;
	}

	boolean isSelecting() {
		return false;
	}

	boolean isMarking() {
		return false;
	}

	boolean isLinking() {
		return false;
	}

	boolean isHovering() {
		return false;
	}

	boolean showsEdgeArrows() {
		return false;
	}

	boolean canJumpOnTarget() {
		return false;
	}

	boolean canLungeAtTarget() {
		return false;
	}

	boolean canFlankTarget() {
		return false;
	}

	// ---------------------------------------------------------------------------------------------
	// Aiming and the reticle

	/** The reticle reports its lock (state 2). */
	void applyState(int reticleState, boolean first) {
		targetLocked = reticleState == 2;
	}

	boolean transferTo(int reticleState, boolean pos) {
		targetLocked = reticleState == 2;
		return targetLocked;
	}

	void setTargetX(int x) {
		lastTargetX = x;
		aiTimer = 0;
	}

	void setLocked(boolean on) {
		locked = on;
	}

	static void resetScrollBounds() {
		viewBounds[0] = 0;
		viewBounds[2] = 0;
	}

	// ---------------------------------------------------------------------------------------------
	// Items, carrying, gathering

	void pickUp(Actor item) {
		// The held item is dropped at the player first, so only one is held.
		dropItem();
		heldItem = item;
		// The item is attached only when the slot is empty; a mount or carrier keeps it.
		if (attachedActor == null) {
			attachedActor = item;
		}
	}

	void dropItem() {
		if (heldItem != null) {
			heldItem.posX = posX;
			heldItem.posY = posY;
			if (attachedActor == heldItem) {
				attachedActor = null;
			}
			heldItem = null;
		}
		usingItem = false;
	}

	boolean canUseItem() {
		return heldItem != null && !usingItem && !isDead();
	}

	void useItem() {
		usingItem = true;
	}

	void endUse() {
		usingItem = false;
	}

	static void clearWeapons() {
		selectedWeapon = -1;
		if (Game.player != null) {
			Game.player.usingItem = false;
		}
	}

	/** Drops whatever Game.grabbedActor linked to the player. */
	static void resetSharedState() {
		Game.grabbedActor = null;
		Game.linkedActor = null;
	}

	void setGathering(Actor resource, boolean on) {
		if (on) {
			gatherTarget = resource;
		} else if (gatherTarget == resource) {
			gatherTarget = null;
		}
	}

	/** Masks keys out of the player's input. */
	void setLock(int mask) {
		lockMask = mask;
	}

	// ---------------------------------------------------------------------------------------------
	// Texts, menus and the key prompt

	/** Shows text textId in a speech bubble above the player for ticks paints (100 when 0). */
	void showText(Object who, int textId, int ticks) {
		setText(textId, ticks);
	}

	void openMenu() {
		menuOpen = true;
	}

	void closeMenu() {
		menuOpen = false;
		menu = null;
	}

	/**
	 * True when the prompt anim differs from the one shown, which it then records and shows in
	 * the player's marker (sheet 57, drawn at the player) until refreshView puts back its own, 25.
	 */
	boolean showPrompt(int anim, int x, int y) {
		// Asking again for the prompt shown does nothing.
		if (promptAnim == anim) {
			return false;
		}
		promptAnim = anim;
		promptMarker.setAnimation(anim, -1);
		return true;
	}

	void clearOverlay() {
		overlay = null;
	}

	void refreshView() {
		// -1 lets the next showPrompt call take effect whatever it asks.
		promptAnim = -1;
		promptMarker.setAnimation(25, -1);
	}
}
