class Actor
{

	private void decreaseTimer( int a_pAmount )
	{
		if ( this.params[6] > 0 )
			this.params[6] -= a_pAmount;

		// This also fires when the timer was already at or below zero, so each later call repeats
		// the state-1 work.
		if ( this.params[6] <= 0 )
			this.changeState3( 1 );
	}

	private void changeState3( int a_pState )
	{
		switch( a_pState )
		{
			case 0:
				break;
	
			case 1:
				// Area corners are fixed point: >>8 gives pixels and /20 gives tiles, so 10240
				// becomes 40 px, which is tile 2. This case has no break and falls into case 2, so
				// entering state 1 clears the tiles and also advances the link index.
				markArea( ( area[0x0] >> 8 ) / 20, ( area[ 0x1 ] >> 8 ) / 20, ( area[0x2] >> 8 ) / 20, ( area[ 0x3 ] >> 8 ) / 20, true );

			case 2:
				this.setLinkIndex( this.getFrameIndex() + 1, 1 );
				this.setKind( this.depth - 1 );
				break;

			case 3:
				break;

			case 4:

			default:
				break;
		}

		this.state = a_pState;
	}

	private void markArea( int a_pX1, int a_pY1, int a_pX2, int a_pY2, boolean a_pSet )
	{
	    // With a_pSet every write, borders included, puts 1. Without it the rectangle gets 14 and
	    // the borders get 4 to 7.
	    int v14 = a_pSet ? 1 : 14;
		int vTop = a_pSet ? 1 : 4;
		int vBottomA = a_pSet ? 1 : 5;
		int vLeft = a_pSet ? 1 : 6;
		int vRight = a_pSet ? 1 : 7;

	    for( int x = a_pX1; x <= a_pX2; ++x )
	    {
	        for( int y = a_pY1; y <= a_pY2; ++y )
	        {
	            Game.setTile( x, y, v14 );
	        }
	    }

	    // Borders go on the longer axis, next to the first row or first column only: rows a_pY1-1
	    // and a_pY1+1 when wider or square, columns a_pX1-1 and a_pX1+1 otherwise.
	    if( a_pX2 - a_pX1 >= a_pY2 - a_pY1 )
	    {
	        new StringBuffer().append( "Blindage_Update, assert failed." ).append( this.ownerId );
	        for( int x = 0; x <= a_pX2 - a_pX1; ++x )
	        {
	            Game.setTile( a_pX1 + x, a_pY1 - 1, vTop );
	            Game.setTile( a_pX1 + x, a_pY1 + 1, vBottomA );
	        }
	    }
	    else
	    {
	        for( int y = 0; y <= a_pY2 - a_pY1; ++y )
	        {
	            Game.setTile( a_pX1 - 1, a_pY1 + y, vLeft );
	            Game.setTile( a_pX1 + 1, a_pY1 + y, vRight );
	        }
	    }
	}

	private void updateAI()
	{
		switch( this.state )
		{
			case 0:
			{
				// Mark collision
				if( this.area == null || Game.isEmptyRect( this.area ) )
				{
					// Runs only when area is missing or empty. The reads below assume area is
					// non-null once these calls return.
					this.updateBounds( 0x1 );
					this.updateBounds( 0 );
				}
				this.updateBounds( 0x1 );
				int tileX = ( this.area[0] >> 8 ) / 20;
				int tileY = ( this.area[1] >> 8 ) / 20;

				int tileType = Game.getTile( ( this.area[0] >> 8 ) / 20, ( this.area[1] >> 8 ) / 20 );
				// A first tile already holding 14 means this area was marked before, so marking
				// happens once.
				if ( tileType != 14 )
				{
					// Mark tile area with 14 and its borders
					this.markArea( tileX, tileY, ( this.area[2] >> 8 ) / 20, ( this.area[3] >> 8 ) / 20, false );
					return;
				}

				break;
			}

			case 1:
			{
				if( this.sprite.isFinished() )
				{
					this.changeState3( 2 );
				}

				break;
			}

			case 2:
			{
				break;
			}

			case 3:
			{
				break;
			}

			case 4:
			{
				break;
			}

			default:
			{
				break;
			}
		}

	}

