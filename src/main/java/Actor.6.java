class Actor {
    // NEW FIELDS
    int speed;

    // Advances this actor by one frame; what it does depends on its kind.
    void update(boolean frozen) {
        preUpdate();
        // Integer division: a frameTime of 50 with a scale of 2 gives 25, and a frameTime of 1
        // gives 0.
        int frameTime = Game.frameTime;
        if (Game.slowMotion) {
            frameTime /= Game.timeScale;
        }
        // Animators advance before every early return below, so sprites keep playing through
        // cutscenes, freezes and flag 64.
        if (sprite != null) {
            sprite.advance(frameTime);
        }
        if (overlay != null) {
            overlay.advance(frameTime);
        }
        if (shadow != null) {
            shadow.advance(frameTime);
        }
        // While a cutscene runs, actors with flag 4 skip their logic. Kinds 103, 33 and 14 are
        // exempt.
        if (Game.cutscene != null && Game.cutscene.isRunning() && kind != 103 && kind != 33 && kind != 14 && (flags & 4) != 0) {
            return;
        }
        // Dialogue runs ahead of the freeze check, so it keeps going while the actor is frozen.
        // The reference is dropped once it closes.
        if (this.motion != null) {
            this.motion.update();
            if (!this.motion.isStarted()) {
                this.motion = null;
            }
        }
        // Kind 27 syncs its highlight with isInert, but only while the player is selecting. This
        // also runs ahead of the freeze check.
        if (kind == 27) {
            Actor self = this;
            if (Game.player.isSelecting()) {
                if (isInert(self)) {
                    self.setHighlighted(false);
                } else if (!self.isHighlighted()) {
                    self.setHighlighted(true);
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
                    Actor self = this;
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
                                Actor current = self;
                                switch (self.state) {
                                    // On the first frame the start point becomes the trailing
                                    // point in params[5] and params[6]. Only the params[10] and
                                    // params[11] totals move, not posX or posY.
                                    case 0:
                                        {
                                            current.params[5] = current.posX;
                                            current.params[6] = current.posY;
                                            current.state = 1;
                                            // Positions carry 8 fractional bits, so driftSpeed is
                                            // shifted to match; a drift of 2 adds 512 to the step.
                                            // The step is divided by timeScale whether or not slow
                                            // motion is on.
                                            int stepX = current.params[3];
                                            if (Game.activeScript != null && Game.activeScript.drifting) {
                                                stepX = current.params[3] + (Game.activeScript.driftSpeed << 8);
                                            }
                                            current.params[10] += stepX / Game.timeScale;
                                            current.params[11] += current.params[4] / Game.timeScale;
                                            break dispatch;
                                        }
                                    case 1:
                                        {
                                            Actor moving = current;
                                            // Flag 1024 ties a shot to the alternate world.
                                            // markRemoved() does not end this update, so a shot in the
                                            // wrong world still moves this frame.
                                            if (Game.isAlternateWorld() && !moving.hasFlag(1024) || !Game.isAlternateWorld() && moving.hasFlag(1024)) {
                                                moving.markRemoved();
                                            }
                                            // Type 21 has its speed reset to 1280 every frame.
                                            if (moving.params[0] == 21) {
                                                moving.speed = 1280;
                                                moving.applySpeed();
                                            }
                                            // Types 8, 14, 15 and 18 never end by leaving the
                                            // screen. 5120 is 20 whole units of margin. The check
                                            // applies only while the player is not active.
                                            if (moving.params[0] != 14 && moving.params[0] != 15 && moving.params[0] != 18
                                                    && moving.params[0] != 8 && !Game.isInRect(moving.posX, moving.posY, Game.viewRect[0] - 5120,
                                                    Game.viewRect[1] - 5120, Game.viewRect[2] + 5120, Game.viewRect[3] - 5120)
                                                    && !Game.player.isActive()) {
                                                // Leaving the screen clears params[17], the impact
                                                // variant, so state 2 uses variant 0.
                                                moving.params[17] = 0;
                                                // Type 20 snaps to the right edge if it is right of
                                                // its origin x in params[1], otherwise to the left
                                                // edge, and records variant 1.
                                                if (moving.params[0] == 20) {
                                                    if (moving.params[1] < moving.posX >> 8) {
                                                        moving.posX = Game.viewRect[2];
                                                    } else {
                                                        moving.posX = Game.viewRect[0];
                                                    }
                                                    moving.params[17] = 1;
                                                }
                                                moving.state = 2;
                                                break;
                                            }
                                            int stepX = moving.params[3];
                                            if (Game.activeScript != null && Game.activeScript.drifting) {
                                                stepX = moving.params[3] + (Game.activeScript.driftSpeed << 8);
                                            }
                                            // params[8], params[9], params[10] and params[11] are
                                            // running offsets that grow by the same step as the
                                            // position.
                                            moving.posX += stepX / Game.timeScale;
                                            moving.posY += moving.params[4] / Game.timeScale;
                                            if (moving.params[0] == 8) {
                                                Game.spawnEffect(moving.posX, moving.posY, 2, 79);
                                            }
                                            moving.params[10] += stepX / Game.timeScale;
                                            moving.params[11] += moving.params[4] / Game.timeScale;
                                            moving.params[8] += stepX / Game.timeScale;
                                            moving.params[9] += moving.params[4] / Game.timeScale;
                                            // Height drops one whole unit (256) per frame, divided
                                            // by timeScale.
                                            moving.timer -= 256 / Game.timeScale;
                                            int trailDistance;
                                            // The trailing point stays put until the shot is more
                                            // than 70 away. From then on it moves by the same
                                            // step, so the gap holds near 70.
                                            if ((trailDistance = Game.distance(moving.posX, moving.posY, moving.params[5], moving.params[6])) > 70) {
                                                moving.params[5] += stepX / Game.timeScale;
                                                moving.params[6] += moving.params[4] / Game.timeScale;
                                            }
                                            // Types 9 and 10 end by reach and types 12, 14 and 15
                                            // by landing at params[16]. Type 19 ends by range and
                                            // 21 by rising to params[16]. All others end only by
                                            // leaving the screen.
                                            if (moving.params[0] != 10 && moving.params[0] != 9) {
                                                if (moving.params[0] != 12 && moving.params[0] != 14 && moving.params[0] != 15) {
                                                    if (moving.params[0] == 19) {
                                                        int travelled;
                                                        // Type 19 ends once it is more than 106 from its
                                                        // origin, which params[1] and params[2] hold in
                                                        // whole units.
                                                        if ((travelled = Game.distance(moving.params[1] << 8, moving.params[2] << 8, moving.posX,
                                                                moving.posY)) > 106) {
                                                            moving.params[17] = 0;
                                                            moving.state = 2;
                                                            break;
                                                        }
                                                        break dispatch;
                                                    }
                                                    // Type 21 moves until posY is at or above
                                                    // params[16], then is pinned there.
                                                    if (moving.params[0] == 21 && moving.posY <= moving.params[16]) {
                                                        moving.state = 2;
                                                        moving.posY = moving.params[16];
                                                    }
                                                    break dispatch;
                                                }
                                                // Types 12, 14 and 15 end at or past params[16] and
                                                // snap to params[15], params[16].
                                                if (moving.posY >= moving.params[16]) {
                                                    moving.state = 2;
                                                    moving.posX = moving.params[15];
                                                    moving.posY = moving.params[16];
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
                                            int travelled = Game.distance(moving.params[1] << 8, moving.params[2] << 8, moving.posX, moving.posY);
                                            if (Game.player.carried != null && Game.player.carried.kind == 6) {
                                                reach = Game.player.carried.params[7];
                                                destX = Game.player.carried.params[5];
                                                destY = Game.player.carried.params[6];
                                            } else if (Game.player.isRiding()) {
                                                reach = Game.player.target2.params[4];
                                                destX = Game.player.target2.posX;
                                                destY = Game.player.target2.posY;
                                            }
                                            if (travelled >= reach) {
                                                moving.posX = destX;
                                                moving.posY = destY;
                                                moving.params[17] = 0;
                                                moving.state = 2;
                                            }
                                            break;
                                        }
                                    case 2:
                                        // With flag 0x8000 set, the shot waits in state 2 every
                                        // frame and is not removed.
                                        if ((current.flags & 0x8000) == 0) {
                                            // markRemoved() comes first, and the impact is then spawned
                                            // at the shot's final position.
                                            current.markRemoved();
                                            switch (current.params[0]) {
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
                                                    if (current.params[17] == 0) {
                                                        if (current.params[13] != 2 && !isWaterTile(current.params[13])) {
                                                            break;
                                                        }
                                                        Actor spawned;
                                                        Actor effect = spawned = Game.spawnEffect(current.posX, current.posY, 7, 0);
                                                        Actor source = current;
                                                        Actor result = effect;
                                                        if (source.hasFlag(1024)) {
                                                            result.setFlags(1024);
                                                        }
                                                        break dispatch;
                                                    }
                                                    if (current.params[17] == 2) {
                                                        Game.spawnEffect(current.posX, current.posY, 7, 17);
                                                        break dispatch;
                                                    }
                                                    if (current.params[17] == 3) {
                                                        Game.spawnEffect(current.posX, current.posY, 7, 24);
                                                    }
                                                    break;
                                                // Types 8 and 20 always explode on ending, whatever
                                                // the variant.
                                                case 8:
                                                case 20:
                                                    current.issueOrder(current.posX, current.posY, -1, false, true, false, 18);
                                                    break;
                                                case 18:
                                                    current.issueOrder(current.posX, current.posY, -1, false, false, false, 23);
                                                    break dispatch;
                                                case 19:
                                                    {
                                                        Game.spawnEffect(current.posX, current.posY, 7, 0);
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
                                        current.sprite.getLayer().setBlend(0, 1);
                                        // params[7] drops by 20 a frame. From 100 the fade is
                                        // drawn at 100, 80, 60, 40 and 20, and the sixth frame
                                        // moves to state 2.
                                        if (current.params[7] <= 0) {
                                            current.state = 2;
                                            break dispatch;
                                        }
                                        Game.setFade(current.sprite.getLayer(), 0, current.params[7]);
                                        current.params[7] -= 20;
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
                updateAI();
                return;
            case 4:
                {
                    Actor self = this;
                    // The subtype is read from Game.typeTable at params[0].
                    switch (Game.typeTable[self.params[0]]) {
                        case 2:
                            self.updateByType();
                            break dispatch;
                        case 16:
                            self.updateAttackNear();
                            break dispatch;
                        case 30:
                            {
                                Actor current = self;
                                switch (self.getFrameIndex()) {
                                    case 55:
                                    case 56:
                                    case 57:
                                    case 58:
                                        {
                                            int playerDistance;
                                            // Type 30 waits in animations 55 to 58 until the
                                            // player comes within 80. It then plays one of 59 to
                                            // 62 at random and is removed when that finishes.
                                            if ((playerDistance = Game.distanceBetween(current, Game.player)) <= 80) {
                                                current.setLinkIndex(Game.randomRange(59, 62), 1);
                                                return;
                                            }
                                            break;
                                        }
                                    case 59:
                                    case 60:
                                    case 61:
                                    case 62:
                                        if (current.sprite.isFinished()) {
                                            current.markRemoved();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break dispatch;
                            }
                        case 31:
                            {
                                Actor current = self;
                                switch (self.getFrameIndex()) {
                                    case 0:
                                    case 3:
                                    case 6:
                                        // Animations 0, 3 and 6 step to the next one, with sound
                                        // 10, once frame 3 is reached and the animation is done.
                                        if (current.isFrameReached(3) && current.isAnimationDone()) {
                                            current.setLinkIndex(current.getFrameIndex() + 1, 1);
                                            Game.playSound(10);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break dispatch;
                            }
                        case 38:
                            self.updateAttackAlt();
                            break dispatch;
                        case 47:
                            self.updateRetreat();
                            break dispatch;
                        case 49:
                            // Standing in these bounds links this actor to the player's attached
                            // actor, which must be non-null here.
                            if (Game.isPlaying() && Game.contains(Game.player.posX, Game.player.posY, self.bounds) && !Game.player.isHidden()) {
                                Game.player.target2.target2 = self;
                            }
                            break;
                        case 51:
                            self.updateEnemyMove();
                            break dispatch;
                        case 55:
                            {
                                Actor current = self;
                                switch (self.getFrameIndex()) {
                                    case 51:
                                    case 53:
                                        if (current.isFrameReached(3) && current.isAnimationDone()) {
                                            current.spawnProjectile();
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
                updateAi3();
                return;
            case 6:
                {
                    Actor self = this;
                    // States 0, 8, 9 and 10 do nothing.
                    switch (state) {
                        case 0:
                        case 8:
                        case 9:
                        case 10:
                            break dispatch;
                        case 1:
                            // The actor waits while its chase target is linked to it, and until
                            // frame 3 is reached.
                            if (self.parent != null && isLinked(self.parent, self) || !self.isFrameReached(3)) {
                                break dispatch;
                            }
                            self.setState2(2);
                            if (!Game.isEmpty(self.boundsC) && self.partner != null) {
                                // A projectile fires only with a non-empty boundsC and an owner.
                                Game.triggerEvent(1);
                                int slot;
                                int angle;
                                // The owner's setting picks one of twelve directions.
                                switch (slot = self.partner.params[18] % 12) {
                                    case 0:
                                        angle = Direction.CLOCK_0;
                                        break;
                                    case 1:
                                        angle = Direction.CLOCK_1;
                                        break;
                                    case 2:
                                        angle = Direction.CLOCK_2;
                                        break;
                                    case 3:
                                        angle = Direction.CLOCK_3;
                                        break;
                                    case 4:
                                        angle = Direction.CLOCK_4;
                                        break;
                                    case 5:
                                        angle = Direction.CLOCK_5;
                                        break;
                                    case 6:
                                        angle = Direction.CLOCK_6;
                                        break;
                                    case 7:
                                        angle = Direction.CLOCK_7;
                                        break;
                                    case 8:
                                        angle = Direction.CLOCK_8;
                                        break;
                                    case 9:
                                        angle = Direction.CLOCK_9;
                                        break;
                                    case 10:
                                        angle = Direction.CLOCK_10;
                                        break;
                                    case 11:
                                        angle = Direction.CLOCK_11;
                                        break;
                                    default:
                                        angle = Direction.CLOCK_0;
                                        break;
                                }
                                // Java's % keeps the sign, so a negative params[18] falls to the
                                // default and fires at CLOCK_0. With params[2] equal to 5 the shot
                                // aims at parent instead, which must then be non-null.
                                int direction = angle;
                                if (self.params[2] == 5) {
                                    direction = Game.angleOf(self.parent.posX - self.posX, self.parent.posY - self.posY);
                                }
                                Game.spawnProjectile(13, direction, self.boundsC[0], self.boundsC[1], self.getKindAttr(), self.posX, self.posY, false, 0, self.flags);
                                break dispatch;
                            }
                            break;
                        case 2:
                            self.moveWithCollision();
                            if (self.params[3] == 1) {
                                self.setState2(2);
                                // Projectile 10 fires, toward params[4], only when boundsC is
                                // exactly one whole unit (256) wide.
                                if (self.boundsC[2] - self.boundsC[0] == 256) {
                                    Game.spawnProjectile(10, self.params[4], self.boundsC[0], self.boundsC[1], 20, self.posX, self.posY, true, 0, self.flags);
                                    break dispatch;
                                }
                            }
                            break;
                        case 3:
                            if (self.lastIndex < 0) {
                                int animation = self.getFrameIndex();
                                self.setLinkIndex(-1, -1);
                                self.setLinkIndex(animation, 1);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 7:
                {
                    Actor self = this;
                    switch (params[0]) {
                        case 0:
                            switch (self.params[1]) {
                                case 0:
                                    // Type 0 variant 0 lives only while its owner is undefeated,
                                    // in state 17 or 23, and its link can still be found.
                                    if (self.partner != null && !isDefeated(self.partner) && (self.partner.state == 17 || self.partner.state == 23)
                                            && Game.findLink(self.partner.ownerId) != null) {
                                        break;
                                    }
                                    self.markRemoved();
                                    break;
                                case 4:
                                    break dispatch;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (!self.updateState()) {
                                break dispatch;
                            }
                            break;
                        case 6:
                            // Type 6 is removed once its animation ends or it leaves the view.
                            if (!self.sprite.isFinished() && Game.intersects(self.bounds, Game.viewRect)) {
                                break dispatch;
                            }
                            self.markRemoved();
                            break dispatch;
                        case 7:
                            switch (self.getFrameIndex()) {
                                case 1:
                                    // Animation 1 releases the player to state 1, and makes it
                                    // interact if it stands in bounds2.
                                    self.setState2(0);
                                    Game.player.setState(1);
                                    if (!Game.isEmpty(self.bounds2) && Game.intersects(self.bounds2, Game.player.area)) {
                                        Game.player.interact(null, 2, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (!Game.intersects(self.bounds, Game.viewRect)) {
                                self.markRemoved();
                            }
                            break;
                        case 9:
                        case 29:
                        case 32:
                            break dispatch;
                        case 37:
                            if (self.getFrameIndex() == 0) {
                                self.playAnimation(0, 11, false);
                            }
                            break;
                        case 46:
                            switch (self.params[1]) {
                                case 0:
                                    self.playAnimation(0, 10, false);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Cases that break out of dispatch skip this removal: type 0 variant 4, type 2
                    // while inactive, and types 6, 9, 29 and 32.
                    if (self.sprite == null || self.sprite.isFinished()) {
                        self.markRemoved();
                    }
                    return;
                }
            case 8:
                ((Enemy) this).update();
                return;
            case 9:
                {
                    Actor self = this;
                    // params[3] records that the player has been inside. params[4] equal to 1
                    // makes the zone one-shot, removed once the player leaves.
                    switch (params[7]) {
                        case 0:
                        case 2:
                            // Inside, flag 0x10 is cleared. On leaving, it is set again unless the
                            // zone is one-shot, and the overlay is dropped either way.
                            if (compareDominance(self, Game.player) && Game.intersects(Game.player.area, self.bounds)) {
                                self.flags &= ~0x10;
                                self.params[3] = 1;
                                break dispatch;
                            }
                            if (self.params[3] == 1) {
                                if (self.params[4] == 1) {
                                    self.markRemoved();
                                    self.overlay = null;
                                    break dispatch;
                                }
                                self.flags |= 0x10;
                                self.overlay = null;
                                break dispatch;
                            }
                            break;
                        case 1:
                            if (compareDominance(self, Game.player) && Game.intersects(Game.player.area, self.bounds)) {
                                // Unless flag 0x20 is set, flag 0x10 is set when the player's
                                // target exists without its own 0x10, and cleared otherwise.
                                if ((self.flags & 0x20) == 0) {
                                    if (Game.player.target != null && (Game.player.target.flags & 0x10) == 0) {
                                        self.flags |= 0x10;
                                    } else {
                                        self.flags &= ~0x10;
                                    }
                                }
                                self.params[3] = 1;
                                break dispatch;
                            }
                            if (self.params[3] == 1 && self.params[4] == 1) {
                                self.markRemoved();
                                self.overlay = null;
                                break dispatch;
                            }
                            break;
                        case 3:
                            break dispatch;
                        case 4:
                            if (compareDominance(self, Game.player) && Game.encloses(self.bounds, Game.viewRect)) {
                                self.markRemoved();
                                break dispatch;
                            }
                            break;
                        case 5:
                            if (compareDominance(self, Game.player) && Game.intersects(Game.player.area, self.bounds)) {
                                self.setFlags(16);
                                self.params[3] = 1;
                                break dispatch;
                            }
                            if (self.params[3] == 1) {
                                if (self.params[4] == 1) {
                                    self.markRemoved();
                                    break dispatch;
                                }
                                self.clearFlags(16);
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
                    Actor self = this;
                    // Nothing runs while the actor is waiting or busy.
                    if (!isHighlighted() && !self.updatePendingJob()) {
                        // The player's kind 22 vehicle is chased in place of the player.
                        if (Game.player.carried != null && Game.player.carried.kind == 22) {
                            self.parent = Game.player.carried;
                        } else {
                            self.parent = Game.player;
                        }
                        // Running out of health with a visible target jumps to state 6 before the
                        // switch.
                        if (self.hasTarget() && self.isTargetVisible() && self.getHealth() <= 0) {
                            self.setAnimMode(6);
                        }
                        switch (self.state) {
                            case 0:
                                // The behaviour script loads once; setting params[1] to -1 stops a
                                // reload.
                                if (self.params[1] > 0) {
                                    self.behavior = new ScriptRunner();
                                    self.behavior.startScript(ScriptRunner.indexOfId(self.params[1]));
                                    self.behavior.restart();
                                    self.params[1] = -1;
                                }
                                self.setAnimMode(1);
                                break dispatch;
                            case 1:
                                // The actor engages within 60 in the same room.
                                if (compareDominance(self.parent, self) && Game.distanceBetween(self.parent, self) <= 60) {
                                    self.setAnimMode(2);
                                    break dispatch;
                                }
                                break;
                            case 2:
                                // While engaged, the player's charge is cancelled every frame.
                                if (Game.player.charging) {
                                    Game.player.clearStatus(16);
                                    Game.player.charging = false;
                                    Game.player.chargeTime = 0;
                                }
                                if (self.isReady()) {
                                    self.setAnimMode(3);
                                    advanceScript();
                                    break dispatch;
                                }
                                break;
                            case 3:
                                {
                                    if (Game.player.charging) {
                                        Game.player.clearStatus(16);
                                        Game.player.charging = false;
                                        Game.player.chargeTime = 0;
                                    }
                                    // 2048 is 8 whole units per frame.
                                    self.stepToward(self.parent.posX, self.parent.posY, 2048);
                                    if (self.overlapsWith(self.parent, 1)) {
                                        self.setAnimMode(4);
                                        advanceScript();
                                        break dispatch;
                                    }
                                    break;
                                }
                            case 4:
                                if (self.isReady()) {
                                    self.setAnimMode(6);
                                    advanceScript();
                                    break dispatch;
                                }
                                break;
                            case 5:
                                break dispatch;
                            case 6:
                                // params[3] is cleared once its script starts, so it never starts
                                // twice.
                                if (self.transferTo(self.params[3], false)) {
                                    self.params[3] = -1;
                                }
                                self.issueOrder(self.posX, self.posY, -1, false, true, false, 18);
                                self.markRemoved();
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
                updateAi2();
                break;
            case 13:
                updateSpawner();
                return;
            case 14:
                updateState4();
                return;
            case 15:
                runBehavior();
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
                updateAI2();
                return;
            case 23:
                return;
            case 24:
                updateBehavior();
                return;
            case 25:
                return;
            case 26:
                updateMovement2();
                return;
            case 27:
                updateAi();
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
                    Actor self = this;
                    // The destination is stored in whole units, and 3840 is 15 units per frame.
                    // The effect spawns every frame until arrival.
                    int destX = params[1] << 8;
                    int destY = self.params[2] << 8;
                    self.params[3]++;
                    if (self.stepToward(destX, destY, 3840)) {
                        self.issueOrder(self.posX, self.posY, -1, false, true, false, 62);
                        self.markRemoved();
                        break;
                    }
                    int ticks = self.params[3];
                    if (0 == 0) {
                        Game.spawnEffect(self.posX, self.posY, 6, 4);
                    }
                    return;
                }
            case 33:
                {
                    Actor self = this;
                    // Mode 1 zeroes velocity every frame.
                    if (params[1] == 1) {
                        self.velX = 0;
                        self.velY = 0;
                        self.integrate();
                    }
                    return;
                }
            case 34:
                runSecondaryAction();
                return;
            case 35:
                updateTimers();
                return;
            case 36:
                updateGathering();
                return;
            case 37:
                think();
                return;
            case 38:
                updateMode();
                return;
            case 39:
                updateState3();
                return;
            case 100:
                {
                    // Trigger: watches up to three actors and acts on up to three targets.
                    Actor self = this;
                    Actor[] watched = new Actor[3];
                    Actor[] targets = new Actor[3];
                    int anyFound = 0;
                    // params[3..5] name the watched actors and params[6..8] the targets, with slot
                    // i paired with slot i. A negative id leaves a slot empty.
                    for (int i = 0; i < 3; i++) {
                        if (self.params[i + 3] >= 0) {
                            watched[i] = Game.findActor(self.params[i + 3]);
                        }
                        if (self.params[i + 6] >= 0) {
                            targets[i] = Game.findActor(self.params[i + 6]);
                        }
                        if (watched[i] != null || targets[i] != null) {
                            anyFound = 1;
                        }
                    }
                    // Modes 6 and 22 need no actors and run even with every slot empty. Other
                    // modes do nothing then.
                    if (anyFound != 0 || self.params[0] == 6 || self.params[0] == 22) {
                        actions: switch (self.params[0]) {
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
                                if (compareDominance(self, Game.player) && Game.contains(Game.player.posX, Game.player.posY, self.bounds) && Game.player.state != 46) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    self.markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 5:
                                if (compareDominance(self, Game.player) && Game.intersects(self.bounds, Game.player.area)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].deactivate();
                                        }
                                    }
                                    self.markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 6:
                                // countdown is recounted first, and the targets activate when it
                                // reaches zero.
                                tickCountdown();
                                if (countdown <= 0) {
                                    self.markRemoved();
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
                                self.markRemoved();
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
                                self.markRemoved();
                                break dispatch;
                            case 11:
                            case 13:
                            case 14:
                                // Only the first non-null target is triggered. The plain break
                                // leaves the loop and the next one leaves the mode switch, so the
                                // trigger is removed after it. With no target it is kept.
                                if (Game.intersects(self.bounds, ((Actor) Game.player).bounds)) {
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
                                if (globalCounter != 0) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    self.markRemoved();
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
                                        self.markRemoved();
                                    }
                                    break dispatch;
                                }
                            case 21:
                                if (compareDominance(self, Game.player) && Game.intersects(self.bounds, ((Actor) Game.player).bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            Actor receiver;
                                            (receiver = targets[i]).frame = 1;
                                            receiver.setTimer(70);
                                        }
                                    }
                                    self.markRemoved();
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
                                    int choice;
                                    switch (choice = Game.getChoice()) {
                                        case 0:
                                            if (targets[2] != null) {
                                                targets[2].refresh();
                                            }
                                            self.markRemoved();
                                            break;
                                        case 1:
                                            if (targets[0] != null) {
                                                targets[0].refresh();
                                            }
                                            self.markRemoved();
                                            return;
                                        case 2:
                                            if (targets[1] != null) {
                                                targets[1].refresh();
                                            }
                                            self.markRemoved();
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
                                        // nextId is static, so every trigger in this mode
                                        // shares one countdown, and nothing here refills it. Once
                                        // all watched actors are in state 4 it falls by frameTime
                                        // each frame. targets[0] must be set for this mode.
                                        if ((nextId -= Game.frameTime) > 0) {
                                            return;
                                        }
                                        for (int i = 0; i < 3; i++) {
                                            if (watched[i] != null) {
                                                watched[i].markRemoved();
                                            }
                                        }
                                        self.markRemoved();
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
                                if (compareDominance(self, Game.player) && Game.contains(Game.player.posX, Game.player.posY, self.bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].markRemoved();
                                        }
                                    }
                                    self.markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 26:
                                if (compareDominance(self, Game.player) && Game.contains(Game.player.posX, Game.player.posY, self.bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].flags |= 0x10;
                                        }
                                    }
                                    self.markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 27:
                                {
                                    // An empty watched slot counts as inside.
                                    int allInside = 1;
                                    for (int i = 0; i < 3; i++) {
                                        if (watched[i] != null && (!compareDominance(self, watched[i]) || !Game.contains(watched[i].posX, watched[i].posY, self.bounds))) {
                                            allInside = 0;
                                        }
                                    }
                                    if (allInside != 0) {
                                        for (int i = 0; i < 3; i++) {
                                            if (targets[i] != null) {
                                                targets[i].refresh();
                                            }
                                        }
                                        self.markRemoved();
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
                                        self.markRemoved();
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
                                        self.markRemoved();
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
                                    self.markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 31:
                                // Modes 31 and 32 wait while the player is charging.
                                if (!Game.player.charging && compareDominance(self, Game.player) && Game.contains(Game.player.posX, Game.player.posY, self.bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].refresh();
                                        }
                                    }
                                    self.markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 32:
                                if (!Game.player.charging && compareDominance(self, Game.player) && Game.contains(Game.player.posX, Game.player.posY, self.bounds)) {
                                    for (int i = 0; i < 3; i++) {
                                        if (targets[i] != null) {
                                            targets[i].deactivate();
                                        }
                                    }
                                    self.markRemoved();
                                    break dispatch;
                                }
                                return;
                            case 33:
                                // Once the companion is inside, mode 33 falls through to the
                                // removal after the switch.
                                if (Game.companion != null && Game.contains(Game.companion.posX, Game.companion.posY, self.bounds)) {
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
                        self.markRemoved();
                    }
                    return;
                }
            case 101:
                {
                    Actor self = this;
                    switch (params[0]) {
                        case 0:
                            // activeScript is cleared first, so the null check below always
                            // creates a fresh runner when params[1] is positive. With params[1] at
                            // 0 or less, no script runs and the actor stays.
                            Game.activeScript = null;
                            if (self.params[1] > 0) {
                                if (Game.activeScript == null) {
                                    Game.activeScript = new ScriptRunner();
                                }
                                if (!Game.activeScript.isActive()) {
                                    int scriptId;
                                    if ((scriptId = ScriptRunner.indexOfId(self.params[1])) >= 0) {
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
                                        Game.activeScript.startScript(scriptId);
                                        Game.activeScript.restart();
                                        if (Game.firstVisit && Game.introPending) {
                                            Game.introPending = false;
                                            Game.introPlayed = true;
                                            Game.firstVisit = false;
                                            Game.activeScript.skippable = true;
                                        }
                                    }
                                    // These run, and the actor is removed, even when lookup found
                                    // no script.
                                    Game.player.setMode(0);
                                    markDirty();
                                    self.markRemoved();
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
                    Actor self = this;
                    // In state 20 the vehicle's position is used instead of the player's.
                    boolean inside = Game.contains(Game.player.posX, Game.player.posY, self.bounds);
                    if (Game.player.state == 20) {
                        inside = Game.contains(Game.player.carried.posX, Game.player.carried.posY, self.bounds);
                    }
                    // In mode 6 the player's tile must be inside, and then the camera centre
                    // decides. Since + binds tighter than <<, a camera x of 100 gives (100 + 120)
                    // << 8 = 56320. The 120 and 160 are half of the 240 and 320 subtracted from
                    // the right and bottom bounds below.
                    if (Game.gameMode == 6) {
                        if (Game.contains(Game.player.tileX << 8, Game.player.tileY << 8, self.bounds)) {
                            inside = Game.contains(Game.cameraX + 120 << 8, Game.cameraY + 160 << 8, self.bounds);
                        } else {
                            inside = false;
                        }
                    }
                    // Only one region owns scrolling at a time, and others are ignored until the
                    // owner is left.
                    if (inside && (Game.scrollRegion == null || Game.scrollRegion == self)) {
                        Game.scrollRegion = self;
                        // Bits 1, 2, 4 and 8 of params[1] set limits 0 to 3, and a clear bit sets
                        // 0. Limits 2 and 3 subtract 240 and 320, so a bounds[2] of 1000 units
                        // gives 760.
                        if ((self.params[1] & 1) != 0) {
                            Game.scrollLimits[0] = self.bounds[0] >> 8;
                        } else {
                            Game.scrollLimits[0] = 0;
                        }
                        if ((self.params[1] & 2) != 0) {
                            Game.scrollLimits[1] = self.bounds[1] >> 8;
                        } else {
                            Game.scrollLimits[1] = 0;
                        }
                        if ((self.params[1] & 4) != 0) {
                            Game.scrollLimits[2] = (self.bounds[2] >> 8) - 240;
                        } else {
                            Game.scrollLimits[2] = 0;
                        }
                        if ((self.params[1] & 8) != 0) {
                            Game.scrollLimits[3] = (self.bounds[3] >> 8) - 320;
                            break;
                        }
                        Game.scrollLimits[3] = 0;
                        break;
                    }
                    // Leaving releases ownership and restores the limits.
                    if (Game.scrollRegion == self) {
                        Game.scrollRegion = null;
                        Game.restoreScrollLimits(Game.scrollLimits);
                    }
                    return;
                }
            case 104:
                executeAction();
                return;
            case 106:
                {
                    // Camera region: clamps one camera edge while it is on screen.
                    Actor self = this;
                    // Only an activated region acts, so a region deactivated while it owns the
                    // camera is not released here.
                    if (isVisible()) {
                        if (Game.intersects(self.bounds, Game.viewRect) && (Game.cameraRegion == null || Game.cameraRegion == self)) {
                            Game.cameraRegion = self;
                            Camera.beginRegion();
                            // params[0] 0 to 3 picks Camera.limits 0, 2, 1 or 3. Each applies only
                            // once the player is at or past posX or posY on the matching side. X
                            // limits clamp to levelBounds[7]..[2] and y limits to [9]..[3].
                            if (self.params[0] == 0 && Game.player.posX >= self.posX) {
                                Camera.limits[0] = self.posX >> 8;
                                Camera.limits[0] = Game.clamp(Camera.limits[0], Game.levelBounds[7], Game.levelBounds[2]);
                                break;
                            }
                            if (self.params[0] == 1 && Game.player.posX <= self.posX) {
                                Camera.limits[2] = self.posX >> 8;
                                Camera.limits[2] = Game.clamp(Camera.limits[2], Game.levelBounds[7], Game.levelBounds[2]);
                                break;
                            }
                            if (self.params[0] == 2 && Game.player.posY >= self.posY) {
                                Camera.limits[1] = self.posY >> 8;
                                Camera.limits[1] = Game.clamp(Camera.limits[1], Game.levelBounds[9], Game.levelBounds[3]);
                                break;
                            }
                            if (self.params[0] == 3 && Game.player.posY <= self.posY) {
                                Camera.limits[3] = self.posY >> 8;
                                Camera.limits[3] = Game.clamp(Camera.limits[3], Game.levelBounds[9], Game.levelBounds[3]);
                                break;
                            }
                        } else if (Game.cameraRegion == self) {
                            Camera.endRegion();
                        }
                    }
                    return;
                }
            case 107:
                updateCombat();
                return;
            case 108:
                {
                    Actor self = this;
                    boolean overlapping;
                    int reached;
                    // A checkpoint is reached when the hitboxes overlap or, in mode 6, the
                    // player's tile lies in the hitbox. It is reassigned every frame while that
                    // holds.
                    if (Game.checkpointsEnabled && (reached = !(overlapping = Game.intersects(Game.player.area, self.area))
                            && (Game.gameMode != 6 || !Game.contains(Game.player.tileX << 8, Game.player.tileY << 8, self.area)) ? 0 : 1) != 0) {
                        Game.checkpoint = self;
                    }
                    return;
                }
            case 109:
                {
                    Actor self = this;
                    int unlocked = 0;
                    // Flag 16 is cleared each frame and set again whenever the player is not
                    // waiting at the lock.
                    self.clearFlags(16);
                    if (Game.intersects(self.area, Game.player.area) && Game.player.isWaiting()) {
                        switch (self.params[6]) {
                            case 0:
                                // params[5] picks one item bit; 3 gives 1 << 3 = 8.
                                if (Game.tryUnlock(Game.toItemMask(1 << self.params[5]))) {
                                    unlocked = 1;
                                }
                                break;
                            case 1:
                                if (Game.tryCollect(Game.toItemMask(1 << self.params[5]))) {
                                    unlocked = 1;
                                }
                                break;
                            case 2:
                                if (Game.tryUse(Game.toItemMask(1 << self.params[5]))) {
                                    unlocked = 1;
                                }
                                break;
                            case 3:
                                // Mode 3 locks input and poses the player before trying. Input
                                // stays locked if the attempt fails.
                                Game.inputLocked = true;
                                Game.player.stop();
                                Game.player.state = 2;
                                Game.player.setDirection(self.params[8], -1);
                                if (Game.tryUnlock(Game.toItemMask(1 << self.params[5]))) {
                                    Game.inputLocked = false;
                                    unlocked = 1;
                                    if (self.params[5] == 0) {
                                        Game.player.resetPose();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        self.setFlags(16);
                    }
                    // On success, the optional script in params[7] starts, then the lock is
                    // removed and progress saved.
                    if (unlocked != 0) {
                        Game.playSound(-1);
                        if (self.params[7] > 0) {
                            self.transferTo(self.params[7], false);
                        }
                        self.markRemoved();
                        Game.saveProgress();
                    }
                    return;
                }
            case 110:
                // Kind 110 updates only when params[6] is 1.
                if (params[6] == 1) {
                    updateSwitch();
                    return;
                }
                break;
            case 111:
                syncSprites();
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

    // Written for the merge: Actor.6 kind 27 calls it; the counterpart of isHighlighted (flag 0x10).
    void setHighlighted(boolean highlighted) {
        if (highlighted) {
            flags |= 0x10;
        } else {
            flags &= ~0x10;
        }
    }

    // Written for the merge: Actor.6 kinds 4 and 6 call it; the sprite has reached frame slot n.
    boolean isFrameReached(int n) {
        return getFrameSlot() >= n;
    }

    // Written for the merge: Actor.6 kind 4 calls it; the sprite's animation has finished.
    boolean isAnimationDone() {
        return sprite != null && sprite.isFinished();
    }

    // Written for the merge: Actor.6 kind 11 calls it after a one-shot animation (setAnimMode 2 and 4).
    boolean isReady() {
        return sprite != null && sprite.isFinished();
    }

    // Written for the merge: Actor.6 kind 11 calls it after each phase change; lets its paused behaviour script go on.
    void advanceScript() {
        if (behavior != null) {
            behavior.resume();
        }
    }

    // Written for the merge: Actor.6 kind 11 calls it; the chased actor (parent) exists and is not hidden (flag 0x20).
    boolean isTargetVisible() {
        return parent != null && parent.isVisible();
    }

    // Written for the merge: Actor.6 kind 6 calls it; true while holder carries held.
    static boolean isLinked(Actor holder, Actor held) {
        return holder != null && holder.carried == held;
    }

    // Written for the merge: Actor.6 kind 7 calls it with slot 0 (the sprite); plays anim once unless loop.
    void playAnimation(int slot, int anim, boolean loop) {
        setLinkIndex(anim, loop ? -1 : 1);
    }

    // Written for the merge: Actor.6 kind 2 (type 21) calls it after setting speed; no body could be inferred.
    void applySpeed() {
    }

    // Written for the merge: Actor.6 update calls it first; no body could be inferred.
    void preUpdate() {
    }

    // Written for the merge: Actor.6 kind 100 modes 28/29 call it; removed by markRemoved (flag 0x8000).
    boolean isDestroyed() {
        return (flags & 0x8000) != 0;
    }

    // Written for the merge: Actor.6 kind 100 mode 21 and ScriptRunner call it; no timer field could be inferred.
    void setTimer(int ticks) {
    }
}
