import javax.microedition.lcdui.Graphics;

/**
 * Positions carry 8 fraction bits. >>8 gives pixels and /20 gives the tile, so posX 5120 is pixel
 * 20 in tile 1.
 */
class Actor {

  public final boolean canReachWithin(int targetX, int targetY, int maxDist) {
    int fromX = this.posX;
    int fromY = this.posY;
    // Walk the line toward the target and stop at the first point that is not walkable
    int dx = targetX - fromX;
    int dy = targetY - fromY;
    int moves = Game.max(Game.abs(dx) / 20, Game.abs(dy) / 20);
    // The step count is odd and at least 1, so the divisions below never divide by zero. Example:
    // dx = 100, dy = 30 gives moves = 5, 11 steps, stepX = 9, stepY = 2. Truncation can leave the
    // last checked point short of the target.
    int totalSteps = (moves << 1) + 1;
    int stepX = dx / totalSteps;
    int stepY = dy / totalSteps;
    int checkX = fromX;
    int checkY = fromY;
    Location closest = null;
    for (int i = 0; i < totalSteps; i++) {
      checkX += stepX;
      checkY += stepY;
      if (!this.isWalkable(checkX, checkY)) {
        closest = new Location(checkX, checkY);
        break;
      }
    }
    if (closest == null)
      closest = new Location(targetX, targetY);
    // Check same-tile constraint
    Location startTile = new Location(targetX, targetY);
    // Despite the name, this compares whole pixels (>>8), not tiles. It is always true when the
    // walk found no unwalkable point, so path finding runs only when the straight line is cut
    // short of the target's pixel.
    boolean sameTile = (startTile.x >> 8 == closest.x >> 8)
        && (startTile.y >> 8 == closest.y >> 8);
    if (sameTile) {
      return this.stepToward(targetX, targetY, maxDist);
    }
    int tileDist = Game.distance(this.posX, this.posY, targetX, targetY);
    if (tileDist <= (maxDist >> 8)) {
      this.clearPath();
      return true;
    }
    if (this.homeLocation == null) {
      this.findPath(this.posX, this.posY, targetX, targetY);
    }
    if (this.advancePath(maxDist)) {
      this.clearPath();
      return true;
    }
    return false;
  }

  /**
   * Turn to face the given position (horizontal facing only).
   *
   * @param targetX target X position
   * @param targetY target Y position
   */
  public final void turnTo(int targetX, int targetY) {
    if (this.posX == targetX && this.posY == targetY)
      return;
    // Facing flips when the target is left of the actor or straight above or below it. The same
    // position leaves facing unchanged.
    if (this.posX - targetX >= 0) {
      this.setFlipped(true);
    } else {
      this.setFlipped(false);
    }
  }

  /**
   * Get sprite sheet frame index based on bit 0 of the given direction value.
   * Returns 4 if bit 0 is not set, 0 otherwise.
   */
  public static int spriteFrame(int val) {
    // Odd values map to frame 0 and even values to frame 4.
    return ((val & 1) != 0) ? 0 : 4;
  }

  private boolean stepToward(int x, int y, int speed) {
    if (this.posX == x && this.posY == y)
      return true;
    int angle = Game.angleTo(x - this.posX, y - this.posY);
    this.velX = (speed * Game.cos(angle)) >> 8;
    this.velY = (speed * Game.sin(angle)) >> 8;
    // Check if we've reached the destination
    if ((Game.abs(this.velX) > Game.abs(this.velY)
        && Game.abs(this.posX - x) <= Game.abs(this.velX))
        || (Game.abs(this.velX) <= Game.abs(this.velY)
            && Game.abs(this.posY - y) <= Game.abs(this.velY))) {
      this.posX = x;
      this.posY = y;
      this.velX = 0;
      this.velY = 0;
      return true;
    }
    // Velocity is cleared after every move so it never carries into the next frame.
    this.posX += this.velX;
    this.posY += this.velY;
    this.velX = 0;
    this.velY = 0;
    return false;
  }

  final int updateCenterTile() {
    int tileX = (this.posX >> 8) / 20;
    int tileY = (this.posY >> 8) / 20;
    this.counters[8] = Game.tileAt(tileX, tileY);
    return this.counters[8];
  }