	public final void initState()
	{
		// Mode 1 waits in state 1 with a destination node. Mode 100 waits without one. Any other
		// mode skips to state 2 and fires event -1 right away.
		if( this.params[ 2 ] == 1 )
		{
			this.homeLocation = findPathNode( this.params[ 6 ] );
			this.state = 1;
		}
		else if( this.params[ 2 ] == 0x64 )
			this.state = 1;
		else
		{
			this.state = 2;
            Game.triggerEvent( -1 );
		}
	}

	private String getLabel()
	{
		String s;
		if ( this.params[3] == 0 )
		{
			s = Game.staticTexts[this.params[4]];
		}
		else if (this.params[3] == -1)
		{
			s = Game.customText;
		}
		else
		{
			s = Game.getText(this.params[4]);
		}

		// Replace the ### placeholder with the counter
		if (Game.counterTotal > 0 && Game.counterValue > 0 &&
			s.indexOf("###") > 0)
		{
			int indexR = s.indexOf("###");
			s = new StringBuffer().append(s.substring(0, indexR)).append(Game.counterValue).append("/").append(Game.counterTotal).append(s.substring(indexR + "###".length(), s.length())).toString();
		}

		return s;
	}

	private void renderAt(int x, int y, int width, int height)
	{
		Game.setClip( x, y, width, height );
		if (this.sprite.getAnimation() != 0)
		{
			this.sprite.setPosition( x, y );
			this.sprite.draw(  );
		}
	}

	private void getBounds(int[] outBounds)
	{
		if ( this.params[2] == 1)
		{
			outBounds[0] = 3;
			outBounds[1] = 251;
			// Default 17x2 rect at 3,251. A destination moves it to the node's pixel position,
			// which is fixed point >>8.
			outBounds[2] = outBounds[0] + 17;
			outBounds[3] = outBounds[1] + 2;

			if ( this.homeLocation != null )
			{
				outBounds[0] = this.homeLocation.x >> 8;
				outBounds[1] = this.homeLocation.y >> 8;
				outBounds[2] = outBounds[0] + 17;
				outBounds[3] = outBounds[1] + 2;
			}

			return;
		}
		else if ( this.params[2] == 2 )
		{
			outBounds[0] = this.screenX;
			outBounds[1] = this.screenY;
			outBounds[2] = this.screenX + 40;
			// The second corner is 40 right of and 25 above the first.
			outBounds[3] = this.screenY - 25;

			return;
		}
		else if ( this.params[2] == 100 )
		{
			outBounds[0] =120;
			outBounds[1] = 75;
			outBounds[2] = 120;
			outBounds[3] = 75;

			return;
		}


		// Other modes leave outBounds unchanged.
		return;
	}

	private static int computeSpacing(TextRenderer textRenderer, int count)
	{
		// Height of count lines plus 4 padding, with no spacing after the last line, and never
		// below 12. Line height 10, spacing 2 and 3 lines give 3*12+4-2 = 38.
		int spacing = count * (textRenderer.getLineHeight() + textRenderer.getLineSpacing()) + 4 - textRenderer.getLineSpacing();
		int result;
		return result = 12 > spacing ? 12 : spacing;
	}

	private void updateTimers()
	{
		// Mode 100 refreshes bounds before the player-in-rect test below.
		if ( this.params[2] == 100 )
			this.updateBounds( 3 );

		switch( this.state )
		{
			case 0:
				this.initState();
				return;

			case 1:
				if ( this.params[2] == 1 || this.params[2] == 100 )
				{
					if ( Game.pointInRect( Game.player.posX, Game.player.posY, this.bounds ) )
					{
						this.state = 2;
						Game.triggerEvent( -1 );
					}
				}

				return;

			case 2:
			case 3:

				// States 2 and 3 share this countdown. It leads from 2 to 4 and from 3 to 5.
				this.params[8] -= Game.frameDelta;
				if ( this.params[8] < 0 )
				{
					this.params[8] = 0;
					if ( this.state == 2 )
						this.state = 4;
					else
						this.state = 5;
				}

				return;

			case 4:
				// If params[5] is already zero on entry, state 4 never advances.
				if ( this.params[5] > 0 )
				{
					this.params[5] -= Game.frameDelta;

					if ( this.params[5] <= 0 )
					{

						this.params[5] = 0;
						this.state = 3;
						this.params[8] = 500;
					}
				}

				return;

			case 5:
				if ( this.params[2] == 100 )
				{
					Game.customText = null;

					this.markRemoved();
				}

				return;
		}

		return;

	}
	
	
	public static Actor createEntity(int depth, int roomId, int kind, int param6)
	{
		Actor template;
		short[] params;
		
		(params = new short[13])[0] = 4;
		params[1] = -1;
		// toPixel results are narrowed to short, so values outside -32768..32767 wrap.
		params[2] = (short) Game.toPixel(depth);
		params[3] = (short) Game.toPixel(roomId);
		params[4] = (short) kind;
		params[5] = (short) param6;
		params[6] = 0;
		params[7] = 20;
		params[10] = -1;
		params[11] = 0;
		params[12] = -1;

		template = createSprite(4, params);
		
		return template;
	}
	
