class Actor {
	int state;
	int prevState;
	int offsetX;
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
	 * Bit 1 flips horizontally, bit 2 flips vertically, 512 marks frozen, 1024 marks hidden2 and
	 * 65536 marks dirty.
	 */
	int flags;
	int[] params;
	int[] bounds = new int[4];
	int[] area;
	int[] bounds2;
	public static Location[] pool2 = new Location[300];
	public static int effectCount = 0;
	int[] boundsC;
	int frame;
	int depth;
	private static int nextId;
	Animator sprite;
	Animator overlay;
	Animator shadow;
	Animator auxSpriteD;
	Dialogue motion;
	int ownerId;
	ScriptRunner behavior;
	Actor target;
	Actor target2;
	Actor carried;
	Actor partner;
	int[] counters = new int[13];
	private boolean active;
	int lastIndex = -1;
	/**
	 * Shared by every actor: each computeBounds call overwrites the array the previous call
	 * returned.
	 */
	static int[] angleTable;
	private static int shortCount = 0;
	private static short[] shortBuffer = new short[500];
	private static int[] tempRect = new int[4];
	private static boolean bufferLocked;
	private static int[][] rectTable = new int[20][4];
	private static int rectCount;
	Location location;
	private Actor parent;
	static int globalCounter = 0;
	public Location homeLocation;
	private boolean enabled = true;
	private int[] extraBox;
	private String label = null;
	public static boolean globalFlag = false;
	private static int[][] sharedBoxes = null;
	private static int sharedBoxCount = 0;
	public static int countdown;
	public static int cameraY;
	public static int viewOffsetX = 0;
	public static int viewOffsetY = 0;
	public static int scale = 256;
	private static Actor[] actorQueue = new Actor[100];
	private static int actorQueueCount = 0;
	private static Actor focusActor;

	Actor() {
		int[] angles = {
			AngleConstants.angle270, AngleConstants.angle300, AngleConstants.angle330, AngleConstants.angle0, AngleConstants.angle30, AngleConstants.angle60, AngleConstants.angle90, AngleConstants.angle270, AngleConstants.angle240, AngleConstants.angle210, AngleConstants.angle180, AngleConstants.angle150, AngleConstants.angle120, AngleConstants.angle90
		};
	}

