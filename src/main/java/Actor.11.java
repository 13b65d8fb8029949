// Game object driven by a numeric state: per-state update, hit checks, target search and
// weapon facing.
class Actor {
  public final void checkHits() {
    if (state != 1) {
      return;
    }
    // A blocked path ends the object before any hit is tested.
    if (scanLine(params[8], params[9], params[10], params[11], 1)) {
      state = 2;
      params[17] = 0;
      return;
    }
    for (int i = 0; i < Game.actorCount; i++) {
      Actor other;
      if ((other = Game.actors[i]).kind == 3) {
        // Type 3 targets are only hit at elevation 7680 or lower. hitMask must share a bit with
        // the target's category in params[7]; kind 0 or 1 with a zero mask never hits.
        if (timer <= 7680) {
          int mask = hitMask();
          if ((other.params[7] & mask) != 0 && other.state == 0 && Game.hitTest(this, other.bounds2)) {
            other.decreaseTimer(costOf(params[0]));
            state = 2;
            params[17] = 0;
            params[13] = 14;
            return;
          }
        }
      } else if (other.kind == 22) {
        other.updateBounds(0);
        if (other.params[1] > 0 && Game.hitTest(this, other.bounds2) && (hitMask() & 2) != 0) {
          // The target loses 20 only while params[1] is at least a quarter of params[2]. Below
          // that the hit is still absorbed but no longer reduces it.
          if (other.params[1] >= other.params[2] / 4) {
            other.params[1] -= 20;
          }
          state = 2;
          params[17] = 2;
          params[13] = 14;
          return;
        }
      } else if (other.kind == 108 && !Game.player.hasFlag(1024)
          && (partner == Game.player && Game.player.lockedTarget == null
              || Game.player.lockedTarget != null && !Game.player.lockedTarget.hasFlag(512))
          && Game.touches(this, other.area) && params[0] != 1) {
        state = 2;
        params[17] = 0;
        params[13] = 14;
        return;
      }
    }
  }

  // Hit categories this object can trigger: 2 for kinds 5 and 6, 1 for kind 0, else none.
  private int hitMask() {
    if (params[0] != 5 && params[0] != 6) {
      if (params[0] == 0) {
        return 1;
      }
      return 0;
    }
    return 2;
  }

  public final void initOverlay(int value) {
    setKind(95);
    params[0] = 0;
    params[1] = 1;
    params[2] = value;
    params[3] = 240;
    params[4] = 320;
  }