	private void updateEnemyMove()
	{
		
		switch (this.getFrameIndex())
		{
		case 42:
			if(Game.modeFlag == false)
				this.setFlags(16 | 32);
			boolean var2 = Game.distance(this, Game.player) <= 40;
			// Leaves idle when near the player, or on a roll below 2.
			if (Game.randomRange(0,100) >= 2 && var2 == false)
                break;
            int v10;
            if (Game.randomBool()) {
                v10 = 43;
            }else {
                v10 = 44;
            }
            this.setLinkIndex(v10,-1);
            break;
        case 43:
        case 44:
            boolean near = Game.distance(this, Game.player) <= 40;
            // A new velocity is picked only when an axis is zero. Both axes get the same
            // magnitude, doubled near the player.
            if(this.velX == 0 || this.velY == 0){
                int speed = Game.baseSpeed;
                if (near)
                    speed *= 2;
                int move,direction;
                if (Game.randomBool())
                    move = speed;
                else
                    move = -speed;
                this.velX = move;
                if (Game.randomBool()){
                    direction = 1;
                } else {
                    direction = -1;
                }
                this.velY = direction * speed;
                int anim;
                if (near){
                    anim = 43;
                }else{
                    anim = 44;
                }
                this.setLinkIndex(anim,-1);
            }

            // Zeroing velocity on a block makes the next tick choose a new direction.
            if(this.moveWithCollision() != false){
                this.velX = 0;
                this.velY = 0;
            }
           
            if(this.velX < 0)
            	this.setFlipped(true);
            else {
            	this.setFlipped(false);
            }
            if(Game.randomRange(0,100) < 5 && near == false){
                this.setLinkIndex(42,-1);
                this.velX = 0;
                this.velY = 0;
            }
            break;
        }
		
	}
	
	private void updateByType()
	{
		switch( this.getFrameIndex() )
		{
		case 5:
		case 6:
		case 7:
		case 9:
		case 62:
			this.alertNearby(60,2,true);
			if(this.sprite.isFinished() != false)
                this.markRemoved();
			break;
		case 18:
			this.alertNearby(60,4,true);
			if(this.sprite.isFinished() != false)
				this.markRemoved();
			break;
		case 11:
		case 12:
		case 15:
		case 16:
			this.alertNearby(20,1,true);
			break;
		case 50:
			this.updateBounds(0);
			// Equal x edges mean empty bounds, so no hit test is run.
			if (this.bounds2[0] != this.bounds2[2])
            {
                for (int i = 0; i < Game.hitTargetCount; i++)
                {
                    Game.hitTargets[i].updateBounds(0);
                    if (Game.rectsOverlap(this.bounds2, ((Actor) Game.hitTargets[i]).bounds2))
                    {
                        this.applyHit(Game.hitTargets[i], 50, 14, 0, 0, 14);
                    }
                }
            }
            if (this.sprite.isFinished())
            {
                this.flags = this.flags & ~4;
                this.flags = this.flags | 32;
                this.setLinkIndex(51, -1);
            }
            break;
		case 51:
			// 50 and 51 alternate, restarting the effect each cycle.
			this.setLinkIndex(50, 1);
			break;
        
		case 58:
		case 59:
			// lastIndex -1 means the link was never set, so the current one is applied once with
			// mode 1.
			if(this.lastIndex == -1)
				this.setLinkIndex(this.getFrameIndex(),1);
			if(this.sprite.isFinished() != false){
				if(this.params[3] > 0){
					Actor actor = Game.findActor(this.params[3]);
					if(actor != null){
						actor.refresh();
						// Cleared to -1 so the linked actor is refreshed only once.
						this.params[3] = -1;
					}
				}
				this.setLinkIndex(60,1);
			}
			break;
		case 60:
			this.velX = 0;
            this.velY = 0;
            this.alertNearby(60,2,false);
            if(this.sprite.isFinished() != false)
                this.markRemoved();
			break;
		case 73:
			this.updateBounds(0);
			if(this.bounds2[0] != this.bounds2[2] && Game.rectsOverlap(this.bounds2,Game.player.area)){
				this.issueOrder(this.posX,this.posY,-1,false,false,false,6);
				this.markRemoved();
			}
        
			break;
		case 83:
        case 84:
        case 85:
        case 86:
        	this.alertNearby(60,1,true);
           // No break: after these cases the finished check of 80/87 also runs.
           PlayerSprite.applyStun(16);
            if(this.sprite.isFinished())
            	if(this.getFrameIndex() == 84)
            		this.markRemoved();
            	else
            		this.setLinkIndex(this.getFrameIndex()+1,1);
        case 80:
		case 87:
			if(this.sprite.isFinished() != false)
                this.markRemoved();
			break;
		}
	}
	
