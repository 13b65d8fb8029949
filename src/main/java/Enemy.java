/*
 * Drives one enemy actor: update() runs one tick, either handing control to a ScriptRunner or
 * stepping a numbered state machine (0 to 7) whose changes all go through setEnemyState, which
 * records prevState. Ammo and reload live in params[10] and params[11]: fireShot and state 7 spend
 * a shot through countShot, which forces the reload state 5, and tickReload plays the reload
 * animation off. selectTarget fills chaseTarget from Game.units, and pickNearestNode chooses a
 * path node whose script starts on a key press. render draws a tile inset with this enemy and a
 * health bar into an offscreen image, then blits it sliding down onto the screen, swapping
 * Game.graphics and restoring it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Enemy extends Actor implements Clock, AngleConstants {

    /**
     * Path node the enemy is heading for, set by pickNearestNode; a key press in state 0 or 3
     * starts its script and moves this along the node's nextId chain.
     */
    private Location nearestNode = null;
    /**
     * Last measured distance to the player, -1 until state 0 or 4 first measures it.
     */
    private int distance = -1;
    /**
     * Whether bounds overlaps Game.viewRect, refreshed on each state 0 tick.
     */
    private boolean canSee = false;
    /**
     * Set only by selectTarget in this class, and cleared by reset(false), by state 7 when the
     * target is defeated, and by wandering changes.
     */
    Actor chaseTarget;
    /**
     * Set when a partner is released by the key press in state 0; case 1 does not re-pick a path
     * node while it is set.
     */
    private boolean idle = false;
    /**
     * Set when pickNearestNode finds no usable node or a released partner has no node script;
     * while set and visible, state 0 fires at chaseTarget.
     */
    private boolean wandering = false;
    private boolean paused = false;
    private boolean fleeing = false;
    /**
     * Static, so one flag is shared by every Enemy; each assignment in this class clears it when a
     * script is started or stopped.
     */
    public static boolean shouldRefresh = false;
    /**
     * Ticks left in state 4 before the defeat is resolved.
     */
    private int cooldown = 0;
    /**
     * Ticks until the next point of health may be restored.
     */
    private int regenTimer = 0;
    boolean showsInset = false;

    // State variables
    public Image insetImage;
    /**
     * Top-left of the map region drawn into the inset, in the same units as (posX >> 8), divided
     * by 20 to get a tile index.
     */
    public int insetMapX;
    public int insetMapY;
    /**
     * Size of the offscreen inset image; it is read when the image is first created.
     */
    public int insetWidth;
    public int insetHeight;
    /**
     * Screen position where the finished inset is drawn.
     */
    public int insetX;
    public int insetY;
    /**
     * Static, so one frame animator is created once and shared by every enemy's render.
     */
    public static Animator insetFrame;
    /**
     * Counts down once per render; values 8 to 0 slide the inset in, and a negative value means it
     * has settled.
     */
    public int insetSlide;
    /**
     * 3 after an alarm, 0 when selectTarget starts with no target or switches target; phase 2
     * locks the target and changes the state 7 animation and shot kind.
     */
    public int phase;
    /**
     * Computed by selectTarget from the nearest target distance unless phase is 1.
     */
    public int pauseTicks;
    public Animator markerSprite;
    /**
     * Direction zone toward chaseTarget, chosen in state 7 and reused for the reload and idle
     * animations there.
     */
    public int aimZone = 0;
    // Shot angle for each frame of animation 3: {facing direction 0, other direction}
    private static int[][] shotAngles = {
            {AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle180, AngleConstants.angle0},
            {AngleConstants.angle240, AngleConstants.angle300}, {AngleConstants.angle240, AngleConstants.angle300},
            {AngleConstants.angle210, AngleConstants.angle330}, {AngleConstants.angle210, AngleConstants.angle330},
            {AngleConstants.angle180, AngleConstants.angle0}, {AngleConstants.angle180, AngleConstants.angle0},
            {AngleConstants.angle150, AngleConstants.angle30}, {AngleConstants.angle150, AngleConstants.angle30}};


    /**
     * Order within a tick: maximum health setup, regeneration, the popup shortcut, alarm handling,
     * target selection, then either the script branch or the state switch, and finally the idle
     * counter and timer bookkeeping.
     */
    final void update() {
        // params[17] acts as maximum health and is filled from the level table the first time it is
        // found to be zero or negative.
        if (params[17] <= 0) params[17] = Tables.levels[params[2]][0];
        if (regenTimer > 0) regenTimer--;

        // Health in params[8] regains 1 point every 10 ticks while it is above zero and below
        // params[17]. A dead enemy (params[8] at or below 0) never regains health.
        if (regenTimer <= 0 && params[8] > 0) {
            if (params[8] < params[17]) {
                regenTimer = 10;
                params[8]++;
            }
        }
        // While a popup is open nothing else runs; the enemy only fires, without changing
        // animation, on ticks where animation 3 is playing.
        if (Game.popup != null) {
            if (isStepFrame()) {
                fireShot(false);
            }
            return;
        }

        // Clearing params[13] makes render fade params[14] back to 0.
        if (isAlarmActive()) {
            params[13] = 0;
            phase = 3;
        }
        // In state 7 with phase 2 the current chaseTarget is kept locked instead of being
        // re-picked.
        if (state != 7 || phase != 2) selectTarget();

        // A script drives the enemy while it runs, or while it is paused with params[11] above
        // zero, except in state 4. reset(false) runs every tick and so forces state 0 and clears
        // the chase target.
        if (behavior != null && (!behavior.paused || params[11] > 0) && state != 4) {
            behavior.update(Game.frameDelta);
            reset(false);
            if (isStepFrame()) {
                selectTarget();
                fireShot(false);
            }
            // tickReload also spends a reload tick here, which is why a paused script with
            // params[11] above zero still enters this branch; the script resumes only once the
            // reload is over, restoring the animation saved before the pause.
            if (!tickReload() && behavior.paused) {
                sprite.setAnimation(savedAnim, 1);
                behavior.resume();
            }
            // A finished animation is restarted so the script always has one playing.
            if (sprite.isFinished()) sprite.setAnimation(sprite.getAnimation(), 1);
            // Dropping the finished script lets the state switch run from the next tick.
            if (behavior.isFinished()) behavior = null;
        } else {
            // An active dialogue freezes the state machine, but the bookkeeping after it still
            // runs.
            if (dialogue == null) {
                switch (state) {
                    case 0:
                        // A pending reload takes the whole tick in state 0.
                        if (!tickReload()) {
                            idle = false;
                            // With a partner the enemy holds animation 182 and waits for key 2048.
                            if (partner != null) {
                                if (sprite.getAnimation() != 182) setAnim(182);
                                if (Game.isKeyPressed(2048)) {
                                    idle = true;
                                    fleeing = false;
                                    shouldRefresh = false;
                                    partner = null;
                                    // A node script is started fresh and the node advances along
                                    // its chain, a negative nextId ending it; with no node script
                                    // the enemy wanders instead.
                                    if (nearestNode != null && nearestNode.scriptId > 0) {
                                        shouldRefresh = false;
                                        this.behavior = null;
                                        this.behavior = new ScriptRunner();
                                        int scriptIndex = ScriptRunner.indexOfId(nearestNode.scriptId);
                                        this.behavior.startScript(scriptIndex);
                                        this.behavior.restart();
                                        if (nearestNode.nextId < 0) {
                                            nearestNode = null;
                                            break;
                                        } else {
                                            nearestNode = Actor.findPathNode(nearestNode.nextId);
                                            break;
                                        }
                                    } else {
                                        wandering = true;
                                        chaseTarget = null;
                                    }
                                }
                            } else {
                                // The player is tracked only while alive and while params[16] is
                                // nonzero; otherwise the else branch heads for path nodes.
                                if (!Game.player.isDead() && params[16] != 0) {
                                    distance = Game.distance(Game.player, this);
                                    canSee = Game.intersects(super.bounds, Game.viewRect);
                                    if (canSee) {
                                        if (sprite.isFinished()) {
                                            if (timer == 5120) setAnim(3);
                                            else setAnim(157);
                                        }
                                        // When visible and already moving at least 1024 away
                                        // horizontally, it walks toward the player at x speed 1024
                                        // and flips to face them; otherwise it stands still in the
                                        // idle animation chosen by timer.
                                        if (!wandering && (velX != 0 || velY != 0) && Game.abs(posX - Game.player.posX) >= 1024) {
                                            if (posX < Game.player.posX) {
                                                velX = 1024;
                                                setFlipped(false);
                                            } else {
                                                velX = -1024;
                                                setFlipped(true);
                                            }
                                            setAnim(182);
                                        } else if (!wandering) {
                                            if (timer == 5120) setAnim(3);
                                            else setAnim(157);
                                            velX = 0;
                                            velY = 0;
                                        }
                                    } else {
                                        // Off screen but within 260: it copies the player's x
                                        // speed, or uses 2048 toward them, and moves vertically at
                                        // 1024 unless already within 10240.
                                        if (distance <= 260) {
                                            idle = false;
                                            turnTo(Game.player.posX, Game.player.posY);
                                            if (this.sprite.getAnimation() != 182 && this.sprite.getAnimation() != 187 || this.sprite.isFinished()) {
                                                if (this.timer == 5120) {
                                                    this.setAnim(187);
                                                } else {
                                                    this.setAnim(182);
                                                }
                                            }
                                            if (Game.player.velX != 0) {
                                                this.velX = Game.player.velX;
                                            } else if (this.posX < Game.player.posX) {
                                                this.velX = 2048;
                                            } else {
                                                this.velX = -2048;
                                            }
                                            if (Game.abs(this.posY - Game.player.posY) < 10240) {
                                                this.velY = 0;
                                            } else if (this.posY < Game.player.posY) {
                                                this.velY = 1024;
                                            } else {
                                                this.velY = -1024;
                                            }
                                        } else {
                                            idle = false;
                                            turnTo(Game.player.posX, Game.player.posY);
                                            // Farther than 260 and off screen, the enemy is placed
                                            // 260 (240 + 20) from the player on its current side,
                                            // and a vertical gap of 10240 or more is set to
                                            // exactly 10240.
                                            if (posX < Game.player.posX) posX = Game.player.posX - 240 - 20;
                                            else posX = Game.player.posX + 240 + 20;
                                            if (Game.abs(posY - Game.player.posY) >= 10240) {
                                                if (posY < Game.player.posY) posY = Game.player.posY + 10240;
                                                else posY = Game.player.posY - 10240;
                                            }
                                            velX = 0;
                                            velY = 0;
                                        }
                                    }

                                    // The ground probe runs only when some speed or acceleration
                                    // would move the enemy.
                                    if (this.velX != 0 || this.velY != 0 || this.accelX != 0 || this.accelY != 0) {
                                        // Trial move to probe the ground; position and speeds are restored afterwards
                                        int savedX = posX;
                                        int savedY = posY;
                                        int savedVelX = velX;
                                        int savedVelY = velY;
                                        int savedAccelX = accelX;
                                        int savedAccelY = accelY;
                                        integrate();
                                        // Recomputes nearTiles for the trial position; the tests
                                        // below read nearTiles[8].
                                        updateCenterTile();
                                        // Tile value 1 cancels an attack animation; the listed
                                        // terrain kinds switch to walking animation 187 unless
                                        // attacking.
                                        if (nearTiles[8] == 1) {
                                            if (Enemy.isAttackAction(sprite.getAnimation())) {
                                                setAnim(157);
                                            }
                                        } else {
                                            if ((Actor.isPassable(nearTiles[8]) || Actor.isCliffTile(nearTiles[8]) ||
                                                    Actor.isRoadTile(nearTiles[8]) || Actor.isSandTile(nearTiles[8])) || Actor.isSnowTile(nearTiles[8])) {
                                                if (!Enemy.isAttackAction(sprite.getAnimation())) {
                                                    setAnim(187);
                                                }
                                            }
                                        }
                                        boolean walkable = false;
                                        // Tile values 0 and 2 count as unwalkable whatever
                                        // isPassable says.
                                        if (nearTiles[8] == 0 || nearTiles[8] == 2) {
                                            walkable = false;
                                        } else {
                                            walkable = Actor.isPassable(nearTiles[8]);
                                        }
                                        // When the probed ground is not walkable, the saved x speed
                                        // and x acceleration are zeroed so the real move after the
                                        // restore cannot step onto it. Only a purely horizontal probe
                                        // (no y speed) also turns toward the player and enters state
                                        // 3.
                                        if (!walkable) {
                                            savedVelX = 0;
                                            savedAccelX = 0;
                                            if (savedVelY == 0) {
                                                turnTowards(savedX, savedY, Game.player.posX, Game.player.posY);
                                                turnTo(Game.player.posX, Game.player.posY);
                                                setEnemyState(3);
                                            }
                                        }
                                        // The restore must come after every test on nearTiles[8],
                                        // because those tests read the state the trial move left
                                        // behind. Moving this earlier would test the old ground
                                        // instead.
                                        posX = savedX;
                                        posY = savedY;
                                        velX = savedVelX;
                                        velY = savedVelY;
                                        accelX = savedAccelX;
                                        accelY = savedAccelY;
                                        // This second integrate is the real move, using the saved
                                        // speeds with x possibly zeroed.
                                        integrate();
                                    }
                                } else {
                                    canSee = Game.intersects(super.bounds, Game.viewRect);
                                    // Without tracking, a non-wandering enemy looks for a path
                                    // node; pickNearestNode may set wandering itself.
                                    if (params[16] == 0 && !wandering)
                                        pickNearestNode();
                                    if (nearTiles[8] == 1) {
                                        if (Enemy.isAttackAction(sprite.getAnimation())) {
                                            setAnim(157);
                                        }
                                    } else {
                                        if ((Actor.isPassable(nearTiles[8]) || Actor.isCliffTile(nearTiles[8]) ||
                                                Actor.isRoadTile(nearTiles[8]) || Actor.isSandTile(nearTiles[8])) || Actor.isSnowTile(nearTiles[8])) {
                                            if (!Enemy.isAttackAction(sprite.getAnimation())) {
                                                setAnim(3);
                                            }
                                        }
                                    }
                                }
                                // A trial move that just entered state 3 skips the target handling
                                // this tick.
                                if (state != 3) {
                                    // An inert target is dropped and replaced; wandering stops if
                                    // no other target is found.
                                    if (wandering && chaseTarget != null && Actor.isInert(chaseTarget)) {
                                        chaseTarget = null;
                                        selectTarget();
                                        if (chaseTarget == null)
                                            wandering = false;
                                    }
                                    // A wandering, visible enemy fires at its target with the
                                    // attack animation.
                                    if (wandering && canSee) {
                                        if (chaseTarget == null)
                                            selectTarget();
                                        if (chaseTarget != null) {
                                            fireShot(true);
                                        } else {
                                            wandering = false;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case 1:
                        // prevState stays at the state left behind until setEnemyState runs again,
                        // so this block keeps acting each tick of state 1 until the animation
                        // finishes and the state is changed.
                        if (prevState != 1) {
                            params[15] = 3;
                            if (sprite.isFinished()) {
                                if (savedAnim >= 0) {
                                    if (savedAnim == 307) setAnim(157);
                                    else if (savedAnim == 3) setAnim(3);
                                    else setAnim(savedAnim);
                                }
                                // Health at or below zero enters state 4 with cooldown set to five
                                // times the level's value, for example 6 gives 30 ticks.
                                if (params == null || params[8] <= 0) {
                                    setEnemyState(4);
                                    if (Game.player.isDead()) setAnim(312);
                                    else setAnim(3);
                                    cooldown = Tables.cooldowns[Game.levelIndex] * 5;
                                } else {
                                    // A surviving enemy resumes its paused script, or re-picks a
                                    // path node if it came from state 0 without a partner and was
                                    // not idle.
                                    if (this.behavior != null) {
                                        if (behavior.paused) behavior.resume();
                                    } else if (partner == null && prevState == 0 && !idle) {
                                        pickNearestNode();
                                    }
                                    // Returning to prevState sets prevState to 1, which ends this
                                    // block; with prevState -1 the enemy stays in state 1.
                                    if (prevState != -1) {
                                        setEnemyState(prevState);
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        // State 2 fires every tick once no reload is pending and returns to state
                        // 0 when the animation ends.
                        if (!tickReload()) {
                            fireShot(false);
                            if (sprite.isFinished()) {
                                setEnemyState(0);
                            }
                        }
                        break;
                    case 3:
                        // State 3 holds animation 182 until key 2048 is pressed.
                        if (sprite.getAnimation() != 182 || sprite.isFinished())
                            setAnim(182);
                        if (Game.isKeyPressed(2048)) {
                            // reset(true) only stops the script and does not change state, so the
                            // node script start and the explicit return to state 0 follow.
                            reset(true);
                            if (nearestNode != null && nearestNode.scriptId > 0) {
                                shouldRefresh = false;
                                this.behavior = null;
                                this.behavior = new ScriptRunner();
                                int scriptIndex = ScriptRunner.indexOfId(nearestNode.scriptId);
                                this.behavior.startScript(scriptIndex);
                                this.behavior.restart();
                                if (nearestNode.nextId < 0) {
                                    nearestNode = null;
                                } else {
                                    nearestNode = Actor.findPathNode(nearestNode.nextId);
                                }
                            }
                            setEnemyState(0);
                        }
                        break;
                    case 4:
                        int anim;
                        // State 4 is the defeated state; cooldown runs down each tick, and the
                        // player dying ends it early.
                        cooldown--;
                        anim = currentAnimation();
                        if (cooldown < 0 || Game.player.isDead()) {
                            int triggerEnd;
                            if (anim == 3)
                                setAnim(3);
                            if (Game.intersects(super.bounds, Game.viewRect)) {
                                // triggerEnd is 1 only when the enemy is on screen and Game.focus
                                // is not in the same ownerId group; off screen it is handed to
                                // Game.sendTo instead, and neither happens while it is focused.
                                triggerEnd = (Game.focus == null || Game.focus.ownerId != ownerId ? 1 : 0);
                            } else {
                                triggerEnd = 0;
                            }
                            if (triggerEnd != 0) {
                                Game.pendingAction = 1;
                                Game.triggerAction();
                            } else if (Game.focus == null || Game.focus.ownerId != ownerId) {
                                Game.sendTo(this, 30);
                            }
                        } else {
                            if (sprite.isFinished())
                                setAnim(3);
                            distance = Game.distance(Game.player, this);
                            // Within 40 of the player, pressing KEY_FIRE revives the enemy.
                            // It is restored to full health (params[17]) and returns to state 0.
                            if (distance < 40) {
                                // placeShadow gets 15 within range and 35 otherwise.
                                placeShadow(15, posX, posY);
                                syncShadowFlags();
                                if (Game.isKeyPressed(PlayerSprite.KEY_FIRE)) {
                                    clearShadowFlags();
                                    nearestNode = null;
                                    reset(false);
                                    setAnim(157);
                                    cooldown = 0;
                                    params[8] = params[17];
                                    setEnemyState(0);
                                }
                            } else {
                                placeShadow(35, posX, posY);
                                syncShadowFlags();
                            }
                        }
                        break;
                    case 5:
                        // params[11] counts down the reload pause that countShot starts; state 7
                        // resumes when it reaches zero.
                        if (--params[11] <= 0)
                            setEnemyState(7);
                        break;
                    case 6:
                        // State 6 waits for the alarm, then shoots in state 7 with phase 3.
                        if (isAlarmActive()) {
                            setEnemyState(7);
                            phase = 3;
                        }
                        break;
                    case 7:
                        // Each tick with a live target fires one homing shot; after 24 shots
                        // countShot moves the enemy to the reload state 5.
                        if (chaseTarget != null && !Actor.isDefeated(chaseTarget)) {
                            aimZone = Actor.zoneOf(directionTo(chaseTarget, 0, 0));
                            int sameSideAnim = 277;
                            int targetRightAnim = 287;
                            int selfRightAnim = 297;
                            if (phase == 2) {
                                sameSideAnim = 267;
                                targetRightAnim = 267;
                                selfRightAnim = 267;
                            }
                            // Base animations: 297 when the enemy faces right and the target left,
                            // 287 for the reverse, 277 when both face the same way; phase 2 uses
                            // 267 for every case.
                            if (isFacingRight()) {
                                if (!chaseTarget.isFacingRight()) startAnimation(facingAnimation(selfRightAnim, aimZone), -1);
                                else startAnimation(facingAnimation(sameSideAnim, aimZone), -1);
                            } else if (chaseTarget.isFacingRight()) {
                                startAnimation(facingAnimation(targetRightAnim, aimZone), -1);
                            } else {
                                startAnimation(facingAnimation(sameSideAnim, aimZone), -1);
                            }
                            applyPalette(2);
                            updateBounds(3);
                            // The homing shot is spawned only when bounds is not empty, but the
                            // shot is counted either way.
                            if (!Game.isEmptyBox(bounds)) {
                                int shotKind = 11;
                                if (phase == 2) shotKind = 3;
                                // Unlike fireShot this spawns a homing shot (true) with flag 512
                                // added to this enemy's flags.
                                Actor shot = Game.spawnProjectile(shotKind, directionTo(chaseTarget, 0, 0), bounds[0], bounds[1], this.getDepth(), posX, posY, true, 0, flags | 512);
                                // The shot remembers the group of its target in params[19].
                                shot.params[19] = chaseTarget.ownerId;
                            }
                            countShot();
                        } else {
                            // The state stays 7, so the next tick's selectTarget can find a new
                            // target; the idle animation uses the last aim zone.
                            this.chaseTarget = null;
                            startAnimation(facingAnimation(157, aimZone), -1);
                        }
                        break;
                }
            }
        }
        // Skipped in the defeated state 4, so its animation and timer are left as state 4 set
        // them.
        if (state != 4) {
            if (this.behavior == null && Game.popup == null) {
                // Staying in animation 157 for 150 ticks restarts it, and the counter in params[12]
                // then starts again from zero.
                if (sprite.getAnimation() == 157) {
                    params[12]++;
                    if (params[12] >= 150) {
                        setAnim(157);
                        params[12] = 0;
                    }
                } else {
                    params[12] = 0;
                }
            }
            // timer records whether the current animation is the attack animation: 5120 for
            // attack, 12800 otherwise.
            if (isAttackAction(sprite.getAnimation())) {
                timer = 5120;
            } else {
                timer = 12800;
            }
        }
    }

    /**
     * Picks the nearest free type 3 path node (prevId -1) that lies in a clear 15360-wide area on the
     * side this enemy faces. It must also be within 51200; the enemy then walks to it. Otherwise,
     * or when the item is within grid distance 4 or blocked, the enemy stops and wanders.
     */
    private void pickNearestNode() {
        // unlimited is never set, so the area test and the 51200 cost limit apply on every call.
        boolean unlimited = false;
        int wantedType = 3;
        int bestIndex = -1;
        int bestDistance = -1;
        Location here = new Location(posX, posY);
        int itemY = 0;
        int index;
        for (index = 0; index < Actor.pathNodes.length; ++index) {
            int itemX;
            // The node list ends at the first null entry.
            if (Actor.pathNodes[index] == null) break;
            if (Actor.pathNodes[index].type != wantedType) continue;
            if (Actor.pathNodes[index].prevId != -1) continue;
            if (!unlimited) {
                itemX = Actor.pathNodes[index].x;
                itemY = Actor.pathNodes[index].y;
                boolean inArea = false;
                // Facing frame 0 needs the enemy within 15360 to the left of the node and within
                // 15360 vertically, and frame 4 the same to the right; with any other frame no
                // node qualifies. For example, a node at x 40000 accepts an enemy at x 30000
                // facing frame 0.
                if (Actor.spriteFrame(flags) == 0) {
                    if (Game.isInRect(posX, posY, itemX - 15360, itemY - 15360, itemX, itemY + 15360)) {
                        inArea = true;
                    }
                } else if (Actor.spriteFrame(flags) == 4) {
                    if (Game.isInRect(posX, posY, itemX, itemY - 15360, itemX + 15360, itemY + 15360)) {
                        inArea = true;
                    }
                }
                if (!inArea) continue;
            }
            int itemDistance = Actor.pathCost(Actor.pathNodes[index], here);
            // The first candidate seeds the best; later ones replace it only when strictly
            // cheaper, so ties keep the earlier node.
            if (bestDistance == -1) {
                bestDistance = itemDistance;
                bestIndex = index;
            }
            if (bestDistance <= itemDistance) continue;
            bestDistance = itemDistance;
            bestIndex = index;
        }
        if (bestIndex == -1 || !unlimited && bestDistance > 51200) {
            this.nearestNode = null;
        } else {
            this.nearestNode = Actor.pathNodes[bestIndex];
        }
        if (this.nearestNode == null || Game.distance(posX, posY, nearestNode.x, nearestNode.y) <= 4 || isBlockedAt(nearestNode.x, nearestNode.y, 1024)) {
            this.nearestNode = null;
            clearMotion();
            wandering = true;
            this.chaseTarget = null;
        } else {
            // A usable node only sets the facing here; the movement comes from the state 0 logic.
            turnTo(nearestNode.x, nearestNode.y);
        }
    }

    /**
     * Both modes clear the partner, the idle, pause and flee flags, the idle counter and the
     * velocity. true stops and drops the script and keeps state, target and ammo. false refills
     * ammo params[10] from the level table, clears the reload, target and wandering, and enters
     * state 0.
     */
    private void reset(boolean clearScript) {
        partner = null;
        idle = false;
        paused = false;
        fleeing = false;
        params[12] = 0;
        velX = 0;
        velY = 0;
        if (clearScript && behavior != null) {
            behavior.stop();
            behavior = null;
            shouldRefresh = false;
        } else if (!clearScript) {
            params[10] = Tables.levels[params[2]][1];
            params[11] = 0;
            chaseTarget = null;
            wandering = false;
            setEnemyState(0);
        }
    }

    /**
     * Only animation 3 counts as an attack, the same test isStepFrame makes.
     */
    private static boolean isAttackAction(int animId) {
        switch (animId) {
            case 3:
                return true;
        }
        return false;
    }

    /**
     * prevState is written even when the state does not change, which case 1 relies on to stop
     * acting after it returns.
     */
    private void setEnemyState(int state) {
        prevState = this.state;
        this.state = state;
    }

    /**
     * While params[11] is above zero this uses up one tick of it, keeps the reload animation
     * playing, and returns true. When it reaches zero the state goes back to 0. Because it changes
     * state, each call counts as a tick.
     */
    private boolean tickReload() {
        if (params[11] > 0) {
            params[11]--;
            if (currentAnimation() != 317 && currentAnimation() != 134) {
                if (timer == 5120) {
                    setAnim(134);
                } else {
                    setAnim(317);
                }
            }
            if (params[11] == 0) {
                setEnemyState(0);
            } else if (sprite.isFinished()) sprite.setAnimation(currentAnimation(), 1);
            return true;
        }
        return false;
    }

    /**
     * Each shot uses one of params[10]. When none remain, it refills to 24 and starts a 32-tick
     * reload in state 5.
     */
    private void countShot() {
        // For example, with params[10] at 1 the next shot reaches 0, so ammo refills to 24 and 32
        // reload ticks start.
        if (--params[10] <= 0) {
            params[10] = 24;
            params[11] = 32;
            setEnemyState(5);
            startAnimation(facingAnimation(317, aimZone), -1);
        }
    }

    /**
     * Candidates must share this enemy's world and be a visible, undefeated, not-dirty kind 27, an
     * undefeated kind 12, or anything the player can target; the nearest within 320 wins.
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
        for (int i = 0; i < Game.unitCount; i++) {
            if (Game.units[i] == null) continue;
            Actor candidate = Game.units[i];
            boolean eligible = !Actor.inDifferentWorlds(candidate, this) && (candidate.kind == 27 && candidate.isVisible() && !Actor.isDefeated(candidate) && !candidate.isMarkedDirty() || candidate.kind == 12 && !Actor.isDefeated(candidate)
                    || Game.player.canTarget(candidate));
            if (eligible) {
                int dist;
                // The previous target is never skipped by this test, so it can replace a nearer
                // pick found earlier and raise bestDistance.
                if ((dist = Game.distance(this, Game.units[i])) >= bestDistance && Game.units[i] != previous) continue;
                int free = 1;
                // In state 6 this enemy will not take the player's own target, or a target another
                // of Game.squadMates is already chasing. keepPrevious records that such a conflict
                // involved the previous target.
                if (state == 6) {
                    if (Game.units[i] == Game.player.target) {
                        if (Game.player.target == previous) keepPrevious = 1;
                        continue;
                    }
                    for (int other = 0; other < Game.squadMateCount; other++) {
                        if (Game.squadMates[other] == this || Game.squadMates[other].chaseTarget != Game.units[i]) continue;
                        free = 0;
                        if (Game.squadMates[other].chaseTarget == previous) keepPrevious = 1;
                        break;
                    }
                }
                if (free != 0) {
                    chaseTarget = null;
                    chaseTarget = Game.units[i];
                    bestDistance = dist;
                }
            }
        }
        // A newly found target is discarded in favour of the previous one unless keepPrevious is
        // set or there was no previous; only a real switch resets phase to 0.
        if (chaseTarget != previous && chaseTarget != null) {
            if (keepPrevious == 0 && previous != null) {
                chaseTarget = previous;
            }
            else {
                phase = 0;
            }
        }
        // Worked values: a distance of 100 gives (10 - 100 / 29) * 3 = (10 - 3) * 3 = 21; under 40
        // gives 33; with no candidate bestDistance stays 320 and gives (10 - 11) * 3 = -3.
        if (phase != 1) {
            if (bestDistance < 40) {
                pauseTicks = 33;
            } else {
                pauseTicks = (10 - bestDistance / 29) * 3;
            }
        }
        if (chaseTarget != null) {
            int targetX = this.chaseTarget.posX;
            int targetY = this.chaseTarget.posY;
            // Only the direction index is stored in params[21]; it is refreshed on every call that
            // has a target.
            int angle = Actor.zoneOfVector(targetX - posX, targetY - posY);
            if (params[21] != angle) {
                params[21] = angle;
            }
        }
    }

    private boolean isStepFrame() {
        switch (sprite.getAnimation()) {
            case 3:
                return true;
        }
        return false;
    }

    /**
     * Without a target the angle comes from shotAngles while animation 3 plays, or is horizontal
     * by facing (180 for frame 0, otherwise 0); with a target the enemy turns and aims straight at
     * it.
     */
    private void fireShot(boolean playAttackAnim) {
        applyPalette(2);
        int angle;
        int frameIndex;
        if (chaseTarget == null) {
            switch (sprite.getAnimation()) {
                case 3:
                    frameIndex = sprite.slot();
                    boolean facesDirectionZero = Actor.spriteFrame(flags) == 0;
                    // A frame past the end of shotAngles, or a negative one, falls back to row
                    // 0, so an animation longer than ten frames still shoots horizontally.
                    if (frameIndex < 0 || frameIndex >= shotAngles.length) {
                        frameIndex = 0;
                    }
                    angle = facesDirectionZero ? shotAngles[frameIndex][0] : shotAngles[frameIndex][1];
                    break;
                default:
                    angle = AngleConstants.angle0;
                    if (Actor.spriteFrame(flags) == 0) {
                        angle = AngleConstants.angle180;
                        break;
                    }
                    break;
            }
        } else {
            turnTo(chaseTarget.posX, chaseTarget.posY);
            angle = Game.angleTo(chaseTarget.posX - posX, chaseTarget.posY - posY);
        }
        // The shot is only fired when bounds is not all zero. With a positive params[1], each edge
        // is first scaled about posX and posY by params[1] percent, for example 50 halves the box.
        if (bounds[0] != 0 || bounds[1] != 0 || bounds[2] != 0 || bounds[3] != 0) {
            if (params[1] > 0) {
                int left = (bounds[0] - posX) * params[1] / 100;
                int right = (bounds[2] - posX) * params[1] / 100;
                int top = (bounds[1] - posY) * params[1] / 100;
                int bottom = (bounds[3] - posY) * params[1] / 100;
                bounds[0] = posX + left;
                bounds[2] = posX + right;
                bounds[1] = posY + top;
                bounds[3] = posY + bottom;
            }
            Game.spawnProjectile(11, angle, bounds[0], bounds[1], getDepth(), posX, posY, false, 0, flags);
            countShot();
        }
        // Each angle band below leads to animation 3 when timer is not 5120.
        if (playAttackAnim) {
            if (angle >= AngleConstants.angle30 && angle <= AngleConstants.angle345) {
                if (angle < AngleConstants.angle60) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle90) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle120) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle150) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle180) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle210) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle240) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle270) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle300) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                } else if (angle < AngleConstants.angle330) {
                    if (timer != 5120) {
                        setAnim(3);
                    }
                }
            } else if (timer != 5120) {
                setAnim(3);
            }
            // This call starts animation 3 whatever the angle and timer, so the end of update sets
            // timer to 5120; because setAnim never saves animation 3, this second call keeps the
            // savedAnim from the first.
            setAnim(3);
        }
    }

    /**
     * The animation being left is remembered as savedAnim, except animations 3 and 307, so those
     * are never returned to later.
     */
    private void setAnim(int animId) {
        switch (sprite.getAnimation()) {
            case 3:
            case 307:
                break;
            default:
                this.savedAnim = sprite.getAnimation();
        }
        startAnimation(animId, 1);
    }

    /** Switches the palette only, as setGuard does. */
    private void applyPalette(int mode) {
        this.palette = mode;
        this.sprite.setPalette(mode);
    }

    /** Stores the direction index toward the point in params[21], as selectTarget does. */
    private void turnTowards(int fromX, int fromY, int toX, int toY) {
        // The angle is measured from the given point, not from the current position, which matters
        // after a trial move has changed posX and posY.
        params[21] = Actor.zoneOfVector(toX - fromX, toY - fromY);
    }

    /**
     * Activating stores the current depth in params[20] and switches to depth 95. It does nothing
     * if the depth is already 95.
     */
    final void setGuard(boolean activate) {
        if (activate) {
            if (this.getDepth() != 95) {
                params[20] = this.getDepth();
                setDepth(95);
                // Activating also disables the actor and sets palette 4; deactivating restores the
                // depth from params[20], re-enables it and sets palette 0.
                setEnabled(false);
                this.palette = 4;
                this.sprite.setPalette(palette);
                return;
            }
        } else if (this.getDepth() == 95) {
            depth = params[20];
            setEnabled(true);
            this.palette = 0;
            this.sprite.setPalette(this.palette);
        }
    }

    final void render() {
        // The image is created at the inset size on the first render; later changes to insetWidth
        // or insetHeight do not recreate it.
        if (insetImage == null) {
            this.insetImage = Image.createImage(insetWidth, insetHeight);
        }
        if (insetFrame == null) {
            insetFrame = new Animator(Game.sheets[57], 0, 0);
            insetFrame.setAnimation(0, 1);
        }
        // insetFrame is static, so it advances by frameDelta once for each enemy rendered in a
        // frame.
        insetFrame.update(Game.frameDelta);
        insetSlide--;
        Graphics cache = this.insetImage.getGraphics();
        Graphics savedGraphics = Game.graphics;
        int top = this.insetMapY;
        int left = this.insetMapX;
        // From here draws that use Game.graphics go into the inset image.
        Game.graphics = cache;
        // Tiles are 20 units wide, and the last row and column are inclusive so a partly shown
        // tile is covered: insetMapX 45 with insetWidth 100 draws columns 2 to 7, six tiles.
        int firstCol = left / 20;
        int firstRow = top / 20;
        int lastCol = firstCol + this.insetWidth / 20;
        int lastRow = firstRow + this.insetHeight / 20;
        int drawX = 0;
        int drawY = 0;
        for (int i = firstCol; i <= lastCol; i++) {
            for (int j = firstRow; j <= lastRow; j++) {
                // Columns are the outer loop, so drawY returns to 0 for each new column.
                Animator.drawTile(cache, 0, i, j, drawX, drawY);
                drawY += 20;
            }
            drawY = 0;
            drawX += 20;
        }
        // Positions are shifted right 8 bits into the inset map's units, then made relative to its
        // top-left.
        this.screenX = (posX >> 8) - left;
        this.screenY = (posY >> 8) - top;
        // params[1] is the same percentage scale fireShot applies to bounds; 100 and values at or
        // below zero are not applied.
        if (params[1] > 0 && params[1] != 100) sprite.setScale(params[1]);
        if (params[2] == 0) this.sprite.sheet.setPose(0);
        // The fade level in params[14] rises 20 per frame up to 100 while params[13] is 1, and falls
        // 40 per frame down to 0 otherwise.
        if (params[13] == 1) {
            params[14] += 20;
            if (params[14] >= 100) {
                params[14] = 100;
            }
        } else {
            if (params[14] > 0) {
                params[14] -= 40;
                if (params[14] < 0) {
                    params[14] = 0;
                }
            }
        }
        // While a fade is under way a bar drawn at level params[14] replaces the sprite.
        if (params[14] > 0) {
            Game.drawBar(cache, this, Game.barImage, 0x66000000, Game.barColor, Game.barWidth, Game.barHeight, params[14]);
        } else {
            sprite.setPosition(this.screenX, this.screenY);
            sprite.draw();
        }
        // Scale and pose are reset after drawing, so the params[1] scale and the pose 0 setting
        // apply only to this enemy's draw.
        sprite.setScale(-1);
        sprite.sheet.setPose(-1);
        // The health overlay is drawn only when params[0] is 0 and Actor.isPassable accepts the
        // current animation id.
        if (params[0] == 0 && Actor.isPassable(currentAnimation())) {
            if (overlay == null) {
                overlay = new Animator(Game.sheets[22], this.screenX, this.screenY);
            }
            overlay.setPosition(this.screenX, this.screenY);
            overlay.setAnimation(119, -1);
            overlay.draw();
            overlay.setAnimation(120, -1);
            int barWidth = overlay.sheet.widthOf(overlay.sheet.getAnimFrame(120, 0));
            // The bar width is scaled by health over maximum; params[17] must not be zero here.
            Game.applyClip(this.screenX - (barWidth >> 1), this.screenY - 100, barWidth * this.params[8] / this.params[17], 200);
            overlay.draw();
            // The clip is reset to the 240 by 320 area at the origin.
            Game.applyClip(0, 0, 240, 320);
        }
        // The saved graphics target must be restored before drawing to the screen, or later draws
        // would go into insetImage.
        Game.graphics = savedGraphics;
        if (this.insetSlide < 0) {
            Game.drawImage(this.insetImage, this.insetX, this.insetY, 0);
            insetFrame.setPosition(this.insetX, this.insetY);
            this.insetSlide = -1;
        } else {
            // For example, with insetY 10, insetHeight 60 and insetSlide 4 the image is drawn at
            // -60 + 70 * 4 / 8 = -25.
            int bottom = this.insetY + this.insetHeight;
            // The image slides in from above over 8 frames. At insetSlide 8 it sits at -insetHeight
            // + bottom * 0 / 8 = -insetHeight; at 0 it reaches insetY.
            int slideY = -this.insetHeight + bottom * (8 - this.insetSlide) / 8;
            Game.drawImage(this.insetImage, this.insetX, slideY, 0);
            insetFrame.setPosition(this.insetX, slideY);
        }
        // The frame is drawn over the inset at the same position on every render, whether the
        // inset is sliding or settled.
        insetFrame.draw();
    }
}
