class Actor {

    /**
     * Dispatches on the victim's kind. Flag bit 1 asks for a follow-up lookup at a packed tile of
     * the victim, and the kind branches add bit 2 or bit 4 to pick the lookup.
     */
    final void takeDamage(Actor victim, int amount, int hitType, int dx, int dy, int sourceKind, int flags) {
        int kind = victim.kind;
        int tileX = 0;
        int tileY = 0;
        switch (kind) {
            case 0:
                PlayerSprite player = Game.player;
                // Each hit of type 13 while on transport lowers the transport's params[2] by 256,
                // floored at 1024. For example, 1200 becomes 944, which is then clamped to 1024.
                if (hitType == 13 && player.isOnTransport()) {
                    final int[] parms = player.target2.params;
                    parms[2] -= 256;
                    if (player.target2.params[2] < 1024) {
                        player.target2.params[2] = 1024;
                    }
                }

                player.onHit(this, amount, hitType);
                break;

            case 3:
                if (hitType == 4) {
                    victim.decreaseTimer(9999);
                }

                break;

            case 4:
                if (hitType == 2 && victim.isPreparingAttack()) {
                    victim.spawnProjectile();
                }

                break;

            case 11:
                if (victim.params[0] > 0 && !compareSeniority(victim, victim.parent)) {
                    victim.params[0] -= amount;
                    if (victim.params[0] > 0 && hitType == 11) {
                        victim.params[4] = 1;
                        victim.overlay = new Animator(victim.getTable(), victim.posX, victim.posY);
                        victim.overlay.playAnim(32, -1);
                        victim.setAnimMode(5);
                    }
                }

                break;

            case 12:
                // Once params[0] reaches zero the state becomes 7, and every later hit is ignored,
                // as are all hits from source kind 7.
                if (victim.state != 7 && sourceKind != 7) {
                    victim.params[0] -= amount;
                    if (victim.params[0] <= 0) {
                        victim.setState4(7);
                    } else if (victim.state != 6) {
                        victim.params[8] = 1;
                        if (victim.state == 1 && sourceKind == 0) {
                            victim.parent = Game.player;
                            victim.setState4(3);
                        }
                    }
                }

                break;

            case 14:
                victim.absorbHit(amount);
                break;

            case 19:
                if (victim.params[0] == 11) {
                    if (victim.getFrameIndex() == 2) {
                        victim.stopAt(false);
                    } else if (victim.isInCombatRange()) {
                        victim.stopAt(true);
                    }
                }

                break;

            case 22:
                // This victim loses a flat 20 per hit whatever the amount, never going below 0.
                victim.params[1] -= 20;
                if (victim.params[1] < 0) {
                    victim.params[1] = 0;
                }

                break;

            case 27:
                // States 21 and 25 are always hit by hit types 4, 2 and 1; otherwise the victim decides
                boolean hittable = true;
                if ((victim.state != 21 && victim.state != 25) || (hitType != 4 && hitType != 2 && hitType != 1)) {
                    hittable = victim.isTargetable();
                }

                if (hittable) {
                    int angle = Game.directionOf(dx, dy);
                    // Hit type 3 knocks the victim back faster and forces the amount to 9999.
                    int speed = 2560;
                    if (hitType == 3) {
                        speed = 3584;
                        amount = 9999;
                    }

                    victim.velX = Game.toFixed(speed * Game.cosOf(angle));
                    victim.velY = Game.toFixed(speed * Game.sinOf(angle));
                    Actor bullet = victim;

                    // Leaving this labelled block with break hit skips the shared damage and
                    // reaction code below, but the tile lookup driven by flags still runs.
                    hit:
                    if (bullet.params[1] > 0 && !compareSeniority(bullet, Game.player) && hitType != 11) {
                        if (bullet.isRiding()) {
                            bullet.params[1] -= amount;
                            if (bullet.params[1] <= 0 && bullet.carried.state == 1) {
                                bullet.issueOrder(bullet.posX, bullet.posY, -1, false, true, false, 5);
                                if (Game.isNetworked() && bullet.carried.overlay.getAnimState() != 11 && bullet.carried.overlay.getAnimState() != 13) {
                                    bullet.carried.sprite.playAnim(33, 1);
                                } else {
                                    bullet.carried.sprite.playAnim(31, 1);
                                }

                                bullet.carried.overlay.setSpeed(-1);
                                bullet.carried.partner.markRemoved();
                                bullet.carried.partner = null;
                                bullet.carried.state = 3;
                                if (Game.isNetworked()) {
                                    bullet.carried.setKind(bullet.depth - 1);
                                }
                            }
                        } else if (bullet.isClimbing()) {
                            bullet.params[1] -= amount;
                            if (bullet.params[1] > 0) {
                                bullet.setState3(53);
                            }
                        } else {
                            // Dropping the carried actor does not end the hit; the hit-type
                            // handling below still runs.
                            if (bullet.isInWater() && bullet.isLanding()) {
                                if (bullet.carried != null) {
                                    bullet.carried.markRemoved();
                                    bullet.carried = null;
                                }
                            } else if (bullet.isCarryingState()) {
                                bullet.params[1] -= amount;
                                if (bullet.params[1] <= 0) {
                                    bullet.setState3(37);
                                }

                                break hit;
                            }

                            if (hitType == 4 || hitType == 2) {
                                // amount 9999 makes the later params[1] subtraction effectively
                                // lethal. Hit type 1 keeps the caller's amount.
                                amount = 9999;
                                if (Game.autoPlay && hitType == 4 && Game.isHardMode()) {
                                    bullet.clearMotion();
                                    bullet.params[26] = 32;
                                    bullet.setState3(50);
                                } else {
                                    // Adding 4 and wrapping at 8 turns the victim to face against
                                    // its knockback among eight directions; for example, 6 becomes
                                    // 2.
                                    bullet.setDirection((computeKey(bullet.velX, bullet.velY) + 4) % 8);
                                    bullet.setState3(43);
                                }
                            } else if (hitType == 1) {
                                if (Game.autoPlay) {
                                    bullet.clearMotion();
                                    bullet.params[26] = 32;
                                    bullet.setState3(50);
                                } else {
                                    bullet.setDirection((computeKey(bullet.velX, bullet.velY) + 4) % 8);
                                    bullet.setState3(43);
                                }
                            } else if (hitType != 12 && hitType != 13) {
                                if (sourceKind == 22 || sourceKind == 1 || sourceKind == 3 || sourceKind == 2) {
                                    amount = 9999;
                                    if (bullet.tryFindPath()) {
                                        bullet.setState3(45);
                                    } else {
                                        bullet.setDirection((computeKey(bullet.velX, bullet.velY) + 4) % 8);
                                        if (Game.autoPlay && Game.isHardMode()) {
                                            bullet.setState3(48);
                                        } else {
                                            bullet.setState3(40);
                                        }
                                    }
                                }
                            } else {
                                amount = 9999;
                                bullet.setState3(42);
                            }

                            if (sourceKind == 1 || sourceKind == 2) {
                                if (!bullet.hasTarget()) {
                                    Actor enemy = bullet;

                                    // Nearby allies of another owner turn toward the victim
                                    for (int i = 0; i < Game.actorCount; i++) {
                                        Actor proxy = Game.actors[i];
                                        // Excludes other kind-27 actors that are inert, flagged 64
                                        // or in state 34, and only turns those with a different
                                        // owner from the victim.
                                        if (!compareSeniority(Game.player, proxy) && proxy.kind == 27 && !isInert(proxy) && proxy.ownerId != enemy.ownerId && !proxy.hasFlag(64) && proxy.state != 34) {
                                            int distance = Game.distanceBetween(proxy, enemy);
                                            if (distance <= 80) {
                                                proxy.setDirection(computeKey(enemy.posX - proxy.posX, enemy.posY - proxy.posY));
                                            }
                                        }
                                    }
                                }
                            } else {
                                bullet.setFreezeMode(1);
                                setAllState(1);
                            }

                            // The state chosen above is set before this subtraction. The follow-up
                            // reactions run only if params[1] stays above zero.
                            bullet.params[1] -= amount;
                            if (bullet.isLanding() && bullet.params[1] > 0) {
                                if (hitType == 10) {
                                    bullet.setState3(34);
                                } else if (hitType == 3) {
                                    bullet.setDirection((computeKey(bullet.velX, bullet.velY) + 4) % 8);
                                    bullet.setState3(33);
                                } else if (bullet.isShielded()) {
                                    bullet.setState3(22);
                                } else if (!bullet.hasWeapon() || bullet.params[1] > (bullet.params[2] << 1) / 3 || Game.randomRange(0, 100) >= 50) {
                                    if (bullet.isClimbing()) {
                                        bullet.setState3(53);
                                    } else {
                                        bullet.setState3(32);
                                    }
                                } else {
                                    bullet.saveOffset();
                                    if (bullet.params[10] != 2 && bullet.params[10] != 6) {
                                        bullet.setDirection(bullet.screenX > 120 ? 6 : 2);
                                    } else {
                                        bullet.setDirection(bullet.screenY > 160 ? 0 : 4);
                                    }

                                    bullet.setState3(31);
                                }
                            }
                        }
                    }

                    if ((flags & 1) != 0) {
                        if (victim.isRiding()) {
                            flags |= 4;
                            tileX = Game.packTile(victim.bounds2[0], victim.bounds2[2]);
                            tileY = Game.packTile(victim.bounds2[1], victim.bounds2[3]);
                        } else {
                            flags |= 2;
                            victim.updateBounds(1);
                            if (!Game.isClearArea(victim.area)) {
                                tileX = Game.packTile(victim.area[0], victim.area[2]);
                                tileY = Game.packTile(victim.area[1], victim.area[3]);
                            }
                        }
                    }
                }

                break;

            case 39: {
                int angle = Game.directionOf(dx, dy);
                if (victim.isKnockedDown()) {
                    // Here the knockback is the doubled unit direction, with no speed factor.
                    victim.params[9] = Game.toFixed(Game.cosOf(angle) << 1);
                    victim.params[10] = Game.toFixed(Game.sinOf(angle) << 1);
                }

                victim.params[6] -= amount;
                if (victim.isKnockedDown()) {
                    flags |= 4;
                    tileX = Game.packTile(victim.bounds2[0], victim.bounds2[2]);
                    tileY = Game.packTile(victim.bounds2[1], victim.bounds2[3]);
                }

                break;
            }

            default:
                break;
        }

        // Bit 4 is tested after bit 2, so its lookup wins when both are set.
        if ((flags & 1) != 0) {
            Actor found = null;
            if ((flags & 2) != 0) {
                found = Game.findActorAt(tileX, tileY, 7, 23);
            }

            if ((flags & 4) != 0) {
                found = Game.findActorAt(tileX, tileY, 7, 24);
            }

            if (found != null) {
                found.markIfReady();
            }
        }
    }