	public static Actor createSprite(int kind, short[] data) {
		Actor actor;

		// Kind 2 is only built while Game.spawnTicks is below 60; otherwise null comes back and
		// callers must check. Kind 102 is built but not registered.
		if (kind == 0) {

			actor = new PlayerSprite();
			actor.load(kind, data);
			Game.registerActor(actor);

		} else if (kind == 8) {

			actor = new Enemy();
			actor.load(kind, data);
			Game.registerActor(actor);

		} else if (kind != 2 || Game.spawnTicks < 60) {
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

	public final boolean isHidden2() {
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
	public static boolean compareSeniority(Actor first, Actor second) {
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

	final void markIfReady() {
		if (Game.canMarkIdle()) {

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
		if (this.getFrameIndex() < 0 || this.getClampedSlot() < 0) return;

		int index = this.sprite.table().offsets[this.getFrameIndex()] + this.getClampedSlot();

		// Frame offsets are stored shifted left 8. Flag bit 1 mirrors x and bit 2 mirrors y.
		this.frameOffsetX = this.sprite.table().xOffset(index) << 8;
		if ((this.flags & 1) != 0) {
			this.frameOffsetX = -this.frameOffsetX;
		}

		this.frameOffsetY = this.sprite.table().yOffset(index) << 8;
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

	final void setLinkIndex(int link, int value) {
		// The first time a real value is linked to the current frame, setLink(-1, 1) runs before
		// the new link.
		if (this.lastIndex == -1 && value != -1 && link == this.getFrameIndex()) {
			sprite.setLink(-1, 1);
		}
		this.sprite.setLink(link, value);
		this.lastIndex = value;
	}

	final boolean isAttached() {
		return this.sprite.isPlaying();
	}

	private boolean matchesIndex(int index) {
		return this.sprite.index() == index && this.sprite.isPlaying();
	}

	final int getFrameIndex() {
		return this.sprite == null || this.sprite.table() == null ? -1 : this.sprite.index();
	}

	final int getFrameSlot() {
		return this.sprite == null || this.sprite.table() == null ? -1 : this.sprite.slot();
	}

	final int getFrameLength() {
		return this.sprite == null || this.sprite.table() == null ? 0 : this.sprite.length();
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
	final int totalWidth() {
		int width = 0;
		int frame = this.getFrameIndex();
		int length = this.getFrameLength();
		TextRenderer table = this.getTable();

		for (int i2 = 0; i2 < length; i2++) {
			width += table.widthAt(frame, i2);
		}

		return width;
	}

	public final void markDirty() {
		this.setFlags(65536);
		this.active = true;
	}

	private static void applyRegion(Animator anim, int x, int y, int flags) {
		if (anim != null) {
			anim.flags = flags;
			anim.setPosition(x, y);
			anim.apply();
		}

	}

	private void applyLayer(Animator anim, int layer) {
		if (anim != null) {
			anim.setFrame(this.frame);
			anim.flags = layer;
			anim.setPosition(this.screenX, this.screenY);
			anim.apply();
		}

	}

	public final void flushState() {
		if (this.sprite != null) {
			this.sprite.setFrame(this.frame);
			this.sprite.setPosition(this.screenX, this.screenY);
			this.sprite.apply();
		}

	}

	/**
	 * The sprite's table comes first, then the per-kind renderer. The result is null when neither
	 * exists.
	 */
	private TextRenderer getTable() {
		TextRenderer table = null;
		if (this.sprite != null) {
			table = this.sprite.table();
		} else if (Game.rendererIndex[this.kind] >= 0) {
			table = Game.renderers[Game.rendererIndex[this.kind]];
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
	 * Expects a non-null sprite. Returns null when the table lacks the current layer. The x value
	 * is negated for a flipped actor.
	 */
	public final int[] computeBounds() {
		if (this.getTable().hasLayer(this.sprite.currentLayer(), -1)) {

			angleTable = this.getTable().computeFrameBounds(this.getFrameIndex(), this.getFrameSlot(), null, 0, -1);
			if (this.hasFlag(1)) {
				angleTable[0] = -angleTable[0];
			}
		} else {
			angleTable = null;
		}

		return angleTable;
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
			this.behavior.update(Game.frameStep);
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
		if (this.sprite == null || this.sprite.table() == null || this.kind == 9 || this.kind == 10 || this.kind == 109 || this.kind == 110 || this.kind == 112 || this.kind == 113 || this.kind == 114 || this.kind == 35 || this.kind == 36 || this.kind == 33 || this.kind == 34) {
			// Boxes built from the actor's parameters instead of its sprite frame

			if (this.kind == 100) {

				this.bounds = Game.copyArray(this.bounds);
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
				// bottom-left in bounds2 and top-right in area. Otherwise they sit top-left and
				// bottom-right.
				if (this.kind == 104 && this.params[2] == 2) {

					this.bounds2 = Game.copyArray(this.bounds2);
					this.area = Game.copyArray(this.area);
					if (this.params[3] == 1) {

						this.bounds2[0] = this.bounds[0];
						this.bounds2[1] = this.bounds[3] - 5120;
						this.bounds2[2] = this.bounds[0] + 5120;
						this.bounds2[3] = this.bounds[3];
						this.area[0] = this.bounds[2] - 5120;
						this.area[1] = this.bounds[1];
						this.area[2] = this.bounds[2];
						this.area[3] = this.bounds[1] + 5120;
					} else {

						this.bounds2[0] = this.bounds[0];
						this.bounds2[1] = this.bounds[1];
						this.bounds2[2] = this.bounds[0] + 5120;
						this.bounds2[3] = this.bounds[1] + 5120;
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
					this.area = Game.copyArray(this.area);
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
					this.area = Game.copyArray(this.area);
					this.area[0] = this.posX + (this.params[1] << 8);
					this.area[1] = this.posY + (this.params[2] << 8);
					this.area[2] = this.area[0] + (this.params[3] << 8);
					this.area[3] = this.area[1] + (this.params[4] << 8);
					this.bounds[0] = this.area[0];
					this.bounds[1] = this.area[1];
					this.bounds[2] = this.area[2];
					this.bounds[3] = this.area[3];
				} else if (this.kind == 110 || this.kind == 112) {
					this.area = Game.copyArray(this.area);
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
						int frame = this.getFrameIndex();
						int slot = this.getFrameSlot();
						transformRect(this.sprite.table(), this.bounds, frame, slot, this.posX, this.posY, this.flags & 1);
					}

					if (mode == 1) {

						this.area = Game.copyArray(this.area);
						this.area[0] = this.posX + (this.params[3] << 8);
						this.area[1] = this.posY + (this.params[4] << 8);
						this.area[2] = this.area[0] + (this.params[5] << 8);
						this.area[3] = this.area[1] + (this.params[6] << 8);
					}
				}
			}
		} else {
			this.updateOffsets();
			int frame = this.getFrameIndex();
			int slot = this.getFrameSlot();
			int length = this.getFrameLength();
			// Any mode other than 0 to 3 returns before touching a box. Mode 3 clears bounds
			// first, so a missing frame leaves it cleared rather than stale.
			switch (mode) {
				case 0: {
					this.bounds2 = Game.copyArray(this.bounds2);
					break;
				}
				case 1: {
					this.area = Game.copyArray(this.area);
					break;
				}
				case 2: {
					this.boundsC = Game.copyArray(this.boundsC);
					break;
				}
				case 3: {
					Game.clearArray(this.bounds);
					break;
				}
				default:
					return;
			}

			if (frame < 0 || slot < 0 || slot > length - 1) {
				return;
			}

			switch (mode) {
				case 0: {
					// A linked kind 27 takes the box of its carried actor, which is first moved to
					// this position and refreshed. Otherwise a stacked one does the same with
					// target2. The carried actor wins when both apply.
					if (this.kind == 27 && this.isLinked() && this.carried != null) {
						this.carried.posX = this.posX;
						this.carried.posY = this.posY;
						this.carried.updateBounds(0);
						System.arraycopy(this.carried.bounds2, 0, this.bounds2, 0, 4);
					} else if (this.kind == 27 && this.isStacked() && this.target2 != null) {
						this.target2.posX = this.posX;
						this.target2.posY = this.posY;
						this.target2.updateBounds(0);
						System.arraycopy(this.target2.bounds2, 0, this.bounds2, 0, 4);
					} else if (this.kind == 0 && (Game.player.isOnTransport() || Game.player.isCarryingItem())) {
						this.target2.updateBounds(0);
						System.arraycopy(this.target2.bounds2, 0, this.bounds2, 0, 4);
					} else {
						transformQuad(this.sprite, frame, slot, 0, this.bounds2, this.flags & 7);
					}
					break;
				}
				case 1: {
					if (this.kind == 3) {
						this.area[0] = this.posX + (this.params[2] << 8);
						this.area[1] = this.posY + (this.params[3] << 8);
						this.area[2] = this.area[0] + (this.params[4] << 8);
						this.area[3] = this.area[1] + (this.params[5] << 8);
					} else if (this.kind == 27 && this.isLinked() && this.carried != null) {
						this.carried.posX = this.posX;
						this.carried.posY = this.posY;
						this.carried.updateBounds(1);
						System.arraycopy(this.carried.area, 0, this.area, 0, 4);
					} else if (this.kind == 27 && this.isStacked() && this.target2 != null) {
						this.target2.posX = this.posX;
						this.target2.posY = this.posY;
						this.target2.updateBounds(1);
						System.arraycopy(this.target2.area, 0, this.area, 0, 4);
					} else if (this.kind == 0 && (Game.player.isOnTransport() || Game.player.isCarryingItem())) {
						this.target2.updateBounds(1);
						System.arraycopy(this.target2.area, 0, this.area, 0, 4);
					} else {
						transformQuad(this.sprite, frame, slot, 1, this.area, this.flags & 7);
					}
					break;
				}
				case 2: {
					// Kind 22 takes its box from the shadow animator's own frame and slot, not
					// from the main sprite.
					if (this.kind == 22) {
						this.transformQuad(this.shadow, this.shadow.index(), this.shadow.slot(), 2, this.boundsC, this.flags & 7);
					} else if (this.kind == 0 && Game.player.isOnTransport()) {
						transformQuad(Game.player.effectSprite.sprite, Game.player.effectSprite.sprite.index(), Game.player.effectSprite.sprite.slot(), 2, this.boundsC, this.flags & 7);
					} else {
						this.transformQuad(this.sprite, frame, slot, 2, this.boundsC, this.flags & 7);
					}
					break;
				}
				case 3: {
					if (this.kind == 0 && Game.player.isOnTransport()) {
						this.target2.updateBounds(3);
						System.arraycopy(this.target2.bounds, 0, this.bounds, 0, 4);
					} else if (this.kind == 6 && this.state == 1 && this.overlay != null) {
						transformRect(this.overlay.table(), this.bounds, this.overlay.index(), this.overlay.slot(), this.posX, this.posY, this.flags & 1);
					} else {
						transformRect(this.sprite.table(), this.bounds, frame, slot, this.posX, this.posY, this.flags & 1);
					}
					break;
				}
			}

		}
	}

	/**
	 * Fills quad with a box of the current frame, converted to absolute position and shifted left
	 * 8 into the same fixed-point units as posX. If the frame's cell has no box for this mode
	 * (height <= mode), quad is left untouched.
	 */
	private void transformQuad(Animator anim, int frame, int index, int mode, int[] quad, int flags) {
		int cell = anim.table().indexAt(frame, index);
		if (anim.table().heightOf(cell) <= mode) {
			return;
		}

		anim.table().fillBox(frame, index, mode, quad, flags & 7);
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
	 * Only whole units of dx and dy reach the table, because the low 8 bits are dropped. The
	 * resulting box is shifted back into fixed-point units.
	 */
	private static void transformRect(TextRenderer table, int[] box, int x, int y, int dx, int dy, int flags) {
		table.transformBox(box, x, y, dx >> 8, dy >> 8, flags);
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
	 * Indices follow updateBounds modes: 0 is bounds2, 1 is area, 2 is boundsC, and 3 or anything
	 * else is bounds.
	 */
	final int getMidX(int index) {
		switch (index) {
			case 0:
				return midX(this.bounds2);
			case 1:
				return midX(this.area);
			case 2:
				return midX(this.boundsC);
			case 3:
				return midX(this.bounds);
			default:
				return midX(this.bounds);
		}
	}

	final int getMidY(int index) {
		switch (index) {
			case 0:
				return midY(this.bounds2);
			case 1:
				return midY(this.area);
			case 2:
				return midY(this.boundsC);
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
	final boolean intersects(int index) {
		boolean hit = false;
		switch (index) {
			case 0:
				this.updateBounds(0);
				if (!Game.isDegenerate(this.bounds2)) {
					hit = Game.isOutside(this.bounds2, Game.threshold);
				}
				break;
			case 1:
				this.updateBounds(1);
				if (!Game.isDegenerate(this.area)) {
					hit = Game.isOutside(this.area, Game.threshold);
				}
				break;
			case 3:
				this.updateBounds(3);
				hit = Game.isOutside(this.bounds, Game.threshold);
				break;
			default:
				return false;
		}
		return hit;
	}

	private boolean contains(int index) {
		boolean hit = false;
		switch (index) {
			case 0:
				this.updateBounds(0);
				if (!Game.isDegenerate(this.bounds2)) {
					hit = Game.isInside(this.bounds2, Game.threshold);
				}
				break;
			case 1:
				this.updateBounds(1);
				if (!Game.isDegenerate(this.area)) {
					hit = Game.isInside(this.area, Game.threshold);
				}
				break;
			case 3:
				this.updateBounds(3);
				hit = Game.isInside(this.bounds, Game.threshold);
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
	static boolean isNear(int angle, int target) {
		int center;
		if ((center = boundOf(angle)) >= AngleConstants.angle135 && center <= AngleConstants.angle225) {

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

	private static void shiftRegion(Animator anim, int x, int y, int dx) {
		anim.setLink(x + dx, y);
	}

	public static int computeKey(int x, int y) {
		return zoneOf(Game.computeKeyIndex(x, y));
	}

}
