class Actor {
    private void updateWalkState() {
        int prevX = posX;
        int prevY = posY;
        Actor player = Game.player;
        switch (state) {
            case 1:
                // params[5] counts down to 0 and is clamped there. At 0 the walk either moves on
                // along the route, if the player targets this actor, or returns to state 0.
                params[5]--;
                if (params[5] < 0) {
                    params[5] = 0;
                }
                if (params[5] <= 0) {
                    if (player.target2 != null && player.target2 == this) {
                        advanceRoute();
                    } else {
                        state = 0;
                    }
                }
                if (params[6] == 0) {
                    // 128 is half a map unit in 8-bit fixed point, so only a fast horizontal step
                    // picks frame 11 or 10.
                    if (posX - prevX >= 128) {
                        setLinkIndex(11, -1);
                        break;
                    }
                    if (posX - prevX <= -128) {
                        setLinkIndex(10, -1);
                        break;
                    }
                    if (posX == prevX && posY == prevY) {
                        setLinkIndex(6, -1);
                        break;
                    }
                    setLinkIndex(7, -1);
                    break;
                } else if (params[6] == 1) {
                    setLinkIndex(27, -1);
                    break;
                } else {
                    break;
                }
            case 2:
                if (player.target2 != null && player.target2 == this) {
                    advanceRoute();
                    break;
                }
                break;
        }
        // Velocity is taken after the switch so it includes any movement made by advanceRoute.
        velX = posX - prevX;
        velY = posY - prevY;
    }

    private void syncSprites() {
        if (Game.enemies == null) {
            return;
        }
        PlayerSprite player;
        // Positions keep 8 fractional bits, so shifting by 8 gives whole map units, e.g. posX 4736
        // >> 8 = 18. A match on the player copies the values and returns at once, so no enemy is
        // updated in that case.
        if ((player = Game.player).ownerId == params[5]) {
            player.turning = true;
            player.hitCount = posX >> 8;
            player.killCount = posY >> 8;
            player.scoreValue = params[1];
            player.coinCount = params[2];
            player.keyCount = params[3];
            player.deathCount = params[4];
            PlayerSprite.tickCounter = 8;
            markRemoved();
            return;
        }
        // No break here: every enemy whose ownerId equals params[5] receives the same values. This
        // actor is removed whether or not anything matched.
        for (int index = 0; index < Game.enemyCount; index++) {
            Enemy enemy;
            if ((enemy = Game.enemies[index]).ownerId == params[5]) {
                enemy.invulnerable = true;
                enemy.mapX = posX >> 8;
                enemy.mapY = posY >> 8;
                enemy.viewWidth = params[1];
                enemy.viewHeight = params[2];
                enemy.viewX = params[3];
                enemy.viewY = params[4];
                enemy.fadeFrames = 8;
            }
        }
        markRemoved();
    }

    public static void startAlarm() {
        globalCounter = Settings.freezeDuration;
    }

    public static void clearAlarm() {
        globalCounter = 0;
    }

    public static boolean isAlarmActive() {
        if (globalCounter > 0) {
            return true;
        }
        return false;
    }

    public static void tickAlarm() {
        // The && chain short-circuits, so the countdown only advances while every enemy is clear
        // and the player is not in state 68.
        if (isAlarmActive() && allAreClear() && Game.player.state != 68 && --globalCounter < 0) {
            globalCounter = 0;
            setAllState(0);
        }
    }

