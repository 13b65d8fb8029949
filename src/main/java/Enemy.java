import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Enemy extends Actor implements Clock, AngleConstants {

    private Location nearestItem = null;
    private int distance = -1;
    private boolean canSee = false;
    Actor chaseTarget;
    private boolean idle = false;
    private boolean wandering = false;
    private boolean paused = false;
    private boolean fleeing = false;
    public static boolean shouldRefresh = false;
    private int cooldown = 0;
    private int moveTimer = 0;
    boolean invulnerable = false;

    // State variables
    public Image frameImage;
    public int mapX;
    public int mapY;
    public int viewWidth;
    public int viewHeight;
    public int screenX;
    public int screenY;
    public static Animator effectSprite;
    public int fadeFrames;
    public int phase;
    public int pauseTicks;
    public Animator sprite;
    public int animFrame = 0;
    // Shot angle for each frame of animation 3: {facing direction 0, other direction}
    private static int[][] directionTable = {
            {AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle180, AngleConstants.angle0},
            {AngleConstants.angle240, AngleConstants.angle300}, {AngleConstants.angle240, AngleConstants.angle300},
            {AngleConstants.angle210, AngleConstants.angle330}, {AngleConstants.angle210, AngleConstants.angle330},
            {AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle180, AngleConstants.angle0},
            {AngleConstants.angle150, AngleConstants.angle30}, {AngleConstants.angle150, AngleConstants.angle30}};


    final void update() {
        // stats[17] acts as maximum health and is filled from the level table the first time it is
        // found to be zero or negative.
        if (stats[17] <= 0) stats[17] = Tables.levels[stats[2]][0];
        if (moveTimer > 0) moveTimer--;

        // Health in stats[8] regains 1 point every 10 ticks while it is above zero and below
        // stats[17]. A dead enemy (stats[8] at or below 0) never regains health.
        if (moveTimer <= 0 && stats[8] > 0) {
            if (stats[8] < stats[17]) {
                moveTimer = 10;
                stats[8]++;
            }
        }
        // While a menu is open, only a step frame may act and the rest of the tick is skipped.
        if (Game.menu != null) {
            if (isStepFrame()) {
                moveOrAttack(false);
            }
            return;
        }

        if (isStunned()) {
            stats[13] = 0;
            phase = 3;
        }
        // In state 7 with phase 2 the current target is held and no new target is chosen.
        if (state != 7 || phase != 2) selectTarget();

        // A script drives the enemy while it runs, or while it is paused with stats[11] above
        // zero, except in state 4. reset(false) runs every tick and so forces state 0 and clears
        // the chase target.
        if (scriptRunner != null && (!scriptRunner.paused || stats[11] > 0) && state != 4) {
            scriptRunner.update(Game.input);
            reset(false);
            if (isStepFrame()) {
                selectTarget();
                moveOrAttack(false);
            }
            if (!isBusy() && scriptRunner.paused) {
                animator.play(lastAnim, 1);
                scriptRunner.resume();
            }
            if (animator.isEnded()) animator.play(animator.current(), 1);
            if (scriptRunner.isFinished()) scriptRunner = null;
        } else {
            if (pendingAction == null) {
                switch (state) {
                    case 0:
                        if (!isBusy()) {
                            idle = false;
                            if (linked != null) {
                                if (animator.current() != 182) setAnim(182);
                                // Pressing key mask 2048 while linked releases the link. If the
                                // nearest item has a script, that script is started and the item
                                // chain moves on to nextId; otherwise the enemy starts wandering.
                                if (pressed(2048)) {
                                    idle = true;
                                    fleeing = false;
                                    shouldRefresh = false;
                                    linked = null;
                                    if (nearestItem != null && nearestItem.scriptId > 0) {
                                        shouldRefresh = false;
                                        this.scriptRunner = null;
                                        this.scriptRunner = new ScriptRunner();
                                        int startId = ScriptRunner.loadIndex(nearestItem.scriptId);
                                        this.scriptRunner.startScript(startId);
                                        this.scriptRunner.restart();
                                        if (nearestItem.nextId < 0) {
                                            nearestItem = null;
                                            break;
                                        } else {
                                            nearestItem = Actor.findActor(nearestItem.nextId);
                                            break;
                                        }
                                    } else {
                                        wandering = true;
                                        chaseTarget = null;
                                    }
                                }
                            } else {
                                if (!Game.player.isDead() && stats[16] != 0) {
                                    distance = Game.distance(Game.player, this);
                                    canSee = Game.isInRange(super.side, Game.viewRange);
                                    if (canSee) {
                                        if (animator.isEnded()) {
                                            if (moveFlags == 5120) setAnim(3);
                                            else setAnim(157);
                                        }
                                        // The enemy re-aims at the player only if it was already
                                        // moving and is at least 1024 units away along x. This
                                        // keeps it from turning back and forth when it is level
                                        // with the player.
                                        if (!wandering && (dx != 0 || dy != 0) && Game.abs(posX - Game.player.posX) >= 1024) {
                                            if (posX < Game.player.posX) {
                                                dx = 1024;
                                                flip(false);
                                            } else {
                                                dx = -1024;
                                                flip(true);
                                            }
                                            setAnim(182);
                                        } else if (!wandering) {
                                            if (moveFlags == 5120) setAnim(3);
                                            else setAnim(157);
                                            dx = 0;
                                            dy = 0;
                                        }
                                    } else {
                                        // Within 260 the enemy shadows the player. It matches the
                                        // player's x speed, and moves on y only when the y gap is
                                        // 10240 or more.
                                        if (distance <= 260) {
                                            idle = false;
                                            ((Enemy) this).moveTowards(Game.player.posX, Game.player.posY);
                                            if (this.animator.current() != 182 && this.animator.current() != 187 || this.animator.isEnded()) {
                                                if (this.moveFlags == 5120) {
                                                    this.setAnim(187);
                                                } else {
                                                    this.setAnim(182);
                                                }
                                            }
                                            if (Game.player.dx != 0) {
                                                this.dx = Game.player.dx;
                                            } else if (this.posX < Game.player.posX) {
                                                this.dx = 2048;
                                            } else {
                                                this.dx = -2048;
                                            }
                                            if (Game.abs(this.posY - Game.player.posY) < 10240) {
                                                this.dy = 0;
                                            } else if (this.posY < Game.player.posY) {
                                                this.dy = 1024;
                                            } else {
                                                this.dy = -1024;
                                            }
                                        } else {
                                            idle = false;
                                            moveTowards(Game.player.posX, Game.player.posY);
                                            // Farther than 260 it is snapped to 260 units beside
                                            // the player. The y gap is handled only when it is
                                            // 10240 or more: then the enemy is moved to the far
                                            // side of the player, 10240 units away, and it stops.
                                            if (posX < Game.player.posX) posX = Game.player.posX - 240 - 20;
                                            else posX = Game.player.posX + 240 + 20;
                                            if (Game.abs(posY - Game.player.posY) >= 10240) {
                                                if (posY < Game.player.posY) posY = Game.player.posY + 10240;
                                                else posY = Game.player.posY - 10240;
                                            }
                                            dx = 0;
                                            dy = 0;
                                        }
                                    }

                                    // The trial move is skipped when all four speed components are
                                    // zero.
                                    if (this.dx != 0 || this.dy != 0 || this.dz != 0 || this.dw != 0) {
                                        // Trial move to probe the ground; position and speeds are restored afterwards
                                        int savedX = posX;
                                        int savedY = posY;
                                        int savedDx = dx;
                                        int savedDy = dy;
                                        int savedDz = dz;
                                        int savedDw = dw;
                                        move();
                                        collide();
                                        if (attrs[8] == 1) {
                                            if (Enemy.isAttackAction(animator.current())) {
                                                setAnim(157);
                                            }
                                        } else {
                                            // Leaves the probe's attack animation unless the
                                            // ground state is a walk, run, idle, guard or hurt
                                            // state; in that case it switches to 187 when not
                                            // attacking.
                                            if ((Actor.isWalkState(attrs[8]) || Actor.isRunState(attrs[8]) ||
                                                    Actor.isIdleState(attrs[8]) || Actor.isGuardState(attrs[8])) || Actor.isHurtState(attrs[8])) {
                                                if (!Enemy.isAttackAction(animator.current())) {
                                                    setAnim(187);
                                                }
                                            }
                                        }
                                        Actor self = this;
                                        boolean walkable = false;
                                        if (attrs[8] == 0 || self.attrs[8] == 2) {
                                            walkable = false;
                                        } else {
                                            walkable = Actor.isWalkState(self.attrs[8]);
                                        }
                                        // When the probed ground is not walkable, the saved x and
                                        // z speeds are zeroed so the real move after the restore
                                        // cannot step onto it. Only a purely horizontal probe (no
                                        // y speed) also turns toward the player and enters state
                                        // 3.
                                        if (!walkable) {
                                            savedDx = 0;
                                            savedDz = 0;
                                            if (savedDy == 0) {
                                                turnTowards(savedX, savedY, Game.player.posX, Game.player.posY);
                                                moveTowards(Game.player.posX, Game.player.posY);
                                                setState(3);
                                            }
                                        }
                                        // The restore must come after every test on attrs[8],
                                        // because those tests read the state the trial move left
                                        // behind. Moving this earlier would test the old ground
                                        // instead.
                                        posX = savedX;
                                        posY = savedY;
                                        dx = savedDx;
                                        dy = savedDy;
                                        dz = savedDz;
                                        dw = savedDw;
                                        // This is the one move that counts this tick, made from
                                        // the restored position with possibly zeroed speeds.
                                        move();
                                    }
                                } else {
                                    canSee = Game.isInRange(super.side, Game.viewRange);
                                    if (stats[16] == 0 && !wandering)
                                        findTarget();
                                    if (attrs[8] == 1) {
                                        if (Enemy.isAttackAction(animator.current())) {
                                            setAnim(157);
                                        }
                                    } else {
                                        if ((Actor.isWalkState(attrs[8]) || Actor.isRunState(attrs[8]) ||
                                                Actor.isIdleState(attrs[8]) || Actor.isGuardState(attrs[8])) || Actor.isHurtState(attrs[8])) {
                                            if (!Enemy.isAttackAction(animator.current())) {
                                                setAnim(3);
                                            }
                                        }
                                    }
                                }
                                if (state != 3) {
                                    // When the target of a wandering enemy dies, a new one is
                                    // chosen; wandering ends if none is found.
                                    if (wandering && chaseTarget != null && Actor.isDead(chaseTarget)) {
                                        chaseTarget = null;
                                        selectTarget();
                                        if (chaseTarget == null)
                                            wandering = false;
                                    }
                                    if (wandering && canSee) {
                                        if (chaseTarget == null)
                                            selectTarget();
                                        if (chaseTarget != null) {
                                            moveOrAttack(true);
                                        } else {
                                            wandering = false;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case 1:
                        // The hurt state acts only when it was entered from a different state, and
                        // only after the hurt animation has ended.
                        if (prevState != 1) {
                            stats[15] = 3;
                            if (animator.isEnded()) {
                                if (lastAnim >= 0) {
                                    if (lastAnim == 307) setAnim(157);
                                    else if (lastAnim == 3) setAnim(3);
                                    else setAnim(lastAnim);
                                }
                                // With no health left the enemy goes to state 4. Its countdown
                                // there is the level's cooldown value times 5 ticks.
                                if (stats == null || stats[8] <= 0) {
                                    setState(4);
                                    if (Game.player.isDead()) setAnim(312);
                                    else setAnim(3);
                                    cooldown = Tables.cooldowns[Game.levelIndex] * 5;
                                } else {
                                    if (this.scriptRunner != null) {
                                        if (scriptRunner.paused) scriptRunner.resume();
                                    } else if (linked == null && prevState == 0 && !idle) {
                                        findTarget();
                                    }
                                    // State 1 returns to the state it came from, unless that was
                                    // -1.
                                    if (prevState != -1) {
                                        setState(prevState);
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        if (!isBusy()) {
                            moveOrAttack(false);
                            if (animator.isEnded()) {
                                setState(0);
                            }
                        }
                        break;
                    case 3:
                        if (animator.current() != 182 || animator.isEnded())
                            setAnim(182);
                        if (pressed(2048)) {
                            reset(true);
                            if (nearestItem != null && nearestItem.scriptId > 0) {
                                shouldRefresh = false;
                                this.scriptRunner = null;
                                this.scriptRunner = new ScriptRunner();
                                int startId = ScriptRunner.loadIndex(nearestItem.scriptId);
                                this.scriptRunner.startScript(startId);
                                this.scriptRunner.restart();
                                if (nearestItem.nextId < 0) {
                                    nearestItem = null;
                                } else {
                                    nearestItem = Actor.findActor(nearestItem.nextId);
                                }
                            }
                            setState(0);
                        }
                        break;
                    case 4:
                        int anim;
                        cooldown--;
                        anim = currentAnim();
                        // When the countdown runs out or the player dies, a pending game action is
                        // triggered if this enemy is in view and not in the focused group.
                        // Otherwise, if it is out of the focused group, it is sent to 30.
                        if (cooldown < 0 || Game.player.isDead()) {
                            int triggerEnd;
                            if (anim == 3)
                                setAnim(3);
                            if (Game.isInRange(super.side, Game.viewRange)) {
                                triggerEnd = (Game.focus == null || Game.focus.group != group ? 1 : 0);
                            } else {
                                triggerEnd = 0;
                            }
                            if (triggerEnd != 0) {
                                Game.pendingAction = 1;
                                Game.triggerAction();
                            } else if (Game.focus == null || Game.focus.group != group) {
                                Game.sendTo(this, 30);
                            }
                        } else {
                            if (animator.isEnded())
                                setAnim(3);
                            distance = Game.distance(Game.player, this);
                            // Within 40 of the player, pressing key mask 16416 revives the enemy.
                            // It is restored to full health (stats[17]) and returns to state 0.
                            if (distance < 40) {
                                spawnFx(15, posX, posY);
                                startAttack();
                                if (Game.keyDown(16416)) {
                                    stopAttack();
                                    nearestItem = null;
                                    reset(false);
                                    setAnim(157);
                                    cooldown = 0;
                                    stats[8] = stats[17];
                                    setState(0);
                                }
                            } else {
                                spawnFx(35, posX, posY);
                                startAttack();
                            }
                        }
                        break;
                    case 5:
                        // stats[11] counts down the reload pause that countShot starts; state 7
                        // resumes when it reaches zero.
                        if (--stats[11] <= 0)
                            setState(7);
                        break;
                    case 6:
                        if (isStunned()) {
                            setState(7);
                            phase = 3;
                        }
                        break;
                    case 7:
                        // A target that is gone or hidden ends the firing state's aim, and the
                        // enemy falls back to animation 157.
                        if (chaseTarget != null && !Actor.isHidden(chaseTarget)) {
                            animFrame = Actor.angleIndex(targetAngle(chaseTarget, 0, 0));
                            Actor chase = this.chaseTarget;
                            Enemy self = this;
                            int sameSideAnim = 277;
                            int targetRightAnim = 287;
                            int selfRightAnim = 297;
                            if (self.phase == 2) {
                                sameSideAnim = 267;
                                targetRightAnim = 267;
                                selfRightAnim = 267;
                            }
                            if (self.isFacingRight()) {
                                if (!chase.isFacingRight()) self.playAnim(self.animFor(selfRightAnim, self.animFrame), -1);
                                else self.playAnim(self.animFor(sameSideAnim, self.animFrame), -1);
                            } else if (chase.isFacingRight()) {
                                self.playAnim(self.animFor(targetRightAnim, self.animFrame), -1);
                            } else {
                                self.playAnim(self.animFor(sameSideAnim, self.animFrame), -1);
                            }
                            setMode(2);
                            // The homing shot is spawned only when bounds is not blocked, but the
                            // shot is counted either way.
                            if (!Game.isBlocked(bounds)) {
                                int shotKind = 11;
                                if (phase == 2) shotKind = 3;
                                Actor shot = Game.spawn(shotKind, targetAngle(chaseTarget, 0, 0), bounds[0], bounds[1], this.groupOf(), posX, posY, true, 0, actionFlags | 512);
                                // The shot remembers the group of its target in stats[19].
                                shot.stats[19] = chaseTarget.group;
                            }
                            countShot();
                        } else {
                            this.chaseTarget = null;
                            playAnim(animFor(157, animFrame), -1);
                        }
                        break;
                }
            }
        }
        if (state != 4) {
            if (this.scriptRunner == null && Game.menu == null) {
                Enemy self = this;
                // Staying in animation 157 for 150 ticks restarts it, and the counter in stats[12]
                // then starts again from zero.
                if (self.animator.current() == 157) {
                    self.stats[12]++;
                    if (self.stats[12] >= 150) {
                        self.setAnim(157);
                        self.stats[12] = 0;
                    }
                } else {
                    self.stats[12] = 0;
                }
            }
            Actor self = this;
            // moveFlags records whether the current animation is the attack animation: 5120 for
            // attack, 12800 otherwise.
            if (isAttackAction(self.animator.current())) {
                self.moveFlags = 5120;
            } else {
                self.moveFlags = 12800;
            }
        }
    }

    /**
     * Picks the nearest free kind 3 actor (linkId -1) that lies in a clear 15360-wide area on the
     * side this enemy faces. It must also be within 51200; the enemy then walks to it. Otherwise,
     * or when the item is within grid distance 4 or blocked, the enemy stops and wanders.
     */
    private void findTarget() {
        boolean unlimited = false;
        int wantedKind = 3;
        Actor self = this;
        int bestIndex = -1;
        int bestDistance = -1;
        Location here = new Location(self.posX, self.posY);
        int itemY = 0;
        int index;
        for (index = 0; index < Actor.actors.length; ++index) {
            int itemX;
            // The actor list ends at the first null entry.
            if (Actor.actors[index] == null) break;
            if (Actor.actors[index].kind != wantedKind) continue;
            if (Actor.actors[index].linkId != -1) continue;
            if (!unlimited) {
                itemX = Actor.actors[index].x;
                itemY = Actor.actors[index].y;
                int areaX = itemX;
                boolean inArea = false;
                if (Actor.dirOf(self.actionFlags) == 0) {
                    if (Game.isClear(self.posX, self.posY, areaX - 15360, itemY - 15360, areaX, itemY + 15360)) {
                        inArea = true;
                    }
                } else if (Actor.dirOf(self.actionFlags) == 4) {
                    if (Game.isClear(self.posX, self.posY, areaX, itemY - 15360, areaX + 15360, itemY + 15360)) {
                        inArea = true;
                    }
                }
                if (!inArea) continue;
            }
            int itemDistance = Actor.distanceFrom(Actor.actors[index], here);
            // The first match sets the best distance; after that, only strictly nearer items
            // replace it, so on a tie the earliest wins.
            if (bestDistance == -1) {
                bestDistance = itemDistance;
                bestIndex = index;
            }
            if (bestDistance <= itemDistance) continue;
            bestDistance = itemDistance;
            bestIndex = index;
        }
        if (bestIndex == -1 || !unlimited && bestDistance > 51200) {
            this.nearestItem = null;
        } else {
            this.nearestItem = Actor.actors[bestIndex];
        }
        if (this.nearestItem == null || Game.gridDistance(posX, posY, nearestItem.x, nearestItem.y) <= 4 || isBlockedAt(nearestItem.x, nearestItem.y, 1024)) {
            this.nearestItem = null;
            stop();
            wandering = true;
            this.chaseTarget = null;
        } else {
            moveTowards(nearestItem.x, nearestItem.y);
        }
    }

    /**
     * Both modes clear the link, movement and the idle counter. With true, only a running script
     * is stopped. With false, the enemy's shots are refilled from the level table, its reload is
     * cleared, its target and wandering are dropped, and it returns to state 0.
     */
    private void reset(boolean clearScript) {
        linked = null;
        idle = false;
        paused = false;
        fleeing = false;
        stats[12] = 0;
        dx = 0;
        dy = 0;
        if (clearScript && scriptRunner != null) {
            scriptRunner.stop();
            scriptRunner = null;
            shouldRefresh = false;
        } else if (!clearScript) {
            stats[10] = Tables.levels[stats[2]][1];
            stats[11] = 0;
            chaseTarget = null;
            wandering = false;
            setState(0);
        }
    }

    private static boolean isAttackAction(int animId) {
        switch (animId) {
            case 3:
                return true;
        }
        return false;
    }

    private void setState(int state) {
        prevState = this.state;
        this.state = state;
    }

    /**
     * While stats[11] is above zero this uses up one tick of it, keeps the reload animation
     * playing, and returns true. When it reaches zero the state goes back to 0. Because it changes
     * state, each call counts as a tick.
     */
    private boolean isBusy() {
        if (stats[11] > 0) {
            stats[11]--;
            if (currentAnim() != 317 && currentAnim() != 134) {
                if (moveFlags == 5120) {
                    setAnim(134);
                } else {
                    setAnim(317);
                }
            }
            if (stats[11] == 0) {
                setState(0);
            } else if (animator.isEnded()) animator.play(currentAnim(), 1);
            return true;
        }
        return false;
    }

    /**
     * Each shot uses one of stats[10]. When none remain, it refills to 24 and starts a 32-tick
     * reload in state 5.
     */
    private void countShot() {
        if (--stats[10] <= 0) {
            stats[10] = 24;
            stats[11] = 32;
            setState(5);
            playAnim(animFor(317, animFrame), -1);
        }
    }

    /**
     * Picks the nearest eligible enemy closer than 320. Phase is reset when there was no previous
     * target.
     */
    private void selectTarget() {
        Actor previous = null;
        if (chaseTarget != null) {
            previous = this.chaseTarget;
        } else {
            phase = 0;
        }
        chaseTarget = null;
        int keepPrevious = 0;
        int bestDistance = 320;
        for (int i = 0; i < Game.enemyCount; i++) {
            if (Game.enemies[i] == null) continue;
            Actor candidate = Game.enemies[i];
            boolean eligible = !Actor.isSame(candidate, this) && (candidate.kind == 27 && candidate.isVisible() && !Actor.isHidden(candidate) && !candidate.isLocked() || candidate.kind == 12 && !Actor.isHidden(candidate)
                    || Game.player.canTarget(candidate));
            if (eligible) {
                int dist;
                // A candidate at or beyond the best distance so far is skipped unless it is the
                // previous target. This keeps the old target in play even when it is farther away
                // than the starting limit of 320.
                if ((dist = Game.distance(this, Game.enemies[i])) >= bestDistance && Game.enemies[i] != previous) continue;
                int free = 1;
                // In state 6 this enemy will not take the player's own target, or a target another
                // of Game.others is already chasing. keepPrevious records that such a conflict
                // involved the previous target.
                if (((Enemy) this).state == 6) {
                    if (Game.enemies[i] == Game.player.target) {
                        if (Game.player.target == previous) keepPrevious = 1;
                        continue;
                    }
                    for (int other = 0; other < Game.otherCount; other++) {
                        if (Game.others[other] == ((Enemy) this) || Game.others[other].chaseTarget != Game.enemies[i]) continue;
                        free = 0;
                        if (Game.others[other].chaseTarget == previous) keepPrevious = 1;
                        break;
                    }
                }
                if (free != 0) {
                    chaseTarget = null;
                    chaseTarget = Game.enemies[i];
                    bestDistance = dist;
                }
            }
        }
        // A new, different target is taken only when the previous one was given up for a conflict,
        // or when there was none before. Otherwise the previous target is kept and phase is left
        // unchanged.
        if (chaseTarget != previous && chaseTarget != null) {
            if (keepPrevious == 0 && previous != null) {
                chaseTarget = previous;
            }
            else {
                phase = 0;
            }
        }
        if (phase != 1) {
            if (bestDistance < 40) {
                pauseTicks = 33;
            } else {
                // Pause time falls as the best distance grows, for example distance 116 gives (10
                // - 4) * 3 = 18 ticks. Any distance under 40 gives a flat 33. bestDistance stays
                // 320 when nothing was found, giving (10 - 11) * 3 = -3, and it can be larger when
                // the previous target was far away.
                pauseTicks = (10 - bestDistance / 29) * 3;
            }
        }
        if (chaseTarget != null) {
            int targetX = this.chaseTarget.posX;
            int targetY = this.chaseTarget.posY;
            Actor self = this;
            // Only the direction index is stored in stats[21]; it is refreshed on every call that
            // has a target.
            int angle = Actor.angleToIndex(targetX - self.posX, targetY - self.posY);
            if (self.stats[21] != angle) {
                self.stats[21] = angle;
            }
        }
    }

    private boolean isStepFrame() {
        switch (animator.current()) {
            case 3:
                return true;
        }
        return false;
    }

    private void moveOrAttack(boolean invulnerable) {
        setMode(2);
        int angle;
        int frameIndex;
        if (chaseTarget == null) {
            switch (animator.current()) {
                case 3:
                    int frame = animator.frame();
                    boolean facesDirectionZero = Actor.dirOf(actionFlags) == 0;
                    frameIndex = frame;
                    // A frame past the end of directionTable, or a negative one, falls back to row
                    // 0, so an animation longer than ten frames still shoots horizontally.
                    if (frameIndex < 0 || frameIndex >= directionTable.length) {
                        frameIndex = 0;
                    }
                    // Column 0 of the table is used when facing direction 0, and column 1 is its
                    // horizontal mirror.
                    angle = facesDirectionZero ? directionTable[frameIndex][0] : directionTable[frameIndex][1];
                    break;
                default:
                    // When not in animation 3 and there is no target, the shot goes along angle 0,
                    // or along angle180 when facing direction 0.
                    angle = 0;
                    if (Actor.dirOf(actionFlags) == 0) {
                        angle = AngleConstants.angle180;
                        break;
                    }
                    break;
            }
        } else {
            moveTowards(chaseTarget.posX, chaseTarget.posY);
            angle = Game.angleTo(chaseTarget.posX - posX, chaseTarget.posY - posY);
        }
        // The shot is only fired when bounds is not all zero. With a positive stats[1], each edge
        // is first scaled about posX and posY by stats[1] percent, for example 50 halves the box.
        if (bounds[0] != 0 || bounds[1] != 0 || bounds[2] != 0 || bounds[3] != 0) {
            if (stats[1] > 0) {
                int left = (bounds[0] - posX) * stats[1] / 100;
                int right = (bounds[2] - posX) * stats[1] / 100;
                int top = (bounds[1] - posY) * stats[1] / 100;
                int bottom = (bounds[3] - posY) * stats[1] / 100;
                bounds[0] = posX + left;
                bounds[2] = posX + right;
                bounds[1] = posY + top;
                bounds[3] = posY + bottom;
            }
            Game.spawn(11, angle, bounds[0], bounds[1], groupOf(), posX, posY, false, 0, actionFlags);
            countShot();
        }
        if (invulnerable) {
            Enemy self = this;
            if (angle >= AngleConstants.angle30 && angle <= AngleConstants.angle345) {
                if (angle < AngleConstants.angle60) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle90) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle120) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle150) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle180) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle210) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle240) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle270) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle300) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else if (angle < AngleConstants.angle330) {
                    if (self.moveFlags != 5120) {
                        self.setAnim(3);
                    }
                } else {
                    int flags = self.moveFlags;
                }
            } else if (self.moveFlags != 5120) {
                self.setAnim(3);
            }
            self.setAnim(3);
        }
    }

    /**
     * The animation being left is remembered as lastAnim, except animations 3 and 307, so those
     * are never returned to later.
     */
    private void setAnim(int animId) {
        switch (animator.current()) {
            case 3:
            case 307:
                break;
            default:
                this.lastAnim = animator.current();
        }
        playAnim(animId, 1);
    }

    /**
     * Activating stores the current group in stats[20] and switches to group 95. It does nothing
     * if the group is already 95.
     */
    final void setGuard(boolean activate) {
        if (activate) {
            if (this.groupOf() != 95) {
                stats[20] = this.groupOf();
                setFlag(95);
                setHidden(false);
                this.mode = 4;
                this.animator.setMode(mode);
                return;
            }
        } else if (this.groupOf() == 95) {
            savedMode = stats[20];
            setHidden(true);
            this.mode = 0;
            this.animator.setMode(this.mode);
        }
    }

    final void render() {
        if (frameImage == null) {
            this.frameImage = Image.createImage(viewWidth, viewHeight);
        }
        if (effectSprite == null) {
            effectSprite = new Animator(Game.images[57], 0, 0);
            effectSprite.play(0, 1);
        }
        effectSprite.update(Game.input);
        fadeFrames--;
        Graphics cache = this.frameImage.getGraphics();
        Graphics tempGraphics = Game.graphics;
        int top = this.mapY;
        int left = this.mapX;
        Game.graphics = cache;
        // Tiles are 20 pixels wide. One extra row and column are drawn so a partial tile at the
        // edge is covered.
        int firstCol = left / 20;
        int firstRow = top / 20;
        int lastCol = firstCol + this.viewWidth / 20;
        int lastRow = firstRow + this.viewHeight / 20;
        int drawX = 0;
        int drawY = 0;
        for (int i = firstCol; i <= lastCol; i++) {
            for (int j = firstRow; j <= lastRow; j++) {
                Animator.draw(cache, 0, i, j, drawX, drawY);
                drawY += 20;
            }
            drawY = 0;
            drawX += 20;
        }
        // posX and posY are fixed point with 8 fraction bits; the shift turns them into pixels
        // relative to the view.
        this.screenOffsetX = (posX >> 8) - left;
        this.screenOffsetY = (posY >> 8) - top;
        if (stats[1] > 0 && stats[1] != 100) animator.setSpeed(stats[1]);
        if (stats[2] == 0) this.animator.skin().setFrame(0);
        // The fade level in stats[14] rises 20 per frame up to 100 while stats[13] is 1, and falls
        // 40 per frame down to 0 otherwise.
        if (stats[13] == 1) {
            stats[14] += 20;
            if (stats[14] >= 100) {
                stats[14] = 100;
            }
        } else {
            if (stats[14] > 0) {
                stats[14] -= 40;
                if (stats[14] < 0) {
                    stats[14] = 0;
                }
            }
        }
        if (stats[14] > 0) {
            Game.drawFade(cache, this, Game.fadeColor, 0x66000000, Game.fadeOffset, Game.fadeStart, Game.fadeEnd, stats[14]);
        } else {
            animator.setPos(this.screenOffsetX, this.screenOffsetY);
            animator.advance();
        }
        // Speed and frame are reset after drawing, so the stats[1] speed and the frame 0 setting
        // apply only to this enemy's draw.
        animator.setSpeed(-1);
        animator.currentSkin.setFrame(-1);
        if (stats[0] == 0 && Actor.isAttackState(currentAnim())) {
            if (hud == null) {
                hud = new Animator(Game.images[22], this.screenOffsetX, this.screenOffsetY);
            }
            hud.setPos(this.screenOffsetX, this.screenOffsetY);
            hud.play(119, -1);
            hud.advance();
            hud.play(120, -1);
            int barWidth = hud.skin().width(hud.skin().frameAt(120, 0));
            // The bar width is scaled by health over maximum; stats[17] must not be zero here.
            Game.fill(this.screenOffsetX - (barWidth >> 1), this.screenOffsetY - 100, barWidth * this.stats[8] / this.stats[17], 200);
            hud.advance();
            Game.fill(0, 0, 240, 320);
        }
        // The saved graphics target must be restored before drawing to the screen, or later draws
        // would go into frameImage.
        Game.graphics = tempGraphics;
        if (this.fadeFrames < 0) {
            Game.drawImage(this.frameImage, this.screenX, this.screenY, 0);
            effectSprite.setPos(this.screenX, this.screenY);
            this.fadeFrames = -1;
        } else {
            int bottom = this.screenY + this.viewHeight;
            // The image slides in from above over 8 frames. At fadeFrames 8 it sits at -viewHeight
            // + bottom * 0 / 8 = -viewHeight; at 0 it reaches screenY.
            int slideY = -this.viewHeight + bottom * (8 - this.fadeFrames) / 8;
            Game.drawImage(this.frameImage, this.screenX, slideY, 0);
            effectSprite.setPos(this.screenX, slideY);
        }
        effectSprite.advance();
    }
}