    /**
     * Applies a hit to every actor of a damageable kind whose bounds overlap this actor's.
     */
    private void alertNearby(int amount, int type, boolean cond) {
        updateBounds(0);
        // While a started dialogue has suppressOrders set, cond is forced off, so actors of kind 0
        // are never hit from here during it.
        if (Game.dialogue != null && Game.dialogue.isStarted() && Game.suppressOrders) {
            cond = false;
        }

        if (!Game.isClearArea(bounds2)) {
            for (int i = 0; i < Game.actorCount; i++) {
                Actor a = Game.actors[i];
                // Operator precedence makes kind 4 count only while isPreparingAttack() is true;
                // every other listed kind counts unconditionally. Kind 0 is left out whenever cond
                // is false.
                if ((a.kind == 0 || a.kind == 8 || a.kind == 27 || a.kind == 3 || a.kind == 22 || a.kind == 6 || a.kind == 19 || a.kind == 4 && a.isPreparingAttack() || a.kind == 12 || a.kind == 11 || a.kind == 14) && !compareSeniority(this, a) && (cond || a.kind != 0)) {
                    a.updateBounds(0);
                    if (Game.areOverlapping(bounds2, a.bounds2)) {
                        applyHit(a, amount, type, a.posX - posX, a.posY - posY, -1);
                    }
                }
            }
        }
    }

