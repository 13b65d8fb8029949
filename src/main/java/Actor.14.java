class Actor {
    /**
     * Per-tick state machine. States 17/23 and 26/29 share code and differ only in which state
     * they move to next.
     */
    private void updateBehaviour() {
        // parent is followed unless applyItemSelection holds and withinReach(489, 0) is true.
        if (applyItemSelection()) {
            if (applyItemSelection() && !withinReach(489, 0)) {
                aimAt(this.parent);
            }
        } else {
            aimAt(this.parent);
        }
        switch (this.state) {
            case 16:
                // boundsC must be refreshed before it is tested for blocking.
                updateBounds(2);
                if (!Game.isBlockedArea(this.boundsC)) {
                    Game.setCommand(32);
                    applyHit(this.parent, costOf(5), 7, 0, 0, 5);
                }
                if (this.sprite.isFinished()) {
                    setState3(1);
                }
                break;
            case 17:
            case 23:
                if (applyItemSelection() && withinReach(484, 0)) {
                    if (Game.hasPlayerControl()) {
                        this.carried.posX = this.parent.getMidX(0);
                        this.carried.posY = this.parent.getMidY(0);
                    }
                    if (this.sprite.isFinished()) {
                        applyFacingFrame(489, 1, 0);
                        Game.setCommand(-1);
                        this.carried.setFlags(16);
                        return;
                    }
                    break;
                }
                if (isPaused() && withinReach(365, 0)) {
                    if (!Game.player.isComboReady() || !Game.player.isInSightArc(this)) {
                        this.carried.clearFlags(16);
                    } else {
                        this.carried.setFlags(16);
                    }
                    this.carried.posX = this.parent.getMidX(0);
                    this.carried.posY = this.parent.getMidY(0);
                    if (this.sprite.isFinished()) {
                        applyFacingFrame(375, 1, 0);
                        this.carried.markRemoved();
                        this.carried = null;
                        return;
                    }
                    break;
                }
                if (resolveCollisions() && withinReach(365, 0)) {
                    if (this.sprite.isFinished()) {
                        applyFacingFrame(375, 1, 0);
                        return;
                    }
                    break;
                }
                updateBounds(2);
                if (!Game.isBlockedArea(this.boundsC)) {
                    setMoveDir(1);
                    int direction = currentFacing();
                    int spriteType = 5;
                    // The carried actor is used for one aimed shot and then dropped. The direction
                    // points from the box corner toward it.
                    if (applyItemSelection() && this.carried != null) {
                        spriteType = 8;
                        direction = Game.angleTo(this.carried.posX - this.boundsC[0], this.carried.posY - this.boundsC[1]);
                        this.carried.markRemoved();
                        this.carried = null;
                    } else if (isPaused()) {
                        spriteType = 6;
                    } else if (resolveCollisions()) {
                        spriteType = 6;
                        // Only kind-14 targets are damaged, and never while they carry flag 32768.
                        // The collision branch deals 100 and the sprint branch deals 3. An inert
                        // target is released.
                        if (this.parent != null && this.parent.kind == 14) {
                            if ((this.parent.flags & 32768) == 0) {
                                this.parent.absorbHit(100);
                            }
                            if (isInert(this.parent)) {
                                this.parent = null;
                            }
                        }
                    } else if (isSprinting() && this.parent != null && this.parent.kind == 14) {
                        if ((this.parent.flags & 32768) == 0) {
                            this.parent.absorbHit(3);
                        }
                        if (isInert(this.parent)) {
                            this.parent = null;
                        }
                    }
                    // The queued sprite gets flag 0x200 whenever this actor or the player has flag
                    // 512.
                    if (!hasFlag(512) && !Game.player.hasFlag(512)) {
                        Game.queueSprite(spriteType, direction, this.boundsC[0], this.boundsC[1], getKindAttr(), this.posX, this.posY, false, 0, this.flags);
                    } else {
                        Game.queueSprite(spriteType, direction, this.boundsC[0], this.boundsC[1], getKindAttr(), this.posX, this.posY, false, 0, this.flags | 0x200);
                    }
                }
                // Outside item selection, animation 18 replays until the params[23] repeats run
                // out.
                if (!applyItemSelection() && this.sprite.isFinished()) {
                    applyFacingFrame(18, 1, 0);
                    this.params[23]--;
                }
                // State 17 exits to 18 and state 23 exits to 25.
                if ((!applyItemSelection() && this.params[23] <= 0) || (applyItemSelection() && this.sprite.isFinished())) {
                    if (this.state == 17) {
                        setState3(18);
                        return;
                    } else {
                        if (this.state == 23) {
                            setState3(25);
                            return;
                        }
                    }
                }
                break;
            case 26:
            case 29:
                if (isPassableTile(3)) {
                    setMoveDir(1);
                    updateBounds(2);
                    if (!Game.isBlockedArea(this.boundsC)) {
                        spawnChild(24, this.parent.posX, this.parent.posY);
                        Game.setCommand(-1);
                    }
                }
                if (this.sprite.isFinished()) {
                    // When scanOpenDirections holds, state 29 goes to 18 and state 26 goes to 25.
                    // Otherwise 29 falls back to 17 and 26 falls back to 23.
                    if (scanOpenDirections()) {
                        if (this.state == 29) {
                            setState3(18);
                            return;
                        } else {
                            if (this.state == 26) {
                                setState3(25);
                                return;
                            }
                        }
                        break;
                    }
                    if (this.state == 29) {
                        setState3(17);
                        return;
                    } else {
                        if (this.state == 26) {
                            setState3(23);
                            return;
                        }
                    }
                }
                break;
            case 28:
                if (Game.hasPlayerControl()) {
                    int index = 0;
                    if (this.homeLocation != null) {
                        index = this.homeLocation.index;
                    }
                    if (moveAlongPath(index, Game.mapMode) == 4 && this.homeLocation != null && this.homeLocation.type == 8) {
                        this.carried.params[3] = 1;
                    }
                    if (this.carried.params[1] == 1) {
                        Game.player.updateBounds(1);
                        updateBounds(1);
                        if (Game.isClose(Game.player.area, this.area)) {
                            this.carried.overlay.play(17, -1);
                            // The shadow is created once and kept across ticks. It is cleared
                            // again when the player moves away.
                            if (this.carried.shadow == null) {
                                this.carried.shadow = new Animator(this.carried.getTable(), this.carried.posX, this.carried.posY);
                                this.carried.shadow.play(35, -1);
                            }
                            Game.player.target2.params[6] = 1;
                        } else {
                            this.carried.overlay.play(16, -1);
                            this.carried.shadow = null;
                            Game.player.target2.params[6] = 0;
                        }
                    }
                    this.carried.posX = this.posX;
                    this.carried.posY = this.posY;
                    // Refreshes area whichever branch ran above, so the enemy proximity test uses
                    // current bounds.
                    updateBounds(1);
                    for (int i2 = 0; i2 < Game.enemyCount; i2++) {
                        Actor enemy = Game.enemies[i2];
                        // Only live, attached kind-27 enemies that come close are knocked into
                        // state 41.
                        if (enemy.kind == 27 && !isInert(enemy) && !enemy.isHumanoid()) {
                            enemy.updateBounds(0);
                            if (Game.isClose(this.area, enemy.bounds2)) {
                                enemy.setState3(41);
                            }
                        }
                    }
                }
                // State 28 dereferences carried on every tick, so carried must be non-null for as
                // long as this state lasts.
                if (this.carried.params[2] == 5) {
                    if (this.carried.params[3] == 1) {
                        int angle = Game.angleTo(this.parent.posX - this.posX, this.parent.posY - this.posY);
                        // Rounds to the nearest multiple of 30. A wrapped angle of 100 gives (100
                        // + 15) / 30 = 3, and 44 gives 59 / 30 = 1.
                        this.params[18] = (Game.wrapAngle(angle) + 15) / 30;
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
                    int i3 = this.params[18] % 12;
                    setLinkIndex(145, -1);
                    if (i3 >= 4 && i3 <= 8) {
                        setFlipped(true);
                    } else {
                        setFlipped(false);
                    }
                    int i4 = StatTable.flipFrames[i3];
                    if (this.carried.params[3] == 0) {
                        i4 = StatTable.normalFrames[i3];
                    }
                    if (this.carried.getFrameIndex() != i4) {
                        this.carried.setLinkIndex(i4, -1);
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
    private void followOwner() {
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
        int tileX = Game.scaled(this.posX) / 20;
        int tileY = Game.scaled(this.posY) / 20;
        // i4 takes the values 2, 4 and 6 (0 is skipped), probing right, below and left in that
        // order. The first neighbour that is not one of tile kinds 12, 13 or 17..21 wins.
        for (int i4 = 0; i4 <= 6; i4 += 2) {
            if (i4 != 0) {
                int i5 = tileX;
                int i6 = tileY;
                if (i4 == 2) {
                    i5 = tileX + 1;
                } else if (i4 == 4) {
                    i6 = tileY + 1;
                } else if (i4 == 6) {
                    i5 = tileX - 1;
                }
                int iTileAt = Game.tileAt(i5, i6);
                if (iTileAt != 12 && iTileAt != 13 && iTileAt != 17 && iTileAt != 18 && iTileAt != 19 && iTileAt != 20 && iTileAt != 21) {
                    // Every accepted probe keeps a downward velocity of 4096. Sideways probes also
                    // record params[10] as 6 for right or 2 for left.
                    if (i4 == 2) {
                        this.velX = 2048;
                        this.velY = 4096;
                        this.params[10] = 6;
                    } else if (i4 == 4) {
                        this.velY = 4096;
                    } else if (i4 == 6) {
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
     * Moves one step, then sets acceleration of size i against the current velocity on each axis.
     * Returns true once both velocity components are no larger than |i|.
     */
    private boolean canStepToward(int i) {
        moveWithCollision();
        this.accelX = this.velX < 0 ? i : -i;
        boolean z = Game.abs(this.velX) <= Game.abs(i);
        this.accelY = this.velY < 0 ? i : -i;
        return z && Game.abs(this.velY) <= Game.abs(i);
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
            this.shadow.play(412, -1);
        }
        this.params[26] = BeginValues.beginFifth_b;
    }

    private void updateMovement3() {
        this.velX = 0;
        this.velY = -2304;
        integrate();
        if (this.state == 54 || this.state == 55) {
            return;
        }
        Location node = findPathNode(this.params[20]);
        if (node != null) {
            int targetX = Game.scaled(node.x);
            int targetY = Game.scaled(node.y);
            int speed = Game.scaled(1536);
            saveOffset();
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
                restoreOffset();
                this.velX = 0;
                this.velY = 0;
                if (Game.abs(this.velX) > Game.abs(this.velY) && Game.abs(this.screenX - targetX) <= Game.abs(this.velX)
                        || Game.abs(this.velX) <= Game.abs(this.velY) && Game.abs(this.screenY - targetY) <= Game.abs(this.velY)) {
                    // Snap onto the node once the last step reaches it
                    this.screenX = targetX;
                    this.screenY = targetY;
                    restoreOffset();
                    arrived = true;
                } else {
                    arrived = false;
                }
            }
            if (arrived) {
                // -1 is written only after the node is reached. Until then the same node index is
                // retried each tick.
                this.params[20] = -1;
            }
        } else {
            boolean canMove = true;
            for (int i2 = 0; i2 < Game.enemyCount; i2++) {
                Actor other = Game.enemies[i2];
                if (other.kind == 27 && !isInert(other) && other.ownerId != this.ownerId) {
                    canMove = !overlapsWith(other, 0);
                } else if (other == Game.player) {
                    canMove = !overlapsWith(other, 0);
                    new StringBuffer().append("bCanMove ----------------------------------------------------- ").append(canMove);
                }
            }
            if (canMove) {
                saveOffset();
                this.parent.saveOffset();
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
                int i3;
                // The vertical target alternates every 150 ticks: y = 80 for the first half of
                // each 300-tick cycle, and y = 240 for the second half.
                if (Game.frameTick % 300 < 150) {
                    i3 = 80;
                } else {
                    i3 = 240;
                }
                if (this.screenY < i3) {
                    this.accelY = 768;
                } else if (this.screenY > i3) {
                    this.accelY = -768;
                } else {
                    this.accelY = 0;
                }
            }
        }
        if (hasEffect()) {
            placeShadowAhead(137);
            // params[26] is seeded by startEffect. When it runs out, the partner link on target2
            // is cleared before target2 and this actor are removed.
            if (--this.params[26] <= 0) {
                issueOrder(this.posX, this.posY, -1, false, true, false, 1);
                this.target2.partner = null;
                this.target2.markRemoved();
                this.target2 = null;
                markRemoved();
                removeShadow();
            }
        }
        // Terrain is sampled at integer position (fixed-point >> 8).
        if (Game.terrainAt(this.posX >> 8, this.posY >> 8) == 15) {
            if (this.target2.overlay != null && this.target2.overlay.getState() == 4) {
                this.target2.overlay.play(10, -1);
            }
            // The post-increment compares the old value. Starting from 0, the despawn happens on
            // the 17th consecutive tick spent on terrain 15.
            if (this.params[27]++ >= 16) {
                Actor actor = Game.spawnActor(this.posX, this.posY, 54, 11);
                int frameIndex = actor.getFrameIndex();
                actor.setLinkIndex(-1, -1);
                actor.setLinkIndex(frameIndex, 1);
                this.target2.partner = null;
                this.target2.markRemoved();
                this.target2 = null;
                markRemoved();
                return;
            }
            return;
        }
        // Leaving terrain 15 resets the counter, so the ticks above must be consecutive.
        // setState3(24) also seeds params[27].
        this.params[27] = 0;
        if (this.target2 != null && this.target2.overlay != null) {
            this.target2.overlay.play(4, -1);
        }
    }

    /**
     * state is assigned after the switch, so cases can still read the old state. prevState
     * receives it.
     */
    public final void setState3(int i) {
        switch (i) {
            case 1:
                // Facing and params[11] are reset only when entering state 1 from another state.
                if (this.state != 1) {
                    setDirection(this.params[9]);
                    this.params[11] = this.params[12];
                }
                if (isPaused()) {
                    applyFacingFrame(365, -1, 0);
                    break;
                } else if (resolveCollisions()) {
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
                this.params[26] = BeginValues.beginFirst_c;
                break;
            case 10:
                applyFacingFrame(129, 1, 2);
                this.params[26] = BeginValues.beginFirst_d;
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
                if (applyItemSelection()) {
                    applyFacingFrame(484, 1, 0);
                    createCarried();
                    break;
                } else {
                    if (isPaused()) {
                        applyFacingFrame(365, 1, 0);
                        createCarried();
                        if (!Game.player.isComboReady() || !Game.player.isInSightArc(this)) {
                            this.carried.clearFlags(16);
                        } else {
                            this.carried.setFlags(16);
                        }
                    } else if (resolveCollisions()) {
                        applyFacingFrame(365, 1, 0);
                    } else {
                        applyFacingFrame(18, 1, 0);
                    }
                    break;
                }
            case 18:
                if (!applyItemSelection() && !scanOpenDirections()) {
                    Game.setCommand(16);
                }
                if (applyItemSelection()) {
                    applyFacingFrame(479, 1, 0);
                    break;
                } else {
                    if (scanOpenDirections()) {
                        applyFacingFrame(99, -1, 0);
                    } else if (isPaused()) {
                        applyFacingFrame(370, -1, 0);
                    } else if (resolveCollisions()) {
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
                this.params[27] = BeginValues.beginThird_a;
                break;
            case 25:
                if (!applyItemSelection() && !scanOpenDirections()) {
                    Game.setCommand(16);
                }
                if (applyItemSelection()) {
                    applyFacingFrame(479, 1, 0);
                    break;
                } else {
                    if (scanOpenDirections()) {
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
                this.params[26] = BeginValues.beginFirst_e;
                applyTransition(0);
                break;
            case 35:
                setLinkIndex(498, 1);
                break;
            case 36:
                setLinkIndex(499, 1);
                break;
            case 37:
                setLinkIndex(500, 1);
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
                // Launches away from the player's target2 with speed Game.scaled(6400 * cos/sin).
                int iAngle = Game.angleTo(this.posX - Game.player.target2.posX, this.posY - Game.player.target2.posY);
                this.velX = Game.scaled(6400 * Game.cosOf(iAngle));
                this.velY = Game.scaled(6400 * Game.sinOf(iAngle));
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            case 42:
                setLinkIndex(114, 1);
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
                if (Game.randomInt(0, 100) < 50) {
                    applyFacingFrame(36, 1, 0);
                } else {
                    applyFacingFrame(55, 1, 1);
                }
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                if (Game.hasPlayerControl() && !hasFlag(512)) {
                    setKind(this.depth - 1);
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
                setKind(20);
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
                int iAngle2 = Game.angleTo(this.posX - Game.player.posX, this.posY - Game.player.posY);
                this.velX = Game.scaled(2560 * Game.cosOf(iAngle2));
                this.velY = Game.scaled(2560 * Game.sinOf(iAngle2));
                // +4 mod 8 reverses one of 8 directions, so the actor faces back toward the player
                // while it is pushed away.
                setDirection((computeKey(this.velX, this.velY) + 4) % 8);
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
                setLinkIndex(400, -1);
                break;
            case 52:
                // States 52, 53 and 55 read parent, so it must be set before entering them.
                setFlipped(this.parent.posX < this.posX);
                setLinkIndex(407, 1);
                break;
            case 53:
                setFlipped(this.parent.posX < this.posX);
                setLinkIndex(404, 1);
                break;
            case 55:
                // Dropping the shadow makes hasEffect false, which stops the countdown in
                // updateMovement3.
                this.shadow = null;
                setFlipped(this.parent.posX < this.posX);
                setLinkIndex(406, 1);
                Game.setCommand(-1);
                this.params[1] = 0;
                Game.setTrack(0);
                break;
            default:
                break;
        }
        this.prevState = this.state;
        this.state = i;
    }

    private boolean isPaused() {
        return false;
    }

    private boolean resolveCollisions() {
        return false;
    }

    private boolean applyItemSelection() {
        return false;
    }

    private boolean isSprinting() {
        return false;
    }

    private boolean scanOpenDirections() {
        return false;
    }

    private boolean isPassableTile(int i) {
        return false;
    }

    private void setMoveDir(int i) {
    }

    private void applyTransition(int i) {
    }
}