  /**
   * This must run after updateBounds so area is current. counters layout: 0-3 are the left, top,
   * right and bottom edges of area; 4-7 are the corners (top-left, top-right, bottom-left,
   * bottom-right); 8 is the centre; 9-12 are the neighbouring tiles up, left, right and down.
   */
  public final void updateNeighbors() {
    this.updateBounds(1);
    int centerX = (this.posX >> 8) / 20;
    int centerY = (this.posY >> 8) / 20;
    int boundTop = (this.area[1] >> 8) / 20;
    int boundBot = (this.area[3] >> 8) / 20;
    int boundLeft = (this.area[0] >> 8) / 20;
    int boundRight = (this.area[2] >> 8) / 20;
    this.counters[1] = Game.tileAt(centerX, boundTop);
    this.counters[3] = Game.tileAt(centerX, boundBot);
    this.counters[0] = Game.tileAt(boundLeft, centerY);
    this.counters[2] = Game.tileAt(boundRight, centerY);
    this.counters[4] = Game.tileAt(boundLeft, boundTop);
    this.counters[5] = Game.tileAt(boundRight, boundTop);
    this.counters[6] = Game.tileAt(boundLeft, boundBot);
    this.counters[7] = Game.tileAt(boundRight, boundBot);
    this.counters[8] = Game.tileAt(centerX, centerY);
    this.counters[10] = Game.tileAt(centerX - 1, centerY);
    this.counters[11] = Game.tileAt(centerX + 1, centerY);
    this.counters[9] = Game.tileAt(centerX, centerY - 1);
    this.counters[12] = Game.tileAt(centerX, centerY + 1);
  }

  /**
   * This reads the cached centre tile, so updateCenterTile or updateNeighbors must have run this
   * frame.
   */
  final boolean isOnGround() {
    int tile = this.counters[8];
    return this.isGroundTile(tile);
  }

  /**
   * Flag 0x200 swaps in the second tile set. Its ground values 18-21 are the first set's 4-7 plus
   * 14, matching the paired tile predicates below.
   */
  private boolean isGroundTile(int tile) {
    if ((this.flags & 0x200) == 0) {
      if ((tile != 5) && (tile != 6) && (tile != 7) && (tile != 4)) {
        return false;
      }
      return true;
    }
    if ((tile != 18) && (tile != 19) && (tile != 20) && (tile != 21)) {
      return false;
    }
    return true;
  }

  static boolean isWaterTile(int lower) {
    if ((lower != 3) && (lower != 17) && (lower != 14)) {
      return false;
    }
    return true;
  }

  static boolean isCliffTile(int lower) {
    if ((lower != 4) && (lower != 18)) {
      return false;
    }
    return true;
  }

  static boolean isRoadTile(int lower) {
    if ((lower != 5) && (lower != 19)) {
      return false;
    }
    return true;
  }

  static boolean isSandTile(int lower) {
    if ((lower != 6) && (lower != 20)) {
      return false;
    }
    return true;
  }

  static boolean isSnowTile(int lower) {
    if ((lower != 7) && (lower != 21)) {
      return false;
    }
    return true;
  }

  /**
   * Ground tiles 4-7 (or 18-21 with flag 0x200) count as blocked here too.
   */
  final boolean isBlocked(int tile) {
    if ((this.flags & 0x200) != 0) {
      if ((tile != 12) && (tile != 13) && (tile != 18) && (tile != 19)
          && (tile != 20) && (tile != 21))
        return false;
      return true;
    } else if ((tile != 1) && (tile != 15) && (tile != 4) && (tile != 5)
        && (tile != 6) && (tile != 7) && (tile != 13) && (tile != 16)
        && (tile != 15))
      return false;
    return true;
  }

  final boolean isFlying() {
    if ((this.flags & 0x800) != 0) {
      return true;
    }
    // Besides flag 0x800, kinds 2, 108 and 31 always count as flying.
    switch (this.kind) {
      case 2:
      case 108:
      case 31:
        return true;
    }
    return false;
  }