  private boolean updateState() {
    int offset;
    switch (params[1]) {
    case 0:
      Game.moveRect(params[4], params[5], params[6], params[7], params[8], params[9],
          params[2] * Game.frameScale / 16);
      screenX = Game.cameraX;
      screenY = Game.cameraY;
      restoreOffset();
      params[2]++;
      // The move runs until params[2] passes 16, then issues order 1 at the current position and
      // ends.
      if (params[2] > 16) {
        issueOrder(posX, posY, -1, false, true, false, 1);
        markRemoved();
      }
      return false;
    case 1:
      velX = 0;
      velY = 0;
      updateBounds(0);
      if (!Game.isEmptyBox(bounds2)) {
        if (Game.intersects(bounds2, ((Actor) Game.player).bounds2)) {
          applyHit(Game.player, 60, 2, 0, 0, 2);
          PlayerSprite.onHit(5);
        }
        alertNearby(60, 2, false);
      }
      return true;
    case 2:
    case 8:
    case 43:
      return true;
    case 10:
      setLinkIndex(10, -1);
      // Game.player.target2 must be non-null in this state.
      posX = Game.player.target2.posX;
      posY = Game.player.target2.posY;
      return true;
    case 11:
    case 15:
    case 16:
      setLinkIndex(params[1], -1);
      alertNearby(20, 1, true);
      if (!Game.intersects(bounds, Game.screenBounds)) {
        markRemoved();
      }
      return false;
    case 18:
      alertNearby(60, 4, true);
      return true;
    case 19:
      alertNearby(50, 4, true);
      return true;
    case 24:
    case 25:
    case 40:
    case 44:
      // After three frames of movement each state moves to its own follow-up: 24→26, 25→27, 40→41,
      // 44→45.
      if (params[2] > 2) {
        if (params[1] == 25) {
          params[1] = 27;
          setLinkIndex(27, 1);
          overlay.setAnim(23, -1);
        } else if (params[1] == 24) {
          params[1] = 26;
          setLinkIndex(26, 1);
          overlay.setAnim(23, -1);
          setKind(depth - 1);
        } else if (params[1] == 40) {
          params[1] = 41;
          setLinkIndex(41, 1);
        } else if (params[1] == 44) {
          params[1] = 45;
          setLinkIndex(45, 1);
        }
        return false;
      }
      Game.moveRect(Game.clampLeft(params[4]), Game.clampTop(params[5]), Game.clampLeft(params[6]),
          Game.clampTop(params[7]), Game.clampLeft(params[8]), Game.clampTop(params[9]),
          params[2] * Game.frameScale / 2);
      screenX = Game.cameraX;
      screenY = Game.cameraY;
      restoreOffset();
      params[2]++;
      return false;
    case 26:
    case 27:
      if (sprite.isFinished()) {
        issueOrder(posX, posY, -1, false, true, false, 23);
        markRemoved();
        clearShadowFlags();
        return false;
      }
      return false;
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 38:
      // Shift the trail entries one slot back, ageing each up to 30.
      offset = 4;
      // Trail entries are triples (age, x, y) at params[10 + 3k] for k = 0..4. Copying runs from k
      // = 4 down to 1 so each source is read before it is overwritten. For example, offset 4
      // copies params[19..21] into params[22..24]. Slot 0 is refilled at 261-263.
      while (offset != 0) {
        params[offset * 3 + 10] = params[offset * 3 + 10 - 3];
        params[offset * 3 + 10]++;
        if (params[offset * 3 + 10] >= 30) {
          params[offset * 3 + 10] = 30;
        }
        params[offset * 3 + 10 + 1] = params[offset * 3 + 10 - 3 + 1];
        params[offset * 3 + 10 + 2] = params[offset * 3 + 10 - 3 + 2];
        offset--;
      }
      if (params[2] > 20 || Game.intersects(((Actor) Game.player).bounds2, bounds)) {
        issueOrder(posX, posY, -1, false, false, false, 22);
        markRemoved();
        return false;
      }
      if (params[2] < 0) {
        integrate();
        params[2]++;
        // params[2] rises by two per frame. The velX/velY reset only fires when the
        // count was odd on entry. From -3 it goes -1, then 0 (reset) and 1. From -4 it ends on 0
        // and skips the reset.
        if (params[2] == 0) {
          velX = 0;
          velY = 0;
        }
        params[2]++;
      } else {
        Game.moveRect(Game.clampLeft(params[4]), Game.clampTop(params[5]), Game.clampLeft(params[6]),
            Game.clampTop(params[7]), Game.clampLeft(params[8]), Game.clampTop(params[9]),
            params[2] * Game.frameScale / 20);
        screenX = Game.cameraX;
        screenY = Game.cameraY;
        restoreOffset();
        params[10] = 28;
        params[11] = posX;
        params[12] = posY;
        velX++;
        if (velX > 3) {
          velY++;
          if (velY >= 4) {
            velY = 4;
          }
        }
        if (velY <= 0) {
          velY = 1;
        }
        // Progress speeds up once three steps have passed. It starts at no less than 1, then grows
        // by one per frame up to 4. From velY 0, params[2] grows by 1, 1, 1, 2, 3, 4, 4, and
        // the move ends once it passes 20 (checked at 241).
        params[2] += velY;
        // For the first half the sprite faces along the first leg (params[4..7]). After that it
        // faces from the current position toward the end point (params[8], params[9]).
        if (params[2] <= 10) {
          sprite.setAnim(31
              + computeFacing(Game.angleBetween(params[6] - params[4], params[7] - params[5])), -1);
        } else {
          sprite.setAnim(31
              + computeFacing(Game.angleBetween(params[8] - posX, params[9] - posY)), -1);
        }
      }
      return false;
    case 41:
      if (sprite.isFinished()) {
        issueOrderAt(2, posX, posY, 0, true, true, true, false);
      }
      return false;
    case 45:
      if (sprite.isFinished()) {
        issueOrder(posX, posY, -1, false, true, false, 46);
        markRemoved();
      }
      return false;
    case 47:
      if (partner != null && partner.kind == 22) {
        restoreOffset();
      }
      return true;
    case 48:
      if (partner != null) {
        if (partner.kind == 7 && partner.partner != null && (partner.partner.flags & 0x8000) == 0) {
          restoreOffset();
        }
        integrate();
        saveOffset();
        // The object falls until it reaches the owner's y, then lands there. It issues order 57 if
        // the owner has its own owner, else 49.
        if (posY < partner.posY) {
          return false;
        }
        posY = partner.posY;
        if (partner != null && partner.partner != null) {
          issueOrder(partner.posX, partner.posY, -1, false, false, false, 57);
        } else {
          issueOrder(partner.posX, partner.posY, -1, false, false, false, 49);
        }
        // -2 tells the owner that this object has landed.
        partner.params[2] = -2;
      }
      markRemoved();
      return false;
    case 49:
    case 57:
      updateBounds(0);
      // Hits are only tested while the attack box has nonzero width.
      if (bounds2[0] != bounds2[2]) {
        for (int i = 0; i < Game.actorCount; i++) {
          Game.actors[i].updateBounds(1);
          if (Game.intersects(bounds2, Game.actors[i].area)) {
            applyHit(Game.actors[i], 60, 2, 0, 0, 2);
          }
        }
      }
      return true;
    case 52:
    case 54:
      break;
    case 53:
      screenX = params[4];
      restoreOffset();
      integrate();
      if (params[2] >= 0) {
        // This is a post-increment, so the switch to 55 happens when the old value reaches 8,
        // which is on the ninth frame counting from 0.
        if (params[2]++ >= 8) {
          params[1] = 55;
          setLinkIndex(55, 1);
        }
      } else {
        params[4] -= 8;
      }
      if (Game.intersects(bounds, Game.player.area)) {
        issueOrder(posX, posY, -1, false, true, false, 1);
      } else if (posX >= Game.screenBounds[0] && posY <= Game.screenBounds[3]) {
        // The object stays alive while it is right of the left screen edge and above the bottom
        // edge. Touching the player or leaving that area falls through to removal.
        break;
      }
      markRemoved();
      break;
    case 55:
      screenX = params[4];
      params[4] -= 4;
      restoreOffset();
      if (sprite.isFinished()) {
        params[2] = -1;
        params[1] = 53;
        setLinkIndex(53, 1);
        setKind(Game.player.depth);
        velY >>= 1;
      }
      return false;
    case 61: {
      int step = sprite.totalFrames() << 1;
      // The fade advances by 255 / (2 * totalFrames) per frame, capped at 255. With 10 frames the
      // step is 12, so the cap is hit after about 22 frames. totalFrames must be nonzero.
      if ((Game.nextByFrame += 255 / step) >= 255) {
        Game.nextByFrame = 255;
      }
      if (sprite.isFinished()) {
        markRemoved();
      }
      return true;
    }
    case 62:
      alertNearby(600, 2, false);
      return true;
    case 65:
      if (--params[2] <= 0) {
        markRemoved();
        issueOrder(posX, posY, -1, false, false, false, 66);
      }
      return true;
    case 67:
      if (params[2] <= 2) {
        Game.moveRect(Game.clampLeft(params[4]), Game.clampTop(params[5]), Game.clampLeft(params[6]),
            Game.clampTop(params[7]), Game.clampLeft(params[8]), Game.clampTop(params[9]),
            params[2] * Game.frameScale / 2);
        screenX = Game.cameraX;
        screenY = Game.cameraY;
        restoreOffset();
        params[2]++;
      } else {
        params[1] = 68;
        setLinkIndex(68, 1);
        setKind(depth - 1);
      }
      return false;
    case 68:
    case 71:
      if (sprite.isFinished()) {
        viewOffsetX = 0;
        issueOrderAt(46, posX, posY, -1, false, false, false, true);
      }
      return true;
    case 70:
      if (params[2] <= 16) {
        posX = params[4];
        posY = params[5];
        params[2]++;
      } else {
        params[1] = 71;
        setLinkIndex(71, 1);
      }
      return false;
    case 79:
      if (sprite.isFinished()) {
        markRemoved();
      }
      return true;
    default:
      alertNearby(60, 2, true);
      return true;
    }
    // Cases that break instead of returning (52, 54, 53) report false.
    return false;
  }