	private void updateRetreat()
	{
		switch(this.getFrameIndex()){
        case 14:
            if(this.contains(3) && Game.player.state == 66 && Game.rectsOverlap(this.bounds,((Actor) Game.player).bounds2)){
                this.setLinkIndex(37,1);
                Game.triggerEvent(10);
            }
            break;
        case 37:
        	if(this.sprite.isFinished() != false)
                this.setLinkIndex(38,1);
            break;
		}
	}
	
	private void updateAttackAlt()
	{
		switch(this.getFrameIndex()){
        case 52:
            if(this.contains(3) && Game.player.state == 66 && Game.rectsOverlap(this.bounds,((Actor) Game.player).bounds2)){
                this.setLinkIndex(53,1);
                Game.triggerEvent(10);
            }
            break;
        case 53:
            if(this.sprite.isFinished() != false)
                this.setLinkIndex(54,1);
            break;
		}
	}
	
	private void updateAttackNear()
	{
		
		switch ( this.getFrameIndex() )
		{
        case 5:
        case 6:
        case 7:
        case 8:
            int dist = Game.distance(this, Game.player);
            if(dist <= 80){
                this.setLinkIndex(Game.randomRange(9,12),1);
            }
            break;
        case 9:
        case 10:
        case 11:
        case 12:
            if(this.sprite.isFinished() != false)
                this.markRemoved();
            break;
    }
	}
	
	private void spawnProjectile()
	{
		if(this.getFrameIndex() == 51){
            this.setLinkIndex(52,1);
            int variant = Game.pickVariant(2);
            Actor projectile = Actor.createEntity(this.posX, this.posY, variant, 85);
            projectile.setFlags(2048);
            projectile.markIfReady();
            projectile.setLinkIndex(85,1);
            
        } else if(this.getFrameIndex() == 53){
            this.setLinkIndex(54,1);
            int variant = Game.pickVariant(2);
            Actor projectile = Actor.createEntity(this.posX, this.posY, variant, 83);
            projectile.setFlags(2048);
            projectile.markIfReady();
            projectile.setFlipped(this.hasFlag(1));
            projectile.setLinkIndex(83,1);
           
        }
        // Fires even when the link index is neither 51 nor 53.
        Game.triggerEvent(10);
        
	}
	
	
	public final boolean isPreparingAttack()
	{
		// True on the two link indices that spawnProjectile acts on.
		if ( Game.typeTable[ this.params[ 0 ] ] == 0x37 && ( this.getFrameIndex() == 51 || this.getFrameIndex() == 53 ) )
			return true;
		return false;
	}

	private void buildWayPoints()
	{
		if ( this.location == null )
            return;

		if(sharedBoxes == null)
			sharedBoxes = new int[10][2];

        for (int i = 0; i < 10; i++)
            Actor.sharedBoxes[i][0] = -1;

        this.homeLocation = this.location;

        int v5 = this.homeLocation.id;
        int i = 0;
        
        // Follows nextId links. It stops at the end of the chain, on coming back to the start id,
        // or after 10 points. Unused slots keep -1 in column 0.
        while( true )
        {
            Actor.sharedBoxes[i][0] = this.homeLocation.x;
            Actor.sharedBoxes[i][1] = this.homeLocation.y;
            
            this.homeLocation = findPathNode(this.homeLocation.nextId);

            if(this.homeLocation == null)
                break;
            if(v5 == this.homeLocation.id)
                break;

            i += 1;
            if(i >= 10){
                new StringBuffer().append("Max Way Point of this:").append(this.ownerId);
                break;
            }
        }

        // Only the node that ended the walk is released, and homeLocation is always null on return.
        if(this.homeLocation != null)
        {
            this.homeLocation.release();
            this.homeLocation = null;
        }
        return;
	}