  private boolean scanLine(int x1, int y1, int x2, int y2, int mode) {
    int px1 = x1 >> 8;
    int py1 = y1 >> 8;
    int px2 = x2 >> 8;
    int py2 = y2 >> 8;
    int tx1 = px1 / 20;
    int tx2 = px2 / 20;
    int ty1 = py1 / 20;
    int ty2 = py2 / 20;
    int dx = tx2 - tx1;
    int dy = ty2 - ty1;
    int sx;
    if (dx < 0) {
      sx = -1;
      dx = -dx;
    } else {
      sx = 1;
    }
    int sy;
    if (dy < 0) {
      sy = -1;
      dy = -dy;
    } else {
      sy = 1;
    }
    if (dx > dy) {
      int err = dx >> 1;
      while (tx1 != tx2) {
        if (this.checkTerrain(mode, tx1, ty1)) {
          return true;
        }
        // checkTerrain always answers false for mode 2 and above, so these modes end after the
        // first tile.
        if (mode >= 2) {
          return false;
        }
        tx1 += sx;
        err += dy;
        if (err > dx) {
          ty1 += sy;
          err -= dx;
        }
      }
    } else {
      int err = dy >> 1;
      while (ty1 != ty2) {
        if (this.checkTerrain(mode, tx1, ty1)) {
          return true;
        }
        if (mode >= 2) {
          return false;
        }
        ty1 += sy;
        err += dx;
        if (err > dy) {
          tx1 += sx;
          err -= dy;
        }
      }
    }
    return false;
  }

  public final boolean hasClearLine(Actor a, Actor b, int mode) {
    int ax1 = a.posX >> 8;
    int ay1 = a.posY >> 8;
    int bx1 = b.posX >> 8;
    int by1 = b.posY >> 8;
    int tx1 = ax1 / 20;
    int tx2 = bx1 / 20;
    int ty1 = ay1 / 20;
    int ty2 = by1 / 20;
    boolean aFlag = a.hasFlag(512);
    boolean bFlag = b.hasFlag(512);
    int result;
    // The starting result depends on flag 512: 4 if a has it, else 1 if b has it, else 2.
    if (aFlag) {
      result = 4;
    } else if (bFlag) {
      result = 1;
    } else {
      result = 2;
    }
    int dx = tx2 - tx1;
    int dy = ty2 - ty1;
    int sx;
    if (dx < 0) {
      sx = -1;
      dx = -dx;
    } else {
      sx = 1;
    }
    int sy;
    if (dy < 0) {
      sy = -1;
      dy = -dy;
    } else {
      sy = 1;
    }
    // This is a Bresenham walk over tiles. The start tile is tested and the end tile is not, so
    // two actors on the same tile give false. True means a tile along the line produced a negative
    // result.
    if (dx > dy) {
      int err = dx >> 1;
      while (tx1 != tx2) {
        result = this.applyTerrainCost(0, tx1, ty1, result);
        if (result < 0) {
          return true;
        }
        tx1 += sx;
        err += dy;
        if (err > dx) {
          ty1 += sy;
          err -= dx;
        }
      }
    } else {
      int err = dy >> 1;
      while (ty1 != ty2) {
        // The running result is a state, not a sum. Tile 2 always stops the walk. A result of 1
        // turns into 0 on the first tile 12, and from then on every tile must be 12. A result of 2
        // stops at tile 12. A result of 4 stops only at tile 2.
        result = this.applyTerrainCost(0, tx1, ty1, result);
        if (result < 0) {
          return true;
        }
        ty1 += sy;
        err += dx;
        if (err > dy) {
          tx1 += sx;
          err -= dy;
        }
      }
    }
    return false;
  }

