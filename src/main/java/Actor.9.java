class Actor {

    /**
     * Updates this switch and every switch linked to it through params[5].
     * When all of them are pressed, the chain is activated.
     */
    public final void updateLinks() {
        Actor current = this;
        updateSwitch();
        boolean previousOn;
        // previousOn holds whether the last switch checked is pressed, so a line is drawn only
        // between two neighbouring pressed switches. allOn is true only if every switch in the
        // chain is pressed.
        boolean allOn = previousOn = state == 1;
        // The chain ends at the first switch whose params[5] is 0 or less. The links must not form
        // a cycle, or this loop never ends.
        while (current.params[5] > 0) {
            Actor linked = Game.getActor(current.params[5]);
            linked.updateSwitch();
            boolean linkedOn = linked.state == 1;
            allOn &= linkedOn;
            if (previousOn && linkedOn) {
                Game.drawLine(Game.graphics, current.screenX, current.screenY, linked.screenX, linked.screenY, -2130771968);
            }
            current = linked;
            previousOn = linkedOn;
        }
        if (allOn) {
            sprite.setAnimation(15, -1);
            sprite.setPosition(120, 160);
            // The chain is activated only once flag 32 is set. Until then a complete chain just
            // shows animation 15.
            if (Game.isFlagSet(Game.getFlag(32))) {
                Actor link = this;
                activateChain();
                Actor following;
                for (; link.params[5] > 0; link = following) {
                    following = Game.getActor(link.params[5]);
                    Game.getActor(link.params[5]).activateChain();
                }
            }
            return;
        }
        if (sprite.getAnimation() == 15) {
            sprite.setPosition(0, 0);
        }
    }

    private void activateChain() {
        Actor anchor = Game.getActor(params[8]);
        anchor.frame = 4;
        state = 3;
        // Animation 0 plays once in state 3, then updateSwitch loops it and moves to state 4.
        sprite = new Animator(Game.animationData[57], 0, 0);
        sprite.setAnimation(0, 1);
        // -1 in params[10] means there is no counter actor to update.
        if (params[10] != -1) {
            Actor counter = Game.getActor(params[10]);
            counter.setLinkIndex(counter.resolveLinkIndex(242, params[11]), 1);
        }
        sprite.setPosition(screenX, screenY);
    }

    private void updateSwitch() {
        Actor anchor = Game.getActor(params[8]);
        // The switch is drawn at its anchor's position, not at its own posX/posY.
        screenX = Game.getGOXScreen(anchor.posX);
        screenY = Game.getGOYScreen(anchor.posY);
        switch (state) {
            case 1:
                // pressed: the anchor blinks
                if (Game.frameCounter % 2 > 0) {
                    anchor.frame = 4;
                } else {
                    anchor.frame = 2;
                }
                // Leaving the bounds returns to state 2 with the anchor in mode 2, so it never
                // stays stuck on the blink frame.
                if (!Game.containsPoint(anchor.posX, anchor.posY, bounds)) {
                    state = 2;
                    anchor.frame = 2;
                    return;
                }
                break;
            case 2:
                if (Game.containsPoint(anchor.posX, anchor.posY, bounds)) {
                    state = 1;
                }
                break;
            case 3:
                // States 3 and 4 ignore the bounds, so an activated switch is not released by
                // stepping off it.
                if (sprite.getAnimation() == 0 && sprite.isFinished()) {
                    state = 4;
                    sprite.setAnimation(0, -1);
                }
                sprite.setPosition(screenX, screenY);
                break;
            case 4:
                sprite.setPosition(screenX, screenY);
                break;
            default:
                break;
        }
        sprite.update(Game.animationTick);
    }

    private void failSquadMember(int index) {
        Actor actor = Game.getActor(index);
        actor.state = 0;
        actor.setKind(actor.params[9] - 1);
        if (actor.params[10] != -1) {
            Actor counter = Game.getActor(params[10]);
            counter.setLinkIndex(counter.resolveLinkIndex(237, actor.params[11]), -1);
        }
        actor.sprite.setAnimation(0, 1);
        if (actor.overlay != null) {
            actor.overlay.setAnimation(0, 1);
        }
        if (actor.shadow != null) {
            actor.shadow.setAnimation(0, 1);
        }
        if (actor.auxSpriteD != null) {
            actor.auxSpriteD.setAnimation(0, 1);
        }
    }

    /**
     * Follows params[5] from partyHead partySize - 1 times. With partySize 1 or less, the head's
     * ownerId is returned.
     */
    private static int getLastMemberCode() {
        Actor member = Game.partyHead;
        for (int i = 1; i < Game.partySize; i++) {
            member = Game.getActor(member.params[5]);
        }
        return member.ownerId;
    }

    /**
     * Moves the player to the waypoint in params[3], either by walking
     * (params[2] == 0) or by jumping (params[2] == 1), in the direction params[4].
     */
    private void updateTeleporter() {
        auxSpriteD.update(Game.frameTime);
        PlayerSprite player = Game.player;
        // Once the move is under way (state 3 or 4), the teleporter drops back to state 0 if
        // anything takes the player out of state 63. State 2 is exempt because the jump puts the
        // player in state 64.
        if (state != 2 && state != 0 && player.state != 63) {
            state = 0;
            return;
        }
        // An idle teleporter reacts only while the player is in state 12.
        if (state == 0 && player.state != 12) {
            return;
        }
        switch (state) {
            case 0:
                if (Game.containsPoint(player.posX, player.posY, bounds) && player.state != 24 && player.state != 26) {
                    // Key 1 must be held and the last key must be 4 or 5.
                    if (Game.isKeyHeld(1) && Game.lastKey > 3 && Game.lastKey < 6) {
                        player.state = 63;
                        if (params[2] == 0) {
                            player.location = findPathNode(params[3]);
                            player.face(params[4]);
                            Game.player.playAnimation(107, 1);
                            Game.setInputLock(-1);
                            switch (params[4]) {
                                case 0:
                                case 4:
                                    // Walking speed is distance divided by the walk animation
                                    // length, so the player arrives as the animation ends. For
                                    // example, 300 units over 30 frames gives 10 per tick. Integer
                                    // division truncates, and the clamp in state 3 covers the
                                    // remainder.
                                    player.velY = (player.location.y - player.posY) / player.getAnimationLength();
                                    player.velX = 0;
                                    break;
                                case 2:
                                case 6:
                                    player.velX = (player.location.x - player.posX) / player.getAnimationLength();
                                    player.velY = 0;
                                    break;
                                default:
                                    break;
                            }
                            state = 3;
                            return;
                        }
                        if (params[2] == 1) {
                            player.face(params[4]);
                            player.playAnimation(122, 1);
                            // Animation 122 is started only to read its length before 119 replaces
                            // it. Speed is getValue(41) spread over both animations, so 2000 over
                            // 10 + 30 frames gives 50 per tick.
                            int firstLength = player.getAnimationLength();
                            player.playAnimation(119, 1);
                            Game.setInputLock(-1);
                            int totalLength = firstLength + player.getAnimationLength();
                            int speed = Game.getValue(41) / totalLength;
                            player.startJump();
                            switch (params[4]) {
                                case 0:
                                    player.velY = -speed;
                                    player.velX = 0;
                                    break;
                                case 2:
                                    player.velX = speed;
                                    player.velY = 0;
                                    break;
                                case 4:
                                    player.velY = speed;
                                    player.velX = 0;
                                    break;
                                case 6:
                                    player.velX = -speed;
                                    player.velY = 0;
                                    break;
                                default:
                                    break;
                            }
                            state = 2;
                            player.setState(64);
                            return;
                        }
                    }
                    break;
                }
                // When the player is outside the bounds, nothing happens this call.
                return;
            case 2:
                // Jump sequence: 119 (take-off), then 122 (midJump), then 125 (landing, motion
                // stopped), then a walk to the waypoint at 2560 per tick.
                if (player.isAnimation(119)) {
                    if (player.sprite.isFinished()) {
                        player.midJump();
                        player.playAnimation(122, 1);
                        return;
                    }
                    break;
                }
                if (player.isAnimation(122)) {
                    if (player.sprite.isFinished()) {
                        player.velX = 0;
                        player.velY = 0;
                        player.playAnimation(125, 1);
                        return;
                    }
                    break;
                }
                if (player.isAnimation(125) && player.sprite.isFinished()) {
                    Game.setInputLock(-1);
                    player.endJump();
                    player.location = findPathNode(params[3]);
                    player.face(params[4]);
                    Game.player.playAnimation(182, 1);
                    switch (params[4]) {
                        case 0:
                            player.velX = 0;
                            player.velY = -2560;
                            break;
                        case 2:
                            player.velX = 2560;
                            player.velY = 0;
                            break;
                        case 4:
                            player.velX = 0;
                            player.velY = 2560;
                            break;
                        case 6:
                            player.velX = -2560;
                            player.velY = 0;
                            break;
                        default:
                            break;
                    }
                    player.setState(63);
                    state = 3;
                    return;
                }
                break;
            case 3:
                {
                    // clamp the last step so the player stops on the waypoint
                    boolean arrived = false;
                    int facing;
                    // Facing 2 and 6 move along x; every other facing is handled on the y axis.
                    if ((facing = player.getFacing()) != 2 && facing != 6) {
                        int distance;
                        // If less than one step remains, the step is cut to the exact distance.
                        // With 1000 left and speed 2560 the speed becomes 1000, so the player
                        // stops on the target instead of overshooting.
                        if ((distance = Game.abs(player.posY - player.location.y)) < Game.abs(player.velY)) {
                            player.velY = player.velY < 0 ? -distance : distance;
                        }
                        if (player.velY >= 0 && player.posY >= player.location.y) {
                            arrived = true;
                        } else if (player.velY <= 0 && player.posY <= player.location.y) {
                            arrived = true;
                        }
                    } else {
                        int distance;
                        if ((distance = Game.abs(player.posX - player.location.x)) < Game.abs(player.velX)) {
                            player.velX = player.velX < 0 ? -distance : distance;
                        }
                        if (player.velX >= 0 && player.posX >= player.location.x) {
                            arrived = true;
                        } else if (player.velX <= 0 && player.posX <= player.location.x) {
                            arrived = true;
                        }
                    }
                    if (arrived) {
                        state = 4;
                    }
                    return;
                }
            case 4:
                player.face(player.location.direction);
                player.playAnimation(182, -1);
                // If finishMove leaves the player in state 12, the teleport is complete. Otherwise
                // the player keeps walking in the waypoint's direction and state 4 runs again.
                player.finishMove();
                if (player.state == 12) {
                    player.resetMotion();
                    player.teleported = true;
                    state = 0;
                    return;
                }
                switch (player.location.direction) {
                    case 0:
                        player.velX = 0;
                        player.velY = -2560;
                        return;
                    case 2:
                        player.velX = 2560;
                        player.velY = 0;
                        return;
                    case 4:
                        player.velX = 0;
                        player.velY = 2560;
                        return;
                    case 6:
                        player.velX = -2560;
                        player.velY = 0;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private static void tickCountdown() {
        // countdown never goes below 0, so the bar width is never negative.
        if ((countdown -= Game.frameTime) < 0) {
            countdown = 0;
        }
    }

    public static void drawTimerBar() {
        Game.setColor(0);
        Game.fillRect(120, 305, 60, 5);
        Game.setColor(16777215);
        Game.fillRect(121, 306, 58, 3);
        Game.setColor(16711680);
        // The red width is 58 * countdown / cameraY. cameraY must be nonzero. For example,
        // 15000 left of 30000 gives 29 pixels.
        Game.fillRect(121, 306, 58 * countdown / cameraY, 3);
    }
}
