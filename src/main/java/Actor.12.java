class Actor {
    // NEW FIELDS
    // Generic state machine states.
    static final int STATE_IDLE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_LIGHTNING_ATTACK = 2;
    static final int STATE_METEOR_ATTACK = 3;

    private void updateAI2() {
        // Any value of params[1] at or below zero forces state 9. States 9 and 10 are excluded so
        // the order applies only once.
        if (params[1] <= 0 && state != 9 && state != 10) {
            applyOrder(9);
        }

        if (isFocused() && isMobile()) {
            Game.player.focusTarget = null;
        }

        switch (state) {
            case 0:
                // The shadow animator is created only once, on the first pass through state 0.
                if (shadow == null) {
                    int animId = Game.animIds[22];
                    shadow = new Animator(Game.animSources[animId], 0, 0);
                    shadow.setSpeed(20);
                }
                setLinkIndex(15, -1);
                if (params[3] != -1) {  // had a waypoint
                    homeLocation = findPathNode(params[3]);
                    homeLocation.reset();
                    setLinkIndex(15, -1);
                }

                // With no waypoint, an unfocused actor goes to state 2 and returns before the
                // flags are set.
                if (homeLocation == null && !isFocused()) {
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
                if (!(isFocused()) && Game.distanceBetween(Game.player, this) >= 160) {
                    isAutoMove = false;
                }

                if (isAutoMove) {
                    if (isFocused()) {
                        // Only the first held direction in this order applies, so diagonal input
                        // moves along one axis per step.
                        clearMotion();
                        if (Game.isHeld(1028)) {
                            velY = -512;
                        } else if (Game.isHeld(2304)) {
                            velY = 512;
                        } else if (Game.isHeld(0x1010)) {
                            velX = -512;
                        } else if (Game.isHeld(0x2040)) {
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
                if (!isFocused() && compareDominance(this, Game.player)) {
                    updateBounds(1);

                    int[] player = Game.player.area;
                    if (Game.pointInside(player[0], player[1], this.area) || Game.pointInside(player[0], player[3], this.area) || Game.pointInside(player[2], player[1], this.area) || Game.pointInside(player[2], player[3], this.area)) {
                        posX -= dx;
                        posY -= dy;
                        dx = 0;
                        dy = 0;
                    }
                    Game.refreshArea(area);
                }

                params[6] = Game.angleOf(dx, dy);

                if (dx == 0 && dy == 0) {
                    setLinkIndex(15, -1);
                }
                if (Game.abs(dx) >= Game.abs(dy)) {
                    if (dx > 0) {
                        setLinkIndex(18, -1);
                    } else {
                        setLinkIndex(18, -1);
                    }
                } else {
                    int dyCopy = dy;
                    setLinkIndex(16, -1);
                }

                if (isFocused()) {
                    if (Game.isPressed(524288)) {
                        Game.consumeInput();
                        applyOrder(3);
                    }
                } else {
                    if (moveMode == 1) {
                        applyOrder(2);
                    }

                    // moveMode 2 means the destination was reached. The node type then decides the
                    // follow-up action.
                    if (homeLocation != null) {
                        if (moveMode == 2) {
                            transferTo(homeLocation.targetIndex, false);

                            if (homeLocation.type == 4) {
                                placeShadowAhead(0x5D);
                                if (Game.isPressed(524288) && !isFiring()) {
                                    Game.consumeInput();
                                    applyOrder(3);
                                    clearShadowFlags();
                                }
                            } else if (homeLocation.type == 6) {
                                if (!isFiring()) {
                                    Game.player.clearMotion();
                                    Game.player.setState(20);
                                    Game.player.carried = this;
                                    Game.consumeInput();
                                    applyOrder(3);
                                }
                            } else if (homeLocation.type == 5 && !isMobile()) {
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
                if (getFrameIndex() == 106) {
                    if (sprite.isDone()) {
                        setLinkIndex(108, -1);
                        shiftRegion(shadow, 88, 1, 0);
                    }
                } else if (getFrameIndex() == 108) {
                    if (shadow.isDone()) {
                        applyOrder(5);
                    }
                }
                break;

            case 4:
                updateBounds(1);
                Game.refreshArea(area);
                if (shadow.isDone()) {
                    applyOrder(1);
                }
                break;

            case 5:
                updateBounds(1);
                Game.refreshArea(area);
                int dir = pickDirectionSprite(102, Game.angleOf(Game.player.lastTargetX - posX, Game.player.lastTargetY - posY));

                if (shadow.currentAnim() != dir) {
                    shadow.setAnim(dir, -1);
                }

                // aiTimer is counted down in frameDelta units. A new target is chosen only after
                // it runs out, and 2000 is then set as the cooldown.
                if (Game.player.aiTimer > 0) {
                    Game.player.aiTimer -= Game.frameDelta;
                }

                findTargets();

                if (parent != null && Game.player.aiTimer <= 0) {
                    Game.player.lastTargetX = parent.posX;
                    Game.player.lastTargetY = parent.posY;

                    pickDirectionSprite(102, Game.angleOf(Game.player.lastTargetX - posX, Game.player.lastTargetY - posY));
                    applyOrder(6);
                    Game.player.aiTimer = 2000;
                } else if (isFocused()) {
                    if (Game.isPressed(524288)) {
                        Game.consumeInput();
                        applyOrder(8);
                    }
                } else if (parent == null) {
                    Game.consumeInput();
                    applyOrder(4);
                    if (homeLocation != null) {
                        homeLocation.waitTimer = 0;
                    }
                }

                // Mended: isBlinking() had no receiver here; it is the player's (PlayerSprite) predicate.
                if (!isFocused() && Game.player.isBlinking()) {
                    applyOrder(4);
                    if (homeLocation != null) {
                        homeLocation.waitTimer = 0;
                    }
                }
                break;

            case 6:
                updateBounds(1);
                Game.refreshArea(area);
                if (shadow.isDone()) {
                    applyOrder(7);
                }
                break;

            case 7:
                updateBounds(1);
                Game.refreshArea(area);
                updateBounds(2);
                // This runs on every frame spent in state 7 while boundsC is not blocked, so
                // orders keep being issued until the shadow animation finishes.
                if (!Game.isBlockedArea(boundsC)) {
                    issueOrder(Game.player.lastTargetX, Game.player.lastTargetY, -1, false, true, false, 62);
                }
                if (shadow.isDone()) {
                    applyOrder(5);
                }
                break;

            case 8:
                if (sprite.isDone()) {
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
        if (getFrameIndex() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isMoving3() {
        if (getFrameIndex() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void setHolding(boolean z) {
        if (z) {
            if (this.depth != 95) {
                // params[3] keeps the depth in force before holding. It is restored only while
                // depth is still 95.
                this.params[3] = this.depth;
                setKind(95);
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
        int[] myQuad = Game.player.area;
        // In special mode the player's bounds2 is used instead of area for the damage test.
        if (Game.player.isInSpecialMode()) {
            myQuad = ((Actor) Game.player).bounds2;
        }

        if (Game.areaOverlap(bounds2, myQuad)) {
            Game.player.takeDamage(this, 30, 3);
        }

        for (int index = 0; index < Game.entityCount; index++) {
            Actor other = Game.entities[index];
            // Only kind 27 entities that are not inert and lack flag 64 are pushed.
            if (other.kind == 27 && !isInert(other) && !other.hasFlag(64)) {
                other.updateBounds(1);
                if (Game.areaOverlap(bounds2, other.area)) {
                    // The push vector points from this actor to the one hit.
                    pushX = other.posX - posX;
                    pushY = other.posY - posY;
                    applyHit(other, 10, 3, pushX, pushY, -1);
                }
            }
        }
    }

    public final void setState2(int newState) {
        // save current state as previous
        prevState = state;
        state = newState;
    }

    private void updateBehavior() {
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
                homeLocation = findPathNode(params[2]);
                if (homeLocation != null) {
                    homeLocation.reset();
                    setState2(2);
                } else {
                    setState2(1);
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
        // params[3] is a direction: 0 needs 0x2040 (right), 1 needs 0x1010 (left), 2 needs 1028
        // (up), 3 needs 2304 (down), matching the movement keys. Nothing fires during the first
        // three input frames.
        return (params[3] == 0 && Game.isHeld(0x2040)) || (params[3] == 1 && Game.isHeld(0x1010)) || (params[3] == 2 && Game.isHeld(1028)) || (params[3] == 3 && Game.isHeld(2304));
    }

    private void updateCombat() {
        if (Game.player.isBeingHeld()) {
            return;
        }

        switch (params[0]) {
            case 0:
                if (Game.player.state == 3 || Game.player.state == 2) {
                    if (compareDominance(this, Game.player) && Game.pointInside(Game.player.posX, Game.player.posY, bounds)) {
                        Game.player.setLocked(false);
                        // params[5] counts frames the player has stood inside bounds while in
                        // state 2 or 3. It resets only when the player is in those states and
                        // outside.
                        params[5]++;

                        // More than three frames inside plus the held direction are needed. Once
                        // the count passes 3, each further frame with the direction held triggers
                        // again.
                        if (isComboReady() && params[5] > 3) {
                            Game.playEffect(-1);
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
                    if (compareDominance(this, Game.player) && Game.pointInside(Game.player.posX, Game.player.posY, bounds)) {
                        Game.player.setLocked(false);
                        params[5]++;

                        if (isComboReady() && params[5] > 3) {
                            Game.playEffect(-1);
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
                    if (compareDominance(this, Game.player) && Game.pointInside(Game.player.posX, Game.player.posY, bounds)) {
                        Game.player.setLocked(false);
                        params[5]++;
                        // In this group only direction 2 changes the player's facing. The state
                        // depends on params[0] and the kind is always switched to 70.
                        if (isComboReady() && params[5] > 3) {
                            Game.playEffect(-1);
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

                            Game.player.setKind(70);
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

    private void issueOrder(int x, int y, int extra, boolean immediate, boolean refresh, boolean fromPlayer, int bonus) {
        // The spawn type goes through the static viewOffsetX, not a parameter, so it must be set
        // before issueOrderAt runs. isSelf is false, so the spawn always takes the viewOffsetX
        // branch.
        viewOffsetX = bonus;
        issueOrderAt(2, x, y, -1, immediate, refresh, false, true);
    }

    private void issueOrderAt(int type, int x, int y, int link, boolean sfx, boolean refresh, boolean isSelf, boolean spawnMarker) {
        issueOrderFrom(type, x, y, link, sfx, refresh, isSelf, spawnMarker, this);
    }

    public static void issueOrderFrom(int type, int x, int y, int link, boolean sfx, boolean refresh, boolean isSelf, boolean spawnMarker, Actor owner) {
        Actor created = null;

        if (type == 46) {
            Game.playEffect(10);
        } else if (isSelf) {
            Game.playEffect(11);
            Game.spawnActor(x, y, 12, 0);
        } else {
            // Sounds 15 and 17 are dropped from the queue before effect 12 plays.
            if (SoundManager.currentSoundId() == 15 || SoundManager.currentSoundId() == 17) {
                SoundManager.clearQueue();
            }
            Game.playEffect(12);
        }

        if (isSelf) {
            if (spawnMarker) {
                created = Game.spawnActor(x, y, type, 62);
            }
        } else if (viewOffsetX >= 0) {
            if (viewOffsetX == 46) {
                created = Game.spawnActor(x, y, type, viewOffsetX);
                created.setKind(10);
            } else if (viewOffsetX == 49) {
                created = Game.spawnActor(x, y, type, viewOffsetX);
                PlayerSprite player = Game.player;
                created.setKind(player.depth);
            } else if (viewOffsetX == 61) {
                created = Game.spawnActor(x, y, type, viewOffsetX);
                Game.lastTrigger = 0;
                created.flags |= 0x800;
                Game.showEffect(10, 0xA, 0xFFFF);
            } else {
                created = Game.spawnActor(x, y, type, viewOffsetX);
            }

            // viewOffsetY goes only to the next spawned actor and is then cleared.
            if (created != null && viewOffsetY > 0) {
                created.params[3] = viewOffsetY;
                viewOffsetY = 0;
            }
        }

        // Inherit flag 1024 from the owner (or the player if no owner was given)
        if (owner == null) {
            owner = Game.player;
        }
        created.setFlags(2048);
        Actor src = owner;
        if (owner.hasFlag(1024)) {
            created.setFlags(1024);
        }

        if (refresh) {
            Game.showEffect(2, 4, 0x10);
        }
    }

    public final boolean isInCombatRange() {
        int frame = getFrameIndex();
        // Only params[0] of 11 has a combat range, covering frames 4 to 8.
        if (params[0] == 11) {
            if (frame == 4 || frame == 7 || frame == 8 || frame == 5 || frame == 6) {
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
            // repeated. With z true it is tried only on frame 4.
            if (getFrameIndex() == 4 && transferTo(params[4], false)) {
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
                int frame = getFrameIndex();
                switch (frame) {
                    case 2:
                        if (this.contains(3)) {
                            for (int i = 0; i < Game.actorCount; i++) {
                                Actor other = Game.actors[i];
                                // Actors with params[0] of 5, 6, 13, 17 or 18 are ignored. Those
                                // with 1, 3 or 22 stop this actor but keep their own state.
                                if (other != null && other.params[0] != 5 && other.params[0] != 6 && other.params[0] != 17 && other.params[0] != 18 && other.params[0] != 13 && Game.overlapsBounds(other, this.bounds)) {
                                    this.stopAt(false);
                                    if (other.params[0] != 22 && other.params[0] != 1 && other.params[0] != 3) {
                                        other.state = 2;
                                    }
                                }
                            }
                        }
                        break;

                    case 4:
                        // bounds2 is computed lazily the first time it is needed.
                        if (this.bounds2 == null) {
                            this.updateBounds(0);
                        }
                        if (this.contains(3) && Game.areaOverlap(Game.player.area, this.bounds2)) {
                            this.stopAt(true);
                        }
                        for (int i = 0; i < Game.entityCount; i++) {
                            Actor other = Game.entities[i];
                            if (other.kind == 27 && !isInert(other) && other.isTargetable()) {
                                other.updateBounds(1);
                                if (Game.areaOverlap(this.bounds2, other.area)) {
                                    this.stopAt(true);
                                }
                            }
                        }
                        break;

                    case 7:
                    case 8:
                        // Progress is frameSlot * frameScale / frameLength, so slot 3 of 12 gives
                        // a quarter of frameScale. params[6..11] are three world points converted
                        // to screen space.
                        Game.applyTransform(Game.toScreenX(this.params[6]), Game.toScreenY(this.params[7]), Game.toScreenX(this.params[8]), Game.toScreenY(this.params[9]), Game.toScreenX(this.params[10]), Game.toScreenY(this.params[11]), (this.getFrameSlot() * Game.frameScale) / this.getFrameLength());

                        this.screenX = Game.cameraX;
                        this.screenY = Game.cameraY;

                        this.restoreOffset();

                        if (this.contains(3)) {
                            if (this.bounds2 == null) {
                                this.updateBounds(0);
                            }
                            if (Game.areaOverlap(Game.player.area, this.bounds2) || this.sprite.isDone()) {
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

    public final boolean hasNextNode() {
        return target2 != null;
    }

    public final void changeState(int newState) {
        switch (newState) {
            case STATE_RUNNING:
            case STATE_LIGHTNING_ATTACK:
                // States 1 and 2 share the same setup. The overlay is created only if none exists
                // yet.
                setLinkIndex(1, -1);

                if (overlay == null) {
                    overlay = new Animator(getTable(), posX, posY);
                    overlay.setAnim(4, -1);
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

    private void updateMovement2() {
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
                // The actor is also removed once it no longer intersects region 3.
                if (!intersects(3)) {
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
                    homeLocation = findPathNode(params[1]);

                    accelY = 0x11;
                    accelX = 0x11;
                    params[2] = 0x300;
                }

                setLinkIndex(7, -1);
                params[2] = 0;
                break;

            case STATE_LIGHTNING_ATTACK:
                issueOrder(posX, posY, -1, false, false, false, 10);
                break;

            // The meteor attack issues the same order as lightning and also plays animation 13 on
            // the player's effect sprite.
            case STATE_METEOR_ATTACK:
                issueOrder(posX, posY, -1, false, false, false, 10);
                setLinkIndex(6, -1);
                Game.player.effectSprite.setLinkIndex(13, -1);
                break;

            default:
                break;
        }
        state = newState;
    }

    // Accelerates along the current velocity vector. Moves directly to the endpoint
    // if the step would overshoot, preventing oscillation on short segments.
    final void stepTowardRoute() {
        if (homeLocation == null) {
            clearMotion();
            return;
        }
        int speed = params[2] + accelY;
        int startX = posX;
        int startY = posY;
        // The clamp follows the sign of the acceleration, so speed stops at the node limit whether
        // it is rising or falling.
        if (accelY > 0 && speed > homeLocation.limit || accelY < 0 && speed < homeLocation.limit) {
            speed = homeLocation.limit;
        }
        int destX = homeLocation.targetX;
        int destY = homeLocation.targetY;
        if (posX == destX && posY == destY) {
            clearMotion();
            return;
        }
        int angle = Game.angleOf(destX - posX, destY - posY);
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
        if (homeLocation == null) {
            return true;
        }

        params[2] += accelY;

        if (accelY > 0 && params[2] > homeLocation.limit || (accelY < 0 && params[2] < homeLocation.limit)) {
            params[2] = homeLocation.limit;
        }

        if (stepToward(homeLocation.targetX, homeLocation.targetY, params[2])) {
            Actor self = this;
            // Type 13 is a terminal node. Reaching it keeps the destination, and the actor holds
            // position there.
            if (homeLocation.type != 13) {

                self.homeLocation = findPathNode(self.homeLocation.nextIndex);
                if (self.homeLocation != null) {
                    // Type 10 sets the speed directly with no ramp. Types other than 10, 11 and 13
                    // ramp at a fixed 0x11 toward the limit.
                    if (self.homeLocation.type == 10) {
                        self.params[2] = self.homeLocation.limit;
                    } else {
                        if (self.homeLocation.type == 11) {
                            // Speed change from v^2 = u^2 + 2as with the speed in fixed point. The
                            // divisor parses as (2 * distance) << 8, e.g. limit 768, speed 512,
                            // distance 10: (589824 - 262144) / 5120 = 64. The next node must not
                            // sit at the current position, or the division is by zero.
                            int newAccel = (self.homeLocation.limit * self.homeLocation.limit - self.params[2] * self.params[2]) / (2 * Game.distance(self.posX, self.posY, self.homeLocation.targetX, self.homeLocation.targetY) << 8);
                            self.accelY = newAccel;
                            self.accelX = newAccel;
                        } else if (self.homeLocation.type == 13) {
                            // Same formula with a target speed of 0, so the result is negative or
                            // zero and the actor brakes to a stop on the terminal node.
                            int newAccel = (0 - self.params[2] * self.params[2]) / (2 * Game.distance(self.posX, self.posY, self.homeLocation.targetX, self.homeLocation.targetY) << 8);
                            self.accelY = newAccel;
                            self.accelX = newAccel;
                        } else if (self.params[2] > self.homeLocation.limit) {
                            self.accelY = -0x11;
                            self.accelX = -0x11;
                        } else {
                            self.accelY = 0x11;
                            self.accelX = 0x11;
                        }
                    }
                }
            }
        }

        if (homeLocation == null) {
            return true;
        }
        return false;
    }

    static void updateClock() {
        int baseFrame = 13;
        // Adding half a sector rounds the aim angle to the nearest sector instead of truncating
        // it.
        int shiftedAngle = Game.player.aimAngle + Compass.sectorSize / 2;
        int column = shiftedAngle / Compass.sectorSize;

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

        Game.player.effectSprite.setLinkIndex(frame, -1);
    }
}
