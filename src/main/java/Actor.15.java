/**
 * Actor driven by the number in state and by int slots in params. Several slots hold ids, where -1
 * means none.
 */
class Actor {

    /**
     * Per-frame AI step. It returns early while highlighted or while a pending job is handled. The
     * shared checks run before the per-state switch, and altitude, the linked light, the focus
     * mark and the edge arrow run after it, so those last steps see the state chosen this frame.
     */
    private void updateAi() {
        if (isHighlighted()) {
            return;
        }
        if (updatePendingJob()) {
            return;
        }
        if (this.parent == null || this.parent.kind != 27) {
            acquireTarget();
        }

        if (isAlerted()) {
            acquireTarget();
        }
        clearShadowFlags();
        // With params[1] at zero or below, an unselected actor goes to state 55 while waiting and
        // to state 44 otherwise.
        if (this.params[1] <= 0) {

            if (!isHumanoid()) {
                if (isWaiting()) {
                    setState3(55);
                } else {
                    setState3(44);
                }
            }
            // Both rectangles are refreshed right before rectsOverlap compares the player's
            // area with bounds2.
            if (Game.isSpecialMode() && compareDominance(Game.player, this)
                    && state == 50) {
                updateBounds(0);
                Game.player.updateBounds(1);
                if (Game.rectsOverlap(Game.player.area, bounds2)) {
                    setState3(41);
                }
            }
        } else {
            if (this.isGrounded()) {
                if (Game.isSpecialMode() && compareDominance(Game.player, this)
                        && !this.isDisabled() && !this.isWaiting()
                        && !isCarryingState() && !isHumanoid()) {
                    updateBounds(0);
                    Game.player.updateBounds(1);
                    if (Game.rectsOverlap(Game.player.area, bounds2)) {
                        setState3(41);
                    }
                } else if (this.attackNearby()) {
                    if (this.params[1] <= 0 && !this.isHumanoid()) {
                        if (this.tryFindPath()) {
                            setState3(45);
                        } else {
                            setState3(44);
                        }
                    }
                }
            }
            Location found;
            if (!isHumanoid()
                    && isAlerted()
                    && (isRiding() || hasCarrier() || isInMenu() || isHeld())
                    && state != 19) {
                // params[20] holds a location id. A type 12 location sends the actor toward it in
                // state 19, and a type 0 location sends it to state 20.
                found = findPathNode(this.params[20]);
                if (found != null && found.type == 12) {
                    homeLocation = found;
                    if(homeLocation != null)
                    {
                        homeLocation.activate();
                    }
                    setState3(19);
                }
            }
            Location found1;
            if (!isHumanoid()
                    && isAlerted()
                    && (isRiding() || hasCarrier() || isInMenu() || isHeld())
                    && !isMountType() && state != 20) {
                found1 = findPathNode(this.params[20]);
                if (found1 != null && found1.type == 0) {
                    setState3(20);
                }
            }

            int hit;
            // A mounted actor that leaves ground tiles always drops its waypoint and goes to state
            // 1. On a ground tile, while moving, the same happens when the direction to the player
            // falls in the angle range for the tile type: sand, snow, cliff or road.
            if (!isMountType() || isGroundTile(updateCenterTile())) {
                int centerTile;
                int dist;
                hit = 0;
                if (isMountType() && isAlerted()) {
                    centerTile = updateCenterTile();
                    dist = Game.directionOf(Game.player.posX - this.posX,
                            Game.player.posY - this.posY);
                    if (isSandTile(centerTile) && dist >= AngleLimits.lower
                            && dist <= AngleLimits.upper) {
                        hit = 1;
                    } else if (isSnowTile(centerTile)
                            && ((dist >= AngleLimits.lowest && dist <= AngleLimits.lower) || (dist >= AngleLimits.upper && dist < AngleLimits.highest))) {
                        hit = 1;
                    } else if (isCliffTile(centerTile) && dist >= AngleLimits.middle
                            && dist <= AngleLimits.highest) {
                        hit = 1;
                    } else if (isRoadTile(centerTile) && dist >= AngleLimits.lowest && dist <= AngleLimits.middle) {
                        hit = 1;
                    }
                }
                if (hit != 0) {
                    // -1 clears the waypoint id, so states 4 and 19 find no location in it.
                    this.params[20] = -1;
                    setState3(1);
                }
            } else {
                this.params[20] = -1;
                setState3(1);
            }
        }

        if (!isSpawningTarget()) {
            if (isAlerted() && !isBlockedByUi() && !isKnockedBack()) {
                applyCommand(0);
            }
        }

        switch (state) {
            case 0: {
                if (!isGuarding()) {
                    loadBehavior();
                }
                // params[33] and params[34] are reset to -1 on every frame in state 0.
                for (int slot = 33; slot <= 34; slot++) {
                    this.params[slot] = -1;
                }
                resetPhases();
                if (!isSpawningTarget() && !Game.isSpecialMode()) {
                    applyCommand(0);
                } else {
                    applyCommand(1);

                }
                if (isDisabled()) {
                    // The actor with id params[18] is placed on this actor, linked back through
                    // partner and given the same parent before its animations are set.
                    this.carried = Game.findActor(this.params[18]);
                    this.carried.posX = this.posX;
                    this.carried.posY = this.posY;
                    this.carried.state = 1;
                    this.carried.partner = this;
                    this.carried.parent = this.parent;
                    setState3(27);
                    if (Game.isSpecialMode()) {
                        this.carried.setLinkIndex(18, -1);
                        this.carried.overlay = new Animator(this.carried.getTable(), this.carried.posX, this.carried.posY);
                        if (this.carried.params[1] == 1) {
                            this.carried.overlay.setAnimation(16, -1);
                        } else {
                            this.carried.overlay.setAnimation(14, -1);
                        }
                        // Without a destination location, the carried actor gets params[3] = 1 and
                        // the same flip 20 and animation 11 used outside special mode.
                        this.homeLocation = findPathNode(this.params[20]);
                        if (this.homeLocation != null) {
                            this.homeLocation.activate();
                        } else {
                            this.carried.params[3] = 1;
                            this.carried.setLinkIndex(20, -1);
                            this.carried.overlay.setAnimation(11, -1);
                        }
                        Game.playSound(30);
                    } else {
                        this.carried.setLinkIndex(20, -1);
                        this.carried.overlay = new Animator(this.carried.getTable(), this.carried.posX, this.carried.posY);
                        this.carried.overlay.setAnimation(11, -1);
                    }
                } else {
                    if (isWaiting()) {
                        // A waiting actor picks up the same way, but into target2, which state 55
                        // releases.
                        this.target2 = Game.findActor(this.params[18]);
                        this.target2.posX = this.posX;
                        this.target2.posY = this.posY;
                        this.target2.partner = this;
                        this.target2.setKind(this.depth - 1);
                        setState3(51);
                        this.target2.changeState(1);
                        Game.playSound(30);
                    } else {
                        Location found;
                        found = findPathNode(this.params[20]);
                        if (found != null && found.type == 9) {
                            setState3(21);
                        } else {
                            if (isCharging() || isResuming()) {
                                setState3(4);
                            } else if (isInMenu() || isHeld() || isGuarding()) {
                                setState3(2);
                            } else {
                                setState3(1);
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
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else if (findAttackTarget()) {
                    setState3(8);
                } else if (isGuarding() && !Game.player.hiding
                        && !Game.player.isComboReady()) {
                    int dist;
                    dist = Game.distanceBetween(this, this.parent);
                    // A guard reacts when parent is within 80, or within 120 while
                    // isSpawningTarget holds.
                    if (dist <= 80
                            || (isSpawningTarget() && dist <= 120)) {
                        this.params[15] = 1;
                        loadBehavior();
                    }
                } else if (isCharging() || isResuming()) {
                    setState3(4);
                } else {
                    // params[13] counts frames between turns and is reloaded from params[14].
                    // Because of the short-circuit, it only counts down while isCooldownDone
                    // holds.
                    if (hasMultipleFlags() && --params[13] <= 0) {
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
                                setState3(state);
                                break;
                            }
                            step = (step + 1) % 8;
                        }
                    }
                }
                break;
            }
            case 3: {
                aimAt(this.parent);
                canReachWithin(this.parent.posX, this.parent.posY,
                        turnRate());
                int dist;
                dist = Game.distanceBetween(this, this.parent);
                // This uses the same 160 distance and intersects(1) test with which states 16, 17
                // and 29 give up the chase.
                if (dist <= 160 && this.intersects(1)) {
                    setState3(17);
                }
                if (!shouldChasePlayer()) {
                    setState3(1);
                }
                break;
            }
            case 4:
            case 6: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else if (state == 4 && findAttackTarget()) {
                    setState3(8);
                } else {
                    // follow the waypoint chain forward (nextId) or backward (prevId)
                    int slot;
                    // State 4 walks the chain whose current id is in params[20], and state 6 the
                    // chain in params[21]. params[22] is 0 while following nextId and 1 while
                    // following prevId.
                    if (this.state == 4) {
                        slot = this.params[20];
                    } else {
                        slot = this.params[21];
                    }
                    // An id of -1 means there is no waypoint, so nothing is fetched. location stays
                    // set until the waypoint is reached, so the lookup runs once per waypoint and
                    // params[26] takes that waypoint's wait time.
                    if (slot >= 0 && this.location == null) {
                        if (this.state == 4) {
                            this.location = findPathNode(this.params[20]);
                        } else {
                            this.location = findPathNode(this.params[21]);
                        }
                        this.params[26] = this.location.waitTime;
                    }
                    if (this.location != null) {
                        faceToward(this.location.x, this.location.y);
                        if (canReachWithin(this.location.x, this.location.y,
                                turnRate())) {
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
                                setState3(5);
                            } else {
                                setState3(7);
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
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else if (state == 5 && findAttackTarget()) {
                    setState3(8);
                } else if (--this.params[26] <= 0) {
                    if (state == 5) {
                        setState3(4);
                    } else {
                        if (params[22] == 0) {
                            setState3(6);
                        } else {
                            setState3(15);
                        }
                    }
                }
                break;
            }
            case 8: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else {
                    placeShadowAhead(82);
                    aimAt(this.parent);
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
                            this.parent = null;
                            // 85 is binary 01010101, so the turn loop in states 1 and 2 can only
                            // stop on directions 0, 2, 4 and 6.
                            params[11] = 85;
                            params[27] = 2;
                            // With params[13] at 0, the next decrement of the turn counter expires
                            // at once.
                            params[13] = 0;
                            params[26] = params[14];
                            setState3(14);
                            params[22] = 0;
                            location = null;
                        } else {
                            setState3(9);
                        }
                    }
                }
                break;
            }
            case 9: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else {
                    placeShadowAhead(82);
                    aimAt(parent);
                    canReachWithin(parent.posX, parent.posY, turnRate());
                    // Coming within 20 of parent ends the approach, and parent is cleared on
                    // entering state 10.
                    int dist = Game.distanceBetween(this, this.parent);
                    if (dist <= 20) {
                        setState3(10);
                        this.parent = null;
                        clearPath();
                    }
                }
                break;
            }
            case 10: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else if (matchesIndex(129)) {
                    applyFacingFrame(130, -1, 2);
                } else if (getFrameIndex() == 130) {
                    placeShadowAhead(82);
                    if (--this.params[26] <= 0) {
                        applyFacingFrame(131, 1, 2);
                    }
                } else if (matchesIndex(131)) {
                    // The same mask of 85 limits later turns to the even directions 0, 2, 4 and 6.
                    this.params[11] = 85;
                    if (hasMultipleFlags()) {
                        setState3(13);
                        this.params[27] = 2;
                        this.params[13] = 0;
                        this.params[26] = this.params[14];
                    } else if (isCharging() || isResuming()) {
                        setState3(4);
                    } else {
                        setState3(11);
                    }
                }
                break;
            }
            case 11: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else {
                    faceToward(params[3], params[4]);
                    if (canReachWithin(params[3], params[4], turnRate())) {
                        if (isCharging() || isResuming()) {
                            setState3(4);
                        } else {
                            setState3(1);
                        }
                    }
                }
                break;
            }
            case 12: {
                placeShadowAhead(80);
                aimAt(parent);
                // params[27] frames pass before the chase. If parent dominates this actor and
                // overlaps it, the state is 16, otherwise 17. If pursuit has ended, the actor
                // returns to state 0.
                if (--this.params[27] <= 0) {
                    if (shouldChasePlayer()) {
                        applyCommand(1);
                        setFreezeMode(1);
                        if (compareDominance(parent, this)
                                && overlapsWith(parent, 1)) {
                            setState3(16);
                        } else {
                            setState3(17);
                        }
                    } else {
                        setState3(0);
                    }
                }
                break;
            }
            case 13:
            case 14: {
                if (this.shouldChasePlayer()) {
                    if (this.isAlerted()) {
                        this.setState3(17);
                    } else {
                        this.setState3(12);
                    }
                } else {
                    this.placeShadowAhead(82);
                    if (--this.params[26] <= 0) {
                        Location found;
                        found = findPathNode(params[21]);
                        if (found != null && found.type == 1) {
                            params[3] = posX;
                            params[4] = posY;
                            setState3(6);
                            params[22] = 0;
                            location = null;
                        } else if (state == 14) {
                            setState3(6);
                        } else if (prevState == 10) {
                            setState3(15);
                        } else {
                            setState3(1);
                        }
                    }
                }
                break;
            }
            case 15: {
                if (shouldChasePlayer()) {
                    if (isAlerted()) {
                        setState3(17);
                    } else {
                        setState3(12);
                    }
                } else if (sprite.isFinished()) {
                    if (isCharging() || isResuming()) {
                        setState3(4);
                    } else {
                        setState3(11);
                    }
                }
                break;
            }
            case 16:
            case 17:
            case 29: {
                updateBehaviour();
                if (isBlockedByUi() || isKnockedBack()) {
                } else if (compareSeniority(parent, this)) {
                    applyCommand(0);
                    setState3(0);
                } else if (!Game.isSpecialMode() && compareDominance(parent, this)
                        && this.overlapsWith(parent, 1)) {
                    setState3(16);
                } else {
                    int dist = Game.distanceBetween(this, parent);
                    if (isSprinting2()
                            && compareDominance(parent, this)
                            && dist < 160) {
                        params[16] = 0;
                        setState3(1);
                    }
                    // The chase ends on the same 160 distance and intersects(1) test that state 3
                    // uses to start it, so the two must change together.
                    if (dist > 160 || !intersects(1)) {
                        if (isRiding() || isCharging() || isInMenu()) {
                            if (!isAlerted()) {
                                setState3(1);
                            }
                        } else {
                            setState3(3);
                        }
                    }
                }
                break;
            }
            case 18:
            case 25: {
                if (this.isBusyItem()) {
                    if (this.sprite.isFinished()) {
                        if (this.state == 18) {
                            this.setState3(17);
                        } else if (this.state == 25) {
                            this.setState3(23);
                        }
                    }
                } else if (--this.params[24] <= 0) {
                    this.resetPhases();
                    if (this.params[16] == 1) {
                        int roll = Game.randomInt(0, 100);
                        // The roll must be below 30 when the player's combo is ready and below 20
                        // otherwise.
                        if ((Game.player.isComboReady() && roll < 30) || roll < 20) {
                            if (this.state == 18) {
                                this.setState3(29);
                            } else if (this.state == 25) {
                                this.setState3(26);
                            }
                        } else if (this.state == 18) {
                            this.setState3(17);
                        } else if (this.state == 25) {
                            this.setState3(24);
                        }
                    } else if (this.hasLowFlag2()) {
                        if (this.state == 18) {
                            this.setState3(29);
                        } else if (this.state == 25) {
                            this.setState3(26);
                        }
                    } else if (this.state == 18) {
                        this.setState3(17);
                    } else if (this.state == 25) {
                        this.setState3(24);
                    }
                }
                break;
            }
            case 19: {
                if (this.homeLocation != null) {
                    this.faceToward(this.homeLocation.x, this.homeLocation.y);
                }
                if (this.moveAlongPath(this.turnRate(),
                        Game.collisionLayer) == 1) {
                    this.setState3(1);
                    this.params[20] = -1;
                }
                break;
            }
            case 20: {
                Location found;
                found = findPathNode(this.params[20]);
                if (found != null && found.type == 0) {
                    this.faceToward(found.x, found.y);
                    if (this.canReachWithin(found.x, found.y, this.turnRate())) {
                        this.setState3(21);
                    }
                } else {
                    this.setState3(1);
                }
                break;
            }
            case 21: {
                if (this.shouldChasePlayer()) {
                    this.setState3(23);
                }
                break;
            }
            case 22:
            case 32: {
                this.aimAt(this.parent);
                if (this.sprite.isFinished()) {
                    if (this.isMountType()) {
                        this.setState3(21);
                    } else {
                        this.setState3(1);
                    }
                    if (this.isGuarding()) {
                        this.params[15] = 1;
                        this.loadBehavior();
                    }
                }
                break;
            }
            case 23:
            case 26: {
                this.updateBehaviour();
                if (compareSeniority(this.parent, this)) {
                    applyCommand(0);
                    setState3(0);
                } else if (!this.contains(1) && !this.isAlerted()) {
                    this.setState3(21);
                }
                break;
            }
            case 24: {
                if (--this.params[27] <= 0) {
                    this.setState3(23);
                }
                break;
            }
            case 27: {
                // The state is switched to 28 before the lookup, so this branch runs for a single
                // frame.
                this.setState3(28);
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
                this.updateBehaviour();
                break;
            }
            case 30: {
                this.placeShadowAhead(80);
                this.updateBounds(2);
                // The throw is applied at most once, because carried is cleared right after it.
                // Nothing is applied while the actor is off screen.
                if (!Game.isOffScreen(this.boundsC) && this.carried != null) {
                    Actor carriedOne;
                    if ((carriedOne = this.carried).getFrameIndex() == 5) {
                        // Frames 5 and 6 use mirrored x offsets. params[10] and params[11] get the
                        // far point, 15360 to the side and +30720 on y, and params[8] and
                        // params[9] get a nearer one, 7680 to the side and +1920 on y.
                        carriedOne.params[10] = carriedOne.posX - 15360;
                        carriedOne.params[11] = carriedOne.posY + 30720;
                        carriedOne.params[8] = carriedOne.posX - 7680;
                        carriedOne.params[9] = carriedOne.posY + 1920;
                        carriedOne.setLinkIndex(7, 1);
                    } else if (carriedOne.getFrameIndex() == 6) {
                        carriedOne.params[10] = carriedOne.posX + 15360;
                        carriedOne.params[11] = carriedOne.posY + 30720;
                        carriedOne.params[8] = carriedOne.posX + 7680;
                        carriedOne.params[9] = carriedOne.posY + 1920;
                        carriedOne.setLinkIndex(8, 1);
                    } else {
                        new StringBuffer().append("Do not suport this anim ai. uid = ").append(carriedOne.ownerId).append(" anim: ").append(carriedOne.getFrameIndex());
                    }
                    this.carried = null;
                }
                if (this.sprite.isFinished()) {
                    this.setState3(1);
                }
                break;
            }
            case 31: {
                if (this.moveWithCollision()) {
                    this.velX = 0;
                    this.velY = 0;
                }
                if (this.sprite.isFinished()) {
                    this.setState3(29);
                }
                break;
            }
            case 33: {
                if (this.canStepToward(768)) {
                    this.setState3(1);
                }
                break;
            }
            case 34: {
                if (--this.params[26] <= 0) {
                    this.setState3(1);
                }
                break;
            }
            case 35: {
                this.followOwner();
                if (this.sprite.isFinished()) {
                    this.setState3(36);
                    break;
                }
                break;
            }
            case 36: {
                this.followOwner();
                if (this.sprite.isFinished()) {
                    this.setState3(37);
                    this.issueOrder(this.posX, this.posY, -1, false, true, false, 23);
                    break;
                }
                break;
            }
            case 37: {
                this.followOwner();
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
                if (this.canStepToward(512)) {
                    // The state field is assigned directly here instead of through setState3.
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
                    if (this.isGuarding()) {
                        this.deactivate();
                    } else if (this.isWaiting()) {
                        if (!this.intersects(3)) {
                            this.deactivate();
                        }
                    } else if (!this.hasFlag(128)) {
                        Actor targetOne;
                        if (Game.isSpecialMode()) {
                            this.setKind((targetOne = this.parent).depth - 3);
                        }
                        this.markDirty();
                    } else if (this.parent != null && this.depth == this.parent.depth) {
                        this.setKind(this.parent.depth - 3);
                    }
                }
                break;
            }
            case 45: {
                if (this.sprite.isFinished()) {
                    this.setState3(46);
                }
                break;
            }
            case 46: {
                int flagX;
                int flagY;
                this.integrate();
                flagX = flagY = 0;
                if (this.velX != 0) {
                    // Each frame the speed on each axis moves 512 toward zero, so a velX of 1536
                    // reaches 0 after three frames. State 47 is entered only once both axes are
                    // flagged.
                    this.velX += (this.velX < 0) ? 512 : -512;
                    if (this.velX <= Game.stopThreshold(512)) {
                        flagX = 1;
                    }
                } else {
                    flagX = 1;
                }
                if (this.velY != 0) {
                    this.velY += (this.velY < 0) ? 512 : -512;
                    if (this.velY <= Game.stopThreshold(512)) {
                        flagY = 1;
                    }
                } else {
                    flagY = 1;
                }
                if (flagX != 0 && flagY != 0) {
                    this.setState3(47);
                }
                break;
            }
            case 50: {
                if (this.withinReach(46, 1)) {
                    // The sound repeats on every 10th frame while this animation runs.
                    if (Game.frameCount % 10 == 0) {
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
                    this.setDirection(computeKey(this.velX, this.velY));
                    this.setState3(this.state);
                    if (--this.params[26] <= 0) {
                        this.applyFacingFrame(49, 1, 1);
                    }
                } else if (this.withinReach(49, 1)) {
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
                this.updateMovement3();
                if (--this.params[24] <= 0) {
                    if (Game.randomInt(0, 100) < 50) {
                        this.setState3(52);
                    }
                }
                break;
            }
            case 52: {
                this.updateMovement3();
                this.updateBounds(2);
                if (!Game.isOffScreen(this.boundsC)) {
                    this.spawnChild(0, this.parent.posX, this.parent.posY);
                    Game.playSound(-1);
                }
                if (this.sprite.isFinished()) {
                    this.resetPhases();
                    this.setState3(51);
                    this.setFlipped(false);
                }
                break;
            }
            case 53: {
                this.updateMovement3();
                if (this.sprite.isFinished()) {
                    this.setState3(51);
                    this.setFlipped(false);
                }
                break;
            }
            case 54: {
                this.updateMovement3();
                if (this.isHalted()) {
                    this.params[5] = this.applyForce(this.params, 36);
                    this.target2.timer = this.timer;
                    this.target2.params[0] = this.params[5];
                    if (!this.isHalted()) {
                        Game.playSound(-1);
                    }
                } else {
                    this.setState3(51);
                }
                break;
            }
            case 55: {
                this.updateMovement3();
                // target2 is released as soon as it stops intersecting, or when the animation
                // ends. Both paths clear the partner link, pass depth + 1 to setKind and put it in
                // state 3, where pick-up in state 0 passed depth - 1.
                if (!this.intersects(3)) {
                    this.deactivate();
                    this.target2.partner = null;
                    this.target2.setKind(this.depth + 1);
                    this.target2.changeState(3);
                    this.target2 = null;
                } else if (this.sprite.isFinished()) {
                    this.state = 44;
                    this.target2.partner = null;
                    this.target2.setKind(this.depth + 1);
                    this.target2.changeState(3);
                    this.target2 = null;
                }
                break;
            }
        }

        if (!this.isWaiting()) {
            // Frames 28 to 30 use the lower altitude 5120 and all other frames use 12800. Waiting
            // actors keep their altitude.
            if ((this.getFrameIndex() >= 28 && this.getFrameIndex() <= 30)) {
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
				if (Game.containsPoint(this.posX, this.posY, light.area)) {
					light.lightOn();
				} else {
					light.lightOff();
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
            this.saveOffset();
            // The view is taken as 240 by 320 with its center at 120, 160. The marker is only
            // placed when the actor's world position is outside viewRect.
            if (Game.intersectSegmentRect(120, 160, screenX, screenY, 0, 0, 240, 320) != 0) {
                if (!Game.containsPoint(this.posX, this.posY, Game.viewRect)) {

                    int dist;
                    int angleIdx;
                    // The arrow frame rounds the on-screen direction to the nearest 45 degrees.
                    // Adding 23 before dividing by 45 shifts each cut by half a sector, so 90
                    // degrees gives 113 / 45 = 2 and frame 55, and 0 to 22 degrees give frame 53.
                    int arrowFrame = ((angleIdx = Game.toDegrees(dist = Game.directionOf(this.screenX - 120, this.screenY - 160))) + 23) / 45 + 53;
                    // From here dist and angleIdx hold the screen x and y of the point where the
                    // segment from the screen center to the actor crosses the border. The first
                    // crossing point is used when screenX lies left of its x, otherwise the
                    // second.
                    if (screenX < Game.intersectionPoints[0][0]) {
                        dist = Game.intersectionPoints[0][0];
                        angleIdx = Game.intersectionPoints[0][1];
                    } else {
                        dist = Game.intersectionPoints[1][0];
                        angleIdx = Game.intersectionPoints[1][1];
                    }
                    // The marker is pulled 20 pixels inside any edge it lies on, so a crossing at
                    // x = 240 is drawn at 220 and one at y = 0 is drawn at 20.
                    if (dist <= 0) {
                        dist = dist + 20;
                    } else if (dist >= 240) {
                        dist = dist - 20;
                    }
                    if (angleIdx <= 0) {
                        angleIdx = angleIdx + 20;
                    } else if (angleIdx >= 320) {
                        angleIdx = angleIdx - 20;
                    }
                    if (this.placeShadow(arrowFrame, Game.screenToWorldX(dist), Game.screenToWorldY(angleIdx))) {
                        this.syncShadowFlags();
                    }
                }
            }
        }
    }

    private boolean isGrounded() {
        return false;
    }

    private boolean isDisabled() {
        return false;
    }

    private boolean isSpawningTarget() {
        return false;
    }

    private boolean isBlockedByUi() {
        return false;
    }

    private boolean isKnockedBack() {
        return false;
    }

    private boolean hasCarrier() {
        return false;
    }

    private boolean isInMenu() {
        return false;
    }

    private boolean isHeld() {
        return false;
    }

    private boolean isGuarding() {
        return false;
    }

    private boolean isCharging() {
        return false;
    }

    private boolean isResuming() {
        return false;
    }

    private boolean isBusyItem() {
        return false;
    }

    private boolean hasLowFlag2() {
        return false;
    }

    private boolean isSprinting2() {
        return false;
    }

    private void applyCommand(int i) {
    }

    final void lightOn() {
    }

    final void lightOff() {
    }
}
