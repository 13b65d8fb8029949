class Actor {

    /**
     * {@summary Classify an angle into one of eight zones (0..7), or -1 when none matches.}
     *
     * @param coord {@summary Angle to classify.}
     * @return {@summary Zone index.}
     */
    public static int zoneOf(int coord) {
        // Half the width of a 45-unit zone. For example, a full turn of 360 gives a tolerance of
        // 22, because the division truncates.
        int tol = AngleConstants.angle360 / 16;
        int zone = -1;
        // Neighbouring ranges share their end values, and the first matching test wins, so a value
        // exactly on a boundary goes to the earlier zone in this chain.
        if (coord >= AngleConstants.angle0 - tol && coord <= AngleConstants.angle0 + tol)
            zone = 0;
        else if (coord >= AngleConstants.angle0 + tol && coord <= AngleConstants.angle0 + tol * 3)
            zone = 1;
        else if (coord < AngleConstants.angle0 + tol * 3 && (coord < AngleConstants.angle90 || coord > AngleConstants.angle90 + tol)) {
            if (coord >= AngleConstants.angle90 + tol && coord <= AngleConstants.angle90 + tol * 3)
                zone = 3;
            else if (coord >= AngleConstants.angle180 - tol && coord <= AngleConstants.angle180 + tol)
                zone = 4;
            else if (coord >= AngleConstants.angle180 + tol && coord <= AngleConstants.angle180 + tol * 3)
                zone = 5;
            else if (coord >= AngleConstants.angle270 - tol && coord <= AngleConstants.angle270 + tol)
                zone = 6;
            else if (coord >= AngleConstants.angle270 + tol && coord <= AngleConstants.angle270 + tol * 3)
                zone = 7;
        } else
            zone = 2;
        return zone;
    }

    /**
     * {@summary Map a zone index (0..7) back to its angle; other values give the angle of zone 0.}
     *
     * @param index {@summary Zone index.}
     * @return {@summary Angle of the zone.}
     */
    public static int boundOf(int index) {
        int bound = 0;
        switch (index) {
        case 0:
            bound = AngleConstants.angle0;
            break;
        case 1:
            bound = AngleConstants.angle45;
            break;
        case 2:
            bound = AngleConstants.angle90;
            break;
        case 3:
            bound = AngleConstants.angle135;
            break;
        case 4:
            bound = AngleConstants.angle180;
            break;
        case 5:
            bound = AngleConstants.angle225;
            break;
        case 6:
            bound = AngleConstants.angle270;
            break;
        case 7:
            bound = AngleConstants.angle315;
            break;
        default:
            bound = AngleConstants.angle0;
            break;
        }
        return bound;
    }

    /**
     * Whether the current frame index lies in a range starting at {@code v}: five frames wide for {@code s == 0},
     * three for {@code s == 1}, otherwise an exact match.
     *
     * @param v {@summary First frame index of the range.}
     * @param s {@summary Range selector.}
     * @return {@summary Whether the frame index is in range.}
     */
    public final boolean withinReach(int v, int s) {
        // Both ranges are inclusive: s == 0 covers v..v+4, and s == 1 covers v..v+2.
        if (s == 0) {
            return getFrameIndex() >= v && getFrameIndex() <= v + 4;
        }
        if (s == 1) {
            return getFrameIndex() >= v && getFrameIndex() <= v + 2;
        }
        return getFrameIndex() == v;
    }

    /**
     * Offsets {@code x} by {@code y} according to the direction group of {@code x}, flipping the sprite when
     * {@code y >= 5}.
     *
     * @param x {@summary Base value.}
     * @param y {@summary Offset step.}
     * @return {@summary Adjusted value.}
     */
    final int adjustPosition(int x, int y) {
        int m2 = PlayerSprite.getDirectionGroup(x);
        if (m2 == 0) {
            // In group 0, offsets 5..7 mirror back as 3, 2, 1 with the sprite flipped. Offsets
            // 0..4 are added as they are.
            if (y >= 5) {
                setFlipped(true);
                x = x + 8 - y;
            } else {
                setFlipped(false);
                x += y;
            }
        } else if (m2 == 1) {
            // In group 1 the offset is halved: y = 4 adds 2, and y = 6 adds 4 - 3 = 1 with the
            // sprite flipped.
            if (y >= 5) {
                setFlipped(true);
                x = x + 4 - (y >> 1);
            } else {
                setFlipped(false);
                x += y >> 1;
            }
        }
        // Any other direction group leaves x and the flip state unchanged.
        return x;
    }

    /**
     * {@summary Check whether this actor's box touches a kind-2 actor in state 1, and if so mark that actor
     * state 2 unless its type is 22, 1 or 3. Returns false at once when the box is empty.}
     *
     * @return {@summary Whether such an actor was touched.}
     */
    private boolean tryPickUp() {
        final Actor self = this;
        self.updateBounds(0);
        if (Game.isEmptyBox(self.bounds2))
            return false;

        for (int k = 0; k < Game.projectileCount; k++) {
            final Actor candidate = Game.projectiles[k];
            if (candidate != null) {
                if (candidate.kind == 2 && candidate.state == 1 && Game.overlapsBox(candidate, self.bounds2)) {
                    // Types 22, 1 and 3 are left in state 1, but they still end the search and
                    // return true.
                    if (candidate.params[0] == 22)
                        ;
                    else if (candidate.params[0] == 1)
                        ;
                    else if (candidate.params[0] == 3)
                        ;
                    else
                        candidate.state = 2;
                    // Only the first overlapping candidate is considered.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * {@summary Test whether the boxes of two actors intersect. The box used is chosen by {@code mode}.}
     *
     * @param act  {@summary Other actor.}
     * @param mode {@summary Box selector (0..3).}
     * @return {@summary Whether {@code act} overlaps this actor.}
     */
    public final boolean overlapsWith(Actor act, int mode) {
        final Actor self = this;
        if (act == null)
            return false;
        // Both actors' boxes are refreshed for this mode before comparing.
        self.updateBounds(mode);
        act.updateBounds(mode);

        int[] ab = self.bounds2;
        int[] bb = act.bounds2;
        switch (mode) {
        case 0:
            ab = self.bounds2;
            bb = act.bounds2;
            break;
        case 1:
            ab = self.area;
            bb = act.area;
            break;
        case 2:
            ab = self.boundsC;
            bb = act.boundsC;
            break;
        case 3:
            ab = self.bounds;
            bb = act.bounds;
            break;
        // A mode outside 0..3 compares the mode-3 boxes, but updateBounds was still called with
        // that mode.
        default:
            ab = self.bounds;
            bb = act.bounds;
            break;
        }

        if (Game.isEmptyBox(ab) || Game.isEmptyBox(bb))
            return false;
        return Game.boxesOverlap(ab, bb);
    }

    /**
     * {@summary Refresh the actor in slot {@code idx}, optionally moving it to this actor's position.}
     *
     * @param idx {@summary Actor slot.}
     * @param pos {@summary Whether to move it here.}
     * @return {@summary Whether an actor was found.}
     */
    boolean transferTo(int idx, boolean pos) {
        boolean moved = false;
        // A negative slot returns false without a lookup. The actor is made visible before it is
        // moved.
        if (idx >= 0) {
            final Actor p = Game.actorAt(idx);
            if (p != null) {
                moved = true;
                p.refresh();
                if (pos) {
                    p.posX = posX;
                    p.posY = posY;
                }
            }
        }
        return moved;
    }

    /**
     * {@summary Store a parameter scaled by the difficulty, using the actor's kind to decide the scale.}
     *
     * @param slot  {@summary Parameter index.}
     * @param value {@summary Unscaled value.}
     */
    private void scaleAttribute(int slot, int value) {
        // Difficulty 0 raises kind-0 values by 20% and lowers kinds 11, 12 and 27 by 20%.
        // Difficulty 1 keeps them, and any other difficulty reverses the scaling. For example, 50
        // becomes 60 or 40, and 7 * 120 / 100 truncates to 8. Other kinds leave the slot
        // unwritten.
        switch (kind) {
        case 0:
            if (Game.difficulty == 0) {
                params[slot] = value * 120 / 100;
                break;
            }
            if (Game.difficulty == 1) {
                params[slot] = value;
                break;
            }
            params[slot] = value * 80 / 100;
            break;

        case 11:
        case 12:
        case 27:
            if (Game.difficulty == 0) {
                params[slot] = value * 80 / 100;
            } else if (Game.difficulty == 1)
                params[slot] = value;
            else
                params[slot] = value * 120 / 100;
            break;

        default:
            break;
        }
    }

    /**
     * Decides whether {@code a} should be drawn after {@code b2} in the z-order.
     *
     * @param a  {@summary First actor.}
     * @param b2 {@summary Second actor.}
     * @return {@summary Whether the two should be swapped.}
     */
    private static boolean isBefore(Actor a, Actor b2) {
        // Compare depths — higher depths are drawn later
        if (a.depth != b2.depth) {
            if (a.depth > b2.depth)
                return true;
            return false;
        }
        // Same depth: fall back to the sort y.
        if (Game.sortY(a) != Game.sortY(b2)) {
            if (Game.sortY(a) > Game.sortY(b2))
                return true;
            return false;
        }
        // Same depth and sort y: fall back to x.
        if (a.posX <= b2.posX)
            return false;
        // A full tie returns false, so there is no swap and equal actors keep the order in which
        // they were pushed.
        return true;
    }

    /**
     * {@summary Reset counter to zero.}
     */
    static void resetCounter() {
        rectCount = 0;
    }

    /**
     * Clears the index buffer and empties it.
     */
    static void clearSorted() {
        for (int i2 = 0; i2 < shortBuffer.length; ++i2) {
            shortBuffer[i2] = 0;
        }
        shortCount = 0;
    }

    /**
     * Empties the index buffer.
     */
    static void resetCount() {
        shortCount = 0;
    }

    /**
     * Adds object slot {@code idx} to the sort list.
     *
     * @param idx {@summary Actor slot.}
     */
    public static void pushIndex(int idx) {
        // There is no bounds check: a 501st push in one pass throws
        // ArrayIndexOutOfBoundsException. Slots are stored as short, so they must be at most
        // 32767.
        shortBuffer[shortCount++] = (short) idx;
    }

    /**
     * Reorders the index buffer so drawBatch renders objects in the correct Z order via bubble-sort.
     */
    static void sortIndices() {
        final short[] list = shortBuffer;
        final int i2 = shortCount;
        short[] ai = list;
        final int j = i2;
        // This is a bubble sort that ends after a pass with no swaps. An already ordered buffer
        // costs one pass.
        for (int i = 0; i < j - 1; ++i) {
            boolean done = true;
            for (int k2 = 0; k2 < j - 1 - i; ++k2) {
                final short ii1 = ai[k2];
                final short ii2 = ai[k2 + 1];
                if (isBefore(Game.actors[ii1], Game.actors[ii2])) {
                    ai[k2] = ii2;
                    ai[k2 + 1] = ii1;
                    done = false;
                }
            }
            if (done)
                break;
        }
    }

    /**
     * {@summary Clear the redraw flag of every collected actor that belongs to the current pass, and return whether
     * any of them needed redrawing.}
     *
     * @return {@summary Whether any actor needed redrawing.}
     */
    public static boolean processPending() {
        boolean ret = false;
        for (int i2 = 0; i2 < shortCount; ++i2) {
            final Actor obj = Game.actors[shortBuffer[i2]];
            if (obj.sprite == null)
                continue;
            // Only actors whose 0x400 flag matches the current pass are handled
            if (!(Game.isOverlayPass() && obj.hasFlag(0x400)) && (Game.isOverlayPass() || obj.hasFlag(0x400)))
                continue;
            // An actor skipped by the pass test keeps its active flag until the pass it belongs to
            // runs.
            if (obj.active || Game.forceRedraw) {
                obj.active = false;
                ret = true;
            }
        }
        // Game.forceRedraw is cleared here, so a forced redraw lasts for a single call.
        Game.forceRedraw = false;
        return ret;
    }

    /**
     * {@summary Draw all collected objects whose depth lies in the given band.}
     *
     * @param minDepth {@summary Lowest depth drawn.}
     * @param maxDepth {@summary Depth above the band (exclusive).}
     * @param unused   {@summary Not read.}
     * @param bool     {@summary Passed on to the draw call.}
     */
    public static void drawBatch(int minDepth, int maxDepth, int unused, boolean bool) {
        for (int i2 = 0; i2 < shortCount; ++i2) {
            final Actor py = Game.actors[shortBuffer[i2]];
            // The band is minDepth inclusive to maxDepth exclusive. It compares the raw depth, so
            // an actor with depth 95 is drawn in the band containing 95, not by the value kept in
            // params.
            if (py.depth < minDepth || py.depth >= maxDepth || py.sprite == null)
                continue;
            // Only actors whose 0x400 flag matches the current pass are drawn
            if (!(Game.isOverlayPass() && py.hasFlag(0x400)) && (Game.isOverlayPass() || py.hasFlag(0x400)))
                continue;
            final TextRenderer renderer = py.sprite.renderer();
            final int startSeq = py.sprite.sequence();
            int baseX = renderer.anchorX(startSeq, 0);
            int baseY = renderer.anchorY(startSeq, 0);
            // A flipped sprite has its anchor mirrored on the flipped axis, so flipping keeps the
            // sprite about the same point. The low two flag bits are also passed to the draw call
            // as the flip bits.
            if (py.hasLowFlag())
                baseX = -baseX;
            if ((py.flags & 0x2) != 0)
                baseY = -baseY;
            renderer.setFrame(py.frame);
            Animator.draw(0, py.sprite.renderer(), py.sprite.currentFrame(), (py.posX >> 8) + baseX, (py.posY >> 8) + baseY,
                    py.flags & 0x3, bool);
        }
    }

    /**
     * Zeroes velocity and acceleration on both axes.
     */
    public final void clearMotion() {
        velX = velY = accelX = accelY = 0;
    }

    /**
     * {@summary Return {@code true} when the altitude is negative (airborne).}
     *
     * @return {@summary Whether the actor is in the air.}
     */
    final boolean isHalted() {
        if (timer < 0)
            return true;
        return false;
    }

    /**
     * {@summary Shift the screen y by 70% of the altitude in pixels.}
     */
    private void applyDrag() {
        // Altitude is never positive, so this moves screenY up. For example, an altitude of -2560
        // is -10 pixels, and -10 * 70 / 100 shifts screenY by -7.
        screenY += ((timer >> 8) * 70) / 100;
    }

    /**
     * {@summary Apply a downward acceleration to the altitude (gravity pull), scaled by the sub-step count when
     * sub-stepping. If the altitude goes above ground level (> 0) it is clamped to 0. Returns a value that grows
     * with the height.}
     *
     * @param speeds {@summary Vertical speeds; the entry at {@code index} is updated.}
     * @param index  {@summary Index of the speed to update.}
     * @return {@summary 100 plus the height in pixels.}
     */
    final int applyForce(int[] speeds, int index) {
        // Gravity is 0x300 (768) per full step. With sub-stepping, both the speed increase and the
        // altitude change are divided by Game.subSteps, so subSteps must be nonzero here. Integer
        // division drops remainders: with 5 sub-steps each call adds 153, not 153.6.
        if (Game.subStepping) {
            speeds[index] += 768 / Game.subSteps;
            timer += speeds[index] / Game.subSteps;
        } else {
            speeds[index] += 0x300;
            timer += speeds[index];
        }
        // The ground is altitude 0. Clamping keeps the altitude at or below 0, but the speed in
        // speeds[index] is not reset on landing.
        if (timer > 0)
            timer = 0;
        // Shift binds looser than arithmetic, so this is (-altitude * 20 / 20) >> 8, the height in
        // whole pixels. For example, an altitude of -2560 returns 110, and 100 on the ground.
        return 100 + (-timer * 20 / 20 >> 8);
    }

    /**
     * {@summary Add acceleration to velocity and velocity to position, then clear the acceleration. When
     * sub-stepping, each addition is divided by the sub-step count.}
     */
    final void integrate() {
        // Velocity is updated first, so this step's acceleration already moves the position. With
        // 4 sub-steps and velX 1024, each call moves posX by 256, which is one pixel.
        if (Game.subStepping) {
            velX += accelX / Game.subSteps;
            velY += accelY / Game.subSteps;
            posX += velX / Game.subSteps;
            posY += velY / Game.subSteps;
        } else {
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
        }
        // Acceleration only lasts one call and has to be accumulated again before the next one.
        accelY = accelX = 0;
    }

    /**
     * {@summary Move the object by its current velocity, then undo the move on each axis whose direction check
     * fails.}
     *
     * @return {@summary Whether either axis was undone.}
     */
    final boolean moveWithCollision() {
        final int oldX = posX, oldY = posY;
        // Velocity is updated before the move and stays updated even when an axis is reverted.
        // Only the position is restored.
        integrate();
        updateNeighbors();

        boolean blockX = false, blockY = false;
        // With an empty area box, counters 9–12 are checked instead of 0–3. An axis with zero
        // velocity is never reverted.
        if (Game.isEmptyBox(area)) {
            blockX = velX < 0 && !isBlocked(counters[10]) || velX > 0 && !isBlocked(counters[11]);
            blockY = velY < 0 && !isBlocked(counters[9]) || velY > 0 && !isBlocked(counters[12]);
        } else {
            blockX = velX < 0 && !isBlocked(counters[0]) || velX > 0 && !isBlocked(counters[2]);
            blockY = velY < 0 && !isBlocked(counters[1]) || velY > 0 && !isBlocked(counters[3]);
        }
        // An axis is put back when isBlocked returns false for the counter of the direction it
        // moved in.
        if (blockX)
            posX = oldX;
        if (blockY)
            posY = oldY;
        return blockX || blockY;
    }

    /**
     * {@summary Add an acceleration to a velocity and move the position by the result, without storing the
     * velocity.}
     *
     * @param dx {@summary Horizontal acceleration.}
     * @param dy {@summary Vertical acceleration.}
     * @param vx {@summary Horizontal velocity.}
     * @param vy {@summary Vertical velocity.}
     */
    final void addOffset(int dx, int dy, int vx, int vy) {
        if (Game.subStepping) {
            vx += dx / Game.subSteps;
            vy += dy / Game.subSteps;
            posX += vx / Game.subSteps;
            posY += vy / Game.subSteps;
        } else {
            vx += dx;
            vy += dy;
            posX += vx;
            posY += vy;
        }
    }

    /**
     * Works out which of eight directions an angle points to; a negative angle means the direction to the faced
     * actor.
     *
     * @param dtx {@summary Angle, or negative to use the faced actor.}
     * @return {@summary Direction index 0..7.}
     */
    private int computeFacing(int dtx) {
        // Map an angle to an 8-way direction (45-unit sectors, rounded).
        int deg = 0;
        // The existing rounding comment works out as follows: 11520 is 45 << 8 and 5760 is half of
        // that, so this rounds to the nearest 45-unit sector. For example, an angle of 100 gives
        // (25600 + 5760) / 11520 = 2, and an angle of 350 gives 95360 / 11520 = 8.
        if (dtx < 0)
            deg = ((Game.normalizeAngle(currentFacing()) << 8) + 5760) / 11520;
        else
            deg = ((Game.normalizeAngle(dtx) << 8) + 5760) / 11520;

        // Angles in the last half sector round up to 8, which is the same direction as 0, so they
        // are folded back to keep the result in 0..7.
        if (deg >= 8)
            deg = 0;
        return deg;
    }

    /**
     * {@summary Angle from this actor to the faced actor, or to the player when none is set.}
     *
     * @return {@summary Angle to the faced actor.}
     */
    private int currentFacing() {
        // With no target3 set, the actor faces Game.player.
        final Actor act = (parent != null ? parent : Game.player);
        return directionTo(act, 0, 0);
    }

    /**
     * {@summary Get the angle from this actor toward another, using box centres when both boxes are set and
     * positions otherwise.}
     *
     * @param other {@summary Actor to look at.}
     * @param u {@summary Unused parameter kept for signature compatibility.}
     * @param v {@summary Unused parameter kept for signature compatibility.}
     * @return {@summary Angle toward {@code other}.}
     */
    public final int directionTo(Actor other, int u, int v) {
        final Actor act = other;

        final Actor self = this;
        // Uses this actor's mode-2 box and the other actor's mode-0 box. other must not be null.
        self.updateBounds(2);
        act.updateBounds(0);

        int fx, fy, tx, ty;
        final boolean ownEmpty = Game.isEmptyBox(self.boundsC);

        final boolean otherEmpty = Game.isEmptyBox(act.bounds2);
        // If either box is empty, the angle falls back to the raw positions.
        if (ownEmpty || otherEmpty) {
            fx = self.posX;
            fy = self.posY;
            tx = act.posX;
            ty = act.posY;
        } else {
            // Kind 12 aims from the centre of its box, and other kinds aim from the box's first
            // corner.
            if (kind == 12) {
                fx = self.getMidX(2);
                fy = self.getMidY(2);
            } else {
                fx = self.boundsC[0];
                fy = self.boundsC[1];
            }
            tx = act.getMidX(0);
            ty = act.getMidY(0);
        }
        return Game.angleTo(tx - fx, ty - fy);
    }

    /**
     * Spawns a child object of the given kind at this actor's position and gives it an arc from this actor's box
     * corner to the target point.
     *
     * @param childKind {@summary Kind of the child.}
     * @param targetX   {@summary End x of the arc.}
     * @param targetY   {@summary End y of the arc.}
     * @return {@summary The spawned child.}
     */
    public final Actor spawnChild(int childKind, int targetX, int targetY) {
        final Actor child = Game.spawnActor(posX, posY, 2, childKind);
        child.setFlags(2048);
        // 0x400 is 1024, so the child inherits the parent's pass bit and is drawn in the same pass
        // as its parent.
        if (hasFlag(0x400))
            child.setFlags(1024);
        child.overlay = new Animator(Game.animations[57], screenX, screenY);
        child.overlay.play(22, -1);
        // Kinds 24 and 67 get one more than the parent's depth, so they sort and draw on top of
        // it. The kind-0 branch below overwrites this with 19 or 21.
        if (childKind == 24 || childKind == 67)
            child.setKind(depth + 1);
        else
            child.setKind(depth);
        final int lx = boundsC[0];
        final int ly = boundsC[1];
        // Control point of the arc: halfway in x, 50 pixels above the higher end
        final int midX = lx + targetX >> 1;
        // Smaller y is higher on screen, so this takes the upper end. 12800 below is 50 << 8,
        // which places the control point 50 pixels above it. For example, ly = 25600 and targetY =
        // 51200 put the control y at 12800, which is pixel 50.
        final int topY = ly <= targetY ? ly : targetY;
        // For child kind 0, the arc points are passed through Game.convertX/convertY. Other kinds
        // store them as raw sub-pixel values.
        if (childKind == 0) {
            if (posY > Game.player.posY)
                child.setKind(19);
            else
                child.setKind(21);
            child.params[2] = 0;
            child.params[4] = Game.convertX(lx);
            child.params[5] = Game.convertY(ly);
            child.params[6] = Game.convertX(midX);
            child.params[7] = Game.convertY(topY - 12800);
            child.params[8] = Game.convertX(targetX);
            child.params[9] = Game.convertY(targetY);
        } else {
            child.params[2] = 0;
            child.params[4] = lx;
            child.params[5] = ly;
            child.params[6] = midX;
            child.params[7] = topY - 12800;
            child.params[8] = targetX;
            child.params[9] = targetY;
        }
        return child;
    }

    /**
     * Returns the amount tied to a weapon type; unknown types give 0.
     *
     * @param weaponType {@summary Weapon type.}
     * @return {@summary Amount for the type.}
     */
    static int costOf(int weaponType) {
        Game.random(0, 100);
        switch (weaponType) {
        case 0:
        case 1:
            return StatTable.values[1];
        case 19:
            return 30;
        case 6:
            return 100;
        case 4:
            return 10;
        case 7:
            if (Game.player.isOnTransport())
                return 1;
            return 10;
        case 5:
            if (Game.player.isOnTransport())
                return 1;
            return 10;
        case 13:
            return 10;
        case 10:
            return 40;
        case 11:
            if (Game.player.isBeingHeld())
                return 8;
            return 5;
        case 20:
            return 50;
        case 22:
            return 9999;
        case 17:
            return 5;
        case 18:
            return 0;
        default:
            return 0;
        }
    }

    /**
     * Returns false only for tile code 125.
     *
     * @param col {@summary Tile code.}
     * @return {@summary Whether the tile can be passed.}
     */
    public static boolean isPassable(int col) {
        switch (col) {
        case 125:
            return false;
        }
        return true;
    }

    /**
     * Returns true when the object is missing or, depending on its kind, used up.
     *
     * @param obj {@summary Game object to inspect.}
     * @return {@summary Whether the object is inert.}
     */
    static boolean isInert(Actor obj) {
        if (obj == null)
            return true;
        if (obj.kind == 27) {
            if (obj.params[1] <= 0)
                return true;
        } else if (obj.kind == 22) {
            if (obj.params[1] <= 0)
                return true;
        } else if (obj.kind == 12) {
            if (obj.params[0] <= 0)
                return true;
            if (obj.isBusy())
                return true;
        } else if (obj.kind == 11) {
            if (obj.params[0] <= 0)
                return true;
        } else if (obj.kind == 14) {
            if (obj.params[0] <= 0)
                return true;
        } else if (obj.kind == 4) {
            // This reads Game.objectTypes at params[0], so params[0] must be a valid index there.
            if (Game.objectTypes[obj.params[0]] == 55) {
                if (obj.getFrameIndex() == 52 || obj.getFrameIndex() == 54)
                    return true;
                return false;
            }
        } else if (obj.kind == 19) {
            if (obj.params[0] == 11) {
                if (obj.getFrameIndex() == -1)
                    return true;
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when the object is missing, or is of kind 27, 22, 12, 11 or 14 and inert (kind 27 also needs a
     * finished sprite; kinds 27 and 22 need a sprite).
     *
     * @param obj {@summary Game object to inspect.}
     * @return {@summary Result of the check.}
     */
    static boolean isDefeated(Actor obj) {
        // A missing actor counts as true. Kinds 27 and 22 without a sprite give false.
        if (obj == null)
            return true;
        if (obj.kind == 27) {
            if (obj.sprite == null)
                ;
            else if (isInert(obj) && obj.sprite.isFinished())
                return true;
        } else if (obj.kind == 22) {
            if (obj.sprite == null)
                ;
            else if (isInert(obj))
                return true;
        } else if (obj.kind == 12) {
            if (isInert(obj))
                return true;
        } else if (obj.kind == 11) {
            if (isInert(obj))
                return true;
        } else if (obj.kind == 14) {
            if (isInert(obj))
                return true;
        }
        return false;
    }

    /**
     * Flags this actor as removed and releases any shared selection or grab on it.
     */
    final void markRemoved() {
        // Flag 0x8000 marks the actor as removed, and actorsChanged is set for that change.
        flags |= 0x8000;
        Game.actorsChanged = true;
        if (Game.selectedActor != null && Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.select(Game.defaultSelection);
        }
        if (Game.grabbedActor != null && Game.grabbedActor == this)
            PlayerSprite.resetSharedState();
        if (kind == 5)
            removeShadow();
    }

    /**
     * Releases shared selection or grab on this actor and drops its sprite, overlay and helpers.
     */
    final void release() {
        if (Game.grabbedActor != null && Game.grabbedActor == this)
            PlayerSprite.resetSharedState();
        if (Game.selectedActor != null && Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.select(Game.defaultSelection);
        }
        // The sprite is dropped here, so drawBatch and processPending skip this actor from now on.
        sprite = null;
        overlay = null;
        behavior = null;
        if (motion != null) {
            motion.reset();
            motion = null;
        }
    }

    /**
     * {@summary Sets or clears bit 0x4000 on the sprite's renderer.}
     *
     * @param status {@summary Whether to set the bit.}
     */
    final void setSelectable(boolean status) {
        // The sprite must be set. After release it is null, and this call would throw
        // NullPointerException.
        final TextRenderer renderer = sprite.renderer();
        if (status)
            renderer.attributes |= 0x4000;
        else
            renderer.attributes &= 0xFFFFBFFF;
    }

    /**
     * Returns {@code true} for types 2 and 13.
     *
     * @param type {@summary Type to test.}
     * @return {@summary Result of the check.}
     */
    static boolean isFlyingType(int type) {
        if (type == 2 || type == 13)
            return true;
        return false;
    }

    /**
     * {@summary Whether flag 0x20 is clear.}
     *
     * @return {@summary Whether the actor is visible.}
     */
    final boolean isVisible() {
        if ((flags & 0x20) == 0)
            return true;
        return false;
    }

    /**
     * {@summary Whether flag 0x10 is set.}
     *
     * @return {@summary Whether the condition holds.}
     */
    private boolean isHighlighted() {
        if ((flags & 0x10) != 0)
            return true;
        return false;
    }

    /**
     * Makes a hidden actor visible again and restores the extra flags and timers of some kinds.
     */
    final void refresh() {
        // Only a hidden actor, with flag 0x20 set, is changed. Calling this on a visible actor
        // does nothing.
        if (isVisible())
            return;
        flags &= ~0x20;
        flags &= ~0x10;
        if (kind == 101)
            flags |= 4;
        if (kind == 100 && params[0] == 6) {
            flags |= 4;
            // For kind 100, the 90000 countdown is started only when the previous one has run out.
            // A countdown that is still running keeps its value.
            if (countdown <= 0) {
                cameraY = countdown = 90 * 1000;
                return;
            }
        } else if (kind == 104 && params[2] == 27) {
            flags |= 8;
            flags |= 4;
            // For example, params[9] = 20 sets both countdown and cameraY to 120000.
            cameraY = countdown = (params[9] + 100) * 1000;
        }
    }

    /**
     * Hides this actor and releases any shared selection or grab on it.
     */
    final void deactivate() {
        // Mark as invisible
        flags |= 32;
        // This undoes the flag 4 that refresh sets for the same kind-100 case.
        if (kind == 100 && params[0] == 6) {
            flags &= ~ 4;
        }
        if (Game.selectedActor != null && Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.select(Game.defaultSelection);
        }
        if (Game.grabbedActor != null && Game.grabbedActor == this) {
            PlayerSprite.resetSharedState();
        }
    }

    /**
     * {@summary Compute the screen-relative position from the world position.}
     */
    final void saveOffset() {
        screenX = (posX >> 8) - Animator.viewX(0);
        screenY = (posY >> 8) - Animator.viewY(0);
    }

    /**
     * {@summary Convert the screen-relative position back to a world position.}
     */
    final void restoreOffset() {
        // Only whole pixels come back, so the low 8 sub-pixel bits are lost. For example, posX
        // 0x1280 becomes 0x1200 after a save and restore with an unchanged view.
        posX = (screenX + Animator.viewX(0)) << 8;
        posY = (screenY + Animator.viewY(0)) << 8;
    }

    /**
     * {@summary Returns the raw depth value.}
     *
     * @return {@summary Depth of this actor.}
     */
    final int getKind() {
        return depth;
    }

    /**
     * {@summary Return the effective depth: when depth is 95, the value kept in params for kinds 0, 27 and 8.}
     *
     * @return {@summary Effective depth.}
     */
    final int getKindAttr() {
        // With depth 95, kinds other than 0, 27 and 8 report 95.
        if (depth != 95)
            return depth;
        if (kind == 0)
            return params[25];
        else if (kind == 27)
            return params[35];
        else if (kind == 8)
            return params[20];
        return depth;
    }

    /**
     * Sets the depth, or, when depth is 95, the value kept in params for kinds 0, 27 and 8.
     *
     * @param v {@summary New depth.}
     */
    final void setKind(int v) {
        if (this.depth != 95) {
            this.depth = v;
            return;
        }
        // With depth 95, kinds other than 0, 27 and 8 store nothing.
        if (kind == 0)
            params[25] = v;
        else if (kind == 27)
            params[35] = v;
        else if (kind == 8)
            params[20] = v;
    }

    /**
     * Looks for an attack overlapping this actor's box and, unless its type is excluded, applies its hit and marks
     * it used.
     *
     * @return {@summary Whether an overlapping attack was found.}
     */
    private boolean attackNearby() {
        final Actor me = this;
        me.updateBounds(0);
        for (int k = 0; k < Game.projectileCount; k++) {
            final Actor s = Game.projectiles[k];
            if (s == null)
                continue;
            // Attacks in state 2 have already been used.
            if (s.state == 2)
                continue;
            if (s.params[0] == 5
                    || s.params[0] == 6
                    || s.params[0] == 8
                    || s.params[0] == 17
                    || s.params[0] == 18
                    || s.params[0] == 19
                    || s.params[0] == 20
                    || s.params[0] == 13)
                continue;
            if (!Game.overlapsBox(s, me.bounds2))
                continue;
            // Type 16 counts as a hit without any damage, and without being marked used.
            if (s.params[0] == 16)
                return true;
            // && binds tighter than ||: kind 12 always qualifies, and kind 27 only when engaged.
            if (kind == 12 || kind == 27 && isEngaged())
                s.params[17] = 2;
            // Type 1 only counts when its owner matches
            if (s.params[0] != 1 || s.params[19] == me.ownerId) {
                costOf(s.params[0]);
                applyHit(me, costOf(s.params[0]), 0, s.params[3], s.params[4], s.params[0]);
                s.state = 2;
            }
            // Only the first overlapping attack is handled per call. A type-1 attack with a
            // different owner still ends the search and returns true, but it does no damage.
            return true;
        }
        return false;
    }

    /**
     * Applies a hit with an extra argument of 0.
     *
     * @param attacker  {@summary Actor passed on as the hit target.}
     * @param damage    {@summary Damage amount to apply.}
     * @param elemBonus {@summary Extra value passed on.}
     * @param hitX      {@summary Hit x.}
     * @param hitY      {@summary Hit y.}
     * @param atkType   {@summary Attack weapon type.}
     */
    final void applyHit(Actor attacker, int damage, int elemBonus, int hitX, int hitY, int atkType) {
        takeDamage(attacker, damage, elemBonus, hitX, hitY, atkType, 0);
    }

}
