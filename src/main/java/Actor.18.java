import javax.microedition.lcdui.Graphics;

class Actor
{

    private void updateState4()
    {
        if(isHighlighted())
            return;
        if(!updatePendingJob()) {
            if (isWalking() && attackNearby() && params[0] <= 0) {
                enterPhase(3);
            }
            switch (state) {
                case 0: {
                    homeLocation = Actor.findPathNode(params[4]);
                    if (homeLocation != null) {
                        homeLocation.reset();
                        params[2] = Game.randomRange(768, 1280);
                        enterPhase(2);
                    } else {
                        enterPhase(1);
                    }
                    break;
                }
                case 2: {
                    int dir = moveAlongPath(params[2], Game.frameStep);
                    if (dir == 1) {
                        removeFromPool(this);
                        // Arrival counts toward the spawner's params[5], which the spawner
                        // compares with its required total in params[4].
                        partner.params[5]++;
                        markRemoved();
                    } else {
                        int k = computeKey(
                                homeLocation.x - posX,
                                homeLocation.y - posY);
                        // Calling enterPhase with the same state only reapplies it, so this runs
                        // just when the heading key changes.
                        if (params[1] != k) {
                            params[1] = k;
                            enterPhase(state);
                        }
                    }
                    break;
                }
            }
        }
    }

    public static void onscreen_actor2(Graphics g1)
    {
        if(focusActor== null)
            return;
        if(focusActor.state == 0)
            return;
        String s = (new StringBuffer()).append(Game.getText(331)).append(" ").append(Game.getText(329)).append(":").append(focusActor.params[5]).append("/").append(focusActor.params[4]).append(" ").append(Game.getText(330)).append(":").append(focusActor.params[6]).toString();
        Game.setFillColor(Integer.MIN_VALUE);
        Game.fonts[5].measure(s);
        int i1 = TextRenderer.lastMeasuredWidth() + 6;
        // The box's right edge is at 190 (240 - 50). Example: text width 100 gives a box 106 wide
        // from x 84 to 190.
        Game.fillBox(g1, 240 - i1 - 50, 0, i1, 15);
        Game.fonts[5].setPalette(0);
        Game.fonts[5].drawString(g1, s, 190, 4, 24);
    }

    /**
     * Clears every pooled actor and makes this actor the one whose counters onscreen_actor2 draws.
     */
    public static void setPlayer(Actor actor)
    {
        actorQueueCount = 0;
        for(int i1 = 0; i1 < actorQueue.length; i1++)
            actorQueue[i1] = null;

        focusActor = actor;
    }

    /**
     * Only nulls the matching slot; actorQueueCount is not lowered, so freed slots are not reused
     * until setPlayer clears the pool.
     */
    private static void removeFromPool(Actor actor)
    {
        if(actor == null)
            return;
        for(int i1 = 0; i1 < actorQueueCount; i1++)
        {
            Actor actor1 = actorQueue[i1];
            if(actor1 == actor)
            {
                actorQueue[i1] = null;
                return;
            }
        }

    }

    private void setSpawnerState(int i1)
    {
        switch(i1)
        {
        case 0: // '\0'
            setPlayer(this);
            break;
        }
        prevState = state;
        state = i1;
    }

    private void updateSpawner()
    {
        switch(state)
        {
        case 0: // '\0'
            setSpawnerState(1);
            break;
        case 1: // '\001'
            if(params[3] > 0)
            {
                params[7]--;
                if(params[7] <= 0)
                {
                    params[7] = params[8];
                    // spawn record for a kind-14 actor at this spawner's position
                    short[] data = new short[9];
                    data[0] = 14;
                    data[1] = -1;
                    data[2] = (short)Game.toSpawnCoord(posX);
                    data[3] = (short)Game.toSpawnCoord(posY);
                    data[4] = 0;
                    data[5] = 0;
                    data[6] = 20;
                    data[7] = (short)params[0];
                    data[8] = (short)(Game.isMirrored() ? -1 : 0);
                    Actor actor = createSprite(14, data);
                    actor.partner = this;
                    actor.setFlags(4);
                    actor.setFlags(1024);
                    // Children beyond the pool's 100 slots are still spawned but are not counted
                    // as living below.
                    if(actor != null && actorQueueCount < actorQueue.length)
                    {
                        actorQueue[actorQueueCount] = actor;
                        actorQueueCount++;
                    }
                    int j1 = 0;
                    // Each child gets one of params[9..11] as its path node id, in roughly equal
                    // thirds.
                    int k1 = Game.randomRange(0, 100);
                    if(k1 < 33)
                        j1 = params[9];
                    else
                    if(k1 >= 33 && k1 < 66)
                        j1 = params[10];
                    else
                        j1 = params[11];
                    actor.params[4] = j1;
                    params[3]--;
                }
            }
            int l1 = 0;
            for(int i1 = 0; i1 < actorQueueCount; i1++)
            {
                Actor member = actorQueue[i1];
                if(member != null && !isInert(member))
                    l1++;
            }
            // fails when the living and still-to-spawn actors can no longer reach the required total
            int i2 = l1 + params[3];
            if(!(i2 > 0 && params[4] - params[5] <= i2))
            {
                Game.failObjective();
                setSpawnerState(2);
            }
            if(params[5] == params[4])
            {
                // params[12] is set to -1 once the transfer succeeds, so it is not attempted
                // again.
                if(transferTo(params[12], false))
                    params[12] = -1;
                setSpawnerState(2);
            }
            break;

        case 2: // '\002'
            markRemoved();
            break;
        }
    }