	private void updatePatrol()
	{
		switch( this.state )
		{
			case 0:
				this.target = null;
	            this.params[3] = 0;
	            // Mode 3 survives the reset, and so does the mode 2 set below.
	            if ( this.params[ 5 ] != 3 )
	        		this.params[5] = 0;
	            this.state = 1;

	            if ( this.params[4] >= 0 )
	                this.target = Game.findActor( this.params[4] );
	            if (this.target != null && this.target.kind == 100 && this.target.params[ 0 ] == 0x6 )
	            {
	            	if ( this.params[ 5 ] != 3 )
	            		this.params[5] = 2;
	                this.params[6] = countdown;
	            }
	            if(this.params[10] == 1)
	            {
	                Game.scrollBounds[0] = Game.viewRect[0] >> 8;
	                Game.scrollBounds[2] = Game.viewRect[0] >> 8;
	                PlayerSprite.viewBounds[0] = Game.viewRect[0] >> 8;
	                PlayerSprite.viewBounds[2] = Game.viewRect[2] >> 8;
	            }
	            if(this.params[13] > 0)
	            {
	                this.location = findPathNode(this.params[13]);
	                this.buildWayPoints();
	            }
	            break;
			
			case 1:
			{
				
				boolean reachedPoint;
	            if(Game.player.updateState())
	                reachedPoint = Game.rectsOverlap(((Actor) Game.player).bounds,this.bounds);
	            else
	                reachedPoint = Game.rectsOverlap(((Actor) Game.player).bounds2,this.bounds);
	            
	            if(reachedPoint != false){
	                boolean alive = false;

	                for ( int i = 0; i < Game.actorCount; i++ )
					{
						Actor actor = Game.actors[ i ];

						if ( actor.kind == 0x1B )
						{

							if ( actor.kind == 0x1B  )
							{
								// Only actors of this owner and the current stage count. Skipped
								// actors keep flag 16, so only matching ones reach the clear
								// below.
								if ( actor.params[7] != this.ownerId || actor.params[ 8 ] != this.params[3] )
									continue;
								else if ( this.isInert(actor))
									continue;

								if ( actor.hasFlag( 16 ) )
								{
									actor.refresh();
									actor.setState3( 1 );
								}

								alive = true;
							}

							// Clear flag 16
							if ( actor.hasFlag( 16 ) )
								actor.clearFlags( 16 );
						}
					}

                    if ( this.params[ 5 ] == 0 )
                    {
                        if( alive == false )
                        {
                            if ( this.params[11] > 0 )
                            {
                                this.params[12] += Game.elapsedTime;

                                if ( this.params[12] >= this.params[11] )
                                {
                                    ++this.params[3];
                                    this.params[12] = 0;
                                    this.buildWayPoints();
                                }
                            }
                            else
                            {
                                ++this.params[3];
                                this.buildWayPoints();
                            }
                        }
                    }
                    else if(this.params[5] == 2 && this.target != null)
                    {
                        // Integer threshold that falls as stages pass. With params[6]=3000,
                        // params[0]=3 and params[3]=0 it is 3000*2/3 = 2000, so the stage advances
                        // once countdown is at or below 2000.
                        int v5 = this.params[6] * ( this.params[0] - this.params[3] - 1 ) / this.params[0];
                        if( countdown <= v5 )
                        {
                            ++this.params[3];
                            this.buildWayPoints();
                        }
                    }
                    else if( this.params[ 5 ] == 3 )
                    {
                    	if ( alive == false )
                    		this.state = 2;
                    }

	            	if( this.params[3] >= this.params[0] )
	            		this.state = 2;

	                break;
	            }

				break;
			}
			
			case 2:
			{
				
				if( this.params[10] == 1)
	            {
	                Game.setScrollBounds(Game.scrollBounds);
	                PlayerSprite.resetScrollBounds();
	            }
	            // The waypoint table is shared by all actors. Dropping it makes the next
	            // buildWayPoints allocate a fresh one.
	            Actor.sharedBoxes=null;
	            this.markRemoved();
	        
				break;
			}
			
			case 3:
			{
				
				this.state = 4;
	            this.params[8] = 0;
	            this.params[9] = 1;
			
				break;
			}
			
			case 4:
				{
					
					if(Game.rectsOverlap(((Actor) Game.player).bounds2,this.bounds)){
						int tick = 0;
	                	this.params[9] = 1;
						boolean var4 = true;
						for(int i = 0; i < Game.actorCount ;i++){
							Actor actor = Game.actors[i];
							if(actor.kind == 1){
								var4 = false;
								if(this.params[7] == 0){
									if(actor.posX >= Game.player.posX){
										actor.flags |= 4;
										if((actor.flags & 16) != 0)
											actor.posX = Game.viewRect[2] + 10240;
									}else
										continue;
								} else if(this.params[7] == 1){
									if(actor.posX <= Game.player.posX){
										actor.flags |= 4;
										if((actor.flags & 16) != 0)
			                                actor.posX = Game.viewRect[0] - 10240;
									}else
			                            continue;
								}
								if(this.params[8] == 0)
									this.params[6] = 120;
								this.params[8] = 1;
								if((actor.flags & 32) != 0)
									actor.flags &= ~32;

								if(Game.rectsOverlap(actor.bounds,Game.viewRect) && (actor.flags & 16) == 0
										|| actor.params[34] == 1){
									this.params[9] = 0;
								}else
									if(this.params[6] <= 0 && tick < 6){
										// At most 6 hidden actors are revealed per tick, and only
										// once the timer has run out.
										tick += 1;
										if((actor.flags & 16) != 0)
											actor.flags &= -17; // 0xFFEF
									}else
										actor.flags |= 16;
							}
						}
						// No kind-1 actors left ends the patrol.
						if(var4)
							this.state = 2;
						else{
							
							if ( this.params[9] == 1 && this.params[8] == 1 && this.params[ 6 ] <= 0 )
								this.params[6] = 120;
								
							// params[6] drops 2 per tick. With params[7]==0, a player moving left
							// holds it steady and moving right drains 3 per tick. params[7]==1
							// mirrors this.
							if ( this.params[6] > 0 )
								this.params[6] -= 2;


							if ( this.params[8] == 1 )
							{

								if( this.params[7] == 0 )
								{
									if ( Game.player.velX < 0 )
										this.params[6] += 2;
									else if ( Game.player.velX > 0 )
										this.params[6]--;
								}
								else if( this.params[7] == 1 )
								{
									if ( Game.player.velX > 0 )
										this.params[6] += 2;
									else if ( Game.player.velX < 0 )
										this.params[6]--;
								}

							}


							if( this.params[6] < 0 )
								this.params[6] = 0;
							else if( this.params[6] > 120 )
								this.params[6] = 0x78;
		
		
							int tickMode;
							// params[6] is clamped to 0..120 above, so /40 gives 0..3 and the cap
							// keeps 0..2. For example 95 gives link 82.
							if((tickMode = this.params[6]/40) > 2)
								tickMode = 2;

							this.setLinkIndex( 80 + tickMode, -1 );
						}
					}
					
					
					break;
				}
				
			}
		return;
		
	}
	
	