  private int applyTerrainCost(int mode, int tx, int ty, int cost) {
    int tile;
    switch (mode) {
      case 0:
        tile = Game.tileAt(tx, ty);
        if (tile == 2) {
          return -1;
        }
        if (cost == 0 && tile != 12) {
          return -1;
        }
        if (cost == 1 && tile == 12) {
          cost = 0;
        } else {
          if (cost == 2 && tile == 12) {
            return -1;
          }
        }
        return cost;
      case 1:
        tile = Game.tileAt(tx, ty);
        boolean blocked = tile == 2;
        if (!this.hasFlag(512)) {
          blocked = blocked || (tile == 12);
        }
        // This mirrors checkTerrain mode 1, but tile 12 also blocks unless flag 512 is set. This
        // mode returns -1 whether or not anything was hit.
        boolean isWater = blocked
            || (isWaterTile(Game.tileAt(tx, ty))
                && (this.timer < 7680));
        if (isWater) {
          this.params[13] = Game.tileAt(tx, ty);
          this.state = 2;
          if (this.params[3] == 0) {
            int r = Game.random(0, 20);
            this.posY = ((ty * 20 + r) << 8);
            this.posY += this.params[12];
          } else if (this.params[4] == 0) {
            int r = Game.random(0, 20);
            this.posX = ((tx * 20 + r) << 8);
          } else if ((this.params[3] != 0) && (this.params[4] != 0)) {
            int r = Game.random(0, 20);
            int X1 = tx * 20 + r;
            int dx = X1 - (this.params[5] >> 8);
            int dy = (dx * this.params[4]) / this.params[3];
            this.posX = X1 << 8;
            this.posY = this.params[6] + (dy << 8);
          }
          return -1;
        }
        break;
      default:
        break;
    }
    return -1;
  }