  private boolean hasTarget() {
    if (params[9] != -1) {
      return true;
    }
    return false;
  }

  private void findTargets() {
    parent = null;
    if (shadow == null) {
      int index = Game.frameIndexTable[22];
      shadow = new Animator(Game.frames[index], 0, 0);
      // Frame region 20 is the resting region that updateFacing cycles from.
      shadow.setAnim(32 - 12, -1);
    }
    // Search radii are 160 for focus and 320 for movement. The strict < keeps the nearest
    // candidate, and -1 in params[9] or params[10] means none was found.
    int focusDistance = 64 * 2 + 32;
    int moveDistance = 64 * 4 + 64;
    params[9] = -1;
    params[10] = -1;
    for (int i = 0; i < Game.actorCount; i++) {
      Actor other;
      if ((other = Game.actors[i]) != null) {
        int distance = Game.distanceBetween(other.posX, other.posY, posX, posY);
        if (isMobile()
            && (other.kind == 27 && other.isTargetable() || other.kind == 12 && !isInert(other))) {
          if (distance < focusDistance) {
            focusDistance = distance;
            params[9] = i;
            if (isFocused()) {
              // The lock is rewritten for each nearer candidate, so it ends on the nearest one.
              Game.player.lockedTarget = other;
            }
          }
        } else if (isFiring()
            && (other.kind == 27 && other.isTargetable() || other.kind == 12 && !isInert(other))
            && distance < moveDistance) {
          moveDistance = distance;
          params[10] = i;
          parent = other;
        }
      }
    }
  }