    private boolean isIdle()
    {
        return params[0] == 0;
    }

    private void setStompPhase(int i1)
    {
        switch(i1)
        {
        case 1: // '\001'
        default:
            break;

        case 3: // '\003'
            params[2] = Config.stompIdleTime;
            break;

        case 4: // '\004'
            params[2] = Config.stompTrackTime;
            break;

        case 5: // '\005'
            params[2] = Config.stompLockTime;
            break;

        case 6: // '\006'
            Game.triggerEvent(31);
            break;
        }
        prevState = state;
        state = i1;
    }

    private void updateAi3()
    {
        clearShadowFlags();
        // Position before this frame's movement, used below to carry the player by the distance
        // moved.
        int i1 = posY;
        switch(state)
        {
        case 0: // '\0'
            // params[0] of 0 selects the path-following mover; any other value runs the stomp
            // cycle of phases 3 to 7.
            if(isIdle())
            {
                homeLocation = Actor.findPathNode(params[1]);
                if(homeLocation != null)
                    homeLocation.reset();
                setStompPhase(2);
            } else
            {
                setStompPhase(3);
                overlay = new Animator(getTable(), screenX, screenY);
                overlay.setAnimation(7, -1);
            }
            break;

        case 2: // '\002'
            int j1 = 0;
            if(homeLocation != null)
                j1 = homeLocation.speed;
            moveAlongPath(j1, Game.frameStep);
            updateBounds(0);
            if(!Game.player.isHalted() && Game.pointInRect(Game.player.posX, Game.player.posY, bounds2))
            {
                Game.player.timer = -1;
                Game.player.params[28] = 0xffffe200;
                Game.triggerEvent(30);
            }
            break;

        case 3: // '\003'
            screenX = 120;
            screenY = 480;
            restoreOffset();
            params[2]--;
            if(params[2] <= 0)
                setStompPhase(4);
            break;

        case 4: // '\004'
        case 5: // '\005'
            if(state == 4)
            {
                Game.player.saveOffset();
                // Tracks the player's screen X, kept within 50..190, while the stompTrackTime
                // countdown runs.
                int k1 = Game.clamp(Game.player.screenX, 50, 190);
                int j2 = Game.screenToWorldX(k1);
                if(placeShadow(40, j2, Game.screenToWorldY(290)))
                    syncShadowFlags();
                params[2]--;
                if(params[2] <= 0)
                {
                    setStompPhase(5);
                    // Locks the last tracked X in screen coordinates, so phase 5 keeps the shadow
                    // there even if the player moves.
                    params[3] = Game.worldToScreenX(j2);
                }
            } else
            {
                int k2 = Game.screenToWorldX(params[3]);
                if(placeShadow(40, k2, Game.screenToWorldY(290)))
                    syncShadowFlags();
                params[2]--;
                if(params[2] <= 0)
                {
                    setStompPhase(6);
                    // Screen Y falls 5, 6, 7, ... per frame, so starting from 480 it reaches 190
                    // after exactly 20 frames (100 + 190 = 290).
                    velY = -5;
                    accelY = -1;
                    screenX = params[3];
                }
            }
            break;

        case 6: // '\006'
            if(screenY <= 190)
            {
                screenY = 190;
                params[2]--;
                if(params[2] <= 0)
                    setStompPhase(7);
            } else
            {
                updateBounds(1);
                Game.player.updateBounds(0);
                // The player can only be hit while the actor is still moving toward 190.
                if(!Game.isEmptyRect(area) && Game.rectsIntersect(area, Game.player.bounds2))
                {
                    applyHit(Game.player, 150, 14, 0, 0, -1);
                    PlayerSprite.applyStun(16);
                }
                screenY += velY;
                velY += accelY;
                // The rest countdown is reloaded every frame while moving, so it only starts
                // running once the actor is held at 190.
                params[2] = Config.stompRestTime;
                if(screenY <= 190)
                    screenY = 190;
            }
            restoreOffset();
            break;

        case 7: // '\007'
            // Retreats 5 pixels per frame back to 480, then the cycle restarts at phase 3.
            screenY += 5;
            restoreOffset();
            if(screenY >= 480)
                setStompPhase(3);
            break;
        }
        if(isIdle())
            if(Game.pointInRect(Game.player.posX, Game.player.posY, bounds) && !Game.player.isHalted())
            {
                Game.player.target2.target2 = this;
                Game.player.params[30] = 0x900 - (posY - i1);
            }
    }

}