	public static void updateAll()
	{
		Actor actor = Game.squadHead;
		actor.updateSquad();
		
		// Walks squadSize members through params[5] links. Each lookup is assumed to find an
		// actor.
		for ( int i = 1 ; i < Game.squadSize ; i++ )
		{
			actor = Game.findActor( actor.params[5] );
			actor.updateSquad();
		}
				
	}
	
	private void updateSquad()
	{
		
		Actor leader = Game.findActor(this.params[8]);
        int x = Game.toScreenX(leader.posX);
        int y = Game.toScreenY(leader.posY);
        switch(this.state){
        case 0:
            if(this.sprite.getAnimation() == 0 && this.sprite.isFinished()){
                // sharedBoxCount is static and shared by every squad member. Each member entering state 1
                // restarts it at 3000.
                Actor.sharedBoxCount = 2000+1000;
                this.state = 1;
                this.sprite.setAnimation(0,-1);
                if(this.overlay != null){
                    this.overlay.setAnimation(0,-1);
                }
                if(this.shadow != null){
                    this.shadow.setAnimation(0,-1);
                }
                if(this.auxSpriteD != null){
                    this.auxSpriteD.setAnimation(0,-1);
                }
            }
            break;
        case 1:
            Actor.sharedBoxCount -= Game.elapsedTime;
            if(Actor.sharedBoxCount < 0){
                this.state = 2;
                // State 2 is set here, but the key checks below still run this tick. squadSize
                // never drops below 1.
                Game.squadSize-=1;
                if(Game.squadSize <= 0)
                    Game.squadSize = 1;
                this.state = 2;
                this.failSquadMember(getKind());
            }
            if(Game.isKeyPressed(16350)){
                // Only the first non-null sub-sprite whose key is held gets its animation started.
                // A press matching none of them fails this member.
                if(this.overlay != null && Game.isKeyPressed(Game.mapKey(1 << this.params[2]))){
                    if(this.overlay.getAnimation() == 0)
                        this.overlay.setAnimation(0,1);
                }else if(this.shadow != null && Game.isKeyPressed(Game.mapKey(1 << this.params[3]))){
                    if(this.shadow.getAnimation() == 0)
                        this.shadow.setAnimation(0,1);
                }else if(this.auxSpriteD != null && Game.isKeyPressed(Game.mapKey(1 << this.params[4]))){
                    if(this.auxSpriteD.getAnimation() == 0)
                        this.auxSpriteD.setAnimation(0,1);
                }
                else{
                    Game.squadSize-=1;
                    if(Game.squadSize <= 0)
                        Game.squadSize = 1;
                    this.state = 2;
                    this.failSquadMember(getKind());
                }
            }
            if(this.overlay != null && this.overlay.getAnimation() == 0 && this.overlay.isFinished())
                this.overlay.setFrame(0);
            if(this.shadow != null && this.shadow.getAnimation() == 0 && this.shadow.isFinished())
                this.shadow.setFrame(0);
            if(this.auxSpriteD != null && this.auxSpriteD.getAnimation() == 0 && this.auxSpriteD.isFinished())
                this.auxSpriteD.setFrame(0);
            // Success once every present sub-sprite is back to animation 0. This also holds at
            // once when all three are null.
            if((this.overlay == null || this.overlay.getAnimation() == 0) && (this.shadow == null || this.shadow.getAnimation() == 0) && (this.auxSpriteD == null || this.auxSpriteD.getAnimation() == 0)){
                this.sprite.setAnimation(0,1);
                this.state = 3;
                if(this.params[10] != -1){
                    Actor target = Game.findActor(this.params[10]);
                    target.setLinkIndex(target.resolveLinkIndex(242,this.params[11]),1);
                }
                this.setKind(this.params[9] + 1);
            }
            break;
        case 3:
            if(this.sprite.getAnimation() == 0 && this.sprite.isFinished()){
                this.state = 4;

                Actor next = Game.findActor(this.params[5]);
                if( next.kind == 110 )
                {
                    this.sprite.setAnimation(0,-1);
                    this.state = 4;

                    Game.squadSize++;

                    this.failSquadMember(getKind());
                }
                else
                {

                	next.refresh();
                	next = Game.squadHead;

                	// Removes the kind-110 members from the head onward, then resets the squad.
                	while(  next.kind == 110 )
                    {
                        next.markRemoved();
                        next = Game.findActor(next.params[5]);
                    }
                    Game.squadActive = false;
                    Game.squadHead = null;

                    Game.squadSize = 1;
                }
            }
            break;
            
        }
        // params[6]==0 pins all sprites to the leader's screen position. Sprites update in every
        // state, including state 2, which has no case.
        if(this.params[6] == 0){
            this.sprite.setPosition(x,y);
            if(this.overlay != null)
            	this.overlay.setPosition(x,y);
            if(this.shadow != null)
            	this.shadow.setPosition(x,y);
            if(this.auxSpriteD != null)
            	this.auxSpriteD.setPosition(x,y);
        }
        this.sprite.update(Game.frameDelta);
        if(this.overlay != null)
        	this.overlay.update(Game.frameDelta);
        if(this.shadow != null)
        	this.shadow.update(Game.frameDelta);
        if(this.auxSpriteD != null)
        	this.auxSpriteD.update(Game.frameDelta);

	}

	private int resolveLinkIndex(int base, int slot)
	{
		return base + slot;
	}
	
	
}