  private boolean inFrameRange(int min) {
    int frameIdx;
    // Each weapon region spans 8 frames starting at min, one per zone.
    if ((frameIdx = shadow.getFrame()) >= min && frameIdx < min + 8) {
      return true;
    }
    return false;
  }

  public final boolean isFocused() {
    if (Game.player.carried == this) {
      return true;
    }
    return false;
  }

  // Snaps the angle to the nearest quarter and returns the matching sprite index (or -1).
  private int pickDirectionSprite(int baseIndex, int angle) {
    int spriteIndex = -1;
    // 270 is tested first, so an angle exactly 45 from two quarters takes the earlier match.
    // Sprites run 270, 0, 90, 180 as base+0..3. No match returns -1 and leaves params[7]
    // unchanged.
    if (Game.abs(angle - AngleConstants.angle270) <= AngleConstants.angle45) {
      spriteIndex = baseIndex;
      params[7] = AngleConstants.angle270;
    } else if (Game.abs(angle - AngleConstants.angle0) <= AngleConstants.angle45 || Game.abs(angle
        - AngleConstants.angle360) <= AngleConstants.angle45) {
      spriteIndex = baseIndex + 1;
      params[7] = AngleConstants.angle0;
    } else if (Game.abs(angle - AngleConstants.angle90) <= AngleConstants.angle45) {
      spriteIndex = baseIndex + 2;
      params[7] = AngleConstants.angle90;
    } else if (Game.abs(angle - AngleConstants.angle180) <= AngleConstants.angle45) {
      spriteIndex = baseIndex + 3;
      params[7] = AngleConstants.angle180;
    }
    return spriteIndex;
  }

  public final boolean isMobile() {
    if (state != 1 && state != 2) {
      return false;
    }
    return true;
  }

  public final boolean isFiring() {
    if (state != 5 && state != 6 && state != 7) {
      return false;
    }
    return true;
  }

