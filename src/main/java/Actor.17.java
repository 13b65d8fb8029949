/**
 * One class serves several kinds of actor, each driven by its own update method. The meaning of
 * state and of each params slot depends on which of those methods runs. Positions are fixed-point
 * with 8 fractional bits, so the camera uses posX >> 8.
 */
class Actor {
    private void think() {
        PlayerSprite player = Game.player;
        Actor target2 = player.target;
        clearFlags(16);
        if (target2 != null || hasAnyTarget()) {
            // params[0] is reset when there is no target at all. It is also reset when the target
            // changes and the player no longer faces the old one.
            if (target2 != this.parent && this.parent != null && target2 != null && !Game.player.isFacing(this.parent)) {
                params[0] = 0;
            }
        } else {
            params[0] = 0;
        }
        // Any of these player conditions hides the helper through flag 16 and stops the tick. This
        // runs before lazy creation, so sprite, shadow and homeLocation can still be null after an
        // early return.
        if (player.state == 68 || player.state == 69 || player.state == 78 || player.state == 30 || player.state == 32 || player.state == 31 || player.state == 70 || player.state == 71 || player.state == 65 || player.state == 66 || player.state == 63 || player.state == 64 || player.isBeingHeld() || Game.activeDialog != null && !player.isOnTransport() || Game.activeMenu != null && !player.isOnTransport() || !player.canMove || !player.isFacingLocked && !player.isOnTransport() || target2 == null && !player.isBusy()) {
            setFlags(16);
            return;
        }
        this.parent = target2;
        int kx = 0;
        if (sprite == null) {
            sprite = new Animator(Game.sheets[0], 0, 0);
            sprite.play(16, -1);
        }
        if (shadow == null) {
            shadow = new Animator(Game.sheets[0], 0, 0);
            shadow.play(39, -1);
        }
        if (homeLocation == null) {
            homeLocation = new Location();
        }
        // State 6 only records a new partner and a random phase start in 0..1499. It skips the
        // target-kind positioning below.
        if (state == 6) {
            if (partner != target2) {
                partner = target2;
                params[3] = Game.randomRange(0, 1500);
            }
        } else if (!player.isBusy()) {
            if (target2.kind == 27 && !target2.isEngaged() && state != 0 && state != 3) {
                changeState2(3);
            } else if (target2.kind == 27 && target2.isEngaged() && state == 3) {
                changeState2(1);
            }

            if (target2.kind == 27) {
                homeLocation.x = target2.posX;
                // 10240 is 40 whole units in fixed-point, placed above the target.
                homeLocation.y = target2.posY - 10240;

                if (target2.withinReach(365, 0) || target2.withinReach(370, 0) || target2.withinReach(365, 0) || target2.withinReach(375, 0)) {
                    target2.computeBounds();
                    if (angleTable != null) {
                        // Uses the shared static angleTable, shifted into fixed-point. The table
                        // may have been stored by another actor's updateOffset.
                        homeLocation.x = target2.posX + (angleTable[0] << 8);
                        homeLocation.y = target2.posY + (angleTable[1] << 8);
                    }
                }
            } else if (target2.kind == 12 || target2.kind == 19 || target2.kind == 11 || target2.kind == 4) {
                homeLocation.x = target2.getMidX(0);
                homeLocation.y = target2.getMidY(0);
            } else {
                // Targets of other kinds leave the helper untouched this tick.
                return;
            }

            if (player.canJumpOnTarget() || player.canLungeAtTarget() || player.canFlankTarget()) {
                changeState2(-1);
                setFlags(16);
                return;
            }

            // kx stays 0 whenever the player is busy, because this block is skipped. Frame kx + 21
            // then stays at 21.
            kx = player.cooldown / 3;
            if (player.isBlocking) {
                player.maxStamina = 65 + player.cooldown;
            }
        }
        switch (state) {
            case 0:
                // Stamina is 65 + cooldown, plus or minus 4, capped at 100 with no lower clamp.
                // For example, cooldown 33 gives 98 ± 4, which is limited to 100.
                player.maxStamina = 65 + player.cooldown;
                player.maxStamina += Game.randomRange(-4, 4);
                if (player.maxStamina > 100) {
                    player.maxStamina = 100;
                }

                sprite.play(kx + 21, 1);

                if (target2.kind == 27 && target2.isEngaged() || target2.kind == 19 && !hasAnyTarget()) {
                    changeState2(1);
                } else {
                    changeState2(3);
                }

                spawnAtStart();
                break;
            case 1:
                // kx >= 11 means cooldown is at least 33. Past that point the frame stops
                // advancing and the actor switches to state 2.
                if (kx >= 11) {
                    sprite.play(32, 1);
                    changeState2(2);
                } else {
                    sprite.play(kx + 21, 1);

                    // the cooldown builds up while the target stands still, and every other tick
                    if (params[1] - target2.posX == 0 && params[2] - target2.posY == 0 || Game.frameTick % 2 == 0) {
                        player.cooldown++;
                    }

                    player.maxStamina = 65 + player.cooldown;
                    player.maxStamina += Game.randomRange(-4, 4);
                    if (player.maxStamina > 100) {
                        player.maxStamina = 100;
                    }

                    spawnAtStart();
                }
                break;
            case 2:
                if (sprite.frameId() == 32 && sprite.isDone()) {
                    sprite.play(33, -1);
                }

                Game.player.transferTo(state, false);

                player.maxStamina = 100;
                player.maxStamina += Game.randomRange(-4, 4);
                if (player.maxStamina > 100) {
                    player.maxStamina = 100;
                }

                spawnAtStart();
                break;
            case 3:
                if (hasCharge()) {
                    player.maxStamina = 65 + player.cooldown;
                    player.maxStamina += Game.randomRange(-4, 4);
                } else {
                    player.maxStamina = 65;
                }

                if (player.maxStamina > 100) {
                    player.maxStamina = 100;
                }

                setLinkIndex(kx + 21, 1);
                spawnAtStart();
                break;
            case 4:
                if (player.isOnTransport()) {
                    setLinkIndex(43, -1);
                    Game.player.aimAngle = AngleConstants.angle270;
                } else if (player.isInInteraction()) {
                    sprite.play(34, -1);
                    velY = 1536;
                    velX = 1536;
                } else if (player.isInMenuState()) {
                    sprite.play(40, -1);
                    velY = 1536;
                    velX = 1536;
                } else {
                    sprite.play(21, -1);
                    velY = 1536;
                    velX = 1536;
                }

                int d = boundOf(player.getFacing());
                posX = player.posX + Game.fixedToInt(Game.cosFixed(d) * 15 * 1024);
                posY = player.posY + Game.fixedToInt(Game.sinFixed(d) * 15 * 1024);

                changeState2(5);
                steerFromInput();
                break;
            case 5:
                if (player.isOnTransport()) {
                    int index = 0;

                    updateBounds(0);
                    // A press moves the aim one step at once. Holding repeats it only every fifth
                    // cycle.
                    if (Game.isPressed(4112) || Game.isHeld(4112) && Game.cycleTick % 5 == 0) {
                        Game.player.aimAngle -= AimLimits.angleStep;
                    } else if (Game.isPressed(8256) || Game.isHeld(8256) && Game.cycleTick % 5 == 0) {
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

                    setLinkIndex(index, -1);

                    posX = player.posX + Game.fixedToInt(Game.cosFixed(Game.player.aimAngle) * 100 * 256);
                    posY = player.posY + Game.fixedToInt(Game.sinFixed(Game.player.aimAngle) * 100 * 256);
                } else {
                    if (player.isInMenuState()) {
                        updateBounds(0);

                        if (player.target == null) {
                            sprite.play(40, -1);
                        } else {
                            sprite.play(41, -1);
                        }

                        if (Game.isHeld(16350)) {
                            steerFromInput();
                        }
                    } else if (Game.isHeld(16350)) {
                        steerFromInput();
                    }
                }

                // x is bounded by clampRange[0]..[2] and y by clampRange[1]..[3].
                posX = Game.clamp(posX, Game.clampRange[0], Game.clampRange[2]);
                posY = Game.clamp(posY, Game.clampRange[1], Game.clampRange[3]);
                break;
            case 6:
                if (player.state != 49) {
                    // params[3] stays in 0..1499. It freezes while the player is in state 49.
                    params[3] += Game.frameStep;
                    params[3] %= 1500;
                }

                posX = target2.getMidX(0);
                posY = target2.getMidY(0);

                // circles the target; the radius grows with the player's distance to it
                int dist = Game.distance(player.posX, player.posY, target2.posX, target2.posY);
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
                int x = Game.fixedToInt(radius * Game.sinFixed(params[3] * AngleConstants.angle360 / 1500));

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
                    setLinkIndex(33, -1);
                } else {
                    setLinkIndex(8, -1);
                }
                break;
        }

        // Keeps the target's position for the next tick's standstill test in state 1.
        if (target2 != null) {
            params[1] = target2.posX;
            params[2] = target2.posY;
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

        setLinkIndex(spriteIndex, flipMode);
        return spriteIndex;
    }

    public final boolean isRideable() {
        if (params[0] == 45) {
            return true;
        }

        return false;
    }

    private void setMode2(int mode) {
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

    private boolean canSeeTarget() {
        if (isRideable()) {
            // A stunned actor reacts to a different key mask.
            return Game.isPressed(262144);
        }
        return Game.isPressed(16416);
    }

    private void updateOffset() {
        angleTable = Game.player.computeBounds();

        int xOffset = 0;
        int yOffset = 0;

        if (angleTable != null) {
            xOffset = angleTable[0] << 8;
            yOffset = angleTable[1] << 8;
        }

        // Halving the offset places the actor midway along the player's bound vector. With no
        // table, it sits on the player.
        posX = Game.player.posX + (xOffset >> 1);
        posY = Game.player.posY + (yOffset >> 1);
    }

    private void updateMode() {
        clearShadowFlags();

        switch (state) {
            case 0:
                updateBounds(0);
                boolean aboveTarget = Game.isInside(Game.player.posX, Game.player.posY, bounds2);

                if (aboveTarget) {
                    if (isRideable()) {
                        placeShadowAhead(104);
                    } else {
                        placeShadowAhead(15);
                    }

                    if (canSeeTarget()) {
                        // The player must not be in any of these states before mounting or
                        // transfer may start.
                        if (Game.player.state == 78 || Game.player.state == 68 || Game.player.state == 36 || Game.player.state == 33 || Game.player.state == 34 || Game.player.state == 35 || Game.player.state == 36 || Game.player.state == 40 || Game.player.state == 42) {
                            return;
                        }

                        // A stunned actor becomes the player's mount through player state 75.
                        // Otherwise control transfers away.
                        if (isRideable()) {
                            setMode2(2);
                            Game.player.mountedEntity = this;
                            Game.player.setState(75);
                        } else {
                            Game.player.isFacingLocked = false;
                            transferTo(params[2], false);
                            setMode2(4);
                        }
                    }
                }
                break;
            case 1:
                if (Game.isHeld(16350)) {
                    startAction(0, Game.player.getFacing(), -1);
                } else {
                    startAction(1, Game.player.getFacing(), -1);
                }

                if (Game.player.state == 26) {
                    setMode2(3);
                }

                // Dismounts only when the actor has no target2.
                if (canSeeTarget() && target2 == null) {
                    setMode2(3);
                    Game.player.setState(76);
                    Game.player.mountedEntity = null;
                }

                updateOffset();
                break;
            case 2:
                if (sprite.isDone()) {
                    setMode2(1);
                }

                updateOffset();
                break;
            case 3:
                if (sprite.isDone()) {
                    setMode2(0);
                }

                updateOffset();
                break;
        }
    }

    private void hitNearby(int target) {
        // Refreshes bounds2 before the blocked-area and overlap tests, so a stale box is never
        // compared.
        updateBounds(0);

        if (!Game.isBlockedArea(bounds2)) {
            for (int i = 0; i < Game.actorCount; i++) {
                Actor actor = Game.actors[i];
                // Kind 27 is hit only when params[4] bit 16 is set, and kind 0 only when bit 8 is
                // set. Other kinds are never hit.
                if (((actor.kind == 27) ? ((params[4] & 16) != 0) : (actor.kind == 0) ? ((params[4] & 8) != 0) : false)) {
                    actor.updateBounds(0);

                    if (Game.overlaps(bounds2, actor.bounds2)) {
                        applyHit(actor, params[8], target, 0, 0, target);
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

    private void enterState(int newState) {
        switch (newState) {
            case 0:
                // Re-arms the params[6] counter from params[5]. Once it is zero or below, state 0
                // advances to state 1.
                params[6] = params[5];
                params[9] = 0;
                params[10] = 0;
                setLinkIndex((params[1]), -1);
                setKind(params[11]);
                break;
            case 1:
                if (params[0] == 48) {
                    if (params[2] == 5) {
                        setKind(21);
                    }
                }

                if (params[0] == 33) {
                    Actor fx = Game.spawnEffect(posX, posY, 2, 8);
                    fx.markIfReady();
                    Game.playEffect(2, 3, 16);
                }

                setLinkIndex((params[2]), 1);
                break;
            case 2:
                if (params[0] == 48) {
                    if (params[3] == 6 || params[3] == 3) {
                        markDirty();
                    }
                }

                setKind(19);
                setLinkIndex((params[3]), -1);
                break;
        }

        // State is assigned after the case runs, so frames and kinds are set first.
        state = newState;
    }

    private void updateState3() {
        switch (state) {
            case 0:
                // params[4] bits 1, 2 and 4 choose whether states 0, 1 and 2 hit nearby actors.
                // Bit 64 lets player overlap trigger state 1.
                if ((params[4] & 1) != 0) {
                    hitNearby(13);
                }

                if (params[6] <= 0) {
                    enterState(1);
                    return;
                }

                boolean aboveTarget = false;
                if ((params[4] & 64) != 0) {
                    updateBounds(0);
                    aboveTarget = Game.overlaps(bounds2, Game.player.bounds2);
                }

                if (aboveTarget) {
                    if (Game.player.isOnTransport()) {
                        Actor t = Game.player.target2;
                        t.params[5] = 2;
                    }

                    enterState(1);
                    return;
                }
                break;
            case 1:
                if ((params[4] & 2) != 0) {
                    hitNearby(12);
                }

                if (sprite.isDone()) {
                    enterState(2);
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
        if (Game.isInside(Game.player.posX, Game.player.posY, bounds) && !compareSeniority(Game.player, this) && Game.player.canBeControlled()) {
            if (params[2] > 0 && carried == null) {
                carried = Game.findActor(params[2]);
            }

            if (target2 == null) {
                target2 = Game.findActor(params[9]);
            }

            if (state == 0 && !hasAnyTarget()) {
                clearFlags(16);

                if (Game.isPressed(16416)) {
                    // Consuming the key stops the same press from being read elsewhere this tick.
                    Game.consumeKey(16416);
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
                if (carried == null || carried.getFrameIndex() == params[5]) {
                    // A negative params[6] means no key is required to finish.
                    if (Game.player.isKeyDown(params[6]) && Game.player.sprite.isDone() || params[6] < 0) {
                        Game.beginTransition(4);
                        state = 2;
                    } else {
                        Game.player.issueAction(params[6], 1);
                    }
                } else if (carried.getFrameIndex() == params[3]) {
                    carried.setLinkIndex((params[4]), 1);
                    Game.playSound(27);
                } else if (carried.getFrameIndex() == params[4] && carried.sprite.isDone()) {
                    carried.setLinkIndex((params[5]), -1);
                }
            } else if (state == 2 && Game.isReady()) {
                Game.player.setFacingDir(params[8]);
                Game.player.stance = (params[8]);

                Game.player.posX = target2.getMidX(3);
                Game.player.posY = target2.getMidY(3);
                Game.setCamera((Game.player.posX >> 8) - 120, (Game.player.posY >> 8) - 160);

                // The camera is placed so the player sits 120 and 160 whole units from its
                // top-left corner.
                Game.cameraX = -120;
                Game.cameraY = -160;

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
        if (Game.isInside(Game.player.posX, Game.player.posY, bounds)) {

            if (state == 0) {
                Game.player.setState(27);
                Game.beginTransition(4);

                state = 1;
            } else if (state == 1 && Game.isReady()) {
                // The destination is resolved once and reused on later entries.
                if (homeLocation == null) {
                    homeLocation = findPathNode(params[2]);
                }

                Game.player.homeLocation = homeLocation;

                Game.player.setState(28);

                Game.player.posX = homeLocation.x;
                Game.player.posY = homeLocation.y;
                Game.setCamera((homeLocation.x >> 8) - 120, (homeLocation.y >> 8) - 160);

                Game.cameraX = -120;
                Game.cameraY = -160;

                if (params[3] != -1 && target2 == null) {
                    target2 = Game.findActor(params[3]);
                }

                if (target2 != null) {
                    // A pending map loads before target2 updates, so the target updates against
                    // that map. The second check covers the case with no target2.
                    if (Game.pendingLoad != null) {
                        Game.pendingLoad = null;
                        Game.loadMap(Game.loadData);
                    }

                    target2.update(false);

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

    public final boolean isBusy2() {
        // Unlike isWalking, this excludes states 0 and 1 rather than 0 and 3.
        if (!hasPendingJob() && state != 0 && state != 1) {
            return true;
        }
        return false;
    }

    private void setAnimMode(int state) {
        switch (state) {
            case 1:
                setLinkIndex(33, -1);
                break;
            case 2:
                setLinkIndex(34, 1);
                break;
            case 3:
            case 5:
                setLinkIndex(35, -1);
                break;
            case 4:
                setLinkIndex(36, 1);
                break;
        }
        // The old state is saved before it is overwritten.
        prevState = this.state;
        this.state = state;
    }

    private void faceAndAnimate(int index, int flipMode, int direction) {
        int distance = params[1];
        if (direction == 0) {
            if (distance >= 5) {
                setFlipped(true);
                // Values 5..7 mirror onto offsets 3..1 with flip. For example, 6 gives index + 2
                // flipped. Values 0..4 add directly.
                index = index + 8 - distance;
            } else {
                setFlipped(false);
                index = index + distance;
            }
        } else if (direction == 1) {
            // Direction 1 folds directions into three frames: +0, +1 and +2. Only 6 uses the
            // flipped +1 frame.
            if (distance >= 3 && distance <= 5) {
                setFlipped(false);
                index = index + 2;
            } else if (distance == 2) {
                setFlipped(false);
                index = index + 1;
            } else if (distance == 6) {
                setFlipped(true);
                index = index + 1;
            } else {
                setFlipped(false);
            }
        } else {
            if (distance >= 5) {
                setFlipped(true);
            } else {
                setFlipped(false);
            }
        }
        setLinkIndex((index), flipMode);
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
            enterPhase(3);
        }
    }

    private void enterPhase(int state) {
        switch (state) {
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
                    if (Game.roll(0, 100) < 50) {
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
                Actor p = partner;
                p.params[6]++;
                break;
        }
        prevState = this.state;
        this.state = state;
    }

    // Mended: hasAnyTarget and hasCharge had no counterpart anywhere; they answer false until
    // their meaning is known.
    private boolean hasAnyTarget() {
        return false;
    }

    private boolean hasCharge() {
        return false;
    }

    // Mended: Enemy asked actors isFacingRight(); a flipped actor faces left.
    final boolean isFacingRight() {
        return !isFlipped();
    }

}
