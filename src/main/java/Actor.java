import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Actor {
	int state;
	int prevState;
	int savedAnim;
	int kind;
	int posX;
	int posY;
	int timer;
	int frameOffsetX;
	int frameOffsetY;
	int velX;
	int velY;
	int accelX;
	int accelY;
	int screenX;
	int screenY;
	/**
	 * Bit 1 flips horizontally, bit 2 flips vertically, 512 marks frozen, 1024 marks an actor of the
	 * alternate world and 65536 marks dirty.
	 */
	int flags;
	int[] params;
	int[] bounds = new int[4];
	int[] area;
	int[] hitBox;
	public static Location[] pathNodes = new Location[300];
	public static int pathNodeCount = 0;
	int[] muzzleBox;
	int palette;
	int depth;
	private static int triggerDelay;
	Animator sprite;
	Animator overlay;
	Animator shadow;
	Animator promptMarker;
	Dialogue dialogue;
	int ownerId;
	ScriptRunner behavior;
	Actor target;
	Actor attachedActor;
	Actor carried;
	Actor partner;
	int[] nearTiles = new int[13];
	/** Script slots of an actor; a script clears one together with its bit in params[1]. */
	int[] slots = new int[32];
	private boolean needsRedraw;
	int lastLoops = -1;
	/**
	 * Shared by every actor: each computeMarker call overwrites the array the previous call
	 * returned.
	 */
	static int[] frameMarker;
	static int drawCount = 0;
	static short[] drawOrder = new short[500];
	private static int[] iconRect = new int[4];
	private static boolean iconRectSet;
	private static int[][] rectTable = new int[20][4];
	private static int rectCount;
	Location location;
	private Actor foe;
	static int alarmTimer = 0;
	public Location pathNode;
	private boolean enabled = true;
	private int[] labelState;
	private String label = null;
	public static boolean timerBarShown = false;
	private static int[][] wayPoints = null;
	private static int squadTimer = 0;
	public static int countdown;
	public static int countdownTotal;
	public static int pendingSpawnType = 0;
	public static int pendingSpawnParam = 0;
	public static int scale = 256;
	private static Actor[] spawnPool = new Actor[100];
	private static int spawnPoolCount = 0;
	private static Actor focusActor;

	Actor() {
		int[] angles = {
			AngleConstants.angle270, AngleConstants.angle300, AngleConstants.angle330, AngleConstants.angle0, AngleConstants.angle30, AngleConstants.angle60, AngleConstants.angle90, AngleConstants.angle270, AngleConstants.angle240, AngleConstants.angle210, AngleConstants.angle180, AngleConstants.angle150, AngleConstants.angle120, AngleConstants.angle90
		};
	}

	public static Actor createSprite(int kind, short[] data) {
		Actor actor;

		// Kind 2 is only built while Game.projectileCount is below 60; otherwise null comes back and
		// callers must check. Kind 102 is built but not registered.
		if (kind == 0) {

			actor = new PlayerSprite();
			actor.load(kind, data);
			Game.registerActor(actor);

		} else if (kind == 8) {

			actor = new Enemy();
			actor.load(kind, data);
			Game.registerActor(actor);

		} else if (kind != 2 || Game.projectileCount < 60) {
			actor = new Actor();
			actor.load(kind, data);

			if (kind != 102) {
				Game.registerActor(actor);
			}
		} else {
			actor = null;
		}

		return actor;
	}

	final void setFlipped(boolean flipped) {
		if (flipped) {
			this.flags |= 1;
			this.sprite.flags |= 1;
		} else {
			// -2 is ~1, so this clears only the horizontal flip bit. The sprite must be non-null.
			this.flags &= -2;
			this.sprite.flags &= -2;
		}

	}

	private static void applyFlip(Animator anim, boolean flipped) {
		if (flipped) {
			anim.flags |= 1;
		} else {
			anim.flags &= -2;
		}

	}

	final void updateFlip() {
		if (this.sprite != null) {

			if ((this.flags & 1) != 0) {

				this.sprite.flags |= 1;

			} else {

				if ((this.flags & 1) == 0) {

					this.sprite.flags &= -2;
				}

			}
		}
	}

	final boolean isFlipped() {
		return this.hasFlag(1);
	}

	public final boolean isInAlternateWorld() {
		return this.hasFlag(1024);
	}

	public final boolean isFrozen() {
		return this.hasFlag(512);
	}

	private boolean isUnmarked() {
		return !this.hasFlag(1024) && !this.hasFlag(512);
	}

	/**
	 * True when exactly one of the two has flag 1024, so swapping the arguments gives the same
	 * result.
	 */
	public static boolean inDifferentWorlds(Actor first, Actor second) {
		if (first.hasFlag(1024) && !second.hasFlag(1024)) {
			return true;
		} else {
			return !first.hasFlag(1024) && second.hasFlag(1024);
		}
	}

	/**
	 * True when both share a class: both 1024, both 512, or neither. An actor with both flags
	 * matches either of the first two.
	 */
	public static boolean compareDominance(Actor first, Actor second) {
		return first.hasFlag(1024) && second.hasFlag(1024) || first.hasFlag(512) && second.hasFlag(512) || first.isUnmarked() && second.isUnmarked();
	}

	final void joinCurrentWorld() {
		if (Game.isAlternateWorld()) {

			this.setFlags(1024);
		}

	}

	final void setFlags(int flags) {
		this.flags |= flags;
	}

	final void clearFlags(int flags) {
		this.flags &= ~flags;
	}

	final boolean hasFlag(int flag) {
		return (this.flags & flag) != 0;
	}

	final void updateOffsets() {
		// Bails out when there is no frame, or when getClampedSlot gives -1 for an empty frame.
		if (this.currentAnimation() < 0 || this.getClampedSlot() < 0) return;

		int index = this.sprite.sheet.firstAframes[this.currentAnimation()] + this.getClampedSlot();

		// Frame offsets are stored shifted left 8. Flag bit 1 mirrors x and bit 2 mirrors y.
		this.frameOffsetX = this.sprite.sheet.xOffset(index) << 8;
		if ((this.flags & 1) != 0) {
			this.frameOffsetX = -this.frameOffsetX;
		}

		this.frameOffsetY = this.sprite.sheet.yOffset(index) << 8;
		if ((this.flags & 2) != 0) {
			this.frameOffsetY = -this.frameOffsetY;
		}

	}

	/**
	 * In quadrant 0, slots 5 to 7 flip and mirror back: 5, 6, 7 give base+3, +2, +1, while 0 to 4
	 * add the slot. Quadrant 1 halves the step: 0 to 4 give +0 to +2, and 5, 6, 7 give +2, +1, +1.
	 * Any other quadrant only sets the flip.
	 */
	final int computeFrame(int base, int quadrant, int slot) {
		if (quadrant == 0) {

			if (slot >= 5) {

				this.setFlipped(true);
				base = base + 8 - slot;
			} else {

				this.setFlipped(false);
				base += slot;
			}
		} else if (quadrant == 1) {

			if (slot >= 5) {
				this.setFlipped(true);
				base = base + 4 - (slot >> 1);
			} else {

				this.setFlipped(false);
				base += slot >> 1;
			}
		} else if (slot >= 5) {
			this.setFlipped(true);
		} else {

			this.setFlipped(false);
		}

		return base;
	}

	/**
	 * 0 to 4 map to 74 to 78 unflipped. 5 to 7 map to 77 down to 75 flipped.
	 */
	static int computeFrameIndex(Animator anim, int first, int second, int count) {
		int index;
		if (count >= 5) {

			applyFlip(anim, true);
			index = 82 - count;
		} else {

			applyFlip(anim, false);
			index = count + 74;
		}

		return index;
	}

	final void startAnimation(int anim, int loops) {
		// When the last start looped (or none was made) and the current animation is started again
		// with a loop count, setAnimation(-1, 1) runs first.
		if (this.lastLoops == -1 && loops != -1 && anim == this.currentAnimation()) {
			sprite.setAnimation(-1, 1);
		}
		this.sprite.setAnimation(anim, loops);
		this.lastLoops = loops;
	}

	final boolean isAnimating() {
		return this.sprite.isPlaying();
	}

	private boolean isPlayingAnimation(int index) {
		return this.sprite.getAnimation() == index && this.sprite.isPlaying();
	}

	final int currentAnimation() {
		return this.sprite == null || this.sprite.sheet == null ? -1 : this.sprite.getAnimation();
	}

	final int getFrameSlot() {
		return this.sprite == null || this.sprite.sheet == null ? -1 : this.sprite.slot();
	}

	final int getFrameLength() {
		return this.sprite == null || this.sprite.sheet == null ? 0 : this.sprite.getFrameCount();
	}

	/**
	 * An empty frame yields -1.
	 */
	final int getClampedSlot() {
		int slot;
		if ((slot = this.getFrameSlot()) >= this.getFrameLength()) {
			slot = this.getFrameLength() - 1;
		}

		return slot;
	}

	/**
	 * With no sprite table the length is 0, so the loop never runs and the sum is 0.
	 */
	final int totalDuration() {
		int width = 0;
		int anim = this.currentAnimation();
		int length = this.getFrameLength();
		TextRenderer table = this.getTable();

		for (int i = 0; i < length; i++) {
			width += table.durationAt(anim, i);
		}

		return width;
	}

	public final void markDirty() {
		this.setFlags(65536);
		this.needsRedraw = true;
	}

	private static void drawAt(Animator anim, int x, int y, int flags) {
		if (anim != null) {
			anim.flags = flags;
			anim.setPosition(x, y);
			anim.draw();
		}

	}

	private void drawLayer(Animator anim, int layer) {
		if (anim != null) {
			anim.setPalette(this.palette);
			anim.flags = layer;
			anim.setPosition(this.screenX, this.screenY);
			anim.draw();
		}

	}

	public final void drawSprite() {
		if (this.sprite != null) {
			this.sprite.setPalette(this.palette);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
		}

	}

	/**
	 * The sprite's table comes first, then the per-kind renderer. The result is null when neither
	 * exists.
	 */
	private TextRenderer getTable() {
		TextRenderer table = null;
		if (this.sprite != null) {
			table = this.sprite.sheet;
		} else if (Game.rendererIndex[this.kind] >= 0) {
			table = Game.sheets[Game.rendererIndex[this.kind]];
		}

		return table;
	}

	// 0..7 clockwise from up, -1 when not moving
	final int getDirection() {
		if (this.velX > 0) {
			if (this.velY > 0) {
				return 3;
			} else if (this.velY < 0) {
				return 1;
			} else {
				return 2;
			}
		} else if (this.velX < 0) {
			if (this.velY > 0) {
				return 5;
			} else if (this.velY < 0) {
				return 7;
			} else {
				return 6;
			}
		} else if (this.velY > 0) {
			return 4;
		} else {
			return this.velY < 0 ? 0 : -1;
		}
	}

	/**
	 * Expects a non-null sprite. Returns null when the current frame has no marker. The x value
	 * is negated for a flipped actor.
	 */
	public final int[] computeMarker() {
		if (this.getTable().hasMarker(this.sprite.currentFrame(), -1)) {

			frameMarker = this.getTable().getMarker(this.currentAnimation(), this.getFrameSlot(), null, 0, -1);
			if (this.hasFlag(1)) {
				frameMarker[0] = -frameMarker[0];
			}
		} else {
			frameMarker = null;
		}

		return frameMarker;
	}

	private boolean hasPendingJob() {
		return this.behavior != null;
	}

	/**
	 * Advances the behaviour by one frame step and drops it once finished. Still returns true on
	 * the step that finished it.
	 */
	private boolean updatePendingJob() {
		if (this.behavior != null) {
			this.behavior.update(Game.frameDelta);
			if (this.behavior.isFinished()) {
				this.behavior = null;
			}

			return true;
		} else {

			return false;
		}
	}

	final void updateBounds(int mode) {

		// Sprite-less actors and the listed kinds build their boxes from params, shifted left 8
		// into position units. Kinds 100, 104, 108, 103, 2, 106 and 107 reach this branch only
		// when the sprite or its table is missing. Most kinds here write bounds or area whatever
		// the mode.
		if (this.sprite == null || this.sprite.sheet == null || this.kind == 9 || this.kind == 10 || this.kind == 109 || this.kind == 110 || this.kind == 112 || this.kind == 113 || this.kind == 114 || this.kind == 35 || this.kind == 36 || this.kind == 33 || this.kind == 34) {
			// Boxes built from the actor's parameters instead of its sprite frame

			if (this.kind == 100) {

				this.bounds = Game.ensureBox(this.bounds);
				this.bounds[0] = this.posX;
				this.bounds[1] = this.posY;
				this.bounds[2] = this.posX + (this.params[1] << 8);
				this.bounds[3] = this.posY + (this.params[2] << 8);
			} else if (this.kind == 104) {

				this.bounds[0] = this.posX;
				this.bounds[1] = this.posY;
				this.bounds[2] = this.posX + (this.params[0] << 8);
				this.bounds[3] = this.posY + (this.params[1] << 8);
				// Two 20-unit corner squares (5120 is 20<<8). If params[3] is 1, they sit
				// bottom-left in hitBox and top-right in area. Otherwise they sit top-left and
				// bottom-right.
				if (this.kind == 104 && this.params[2] == 2) {

					this.hitBox = Game.ensureBox(this.hitBox);
					this.area = Game.ensureBox(this.area);
					if (this.params[3] == 1) {

						this.hitBox[0] = this.bounds[0];
						this.hitBox[1] = this.bounds[3] - 5120;
						this.hitBox[2] = this.bounds[0] + 5120;
						this.hitBox[3] = this.bounds[3];
						this.area[0] = this.bounds[2] - 5120;
						this.area[1] = this.bounds[1];
						this.area[2] = this.bounds[2];
						this.area[3] = this.bounds[1] + 5120;
					} else {

						this.hitBox[0] = this.bounds[0];
						this.hitBox[1] = this.bounds[1];
						this.hitBox[2] = this.bounds[0] + 5120;
						this.hitBox[3] = this.bounds[1] + 5120;
						this.area[0] = this.bounds[2] - 5120;
						this.area[1] = this.bounds[3] - 5120;
						this.area[2] = this.bounds[2];
						this.area[3] = this.bounds[3];
					}
				}
			} else {
				if (this.kind == 108) {
					this.bounds[0] = this.posX + (this.params[2] << 8);
					this.bounds[1] = this.posY + (this.params[3] << 8);
					// The shift binds after the addition, so this is (params[2] + params[4]) << 8,
					// the far edge of an offset box.
					this.bounds[2] = this.posX + (this.params[2] + this.params[4] << 8);
					this.bounds[3] = this.posY + (this.params[3] + this.params[5] << 8);
					this.area = Game.ensureBox(this.area);
					this.area[0] = this.posX;
					this.area[1] = this.posY;
					this.area[2] = this.posX + (this.params[0] << 8);
					this.area[3] = this.posY + (this.params[1] << 8);
				} else if (this.kind == 103) {
					this.bounds[0] = this.posX;
					this.bounds[1] = this.posY;
					this.bounds[2] = this.posX + (this.params[2] << 8);
					this.bounds[3] = this.posY + (this.params[3] << 8);
				} else if (this.kind == 9) {
					this.bounds[0] = this.posX + (this.params[8] << 8);
					this.bounds[1] = this.posY + (this.params[9] << 8);
					this.bounds[2] = this.bounds[0] + (this.params[1] << 8);
					this.bounds[3] = this.bounds[1] + (this.params[2] << 8);
				} else if (this.kind == 34) {
					this.bounds[0] = this.posX + (this.params[1] << 8);
					this.bounds[1] = this.posY + (this.params[2] << 8);
					this.bounds[2] = this.bounds[0] + (this.params[3] << 8);
					this.bounds[3] = this.bounds[1] + (this.params[4] << 8);
				} else if (this.kind == 10) {
					this.bounds[0] = this.posX;
					this.bounds[1] = this.posY;
					this.bounds[2] = this.posX + (this.params[1] << 8);
					this.bounds[3] = this.posY + (this.params[2] << 8);
				} else if (this.kind == 2) {
					// A 20 by 20 square centred on the position (2560 is 10<<8). Any other
					// params[0] leaves bounds as they were.
					if (this.params[0] == 10) {
						this.bounds[0] = this.posX - 2560;
						this.bounds[1] = this.posY - 2560;
						this.bounds[2] = this.posX + 2560;
						this.bounds[3] = this.posY + 2560;
					}
				} else if (this.kind == 106) {
					// A box 40 units wide and 320 tall, centred on the position (40960 is 160<<8).
					this.bounds[0] = this.posX - 5120;
					this.bounds[1] = this.posY - 40960;
					this.bounds[2] = this.posX + 5120;
					this.bounds[3] = this.posY + 40960;
				} else if (this.kind == 107) {
					this.bounds[0] = this.posX;
					this.bounds[1] = this.posY;
					this.bounds[2] = this.posX + (this.params[1] << 8);
					this.bounds[3] = this.posY + (this.params[2] << 8);
				} else if (this.kind == 109) {
					this.area = Game.ensureBox(this.area);
					this.area[0] = this.posX + (this.params[1] << 8);
					this.area[1] = this.posY + (this.params[2] << 8);
					this.area[2] = this.area[0] + (this.params[3] << 8);
					this.area[3] = this.area[1] + (this.params[4] << 8);
					this.bounds[0] = this.area[0];
					this.bounds[1] = this.area[1];
					this.bounds[2] = this.area[2];
					this.bounds[3] = this.area[3];
				} else if (this.kind == 110 || this.kind == 112) {
					this.area = Game.ensureBox(this.area);
					this.area[0] = this.posX;
					this.area[1] = this.posY;
					this.area[2] = this.posX + (this.params[0] << 8);
					this.area[3] = this.posY + (this.params[1] << 8);
					this.bounds[0] = this.area[0];
					this.bounds[1] = this.area[1];
					this.bounds[2] = this.area[2];
					this.bounds[3] = this.area[3];
				} else if (this.kind == 113) {
					this.bounds[0] = this.posX;
					this.bounds[1] = this.posY;
					this.bounds[2] = this.posX + (this.params[0] << 8);
					this.bounds[3] = this.posY + (this.params[1] << 8);
				} else if (this.kind == 114) {
					this.bounds[0] = this.posX;
					this.bounds[1] = this.posY;
					this.bounds[2] = this.posX + (this.params[0] << 8);
					this.bounds[3] = this.posY + (this.params[1] << 8);
				} else if (this.kind == 35) {

					this.bounds[0] = this.posX;
					this.bounds[1] = this.posY;
					this.bounds[2] = this.posX + (this.params[0] << 8);
					this.bounds[3] = this.posY + (this.params[1] << 8);
				} else if (this.kind == 36) {
					if (mode == 3) {

						this.updateOffsets();
						int anim = this.currentAnimation();
						int slot = this.getFrameSlot();
						transformRect(this.sprite.sheet, this.bounds, anim, slot, this.posX, this.posY, this.flags & 1);
					}

					if (mode == 1) {

						this.area = Game.ensureBox(this.area);
						this.area[0] = this.posX + (this.params[3] << 8);
						this.area[1] = this.posY + (this.params[4] << 8);
						this.area[2] = this.area[0] + (this.params[5] << 8);
						this.area[3] = this.area[1] + (this.params[6] << 8);
					}
				}
			}
		} else {
			this.updateOffsets();
			int anim = this.currentAnimation();
			int slot = this.getFrameSlot();
			int length = this.getFrameLength();
			// Any mode other than 0 to 3 returns before touching a box. Mode 3 clears bounds
			// first, so a missing frame leaves it cleared rather than stale.
			switch (mode) {
				case 0: {
					this.hitBox = Game.ensureBox(this.hitBox);
					break;
				}
				case 1: {
					this.area = Game.ensureBox(this.area);
					break;
				}
				case 2: {
					this.muzzleBox = Game.ensureBox(this.muzzleBox);
					break;
				}
				case 3: {
					Game.clearArray(this.bounds);
					break;
				}
				default:
					return;
			}

			if (anim < 0 || slot < 0 || slot > length - 1) {
				return;
			}

			switch (mode) {
				case 0: {
					// A linked kind 27 takes the box of its carried actor, which is first moved to
					// this position and refreshed. Otherwise a stacked one does the same with
					// attachedActor. The carried actor wins when both apply.
					if (this.kind == 27 && this.isMode5() && this.carried != null) {
						this.carried.posX = this.posX;
						this.carried.posY = this.posY;
						this.carried.updateBounds(0);
						System.arraycopy(this.carried.hitBox, 0, this.hitBox, 0, 4);
					} else if (this.kind == 27 && this.isSubMode7() && this.attachedActor != null) {
						this.attachedActor.posX = this.posX;
						this.attachedActor.posY = this.posY;
						this.attachedActor.updateBounds(0);
						System.arraycopy(this.attachedActor.hitBox, 0, this.hitBox, 0, 4);
					} else if (this.kind == 0 && (Game.player.isOnTransport() || Game.player.isCarryingItem())) {
						this.attachedActor.updateBounds(0);
						System.arraycopy(this.attachedActor.hitBox, 0, this.hitBox, 0, 4);
					} else {
						transformQuad(this.sprite, anim, slot, 0, this.hitBox, this.flags & 7);
					}
					break;
				}
				case 1: {
					if (this.kind == 3) {
						this.area[0] = this.posX + (this.params[2] << 8);
						this.area[1] = this.posY + (this.params[3] << 8);
						this.area[2] = this.area[0] + (this.params[4] << 8);
						this.area[3] = this.area[1] + (this.params[5] << 8);
					} else if (this.kind == 27 && this.isMode5() && this.carried != null) {
						this.carried.posX = this.posX;
						this.carried.posY = this.posY;
						this.carried.updateBounds(1);
						System.arraycopy(this.carried.area, 0, this.area, 0, 4);
					} else if (this.kind == 27 && this.isSubMode7() && this.attachedActor != null) {
						this.attachedActor.posX = this.posX;
						this.attachedActor.posY = this.posY;
						this.attachedActor.updateBounds(1);
						System.arraycopy(this.attachedActor.area, 0, this.area, 0, 4);
					} else if (this.kind == 0 && (Game.player.isOnTransport() || Game.player.isCarryingItem())) {
						this.attachedActor.updateBounds(1);
						System.arraycopy(this.attachedActor.area, 0, this.area, 0, 4);
					} else {
						transformQuad(this.sprite, anim, slot, 1, this.area, this.flags & 7);
					}
					break;
				}
				case 2: {
					// Kind 22 takes its box from the shadow animator's own frame and slot, not
					// from the main sprite.
					if (this.kind == 22) {
						this.transformQuad(this.shadow, this.shadow.getAnimation(), this.shadow.slot(), 2, this.muzzleBox, this.flags & 7);
					} else if (this.kind == 0 && Game.player.isOnTransport()) {
						transformQuad(Game.player.effectSprite.sprite, Game.player.effectSprite.sprite.getAnimation(), Game.player.effectSprite.sprite.slot(), 2, this.muzzleBox, this.flags & 7);
					} else {
						this.transformQuad(this.sprite, anim, slot, 2, this.muzzleBox, this.flags & 7);
					}
					break;
				}
				case 3: {
					if (this.kind == 0 && Game.player.isOnTransport()) {
						this.attachedActor.updateBounds(3);
						System.arraycopy(this.attachedActor.bounds, 0, this.bounds, 0, 4);
					} else if (this.kind == 6 && this.state == 1 && this.overlay != null) {
						transformRect(this.overlay.sheet, this.bounds, this.overlay.getAnimation(), this.overlay.slot(), this.posX, this.posY, this.flags & 1);
					} else {
						transformRect(this.sprite.sheet, this.bounds, anim, slot, this.posX, this.posY, this.flags & 1);
					}
					break;
				}
			}

		}
	}

	/**
	 * Fills quad with a box of the current frame, converted to absolute position and shifted left
	 * 8 into the same fixed-point units as posX. If the frame's cell has no box for this mode
	 * (box count <= mode), quad is left untouched.
	 */
	private void transformQuad(Animator anim, int animation, int slot, int mode, int[] quad, int flags) {
		int cell = anim.sheet.getAnimFrame(animation, slot);
		if (anim.sheet.boxCount(cell) <= mode) {
			return;
		}

		anim.sheet.fillBox(animation, slot, mode, quad, flags & 7);
		quad[0] += this.frameOffsetX >> 8;
		quad[1] += this.frameOffsetY >> 8;

		// params[19] is a percentage scale for the player's boxes
		if (this.kind == 0 && this.params[19] > 0 && this.params[19] != 100) {
			// Integer division truncates toward zero. For example, a box x of -8 at 50 percent
			// with posX 100<<8 gives -4 + 100 = 96.
			quad[0] = quad[0] * this.params[19] / 100 + (this.posX >> 8);
			quad[1] = quad[1] * this.params[19] / 100 + (this.posY >> 8);
			if (mode != 2) {
				quad[2] = quad[2] * this.params[19] / 100 + quad[0];
				quad[3] = quad[3] * this.params[19] / 100 + quad[1];
			}
		} else {
			// Without scaling, fillBox yields an offset plus width and height, so adding the
			// corner turns them into right and bottom. For example, x -8 with posX 100<<8 gives
			// left 92 before the final shift.
			quad[0] += this.posX >> 8;
			quad[1] += this.posY >> 8;
			quad[2] += quad[0];
			quad[3] += quad[1];
		}

		quad[0] <<= 8;
		quad[1] <<= 8;
		quad[2] <<= 8;
		quad[3] <<= 8;
	}

	/**
	 * Only whole units of x and y reach the table, because the low 8 bits are dropped. The
	 * resulting box is shifted back into fixed-point units.
	 */
	private static void transformRect(TextRenderer table, int[] box, int anim, int slot, int x, int y, int flags) {
		table.transformBox(box, anim, slot, x >> 8, y >> 8, flags);
		box[0] <<= 8;
		box[1] <<= 8;
		box[2] <<= 8;
		box[3] <<= 8;
	}

	static int midX(int[] box) {
		// Addition binds before the shift, and the arithmetic shift floors: -3 >> 1 is -2.
		return box[0] + box[2] >> 1;
	}

	static int midY(int[] box) {
		return box[1] + box[3] >> 1;
	}

	/**
	 * Indices follow updateBounds modes: 0 is hitBox, 1 is area, 2 is muzzleBox, and 3 or anything
	 * else is bounds.
	 */
	final int getMidX(int index) {
		switch (index) {
			case 0:
				return midX(this.hitBox);
			case 1:
				return midX(this.area);
			case 2:
				return midX(this.muzzleBox);
			case 3:
				return midX(this.bounds);
			default:
				return midX(this.bounds);
		}
	}

	final int getMidY(int index) {
		switch (index) {
			case 0:
				return midY(this.hitBox);
			case 1:
				return midY(this.area);
			case 2:
				return midY(this.muzzleBox);
			case 3:
				return midY(this.bounds);
			default:
				return midY(this.bounds);
		}
	}

	/**
	 * Refreshes the chosen box first. Degenerate boxes never count for modes 0 and 1, but mode 3
	 * skips that check. Mode 2 is unsupported and gives false.
	 */
	final boolean overlapsView(int index) {
		boolean hit = false;
		switch (index) {
			case 0:
				this.updateBounds(0);
				if (!Game.isEmptyBox(this.hitBox)) {
					hit = Game.intersects(this.hitBox, Game.viewRect);
				}
				break;
			case 1:
				this.updateBounds(1);
				if (!Game.isEmptyBox(this.area)) {
					hit = Game.intersects(this.area, Game.viewRect);
				}
				break;
			case 3:
				this.updateBounds(3);
				hit = Game.intersects(this.bounds, Game.viewRect);
				break;
			default:
				return false;
		}
		return hit;
	}

	private boolean isFullyInView(int index) {
		boolean hit = false;
		switch (index) {
			case 0:
				this.updateBounds(0);
				if (!Game.isEmptyBox(this.hitBox)) {
					hit = Game.isInside(this.hitBox, Game.viewRect);
				}
				break;
			case 1:
				this.updateBounds(1);
				if (!Game.isEmptyBox(this.area)) {
					hit = Game.isInside(this.area, Game.viewRect);
				}
				break;
			case 3:
				this.updateBounds(3);
				hit = Game.isInside(this.bounds, Game.viewRect);
				break;
			default:
				return false;
		}

		return hit;
	}

	/**
	 * Matches targets within angle90 either side of the centre, wrapping past zero for low and
	 * high centres. A centre above angle90 and below angle135 matches no branch.
	 */
	static boolean isNear(int direction, int target) {
		int center;
		if ((center = angleOfZone(direction)) >= AngleConstants.angle135 && center <= AngleConstants.angle225) {

			if (target >= center - AngleConstants.angle90 && target <= center + AngleConstants.angle90) {
				return true;
			}
		} else if (center <= AngleConstants.angle90) {

			if (target <= center + AngleConstants.angle90 || target >= center + AngleConstants.angle270) {
				return true;
			}
		} else if (center >= AngleConstants.angle180 && (target <= center - AngleConstants.angle270 || target >= center - AngleConstants.angle90)) {
			return true;
		}
		return false;
	}

	final boolean hasLowFlag() {
		return (this.flags & 1) != 0;
	}

	private static void startOffsetAnimation(Animator anim, int base, int loops, int offset) {
		anim.setAnimation(base + offset, loops);
	}

	public static int zoneOfVector(int x, int y) {
		return zoneOf(Game.angleTo(x, y));
	}


    /**
     * {@summary Classify an angle into one of eight zones (0..7), or -1 when none matches.}
     *
     * @param angle {@summary Angle to classify.}
     * @return {@summary Zone index.}
     */
    public static int zoneOf(int angle) {
        // Half the width of a 45-unit zone. For example, a full turn of 360 gives a tolerance of
        // 22, because the division truncates.
        int tol = AngleConstants.angle360 / 16;
        int zone = -1;
        // Neighbouring ranges share their end values, and the first matching test wins, so a value
        // exactly on a boundary goes to the earlier zone in this chain.
        if (angle >= AngleConstants.angle0 - tol && angle <= AngleConstants.angle0 + tol)
            zone = 0;
        else if (angle >= AngleConstants.angle0 + tol && angle <= AngleConstants.angle0 + tol * 3)
            zone = 1;
        else if (angle > AngleConstants.angle0 + tol * 3 && (angle < AngleConstants.angle90 - tol || angle > AngleConstants.angle90 + tol)) {
            if (angle >= AngleConstants.angle90 + tol && angle <= AngleConstants.angle90 + tol * 3)
                zone = 3;
            else if (angle >= AngleConstants.angle180 - tol && angle <= AngleConstants.angle180 + tol)
                zone = 4;
            else if (angle >= AngleConstants.angle180 + tol && angle <= AngleConstants.angle180 + tol * 3)
                zone = 5;
            else if (angle >= AngleConstants.angle270 - tol && angle <= AngleConstants.angle270 + tol)
                zone = 6;
            else if (angle >= AngleConstants.angle270 + tol && angle <= AngleConstants.angle270 + tol * 3)
                zone = 7;
        } else
            zone = 2;
        return zone;
    }

    /**
     * {@summary Map a zone index (0..7) back to its angle; other values give the angle of zone 0.}
     *
     * @param index {@summary Zone index.}
     * @return {@summary Angle of the zone.}
     */
    public static int angleOfZone(int index) {
        int bound = 0;
        switch (index) {
        case 0:
            bound = AngleConstants.angle0;
            break;
        case 1:
            bound = AngleConstants.angle45;
            break;
        case 2:
            bound = AngleConstants.angle90;
            break;
        case 3:
            bound = AngleConstants.angle135;
            break;
        case 4:
            bound = AngleConstants.angle180;
            break;
        case 5:
            bound = AngleConstants.angle225;
            break;
        case 6:
            bound = AngleConstants.angle270;
            break;
        case 7:
            bound = AngleConstants.angle315;
            break;
        default:
            bound = AngleConstants.angle0;
            break;
        }
        return bound;
    }

    /**
     * Whether the current animation lies in a range starting at {@code first}: five animations wide for {@code span == 0},
     * three for {@code span == 1}, otherwise an exact match.
     *
     * @param first {@summary First animation of the range.}
     * @param span {@summary Range selector.}
     * @return {@summary Whether the animation is in range.}
     */
    public final boolean isAnimationWithin(int first, int span) {
        // Both ranges are inclusive: span == 0 covers first..first+4, and span == 1 covers
        // first..first+2.
        if (span == 0) {
            return currentAnimation() >= first && currentAnimation() <= first + 4;
        }
        if (span == 1) {
            return currentAnimation() >= first && currentAnimation() <= first + 2;
        }
        return currentAnimation() == first;
    }

    /**
     * Offsets animation {@code anim} by {@code zone} according to the direction group of {@code anim}, flipping the sprite when
     * {@code zone >= 5}.
     *
     * @param anim {@summary Base animation.}
     * @param zone {@summary Direction zone 0..7.}
     * @return {@summary Animation for the zone.}
     */
    final int facingAnimation(int anim, int zone) {
        int group = PlayerSprite.getDirectionGroup(anim);
        if (group == 0) {
            // In group 0, offsets 5..7 mirror back as 3, 2, 1 with the sprite flipped. Offsets
            // 0..4 are added as they are.
            if (zone >= 5) {
                setFlipped(true);
                anim = anim + 8 - zone;
            } else {
                setFlipped(false);
                anim += zone;
            }
        } else if (group == 1) {
            // In group 1 the offset is halved: zone = 4 adds 2, and zone = 6 adds 4 - 3 = 1 with the
            // sprite flipped.
            if (zone >= 5) {
                setFlipped(true);
                anim = anim + 4 - (zone >> 1);
            } else {
                setFlipped(false);
                anim += zone >> 1;
            }
        }
        // Any other direction group leaves anim and the flip state unchanged.
        return anim;
    }

    /**
     * {@summary Check whether this actor's box touches a kind-2 actor in state 1, and if so mark that actor
     * state 2 unless its type is 22, 1 or 3. Returns false at once when the box is empty.}
     *
     * @return {@summary Whether such an actor was touched.}
     */
    private boolean tryPickUp() {
        this.updateBounds(0);
        if (Game.isEmptyBox(this.hitBox))
            return false;

        for (int k = 0; k < Game.projectileCount; k++) {
            final Actor candidate = Game.projectiles[k];
            if (candidate != null) {
                if (candidate.kind == 2 && candidate.state == 1 && Game.overlapsBox(candidate, this.hitBox)) {
                    // Types 22, 1 and 3 are left in state 1, but they still end the search and
                    // return true.
                    if (candidate.params[0] == 22)
                        ;
                    else if (candidate.params[0] == 1)
                        ;
                    else if (candidate.params[0] == 3)
                        ;
                    else
                        candidate.state = 2;
                    // Only the first overlapping candidate is considered.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * {@summary Test whether the boxes of two actors intersect. The box used is chosen by {@code mode}.}
     *
     * @param act  {@summary Other actor.}
     * @param mode {@summary Box selector (0..3).}
     * @return {@summary Whether {@code act} overlaps this actor.}
     */
    public final boolean overlapsWith(Actor act, int mode) {
        if (act == null)
            return false;
        // Both actors' boxes are refreshed for this mode before comparing.
        this.updateBounds(mode);
        act.updateBounds(mode);

        int[] ab = this.hitBox;
        int[] bb = act.hitBox;
        switch (mode) {
        case 0:
            ab = this.hitBox;
            bb = act.hitBox;
            break;
        case 1:
            ab = this.area;
            bb = act.area;
            break;
        case 2:
            ab = this.muzzleBox;
            bb = act.muzzleBox;
            break;
        case 3:
            ab = this.bounds;
            bb = act.bounds;
            break;
        // A mode outside 0..3 compares the mode-3 boxes, but updateBounds was still called with
        // that mode.
        default:
            ab = this.bounds;
            bb = act.bounds;
            break;
        }

        if (Game.isEmptyBox(ab) || Game.isEmptyBox(bb))
            return false;
        return Game.intersects(ab, bb);
    }

    /**
     * {@summary Refresh the actor in slot {@code idx}, optionally moving it to this actor's position.}
     *
     * @param idx {@summary Actor slot.}
     * @param moveHere {@summary Whether to move it here.}
     * @return {@summary Whether an actor was found.}
     */
    boolean transferTo(int idx, boolean moveHere) {
        boolean moved = false;
        // A negative slot returns false without a lookup. The actor is made visible before it is
        // moved.
        if (idx >= 0) {
            final Actor actor = Game.findActor(idx);
            if (actor != null) {
                moved = true;
                actor.refresh();
                if (moveHere) {
                    actor.posX = posX;
                    actor.posY = posY;
                }
            }
        }
        return moved;
    }

    /**
     * {@summary Store a parameter scaled by the difficulty, using the actor's kind to decide the scale.}
     *
     * @param slot  {@summary Parameter index.}
     * @param value {@summary Unscaled value.}
     */
    private void scaleAttribute(int slot, int value) {
        // Difficulty 0 raises kind-0 values by 20% and lowers kinds 11, 12 and 27 by 20%.
        // Difficulty 1 keeps them, and any other difficulty reverses the scaling. For example, 50
        // becomes 60 or 40, and 7 * 120 / 100 truncates to 8. Other kinds leave the slot
        // unwritten.
        switch (kind) {
        case 0:
            if (Game.difficulty == 0) {
                params[slot] = value * 120 / 100;
                break;
            }
            if (Game.difficulty == 1) {
                params[slot] = value;
                break;
            }
            params[slot] = value * 80 / 100;
            break;

        case 11:
        case 12:
        case 27:
            if (Game.difficulty == 0) {
                params[slot] = value * 80 / 100;
            } else if (Game.difficulty == 1)
                params[slot] = value;
            else
                params[slot] = value * 120 / 100;
            break;

        default:
            break;
        }
    }

    /**
     * Decides whether {@code a} should be drawn after {@code b} in the z-order.
     *
     * @param a  {@summary First actor.}
     * @param b  {@summary Second actor.}
     * @return {@summary Whether the two should be swapped.}
     */
    private static boolean drawsAfter(Actor a, Actor b) {
        // Compare depths — higher depths are drawn later
        if (a.depth != b.depth) {
            if (a.depth > b.depth)
                return true;
            return false;
        }
        // Same depth: fall back to the sort y.
        if (Game.sortY(a) != Game.sortY(b)) {
            if (Game.sortY(a) > Game.sortY(b))
                return true;
            return false;
        }
        // Same depth and sort y: fall back to x.
        if (a.posX <= b.posX)
            return false;
        // A full tie returns false, so there is no swap and equal actors keep the order in which
        // they were pushed.
        return true;
    }

    /**
     * {@summary Reset counter to zero.}
     */
    static void resetRectCount() {
        rectCount = 0;
    }

    /**
     * Clears the index buffer and empties it.
     */
    static void clearSorted() {
        for (int i = 0; i < drawOrder.length; ++i) {
            drawOrder[i] = 0;
        }
        drawCount = 0;
    }

    /**
     * Empties the index buffer.
     */
    static void resetCount() {
        drawCount = 0;
    }

    /**
     * Adds object slot {@code idx} to the sort list.
     *
     * @param idx {@summary Actor slot.}
     */
    public static void pushIndex(int idx) {
        // There is no bounds check: a 501st push in one pass throws
        // ArrayIndexOutOfBoundsException. Slots are stored as short, so they must be at most
        // 32767.
        drawOrder[drawCount++] = (short) idx;
    }

    /**
     * Reorders the index buffer so drawBatch renders objects in the correct Z order via bubble-sort.
     */
    static void sortIndices() {
        final short[] list = drawOrder;
        final int count = drawCount;
        // This is a bubble sort that ends after a pass with no swaps. An already ordered buffer
        // costs one pass.
        for (int i = 0; i < count - 1; ++i) {
            boolean done = true;
            for (int k = 0; k < count - 1 - i; ++k) {
                final short first = list[k];
                final short second = list[k + 1];
                if (drawsAfter(Game.actors[first], Game.actors[second])) {
                    list[k] = second;
                    list[k + 1] = first;
                    done = false;
                }
            }
            if (done)
                break;
        }
    }

    /**
     * {@summary Clear the redraw flag of every collected actor that belongs to the current pass, and return whether
     * any of them needed redrawing.}
     *
     * @return {@summary Whether any actor needed redrawing.}
     */
    public static boolean takeRedrawNeeded() {
        boolean ret = false;
        for (int i = 0; i < drawCount; ++i) {
            final Actor obj = Game.actors[drawOrder[i]];
            if (obj.sprite == null)
                continue;
            // Only actors whose 0x400 flag matches the current pass are handled
            if (!(Game.isAlternateWorld() && obj.hasFlag(0x400)) && (Game.isAlternateWorld() || obj.hasFlag(0x400)))
                continue;
            // An actor skipped by the pass test keeps its needsRedraw flag until the pass it belongs to
            // runs.
            if (obj.needsRedraw || Game.forceRedraw) {
                obj.needsRedraw = false;
                ret = true;
            }
        }
        // Game.forceRedraw is cleared here, so a forced redraw lasts for a single call.
        Game.forceRedraw = false;
        return ret;
    }

    /**
     * {@summary Draw all collected objects whose depth lies in the given band.}
     *
     * @param minDepth {@summary Lowest depth drawn.}
     * @param maxDepth {@summary Depth above the band (exclusive).}
     * @param unused   {@summary Not read.}
     * @param bool     {@summary Passed on to the draw call.}
     */
    public static void drawBatch(int minDepth, int maxDepth, int unused, boolean bool) {
        for (int i = 0; i < drawCount; ++i) {
            final Actor actor = Game.actors[drawOrder[i]];
            // The band is minDepth inclusive to maxDepth exclusive. It compares the raw depth, so
            // an actor with depth 95 is drawn in the band containing 95, not by the value kept in
            // params.
            if (actor.depth < minDepth || actor.depth >= maxDepth || actor.sprite == null)
                continue;
            // Only actors whose 0x400 flag matches the current pass are drawn
            if (!(Game.isAlternateWorld() && actor.hasFlag(0x400)) && (Game.isAlternateWorld() || actor.hasFlag(0x400)))
                continue;
            final TextRenderer renderer = actor.sprite.sheet;
            final int startSeq = actor.sprite.getAnimation();
            int baseX = renderer.xOffset(renderer.firstAframes[startSeq]);
            int baseY = renderer.yOffset(renderer.firstAframes[startSeq]);
            // A flipped sprite has its anchor mirrored on the flipped axis, so flipping keeps the
            // sprite about the same point. The low two flag bits are also passed to the draw call
            // as the flip bits.
            if (actor.hasLowFlag())
                baseX = -baseX;
            if ((actor.flags & 0x2) != 0)
                baseY = -baseY;
            renderer.setPalette(actor.palette);
            Animator.draw(0, actor.sprite.sheet, actor.sprite.currentFrame(), (actor.posX >> 8) + baseX, (actor.posY >> 8) + baseY,
                    actor.flags & 0x3, bool);
        }
    }

    /**
     * Zeroes velocity and acceleration on both axes.
     */
    public final void clearMotion() {
        velX = velY = accelX = accelY = 0;
    }

    /**
     * {@summary Return {@code true} when the altitude is negative (airborne).}
     *
     * @return {@summary Whether the actor is in the air.}
     */
    final boolean isAirborne() {
        if (timer < 0)
            return true;
        return false;
    }

    /**
     * {@summary Shift the screen y by 70% of the altitude in pixels.}
     */
    private void applyAltitude() {
        // Altitude is never positive, so this moves screenY up. For example, an altitude of -2560
        // is -10 pixels, and -10 * 70 / 100 shifts screenY by -7.
        screenY += ((timer >> 8) * 70) / 100;
    }

    /**
     * {@summary Apply a downward acceleration to the altitude (gravity pull), scaled by the sub-step count when
     * sub-stepping. If the altitude goes above ground level (> 0) it is clamped to 0. Returns a value that grows
     * with the height.}
     *
     * @param speeds {@summary Vertical speeds; the entry at {@code index} is updated.}
     * @param index  {@summary Index of the speed to update.}
     * @return {@summary 100 plus the height in pixels.}
     */
    final int applyForce(int[] speeds, int index) {
        // Gravity is 0x300 (768) per full step. With sub-stepping, both the speed increase and the
        // altitude change are divided by Game.timeScale, so it must be nonzero here. Integer
        // division drops remainders: with 5 sub-steps each call adds 153, not 153.6.
        if (Game.slowMotion) {
            speeds[index] += 768 / Game.timeScale;
            timer += speeds[index] / Game.timeScale;
        } else {
            speeds[index] += 0x300;
            timer += speeds[index];
        }
        // The ground is altitude 0. Clamping keeps the altitude at or below 0, but the speed in
        // speeds[index] is not reset on landing.
        if (timer > 0)
            timer = 0;
        // Shift binds looser than arithmetic, so this is (-altitude * 20 / 20) >> 8, the height in
        // whole pixels. For example, an altitude of -2560 returns 110, and 100 on the ground.
        return 100 + (-timer * 20 / 20 >> 8);
    }

    /**
     * {@summary Add acceleration to velocity and velocity to position, then clear the acceleration. When
     * sub-stepping, each addition is divided by the sub-step count.}
     */
    final void integrate() {
        // Velocity is updated first, so this step's acceleration already moves the position. With
        // 4 sub-steps and velX 1024, each call moves posX by 256, which is one pixel.
        if (Game.slowMotion) {
            velX += accelX / Game.timeScale;
            velY += accelY / Game.timeScale;
            posX += velX / Game.timeScale;
            posY += velY / Game.timeScale;
        } else {
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
        }
        // Acceleration only lasts one call and has to be accumulated again before the next one.
        accelY = accelX = 0;
    }

    /**
     * {@summary Move the object by its current velocity, then undo the move on each axis whose direction check
     * fails.}
     *
     * @return {@summary Whether either axis was undone.}
     */
    final boolean moveWithCollision() {
        final int oldX = posX, oldY = posY;
        // Velocity is updated before the move and stays updated even when an axis is reverted.
        // Only the position is restored.
        integrate();
        updateNeighbors();

        boolean blockX = false, blockY = false;
        // With an empty area box, nearTiles 9–12 are checked instead of 0–3. An axis with zero
        // velocity is never reverted.
        if (Game.isEmptyBox(area)) {
            blockX = velX < 0 && !canEnter(nearTiles[10]) || velX > 0 && !canEnter(nearTiles[11]);
            blockY = velY < 0 && !canEnter(nearTiles[9]) || velY > 0 && !canEnter(nearTiles[12]);
        } else {
            blockX = velX < 0 && !canEnter(nearTiles[0]) || velX > 0 && !canEnter(nearTiles[2]);
            blockY = velY < 0 && !canEnter(nearTiles[1]) || velY > 0 && !canEnter(nearTiles[3]);
        }
        // An axis is put back when canEnter returns false for the tile of the direction it
        // moved in.
        if (blockX)
            posX = oldX;
        if (blockY)
            posY = oldY;
        return blockX || blockY;
    }

    /**
     * {@summary Add an acceleration to a velocity and move the position by the result, without storing the
     * velocity.}
     *
     * @param dx {@summary Horizontal acceleration.}
     * @param dy {@summary Vertical acceleration.}
     * @param vx {@summary Horizontal velocity.}
     * @param vy {@summary Vertical velocity.}
     */
    final void addOffset(int dx, int dy, int vx, int vy) {
        if (Game.slowMotion) {
            vx += dx / Game.timeScale;
            vy += dy / Game.timeScale;
            posX += vx / Game.timeScale;
            posY += vy / Game.timeScale;
        } else {
            vx += dx;
            vy += dy;
            posX += vx;
            posY += vy;
        }
    }

    /**
     * Works out which of eight directions an angle points to; a negative angle means the direction to the faced
     * actor.
     *
     * @param angle {@summary Angle, or negative to use the faced actor.}
     * @return {@summary Direction index 0..7.}
     */
    private int computeFacing(int angle) {
        // Map an angle to an 8-way direction (45-unit sectors, rounded).
        int deg = 0;
        // The rounding works out as follows: 11520 is 45 << 8 and 5760 is half of
        // that, so this rounds to the nearest 45-unit sector. For example, an angle of 100 gives
        // (25600 + 5760) / 11520 = 2, and an angle of 350 gives 95360 / 11520 = 8.
        if (angle < 0)
            deg = ((Game.normalizeAngle(angleToFoe()) << 8) + 5760) / 11520;
        else
            deg = ((Game.normalizeAngle(angle) << 8) + 5760) / 11520;

        // Angles in the last half sector round up to 8, which is the same direction as 0, so they
        // are folded back to keep the result in 0..7.
        if (deg >= 8)
            deg = 0;
        return deg;
    }

    /**
     * {@summary Angle from this actor to the faced actor, or to the player when none is set.}
     *
     * @return {@summary Angle to the faced actor.}
     */
    private int angleToFoe() {
        // With no foe set, the actor faces Game.player.
        final Actor act = (foe != null ? foe : Game.player);
        return directionTo(act, 0, 0);
    }

    /**
     * {@summary Get the angle from this actor toward another, using box centres when both boxes are set and
     * positions otherwise.}
     *
     * @param other {@summary Actor to look at.}
     * @param u {@summary Unused parameter kept for signature compatibility.}
     * @param v {@summary Unused parameter kept for signature compatibility.}
     * @return {@summary Angle toward {@code other}.}
     */
    public final int directionTo(Actor other, int u, int v) {
        // Uses this actor's mode-2 box and the other actor's mode-0 box. other must not be null.
        this.updateBounds(2);
        other.updateBounds(0);

        int fx, fy, tx, ty;
        final boolean ownEmpty = Game.isEmptyBox(this.muzzleBox);

        final boolean otherEmpty = Game.isEmptyBox(other.hitBox);
        // If either box is empty, the angle falls back to the raw positions.
        if (ownEmpty || otherEmpty) {
            fx = this.posX;
            fy = this.posY;
            tx = other.posX;
            ty = other.posY;
        } else {
            // Kind 12 aims from the centre of its box, and other kinds aim from the box's first
            // corner.
            if (kind == 12) {
                fx = this.getMidX(2);
                fy = this.getMidY(2);
            } else {
                fx = this.muzzleBox[0];
                fy = this.muzzleBox[1];
            }
            tx = other.getMidX(0);
            ty = other.getMidY(0);
        }
        return Game.angleTo(tx - fx, ty - fy);
    }

    /**
     * Spawns a child object of the given kind at this actor's position and gives it an arc from this actor's box
     * corner to the target point.
     *
     * @param childKind {@summary Kind of the child.}
     * @param targetX   {@summary End x of the arc.}
     * @param targetY   {@summary End y of the arc.}
     * @return {@summary The spawned child.}
     */
    public final Actor spawnChild(int childKind, int targetX, int targetY) {
        final Actor child = Game.spawnActor(posX, posY, 2, childKind);
        child.setFlags(2048);
        // 0x400 is 1024, so the child inherits the parent's pass bit and is drawn in the same pass
        // as its parent.
        if (hasFlag(0x400))
            child.setFlags(1024);
        child.overlay = new Animator(Game.sheets[57], screenX, screenY);
        child.overlay.setAnimation(22, -1);
        // Kinds 24 and 67 get one more than the parent's depth, so they sort and draw on top of
        // it. The kind-0 branch below overwrites this with 19 or 21.
        if (childKind == 24 || childKind == 67)
            child.setDepth(depth + 1);
        else
            child.setDepth(depth);
        final int lx = muzzleBox[0];
        final int ly = muzzleBox[1];
        // Control point of the arc: halfway in x, 50 pixels above the higher end
        final int midX = lx + targetX >> 1;
        // Smaller y is higher on screen, so this takes the upper end. 12800 below is 50 << 8,
        // which places the control point 50 pixels above it. For example, ly = 25600 and targetY =
        // 51200 put the control y at 12800, which is pixel 50.
        final int topY = ly <= targetY ? ly : targetY;
        // For child kind 0, the arc points are passed through Game.toScreenX/toScreenY. Other kinds
        // store them as raw sub-pixel values.
        if (childKind == 0) {
            if (posY > Game.player.posY)
                child.setDepth(19);
            else
                child.setDepth(21);
            child.params[2] = 0;
            child.params[4] = Game.toScreenX(lx);
            child.params[5] = Game.toScreenY(ly);
            child.params[6] = Game.toScreenX(midX);
            child.params[7] = Game.toScreenY(topY - 12800);
            child.params[8] = Game.toScreenX(targetX);
            child.params[9] = Game.toScreenY(targetY);
        } else {
            child.params[2] = 0;
            child.params[4] = lx;
            child.params[5] = ly;
            child.params[6] = midX;
            child.params[7] = topY - 12800;
            child.params[8] = targetX;
            child.params[9] = targetY;
        }
        return child;
    }

    /**
     * Returns the amount tied to a weapon type; unknown types give 0.
     *
     * @param weaponType {@summary Weapon type.}
     * @return {@summary Amount for the type.}
     */
    static int costOf(int weaponType) {
        Game.randomRange(0, 100);
        switch (weaponType) {
        case 0:
        case 1:
            return StatTable.weaponCosts[1];
        case 19:
            return 30;
        case 6:
            return 100;
        case 4:
            return 10;
        case 7:
            if (Game.player.isOnTransport())
                return 1;
            return 10;
        case 5:
            if (Game.player.isOnTransport())
                return 1;
            return 10;
        case 13:
            return 10;
        case 10:
            return 40;
        case 11:
            if (Game.player.isBeingHeld())
                return 8;
            return 5;
        case 20:
            return 50;
        case 22:
            return 9999;
        case 17:
            return 5;
        case 18:
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Returns false only for tile code 125.
     *
     * @param tile {@summary Tile code.}
     * @return {@summary Whether the tile can be passed.}
     */
    public static boolean isPassable(int tile) {
        switch (tile) {
        case 125:
            return false;
        }
        return true;
    }

    /**
     * Returns true when the object is missing or, depending on its kind, used up.
     *
     * @param obj {@summary Game object to inspect.}
     * @return {@summary Whether the object is inert.}
     */
    static boolean isInert(Actor obj) {
        if (obj == null)
            return true;
        if (obj.kind == 27) {
            if (obj.params[1] <= 0)
                return true;
        } else if (obj.kind == 22) {
            if (obj.params[1] <= 0)
                return true;
        } else if (obj.kind == 12) {
            if (obj.params[0] <= 0)
                return true;
            if (obj.isBusyMode())
                return true;
        } else if (obj.kind == 11) {
            if (obj.params[0] <= 0)
                return true;
        } else if (obj.kind == 14) {
            if (obj.params[0] <= 0)
                return true;
        } else if (obj.kind == 4) {
            // This reads Game.actorTypes at params[0], so params[0] must be a valid index there.
            if (Game.actorTypes[obj.params[0]] == 55) {
                if (obj.currentAnimation() == 52 || obj.currentAnimation() == 54)
                    return true;
                return false;
            }
        } else if (obj.kind == 19) {
            if (obj.params[0] == 11) {
                if (obj.currentAnimation() == -1)
                    return true;
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when the object is missing, or is of kind 27, 22, 12, 11 or 14 and inert (kind 27 also needs a
     * finished sprite; kinds 27 and 22 need a sprite).
     *
     * @param obj {@summary Game object to inspect.}
     * @return {@summary Result of the check.}
     */
    static boolean isDefeated(Actor obj) {
        // A missing actor counts as true. Kinds 27 and 22 without a sprite give false.
        if (obj == null)
            return true;
        if (obj.kind == 27) {
            if (obj.sprite == null)
                ;
            else if (isInert(obj) && obj.sprite.isFinished())
                return true;
        } else if (obj.kind == 22) {
            if (obj.sprite == null)
                ;
            else if (isInert(obj))
                return true;
        } else if (obj.kind == 12) {
            if (isInert(obj))
                return true;
        } else if (obj.kind == 11) {
            if (isInert(obj))
                return true;
        } else if (obj.kind == 14) {
            if (isInert(obj))
                return true;
        }
        return false;
    }

    /**
     * Flags this actor as removed and releases any shared selection or grab on it.
     */
    final void markRemoved() {
        // Flag 0x8000 marks the actor as removed, and actorsChanged is set for that change.
        flags |= 0x8000;
        Game.actorsChanged = true;
        if (Game.selectedActor != null && Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.select(Game.defaultSelection);
        }
        if (Game.grabbedActor != null && Game.grabbedActor == this)
            PlayerSprite.resetSharedState();
        if (kind == 5)
            removeShadow();
    }

    /**
     * Releases shared selection or grab on this actor and drops its sprite, overlay and helpers.
     */
    final void release() {
        if (Game.grabbedActor != null && Game.grabbedActor == this)
            PlayerSprite.resetSharedState();
        if (Game.selectedActor != null && Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.select(Game.defaultSelection);
        }
        // The sprite is dropped here, so drawBatch and takeRedrawNeeded skip this actor from now on.
        sprite = null;
        overlay = null;
        behavior = null;
        if (dialogue != null) {
            dialogue.reset();
            dialogue = null;
        }
    }

    /**
     * {@summary Sets or clears bit 0x4000 on the sprite's renderer.}
     *
     * @param status {@summary Whether to set the bit.}
     */
    final void setSelectable(boolean status) {
        // The sprite must be set. After release it is null, and this call would throw
        // NullPointerException.
        final TextRenderer renderer = sprite.sheet;
        if (status)
            renderer.attributes |= 0x4000;
        else
            renderer.attributes &= 0xFFFFBFFF;
    }

    /**
     * Returns {@code true} for types 2 and 13.
     *
     * @param type {@summary Type to test.}
     * @return {@summary Result of the check.}
     */
    static boolean isFlyingType(int type) {
        if (type == 2 || type == 13)
            return true;
        return false;
    }

    /**
     * {@summary Whether flag 0x20 is clear.}
     *
     * @return {@summary Whether the actor is visible.}
     */
    final boolean isVisible() {
        if ((flags & 0x20) == 0)
            return true;
        return false;
    }

    /**
     * {@summary Whether flag 0x10 is set.}
     *
     * @return {@summary Whether the condition holds.}
     */
    private boolean isHighlighted() {
        if ((flags & 0x10) != 0)
            return true;
        return false;
    }

    /**
     * Makes a hidden actor visible again and restores the extra flags and timers of some kinds.
     */
    final void refresh() {
        // Only a hidden actor, with flag 0x20 set, is changed. Calling this on a visible actor
        // does nothing.
        if (isVisible())
            return;
        flags &= ~0x20;
        flags &= ~0x10;
        if (kind == 101)
            flags |= 4;
        if (kind == 100 && params[0] == 6) {
            flags |= 4;
            // For kind 100, the 90000 countdown is started only when the previous one has run out.
            // A countdown that is still running keeps its value.
            if (countdown <= 0) {
                countdownTotal = countdown = 90 * 1000;
                return;
            }
        } else if (kind == 104 && params[2] == 27) {
            flags |= 8;
            flags |= 4;
            // For example, params[9] = 20 sets both countdown and countdownTotal to 120000.
            countdownTotal = countdown = (params[9] + 100) * 1000;
        }
    }

    /**
     * Hides this actor and releases any shared selection or grab on it.
     */
    final void deactivate() {
        // Mark as invisible
        flags |= 32;
        // This undoes the flag 4 that refresh sets for the same kind-100 case.
        if (kind == 100 && params[0] == 6) {
            flags &= ~ 4;
        }
        if (Game.selectedActor != null && Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.select(Game.defaultSelection);
        }
        if (Game.grabbedActor != null && Game.grabbedActor == this) {
            PlayerSprite.resetSharedState();
        }
    }

    /**
     * {@summary Compute the screen-relative position from the world position.}
     */
    final void updateScreenPosition() {
        screenX = (posX >> 8) - Animator.viewX(0);
        screenY = (posY >> 8) - Animator.viewY(0);
    }

    /**
     * {@summary Convert the screen-relative position back to a world position.}
     */
    final void positionFromScreen() {
        // Only whole pixels come back, so the low 8 sub-pixel bits are lost. For example, posX
        // 0x1280 becomes 0x1200 after a save and restore with an unchanged view.
        posX = (screenX + Animator.viewX(0)) << 8;
        posY = (screenY + Animator.viewY(0)) << 8;
    }

    /**
     * {@summary Returns the raw depth value.}
     *
     * @return {@summary Depth of this actor.}
     */
    final int getDepth() {
        return depth;
    }

    /**
     * {@summary Return the effective depth: when depth is 95, the value kept in params for kinds 0, 27 and 8.}
     *
     * @return {@summary Effective depth.}
     */
    final int getDrawDepth() {
        // With depth 95, kinds other than 0, 27 and 8 report 95.
        if (depth != 95)
            return depth;
        if (kind == 0)
            return params[25];
        else if (kind == 27)
            return params[35];
        else if (kind == 8)
            return params[20];
        return depth;
    }

    /**
     * Sets the depth, or, when depth is 95, the value kept in params for kinds 0, 27 and 8.
     *
     * @param newDepth {@summary New depth.}
     */
    final void setDepth(int newDepth) {
        if (this.depth != 95) {
            this.depth = newDepth;
            return;
        }
        // With depth 95, kinds other than 0, 27 and 8 store nothing.
        if (kind == 0)
            params[25] = newDepth;
        else if (kind == 27)
            params[35] = newDepth;
        else if (kind == 8)
            params[20] = newDepth;
    }

    /**
     * Looks for an attack overlapping this actor's box and, unless its type is excluded, applies its hit and marks
     * it used.
     *
     * @return {@summary Whether an overlapping attack was found.}
     */
    private boolean attackNearby() {
        this.updateBounds(0);
        for (int k = 0; k < Game.projectileCount; k++) {
            final Actor attack = Game.projectiles[k];
            if (attack == null)
                continue;
            // Attacks in state 2 have already been used.
            if (attack.state == 2)
                continue;
            if (attack.params[0] == 5
                    || attack.params[0] == 6
                    || attack.params[0] == 8
                    || attack.params[0] == 17
                    || attack.params[0] == 18
                    || attack.params[0] == 19
                    || attack.params[0] == 20
                    || attack.params[0] == 13)
                continue;
            if (!Game.overlapsBox(attack, this.hitBox))
                continue;
            // Type 16 counts as a hit without any damage, and without being marked used.
            if (attack.params[0] == 16)
                return true;
            // && binds tighter than ||: kind 12 always qualifies, and kind 27 only when engaged.
            if (kind == 12 || kind == 27 && isCombatReady())
                attack.params[17] = 2;
            // Type 1 only counts when its owner matches
            if (attack.params[0] != 1 || attack.params[19] == this.ownerId) {
                costOf(attack.params[0]);
                applyHit(this, costOf(attack.params[0]), 0, attack.params[3], attack.params[4], attack.params[0]);
                attack.state = 2;
            }
            // Only the first overlapping attack is handled per call. A type-1 attack with a
            // different owner still ends the search and returns true, but it does no damage.
            return true;
        }
        return false;
    }

    /**
     * Applies a hit with an extra argument of 0.
     *
     * @param victim    {@summary Actor passed on as the hit target.}
     * @param damage    {@summary Damage amount to apply.}
     * @param hitType   {@summary Hit type passed on.}
     * @param hitX      {@summary Hit x.}
     * @param hitY      {@summary Hit y.}
     * @param atkType   {@summary Attack weapon type.}
     */
    final void applyHit(Actor victim, int damage, int hitType, int hitX, int hitY, int atkType) {
        takeDamage(victim, damage, hitType, hitX, hitY, atkType, 0);
    }


    /**
     * Dispatches on the victim's kind. Flag bit 1 asks for a follow-up lookup at a packed tile of
     * the victim, and the kind branches add bit 2 or bit 4 to pick the lookup.
     */
    final void takeDamage(Actor victim, int amount, int hitType, int dx, int dy, int sourceKind, int flags) {
        int kind = victim.kind;
        int tileX = 0;
        int tileY = 0;
        switch (kind) {
            case 0:
                PlayerSprite player = Game.player;
                // Each hit of type 13 while on transport lowers the transport's params[2] by 256,
                // floored at 1024. For example, 1200 becomes 944, which is then clamped to 1024.
                if (hitType == 13 && player.isOnTransport()) {
                    player.attachedActor.params[2] -= 256;
                    if (player.attachedActor.params[2] < 1024) {
                        player.attachedActor.params[2] = 1024;
                    }
                }

                player.onHit(this, amount, hitType);
                break;

            case 8:
                // The squad mate loses health (params[8]) and flinches (animation 307, once) in
                // its hurt state 1, which Enemy.update leaves for the down state 4 when no health
                // is left, else for the state it came from and the animation kept in savedAnim.
                if (victim.state != 1 && victim.state != 4) {
                    victim.params[8] -= amount;
                    victim.savedAnim = victim.currentAnimation();
                    victim.startAnimation(307, 1);
                    victim.prevState = victim.state;
                    victim.state = 1;
                }
                break;

            case 3:
                if (hitType == 4) {
                    victim.damageBarrier(9999);
                }

                break;

            case 4:
                if (hitType == 2 && victim.isPreparingAttack()) {
                    victim.spawnProjectile();
                }

                break;

            case 11:
                if (victim.params[0] > 0 && !inDifferentWorlds(victim, victim.foe)) {
                    victim.params[0] -= amount;
                    if (victim.params[0] > 0 && hitType == 11) {
                        victim.params[4] = 1;
                        victim.overlay = new Animator(victim.getTable(), victim.posX, victim.posY);
                        victim.overlay.setAnimation(32, -1);
                        victim.setAnimMode(5);
                    }
                }

                break;

            case 12:
                // Once params[0] reaches zero the state becomes 7, and every later hit is ignored,
                // as are all hits from source kind 7.
                if (victim.state != 7 && sourceKind != 7) {
                    victim.params[0] -= amount;
                    if (victim.params[0] <= 0) {
                        victim.setTurretState(7);
                    } else if (victim.state != 6) {
                        victim.params[8] = 1;
                        if (victim.state == 1 && sourceKind == 0) {
                            victim.foe = Game.player;
                            victim.setTurretState(3);
                        }
                    }
                }

                break;

            case 14:
                victim.absorbHit(amount);
                break;

            case 19:
                if (victim.params[0] == 11) {
                    if (victim.currentAnimation() == 2) {
                        victim.stopAt(false);
                    } else if (victim.isInAttackAnimation()) {
                        victim.stopAt(true);
                    }
                }

                break;

            case 22:
                // This victim loses a flat 20 per hit whatever the amount, never going below 0.
                victim.params[1] -= 20;
                if (victim.params[1] < 0) {
                    victim.params[1] = 0;
                }

                break;

            case 27:
                // States 21 and 25 are always hit by hit types 4, 2 and 1; otherwise the victim decides
                boolean hittable = true;
                if ((victim.state != 21 && victim.state != 25) || (hitType != 4 && hitType != 2 && hitType != 1)) {
                    hittable = victim.isTargetable();
                }

                if (hittable) {
                    int angle = Game.angleTo(dx, dy);
                    // Hit type 3 knocks the victim back faster and forces the amount to 9999.
                    int speed = 2560;
                    if (hitType == 3) {
                        speed = 3584;
                        amount = 9999;
                    }

                    victim.velX = Game.fixedToInt(speed * Game.cosOf(angle));
                    victim.velY = Game.fixedToInt(speed * Game.sinOf(angle));

                    // Leaving this labelled block with break hit skips the shared damage and
                    // reaction code below, but the tile lookup driven by flags still runs.
                    hit:
                    if (victim.params[1] > 0 && !inDifferentWorlds(victim, Game.player) && hitType != 11) {
                        if (victim.isMode5()) {
                            victim.params[1] -= amount;
                            if (victim.params[1] <= 0 && victim.carried.state == 1) {
                                victim.issueOrder(victim.posX, victim.posY, -1, false, true, false, 5);
                                if (Game.isNetworked() && victim.carried.overlay.getAnimation() != 11 && victim.carried.overlay.getAnimation() != 13) {
                                    victim.carried.sprite.setAnimation(33, 1);
                                } else {
                                    victim.carried.sprite.setAnimation(31, 1);
                                }

                                victim.carried.overlay.setAnimation(-1, -1);
                                victim.carried.partner.markRemoved();
                                victim.carried.partner = null;
                                victim.carried.state = 3;
                                if (Game.isNetworked()) {
                                    victim.carried.setDepth(victim.depth - 1);
                                }
                            }
                        } else if (victim.isSubMode7()) {
                            victim.params[1] -= amount;
                            if (victim.params[1] > 0) {
                                victim.setSoldierState(53);
                            }
                        } else {
                            // Dropping the carried actor does not end the hit; the hit-type
                            // handling below still runs.
                            if (victim.isSubMode2() && victim.canBeHeld()) {
                                if (victim.carried != null) {
                                    victim.carried.markRemoved();
                                    victim.carried = null;
                                }
                            } else if (victim.isCarryingState()) {
                                victim.params[1] -= amount;
                                if (victim.params[1] <= 0) {
                                    victim.setSoldierState(37);
                                }

                                break hit;
                            }

                            if (hitType == 4 || hitType == 2) {
                                // amount 9999 makes the later params[1] subtraction effectively
                                // lethal. Hit type 1 keeps the caller's amount.
                                amount = 9999;
                                if (Game.autoPlay && hitType == 4 && Game.isHardMode()) {
                                    victim.clearMotion();
                                    victim.params[26] = 32;
                                    victim.setSoldierState(50);
                                } else {
                                    // Adding 4 and wrapping at 8 turns the victim to face against
                                    // its knockback among eight directions; for example, 6 becomes
                                    // 2.
                                    victim.setDirection((zoneOfVector(victim.velX, victim.velY) + 4) % 8);
                                    victim.setSoldierState(43);
                                }
                            } else if (hitType == 1) {
                                if (Game.autoPlay) {
                                    victim.clearMotion();
                                    victim.params[26] = 32;
                                    victim.setSoldierState(50);
                                } else {
                                    victim.setDirection((zoneOfVector(victim.velX, victim.velY) + 4) % 8);
                                    victim.setSoldierState(43);
                                }
                            } else if (hitType != 12 && hitType != 13) {
                                if (sourceKind == 22 || sourceKind == 1 || sourceKind == 3 || sourceKind == 2) {
                                    amount = 9999;
                                    if (victim.tryFindPath()) {
                                        victim.setSoldierState(45);
                                    } else {
                                        victim.setDirection((zoneOfVector(victim.velX, victim.velY) + 4) % 8);
                                        if (Game.autoPlay && Game.isHardMode()) {
                                            victim.setSoldierState(48);
                                        } else {
                                            victim.setSoldierState(40);
                                        }
                                    }
                                }
                            } else {
                                amount = 9999;
                                victim.setSoldierState(42);
                            }

                            if (sourceKind == 1 || sourceKind == 2) {
                                if (!victim.hasTarget()) {
                                    // Nearby allies of another owner turn toward the victim
                                    for (int i = 0; i < Game.actorCount; i++) {
                                        Actor ally = Game.actors[i];
                                        // Excludes other kind-27 actors that are inert, flagged 64
                                        // or in state 34, and only turns those with a different
                                        // owner from the victim.
                                        if (!inDifferentWorlds(Game.player, ally) && ally.kind == 27 && !isInert(ally) && ally.ownerId != victim.ownerId && !ally.hasFlag(64) && ally.state != 34) {
                                            int distance = Game.distance(ally, victim);
                                            if (distance <= 80) {
                                                ally.setDirection(zoneOfVector(victim.posX - ally.posX, victim.posY - ally.posY));
                                            }
                                        }
                                    }
                                }
                            } else {
                                victim.setAlertMode(1);
                                setAllAlertMode(1);
                            }

                            // The state chosen above is set before this subtraction. The follow-up
                            // reactions run only if params[1] stays above zero.
                            victim.params[1] -= amount;
                            if (victim.canBeHeld() && victim.params[1] > 0) {
                                if (hitType == 10) {
                                    victim.setSoldierState(34);
                                } else if (hitType == 3) {
                                    victim.setDirection((zoneOfVector(victim.velX, victim.velY) + 4) % 8);
                                    victim.setSoldierState(33);
                                } else if (victim.isMountType()) {
                                    victim.setSoldierState(22);
                                } else if (!victim.throwsGrenades() || victim.params[1] > (victim.params[2] << 1) / 3 || Game.randomRange(0, 100) >= 50) {
                                    if (victim.isSubMode7()) {
                                        victim.setSoldierState(53);
                                    } else {
                                        victim.setSoldierState(32);
                                    }
                                } else {
                                    victim.updateScreenPosition();
                                    if (victim.params[10] != 2 && victim.params[10] != 6) {
                                        victim.setDirection(victim.screenX > 120 ? 6 : 2);
                                    } else {
                                        victim.setDirection(victim.screenY > 160 ? 0 : 4);
                                    }

                                    victim.setSoldierState(31);
                                }
                            }
                        }
                    }

                    if ((flags & 1) != 0) {
                        if (victim.isMode5()) {
                            flags |= 4;
                            tileX = Game.packTile(victim.hitBox[0], victim.hitBox[2]);
                            tileY = Game.packTile(victim.hitBox[1], victim.hitBox[3]);
                        } else {
                            flags |= 2;
                            victim.updateBounds(1);
                            if (!Game.isEmptyBox(victim.area)) {
                                tileX = Game.packTile(victim.area[0], victim.area[2]);
                                tileY = Game.packTile(victim.area[1], victim.area[3]);
                            }
                        }
                    }
                }

                break;

            case 39: {
                int angle = Game.angleTo(dx, dy);
                if (victim.isKnockedDown()) {
                    // Here the knockback is the doubled unit direction, with no speed factor.
                    victim.params[9] = Game.fixedToInt(Game.cosOf(angle) << 1);
                    victim.params[10] = Game.fixedToInt(Game.sinOf(angle) << 1);
                }

                victim.params[6] -= amount;
                if (victim.isKnockedDown()) {
                    flags |= 4;
                    tileX = Game.packTile(victim.hitBox[0], victim.hitBox[2]);
                    tileY = Game.packTile(victim.hitBox[1], victim.hitBox[3]);
                }

                break;
            }

            default:
                break;
        }

        // Bit 4 is tested after bit 2, so its lookup wins when both are set.
        if ((flags & 1) != 0) {
            Actor found = null;
            if ((flags & 2) != 0) {
                found = Game.findActorAt(tileX, tileY, 7, 23);
            }

            if ((flags & 4) != 0) {
                found = Game.findActorAt(tileX, tileY, 7, 24);
            }

            if (found != null) {
                found.joinCurrentWorld();
            }
        }
    }

    /**
     * Applies a hit to every actor of a damageable kind whose hitBox overlaps this actor's.
     */
    private void hitOverlapping(int amount, int hitType, boolean hitsPlayer) {
        updateBounds(0);
        // While a started dialogue has suppressOrders set, hitsPlayer is forced off, so actors of kind 0
        // are never hit from here during it.
        if (Game.globalDialogue != null && Game.globalDialogue.isStarted() && Game.suppressOrders) {
            hitsPlayer = false;
        }

        if (!Game.isEmptyBox(hitBox)) {
            for (int i = 0; i < Game.actorCount; i++) {
                Actor a = Game.actors[i];
                // Operator precedence makes kind 4 count only while isPreparingAttack() is true;
                // every other listed kind counts unconditionally. Kind 0 is left out whenever hitsPlayer
                // is false.
                if ((a.kind == 0 || a.kind == 8 || a.kind == 27 || a.kind == 3 || a.kind == 22 || a.kind == 6 || a.kind == 19 || a.kind == 4 && a.isPreparingAttack() || a.kind == 12 || a.kind == 11 || a.kind == 14) && !inDifferentWorlds(this, a) && (hitsPlayer || a.kind != 0)) {
                    a.updateBounds(0);
                    if (Game.intersects(hitBox, a.hitBox)) {
                        applyHit(a, amount, hitType, a.posX - posX, a.posY - posY, -1);
                    }
                }
            }
        }
    }

    public static void relinkPathNodes() {
        // pathNodes must be packed from index 0, because the scan stops at the first null.
        for (int i = 0; i < pathNodes.length && pathNodes[i] != null; i++) {
            if (pathNodes[i].nextId >= 0) {
                Location other = findPathNode(pathNodes[i].nextId);
                if (other != null) {
                    // Writes a back-reference: the node named by nextId receives the id of the
                    // node that links to it.
                    other.prevId = pathNodes[i].id;
                }
            }
        }
    }

    public static Location findPathNode(int id) {
        // A negative id means "no link".
        if (id < 0) {
            return null;
        } else {
            // Only the first pathNodeCount entries are searched, so nodes stored beyond that count
            // are never found.
            for (int i = 0; i < pathNodeCount && pathNodes[i] != null; i++) {
                if (pathNodes[i].id == id) {
                    return pathNodes[i];
                }
            }

            return null;
        }
    }

    // ── Pathfinding ──────────────────────────────────────────────────────────

    public final boolean advancePath(int speed) {
        if (pathNode == null) {
            return true;
        } else {
            if (stepToward(pathNode.x, pathNode.y, speed)) {
                pathNode = pathNode.next;
            }

            if (pathNode == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 1 path done, 2 waiting at node, 3 still moving, 4 advanced to next node
    public final int moveAlongPath(int speed, int amount) {
        if (pathNode == null) {
            return 1;
        } else {
            if (stepToward(pathNode.x, pathNode.y, speed)) {
                // remaining is a countdown spent at the node. When it runs out, the path follows
                // nextId rather than next.
                pathNode.remaining -= amount;
                if (pathNode.remaining <= 0) {
                    pathNode = findPathNode(pathNode.nextId);
                    if (pathNode == null) {
                        return 1;
                    } else {
                        // The linked node is reset before it becomes the destination, so its
                        // countdown restarts on each visit.
                        pathNode.reset();
                        return 4;
                    }
                } else {
                    return 2;
                }
            } else {
                return 3;
            }
        }
    }

    /**
     * Counts the links after the head. 20 or more means at least 21 nodes.
     */
    private boolean hasLongPath() {
        int count = 0;
        Location path;
        if (pathNode == null) {
            path = null;
        } else {
            for (path = pathNode; path.next != null; path = path.next) {
                count++;
            }
        }

        if (count >= 20) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nodes after the head are released, and then the head itself is dropped.
     */
    public final void clearPath() {
        if (pathNode != null && pathNode.next != null) {
            pathNode.next.release();
        }

        pathNode = null;
    }

    /**
     * Builds a waypoint path toward (toX, toY), stepping sideways around blocked tiles.
     */
    public final boolean findPath(int fromX, int fromY, int toX, int toY) {
        clearPath();
        int cost;
        // A goal within cost 5 builds no path at all. The old path has already been cleared, so
        // pathNode stays null.
        if ((cost = Game.estimateCost(fromX, fromY, toX, toY)) < 5) {
            return false;
        }

        // The head node is the start point itself, so a usable path always has at least one node
        // after it.
        pathNode = new Location(fromX, fromY);
        Location path = pathNode;
        int x = fromX;
        int y = fromY;
        boolean leftBlocked = true;
        boolean rightBlocked = true;
        boolean upBlocked = true;
        boolean downBlocked = true;
        int offsetX = 0;
        int offsetY = 0;

        while (cost >= 5 && (leftBlocked || rightBlocked || upBlocked || downBlocked)) {
            int availX = toX - x;
            int availY = toY - y;
            // 1280 is 5 after the >> 8 in isWalkable. Each axis steps a whole 1280 toward the
            // goal, or not at all once it is closer than that.
            if (Game.abs(availX) < 1280) {
                offsetX = 0;
            } else if (availX < 0) {
                offsetX = -1280;
            } else if (availX > 0) {
                offsetX = 1280;
            }

            if (Game.abs(availY) < 1280) {
                offsetY = 0;
            } else if (availY < 0) {
                offsetY = -1280;
            } else if (availY > 0) {
                offsetY = 1280;
            }

            // Both axes are within one step of the goal. Success means at least one node was added
            // after the head.
            if (offsetX == 0 && offsetY == 0) {
                if (pathNode.next != null) {
                    return true;
                } else {
                    return false;
                }
            }

            // Walk straight toward the goal while the way is open
            boolean addedNode = false;
            while (isWalkable(x + offsetX, y + offsetY) && cost >= 5) {
                x += offsetX;
                y += offsetY;
                addedNode = true;
                cost = Game.estimateCost(x, y, toX, toY);
                availX = toX - x;
                availY = toY - y;
                // The walk stops as soon as a moving axis is within one step of the goal, so the
                // next outer pass can recompute the offsets.
                if (offsetX != 0 && Game.abs(availX) < 1280 || offsetY != 0 && Game.abs(availY) < 1280) {
                    break;
                }
            }

            boolean destinationReached;
            if (addedNode) {
                appendPathNode(path, x, y);
                // hasLongPath caps construction. With 21 or more nodes, findPath returns true even
                // though the goal has not been reached.
                destinationReached = hasLongPath();
                if (destinationReached) {
                    return true;
                }

                if (offsetX != 0 && Game.abs(availX) < 1280 || offsetY != 0 && Game.abs(availY) < 1280) {
                    continue;
                }
            }

            destinationReached = false;
            // The four blocked flags mean "that side is still being searched"; false means the
            // side was given up or not chosen. When the vertical step is open, both start false
            // and the sideways search is skipped.
            leftBlocked = !isWalkable(x, y + offsetY);
            rightBlocked = leftBlocked;
            // The preferred side takes its first opening at once. The other side only records its
            // opening, and that opening is taken once eight tries have passed without the
            // preferred side finding one.
            boolean preferLeft = leftBlocked && offsetX <= 0;
            int tryI = 0;
            int nearestLeftI = 0;
            int nearestRightI = 0;

            while (cost >= 5 && (leftBlocked || rightBlocked)) {
                ++tryI;
                if (leftBlocked && nearestLeftI == 0) {
                    // A wall on the current row ends the search on that side, since the actor
                    // could not slide along it.
                    if (!isWalkable(x - tryI * 1280, y)) {
                        leftBlocked = false;
                    }

                    if (leftBlocked && isWalkable(x - tryI * 1280, y + offsetY)) {
                        if (preferLeft) {
                            rightBlocked = false;
                            destinationReached = true;
                            break;
                        }

                        nearestLeftI = tryI;
                    }
                } else if (tryI >= 8 && nearestLeftI != 0) {
                    rightBlocked = false;
                    destinationReached = true;
                    break;
                }

                if (rightBlocked && nearestRightI == 0) {
                    if (!isWalkable(x + tryI * 1280, y)) {
                        rightBlocked = false;
                    }

                    if (rightBlocked && isWalkable(x + tryI * 1280, y + offsetY)) {
                        if (!preferLeft) {
                            leftBlocked = false;
                            destinationReached = true;
                            break;
                        }

                        nearestRightI = tryI;
                    }
                } else if (tryI >= 8 && nearestRightI != 0) {
                    leftBlocked = false;
                    destinationReached = true;
                    break;
                }

                // Neither side found an opening, so control falls through to the up/down search
                // below.
                if (!leftBlocked && !rightBlocked) {
                    break;
                }

                // Cost is re-estimated from the one side still searching, so the loop can stop
                // once that candidate lands within 5 of the goal.
                if (leftBlocked && !rightBlocked) {
                    cost = Game.estimateCost(x - tryI * 1280, y + offsetY, toX, toY);
                } else if (!leftBlocked && rightBlocked) {
                    cost = Game.estimateCost(x + tryI * 1280, y + offsetY, toX, toY);
                }
            }

            if (destinationReached) {
                boolean hasMoved = false;
                if (leftBlocked) {
                    if (nearestLeftI != 0) {
                        // After an immediate break, nearestLeftI is still 0 and tryI already holds
                        // the opening's distance.
                        tryI = nearestLeftI;
                    }

                    // The actor steps to the column just before the opening and adds a node only
                    // if it moved, then makes one diagonal step into it. For example, nearestLeftI
                    // 3 gives a node at x - 2560, then one at x - 3840, y + offsetY.
                    while (tryI > 1) {
                        --tryI;
                        x -= 1280;
                        hasMoved = true;
                    }

                    if (hasMoved) {
                        appendPathNode(path, x, y);
                    }

                    x -= 1280;
                    y += offsetY;
                    appendPathNode(path, x, y);
                    destinationReached = hasLongPath();
                    if (destinationReached) {
                        return true;
                    }
                } else if (rightBlocked) {
                    if (nearestRightI != 0) {
                        tryI = nearestRightI;
                    }

                    while (tryI > 1) {
                        --tryI;
                        x += 1280;
                        hasMoved = true;
                    }

                    if (hasMoved) {
                        appendPathNode(path, x, y);
                    }

                    x += 1280;
                    y += offsetY;
                    appendPathNode(path, x, y);
                    destinationReached = hasLongPath();
                    if (destinationReached) {
                        return true;
                    }
                }
            } else {
                destinationReached = false;
                upBlocked = true;
                downBlocked = true;
                // Mirrors the sideways search: moving up or not at all prefers the upward detour.
                boolean preferUp = offsetY <= 0;
                tryI = 0;
                int nearestUpI = 0;
                int nearestDownI = 0;

                while (cost >= 5 && (upBlocked || downBlocked)) {
                    ++tryI;
                    if (upBlocked && nearestUpI == 0) {
                        if (!isWalkable(x, y - tryI * 1280)) {
                            upBlocked = false;
                        }

                        if (upBlocked && isWalkable(x + offsetX, y - tryI * 1280)) {
                            if (preferUp) {
                                downBlocked = false;
                                destinationReached = true;
                                break;
                            }

                            nearestUpI = tryI;
                        }
                    } else if (tryI >= 8 && nearestUpI != 0) {
                        downBlocked = false;
                        destinationReached = true;
                        break;
                    }

                    if (downBlocked && nearestDownI == 0) {
                        if (!isWalkable(x, y + tryI * 1280)) {
                            downBlocked = false;
                        }

                        if (downBlocked && isWalkable(x + offsetX, y + tryI * 1280)) {
                            if (!preferUp) {
                                upBlocked = false;
                                destinationReached = true;
                                break;
                            }

                            nearestDownI = tryI;
                        }
                    } else if (tryI >= 8 && nearestDownI != 0) {
                        upBlocked = false;
                        destinationReached = true;
                        break;
                    }

                    if (!upBlocked && !downBlocked) {
                        break;
                    }

                    if (upBlocked && !downBlocked) {
                        cost = Game.estimateCost(x + offsetX, y - tryI * 1280, toX, toY);
                    } else if (!upBlocked && downBlocked) {
                        cost = Game.estimateCost(x + offsetX, y + tryI * 1280, toX, toY);
                    }
                }

                if (destinationReached) {
                    boolean movedVertically = false;
                    if (upBlocked) {
                        if (nearestUpI != 0) {
                            tryI = nearestUpI;
                        }

                        while (tryI > 1) {
                            --tryI;
                            y -= 1280;
                            movedVertically = true;
                        }

                        if (movedVertically) {
                            appendPathNode(path, x, y);
                        }

                        x += offsetX;
                        y -= 1280;
                        appendPathNode(path, x, y);
                        destinationReached = hasLongPath();
                        if (destinationReached) {
                            return true;
                        }
                    } else if (downBlocked) {
                        if (nearestDownI != 0) {
                            tryI = nearestDownI;
                        }

                        while (tryI > 1) {
                            --tryI;
                            y += 1280;
                            movedVertically = true;
                        }

                        if (movedVertically) {
                            appendPathNode(path, x, y);
                        }

                        x += offsetX;
                        y += 1280;
                        appendPathNode(path, x, y);
                        destinationReached = hasLongPath();
                        if (destinationReached) {
                            return true;
                        }
                    }
                }
            }
        }

        // When the loop ends because cost fell below 5 or no detour exists in either direction,
        // the path counts as found if a node follows the head.
        return pathNode.next != null;
    }

    /**
     * Walks to the tail on every append. This is linear in path length, which hasLongPath keeps
     * short.
     */
    private static void appendPathNode(Location path, int x, int y) {
        Location node = new Location(x, y);

        Location current;
        for (current = path; current.next != null; current = current.next) {
        }

        current.next = node;
    }

    public static int pathCost(Location loc1, Location loc2) {
        // Shifting left by 8 puts the estimate back into the same fixed-point units as the
        // coordinates.
        return Game.estimateCost(loc1.x, loc1.y, loc2.x, loc2.y) << 8;
    }

    private boolean isWalkable(int x, int y) {
        // Coordinates are fixed-point; >> 8 gives the pixel coordinates that terrainAt takes.
        int tile = Game.terrainAt(x >> 8, y >> 8);
        return isPassable(tile);
    }

    // Draws the current path as line segments in alternating colours
    private void drawPath() {
        if (pathNode == null) {
            return;
        }
        Location path = pathNode;
        int count = 0;
        Game.setColor(-1);

        while (path.next != null) {
            ++count;
            // Odd-numbered segments, including the first, use the same colour set before the loop.
            if ((count & 1) != 0) {
                Game.setColor(-1);
            } else {
                Game.setColor(-65281);
            }

            Game.drawLine((path.x >> 8) - Animator.viewX(0), (path.y >> 8) - Animator.viewY(0), (path.next.x >> 8) - Animator.viewX(0), (path.next.y >> 8) - Animator.viewY(0));
            path = path.next;
        }
    }

    /**
     * Positions carry 8 fraction bits. >>8 gives pixels and /20 gives the tile, so posX 5120 is pixel
     * 20 in tile 1.
     */

  public final boolean canReachWithin(int targetX, int targetY, int maxDist) {
    if (!isBlockedAt(targetX, targetY, maxDist)) {
      return this.stepToward(targetX, targetY, maxDist);
    }
    int tileDist = Game.distance(this.posX, this.posY, targetX, targetY);
    if (tileDist <= (maxDist >> 8)) {
      this.clearPath();
      return true;
    }
    if (this.pathNode == null) {
      this.findPath(this.posX, this.posY, targetX, targetY);
    }
    if (this.advancePath(maxDist)) {
      this.clearPath();
      return true;
    }
    return false;
  }

  /**
   * Whether the straight way to the point is cut: the line walk toward it meets a point that is
   * not walkable short of the target's pixel. The actor does not move; maxDist is not read.
   */
  final boolean isBlockedAt(int targetX, int targetY, int maxDist) {
    int fromX = this.posX;
    int fromY = this.posY;
    // Walk the line toward the target and stop at the first point that is not walkable
    int dx = targetX - fromX;
    int dy = targetY - fromY;
    int moves = Game.maxOf(Game.abs(dx) / 20, Game.abs(dy) / 20);
    // The step count is odd and at least 1, so the divisions below never divide by zero. Example:
    // dx = 100, dy = 30 gives moves = 5, 11 steps, stepX = 9, stepY = 2. Truncation can leave the
    // last checked point short of the target.
    int totalSteps = (moves << 1) + 1;
    int stepX = dx / totalSteps;
    int stepY = dy / totalSteps;
    int checkX = fromX;
    int checkY = fromY;
    Location closest = null;
    for (int i = 0; i < totalSteps; i++) {
      checkX += stepX;
      checkY += stepY;
      if (!this.isWalkable(checkX, checkY)) {
        closest = new Location(checkX, checkY);
        break;
      }
    }
    if (closest == null)
      closest = new Location(targetX, targetY);
    // Check the target against the closest point
    Location target = new Location(targetX, targetY);
    // This compares whole pixels (>>8), not tiles. It is always true when the walk found no
    // unwalkable point, so path finding runs only when the straight line is cut short of the
    // target's pixel.
    boolean samePixel = (target.x >> 8 == closest.x >> 8)
        && (target.y >> 8 == closest.y >> 8);
    return !samePixel;
  }

  /**
   * Turn to face the given position (horizontal facing only).
   *
   * @param targetX target X position
   * @param targetY target Y position
   */
  public final void turnTo(int targetX, int targetY) {
    if (this.posX == targetX && this.posY == targetY)
      return;
    // Facing flips when the target is left of the actor or straight above or below it. The same
    // position leaves facing unchanged.
    if (this.posX - targetX >= 0) {
      this.setFlipped(true);
    } else {
      this.setFlipped(false);
    }
  }

  /**
   * Get sprite sheet frame index based on bit 0 of the given direction value.
   * Returns 4 if bit 0 is not set, 0 otherwise.
   */
  public static int spriteFrame(int val) {
    // Odd values map to frame 0 and even values to frame 4.
    return ((val & 1) != 0) ? 0 : 4;
  }

  private boolean stepToward(int x, int y, int speed) {
    if (this.posX == x && this.posY == y)
      return true;
    int angle = Game.angleTo(x - this.posX, y - this.posY);
    this.velX = (speed * Game.cosOf(angle)) >> 8;
    this.velY = (speed * Game.sinOf(angle)) >> 8;
    // Check if we've reached the destination
    if ((Game.abs(this.velX) > Game.abs(this.velY)
        && Game.abs(this.posX - x) <= Game.abs(this.velX))
        || (Game.abs(this.velX) <= Game.abs(this.velY)
            && Game.abs(this.posY - y) <= Game.abs(this.velY))) {
      this.posX = x;
      this.posY = y;
      this.velX = 0;
      this.velY = 0;
      return true;
    }
    // Velocity is cleared after every move so it never carries into the next frame.
    this.posX += this.velX;
    this.posY += this.velY;
    this.velX = 0;
    this.velY = 0;
    return false;
  }

  final int updateCenterTile() {
    int tileX = (this.posX >> 8) / 20;
    int tileY = (this.posY >> 8) / 20;
    this.nearTiles[8] = Game.tileAt(tileX, tileY);
    return this.nearTiles[8];
  }

  /**
   * This must run after updateBounds so area is current. nearTiles layout: 0-3 are the left, top,
   * right and bottom edges of area; 4-7 are the corners (top-left, top-right, bottom-left,
   * bottom-right); 8 is the centre; 9-12 are the neighbouring tiles up, left, right and down.
   */
  public final void updateNeighbors() {
    this.updateBounds(1);
    int centerX = (this.posX >> 8) / 20;
    int centerY = (this.posY >> 8) / 20;
    int boundTop = (this.area[1] >> 8) / 20;
    int boundBot = (this.area[3] >> 8) / 20;
    int boundLeft = (this.area[0] >> 8) / 20;
    int boundRight = (this.area[2] >> 8) / 20;
    this.nearTiles[1] = Game.tileAt(centerX, boundTop);
    this.nearTiles[3] = Game.tileAt(centerX, boundBot);
    this.nearTiles[0] = Game.tileAt(boundLeft, centerY);
    this.nearTiles[2] = Game.tileAt(boundRight, centerY);
    this.nearTiles[4] = Game.tileAt(boundLeft, boundTop);
    this.nearTiles[5] = Game.tileAt(boundRight, boundTop);
    this.nearTiles[6] = Game.tileAt(boundLeft, boundBot);
    this.nearTiles[7] = Game.tileAt(boundRight, boundBot);
    this.nearTiles[8] = Game.tileAt(centerX, centerY);
    this.nearTiles[10] = Game.tileAt(centerX - 1, centerY);
    this.nearTiles[11] = Game.tileAt(centerX + 1, centerY);
    this.nearTiles[9] = Game.tileAt(centerX, centerY - 1);
    this.nearTiles[12] = Game.tileAt(centerX, centerY + 1);
  }

  /**
   * This reads the cached centre tile, so updateCenterTile or updateNeighbors must have run this
   * frame.
   */
  final boolean isOnGround() {
    int tile = this.nearTiles[8];
    return this.isGroundTile(tile);
  }

  /**
   * Flag 0x200 swaps in the second tile set. Its ground values 18-21 are the first set's 4-7 plus
   * 14, matching the paired tile predicates below.
   */
  private boolean isGroundTile(int tile) {
    if ((this.flags & 0x200) == 0) {
      if ((tile != 5) && (tile != 6) && (tile != 7) && (tile != 4)) {
        return false;
      }
      return true;
    }
    if ((tile != 18) && (tile != 19) && (tile != 20) && (tile != 21)) {
      return false;
    }
    return true;
  }

  static boolean isWaterTile(int tile) {
    if ((tile != 3) && (tile != 17) && (tile != 14)) {
      return false;
    }
    return true;
  }

  static boolean isCliffTile(int tile) {
    if ((tile != 4) && (tile != 18)) {
      return false;
    }
    return true;
  }

  static boolean isRoadTile(int tile) {
    if ((tile != 5) && (tile != 19)) {
      return false;
    }
    return true;
  }

  static boolean isSandTile(int tile) {
    if ((tile != 6) && (tile != 20)) {
      return false;
    }
    return true;
  }

  static boolean isSnowTile(int tile) {
    if ((tile != 7) && (tile != 21)) {
      return false;
    }
    return true;
  }

  /**
   * Ground tiles 4-7 (or 18-21 with flag 0x200) count as blocked here too.
   */
  final boolean canEnter(int tile) {
    if ((this.flags & 0x200) != 0) {
      if ((tile != 12) && (tile != 13) && (tile != 18) && (tile != 19)
          && (tile != 20) && (tile != 21))
        return false;
      return true;
    } else if ((tile != 1) && (tile != 15) && (tile != 4) && (tile != 5)
        && (tile != 6) && (tile != 7) && (tile != 13) && (tile != 16)
        && (tile != 15))
      return false;
    return true;
  }

  final boolean isFlying() {
    if ((this.flags & 0x800) != 0) {
      return true;
    }
    // Besides flag 0x800, kinds 2, 108 and 31 always count as flying.
    switch (this.kind) {
      case 2:
      case 108:
      case 31:
        return true;
    }
    return false;
  }

  private boolean scanLine(int x1, int y1, int x2, int y2, int mode) {
    int px1 = x1 >> 8;
    int py1 = y1 >> 8;
    int px2 = x2 >> 8;
    int py2 = y2 >> 8;
    int tx1 = px1 / 20;
    int tx2 = px2 / 20;
    int ty1 = py1 / 20;
    int ty2 = py2 / 20;
    int dx = tx2 - tx1;
    int dy = ty2 - ty1;
    int sx;
    if (dx < 0) {
      sx = -1;
      dx = -dx;
    } else {
      sx = 1;
    }
    int sy;
    if (dy < 0) {
      sy = -1;
      dy = -dy;
    } else {
      sy = 1;
    }
    if (dx > dy) {
      int err = dx >> 1;
      while (tx1 != tx2) {
        if (this.checkTerrain(mode, tx1, ty1)) {
          return true;
        }
        // checkTerrain always answers false for mode 2 and above, so these modes end after the
        // first tile.
        if (mode >= 2) {
          return false;
        }
        tx1 += sx;
        err += dy;
        if (err > dx) {
          ty1 += sy;
          err -= dx;
        }
      }
    } else {
      int err = dy >> 1;
      while (ty1 != ty2) {
        if (this.checkTerrain(mode, tx1, ty1)) {
          return true;
        }
        if (mode >= 2) {
          return false;
        }
        ty1 += sy;
        err += dx;
        if (err > dy) {
          tx1 += sx;
          err -= dy;
        }
      }
    }
    return false;
  }

  public final boolean hasClearLine(Actor a, Actor b, int mode) {
    int ax1 = a.posX >> 8;
    int ay1 = a.posY >> 8;
    int bx1 = b.posX >> 8;
    int by1 = b.posY >> 8;
    int tx1 = ax1 / 20;
    int tx2 = bx1 / 20;
    int ty1 = ay1 / 20;
    int ty2 = by1 / 20;
    boolean aFlag = a.hasFlag(512);
    boolean bFlag = b.hasFlag(512);
    int result;
    // The starting result depends on flag 512: 4 if a has it, else 1 if b has it, else 2.
    if (aFlag) {
      result = 4;
    } else if (bFlag) {
      result = 1;
    } else {
      result = 2;
    }
    int dx = tx2 - tx1;
    int dy = ty2 - ty1;
    int sx;
    if (dx < 0) {
      sx = -1;
      dx = -dx;
    } else {
      sx = 1;
    }
    int sy;
    if (dy < 0) {
      sy = -1;
      dy = -dy;
    } else {
      sy = 1;
    }
    // This is a Bresenham walk over tiles. The start tile is tested and the end tile is not, so
    // two actors on the same tile give false. True means a tile along the line produced a negative
    // result.
    if (dx > dy) {
      int err = dx >> 1;
      while (tx1 != tx2) {
        result = this.applyTerrainCost(0, tx1, ty1, result);
        if (result < 0) {
          return true;
        }
        tx1 += sx;
        err += dy;
        if (err > dx) {
          ty1 += sy;
          err -= dx;
        }
      }
    } else {
      int err = dy >> 1;
      while (ty1 != ty2) {
        // The running result is a state, not a sum. Tile 2 always stops the walk. A result of 1
        // turns into 0 on the first tile 12, and from then on every tile must be 12. A result of 2
        // stops at tile 12. A result of 4 stops only at tile 2.
        result = this.applyTerrainCost(0, tx1, ty1, result);
        if (result < 0) {
          return true;
        }
        ty1 += sy;
        err += dx;
        if (err > dy) {
          tx1 += sx;
          err -= dy;
        }
      }
    }
    return false;
  }

  private int applyTerrainCost(int mode, int tx, int ty, int lineState) {
    int tile;
    switch (mode) {
      case 0:
        tile = Game.tileAt(tx, ty);
        if (tile == 2) {
          return -1;
        }
        if (lineState == 0 && tile != 12) {
          return -1;
        }
        if (lineState == 1 && tile == 12) {
          lineState = 0;
        } else {
          if (lineState == 2 && tile == 12) {
            return -1;
          }
        }
        return lineState;
      case 1:
        tile = Game.tileAt(tx, ty);
        boolean blocked = tile == 2;
        if (!this.hasFlag(512)) {
          blocked = blocked || (tile == 12);
        }
        // This mirrors checkTerrain mode 1, but tile 12 also blocks unless flag 512 is set. This
        // mode returns -1 whether or not anything was hit.
        boolean hit = blocked
            || (isWaterTile(Game.tileAt(tx, ty))
                && (this.timer < 7680));
        if (hit) {
          this.params[13] = Game.tileAt(tx, ty);
          this.state = 2;
          if (this.params[3] == 0) {
            int r = Game.randomRange(0, 20);
            this.posY = ((ty * 20 + r) << 8);
            this.posY += this.params[12];
          } else if (this.params[4] == 0) {
            int r = Game.randomRange(0, 20);
            this.posX = ((tx * 20 + r) << 8);
          } else if ((this.params[3] != 0) && (this.params[4] != 0)) {
            int r = Game.randomRange(0, 20);
            int spotX = tx * 20 + r;
            int dx = spotX - (this.params[5] >> 8);
            int dy = (dx * this.params[4]) / this.params[3];
            this.posX = spotX << 8;
            this.posY = this.params[6] + (dy << 8);
          }
          return -1;
        }
        break;
      default:
        break;
    }
    return -1;
  }

  private boolean checkTerrain(int mode, int tileX, int tileY) {
    boolean isBlocked;
    switch (mode) {
      case 0:
        isBlocked = Game.tileAt(tileX, tileY) == 2;
        if (!this.hasFlag(512)) {
          isBlocked |= Game.tileAt(tileX, tileY) == 12;
        }
        if (isBlocked) {
          return true;
        }
        break;
      case 1:
        isBlocked = Game.tileAt(tileX, tileY) == 2;
        // && binds tighter than ||, so tile 2 always blocks, and water blocks only below an
        // altitude of 7680 (30 pixels at 8 fraction bits).
        isBlocked = isBlocked || isWaterTile(Game.tileAt(tileX, tileY))
            && (this.timer < 7680);
        if (isBlocked) {
          this.params[13] = Game.tileAt(tileX, tileY);
          this.state = 2;
          // This places the actor at a random spot in the hit tile. With no X component in
          // params[3], it picks Y and adds params[12]. With no Y component in params[4], it picks
          // X. Otherwise it picks X and derives Y on the line through (params[5], params[6]) with
          // slope params[4]/params[3]. Example: tile 3 gives X in pixels 60..79.
          if (this.params[3] == 0) {
            int rand = Game.randomRange(0, 20);
            this.posY = ((tileY * 20 + rand) << 8);
            this.posY += this.params[12];
          } else if (this.params[4] == 0) {
            int rand = Game.randomRange(0, 20);
            this.posX = ((tileX * 20 + rand) << 8);
          } else if ((this.params[3] != 0) && (this.params[4] != 0)) {
            int rand = Game.randomRange(0, 20);
            int spotX = tileX * 20 + rand;
            int dx = spotX - (this.params[5] >> 8);
            int dy = (dx * this.params[4]) / this.params[3];
            this.posX = spotX << 8;
            this.posY = this.params[6] + (dy << 8);
          }
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  private void paintPlayer(Graphics g) {
    this.paintSprite(g);
  }

  private void paintSprite(Graphics g) {
    if (Game.displayMode != 2) {
      this.drawStatusIcon(g);
    }
    int xInCameraSpace = this.screenX;
    int yInCameraSpace = this.screenY;
    Location objective = Game.player.objective;
    if (objective != null) {
      int sx = Game.player.posX;
      int sy = Game.player.posY;
      int cx = objective.x;
      int cy = objective.y;
      boolean isInView = Game.contains(cx, cy, Game.viewRect);
      if (isInView == false) {
        // Arrow pointing toward an off-screen objective
        int angle = Game.angleTo(cx - sx, cy - sy);
        angle += AngleConstants.angle23;
        angle %= AngleConstants.angle360;
        angle /= AngleConstants.angle45;
        int imageIndex = angle + 82;
        TextRenderer image = Game.sheets[57];
        image.drawFrame(g, imageIndex, 0, xInCameraSpace, yInCameraSpace, 0);
      }
    }
    if (Game.player.isOnTransport()) {
      // The transport is drawn with palette 1 while flickering, then reset to 0 so later draws are
      // unaffected.
      if (Game.player.isFlickering()) {
        Game.player.attachedActor.palette = 1;
      }
      Game.player.attachedActor.paint(Game.graphics);
      if (Game.player.isFlickering()) {
        Game.player.attachedActor.palette = 0;
      }
    } else if (Game.player.isCarryingItem()) {
      Game.player.attachedActor.paint(Game.graphics);
    }
    PlayerSprite player = Game.player;
    TextRenderer linkSheet = Game.sheets[0];
    if (player.isInInteraction()) {
      int swordAnimationIndex = player.frameFor(227);
      int[] clip = Game.rect;
      int module = 2;
      TextRenderer sheet = this.sprite.sheet;
      // This takes module 2 of the first animation frame that has more than two modules. Its rect
      // offsets the chain start below.
      for (int j = 0; j < sheet.getAnimLength(swordAnimationIndex); j++) {
        int cell = sheet.getAnimFrame(swordAnimationIndex, j);
        int moduleCount = sheet.getModuleCount(cell);
        if (moduleCount > module) {
          sheet.getModuleRect(swordAnimationIndex, j, module, clip,
              this.flags & 7);
          break;
        }
      }
      // Draw a curved line of links from this actor to the linked actor
      int startX = Game.toScreenX(this.posX) + Game.rect[0];
      int startY = Game.toScreenY(this.posY) + Game.rect[1];
      int endX = Game.toScreenX(Game.linkedActor.posX);
      int endY = Game.toScreenY(Game.linkedActor.posY);
      int controlX = (startX + endX) >> 1;
      // The control point sits midway in X and 50 pixels above the higher end, so the chain sags
      // upward. The loop samples t at 0, half and full scale.
      int controlY = ((startY <= endY) ? startY : endY);
      controlY -= 50;
      int frameIndex = 0;
      while (frameIndex <= 2) {
        Game.bezierPoint(startX, startY, controlX, controlY, endX, endY,
            (frameIndex * Game.bezierScale) / 2);
        int x1 = Game.bezierX;
        int y1 = Game.bezierY;
        int linkFrame;
        // The middle link uses frame 35, the start 36 and the end 37.
        if (frameIndex == 1) {
          linkFrame = 35;
        } else if ((frameIndex >= 0) && (frameIndex <= 1)) {
          linkFrame = 36;
        } else {
          linkFrame = 37;
        }
        linkSheet.drawFrame(g, linkFrame, 0, x1, y1, 0);
        ++frameIndex;
      }
    }

    if (Game.player.isOnTransport() == false) {
      if (Game.player.chargeLevel > 0) {
        if (Game.player.isInPauseMode()) {
          this.setSelectable(true);
          this.palette = 0;
        }
        Game.drawBar(g, this, Game.barImage, 1711276032,
            Game.barColor, Game.barWidth, Game.barHeight,
            Game.player.chargeLevel);
        if ((Game.popup == null) && this.canDraw()) {
          if (Game.player.shadow == null) {
            Game.player.shadow = new Animator(
                Game.sheets[22], this.screenX,
                this.screenY);
          } else {
            if (Game.player.shadow.sheet != Game.sheets[22]) {
              Game.player.shadow.setSheet(Game.sheets[22]);
            }
          }
          Game.player.shadow.setAnimation(87, -1);
          Game.player.shadow.setPosition(Game.player.screenX, Game.player.screenY);
          Game.player.shadow.draw();
        }
        if (Game.player.isInPauseMode()) {
          this.setSelectable(false);
          this.palette = 4;
        }
      } else {
        if (Game.player.isBlinking()) {
          this.setSelectable(false);
          this.palette = 4;
        }
        else if (Game.player.isInPauseMode()) {
          this.setSelectable(false);
        } else {
          this.setSelectable(true);
          this.palette = 0;
        }
        if ((this.params[19] > 0) && (this.params[19] != 100)) {
          this.sprite.setScale(this.params[19]);
        }
        if (this.isAirborne()) {
          this.applyAltitude();
        }
        // The sprite stays offset while in state 77 and for the state-4 frame that follows it.
        if ((Game.player.state == 77)
            || ((Game.player.state == 4)
                && (Game.player.prevState == 77))) {
          this.screenX -= (frameMarker[0] >> 1);
          this.screenY -= (frameMarker[1] >> 1);
        }
        this.sprite.sheet.setPalette(this.palette);
        this.sprite.setPosition(this.screenX, this.screenY);
        this.sprite.draw();
        // The scale is cleared after drawing so it never leaks into the next sprite drawn
        // with this animator.
        this.sprite.setScale(-1);
        if (Game.player.isBlinking()) {
          this.setSelectable(true);
        } else if (Game.player.isFlickering() && !Game.player.isInPauseMode()) {
          this.setSelectable(true);
        }
        player = Game.player;

        if (player.fadeState != 4) {
          // Health bar above the actor
          TextRenderer barSheet = Game.sheets[34];
          int barX = this.screenX;
          int barY = this.screenY - 55;
          int[] outClip = Game.rect;

          barSheet.getModuleRect(3, 0, 0, outClip, 0);
          int width = outClip[2];
          int barOffsetX = outClip[0];
          if (player.fadeState == 1) {
            player.fadeAnim.setPosition(barX, barY);
            player.fadeAnim.draw();
          } else {
            if (player.fadeState == 2) {
              player.fadeAnim.setPosition(barX, barY);
              player.fadeAnim.draw();
            } else if (player.fadeState == 3) {
              barSheet.drawFrame(g, 8, 0, barX, barY, 0);
            } else {
              barSheet.drawFrame(g, 3, 0, barX, barY, 0);
              barSheet.drawFrame(g, 5, 0, barX, barY, 0);
            }
            // params[17] must be nonzero. Example: a bar 40 wide at 30 of 60 health puts the
            // marker 20 pixels past the bar's left offset.
            int health = this.params[16];
            int maxHealth = this.params[17];
            barSheet.drawFrame(g, 4, 0,
                barX + width * health / maxHealth + barOffsetX,
                barY, 0);
          }
        }
      }
    }
    if (this.params[26] > 0) {
      TextRenderer gaugeSheet = Game.sheets[22];
      gaugeSheet.drawFrame(g, 139, 0, this.screenX, this.screenY, 0);
      gaugeSheet.transformBox(Game.rect, 139, 0, this.screenX, this.screenY, 0);
      int totalWidth = Game.rect[2] - Game.rect[0];
      int height = Game.rect[3] - Game.rect[1];
      // The filled part shrinks as params[26] grows. Example: 600 leaves 3/4 of the width, and
      // 2400 or more leaves none.
      totalWidth = totalWidth * (2400 - this.params[26]) / 2400;
      Game.applyClip(Game.rect[0], Game.rect[1], totalWidth, height);
      gaugeSheet.drawFrame(g, 140, 0, this.screenX, this.screenY, 0);
      // The clip must be reset, or every later draw stays clipped to the bar.
      Game.applyClip(0, 0, 240, 320);
    }
    if (this.state == 25) {
      Animator anim = this.overlay;
      if ((anim == null) || (anim.sheet != Game.sheets[22])) {
        return;
      }
      int maxFrames = anim.getFrameCount() - 1;
      int maxHealth = StatTable.limits[2];
      int health = this.params[18];
      // Full health gives frame 0 and zero health gives the last frame. StatTable.limits[2] must
      // be nonzero.
      int frameIndex = maxFrames * (maxHealth - health) / maxHealth;
      TextRenderer tr = anim.sheet;
      tr.drawFrame(g, 31, frameIndex, this.screenX, this.screenY, 0);
    } else {
      if (this.overlay != null) {
        if (this.overlay.sheet != Game.sheets[0]) {
          this.overlay.setPosition(this.screenX, this.screenY);
          this.overlay.draw();
        }
      }
    }
  }

  public final void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }

  /**
   * This decides per kind whether the actor and its status icon are drawn. Any kind not listed is
   * never drawn.
   */
  private boolean canDraw() {
    switch (this.kind) {
      case 4:
        int idx = this.params[0];
        int value = Game.actorTypes[idx];
        if (value == 9) {
          int f = this.currentAnimation();
          if ((f >= 135) && (f <= 138)) {
            return false;
          }
        }
        return true;
      case 8:
      case 14:
        if (isDefeated(this)) {
          return false;
        }
        if (this.enabled) {
          return true;
        }
        return false;
      case 22:
      case 12:
      case 26:
      case 38:
        return this.enabled;
      case 27:
      {
        int state = this.state;
        if ((state == 35) || (state == 36)) {
          return false;
        }
        if ((state == 37) || (this.isLeaving()) || (this.isArriving())) {
          return false;
        }
        if (isDefeated(this)) {
          return false;
        }
        if (this.enabled) {
          return true;
        }
        return false;
      }
      case 0:
      {
        switch (this.state) {
          case 9:
          case 48:
          case 49:
          case 50:
          case 51:
          case 52:
          case 53:
          case 10:
          case 42:
          case 43:
          case 33:
          case 34:
          case 35:
          case 66:
          case 45:
          case 46:
          case 47:
            return false;
        }
        if (this.enabled) {
          return true;
        }
        return false;
      }
    }
    return false;
  }

  // No code here shows which kind 27 states these two name; both answer false.
  private boolean isLeaving() {
    return false;
  }

  private boolean isArriving() {
    return false;
  }

  private void drawStatusIcon(Graphics g) {
    if (this.canDraw() == false) {
      return;
    }
    TextRenderer statusImage = Game.sheets[20];
    if (statusImage == null) {
      return;
    }
    int frameIndex = -1;
    int item = -1;
    switch (this.kind) {
      case 0:
        frameIndex = 0;
        break;
      case 4:
        int idx = this.params[0];
        int value = Game.actorTypes[idx];
        if (value == 9) {
          frameIndex = 0;
          break;
        }
        if (value == 16) {
          int f = this.currentAnimation();
          if ((f >= 0) && (f <= 25)) {
            frameIndex = 0;
            break;
          }
        }
        break;
      case 8:
        frameIndex = 0;
        break;
      case 12:
        frameIndex = 0;
        break;
      case 14:
        frameIndex = 0;
        break;
      case 22:
        frameIndex = 1;
        break;
      case 26:
        item = this.currentAnimation();
        if (item == 2) {
          frameIndex = 3;
          this.setFlipped(this.hasFlag(1));
        } else {
          frameIndex = 2;
          this.setFlipped(false);
        }
        break;
      case 27:
        frameIndex = 0;
        break;
      case 38:
        frameIndex = 0;
    }
    if (frameIndex >= 0) {
      statusImage.drawFrame(g, frameIndex, 0, this.screenX, this.screenY,
          this.sprite.flags);
      // iconRect and iconRectSet are static, so the last actor that draws an icon overwrites them for every
      // actor.
      transformRect(
          Game.sheets[20],
          Actor.iconRect,
          frameIndex, 0, this.posX, this.posY, this.sprite.flags);
      Actor.iconRectSet = true;
    }
  }

  public final void setText(int textId, int duration) {
    // A negative textId clears only the string; labelState keeps its old values.
    if (textId < 0) {
      this.label = null;
      return;
    }
    // The buffer is reused when it already holds 6 entries, so stale values past index 5 may
    // remain.
    if ((this.labelState == null)
        || ((this.labelState != null) && (this.labelState.length < 6))) {
      this.labelState = null;
      this.labelState = new int[6];
    }
    this.labelState[0] = textId;
    this.labelState[1] = Game.textTable[textId].length();
    this.labelState[2] = 0;
    if (duration <= 0) {
      duration = 100;
    }
    this.labelState[3] = duration;
    this.labelState[4] = 0;
    // / binds tighter than >>, so this is (duration / length) / 2. Example: 100 ticks over 10
    // characters gives 5. An empty text divides by zero.
    this.labelState[5] = this.labelState[3] / this.labelState[1] >> 1;
    this.label = Game.textTable[textId];
  }

    /**
     * Draws the speech bubble above the actor and counts its life down by one per call. A life of
     * N therefore shows the bubble for N-1 calls. The text is cleared when the life reaches 0.
     */
    public final void drawSpeechBubble(Graphics g) {
        if (this.label == null) return;
        // The life is decremented before the check, so a life of 1 or less clears the text without
        // drawing anything.
        this.labelState[3]--;
        if (this.labelState[3] <= 0) {
            this.label = null;
            return;
        }
        int direction = 1;
        // Past screen x 120 the bubble is drawn to the left, so it grows away from the right edge.
        if (this.screenX > 120) direction = -1;
        // Leader line geometry for screenX 100 and a 10-character text: x0 120, x1 140, x2 140 +
        // 10*5 = 190. y1 and y2 sit 80 above screenY.
        int x0 = this.screenX + direction * 20;
        int y0 = this.screenY - 60;
        int x1 = x0 + direction * 20;
        int y1 = y0 - 20;
        // The bubble allows 5 pixels of width per character of the stored text length in
        // labelState[1].
        int x2 = x1 + this.labelState[1] * 5 * direction;
        int y2 = y1;
        Game.setColor(2469786);
        Game.drawLine(x0, y0, x1, y1);
        Game.drawLine(x1, y1, x2, y2);
        int textLeft = x1;
        int textTop = y1 - 5;
        // When the bubble grows leftwards, x2 is the leftmost end, so the text starts there
        // instead of at x1.
        if (direction == -1) textLeft = x2;
        // One more character is revealed each time the tick exceeds labelState[5], which is once
        // every labelState[5]+1 calls. For example, a value of 2 reveals one character every 3
        // draws.
        ++this.labelState[4];
        // labelState[1] must not exceed label.length(), or the substring below throws before
        // the reveal completes.
        if (this.labelState[4] > this.labelState[5]) {
            ++this.labelState[2];
            this.labelState[4] = 0;
        }
        // Text still being revealed ends with a random capital letter
        String displayText = (this.labelState[2] < this.labelState[1])
                ? this.label.substring(0, this.labelState[2])
                  + (char)(65 + Game.randomRange(0, 25))
                : this.label;
        Game.fonts[3].setPalette(0);
        Game.fonts[3].drawString(g, displayText, textLeft, textTop, 36);
    }

    /**
     * Fills this actor from one level record: data[1] is the subtype, and data[2] and data[3] are
     * the position in whole units. The meaning of data[4] onward depends on the kind. Kinds 100
     * and above, negative kinds and flying types build their own Animators here, because the
     * shared sprite setup at the end returns early for them.
     */
    private void load(int newKind, short[] data) {
        this.kind = newKind;

        this.ownerId = data[1];
        // Shifting by 8 converts whole units to fixed point; data[2] of 100 becomes 25600.
        this.posX = data[2] << 8;
        this.posY = data[3] << 8;

        updateScreenPosition();
        // These defaults feed the shared sprite setup. A sheet of -1 means the sheet is taken from
        // Game.rendererIndex by kind, and a loop of -1 is passed to setAnimation unchanged.
        int anim = 0;
        int loop = -1;
        int sheet = -1;
        switch (this.kind) {
            default: {
                // Unknown kinds become -1, which makes the shared sprite setup return early.
                this.kind = -1;
            } break;
            case 0: {
                this.params = new int[31];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];

                scaleAttribute(2, data[7]);

                // This runs after scaleAttribute, so it copies whatever that call left in
                // params[2].
                this.params[1] = this.params[2];

                this.params[7] = 17000;
                this.params[8] = this.params[7];
                this.params[19] = data[8];

                // 12800 is 50 << 8 in the fixed-point scale.
                this.timer = 12800;
                this.state = 0;

                this.promptMarker = new Animator(Game.sheets[57], 0, 0);
                this.promptMarker.setAnimation(25, -1);
            } break;
            case 101: {
                this.params = new int[2];

                this.params[0] = data[4];
                this.params[1] = data[6];

                this.flags = data[5];
            } break;
            case 103: {
                this.params = new int[4];

                this.params[0] = data[5];
                this.params[1] = data[6];

                this.params[3] = data[8];
                this.params[2] = data[7];

                this.flags = data[4];
            } break;
            case 104: {
                this.params = new int[17];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[7];

                this.params[3] = data[8];
                this.params[4] = data[8];
                this.params[6] = data[9];
                this.params[7] = data[10];
                this.params[8] = data[11];
                this.params[9] = data[11];
                this.params[10] = data[12];
                this.params[11] = data[13];
                this.params[14] = data[14];
                this.params[15] = data[15];
                this.params[16] = data[16];

                this.flags = data[6];

                // The depth is overridden from params[14] only when params[2] is 27.
                if (this.params[2] == 27) {
                    this.depth = this.params[14];
                }
            } break;
            case 107: {
                this.params = new int[6];

                this.params[0] = data[4];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                // Only this field is shifted to fixed point; the others stay as stored.
                this.params[4] = data[9] << 8;

                this.flags = data[5];
            } break;
            case 108: {
                this.params = new int[6];

                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];

                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];

                this.flags = data[4];

            } break;
            case 112: {
                this.state = 0;

                this.flags = data[7];
                this.depth = data[8];

                this.params = new int[7];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];

                // Kind 112 is at or above 100, so its four Animators are built here; the shared
                // sprite setup skips it.
                this.sprite = new Animator(Game.sheets[22], 0, 0);
                this.sprite.setAnimation(data[4], -1);

                this.overlay = new Animator(Game.sheets[22], 0, 0);
                this.shadow = new Animator(Game.sheets[22], 0, 0);
                this.promptMarker = new Animator(Game.sheets[22], 0, 0);
                this.overlay.setAnimation(124, -1);
                this.shadow.setAnimation(125, -1);
                this.promptMarker.setAnimation(126, -1);
            } break;
            case 114: {
                this.params = new int[10];

                this.flags = data[7];
                this.depth = data[6];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[14];
                this.params[9] = data[15];

                // screenX and screenY are the screen position that updateScreenPosition set at the start of
                // load.
                this.sprite = new Animator(Game.sheets[22], this.screenX, this.screenY);
                this.sprite.setAnimation(99, -1);
            } break;
            case 113: {
                this.params = new int[4];

                this.flags = data[7];
                this.depth = data[6];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
            } break;
            case 9: {
                this.params = new int[10];

                anim = this.params[0] = data[4];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = 0;
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];

                this.flags = data[5];
                this.depth = data[6];

                // Flag 16 is added unless params[7] is 1 or 5. It is ORed in, so the flags from
                // data[5] are kept.
                if ((this.params[7] != 1) && (this.params[7] != 5)) {
                    this.flags |= 16;
                }
            } break;
            case 27: {
                this.params = new int[37];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];
                // The spawn position is kept in params[3] and params[4], already in fixed point.
                this.params[3] = this.posX;
                this.params[4] = this.posY;

                scaleAttribute(1, data[7]);

                // This copies the value after scaleAttribute(1, ...) has run, so the order of
                // these two lines matters.
                this.params[2] = this.params[1];

                // Each chained assignment seeds a pair of slots with the same record value.
                this.params[9 ] = this.params[10] = data[8];
                this.params[12] = this.params[11] = data[9];
                this.params[13] = this.params[14] = data[10];

                this.params[5] = data[11];
                this.palette = data[12];

                this.params[6] = data[17];
                this.params[7] = data[18];
                this.params[8] = data[19];

                this.params[15] = data[20];
                this.params[16] = data[21];

                this.params[25] = data[22];
                this.params[28] = data[23];

                this.params[17] = data[24];
                this.params[18] = data[25];
                this.params[20] = data[26];

                this.params[29] = data[27];

                // The effect sheet is both kept in params[30] and used for the shared sprite.
                sheet = this.params[30] = Game.effectSheets[data[28]];

                this.params[31] = data[29];

                // params[32] keeps the starting palette from data[12].
                this.params[32] = this.palette;

                this.params[21] = data[30];

                // setSoldierState runs last so it sees the params that were just filled.
                this.setSoldierState(0);
            } break;
            case 11: {
                this.params = new int[5];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                scaleAttribute(0, data[7]);

                this.params[1] = data[8];
                this.params[3] = data[9];

                setAnimMode(0);
            } break;
            case 12: {
                this.params = new int[9];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                scaleAttribute(0, data[7]);

                // params[0] is not assigned from data in this case, so this copies whatever
                // scaleAttribute(0, ...) left there.
                this.params[1] = this.params[0];
                this.params[2] = data[8];

                setTurretState(0);
            } break;
            case 2: {
                this.params = new int[21];

                this.params[0] = data[0];
                // params[1] and params[2] keep the position in whole units, while params[3] and
                // params[4] are shifted to fixed point.
                this.params[1] = data[2];
                this.params[2] = data[3];

                this.params[3] = data[4] << 8;
                this.params[4] = data[5] << 8;

                this.params[7] = 178;
                this.params[14] = data[8];
                this.params[20] = data[9];
                this.params[19] = -1;

                // The altitude is taken as stored, without the 8-bit shift used for the position.
                this.timer = data[6];
                this.depth = data[7];

                this.flags |= 2048;
                this.flags |= 8;
                this.state = 0;
            } break;
            case 22: {
                this.params = new int[12];

                this.flags = data[5];
                this.depth = data[6];
                anim = this.params[0] = data[4];

                this.params[1] = data[7];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[5] = data[9];

                this.params[11] = data[10];

                this.state = 0;
            } break;
            case 3: {
                this.params = new int[8];

                this.flags = data[6];
                anim = data[5];

                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];

                this.depth = data[7];
                // params[0] selects the object sheet, and data[5] is both the animation and
                // params[1].
                sheet = Game.objectSheets[this.params[0]];
            } break;
            // These kinds get no params of their own. They still receive a sprite from
            // Game.rendererIndex, with animation 0, unless they are flying types.
            case 28:
            case 18:
            case 21:
            case 1:
            case 20:
            case 17:
            case 23:
            case 25: {
            } break;
            case 24: {
                this.params = new int[5];

                this.flags = data[5];
                this.depth = data[6];

                anim = this.params[0] = data[4];
                this.params[4] = data[9];
                this.params[1] = Game.scale(data[7]);
                this.params[2] = data[8];

                this.setStateKeepingPrevious(0);
            } break;
            case 29: {
                this.params = new int[6];

                this.flags = data[5];
                this.depth = data[6];

                anim = this.params[0] = data[4];
                this.params[1] = data[7];
                this.params[4] = 0;
                this.params[5] = 0;

                // An anim of 0 starts in state 0; any other value starts in state 3.
                if (anim == 0) {
                    this.state = 0;
                } else {
                    this.state = 3;
                }
            } break;
            case 30: {
                anim = data[4];

                this.flags = data[5];
                this.depth = data[6];

                this.params = new int[7];
                this.params[0] = -1;
                this.params[1] = data[7];
                this.params[2] = 0;

                this.state = 0;
            } break;
            case 31: {
                this.params = new int[2];

                this.flags = data[6];
                anim = data[5];

                this.params[0] = data[4];
                this.params[1] = data[5];

                this.depth = data[7];
                sheet = Game.npcSheets[this.params[0]];
            } break;
            case 4: {
                this.params = new int[4];

                this.params[0] = data[4];
                anim = this.params[1] = data[5];
                this.flags = data[6];
                this.depth = data[7];

                this.params[3] = data[10];
                this.palette = data[11];
                this.params[2] = data[12];
                sheet = Game.npcSheets[this.params[0]];

                // On npc sheet 2, animations 5, 6, 7, 9 and 62 play with loop 1. Every other
                // combination keeps the default of -1.
                switch (sheet) {
                    case 2: {
                        switch (anim) {
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 62:
                                loop = 1;
                                break;
                            default: break;
                        }
                    } break;
                    default: break;
                }
            } break;
            case 37: {
                this.params = new int[4];
                anim = data[4];
                this.flags = data[5];
                // setFlags comes after the assignment from data[5], so the record value does not
                // overwrite it.
                this.setFlags(2048 | 4);
                this.depth = data[6];
                // area is not assigned in load, so this passes whatever the field already
                // holds.
                Game.register(this.area);
            } break;
            case 5: {
                this.params = new int[4];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[0] = data[7];
                this.params[1] = data[8];

                // setStompPhase runs after params[0] and params[1] are set.
                setStompPhase(0);
            } break;
            case 26: {
                this.params = new int[1];

                this.params[0] = 100;
            } break;
            case 34: {
                this.params = new int[6];

                anim = this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.flags = data[9];
                this.params[5] = data[10];

                this.depth = data[11];
            } break;
            case 38: {
                this.params = new int[3];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[1] = data[7];
                this.params[2] = data[9];
                sheet = this.params[0] = Game.itemSheets[data[8]];

                this.palette = data[10];
            } break;
            case 36: {
                this.params = new int[11];

                sheet = this.params[0] = Game.npcSheets[data[4]];
                anim = this.params[1] = data[5];
                this.params[2] = data[6];
                this.flags = data[7];
                this.depth = data[8];

                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[14];
                this.params[9] = data[15];

                // Every actor loaded with params[9] equal to 1 adds to the shared targetCount, so
                // loading the same record twice counts it twice.
                if (this.params[9] == 1) {
                    Game.targetCount++;
                }
            } break;
            case 6: {
                this.params = new int[12];

                this.params[0] = data[4];
                this.params[1] = data[7];
                this.params[2] = data[8];

                // params[3] is 0 in alternate mode and 1 otherwise.
                if (Game.isAlternateWorld()) {
                    this.params[3] = 0;
                } else {
                    this.params[3] = 1;
                }

                this.params[8] = 0;
                this.params[11] = 0;
                this.params[7] = 85;

                this.state = 0;

                anim = this.params[0];
                this.depth = data[6];
                this.flags = data[5];
            } break;
            case 33: {
                this.params = new int[5];
                this.flags = data[4];
                this.depth = data[5];
                // These bits are ORed in after data[4] is assigned, so the record's own bits are
                // kept.
                this.flags |= 2048;
                this.flags |= 4;
                this.flags |= 8;
            } break;
            case 102: {
                Location location = new Location(this.posX, this.posY);
                location.type = this.ownerId;
                location.id = data[4];
                location.nextId = data[5];
                location.prevId = data[6];
                location.direction = data[7];
                // The same slot is what a vehicle's node hands over to (the uid it wakes) and
                // what the squad mate's node runs (a script id).
                location.targetIndex = location.scriptId = data[7];
                location.waitTime = data[8];
                // * and / bind tighter than <<, so this equals data[9] << 8; a data[9] of 3 gives
                // 768.
                location.speed = data[9] * 20 / 20 << 8;

                // pathNodes holds 300 entries, so pathNodeCount must be below 300 before each append.
                Actor.pathNodes[Actor.pathNodeCount++] = location;
            } break;
            case 19: {
                this.params = new int[12];

                anim = this.params[1] = data[5];
                this.params[4] = data[8];
                // An in-range data[4] is mapped through Game.spriteMap; a larger value is used
                // directly as the sheet.
                if (data[4] < Game.spriteMap.length) {
                    sheet = this.params[0] = Game.spriteMap[data[4]];
                } else {
                    sheet = this.params[0] = data[4];
                }

                this.params[6] = this.posX;
                this.params[7] = this.posY;

                this.flags = data[6];
                this.depth = data[7];
            } break;
            case 35: {
                this.flags = data[7];
                this.depth = data[8];

                this.params = new int[9];
                anim = data[4];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];
                this.params[7] = data[14];
                this.params[8] = 500;
            } break;
            case 10: {
                this.params = new int[14];

                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[7] = data[10];
                this.params[10] = data[11];
                // A data[12] of 5 gives 5000.
                this.params[11] = data[12] * 1000;
                this.params[12] = 0;
                this.params[13] = data[13];

                this.flags = data[4];

                // Only values 0 and 1 set the state; any other value leaves state as it was.
                if (this.params[5] == 0) {
                    this.state = 0;
                } else if (this.params[5] == 1) {
                    this.state = 3;
                }

                // The sheet and depth are fixed for this kind and do not come from the record.
                sheet = 22;
                this.depth = 100;
            } break;
            case 200: {
                this.depth = data[4];

                // 0x28 is bits 8 and 32, and 0x600 is bits 512 and 1024. Kinds 200 and 202 are at
                // or above 100, so they get no sprite here.
                this.flags |= 0x28;
                this.flags |= 0x600;
            } break;
            case 202: {
                this.depth = data[4];
                this.flags |= 0x28;
            } break;
            case 13: {
                this.params = new int[13];

                this.flags = data[4];
                this.depth = data[5];

                this.params[1] = data[6];
                this.params[2] = data[7];

                this.params[0] = data[8];

                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[8] = data[11];
                this.params[9] = data[12];
                this.params[10] = data[13];
                this.params[11] = data[14];
                this.params[12] = data[15];

                this.setSpawnerState(0);
            } break;
            case 14: {
                this.params = new int[6];

                anim = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[0] = data[7];
                this.params[3] = data[8];

                setWaveRunnerState(0);
            } break;
            case 32: {
                this.params = new int[4];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[1] = data[7];
                this.params[2] = data[8];
            } break;
            case 39: {
                this.params = new int[12];

                sheet = this.params[0] = Game.npcSheets[data[4]];
                this.flags = data[8];
                this.depth = data[9];
                anim = this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[5] = data[10];
                this.params[6] = data[10];
                this.params[4] = data[11];
                // The palette and params[7] both start at data[12].
                this.palette = this.params[7] = data[12];
                this.params[8] = data[13];
            } break;
            case 111: {
                this.params = new int[8];

                // The flags and params[0] both come from data[4].
                this.flags = this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[6] = data[10];
                this.params[7] = data[11];
            } break;
            case 15: {
                this.params = new int[1];

                anim = data[4];
                this.params[0] = anim;
                this.flags = data[5];
                this.depth = data[6];

                this.state = 0;

                // Only actors loaded with anim 0 add to Game.spawnCount.
                if (anim == 0) {
                    ++Game.spawnCount;
                }
            } break;
            case 106: {
                this.params = new int[1];

                this.flags = data[5];
                this.params[0] = data[4];
            } break;
            case 7: {
                this.params = new int[26];

                anim = this.params[1] = data[5];
                sheet = this.params[0] = data[4];
                this.params[3] = -1;
                for (int i = 0; i < 15; i++) {
                    this.params[i + 10] = 0;
                }

                this.depth = 100;
                this.flags = 12;

                // Animation 65 keeps the default loop of -1; every other animation plays with loop
                // 1.
                if (anim == 65) {
                    loop = -1;
                } else {
                    loop = 1;
                }
            } break;
            case 8: {
                this.params = new int[22];

                anim = data[14];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[6] = data[10];
                this.params[9] = data[13];
                this.params[10] = 24;
                this.params[11] = 32;
                this.params[12] = 0;
                this.params[13] = 0;
                this.params[14] = 0;
                this.params[16] = 1;
                this.params[7] = 0;
                // params[8] and params[17] both start at data[15].
                this.params[8] = this.params[17] = data[15];

                // This kind starts in state 6, with prevState and savedAnim set to -1.
                this.state = 6;
                this.prevState = -1;
                this.savedAnim = -1;
                this.flags = data[12];
                this.depth = 20;
                sheet = 29;
            } break;
            case 100: {
                this.flags = data[6];

                this.params = new int[9];
                this.params[0] = data[7];
                this.params[1] = data[4];
                this.params[2] = data[5];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];

                // triggerDelay is static, so every kind-100 actor that loads resets it to 2000 for
                // all actors.
                Actor.triggerDelay = 2000;
            } break;
            case 109: {
                this.params = new int[9];

                anim = this.params[0] = data[4];
                this.flags = data[5];
                this.depth = data[6];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[8] = data[14];

                this.sprite = new Animator(Game.sheets[22], this.screenX, this.screenY);
                this.sprite.setAnimation(anim, -1);
            } break;
            case 110: {
                this.params = new int[12];

                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[15];
                this.params[10] = data[16];
                this.params[11] = data[17];

                this.flags = data[7];
                // params[9] keeps data[14] while depth is one lower; a data[14] of 10 gives depth
                // 9.
                this.params[9] = this.depth = data[14];
                this.depth--;

                // params[6] selects the setup: 1 uses sheet 22 and starts in state 2, and 0 uses
                // sheet 57. Any other value creates no sprite.
                if (this.params[6] == 1) {
                    this.sprite = new Animator(Game.sheets[22], 0, 0);
                    this.sprite.setAnimation(15, -1);
                    this.state = 2;
                }
                if (this.params[6] == 0) {
                    if (this.params[7] == 1) {
                        this.state = 0;
                    } else {
                        this.state = 2;
                    }
                    this.sprite = new Animator(Game.sheets[57], 0, 0);
                    this.sprite.setAnimation(0, 1);
                    // An extra Animator is created only when its params slot is not -1.
                    if (this.params[2] != -1) {
                        this.overlay = new Animator(Game.sheets[57], 0, 0);
                        this.overlay.setAnimation(0, 1);
                    }
                    if (this.params[3] != -1) {
                        this.shadow = new Animator(Game.sheets[57], 0, 0);
                        this.shadow.setAnimation(0, 1);
                    }
                    if (this.params[4] != -1) {
                        this.promptMarker = new Animator(Game.sheets[57], 0, 0);
                        this.promptMarker.setAnimation(0, 1);
                    }
                }
            } break;
        }

        // Any exception in this block is swallowed, so the actor is left without a fully set-up
        // sprite from here.
        try {
            // This skips negative and unknown kinds, kinds of 100 and above, and flying types,
            // which have no shared sprite.
            if ((this.kind < 0) || (this.kind >= 100) || isFlyingType(this.kind)) return;
            if (sheet < 0) {
                // Game.rendererIndex is indexed by kind, so this is reached only for kinds 0 to
                // 99.
                sheet = Game.rendererIndex[this.kind];
            }
            this.sprite = new Animator(Game.sheets[sheet], this.screenX, this.screenY);
            this.sprite.setAnimation(anim, loop);

            // The sprite is mirrored exactly when hasLowFlag returns true.
            if (!hasLowFlag()) setFlipped(false);
            else setFlipped(true);
        } catch (Exception exception) {}
    }

    int speed;

    // Advances this actor by one frame; what it does depends on its kind.
    void update(boolean frozen) {
        preUpdate();
        // Integer division: a frameTime of 50 with a scale of 2 gives 25, and a frameTime of 1
        // gives 0.
        int frameTime = Game.frameDelta;
        if (Game.slowMotion) {
            frameTime /= Game.timeScale;
        }
        // Animators advance before every early return below, so sprites keep playing through
        // cutscenes, freezes and flag 64.
        if (sprite != null) {
            sprite.update(frameTime);
        }
        if (overlay != null) {
            overlay.update(frameTime);
        }
        if (shadow != null) {
            shadow.update(frameTime);
        }
        // While a cutscene runs, actors with flag 4 skip their logic. Kinds 103, 33 and 14 are
        // exempt.
        if (Game.currentScript != null && Game.currentScript.isActive() && kind != 103 && kind != 33 && kind != 14 && (flags & 4) != 0) {
            return;
        }
        // Dialogue runs ahead of the freeze check, so it keeps going while the actor is frozen.
        // The reference is dropped once it closes.
        if (this.dialogue != null) {
            this.dialogue.update();
            if (!this.dialogue.isStarted()) {
                this.dialogue = null;
            }
        }
        // Kind 27 syncs its highlight with isInert, but only while the player is selecting. This
        // also runs ahead of the freeze check.
        if (kind == 27) {
            if (Game.player.isSelecting()) {
                if (isInert(this)) {
                    setHighlighted(false);
                } else if (!isHighlighted()) {
                    setHighlighted(true);
                }
            }
        }
        // Frozen actors stop here unless isFrozen lets them through. Kind 34 still runs
        // its own update.
        if (frozen && !isFrozen()) {
            if (kind == 34) {
                runSecondaryAction();
            }
            return;
        }
        // hasFlag(64) skips all per-kind logic, but animation and dialogue have already run.
        if (hasFlag(64)) {
            return;
        }
        // Nothing follows this switch, so break dispatch and return have the same effect. A plain
        // break in a nested switch falls through to that case's own return.
        dispatch: switch (kind) {
            case -1:
                markRemoved();
                return;
            case 1:
                return;
            case 2:
                {
                    // Moving shot: launch, fly, then hit.
                    // Only shot types 0 to 24 other than 2 do anything. Type 2 and other values
                    // are inert.
                    switch (params[0]) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            {
                                switch (state) {
                                    // On the first frame the start point becomes the trailing
                                    // point in params[5] and params[6]. Only the params[10] and
                                    // params[11] totals move, not posX or posY.
                                    case 0:
                                        {
                                            params[5] = posX;
                                            params[6] = posY;
                                            state = 1;
                                            // Positions carry 8 fractional bits, so the script's stepX is
                                            // shifted to match; a drift of 2 adds 512 to the step.
                                            // The step is divided by timeScale whether or not slow
                                            // motion is on.
                                            int stepX = params[3];
                                            if (Game.currentScript != null && Game.currentScript.shareStepX) {
                                                stepX = params[3] + (Game.currentScript.stepX << 8);
                                            }
                                            params[10] += stepX / Game.timeScale;
                                            params[11] += params[4] / Game.timeScale;
                                            break dispatch;
                                        }
                                    case 1:
                                        {
                                            // Flag 1024 ties a shot to the alternate world.
                                            // markRemoved() does not end this update, so a shot in the
                                            // wrong world still moves this frame.
                                            if (Game.isAlternateWorld() && !hasFlag(1024) || !Game.isAlternateWorld() && hasFlag(1024)) {
                                                markRemoved();
                                            }
                                            // Type 21 has its speed reset to 1280 every frame.
                                            if (params[0] == 21) {
                                                speed = 1280;
                                                applySpeed();
                                            }
                                            // Types 8, 14, 15 and 18 never end by leaving the
                                            // screen. 5120 is 20 whole units of margin. The check
                                            // is skipped while the player is on a transport.
                                            if (params[0] != 14 && params[0] != 15 && params[0] != 18
                                                    && params[0] != 8 && !Game.isInRect(posX, posY, Game.viewRect[0] - 5120,
                                                    Game.viewRect[1] - 5120, Game.viewRect[2] + 5120, Game.viewRect[3] - 5120)
                                                    && !Game.player.isOnTransport()) {
                                                // Leaving the screen clears params[17], the impact
                                                // variant, so state 2 uses variant 0.
                                                params[17] = 0;
                                                // Type 20 snaps to the right edge if it is right of
                                                // its origin x in params[1], otherwise to the left
                                                // edge, and records variant 1.
                                                if (params[0] == 20) {
                                                    if (params[1] < posX >> 8) {
                                                        posX = Game.viewRect[2];
                                                    } else {
                                                        posX = Game.viewRect[0];
                                                    }
                                                    params[17] = 1;
                                                }
                                                state = 2;
                                                break;
                                            }
                                            int stepX = params[3];
                                            if (Game.currentScript != null && Game.currentScript.shareStepX) {
                                                stepX = params[3] + (Game.currentScript.stepX << 8);
                                            }
                                            // params[8], params[9], params[10] and params[11] are
                                            // running offsets that grow by the same step as the
                                            // position.
                                            posX += stepX / Game.timeScale;
                                            posY += params[4] / Game.timeScale;
                                            if (params[0] == 8) {
                                                Game.spawnActor(posX, posY, 2, 79);
                                            }
                                            params[10] += stepX / Game.timeScale;
                                            params[11] += params[4] / Game.timeScale;
                                            params[8] += stepX / Game.timeScale;
                                            params[9] += params[4] / Game.timeScale;
                                            // Height drops one whole unit (256) per frame, divided
                                            // by timeScale.
                                            timer -= 256 / Game.timeScale;
                                            // The trailing point stays put until the shot is more
                                            // than 70 away. From then on it moves by the same
                                            // step, so the gap holds near 70.
                                            if (Game.distance(posX, posY, params[5], params[6]) > 70) {
                                                params[5] += stepX / Game.timeScale;
                                                params[6] += params[4] / Game.timeScale;
                                            }
                                            // Types 9 and 10 end by reach and types 12, 14 and 15
                                            // by landing at params[16]. Type 19 ends by range and
                                            // 21 by rising to params[16]. All others end only by
                                            // leaving the screen.
                                            if (params[0] != 10 && params[0] != 9) {
                                                if (params[0] != 12 && params[0] != 14 && params[0] != 15) {
                                                    if (params[0] == 19) {
                                                        // Type 19 ends once it is more than 106 from its
                                                        // origin, which params[1] and params[2] hold in
                                                        // whole units.
                                                        if (Game.distance(params[1] << 8, params[2] << 8, posX,
                                                                posY) > 106) {
                                                            params[17] = 0;
                                                            state = 2;
                                                            break;
                                                        }
                                                        break dispatch;
                                                    }
                                                    // Type 21 moves until posY is at or above
                                                    // params[16], then is pinned there.
                                                    if (params[0] == 21 && posY <= params[16]) {
                                                        state = 2;
                                                        posY = params[16];
                                                    }
                                                    break dispatch;
                                                }
                                                // Types 12, 14 and 15 end at or past params[16] and
                                                // snap to params[15], params[16].
                                                if (posY >= params[16]) {
                                                    state = 2;
                                                    posX = params[15];
                                                    posY = params[16];
                                                }
                                                break;
                                            }
                                            // Types 9 and 10 take their reach and end point from
                                            // the player's kind 6 vehicle or, when riding, from
                                            // the attached actor. With neither, reach stays 0 and
                                            // the end point (0, 0), so the shot ends there on its
                                            // first frame in this state.
                                            int destX = 0;
                                            int destY = 0;
                                            int reach = 0;
                                            int travelled = Game.distance(params[1] << 8, params[2] << 8, posX, posY);
                                            if (Game.player.carried != null && Game.player.carried.kind == 6) {
                                                reach = Game.player.carried.params[7];
                                                destX = Game.player.carried.params[5];
                                                destY = Game.player.carried.params[6];
                                            } else if (Game.player.isRiding()) {
                                                reach = Game.player.attachedActor.params[4];
                                                destX = Game.player.attachedActor.posX;
                                                destY = Game.player.attachedActor.posY;
                                            }
                                            if (travelled >= reach) {
                                                posX = destX;
                                                posY = destY;
                                                params[17] = 0;
                                                state = 2;
                                            }
                                            break;
                                        }
                                    case 2:
                                        // With flag 0x8000 set, the shot waits in state 2 every
                                        // frame and is not removed.
                                        if ((flags & 0x8000) == 0) {
                                            // markRemoved() comes first, and the impact is then spawned
                                            // at the shot's final position.
                                            markRemoved();
                                            switch (params[0]) {
                                                case 0:
                                                case 1:
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6:
                                                case 7:
                                                case 10:
                                                case 11:
                                                case 13:
                                                case 17:
                                                case 22:
                                                    // Variant 0 spawns an impact only when params[13] is
                                                    // 2 or isWaterTile accepts it, and copies flag
                                                    // 1024 onto it. Variants 2 and 3 use effects 17 and
                                                    // 24. Variant 1 spawns nothing.
                                                    if (params[17] == 0) {
                                                        if (params[13] != 2 && !isWaterTile(params[13])) {
                                                            break;
                                                        }
                                                        Actor effect = Game.spawnActor(posX, posY, 7, 0);
                                                        if (hasFlag(1024)) {
                                                            effect.setFlags(1024);
                                                        }
                                                        break dispatch;
                                                    }
                                                    if (params[17] == 2) {
                                                        Game.spawnActor(posX, posY, 7, 17);
                                                        break dispatch;
                                                    }
                                                    if (params[17] == 3) {
                                                        Game.spawnActor(posX, posY, 7, 24);
                                                    }
                                                    break;
                                                // Types 8 and 20 always explode on ending, whatever
                                                // the variant.
                                                case 8:
                                                case 20:
                                                    issueOrder(posX, posY, -1, false, true, false, 18);
                                                    break;
                                                case 18:
                                                    issueOrder(posX, posY, -1, false, false, false, 23);
                                                    break dispatch;
                                                case 19:
                                                    {
                                                        Game.spawnActor(posX, posY, 7, 0);
                                                        break;
                                                    }
                                                default:
                                                    break dispatch;
                                            }
                                        }
                                        break;
                                    case 3:
                                        break dispatch;
                                    case 4:
                                        // Fade out, then finish.
                                        sprite.sheet.setBlend(0, 1);
                                        // params[7] drops by 20 a frame. From 100 the fade is
                                        // drawn at 100, 80, 60, 40 and 20, and the sixth frame
                                        // moves to state 2.
                                        if (params[7] <= 0) {
                                            state = 2;
                                            break dispatch;
                                        }
                                        Game.setFade(sprite.sheet, 0, params[7]);
                                        params[7] -= 20;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 3:
                updateBarrier();
                return;
            case 4:
                {
                    // The subtype is read from Game.actorTypes at params[0].
                    switch (Game.actorTypes[params[0]]) {
                        case 2:
                            updateByType();
                            break dispatch;
                        case 16:
                            updateAttackNear();
                            break dispatch;
                        case 30:
                            {
                                switch (currentAnimation()) {
                                    case 55:
                                    case 56:
                                    case 57:
                                    case 58:
                                        {
                                            // Type 30 waits in animations 55 to 58 until the
                                            // player comes within 80. It then plays one of 59 to
                                            // 62 at random and is removed when that finishes.
                                            if (Game.distance(this, Game.player) <= 80) {
                                                startAnimation(Game.randomRange(59, 62), 1);
                                                return;
                                            }
                                            break;
                                        }
                                    case 59:
                                    case 60:
                                    case 61:
                                    case 62:
                                        if (sprite.isFinished()) {
                                            markRemoved();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break dispatch;
                            }
                        case 31:
                            {
                                switch (currentAnimation()) {
                                    case 0:
                                    case 3:
                                    case 6:
                                        // Animations 0, 3 and 6 step to the next one, with sound
                                        // 10, once frame 3 is reached and the animation is done.
                                        if (isFrameReached(3) && isAnimationDone()) {
                                            startAnimation(currentAnimation() + 1, 1);
                                            Game.playSound(10);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break dispatch;
                            }
                        case 38:
                            updateAttackAlt();
                            break dispatch;
                        case 47:
                            updateRetreat();
                            break dispatch;
                        case 49:
                            // Standing in these bounds links this actor to the player's attached
                            // actor, when there is one.
                            if (Game.isPlaying() && Game.contains(Game.player.posX, Game.player.posY, bounds) && !Game.player.isHidden() && Game.player.attachedActor != null) {
                                Game.player.attachedActor.attachedActor = this;
                            }
                            break;
                        case 51:
                            updateEnemyMove();
                            break dispatch;
                        case 55:
                            {
                                switch (currentAnimation()) {
                                    case 51:
                                    case 53:
                                        if (isFrameReached(3) && isAnimationDone()) {
                                            spawnProjectile();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break dispatch;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 5:
                updatePlatform();
                return;
            case 6:
                {
                    // States 0, 8, 9 and 10 do nothing.
                    switch (state) {
                        case 0:
                        case 8:
                        case 9:
                        case 10:
                            break dispatch;
                        case 1:
                            // The actor waits while its foe carries it (isLinked), and until
                            // frame 3 is reached.
                            if (foe != null && isLinked(foe, this) || !isFrameReached(3)) {
                                break dispatch;
                            }
                            setStateKeepingPrevious(2);
                            updateBounds(2);
                            if (!Game.isEmptyBox(muzzleBox) && partner != null) {
                                // A projectile fires only with a non-empty muzzleBox and an owner.
                                Game.triggerEvent(1);
                                int angle;
                                // The owner's setting picks one of twelve directions.
                                switch (partner.params[18] % 12) {
                                    case 0:
                                        angle = AngleConstants.angle270;
                                        break;
                                    case 1:
                                        angle = AngleConstants.angle300;
                                        break;
                                    case 2:
                                        angle = AngleConstants.angle330;
                                        break;
                                    case 3:
                                        angle = AngleConstants.angle0;
                                        break;
                                    case 4:
                                        angle = AngleConstants.angle30;
                                        break;
                                    case 5:
                                        angle = AngleConstants.angle60;
                                        break;
                                    case 6:
                                        angle = AngleConstants.angle90;
                                        break;
                                    case 7:
                                        angle = AngleConstants.angle120;
                                        break;
                                    case 8:
                                        angle = AngleConstants.angle150;
                                        break;
                                    case 9:
                                        angle = AngleConstants.angle180;
                                        break;
                                    case 10:
                                        angle = AngleConstants.angle210;
                                        break;
                                    case 11:
                                        angle = AngleConstants.angle240;
                                        break;
                                    default:
                                        angle = AngleConstants.angle270;
                                        break;
                                }
                                // Java's % keeps the sign, so a negative params[18] falls to the
                                // default and fires at angle270. With params[2] equal to 5 the shot
                                // aims at foe instead, which must then be non-null.
                                if (params[2] == 5) {
                                    angle = Game.angleTo(foe.posX - posX, foe.posY - posY);
                                }
                                Game.spawnProjectile(13, angle, muzzleBox[0], muzzleBox[1], getDrawDepth(), posX, posY, false, 0, flags);
                                break dispatch;
                            }
                            break;
                        case 2:
                            moveWithCollision();
                            if (params[3] == 1) {
                                setStateKeepingPrevious(2);
                                // Projectile 10 fires, toward params[4], only when muzzleBox is
                                // exactly one whole unit (256) wide.
                                if (muzzleBox[2] - muzzleBox[0] == 256) {
                                    Game.spawnProjectile(10, params[4], muzzleBox[0], muzzleBox[1], 20, posX, posY, true, 0, flags);
                                    break dispatch;
                                }
                            }
                            break;
                        case 3:
                            if (lastLoops < 0) {
                                int animation = currentAnimation();
                                startAnimation(-1, -1);
                                startAnimation(animation, 1);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 7:
                {
                    switch (params[0]) {
                        case 0:
                            switch (params[1]) {
                                case 0:
                                    // Type 0 variant 0 lives only while its owner is undefeated,
                                    // in state 17 or 23, and its link can still be found.
                                    if (partner != null && !isDefeated(partner) && (partner.state == 17 || partner.state == 23)
                                            && Game.findActor(partner.ownerId) != null) {
                                        break;
                                    }
                                    markRemoved();
                                    break;
                                case 4:
                                    break dispatch;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (!updateState()) {
                                break dispatch;
                            }
                            break;
                        case 6:
                            // Type 6 is removed once its animation ends or it leaves the view.
                            if (!sprite.isFinished() && Game.intersects(bounds, Game.viewRect)) {
                                break dispatch;
                            }
                            markRemoved();
                            break dispatch;
                        case 7:
                            switch (currentAnimation()) {
                                case 1:
                                    // Animation 1 releases the player to state 1, and makes it
                                    // interact if it stands in hitBox.
                                    setStateKeepingPrevious(0);
                                    Game.player.setState(1);
                                    if (!Game.isEmptyBox(hitBox) && Game.intersects(hitBox, Game.player.area)) {
                                        Game.player.showText(null, 2, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (!Game.intersects(bounds, Game.viewRect)) {
                                markRemoved();
                            }
                            break;
                        case 9:
                        case 29:
                        case 32:
                            break dispatch;
                        case 37:
                            if (currentAnimation() == 0) {
                                playAnimation(0, 11, false);
                            }
                            break;
                        case 46:
                            switch (params[1]) {
                                case 0:
                                    playAnimation(0, 10, false);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Cases that break out of dispatch skip this removal: type 0 variant 4, type 2
                    // while updateState returns false, and types 6, 9, 29 and 32.
                    if (sprite == null || sprite.isFinished()) {
                        markRemoved();
                    }
                    return;
                }
            case 8:
                ((Enemy) this).update();
                return;
            case 9:
                {
                    // params[3] records that the player has been inside. params[4] equal to 1
                    // makes the zone one-shot, removed once the player leaves.
                    switch (params[7]) {
                        case 0:
                        case 2:
                            // Inside, flag 0x10 is cleared. On leaving, it is set again unless the
                            // zone is one-shot, and the overlay is dropped either way.
                            if (compareDominance(this, Game.player) && Game.intersects(Game.player.area, bounds)) {
                                flags &= ~0x10;
                                params[3] = 1;
                                break dispatch;
                            }
                            if (params[3] == 1) {
                                if (params[4] == 1) {
                                    markRemoved();
                                    overlay = null;
                                    break dispatch;
                                }
                                flags |= 0x10;
                                overlay = null;
                                break dispatch;
                            }
                            break;
                        case 1:
                            if (compareDominance(this, Game.player) && Game.intersects(Game.player.area, bounds)) {
                                // Unless flag 0x20 is set, flag 0x10 is set when the player's
                                // target exists without its own 0x10, and cleared otherwise.
                                if ((flags & 0x20) == 0) {
                                    if (Game.player.target != null && (Game.player.target.flags & 0x10) == 0) {
                                        flags |= 0x10;
                                    } else {
                                        flags &= ~0x10;
                                    }
                                }
                                params[3] = 1;
                                break dispatch;
                            }
                            if (params[3] == 1 && params[4] == 1) {
                                markRemoved();
                                overlay = null;
                                break dispatch;
                            }
                            break;
                        case 3:
                            break dispatch;
                        case 4:
                            if (compareDominance(this, Game.player) && Game.isInside(bounds, Game.viewRect)) {
                                markRemoved();
                                break dispatch;
                            }
                            break;
                        case 5:
                            if (compareDominance(this, Game.player) && Game.intersects(Game.player.area, bounds)) {
                                setFlags(16);
                                params[3] = 1;
                                break dispatch;
                            }
                            if (params[3] == 1) {
                                if (params[4] == 1) {
                                    markRemoved();
                                    break dispatch;
                                }
                                clearFlags(16);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 10:
                updatePatrol();
                return;
            case 11:
                {
                    // Nothing runs while the actor is waiting or busy.
                    if (!isHighlighted() && !updatePendingJob()) {
                        // The player's kind 22 vehicle is chased in place of the player.
                        if (Game.player.carried != null && Game.player.carried.kind == 22) {
                            foe = Game.player.carried;
                        } else {
                            foe = Game.player;
                        }
                        // Running out of health with a visible target jumps to state 6 before the
                        // switch.
                        if (hasTarget() && isTargetVisible() && getHealth() <= 0) {
                            setAnimMode(6);
                        }
                        switch (state) {
                            case 0:
                                // The behaviour script loads once; setting params[1] to -1 stops a
                                // reload.
                                if (params[1] > 0) {
                                    behavior = new ScriptRunner();
                                    behavior.startScript(ScriptRunner.indexOfId(params[1]));
                                    behavior.restart();
                                    params[1] = -1;
                                }
                                setAnimMode(1);
                                break dispatch;
                            case 1:
                                // The actor engages within 60 in the same room.
                                if (compareDominance(foe, this) && Game.distance(foe, this) <= 60) {
                                    setAnimMode(2);
                                    break dispatch;
                                }
                                break;
                            case 2:
                                // While engaged, the player's charge is cancelled every frame.
                                if (Game.player.charging) {
                                    Game.player.cancelCharge();
                                    Game.player.charging = false;
                                    Game.player.chargeTime = 0;
                                }
                                if (isReady()) {
                                    setAnimMode(3);
                                    advanceScript();
                                    break dispatch;
                                }
                                break;
                            case 3:
                                {
                                    if (Game.player.charging) {
                                        Game.player.cancelCharge();
                                        Game.player.charging = false;
                                        Game.player.chargeTime = 0;
                                    }
                                    // 2048 is 8 whole units per frame.
                                    stepToward(foe.posX, foe.posY, 2048);
                                    if (overlapsWith(foe, 1)) {
                                        setAnimMode(4);
                                        advanceScript();
                                        break dispatch;
                                    }
                                    break;
                                }
                            case 4:
                                if (isReady()) {
                                    setAnimMode(6);
                                    advanceScript();
                                    break dispatch;
                                }
                                break;
                            case 5:
                                break dispatch;
                            case 6:
                                // params[3] is cleared once its script starts, so it never starts
                                // twice.
                                if (transferTo(params[3], false)) {
                                    params[3] = -1;
                                }
                                issueOrder(posX, posY, -1, false, true, false, 18);
                                markRemoved();
                                advanceScript();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            case 12:
                updateTurret();
                break;
            case 13:
                updateSpawner();
                return;
            case 14:
                updateWaveRunner();
                return;
            case 15:
                updatePickup();
                return;
            case 17:
                return;
            case 18:
                return;
            case 19:
                updateCommander();
                return;
            case 20:
                return;
            case 21:
                return;
            case 22:
                updateVehicle();
                return;
            case 23:
                return;
            case 24:
                updatePusher();
                return;
            case 25:
                return;
            case 26:
                updatePod();
                return;
            case 27:
                updateSoldier();
                return;
            case 29:
                return;
            case 30:
                updateWalkState();
                return;
            case 31:
                return;
            case 32:
                {
                    // The destination is stored in whole units, and 3840 is 15 units per frame.
                    // The effect spawns every frame until arrival.
                    int destX = params[1] << 8;
                    int destY = params[2] << 8;
                    params[3]++;
                    if (stepToward(destX, destY, 3840)) {
                        issueOrder(posX, posY, -1, false, true, false, 62);
                        markRemoved();
                        break;
                    }
                    Game.spawnActor(posX, posY, 6, 4);
                    return;
                }
            case 33:
                {
                    // Mode 1 zeroes velocity every frame.
                    if (params[1] == 1) {
                        velX = 0;
                        velY = 0;
                        integrate();
                    }
                    return;
                }
            case 34:
                runSecondaryAction();
                return;
            case 35:
                updateTextBox();
                return;
            case 36:
                updateGathering();
                return;
            case 37:
                updateReticle();
                return;
            case 38:
                updateMount();
                return;
            case 39:
                updateTrap();
                return;
            case 100:
                {
                    // Trigger: watches up to three actors and acts on up to three targets.
                    Actor[] watched = new Actor[3];
                    Actor[] targets = new Actor[3];
                    int anyFound = 0;
                    // params[3..5] name the watched actors and params[6..8] the targets, with slot
                    // i paired with slot i. A negative id leaves a slot empty.
                    for (int i = 0; i < 3; i++) {
                        if (params[i + 3] >= 0) {
                            watched[i] = Game.findActor(params[i + 3]);
                        }
                        if (params[i + 6] >= 0) {
                            targets[i] = Game.findActor(params[i + 6]);
                        }
                        if (watched[i] != null || targets[i] != null) {
                            anyFound = 1;
                        }
                    }
                    // Modes 6 and 22 need no actors and run even with every slot empty. Other
                    // modes do nothing then.
                    if (anyFound != 0 || params[0] == 6 || params[0] == 22) {
                        actions: switch (params[0]) {
                            // Modes 0 and 1 apply every frame and never remove the trigger.
                            case 0:
                                for (int i = 0; i < 3; i++) {
                                    if (watched[i] != null && watched[i].isVisible() && targets[i] != null) {
                                        targets[i].refresh();
                                    }
                                }
                                break dispatch;
                            case 1:
                                for (int i = 0; i < 3; i++) {
                                    if (watched[i] != null && watched[i].isVisible() && targets[i] != null) {
                                        targets[i].deactivate();
                                    }
                                }
                                break dispatch;
                            // In modes 2 and 3 an empty watched slot counts as met, so its target
                            // changes at once.
                            case 2:
                                for (int i = 0; i < 3; i++) {
                                    if (watched[i] == null) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    } else if (isDefeated(watched[i]) && targets[i] != null) {
                                        targets[i].refresh();
                                    }
                                }
                                break dispatch;
                            case 3:
                                for (int i = 0; i < 3; i++) {
                                    if (watched[i] == null) {
                                        if (targets[i] != null) {
                                            targets[i].deactivate();
                                        }
                                    } else if (isDefeated(watched[i]) && targets[i] != null) {
                                        targets[i].deactivate();
                                    }
                                }
                                break dispatch;
                            case 4:
                                if (compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds) && Game.player.state != 46) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 5:
                                if (compareDominance(this, Game.player) && Game.intersects(bounds, Game.player.area)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].deactivate();
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 6:
                                // countdown is recounted first, and the targets activate when it
                                // reaches zero.
                                tickCountdown();
                                if (countdown <= 0) {
                                    markRemoved();
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    break dispatch;
                                }
                                return;
                            case 7:
                            case 10:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                break dispatch;
                            // Modes 8 and 9 wait until every watched actor is defeated; empty
                            // slots count as defeated.
                            case 8:
                                for (int i = 0; i < 3; i++) {
                                    if (watched[i] != null && !isDefeated(watched[i])) {
                                        return;
                                    }
                                }
                                for (int i = 0; i < 3; i++) {
                                    if (targets[i] != null) {
                                        targets[i].refresh();
                                    }
                                }
                                markRemoved();
                                break dispatch;
                            case 9:
                                for (int i = 0; i < 3; i++) {
                                    if (watched[i] != null && !isDefeated(watched[i])) {
                                        return;
                                    }
                                }
                                for (int i = 0; i < 3; i++) {
                                    if (targets[i] != null) {
                                        targets[i].deactivate();
                                    }
                                }
                                markRemoved();
                                break dispatch;
                            case 11:
                            case 13:
                            case 14:
                                // Only the first non-null target is triggered. The plain break
                                // leaves the loop and the next one leaves the mode switch, so the
                                // trigger is removed after it. With no target it is kept.
                                if (Game.intersects(bounds, Game.player.bounds)) {
                                    int i = 0;
                                    while (true) {
                                        if (i >= 3) {
                                            break dispatch;
                                        }
                                        if (targets[i] != null) {
                                            Game.trigger(targets[i], 0);
                                            break;
                                        }
                                        i++;
                                    }
                                    break;
                                }
                                return;
                            case 12:
                                // The first slot whose watched actor is empty or cleared, and
                                // whose target exists, fires. The trigger is then removed after
                                // the switch; otherwise it keeps waiting.
                                for (int i = 0; i < 3; i++) {
                                    if (watched[i] == null) {
                                        if (targets[i] != null) {
                                            Game.trigger(targets[i], 0);
                                            break actions;
                                        }
                                    } else if (isInert(watched[i]) && targets[i] != null) {
                                        Game.trigger(targets[i], 0);
                                        break actions;
                                    }
                                }
                                break dispatch;
                            case 15:
                                if (alarmTimer != 0) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 20:
                                {
                                    // An empty watched slot counts as activated. Targets 0 and 1
                                    // must both exist, or the trigger waits.
                                    boolean allActivated = true;
                                    for (int i = 0; i < 3; i++) {
                                        if (watched[i] != null) {
                                            allActivated &= watched[i].isVisible();
                                        }
                                    }
                                    if (targets[0] != null && targets[1] != null) {
                                        if (allActivated) {
                                            targets[0].refresh();
                                        } else {
                                            targets[1].refresh();
                                        }
                                        markRemoved();
                                    }
                                    break dispatch;
                                }
                            case 21:
                                if (compareDominance(this, Game.player) && Game.intersects(bounds, Game.player.bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].palette = 1;
                                            targets[i].setTimer(70);
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 22:
                                {
                                    // The choice box is shown once and then polled each frame.
                                    // Choice 0 activates target 2, 1 activates target 0 and 2
                                    // activates target 1. Any other value keeps waiting.
                                    if (!Game.choiceShown) {
                                        Game.showChoice(120, 160, 1);
                                    }
                                    switch (Game.getChoice()) {
                                        case 0:
                                            if (targets[2] != null) {
                                                targets[2].refresh();
                                            }
                                            markRemoved();
                                            break;
                                        case 1:
                                            if (targets[0] != null) {
                                                targets[0].refresh();
                                            }
                                            markRemoved();
                                            return;
                                        case 2:
                                            if (targets[1] != null) {
                                                targets[1].refresh();
                                            }
                                            markRemoved();
                                            return;
                                        default:
                                            break;
                                    }
                                    break dispatch;
                                }
                            case 23:
                                {
                                    int allDone = 1;
                                    for (int i = 0; i < 3; i++) {
                                        if (watched[i] != null && watched[i].state != 4) {
                                            allDone = 0;
                                        }
                                    }
                                    if (allDone != 0) {
                                        // triggerDelay is static, so every trigger in this mode
                                        // shares one countdown, and nothing here refills it. Once
                                        // all watched actors are in state 4 it falls by
                                        // Game.frameDelta each frame. targets[0] must be set for
                                        // this mode.
                                        if ((triggerDelay -= Game.frameDelta) > 0) {
                                            return;
                                        }
                                        for (int i = 0; i < 3; i++) {
                                            if (watched[i] != null) {
                                                watched[i].markRemoved();
                                            }
                                        }
                                        markRemoved();
                                        targets[0].refresh();
                                        Game.inputLocked = false;
                                        Game.lockOwner = null;
                                    }
                                    break dispatch;
                                }
                            case 24:
                                {
                                    int allDone = 1;
                                    for (int i = 0; i < 3; i++) {
                                        // Mode 24 activates its targets on every frame the
                                        // condition holds and never removes itself.
                                        if (watched[i] != null && !watched[i].isVisible()) {
                                            allDone = 0;
                                        }
                                    }
                                    for (int i = 0; i < 3; i++) {
                                        if (allDone != 0 && targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    break dispatch;
                                }
                            case 25:
                                if (compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].markRemoved();
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 26:
                                if (compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].flags |= 0x10;
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 27:
                                {
                                    // An empty watched slot counts as inside.
                                    int allInside = 1;
                                    for (int i = 0; i < 3; i++) {
                                        if (watched[i] != null && (!compareDominance(this, watched[i]) || !Game.contains(watched[i].posX, watched[i].posY, bounds))) {
                                            allInside = 0;
                                        }
                                    }
                                    if (allInside != 0) {
                                        for (int i = 0; i < 3; i++) {
                                            if (targets[i] != null) {
                                                targets[i].refresh();
                                            }
                                        }
                                        markRemoved();
                                        break dispatch;
                                    }
                                    return;
                                }
                            case 28:
                                {
                                    // One destroyed watched actor is enough.
                                    int anyDestroyed = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (watched[i] != null && watched[i].isDestroyed()) {
                                            anyDestroyed = 1;
                                        }
                                    }
                                    if (anyDestroyed != 0) {
                                        for (int i = 0; i < 3; i++) {
                                            if (targets[i] != null) {
                                                targets[i].refresh();
                                            }
                                        }
                                        markRemoved();
                                        break dispatch;
                                    }
                                    return;
                                }
                            case 29:
                                {
                                    int anyDestroyed = 0;
                                    for (int i = 0; i < 3; i++) {
                                        if (watched[i] != null && watched[i].isDestroyed()) {
                                            anyDestroyed = 1;
                                        }
                                    }
                                    if (anyDestroyed != 0) {
                                        for (int i = 0; i < 3; i++) {
                                            if (targets[i] != null) {
                                                targets[i].markRemoved();
                                            }
                                        }
                                        markRemoved();
                                        break dispatch;
                                    }
                                    return;
                                }
                            case 30:
                                if (Game.player.heldItem != null) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 31:
                                // Modes 31 and 32 wait while the player is charging.
                                if (!Game.player.charging && compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 32:
                                if (!Game.player.charging && compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].deactivate();
                                        }
                                    }
                                    markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 33:
                                // Once the companion is inside, mode 33 falls through to the
                                // removal after the switch.
                                if (Game.ally != null && Game.contains(Game.ally.posX, Game.ally.posY, bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    break;
                                }
                                return;
                            // Unknown modes keep the trigger and do nothing.
                            default:
                                return;
                        }
                        markRemoved();
                    }
                    return;
                }
            case 101:
                {
                    switch (params[0]) {
                        case 0:
                            // Game.currentScript is cleared first, so the null check below always
                            // creates a fresh runner when params[1] is positive. With params[1] at
                            // 0 or less, no script runs and the actor stays.
                            Game.currentScript = null;
                            if (params[1] > 0) {
                                if (Game.currentScript == null) {
                                    Game.currentScript = new ScriptRunner();
                                }
                                if (!Game.currentScript.isActive()) {
                                    int scriptId;
                                    if ((scriptId = ScriptRunner.indexOfId(params[1])) >= 0) {
                                        // On a first visit outside replay mode at difficulty 0,
                                        // script 1673 replaces params[1]. firstVisit stays set
                                        // while the intro is pending. After the start, a pending
                                        // intro is marked played and the script is made skippable.
                                        if (!Game.replayMode && Game.difficulty == 0 && Game.firstVisit) {
                                            scriptId = ScriptRunner.indexOfId(1673);
                                            if (!Game.introPending) {
                                                Game.firstVisit = false;
                                            }
                                        }
                                        Game.currentScript.startScript(scriptId);
                                        Game.currentScript.restart();
                                        if (Game.firstVisit && Game.introPending) {
                                            Game.introPending = false;
                                            Game.introPlayed = true;
                                            Game.firstVisit = false;
                                            Game.currentScript.skippable = true;
                                        }
                                    }
                                    // These run, and the actor is removed, even when lookup found
                                    // no script.
                                    Game.player.setMode(0);
                                    markDirty();
                                    markRemoved();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 103:
                {
                    // Scroll region: limits the scrolling while the player is inside.
                    // In state 20 the vehicle's position is used instead of the player's.
                    boolean inside = Game.contains(Game.player.posX, Game.player.posY, bounds);
                    if (Game.player.state == 20) {
                        inside = Game.contains(Game.player.carried.posX, Game.player.carried.posY, bounds);
                    }
                    // In mode 6 the player's pixel position must be inside, and then the camera
                    // centre decides. Since + binds tighter than <<, a camera x of 100 gives
                    // (100 + 120) << 8 = 56320. The 120 and 160 are half of the 240 and 320
                    // subtracted from the right and bottom bounds below.
                    if (Game.gameState == 6) {
                        if (Game.contains(Game.player.pixelX << 8, Game.player.pixelY << 8, bounds)) {
                            inside = Game.contains(Game.cameraX + 120 << 8, Game.cameraY + 160 << 8, bounds);
                        } else {
                            inside = false;
                        }
                    }
                    // Only one region owns scrolling at a time, and others are ignored until the
                    // owner is left.
                    if (inside && (Game.scrollRegion == null || Game.scrollRegion == this)) {
                        Game.scrollRegion = this;
                        // Bits 1, 2, 4 and 8 of params[1] set limits 0 to 3, and a clear bit sets
                        // 0. Limits 2 and 3 subtract 240 and 320, so a bounds[2] of 1000 units
                        // gives 760.
                        if ((params[1] & 1) != 0) {
                            Game.scrollLimits[0] = bounds[0] >> 8;
                        } else {
                            Game.scrollLimits[0] = 0;
                        }
                        if ((params[1] & 2) != 0) {
                            Game.scrollLimits[1] = bounds[1] >> 8;
                        } else {
                            Game.scrollLimits[1] = 0;
                        }
                        if ((params[1] & 4) != 0) {
                            Game.scrollLimits[2] = (bounds[2] >> 8) - 240;
                        } else {
                            Game.scrollLimits[2] = 0;
                        }
                        if ((params[1] & 8) != 0) {
                            Game.scrollLimits[3] = (bounds[3] >> 8) - 320;
                            break;
                        }
                        Game.scrollLimits[3] = 0;
                        break;
                    }
                    // Leaving releases ownership and restores the limits.
                    if (Game.scrollRegion == this) {
                        Game.scrollRegion = null;
                        Game.clearArray(Game.scrollLimits);
                    }
                    return;
                }
            case 104:
                updateTrigger();
                return;
            case 106:
                {
                    // Camera region: clamps one camera edge while it is on screen.
                    // Only an activated region acts, so a region deactivated while it owns the
                    // camera is not released here.
                    if (isVisible()) {
                        if (Game.intersects(bounds, Game.viewRect) && (Game.cameraRegion == null || Game.cameraRegion == this)) {
                            Game.cameraRegion = this;
                            Game.beginCameraRegion();
                            // params[0] 0 to 3 picks Game.cameraLimits 0, 2, 1 or 3. Each applies only
                            // once the player is at or past posX or posY on the matching side. X
                            // limits clamp to levelBounds[7]..[2] and y limits to [9]..[3].
                            if (params[0] == 0 && Game.player.posX >= posX) {
                                Game.cameraLimits[0] = posX >> 8;
                                Game.cameraLimits[0] = Game.clamp(Game.cameraLimits[0], Game.levelBounds[7], Game.levelBounds[2]);
                                break;
                            }
                            if (params[0] == 1 && Game.player.posX <= posX) {
                                Game.cameraLimits[2] = posX >> 8;
                                Game.cameraLimits[2] = Game.clamp(Game.cameraLimits[2], Game.levelBounds[7], Game.levelBounds[2]);
                                break;
                            }
                            if (params[0] == 2 && Game.player.posY >= posY) {
                                Game.cameraLimits[1] = posY >> 8;
                                Game.cameraLimits[1] = Game.clamp(Game.cameraLimits[1], Game.levelBounds[9], Game.levelBounds[3]);
                                break;
                            }
                            if (params[0] == 3 && Game.player.posY <= posY) {
                                Game.cameraLimits[3] = posY >> 8;
                                Game.cameraLimits[3] = Game.clamp(Game.cameraLimits[3], Game.levelBounds[9], Game.levelBounds[3]);
                                break;
                            }
                        } else if (Game.cameraRegion == this) {
                            Game.endCameraRegion();
                        }
                    }
                    return;
                }
            case 107:
                updateCombat();
                return;
            case 108:
                {
                    // A checkpoint is reached when the hitboxes overlap or, in mode 6, the
                    // player's pixel position lies in the hitbox. It is reassigned every frame
                    // while that holds.
                    if (Game.checkpointsEnabled && (Game.intersects(Game.player.area, area)
                            || Game.gameState == 6 && Game.contains(Game.player.pixelX << 8, Game.player.pixelY << 8, area))) {
                        Game.checkpoint = this;
                    }
                    return;
                }
            case 109:
                {
                    int unlocked = 0;
                    // Flag 16 is cleared each frame and set again whenever the player is not
                    // waiting at the lock.
                    clearFlags(16);
                    if (Game.intersects(area, Game.player.area) && Game.player.isWaiting()) {
                        switch (params[6]) {
                            case 0:
                                // params[5] picks one item bit; 3 gives 1 << 3 = 8.
                                if (Game.tryUnlock(Game.toItemMask(1 << params[5]))) {
                                    unlocked = 1;
                                }
                                break;
                            case 1:
                                if (Game.tryCollect(Game.toItemMask(1 << params[5]))) {
                                    unlocked = 1;
                                }
                                break;
                            case 2:
                                if (Game.tryUse(Game.toItemMask(1 << params[5]))) {
                                    unlocked = 1;
                                }
                                break;
                            case 3:
                                // Mode 3 locks input and poses the player before trying. Input
                                // stays locked if the attempt fails.
                                Game.inputLocked = true;
                                Game.player.stop();
                                Game.player.state = 2;
                                Game.player.setDirection(params[8], -1);
                                if (Game.tryUnlock(Game.toItemMask(1 << params[5]))) {
                                    Game.inputLocked = false;
                                    unlocked = 1;
                                    if (params[5] == 0) {
                                        Game.player.resetPose();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        setFlags(16);
                    }
                    // On success, the actor with uid params[7] is woken (a hidden starter runs
                    // its script), then the lock is removed and progress saved.
                    if (unlocked != 0) {
                        Game.playSound(-1);
                        if (params[7] > 0) {
                            transferTo(params[7], false);
                        }
                        markRemoved();
                        Game.saveProgress();
                    }
                    return;
                }
            case 110:
                // Kind 110 updates only when params[6] is 1: that switch drives its chain, whose
                // members (params[6] 0) updateSwitchChain steps.
                if (params[6] == 1) {
                    updateSwitchChain();
                    return;
                }
                // A squad QTE's head (params[7] 1, loaded in state 0) starts it once awake:
                // Actor.updateSquadMembers then steps the members from Game.squadHead on.
                if (params[7] == 1 && !Game.squadActive) {
                    Game.squadHead = this;
                    Game.squadActive = true;
                }
                break;
            case 111:
                applyInset();
                return;
            case 112:
                updateTeleporter();
                return;
            case 113:
                updateTravel();
                return;
            case 114:
                updateChase();
                return;
            default:
                break;
        }
    }

    // Sets or clears flag 0x10, the one isHighlighted reads.
    void setHighlighted(boolean highlighted) {
        if (highlighted) {
            flags |= 0x10;
        } else {
            flags &= ~0x10;
        }
    }

    // Whether the sprite has reached frame slot n.
    boolean isFrameReached(int n) {
        return getFrameSlot() >= n;
    }

    // Whether the sprite's animation has come to its end: finished, or on its last aframe, where a
    // looping one (as Actor.load starts kind 4's) ends each pass.
    boolean isAnimationDone() {
        return sprite != null && (sprite.isFinished() || sprite.slot() == sprite.getFrameCount() - 1);
    }

    // Whether the one-shot animation started by setAnimMode 2 or 4 has finished.
    boolean isReady() {
        return sprite != null && sprite.isFinished();
    }

    // Lets the paused behaviour script go on.
    void advanceScript() {
        if (behavior != null) {
            behavior.resume();
        }
    }

    // Whether the chased actor (foe) exists and is not hidden (flag 0x20).
    boolean isTargetVisible() {
        return foe != null && foe.isVisible();
    }

    // Whether this actor has an actor to chase or aim at (foe).
    boolean hasTarget() {
        return foe != null;
    }

    // True while holder carries held.
    static boolean isLinked(Actor holder, Actor held) {
        return holder != null && holder.carried == held;
    }

    // Plays anim on the sprite, once unless loop is set. Only slot 0, the sprite, is used.
    void playAnimation(int slot, int anim, boolean loop) {
        startAnimation(anim, loop ? -1 : 1);
    }

    // Turns speed into the shot's per-step x and y (params[3], params[4]) along its angle in
    // params[14]. cosOf/sinOf are scaled by 256.
    void applySpeed() {
        params[3] = (speed * Game.cosOf(params[14])) >> 8;
        params[4] = (speed * Game.sinOf(params[14])) >> 8;
    }

    // Runs first in every update: kinds 100 and up (triggers, zones, doors), markers (9),
    // encounter zones (10), prompts (34) and hint boxes (35) take their boxes from params, and
    // their updates test bounds and area without building them.
    void preUpdate() {
        if (kind >= 100 || kind == 9 || kind == 10 || kind == 34 || kind == 35) {
            updateBounds(3);
        }
    }

    // Whether markRemoved has flagged this actor (flag 0x8000).
    boolean isDestroyed() {
        return (flags & 0x8000) != 0;
    }

    // Starts a per-actor timer of the given ticks. No code here reads such a timer, so nothing is
    // stored.
    void setTimer(int ticks) {
    }

    // Reset to 0 whenever a script becomes Game.currentScript. Nothing here reads it.
    static int lastSpawn;

    // Hide phase set by scripts: 2 while a kind 27 hides, 5 while another kind hides, 0 when shown.
    int phase;

    // Puts the sprite back on the actor's base animation (params[0]), looping.
    void resetAnim() {
        startAnimation(params[0], -1);
    }

    // Places the actor at a pixel position.
    void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    // Makes a kind 27 solid or not during a scripted hide. No collision test here reads it, so
    // nothing changes.
    void setSolid(boolean solid) {
    }

    static void setTimerBarShown(int value) {
        timerBarShown = value != 0;
    }


	public final void paint(final Graphics g) {
		// Every kind except 110 refreshes its offset first; kind 110 renders its sprites without
		// repositioning them here.
		if (this.kind != 110) {
			this.updateScreenPosition();
		}
		// The exempt actor still gets its offset refreshed above, but draws nothing.
		if (Game.exemptActor == this) {
			return;
		}
		// The first paint after iconRectSet is raised empties the accumulated rectangle and lowers the
		// flag.
		if (Actor.iconRectSet) {
			Actor.iconRect[0] = 0;
			Actor.iconRect[1] = 0;
			Actor.iconRect[2] = 0;
			Actor.iconRect[3] = 0;
			Actor.iconRectSet = false;
		}
		switch (this.kind) {
		case 0: {
			if (Game.player.insetShown) {
				final PlayerSprite plr = Game.player;
				if (plr.insetImage == null) {
					// The image is created once, at the size current at that moment; later changes
					// to insetWidth or insetHeight do not resize it.
					plr.insetImage = Image.createImage(plr.insetWidth, plr.insetHeight);
				}
				if (PlayerSprite.insetFrame == null) {
					PlayerSprite.insetFrame = new Animator(Game.sheets[57], 0, 0);
					PlayerSprite.insetFrame.setAnimation(0, 1);
				}
				--PlayerSprite.insetSlide;
				final Graphics gInset = plr.insetImage.getGraphics();
				final Graphics gBak = Game.graphics;
				// Helpers that draw through Game.graphics now land in the off-screen image.
				// The original must be restored before the image is copied to the real screen.
				Game.graphics = gInset;
				// tile range covered by the off-screen image
				int srcX = plr.insetMapX / 20;
				int srcY = plr.insetMapY / 20;
				// Tiles are 20 px and both ends are inclusive, so a partly covered last tile is
				// still drawn. With insetMapX 45 and insetWidth 100: srcX 2, srcXend 7, six
				// columns.
				int srcXend = srcX + plr.insetWidth / 20;
				int srcYend = srcY + plr.insetHeight / 20;
				int destX = 0;
				int destY = 0;
				for (int i = srcX; i <= srcXend; i++) {
					for (int j = srcY; j <= srcYend; j++) {
						Animator.drawTile(gInset, 0, i, j, destX, destY);
						destY += 20;
					}
					destY = 0;
					destX += 20;
				}
				// These are coordinates relative to the off-screen image, not the screen. posX
				// keeps 8 fractional bits, so >> 8 gives whole pixels.
				this.screenX = (this.posX >> 8) - plr.insetMapX;
				this.screenY = (this.posY >> 8) - plr.insetMapY;
				this.paintPlayer(gInset);
				Game.graphics = gBak;
				// Once the slide ends, the image is pinned at insetY and insetSlide is held
				// at -1, so the decrement above keeps landing on -2 and never runs on.
				if (PlayerSprite.insetSlide < 0) {
					PlayerSprite.insetFrame.setPosition(plr.insetX, plr.insetY);
					Game.drawImage(plr.insetImage, plr.insetX, plr.insetY, 0);
					PlayerSprite.insetSlide = -1;
				} else {
					// While insetSlide is 0 to 8 the image slides from y 320 up to insetY
					// over eight steps. With insetY 80 and insetSlide 4: deltaY 240, finalY =
					// 320 - 240*4/8 = 200; at insetSlide 0 it reaches 80.
					final int deltaY = 320 - plr.insetY;
					final int finalY = 320 - deltaY * (8 - PlayerSprite.insetSlide) / 8;
					Game.drawImage(plr.insetImage, plr.insetX, finalY, 0);
					PlayerSprite.insetFrame.setPosition(plr.insetX, finalY);
				}
				PlayerSprite.insetFrame.draw();
				break;
			}
			if (this.state != 10 && this.state != 9 && this.canDraw() && Game.screenMode != 2) {
				Game.player.promptMarker.setPosition(Game.player.screenX, Game.player.screenY);
				Game.player.promptMarker.draw();
			}
			this.paintPlayer(g);
			if (this.canDraw() && (Game.player.isBlocking || Game.player.params[8] != Game.player.params[7])) {
				final int clipX = this.screenX - 17;
				// This is a 0..5 step rounded with (params[7] - 1) / 5; params[7] must be nonzero.
				// With params[7] 20 and params[8] 10: 5*(10+3)/20 = 3, so lifeCurrent 2 and clipWidth
				// 20.
				final int lifeCurrent = 5 - 5 * (Game.player.params[8] + (Game.player.params[7] - 1) / 5) / Game.player.params[7];
				int clipWidth = 30 - lifeCurrent * 5;
				// The full and empty ends snap to 0 and 31 instead of the formula's 5 and 30.
				if (lifeCurrent == 5) {
					clipWidth = 0;
				}
				if (lifeCurrent == 0) {
					clipWidth = 31;
				}
				final TextRenderer lifeBar = Game.sheets[27];
				lifeBar.drawFrame(g, 64, 0, this.screenX, this.screenY, 0);
				// Only a band of the second element is drawn; the full 240x320 clip is restored
				// right after so later drawing is not cut.
				Game.applyClip(clipX, 0, clipWidth, 320);
				lifeBar.drawFrame(g, 65, 0, this.screenX, this.screenY, 0);
				Game.applyClip(0, 0, 240, 320);
			}
			break;
		}
		case 3:
		case 15:
		case 29:
		case 32: {
			this.sprite.sheet.setPalette(this.palette);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			break;
		}
		case 2: {
			if (this.params[0] == 19 || this.params[0] == 20) {
				return;
			}
			if (this.overlay != null && this.state == 1) {
				if (this.params[0] == 18 || this.params[0] == 8) {
					// Bit 0 of overlay.flags is set for angles strictly between 90 and 270 degrees and
					// cleared otherwise.
					if (this.params[14] > AngleConstants.angle90 && this.params[14] < AngleConstants.angle270) {
						this.overlay.flags |= 0x1;
					} else {
						this.overlay.flags &= 0xFFFFFFFE;
					}
					this.overlay.setPosition(this.screenX, this.screenY);
					this.overlay.draw();
				} else {
					final int subtype = this.params[0];
					// The aim line is drawn only while in view and only after posX or posY differs
					// from params[5] / params[6].
					if (Game.contains(this.posX, this.posY, Game.viewRect) && (this.params[5] != this.posX || this.params[6] != this.posY)) {
						if (this.overlay != null) {
							if (subtype == 24) {
								this.updateScreenPosition();
								final int dstX0 = this.screenX + Game.fixedToInt(30 * 4 * Game.cosOf(this.params[14]));
								final int dstY0 = this.screenY + Game.fixedToInt(30 * 4 * Game.sinOf(this.params[14]));
								Game.drawBeam(g, 4, this.screenX, this.screenY, dstX0, dstY0, 16711680, 255 - 64, 255 - 64);
							} else if (subtype != 4 && subtype != 9 && subtype != 14) {
								this.updateScreenPosition();
								final int dstX0 = this.screenX + Game.fixedToInt(10 * 4 * Game.cosOf(this.params[14]));
								final int dstY0 = this.screenY + Game.fixedToInt(10 * 4 * Game.sinOf(this.params[14]));
								Game.setColor(255, 204, 0);
								Game.drawLine(this.screenX, this.screenY, dstX0, dstY0);
							}
						}
						if (Game.showBounds) {
							final int x0 = Game.toScreenX(this.params[8]);
							final int y0 = Game.toScreenY(this.params[9]);
							final int x2 = Game.toScreenX(this.params[10]);
							final int y2 = Game.toScreenY(this.params[11]);
							Game.setColor(16711680);
							Game.drawLine(x0, y0, x2, y2);
						}
					}
				}
			}
			if (this.sprite != null && (this.state == 3 || this.state == 4)) {
				this.sprite.setPosition(this.screenX, this.screenY);
				this.sprite.draw();
			}
			break;
		}
		case 5: {
			this.drawLayer(this.overlay, this.sprite.flags);
			this.drawSprite();
			break;
		}
		case 4: {
			this.drawStatusIcon(g);
			this.sprite.sheet.setPalette(this.palette);
			this.sprite.sheet.setPose(this.params[2]);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			break;
		}
		case 6: {
			if (this.state == 1) {
				this.drawLayer(this.overlay, 0);
				this.drawLayer(this.shadow, this.sprite.flags);
			}
			this.sprite.sheet.setPose(-1);
			if (Game.isCutscene() && this.params[1] == 1) {
				this.sprite.sheet.setPose(0);
			}
			this.drawLayer(this.sprite, this.sprite.flags);
			if (this.partner != null) {
				final int dispX = this.screenX - 10;
				final int dispY = this.screenY - 20;
				final int value = this.partner.getOffset();
				// The bar is 20 px wide and partner.params[2] must be nonzero. With value 2 of 100
				// the width rounds to 0, so any positive value is widened to 2 px to stay visible.
				int length = value * 20 / this.partner.params[2];
				if (length == 0 && value > 0) {
					length = 2;
				}
				Game.setColor(16711680);
				Game.fillRect(dispX, dispY, length, 3);
				Game.setColor(0);
				Game.drawRect(dispX, dispY, 20, 3);
			}
			if (this.state == 2) {
				if (Game.player.carried != null && Game.player.carried == this && this.overlay != null) {
					this.overlay.setPosition(Game.toScreenX(this.params[5]), Game.toScreenY(this.params[6]));
					this.overlay.draw();
				}
				break;
			}
			if (this.state == 10 && this.overlay != null) {
				this.overlay.setPosition(Game.toScreenX(this.params[5]), Game.toScreenY(this.params[6]));
				this.overlay.draw();
			}
			break;
		}
		case 8: {
			// A kind-111 view shows the squad-mate in its own inset instead, as kind 0 above.
			if (((Enemy) this).showsInset) {
				((Enemy) this).render();
				break;
			}
			this.drawStatusIcon(g);
			if (this.params[1] > 0 && this.params[1] != 100) {
				this.sprite.setScale(this.params[1]);
			}
			if (this.params[2] == 0) {
				this.sprite.sheet.setPose(0);
			}
			// While params[13] is 1, params[14] rises by 20 per paint up to 100; otherwise it
			// falls by 40 to 0. That is five paints to full and three to empty (100, 60, 20, 0).
			if (this.params[13] == 1) {
				this.params[14] += 20;
				if (this.params[14] >= 100) {
					this.params[14] = 100;
				}
			} else if (this.params[14] > 0) {
				this.params[14] -= 40;
				if (this.params[14] < 0) {
					this.params[14] = 0;
				}
			}
			// At 0 the bar is not drawn and drawSprite runs instead.
			if (this.params[14] > 0) {
				Game.drawBar(g, this, Game.barImage, 1711276032, Game.barColor, Game.barWidth, Game.barHeight, this.params[14]);
			} else {
				this.drawSprite();
			}
			this.sprite.setScale(-1);
			this.sprite.sheet.setPose(-1);
			if (this.params[0] == 0 && this.isPassable(this.currentAnimation())) {
				if (this.overlay == null) {
					this.overlay = new Animator(Game.sheets[22], this.screenX, this.screenY);
				}
				this.overlay.setPosition(this.screenX, this.screenY);
				this.overlay.setAnimation(119, -1);
				this.overlay.draw();
				this.overlay.setAnimation(120, -1);
				final int lifeBarW = this.overlay.sheet.widthOf(this.overlay.sheet.getAnimFrame(120, 0));
				// The clip width scales with params[8] / params[17], so params[17] must be
				// nonzero. With a 40 px frame and 30 of 60: 20 px.
				Game.applyClip(this.screenX - (lifeBarW >> 1), this.screenY - 100, lifeBarW * this.params[8] / this.params[17], 200);
				this.overlay.draw();
				Game.applyClip(0, 0, 240, 320);
			}
			break;
		}
		case 7: {
			switch (this.params[0]) {
			case 2: {
				if ((this.params[1] >= 24 && this.params[1] <= 27) || this.params[1] == 0) {
					this.drawLayer(this.overlay, this.overlay.flags);
				}
				if (this.params[1] >= 31 && this.params[1] <= 38) {
					for (int i = 0; i < 5; ++i) {
						final int slot = i * 3;
						if (this.params[slot + 10] != 0) {
							this.sprite.sheet.drawFrame(g, this.params[slot + 10], 0, Game.toScreenX(this.params[slot + 10 + 1]), Game.toScreenY(this.params[slot + 10 + 2]), 0);
						}
					}
					break;
				}
				// Type 47 is removed once its bounds no longer overlap the active area.
				if (this.params[1] == 47) {
					this.integrate();
					if (Game.intersects(this.bounds, Game.viewRect)) {
						break;
					}
				} else {
					// Type 48 is removed when it has no partner or when the partner check below
					// does not hold.
					if (this.params[1] != 48) {
						break;
					}
					this.integrate();
					if (this.partner != null && ((this.partner.flags & 32768) == 0 && (this.partner.kind != 2 || this.partner.state != 2))) {
						break;
					}
				}
				this.markRemoved();
				break;
			}
			default:
				break;
			}
			// For type 29, selectable is lowered while the palette and bar are set up, then raised
			// again below.
			if (this == Game.player.effectSprite) {
				if (this.params[0] == 29) {
					if (Game.player.isBlinking()) {
						this.setSelectable(false);
						this.palette = 4;
					} else {
						this.setSelectable(false);
						this.palette = 0;
					}
				}
				if (Game.player.chargeLevel > 0) {
					Game.drawBar(g, this, Game.barImage, 1711276032, Game.barColor, Game.barWidth, Game.barHeight, Game.player.chargeLevel);
				} else if (!Game.player.isInPauseMode()) {
					this.drawSprite();
				}
				if (this == Game.player.effectSprite && this.params[0] == 29) {
					if (Game.player.isBlinking()) {
						this.setSelectable(true);
						break;
					}
					if (Game.player.isFlickering() && !Game.player.isInPauseMode()) {
						this.setSelectable(true);
					}
				}
				break;
			}
			this.sprite.sheet.setPalette(this.palette);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			this.sprite.setScale(-1);
			break;
		}
		case 9: {
			if (this.params[7] == 2) {
				this.screenX = Game.toScreenX(Game.player.posX);
				this.screenY = Game.toScreenY(Game.player.posY);
			} else if (this.params[7] == 4) {
				this.screenX = Game.toScreenX(this.posX);
				// When off-screen, x is pulled back to 30 px inside the 240 px screen: 30 on the
				// left, 210 on the right.
				if (this.screenX < 0) {
					this.screenX = 30;
				} else if (this.screenX > 240) {
					this.screenX = 240 - 30;
				}
				this.screenY = Game.toScreenY(this.posY);
			} else {
				this.updateScreenPosition();
			}
			this.sprite.sheet.setPalette(this.palette);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			if (this.overlay != null) {
				this.overlay.draw();
			}
			if (this.currentAnimation() == 52) {
			}
			break;
		}
		case 112: {
			if (Game.contains(Game.player.posX, Game.player.posY, this.bounds) && this.state == 0 && Game.player.state == 12) {
				// params[5] and params[6] are whole units, shifted up by 8 bits to match the
				// fixed-point positions toScreenX and toScreenY take.
				final int dispX = Game.toScreenX(this.params[5] << 8);
				final int dispY = Game.toScreenY(this.params[6] << 8);
				this.overlay.setPosition(dispX, dispY);
				this.shadow.setPosition(dispX, dispY);
				this.promptMarker.setPosition(dispX, dispY);
				this.overlay.draw();
				this.shadow.draw();
				this.promptMarker.draw();
			}
			break;
		}
		case 114: {
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			break;
		}
		case 19: {
			this.sprite.sheet.setPalette(this.palette);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			break;
		}
		case 10: {
			// The sprite is pinned to a screen side, at x 220 or 20, and halfway down the 320 px
			// height.
			if (this.params[6] > 0 && this.params[5] == 1 && this.params[9] == 1) {
				if (this.params[7] == 0) {
					this.screenX = 220;
				} else if (this.params[7] == 1) {
					this.screenX = 20;
				}
				this.screenY = 160;
				this.sprite.sheet.setPalette(this.palette);
				this.sprite.setPosition(this.screenX, this.screenY);
				this.sprite.draw();
			}
			break;
		}
		case 11: {
			this.drawStatusIcon(g);
			this.drawLayer(this.sprite, this.sprite.flags);
			this.drawLayer(this.overlay, this.sprite.flags);
			break;
		}
		case 14: {
			this.drawStatusIcon(g);
			this.sprite.sheet.setPose(this.params[3]);
			this.drawLayer(this.sprite, this.sprite.flags);
			break;
		}
		case 22: {
			this.drawStatusIcon(g);
			this.drawLayer(this.sprite, this.sprite.flags);
			if (this.overlay != null) {
				final int targX = Game.toScreenX(Game.player.lastTargetX);
				final int targY = Game.toScreenY(Game.player.lastTargetY);
				drawAt(this.overlay, targX, targY, this.sprite.flags);
			}
			final Animator baseAnim;
			if ((baseAnim = this.shadow) != null) {
				int x0 = 0;
				int y0 = 0;
				// frameMarker doubles as the output of computeMarker; its first two entries are
				// read only when that call returned non-null.
				if (this.computeMarker() != null) {
					x0 = Actor.frameMarker[0];
					y0 = Actor.frameMarker[1];
				}
				baseAnim.setPosition(this.screenX + x0, this.screenY + y0);
				baseAnim.draw();
			}
			if (!this.isVisible()) {
				break;
			}
			if (Game.hideDrainEffect) {
				break;
			}
			int drainX = 0;
			int drainY = 0;
			if (this.computeMarker() != null) {
				drainX = Actor.frameMarker[0];
				drainY = Actor.frameMarker[1];
			}
			final int gaugeHeight = 23;
			// The gauge is 23 px tall and is clipped from clipY down; params[2] must be nonzero.
			// With params[1] 3 of 6: 3 <= 3, so clipY = base + (23 - 11) = base + 12. With 4 of 6:
			// clipY = base - 15.
			int clipY = this.screenY + drainY - this.params[1] * gaugeHeight / this.params[2];
			if (this.params[1] <= this.params[2] / 2) {
				clipY = this.screenY + drainY + (gaugeHeight - this.params[1] * gaugeHeight / this.params[2]);
			}
			Game.applyClip(0, clipY, 240, 320);
			Game.sheets[57].drawFrame(g, 26, 0, this.screenX + drainX, this.screenY + drainY, 0);
			Game.applyClip(0, 0, 240, 320);
			break;
		}
		case 24: {
			if (!Game.player.isInPauseMode() && this.params[4] != 1) {
				break;
			}
			this.drawLayer(this.sprite, this.sprite.flags);
			break;
		}
		case 26: {
			this.drawStatusIcon(g);
			if (this.params[0] > 0 && this.params[0] != 100) {
				this.sprite.setScale(this.params[0]);
			} else {
				this.drawLayer(this.overlay, this.sprite.flags);
			}
			if (this.isAirborne()) {
				this.applyAltitude();
			}
			this.drawSprite();
			if (this.sprite != null) {
				this.sprite.setScale(-1);
			}
			break;
		}
		case 27: {
			this.drawStatusIcon(g);
			this.drawLayer(this.overlay, this.sprite.flags);
			this.sprite.sheet.setPose(this.params[31]);
			if (this.isSpecialPose()) {
				if (Game.paused) {
					this.setSelectable(false);
				}
			} else {
				this.setSelectable(true);
			}
			if (Game.player.isInPauseMode()) {
				this.setSelectable(false);
			}
			if (this.isAirborne()) {
				this.applyAltitude();
			}
			final int scale = this.params[5];
			if (this.sprite != null && scale > 0 && scale != 100) {
				this.sprite.setScale(scale);
			}
			this.drawLayer(this.sprite, this.sprite.flags);
			if (Game.showPaths) {
				break;
			}
			break;
		}
		case 100: {
			this.setDepth(100);
			if (this.isVisible()) {
				if (this.params[0] == 6) {
					// countdown is shown as MM:SS:CC, with centiseconds from countdown / 10 % 100.
					// For example, 75230 shows as 01:15:23. Minutes of 100 or more print with
					// three digits.
					if (Actor.countdown <= 0) {
						Actor.countdown = 0;
						break;
					}
					Game.fonts[4].setPalette(0);
					final int totalSeconds = Actor.countdown / 1000;
					String minString;
					final int minutes = totalSeconds / 60;
					if (minutes <= 0) {
						minString = "00:";
					} else if (minutes < 10) {
						minString = "0" + Integer.toString(minutes) + ":";
					} else {
						minString = Integer.toString(minutes) + ":";
					}
					String secString;
					final int seconds = totalSeconds % 60;
					if (seconds <= 0) {
						secString = minString + "00:";
					} else if (seconds < 10) {
						secString = minString + "0" + Integer.toString(seconds) + ":";
					} else {
						secString = minString + Integer.toString(seconds) + ":";
					}
					String timeText;
					final int centiseconds = Actor.countdown / 10 % 100;
					if (centiseconds <= 0) {
						timeText = secString + "00";
					} else if (centiseconds < 10) {
						timeText = secString + "0" + Integer.toString(centiseconds);
					} else {
						timeText = secString + Integer.toString(centiseconds);
					}
					Game.setAlphaColor(2130706432);
					Game.drawShadow(g, 86, 0, 90, 15);
					// While the player is held, the timer is drawn 5 px lower.
					if (Game.player != null && Game.player.isBeingHeld()) {
						Game.fonts[4].drawString(g, timeText, 90, 5, 20);
						break;
					}
					Game.fonts[4].drawString(g, timeText, 90, 0, 20);
					break;
				}
				if (this.params[0] == 22) {
					Game.resetGame();
				}
			}
			break;
		}
		case 202: {
			Animator.fillScreen(Game.graphics, 2);
			break;
		}
		case 30: {
			this.sprite.setPalette(this.palette);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			break;
		}
		case 12: {
			this.drawStatusIcon(g);
			if (this.params[8] == 1) {
				this.setSelectable(false);
				this.palette = 2;
			}
			this.drawLayer(this.sprite, this.sprite.flags);
			if (this.params[8] == 1) {
				this.setSelectable(true);
				this.params[8] = 0;
				this.palette = 0;
			}
			this.drawLayer(this.overlay, this.sprite.flags);
			if (this.state != 7 && this.params[5] != 1) {
				final int percentDispX = this.screenX - 10;
				final int percentDispY = this.screenY;
				Game.setColor(16711680);
				// The 20 px red bar scales with params[0] / params[1]; params[1] must be nonzero.
				Game.fillRect(percentDispX, percentDispY, 20 * this.params[0] / this.params[1], 3);
				Game.setColor(0);
				Game.drawRect(percentDispX, percentDispY, 20, 3);
			}
			// The 30 px green bar is hidden both at 0 and at Capacity.maxValue.
			if (!this.isBusyMode() && this.params[4] != 0 && this.params[4] != Capacity.maxValue) {
				final int percentDispX = this.screenX - 15;
				final int percentDispY = this.screenY;
				Game.setColor(65280);
				Game.fillRect(percentDispX, percentDispY, 30 * this.params[4] / Capacity.maxValue, 4);
				Game.setColor(0);
				Game.drawRect(percentDispX, percentDispY, 30, 4);
			}
			if (this.state == 7) {
				final int px = this.screenX;
				final int py = this.screenY - 20;
				drawAt(this.shadow, px, py, 0);
			}
			break;
		}
		case 104: {
			if (this.params[2] == 27) {
				if (this.isVisible()) {
					Actor.timerBarShown = true;
				} else {
					Actor.timerBarShown = false;
				}
			}
			break;
		}
		case 38: {
			this.drawStatusIcon(g);
			if (Game.paused) {
				this.setSelectable(false);
			}
			this.drawSprite();
			break;
		}
		case 33: {
			if (!Game.player.isInPauseMode()) {
				break;
			}
			if (this.params[0] != 0) {
				break;
			}
			Game.setAlphaColor(this.params[2]);
			Game.drawShadow(g, this.screenX, this.screenY, this.params[3], this.params[4]);
			break;
		}
		case 34: {
			if (!Game.isCutscene()) {
				this.drawSprite();
			}
			final TextRenderer fontText = Game.fonts[3];
			fontText.setPalette(0);
			if (!Game.isCutscene()) {
				fontText.measure(Game.getText(282) + "\n" + Game.getText(280) + "\n" + Game.getText(281));
			}
			final int h = fontText.getLineHeight();
			final int anim = this.currentAnimation();
			switch (anim) {
			case 59: {
				if (Game.isCutscene()) {
					break;
				}
				Game.setAlphaColor(2130706432);
				Game.drawShadow(g, this.screenX - (TextRenderer.lastMeasuredWidth() >> 1) - 10, this.screenY - 48 - 10, TextRenderer.lastMeasuredWidth() + 20, 44);
				// lastKey 16 swaps which of the two texts sits on the upper line.
				if (Game.lastKey == 16) {
					fontText.drawString(g, Game.getText(281), this.screenX, this.screenY - 25 - h, 33);
					fontText.drawString(g, Game.getText(280), this.screenX, this.screenY - 25, 33);
					break;
				}
				fontText.drawString(g, Game.getText(280), this.screenX, this.screenY - 25 - h, 33);
				fontText.drawString(g, Game.getText(281), this.screenX, this.screenY - 25, 33);
				break;
			}
			case 58: {
				final int dstX = this.screenX;
				final int dstY = this.screenY - 25 - h;
				if (Game.isCutscene()) {
					final TextRenderer textTalk = Game.fonts[4];
					textTalk.setPalette(4);
					textTalk.measure(Game.getText(282));
					Game.setAlphaColor(2130706432);
					Game.drawShadow(g, 20, 0, TextRenderer.lastMeasuredWidth() + 4, 20);
					// The text blinks: it is visible on two frames out of every four.
					if (Game.frameCounter % 4 >= 2) {
						textTalk.drawString(g, Game.getText(282), 22, 2, 20);
					}
					break;
				}
				if (Game.frameCounter % 4 >= 2) {
					Game.setAlphaColor(2130706432);
					Game.drawShadow(g, this.screenX - (TextRenderer.lastMeasuredWidth() >> 1) - 10, this.screenY - 48, TextRenderer.lastMeasuredWidth() + 20, 24);
					fontText.drawString(g, Game.getText(282), dstX, dstY + h / 2, 33);
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		case 35: {
			Game.applyClip(0, 0, 240, 320);
			switch (this.state) {
			case 2:
			case 3: {
				if (this.params[2] != 1 && this.params[2] != 100) {
					// blinking text box
					if (Game.frameCounter % 2 == 0) {
						final TextRenderer font = Game.fonts[this.params[7]];
						final int wrapWidth = this.params[0] - 17;
						final short[] lines = font.layout(this.getLabel(), wrapWidth, 0);
						font.setPalette(0);
						final int boxHeight = textBoxHeight(font, lines[0]);
						this.renderAt(this.screenX, this.screenY, this.params[0], boxHeight);
					}
					break;
				}
				this.getTextBoxRect(Game.scratch);
				int boxWidth = 184;
				if (this.params[2] == 100) {
					boxWidth = 220;
				}
				// The box is filled only on even frames, matching the blinking box above.
				if (Game.frameCounter % 2 == 0) {
					final TextRenderer font = Game.fonts[this.params[7]];
					final short lineCount = font.layout(this.getLabel(), boxWidth, 0)[0];
					final int boxHeight = textBoxHeight(font, lineCount);
					Game.setColor(16777215);
					if (this.params[2] == 100) {
						// For style 100 the box is centred on scratch[0]; otherwise scratch[0] is
						// its left edge.
						Game.fillRect(Game.scratch[0] - boxWidth / 2, Game.scratch[1], boxWidth, boxHeight);
					} else {
						Game.fillRect(Game.scratch[0], Game.scratch[1], boxWidth, boxHeight);
					}
				}
				break;
			}
			case 4: {
				if (this.params[2] == 0) {
					final TextRenderer font = Game.fonts[this.params[7]];
					font.setPalette(0);
					final int wrapWidth = this.params[0] - 17;
					final short[] lines = font.layout(this.getLabel(), wrapWidth, 0);
					final int boxHeight = textBoxHeight(font, lines[0]);
					this.renderAt(this.screenX, this.screenY, this.params[0], boxHeight);
					font.drawText(Game.graphics, this.getLabel(), lines, this.screenX + 17, this.screenY + 2, 0, -1, 20);
					break;
				}
				if (this.params[2] == 2) {
					this.getTextBoxRect(Game.scratch);
					final TextRenderer font = Game.fonts[this.params[7]];
					final short[] lines = font.layout(this.getLabel(), this.params[0], 0);
					font.setPalette(0);
					this.renderAt(Game.scratch[0], Game.scratch[1], this.params[0], -1);
					font.drawText(Game.graphics, this.getLabel(), lines, Game.scratch[2], Game.scratch[3], 0, -1, 20);
					break;
				}
				if (this.params[2] != 2 && this.params[2] != 100 && this.params[2] != 1) {
					break;
				}
				int boxWidth = 184;
				int anchor = 20;
				// Style 100 uses the wider 220 px box, a shaded background and anchor 17 instead
				// of 20.
				if (this.params[2] == 100) {
					boxWidth = 220;
					anchor = 17;
				}
				this.getTextBoxRect(Game.scratch);
				final TextRenderer font = Game.fonts[this.params[7]];
				font.setPalette(6);
				final short[] lines = font.layout(this.getLabel(), boxWidth, 0);
				final int boxHeight = textBoxHeight(font, lines[0]);
				if (this.params[2] == 2) {
					this.renderAt(Game.scratch[0], Game.scratch[1], boxWidth, boxHeight);
				}
				if (this.params[2] == 100) {
					Game.setAlphaColor(2130706432);
					Game.drawShadow(Game.graphics, Game.scratch[0] - boxWidth / 2, Game.scratch[1], boxWidth, boxHeight);
				}
				font.drawText(Game.graphics, this.getLabel(), lines, Game.scratch[2], Game.scratch[3], 0, -1, anchor);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 36: {
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			break;
		}
		case 37: {
			this.drawReticle();
			break;
		}
		case 109: {
			this.sprite.sheet.setPalette(this.palette);
			if (this.params[6] == 3) {
				this.sprite.setPosition(Game.toScreenX(Game.player.posX), Game.toScreenY(Game.player.posY));
			} else {
				this.sprite.setPosition(this.screenX, this.screenY);
			}
			this.sprite.draw();
			break;
		}
		case 110: {
			if (Game.hudVisible && this.state != 2) {
				Actor linked;
				if (this.state == 1 && this.params[5] != -1 && (linked = Game.findActor(this.params[5])) != null && linked.state == 1) {
					Game.drawLine(Game.graphics, this.screenX, this.screenY - 30, linked.screenX, linked.screenY - 30, -2130771968);
				}
				this.sprite.draw();
				if (this.params[6] == 0 && this.state != 4 && this.state != 3) {
					if (this.overlay != null) {
						this.overlay.draw();
					}
					if (this.shadow != null) {
						this.shadow.draw();
					}
					if (this.promptMarker != null) {
						this.promptMarker.draw();
					}
				}
			}
			break;
		}
		case 39: {
			this.sprite.setPalette(this.palette);
			this.sprite.setPosition(this.screenX + this.params[9], this.screenY + this.params[10]);
			this.sprite.draw();
			break;
		}
		case 31: {
			this.sprite.sheet.setPalette(this.palette);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.draw();
			break;
		}
		default:
			break;
		}
		// These kinds record a dirty rectangle and get the overlapping actors that belong in front
		// redrawn over them.
		if (this.kind == 0 || this.kind == 27 || this.kind == 11 || this.kind == 1 || this.kind == 22 || this.kind == 26 || this.kind == 38
				|| this.kind == 39 && this.params[0] == 48 && (this.currentAnimation() == 5 || this.currentAnimation() == 6)
				|| this.kind == 4 && (Game.actorTypes[this.params[0]] == 9 || Game.actorTypes[this.params[0]] == 16 || Game.actorTypes[this.params[0]] == 32
						|| Game.actorTypes[this.params[0]] == 55 && (this.currentAnimation() == 20 || this.currentAnimation() == 21 || this.currentAnimation() == 70))
				|| this.kind == 7 && this.params[0] == 32) {
			this.updateBounds(3);
			int[] bn = this.bounds;
			if (Actor.iconRectSet) {
				// While iconRectSet, the union keeps growing in iconRect, and bn now refers to that union
				// rather than to this actor's own bounds.
				bn = Actor.iconRect = Game.unionBounds(Actor.iconRect, this.bounds);
			}
			if (Actor.iconRectSet && this.kind == 0) {
				if (Game.player.chargeLevel > 0 && Game.popup == null) {
					final Animator sub = Game.player.shadow;
					transformRect(sub.sheet, Game.scratch, sub.getAnimation(), sub.slot(), this.posX, this.posY, 0);
					Actor.iconRect = Game.unionBounds(Actor.iconRect, Game.scratch);
				}
				if (this.state != 10 && this.state != 9) {
					final Animator sub = Game.player.promptMarker;
					transformRect(sub.sheet, Game.scratch, sub.getAnimation(), sub.slot(), this.posX, this.posY, 0);
					Actor.iconRect = Game.unionBounds(Actor.iconRect, Game.scratch);
				}
				if (Game.player.isBlocking || Game.player.params[8] != Game.player.params[7]) {
					final TextRenderer bar = Game.sheets[27];
					transformRect(bar, Game.scratch, 64, 0, this.posX, this.posY, 0);
					Actor.iconRect = Game.unionBounds(Actor.iconRect, Game.scratch);
				}
			}
			// At most 20 rectangles are copied, and only for depths -10..49. rectCount is not reset
			// in this method, so further entries are dropped once it reaches 20. Values are
			// copied, so later bounds changes leave the cache untouched.
			if (!Game.isLoading() && this.getDepth() >= -10 && this.getDepth() < 50 && Actor.rectCount < 20) {
				Actor.rectTable[Actor.rectCount][0] = bn[0];
				Actor.rectTable[Actor.rectCount][1] = bn[1];
				Actor.rectTable[Actor.rectCount][2] = bn[2];
				Actor.rectTable[Actor.rectCount][3] = bn[3];
				++Actor.rectCount;
			}

			// redraw overlapping actors that must appear in front of this one
			for (int i = 0; i < Actor.drawCount; ++i) {
				final Actor other;
				// Only the first drawCount entries of drawOrder are indices into Game.actors; only
				// actors with flag 0x100 take part.
				if (((other = Game.actors[Actor.drawOrder[i]]).flags & 0x100) == 0x0) {
					continue;
				}
				if (drawsAfter(this, other)) {
					continue;
				}
				// Flag 1024 must match on both actors: a flagged actor is redrawn only over other
				// flagged actors, and an unflagged one only over unflagged ones.
				if ((!this.hasFlag(1024) || !other.hasFlag(1024)) && (this.hasFlag(1024) || other.hasFlag(1024))) {
					continue;
				}
				other.updateBounds(3);
				final int[] otherBounds = other.bounds;
				// The clip is the union of both bounding boxes in screen space. An empty or
				// inverted union skips the redraw entirely.
				final int left = Game.toScreenX(Game.minOf(bn[0], otherBounds[0]));
				final int top = Game.toScreenY(Game.minOf(bn[1], otherBounds[1]));
				final int right = Game.toScreenX(Game.maxOf(bn[2], otherBounds[2]));
				final int bottom = Game.toScreenY(Game.maxOf(bn[3], otherBounds[3]));
				final int width = right - left;
				final int height = bottom - top;
				int clipped;
				if (width > 0 && height > 0) {
					Game.graphics.setClip(left, top, width, height);
					clipped = 1;
				} else {
					clipped = 0;
				}
				if (clipped == 0) {
					continue;
				}
				other.updateScreenPosition();
				other.sprite.sheet.setPalette(other.palette);
				other.sprite.setPosition(other.screenX, other.screenY);
				other.sprite.draw();
				// The full-screen clip is reset after each redraw so the next actor, or later
				// drawing, is not confined to this union.
				Game.applyClip(0, 0, 240, 320);
			}
		}
		// The dialogue is drawn only in scene 17.
		if (this.dialogue != null && Game.levelIndex == 17) {
			this.dialogue.draw();
		}
		this.drawSpeechBubble(g);
		if (Game.showPaths) {
			this.drawPath();
		}
	}


	private void damageBarrier( int amount )
	{
		if ( this.params[6] > 0 )
			this.params[6] -= amount;

		// This also fires when the timer was already at or below zero, so each later call repeats
		// the state-1 work.
		if ( this.params[6] <= 0 )
			this.setBarrierState( 1 );
	}

	private void setBarrierState( int newState )
	{
		switch( newState )
		{
			case 0:
				break;
	
			case 1:
				// Area corners are fixed point: >>8 gives pixels and /20 gives tiles, so 10240
				// becomes 40 px, which is tile 2. This case has no break and falls into case 2, so
				// entering state 1 clears the tiles and also starts the next animation.
				markArea( ( area[0x0] >> 8 ) / 20, ( area[ 0x1 ] >> 8 ) / 20, ( area[0x2] >> 8 ) / 20, ( area[ 0x3 ] >> 8 ) / 20, true );

			case 2:
				this.startAnimation( this.currentAnimation() + 1, 1 );
				this.setDepth( this.depth - 1 );
				break;

			case 3:
				break;

			case 4:

			default:
				break;
		}

		this.state = newState;
	}

	private void markArea( int x1, int y1, int x2, int y2, boolean set )
	{
	    // With set, every write, borders included, puts 1. Without it the rectangle gets 14 and
	    // the borders get 4 to 7.
	    int inner = set ? 1 : 14;
		int vTop = set ? 1 : 4;
		int vBottom = set ? 1 : 5;
		int vLeft = set ? 1 : 6;
		int vRight = set ? 1 : 7;

	    for( int x = x1; x <= x2; ++x )
	    {
	        for( int y = y1; y <= y2; ++y )
	        {
	            Game.setTile( x, y, inner );
	        }
	    }

	    // Borders go on the longer axis, next to the first row or first column only: rows y1-1
	    // and y1+1 when wider or square, columns x1-1 and x1+1 otherwise.
	    if( x2 - x1 >= y2 - y1 )
	    {
	        new StringBuffer().append( "Blindage_Update, assert failed." ).append( this.ownerId );
	        for( int x = 0; x <= x2 - x1; ++x )
	        {
	            Game.setTile( x1 + x, y1 - 1, vTop );
	            Game.setTile( x1 + x, y1 + 1, vBottom );
	        }
	    }
	    else
	    {
	        for( int y = 0; y <= y2 - y1; ++y )
	        {
	            Game.setTile( x1 - 1, y1 + y, vLeft );
	            Game.setTile( x1 + 1, y1 + y, vRight );
	        }
	    }
	}

	private void updateBarrier()
	{
		switch( this.state )
		{
			case 0:
			{
				// Mark collision
				if( this.area == null || Game.isEmptyBox( this.area ) )
				{
					// Runs only when area is missing or empty. The reads below assume area is
					// non-null once these calls return.
					this.updateBounds( 0x1 );
					this.updateBounds( 0 );
				}
				this.updateBounds( 0x1 );
				int tileX = ( this.area[0] >> 8 ) / 20;
				int tileY = ( this.area[1] >> 8 ) / 20;

				int tileType = Game.tileAt( ( this.area[0] >> 8 ) / 20, ( this.area[1] >> 8 ) / 20 );
				// A first tile already holding 14 means this area was marked before, so marking
				// happens once.
				if ( tileType != 14 )
				{
					// Mark tile area with 14 and its borders
					this.markArea( tileX, tileY, ( this.area[2] >> 8 ) / 20, ( this.area[3] >> 8 ) / 20, false );
					return;
				}

				break;
			}

			case 1:
			{
				if( this.sprite.isFinished() )
				{
					this.setBarrierState( 2 );
				}

				break;
			}

			case 2:
			{
				break;
			}

			case 3:
			{
				break;
			}

			case 4:
			{
				break;
			}

			default:
			{
				break;
			}
		}

	}

	public final void initTextBox()
	{
		// Mode 1 waits in state 1 with a destination node. Mode 100 waits without one. Any other
		// mode skips to state 2 and fires event -1 right away.
		if( this.params[ 2 ] == 1 )
		{
			this.pathNode = findPathNode( this.params[ 6 ] );
			this.state = 1;
		}
		else if( this.params[ 2 ] == 0x64 )
			this.state = 1;
		else
		{
			this.state = 2;
            Game.triggerEvent( -1 );
		}
	}

	private String getLabel()
	{
		String s;
		if ( this.params[3] == 0 )
		{
			s = Game.textTable[this.params[4]];
		}
		else if (this.params[3] == -1)
		{
			s = Game.customText;
		}
		else
		{
			s = Game.getText(this.params[4]);
		}

		// Replace the ### placeholder with the counter
		if (Game.counterTotal > 0 && Game.counterValue > 0 &&
			s.indexOf("###") > 0)
		{
			int indexR = s.indexOf("###");
			s = new StringBuffer().append(s.substring(0, indexR)).append(Game.counterValue).append("/").append(Game.counterTotal).append(s.substring(indexR + "###".length(), s.length())).toString();
		}

		return s;
	}

	private void renderAt(int x, int y, int width, int height)
	{
		Game.applyClip( x, y, width, height );
		if (this.sprite.getAnimation() != 0)
		{
			this.sprite.setPosition( x, y );
			this.sprite.draw(  );
		}
	}

	private void getTextBoxRect(int[] outBounds)
	{
		if ( this.params[2] == 1)
		{
			outBounds[0] = 3;
			outBounds[1] = 251;
			// Default 17x2 rect at 3,251. A destination moves it to the node's pixel position,
			// which is fixed point >>8.
			outBounds[2] = outBounds[0] + 17;
			outBounds[3] = outBounds[1] + 2;

			if ( this.pathNode != null )
			{
				outBounds[0] = this.pathNode.x >> 8;
				outBounds[1] = this.pathNode.y >> 8;
				outBounds[2] = outBounds[0] + 17;
				outBounds[3] = outBounds[1] + 2;
			}

			return;
		}
		else if ( this.params[2] == 2 )
		{
			outBounds[0] = this.screenX;
			outBounds[1] = this.screenY;
			outBounds[2] = this.screenX + 40;
			// The second corner is 40 right of and 25 above the first.
			outBounds[3] = this.screenY - 25;

			return;
		}
		else if ( this.params[2] == 100 )
		{
			outBounds[0] =120;
			outBounds[1] = 75;
			outBounds[2] = 120;
			outBounds[3] = 75;

			return;
		}


		// Other modes leave outBounds unchanged.
		return;
	}

	private static int textBoxHeight(TextRenderer textRenderer, int count)
	{
		// Height of count lines plus 4 padding, with no spacing after the last line, and never
		// below 12. Line height 10, spacing 2 and 3 lines give 3*12+4-2 = 38.
		int spacing = count * (textRenderer.getLineHeight() + textRenderer.getLineSpacing()) + 4 - textRenderer.getLineSpacing();
		return 12 > spacing ? 12 : spacing;
	}

	private void updateTextBox()
	{
		// Mode 100 refreshes bounds before the player-in-rect test below.
		if ( this.params[2] == 100 )
			this.updateBounds( 3 );

		switch( this.state )
		{
			case 0:
				this.initTextBox();
				return;

			case 1:
				if ( this.params[2] == 1 || this.params[2] == 100 )
				{
					if ( Game.contains( Game.player.posX, Game.player.posY, this.bounds ) )
					{
						this.state = 2;
						Game.triggerEvent( -1 );
					}
				}

				return;

			case 2:
			case 3:

				// States 2 and 3 share this countdown. It leads from 2 to 4 and from 3 to 5.
				this.params[8] -= Game.frameDelta;
				if ( this.params[8] < 0 )
				{
					this.params[8] = 0;
					if ( this.state == 2 )
						this.state = 4;
					else
						this.state = 5;
				}

				return;

			case 4:
				// If params[5] is already zero on entry, state 4 never advances.
				if ( this.params[5] > 0 )
				{
					this.params[5] -= Game.frameDelta;

					if ( this.params[5] <= 0 )
					{

						this.params[5] = 0;
						this.state = 3;
						this.params[8] = 500;
					}
				}

				return;

			case 5:
				if ( this.params[2] == 100 )
				{
					Game.customText = null;

					this.markRemoved();
				}

				return;
		}

		return;

	}
	
	
	public static Actor createEntity(int x, int y, int npcType, int anim)
	{
		short[] data;
		
		(data = new short[13])[0] = 4;
		data[1] = -1;
		// fixedToInt results are narrowed to short, so values outside -32768..32767 wrap.
		data[2] = (short) Game.fixedToInt(x);
		data[3] = (short) Game.fixedToInt(y);
		data[4] = (short) npcType;
		data[5] = (short) anim;
		data[6] = 0;
		data[7] = 20;
		data[10] = -1;
		data[11] = 0;
		data[12] = -1;

		return createSprite(4, data);
	}
	
	private void updateEnemyMove()
	{
		
		switch (this.currentAnimation())
		{
		case 42:
			if(Game.modeFlag == false)
				this.setFlags(16 | 32);
			boolean playerNear = Game.distance(this, Game.player) <= 40;
			// Leaves idle when near the player, or on a roll below 2.
			if (Game.randomRange(0,100) >= 2 && playerNear == false)
                break;
            int nextAnim;
            if (Game.randomBool()) {
                nextAnim = 43;
            }else {
                nextAnim = 44;
            }
            this.startAnimation(nextAnim,-1);
            break;
        case 43:
        case 44:
            boolean near = Game.distance(this, Game.player) <= 40;
            // A new velocity is picked only when an axis is zero. Both axes get the same
            // magnitude, doubled near the player.
            if(this.velX == 0 || this.velY == 0){
                int speed = Game.baseSpeed;
                if (near)
                    speed *= 2;
                int move,direction;
                if (Game.randomBool())
                    move = speed;
                else
                    move = -speed;
                this.velX = move;
                if (Game.randomBool()){
                    direction = 1;
                } else {
                    direction = -1;
                }
                this.velY = direction * speed;
                int anim;
                if (near){
                    anim = 43;
                }else{
                    anim = 44;
                }
                this.startAnimation(anim,-1);
            }

            // Zeroing velocity on a block makes the next tick choose a new direction.
            if(this.moveWithCollision() != false){
                this.velX = 0;
                this.velY = 0;
            }
           
            if(this.velX < 0)
            	this.setFlipped(true);
            else {
            	this.setFlipped(false);
            }
            if(Game.randomRange(0,100) < 5 && near == false){
                this.startAnimation(42,-1);
                this.velX = 0;
                this.velY = 0;
            }
            break;
        }
		
	}
	
	private void updateByType()
	{
		switch( this.currentAnimation() )
		{
		case 5:
		case 6:
		case 7:
		case 9:
		case 62:
			this.hitOverlapping(60,2,true);
			if(this.sprite.isFinished() != false)
                this.markRemoved();
			break;
		case 18:
			this.hitOverlapping(60,4,true);
			if(this.sprite.isFinished() != false)
				this.markRemoved();
			break;
		case 11:
		case 12:
		case 15:
		case 16:
			this.hitOverlapping(20,1,true);
			break;
		case 50:
			this.updateBounds(0);
			// Equal x edges mean empty bounds, so no hit test is run.
			if (this.hitBox[0] != this.hitBox[2])
            {
                for (int i = 0; i < Game.unitCount; i++)
                {
                    Game.units[i].updateBounds(0);
                    if (Game.intersects(this.hitBox, Game.units[i].hitBox))
                    {
                        this.applyHit(Game.units[i], 50, 14, 0, 0, 14);
                    }
                }
            }
            if (this.sprite.isFinished())
            {
                this.flags = this.flags & ~4;
                this.flags = this.flags | 32;
                this.startAnimation(51, -1);
            }
            break;
		case 51:
			// 50 and 51 alternate, restarting the effect each cycle.
			this.startAnimation(50, 1);
			break;
        
		case 58:
		case 59:
			// lastLoops is -1 before any animation is started with a loop count and after a looping one, so
			// the current animation is then started again to play once.
			if(this.lastLoops == -1)
				this.startAnimation(this.currentAnimation(),1);
			if(this.sprite.isFinished() != false){
				if(this.params[3] > 0){
					Actor actor = Game.findActor(this.params[3]);
					if(actor != null){
						actor.refresh();
						// Cleared to -1 so the linked actor is refreshed only once.
						this.params[3] = -1;
					}
				}
				this.startAnimation(60,1);
			}
			break;
		case 60:
			this.velX = 0;
            this.velY = 0;
            this.hitOverlapping(60,2,false);
            if(this.sprite.isFinished() != false)
                this.markRemoved();
			break;
		case 73:
			this.updateBounds(0);
			if(this.hitBox[0] != this.hitBox[2] && Game.intersects(this.hitBox,Game.player.area)){
				this.issueOrder(this.posX,this.posY,-1,false,false,false,6);
				this.markRemoved();
			}
        
			break;
		case 83:
        case 84:
        case 85:
        case 86:
        	this.hitOverlapping(60,1,true);
           // No break: after these cases the finished check of 80/87 also runs.
           PlayerSprite.applyStun(16);
            if(this.sprite.isFinished())
            	if(this.currentAnimation() == 84)
            		this.markRemoved();
            	else
            		this.startAnimation(this.currentAnimation()+1,1);
        case 80:
		case 87:
			if(this.sprite.isFinished() != false)
                this.markRemoved();
			break;
		}
	}
	
	private void updateRetreat()
	{
		switch(this.currentAnimation()){
        case 14:
            if(this.isFullyInView(3) && Game.player.state == 66 && Game.intersects(this.bounds,Game.player.hitBox)){
                this.startAnimation(37,1);
                Game.triggerEvent(10);
            }
            break;
        case 37:
        	if(this.sprite.isFinished() != false)
                this.startAnimation(38,1);
            break;
		}
	}
	
	private void updateAttackAlt()
	{
		switch(this.currentAnimation()){
        case 52:
            if(this.isFullyInView(3) && Game.player.state == 66 && Game.intersects(this.bounds,Game.player.hitBox)){
                this.startAnimation(53,1);
                Game.triggerEvent(10);
            }
            break;
        case 53:
            if(this.sprite.isFinished() != false)
                this.startAnimation(54,1);
            break;
		}
	}
	
	private void updateAttackNear()
	{
		
		switch ( this.currentAnimation() )
		{
        case 5:
        case 6:
        case 7:
        case 8:
            int dist = Game.distance(this, Game.player);
            if(dist <= 80){
                this.startAnimation(Game.randomRange(9,12),1);
            }
            break;
        case 9:
        case 10:
        case 11:
        case 12:
            if(this.sprite.isFinished() != false)
                this.markRemoved();
            break;
    }
	}
	
	private void spawnProjectile()
	{
		if(this.currentAnimation() == 51){
            this.startAnimation(52,1);
            int variant = Game.pickVariant(2);
            Actor projectile = Actor.createEntity(this.posX, this.posY, variant, 85);
            projectile.setFlags(2048);
            projectile.joinCurrentWorld();
            projectile.startAnimation(85,1);
            
        } else if(this.currentAnimation() == 53){
            this.startAnimation(54,1);
            int variant = Game.pickVariant(2);
            Actor projectile = Actor.createEntity(this.posX, this.posY, variant, 83);
            projectile.setFlags(2048);
            projectile.joinCurrentWorld();
            projectile.setFlipped(this.hasFlag(1));
            projectile.startAnimation(83,1);
           
        }
        // Fires even when the current animation is neither 51 nor 53.
        Game.triggerEvent(10);
        
	}
	
	
	public final boolean isPreparingAttack()
	{
		// True on the two animations that spawnProjectile acts on.
		if ( Game.actorTypes[ this.params[ 0 ] ] == 0x37 && ( this.currentAnimation() == 51 || this.currentAnimation() == 53 ) )
			return true;
		return false;
	}

	private void buildWayPoints()
	{
		if ( this.location == null )
            return;

		if(wayPoints == null)
			wayPoints = new int[10][2];

        for (int i = 0; i < 10; i++)
            Actor.wayPoints[i][0] = -1;

        this.pathNode = this.location;

        int startId = this.pathNode.id;
        int i = 0;
        
        // Follows nextId links. It stops at the end of the chain, on coming back to the start id,
        // or after 10 points. Unused slots keep -1 in column 0.
        while( true )
        {
            Actor.wayPoints[i][0] = this.pathNode.x;
            Actor.wayPoints[i][1] = this.pathNode.y;
            
            this.pathNode = findPathNode(this.pathNode.nextId);

            if(this.pathNode == null)
                break;
            if(startId == this.pathNode.id)
                break;

            i += 1;
            if(i >= 10){
                new StringBuffer().append("Max Way Point of this:").append(this.ownerId);
                break;
            }
        }

        // Only the node that ended the walk is released, and pathNode is always null on return.
        if(this.pathNode != null)
        {
            this.pathNode.release();
            this.pathNode = null;
        }
        return;
	}

	private void updatePatrol()
	{
		switch( this.state )
		{
			case 0:
				this.target = null;
	            this.params[3] = 0;
	            // Mode 3 survives the reset, and so does the mode 2 set below.
	            if ( this.params[ 5 ] != 3 )
	        		this.params[5] = 0;
	            this.state = 1;

	            if ( this.params[4] >= 0 )
	                this.target = Game.findActor( this.params[4] );
	            if (this.target != null && this.target.kind == 100 && this.target.params[ 0 ] == 0x6 )
	            {
	            	if ( this.params[ 5 ] != 3 )
	            		this.params[5] = 2;
	                this.params[6] = countdown;
	            }
	            if(this.params[10] == 1)
	            {
	                Game.scrollLimits[0] = Game.viewRect[0] >> 8;
	                Game.scrollLimits[2] = Game.viewRect[0] >> 8;
	                PlayerSprite.viewBounds[0] = Game.viewRect[0] >> 8;
	                PlayerSprite.viewBounds[2] = Game.viewRect[2] >> 8;
	            }
	            if(this.params[13] > 0)
	            {
	                this.location = findPathNode(this.params[13]);
	                this.buildWayPoints();
	            }
	            break;
			
			case 1:
			{
				
				boolean reachedPoint;
	            if(Game.player.isOnTransport())
	                reachedPoint = Game.intersects(Game.player.bounds,this.bounds);
	            else
	                reachedPoint = Game.intersects(Game.player.hitBox,this.bounds);
	            
	            if(reachedPoint != false){
	                boolean alive = false;

	                for ( int i = 0; i < Game.actorCount; i++ )
					{
						Actor actor = Game.actors[ i ];

						if ( actor.kind == 0x1B )
						{

							if ( actor.kind == 0x1B  )
							{
								// Only actors of this owner and the current stage count. Skipped
								// actors keep flag 16, so only matching ones reach the clear
								// below.
								if ( actor.params[7] != this.ownerId || actor.params[ 8 ] != this.params[3] )
									continue;
								else if ( this.isInert(actor))
									continue;

								if ( actor.hasFlag( 16 ) )
								{
									actor.refresh();
									actor.setSoldierState( 1 );
								}

								alive = true;
							}

							// Clear flag 16
							if ( actor.hasFlag( 16 ) )
								actor.clearFlags( 16 );
						}
					}

                    if ( this.params[ 5 ] == 0 )
                    {
                        if( alive == false )
                        {
                            if ( this.params[11] > 0 )
                            {
                                this.params[12] += Game.frameDelta;

                                if ( this.params[12] >= this.params[11] )
                                {
                                    ++this.params[3];
                                    this.params[12] = 0;
                                    this.buildWayPoints();
                                }
                            }
                            else
                            {
                                ++this.params[3];
                                this.buildWayPoints();
                            }
                        }
                    }
                    else if(this.params[5] == 2 && this.target != null)
                    {
                        // Integer threshold that falls as stages pass. With params[6]=3000,
                        // params[0]=3 and params[3]=0 it is 3000*2/3 = 2000, so the stage advances
                        // once countdown is at or below 2000.
                        int threshold = this.params[6] * ( this.params[0] - this.params[3] - 1 ) / this.params[0];
                        if( countdown <= threshold )
                        {
                            ++this.params[3];
                            this.buildWayPoints();
                        }
                    }
                    else if( this.params[ 5 ] == 3 )
                    {
                    	if ( alive == false )
                    		this.state = 2;
                    }

	            	if( this.params[3] >= this.params[0] )
	            		this.state = 2;

	                break;
	            }

				break;
			}
			
			case 2:
			{
				
				if( this.params[10] == 1)
	            {
	                Game.clearArray(Game.scrollLimits);
	                PlayerSprite.resetScrollBounds();
	            }
	            // The waypoint table is shared by all actors. Dropping it makes the next
	            // buildWayPoints allocate a fresh one.
	            Actor.wayPoints=null;
	            this.markRemoved();
	        
				break;
			}
			
			case 3:
			{
				
				this.state = 4;
	            this.params[8] = 0;
	            this.params[9] = 1;
			
				break;
			}
			
			case 4:
				{
					
					if(Game.intersects(Game.player.hitBox,this.bounds)){
						int revealed = 0;
	                	this.params[9] = 1;
						boolean noneLeft = true;
						for(int i = 0; i < Game.actorCount ;i++){
							Actor actor = Game.actors[i];
							if(actor.kind == 1){
								noneLeft = false;
								if(this.params[7] == 0){
									if(actor.posX >= Game.player.posX){
										actor.flags |= 4;
										if((actor.flags & 16) != 0)
											actor.posX = Game.viewRect[2] + 10240;
									}else
										continue;
								} else if(this.params[7] == 1){
									if(actor.posX <= Game.player.posX){
										actor.flags |= 4;
										if((actor.flags & 16) != 0)
			                                actor.posX = Game.viewRect[0] - 10240;
									}else
			                            continue;
								}
								if(this.params[8] == 0)
									this.params[6] = 120;
								this.params[8] = 1;
								if((actor.flags & 32) != 0)
									actor.flags &= ~32;

								if(Game.intersects(actor.bounds,Game.viewRect) && (actor.flags & 16) == 0
										|| actor.params[34] == 1){
									this.params[9] = 0;
								}else
									if(this.params[6] <= 0 && revealed < 6){
										// At most 6 hidden actors are revealed per tick, and only
										// once the timer has run out.
										revealed += 1;
										if((actor.flags & 16) != 0)
											actor.flags &= -17; // 0xFFEF
									}else
										actor.flags |= 16;
							}
						}
						// No kind-1 actors left ends the patrol.
						if(noneLeft)
							this.state = 2;
						else{
							
							if ( this.params[9] == 1 && this.params[8] == 1 && this.params[ 6 ] <= 0 )
								this.params[6] = 120;
								
							// params[6] drops 2 per tick. With params[7]==0, a player moving left
							// holds it steady and moving right drains 3 per tick. params[7]==1
							// mirrors this.
							if ( this.params[6] > 0 )
								this.params[6] -= 2;


							if ( this.params[8] == 1 )
							{

								if( this.params[7] == 0 )
								{
									if ( Game.player.velX < 0 )
										this.params[6] += 2;
									else if ( Game.player.velX > 0 )
										this.params[6]--;
								}
								else if( this.params[7] == 1 )
								{
									if ( Game.player.velX > 0 )
										this.params[6] += 2;
									else if ( Game.player.velX < 0 )
										this.params[6]--;
								}

							}


							if( this.params[6] < 0 )
								this.params[6] = 0;
							else if( this.params[6] > 120 )
								this.params[6] = 0x78;
		
		
							int tickMode;
							// params[6] is clamped to 0..120 above, so /40 gives 0..3 and the cap
							// keeps 0..2. For example 95 gives animation 82.
							if((tickMode = this.params[6]/40) > 2)
								tickMode = 2;

							this.startAnimation( 80 + tickMode, -1 );
						}
					}
					
					
					break;
				}
				
			}
		return;
		
	}
	
	

	public static void updateSquadMembers()
	{
		Actor actor = Game.squadHead;
		actor.updateSquad();
		
		// Walks squadSize members through params[5] links. Each lookup is assumed to find an
		// actor.
		for ( int i = 1 ; i < Game.squadSize ; i++ )
		{
			actor = Game.findActor( actor.params[5] );
			actor.updateSquad();
		}
				
	}
	
	private void updateSquad()
	{
		
		Actor leader = Game.findActor(this.params[8]);
        int x = Game.toScreenX(leader.posX);
        int y = Game.toScreenY(leader.posY);
        switch(this.state){
        case 0:
            if(this.sprite.getAnimation() == 0 && this.sprite.isFinished()){
                // squadTimer is static and shared by every squad member. Each member entering state 1
                // restarts it at 3000.
                Actor.squadTimer = 3000;
                this.state = 1;
                this.sprite.setAnimation(0,-1);
                if(this.overlay != null){
                    this.overlay.setAnimation(0,-1);
                }
                if(this.shadow != null){
                    this.shadow.setAnimation(0,-1);
                }
                if(this.promptMarker != null){
                    this.promptMarker.setAnimation(0,-1);
                }
            }
            break;
        case 1:
            Actor.squadTimer -= Game.frameDelta;
            if(Actor.squadTimer < 0){
                this.state = 2;
                // State 2 is set here, but the key checks below still run this tick. squadSize
                // never drops below 1.
                Game.squadSize-=1;
                if(Game.squadSize <= 0)
                    Game.squadSize = 1;
                this.state = 2;
                this.failSquadMember(getLastMemberId());
            }
            if(Game.isKeyPressed(16350)){
                // Only the first non-null sub-sprite whose key is held gets its animation started.
                // A press matching none of them fails this member.
                if(this.overlay != null && Game.isKeyPressed(Game.mapKey(1 << this.params[2]))){
                    if(this.overlay.getAnimation() == 0)
                        this.overlay.setAnimation(0,1);
                }else if(this.shadow != null && Game.isKeyPressed(Game.mapKey(1 << this.params[3]))){
                    if(this.shadow.getAnimation() == 0)
                        this.shadow.setAnimation(0,1);
                }else if(this.promptMarker != null && Game.isKeyPressed(Game.mapKey(1 << this.params[4]))){
                    if(this.promptMarker.getAnimation() == 0)
                        this.promptMarker.setAnimation(0,1);
                }
                else{
                    Game.squadSize-=1;
                    if(Game.squadSize <= 0)
                        Game.squadSize = 1;
                    this.state = 2;
                    this.failSquadMember(getLastMemberId());
                }
            }
            if(this.overlay != null && this.overlay.getAnimation() == 0 && this.overlay.isFinished())
                this.overlay.setFrame(0);
            if(this.shadow != null && this.shadow.getAnimation() == 0 && this.shadow.isFinished())
                this.shadow.setFrame(0);
            if(this.promptMarker != null && this.promptMarker.getAnimation() == 0 && this.promptMarker.isFinished())
                this.promptMarker.setFrame(0);
            // Success once every present sub-sprite is back to animation 0. This also holds at
            // once when all three are null.
            if((this.overlay == null || this.overlay.getAnimation() == 0) && (this.shadow == null || this.shadow.getAnimation() == 0) && (this.promptMarker == null || this.promptMarker.getAnimation() == 0)){
                this.sprite.setAnimation(0,1);
                this.state = 3;
                if(this.params[10] != -1){
                    Actor target = Game.findActor(this.params[10]);
                    target.startAnimation(target.resolveLinkIndex(242,this.params[11]),1);
                }
                this.setDepth(this.params[9] + 1);
            }
            break;
        case 3:
            if(this.sprite.getAnimation() == 0 && this.sprite.isFinished()){
                this.state = 4;

                Actor next = Game.findActor(this.params[5]);
                if( next.kind == 110 )
                {
                    this.sprite.setAnimation(0,-1);
                    this.state = 4;

                    Game.squadSize++;

                    this.failSquadMember(getLastMemberId());
                }
                else
                {

                	next.refresh();
                	next = Game.squadHead;

                	// Removes the kind-110 members from the head onward, then resets the squad.
                	while(  next.kind == 110 )
                    {
                        next.markRemoved();
                        next = Game.findActor(next.params[5]);
                    }
                    Game.squadActive = false;
                    Game.squadHead = null;

                    Game.squadSize = 1;
                }
            }
            break;
            
        }
        // params[6]==0 pins all sprites to the leader's screen position. Sprites update in every
        // state, including state 2, which has no case.
        if(this.params[6] == 0){
            this.sprite.setPosition(x,y);
            if(this.overlay != null)
            	this.overlay.setPosition(x,y);
            if(this.shadow != null)
            	this.shadow.setPosition(x,y);
            if(this.promptMarker != null)
            	this.promptMarker.setPosition(x,y);
        }
        this.sprite.update(Game.frameDelta);
        if(this.overlay != null)
        	this.overlay.update(Game.frameDelta);
        if(this.shadow != null)
        	this.shadow.update(Game.frameDelta);
        if(this.promptMarker != null)
        	this.promptMarker.update(Game.frameDelta);

	}

	private int resolveLinkIndex(int base, int slot)
	{
		return base + slot;
	}
	
	


    /**
     * Updates this switch and every switch linked to it through params[5].
     * When all of them are pressed, the chain is activated.
     */
    public final void updateSwitchChain() {
        Actor current = this;
        updateSwitch();
        boolean previousOn;
        // previousOn holds whether the last switch checked is pressed, so a line is drawn only
        // between two neighbouring pressed switches. allOn is true only if every switch in the
        // chain is pressed.
        boolean allOn = previousOn = state == 1;
        // The chain ends at the first switch whose params[5] is 0 or less. The links must not form
        // a cycle, or this loop never ends.
        while (current.params[5] > 0) {
            Actor linked = Game.findActor(current.params[5]);
            linked.updateSwitch();
            boolean linkedOn = linked.state == 1;
            allOn &= linkedOn;
            if (previousOn && linkedOn) {
                Game.drawLine(Game.graphics, current.screenX, current.screenY, linked.screenX, linked.screenY, -2130771968);
            }
            current = linked;
            previousOn = linkedOn;
        }
        if (allOn) {
            sprite.setAnimation(15, -1);
            sprite.setPosition(120, 160);
            // The chain is activated only once flag 32 is set. Until then a complete chain just
            // shows animation 15.
            if (Game.isFlagSet(Game.getFlag(32))) {
                Actor link = this;
                activateChain();
                Actor following;
                for (; link.params[5] > 0; link = following) {
                    following = Game.findActor(link.params[5]);
                    Game.findActor(link.params[5]).activateChain();
                }
            }
            return;
        }
        if (sprite.getAnimation() == 15) {
            sprite.setPosition(0, 0);
        }
    }

    private void activateChain() {
        Actor anchor = Game.findActor(params[8]);
        anchor.palette = 4;
        state = 3;
        // Animation 0 plays once in state 3, then updateSwitch loops it and moves to state 4.
        sprite = new Animator(Game.sheets[57], 0, 0);
        sprite.setAnimation(0, 1);
        // -1 in params[10] means there is no counter actor to update.
        if (params[10] != -1) {
            Actor counter = Game.findActor(params[10]);
            counter.startAnimation(counter.resolveLinkIndex(242, params[11]), 1);
        }
        sprite.setPosition(screenX, screenY);
    }

    private void updateSwitch() {
        Actor anchor = Game.findActor(params[8]);
        // The switch is drawn at its anchor's position, not at its own posX/posY.
        screenX = Game.toScreenX(anchor.posX);
        screenY = Game.toScreenY(anchor.posY);
        switch (state) {
            case 1:
                // pressed: the anchor blinks
                if (Game.frameCounter % 2 > 0) {
                    anchor.palette = 4;
                } else {
                    anchor.palette = 2;
                }
                // Leaving the bounds returns to state 2 with the anchor on palette 2, so it never
                // stays stuck on the blink palette.
                if (!Game.contains(anchor.posX, anchor.posY, bounds)) {
                    state = 2;
                    anchor.palette = 2;
                    return;
                }
                break;
            case 2:
                if (Game.contains(anchor.posX, anchor.posY, bounds)) {
                    state = 1;
                }
                break;
            case 3:
                // States 3 and 4 ignore the bounds, so an activated switch is not released by
                // stepping off it.
                if (sprite.getAnimation() == 0 && sprite.isFinished()) {
                    state = 4;
                    sprite.setAnimation(0, -1);
                }
                sprite.setPosition(screenX, screenY);
                break;
            case 4:
                sprite.setPosition(screenX, screenY);
                break;
            default:
                break;
        }
        sprite.update(Game.frameDelta);
    }

    private void failSquadMember(int memberId) {
        Actor actor = Game.findActor(memberId);
        actor.state = 0;
        actor.setDepth(actor.params[9] - 1);
        if (actor.params[10] != -1) {
            Actor counter = Game.findActor(params[10]);
            counter.startAnimation(counter.resolveLinkIndex(237, actor.params[11]), -1);
        }
        actor.sprite.setAnimation(0, 1);
        if (actor.overlay != null) {
            actor.overlay.setAnimation(0, 1);
        }
        if (actor.shadow != null) {
            actor.shadow.setAnimation(0, 1);
        }
        if (actor.promptMarker != null) {
            actor.promptMarker.setAnimation(0, 1);
        }
    }

    /**
     * Follows params[5] from squadHead squadSize - 1 times. With squadSize 1 or less, the head's
     * ownerId is returned.
     */
    private static int getLastMemberId() {
        Actor member = Game.squadHead;
        for (int i = 1; i < Game.squadSize; i++) {
            member = Game.findActor(member.params[5]);
        }
        return member.ownerId;
    }

    /**
     * Moves the player to the waypoint in params[3], either by walking
     * (params[2] == 0) or by jumping (params[2] == 1), in the direction params[4].
     */
    private void updateTeleporter() {
        promptMarker.update(Game.frameDelta);
        PlayerSprite player = Game.player;
        // Once the move is under way (state 3 or 4), the teleporter drops back to state 0 if
        // anything takes the player out of state 63. State 2 is exempt because the jump puts the
        // player in state 64.
        if (state != 2 && state != 0 && player.state != 63) {
            state = 0;
            return;
        }
        // An idle teleporter reacts only while the player is in state 12.
        if (state == 0 && player.state != 12) {
            return;
        }
        switch (state) {
            case 0:
                if (Game.contains(player.posX, player.posY, bounds) && player.state != 24 && player.state != 26) {
                    // Key 1 must be held and the last key must be 4 or 5.
                    if (Game.isKeyDown(1 << 1) && Game.lastKey > 3 && Game.lastKey < 6) {
                        player.state = 63;
                        if (params[2] == 0) {
                            player.location = findPathNode(params[3]);
                            player.setFacingDir(params[4]);
                            Game.player.playAnimation(107, 1);
                            Game.clearKeys(-1);
                            switch (params[4]) {
                                case 0:
                                case 4:
                                    // Walking speed is distance divided by the walk animation
                                    // length, so the player arrives as the animation ends. For
                                    // example, 300 units over 30 frames gives 10 per tick. Integer
                                    // division truncates, and the clamp in state 3 covers the
                                    // remainder.
                                    player.velY = (player.location.y - player.posY) / player.getAnimationLength();
                                    player.velX = 0;
                                    break;
                                case 2:
                                case 6:
                                    player.velX = (player.location.x - player.posX) / player.getAnimationLength();
                                    player.velY = 0;
                                    break;
                                default:
                                    break;
                            }
                            state = 3;
                            return;
                        }
                        if (params[2] == 1) {
                            player.setFacingDir(params[4]);
                            player.playAnimation(122, 1);
                            // Animation 122 is started only to read its length before 119 replaces
                            // it. Speed is getValue(41) spread over both animations, so 2000 over
                            // 10 + 30 frames gives 50 per tick.
                            int firstLength = player.getAnimationLength();
                            player.playAnimation(119, 1);
                            Game.clearKeys(-1);
                            int totalLength = firstLength + player.getAnimationLength();
                            int speed = Game.getValue(41) / totalLength;
                            player.startJump();
                            switch (params[4]) {
                                case 0:
                                    player.velY = -speed;
                                    player.velX = 0;
                                    break;
                                case 2:
                                    player.velX = speed;
                                    player.velY = 0;
                                    break;
                                case 4:
                                    player.velY = speed;
                                    player.velX = 0;
                                    break;
                                case 6:
                                    player.velX = -speed;
                                    player.velY = 0;
                                    break;
                                default:
                                    break;
                            }
                            state = 2;
                            player.setState(64);
                            return;
                        }
                    }
                    break;
                }
                // When the player is outside the bounds, nothing happens this call.
                return;
            case 2:
                // Jump sequence: 119 (take-off), then 122 (midJump), then 125 (landing, motion
                // stopped), then a walk to the waypoint at 2560 per tick.
                if (player.isAnimation(119)) {
                    if (player.sprite.isFinished()) {
                        player.midJump();
                        player.playAnimation(122, 1);
                        return;
                    }
                    break;
                }
                if (player.isAnimation(122)) {
                    if (player.sprite.isFinished()) {
                        player.velX = 0;
                        player.velY = 0;
                        player.playAnimation(125, 1);
                        return;
                    }
                    break;
                }
                if (player.isAnimation(125) && player.sprite.isFinished()) {
                    Game.clearKeys(-1);
                    player.endJump();
                    player.location = findPathNode(params[3]);
                    player.setFacingDir(params[4]);
                    Game.player.playAnimation(182, 1);
                    switch (params[4]) {
                        case 0:
                            player.velX = 0;
                            player.velY = -2560;
                            break;
                        case 2:
                            player.velX = 2560;
                            player.velY = 0;
                            break;
                        case 4:
                            player.velX = 0;
                            player.velY = 2560;
                            break;
                        case 6:
                            player.velX = -2560;
                            player.velY = 0;
                            break;
                        default:
                            break;
                    }
                    player.setState(63);
                    state = 3;
                    return;
                }
                break;
            case 3:
                {
                    // clamp the last step so the player stops on the waypoint
                    boolean arrived = false;
                    int facing;
                    // Facing 2 and 6 move along x; every other facing is handled on the y axis.
                    if ((facing = player.getFacing()) != 2 && facing != 6) {
                        int distance;
                        // If less than one step remains, the step is cut to the exact distance.
                        // With 1000 left and speed 2560 the speed becomes 1000, so the player
                        // stops on the target instead of overshooting.
                        if ((distance = Game.abs(player.posY - player.location.y)) < Game.abs(player.velY)) {
                            player.velY = player.velY < 0 ? -distance : distance;
                        }
                        if (player.velY >= 0 && player.posY >= player.location.y) {
                            arrived = true;
                        } else if (player.velY <= 0 && player.posY <= player.location.y) {
                            arrived = true;
                        }
                    } else {
                        int distance;
                        if ((distance = Game.abs(player.posX - player.location.x)) < Game.abs(player.velX)) {
                            player.velX = player.velX < 0 ? -distance : distance;
                        }
                        if (player.velX >= 0 && player.posX >= player.location.x) {
                            arrived = true;
                        } else if (player.velX <= 0 && player.posX <= player.location.x) {
                            arrived = true;
                        }
                    }
                    if (arrived) {
                        state = 4;
                    }
                    return;
                }
            case 4:
                player.setFacingDir(player.location.direction);
                player.playAnimation(182, -1);
                // If finishMove leaves the player in state 12, the teleport is complete. Otherwise
                // the player keeps walking in the waypoint's direction and state 4 runs again.
                player.finishMove();
                if (player.state == 12) {
                    player.resetMotion();
                    player.teleported = true;
                    state = 0;
                    return;
                }
                switch (player.location.direction) {
                    case 0:
                        player.velX = 0;
                        player.velY = -2560;
                        return;
                    case 2:
                        player.velX = 2560;
                        player.velY = 0;
                        return;
                    case 4:
                        player.velX = 0;
                        player.velY = 2560;
                        return;
                    case 6:
                        player.velX = -2560;
                        player.velY = 0;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private static void tickCountdown() {
        // countdown never goes below 0, so the bar width is never negative.
        if ((countdown -= Game.frameDelta) < 0) {
            countdown = 0;
        }
    }

    public static void drawTimerBar() {
        Game.setColor(0);
        Game.fillRect(120, 305, 60, 5);
        Game.setColor(16777215);
        Game.fillRect(121, 306, 58, 3);
        Game.setColor(16711680);
        // The red width is 58 * countdown / countdownTotal. countdownTotal must be nonzero. For example,
        // 15000 left of 30000 gives 29 pixels.
        Game.fillRect(121, 306, 58 * countdown / countdownTotal, 3);
    }

    /**
     * Trigger, pickup and marker behaviour. Positions are fixed point with 8 fractional bits, so >> 8
     * gives pixels.
     */
    // Trigger behaviour, selected by params[2].
    private void updateTrigger() {
        switch (params[2]) {
            case 0:
                break;
            case 1: {
                // params[9] is only decremented while the player overlaps, because &&
                // short-circuits. Once it reaches 0, one effect spawns on each frame that is a
                // multiple of params[10].
                if (Game.intersects(Game.player.area, this.bounds) && 0 >= --this.params[9]
                        && Game.frameCounter % this.params[10] == 0) {
                    Actor actor = Game.spawnActor(
                            Game.player.posX + Game.scale(
                                    Game.randomRange(-20, 20)),
                            Game.player.posY + Game.scale(
                                    Game.randomRange(-20, 20)),
                            7, 1);
                    actor.refresh();
                    // params[3] counts the effects left in the current burst. When it runs out,
                    // the delay reloads from params[8] and the next burst size is drawn from 1 to
                    // params[4].
                    int remaining = --this.params[3];
                    if (remaining <= 0) {
                        this.params[9] = this.params[8];
                        this.params[3] = Game.randomRange(1, this.params[4]);
                    }
                }
            }
                break;
            case 2: {
                if (Game.player.attachedActor == null
                        && (Game.contains(Game.player.posX, Game.player.posY, this.hitBox)
                        || Game.contains(Game.player.posX, Game.player.posY, this.area))) {
                    Game.player.attachedActor = this;
                    int width = this.bounds[2] - this.bounds[0];
                    int height = this.bounds[3] - this.bounds[1];
                    if (this.params[3] == 0) {
                        this.params[5] = Game.angleTo(width, height);
                    } else {
                        height = this.bounds[1] - this.bounds[3];
                        this.params[5] = Game.angleTo(width, height);
                    }
                    // The slope is applied to the player's x offset from bounds[0]. With params[3]
                    // == 1 it runs down from bounds[3], otherwise up from bounds[1]. The result
                    // puts posY on the diagonal of the bounds.
                    int widthPx = Game.abs(width >> 8);
                    int heightPx = Game.abs(height >> 8);
                    if (this.params[3] == 1) {
                        Game.player.posY = this.bounds[3]
                                - (Game.player.posX - this.bounds[0]) * heightPx / widthPx;
                    } else {
                        Game.player.posY = this.bounds[1]
                                + (Game.player.posX - this.bounds[0]) * heightPx / widthPx;
                    }
                    // A params[14] of 20 leaves the player's depth unchanged. Depth 20 is also what
                    // gets restored when the player leaves the slope.
                    if (this.params[14] != 20) {
                        Game.player.setDepth(this.params[14]);
                    }
                } else if (Game.player.attachedActor == this
                        && !Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    Game.player.attachedActor = null;
                    Game.player.setDepth(20);
                }
            }
                break;
            case 3: {
                if (Game.intersects(Game.player.area, this.bounds)) {
                    if (this.params[3] == 1) {
                        Game.setCheckpointArea(this.params[6]);
                        Game.setCheckpointIndex(this.params[8]);
                    } else {
                        Game.clearCheckpoint();
                    }
                    this.markRemoved();
                }
            }
                break;
            case 4: {
                // While params[9] equals params[8] the timer is idle. alarmTimer bumps params[8],
                // which makes the two differ, and params[9] then counts down to timeUp.
                if (this.params[9] != this.params[8]) {
                    this.params[9]--;
                    if (this.params[9] <= 0) {
                        Game.timeUp();
                        this.markRemoved();
                    }
                } else if (alarmTimer != 0) {
                    this.params[8]++;
                }
            }
                break;
            case 5: {
                if (Game.intersects(Game.player.bounds, this.bounds)) {
                    Game.player.markerTouched = true;
                    // The same bit params[10] is set in both masks. An int shift uses only the low
                    // 5 bits, so params[10] should stay within 0..31.
                    Game.collectedMask |= 1 << this.params[10];
                    Game.levelMask |= 1 << this.params[10];
                    this.markRemoved();
                }
            }
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9: {
                if (Game.intersects(Game.player.area, this.bounds)) {
                    Actor actor;
                    if ((actor = Game.findActor(this.params[15])) != null) {
                        actor.refresh();
                        actor.setSoldierState(35);
                    }
                    this.markRemoved();
                }
            }
                break;
            case 10:
                break;
            case 11: {
                if (Game.intersects(Game.player.area, this.bounds)) {
                    if (this.params[15] >= 0) {
                        Actor actor;
                        if ((actor = Game.findActor(this.params[15])) != null)
                            actor.faceThePlayer();
                    } else
                        this.startWalkAll();
                    this.markRemoved();
                }
            }
                break;
            case 12: {
                if (Game.intersects(this.bounds, Game.player.bounds)) {
                    if (this.params[15] >= 0) {
                        Actor actor;
                        if ((actor = Game.findActor(this.params[15])) != null)
                            actor.setAlertMode(1);
                    } else
                        this.setAllAlertMode(1);
                    this.markRemoved();
                }
            }
                break;
            case 13: {
                if (Game.intersects(Game.player.area, this.bounds)) {
                    if (this.params[15] >= 0) {
                        Actor actor;
                        if ((actor = Game.findActor(this.params[15])) != null)
                            actor.release();
                    } else {
                        for (int i = 0; i < Game.unitCount; i++) {
                            Actor enemy;
                            if (!inDifferentWorlds(Game.player,
                                    enemy = Game.units[i]) && enemy.kind == 27
                                    && !isInert(enemy) && !enemy.hasFlag(64))
                                enemy.release();
                        }
                    }
                    this.markRemoved();
                }
            }
                break;
            case 14: {
                if (Game.intersects(this.bounds, Game.player.area)) {
                    this.applyHit(Game.player, 40, 0, 0, 0, -1);
                    // The cooldown is set only once it has expired, so standing in the trigger
                    // does not keep renewing it.
                    if (Game.player.hitCooldown <= 0)
                        Game.player.hitCooldown = 16;
                }
            }
                break;
            case 15: {
                if (Game.intersects(Game.player.area, this.bounds)) {
                    Actor actor = Game.findActor(this.params[15]);
                    Actor carriedActor = Game.findActor(this.params[16]);
                    if (actor != null && carriedActor != null) {
                        actor.carried = carriedActor;
                        if (actor.posX < carriedActor.posX)
                            actor.setDirection(2);
                        else
                            actor.setDirection(6);
                        actor.setSoldierState(30);
                    }
                    this.markRemoved();
                }
            }
                break;
            case 16: {
                if (Game.intersects(this.bounds, Game.player.bounds))
                    Game.anchor = this;
            }
                break;
            case 17: {
                // Shifts the player, the view and nearby actors to the linked anchor.
                if (Game.anchor != null
                        && Game.anchor.params[15] == this.ownerId) {
                    // This only runs when the anchor recorded by type 16 has params[15] equal to
                    // this trigger's ownerId. anchorBottom is the anchor's bottom edge and bottom is
                    // this trigger's bottom edge, both in fixed point.
                    int anchorBottom = Game.anchor.bounds[3];
                    int bottom = this.bounds[3];
                    if (Game.intersects(this.bounds, Game.player.bounds)
                            && Game.viewTop + 320 <= bottom >> 8) {
                        // The view is shifted by the distance between the two triggers' bottom
                        // edges, so the player keeps the same on-screen height. The player's
                        // next-step velY counts in that distance, and the sum is shifted right by
                        // 8 as a whole.
                        Game.viewTop = (anchorBottom >> 8) + (Game.viewTop + 320 - (bottom + Game.player.velY >> 8)) - 320;
                        Game.cameraY = (anchorBottom >> 8) + (Game.cameraY + 320 - (bottom + Game.player.velY >> 8)) - 320;
                        // The player keeps its offset from the bottom edge. For example, posY 5 px
                        // above bottom ends up 5 px above anchorBottom.
                        int offset = Game.player.posY - bottom;
                        Game.player.posY = anchorBottom + offset;
                        for (int i = 0; i < Game.actorCount; i++) {
                            Actor actor;
                            if ((actor = Game.actors[i]) != null
                                    && actor.kind == 39
                                    && Game.inRange(actor.posY, anchorBottom,
                                    bottom))
                                actor.setTrapState(0);
                        }
                        for (int i = 0; i < Game.actorCount; i++) {
                            Actor actor;
                            if ((actor = Game.actors[i]) != null
                                    && ((actor.kind == 4
                                    && Game.actorTypes[actor.params[0]] == 2)
                                    || actor.kind == 6 || actor.kind == 7
                                    || actor.kind == 2
                                    || (actor.kind == 7
                                    && actor.params[0] == 42)
                                    || actor.kind == 27
                                    || (actor.kind == 5
                                    && actor.params[0] == 1)
                                    || actor.kind == 26)) {
                                // Each listed actor is moved by the same bottom-edge delta as the
                                // player, so their relative layout is kept.
                                actor.posY = anchorBottom + (actor.posY - bottom);
                                if (actor.kind == 7
                                        && actor.params[0] == 42)
                                    actor.setMode(3);
                            }
                        }
                        Game.refreshView();
                    }
                }
            }
                break;
            case 18:
                break;
            case 19: {
                if (Game.player.state != 26) {
                    if (Game.intersects(this.bounds, Game.player.bounds))
                        Game.player.setState(26);
                }
            }
                break;
            case 20:
                break;
            case 21: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds))
                    Game.player.insetShown = this.params[3] == 1;
            }
                break;
            case 22: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    Game.player.canMove = !Game.player.canMove;
                    this.markRemoved();
                }
            }
                break;
            case 23: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds))
                    Game.player.isRunning = this.params[3] == 1;
            }
                break;
            case 24: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    Actor actor = Game.findActor(this.params[15]);
                    actor.params[5] = this.params[8];
                    this.markRemoved();
                }
            }
                break;
            case 25: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)
                        && !Game.player.hasFlag(1024)
                        && (Game.player.state == 2 || Game.player.state == 12)) {
                    if (this.attachedActor == null) {
                        // Only the first actor of kind 4 inside the bounds whose type and animation
                        // match is taken. It is searched for only while attachedActor is unset.
                        for (int i = 0; i < Game.actorCount; i++) {
                            Actor actor;
                            int anim;
                            if ((actor = Game.actors[i]).kind == 4
                                    && Game.contains(actor.posX, actor.posY, this.bounds)
                                    && (Game.actorTypes[actor.params[0]] == 38 ? ((anim = actor
                                    .currentAnimation())
                                    == 52
                                    || anim
                                    == 54) : (Game.actorTypes[actor.params[0]]
                                    == 47
                                    && ((anim = actor
                                    .currentAnimation())
                                    == 14
                                    || anim
                                    == 38)))) {
                                this.attachedActor = actor;
                                break;
                            }
                        }
                    }
                    if (this.carried == null)
                        this.carried = Game.findActor(this.params[16]);
                    if (this.pathNode == null)
                        this.pathNode = findPathNode(this.params[15]);
                    if (this.placeShadow(99, this.pathNode.x, this.pathNode.y))
                        this.syncShadowFlags();
                    // When this key mask is pressed, heldActor is set to the last matching kind-27
                    // actor in the list, because the loop does not break. The marker is removed
                    // before this trigger is removed.
                    if (Game.isKeyPressed(PlayerSprite.KEY_FIRE)) {
                        if (this.carried != null)
                            this.carried.refresh();
                        Game.player.heldActor = null;
                        for (int i = 0; i < Game.actorCount; i++) {
                            Actor actor;
                            if ((actor = Game.actors[i]).kind == 27
                                    && actor.hasFlag(1024)
                                    && actor.canBeHeld()
                                    && Game.contains(actor.posX, actor.posY,
                                    this.bounds))
                                Game.player.heldActor = actor;
                        }
                        Game.player.setState(66);
                        this.removeShadow();
                        this.markRemoved();
                    }
                } else
                    this.clearShadowFlags();
            }
                break;
            case 26: {
                int tile;
                if ((tile = this.params[6]) != this.getTileValue()) {
                    // Bounds are converted to pixels (>> 8) and then to 20-pixel tiles. For
                    // example, bounds[0] = 10240 gives 40 px, which is tile 2. The loops are
                    // inclusive, so the edge tiles are written too.
                    int left = (this.bounds[0] >> 8) / 20;
                    int top = (this.bounds[1] >> 8) / 20;
                    int right = (this.bounds[2] >> 8) / 20;
                    int bottom = (this.bounds[3] >> 8) / 20;
                    for (int x = left; x <= right; x++) {
                        for (int y = top; y <= bottom; y++)
                            Game.setTile(x, y, tile);
                    }
                }
            }
                break;
            case 27: {
                tickCountdown();
                if (Actor.countdown <= 0) {
                    Game.timeUp();
                    this.markRemoved();
                }
            }
                break;
            case 28: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    Game.warp(this.params[6], this.params[7], this.params[9]);
                    this.markRemoved();
                }
            }
                break;
            case 29: {
                // The carrier's attachedActor is cleared every frame and set again only while the player
                // is inside. It therefore only ever points here during contact.
                if (Game.player.mountedEntity != null)
                    Game.player.mountedEntity.attachedActor = null;
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    if (Game.player.hasCarrier()) {
                        Game.player.mountedEntity.attachedActor = this;
                        if (this.pathNode == null)
                            this.pathNode = findPathNode(this.params[15]);
                        if (this.placeShadow(99, this.pathNode.x, this.pathNode.y))
                            this.syncShadowFlags();
                        // The key bit comes from params[10].
                        if (Game.isKeyPressed(1 << this.params[10])) {
                            Actor actor = Game.findActor(this.params[16]);
                            actor.refresh();
                            this.removeShadow();
                            this.markRemoved();
                        }
                    } else
                        this.clearShadowFlags();
                } else
                    this.clearShadowFlags();
            }
                break;
            case 30: {
                if (Game.getScreenState() == 6 || Game.getScreenState() == 7) {
                    // In state 6, the fade is finished at full level, and the trigger ends once
                    // the level is back at 0.
                    if (Game.getScreenState() == 6) {
                        if (Game.fadeLevel == 255)
                            Game.finishFade();
                        if (Game.fadeLevel == 0) {
                            Game.player.setState(19);
                            this.markRemoved();
                        }
                    }
                } else {
                    Game.player.resetMotion();
                    Game.lockControls();
                    // Phase one locks the controls and fades out. Once fadeLevel reaches 255, the
                    // screen state becomes 6 and the camera is centred on this actor.
                    if (Game.fadeMode == 0)
                        Game.startFade();
                    else if (Game.fadeMode == 1 && Game.fadeLevel == 255) {
                        if (Game.popup != null) {
                            Game.popup = null;
                            Game.closePopup(Game.popupData);
                        }
                        Game.setScreenState(6);
                        // The camera is placed 120 px left of and 160 px above this actor. Adding
                        // the same offsets back to the aim puts the aim on the actor's pixel
                        // position.
                        Game.setCamera((this.posX >> 8) - 120, (this.posY
                                >> 8) - 160);
                        Game.player.aimX = Game.cameraX + 120;
                        Game.player.aimY = Game.cameraY + 160;
                        Game.playSound(25);
                    }
                }
            }
                break;
            case 31: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    if (this.params[3] == 1) {
                        if (!Game.player.isInSpecialMode()
                                && Game.player.state != 78)
                            Game.player.setState(6);
                    } else if (Game.player.isInSpecialMode()
                            && Game.player.state != 78)
                        Game.player.setState(2);
                }
            }
                break;
            case 32: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    if (this.params[3] == 1) {
                        if (!Game.player.hasFlag(512)) {
                            Game.player.setFlags(512);
                            Game.player.setDepth(70);
                        }
                    } else if (Game.player.hasFlag(512)) {
                        Game.player.clearFlags(512);
                        Game.player.setDepth(20);
                    }
                }
            }
                break;
            case 33: {
                for (int i = 0; i < Game.unitCount; i++) {
                    Actor actor;
                    if ((actor = Game.units[i]) != null) {
                        if (actor.kind == 0
                                && !actor.isAirborne()
                                && Game.contains(actor.posX, actor.posY,
                                this.bounds)) {
                            ((PlayerSprite) actor).launch(
                                    -(this.params[6] << 8)
                                            / 20);
                            Game.playSound(30);
                        } else if (actor.kind == 27
                                && !isInert(actor)
                                && actor.isFreeToMove()
                                && !actor.isAirborne()
                                && Game.contains(actor.posX, actor.posY,
                                this.bounds)) {
                            // altitude is set to -1 before state 54 is entered.
                            actor.timer = -1;
                            actor.params[36] = -(this.params[6]
                                    << 8) / 20;
                            actor.setSoldierState(54);
                            Game.playSound(30);
                        }
                    }
                }
            }
                break;
            case 34: {
                if (this.partner == null)
                    this.partner = Game.findActor(this.params[16]);
                if (this.carried == null)
                    this.carried = Game.findActor(this.params[15]);
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    // params[3] == 1 refreshes the partner and deactivates the carried actor, and
                    // any other value does the reverse. Both links are resolved lazily once.
                    if (this.params[3] == 1) {
                        this.partner.refresh();
                        if (this.carried != null)
                            this.carried.deactivate();
                    } else {
                        this.partner.deactivate();
                        if (this.carried != null)
                            this.carried.refresh();
                    }
                }
            }
                break;
            case 35: {
                if (this.location == null)
                    this.location = findPathNode(this.params[15]);
                // The sound plays only when mode moves away from 13.
                if (this.location.mode == 13 && this.params[9] != 13)
                    Game.playSound(30);
                this.location.mode = this.params[9];
                this.markRemoved();
            }
                break;
            case 36: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    if (this.partner == null)
                        this.partner = Game.findActor(this.params[16]);
                    if (this.attachedActor == null)
                        this.attachedActor = Game.findActor(this.params[15]);
                    if (this.partner != null)
                        this.partner.setDepth(this.params[14]);
                    if (this.attachedActor != null)
                        this.attachedActor.setDepth(this.params[14]);
                }
            }
                break;
            case 37: {
                int bottom = this.bounds[3];
                int top = this.bounds[1];
                // 81920 is 320 << 8, which is 320 pixels below the top edge in fixed point.
                int belowTop = this.bounds[1] + 81920;
                if (Game.intersects(this.bounds, Game.player.bounds)
                        && Game.viewTop + 320 <= bottom >> 8) {
                    // The player is moved from this trigger's bottom edge to 320 px below its top
                    // edge, keeping its offset. The view top snaps to bounds[1].
                    int offset = Game.player.posY - bottom;
                    Game.player.posY = belowTop + offset;
                    if (Game.player.attachedActor != null)
                        Game.player.attachedActor.posY = Game.player.posY;
                    Game.cameraY = Game.viewTop = top >> 8;
                    Game.refreshView();
                    this.markRemoved();
                }
            }
        }
    }

    // The tile code under the top-left corner of bounds.
    private int getTileValue() {
        return Game.tileAt((this.bounds[0] >> 8) / 20, (this.bounds[1] >> 8) / 20);
    }

    /**
     * This does nothing unless the zone changed or the call is forced. Redraw changes only on an
     * actual enter or leave, while Game.inZone (the world drawn) and flag 1024 follow the zone.
     */
    public static void applyZoneChange(boolean force) {
        if (Game.zoneChanged || force) {
            if (Game.currentZone == null) {
                if (Game.inZone) {
                    Game.player.clearFlags(1024);
                    Game.ally.clearFlags(1024);
                    if (Game.player.mountedEntity != null)
                        Game.player.mountedEntity.clearFlags(1024);
                }
                if (Game.inZone) {
                    Game.redrawNeeded = true;
                }
                Game.inZone = false;
            } else {
                // The zone's bounds are copied into regionBounds so the player side sees the
                // current region.
                PlayerSprite.regionBounds[0] = Game.currentZone.bounds[0];
                PlayerSprite.regionBounds[1] = Game.currentZone.bounds[1];
                PlayerSprite.regionBounds[2] = Game.currentZone.bounds[2];
                PlayerSprite.regionBounds[3] = Game.currentZone.bounds[3];
                Game.player.setFlags(1024);
                Game.ally.setFlags(1024);
                if (!Game.inZone)
                    Game.redrawNeeded = true;
                Game.inZone = true;
                if (Game.player.mountedEntity != null)
                    Game.player.mountedEntity.setFlags(1024);
            }
        }
    }

    private void runSecondaryAction() {
        switch (this.currentAnimation()) {
            case 58: {
                if (--this.params[5] <= 0)
                    this.markRemoved();
            }
                break;
            case 59: {
                if (compareDominance(this, Game.player)
                        && Game.player.state != 63
                        && Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    // params[5] holds the path node id until travel begins. After that it is
                    // overwritten with the delay that animation 58 counts down, so it must be read
                    // first.
                    if (this.params[5] >= 0)
                        Game.targetNode = findPathNode(this.params[5]);
                    else
                        Game.targetNode = null;
                    Game.beginTravel();
                    this.startAnimation(58, -1);
                    this.params[5] = GameConfig.travelDelay;
                    // Depth and flags change only if travel actually started.
                    if (Game.isTravelling()) {
                        this.setDepth(100);
                        this.setFlags(12);
                    }
                    Game.playSound(9);
                }
            }
        }
    }

    // Creates the marker actor on first use, afterwards only moves it.
    final boolean placeShadow(int anim, int x, int y) {
        if (anim < 0)
            return false;
        if (this.target == null) {
            short[] record = new short[15];
            record[0] = (short) 9;
            record[1] = (short) -1;
            record[2] = (short) x;
            record[3] = (short) y;
            record[4] = (short) anim;
            // The marker is spawned as type 9 from a 15-entry short record that holds position and
            // animation. Its params[7] is then set to 3.
            record[0x7] = (short) 50;
            record[0x8] = (short) 50;
            record[0x9] = (short) 0;
            record[0xa] = (short) 0;
            record[0xb] = (short) 0;
            record[0x5] = (short) 0;
            record[0x6] = (short) 100;
            record[0xd] = (short) 0;
            record[0xe] = (short) 0;
            Actor marker;
            boolean created;
            if ((marker = createSprite(9, record))
                    != null) {
                this.target = marker;
                this.target.params[7] = 3;
                // The marker takes on flag 1024 from its owner when it is created.
                if (this.hasFlag(1024))
                    this.target.setFlags(1024);
                created = true;
            } else
                created = false;
            if (created)
                return true;
            return false;
        }
        if (this.target != null) {
            this.target.startAnimation(anim, -1);
            this.target.posX = x;
            this.target.posY = y;
            return true;
        }
        return false;
    }

    private void removeShadow() {
        if (this.target != null) {
            this.target.markRemoved();
            this.target = null;
        }
    }

    /**
     * This shows the marker by clearing 0x10 and setting 0x8 and 0x4, and it mirrors flag 1024
     * from the owner. clearShadowFlags reverses the first three.
     */
    final void syncShadowFlags() {
        if (this.target != null) {
            this.target.flags &= ~0x10;
            this.target.flags |= 0x8;
            this.target.flags |= 0x4;
            if (this.hasFlag(1024))
                this.target.setFlags(1024);
            else
                this.target.clearFlags(1024);
        }
    }

    final void clearShadowFlags() {
        if (this.target != null) {
            this.target.flags |= 0x10;
            this.target.flags &= ~0x8;
            this.target.flags &= ~0x4;
        }
    }

    /**
     * The marker is placed at the next-frame x (posX + velX) on the top edge.
     */
    private void placeShadowAhead(int anim) {
        if (this.placeShadow(anim, this.posX + this.velX, this.bounds[1]))
            this.syncShadowFlags();
    }

    private void updatePickup() {
        switch (this.state) {
            case 0: {
                updateBounds(0);
                // A pickup triggers on area overlap. For params[0] == 0 it also triggers on
                // hitBox overlap while the player is in state 9 or 10.
                if (Actor.compareDominance(this, Game.player)
                        && (Game.intersects(this.hitBox, Game.player.area)
                        || this.params[0] == 0
                        && (Game.player.state == 10
                        || Game.player.state == 9)
                        && Game.intersects(this.hitBox,
                        Game.player.hitBox))) {
                    Game.playSound(20);
                    switch (this.params[0]) {
                        case 0: {
                            Game.stats[4]++;
                            Actor actor = Game.spawnLabel(283, " "
                                    + Game.stats[4] + " / "
                                    + Game.totalItems);
                            actor.refresh();
                            actor.setFlags(2048);
                        }
                            break;
                        case 2:
                            Game.player.params[2] = Game.player.params[1];
                            break;
                        // Health is capped at 200.
                        case 4:
                            Game.player.params[1] += 50;
                            if (Game.player.params[1] > 200)
                                Game.player.params[1] = 200;
                            break;
                        case 5:
                            Game.player.params[8] += 50;
                            // This is capped at params[7], which type 6 raises to 200.
                            if (Game.player.params[8] > Game.player.params[7])
                                Game.player.params[8] = Game.player.params[7];
                            break;
                        case 6:
                            Game.player.params[7] = 200;
                            break;
                        case 16:
                            // Both values become half of params[1]. For example, 150 gives 75.
                            Game.player.params[3] = Game.player.params[1] / 2;
                            Game.player.params[4] = Game.player.params[3];
                            break;
                        case 15:
                            Game.player.params[15] = 2;
                            break;
                        case 14:
                            Game.player.params[14] = 3;
                    }
                    // After pickup the actor plays animation 9 while following the player one
                    // fixed-point unit below, and is removed when the animation ends.
                    this.startAnimation(9, 1);
                    this.state = 1;
                    this.posX = Game.player.posX;
                    this.posY = Game.player.posY + 1;
                    this.setDepth(Game.player.depth);
                }
            }
                break;
            case 1:
                if (this.sprite.isFinished())
                    this.markRemoved();
                else {
                    this.posX = Game.player.posX;
                    this.posY = Game.player.posY + 1;
                }
        }
    }

    // Game object driven by a numeric state: per-state update, hit checks, target search and
    // weapon facing.
  public final void checkHits() {
    if (state != 1) {
      return;
    }
    // A blocked path ends the object before any hit is tested.
    if (scanLine(params[8], params[9], params[10], params[11], 1)) {
      state = 2;
      params[17] = 0;
      return;
    }
    for (int i = 0; i < Game.actorCount; i++) {
      Actor other;
      if ((other = Game.actors[i]).kind == 3) {
        // Type 3 targets are only hit at elevation 7680 or lower. hitMask must share a bit with
        // the target's category in params[7], so params[0] other than 0, 5 and 6 never hits.
        if (timer <= 7680) {
          int mask = hitMask();
          if ((other.params[7] & mask) != 0 && other.state == 0 && Game.overlapsBox(this, other.hitBox)) {
            other.damageBarrier(costOf(params[0]));
            state = 2;
            params[17] = 0;
            params[13] = 14;
            return;
          }
        }
      } else if (other.kind == 22) {
        other.updateBounds(0);
        if (other.params[1] > 0 && Game.overlapsBox(this, other.hitBox) && (hitMask() & 2) != 0) {
          // The target loses 20 only while params[1] is at least a quarter of params[2]. Below
          // that the hit is still absorbed but no longer reduces it.
          if (other.params[1] >= other.params[2] / 4) {
            other.params[1] -= 20;
          }
          state = 2;
          params[17] = 2;
          params[13] = 14;
          return;
        }
      } else if (other.kind == 108 && !Game.player.hasFlag(1024)
          && (partner == Game.player && Game.player.lockedTarget == null
              || Game.player.lockedTarget != null && !Game.player.lockedTarget.hasFlag(512))
          && Game.overlapsBox(this, other.area) && params[0] != 1) {
        state = 2;
        params[17] = 0;
        params[13] = 14;
        return;
      }
    }
  }

  // Hit categories this object can trigger: 2 for params[0] 5 and 6, 1 for params[0] 0, else none.
  private int hitMask() {
    if (params[0] != 5 && params[0] != 6) {
      if (params[0] == 0) {
        return 1;
      }
      return 0;
    }
    return 2;
  }

  public final void initOverlay(int value) {
    setDepth(95);
    params[0] = 0;
    params[1] = 1;
    params[2] = value;
    params[3] = 240;
    params[4] = 320;
  }

  private boolean updateState() {
    int offset;
    switch (params[1]) {
    case 0:
      Game.bezierPoint(params[4], params[5], params[6], params[7], params[8], params[9],
          params[2] * Game.bezierScale / 16);
      screenX = Game.bezierX;
      screenY = Game.bezierY;
      positionFromScreen();
      params[2]++;
      // The move runs until params[2] passes 16, then issues order 1 at the current position and
      // ends.
      if (params[2] > 16) {
        issueOrder(posX, posY, -1, false, true, false, 1);
        markRemoved();
      }
      return false;
    case 1:
      velX = 0;
      velY = 0;
      updateBounds(0);
      if (!Game.isEmptyBox(hitBox)) {
        if (Game.intersects(hitBox, Game.player.hitBox)) {
          applyHit(Game.player, 60, 2, 0, 0, 2);
          PlayerSprite.flicker(5);
        }
        hitOverlapping(60, 2, false);
      }
      return true;
    case 2:
    case 8:
    case 43:
      return true;
    case 10:
      startAnimation(10, -1);
      // Game.player.attachedActor must be non-null in this state.
      posX = Game.player.attachedActor.posX;
      posY = Game.player.attachedActor.posY;
      return true;
    case 11:
    case 15:
    case 16:
      startAnimation(params[1], -1);
      hitOverlapping(20, 1, true);
      if (!Game.intersects(bounds, Game.viewRect)) {
        markRemoved();
      }
      return false;
    case 18:
      hitOverlapping(60, 4, true);
      return true;
    case 19:
      hitOverlapping(50, 4, true);
      return true;
    case 24:
    case 25:
    case 40:
    case 44:
      // After three frames of movement each state moves to its own follow-up: 24→26, 25→27, 40→41,
      // 44→45.
      if (params[2] > 2) {
        if (params[1] == 25) {
          params[1] = 27;
          startAnimation(27, 1);
          overlay.setAnimation(23, -1);
        } else if (params[1] == 24) {
          params[1] = 26;
          startAnimation(26, 1);
          overlay.setAnimation(23, -1);
          setDepth(depth - 1);
        } else if (params[1] == 40) {
          params[1] = 41;
          startAnimation(41, 1);
        } else if (params[1] == 44) {
          params[1] = 45;
          startAnimation(45, 1);
        }
        return false;
      }
      Game.bezierPoint(Game.toScreenX(params[4]), Game.toScreenY(params[5]), Game.toScreenX(params[6]),
          Game.toScreenY(params[7]), Game.toScreenX(params[8]), Game.toScreenY(params[9]),
          params[2] * Game.bezierScale / 2);
      screenX = Game.bezierX;
      screenY = Game.bezierY;
      positionFromScreen();
      params[2]++;
      return false;
    case 26:
    case 27:
      if (sprite.isFinished()) {
        issueOrder(posX, posY, -1, false, true, false, 23);
        markRemoved();
        clearShadowFlags();
        return false;
      }
      return false;
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 38:
      // Shift the trail entries one slot back, ageing each up to 30.
      offset = 4;
      // Trail entries are triples (age, x, y) at params[10 + 3k] for k = 0..4. Copying runs from k
      // = 4 down to 1 so each source is read before it is overwritten. For example, offset 4
      // copies params[19..21] into params[22..24]. Slot 0 is refilled below.
      while (offset != 0) {
        params[offset * 3 + 10] = params[offset * 3 + 10 - 3];
        params[offset * 3 + 10]++;
        if (params[offset * 3 + 10] >= 30) {
          params[offset * 3 + 10] = 30;
        }
        params[offset * 3 + 10 + 1] = params[offset * 3 + 10 - 3 + 1];
        params[offset * 3 + 10 + 2] = params[offset * 3 + 10 - 3 + 2];
        offset--;
      }
      if (params[2] > 20 || Game.intersects(Game.player.hitBox, bounds)) {
        issueOrder(posX, posY, -1, false, false, false, 22);
        markRemoved();
        return false;
      }
      if (params[2] < 0) {
        integrate();
        params[2]++;
        // params[2] rises by two per frame. The velX/velY reset only fires when the
        // count was odd on entry. From -3 it goes -1, then 0 (reset) and 1. From -4 it ends on 0
        // and skips the reset.
        if (params[2] == 0) {
          velX = 0;
          velY = 0;
        }
        params[2]++;
      } else {
        Game.bezierPoint(Game.toScreenX(params[4]), Game.toScreenY(params[5]), Game.toScreenX(params[6]),
            Game.toScreenY(params[7]), Game.toScreenX(params[8]), Game.toScreenY(params[9]),
            params[2] * Game.bezierScale / 20);
        screenX = Game.bezierX;
        screenY = Game.bezierY;
        positionFromScreen();
        params[10] = 28;
        params[11] = posX;
        params[12] = posY;
        velX++;
        if (velX > 3) {
          velY++;
          if (velY >= 4) {
            velY = 4;
          }
        }
        if (velY <= 0) {
          velY = 1;
        }
        // Progress speeds up once three steps have passed. It starts at no less than 1, then grows
        // by one per frame up to 4. From velY 0, params[2] grows by 1, 1, 1, 2, 3, 4, 4, and
        // the move ends once it passes 20 (checked above).
        params[2] += velY;
        // For the first half the sprite faces along the first leg (params[4..7]). After that it
        // faces from the current position toward the end point (params[8], params[9]).
        if (params[2] <= 10) {
          sprite.setAnimation(31
              + computeFacing(Game.angleTo(params[6] - params[4], params[7] - params[5])), -1);
        } else {
          sprite.setAnimation(31
              + computeFacing(Game.angleTo(params[8] - posX, params[9] - posY)), -1);
        }
      }
      return false;
    case 41:
      if (sprite.isFinished()) {
        issueOrderAt(2, posX, posY, 0, true, true, true, false);
      }
      return false;
    case 45:
      if (sprite.isFinished()) {
        issueOrder(posX, posY, -1, false, true, false, 46);
        markRemoved();
      }
      return false;
    case 47:
      if (partner != null && partner.kind == 22) {
        positionFromScreen();
      }
      return true;
    case 48:
      if (partner != null) {
        if (partner.kind == 7 && partner.partner != null && (partner.partner.flags & 0x8000) == 0) {
          positionFromScreen();
        }
        integrate();
        updateScreenPosition();
        // The object falls until it reaches the owner's y, then lands there. It issues order 57 if
        // the owner has its own owner, else 49.
        if (posY < partner.posY) {
          return false;
        }
        posY = partner.posY;
        if (partner != null && partner.partner != null) {
          issueOrder(partner.posX, partner.posY, -1, false, false, false, 57);
        } else {
          issueOrder(partner.posX, partner.posY, -1, false, false, false, 49);
        }
        // -2 tells the owner that this object has landed.
        partner.params[2] = -2;
      }
      markRemoved();
      return false;
    case 49:
    case 57:
      updateBounds(0);
      // Hits are only tested while the attack box has nonzero width.
      if (hitBox[0] != hitBox[2]) {
        for (int i = 0; i < Game.actorCount; i++) {
          Game.actors[i].updateBounds(1);
          if (Game.intersects(hitBox, Game.actors[i].area)) {
            applyHit(Game.actors[i], 60, 2, 0, 0, 2);
          }
        }
      }
      return true;
    case 52:
    case 54:
      break;
    case 53:
      screenX = params[4];
      positionFromScreen();
      integrate();
      if (params[2] >= 0) {
        // This is a post-increment, so the switch to 55 happens when the old value reaches 8,
        // which is on the ninth frame counting from 0.
        if (params[2]++ >= 8) {
          params[1] = 55;
          startAnimation(55, 1);
        }
      } else {
        params[4] -= 8;
      }
      if (Game.intersects(bounds, Game.player.area)) {
        issueOrder(posX, posY, -1, false, true, false, 1);
      } else if (posX >= Game.viewRect[0] && posY <= Game.viewRect[3]) {
        // The object stays alive while it is right of the left screen edge and above the bottom
        // edge. Touching the player or leaving that area falls through to removal.
        break;
      }
      markRemoved();
      break;
    case 55:
      screenX = params[4];
      params[4] -= 4;
      positionFromScreen();
      if (sprite.isFinished()) {
        params[2] = -1;
        params[1] = 53;
        startAnimation(53, 1);
        setDepth(Game.player.depth);
        velY >>= 1;
      }
      return false;
    case 61: {
      int step = sprite.getFrameCount() << 1;
      // The fade advances by 255 / (2 * getFrameCount()) per frame, capped at 255. With 10 frames it
      // advances by 12, so the cap is hit after about 22 frames. The frame count must be nonzero.
      if ((Game.flashLevel += 255 / step) >= 255) {
        Game.flashLevel = 255;
      }
      if (sprite.isFinished()) {
        markRemoved();
      }
      return true;
    }
    case 62:
      hitOverlapping(600, 2, false);
      return true;
    case 65:
      if (--params[2] <= 0) {
        markRemoved();
        issueOrder(posX, posY, -1, false, false, false, 66);
      }
      return true;
    case 67:
      if (params[2] <= 2) {
        Game.bezierPoint(Game.toScreenX(params[4]), Game.toScreenY(params[5]), Game.toScreenX(params[6]),
            Game.toScreenY(params[7]), Game.toScreenX(params[8]), Game.toScreenY(params[9]),
            params[2] * Game.bezierScale / 2);
        screenX = Game.bezierX;
        screenY = Game.bezierY;
        positionFromScreen();
        params[2]++;
      } else {
        params[1] = 68;
        startAnimation(68, 1);
        setDepth(depth - 1);
      }
      return false;
    case 68:
    case 71:
      if (sprite.isFinished()) {
        pendingSpawnType = 0;
        issueOrderAt(46, posX, posY, -1, false, false, false, true);
      }
      return true;
    case 70:
      if (params[2] <= 16) {
        posX = params[4];
        posY = params[5];
        params[2]++;
      } else {
        params[1] = 71;
        startAnimation(71, 1);
      }
      return false;
    case 79:
      if (sprite.isFinished()) {
        markRemoved();
      }
      return true;
    default:
      hitOverlapping(60, 2, true);
      return true;
    }
    // Cases that break instead of returning (52, 54, 53) report false.
    return false;
  }

  private boolean hasFocusCandidate() {
    if (params[9] != -1) {
      return true;
    }
    return false;
  }

  private void findTargets() {
    foe = null;
    if (shadow == null) {
      int index = Game.rendererIndex[22];
      shadow = new Animator(Game.sheets[index], 0, 0);
      // Frame region 20 is the resting region that updateFacing cycles from.
      shadow.setAnimation(20, -1);
    }
    // Search radii are 160 for focus and 320 for a foe. The strict < keeps the nearest
    // candidate, and -1 in params[9] or params[10] means none was found.
    int focusDistance = 160;
    int foeDistance = 320;
    params[9] = -1;
    params[10] = -1;
    for (int i = 0; i < Game.actorCount; i++) {
      Actor other;
      if ((other = Game.actors[i]) != null) {
        int distance = Game.distance(other.posX, other.posY, posX, posY);
        if (isMobile()
            && (other.kind == 27 && other.isTargetable() || other.kind == 12 && !isInert(other))) {
          if (distance < focusDistance) {
            focusDistance = distance;
            params[9] = i;
            if (isPlayerDriven()) {
              // The lock is rewritten for each nearer candidate, so it ends on the nearest one.
              Game.player.lockedTarget = other;
            }
          }
        } else if (isFiring()
            && (other.kind == 27 && other.isTargetable() || other.kind == 12 && !isInert(other))
            && distance < foeDistance) {
          foeDistance = distance;
          params[10] = i;
          foe = other;
        }
      }
    }
  }

  private boolean inFrameRange(int min) {
    int frameIdx;
    // Each weapon region spans 8 frames starting at min, one per zone.
    if ((frameIdx = shadow.getAnimation()) >= min && frameIdx < min + 8) {
      return true;
    }
    return false;
  }

  public final boolean isPlayerDriven() {
    if (Game.player.carried == this) {
      return true;
    }
    return false;
  }

  // Snaps the angle to the nearest quarter and returns the matching sprite index (or -1).
  private int pickDirectionSprite(int baseIndex, int angle) {
    int spriteIndex = -1;
    // 270 is tested first, so an angle exactly 45 from two quarters takes the earlier match.
    // Sprites run 270, 0, 90, 180 as base+0..3. No match returns -1 and leaves params[7]
    // unchanged.
    if (Game.abs(angle - AngleConstants.angle270) <= AngleConstants.angle45) {
      spriteIndex = baseIndex;
      params[7] = AngleConstants.angle270;
    } else if (Game.abs(angle - AngleConstants.angle0) <= AngleConstants.angle45 || Game.abs(angle
        - AngleConstants.angle360) <= AngleConstants.angle45) {
      spriteIndex = baseIndex + 1;
      params[7] = AngleConstants.angle0;
    } else if (Game.abs(angle - AngleConstants.angle90) <= AngleConstants.angle45) {
      spriteIndex = baseIndex + 2;
      params[7] = AngleConstants.angle90;
    } else if (Game.abs(angle - AngleConstants.angle180) <= AngleConstants.angle45) {
      spriteIndex = baseIndex + 3;
      params[7] = AngleConstants.angle180;
    }
    return spriteIndex;
  }

  public final boolean isMobile() {
    if (state != 1 && state != 2) {
      return false;
    }
    return true;
  }

  public final boolean isFiring() {
    if (state != 5 && state != 6 && state != 7) {
      return false;
    }
    return true;
  }

  private void updateFacing() {
    Actor focus = null;
    // A focused object that is also firing ignores its focus target and turns toward params[6].
    if (params[9] != -1) {
      if (!isPlayerDriven() || !isFiring()) {
        focus = Game.actors[params[9]];
      }
    }
    int targetAngle = params[6];
    if (focus != null) {
      targetAngle = directionTo(focus, 0, 0);
    }
    if (targetAngle != params[7]) {
      int direction = 0;
      int frameTime = Game.frameDelta;
      int diff =
          (targetAngle - params[7] + AngleConstants.angle360)
              % AngleConstants.angle360;
      if (diff > AngleConstants.angle180) {
        direction = -1;
      } else {
        direction = 1;
      }
      params[7] += direction * Settings.turnRate * frameTime / 1000;
      // The step can push the facing below 0 or past angle360, so it is wrapped back into range.
      params[7] =
          (params[7] + AngleConstants.angle360)
              % AngleConstants.angle360;
    }
    int sprIdx = zoneOf(params[7]);
    // Weapon cycle: region 20 raises to 36 when a target exists, otherwise it plays back. Region
    // 36 refires while a target remains, otherwise it goes to 44. Region 44 returns to 36 or 20.
    if (inFrameRange(20)) {
      if (hasFocusCandidate()) {
        startOffsetAnimation(shadow, 36, 1, sprIdx);
        return;
      }
      startOffsetAnimation(shadow, 20, -1, sprIdx);
      return;
    }
    if (inFrameRange(36)) {
      if (shadow.isFinished()) {
        if (hasFocusCandidate()) {
          startOffsetAnimation(shadow, 36, 1, sprIdx);
          return;
        }
        startOffsetAnimation(shadow, 44, 1, sprIdx);
        return;
      }
      updateBounds(2);
      // A shot spawns only on frames whose muzzle box is non-empty.
      if (!Game.isEmptyBox(muzzleBox)) {
        Game.spawnProjectile(4, params[7],
            muzzleBox[0], muzzleBox[1], getDrawDepth(), posX, posY, true, 0,
            flags | 0x200);
        return;
      }
    } else if (inFrameRange(44) && shadow.isFinished()) {
      if (hasFocusCandidate()) {
        startOffsetAnimation(shadow, 36, 1, sprIdx);
        return;
      }
      startOffsetAnimation(shadow, 20, -1, sprIdx);
    }
  }

  public final void applyOrder(int order) {
    switch (order) {
    case 1:
      updateBounds(0);
      startOffsetAnimation(shadow, 20, 1, 0);
      break;
    case 2:
      flags = 0;
      updateBounds(0);
      updateBounds(1);
      startAnimation(15, -1);
      break;
    case 3:
      updateBounds(1);
      startAnimation(106, 1);
      startOffsetAnimation(shadow, 20, 1, 0);
      break;
    case 4:
      updateBounds(1);
      startAnimation(15, 1);
      startOffsetAnimation(shadow, 92, 1, 0);
      overlay = null;
      break;
    case 5:
      if (isPlayerDriven()) {
        Game.player.setTargetX(0);
      } else if (!isFiring()) {
        // The aim point lies 120 units along the current facing.
        Game.player.lastTargetX =
            posX + 120 * Game.cosOf(params[7]);
        Game.player.lastTargetY =
            posY + 120 * Game.sinOf(params[7]);
        Game.player.aiTimer = 0;
      }
      updateBounds(1);
      startOffsetAnimation(shadow, 102, 1, 0);
      break;
    case 6: {
      updateBounds(1);
      int spriteIndex = pickDirectionSprite(94, params[7]);
      shadow.setAnimation(spriteIndex, 1);
      break;
    }
    case 7: {
      updateBounds(1);
      int spriteIndex = pickDirectionSprite(98, params[7]);
      shadow.setAnimation(spriteIndex, 1);
      break;
    }
    case 8:
      startAnimation(107, 1);
      break;
    case 9:
      startAnimation(15, -1);
      if (isMobile()) {
        int sprIdx = zoneOf(params[7]);
        startOffsetAnimation(shadow, 20, 1, sprIdx);
        break;
      }
      int spriteIndex = pickDirectionSprite(102, params[7]);
      shadow.setAnimation(spriteIndex, 1);
      break;
    default:
      break;
    }
    // The state is assigned only after the switch, so isPlayerDriven, isFiring and isMobile inside the
    // cases still test the previous state.
    this.state = order;
  }

    // Generic state machine states.
    static final int STATE_IDLE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_LIGHTNING_ATTACK = 2;
    static final int STATE_METEOR_ATTACK = 3;

    private void updateVehicle() {
        // Any value of params[1] at or below zero forces state 9. States 9 and 10 are excluded so
        // the order applies only once.
        if (params[1] <= 0 && state != 9 && state != 10) {
            applyOrder(9);
        }

        if (isPlayerDriven() && isMobile()) {
            Game.player.focusTarget = null;
        }

        switch (state) {
            case 0:
                // The shadow animator is created only once, on the first pass through state 0.
                if (shadow == null) {
                    int animId = Game.rendererIndex[22];
                    shadow = new Animator(Game.sheets[animId], 0, 0);
                    shadow.setAnimation(20, -1);
                }
                startAnimation(15, -1);
                if (params[3] != -1) {  // had a waypoint
                    pathNode = findPathNode(params[3]);
                    pathNode.reset();
                    startAnimation(15, -1);
                }

                // With no waypoint, an unfocused actor goes to state 2 and returns before the
                // flags are set.
                if (pathNode == null && !isPlayerDriven()) {
                    applyOrder(2);
                    return;
                }

                setFlags(12);
                applyOrder(1);
                break;

            case 1:
                // The start position is saved so dx/dy measure the real displacement after
                // collision, not the requested velocity.
                int oldX = posX;
                int oldY = posY;
                int moveMode = -1;
                int dx;
                int dy;

                // Followers too far from the player stop moving
                boolean isAutoMove = true;
                if (!(isPlayerDriven()) && Game.distance(Game.player, this) >= 160) {
                    isAutoMove = false;
                }

                if (isAutoMove) {
                    if (isPlayerDriven()) {
                        // Only the first held direction in this order applies, so diagonal input
                        // moves along one axis per step.
                        clearMotion();
                        if (Game.isKeyDown(PlayerSprite.KEY_UP)) {
                            velY = -512;
                        } else if (Game.isKeyDown(PlayerSprite.KEY_DOWN)) {
                            velY = 512;
                        } else if (Game.isKeyDown(PlayerSprite.KEY_LEFT)) {
                            velX = -512;
                        } else if (Game.isKeyDown(PlayerSprite.KEY_RIGHT)) {
                            velX = 512;
                        }

                        moveWithCollision();
                    } else {
                        moveMode = moveAlongPath(512, Game.frameDelta);
                    }
                    dx = posX - oldX;
                    dy = posY - oldY;
                } else {
                    dx = 0;
                    dy = 0;
                }

                // Undo the step if it would run into the player
                if (!isPlayerDriven() && compareDominance(this, Game.player)) {
                    updateBounds(1);

                    int[] playerArea = Game.player.area;
                    if (Game.contains(playerArea[0], playerArea[1], this.area) || Game.contains(playerArea[0], playerArea[3], this.area) || Game.contains(playerArea[2], playerArea[1], this.area) || Game.contains(playerArea[2], playerArea[3], this.area)) {
                        posX -= dx;
                        posY -= dy;
                        dx = 0;
                        dy = 0;
                    }
                    Game.refreshArea(area);
                }

                params[6] = Game.angleTo(dx, dy);

                if (dx == 0 && dy == 0) {
                    startAnimation(15, -1);
                }
                if (Game.abs(dx) >= Game.abs(dy)) {
                    if (dx > 0) {
                        startAnimation(18, -1);
                    } else {
                        startAnimation(18, -1);
                    }
                } else {
                    startAnimation(16, -1);
                }

                if (isPlayerDriven()) {
                    if (Game.isKeyPressed(524288)) {
                        Game.clearKeys();
                        applyOrder(3);
                    }
                } else {
                    if (moveMode == 1) {
                        applyOrder(2);
                    }

                    // moveMode 2 means the destination was reached. The node type then decides the
                    // follow-up action.
                    if (pathNode != null) {
                        if (moveMode == 2) {
                            transferTo(pathNode.targetIndex, false);

                            if (pathNode.type == 4) {
                                placeShadowAhead(0x5D);
                                if (Game.isKeyPressed(524288) && !isFiring()) {
                                    Game.clearKeys();
                                    applyOrder(3);
                                    clearShadowFlags();
                                }
                            } else if (pathNode.type == 6) {
                                if (!isFiring()) {
                                    Game.player.clearMotion();
                                    Game.player.setState(20);
                                    Game.player.carried = this;
                                    Game.clearKeys();
                                    applyOrder(3);
                                }
                            } else if (pathNode.type == 5 && !isMobile()) {
                                applyOrder(4);
                            }
                        }
                    }
                }

                findTargets();
                updateFacing();
                break;

            case 2:
                findTargets();
                updateFacing();
                Game.refreshArea(area);
                break;

            case 3:
                updateBounds(1);
                Game.refreshArea(area);
                if (currentAnimation() == 106) {
                    if (sprite.isFinished()) {
                        startAnimation(108, -1);
                        startOffsetAnimation(shadow, 88, 1, 0);
                    }
                } else if (currentAnimation() == 108) {
                    if (shadow.isFinished()) {
                        applyOrder(5);
                    }
                }
                break;

            case 4:
                updateBounds(1);
                Game.refreshArea(area);
                if (shadow.isFinished()) {
                    applyOrder(1);
                }
                break;

            case 5:
                updateBounds(1);
                Game.refreshArea(area);
                int dir = pickDirectionSprite(102, Game.angleTo(Game.player.lastTargetX - posX, Game.player.lastTargetY - posY));

                if (shadow.getAnimation() != dir) {
                    shadow.setAnimation(dir, -1);
                }

                // aiTimer is counted down in frameDelta units. A new target is chosen only after
                // it runs out, and 2000 is then set as the cooldown.
                if (Game.player.aiTimer > 0) {
                    Game.player.aiTimer -= Game.frameDelta;
                }

                findTargets();

                if (foe != null && Game.player.aiTimer <= 0) {
                    Game.player.lastTargetX = foe.posX;
                    Game.player.lastTargetY = foe.posY;

                    pickDirectionSprite(102, Game.angleTo(Game.player.lastTargetX - posX, Game.player.lastTargetY - posY));
                    applyOrder(6);
                    Game.player.aiTimer = 2000;
                } else if (isPlayerDriven()) {
                    if (Game.isKeyPressed(524288)) {
                        Game.clearKeys();
                        applyOrder(8);
                    }
                } else if (foe == null) {
                    Game.clearKeys();
                    applyOrder(4);
                    if (pathNode != null) {
                        pathNode.remaining = 0;
                    }
                }

                // isBlinking is the player's predicate.
                if (!isPlayerDriven() && Game.player.isBlinking()) {
                    applyOrder(4);
                    if (pathNode != null) {
                        pathNode.remaining = 0;
                    }
                }
                break;

            case 6:
                updateBounds(1);
                Game.refreshArea(area);
                if (shadow.isFinished()) {
                    applyOrder(7);
                }
                break;

            case 7:
                updateBounds(1);
                Game.refreshArea(area);
                updateBounds(2);
                // This runs on every frame spent in state 7 while muzzleBox is non-empty, so
                // orders keep being issued until the shadow animation finishes.
                if (!Game.isEmptyBox(muzzleBox)) {
                    issueOrder(Game.player.lastTargetX, Game.player.lastTargetY, -1, false, true, false, 62);
                }
                if (shadow.isFinished()) {
                    applyOrder(5);
                }
                break;

            case 8:
                if (sprite.isFinished()) {
                    applyOrder(4);
                }
                break;

            case 9:
                // State 10 is entered directly after the order, so this death order is issued
                // once.
                params[1] = 0;
                issueOrder(posX, posY, -1, false, true, false, 5);
                applyOrder(10);

            default:
                break;
        }
    }

    public final boolean isAtRest() {
        if (currentAnimation() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isMoving() {
        if (currentAnimation() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void setHolding(boolean hold) {
        if (hold) {
            if (this.depth != 95) {
                // params[3] keeps the depth in force before holding. It is restored only while
                // depth is still 95.
                this.params[3] = this.depth;
                setDepth(95);
            }
        } else if (this.depth == 95) {
            this.depth = this.params[3];
        }
    }

    private void repelNeighbors() {
        int pushX, pushY;

        if (!compareDominance(this, Game.player)) {
            return;
        }

        updateBounds(0);
        int[] playerBox = Game.player.area;
        // In special mode the player's hitBox is used instead of area for the damage test.
        if (Game.player.isInSpecialMode()) {
            playerBox = Game.player.hitBox;
        }

        if (Game.intersects(hitBox, playerBox)) {
            Game.player.onHit(this, 30, 3);
        }

        for (int index = 0; index < Game.unitCount; index++) {
            Actor other = Game.units[index];
            // Only kind 27 entities that are not inert and lack flag 64 are pushed.
            if (other.kind == 27 && !isInert(other) && !other.hasFlag(64)) {
                other.updateBounds(1);
                if (Game.intersects(hitBox, other.area)) {
                    // The push vector points from this actor to the one hit.
                    pushX = other.posX - posX;
                    pushY = other.posY - posY;
                    applyHit(other, 10, 3, pushX, pushY, -1);
                }
            }
        }
    }

    public final void setStateKeepingPrevious(int newState) {
        // save current state as previous
        prevState = state;
        state = newState;
    }

    private void updatePusher() {
        if (isHighlighted()) {
            return;
        }

        // Holding follows the player's pause mode and is updated every frame, even when the state
        // does nothing.
        setHolding(Game.player.isInPauseMode());

        switch (state) {
            case 0:
                // params[2] selects the path. With no path the actor stays in state 1 and only
                // pushes; with a path it moves at speed params[1].
                pathNode = findPathNode(params[2]);
                if (pathNode != null) {
                    pathNode.reset();
                    setStateKeepingPrevious(2);
                } else {
                    setStateKeepingPrevious(1);
                }
                break;

            case 1:
                repelNeighbors();
                break;

            case 2:
                repelNeighbors();
                moveAlongPath(params[1], Game.frameDelta);
                break;

            default:
                break;
        }
    }

    private boolean isComboReady() {
        if (Game.inputFrames <= 3) {
            return false;
        }
        // params[3] is a direction: 0 needs KEY_RIGHT, 1 needs KEY_LEFT, 2 needs KEY_UP
        // and 3 needs KEY_DOWN, the movement keys. Nothing fires during the first
        // three input frames.
        return (params[3] == 0 && Game.isKeyDown(PlayerSprite.KEY_RIGHT)) || (params[3] == 1 && Game.isKeyDown(PlayerSprite.KEY_LEFT)) || (params[3] == 2 && Game.isKeyDown(PlayerSprite.KEY_UP)) || (params[3] == 3 && Game.isKeyDown(PlayerSprite.KEY_DOWN));
    }

    private void updateCombat() {
        if (Game.player.isBeingHeld()) {
            return;
        }

        switch (params[0]) {
            case 0:
                if (Game.player.state == 3 || Game.player.state == 2) {
                    if (compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds)) {
                        Game.player.setLocked(false);
                        // params[5] counts frames the player has stood inside bounds while in
                        // state 2 or 3. It resets only when the player is in those states and
                        // outside.
                        params[5]++;

                        // More than three frames inside plus the held direction are needed. Once
                        // the count passes 3, each further frame with the direction held triggers
                        // again.
                        if (isComboReady() && params[5] > 3) {
                            Game.playSound(-1);
                            Game.player.setState(59);
                            if (params[3] == 2) {
                                Game.player.setFacingDir(0);
                            } else if (params[3] == 1) {
                                Game.player.setFacingDir(6);
                            } else if (params[3] == 0) {
                                Game.player.setFacingDir(2);
                            } else if (params[3] == 3) {
                                Game.player.setFacingDir(4);
                            }
                        }
                    } else {
                        params[5] = 0;
                    }
                }
                break;

            case 3:
            case 13:
                if (Game.player.state == 3 || Game.player.state == 2) {
                    if (compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds)) {
                        Game.player.setLocked(false);
                        params[5]++;

                        if (isComboReady() && params[5] > 3) {
                            Game.playSound(-1);
                            if (params[3] == 3) {
                                Game.player.setFacingDir(4);
                            } else if (params[3] == 0) {
                                Game.player.setFacingDir(2);
                            } else if (params[3] == 1) {
                                Game.player.setFacingDir(6);
                            }

                            if (params[0] == 13) {
                                Game.player.setState(43);
                            } else {
                                Game.player.setState(42);
                            }
                        }
                    } else {
                        params[5] = 0;
                    }
                }
                break;

            case 4:
            case 5:
            case 12:
                if (Game.player.state == 3 || Game.player.state == 2) {
                    if (compareDominance(this, Game.player) && Game.contains(Game.player.posX, Game.player.posY, bounds)) {
                        Game.player.setLocked(false);
                        params[5]++;
                        // In this group only direction 2 changes the player's facing. The state
                        // depends on params[0] and the depth is always set to 70.
                        if (isComboReady() && params[5] > 3) {
                            Game.playSound(-1);
                            if (params[3] == 2) {
                                Game.player.setFacingDir(0);
                            }

                            if (params[0] == 4) {
                                Game.player.setState(33);
                            } else if (params[0] == 5) {
                                Game.player.setState(34);
                            } else if (params[0] == 12) {
                                Game.player.setState(35);
                            }

                            Game.player.setDepth(70);
                        }
                    } else {
                        params[5] = 0;
                    }
                }
                break;

            default:
                break;
        }
    }

    private void issueOrder(int x, int y, int extra, boolean immediate, boolean refresh, boolean fromPlayer, int spawnType) {
        // The spawn type goes through the static pendingSpawnType, not a parameter, so it must be set
        // before issueOrderAt runs. isSelf is false, so the spawn always takes the pendingSpawnType
        // branch.
        pendingSpawnType = spawnType;
        issueOrderAt(2, x, y, -1, immediate, refresh, false, true);
    }

    private void issueOrderAt(int type, int x, int y, int link, boolean sfx, boolean refresh, boolean isSelf, boolean spawnMarker) {
        issueOrderFrom(type, x, y, link, sfx, refresh, isSelf, spawnMarker, this);
    }

    public static void issueOrderFrom(int type, int x, int y, int link, boolean sfx, boolean refresh, boolean isSelf, boolean spawnMarker, Actor owner) {
        Actor created = null;

        if (type == 46) {
            Game.playSound(10);
        } else if (isSelf) {
            Game.playSound(11);
            Game.spawnActor(x, y, 12, 0);
        } else {
            // Sounds 15 and 17 are dropped from the queue before effect 12 plays.
            if (SoundManager.currentSoundId() == 15 || SoundManager.currentSoundId() == 17) {
                SoundManager.clearQueue();
            }
            Game.playSound(12);
        }

        if (isSelf) {
            if (spawnMarker) {
                created = Game.spawnActor(x, y, type, 62);
            }
        } else if (pendingSpawnType >= 0) {
            if (pendingSpawnType == 46) {
                created = Game.spawnActor(x, y, type, pendingSpawnType);
                created.setDepth(10);
            } else if (pendingSpawnType == 49) {
                created = Game.spawnActor(x, y, type, pendingSpawnType);
                created.setDepth(Game.player.depth);
            } else if (pendingSpawnType == 61) {
                created = Game.spawnActor(x, y, type, pendingSpawnType);
                Game.lastTrigger = 0;
                created.flags |= 0x800;
                Game.showEffect(10, 0xA, 0xFFFF);
            } else {
                created = Game.spawnActor(x, y, type, pendingSpawnType);
            }

            // pendingSpawnParam goes only to the next spawned actor and is then cleared.
            if (created != null && pendingSpawnParam > 0) {
                created.params[3] = pendingSpawnParam;
                pendingSpawnParam = 0;
            }
        }

        // Inherit flag 1024 from the owner (or the player if no owner was given)
        if (owner == null) {
            owner = Game.player;
        }
        created.setFlags(2048);
        if (owner.hasFlag(1024)) {
            created.setFlags(1024);
        }

        if (refresh) {
            Game.showEffect(2, 4, 0x10);
        }
    }

    public final boolean isInAttackAnimation() {
        int anim = currentAnimation();
        // Only params[0] of 11 has a combat range, covering animations 4 to 8.
        if (params[0] == 11) {
            if (anim == 4 || anim == 7 || anim == 8 || anim == 5 || anim == 6) {
                return true;
            }
        }
        return false;
    }

    private void stopAt(boolean z) {
        Actor created;
        if (z) {
            // The spawned actor copies only flag bits 0x0600 from this one.
            created = Game.spawnActor(getMidX(3), getMidY(3), 2, 19);
            created.setFlags(flags & 0x0600);
            Game.resetSprites();
            Game.showEffect(3, 3, 0x10);

            // params[4] is set to -1 after a successful transfer, so the same transfer is not
            // repeated. With z true it is tried only on animation 4.
            if (currentAnimation() == 4 && transferTo(params[4], false)) {
                params[4] = -1;
            }
        } else {
            issueOrder(posX, posY, -1, true, true, false, 18);
            if (transferTo(params[4], false)) {
                params[4] = -1;
            }
        }

        // The actor is always removed, whichever branch ran.
        markRemoved();
    }

    private void updateCommander() {
        switch (params[0]) {
            case 11:
                int anim = currentAnimation();
                switch (anim) {
                    case 2:
                        if (this.isFullyInView(3)) {
                            for (int i = 0; i < Game.actorCount; i++) {
                                Actor other = Game.actors[i];
                                // Actors with params[0] of 5, 6, 13, 17 or 18 are ignored. Those
                                // with 1, 3 or 22 stop this actor but keep their own state.
                                if (other != null && other.params[0] != 5 && other.params[0] != 6 && other.params[0] != 17 && other.params[0] != 18 && other.params[0] != 13 && Game.overlapsBox(other, this.bounds)) {
                                    this.stopAt(false);
                                    if (other.params[0] != 22 && other.params[0] != 1 && other.params[0] != 3) {
                                        other.state = 2;
                                    }
                                }
                            }
                        }
                        break;

                    case 4:
                        // hitBox is computed lazily the first time it is needed.
                        if (this.hitBox == null) {
                            this.updateBounds(0);
                        }
                        if (this.isFullyInView(3) && Game.intersects(Game.player.area, this.hitBox)) {
                            this.stopAt(true);
                        }
                        for (int i = 0; i < Game.unitCount; i++) {
                            Actor other = Game.units[i];
                            if (other.kind == 27 && !isInert(other) && other.isTargetable()) {
                                other.updateBounds(1);
                                if (Game.intersects(this.hitBox, other.area)) {
                                    this.stopAt(true);
                                }
                            }
                        }
                        break;

                    case 7:
                    case 8:
                        // Progress is getFrameSlot() * Game.bezierScale / getFrameLength(), so slot 3 of 12 gives
                        // a quarter of bezierScale. params[6..11] are three world points converted
                        // to screen space.
                        Game.bezierPoint(Game.toScreenX(this.params[6]), Game.toScreenY(this.params[7]), Game.toScreenX(this.params[8]), Game.toScreenY(this.params[9]), Game.toScreenX(this.params[10]), Game.toScreenY(this.params[11]), (this.getFrameSlot() * Game.bezierScale) / this.getFrameLength());

                        this.screenX = Game.bezierX;
                        this.screenY = Game.bezierY;

                        this.positionFromScreen();

                        if (this.isFullyInView(3)) {
                            if (this.hitBox == null) {
                                this.updateBounds(0);
                            }
                            if (Game.intersects(Game.player.area, this.hitBox) || this.sprite.isFinished()) {
                                this.stopAt(true);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    public final boolean hasAttachedActor() {
        return attachedActor != null;
    }

    public final void changeState(int newState) {
        switch (newState) {
            case STATE_RUNNING:
            case STATE_LIGHTNING_ATTACK:
                // States 1 and 2 share the same setup. The overlay is created only if none exists
                // yet.
                startAnimation(1, -1);

                if (overlay == null) {
                    overlay = new Animator(getTable(), posX, posY);
                    overlay.setAnimation(4, -1);
                }

                break;

            case 3:
                clearMotion();
                // A negative velY launches the actor upward.
                velY = -2304;
                break;

            default:
                break;
        }
        state = newState;
    }

    private void updatePod() {
        switch (state) {
            case 0:
                return;
            case 1:
                // While following, the position is copied from the partner and integration is
                // skipped.
                if (partner != null) {
                    posX = partner.posX;
                    posY = partner.posY;
                    return;
                }
                break;
            case 3:
                // Integration runs only while velY is positive. Otherwise the actor issues a kind
                // 2 order at its position and removes itself.
                if (velY > 0) {
                    accelY = 0x300;
                    integrate();
                } else {
                    issueOrder(posX, posY, -1, false, true, false, 2);
                    overlay = null;
                    markRemoved();
                }
                // The actor is also removed once it no longer overlaps the view (box 3).
                if (!overlapsView(3)) {
                    markRemoved();
                }
                break;
            default:
                break;
        }
    }

    public final void setMode(int newState) {
        switch (newState) {
            case STATE_RUNNING:
                // The path and acceleration are set up only when starting from idle. Speed
                // params[2] always starts from 0 on entering running.
                if (state == STATE_IDLE) {
                    pathNode = findPathNode(params[1]);

                    accelY = 0x11;
                    accelX = 0x11;
                    params[2] = 0x300;
                }

                startAnimation(7, -1);
                params[2] = 0;
                break;

            case STATE_LIGHTNING_ATTACK:
                issueOrder(posX, posY, -1, false, false, false, 10);
                break;

            // The meteor attack issues the same order as lightning and also plays animation 13 on
            // the player's effect sprite.
            case STATE_METEOR_ATTACK:
                issueOrder(posX, posY, -1, false, false, false, 10);
                startAnimation(6, -1);
                Game.player.effectSprite.startAnimation(13, -1);
                break;

            default:
                break;
        }
        state = newState;
    }

    // Accelerates along the current velocity vector. Moves directly to the endpoint
    // if the step would overshoot, preventing oscillation on short segments.
    final void stepTowardRoute() {
        if (pathNode == null) {
            clearMotion();
            return;
        }
        int speed = params[2] + accelY;
        int startX = posX;
        int startY = posY;
        // The clamp follows the sign of the acceleration, so speed stops at the node limit whether
        // it is rising or falling.
        if (accelY > 0 && speed > pathNode.speed || accelY < 0 && speed < pathNode.speed) {
            speed = pathNode.speed;
        }
        int destX = pathNode.x;
        int destY = pathNode.y;
        if (posX == destX && posY == destY) {
            clearMotion();
            return;
        }
        int angle = Game.angleTo(destX - posX, destY - posY);
        // cosOf/sinOf are scaled by 256, so >> 8 gives a per-step component, e.g. speed 512 with a
        // cosine of 256 gives velX 512.
        velX = (speed * Game.cosOf(angle)) >> 8;
        velY = (speed * Game.sinOf(angle)) >> 8;
        // The snap test uses only the dominant axis, so the last step lands exactly on the node
        // instead of passing it.
        if (Game.abs(velX) > Game.abs(velY) && Game.abs(posX - destX) <= Game.abs(velX) || Game.abs(velX) <= Game.abs(velY) && Game.abs(posY - destY) <= Game.abs(velY)) {
            posX = destX;
            posY = destY;
        } else {
            posX += velX;
            posY += velY;
        }
        // Position is put back and only velX/velY keep the step, so the caller has to apply the
        // movement.
        velX = posX - startX;
        velY = posY - startY;
        posX = startX;
        posY = startY;
    }

    private boolean advanceRoute() {
        if (pathNode == null) {
            return true;
        }

        params[2] += accelY;

        if (accelY > 0 && params[2] > pathNode.speed || (accelY < 0 && params[2] < pathNode.speed)) {
            params[2] = pathNode.speed;
        }

        if (stepToward(pathNode.x, pathNode.y, params[2])) {
            // Type 13 is a terminal node. Reaching it keeps the destination, and the actor holds
            // position there.
            if (pathNode.type != 13) {

                pathNode = findPathNode(pathNode.nextId);
                if (pathNode != null) {
                    // Type 10 sets the speed directly with no ramp. Types other than 10, 11 and 13
                    // ramp at a fixed 0x11 toward the limit.
                    if (pathNode.type == 10) {
                        params[2] = pathNode.speed;
                    } else {
                        if (pathNode.type == 11) {
                            // Speed change from v^2 = u^2 + 2as with the speed in fixed point. The
                            // divisor parses as (2 * distance) << 8, e.g. limit 768, speed 512,
                            // distance 10: (589824 - 262144) / 5120 = 64. The next node must not
                            // sit at the current position, or the division is by zero.
                            int newAccel = (pathNode.speed * pathNode.speed - params[2] * params[2]) / (2 * Game.distance(posX, posY, pathNode.x, pathNode.y) << 8);
                            accelY = newAccel;
                            accelX = newAccel;
                        } else if (pathNode.type == 13) {
                            // Same formula with a target speed of 0, so the result is negative or
                            // zero and the actor brakes to a stop on the terminal node.
                            int newAccel = (0 - params[2] * params[2]) / (2 * Game.distance(posX, posY, pathNode.x, pathNode.y) << 8);
                            accelY = newAccel;
                            accelX = newAccel;
                        } else if (params[2] > pathNode.speed) {
                            accelY = -0x11;
                            accelX = -0x11;
                        } else {
                            accelY = 0x11;
                            accelX = 0x11;
                        }
                    }
                }
            }
        }

        if (pathNode == null) {
            return true;
        }
        return false;
    }

    static void updateAimFrame() {
        int baseFrame = 13;
        // Adding half a sector rounds the aim angle to the nearest sector instead of truncating
        // it.
        int shiftedAngle = Game.player.aimAngle + AimLimits.angleStep / 2;
        int column = shiftedAngle / AimLimits.angleStep;

        if (Game.player.isFacingLocked) {
            baseFrame = 20;
        }

        int frame;
        // Columns 8 to 11 reuse the frames of the opposite side with the sprite flipped. With base
        // 13, column 10 gives frame 15 flipped and column 14 gives frame 15 unflipped.
        if (column >= 8 && column < 12) {
            frame = (baseFrame + 12) - column;
            Game.player.effectSprite.setFlipped(true);
        } else {
            frame = baseFrame + column - 12;
            Game.player.effectSprite.setFlipped(false);
        }

        Game.player.effectSprite.startAnimation(frame, -1);
    }

    private void updateWalkState() {
        int prevX = posX;
        int prevY = posY;
        Actor player = Game.player;
        switch (state) {
            case 1:
                // params[5] counts down to 0 and is clamped there. At 0 the walk either moves on
                // along the route, if this is the player's attachedActor, or returns to state 0.
                params[5]--;
                if (params[5] < 0) {
                    params[5] = 0;
                }
                if (params[5] <= 0) {
                    if (player.attachedActor != null && player.attachedActor == this) {
                        advanceRoute();
                    } else {
                        state = 0;
                    }
                }
                if (params[6] == 0) {
                    // 128 is half a map unit in 8-bit fixed point, so only a fast horizontal step
                    // picks animation 11 or 10.
                    if (posX - prevX >= 128) {
                        startAnimation(11, -1);
                        break;
                    }
                    if (posX - prevX <= -128) {
                        startAnimation(10, -1);
                        break;
                    }
                    if (posX == prevX && posY == prevY) {
                        startAnimation(6, -1);
                        break;
                    }
                    startAnimation(7, -1);
                    break;
                } else if (params[6] == 1) {
                    startAnimation(27, -1);
                    break;
                } else {
                    break;
                }
            case 2:
                if (player.attachedActor != null && player.attachedActor == this) {
                    advanceRoute();
                    break;
                }
                break;
        }
        // Velocity is taken after the switch so it includes any movement made by advanceRoute.
        velX = posX - prevX;
        velY = posY - prevY;
    }

    private void applyInset() {
        if (Game.squadMates == null) {
            return;
        }
        PlayerSprite player;
        // Positions keep 8 fractional bits, so shifting by 8 gives whole map units, e.g. posX 4736
        // >> 8 = 18. A match on the player copies the values and returns at once, so no enemy is
        // updated in that case.
        if ((player = Game.player).ownerId == params[5]) {
            player.insetShown = true;
            player.insetMapX = posX >> 8;
            player.insetMapY = posY >> 8;
            player.insetWidth = params[1];
            player.insetHeight = params[2];
            player.insetX = params[3];
            player.insetY = params[4];
            PlayerSprite.insetSlide = 8;
            markRemoved();
            return;
        }
        // No break here: every enemy whose ownerId equals params[5] receives the same values. This
        // actor is removed whether or not anything matched.
        for (int index = 0; index < Game.squadMateCount; index++) {
            Enemy enemy;
            if ((enemy = Game.squadMates[index]).ownerId == params[5]) {
                enemy.showsInset = true;
                enemy.insetMapX = posX >> 8;
                enemy.insetMapY = posY >> 8;
                enemy.insetWidth = params[1];
                enemy.insetHeight = params[2];
                enemy.insetX = params[3];
                enemy.insetY = params[4];
                enemy.insetSlide = 8;
            }
        }
        markRemoved();
    }

    public static void startAlarm() {
        alarmTimer = Settings.alarmDuration;
    }

    public static void clearAlarm() {
        alarmTimer = 0;
    }

    public static boolean isAlarmActive() {
        if (alarmTimer > 0) {
            return true;
        }
        return false;
    }

    public static void tickAlarm() {
        // The && chain short-circuits, so the countdown only advances while every enemy is clear
        // and the player is not in state 68.
        if (isAlarmActive() && allAreClear() && Game.player.state != 68 && --alarmTimer < 0) {
            alarmTimer = 0;
            setAllAlertMode(0);
        }
    }

    public static void setAllAlertMode(int newState) {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other = Game.actors[index];
            // Only enemies of kind 27 that are not inert, in the player's world (not
            // inDifferentWorlds), owned, without flag 64 and not in state 34 change freeze mode.
            if (!inDifferentWorlds(Game.player, other) && other.kind == 27 && !isInert(other) && other.ownerId != -1 && !other.hasFlag(64) && other.state != 34) {
                other.setAlertMode(newState);
            }
        }
    }

    private static void startWalkAll() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other = Game.actors[index];
            if (!inDifferentWorlds(Game.player, other) && other.kind == 27 && !isInert(other) && !other.hasFlag(64) && !other.isAlerted() && other.state != 34 && !other.isSubMode5()) {
                other.faceThePlayer();
            }
        }
    }

    public static void releaseAllCarried() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other;
            if ((other = Game.actors[index]).kind == 27 && !isInert(other) && other.isSubMode7() && other.state != 54 && other.overlapsWith(Game.player, 0)) {
                other.issueOrder(other.posX, other.posY, -1, false, true, false, 1);
                // The back link is cleared before the carried actor is removed, and attachedActor is
                // nulled last, because it is still dereferenced until then.
                other.attachedActor.partner = null;
                other.attachedActor.markRemoved();
                other.attachedActor = null;
                other.markRemoved();
                other.removeShadow();
            }
        }
    }

    private static boolean allAreClear() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other = Game.actors[index];
            if (!inDifferentWorlds(Game.player, other)) {
                if (other.kind == 27 && !isInert(other)) {
                    return false;
                }
                // For kind 6 it is the partner's state that counts, not the actor's own.
                if (other.kind == 6 && !isInert(other.partner)) {
                    return false;
                }
                if (other.kind == 12 && !isInert(other)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void attachOverlays() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other;
            if ((other = Game.actors[index]).kind == 27 && !isInert(other)) {
                other.overlay = new Animator(Game.sheets[57], other.screenX, other.screenY);
                other.overlay.setAnimation(15, -1);
            }
        }
    }

    public static void clearOverlays() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other;
            if ((other = Game.actors[index]).kind == 27 && other.overlay != null) {
                other.overlay = null;
            }
        }
    }

    /**
     * params[10] is one of eight directions, 0..7. In mode 0, directions 5..7 reuse the frames of
     * 3..1 mirrored, via baseFrame + 8 - d. For example, d = 6 gives baseFrame + 2 flipped, the
     * same frame as d = 2 unflipped.
     */
    private void applyFacingFrame(int baseFrame, int loops, int mode) {
        if (mode == 0) {
            if (params[10] >= 5) {
                setFlipped(true);
                baseFrame = baseFrame + 8 - params[10];
            } else {
                setFlipped(false);
                baseFrame += params[10];
            }
        } else if (mode == 1) {
            if (params[10] >= 3 && params[10] <= 5) {
                baseFrame += 2;
                setFlipped(false);
            } else if (params[10] != 2) {
                if (params[10] == 6) {
                    baseFrame++;
                    setFlipped(true);
                } else {
                    setFlipped(false);
                }
            } else {
                baseFrame++;
                setFlipped(false);
            }
        } else if (params[10] >= 5) {
            setFlipped(true);
        } else {
            setFlipped(false);
        }
        startAnimation(baseFrame, loops);
    }

    private boolean isSpecialPose() {
        if (params[30] == 44 && params[32] == 3) {
            return true;
        }
        return false;
    }

    private boolean isMode0() {
        if (params[15] == 0) {
            return true;
        }
        return false;
    }

    private boolean isMode1() {
        if (params[15] == 1) {
            return true;
        }
        return false;
    }

    boolean isMode2() {
        if (params[15] == 2) {
            return true;
        }
        return false;
    }

    private boolean isMode3() {
        if (params[15] == 3) {
            return true;
        }
        return false;
    }

    private boolean isMode4() {
        if (params[15] == 4) {
            return true;
        }
        return false;
    }

    private boolean isMode5() {
        if (params[15] == 5) {
            return true;
        }
        return false;
    }

    private boolean isMode6() {
        if (params[15] == 6) {
            return true;
        }
        return false;
    }

    private boolean isSubMode2() {
        if (params[16] == 2) {
            return true;
        }
        return false;
    }

    private boolean isSubMode3() {
        if (params[16] == 3) {
            return true;
        }
        return false;
    }

    private boolean isSubMode6() {
        if (params[16] == 6) {
            return true;
        }
        return false;
    }

    private boolean isSubMode4() {
        if (params[16] == 4) {
            return true;
        }
        return false;
    }

    public final boolean isSubMode5() {
        if (params[16] == 5) {
            return true;
        }
        return false;
    }

    public final boolean isSubMode7() {
        if (params[16] == 7) {
            return true;
        }
        return false;
    }

    private boolean isSubMode8() {
        if (params[16] == 8) {
            return true;
        }
        return false;
    }

    // Sub modes 1 and 4 throw grenades (states 26 and 29).
    private boolean throwsGrenades() {
        return params[16] == 1 || isSubMode4();
    }

    void setDirection(int value) {
        params[10] = value;
    }

    public final void resetOffset(int unused) {
        params[1] = 0;
    }

    public final int getOffset() {
        return params[1];
    }

    public final void setHeldState(boolean enable) {
        if (enable) {
            if (depth != 95) {
                // params[35] keeps the depth from before the switch so that disabling can restore
                // it. The palette is then taken back from params[32].
                params[35] = depth;
                setDepth(95);
                setSelectable(false);
                palette = 2;
                return;
            }
        } else {
            if (depth == 95) {
                depth = params[35];
                setSelectable(true);
                palette = params[32];
                return;
            }
        }
    }

    private void faceThePlayer() {
        setDirection(zoneOfVector(Game.player.posX - posX, Game.player.posY - posY));
        applyFacingFrame(0, -1, 0);
        state = 1;
    }

    private void beginRecover() {
        // Recovery does not restart while alerted, already recovering (13) or in state 34.
        if (!isAlerted() && state != 13 && state != 34) {
            setSoldierState(13);
            params[13] = 0;
            params[26] = params[14];
        }
    }

    private boolean isAlerted() {
        if (params[19] == 1) {
            return true;
        }
        return false;
    }

    private void setAlertMode(int mode) {
        // This has no effect at all while the player is held.
        if (Game.player.isBeingHeld()) {
            return;
        }
        // Mode 1 starts the shared alarm timer and mode 0 clears it. Other modes leave it
        // unchanged.
        if (mode == 1) {
            alarmTimer = Settings.alarmDuration;
        } else if (mode == 0) {
            alarmTimer = 0;
        }
        params[19] = mode;
        // params[27] is refilled from params[28] only once it has run out.
        if (params[27] <= 0) {
            params[27] = params[28];
        }
    }

    private boolean hasSeveralTurnDirections() {
        int count = 0;
        // Counts set bits among the low 8 bits of params[11]. For example, 0b101 gives 2, so the
        // result is true.
        for (int bit = 0; bit <= 7; bit++) {
            if ((params[11] & (1 << bit)) != 0) {
                count++;
            }
        }
        if (count > 1) {
            return true;
        }
        return false;
    }

    private boolean findFallenAlly() {
        if (!isAlarmActive() && !Game.player.isBeingHeld() && state != 34 && !isMode6() && !isSubMode3() && !isSubMode6() && !isSubMode8()) {
            // A target that is already of kind 27 is kept without scanning again.
            if (foe != null && foe.kind == 27) {
                return true;
            }
            boolean found = false;
            // found is reassigned for each remembered-free inert kind-27 actor, so the return
            // value is the outcome of the last one evaluated.
            for (int index = 0; index < Game.actorCount; index++) {
                Actor other;
                if ((other = Game.actors[index]).kind == 27 && isInert(other)) {
                    int ownerId = other.ownerId;
                    int slot = 33;
                    // slots 33..34 remember actors already handled
                    while (true) {
                        int matched;
                        if (slot <= 34) {
                            if (params[slot] != ownerId) {
                                slot++;
                                continue;
                            }
                            matched = 1;
                        } else {
                            matched = 0;
                        }
                        if (matched == 0) {
                            if (!(found = compareDominance(other, this) && isAimedAt(other, 0) && Game.distance(other, this) <= 120 && !scanLine(posX, posY, other.posX, other.posY, 0))) {
                                break;
                            }
                            // The id is written only into the first slot still at -1. When both
                            // slots are full, a new match is not remembered and can be found again
                            // later.
                            int otherId = other.ownerId;
                            for (int i = 33; i <= 34; i++) {
                                if (params[i] == -1) {
                                    params[i] = otherId;
                                    break;
                                }
                            }
                            // A match in state 45 or 46 starts recovery instead of becoming the
                            // target.
                            if (other.state == 45 || other.state == 46) {
                                beginRecover();
                                return false;
                            }
                            foe = other;
                        }
                        break;
                    }
                }
            }
            return found;
        }
        return false;
    }

    private boolean shouldChasePlayer() {
        if (!isSubMode6() && !isSubMode8()) {
            Actor player;
            if (inDifferentWorlds(player = Game.player, this)) {
                return false;
            }
            if (state == 34) {
                return false;
            }
            if (isMode6()) {
                return false;
            }
            if (isSubMode2() && isAlerted()) {
                if (isFullyInView(3)) {
                    return true;
                }
            } else if (isAlerted()) {
                return true;
            }
            // Being caught face to face clears the player's blocking flag and alerts every
            // eligible enemy.
            if (compareDominance(player, this) && overlapsWith(player, 1)) {
                Game.player.isBlocking = false;
                setAlertMode(1);
                setAllAlertMode(1);
                return true;
            }
            if (Game.player.isBlocking) {
                return false;
            }
            if (player.hasFlag(512)) {
                if (!hasFlag(512) && state != 12 && state != 13 && state != 14 && state != 7) {
                    return false;
                }
            }
            if (Game.player.isInBusyState() && Game.player.isInSightArc(this) && state != 12) {
                return false;
            }
            // The sight range is 160, widened to 240 for mount states or sub mode 3.
            int range = 160;
            if (isMountType() || isSubMode3()) {
                range = 240;
            }
            // close behind the player in the wider arc also counts
            int near = !isAimedAt(player, 0) && isAimedAt(player, 1) && Game.distance(player, this) <= 80 ? 1 : 0;
            boolean chase;
            if ((chase = (isAimedAt(player, 0) && Game.distance(player, this) <= range || near != 0) && !scanLine(posX, posY, player.posX, player.posY, 0))) {
                // While the player is in state 63 or 64, a detected chase becomes recovery and
                // reports no chase.
                if (Game.player.state == 63 || Game.player.state == 64) {
                    aimAt(foe);
                    setSoldierState(13);
                    params[13] = 0;
                    params[26] = params[14];
                    return false;
                }
            }
            if (chase && isSubMode3()) {
                setAlertMode(1);
            }
            return chase;
        }
        if (foe != null) {
            return true;
        }
        return false;
    }

    public final boolean isAimedAt(Actor other, int mode) {
        int angle = Game.angleTo(other.posX - posX, other.posY - posY);
        // In mode 0 each direction accepts a 90-degree window of angles centred on it, as
        // zoneOfVector and isNear count directions (0 at angle 0): the table's cases sit two steps
        // ahead, so direction 0 takes case 2, whose window wraps through 0/360. Any other mode
        // defers to isNear.
        if (mode == 0) {
            boolean result = false;
            switch ((params[10] + 2) % 8) {
                case 0:
                    if (angle >= AngleConstants.angle225 && angle <= AngleConstants.angle315) {
                        result = true;
                        break;
                    }
                    break;
                case 1:
                    if (angle >= AngleConstants.angle270 && angle <= AngleConstants.angle360) {
                        result = true;
                        break;
                    }
                    break;
                case 2:
                    if ((angle >= AngleConstants.angle0 && angle <= AngleConstants.angle45) || (angle >= AngleConstants.angle315 && angle <= AngleConstants.angle360)) {
                        result = true;
                        break;
                    }
                    break;
                case 3:
                    if (angle >= AngleConstants.angle0 && angle <= AngleConstants.angle90) {
                        result = true;
                        break;
                    }
                    break;
                case 4:
                    if (angle >= AngleConstants.angle45 && angle <= AngleConstants.angle135) {
                        result = true;
                        break;
                    }
                    break;
                case 5:
                    if (angle >= AngleConstants.angle90 && angle <= AngleConstants.angle180) {
                        result = true;
                        break;
                    }
                    break;
                case 6:
                    if (angle >= AngleConstants.angle135 && angle <= AngleConstants.angle225) {
                        result = true;
                        break;
                    }
                    break;
                case 7:
                    if (angle >= AngleConstants.angle180 && angle <= AngleConstants.angle270) {
                        result = true;
                        break;
                    }
                    break;
            }
            return result;
        }
        return isNear(params[10], angle);
    }

    private void aimAt(Actor other) {
        if (other == null) {
            return;
        }
        faceToward(other.posX, other.posY);
    }

    private void faceToward(int x, int y) {
        int direction = zoneOfVector(x - posX, y - posY);
        // The current state is re-entered only when the direction actually changes.
        if (params[10] != direction) {
            params[10] = direction;
            setSoldierState(state);
        }
    }

    private int walkSpeed() {
        int rate = 512;
        // These states move three times as fast, 1536 against 512.
        if (state == 3 || state == 20 || state == 19 || state == 9 || state == 6) {
            rate = 1536;
        }
        return rate;
    }

    private boolean isMountType() {
        if (state == 21 || state == 22 || state == 23 || state == 24 || state == 25 || state == 26) {
            return true;
        }
        return false;
    }

    public final boolean isHumanoid() {
        if (state == 44 || state == 38 || state == 40 || state == 43 || state == 41 || state == 42 || state == 39 || state == 45 || state == 46 || state == 47 || state == 37 || state == 48 || state == 49 || state == 50 || state == 55) {
            return true;
        }
        return false;
    }

    private boolean isTargetable() {
        if (isCombatReady() && state != 21 && state != 25 && state != 33 && state != 31 && state != 54) {
            return true;
        }
        return false;
    }

    public final boolean isCombatReady() {
        if (isMarkedDirty()) {
            return false;
        }
        if (isMode6()) {
            return Game.player.isMode2();
        }
        if (isVisible() && !hasFlag(64) && !isHumanoid() && state != 0 && state != 54) {
            return true;
        }
        return false;
    }

    private boolean isFreeToMove() {
        if (isAlerted() || isSubMode5() || state == 8 || state == 9 || state == 10 || state == 12 || state == 13 || state == 14 || state == 21 || state == 25) {
            return false;
        }
        return true;
    }

    private void acquireTarget() {
        if (!isSubMode6() && !isSubMode8()) {
            // Outside sub modes 6 and 8, the target is always re-chosen: the player, or what the
            // player carries while in state 20.
            if (Game.player.state == 20) {
                foe = Game.player.carried;
                return;
            } else {
                foe = Game.player;
                return;
            }
        } else if (foe == null) {
            Actor best = null;
            if (!isSubMode8()) {
                // Random picks with repetition, capped at spawnPool.length tries, so a suitable
                // candidate can still be missed. A claimed candidate gets params[5] = 1 so another
                // actor will not pick it too.
                for (int index = 0; spawnPoolCount > 0 && index < spawnPool.length; index++) {
                    int pick = Game.randomRange(0, spawnPoolCount - 1);
                    Actor candidate;
                    if ((candidate = spawnPool[pick]) != null && !isInert(candidate) && candidate.isWalking() && candidate.params[5] == 0) {
                        best = candidate;
                        break;
                    }
                }
            } else {
                // Sub mode 8 takes the nearest unclaimed moving candidate strictly closer than 160
                // instead of a random one.
                int bestDist = 160;
                for (int index = 0; index < spawnPoolCount; index++) {
                    Actor candidate;
                    int dist;
                    if ((candidate = spawnPool[index]) != null && !isInert(candidate) && candidate.isWalking() && candidate.params[5] == 0 && (dist = Game.distance(this, candidate)) < bestDist) {
                        bestDist = dist;
                        best = candidate;
                    }
                }
            }
            if (best != null) {
                best.params[5] = 1;
            }
            foe = best;
            return;
        }
    }

    private boolean canBeHeld() {
        if (isSubMode2() && (state == 17 || state == 23)) {
            return false;
        }
        if (!isSubMode3() && !isSubMode6()) {
            if (state != 30 && state != 31 && state != 35 && state != 36 && state != 19 && state != 29 && state != 26 && state != 32 && state != 22 && state != 53) {
                return true;
            }
            return false;
        }
        return false;
    }

    private void loadBehavior() {
        if (params[6] > 0) {
            behavior = new ScriptRunner();
            behavior.startScript(ScriptRunner.indexOfId(params[6]));
            behavior.restart();
            // Setting -1 makes the script load only once, since later calls fail the > 0 test.
            params[6] = -1;
        }
    }

    private void createCarried() {
        // Created only once. The new actor starts at the target's midpoint and links back through
        // partner.
        if (carried == null) {
            carried = Game.spawnActor(posX, posY, 0, 0);
            carried.startAnimation(-1, -1);
            carried.startAnimation(0, -1);
            carried.posX = foe.getMidX(0);
            carried.posY = foe.getMidY(0);
            carried.partner = this;
        }
    }

    private void resetPhases() {
        if (!isSubMode2() && !isSubMode3() && !isSubMode6()) {
            isMountType();
            // Phase count is 3 outside sub modes 2, 3 and 6, otherwise 1. params[24] restarts from
            // params[25] either way.
            params[23] = 3;
        } else {
            params[23] = 1;
        }
        params[24] = params[25];
    }

    final boolean isMarkedDirty() {
        return needsRedraw;
    }

    /**
     * Per-tick state machine. States 17/23 and 26/29 share code and differ only in which state
     * they move to next.
     */
    private void updateAttack() {
        // foe is followed unless isSubMode2 holds and isAnimationWithin(489, 0) is true.
        if (isSubMode2()) {
            if (isSubMode2() && !isAnimationWithin(489, 0)) {
                aimAt(this.foe);
            }
        } else {
            aimAt(this.foe);
        }
        switch (this.state) {
            case 16:
                // muzzleBox must be refreshed before isEmptyBox tests it.
                updateBounds(2);
                if (!Game.isEmptyBox(this.muzzleBox)) {
                    Game.setCommand(32);
                    applyHit(this.foe, costOf(5), 7, 0, 0, 5);
                }
                if (this.sprite.isFinished()) {
                    setSoldierState(1);
                }
                break;
            case 17:
            case 23:
                if (isSubMode2() && isAnimationWithin(484, 0)) {
                    if (Game.hasPlayerControl()) {
                        this.carried.posX = this.foe.getMidX(0);
                        this.carried.posY = this.foe.getMidY(0);
                    }
                    if (this.sprite.isFinished()) {
                        applyFacingFrame(489, 1, 0);
                        Game.setCommand(-1);
                        this.carried.setFlags(16);
                        return;
                    }
                    break;
                }
                if (isSubMode3() && isAnimationWithin(365, 0)) {
                    if (!Game.player.isComboReady() || !Game.player.isInSightArc(this)) {
                        this.carried.clearFlags(16);
                    } else {
                        this.carried.setFlags(16);
                    }
                    this.carried.posX = this.foe.getMidX(0);
                    this.carried.posY = this.foe.getMidY(0);
                    if (this.sprite.isFinished()) {
                        applyFacingFrame(375, 1, 0);
                        this.carried.markRemoved();
                        this.carried = null;
                        return;
                    }
                    break;
                }
                if (isSubMode6() && isAnimationWithin(365, 0)) {
                    if (this.sprite.isFinished()) {
                        applyFacingFrame(375, 1, 0);
                        return;
                    }
                    break;
                }
                updateBounds(2);
                if (!Game.isEmptyBox(this.muzzleBox)) {
                    Game.triggerEvent(1);
                    int direction = angleToFoe();
                    int spriteType = 5;
                    // The carried actor is used for one aimed shot and then dropped. The direction
                    // points from the box corner toward it.
                    if (isSubMode2() && this.carried != null) {
                        spriteType = 8;
                        direction = Game.angleTo(this.carried.posX - this.muzzleBox[0], this.carried.posY - this.muzzleBox[1]);
                        this.carried.markRemoved();
                        this.carried = null;
                    } else if (isSubMode3()) {
                        spriteType = 6;
                    } else if (isSubMode6()) {
                        spriteType = 6;
                        // Only kind-14 targets are damaged, and never while they carry flag 32768.
                        // Sub mode 6 deals 100 and sub mode 8 deals 3. An inert
                        // target is released.
                        if (this.foe != null && this.foe.kind == 14) {
                            if ((this.foe.flags & 32768) == 0) {
                                this.foe.absorbHit(100);
                            }
                            if (isInert(this.foe)) {
                                this.foe = null;
                            }
                        }
                    } else if (isSubMode8() && this.foe != null && this.foe.kind == 14) {
                        if ((this.foe.flags & 32768) == 0) {
                            this.foe.absorbHit(3);
                        }
                        if (isInert(this.foe)) {
                            this.foe = null;
                        }
                    }
                    // The queued sprite gets flag 0x200 whenever this actor or the player has flag
                    // 512.
                    if (!hasFlag(512) && !Game.player.hasFlag(512)) {
                        Game.spawnProjectile(spriteType, direction, this.muzzleBox[0], this.muzzleBox[1], getDrawDepth(), this.posX, this.posY, false, 0, this.flags);
                    } else {
                        Game.spawnProjectile(spriteType, direction, this.muzzleBox[0], this.muzzleBox[1], getDrawDepth(), this.posX, this.posY, false, 0, this.flags | 0x200);
                    }
                }
                // Outside sub mode 2, animation 18 replays until the params[23] repeats run
                // out.
                if (!isSubMode2() && this.sprite.isFinished()) {
                    applyFacingFrame(18, 1, 0);
                    this.params[23]--;
                }
                // State 17 exits to 18 and state 23 exits to 25.
                if ((!isSubMode2() && this.params[23] <= 0) || (isSubMode2() && this.sprite.isFinished())) {
                    if (this.state == 17) {
                        setSoldierState(18);
                        return;
                    } else {
                        if (this.state == 23) {
                            setSoldierState(25);
                            return;
                        }
                    }
                }
                break;
            case 26:
            case 29:
                if (isFullyInView(3)) {
                    Game.triggerEvent(1);
                    updateBounds(2);
                    if (!Game.isEmptyBox(this.muzzleBox)) {
                        spawnChild(24, this.foe.posX, this.foe.posY);
                        Game.setCommand(-1);
                    }
                }
                if (this.sprite.isFinished()) {
                    // When isSubMode4 holds, state 29 goes to 18 and state 26 goes to 25.
                    // Otherwise 29 falls back to 17 and 26 falls back to 23.
                    if (isSubMode4()) {
                        if (this.state == 29) {
                            setSoldierState(18);
                            return;
                        } else {
                            if (this.state == 26) {
                                setSoldierState(25);
                                return;
                            }
                        }
                        break;
                    }
                    if (this.state == 29) {
                        setSoldierState(17);
                        return;
                    } else {
                        if (this.state == 26) {
                            setSoldierState(23);
                            return;
                        }
                    }
                }
                break;
            case 28:
                if (Game.hasPlayerControl()) {
                    int speed = 0;
                    if (this.pathNode != null) {
                        speed = this.pathNode.speed;
                    }
                    if (moveAlongPath(speed, Game.frameDelta) == 4 && this.pathNode != null && this.pathNode.type == 8) {
                        this.carried.params[3] = 1;
                    }
                    if (this.carried.params[1] == 1) {
                        Game.player.updateBounds(1);
                        updateBounds(1);
                        if (Game.intersects(Game.player.area, this.area)) {
                            this.carried.overlay.setAnimation(17, -1);
                            // The shadow is created once and kept across ticks. It is cleared
                            // again when the player moves away.
                            if (this.carried.shadow == null) {
                                this.carried.shadow = new Animator(this.carried.getTable(), this.carried.posX, this.carried.posY);
                                this.carried.shadow.setAnimation(35, -1);
                            }
                            Game.player.attachedActor.params[6] = 1;
                        } else {
                            this.carried.overlay.setAnimation(16, -1);
                            this.carried.shadow = null;
                            Game.player.attachedActor.params[6] = 0;
                        }
                    }
                    this.carried.posX = this.posX;
                    this.carried.posY = this.posY;
                    // Refreshes area whichever branch ran above, so the enemy proximity test uses
                    // current bounds.
                    updateBounds(1);
                    for (int i = 0; i < Game.unitCount; i++) {
                        Actor enemy = Game.units[i];
                        // Only live kind-27 enemies outside the isHumanoid states that come close
                        // are knocked into state 41.
                        if (enemy.kind == 27 && !isInert(enemy) && !enemy.isHumanoid()) {
                            enemy.updateBounds(0);
                            if (Game.intersects(this.area, enemy.hitBox)) {
                                enemy.setSoldierState(41);
                            }
                        }
                    }
                }
                // State 28 dereferences carried on every tick, so carried must be non-null for as
                // long as this state lasts.
                if (this.carried.params[2] == 5) {
                    if (this.carried.params[3] == 1) {
                        int angle = Game.angleTo(this.foe.posX - this.posX, this.foe.posY - this.posY);
                        // Rounds to the nearest multiple of 30. A wrapped angle of 100 gives (100
                        // + 15) / 30 = 3, and 44 gives 59 / 30 = 1.
                        this.params[18] = (Game.normalizeAngle(angle) + 15) / 30;
                    }
                    // Pattern 5 toggles carried.params[3] on this timer. Phase 0 lasts 48 ticks
                    // and phase 1 lasts params[14] ticks. The timer only runs while the player has
                    // no control.
                    if (!Game.hasPlayerControl() && --this.params[13] <= 0) {
                        if (this.carried.params[3] == 1) {
                            this.carried.params[3] = 0;
                            this.params[13] = 48;
                        } else {
                            this.carried.params[3] = 1;
                            this.params[13] = this.params[14];
                        }
                    }
                } else if (--this.params[13] <= 0) {
                    // Each pattern sweeps params[18] back and forth between two limits: 1 is 3..9,
                    // 2 is 9..15, 3 is 6..12 and 4 is 0..6. params[22] == 1 means the sweep is
                    // going down. Pattern 0 only ever counts up.
                    switch (this.carried.params[2]) {
                        case 0:
                            this.params[18]++;
                            break;
                        case 1:
                            if (this.params[22] == 1) {
                                this.params[18]--;
                                if (this.params[18] <= 3) {
                                    this.params[22] = 0;
                                }
                            } else {
                                this.params[18]++;
                                if (this.params[18] >= 9) {
                                    this.params[22] = 1;
                                }
                            }
                            break;
                        case 2:
                            if (this.params[22] == 1) {
                                this.params[18]--;
                                if (this.params[18] <= 9) {
                                    this.params[22] = 0;
                                }
                            } else {
                                this.params[18]++;
                                if (this.params[18] >= 15) {
                                    this.params[22] = 1;
                                }
                            }
                            break;
                        case 3:
                            if (this.params[22] == 1) {
                                this.params[18]--;
                                if (this.params[18] <= 6) {
                                    this.params[22] = 0;
                                }
                            } else {
                                this.params[18]++;
                                if (this.params[18] >= 12) {
                                    this.params[22] = 1;
                                }
                            }
                            break;
                        case 4:
                            if (this.params[22] == 1) {
                                this.params[18]--;
                                if (this.params[18] <= 0) {
                                    this.params[22] = 0;
                                }
                            } else {
                                this.params[18]++;
                                if (this.params[18] >= 6) {
                                    this.params[22] = 1;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    this.params[13] = this.params[14];
                }
                if (this.params[1] > 0) {
                    // params[18] can climb past 11 (up to 15 in pattern 2, without limit in
                    // pattern 0), so % 12 folds it back into a 0..11 frame index. That holds only
                    // while params[18] is non-negative. Indices 4..8 use the flipped sprite.
                    int heading = this.params[18] % 12;
                    startAnimation(145, -1);
                    if (heading >= 4 && heading <= 8) {
                        setFlipped(true);
                    } else {
                        setFlipped(false);
                    }
                    int carriedAnim = StatTable.flipFrames[heading];
                    if (this.carried.params[3] == 0) {
                        carriedAnim = StatTable.normalFrames[heading];
                    }
                    if (this.carried.currentAnimation() != carriedAnim) {
                        this.carried.startAnimation(carriedAnim, -1);
                        this.carried.setFlipped(hasFlag(1));
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isCarryingState() {
        return this.state == 35 || this.state == 36;
    }

    /**
     * area must be refreshed before its top edge (area[1]) is read. Depth is set one above the
     * player's.
     */
    private void followPlayer() {
        if (this.state == 35 || this.state == 36) {
            placeShadowAhead(80);
        }
        Game.player.updateBounds(1);
        this.posX = Game.player.getMidX(1);
        this.posY = Game.player.area[1];
        this.depth = Game.player.depth + 1;
    }

    private boolean tryFindPath() {
        // Only actors carrying flag 512 try this.
        if (!hasFlag(512)) {
            return false;
        }
        // Tile coordinates are the scaled position divided by 20.
        int tileX = Game.fixedToInt(this.posX) / 20;
        int tileY = Game.fixedToInt(this.posY) / 20;
        // dir takes the values 2, 4 and 6 (0 is skipped), probing right, below and left in that
        // order. The first neighbour that is not one of tile kinds 12, 13 or 17..21 wins.
        for (int dir = 0; dir <= 6; dir += 2) {
            if (dir != 0) {
                int probeX = tileX;
                int probeY = tileY;
                if (dir == 2) {
                    probeX = tileX + 1;
                } else if (dir == 4) {
                    probeY = tileY + 1;
                } else if (dir == 6) {
                    probeX = tileX - 1;
                }
                int tile = Game.tileAt(probeX, probeY);
                if (tile != 12 && tile != 13 && tile != 17 && tile != 18 && tile != 19 && tile != 20 && tile != 21) {
                    // Every accepted probe keeps a downward velocity of 4096. Sideways probes also
                    // record params[10] as 6 for right or 2 for left.
                    if (dir == 2) {
                        this.velX = 2048;
                        this.velY = 4096;
                        this.params[10] = 6;
                    } else if (dir == 4) {
                        this.velY = 4096;
                    } else if (dir == 6) {
                        this.velX = -2048;
                        this.velY = 4096;
                        this.params[10] = 2;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves one step, then sets acceleration of size brake against the current velocity on each
     * axis. Returns true once both velocity components are no larger than |brake|.
     */
    private boolean slowToStop(int brake) {
        moveWithCollision();
        this.accelX = this.velX < 0 ? brake : -brake;
        boolean stoppedX = Game.abs(this.velX) <= Game.abs(brake);
        this.accelY = this.velY < 0 ? brake : -brake;
        return stoppedX && Game.abs(this.velY) <= Game.abs(brake);
    }

    public final boolean hasEffect() {
        if (this.shadow != null) {
            return true;
        }
        return false;
    }

    /**
     * The shadow is created only once, but every call restarts the params[26] countdown.
     */
    public final void startEffect() {
        if (this.shadow == null) {
            this.shadow = new Animator(getTable(), this.posX, this.posY);
            this.shadow.setAnimation(412, -1);
        }
        this.params[26] = BeginValues.beginFifth;
    }

    private void updateFlight() {
        this.velX = 0;
        this.velY = -2304;
        integrate();
        if (this.state == 54 || this.state == 55) {
            return;
        }
        Location node = findPathNode(this.params[20]);
        if (node != null) {
            int targetX = Game.fixedToInt(node.x);
            int targetY = Game.fixedToInt(node.y);
            int speed = Game.fixedToInt(1536);
            updateScreenPosition();
            boolean arrived;
            if (this.screenX == targetX && this.screenY == targetY) {
                arrived = true;
            } else {
                int angle = Game.angleTo(targetX - this.screenX, targetY - this.screenY);
                // cosOf/sinOf values are treated as 8-bit fixed point, so >> 8 leaves the step at
                // roughly speed length.
                this.velX = speed * Game.cosOf(angle) >> 8;
                this.velY = speed * Game.sinOf(angle) >> 8;
                this.screenX += this.velX;
                this.screenY += this.velY;
                positionFromScreen();
                if (Game.abs(this.velX) > Game.abs(this.velY) && Game.abs(this.screenX - targetX) <= Game.abs(this.velX)
                        || Game.abs(this.velX) <= Game.abs(this.velY) && Game.abs(this.screenY - targetY) <= Game.abs(this.velY)) {
                    // Snap onto the node once the last step reaches it
                    this.screenX = targetX;
                    this.screenY = targetY;
                    positionFromScreen();
                    arrived = true;
                } else {
                    arrived = false;
                }
                this.velX = 0;
                this.velY = 0;
            }
            if (arrived) {
                // -1 is written only after the node is reached. Until then the same node index is
                // retried each tick.
                this.params[20] = -1;
            }
        } else {
            boolean canMove = true;
            for (int i = 0; i < Game.unitCount; i++) {
                Actor other = Game.units[i];
                if (other.kind == 27 && !isInert(other) && other.ownerId != this.ownerId) {
                    canMove &= !overlapsWith(other, 0);
                } else if (other == Game.player) {
                    canMove &= !overlapsWith(other, 0);
                    new StringBuffer().append("bCanMove ----------------------------------------------------- ").append(canMove);
                }
            }
            if (canMove) {
                updateScreenPosition();
                this.foe.updateScreenPosition();
                // Push back from a 25-pixel margin at the sides and a 50-pixel margin at the top
                // and bottom of a 240 x 320 area.
                if (this.screenX - 25 <= 0) {
                    this.accelX = 768;
                } else if (this.screenX + 25 >= 240) {
                    this.accelX = -768;
                }
                if (this.screenY - 50 <= 0) {
                    this.accelY = 768;
                } else if (this.screenY + 50 >= 320) {
                    this.accelY = -768;
                }
                int hoverY;
                // The vertical target alternates every 150 ticks: y = 80 for the first half of
                // each 300-tick cycle, and y = 240 for the second half.
                if (Game.frameCounter % 300 < 150) {
                    hoverY = 80;
                } else {
                    hoverY = 240;
                }
                if (this.screenY < hoverY) {
                    this.accelY = 768;
                } else if (this.screenY > hoverY) {
                    this.accelY = -768;
                } else {
                    this.accelY = 0;
                }
            }
        }
        if (hasEffect()) {
            placeShadowAhead(137);
            // params[26] is seeded by startEffect. When it runs out, the partner link on attachedActor
            // is cleared before attachedActor and this actor are removed.
            if (--this.params[26] <= 0) {
                issueOrder(this.posX, this.posY, -1, false, true, false, 1);
                this.attachedActor.partner = null;
                this.attachedActor.markRemoved();
                this.attachedActor = null;
                markRemoved();
                removeShadow();
                return;
            }
        }
        // Terrain is sampled at integer position (fixed-point >> 8).
        if (Game.terrainAt(this.posX >> 8, this.posY >> 8) == 15) {
            if (this.attachedActor.overlay != null && this.attachedActor.overlay.getAnimation() == 4) {
                this.attachedActor.overlay.setAnimation(10, -1);
            }
            // The post-increment compares the old value. Starting from 0, the despawn happens on
            // the 17th consecutive tick spent on terrain 15.
            if (this.params[27]++ >= 16) {
                Actor actor = Game.spawnActor(this.posX, this.posY, 54, 11);
                int anim = actor.currentAnimation();
                actor.startAnimation(-1, -1);
                actor.startAnimation(anim, 1);
                this.attachedActor.partner = null;
                this.attachedActor.markRemoved();
                this.attachedActor = null;
                markRemoved();
                return;
            }
            return;
        }
        // Leaving terrain 15 resets the counter, so the ticks above must be consecutive.
        // setSoldierState(24) also seeds params[27].
        this.params[27] = 0;
        if (this.attachedActor != null && this.attachedActor.overlay != null) {
            this.attachedActor.overlay.setAnimation(4, -1);
        }
    }

    /**
     * state is assigned after the switch, so cases can still read the old state. prevState
     * receives it.
     */
    public final void setSoldierState(int newState) {
        switch (newState) {
            case 1:
                // Facing and params[11] are reset only when entering state 1 from another state.
                if (this.state != 1) {
                    setDirection(this.params[9]);
                    this.params[11] = this.params[12];
                }
                if (isSubMode3()) {
                    applyFacingFrame(365, -1, 0);
                    break;
                } else if (isSubMode6()) {
                    applyFacingFrame(365, -1, 0);
                    break;
                } else {
                    applyFacingFrame(0, -1, 0);
                    break;
                }
            case 2:
                applyFacingFrame(this.params[0], -1, 2);
                break;
            case 3:
            case 6:
            case 9:
                applyFacingFrame(5, -1, 0);
                break;
            case 4:
            case 11:
                applyFacingFrame(13, -1, 0);
                break;
            case 5:
                applyFacingFrame(0, -1, 0);
                break;
            case 7:
            case 13:
            case 14:
                applyFacingFrame(99, -1, 0);
                break;
            case 8:
                applyFacingFrame(0, -1, 0);
                this.params[26] = BeginValues.beginFirst;
                break;
            case 10:
                applyFacingFrame(129, 1, 2);
                this.params[26] = BeginValues.beginFirst;
                break;
            case 12:
                applyFacingFrame(0, -1, 0);
                break;
            case 15:
                applyFacingFrame(122, 1, 1);
                break;
            case 16:
                applyFacingFrame(133, 1, 2);
                break;
            case 17:
            case 23:
                if (isSubMode2()) {
                    applyFacingFrame(484, 1, 0);
                    createCarried();
                    break;
                } else {
                    if (isSubMode3()) {
                        applyFacingFrame(365, 1, 0);
                        createCarried();
                        if (!Game.player.isComboReady() || !Game.player.isInSightArc(this)) {
                            this.carried.clearFlags(16);
                        } else {
                            this.carried.setFlags(16);
                        }
                    } else if (isSubMode6()) {
                        applyFacingFrame(365, 1, 0);
                    } else {
                        applyFacingFrame(18, 1, 0);
                    }
                    break;
                }
            case 18:
                if (!isSubMode2() && !isSubMode4()) {
                    Game.setCommand(16);
                }
                if (isSubMode2()) {
                    applyFacingFrame(479, 1, 0);
                    break;
                } else {
                    if (isSubMode4()) {
                        applyFacingFrame(99, -1, 0);
                    } else if (isSubMode3()) {
                        applyFacingFrame(370, -1, 0);
                    } else if (isSubMode6()) {
                        applyFacingFrame(370, -1, 0);
                    } else {
                        applyFacingFrame(23, -1, 0);
                    }
                    break;
                }
            case 19:
            case 20:
                applyFacingFrame(10, -1, 1);
                break;
            case 21:
                applyFacingFrame(28, -1, 1);
                break;
            case 22:
            case 32:
            case 33:
                applyFacingFrame(31, 1, 0);
                Game.resetCamera();
                Game.setCommand(-1);
                break;
            case 24:
                applyFacingFrame(0, -1, 0);
                this.params[27] = BeginValues.beginThird;
                break;
            case 25:
                if (!isSubMode2() && !isSubMode4()) {
                    Game.setCommand(16);
                }
                if (isSubMode2()) {
                    applyFacingFrame(479, 1, 0);
                    break;
                } else {
                    if (isSubMode4()) {
                        applyFacingFrame(28, -1, 1);
                    } else {
                        applyFacingFrame(28, -1, 1);
                    }
                    break;
                }
            case 26:
            case 29:
                applyFacingFrame(116, 1, 1);
                break;
            case 27:
                applyFacingFrame(145, -1, 2);
                break;
            case 28:
                applyFacingFrame(145, -1, 2);
                break;
            case 30:
                applyFacingFrame(132, 1, 2);
                break;
            case 31:
                applyFacingFrame(142, 1, 1);
                Game.setCommand(-1);
                clearMotion();
                if (this.params[10] == 0) {
                    this.velY = -768;
                } else if (this.params[10] == 4) {
                    this.velY = 768;
                } else if (this.params[10] == 6) {
                    this.velX = -768;
                } else if (this.params[10] == 2) {
                    this.velX = 768;
                    break;
                }
                break;
            case 34:
                applyFacingFrame(119, -1, 1);
                this.params[26] = BeginValues.beginFirst;
                setAlertMode(0);
                break;
            case 35:
                startAnimation(498, 1);
                break;
            case 36:
                startAnimation(499, 1);
                break;
            case 37:
                startAnimation(500, 1);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            case 38:
                applyFacingFrame(90, 1, 1);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(2);
                Game.setTrack(0);
                break;
            case 39:
                applyFacingFrame(85, 1, 2);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(2);
                Game.setTrack(0);
                break;
            case 40:
                applyFacingFrame(58, 1, 0);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                Game.setTrack(1);
                break;
            case 41:
                applyFacingFrame(104, 1, 0);
                // Launches away from the player's attachedActor with speed Game.fixedToInt(6400 * cos/sin).
                int angle = Game.angleTo(this.posX - Game.player.attachedActor.posX, this.posY - Game.player.attachedActor.posY);
                this.velX = Game.fixedToInt(6400 * Game.cosOf(angle));
                this.velY = Game.fixedToInt(6400 * Game.sinOf(angle));
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            case 42:
                startAnimation(114, 1);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            case 43:
                applyFacingFrame(58, 1, 0);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                Game.setTrack(1);
                break;
            case 44:
                if (Game.randomRange(0, 100) < 50) {
                    applyFacingFrame(36, 1, 0);
                } else {
                    applyFacingFrame(55, 1, 1);
                }
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                if (Game.hasPlayerControl() && !hasFlag(512)) {
                    setDepth(this.depth - 1);
                    break;
                }
                break;
            case 45:
                applyFacingFrame(74, 1, 2);
                Game.setCommand(-1);
                break;
            case 46:
                applyFacingFrame(75, 1, 2);
                break;
            case 47:
                applyFacingFrame(76, 1, 2);
                clearFlags(512);
                setDepth(20);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            case 48:
                applyFacingFrame(63, 1, 1);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                Game.setTrack(1);
                break;
            case 49:
                int pushAngle = Game.angleTo(this.posX - Game.player.posX, this.posY - Game.player.posY);
                this.velX = Game.fixedToInt(2560 * Game.cosOf(pushAngle));
                this.velY = Game.fixedToInt(2560 * Game.sinOf(pushAngle));
                // +4 mod 8 reverses one of 8 directions, so the actor faces back toward the player
                // while it is pushed away.
                setDirection((zoneOfVector(this.velX, this.velY) + 4) % 8);
                applyFacingFrame(55, 1, 1);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            case 50:
                applyFacingFrame(46, -1, 1);
                this.params[1] = 0;
                break;
            case 51:
            case 54:
                startAnimation(400, -1);
                break;
            case 52:
                // States 52, 53 and 55 read foe, so it must be set before entering them.
                setFlipped(this.foe.posX < this.posX);
                startAnimation(407, 1);
                break;
            case 53:
                setFlipped(this.foe.posX < this.posX);
                startAnimation(404, 1);
                break;
            case 55:
                // Dropping the shadow makes hasEffect false, which stops the countdown in
                // updateFlight.
                this.shadow = null;
                setFlipped(this.foe.posX < this.posX);
                startAnimation(406, 1);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            default:
                break;
        }
        this.prevState = this.state;
        this.state = newState;
    }

    /**
     * Actor driven by the number in state and by int slots in params. Several slots hold ids, where -1
     * means none.
     */

    /**
     * Per-frame AI step. It returns early while highlighted or while a pending job is handled. The
     * shared checks run before the per-state switch, and altitude, the linked light, the focus
     * mark and the edge arrow run after it, so those last steps see the state chosen this frame.
     */
    private void updateSoldier() {
        if (isHighlighted()) {
            return;
        }
        if (updatePendingJob()) {
            return;
        }
        if (this.foe == null || this.foe.kind != 27) {
            acquireTarget();
        }

        if (isAlerted()) {
            acquireTarget();
        }
        clearShadowFlags();
        // With params[1] at zero or below, an actor not yet in an isHumanoid state goes to state
        // 55 while waiting and to state 44 otherwise.
        if (this.params[1] <= 0) {

            if (!isHumanoid()) {
                if (isSubMode7()) {
                    setSoldierState(55);
                } else {
                    setSoldierState(44);
                }
            }
            // Both rectangles are refreshed right before Game.intersects compares the player's
            // area with hitBox.
            if (Game.isSpecialMode() && compareDominance(Game.player, this)
                    && state == 50) {
                updateBounds(0);
                Game.player.updateBounds(1);
                if (Game.intersects(Game.player.area, hitBox)) {
                    setSoldierState(41);
                }
            }
        } else {
            if (this.isCombatReady()) {
                if (Game.isSpecialMode() && compareDominance(Game.player, this)
                        && !this.isMode5() && !this.isSubMode7()
                        && !isCarryingState() && !isHumanoid()) {
                    updateBounds(0);
                    Game.player.updateBounds(1);
                    if (Game.intersects(Game.player.area, hitBox)) {
                        setSoldierState(41);
                    }
                } else if (this.attackNearby()) {
                    if (this.params[1] <= 0 && !this.isHumanoid()) {
                        if (this.tryFindPath()) {
                            setSoldierState(45);
                        } else {
                            setSoldierState(44);
                        }
                    }
                }
            }
            Location found;
            if (!isHumanoid()
                    && isAlerted()
                    && (isMode5() || isMode0() || isMode1() || isMode2())
                    && state != 19) {
                // params[20] holds a location id. A type 12 location sends the actor toward it in
                // state 19, and a type 0 location sends it to state 20.
                found = findPathNode(this.params[20]);
                if (found != null && found.type == 12) {
                    pathNode = found;
                    if(pathNode != null)
                    {
                        pathNode.reset();
                    }
                    setSoldierState(19);
                }
            }
            Location waypoint;
            if (!isHumanoid()
                    && isAlerted()
                    && (isMode5() || isMode0() || isMode1() || isMode2())
                    && !isMountType() && state != 20) {
                waypoint = findPathNode(this.params[20]);
                if (waypoint != null && waypoint.type == 0) {
                    setSoldierState(20);
                }
            }

            int dropWaypoint;
            // A mounted actor that leaves ground tiles always drops its waypoint and goes to state
            // 1. On a ground tile, while alerted, the same happens when the direction to the player
            // falls in the angle range for the tile type: sand, snow, cliff or road.
            if (!isMountType() || isGroundTile(updateCenterTile())) {
                int centerTile;
                int angle;
                dropWaypoint = 0;
                if (isMountType() && isAlerted()) {
                    centerTile = updateCenterTile();
                    angle = Game.angleTo(Game.player.posX - this.posX,
                            Game.player.posY - this.posY);
                    if (isSandTile(centerTile) && angle >= AngleConstants.angle90
                            && angle <= AngleConstants.angle270) {
                        dropWaypoint = 1;
                    } else if (isSnowTile(centerTile)
                            && ((angle >= AngleConstants.angle0 && angle <= AngleConstants.angle90) || (angle >= AngleConstants.angle270 && angle < AngleConstants.angle360))) {
                        dropWaypoint = 1;
                    } else if (isCliffTile(centerTile) && angle >= AngleConstants.angle180
                            && angle <= AngleConstants.angle360) {
                        dropWaypoint = 1;
                    } else if (isRoadTile(centerTile) && angle >= AngleConstants.angle0 && angle <= AngleConstants.angle180) {
                        dropWaypoint = 1;
                    }
                }
                if (dropWaypoint != 0) {
                    // -1 clears the waypoint id, so states 4 and 19 find no location in it.
                    this.params[20] = -1;
                    setSoldierState(1);
                }
            } else {
                this.params[20] = -1;
                setSoldierState(1);
            }
        }

        if (!isSpecialPose()) {
            if (isAlerted() && !isBlockedByUi() && !isKnockedBack()) {
                applyCommand(0);
            }
        }

        switch (state) {
            case 0: {
                if (!isMode6()) {
                    loadBehavior();
                }
                // params[33] and params[34] are reset to -1 on every frame in state 0.
                for (int slot = 33; slot <= 34; slot++) {
                    this.params[slot] = -1;
                }
                resetPhases();
                if (!isSpecialPose() && !Game.isSpecialMode()) {
                    applyCommand(0);
                } else {
                    applyCommand(1);

                }
                if (isMode5()) {
                    // The actor with id params[18] is placed on this actor, linked back through
                    // partner and given the same foe before its animations are set.
                    this.carried = Game.findActor(this.params[18]);
                    this.carried.posX = this.posX;
                    this.carried.posY = this.posY;
                    this.carried.state = 1;
                    this.carried.partner = this;
                    this.carried.foe = this.foe;
                    setSoldierState(27);
                    if (Game.isSpecialMode()) {
                        this.carried.startAnimation(18, -1);
                        this.carried.overlay = new Animator(this.carried.getTable(), this.carried.posX, this.carried.posY);
                        if (this.carried.params[1] == 1) {
                            this.carried.overlay.setAnimation(16, -1);
                        } else {
                            this.carried.overlay.setAnimation(14, -1);
                        }
                        // Without a destination location, the carried actor gets params[3] = 1 and
                        // the same flip 20 and animation 11 used outside special mode.
                        this.pathNode = findPathNode(this.params[20]);
                        if (this.pathNode != null) {
                            this.pathNode.reset();
                        } else {
                            this.carried.params[3] = 1;
                            this.carried.startAnimation(20, -1);
                            this.carried.overlay.setAnimation(11, -1);
                        }
                        Game.playSound(30);
                    } else {
                        this.carried.startAnimation(20, -1);
                        this.carried.overlay = new Animator(this.carried.getTable(), this.carried.posX, this.carried.posY);
                        this.carried.overlay.setAnimation(11, -1);
                    }
                } else {
                    if (isSubMode7()) {
                        // A waiting actor picks up the same way, but into attachedActor, which state 55
                        // releases.
                        this.attachedActor = Game.findActor(this.params[18]);
                        this.attachedActor.posX = this.posX;
                        this.attachedActor.posY = this.posY;
                        this.attachedActor.partner = this;
                        this.attachedActor.setDepth(this.depth - 1);
                        setSoldierState(51);
                        this.attachedActor.changeState(1);
                        Game.playSound(30);
                    } else {
                        Location found;
                        found = findPathNode(this.params[20]);
                        if (found != null && found.type == 9) {
                            setSoldierState(21);
                        } else {
                            if (isMode3() || isMode4()) {
                                setSoldierState(4);
                            } else if (isMode1() || isMode2() || isMode6()) {
                                setSoldierState(2);
                            } else {
                                setSoldierState(1);
                            }
                        }
                    }

                }
                break;
            }
            case 1:
            case 2: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else if (findFallenAlly()) {
                    setSoldierState(8);
                } else if (isMode6() && !Game.player.hiding
                        && !Game.player.isComboReady()) {
                    int dist;
                    dist = Game.distance(this, this.foe);
                    // A guard reacts when foe is within 80, or within 120 while
                    // isSpecialPose holds.
                    if (dist <= 80
                            || (isSpecialPose() && dist <= 120)) {
                        this.params[15] = 1;
                        loadBehavior();
                    }
                } else if (isMode3() || isMode4()) {
                    setSoldierState(4);
                } else {
                    // params[13] counts frames between turns and is reloaded from params[14].
                    // Because of the short-circuit, it only counts down while hasSeveralTurnDirections
                    // holds.
                    if (hasSeveralTurnDirections() && --params[13] <= 0) {
                        params[13] = params[14];
                        // Turns the heading in params[10] to the next of the 8 directions whose
                        // bit is set in params[11], starting one step past the current heading.
                        // With params[10] = 6 and params[11] = 5, bit 7 is clear and bit 0 is set,
                        // so the heading becomes 0. The eighth try lands on the current heading
                        // again, and a mask of 0 leaves params[10] unchanged.
                        int step = (params[10] + 1) % 8;
                        for (int tries = 0; tries < 8; tries++) {
                            if ((1 << step & params[11]) != 0) {
                                params[10] = step;
                                setSoldierState(state);
                                break;
                            }
                            step = (step + 1) % 8;
                        }
                    }
                }
                break;
            }
            case 3: {
                aimAt(this.foe);
                canReachWithin(this.foe.posX, this.foe.posY,
                        walkSpeed());
                int dist;
                dist = Game.distance(this, this.foe);
                // This uses the same 160 distance and overlapsView(1) test with which states 16, 17
                // and 29 give up the chase.
                if (dist <= 160 && this.overlapsView(1)) {
                    setSoldierState(17);
                }
                if (!shouldChasePlayer()) {
                    setSoldierState(1);
                }
                break;
            }
            case 4:
            case 6: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else if (state == 4 && findFallenAlly()) {
                    setSoldierState(8);
                } else {
                    // follow the waypoint chain forward (nextId) or backward (prevId)
                    int waypointId;
                    // State 4 walks the chain whose current id is in params[20], and state 6 the
                    // chain in params[21]. params[22] is 0 while following nextId and 1 while
                    // following prevId.
                    if (this.state == 4) {
                        waypointId = this.params[20];
                    } else {
                        waypointId = this.params[21];
                    }
                    // An id of -1 means there is no waypoint, so nothing is fetched. location stays
                    // set until the waypoint is reached, so the lookup runs once per waypoint and
                    // params[26] takes that waypoint's wait time.
                    if (waypointId >= 0 && this.location == null) {
                        if (this.state == 4) {
                            this.location = findPathNode(this.params[20]);
                        } else {
                            this.location = findPathNode(this.params[21]);
                        }
                        if (this.location != null)
                            this.params[26] = this.location.waitTime;
                    }
                    if (this.location != null) {
                        faceToward(this.location.x, this.location.y);
                        if (canReachWithin(this.location.x, this.location.y,
                                walkSpeed())) {
                            // At either end of the chain the walk reverses. With no nextId it sets
                            // params[22] to 1 and follows prevId, and with no prevId it sets it
                            // back to 0 and follows nextId. A waypoint with neither link keeps its
                            // id, so the actor walks to it again.
                            if (this.params[22] == 0) {
                                if (this.location.nextId >= 0) {
                                    if (this.state == 4) {
                                        this.params[20] = this.location.nextId;
                                    } else {
                                        this.params[21] = this.location.nextId;
                                    }
                                } else if (this.location.prevId >= 0) {
                                    this.params[22] = 1;
                                    if (this.state == 4) {
                                        this.params[20] = this.location.prevId;
                                    } else {
                                        this.params[21] = this.location.prevId;
                                    }
                                }
                            } else if (this.location.prevId >= 0) {
                                if (this.state == 4) {
                                    this.params[20] = this.location.prevId;
                                } else {
                                    this.params[21] = this.location.prevId;
                                }
                            } else if (this.location.nextId >= 0) {
                                this.params[22] = 0;
                                if (this.state == 4) {
                                    this.params[20] = this.location.nextId;
                                } else {
                                    this.params[21] = this.location.nextId;
                                }
                            }
                            if (this.location.direction != -1) {
                                this.params[10] = this.location.direction;
                            }
                            this.location = null;
                            // On arrival the actor moves to waiting state 5 or 7, which count
                            // params[26] down before walking on.
                            if (state == 4) {
                                setSoldierState(5);
                            } else {
                                setSoldierState(7);
                            }
                        }
                    }
                }
                break;
            }
            case 5:
            case 7: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else if (state == 5 && findFallenAlly()) {
                    setSoldierState(8);
                } else if (--this.params[26] <= 0) {
                    if (state == 5) {
                        setSoldierState(4);
                    } else {
                        if (params[22] == 0) {
                            setSoldierState(6);
                        } else {
                            setSoldierState(15);
                        }
                    }
                }
                break;
            }
            case 8: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else {
                    placeShadowAhead(82);
                    aimAt(this.foe);
                    if (--params[26] <= 0) {
                        // The attached actor in params[17] is handed over only for this params[30]
                        // and params[32] pair, and the id is cleared only when transferTo
                        // succeeds.
                        if (params[30] == 39 && params[32] == 3
                                && transferTo(params[17], false)) {
                            params[17] = -1;
                        }
                        // The current position becomes the return point that state 11 walks back
                        // to.
                        params[3] = posX;
                        params[4] = posY;
                        Location found;
                        found = findPathNode(params[21]);
                        if (found != null && found.type == 1) {
                            this.foe = null;
                            // 85 is binary 01010101, so the turn loop in states 1 and 2 can only
                            // stop on directions 0, 2, 4 and 6.
                            params[11] = 85;
                            params[27] = 2;
                            // With params[13] at 0, the next decrement of the turn counter expires
                            // at once.
                            params[13] = 0;
                            params[26] = params[14];
                            setSoldierState(14);
                            params[22] = 0;
                            location = null;
                        } else {
                            setSoldierState(9);
                        }
                    }
                }
                break;
            }
            case 9: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else {
                    placeShadowAhead(82);
                    aimAt(foe);
                    canReachWithin(foe.posX, foe.posY, walkSpeed());
                    // Coming within 20 of foe ends the approach, and foe is cleared on
                    // entering state 10.
                    int dist = Game.distance(this, this.foe);
                    if (dist <= 20) {
                        setSoldierState(10);
                        this.foe = null;
                        clearPath();
                    }
                }
                break;
            }
            case 10: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else if (isPlayingAnimation(129)) {
                    applyFacingFrame(130, -1, 2);
                } else if (currentAnimation() == 130) {
                    placeShadowAhead(82);
                    if (--this.params[26] <= 0) {
                        applyFacingFrame(131, 1, 2);
                    }
                } else if (isPlayingAnimation(131)) {
                    // The same mask of 85 limits later turns to the even directions 0, 2, 4 and 6.
                    this.params[11] = 85;
                    if (hasSeveralTurnDirections()) {
                        setSoldierState(13);
                        this.params[27] = 2;
                        this.params[13] = 0;
                        this.params[26] = this.params[14];
                    } else if (isMode3() || isMode4()) {
                        setSoldierState(4);
                    } else {
                        setSoldierState(11);
                    }
                }
                break;
            }
            case 11: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else {
                    faceToward(params[3], params[4]);
                    if (canReachWithin(params[3], params[4], walkSpeed())) {
                        if (isMode3() || isMode4()) {
                            setSoldierState(4);
                        } else {
                            setSoldierState(1);
                        }
                    }
                }
                break;
            }
            case 12: {
                placeShadowAhead(80);
                aimAt(foe);
                // params[27] frames pass before the chase. If foe dominates this actor and
                // overlaps it, the state is 16, otherwise 17. If pursuit has ended, the actor
                // returns to state 0.
                if (--this.params[27] <= 0) {
                    if (shouldChasePlayer()) {
                        applyCommand(1);
                        setAllAlertMode(1);
                        if (compareDominance(foe, this)
                                && overlapsWith(foe, 1)) {
                            setSoldierState(16);
                        } else {
                            setSoldierState(17);
                        }
                    } else {
                        setSoldierState(0);
                    }
                }
                break;
            }
            case 13:
            case 14: {
                if (this.shouldChasePlayer()) {
                    if (this.isAlerted()) {
                        this.setSoldierState(17);
                    } else {
                        this.setSoldierState(12);
                    }
                } else {
                    this.placeShadowAhead(82);
                    if (--this.params[26] <= 0) {
                        Location found;
                        found = findPathNode(params[21]);
                        if (found != null && found.type == 1) {
                            params[3] = posX;
                            params[4] = posY;
                            setSoldierState(6);
                            params[22] = 0;
                            location = null;
                        } else if (state == 14) {
                            setSoldierState(6);
                        } else if (prevState == 10) {
                            setSoldierState(15);
                        } else {
                            setSoldierState(1);
                        }
                    }
                }
                break;
            }
            case 15: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setSoldierState(17);
                    } else {
                        setSoldierState(12);
                    }
                } else if (sprite.isFinished()) {
                    if (isMode3() || isMode4()) {
                        setSoldierState(4);
                    } else {
                        setSoldierState(11);
                    }
                }
                break;
            }
            case 16:
            case 17:
            case 29: {
                updateAttack();
                if (isBlockedByUi() || isKnockedBack()) {
                } else if (inDifferentWorlds(foe, this)) {
                    applyCommand(0);
                    setSoldierState(0);
                } else if (!Game.isSpecialMode() && compareDominance(foe, this)
                        && this.overlapsWith(foe, 1)) {
                    setSoldierState(16);
                } else {
                    int dist = Game.distance(this, foe);
                    if (isSubMode5()
                            && compareDominance(foe, this)
                            && dist < 160) {
                        params[16] = 0;
                        setSoldierState(1);
                    }
                    // The chase ends on the same 160 distance and overlapsView(1) test that state 3
                    // uses to start it, so the two must change together.
                    if (dist > 160 || !overlapsView(1)) {
                        if (isMode5() || isMode3() || isMode1()) {
                            if (!isAlerted()) {
                                setSoldierState(1);
                            }
                        } else {
                            setSoldierState(3);
                        }
                    }
                }
                break;
            }
            case 18:
            case 25: {
                if (this.isSubMode2()) {
                    if (this.sprite.isFinished()) {
                        if (this.state == 18) {
                            this.setSoldierState(17);
                        } else if (this.state == 25) {
                            this.setSoldierState(23);
                        }
                    }
                } else if (--this.params[24] <= 0) {
                    this.resetPhases();
                    if (this.params[16] == 1) {
                        int roll = Game.randomRange(0, 100);
                        // The roll must be below 30 when the player's combo is ready and below 20
                        // otherwise.
                        if ((Game.player.isComboReady() && roll < 30) || roll < 20) {
                            if (this.state == 18) {
                                this.setSoldierState(29);
                            } else if (this.state == 25) {
                                this.setSoldierState(26);
                            }
                        } else if (this.state == 18) {
                            this.setSoldierState(17);
                        } else if (this.state == 25) {
                            this.setSoldierState(24);
                        }
                    } else if (this.isSubMode4()) {
                        if (this.state == 18) {
                            this.setSoldierState(29);
                        } else if (this.state == 25) {
                            this.setSoldierState(26);
                        }
                    } else if (this.state == 18) {
                        this.setSoldierState(17);
                    } else if (this.state == 25) {
                        this.setSoldierState(24);
                    }
                }
                break;
            }
            case 19: {
                if (this.pathNode != null) {
                    this.faceToward(this.pathNode.x, this.pathNode.y);
                }
                if (this.moveAlongPath(this.walkSpeed(),
                        Game.collisionLayer) == 1) {
                    this.setSoldierState(1);
                    this.params[20] = -1;
                }
                break;
            }
            case 20: {
                Location found;
                found = findPathNode(this.params[20]);
                if (found != null && found.type == 0) {
                    this.faceToward(found.x, found.y);
                    if (this.canReachWithin(found.x, found.y, this.walkSpeed())) {
                        this.setSoldierState(21);
                    }
                } else {
                    this.setSoldierState(1);
                }
                break;
            }
            case 21: {
                if (this.shouldChasePlayer()) {
                    this.setSoldierState(23);
                }
                break;
            }
            case 22:
            case 32: {
                this.aimAt(this.foe);
                if (this.sprite.isFinished()) {
                    if (this.isMountType()) {
                        this.setSoldierState(21);
                    } else {
                        this.setSoldierState(1);
                    }
                    if (this.isMode6()) {
                        this.params[15] = 1;
                        this.loadBehavior();
                    }
                }
                break;
            }
            case 23:
            case 26: {
                this.updateAttack();
                if (inDifferentWorlds(this.foe, this)) {
                    applyCommand(0);
                    setSoldierState(0);
                } else if (!this.isFullyInView(1) && !this.isAlerted()) {
                    this.setSoldierState(21);
                }
                break;
            }
            case 24: {
                if (--this.params[27] <= 0) {
                    this.setSoldierState(23);
                }
                break;
            }
            case 27: {
                // The state is switched to 28 before the lookup, so this branch runs for a single
                // frame.
                this.setSoldierState(28);
                // When state 27 is entered from state 0, params[18] holds the carried actor's id.
                // Here it is replaced by a value chosen from the carried actor's params[2]: 0 and
                // 4 give 0, 1 gives 3, 2 gives 9, 3 gives 6, and 5 gives 0, or the heading
                // params[10] in special mode. Any other value leaves the id in place.
                switch (this.carried.params[2]) {
                    case 0: {
                        this.params[18] = 0;
                        break;
                    }
                    case 1: {
                        this.params[18] = 3;
                        break;
                    }
                    case 2: {
                        this.params[18] = 9;
                        break;
                    }
                    case 3: {
                        this.params[18] = 6;
                        break;
                    }
                    case 4: {
                        this.params[18] = 0;
                        break;
                    }
                    case 5: {
                        this.params[18] = 0;
                        if (Game.isSpecialMode()) {
                            this.params[18] = this.params[10];
                        }
                        break;
                    }
                }
                this.params[13] = this.params[14];
                break;
            }
            case 28: {
                this.updateAttack();
                break;
            }
            case 30: {
                this.placeShadowAhead(80);
                this.updateBounds(2);
                // The throw is applied at most once, because carried is cleared right after it.
                // Nothing is applied while the actor is off screen.
                if (!Game.isEmptyBox(this.muzzleBox) && this.carried != null) {
                    Actor carriedOne;
                    if ((carriedOne = this.carried).currentAnimation() == 5) {
                        // Animations 5 and 6 use mirrored x offsets. params[10] and params[11] get
                        // the far point, 15360 to the side and +30720 on y, and params[8] and
                        // params[9] get a nearer one, 7680 to the side and +1920 on y.
                        carriedOne.params[10] = carriedOne.posX - 15360;
                        carriedOne.params[11] = carriedOne.posY + 30720;
                        carriedOne.params[8] = carriedOne.posX - 7680;
                        carriedOne.params[9] = carriedOne.posY + 1920;
                        carriedOne.startAnimation(7, 1);
                    } else if (carriedOne.currentAnimation() == 6) {
                        carriedOne.params[10] = carriedOne.posX + 15360;
                        carriedOne.params[11] = carriedOne.posY + 30720;
                        carriedOne.params[8] = carriedOne.posX + 7680;
                        carriedOne.params[9] = carriedOne.posY + 1920;
                        carriedOne.startAnimation(8, 1);
                    } else {
                        new StringBuffer().append("Do not suport this anim ai. uid = ").append(carriedOne.ownerId).append(" anim: ").append(carriedOne.currentAnimation());
                    }
                    this.carried = null;
                }
                if (this.sprite.isFinished()) {
                    this.setSoldierState(1);
                }
                break;
            }
            case 31: {
                if (this.moveWithCollision()) {
                    this.velX = 0;
                    this.velY = 0;
                }
                if (this.sprite.isFinished()) {
                    this.setSoldierState(29);
                }
                break;
            }
            case 33: {
                if (this.slowToStop(768)) {
                    this.setSoldierState(1);
                }
                break;
            }
            case 34: {
                if (--this.params[26] <= 0) {
                    this.setSoldierState(1);
                }
                break;
            }
            case 35: {
                this.followPlayer();
                if (this.sprite.isFinished()) {
                    this.setSoldierState(36);
                    break;
                }
                break;
            }
            case 36: {
                this.followPlayer();
                if (this.sprite.isFinished()) {
                    this.setSoldierState(37);
                    this.issueOrder(this.posX, this.posY, -1, false, true, false, 23);
                    break;
                }
                break;
            }
            case 37: {
                this.followPlayer();
                if (this.sprite.isFinished()) {
                    this.deactivate();
                    break;
                }
                break;
            }
            case 40:
            case 41:
            case 43:
            case 49: {
                if (this.slowToStop(512)) {
                    // The state field is assigned directly here instead of through setSoldierState.
                    this.state = 44;
                    break;
                }
                break;
            }
            case 38:
            case 39:
            case 42:
            case 44:
            case 47:
            case 48: {
                // params[17] holds an attached actor's id. A kind 38 actor is kept at this actor's
                // position; any other is handed over with transferTo, and the id is cleared once
                // that succeeds.
                if (this.params[17] >= 0) {
                    Actor attached;
                    if ((attached = Game.findActor(this.params[17])) != null && attached.kind == 38) {
                        this.deactivate();
                        attached.posX = this.posX;
                        attached.posY = this.posY;
                    } else if (this.transferTo(this.params[17], true)) {
                        this.params[17] = -1;
                    }
                }
                if (this.sprite.isFinished()) {
                    if (this.isMode6()) {
                        this.deactivate();
                    } else if (this.isSubMode7()) {
                        if (!this.overlapsView(3)) {
                            this.deactivate();
                        }
                    } else if (!this.hasFlag(128)) {
                        if (Game.isSpecialMode()) {
                            this.setDepth(this.foe.depth - 3);
                        }
                        this.markDirty();
                    } else if (this.foe != null && this.depth == this.foe.depth) {
                        this.setDepth(this.foe.depth - 3);
                    }
                }
                break;
            }
            case 45: {
                if (this.sprite.isFinished()) {
                    this.setSoldierState(46);
                }
                break;
            }
            case 46: {
                int stoppedX;
                int stoppedY;
                this.integrate();
                stoppedX = stoppedY = 0;
                if (this.velX != 0) {
                    // Each frame the speed on each axis moves 512 toward zero, so a velX of 1536
                    // reaches 0 after three frames. State 47 is entered only once both axes are
                    // stopped.
                    this.velX += (this.velX < 0) ? 512 : -512;
                    if (Game.abs(this.velX) <= Game.stopThreshold(512)) {
                        stoppedX = 1;
                    }
                } else {
                    stoppedX = 1;
                }
                if (this.velY != 0) {
                    this.velY += (this.velY < 0) ? 512 : -512;
                    if (Game.abs(this.velY) <= Game.stopThreshold(512)) {
                        stoppedY = 1;
                    }
                } else {
                    stoppedY = 1;
                }
                if (stoppedX != 0 && stoppedY != 0) {
                    this.setSoldierState(47);
                }
                break;
            }
            case 50: {
                if (this.isAnimationWithin(46, 1)) {
                    // The sound repeats on every 10th frame while this animation runs.
                    if (Game.frameCounter % 10 == 0) {
                        Game.playSound(28);
                    }
                    if (this.moveWithCollision()) {
                        this.velX = 0;
                        this.velY = 0;
                    }
                    if (this.velX == 0 && this.velY == 0) {
                        // A stalled actor gets a random diagonal: 1 << 9 is 512, so each axis
                        // becomes +512 or -512.
                        this.velX = ((Game.randomBool()) ? 1 : -1) << 9;
                        this.velY = ((Game.randomBool()) ? 1 : -1) << 9;
                    }
                    this.setDirection(zoneOfVector(this.velX, this.velY));
                    this.setSoldierState(this.state);
                    if (--this.params[26] <= 0) {
                        this.applyFacingFrame(49, 1, 1);
                    }
                } else if (this.isAnimationWithin(49, 1)) {
                    if (this.sprite.isFinished()) {
                        this.applyFacingFrame(52, 1, 1);
                    }
                } else if (this.sprite.isFinished()) {
                    this.state = 44;
                    Game.triggerEvent(0);
                }
                break;
            }
            case 51: {
                this.updateFlight();
                if (--this.params[24] <= 0) {
                    if (Game.randomRange(0, 100) < 50) {
                        this.setSoldierState(52);
                    }
                }
                break;
            }
            case 52: {
                this.updateFlight();
                this.updateBounds(2);
                if (!Game.isEmptyBox(this.muzzleBox)) {
                    this.spawnChild(0, this.foe.posX, this.foe.posY);
                    Game.playSound(-1);
                }
                if (this.sprite.isFinished()) {
                    this.resetPhases();
                    this.setSoldierState(51);
                    this.setFlipped(false);
                }
                break;
            }
            case 53: {
                this.updateFlight();
                if (this.sprite.isFinished()) {
                    this.setSoldierState(51);
                    this.setFlipped(false);
                }
                break;
            }
            case 54: {
                this.updateFlight();
                if (this.isAirborne()) {
                    this.params[5] = this.applyForce(this.params, 36);
                    // A carrier lifts what it carries with it; a soldier with nothing carried
                    // flies alone.
                    if (this.attachedActor != null) {
                        this.attachedActor.timer = this.timer;
                        this.attachedActor.params[0] = this.params[5];
                    }
                    if (!this.isAirborne()) {
                        Game.playSound(-1);
                    }
                } else {
                    this.setSoldierState(51);
                }
                break;
            }
            case 55: {
                this.updateFlight();
                // attachedActor is released as soon as it stops intersecting, or when the animation
                // ends. Both paths clear the partner link, pass depth + 1 to setDepth and put it in
                // state 3, where pick-up in state 0 passed depth - 1.
                if (!this.overlapsView(3)) {
                    this.deactivate();
                    this.attachedActor.partner = null;
                    this.attachedActor.setDepth(this.depth + 1);
                    this.attachedActor.changeState(3);
                    this.attachedActor = null;
                } else if (this.sprite.isFinished()) {
                    this.state = 44;
                    this.attachedActor.partner = null;
                    this.attachedActor.setDepth(this.depth + 1);
                    this.attachedActor.changeState(3);
                    this.attachedActor = null;
                }
                break;
            }
        }

        if (!this.isSubMode7()) {
            // Animations 28 to 30 use the lower altitude 5120 and all others use 12800. Waiting
            // actors keep their altitude.
            if ((this.currentAnimation() >= 28 && this.currentAnimation() <= 30)) {
                this.timer = 5120;
            } else {
                this.timer = 12800;
            }
        }
		// params[29] is -1 when no light actor is linked. The light is switched every frame to
		// match whether this actor's position lies inside its area.
		if (this.params[29] != -1) {
			Actor light;
			if ((light = Game.findActor(this.params[29])) != null) {
				if (Game.contains(this.posX, this.posY, light.area)) {
					light.refresh();
				} else {
					light.deactivate();
				}
			}
		}
        // The focused actor gets shadow 99 while the player is marking, linking or has a pending
        // job, and 94 while only hovering. Inert actors get no mark.
        if (Game.player.isMarking() || Game.player.updatePendingJob() || Game.player.isLinking()) {
            if (Game.player.focusTarget == this && !isInert(this)) {
                placeShadowAhead(99);
            }
        } else if (Game.player.isHovering()) {
            if (Game.player.focusTarget == this && !isInert(this)) {
                placeShadowAhead(94);
            }
        }
        // marker at the screen edge toward an actor outside the view
        if (Game.player.showsEdgeArrows() && !this.isHumanoid()) {
            this.updateScreenPosition();
            // The view is taken as 240 by 320 with its center at 120, 160. The marker is only
            // placed when the actor's world position is outside viewRect.
            if (Game.intersectSegmentRect(120, 160, screenX, screenY, 0, 0, 240, 320) != 0) {
                if (!Game.contains(this.posX, this.posY, Game.viewRect)) {

                    int edgeX;
                    int edgeY;
                    // The arrow frame rounds the on-screen direction to the nearest 45 degrees.
                    // Adding 22 before dividing by 45 shifts each cut by half a sector, so 90
                    // degrees gives 112 / 45 = 2 and frame 55, and 0 to 22 degrees give frame 53.
                    int arrowFrame = (Game.normalizeAngle(Game.angleTo(this.screenX - 120, this.screenY - 160)) + 22) / 45 + 53;
                    // edgeX and edgeY hold the screen x and y of the point where the
                    // segment from the screen center to the actor crosses the border. The first
                    // crossing point is used when screenX lies left of its x, otherwise the
                    // second.
                    if (screenX < Game.intersectionPoints[0][0]) {
                        edgeX = Game.intersectionPoints[0][0];
                        edgeY = Game.intersectionPoints[0][1];
                    } else {
                        edgeX = Game.intersectionPoints[1][0];
                        edgeY = Game.intersectionPoints[1][1];
                    }
                    // The marker is pulled 20 pixels inside any edge it lies on, so a crossing at
                    // x = 240 is drawn at 220 and one at y = 0 is drawn at 20.
                    if (edgeX <= 0) {
                        edgeX = edgeX + 20;
                    } else if (edgeX >= 240) {
                        edgeX = edgeX - 20;
                    }
                    if (edgeY <= 0) {
                        edgeY = edgeY + 20;
                    } else if (edgeY >= 320) {
                        edgeY = edgeY - 20;
                    }
                    if (this.placeShadow(arrowFrame, Game.screenToWorldX(edgeX), Game.screenToWorldY(edgeY))) {
                        this.syncShadowFlags();
                    }
                }
            }
        }
    }

    // No code here shows what these two test (while either holds, an alerted actor skips
    // applyCommand(0) and a chase never gives up); both answer false.
    private boolean isBlockedByUi() {
        return false;
    }

    private boolean isKnockedBack() {
        return false;
    }

    // Called with 1 when a chase starts and with 0 while idle or alerted. No code here shows what
    // it switches, so it does nothing.
    private void applyCommand(int mode) {
    }



	public final boolean canAct() {
		// State 7 is the dying state and params[5] == 1 is busy mode; either one stops the actor
		// from acting.
		return state != 7 && params[5] != 1;
	}

	/**
	 * Puts the actor into the busy mode (params[5] == 1) and shows its status animation.
	 */
	public final void setBusy() {
		params[5] = 1;
		// Clearing the target makes busy mode's nearest-actor search in updateTurret start from
		// nothing.
		foe = null;
		overlay = new Animator(getTable(), posX, posY);
		overlay.setAnimation(31, -1);
		setFlags(131072);
	}

	public final boolean isBusyMode() {
		return params[5] == 1;
	}

	private boolean isStandby() {
		return params[5] == 2;
	}

	/**
	 * Picks the animation for the current facing (params[2]) and sets the flip flag.
	 */
	private void startFacingAnimation(int anim, int loop, int mode) {
		int facing;
		// Mode 0 uses eight facings and mirrors facings 5 to 7: facing 6 plays anim + 2 flipped,
		// the same frames as facing 2.
		if (mode == 0)
			if ((facing = params[2]) >= 5) {
				setFlipped(true);
				anim += 8 - facing;
			} else {
				setFlipped(false);
				anim += facing;
			}
		else if (mode == 1)
			if ((facing = params[2]) >= 3 && facing <= 5) {
				anim += 2;
				setFlipped(false);
			} else if (facing == 2) {
				anim += 1;
				setFlipped(false);
			} else if (facing == 6) {
				anim += 1;
				setFlipped(true);
			} else {
				setFlipped(false);
			}
		else if ((facing = params[2]) >= 5)
			setFlipped(true);
		else
			setFlipped(false);

		startAnimation(anim, loop);
	}

	/**
	 * Switches the AI state and starts the matching animation.
	 */
	private void setTurretState(int newState) {
		// Calling this again with the current state replays the animation for a new facing. In
		// states 2, 4 and 5 it also restarts that state's timer.
		switch (newState) {
		case 1: {
			startFacingAnimation(0, -1, 0);
			foe = null;
			break;
		}
		case 2: {
			startFacingAnimation(0, -1, 0);
			params[3] = Timing.restTicks;
			foe = null;
			break;
		}
		case 3: {
			startFacingAnimation(15, 1, 0);
			break;
		}
		case 4: {
			startFacingAnimation(5, -1, 0);
			params[6] = Timing.aimTicks;
			break;
		}
		case 5: {
			startFacingAnimation(10, 1, 0);
			params[3] = Timing.restTicks;
			break;
		}
		case 6: {
			startFacingAnimation(5, 1, 0);
			break;
		}
		case 7: {
			startFacingAnimation(22, 1, 2);
			issueOrder(posX, posY, -1, false, true, false, 5);
			overlay = null;
			break;
		}
		}
		// prevState is written after the switch, so re-entering the same state makes prevState
		// equal to state.
		prevState = state;
		state = newState;
	}

	/**
	 * Per-frame AI update.
	 */
	private void updateTurret() {

		// Busy actors do not call attackNearby; they choose their own target in state 1.
		if (!isBusyMode()) {
			attackNearby();
		}

		updateFlip();
		boolean notDying = state != 7;
		// Waiting mode (params[5] == 2) counts params[7] down to zero, then returns to normal mode
		// and rests in state 2.
		if (notDying && isStandby() && --params[7] <= 0) {
			overlay = null;
			params[5] = 0;

			setTurretState(2);
		}
		switch (state) {
		case 0:
			setTurretState(1);
			break;
		case 1:
			if (params[5] == 0) {
				// normal mode: go after the player when close enough
				if (!hasClearLine(Game.player, this, 0))
					if (Game.distance(this, Game.player) <= 100
							|| isPlayerDriven() && Game.distance
					(this, Game.player) <= 240) {
						if (Game.player.charging) {
							Game.player.cancelCharge();
							Game.player.charging = false;
							Game.player.chargeTime = 0;
						}
						foe = Game.player;
						setAllAlertMode(1);
						setTurretState(3);
					}
			} else if (isBusyMode()) {
				// busy mode: pick the nearest suitable actor instead
				// Only candidates strictly closer than 240 count. Because the test is strict, the
				// earlier actor wins a tie.
				int best = 240;
				for (int index = 0; index < Game.actorCount; index++) {
					Actor other = Game.actors[index];
					if (!hasClearLine(other, this, 0))
						if ((27
								== other.kind)
								&& other.isTargetable()) {
							int dist;
							if ((dist = Game.distance(this, other)) < best) {
								best = dist;
								foe = other;
							}
						} else if ((12 == other.kind) && !isInert(other) && (!other.isBusyMode())
								&& (22 != other.currentAnimation())) {
							int dist;
							if ((dist = Game.distance(this, other)) < best) {
								best = dist;
								foe = other;
							}
						}
				}
				if (foe != null) {
					setTurretState(3);
				}
			} else if (isStandby()) {
				// Two finished animations pass before the spinning state 6 turns one step.
				params[6] = 2;
				setTurretState(6);
			}
			break;
		case 2:
			// When the rest ends, the player is freed and the actor goes back to idle.
			if (--params[3] <= 0) {
				params[4] = 0;
				setTurretState(1);
				Game.player.freed = true;
			}
			break;
		case 3:
			if (sprite.isFinished()) {
				setTurretState(4);
			}

			break;
		case 4:
			if (Game.player.charging) {
				Game.player.cancelCharge();
				Game.player.charging = false;
				Game.player.chargeTime = 0;
			}
			// Re-aiming below calls setTurretState(4) again, which refills params[6], so turning toward
			// a moving target extends the attack.
			if (--params[6] <= 0) {
				setTurretState(5);
				return;
			}

			// The target is dropped if it is gone, inert, farther than 240 or obstructed.
			if (foe == null || isInert(foe) || Game.distance(this, foe) > 240 || hasClearLine(foe, this, 0)) {
				setTurretState(1);
				return;
			}
			// turn towards the target
			int targetX = foe.posX;
			int targetY = foe.posY;
			int facing = zoneOfVector(targetX - posX, targetY - posY);
			if (params[2] != facing) {
				params[2] = facing;
				setTurretState(state);
			}

			updateBounds(2);
			if (!Game.isEmptyBox(muzzleBox)) {
				setAllAlertMode(1);
				alarmTimer = Settings.alarmDuration;
				// The shot flies the way the turret faces, as the spinning shots of state 6 do.
				int direction = angleOfZone(params[2]);
				int playerBit = foe == Game.player ? 5 : 0;
				// The box is copied into the shared Game.muzzleCopy, so the swap below leaves muzzleBox
				// unchanged.
				System.arraycopy(muzzleBox, 0, Game.muzzleCopy, 0, 4);
				// Facings 3 and 7 swap the two x corners before the shot origin is chosen.
				if (params[2] == 3 || params[2] == 7) {
					int swap = Game.muzzleCopy[2];
					Game.muzzleCopy[2] = Game.muzzleCopy[0];
					Game.muzzleCopy[0] = swap;
				}
				int first = 0, second = 1;
                // When Game.randomRange(0, 2) returns 1, the shot uses the second corner pair
                // (muzzleCopy[2], muzzleCopy[3]) instead of the first.
                if (Game.randomRange(0, 2) == 1) {
                    first = 2;
					second = 3;
                }
				// The first argument is 261 when the target is the player and 256 otherwise.
				Game.spawnProjectile(playerBit | scale, direction, Game.muzzleCopy[first], Game.muzzleCopy[second], getDrawDepth(), posX, posY, false, 0, 16 | flags);
			}
			break;
		case 5:
			if (Game.player.charging) {
				Game.player.cancelCharge();
				Game.player.charging = false;
				Game.player.chargeTime = 0;
			}
			if (--params[3] <= 0) {
				setTurretState(1);
			}
			break;
		case 6:
			if (sprite.isFinished()) {
				if (--params[6] <= 0) {
					params[6] = 2;
					// The facing wraps at 8, so facing 7 becomes 0.
					params[2] = ++params[2] % 8;
				}
				setTurretState(state);
				return;
			}
			updateBounds(2);
			if (!Game.isEmptyBox(muzzleBox)) {
				int projectileKind = 7, direction = angleOfZone(params[2]);
				int[] box = muzzleBox;
				int shotDepth = getDrawDepth();
				int fromX = posX;
				int fromY = posY;
				int extra = 0, shotFlags = flags;
				Game.spawnProjectile(projectileKind, direction, box[0], box[1], shotDepth, fromX, fromY, false, extra, shotFlags);
			}
			break;
		case 7: {
			// The shadow is created only once, after the death animation has finished.
			if (sprite.isFinished() && null == shadow) {
				shadow = new Animator(Game.sheets[2], screenX, screenY);
				shadow.setPalette(14);
			}
			break;
		}
		}
	}

	/**
	 * Gathering: while the player stands in the area and holds the key, params[10] fills up to 2000.
	 */
	private void updateGathering() {
		if (params[1] != sprite.getAnimation()) {
			// A reverse-playing animation that is not params[1] is held on its last frame.
			if (sprite.getScale() < 0) {
				sprite.setFrame(sprite.getFrameCount() - 1);
			}
			return;
		}

		updateFlip();
		updateBounds(1);
		if (Game.contains(Game.player.posX, Game.player.posY, area)
				&& (2 == Game.player.state
				|| 12 == Game.player.state)) {
			Game.player.setGathering(this, true);
			if (location == null) {
				location = findPathNode(params[8]);
			}

			// Filling starts only on a fresh key press from zero. After that, holding the key
			// keeps it rising.
			if (params[10] == 0 && Game.isKeyPressed(PlayerSprite.KEY_FIRE)) {
				params[10] += Game.frameDelta;
			}
			if (Game.isKeyDown(PlayerSprite.KEY_FIRE) && params[10] > 0) {
				params[10] += Game.frameDelta;
				if (placeShadow(135, location.x, location.y)) {
					syncShadowFlags();
				}
				// The value is capped at 2000 and the collection runs once. It can only run again
				// after params[10] drops below 2000.
				if (params[10] >= 2000) {
					params[10] = 2000;
					sprite.setAnimation(params[2], 1);
					updateFlip();
					Game.player.setGathering(this, false);
					Game.onResourceCollected();
					transferTo(params[7], false);
					if (params[9] == 1) {
						Game.bonusCount++;
					}
					Game.triggerEvent(13);
					return;
				}
			} else {
				// Releasing the key drains the value by the same rate and never below 0.
				params[10] -= Game.frameDelta;
				if (params[10] < 0) {
					params[10] = 0;
				}
				if (placeShadow(135, location.x, location.y)) {
					syncShadowFlags();
					return;
				}
			}
		} else if (Game.player.gatherTarget == this) {
			params[10] = 0;
			Game.player.setGathering(this, false);
		}
	}

	/**
	 * Draws the actor, the player's aiming line and counter, and the enemies' target markers.
	 */
	private void drawReticle() {
		Actor targeted = Game.player.target;
		PlayerSprite player = Game.player;
		// States 5 and 6 draw only the sprite, with no aiming line or counter.
		if (state == 5 || state == 6) {
			sprite.setPosition(screenX, screenY);
			sprite.draw();
		} else {
			if (targeted != null) {
				if (state == 2 && (27 == targeted.kind && targeted.isTargetable() || (player.isInRange(player.target)))) {
					player.computeMarker();
					int fromX = Game.toScreenX(player.getMidX(3));
					int fromY = Game.toScreenY(player.getMidY(3));
					if (frameMarker != null) {
						fromX = Game.toScreenX(player.posX) + frameMarker[0];
						fromY = Game.toScreenY(player.posY) + frameMarker[1];
					}
					int toX = Game.toScreenX(player.target.getMidX(0));
					int toY = Game.toScreenY(player.target.getMidY(0));
					if (player.target.isAnimationWithin(365, 0) || player.target.isAnimationWithin(370, 0)
							|| player.target.isAnimationWithin(365, 0) || player.target.isAnimationWithin(365, 0)) {
						player.target.computeMarker();
						if (frameMarker != null) {
							toX = Game.toScreenX(player.target.posX) + frameMarker[0];
							toY = (Game.toScreenY(player.target.posY) + frameMarker[1] + 15);
						}
					}
					Game.drawLine(Game.graphics, fromX, fromY, toX, toY - 7, -862322690);
				}
				if (targeted.kind == 27 && !targeted.isCombatReady()) {
					sprite.setPosition(screenX, screenY);
				} else {
					sprite.setPosition(screenX, screenY);
				}

				sprite.draw();
				if (isReticleFree() && player.target != null) {
					int hudX = sprite.x;
					int hudY = sprite.y;
					if (player.target.posX - player.posX > 0) {
						// The counter is moved 43 pixels left when the target is to the player's
						// right.
						hudX -= 43;
					}
					TextRenderer sheet = Game.sheets[57];
					int value = (player.hitChance);
					// States other than 2 use the second digit set, 12 frames further on.
					int frameBase = state == 2 ? 0 : 12;
					int digit = 0;
					sheet.drawFrame(Game.graphics, 98, 0, hudX + 12, hudY + 5, 0);
					sheet.drawFrame(Game.graphics, frameBase + 45, 0, hudX + 19, hudY + 7, 0);
					// digits are drawn right to left
					for (; value != 0; value /= 10) {
						sheet.drawFrame(Game.graphics, frameBase + 34 + value % 10,
								0, hudX + 22 + digit * -5, hudY + 14, 0);
						digit++;
					}
					sheet.drawFrame(Game.graphics, frameBase + 44, 0, hudX + 31, hudY + 14, 0);
				}
			}
		}
		for (int i = 0; i < Game.squadMateCount; i++) {
			if (Game.squadMates[i].chaseTarget != null) {
                Enemy enemy = Game.squadMates[i];
                Actor enemyTarget = Game.squadMates[i].chaseTarget;
				// No markers are drawn while the player is in state 68, 69 or 78.
				if (player.state != 68 && player.state != 69 && player.state != 78) {
					if (enemyTarget != null) {
						if (isPlayerDriven() && enemy.phase != 0) {
							enemy.phase = 3;
						}
						if (Game.popup == null && enemy.state != 7) {
							if (enemy.markerSprite == null) {
								Animator marker = (new Animator (Game.sheets[0],
										Game.toScreenX(enemyTarget.posX), 
										Game.toScreenY(enemyTarget.posY)));
								enemy.markerSprite = marker;
								enemy.markerSprite.setAnimation(16, -1);
							}
                            // The marker advances every frame before the phase switch, even in
                            // phase 3, where it is not drawn.
                            enemy.markerSprite.update(Game.frameDelta);
							int markX, markY;
							if (enemyTarget.kind == 27) {
								markX = Game.toScreenX(enemyTarget.posX);
								markY = (Game.toScreenY(enemyTarget.posY) - 40);
							} else if (enemyTarget.kind != 19) {
								continue;
							} else {
								markX = Game.toScreenX(enemyTarget.posX);
								markY = (Game.toScreenY(enemyTarget.posY) - 20);
							}
							int step = enemy.pauseTicks / 3;
							switch (enemy.phase) {
								case 0:
									enemy.markerSprite.setAnimation(19, 1);
									if (isPlayerDriven()) {
										enemy.phase = 3;
									} else {
										enemy.phase = 1;
									}
									break;
								case 1:
									// Each marker frame shows for three calls: step 0 to 10 plays
									// animations 21 to 31, and at pauseTicks 33 the marker
									// moves to phase 2.
									if (step >= 11) {
										enemy.markerSprite.setAnimation(32, 1);
										enemy.phase = 2;
									} else {
										enemy.markerSprite.setAnimation(step + 21, 1);
										enemy.pauseTicks++;
									}
									break;
								case 2: {
                                    if (enemy.markerSprite.getAnimation() == 32 && enemy.markerSprite.isFinished()) {
										enemy.markerSprite.setAnimation(33, -1);
									}
									int lineFromX = Game.toScreenX(enemy.getMidX(3));
									int lineFromY = Game.toScreenY(enemy.getMidY(3));
									enemy.computeMarker();
									if (frameMarker != null) {
										lineFromX = Game.toScreenX(enemy.posX) + frameMarker[0];
										lineFromY = Game.toScreenY(enemy.posY) + frameMarker[1];
									}
									enemy.chaseTarget.updateBounds(0);
									int lineToX = Game.toScreenX(enemy.chaseTarget.getMidX(0));
									int lineToY = Game.toScreenY(enemy.chaseTarget.getMidY(0));
									Game.drawLine(Game.graphics, lineFromX, lineFromY, lineToX, lineToY - 7, -862322690);
									if (enemy.state != 7) {
										enemy.aimZone = (zoneOf(enemy.directionTo(enemyTarget, 0, 0)));
										enemy.startAnimation(enemy.facingAnimation(217, enemy.aimZone), -1);
									}

									break;
								}
								case 3:
									continue;
							}
							enemy.markerSprite.setPosition(markX, markY);
							enemy.markerSprite.draw();
						}
					}
				}
			}
		}
	}

	/**
	 * Moves the actor in the direction of the pressed keys, kept inside the world bounds.
	 */
	private void steerFromInput() {
		int angle;
		// Each direction accepts either of two key bits. The first match wins, so up beats down,
		// and with no key pressed the actor moves right.
		if (Game.isKeyDown(PlayerSprite.KEY_UP)) {
			angle = AngleConstants.angle270;
		} else if (Game.isKeyDown(PlayerSprite.KEY_DOWN)) {
			angle = AngleConstants.angle90;
		} else if (Game.isKeyDown(PlayerSprite.KEY_LEFT)) {
			angle = AngleConstants.angle180;
		} else if (Game.isKeyDown(PlayerSprite.KEY_RIGHT)) {
			angle = AngleConstants.angle0;
		} else if (Game.isKeyDown(2)) {
			angle = AngleConstants.angle225;
		} else if (Game.isKeyDown(8)) {
			angle = AngleConstants.angle315;
		} else if (Game.isKeyDown(128)) {
			angle = AngleConstants.angle135;
		} else if (Game.isKeyDown(512)) {
			angle = AngleConstants.angle45;
		} else {
			angle = AngleConstants.angle0;
		}

		// velX is the speed along the chosen angle; both axes use it in fixed point.
		posX += Game.fixedToInt(velX * Game.cosOf(angle));
		posY += Game.fixedToInt(velX * Game.sinOf(angle));
		// worldBounds holds min x, min y, max x and max y.
		posX = Game.clamp(posX, Game.worldBounds[0], Game.worldBounds[2]);
		posY = Game.clamp(posY, Game.worldBounds[1], Game.worldBounds[3]);
	}

	final int getState() {
		return state;
	}

	final void setReticleState(int newState) {
		switch (newState) {
		case 2:
			Game.player.applyState(newState, true);
			break;
		case 6:
			// State 6 waits a random 0 to 1500 stored in params[3].
			params[3] = Game.randomRange(0, 1500);
			break;
		case 0:
			if (!isPlayerDriven()) {
				params[0] = 0;
			}
			break;
		}
		this.state = newState;
	}

	final boolean isReticleFree() {
		return params[0] != 1;
	}

	/**
	 * Places the actor at its destination.
	 */
	private void placeAtPathNode() {
		posX = pathNode.x;
		posY = pathNode.y;
		params[0] = 1;
		// On return params[0] is 1, unless stepTowardPathNode(2560) holds, in which case it is 2.
		if (params[0] == 0) {
			posX = pathNode.x;
			posY = pathNode.y;
		} else if (stepTowardPathNode(2560)) {
			params[0] = 2;
			return;
		}
		params[0] = 1;
	}

	// Steps toward pathNode at the given speed; true on arrival.
	private boolean stepTowardPathNode(int speed) {
		return stepToward(pathNode.x, pathNode.y, speed);
	}

    /**
     * One class serves several kinds of actor, each driven by its own update method. The meaning of
     * state and of each params slot depends on which of those methods runs. Positions are fixed-point
     * with 8 fractional bits, so the camera uses posX >> 8.
     */
    private void updateReticle() {
        PlayerSprite player = Game.player;
        Actor playerTarget = player.target;
        clearFlags(16);
        if (playerTarget != null || hasAnyTarget()) {
            // params[0] is reset when there is no target at all. It is also reset when the target
            // changes and the player no longer faces the old one.
            if (playerTarget != this.foe && this.foe != null && playerTarget != null && !Game.player.isFacing(this.foe)) {
                params[0] = 0;
            }
        } else {
            params[0] = 0;
        }
        // Any of these player conditions hides the helper through flag 16 and stops the tick. This
        // runs before lazy creation, so sprite, shadow and pathNode can still be null after an
        // early return.
        if (player.state == 68 || player.state == 69 || player.state == 78 || player.state == 30 || player.state == 32 || player.state == 31 || player.state == 70 || player.state == 71 || player.state == 65 || player.state == 66 || player.state == 63 || player.state == 64 || player.isBeingHeld() || Game.globalDialogue != null && !player.isOnTransport() || Game.popup != null && !player.isOnTransport() || !player.canMove || !player.isFacingLocked && !player.isOnTransport() || playerTarget == null && !player.isBusy()) {
            setFlags(16);
            return;
        }
        this.foe = playerTarget;
        int offset = 0;
        if (sprite == null) {
            sprite = new Animator(Game.sheets[0], 0, 0);
            sprite.setAnimation(16, -1);
        }
        if (shadow == null) {
            shadow = new Animator(Game.sheets[0], 0, 0);
            shadow.setAnimation(39, -1);
        }
        if (pathNode == null) {
            pathNode = new Location();
        }
        // State 6 only records a new partner and a random phase start in 0..1499. It skips the
        // target-kind positioning below.
        if (state == 6) {
            if (partner != playerTarget) {
                partner = playerTarget;
                params[3] = Game.randomRange(0, 1500);
            }
        } else if (!player.isBusy()) {
            if (playerTarget.kind == 27 && !playerTarget.isCombatReady() && state != 0 && state != 3) {
                setReticleState(3);
            } else if (playerTarget.kind == 27 && playerTarget.isCombatReady() && state == 3) {
                setReticleState(1);
            }

            if (playerTarget.kind == 27) {
                pathNode.x = playerTarget.posX;
                // 10240 is 40 whole units in fixed-point, placed above the target.
                pathNode.y = playerTarget.posY - 10240;

                if (playerTarget.isAnimationWithin(365, 0) || playerTarget.isAnimationWithin(370, 0) || playerTarget.isAnimationWithin(365, 0) || playerTarget.isAnimationWithin(375, 0)) {
                    playerTarget.computeMarker();
                    if (frameMarker != null) {
                        // Uses the target's marker, just stored in the shared static frameMarker by
                        // computeMarker above, shifted into fixed-point.
                        pathNode.x = playerTarget.posX + (frameMarker[0] << 8);
                        pathNode.y = playerTarget.posY + (frameMarker[1] << 8);
                    }
                }
            } else if (playerTarget.kind == 12 || playerTarget.kind == 19 || playerTarget.kind == 11 || playerTarget.kind == 4) {
                pathNode.x = playerTarget.getMidX(0);
                pathNode.y = playerTarget.getMidY(0);
            } else {
                // Targets of other kinds leave the helper untouched this tick.
                return;
            }

            if (player.canJumpOnTarget() || player.canLungeAtTarget() || player.canFlankTarget()) {
                setReticleState(-1);
                setFlags(16);
                return;
            }

            // offset stays 0 whenever the player is busy, because this block is skipped. Frame
            // offset + 21 then stays at 21.
            offset = player.lockProgress / 3;
            if (player.isBlocking) {
                player.hitChance = 65 + player.lockProgress;
            }
        }
        switch (state) {
            case 0:
                // hitChance is 65 + lockProgress, plus or minus 4, capped at 100 with no lower clamp.
                // For example, lockProgress 33 gives 98 ± 4, which is limited to 100.
                player.hitChance = 65 + player.lockProgress;
                player.hitChance += Game.randomRange(-4, 4);
                if (player.hitChance > 100) {
                    player.hitChance = 100;
                }

                sprite.setAnimation(offset + 21, 1);

                if (playerTarget.kind == 27 && playerTarget.isCombatReady() || playerTarget.kind == 19 && !hasAnyTarget()) {
                    setReticleState(1);
                } else {
                    setReticleState(3);
                }

                placeAtPathNode();
                break;
            case 1:
                // offset >= 11 means lockProgress is at least 33. Past that point the frame stops
                // advancing and the actor switches to state 2.
                if (offset >= 11) {
                    sprite.setAnimation(32, 1);
                    setReticleState(2);
                } else {
                    sprite.setAnimation(offset + 21, 1);

                    // lockProgress builds up while the target stands still, and every other tick
                    if (params[1] - playerTarget.posX == 0 && params[2] - playerTarget.posY == 0 || Game.frameCounter % 2 == 0) {
                        player.lockProgress++;
                    }

                    player.hitChance = 65 + player.lockProgress;
                    player.hitChance += Game.randomRange(-4, 4);
                    if (player.hitChance > 100) {
                        player.hitChance = 100;
                    }

                    placeAtPathNode();
                }
                break;
            case 2:
                if (sprite.getAnimation() == 32 && sprite.isFinished()) {
                    sprite.setAnimation(33, -1);
                }

                Game.player.transferTo(state, false);

                player.hitChance = 100;
                player.hitChance += Game.randomRange(-4, 4);
                if (player.hitChance > 100) {
                    player.hitChance = 100;
                }

                placeAtPathNode();
                break;
            case 3:
                if (hasCharge()) {
                    player.hitChance = 65 + player.lockProgress;
                    player.hitChance += Game.randomRange(-4, 4);
                } else {
                    player.hitChance = 65;
                }

                if (player.hitChance > 100) {
                    player.hitChance = 100;
                }

                startAnimation(offset + 21, 1);
                placeAtPathNode();
                break;
            case 4:
                if (player.isOnTransport()) {
                    startAnimation(43, -1);
                    Game.player.aimAngle = AngleConstants.angle270;
                } else if (player.isInInteraction()) {
                    sprite.setAnimation(34, -1);
                    velY = 1536;
                    velX = 1536;
                } else if (player.isFacingLocked) {
                    sprite.setAnimation(40, -1);
                    velY = 1536;
                    velX = 1536;
                } else {
                    sprite.setAnimation(21, -1);
                    velY = 1536;
                    velX = 1536;
                }

                int angle = angleOfZone(player.getFacing());
                posX = player.posX + Game.fixedToInt(Game.cosOf(angle) * 15 * 1024);
                posY = player.posY + Game.fixedToInt(Game.sinOf(angle) * 15 * 1024);

                setReticleState(5);
                steerFromInput();
                break;
            case 5:
                if (player.isOnTransport()) {
                    int index = 0;

                    updateBounds(0);
                    // A press moves the aim one step at once. Holding repeats it only every fifth
                    // cycle.
                    if (Game.isKeyPressed(PlayerSprite.KEY_LEFT) || Game.isKeyDown(PlayerSprite.KEY_LEFT) && Game.frameCounter % 5 == 0) {
                        Game.player.aimAngle -= AimLimits.angleStep;
                    } else if (Game.isKeyPressed(PlayerSprite.KEY_RIGHT) || Game.isKeyDown(PlayerSprite.KEY_RIGHT) && Game.frameCounter % 5 == 0) {
                        Game.player.aimAngle += AimLimits.angleStep;
                    }

                    // The clamps run after the step, so aimAngle always ends in
                    // minAngle..maxAngle.
                    if (Game.player.aimAngle < AimLimits.minAngle) {
                        Game.player.aimAngle = AimLimits.minAngle;
                    }

                    if (Game.player.aimAngle > AimLimits.maxAngle) {
                        Game.player.aimAngle = AimLimits.maxAngle;
                    }

                    // Rounds aimAngle to the nearest step index. Indexes 8..11 map to mirrored
                    // frames 47..44. Every other index is shifted by 31, so index 12 gives frame
                    // 43.
                    index = (Game.player.aimAngle + AimLimits.angleStep / 2) / AimLimits.angleStep;
                    if (index >= 8 && index < 12) {
                        index = 55 - index;
                        setFlipped(true);
                    } else {
                        index = index + 43 - 12;
                        setFlipped(false);
                    }

                    startAnimation(index, -1);

                    posX = player.posX + Game.fixedToInt(Game.cosOf(Game.player.aimAngle) * 100 * 256);
                    posY = player.posY + Game.fixedToInt(Game.sinOf(Game.player.aimAngle) * 100 * 256);
                } else {
                    if (player.isFacingLocked) {
                        updateBounds(0);

                        if (player.target == null) {
                            sprite.setAnimation(40, -1);
                        } else {
                            sprite.setAnimation(41, -1);
                        }

                        if (Game.isKeyDown(16350)) {
                            steerFromInput();
                        }
                    } else if (Game.isKeyDown(16350)) {
                        steerFromInput();
                    }
                }

                // x is bounded by Game.worldBounds[0]..[2] and y by Game.worldBounds[1]..[3].
                posX = Game.clamp(posX, Game.worldBounds[0], Game.worldBounds[2]);
                posY = Game.clamp(posY, Game.worldBounds[1], Game.worldBounds[3]);
                break;
            case 6:
                if (player.state != 49) {
                    // params[3] stays in 0..1499. It freezes while the player is in state 49.
                    params[3] += Game.frameDelta;
                    params[3] %= 1500;
                }

                posX = playerTarget.getMidX(0);
                posY = playerTarget.getMidY(0);

                // circles the target; the radius grows with the player's distance to it
                int dist = Game.distance(player.posX, player.posY, playerTarget.posX, playerTarget.posY);
                if (dist > 160) {
                    dist = 160;
                }

                // Distances under 60 collapse to 0, so at close range the smallest radius and the
                // widest facing window apply.
                if (dist < 60) {
                    dist = 0;
                }

                // Worked values: dist 0 gives 20*110/100 = 22, dist 100 gives 20*(110+56)/100 =
                // 33, and dist 160 gives 40.
                int radius = 20 * (110 + dist * 90 / 160) / 100;
                int x = Game.fixedToInt(radius * Game.sinOf(params[3] * AngleConstants.angle360 / 1500));

                if (params[3] < 375) {
                    // Shift binds looser than minus, so this is (radius - x) << 8, the whole-unit
                    // offset moved into fixed-point. Each branch covers one quarter of the
                    // 1500-step cycle.
                    posX -= radius - x << 8;
                } else if (params[3] >= 375 && params[3] < 750) {
                    posX += radius - x << 8;
                } else if (params[3] >= 750 && params[3] < 1125) {
                    posX += radius + x << 8;
                } else {
                    posX -= radius + x << 8;
                }

                // The facing window shrinks as the player moves away. At dist 160, maxAngle is 750
                // and frame 33 shows for params[3] in 187..562 and 937..1312. At dist 0, maxAngle
                // is 1400 and it shows for 25..725 and 775..1475.
                int maxAngle = 750 + 650 * (160 - dist) / 160;

                if (params[3] >= (1500 - maxAngle) / 4 && params[3] <= (maxAngle + 1500) / 4 || params[3] >= (4500 - maxAngle) / 4 && params[3] <= (maxAngle + 4500) / 4) {
                    startAnimation(33, -1);
                } else {
                    startAnimation(8, -1);
                }
                break;
        }

        // Keeps the target's position for the next tick's standstill test in state 1.
        if (playerTarget != null) {
            params[1] = playerTarget.posX;
            params[2] = playerTarget.posY;
        }
    }

    private int startAction(int action, int facingDir, int flipMode) {
        int spriteIndex = -1;

        switch (action) {
            case 0:
                if (isRideable()) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 3;
                }
                break;
            case 1:
                if (isRideable()) {
                    spriteIndex = 8;
                } else {
                    spriteIndex = 8;
                }
                break;
            case 2:
                if (isRideable()) {
                    spriteIndex = 13;
                } else {
                    spriteIndex = 13;
                }
                break;
            case 3:
                if (isRideable()) {
                    spriteIndex = 14;
                } else {
                    spriteIndex = 14;
                }
                break;
            case 4:
                if (isRideable()) {
                    spriteIndex = 15;
                } else {
                    spriteIndex = 15;
                }
                break;
        }
        // -1 keeps the base frame with no direction adjustment.
        if (facingDir != -1) {
            spriteIndex = computeFrame(spriteIndex, 0, facingDir);
        }

        startAnimation(spriteIndex, flipMode);
        return spriteIndex;
    }

    public final boolean isRideable() {
        if (params[0] == 45) {
            return true;
        }

        return false;
    }

    private void setMountState(int mode) {
        switch (mode) {
            case 0:
                setFlipped(false);
                startAction(2, -1, -1);
                break;
            case 1:
                startAction(0, Game.player.getFacing(), -1);
                break;
            case 2:
                setFlipped(false);
                startAction(3, -1, 1);
                break;
            case 3:
                setFlipped(false);
                startAction(4, -1, 1);
                break;
        }

        // State is set even for modes without a case, such as 4. Those modes change only the
        // state.
        state = mode;
    }

    private boolean isUseKeyPressed() {
        if (isRideable()) {
            // A rideable actor reacts to a different key mask.
            return Game.isKeyPressed(262144);
        }
        return Game.isKeyPressed(PlayerSprite.KEY_FIRE);
    }

    private void updateOffset() {
        frameMarker = Game.player.computeMarker();

        int xOffset = 0;
        int yOffset = 0;

        if (frameMarker != null) {
            xOffset = frameMarker[0] << 8;
            yOffset = frameMarker[1] << 8;
        }

        // Halving the offset places the actor midway along the player's frame marker. With no
        // marker, it sits on the player.
        posX = Game.player.posX + (xOffset >> 1);
        posY = Game.player.posY + (yOffset >> 1);
    }

    private void updateMount() {
        clearShadowFlags();

        switch (state) {
            case 0:
                updateBounds(0);
                boolean playerInside = Game.contains(Game.player.posX, Game.player.posY, hitBox);

                if (playerInside) {
                    if (isRideable()) {
                        placeShadowAhead(104);
                    } else {
                        placeShadowAhead(15);
                    }

                    if (isUseKeyPressed()) {
                        // The player must not be in any of these states before mounting or
                        // transfer may start.
                        if (Game.player.state == 78 || Game.player.state == 68 || Game.player.state == 36 || Game.player.state == 33 || Game.player.state == 34 || Game.player.state == 35 || Game.player.state == 36 || Game.player.state == 40 || Game.player.state == 42) {
                            return;
                        }

                        // A rideable actor becomes the player's mount through player state 75.
                        // Otherwise control transfers away.
                        if (isRideable()) {
                            setMountState(2);
                            Game.player.mountedEntity = this;
                            Game.player.setState(75);
                        } else {
                            Game.player.isFacingLocked = false;
                            transferTo(params[2], false);
                            setMountState(4);
                        }
                    }
                }
                break;
            case 1:
                if (Game.isKeyDown(16350)) {
                    startAction(0, Game.player.getFacing(), -1);
                } else {
                    startAction(1, Game.player.getFacing(), -1);
                }

                if (Game.player.state == 26) {
                    setMountState(3);
                }

                // Dismounts only when the actor has no attachedActor.
                if (isUseKeyPressed() && attachedActor == null) {
                    setMountState(3);
                    Game.player.setState(76);
                    Game.player.mountedEntity = null;
                }

                updateOffset();
                break;
            case 2:
                if (sprite.isFinished()) {
                    setMountState(1);
                }

                updateOffset();
                break;
            case 3:
                if (sprite.isFinished()) {
                    setMountState(0);
                }

                updateOffset();
                break;
        }
    }

    private void hitNearby(int hitType) {
        // Refreshes hitBox before the empty-box and overlap tests, so a stale box is never
        // compared.
        updateBounds(0);

        if (!Game.isEmptyBox(hitBox)) {
            for (int i = 0; i < Game.actorCount; i++) {
                Actor actor = Game.actors[i];
                // Kind 27 is hit only when params[4] bit 16 is set, and kind 0 only when bit 8 is
                // set. Other kinds are never hit.
                if (((actor.kind == 27) ? ((params[4] & 16) != 0) : (actor.kind == 0) ? ((params[4] & 8) != 0) : false)) {
                    actor.updateBounds(0);

                    if (Game.intersects(hitBox, actor.hitBox)) {
                        applyHit(actor, params[8], hitType, 0, 0, hitType);
                    }
                }
            }
        }
    }

    private boolean isAttacking() {
        if (state == 2) {
            return true;
        }

        return false;
    }

    private boolean isKnockedDown() {
        if (params[0] == 33) {
            return true;
        }

        return false;
    }

    public final boolean isDormant() {
        if (state == 0 && (params[4] & 32) != 0) {
            return true;
        }

        return false;
    }

    private void setTrapState(int newState) {
        switch (newState) {
            case 0:
                // Re-arms the params[6] counter from params[5]. Once it is zero or below, state 0
                // advances to state 1.
                params[6] = params[5];
                params[9] = 0;
                params[10] = 0;
                startAnimation((params[1]), -1);
                setDepth(params[11]);
                break;
            case 1:
                if (params[0] == 48) {
                    if (params[2] == 5) {
                        setDepth(21);
                    }
                }

                if (params[0] == 33) {
                    Actor fx = Game.spawnActor(posX, posY, 2, 8);
                    fx.joinCurrentWorld();
                    Game.showEffect(2, 3, 16);
                }

                startAnimation((params[2]), 1);
                break;
            case 2:
                if (params[0] == 48) {
                    if (params[3] == 6 || params[3] == 3) {
                        markDirty();
                    }
                }

                setDepth(19);
                startAnimation((params[3]), -1);
                break;
        }

        // State is assigned after the case runs, so animations and depth are set first.
        state = newState;
    }

    private void updateTrap() {
        switch (state) {
            case 0:
                // params[4] bits 1, 2 and 4 choose whether states 0, 1 and 2 hit nearby actors.
                // Bit 64 lets player overlap trigger state 1.
                if ((params[4] & 1) != 0) {
                    hitNearby(13);
                }

                if (params[6] <= 0) {
                    setTrapState(1);
                    return;
                }

                boolean playerTouching = false;
                if ((params[4] & 64) != 0) {
                    updateBounds(0);
                    playerTouching = Game.intersects(hitBox, Game.player.hitBox);
                }

                if (playerTouching) {
                    if (Game.player.isOnTransport()) {
                        Game.player.attachedActor.params[5] = 2;
                    }

                    setTrapState(1);
                    return;
                }
                break;
            case 1:
                if ((params[4] & 2) != 0) {
                    hitNearby(12);
                }

                if (sprite.isFinished()) {
                    setTrapState(2);
                    return;
                }
                break;
            case 2:
                if ((params[4] & 4) != 0) {
                    hitNearby(12);
                }

                break;
        }
    }

    private void updateChase() {
        setFlags(16);

        // Leaving the bounds, or failing these checks, resets the sequence to state 0.
        if (Game.contains(Game.player.posX, Game.player.posY, bounds) && !inDifferentWorlds(Game.player, this) && Game.player.canBeControlled()) {
            if (params[2] > 0 && carried == null) {
                carried = Game.findActor(params[2]);
            }

            if (attachedActor == null) {
                attachedActor = Game.findActor(params[9]);
            }

            if (state == 0 && !hasAnyTarget()) {
                clearFlags(16);

                if (Game.isKeyPressed(PlayerSprite.KEY_FIRE)) {
                    // Consuming the key stops the same press from being read elsewhere this tick.
                    Game.consumeKey(PlayerSprite.KEY_FIRE);
                    state = 1;
                    Game.player.setFacingDir(params[7]);
                    if (!Game.player.isInSpecialMode()) {
                        Game.player.setState(27);
                    } else {
                        Game.player.setState(8);
                    }
                }
            } else if (state == 1) {
                // Steps the carried actor through frames params[3], then params[4], then
                // params[5]. The sequence completes at params[5].
                if (carried == null || carried.currentAnimation() == params[5]) {
                    // A negative params[6] means no key is required to finish.
                    if (Game.player.isActionPlaying(params[6]) && Game.player.sprite.isFinished() || params[6] < 0) {
                        Game.beginTransition(4);
                        state = 2;
                    } else {
                        Game.player.issueAction(params[6], 1);
                    }
                } else if (carried.currentAnimation() == params[3]) {
                    carried.startAnimation((params[4]), 1);
                    Game.playSound(27);
                } else if (carried.currentAnimation() == params[4] && carried.sprite.isFinished()) {
                    carried.startAnimation((params[5]), -1);
                }
            } else if (state == 2 && Game.isReady()) {
                Game.player.setFacingDir(params[8]);
                Game.player.stance = (params[8]);

                Game.player.posX = attachedActor.getMidX(3);
                Game.player.posY = attachedActor.getMidY(3);
                Game.setCamera((Game.player.posX >> 8) - 120, (Game.player.posY >> 8) - 160);

                // The camera is placed so the player sits 120 and 160 whole units from its
                // top-left corner.
                Game.followOffsetX = -120;
                Game.followOffsetY = -160;

                if (Game.pendingLoad != null) {
                    Game.pendingLoad = null;
                    Game.loadMap(Game.loadData);
                }

                Game.changeScene(4);
            }
        } else {
            state = 0;
        }
    }

    private void updateTravel() {
        if (Game.contains(Game.player.posX, Game.player.posY, bounds)) {

            if (state == 0) {
                Game.player.setState(27);
                Game.beginTransition(4);

                state = 1;
            } else if (state == 1 && Game.isReady()) {
                // The destination is resolved once and reused on later entries.
                if (pathNode == null) {
                    pathNode = findPathNode(params[2]);
                }

                Game.player.pathNode = pathNode;

                Game.player.setState(28);

                Game.player.posX = pathNode.x;
                Game.player.posY = pathNode.y;
                Game.setCamera((pathNode.x >> 8) - 120, (pathNode.y >> 8) - 160);

                Game.followOffsetX = -120;
                Game.followOffsetY = -160;

                if (params[3] != -1 && attachedActor == null) {
                    attachedActor = Game.findActor(params[3]);
                }

                if (attachedActor != null) {
                    // A pending map loads before attachedActor updates, so the target updates against
                    // that map. The second check covers the case with no attachedActor.
                    if (Game.pendingLoad != null) {
                        Game.pendingLoad = null;
                        Game.loadMap(Game.loadData);
                    }

                    attachedActor.update(false);

                    Game.flushView();

                    Game.setCamera(Game.spawnX, Game.spawnY);

                    Game.flushView();
                }

                if (Game.pendingLoad != null) {
                    Game.pendingLoad = null;
                    Game.loadMap(Game.loadData);
                }

                Game.changeScene(4);
            }
        } else {
            state = 0;
        }
    }

    public final boolean isMarked() {
        if (params[4] == 1) {
            return true;
        }

        return false;
    }

    private int getHealth() {
        return params[0];
    }

    public final boolean isEngaged() {
        // Unlike isWalking, this excludes states 0 and 1 rather than 0 and 3.
        if (!hasPendingJob() && state != 0 && state != 1) {
            return true;
        }
        return false;
    }

    private void setAnimMode(int newState) {
        switch (newState) {
            case 1:
                startAnimation(33, -1);
                break;
            case 2:
                startAnimation(34, 1);
                break;
            case 3:
            case 5:
                startAnimation(35, -1);
                break;
            case 4:
                startAnimation(36, 1);
                break;
        }
        // The old state is saved before it is overwritten.
        prevState = this.state;
        this.state = newState;
    }

    private void faceAndAnimate(int index, int flipMode, int frameMode) {
        int heading = params[1];
        if (frameMode == 0) {
            if (heading >= 5) {
                setFlipped(true);
                // Values 5..7 mirror onto offsets 3..1 with flip. For example, 6 gives index + 2
                // flipped. Values 0..4 add directly.
                index = index + 8 - heading;
            } else {
                setFlipped(false);
                index = index + heading;
            }
        } else if (frameMode == 1) {
            // Mode 1 folds the headings into three frames: +0, +1 and +2. Only 6 uses the
            // flipped +1 frame.
            if (heading >= 3 && heading <= 5) {
                setFlipped(false);
                index = index + 2;
            } else if (heading == 2) {
                setFlipped(false);
                index = index + 1;
            } else if (heading == 6) {
                setFlipped(true);
                index = index + 1;
            } else {
                setFlipped(false);
            }
        } else {
            if (heading >= 5) {
                setFlipped(true);
            } else {
                setFlipped(false);
            }
        }
        startAnimation((index), flipMode);
    }

    private boolean isWalking() {
        if (!hasPendingJob() && state != 0 && state != 3) {
            return true;
        }

        return false;
    }

    private void absorbHit(int amount) {
        // Damage is ignored once health is used up or the actor is not moving. Phase 3 is
        // therefore entered only on the hit that first takes health to zero or below.
        if (params[0] <= 0 || !isWalking()) {
            return;
        }

        params[0] -= amount;
        if (params[0] <= 0) {
            setWaveRunnerState(3);
        }
    }

    private void setWaveRunnerState(int newState) {
        switch (newState) {
            case 1:
                faceAndAnimate(0, -1, 1);
                break;
            case 2:
                faceAndAnimate(6, -1, 1);
                break;
            case 3:
                // Legacy mode shows one of two defeat frames with equal chance. Otherwise the
                // actor leaves the pool and is marked removed.
                if (Game.legacyMode) {
                    if (Game.randomRange(0, 100) < 50) {
                        faceAndAnimate(29, 1, 2);
                    } else {
                        faceAndAnimate(33, 1, 2);
                    }
                } else {
                    removeFromPool(this);
                    markRemoved();
                }

                // partner must be set here. Every defeat raises the partner's params[6] counter by
                // one.
                partner.params[6]++;
                break;
        }
        prevState = this.state;
        this.state = newState;
    }

    // No code here shows what these two test; both answer false.
    private boolean hasAnyTarget() {
        return false;
    }

    private boolean hasCharge() {
        return false;
    }

    // A flipped actor faces left.
    final boolean isFacingRight() {
        return !isFlipped();
    }


    private void updateWaveRunner()
    {
        if(isHighlighted())
            return;
        if(!updatePendingJob()) {
            // A hit that took the health to zero has entered phase 3 through absorbHit already;
            // the defeat counts once.
            if (isWalking() && attackNearby() && params[0] <= 0 && state != 3) {
                setWaveRunnerState(3);
            }
            switch (state) {
                case 0: {
                    pathNode = Actor.findPathNode(params[4]);
                    if (pathNode != null) {
                        pathNode.reset();
                        params[2] = Game.randomRange(768, 1280);
                        setWaveRunnerState(2);
                    } else {
                        setWaveRunnerState(1);
                    }
                    break;
                }
                case 2: {
                    int status = moveAlongPath(params[2], Game.frameDelta);
                    if (status == 1) {
                        removeFromPool(this);
                        // Arrival counts toward the spawner's params[5], which the spawner
                        // compares with its required total in params[4].
                        partner.params[5]++;
                        markRemoved();
                    } else {
                        int heading = zoneOfVector(
                                pathNode.x - posX,
                                pathNode.y - posY);
                        // Calling setWaveRunnerState with the same state only reapplies it, so this runs
                        // just when the heading key changes.
                        if (params[1] != heading) {
                            params[1] = heading;
                            setWaveRunnerState(state);
                        }
                    }
                    break;
                }
            }
        }
    }

    public static void drawWaveCounter(Graphics g)
    {
        if(focusActor== null)
            return;
        if(focusActor.state == 0)
            return;
        String s = (new StringBuffer()).append(Game.getText(331)).append(" ").append(Game.getText(329)).append(":").append(focusActor.params[5]).append("/").append(focusActor.params[4]).append(" ").append(Game.getText(330)).append(":").append(focusActor.params[6]).toString();
        Game.setAlphaColor(Integer.MIN_VALUE);
        Game.fonts[5].measure(s);
        int width = TextRenderer.lastMeasuredWidth() + 6;
        // The box's right edge is at 190 (240 - 50). Example: text width 100 gives a box 106 wide
        // from x 84 to 190.
        Game.drawShadow(g, 240 - width - 50, 0, width, 15);
        Game.fonts[5].setPalette(0);
        Game.fonts[5].drawString(g, s, 190, 4, 24);
    }

    /**
     * Clears every pooled actor and makes this actor the one whose counters drawWaveCounter draws.
     */
    public static void setFocusActor(Actor actor)
    {
        spawnPoolCount = 0;
        for(int i = 0; i < spawnPool.length; i++)
            spawnPool[i] = null;

        focusActor = actor;
    }

    /**
     * Only nulls the matching slot; spawnPoolCount is not lowered, so freed slots are not reused
     * until setFocusActor clears the pool.
     */
    private static void removeFromPool(Actor actor)
    {
        if(actor == null)
            return;
        for(int i = 0; i < spawnPoolCount; i++)
        {
            Actor queued = spawnPool[i];
            if(queued == actor)
            {
                spawnPool[i] = null;
                return;
            }
        }

    }

    private void setSpawnerState(int newState)
    {
        switch(newState)
        {
        case 0:
            setFocusActor(this);
            break;
        }
        prevState = state;
        state = newState;
    }

    private void updateSpawner()
    {
        switch(state)
        {
        case 0:
            setSpawnerState(1);
            break;
        case 1:
            if(params[3] > 0)
            {
                params[7]--;
                if(params[7] <= 0)
                {
                    params[7] = params[8];
                    // spawn record for a kind-14 actor at this spawner's position
                    short[] data = new short[9];
                    data[0] = 14;
                    data[1] = -1;
                    data[2] = (short)Game.fixedToInt(posX);
                    data[3] = (short)Game.fixedToInt(posY);
                    data[4] = 0;
                    data[5] = 0;
                    data[6] = 20;
                    data[7] = (short)params[0];
                    data[8] = (short)(Game.isAlternateWorld() ? -1 : 0);
                    Actor actor = createSprite(14, data);
                    actor.partner = this;
                    actor.setFlags(4);
                    actor.setFlags(1024);
                    // Children beyond the pool's 100 slots are still spawned but are not counted
                    // as living below.
                    if(actor != null && spawnPoolCount < spawnPool.length)
                    {
                        spawnPool[spawnPoolCount] = actor;
                        spawnPoolCount++;
                    }
                    int nodeId = 0;
                    // Each child gets one of params[9..11] as its path node id, in roughly equal
                    // thirds.
                    int roll = Game.randomRange(0, 100);
                    if(roll < 33)
                        nodeId = params[9];
                    else
                    if(roll >= 33 && roll < 66)
                        nodeId = params[10];
                    else
                        nodeId = params[11];
                    actor.params[4] = nodeId;
                    params[3]--;
                }
            }
            int living = 0;
            for(int i = 0; i < spawnPoolCount; i++)
            {
                Actor member = spawnPool[i];
                if(member != null && !isInert(member))
                    living++;
            }
            // fails when the living and still-to-spawn actors can no longer reach the required total
            int reachable = living + params[3];
            if(params[4] - params[5] > reachable)
            {
                Game.failObjective();
                setSpawnerState(2);
            }
            if(params[5] == params[4])
            {
                // params[12] is set to -1 once the transfer succeeds, so it is not attempted
                // again.
                if(transferTo(params[12], false))
                    params[12] = -1;
                setSpawnerState(2);
            }
            break;

        case 2:
            markRemoved();
            break;
        }
    }

    private boolean isPathMover()
    {
        return params[0] == 0;
    }

    private void setStompPhase(int newState)
    {
        switch(newState)
        {
        case 1:
        default:
            break;

        case 3:
            params[2] = Config.stompIdleTime;
            break;

        case 4:
            params[2] = Config.stompTrackTime;
            break;

        case 5:
            params[2] = Config.stompLockTime;
            break;

        case 6:
            Game.triggerEvent(31);
            break;
        }
        prevState = state;
        state = newState;
    }

    private void updatePlatform()
    {
        clearShadowFlags();
        // Position before this frame's movement, used below to carry the player by the distance
        // moved.
        int startY = posY;
        switch(state)
        {
        case 0:
            // params[0] of 0 selects the path-following mover; any other value runs the stomp
            // cycle of phases 3 to 7.
            if(isPathMover())
            {
                pathNode = Actor.findPathNode(params[1]);
                if(pathNode != null)
                    pathNode.reset();
                setStompPhase(2);
            } else
            {
                setStompPhase(3);
                overlay = new Animator(getTable(), screenX, screenY);
                overlay.setAnimation(7, -1);
            }
            break;

        case 2:
            int speed = 0;
            if(pathNode != null)
                speed = pathNode.speed;
            moveAlongPath(speed, Game.frameDelta);
            updateBounds(0);
            if(!Game.player.isAirborne() && Game.contains(Game.player.posX, Game.player.posY, hitBox))
            {
                Game.player.timer = -1;
                Game.player.params[28] = 0xffffe200;
                Game.triggerEvent(30);
            }
            break;

        case 3:
            screenX = 120;
            screenY = 480;
            positionFromScreen();
            params[2]--;
            if(params[2] <= 0)
                setStompPhase(4);
            break;

        case 4:
        case 5:
            if(state == 4)
            {
                Game.player.updateScreenPosition();
                // Tracks the player's screen X, kept within 50..190, while the stompTrackTime
                // countdown runs.
                int trackX = Game.clamp(Game.player.screenX, 50, 190);
                int worldX = Game.screenToWorldX(trackX);
                if(placeShadow(40, worldX, Game.screenToWorldY(290)))
                    syncShadowFlags();
                params[2]--;
                if(params[2] <= 0)
                {
                    setStompPhase(5);
                    // Locks the last tracked X in screen coordinates, so phase 5 keeps the shadow
                    // there even if the player moves.
                    params[3] = Game.toScreenX(worldX);
                }
            } else
            {
                int lockedX = Game.screenToWorldX(params[3]);
                if(placeShadow(40, lockedX, Game.screenToWorldY(290)))
                    syncShadowFlags();
                params[2]--;
                if(params[2] <= 0)
                {
                    setStompPhase(6);
                    // Screen Y falls 5, 6, 7, ... per frame, so starting from 480 it reaches 190
                    // after exactly 20 frames (100 + 190 = 290).
                    velY = -5;
                    accelY = -1;
                    screenX = params[3];
                    // Painting recomputes screenX from posX, so the locked x goes to posX now.
                    positionFromScreen();
                }
            }
            break;

        case 6:
            if(screenY <= 190)
            {
                screenY = 190;
                params[2]--;
                if(params[2] <= 0)
                    setStompPhase(7);
            } else
            {
                updateBounds(1);
                Game.player.updateBounds(0);
                // The player can only be hit while the actor is still moving toward 190.
                if(!Game.isEmptyBox(area) && Game.intersects(area, Game.player.hitBox))
                {
                    applyHit(Game.player, 150, 14, 0, 0, -1);
                    PlayerSprite.applyStun(16);
                }
                screenY += velY;
                velY += accelY;
                // The rest countdown is reloaded every frame while moving, so it only starts
                // running once the actor is held at 190.
                params[2] = Config.stompRestTime;
                if(screenY <= 190)
                    screenY = 190;
            }
            positionFromScreen();
            break;

        case 7:
            // Retreats 5 pixels per frame back to 480, then the cycle restarts at phase 3.
            screenY += 5;
            positionFromScreen();
            if(screenY >= 480)
                setStompPhase(3);
            break;
        }
        if(isPathMover())
            if(Game.contains(Game.player.posX, Game.player.posY, bounds) && !Game.player.isAirborne())
            {
                if(Game.player.attachedActor != null)
                    Game.player.attachedActor.attachedActor = this;
                Game.player.params[30] = 0x900 - (posY - startY);
            }
    }
}
