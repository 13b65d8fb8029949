class Actor {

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
		// Clearing the target makes busy mode's nearest-actor search in updateAi2 start from
		// nothing.
		parent = null;
		overlay = new Animator(getTable(), posX, posY);
		overlay.play(31, -1);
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
	private void steerStep(int anim, int loop, int mode) {
		int cond;
		// Mode 0 uses eight facings and mirrors facings 5 to 7: facing 6 plays anim + 2 flipped,
		// the same frames as facing 2.
		if (mode == 0)
			if ((cond = params[2]) >= 5) {
				setFlipped(true);
				anim += 8 - cond;
			} else {
				setFlipped(false);
				anim += cond;
			}
		else if (mode == 1)
			if ((cond = params[2]) >= 3 && cond <= 5) {
				anim += 2;
				setFlipped(false);
			} else if (cond == 2) {
				anim += 1;
				setFlipped(false);
			} else if (cond == 6) {
				anim += 1;
				setFlipped(true);
			} else {
				setFlipped(false);
			}
		else if ((cond = params[2]) >= 5)
			setFlipped(true);
		else
			setFlipped(false);

		setLinkIndex(anim, loop);
	}

	/**
	 * Switches the AI state and starts the matching animation.
	 */
	private void setState4(int newState) {
		// Calling this again with the current state replays the animation for a new facing. In
		// states 2, 4 and 5 it also restarts that state's timer.
		switch (newState) {
		case 1: {
			steerStep(0, -1, 0);
			parent = null;
			break;
		}
		case 2: {
			steerStep(0, -1, 0);
			params[3] = Timing.restTicks;
			parent = null;
			break;
		}
		case 3: {
			steerStep(15, 1, 0);
			break;
		}
		case 4: {
			steerStep(5, -1, 0);
			params[6] = Timing.attackTicks;
			break;
		}
		case 5: {
			steerStep(10, 1, 0);
			params[3] = Timing.restTicks;
			break;
		}
		case 6: {
			steerStep(5, 1, 0);
			break;
		}
		case 7: {
			steerStep(22, 1, 2);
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
	private void updateAi2() {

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

			setState4(2);
		}
		switch (state) {
		case 0:
			setState4(1);
			break;
		case 1:
			if (params[5] == 0) {
				// normal mode: go after the player when close enough
				Actor self = this;
				if (!hasClearLine(Game.pool2, self, 0))
					if (Game.compareSeniority(self, Game.pool2) <= 100
							|| isFocused() && Game.compareSeniority
					(self, Game.pool2) <= 240) {
						if (Game.pool2.triggered) {
							Game.pool2.clearStatus(16);
							Game.pool2.triggered = false;
							Game.pool2.triggerTimer = 0;
						}
						self.parent = Game.pool2;
						setAllState(1);
						self.setState4(3);
					}
			} else if (isBusyMode()) {
				// busy mode: pick the nearest suitable actor instead
				Actor self = this;
				// Only candidates strictly closer than 240 count. Because the test is strict, the
				// earlier actor wins a tie.
				int best = 240;
				for (int index = 0; index < Game.actorCount; index++) {
					Actor other = Game.actors[index];
					if (!hasClearLine(other, self, 0))
						if ((27
								== other.kind)
								&& other.isTargetable()) {
							int dist;
							if ((dist = Game.compareSeniority(self, other)) < best) {
								best = dist;
								self.parent = other;
							}
						} else if ((12 == other.kind) && !isInert(other) && (!other.isBusyMode())
								&& (22 != other.getFrameIndex())) {
							int dist;
							if ((dist = Game.compareSeniority(self, other)) < best) {
								best = dist;
								self.parent = other;
							}
						}
				}
				if (self.parent != null) {
					self.setState4(3);
				}
			} else if (isStandby()) {
				// Two finished animations pass before the spinning state 6 turns one step.
				params[6] = 2;
				setState4(6);
			}
			break;
		case 2:
			// When the rest ends, the player is freed and the actor goes back to idle.
			if (--params[3] <= 0) {
				params[4] = 0;
				setState4(1);
				Game.pool2.freed = true;
			}
			break;
		case 3:
			if (sprite.isFinished()) {
				setState4(4);
			}

			break;
		case 4:
			if (Game.pool2.triggered) {
				Game.pool2.clearStatus(16);
				Game.pool2.triggered = false;
				Game.pool2.triggerTimer = 0;
			}
			// Re-aiming below calls setState4(4) again, which refills params[6], so turning toward
			// a moving target extends the attack.
			if (--params[6] <= 0) {
				setState4(5);
				return;
			}

			// The target is dropped if it is gone, inert, farther than 240 or obstructed.
			if (parent == null || isInert(parent) || Game.compareSeniority(this, parent) > 240 || hasClearLine(parent, this, 0)) {
				setState4(1);
				return;
			}
			// turn towards the target
			Actor self = this;
			Actor aimed = parent;

			int targetX = aimed.posX;
			int targetY = aimed.posY;
			int facing = computeKey(targetX - self.posX, targetY - self.posY);
			if (self.params[2] != facing) {
				self.params[2] = facing;
				self.setState4(self.state);
			}

			updateBounds(2);
			if (!Game.isAreaBlocked(boundsC)) {
				setAllState(1);
				globalCounter = GameConfig.alarmTime;
				int frame = getFrameIndex();
				int playerBit = parent == Game.pool2 ? 5 : 0;
				// The box is copied into the shared Game.pool, so the swap below leaves boundsC
				// unchanged.
				System.arraycopy(boundsC, 0, Game.pool, 0, 4);
				int[] coords = Game.pool;
				// Facings 3 and 7 swap the two x corners before the shot origin is chosen.
				if (params[2] == 3 || params[2] == 7) {
					int swap = coords[2];
					coords[2] = coords[0];
					coords[0] = swap;
				}
				int first = 0, second = 1;
                // When Game.random(0, 2) returns 1, the shot uses the second corner pair (pool[2],
                // pool[3]) instead of the first.
                if (Game.random(0, 2) == 1) {
                    first = 2;
					second = 3;
                }
				// The first argument is 261 when the target is the player and 256 otherwise.
				Game.spawnProjectile(playerBit | scale, frame, Game.pool[first], Game.pool[second], getKindAttr(), posX, posY, false, 0, 16 | flags);
			}
			break;
		case 5:
			if (Game.pool2.triggered) {
				Game.pool2.clearStatus(16);
				Game.pool2.triggered = false;
				Game.pool2.triggerTimer = 0;
			}
			if (--params[3] <= 0) {
				setState4(1);
			}
			break;
		case 6:
			if (sprite.isFinished()) {
				if (--params[6] <= 0) {
					params[6] = 2;
					// The facing wraps at 8, so facing 7 becomes 0.
					params[2] = ++params[2] % 8;
				}
				setState4(state);
				return;
			}
			updateBounds(2);
			if (!Game.isAreaBlocked(boundsC)) {
				Actor shooter = this;
				int projectileKind = 7, direction = boundOf(shooter.params[2]);
				int[] box = boundsC;
				int attr = getKindAttr();
				int fromX = shooter.posX;
				int fromY = shooter.posY;
				int extra = 0, shotFlags = shooter.flags;
				Game.spawnProjectile(projectileKind, direction, box[0], box[1], attr, fromX, fromY, false, extra, shotFlags);
			}
			break;
		case 7: {
			// The shadow is created only once, after the death animation has finished.
			if (sprite.isFinished() && null == shadow) {
				shadow = new Animator(Game.destination[2], screenX, screenY);
				shadow.setMode(14);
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
			if (sprite.getSpeed() < 0) {
				sprite.setFrame(sprite.getFrameCount() - 1);
			}
			return;
		}

		updateFlip();
		updateBounds(1);
		if (Game.checkTerrain(Game.pool2.posX, Game.pool2.posY, area)
				&& (2 == Game.pool2.state
				|| 12 == Game.pool2.state)) {
			Game.pool2.setGathering(this, true);
			if (location == null) {
				location = findPathNode(params[8]);
			}

			// Filling starts only on a fresh key press from zero. After that, holding the key
			// keeps it rising.
			if (params[10] == 0 && Game.isKeyPressed(16384 + 32)) {
				params[10] += Game.deltaTime;
			}
			if (Game.isKeyDown(16384 + 32) && params[10] > 0) {
				params[10] += Game.deltaTime;
				if (placeShadow(135, location.x, location.y)) {
					syncShadowFlags();
				}
				// The value is capped at 2000 and the collection runs once. It can only run again
				// after params[10] drops below 2000.
				if (params[10] >= 2000) {
					params[10] = 2000;
					sprite.play(params[2], 1);
					updateFlip();
					Game.pool2.setGathering(this, false);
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
				params[10] -= Game.deltaTime;
				if (params[10] < 0) {
					params[10] = 0;
				}
				if (placeShadow(135, location.x, location.y)) {
					syncShadowFlags();
					return;
				}
			}
		} else if (Game.pool2.gatherTarget == this) {
			params[10] = 0;
			Game.pool2.setGathering(this, false);
		}
	}

	/**
	 * Draws the actor, the player's aiming line and counter, and the enemies' target markers.
	 */
	private void drawSelection() {
		Actor targeted = Game.pool2.target;
		Actor self = this;
		PlayerSprite player = Game.pool2;
		// States 5 and 6 draw only the sprite, with no aiming line or counter.
		if (self.state == 5 || self.state == 6) {
			self.sprite.setPosition(self.screenX, self.screenY);
			self.sprite.draw();
		} else {
			if (targeted != null) {
				if (self.state == 2 && (27 == targeted.kind && targeted.isTargetable() || (player.isInRange(player.target)))) {
					player.computeBounds();
					int fromX = Game.toScreenX(player.getMidX(3));
					int fromY = Game.toScreenY(player.getMidY(3));
					if (angleTable != null) {
						fromX = Game.toScreenX(player.posX) + angleTable[0];
						fromY = Game.toScreenY(player.posY) + angleTable[1];
					}
					int toX = Game.toScreenX(player.target.getMidX(0));
					int toY = Game.toScreenY(player.target.getMidY(0));
					if (player.target.withinReach(365, 0) || player.target.withinReach(370, 0)
							|| player.target.withinReach(365, 0) || player.target.withinReach(365, 0)) {
						player.target.computeBounds();
						if (angleTable != null) {
							toX = Game.toScreenX(player.target.posX) + angleTable[0];
							toY = (Game.toScreenY(player.target.posY) + angleTable[1] + 15);
						}
					}
					Game.drawLine(Game.graphics, fromX, fromY, toX, toY - 7, -862322690);
				}
				if (targeted.kind == 27 && !targeted.isCombatReady()) {
					self.sprite.setPosition(self.screenX, self.screenY);
				} else {
					self.sprite.setPosition(self.screenX, self.screenY);
				}

				self.sprite.draw();
				if (self.isReticleFree() && player.target != null) {
					int hudX = self.sprite.x;
					int hudY = self.sprite.y;
					if (player.target.posX - player.posX > 0) {
						// The counter is moved 43 pixels left when the target is to the player's
						// right.
						hudX -= 43;
					}
					TextRenderer sheet = Game.destination[57];
					int value = (player.counter);
					// States other than 2 use the second digit set, 12 frames further on.
					int frameBase = self.state == 2 ? 0 : 12;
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
		for (int i = 0; i < Game.enemyCount; i++) {
			if (Game.enemies[i].chaseTarget != null) {
                Enemy enemy = Game.enemies[i];
                Actor enemyTarget = Game.enemies[i].chaseTarget;
                Actor playerActor = Game.pool2;
				// No markers are drawn while the player is in state 68, 69 or 78.
				if (playerActor.state != 68 && playerActor.state != 69 && playerActor.state != 78) {
					if (enemyTarget != null) {
						if (isFocused() && enemy.phase != 0) {
							enemy.phase = 3;
						}
						if (Game.overlay == null && enemy.state != 7) {
							if (enemy.markerSprite == null) {
								Animator marker = (new Animator (Game.destination[0],
										Game.toScreenX(enemyTarget.posX), 
										Game.toScreenY(enemyTarget.posY)));
								enemy.markerSprite = marker;
								enemy.markerSprite.play(16, -1);
							}
                            // The marker advances every frame before the phase switch, even in
                            // phase 3, where it is not drawn.
                            enemy.markerSprite.advance(Game.deltaTime);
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
									enemy.markerSprite.play(19, 1);
									if (isFocused()) {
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
										enemy.markerSprite.play(32, 1);
										enemy.phase = 2;
									} else {
										enemy.markerSprite.play(step + 21, 1);
										enemy.pauseTicks++;
									}
									break;
								case 2: {
                                    if (enemy.markerSprite.getAnimation() == 32 && enemy.markerSprite.isFinished()) {
										enemy.markerSprite.play(33, -1);
									}
									int lineFromX = Game.toScreenX(enemy.getMidX(3));
									int lineFromY = Game.toScreenY(enemy.getMidY(3));
									enemy.computeBounds();
									if (angleTable != null) {
										lineFromX = Game.toScreenX(enemy.posX) + angleTable[0];
										lineFromY = Game.toScreenY(enemy.posY) + angleTable[1];
									}
									enemy.chaseTarget.updateBounds(0);
									int lineToX = Game.toScreenX(enemy.chaseTarget.getMidX(0));
									int lineToY = Game.toScreenY(enemy.chaseTarget.getMidY(0));
									Game.drawLine(Game.graphics, lineFromX, lineFromY, lineToX, lineToY - 7, -862322690);
									if (enemy.state != 7) {
										enemy.animFrame = (zoneOf(enemy.directionTo(enemyTarget, 0, 0)));
										enemy.setLinkIndex(enemy.adjustPosition(217, enemy.animFrame), -1);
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
		int i;
		// Each direction accepts either of two key bits. The first match wins, so up beats down,
		// and with no key pressed the actor moves right.
		if (Game.isKeyDown(1024 | 4)) {
			i = AngleConstants.UP;
		} else if (Game.isKeyDown(2048 | 256)) {
			i = AngleConstants.DOWN;
		} else if (Game.isKeyDown(4096 | 16)) {
			i = AngleConstants.LEFT;
		} else if (Game.isKeyDown(8192 | 64)) {
			i = AngleConstants.RIGHT;
		} else if (Game.isKeyDown(2)) {
			i = AngleConstants.UP_LEFT;
		} else if (Game.isKeyDown(8)) {
			i = AngleConstants.UP_RIGHT;
		} else if (Game.isKeyDown(128)) {
			i = AngleConstants.DOWN_LEFT;
		} else if (Game.isKeyDown(512)) {
			i = AngleConstants.DOWN_RIGHT;
		} else {
			i = AngleConstants.RIGHT;
		}

		// velX is the speed along the chosen angle; both axes use it in fixed point.
		posX += Game.fromFixed(velX * Game.cos(i));
		posY += Game.fromFixed(velX * Game.sin(i));
		// worldBounds holds min x, min y, max x and max y.
		posX = Game.clamp(posX, Game.worldBounds[0], Game.worldBounds[2]);
		posY = Game.clamp(posY, Game.worldBounds[1], Game.worldBounds[3]);
	}

	final int getState() {
		return state;
	}

	final void changeState2(int newState) {
		switch (newState) {
		case 2:
			Game.pool2.applyState(newState, true);
			break;
		case 6:
			// State 6 waits a random 0 to 1500 stored in params[3].
			params[3] = Game.random(0, 1500);
			break;
		case 0:
			if (!isFocused()) {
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
	private void spawnAtStart() {
		posX = homeLocation.x;
		posY = homeLocation.y;
		params[0] = 1;
		// On return params[0] is 1, unless hasElapsed(2560) holds, in which case it is 2.
		if (params[0] == 0) {
			posX = homeLocation.x;
			posY = homeLocation.y;
		} else if (hasElapsed(2560)) {
			params[0] = 2;
			return;
		}
		params[0] = 1;
	}

	// Mended: hasElapsed had no counterpart; it steps toward homeLocation at the given speed and
	// is true on arrival.
	private boolean hasElapsed(int speed) {
		return stepToward(homeLocation.x, homeLocation.y, speed);
	}

}