  private void updateFacing() {
    Actor focus = null;
    // A focused object that is also moving ignores its focus target and turns toward params[6].
    if (params[9] != -1) {
      if (!isFocused() || !isFiring()) {
        focus = Game.actors[params[9]];
      }
    }
    int targetAngle = params[6];
    if (focus != null) {
      targetAngle = directionTo(focus, 0, 0);
    }
    if (targetAngle != params[7]) {
      int direction = 0;
      int frameTime = Game.frameDelta;
      int diff =
          (targetAngle - params[7] + AngleConstants.angle360)
              % AngleConstants.angle360;
      if (diff > AngleConstants.angle180) {
        direction = -1;
      } else {
        direction = 1;
      }
      params[7] += direction * Settings.turnRate * frameTime / 1000;
      // The step can push the facing below 0 or past angle360, so it is wrapped back into range.
      params[7] =
          (params[7] + AngleConstants.angle360)
              % AngleConstants.angle360;
    }
    int sprIdx = zoneOf(params[7]);
    // Weapon cycle: region 20 raises to 36 when a target exists, otherwise it plays back. Region
    // 36 refires while a target remains, otherwise it goes to 44. Region 44 returns to 36 or 20.
    if (inFrameRange(20)) {
      if (((hasTarget()))) {
        shiftRegion(shadow, 36, 1, sprIdx);
        return;
      }
      shiftRegion(shadow, 20, -1, sprIdx);
      return;
    }
    if (inFrameRange(36)) {
      if (((shadow.isFinished()))) {
        if (((hasTarget()))) {
          shiftRegion(shadow, 36, 1, sprIdx);
          return;
        }
        shiftRegion(shadow, 44, 1, sprIdx);
        return;
      }
      updateBounds(2);
      // A shot spawns only on frames whose muzzle box is non-empty.
      if (!Game.isEmptyBox(boundsC)) {
        Game.spawnEffect(4, params[7],
            boundsC[0], boundsC[1], getKindAttr(), posX, posY, true, 0,
            flags | 0x200);
        return;
      }
    } else if (inFrameRange(44) && shadow.isFinished()) {
      if (((hasTarget()))) {
        shiftRegion(shadow, 36, 1, sprIdx);
        return;
      }
      shiftRegion(shadow, 20, -1, sprIdx);
    }
  }

  public final void applyOrder(int order) {
    switch (order) {
    case 1:
      updateBounds(0);
      shiftRegion(shadow, 20, 1, 0);
      break;
    case 2:
      flags = 0;
      updateBounds(0);
      updateBounds(1);
      setLinkIndex(15, -1);
      break;
    case 3:
      updateBounds(1);
      setLinkIndex(106, 1);
      shiftRegion(shadow, 20, 1, 0);
      break;
    case 4:
      updateBounds(1);
      setLinkIndex(15, 1);
      shiftRegion(shadow, 92, 1, 0);
      overlay = null;
      break;
    case 5:
      if (isFocused()) {
        Game.player.setTargetX(0);
      } else if (!isFiring()) {
        // The aim point lies 120 units along the current facing.
        Game.player.lastTargetX =
            posX + 30 * 4 * Game.cosOf(params[7]);
        Game.player.lastTargetY =
            posY + 30 * 4 * Game.sinOf(params[7]);
        Game.player.aiTimer = 0;
      }
      updateBounds(1);
      shiftRegion(shadow, 102, 1, 0);
      break;
    case 6: {
      updateBounds(1);
      int idx6 = pickDirectionSprite(94, params[7]);
      shadow.setAnim(idx6, 1);
      break;
    }
    case 7: {
      updateBounds(1);
      int idx7 = pickDirectionSprite(98, params[7]);
      shadow.setAnim(idx7, 1);
      break;
    }
    case 8:
      setLinkIndex(107, 1);
      break;
    case 9:
      setLinkIndex(15, -1);
      if (isMobile()) {
        int sprIdx = zoneOf(params[7]);
        shiftRegion(shadow, 20, 1, sprIdx);
        break;
      }
      int idx9 = pickDirectionSprite(102, params[7]);
      shadow.setAnim(idx9, 1);
      break;
    default:
      break;
    }
    // The state is assigned only after the switch, so isFocused, isFiring and isMobile inside the
    // cases still test the previous state.
    this.state = order;
  }
}