  private boolean checkTerrain(int mode, int tileX, int tileY) {
    boolean isBlocked;
    switch (mode) {
      case 0:
        isBlocked = Game.tileAt(tileX, tileY) == 2;
        if (!this.hasFlag(512)) {
          isBlocked |= Game.tileAt(tileX, tileY) == 12;
        }
        if (isBlocked) {
          return true;
        }
        break;
      case 1:
        isBlocked = Game.tileAt(tileX, tileY) == 2;
        // && binds tighter than ||, so tile 2 always blocks, and water blocks only below an
        // altitude of 7680 (30 pixels at 8 fraction bits).
        isBlocked = isBlocked || isWaterTile(Game.tileAt(tileX, tileY))
            && (this.timer < 7680);
        if (isBlocked) {
          this.params[13] = Game.tileAt(tileX, tileY);
          this.state = 2;
          // This places the actor at a random spot in the hit tile. With no X component in
          // params[3], it picks Y and adds params[12]. With no Y component in params[4], it picks
          // X. Otherwise it picks X and derives Y on the line through (params[5], params[6]) with
          // slope params[4]/params[3]. Example: tile 3 gives X in pixels 60..79.
          if (this.params[3] == 0) {
            int rand = Game.random(0, 20);
            this.posY = ((tileY * 20 + rand) << 8);
            this.posY += this.params[12];
          } else if (this.params[4] == 0) {
            int rand = Game.random(0, 20);
            this.posX = ((tileX * 20 + rand) << 8);
          } else if ((this.params[3] != 0) && (this.params[4] != 0)) {
            int rand = Game.random(0, 20);
            int X1 = tileX * 20 + rand;
            int dx = X1 - (this.params[5] >> 8);
            int dy = (dx * this.params[4]) / this.params[3];
            this.posX = X1 << 8;
            this.posY = this.params[6] + (dy << 8);
          }
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  private void paint2(Graphics g) {
    this.paintSprite(g);
  }

  private void paintSprite(Graphics g) {
    if (Game.displayMode != 2) {
      this.drawStatusIcon(g);
    }
    int xInCameraSpace = this.screenX;
    int yInCameraSpace = this.screenY;
    Location objective = Game.player.objective;
    if (objective != null) {
      int sx = Game.player.posX;
      int sy = Game.player.posY;
      int cx = objective.x;
      int cy = objective.y;
      boolean isInView = Game.isInView(cx, cy, Game.camera);
      if (isInView == false) {
        // Arrow pointing toward an off-screen objective
        int angle = Game.angleTo(cx - sx, cy - sy);
        angle += AngleConstants.angleOffset;
        angle %= AngleConstants.fullCircle;
        angle /= AngleConstants.angleStep;
        int imageIndex = angle + 82;
        TextRenderer image = Game.sheets[57];
        image.drawFrame(g, imageIndex, 0, xInCameraSpace, yInCameraSpace, 0);
      }
    }
    if (Game.player.isOnTransport()) {
      // The transport is drawn with frame 1 while flickering, then reset to 0 so later draws are
      // unaffected.
      if (Game.player.isFlickering()) {
        Game.player.target2.frame = 1;
      }
      Game.player.target2.paint(Game.graphics);
      if (Game.player.isFlickering()) {
        Game.player.target2.frame = 0;
      }
    } else if (Game.player.isCarryingItem()) {
      Game.player.target2.paint(Game.graphics);
    }
    Graphics inBuffer = g;
    PlayerSprite player = Game.player;
    TextRenderer parent = Game.sheets[0];
    if (player.isInInteraction()) {
      int swordAnimationIndex = player.getAttackDirection(227);
      int[] clip = Game.rect;
      int index = 2;
      TextRenderer clone = this.sprite.getSheet();
      // This takes module 2 of the first animation frame that has more than two modules. Its rect
      // offsets the chain start below.
      for (int j = 0; j < clone.getAnimLength(swordAnimationIndex); j++) {
        int kfs = clone.getAnimFrame(swordAnimationIndex, j);
        int x1 = clone.getModuleCount(kfs);
        if (x1 > index) {
          clone.getModuleRect(swordAnimationIndex, j, index, clip,
              this.flags & 7);
          break;
        }
      }
      // Draw a curved line of links from this actor to the linked actor
      int startX = Game.toScreenX(this.posX) + Game.rect[0];
      int startY = Game.toScreenY(this.posY) + Game.rect[1];
      int endX = Game.toScreenX(Game.linkedActor.posX);
      int endY = Game.toScreenY(Game.linkedActor.posY);
      int controlX = (startX + endX) >> 1;
      // The control point sits midway in X and 50 pixels above the higher end, so the chain sags
      // upward. The loop samples t at 0, half and full scale.
      int controlY = ((startY <= endY) ? startY : endY);
      controlY -= 50;
      int frameIndex = 0;
      while (frameIndex <= 2) {
        Game.bezierPoint(startX, startY, controlX, controlY, endX, endY,
            (frameIndex * Game.bezierScale) / 2);
        int x1 = Game.bezierX;
        int y1 = Game.bezierY;
        int parentFrameIndex;
        // The middle link uses frame 35, the start 36 and the end 37.
        if (frameIndex == 1) {
          parentFrameIndex = 35;
        } else if ((frameIndex >= 0) && (frameIndex <= 1)) {
          parentFrameIndex = 36;
        } else {
          parentFrameIndex = 37;
        }
        parent.drawFrame(inBuffer, parentFrameIndex, 0, x1, y1, 0);
        ++frameIndex;
      }
    }

    if (Game.player.isOnTransport() == false) {
      if (Game.player.chargeLevel > 0) {
        if (Game.player.isInPauseMode()) {
          this.setSelectable(true);
          this.frame = 0;
        }
        Game.drawFaded(g, this, Game.viewX, 1711276032,
            Game.viewY, Game.viewWidth, Game.viewHeight,
            Game.player.chargeLevel);
        if ((Game.popup == null) && this.canDraw()) {
          if (Game.player.shadow == null) {
            Game.player.shadow = new Animator(
                Game.sheets[22], this.screenX,
                this.screenY);
          } else {
            if (Game.player.shadow.getSheet() != Game.sheets[22]) {
              Game.player.shadow.setSheet(Game.sheets[22]);
            }
          }
          Game.player.shadow.setAnimation(87, -1);
          Game.player.shadow.setPosition(Game.player.screenX, Game.player.screenY);
          Game.player.shadow.draw();
        }
        if (Game.player.isInPauseMode()) {
          this.setSelectable(false);
          this.frame = 4;
        }
      } else {
        if (Game.player.isBlinking()) {
          this.setSelectable(false);
          this.frame = 4;
        }
        else if (Game.player.isInPauseMode()) {
          this.setSelectable(false);
        } else {
          this.setSelectable(true);
          this.frame = 0;
        }
        if ((this.params[19] > 0) && (this.params[19] != 100)) {
          this.sprite.setColorOverride(this.params[19]);
        }
        if (this.isHalted()) {
          this.applyDrag();
        }
        // The sprite stays offset while in state 77 and for the state-4 frame that follows it.
        if ((Game.player.state == 77)
            || ((Game.player.state == 4)
                && (Game.player.prevState == 77))) {
          this.screenX -= (angleTable[0] >> 1);
          this.screenY -= (angleTable[1] >> 1);
        }
        TextRenderer holder = this.sprite.getSheet();
        holder.setVariant(this.frame);
        this.sprite.setPosition(this.screenX, this.screenY);
        this.sprite.draw();
        // The color override is cleared after drawing so it never leaks into the next sprite drawn
        // with this animator.
        this.sprite.setColorOverride(-1);
        if (Game.player.isBlinking()) {
          this.setSelectable(true);
        } else if (Game.player.isFlickering() && !Game.player.isInPauseMode()) {
          this.setSelectable(true);
        }
        player = Game.player;

        if (player.fadeState != 4) {
          // Health bar above the actor
          TextRenderer or = Game.sheets[34];
          int maskColor = this.screenX;
          int parent1 = this.screenY - 55;
          int[] outClip = Game.rect;

          or.getModuleRect(3, 0, 0, outClip, 0);
          int width = outClip[2];
          int parentX = outClip[0];
          if (player.fadeState == 1) {
            player.fadeAnim.setPosition(maskColor, parent1);
            player.fadeAnim.draw();
          } else {
            if (player.fadeState == 2) {
              player.fadeAnim.setPosition(maskColor, parent1);
              player.fadeAnim.draw();
            } else if (player.fadeState == 3) {
              or.drawFrame(inBuffer, 8, 0, maskColor, parent1, 0);
            } else {
              or.drawFrame(inBuffer, 3, 0, maskColor, parent1, 0);
              or.drawFrame(inBuffer, 5, 0, maskColor, parent1, 0);
            }
            // params[17] must be nonzero. Example: a bar 40 wide at 30 of 60 health puts the
            // marker 20 pixels past the bar's left offset.
            int frameIndex = this.params[16];
            int maxHealth = this.params[17];
            or.drawFrame(inBuffer, 4, 0,
                maskColor + width * frameIndex / maxHealth + parentX,
                parent1, 0);
          }
        }
      }
    }
    if (this.params[26] > 0) {
      TextRenderer mode = Game.sheets[22];
      mode.drawFrame(g, 139, 0, this.screenX, this.screenY, 0);
      mode.getFrameRect(Game.rect, 139, 0, this.screenX, this.screenY, 0);
      int totalWidth = Game.rect[2] - Game.rect[0];
      int height = Game.rect[3] - Game.rect[1];
      // The filled part shrinks as params[26] grows. Example: 600 leaves 3/4 of the width, and
      // 2400 or more leaves none.
      totalWidth = totalWidth * (2400 - this.params[26]) / 2400;
      Game.setClip(Game.rect[0], Game.rect[1], totalWidth, height);
      mode.drawFrame(g, 140, 0, this.screenX, this.screenY, 0);
      // The clip must be reset, or every later draw stays clipped to the bar.
      Game.setClip(0, 0, 240, 320);
    }
    if (this.state == 25) {
      Animator anim = this.overlay;
      if ((anim == null) || (anim.getSheet() != Game.sheets[22])) {
        return;
      }
      int maxFrames = anim.getFrameCount() - 1;
      int maxHealth = StatTable.limits[2];
      int health = this.params[18];
      // Full health gives frame 0 and zero health gives the last frame. StatTable.limits[2] must
      // be nonzero.
      int frameIndex = maxFrames * (maxHealth - health) / maxHealth;
      TextRenderer tr = anim.getSheet();
      tr.drawFrame(g, 31, frameIndex, this.screenX, this.screenY, 0);
    } else {
      if (this.overlay != null) {
        if (this.overlay.getSheet() != Game.sheets[0]) {
          this.overlay.setPosition(this.screenX, this.screenY);
          this.overlay.draw();
        }
      }
    }
  }

  public final void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;
  }

  /**
   * This decides per kind whether the actor and its status icon are drawn. Any kind not listed is
   * never drawn.
   */
  private boolean canDraw() {
    switch (this.kind) {
      case 4:
        int idx = this.params[0];
        int value = Game.actorTypes[idx];
        if (value == 9) {
          int f = this.getFrameIndex();
          if ((f >= 135) && (f <= 138)) {
            return false;
          }
        }
        return true;
      case 8:
      case 14:
        if (isDefeated(this)) {
          return false;
        }
        if (this.enabled) {
          return true;
        }
        return false;
      case 22:
      case 12:
      case 26:
      case 38:
        return this.enabled;
      case 27:
      {
        int state = this.state;
        if ((state == 35) || (state == 36)) {
          return false;
        }
        if ((state == 37) || (this.isLeaving()) || (this.isArriving())) {
          return false;
        }
        if (isDefeated(this)) {
          return false;
        }
        if (this.enabled) {
          return true;
        }
        return false;
      }
      case 0:
      {
        switch (this.state) {
          case 9:
          case 48:
          case 49:
          case 50:
          case 51:
          case 52:
          case 53:
          case 10:
          case 42:
          case 43:
          case 33:
          case 34:
          case 35:
          case 66:
          case 45:
          case 46:
          case 47:
            return false;
        }
        if (this.enabled) {
          return true;
        }
        return false;
      }
    }
    return false;
  }

  private boolean isLeaving() {
    return false;
  }

  private boolean isArriving() {
    return false;
  }

  private void drawStatusIcon(Graphics g) {
    if (this.canDraw() == false) {
      return;
    }
    TextRenderer statusImage = Game.sheets[20];
    if (statusImage == null) {
      return;
    }
    int frameIndex = -1;
    int item = -1;
    switch (this.kind) {
      case 0:
        frameIndex = 0;
        break;
      case 4:
        int idx = this.params[0];
        int value = Game.actorTypes[idx];
        if (value == 9) {
          frameIndex = 0;
          break;
        }
        if (value == 16) {
          int f = this.getFrameIndex();
          if ((f >= 0) && (f <= 25)) {
            frameIndex = 0;
            break;
          }
        }
        break;
      case 8:
        frameIndex = 0;
        break;
      case 12:
        frameIndex = 0;
        break;
      case 14:
        frameIndex = 0;
        break;
      case 22:
        frameIndex = 1;
        break;
      case 26:
        item = this.getFrameIndex();
        if (item == 2) {
          frameIndex = 3;
          this.setFlipped(this.hasFlag(1));
        } else {
          frameIndex = 2;
          this.setFlipped(false);
        }
        break;
      case 27:
        frameIndex = 0;
        break;
      case 38:
        frameIndex = 0;
    }
    if (frameIndex >= 0) {
      TextRenderer sprite = Game.sheets[20];
      sprite.drawFrame(g, frameIndex, 0, this.screenX, this.screenY,
          this.sprite.transform);
      // tempRect and bufferLocked are static, so the last actor that draws an icon overwrites them for every
      // actor.
      transformRect(
          Game.sheets[20],
          Actor.tempRect,
          frameIndex, 0, this.posX, this.posY, this.sprite.transform);
      Actor.bufferLocked = true;
    }
  }

  public final void setText(int label, int duration) {
    // A negative label clears only the string; extraBox keeps its old values.
    if (label < 0) {
      this.label = null;
      return;
    }
    // The buffer is reused when it already holds 6 entries, so stale values past index 5 may
    // remain.
    if ((this.extraBox == null)
        || ((this.extraBox != null) && (this.extraBox.length < 6))) {
      this.extraBox = null;
      this.extraBox = new int[6];
    }
    this.extraBox[0] = label;
    this.extraBox[1] = Game.texts[label].length();
    this.extraBox[2] = 0;
    if (duration <= 0) {
      duration = 100;
    }
    this.extraBox[3] = duration;
    this.extraBox[4] = 0;
    // / binds tighter than >>, so this is (duration / length) / 2. Example: 100 ticks over 10
    // characters gives 5. An empty text divides by zero.
    this.extraBox[5] = this.extraBox[3] / this.extraBox[1] >> 1;
    this.label = Game.texts[label];
  }

}
