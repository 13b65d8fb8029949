import javax.microedition.lcdui.Graphics;

class Actor
{

    int state;
    int prevState;
    int posX;
    int posY;
    int altitude;
    int velY;
    int accelerationY;
    int screenX;
    int screenY;
    int[] params;
    int[] bounds = new int[4];
    int[] clip;
    int[] bounds2;
    public static Location[] act = new Location[300];
    private static int nextId;
    Animator overlay;
    Actor target;
    Actor target2;
    Actor partner;
    static int[] angleTable;
    private static int count = 0;
    public Location destination;
    private boolean alive = true;
    private String label = null;
    public static int bonusPoints = 0;
    public static int onscreen_actor = 0;
    public static int unitScale = 256;
    private static Actor[] pool = new Actor[100];
    private static int activeCount = 0;
    private static Actor cachedEntity;

    private void updateState4()
    {
        if(isHighlighted())
            return;
        if(!updatePendingJob()) {
            if (isMoving() && attackNearby() && params[0] <= 0) {
                enterPhase(3);
            }
            switch (state) {
                case 0: {
                    destination = Actor.findPathNode(params[4]);
                    if (destination != null) {
                        destination.reset();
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
                                destination.x - posX,
                                destination.y - posY);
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
        if(cachedEntity== null)
            return;
        if(cachedEntity.state == 0)
            return;
        String s = (new StringBuffer()).append(Game.getText(331)).append(" ").append(Game.getText(329)).append(":").append(cachedEntity.params[5]).append("/").append(cachedEntity.params[4]).append(" ").append(Game.getText(330)).append(":").append(cachedEntity.params[6]).toString();
        Game.setFillColor(Integer.MIN_VALUE);
        Game.fonts[5].measure(s);
        int i1 = SpriteSheet.lastMeasuredWidth() + 6;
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
        activeCount = 0;
        for(int i1 = 0; i1 < pool.length; i1++)
            pool[i1] = null;

        cachedEntity = actor;
    }

    /**
     * Only nulls the matching slot; activeCount is not lowered, so freed slots are not reused
     * until setPlayer clears the pool.
     */
    private static void removeFromPool(Actor actor)
    {
        if(actor == null)
            return;
        for(int i1 = 0; i1 < activeCount; i1++)
        {
            Actor actor1 = pool[i1];
            if(actor1 == actor)
            {
                pool[i1] = null;
                return;
            }
        }

    }

    private void setState(int i1)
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
            setState(1);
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
                    Actor actor = spawn(14, data);
                    actor.partner = this;
                    actor.setFlags(4);
                    actor.setFlags(1024);
                    // Children beyond the pool's 100 slots are still spawned but are not counted
                    // as living below.
                    if(actor != null && activeCount < pool.length)
                    {
                        pool[activeCount] = actor;
                        activeCount++;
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
            for(int i1 = 0; i1 < activeCount; i1++)
            {
                Actor member = pool[i1];
                if(member != null && !isDead(member))
                    l1++;
            }
            // fails when the living and still-to-spawn actors can no longer reach the required total
            int i2 = l1 + params[3];
            if(!(i2 > 0 && params[4] - params[5] <= i2))
            {
                Game.failObjective();
                setState(2);
            }
            if(params[5] == params[4])
            {
                // params[12] is set to -1 once the transfer succeeds, so it is not attempted
                // again.
                if(transferTo(params[12], false))
                    params[12] = -1;
                setState(2);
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

    private void setPhase(int i1)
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
                destination = Actor.findPathNode(params[1]);
                if(destination != null)
                    destination.reset();
                setPhase(2);
            } else
            {
                setPhase(3);
                overlay = new Animator(getTable(), screenX, screenY);
                overlay.setAnimation(7, -1);
            }
            break;

        case 2: // '\002'
            int j1 = 0;
            if(destination != null)
                j1 = destination.speed;
            moveAlongPath(j1, Game.frameStep);
            updateBounds(0);
            if(!Game.player.isHalted() && Game.pointInRect(Game.player.posX, Game.player.posY, bounds2))
            {
                Game.player.altitude = -1;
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
                setPhase(4);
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
                    setPhase(5);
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
                    setPhase(6);
                    // Screen Y falls 5, 6, 7, ... per frame, so starting from 480 it reaches 190
                    // after exactly 20 frames (100 + 190 = 290).
                    velY = -5;
                    accelerationY = -1;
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
                    setPhase(7);
            } else
            {
                updateBounds(1);
                Game.player.updateBounds(0);
                // The player can only be hit while the actor is still moving toward 190.
                if(!Game.isEmptyRect(clip) && Game.rectsIntersect(clip, Game.player.bounds2))
                {
                    applyHit(Game.player, 150, 14, 0, 0, -1);
                    PlayerSprite.applyStun(16);
                }
                screenY += velY;
                velY += accelerationY;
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
                setPhase(3);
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
