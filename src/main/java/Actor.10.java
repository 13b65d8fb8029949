/**
 * Trigger, pickup and marker behaviour. Positions are fixed point with 8 fractional bits, so >> 8
 * gives pixels.
 */
class Actor {
    // Trigger behaviour, selected by params[2].
    private void executeAction() {
        switch (params[2]) {
            case 0:
                break;
            case 1: {
                // params[9] is only decremented while the player overlaps, because &&
                // short-circuits. Once it reaches 0, one effect spawns on each frame that is a
                // multiple of params[10].
                if (Game.overlaps(Game.player.area, this.bounds) && 0 >= --this.params[9]
                        && Game.frameCount % this.params[10] == 0) {
                    Actor actor = Game.spawnEffect(
                            Game.player.posX + Game.toFixed(
                                    Game.randomBetween(-20, 20)),
                            Game.player.posY + Game.toFixed(
                                    Game.randomBetween(-20, 20)),
                            7, 1);
                    actor.refresh();
                    // params[3] counts the effects left in the current burst. When it runs out,
                    // the delay reloads from params[8] and the next burst size is drawn from 1 to
                    // params[4].
                    int i_2_ = --this.params[3];
                    if (i_2_ <= 0) {
                        this.params[9] = this.params[8];
                        this.params[3] = Game.randomBetween(1, this.params[4]);
                    }
                }
            }
                break;
            case 2: {
                if (Game.player.target2 == null
                        && (Game.contains(Game.player.posX, Game.player.posY, this.bounds2)
                        || Game.contains(Game.player.posX, Game.player.posY, this.area))) {
                    Game.player.target2 = this;
                    int i = this.bounds[2] - this.bounds[0];
                    int i_3_ = this.bounds[3] - this.bounds[1];
                    if (this.params[3] == 0) {
                        this.params[5] = Game.angleOf(i, i_3_);
                    } else {
                        i_3_ = this.bounds[1] - this.bounds[3];
                        this.params[5] = Game.angleOf(i, i_3_);
                    }
                    // The slope is applied to the player's x offset from bounds[0]. With params[3]
                    // == 1 it runs down from bounds[3], otherwise up from bounds[1]. The result
                    // puts posY on the diagonal of the bounds.
                    int i_4_ = Game.normalize(i >> 8);
                    int i_5_ = Game.normalize(i_3_ >> 8);
                    if (this.params[3] == 1) {
                        Game.player.posY = this.bounds[3]
                                - (Game.player.posX - this.bounds[0]) * i_5_ / i_4_;
                    } else {
                        Game.player.posY = this.bounds[1]
                                + (Game.player.posX - this.bounds[0]) * i_5_ / i_4_;
                    }
                    // A params[14] of 20 leaves the player's kind unchanged. Kind 20 is also what
                    // gets restored when the player leaves the slope.
                    if (this.params[14] != 20) {
                        Game.player.setKind(this.params[14]);
                    }
                } else if (Game.player.target2 == this
                        && !Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    Game.player.target2 = null;
                    Game.player.setKind(20);
                }
            }
                break;
            case 3: {
                if (Game.overlaps(Game.player.area, this.bounds)) {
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
                // While params[9] equals params[8] the timer is idle. globalCounter bumps params[8],
                // which makes the two differ, and params[9] then counts down to timeUp.
                if (this.params[9] != this.params[8]) {
                    this.params[9]--;
                    if (this.params[9] <= 0) {
                        Game.timeUp();
                        this.markRemoved();
                    }
                } else if (globalCounter != 0) {
                    this.params[8]++;
                }
            }
                break;
            case 5: {
                if (Game.overlaps(((Actor) Game.player).bounds, this.bounds)) {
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
                if (Game.overlaps(Game.player.area, this.bounds)) {
                    Actor actor;
                    if ((actor = Game.findActor(this.params[15])) != null) {
                        actor.refresh();
                        actor.setState3(35);
                    }
                    this.markRemoved();
                }
            }
                break;
            case 10:
                break;
            case 11: {
                if (Game.overlaps(Game.player.area, this.bounds)) {
                    if (this.params[15] >= 0) {
                        Actor actor;
                        if ((actor = Game.findActor(this.params[15])) != null)
                            actor.beginWalk();
                    } else
                        this.startWalkAll();
                    this.markRemoved();
                }
            }
                break;
            case 12: {
                if (Game.overlaps(this.bounds, ((Actor) Game.player).bounds)) {
                    if (this.params[15] >= 0) {
                        Actor actor;
                        if ((actor = Game.findActor(this.params[15])) != null)
                            actor.setFreezeMode(1);
                    } else
                        this.setAllState(1);
                    this.markRemoved();
                }
            }
                break;
            case 13: {
                if (Game.overlaps(Game.player.area, this.bounds)) {
                    if (this.params[15] >= 0) {
                        Actor actor;
                        if ((actor = Game.findActor(this.params[15])) != null)
                            actor.release();
                    } else {
                        for (int i = 0; i < Game.enemyCount; i++) {
                            Actor c;
                            if (!compareSeniority(Game.player,
                                    c = Game.enemies[i]) && c.kind == 27
                                    && !isInert(c) && !c.hasFlag(64))
                                c.release();
                        }
                    }
                    this.markRemoved();
                }
            }
                break;
            case 14: {
                if (Game.overlaps(this.bounds, Game.player.area)) {
                    this.applyHit(Game.player, 40, 0, 0, 0, -1);
                    // The cooldown is set only once it has expired, so standing in the trigger
                    // does not keep renewing it.
                    if (Game.player.hitCooldown <= 0)
                        Game.player.hitCooldown = 16;
                }
            }
                break;
            case 15: {
                if (Game.overlaps(Game.player.area, this.bounds)) {
                    Actor actor = Game.findActor(this.params[15]);
                    Actor actor_6_ = Game.findActor(this.params[16]);
                    if (actor != null && actor_6_ != null) {
                        actor.carried = actor_6_;
                        if (actor.posX < actor_6_.posX)
                            actor.setDirection(2);
                        else
                            actor.setDirection(6);
                        actor.setState3(30);
                    }
                    this.markRemoved();
                }
            }
                break;
            case 16: {
                if (Game.overlaps(this.bounds, ((Actor) Game.player).bounds))
                    Game.anchor = this;
            }
                break;
            case 17: {
                // Shifts the player, the view and nearby actors to the linked anchor.
                if (Game.anchor != null
                        && ((Actor) Game.anchor).params[15] == this.ownerId) {
                    // This only runs when the anchor recorded by type 16 has params[15] equal to
                    // this trigger's ownerId. i is the anchor's bottom edge and i_7_ is this
                    // trigger's bottom edge, both in fixed point.
                    int i = ((Actor) Game.anchor).bounds[3];
                    int i_7_ = this.bounds[3];
                    if (Game.overlaps(this.bounds, ((Actor) Game.player).bounds)
                            && Game.viewTop + 320 <= i_7_ >> 8) {
                        // The view is shifted by the distance between the two triggers' bottom
                        // edges, so the player keeps the same on-screen height. The player's
                        // next-step velY counts in that distance, and the sum is shifted right by
                        // 8 as a whole.
                        Game.viewTop = (i >> 8) + (Game.viewTop + 320 - (i_7_ + Game.player.velY >> 8)) - 320;
                        Game.cameraY = (i >> 8) + (Game.cameraY + 320 - (i_7_ + Game.player.velY >> 8)) - 320;
                        // The player keeps its offset from the bottom edge. For example, posY 5 px
                        // above i_7_ ends up 5 px above i.
                        int i_8_ = Game.player.posY - i_7_;
                        Game.player.posY = i + i_8_;
                        for (int i_9_ = 0; i_9_ < Game.platformCount; i_9_++) {
                            Actor actor;
                            if ((actor = Game.platforms[i_9_]) != null
                                    && actor.kind == 39
                                    && Game.inRange(actor.posY, i,
                                    i_7_))
                                actor.enterState(0);
                        }
                        for (int i_10_ = 0; i_10_ < Game.actorCount; i_10_++) {
                            Actor actor;
                            if ((actor = Game.actors[i_10_]) != null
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
                                actor.posY = i + (actor.posY - i_7_);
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
                    if (Game.overlaps(this.bounds, ((Actor) Game.player).bounds))
                        Game.player.setState(26);
                }
            }
                break;
            case 20:
                break;
            case 21: {
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds))
                    Game.player.turning = this.params[3] == 1;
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
                        && !((PlayerSprite) Game.player).hasFlag(1024)
                        && (Game.player.state == 2 || Game.player.state == 12)) {
                    if (this.target2 == null) {
                        // Only the first actor of kind 4 inside the bounds whose type and frame
                        // match is taken. It is searched for only while target2 is unset.
                        for (int i = 0; i < Game.actorCount; i++) {
                            Actor actor;
                            int frame;
                            if ((actor = Game.actors[i]).kind == 4
                                    && Game.contains(actor.posX, actor.posY, this.bounds)
                                    && (Game.actorTypes[actor.params[0]] == 38 ? ((frame = actor
                                    .getFrameIndex())
                                    == 52
                                    || frame
                                    == 54) : (Game.actorTypes[actor.params[0]]
                                    == 47
                                    && ((frame = actor
                                    .getFrameIndex())
                                    == 14
                                    || frame
                                    == 38)))) {
                                this.target2 = actor;
                                break;
                            }
                        }
                    }
                    if (this.carried == null)
                        this.carried = Game.findActor(this.params[16]);
                    if (this.homeLocation == null)
                        this.homeLocation = findPathNode(this.params[15]);
                    if (this.placeShadow(99, this.homeLocation.x, this.homeLocation.y))
                        this.syncShadowFlags();
                    // When this key mask is pressed, held is set to the last matching kind-27
                    // actor in the list, because the loop does not break. The marker is removed
                    // before this trigger is removed.
                    if (Game.isKeyPressed(16416)) {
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
                int i;
                if ((i = this.params[6]) != this.getTileValue()) {
                    // Bounds are converted to pixels (>> 8) and then to 20-pixel tiles. For
                    // example, bounds[0] = 10240 gives 40 px, which is tile 2. The loops are
                    // inclusive, so the edge tiles are written too.
                    int i_11_ = (this.bounds[0] >> 8) / 20;
                    int i_12_ = (this.bounds[1] >> 8) / 20;
                    int i_13_ = (this.bounds[2] >> 8) / 20;
                    int i_14_ = (this.bounds[3] >> 8) / 20;
                    for (int i_15_ = i_11_; i_15_ <= i_13_; i_15_++) {
                        for (int i_16_ = i_12_; i_16_ <= i_14_; i_16_++)
                            Game.setTile(i_15_, i_16_, i);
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
                // The carrier's target2 is cleared every frame and set again only while the player
                // is inside. It therefore only ever points here during contact.
                if (Game.player.mountedEntity != null)
                    Game.player.mountedEntity.target2 = null;
                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds)) {
                    if (Game.player.hasCarrier()) {
                        Game.player.mountedEntity.target2 = this;
                        if (this.homeLocation == null)
                            this.homeLocation = findPathNode(this.params[15]);
                        if (this.placeShadow(99, this.homeLocation.x, this.homeLocation.y))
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
                            Game.player.setKind(70);
                        }
                    } else if (Game.player.hasFlag(512)) {
                        Game.player.clearFlags(512);
                        Game.player.setKind(20);
                    }
                }
            }
                break;
            case 33: {
                for (int i = 0; i < Game.enemyCount; i++) {
                    Actor actor;
                    if ((actor = Game.enemies[i]) != null) {
                        Actor actor_17_ = actor;
                        Actor actor_18_ = this;
                        if (actor_17_.kind == 0
                                && !actor_17_.isHalted()
                                && Game.contains(actor_17_.posX, actor_17_.posY,
                                actor_18_.bounds)) {
                            ((PlayerSprite) actor_17_).launch(
                                    -(actor_18_.params[6] << 8)
                                            / 20);
                            Game.playSound(30);
                        } else if (actor_17_.kind == 27
                                && !isInert(actor_17_)
                                && actor_17_.isFreeToMove()
                                && !actor_17_.isHalted()
                                && Game.contains(actor_17_.posX, actor_17_.posY,
                                actor_18_.bounds)) {
                            // altitude is set to -1 before state 54 is entered.
                            actor_17_.timer = -1;
                            actor_17_.params[36] = -(actor_18_.params[6]
                                    << 8) / 20;
                            actor_17_.setState3(54);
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
                    if (this.target2 == null)
                        this.target2 = Game.findActor(this.params[15]);
                    if (this.partner != null)
                        this.partner.setKind(this.params[14]);
                    if (this.target2 != null)
                        this.target2.setKind(this.params[14]);
                }
            }
                break;
            case 37: {
                int i = this.bounds[3];
                int i_19_ = this.bounds[1];
                // 81920 is 320 << 8, which is 320 pixels below the top edge in fixed point.
                int i_20_ = this.bounds[1] + 81920;
                if (Game.overlaps(this.bounds, ((Actor) Game.player).bounds)
                        && Game.viewTop + 320 <= i >> 8) {
                    // The player is moved from this trigger's bottom edge to 320 px below its top
                    // edge, keeping its offset. The view top snaps to bounds[1].
                    int i_21_ = Game.player.posY - i;
                    Game.player.posY = i_20_ + i_21_;
                    Game.player.target2.posY = Game.player.posY;
                    Game.cameraY = Game.viewTop = i_19_ >> 8;
                    Game.refreshView();
                    this.markRemoved();
                }
            }
        }
    }

    // Mended: getTileValue() was called (type 26) but declared nowhere; it reads the tile code
    // under the top-left corner of bounds.
    private int getTileValue() {
        return Game.tileAt((this.bounds[0] >> 8) / 20, (this.bounds[1] >> 8) / 20);
    }

    /**
     * This does nothing unless the zone changed or the call is forced. Layer mode and redraw
     * change only on an actual enter or leave, while flag 1024 follows the current zone.
     */
    public static void setPaused(boolean bool_0_) {
        if (Game.zoneChanged || bool_0_) {
            if (Game.currentZone == null) {
                if (Game.inZone) {
                    Game.player.clearFlags(1024);
                    Game.ally.clearFlags(1024);
                    if (Game.player.mountedEntity != null)
                        Game.player.mountedEntity.clearFlags(1024);
                }
                if (Game.inZone) {
                    Animator.setLayerMode(0);
                    Game.redrawNeeded = true;
                }
                Game.inZone = false;
            } else {
                if (!Game.inZone)
                    Animator.setLayerMode(1);
                // The zone's bounds are copied into regionBounds so the player side sees the
                // current region.
                PlayerSprite.regionBounds[0] = ((Actor) Game.currentZone).bounds[0];
                PlayerSprite.regionBounds[1] = ((Actor) Game.currentZone).bounds[1];
                PlayerSprite.regionBounds[2] = ((Actor) Game.currentZone).bounds[2];
                PlayerSprite.regionBounds[3] = ((Actor) Game.currentZone).bounds[3];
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
        switch (this.getFrameIndex()) {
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
                    // overwritten with the delay that frame 58 counts down, so it must be read
                    // first.
                    if (this.params[5] >= 0)
                        Game.targetNode = findPathNode(this.params[5]);
                    else
                        Game.targetNode = null;
                    Game.beginTravel();
                    this.setLinkIndex(58, -1);
                    this.params[5] = GameConfig.travelDelay;
                    // Kind and flags change only if travel actually started.
                    if (Game.isTravelling()) {
                        this.setKind(100);
                        this.setFlags(12);
                    }
                    Game.playSound(9);
                }
            }
        }
    }

    // Creates the marker actor on first use, afterwards only moves it.
    final boolean placeShadow(int i, int i_22_, int i_23_) {
        if (i < 0)
            return false;
        if (this.target == null) {
            Actor actor = this;
            int i_24_ = i_23_;
            int i_25_ = i_22_;
            int i_26_ = i;
            short[] is = new short[15];
            is[0] = (short) 9;
            is[1] = (short) -1;
            is[2] = (short) i_25_;
            is[3] = (short) i_24_;
            is[4] = (short) i_26_;
            // The marker is spawned as type 9 from a 15-entry short record that holds position and
            // frame. Its params[7] is then set to 3.
            is[0x7] = (short) 50;
            is[0x8] = (short) 50;
            is[0x9] = (short) 0;
            is[0xa] = (short) 0;
            is[0xb] = (short) 0;
            is[0x5] = (short) 0;
            is[0x6] = (short) 100;
            is[0xd] = (short) 0;
            is[0xe] = (short) 0;
            Actor actor_27_;
            boolean bool;
            if ((actor_27_ = createSprite(9, is))
                    != null) {
                actor.target = actor_27_;
                actor.target.params[7] = 3;
                // The marker takes on flag 1024 from its owner when it is created.
                if (actor.hasFlag(1024))
                    actor.target.setFlags(1024);
                bool = true;
            } else
                bool = false;
            if (bool)
                return true;
            return false;
        }
        if (this.target != null) {
            this.target.setLinkIndex(i, -1);
            this.target.posX = i_22_;
            this.target.posY = i_23_;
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
    private void placeShadowAhead(int i) {
        if (this.placeShadow(i, this.posX + this.velX, this.bounds[1]))
            this.syncShadowFlags();
    }

    private void runBehavior() {
        switch (this.state) {
            case 0: {
                setMode(0);
                // A pickup triggers on area overlap. For params[0] == 0 it also triggers on
                // bounds2 overlap while the player is in state 9 or 10.
                if (Actor.compareDominance(this, Game.player)
                        && (Game.overlaps(this.bounds2, Game.player.area)
                        || this.params[0] == 0
                        && (Game.player.state == 10
                        || Game.player.state == 9)
                        && Game.overlaps(this.bounds2,
                        ((Actor) Game.player).bounds2))) {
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
                    this.setLinkIndex(9, 1);
                    this.state = 1;
                    this.posX = Game.player.posX;
                    this.posY = Game.player.posY + 1;
                    this.setKind(((PlayerSprite) Game.player).depth);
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
}