    public static void relinkPathNodes() {
        // pool2 must be packed from index 0, because the scan stops at the first null.
        for (int i = 0; i < pool2.length && pool2[i] != null; i++) {
            if (pool2[i].linkId >= 0) {
                Location other = findPathNode(pool2[i].linkId);
                if (other != null) {
                    // Writes a back-reference: the node named by linkId receives the id of the
                    // node that links to it.
                    other.resolvedId = pool2[i].id;
                }
            }
        }
    }

    public static Location findPathNode(int id) {
        // A negative id means "no link".
        if (id < 0) {
            return null;
        } else {
            // Only the first effectCount entries are searched, so nodes stored beyond that count
            // are never found.
            for (int i = 0; i < effectCount && pool2[i] != null; i++) {
                if (pool2[i].id == id) {
                    return pool2[i];
                }
            }

            return null;
        }
    }

    // ── Pathfinding ──────────────────────────────────────────────────────────

    public final boolean advancePath(int speed) {
        if (homeLocation == null) {
            return true;
        } else {
            if (stepToward(homeLocation.tileX, homeLocation.tileY, speed)) {
                homeLocation = homeLocation.next;
            }

            if (homeLocation == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 1 path done, 2 waiting at node, 3 still moving, 4 advanced to next node
    public final int moveAlongPath(int speed, int amount) {
        if (homeLocation == null) {
            return 1;
        } else {
            if (stepToward(homeLocation.tileX, homeLocation.tileY, speed)) {
                // remaining is a countdown spent at the node. When it runs out, the path follows
                // linkId rather than next.
                homeLocation.remaining -= amount;
                if (homeLocation.remaining <= 0) {
                    homeLocation = findPathNode(homeLocation.linkId);
                    if (homeLocation == null) {
                        return 1;
                    } else {
                        // The linked node is reset before it becomes the destination, so its
                        // countdown restarts on each visit.
                        homeLocation.reset();
                        return 4;
                    }
                } else {
                    return 2;
                }
            } else {
                return 3;
            }
        }
    }

    /**
     * Counts the links after the head. 20 or more means at least 21 nodes.
     */
    private boolean hasLongPath() {
        int count = 0;
        Location path;
        if (homeLocation == null) {
            path = null;
        } else {
            for (path = homeLocation; path.next != null; path = path.next) {
                count++;
            }
        }

        if (count >= 20) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nodes after the head are released, and then the head itself is dropped.
     */
    public final void clearPath() {
        if (homeLocation != null && homeLocation.next != null) {
            homeLocation.next.release();
        }

        homeLocation = null;
    }

    /**
     * Builds a waypoint path toward (toX, toY), stepping sideways around blocked tiles.
     */
    public final boolean findPath(int fromX, int fromY, int toX, int toY) {
        clearPath();
        int cost;
        // A goal within cost 5 builds no path at all. The old path has already been cleared, so
        // destination stays null.
        if ((cost = Game.estimateCost(fromX, fromY, toX, toY)) < 5) {
            return false;
        }

        // The head node is the start point itself, so a usable path always has at least one node
        // after it.
        homeLocation = new Location(fromX, fromY);
        Location path = homeLocation;
        int x = fromX;
        int y = fromY;
        boolean leftBlocked = true;
        boolean rightBlocked = true;
        boolean upBlocked = true;
        boolean downBlocked = true;
        int offsetX = 0;
        int offsetY = 0;

        while (cost >= 5 && (leftBlocked || rightBlocked || upBlocked || downBlocked)) {
            int availX = toX - x;
            int availY = toY - y;
            // 1280 is 5 after the >> 8 in isWalkable. Each axis steps a whole 1280 toward the
            // goal, or not at all once it is closer than that.
            if (Game.absValue(availX) < 1280) {
                offsetX = 0;
            } else if (availX < 0) {
                offsetX = -1280;
            } else if (availX > 0) {
                offsetX = 1280;
            }

            if (Game.absValue(availY) < 1280) {
                offsetY = 0;
            } else if (availY < 0) {
                offsetY = -1280;
            } else if (availY > 0) {
                offsetY = 1280;
            }

            // Both axes are within one step of the goal. Success means at least one node was added
            // after the head.
            if (offsetX == 0 && offsetY == 0) {
                if (homeLocation.next != null) {
                    return true;
                } else {
                    return false;
                }
            }

            // Walk straight toward the goal while the way is open
            boolean addedNode = false;
            while (isWalkable(x + offsetX, y + offsetY) && cost >= 5) {
                x += offsetX;
                y += offsetY;
                addedNode = true;
                cost = Game.estimateCost(x, y, toX, toY);
                availX = toX - x;
                availY = toY - y;
                // The walk stops as soon as a moving axis is within one step of the goal, so the
                // next outer pass can recompute the offsets.
                if (offsetX != 0 && Game.absValue(availX) < 1280 || offsetY != 0 && Game.absValue(availY) < 1280) {
                    break;
                }
            }

            boolean destinationReached;
            if (addedNode) {
                appendPathNode(path, x, y);
                // hasLongPath caps construction. With 21 or more nodes, findPath returns true even
                // though the goal has not been reached.
                destinationReached = hasLongPath();
                if (destinationReached) {
                    return true;
                }

                if (offsetX != 0 && Game.absValue(availX) < 1280 || offsetY != 0 && Game.absValue(availY) < 1280) {
                    continue;
                }
            }

            destinationReached = false;
            // The four blocked flags mean "that side is still being searched"; false means the
            // side was given up or not chosen. When the vertical step is open, both start false
            // and the sideways search is skipped.
            leftBlocked = !isWalkable(x, y + offsetY);
            rightBlocked = leftBlocked;
            // The preferred side takes its first opening at once. The other side only records its
            // opening, and that opening is taken once eight tries have passed without the
            // preferred side finding one.
            boolean checkUpFirst = leftBlocked && offsetX <= 0;
            int tryI = 0;
            int nearestLeftI = 0;
            int nearestRightI = 0;

            while (cost >= 5 && (leftBlocked || rightBlocked)) {
                ++tryI;
                if (leftBlocked && nearestLeftI == 0) {
                    // A wall on the current row ends the search on that side, since the actor
                    // could not slide along it.
                    if (!isWalkable(x - tryI * 1280, y)) {
                        leftBlocked = false;
                    }

                    if (leftBlocked && isWalkable(x - tryI * 1280, y + offsetY)) {
                        if (checkUpFirst) {
                            rightBlocked = false;
                            destinationReached = true;
                            break;
                        }

                        nearestLeftI = tryI;
                    }
                } else if (tryI >= 8 && nearestLeftI != 0) {
                    rightBlocked = false;
                    destinationReached = true;
                    break;
                }

                if (rightBlocked && nearestRightI == 0) {
                    if (!isWalkable(x + tryI * 1280, y)) {
                        rightBlocked = false;
                    }

                    if (rightBlocked && isWalkable(x + tryI * 1280, y + offsetY)) {
                        if (!checkUpFirst) {
                            leftBlocked = false;
                            destinationReached = true;
                            break;
                        }

                        nearestRightI = tryI;
                    }
                } else if (tryI >= 8 && nearestRightI != 0) {
                    leftBlocked = false;
                    destinationReached = true;
                    break;
                }

                // Neither side found an opening, so control falls through to the up/down search
                // below.
                if (!leftBlocked && !rightBlocked) {
                    break;
                }

                // Cost is re-estimated from the one side still searching, so the loop can stop
                // once that candidate lands within 5 of the goal.
                if (leftBlocked && !rightBlocked) {
                    cost = Game.estimateCost(x - tryI * 1280, y + offsetY, toX, toY);
                } else if (!leftBlocked && rightBlocked) {
                    cost = Game.estimateCost(x + tryI * 1280, y + offsetY, toX, toY);
                }
            }

            if (destinationReached) {
                boolean hasMoved = false;
                if (leftBlocked) {
                    if (nearestLeftI != 0) {
                        // After an immediate break, nearestLeftI is still 0 and tryI already holds
                        // the opening's distance.
                        tryI = nearestLeftI;
                    }

                    // The actor steps to the column just before the opening and adds a node only
                    // if it moved, then makes one diagonal step into it. For example, nearestLeftI
                    // 3 gives a node at x - 2560, then one at x - 3840, y + offsetY.
                    while (tryI > 1) {
                        --tryI;
                        x -= 1280;
                        hasMoved = true;
                    }

                    if (hasMoved) {
                        appendPathNode(path, x, y);
                    }

                    x -= 1280;
                    y += offsetY;
                    appendPathNode(path, x, y);
                    destinationReached = hasLongPath();
                    if (destinationReached) {
                        return true;
                    }
                } else if (rightBlocked) {
                    if (nearestRightI != 0) {
                        tryI = nearestRightI;
                    }

                    while (tryI > 1) {
                        --tryI;
                        x += 1280;
                        hasMoved = true;
                    }

                    if (hasMoved) {
                        appendPathNode(path, x, y);
                    }

                    x += 1280;
                    y += offsetY;
                    appendPathNode(path, x, y);
                    destinationReached = hasLongPath();
                    if (destinationReached) {
                        return true;
                    }
                }
            } else {
                destinationReached = false;
                upBlocked = true;
                downBlocked = true;
                // Mirrors the sideways search: moving up or not at all prefers the upward detour.
                boolean checkLeftFirst = offsetY <= 0;
                tryI = 0;
                int nearestUpI = 0;
                int nearestDownI = 0;

                while (cost >= 5 && (upBlocked || downBlocked)) {
                    ++tryI;
                    if (upBlocked && nearestUpI == 0) {
                        if (!isWalkable(x, y - tryI * 1280)) {
                            upBlocked = false;
                        }

                        if (upBlocked && isWalkable(x + offsetX, y - tryI * 1280)) {
                            if (checkLeftFirst) {
                                downBlocked = false;
                                destinationReached = true;
                                break;
                            }

                            nearestUpI = tryI;
                        }
                    } else if (tryI >= 8 && nearestUpI != 0) {
                        downBlocked = false;
                        destinationReached = true;
                        break;
                    }

                    if (downBlocked && nearestDownI == 0) {
                        if (!isWalkable(x, y + tryI * 1280)) {
                            downBlocked = false;
                        }

                        if (downBlocked && isWalkable(x + offsetX, y + tryI * 1280)) {
                            if (!checkLeftFirst) {
                                upBlocked = false;
                                destinationReached = true;
                                break;
                            }

                            nearestDownI = tryI;
                        }
                    } else if (tryI >= 8 && nearestDownI != 0) {
                        upBlocked = false;
                        destinationReached = true;
                        break;
                    }

                    if (!upBlocked && !downBlocked) {
                        break;
                    }

                    if (upBlocked && !downBlocked) {
                        cost = Game.estimateCost(x + offsetX, y - tryI * 1280, toX, toY);
                    } else if (!upBlocked && downBlocked) {
                        cost = Game.estimateCost(x + offsetX, y + tryI * 1280, toX, toY);
                    }
                }

                if (destinationReached) {
                    boolean movedVertically = false;
                    if (upBlocked) {
                        if (nearestUpI != 0) {
                            tryI = nearestUpI;
                        }

                        while (tryI > 1) {
                            --tryI;
                            y -= 1280;
                            movedVertically = true;
                        }

                        if (movedVertically) {
                            appendPathNode(path, x, y);
                        }

                        x += offsetX;
                        y -= 1280;
                        appendPathNode(path, x, y);
                        destinationReached = hasLongPath();
                        if (destinationReached) {
                            return true;
                        }
                    } else if (downBlocked) {
                        if (nearestDownI != 0) {
                            tryI = nearestDownI;
                        }

                        while (tryI > 1) {
                            --tryI;
                            y += 1280;
                            movedVertically = true;
                        }

                        if (movedVertically) {
                            appendPathNode(path, x, y);
                        }

                        x += offsetX;
                        y += 1280;
                        appendPathNode(path, x, y);
                        destinationReached = hasLongPath();
                        if (destinationReached) {
                            return true;
                        }
                    }
                }
            }
        }

        // Also returns true when the loop ends because cost fell below 5 or no detour exists in
        // either direction.
        return true;
    }

    /**
     * Walks to the tail on every append. This is linear in path length, which hasLongPath keeps
     * short.
     */
    private static void appendPathNode(Location path, int tileX, int tileY) {
        Location node = new Location(tileX, tileY);

        Location current;
        for (current = path; current.next != null; current = current.next) {
        }

        current.next = node;
    }

    public static int pathCost(Location loc1, Location loc2) {
        // Shifting left by 8 puts the estimate back into the same fixed-point units as the
        // coordinates.
        return Game.estimateCost(loc1.tileX, loc1.tileY, loc2.tileX, loc2.tileY) << 8;
    }

    private boolean isWalkable(int x, int y) {
        // Coordinates are fixed-point; >> 8 gives the tile coordinates that tileAt takes.
        int tile = Game.tileAt(x >> 8, y >> 8);
        return isPassable(tile);
    }

    // Draws the current path as line segments in alternating colours
    private void drawPath() {
        if (homeLocation == null) {
            return;
        }
        Location path = homeLocation;
        int count = 0;
        Game.setColor(-1);

        while (path.next != null) {
            ++count;
            // Odd-numbered segments, including the first, use the same colour set before the loop.
            if ((count & 1) != 0) {
                Game.setColor(-1);
            } else {
                Game.setColor(-65281);
            }

            Game.drawLine((path.tileX >> 8) - Animator.getOffsetX(0), (path.tileY >> 8) - Animator.getOffsetY(0), (path.next.tileX >> 8) - Animator.getOffsetX(0), (path.next.tileY >> 8) - Animator.getOffsetY(0));
            path = path.next;
        }
    }

}