    public static void setAllState(int newState) {
        int unused = -1;
        int newState2 = newState;
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other = Game.actors[index];
            // Only enemies of kind 27 that are not inert, not ranked against the player by
            // compareSeniority, owned, without flag 64 and not in state 34 change freeze mode.
            if (!compareSeniority(Game.player, other) && other.kind == 27 && !isInert(other) && other.ownerId != -1 && !other.hasFlag(64) && other.state != 34) {
                other.setFreezeMode(newState2);
            }
        }
    }

    private static void startWalkAll() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other = Game.actors[index];
            if (!compareSeniority(Game.player, other) && other.kind == 27 && !isInert(other) && !other.hasFlag(64) && !other.isAlerted() && other.state != 34 && !other.isSubMode5()) {
                other.beginWalk();
            }
        }
    }

    public static void releaseAllCarried() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other;
            if ((other = Game.actors[index]).kind == 27 && !isInert(other) && other.isSubMode7() && other.state != 54 && other.overlapsWith(Game.player, 0)) {
                other.issueOrder(other.posX, other.posY, -1, false, true, false, 1);
                // The back link is cleared before the carried actor is removed, and target2 is
                // nulled last, because it is still dereferenced until then.
                other.target2.partner = null;
                other.target2.markRemoved();
                other.target2 = null;
                other.markRemoved();
                other.removeShadow();
            }
        }
    }

    private static boolean allAreClear() {
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other = Game.actors[index];
            if (!compareSeniority(Game.player, other)) {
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
                other.overlay = new Animator(Game.frames[57], other.screenX, other.screenY);
                other.overlay.play(15, -1);
            }
        }
    }

    public static void clearOverlays() {
        // Overlays are cleared from the pending list, while attachOverlays walks the active list.
        for (int index = 0; index < Game.pendingCount; index++) {
            Actor other;
            if ((other = Game.pendingActors[index]).kind == 27 && other.overlay != null) {
                other.overlay = null;
            }
        }
    }

    /**
     * params[10] is one of eight directions, 0..7. In mode 0, directions 5..7 reuse the frames of
     * 3..1 mirrored, via baseFrame + 8 - d. For example, d = 6 gives baseFrame + 2 flipped, the
     * same frame as d = 2 unflipped.
     */
    private void applyFacingFrame(int baseFrame, int speed, int i) {
        if (i == 0) {
            if (params[10] >= 5) {
                setFlipped(true);
                baseFrame = baseFrame + 8 - params[10];
            } else {
                setFlipped(false);
                baseFrame += params[10];
            }
        } else if (i == 1) {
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
        setLinkIndex(baseFrame, speed);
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
            Actor self = this;
            if (self.depth != 95) {
                // params[35] keeps the depth from before the switch so that disabling can restore
                // it. The frame is then taken back from params[32].
                int[] params = self.params;
                Actor self1 = this;
                params[35] = self1.depth;
                setKind(95);
                setSelectable(false);
                frame = 2;
                return;
            }
        } else {
            Actor self = this;
            if (self.depth == 95) {
                depth = params[35];
                setSelectable(true);
                frame = params[32];
                return;
            }
        }
    }

    private void beginWalk() {
        setDirection(computeKey(Game.player.posX - posX, Game.player.posY - posY));
        applyFacingFrame(0, -1, 0);
        state = 1;
    }

    private void beginRecover() {
        // Recovery does not restart while stunned, already recovering (13) or in state 34.
        if (!isAlerted() && state != 13 && state != 34) {
            setState3(13);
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

    private void setFreezeMode(int mode) {
        // This has no effect at all while the player is held.
        if (Game.player.isBeingHeld()) {
            return;
        }
        // Mode 1 starts the shared freeze timer and mode 0 clears it. Other modes leave it
        // unchanged.
        if (mode == 1) {
            globalCounter = Settings.freezeDuration;
        } else if (mode == 0) {
            globalCounter = 0;
        }
        params[19] = mode;
        // params[27] is refilled from params[28] only once it has run out.
        if (params[27] <= 0) {
            params[27] = params[28];
        }
    }

    private boolean hasMultipleFlags() {
        Actor self = this;
        int count = 0;
        // Counts set bits among the low 8 bits of params[11]. For example, 0b101 gives 2, so the
        // result is true.
        for (int bit = 0; bit <= 7; bit++) {
            if ((self.params[11] & (1 << bit)) != 0) {
                count++;
            }
        }
        if (count > 1) {
            return true;
        }
        return false;
    }

    private boolean findAttackTarget() {
        if (!isAlarmActive() && !Game.player.isBeingHeld() && state != 34 && !isMode6() && !isSubMode3() && !isSubMode6() && !isSubMode8()) {
            // A target that is already of kind 27 is kept without scanning again.
            if (parent != null && parent.kind == 27) {
                return true;
            }
            boolean found = false;
            // found is reassigned for each remembered-free inert kind-27 actor, so the return
            // value is the outcome of the last one evaluated.
            for (int index = 0; index < Game.actorCount; index++) {
                Actor other;
                if ((other = Game.actors[index]).kind == 27 && isInert(other)) {
                    int ownerId = other.ownerId;
                    Actor self = this;
                    int slot = 33;
                    // slots 33..34 remember actors already handled
                    while (true) {
                        int matched;
                        if (slot <= 34) {
                            if (self.params[slot] != ownerId) {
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
                            Actor self2 = this;
                            for (int i4 = 33; i4 <= 34; i4++) {
                                if (self2.params[i4] == -1) {
                                    self2.params[i4] = otherId;
                                    break;
                                }
                            }
                            // A match in state 45 or 46 starts recovery instead of becoming the
                            // target.
                            if (other.state == 45 || other.state == 46) {
                                beginRecover();
                                return false;
                            }
                            parent = other;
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
            if (compareSeniority(player = Game.player, this)) {
                return false;
            }
            if (state == 34) {
                return false;
            }
            if (isMode6()) {
                return false;
            }
            if (isSubMode2() && isAlerted()) {
                if (contains(3)) {
                    return true;
                }
            } else if (isAlerted()) {
                return true;
            }
            // Being caught face to face clears the player's blocking flag and freezes every
            // eligible enemy.
            if (compareDominance(player, this) && overlapsWith(player, 1)) {
                Game.player.isBlocking = false;
                setFreezeMode(1);
                setAllState(1);
                return true;
            }
            if (Game.player.isBlocking) {
                return false;
            }
            PlayerSprite lo = (PlayerSprite) player;
            if (player.hasFlag(512)) {
                Actor self = this;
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
                    aimAt(parent);
                    setState3(13);
                    params[13] = 0;
                    params[26] = params[14];
                    return false;
                }
            }
            if (chase && isSubMode3()) {
                setFreezeMode(1);
            }
            return chase;
        }
        if (parent != null) {
            return true;
        }
        return false;
    }

    public final boolean isAimedAt(Actor other, int mode) {
        int otherX = other.posX;
        int otherY = other.posY;
        int arg = mode;
        int tY = otherY;
        int tX = otherX;
        Actor self = this;
        int angle = Game.angleBetween(tX - self.posX, tY - self.posY);
        // In mode 0 each direction accepts a 90-degree window of angles. Direction 2's window
        // wraps through 0/360. Any other mode defers to isNear.
        if (arg == 0) {
            int currentMode = self.params[10];
            int testAngle = angle;
            int selected = currentMode;
            boolean result = false;
            switch (selected) {
                case 0:
                    if (testAngle >= AngleConstants.angle225 && testAngle <= AngleConstants.angle315) {
                        result = true;
                        break;
                    }
                    break;
                case 1:
                    if (testAngle >= AngleConstants.angle270 && testAngle <= AngleConstants.angle360) {
                        result = true;
                        break;
                    }
                    break;
                case 2:
                    if ((testAngle >= AngleConstants.angle0 && testAngle <= AngleConstants.angle45) || (testAngle >= AngleConstants.angle315 && testAngle <= AngleConstants.angle360)) {
                        result = true;
                        break;
                    }
                    break;
                case 3:
                    if (testAngle >= AngleConstants.angle0 && testAngle <= AngleConstants.angle90) {
                        result = true;
                        break;
                    }
                    break;
                case 4:
                    if (testAngle >= AngleConstants.angle45 && testAngle <= AngleConstants.angle135) {
                        result = true;
                        break;
                    }
                    break;
                case 5:
                    if (testAngle >= AngleConstants.angle90 && testAngle <= AngleConstants.angle180) {
                        result = true;
                        break;
                    }
                    break;
                case 6:
                    if (testAngle >= AngleConstants.angle135 && testAngle <= AngleConstants.angle225) {
                        result = true;
                        break;
                    }
                    break;
                case 7:
                    if (testAngle >= AngleConstants.angle180 && testAngle <= AngleConstants.angle270) {
                        result = true;
                        break;
                    }
                    break;
            }
            return result;
        }
        return isNear(self.params[10], angle);
    }

    private void aimAt(Actor other) {
        if (other == null) {
            return;
        }
        faceToward(other.posX, other.posY);
    }

    private void faceToward(int x, int y) {
        int direction = computeKey(x - posX, y - posY);
        // The current state is re-entered only when the direction actually changes.
        if (params[10] != direction) {
            params[10] = direction;
            setState3(state);
        }
    }

    private int turnRate() {
        int rate = 512;
        // These states turn three times as fast, 1536 against 512.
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
        if (isSuspended()) {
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
                parent = Game.player.carried;
                return;
            } else {
                parent = Game.player;
                return;
            }
        } else if (parent == null) {
            Actor self = this;
            Actor best = null;
            if (!self.isSubMode8()) {
                // Random picks with repetition, capped at actorQueue.length tries, so a suitable
                // candidate can still be missed. A claimed candidate gets params[5] = 1 so another
                // actor will not pick it too.
                for (int index = 0; actorQueueCount > 0 && index < actorQueue.length; index++) {
                    int pick = Game.randomInt(0, actorQueueCount - 1);
                    Actor candidate;
                    if ((candidate = actorQueue[pick]) != null && !isInert(candidate) && candidate.isWalking() && candidate.params[5] == 0) {
                        best = candidate;
                        break;
                    }
                }
            } else {
                // Sub mode 8 takes the nearest unclaimed moving candidate strictly closer than 160
                // instead of a random one.
                int bestDist = 160;
                for (int index = 0; index < actorQueueCount; index++) {
                    Actor candidate;
                    int dist;
                    if ((candidate = actorQueue[index]) != null && !isInert(candidate) && candidate.isWalking() && candidate.params[5] == 0 && (dist = Game.distance(self, candidate)) < bestDist) {
                        bestDist = dist;
                        best = candidate;
                    }
                }
            }
            if (best != null) {
                best.params[5] = 1;
            }
            parent = best;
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
            carried.setLinkIndex(-1, -1);
            carried.setLinkIndex(0, -1);
            carried.posX = parent.getMidX(0);
            carried.posY = parent.getMidY(0);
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

    final boolean isSuspended() {
        return active;
    }
}
