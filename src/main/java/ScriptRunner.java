/*
 * Runs the byte-coded scripts stored in Game.scripts. Each script is a set of parallel tracks, and
 * one step of update advances all of them together: it moves actors or the camera toward targets,
 * changes flags and animations, and fires commands when a block's step comes. loadScript reads
 * each track's footer to place a cursor, and restart sets the step to 0; only after both does
 * update run steps. stop ends a run, restores the game state after a camera track, and reloads the
 * script when it asked to loop. Choices, prompts and chaining actions replace Game.currentScript
 * or an actor's behavior runner, and draw shows the two option images while a choice is open.
 */
import javax.microedition.lcdui.Graphics;

public final class ScriptRunner {

    /**
     * A new runner has scriptIndex -1, so isActive is false, isFinished is true, and update never
     * steps until loadScript runs. scriptPos, blockOffsets, paused, fastForward and looping keep
     * their Java defaults. choice starts at 1, so a fresh choice has the second option (optionB)
     * selected until the toggle key is pressed.
     */
    public ScriptRunner() {
        stepX = 0;
        scriptIndex = -1;
        owner = null;
        interrupted = false;
        skippable = false;
        pendingScript = -1;
        promptKeys = 0;
        stage = -1;
        stageLocked = false;
        choice = 1;
        choosing = false;
        optionA = -1;
        optionB = -1;
    }

    /**
     * Prepares a run without starting it: scriptPos -1 keeps isActive false until restart sets it
     * to 0. frameTimer starts at one full frame time, so the first update after restart runs step
     * 0 at once. The flags that script actions set (looping, toggled, shareStepX) are cleared
     * here, and so is interrupted, but skippable is not; only stop and the constructor clear
     * skippable.
     */
    private void loadScript(int scriptIndex, Actor owner) {
        this.owner = owner;
        frameTimer = Clock.frameTime;
        scriptPos = -1;
        interrupted = false;
        looping = false;
        toggled = false;
        shareStepX = false;
        stepX = 0;
        // scriptIndex must index Game.scripts. Each entry is one track: byte 0 is its type, read
        // by update's header switch, and its last two bytes are a little-endian offset to its
        // first block.
        byte[][] scripts = Game.scripts[scriptIndex];
        blockOffsets = new int[scripts.length];
        for(int i = 0; i < scripts.length; i++)
        {
            byte[] scriptData = scripts[i];
            // Example: footer bytes 0x10 and 0x02 give 0x10 + 0x0200 = 528. A track counts as
            // finished once its cursor reaches length - 2, the footer itself, so a footer pointing
            // there makes an empty track.
            blockOffsets[i] = (scriptData[scriptData.length - 2] & 0xff) + ((scriptData[scriptData.length - 1] << 8) & 0xff00);

        }
        this.scriptIndex = scriptIndex;
    }

    /**
     * Loads with no owner, so tracks resolve their actors by id. The step stays at -1, so nothing
     * runs until restart is called.
     */
    public final void startScript(int scriptIndex)
    {
        loadScript(scriptIndex, null);
    }

    /**
     * Sets the step to 0 and cancels fast-forward but leaves the block cursors alone. On a freshly
     * loaded script this starts from the first blocks. On a script that is already running it only
     * rewinds the step count, and blocks already passed are not read again.
     */
    public final void restart()
    {
        fastForward = false;
        scriptPos = 0;
    }

    /**
     * Marks the run finished with step -2, which makes isFinished true and stops update from
     * stepping. Clearing skippable and fastForward first means a looping reload starts at normal
     * speed, with the skip key disabled until action 12 runs again.
     */
    public final void stop()
    {
        skippable = false;
        fastForward = false;
        scriptPos = -2;
        // Only the runner that is Game.currentScript releases the global focus, and releases the
        // player's target only while the player is carrying something.
        if(Game.currentScript == this)
        {
            Game.focus = null;
            if(Game.player != null && Game.player.isCarrying())
                Game.player.target = null;
        }
        // interrupted is set while a camera track runs, and that track also forces game state 2.
        // On stop the state is picked from the player's condition: 6 when attacking, 9 when
        // climbing, 12 when swimming, otherwise 1 unless the game is in state 10. Game.variables
        // are reapplied on the attacking path and the default path, but not when climbing or
        // swimming.
        if(interrupted)
            if(Game.player != null && Game.player.isAttacking())
            {
                Game.setState(6);
                Game.applyVariables(Game.variables);
            } else
            if(Game.player != null && Game.player.isClimbing())
                Game.setState(9);
            else
            if(Game.player != null && Game.player.isSwimming())
            {
                Game.setState(12);
            } else
            {
                if(Game.gameState != 10)
                    Game.setState(1);
                Game.applyVariables(Game.variables);
            }
        // Action 1 sets looping, which makes the script loop: it is reloaded from its footers
        // and restarted at step 0 with the same owner. Otherwise the cursors and owner are
        // dropped.
        if(looping)
        {
            skippable = false;
            // loadScript clears looping again, so the reloaded script loops once more only if
            // action 1 runs on the new pass. The owner is passed on here, unlike every other load
            // in this class, which gives null.
            loadScript(scriptIndex, owner);
            scriptPos = 0;
        } else
        {
            // Without a loop the cursors and owner are dropped, but scriptIndex is kept, so
            // isFinished reports true because the step is -2.
            blockOffsets = null;
            owner = null;
        }
    }

    /**
     * Only blocks stepping in update. Fast-forward still steps a paused runner, and an open choice
     * is still answered. Script action 17 pauses the runner from inside a step, and only resume
     * clears the flag.
     */
    public final void pause()
    {
        paused = true;
    }

    public final void resume()
    {
        paused = false;
    }

    /**
     * Linear search from the start, so with duplicate ids the first match wins. A miss gives -1,
     * and the callers in this class pass the result straight to loadScript.
     */
    public static int indexOfId(int scriptId)
    {
        for(int i = 0; i < Game.scriptIds.length; i++)
            if(Game.scriptIds[i] == scriptId)
                return i;

        return -1;
    }

    /**
     * True from restart until stop, so a runner that has only been loaded (step -1) is not active.
     * The exception is a looping script, which stop reloads and sets back to step 0, so it stays
     * active.
     */
    public final boolean isActive() {
        return scriptIndex >= 0 && scriptPos >= 0;
    }

    /**
     * A runner that was never loaded counts as finished. A loaded runner that was not restarted
     * (step -1) is neither active nor finished.
     */
    public final boolean isFinished() {
        if(scriptIndex < 0)  return true;
        if(scriptPos == -2)  return true;
        return false;
    }

    /** A two-way choice is open: update reads only its keys until it is answered. */
    final boolean isChoosing() {
        return choosing;
    }

    /**
     * Shared by command 100, which names its actor by id, and track instruction 25, which uses the
     * track's target. type picks the effect and value its parameter. Unknown types and unknown
     * type-1 values change nothing.
     */
    private static void applyEffect(Actor actor, int type, int value) {
        switch(type) {
        case 0: // setTimer
            // From instruction 25 the value is read unsigned and is never negative. From command
            // 100 it is a signed short, so a negative value leaves the timer unchanged.
            if(value >= 0) actor.setTimer(value);
            break;
        // Type 1 switches on value. Values 0, 1 and 3 toggle flag bits 2048, 16 and 64. Value 2
        // deactivates the actor when flag 32 is set and refreshes it otherwise.
        case 1:
            switch(value) {
            case 0:
                if(actor.hasFlag(2048)) actor.clearFlags(2048);
                else actor.setFlags(2048);
                break;
            case 1:
                if(actor.hasFlag(16)) actor.clearFlags(16);
                else actor.setFlags(16);
                break;
            case 2:
                if(actor.hasFlag(32)) actor.deactivate();
                else actor.refresh();
                break;
            case 3:
                if(actor.hasFlag(64)) actor.clearFlags(64);
                else actor.setFlags(64);
                break;
            case 4:
                // Value 4 deactivates the actor and then sets flags 4 and 8 together (12 = 4 + 8).
                // Values 5 and 6 both clear motion, and only 5 also sets flag 256.
                actor.deactivate();
                actor.setFlags(12);
                break;
            case 5:
                actor.clearMotion();
                actor.setFlags(256);
                break;
            case 6:
                actor.clearMotion();
                break;
            default:
                break;
            case 11:
                // Value 11 ignores the actor and puts the whole game in state 1.
                Game.setState(1);
                break;
            }
            break;

        case 2:
            actor.resetAnim();
            break;

        case 3:
            // Types 3 and 4 toggle bits 0x200 and 0x400 on the flags field directly. Types 6 and 7
            // clear and set the same 0x200 bit (512), but through clearFlags and setFlags.
            if((actor.flags & 0x200) == 0) actor.flags |= 0x200;
            else actor.flags &= ~0x200;
            break;

        case 4:
            if((actor.flags & 0x400) == 0) actor.flags |= 0x400;
            else actor.flags &= ~0x400;
            break;
        case 5:
            // Any positive value enables the actor. Zero or a negative value disables it.
            actor.setEnabled(value > 0);
            break;
        case 6:
            actor.clearFlags(512);
            break;
        case 7:
            actor.setFlags(512);
            break;
        case 8:
            // The animation is read before it is set to -1, and then started again, so the actor
            // ends on its old animation after passing through -1.
            int frameIndex = actor.currentAnimation();
            actor.startAnimation(-1, 1);
            actor.startAnimation(frameIndex, 1);

            break;
        }
    }

    /**
     * Runs one tick. With a choice open it only handles that choice. Otherwise, unless the runner
     * is paused without fast-forward, it runs at most one step per call. A step runs once
     * frameTimer has reached a full frame time, and on every call while fast-forwarding.
     */
    public final void update(int timeDelta)
    {
        if(choosing)
        {
            // A press of the toggle key flips the choice between 0 and 1 (once, however long it
            // is held), starting from 1 as set in the constructor.
            if(Game.isKeyPressed(12368))
                choice = choice != 1 ? 1 : 0;
            // choiceResult stays -1 until the confirm key is down, so a choice stays open for any
            // number of ticks. No script step runs meanwhile, and paused is not consulted.
            int choiceResult = -1;
            if(Game.isKeyDown(49184))
            {
                Game.playSound(26);
                if(choice == 0)
                {
                    choiceResult = optionA;
                    choosing = false;
                } else
                {
                    choiceResult = optionB;
                    choosing = false;
                }
            }
            // Only ids 1 to 59999 start a script. An out-of-range option closes the choice without
            // replacing anything. The current script is stopped first, so its state restore and
            // loop handling run before the new runner takes its place.
            if(choiceResult > 0 && choiceResult < 60000)
            {
                if(Game.currentScript != null)
                {
                    Game.currentScript.stop();
                    Game.currentScript = null;
                }
                // The new runner has no owner and the default choice. loadScript followed by
                // restart makes it run step 0 on its next update. Actor.lastSpawn is reset for it.
                Game.currentScript = new ScriptRunner();
                int index = indexOfId(choiceResult);
                Game.currentScript.loadScript(index, null);
                Game.currentScript.restart();
                Actor.lastSpawn = 0;
            }
        } else
        if(!paused || fastForward)
        {
            // Cleared at the start of every stepping tick. It is set only by three-argument action
            // 2 when the named actor's behavior is this runner.
            pendingScript = -1;
            Actor namedActor = null;
            // Fast-forward can start only after action 12 has set skippable. From then on,
            // dialogues, sounds and spawns are skipped and steps run every tick.
            if(skippable && Game.isKeyDown(0x10000))
            {
                Game.playSound(24);
                fastForward = true;
                Game.waitForKeyRelease = true;
                Game.clearKeys();
            }
            if(scriptIndex >= 0 && scriptPos >= 0)
            {
                // Starts true and is cleared by any track whose cursor has not yet reached its
                // footer. If none remain after all tracks ran, the script stops at the end of the
                // tick.
                boolean allTracksDone = true;
                byte[][] scripts = Game.scripts[scriptIndex];
                // pos is the step run this tick. scriptPos is incremented before the tracks run,
                // so a stop (-2), restart (0) or loop reload made during the step is not
                // overwritten afterwards.
                short pos = scriptPos;
                // Example, with a frame time of 50 and a timeDelta of 20: loadScript leaves
                // frameTimer at 50, so step 0 runs at once and frameTimer becomes 50 - 50 + 20 =
                // 20. The next two calls only add, giving 40 and then 60. At 60 the next step runs
                // and carries 60 - 50 + 20 = 30 forward.
                if(fastForward || frameTimer >= Clock.frameTime)
                {
                    frameTimer -= Clock.frameTime;
                    frameTimer += timeDelta;
                    scriptPos++;
                    // Tracks run in array order within one step, so a later track sees flags,
                    // positions and state that earlier tracks changed in the same step.
                    for(int i = 0; i < scripts.length; i++)
                    {
                        // target, destX, destY and moveTime are fresh for each track. target comes
                        // from the track header (types 2 and 3) or from three-argument action 8.
                        // moveTime stays -1 unless a move in the current block is still due.
                        Actor target = null;
                        int destY = 0;
                        int destX = 0;
                        byte scriptData[] = scripts[i];
                        short moveTime = -1;
                        // A finished track is skipped entirely. It resolves no target, and a
                        // finished camera track no longer forces state 2.
                        if(blockOffsets[i] < scriptData.length - 2)
                        {
                            switch(scriptData[0])
                            {
                            default:
                                break;

                            case 2:
                                // Bytes 2 and 3 hold a little-endian actor id. When the runner has
                                // an owner, that owner replaces the lookup.
                                int actorId = (scriptData[2] & 0xff) + ((scriptData[3] & 0xff) << 8);
                                if(this.owner != null)
                                    target = this.owner;
                                else
                                    target = Game.findActor(actorId);
                                // At step 0 the target loses flag values 1 and 2 (mask 3), once,
                                // before any of its instructions run.
                                if(pos == 0 && target != null)
                                    target.flags &= ~3;
                                if(target == null)
                                    (new StringBuffer()).append("unknow uid=").append(actorId).append(" in CTRACK OBJ LAYER");
                                break;

                            case 1:
                                // A camera track that is not yet finished sets game state 2 and
                                // marks the runner interrupted on every step it runs, so stop
                                // later picks a normal state to return to.
                                Game.setState(2);
                                interrupted = true;
                                Game.cameraTrackActive = true;
                                break;

                            case 3:
                                // Type-3 tracks build an id from the stored short in the high
                                // half, the script index shifted left 8, and the track index.
                                // Example: id 5 in script 3, track 2 gives 5 * 65536 + 3 * 256 + 2
                                // = 328450. Stored values of 32768 and above sign-extend and give
                                // a negative id.
                                int fullId = scriptData[2] & 0xff;
                                fullId += (scriptData[3] & 0xff) << 8;
                                short shortId = (short)fullId;
                                fullId = (shortId << 16) + (scriptIndex << 8) + i;
                                if(this.owner != null)
                                {
                                    target = this.owner;
                                    break;
                                }
                                target = Game.findActor(fullId);
                                if(target == null)
                                    (new StringBuffer()).append("unknow uid=").append(fullId).append(" in SI");
                                break;
                            }
                            // A block is a little-endian step number, a count byte, and that many
                            // instructions. A local copy of the cursor is used, so a block whose
                            // time has not come is read again on each later step. This lets moves
                            // and easing spread over the steps up to the block's time.
                            int blockCursor = blockOffsets[i];
                            short headerTime = (short)((scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8));
                            blockCursor += 2;
                            byte count = scriptData[blockCursor++];
                            for(int n = 0; n < count; n++)
                            {
                                byte instruction = scriptData[blockCursor++];
                                // Instruction bytes 100 to 127 are commands, whose arguments are
                                // skipped by a size from Game.opcodeSize. Lower values, negative
                                // bytes included, are track instructions that read and skip their
                                // own arguments.
                                if(instruction >= 100)
                                {
                                    int argCursor = blockCursor;
                                    // argCursor is used only for reading. The block cursor
                                    // advances by opSize whether or not the command ran, so each
                                    // command's entry in that size table has to match the bytes it
                                    // takes.
                                    int opSize = Game.opcodeSize(instruction);
                                    // commands run at the block's time; the choice prompt also runs while a stage is active
                                    if(stage >= 0 && instruction == 110 || pos == headerTime)
                                    {
                                        switch(instruction)
                                        {
                                        default:
                                            break;

                                        case 109:
                                        {
                                            // Command 109 opens a timed key prompt. The stage
                                            // number picks prompt 94 + stage and the expected key
                                            // bit 1 << stage. Example: stage 2 gives 4, which the
                                            // chain below turns into KEY_UP. Stages without a
                                            // mapping keep the raw bit as their key mask.
                                            int stageId = (scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8);
                                            stage = stageId;
                                            promptKeys = 1 << stageId;
                                            if(Game.player.showPrompt(94 + stage, Game.player.posX, Game.player.posY))
                                            {
                                                Game.player.clearOverlay();
                                                Game.followOffsetX = -120;
                                                Game.followOffsetY = -160;
                                                Game.flushView();
                                            }
                                            // A new prompt always starts unanswered, even if an
                                            // earlier prompt on this runner was answered.
                                            stageLocked = false;
                                            if(promptKeys == 4)
                                                promptKeys = PlayerSprite.KEY_UP;
                                            else
                                            if(promptKeys == 256)
                                                promptKeys = PlayerSprite.KEY_DOWN;
                                            else
                                            if(promptKeys == 16)
                                                promptKeys = PlayerSprite.KEY_LEFT;
                                            else
                                            if(promptKeys == 64)
                                                promptKeys = PlayerSprite.KEY_RIGHT;
                                            else
                                            if(promptKeys == 32)
                                                promptKeys = PlayerSprite.KEY_FIRE;
                                            break;
                                        }

                                        case 110:
                                        {
                                            // Command 110 ends the prompt opened by 109. label1 is
                                            // the script id chained to after the expected key, and
                                            // label2 the one chained to otherwise. Its block's
                                            // cursor is not committed before the block's time, so
                                            // while a stage is active 110 runs on every step from
                                            // when its block is reached.
                                            int label1 = (scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8);
                                            argCursor += 2;
                                            int label2 = (scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8);
                                            // While the prompt is unanswered it is shown again on
                                            // each step. Unlike in 109, the follow offsets are set
                                            // and the view flushed even when showPrompt returns
                                            // false.
                                            if(!stageLocked && stage >= 0)
                                            {
                                                if(Game.player.showPrompt(94 + stage, Game.player.posX, Game.player.posY))
                                                    Game.player.clearOverlay();
                                                Game.followOffsetX = -120;
                                                Game.followOffsetY = -160;
                                                Game.flushView();
                                            }
                                            // Keys count only before the block's time and while
                                            // stage is below 10. The expected key is checked
                                            // first, so pressing it together with other keys still
                                            // counts as correct. Any other key in the 0x7ffe mask
                                            // sets stage 10, which blocks further answers and
                                            // keeps stageLocked false.
                                            if(pos < headerTime && stage < 10 && !stageLocked)
                                                if(Game.isKeyDown(promptKeys))
                                                {
                                                    stageLocked = true;
                                                    stage = -1;
                                                    Game.player.refreshView();
                                                } else
                                                if(Game.isKeyDown(0x7ffe))
                                                {
                                                    stageLocked = false;
                                                    stage = 10;
                                                    Game.player.refreshView();
                                                }
                                            // At the block's time the answer picks the jump: a
                                            // locked stage goes to label1, and a wrong key or no
                                            // key at all goes to label2. A label outside 1 to
                                            // 59999 leaves this script running. A valid label
                                            // stops Game.currentScript and starts a new runner in
                                            // its place.
                                            if(pos == headerTime)
                                            {
                                                Game.player.refreshView();
                                                if(stageLocked)
                                                {
                                                    if(label1 > 0 && label1 < 60000)
                                                    {
                                                        if(Game.currentScript != null)
                                                        {
                                                            Game.currentScript.stop();
                                                            Game.currentScript = null;
                                                        }
                                                        stage = -1;
                                                        Game.currentScript = new ScriptRunner();
                                                        int index = indexOfId(label1);
                                                        Game.currentScript.loadScript(index, null);
                                                        Game.currentScript.restart();
                                                        Actor.lastSpawn = 0;
                                                    }
                                                } else
                                                if(label2 > 0 && label2 < 60000)
                                                {
                                                    if(Game.currentScript != null)
                                                    {
                                                        Game.currentScript.stop();
                                                        Game.currentScript = null;
                                                    }
                                                    stage = -1;
                                                    Game.currentScript = new ScriptRunner();
                                                    int index = indexOfId(label2);
                                                    Game.currentScript.loadScript(index, null);
                                                    Game.currentScript.restart();
                                                    Actor.lastSpawn = 0;
                                                }
                                            }
                                            break;
                                        }

                                        case 105:
                                        {
                                            // Command 105 acts on the player (kind 0), whose
                                            // blocking mode is switched by value 1, or on a kind-8
                                            // actor, whose params[13] takes the value. Missing
                                            // actors and other kinds are ignored.
                                            short actorId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short value = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            Actor actor = Game.findActor(actorId);
                                            if(actor != null && actor.kind == 0)
                                            {
                                                Game.player.isBlocking = value == 1;
                                                if(value == 1)
                                                {
                                                    // The player's block drain and charge cap are set only
                                                    // for value 1, and are zeroed for any other value.
                                                    Game.player.blockDrain = 3;
                                                    Game.player.chargeCap = 100;
                                                } else
                                                {
                                                    Game.player.blockDrain = 0;
                                                    Game.player.chargeCap = 0;
                                                }
                                            } else
                                            if(actor != null && actor.kind == 8)
                                                actor.params[13] = value;
                                            break;
                                        }

                                        case 106:
                                        {
                                            // Command 106 with subject 1 switches to track musicId
                                            // and calls setMusic(-1). Any other subject stops the
                                            // music and ignores musicId.
                                            short subjectId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short musicId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            if(subjectId == 1)
                                            {
                                                Game.setTrack(musicId);
                                                Game.setMusic(-1);
                                            } else
                                            {
                                                Game.stopMusic();
                                            }
                                            break;
                                        }

                                        case 108:
                                        {
                                            short actorId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short enabled = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            Actor actor = Game.findActor(actorId);
                                            // A missing actor is ignored. The enabled value is
                                            // passed on exactly as read.
                                            if(actor != null)
                                                Game.setActorEnabled(actor, enabled);
                                            break;
                                        }

                                        case 101:
                                        {
                                            // Command 101 requires a carrier of the player kind
                                            // (0) and a carried actor of kind 6. The held actor is
                                            // stored on Game.player, not on the carrier that was
                                            // found.
                                            short carrierId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short carriedId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            Actor carrier = Game.findActor(carrierId);
                                            if(carrier != null && carrier.kind == 0)
                                            {
                                                Actor carried = Game.findActor(carriedId);
                                                if(carried != null && carried.kind == 6)
                                                    Game.player.heldActor = carried;
                                            }
                                            break;
                                        }

                                        case 102:
                                        {
                                            // Command 102 arguments: speaker id (2 bytes), a table
                                            // flag byte that means true when it is 1, then first
                                            // text id, last text id and a tick count (2 bytes
                                            // each), 9 bytes in all. An unknown speaker uses the
                                            // single Game.globalDialogue with no owner. Any
                                            // earlier dialogue in the same place is torn down
                                            // first.
                                            short speakerId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            boolean fromTable = (scriptData[argCursor++] & 0xff) == 1;
                                            short firstText = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short lastText = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short ticks = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            Actor actor = Game.findActor(speakerId);
                                            if(actor == null)
                                            {
                                                if(Game.globalDialogue != null)
                                                {
                                                    Game.globalDialogue.reset();
                                                    Game.globalDialogue.clearViews();
                                                    Game.globalDialogue = null;
                                                }
                                                // While fast-forwarding, a global dialogue is only
                                                // removed, not replaced, and the break also skips
                                                // the sound. A dialogue on a known actor is still
                                                // created and still plays the sound.
                                                if(fastForward)
                                                    break;
                                                Game.globalDialogue = new Dialogue();
                                                Game.globalDialogue.setup(null, Game.fonts[3], fromTable, firstText, lastText, ticks);
                                            } else
                                            {
                                                if(actor.dialogue != null)
                                                {
                                                    actor.dialogue.reset();
                                                    actor.dialogue = null;
                                                }
                                                actor.dialogue = new Dialogue();
                                                actor.dialogue.setup(actor, Game.fonts[3], fromTable, firstText, lastText, ticks);
                                            }
                                            Game.playSound(26);
                                            break;
                                        }

                                        case 103:
                                        {
                                            short actorId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            // Command 103: only actors of kind 30 or 26 can be
                                            // picked up by the player.
                                            Actor actor = Game.findActor(actorId);
                                            if(actor != null && (actor.kind == 30 || actor.kind == 26))
                                                Game.player.pickUp(actor);
                                            break;
                                        }

                                        case 104:
                                        {
                                            short actorId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short newState = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            // Command 104: only kind-6 actors take the new state.
                                            // Others, and missing actors, are left as they are.
                                            Actor actor = Game.findActor(actorId);
                                            if(actor != null && actor.kind == 6)
                                            {
                                                actor.state = newState;
                                                // State 8 also sets params[11] to 1.
                                                if(actor.state == 8)
                                                    actor.params[11] = 1;
                                            }
                                            break;
                                        }

                                        case 111:
                                        {
                                            short actorId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short x = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short y = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            // Command 111 places the actor at once rather than
                                            // over several steps, using the signed shorts as read.
                                            Actor actor = Game.findActor(actorId);
                                            if(actor != null)
                                                actor.setPosition(x, y);
                                            break;
                                        }

                                        case 100:
                                        {
                                            short actorId = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short type = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            argCursor += 2;
                                            short eventValue = (short)((scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8));
                                            // Command 100 applies the same effects as track
                                            // instruction 25, but to any actor found by id. Here
                                            // type and value are signed shorts.
                                            Actor actor = Game.findActor(actorId);
                                            if(actor != null)
                                                applyEffect(actor, type, eventValue);
                                            break;
                                        }

                                        case 112:
                                        {
                                            // offers a two-way choice, answered in update and drawn by draw
                                            int firstOption = (scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8);
                                            argCursor += 2;
                                            int secondOption = (scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8);
                                            optionA = firstOption;
                                            optionB = secondOption;
                                            // choosing takes over from the next update. The rest
                                            // of this step, including the other tracks, still
                                            // runs.
                                            choosing = true;
                                            break;
                                        }

                                        case 114:
                                            // The sound is skipped while fast-forwarding. The
                                            // two-byte value indexes IndexTable.scriptSoundIds.
                                            if(!fastForward)
                                            {
                                                int soundIndex = (scriptData[argCursor] & 0xff) + ((scriptData[argCursor + 1] & 0xff) << 8);
                                                Game.playSound(IndexTable.scriptSoundIds[soundIndex]);
                                            }
                                            break;
                                        }
                                    }
                                    // A command whose block is not yet due still advances by
                                    // opSize, which keeps the cursor on the next instruction.
                                    blockCursor += opSize;
                                    // After a choice prompt has jumped at its own time, the rest
                                    // of the tick is abandoned. This runner may have just been
                                    // stopped and replaced, so its cursors are not stored and no
                                    // end-of-run check is made.
                                    if(instruction == 110 && pos == headerTime && Game.currentScript != this)
                                        return;
                                } else
                                {
                                    switch(instruction)
                                    {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41:
                                        // Moves 11, 12, 21, 31 and 41 read a target x and y. They
                                        // count only up to the block's time. Once the step has
                                        // passed it, the two arguments are just skipped.
                                        short arg1 = (short)((scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8));
                                        blockCursor += 2;
                                        short arg2 = (short)((scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8));
                                        blockCursor += 2;
                                        if(pos <= headerTime)
                                        {
                                            destX = arg1;
                                            destY = arg2;
                                            if(instruction == 12)
                                            {
                                                // Form 12 subtracts 120 and 160, the same values the
                                                // prompt commands store as negative follow offsets.
                                                // Forms 11 and 12 are then kept inside
                                                // Game.levelBounds[7..10].
                                                destX -= 120;
                                                destY -= 160;
                                            }
                                            if(instruction == 11 || instruction == 12)
                                            {
                                                destX = Game.clamp(destX, Game.levelBounds[7], Game.levelBounds[8]);
                                                destY = Game.clamp(destY, Game.levelBounds[9], Game.levelBounds[10]);
                                            }
                                            // moveTime records the block's time. The step toward
                                            // the destination is taken once, after all of the
                                            // block's instructions, further down.
                                            moveTime = headerTime;
                                        }
                                        // continue skips the shared action handling, which only
                                        // forms 34 to 39 reach.
                                        continue;

                                    case 22:
                                    case 32:
                                    case 42:
                                        // Forms 22, 32 and 42 start an animation once the block's
                                        // time has come, and on any later step that reads the
                                        // block. The 2-byte argument is skipped either way.
                                        if(headerTime <= pos)
                                        {
                                            short anim = Game.readShort(scriptData, blockCursor);
                                            if(target != null)
                                            {
                                                // For the player, playAnimation also runs and the effect
                                                // sprite is moved to it before the animation starts.
                                                if(target.kind == 0)
                                                {
                                                    ((PlayerSprite)target).playAnimation(anim, -1);
                                                    ((PlayerSprite)target).effectSprite.posX = target.posX;
                                                    ((PlayerSprite)target).effectSprite.posY = target.posY;
                                                }
                                                target.startAnimation(anim, -1);
                                                target.sprite.elapsed = Clock.frameTime;
                                            }
                                        }
                                        blockCursor += 2;
                                        continue;

                                    case 25:
                                        // The effect is applied only at the block's time; at any
                                        // other step its arguments are skipped.
                                        if(headerTime == pos)
                                        {
                                            int effectType = (scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8);
                                            blockCursor += 2;
                                            int effectValue = (scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8);
                                            blockCursor += 2;
                                            if(target != null)
                                                applyEffect(target, effectType, effectValue);
                                        } else
                                            blockCursor += 4;
                                        continue;

                                    case 23:
                                    case 43:
                                        if(headerTime <= pos)
                                        {
                                            // Forms 23 and 43 OR a 32-bit little-endian mask into
                                            // the target's flags once the block's time has come,
                                            // then refresh the target. Example: bytes 0x00, 0x02,
                                            // 0x00, 0x00 give 0x200.
                                            int mask = (scriptData[blockCursor] & 0xff)
                                                    + ((scriptData[blockCursor + 1] & 0xff) << 8)
                                                    + ((scriptData[blockCursor + 2] & 0xff) << 16)
                                                    + ((scriptData[blockCursor + 3] & 0xff) << 24);
                                            if(target != null)
                                            {
                                                target.flags |= mask;
                                                target.refresh();
                                            }
                                        }
                                        blockCursor += 4;
                                        continue;

                                    case 24:
                                    case 44:
                                        if(headerTime <= pos)
                                        {
                                            int mask = (scriptData[blockCursor] & 0xff)
                                                    + ((scriptData[blockCursor + 1] & 0xff) << 8)
                                                    + ((scriptData[blockCursor + 2] & 0xff) << 16)
                                                    + ((scriptData[blockCursor + 3] & 0xff) << 24);
                                            // Clearing takes the same 4-byte little-endian mask
                                            // but, unlike 23 and 43, does not refresh the target.
                                            if(target != null)
                                                target.flags &= ~mask;
                                        }
                                        blockCursor += 4;
                                        continue;

                                    case 34:
                                    case 35:
                                    case 36:
                                        // these forms name an actor; when one is found the command is skipped
                                        int actorId = (scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8);
                                        blockCursor += 2;
                                        // An owner stands in for the named actor, so a runner with
                                        // an owner skips every 34 to 36 command.
                                        if(this.owner != null)
                                            namedActor = this.owner;
                                        else
                                            namedActor = Game.findActor(actorId);
                                        break;

                                    // Forms 37 to 39 name no actor. namedActor is null here, so
                                    // they always go on to the action handling.
                                    case 37:
                                    case 38:
                                    case 39:
                                        break;

                                    default:
                                        // Any other track instruction reads no argument bytes.
                                        continue;
                                    }
                                    // Maps 34 and 37 to one argument, 35 and 38 to two, and 36 and
                                    // 39 to three. The first argument read selects the action, and
                                    // arg1 and arg2 follow it.
                                    int args = (instruction - 34) % 3 + 1;
                                    int arg2 = -1;
                                    int arg1 = -1;
                                    // Arguments that are not read stay -1. For example, a
                                    // two-argument action always sees arg2 as -1.
                                    int action = -1;
                                    if(args >= 1)
                                    {
                                        action = (scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8);
                                        blockCursor += 2;
                                    }
                                    if(args >= 2)
                                    {
                                        arg1 = (scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8);
                                        blockCursor += 2;
                                    }
                                    if(args >= 3)
                                    {
                                        arg2 = (scriptData[blockCursor] & 0xff) + ((scriptData[blockCursor + 1] & 0xff) << 8);
                                        blockCursor += 2;
                                    }
                                    // A named actor found above cancels the command after its
                                    // arguments have been read. It is then cleared, so it cannot
                                    // affect a later command.
                                    if(namedActor != null)
                                    {
                                        namedActor = null;
                                    } else
                                    if(pos <= headerTime && args == 3 && action == 8)
                                    {
                                        // Three-argument action 8 eases a value on actor arg1
                                        // toward arg2 over the steps up to the block's time. It
                                        // also replaces target for the rest of this track's block,
                                        // including the pending move. Example: params[19] of 40,
                                        // arg2 100, block time 10, step 7 give (100 - 40) / 4 =
                                        // 15, so 55. At step 10 the divisor is 1, so the value
                                        // lands on 100.
                                        target = Game.findActor(arg1);
                                        int duration = (headerTime - pos) + 1;
                                        if(target != null && target.kind == 0)
                                            target.params[19] += (arg2 - target.params[19]) / duration;
                                        else
                                        if(target != null && target.kind == 8)
                                            target.params[1] += (arg2 - target.params[1]) / duration;
                                    } else
                                    if(pos <= headerTime && args == 3 && action == 27)
                                    {
                                        // Game.progress is eased toward arg1 over the steps up to
                                        // the block's time in the same way.
                                        Game.progress += (arg1 - Game.progress) / ((headerTime - pos) + 1);
                                    } else
                                    if(headerTime == pos)
                                    {
                                        // All remaining actions run once, at the block's time, and
                                        // are chosen first by argument count and then by action
                                        // number.
                                        switch(args)
                                        {
                                        default:
                                            break;

                                        case 1:
                                            switch(action)
                                            {
                                            case 1:
                                                // Read by stop, which reloads the script instead of
                                                // ending it.
                                                looping = true;
                                                break;

                                            case 2:
                                                Game.clearTarget();
                                                // Player velocity is zeroed only when this runner is
                                                // Game.currentScript.
                                                if(Game.currentScript != null && Game.currentScript == this)
                                                {
                                                    Game.player.velX = Game.player.velY = 0;
                                                }
                                                break;

                                            case 3:
                                                Game.closeShop();
                                                break;

                                            case 4:
                                                // Action 4 releases what the player holds. A kind-6
                                                // actor gets its state and params[3] reset and its
                                                // base animation params[0] back, and the player a
                                                // timer of 20. A kind-22 actor gets order 2. The
                                                // menu is then closed and reopened around a switch
                                                // to state 1.
                                                if(Game.player.heldActor != null)
                                                {
                                                    if(Game.player.heldActor.kind == 6)
                                                    {
                                                        Game.player.heldActor.state = 0;
                                                        Game.player.heldActor.params[3] = 0;
                                                        Game.player.heldActor.startAnimation(Game.player.heldActor.params[0], -1);
                                                        Game.player.heldActor.carried = null;
                                                        Game.player.setTimer(20);
                                                        Game.player.heldActor = null;
                                                    } else
                                                    if(Game.player.heldActor.kind == 22)
                                                    {
                                                        Game.player.heldActor.applyOrder(2);
                                                        Game.player.heldActor = null;
                                                        Game.player.clearFlags(16);
                                                    }
                                                }
                                                Game.player.menu = null;
                                                Game.player.closeMenu();
                                                Game.setState(1);
                                                // Player state 78 also switches scene with -4, -2
                                                // before the menu reopens.
                                                if(Game.player.state == 78)
                                                    Game.switchScene(-4, -2, false);
                                                Game.player.openMenu();
                                                break;

                                            case 5:
                                                Game.saveGame();
                                                break;

                                            case 6:
                                                Game.loadGame();
                                                break;

                                            case 7:
                                                Game.player.isFacingLocked = !Game.player.isFacingLocked;
                                                break;

                                            case 8:
                                                Game.saveProgress();
                                                break;

                                            case 9:
                                                Game.loadProgress();
                                                break;

                                            case 10:
                                                toggled = !toggled;
                                                break;

                                            case 11:
                                                // Cleared by loadScript. While it is on, each move
                                                // step of a target also updates stepX.
                                                shareStepX = !shareStepX;
                                                break;

                                            case 12:
                                                // Stays set until stop. From then on update checks
                                                // the fast-forward key on every stepping tick.
                                                skippable = true;
                                                break;

                                            case 14:
                                                if(Game.player != null)
                                                    if(Game.player.menu != null)
                                                        Game.player.menu = null;
                                                Game.menuMask = 0;
                                                break;

                                            case 16:
                                                Actor.setTimerBarShown(1);
                                                Actor.attachOverlays();
                                                break;

                                            case 17:
                                                // The rest of this step still runs. Later steps wait
                                                // for resume(), unless fast-forward is on.
                                                paused = true;
                                                break;

                                            case 19:
                                                // Action 19 undoes action 16: the timer bar is
                                                // hidden and the overlays cleared.
                                                Actor.setTimerBarShown(0);
                                                Actor.clearOverlays();
                                                break;

                                            case 20:
                                                Game.player.params[19] = 100;
                                                break;

                                            case 21:
                                                Game.player.velX = Game.player.velY = Game.player.accelX = Game.player.accelY = 0;
                                                break;

                                            case 23:
                                                // Action 23 ends the talk mode that two-argument
                                                // action 10 starts, turning input back on.
                                                Game.talkTarget = null;
                                                Game.inputEnabled = true;
                                                Game.talking = false;
                                                break;

                                            case 24:
                                                Game.nextTrack();
                                                break;

                                            case 25:
                                                Game.cameraTrackActive = false;
                                                break;

                                            case 26:
                                                // Action 26 ends the menu mode that two-argument
                                                // action 13 starts.
                                                Game.inMenu = false;
                                                Game.menuActor = null;
                                                break;

                                            case 27:
                                                Game.player.setState(9);
                                                break;

                                            case 28:
                                                Game.player.setState(11);
                                                break;

                                            case 29:
                                                Game.player.dropItem();
                                                break;

                                            case 30:
                                                Game.player.setMoving(false);
                                                break;

                                            case 31:
                                                Game.hideHud = true;
                                                break;

                                            case 32:
                                                // Action 32 clears all weapons and leaves none
                                                // selected before switching scene with -4, -2.
                                                PlayerSprite.clearWeapons();
                                                PlayerSprite.selectedWeapon = -1;
                                                Game.switchScene(-4, -2, false);
                                                break;

                                            case 33:
                                                Game.player.setState(1);
                                                break;

                                            default:
                                                break;
                                            }
                                            break;

                                        case 2:
                                            switch(action)
                                            {
                                            // arg1 values 0..5 map to game states. Other values
                                            // leave the state unchanged.
                                            case 1:
                                                // Example: arg1 2 sets state 3, and arg1 5 sets
                                                // state 2.
                                                if(arg1 == 0)
                                                    Game.setState(0);
                                                else
                                                if(arg1 == 1)
                                                    Game.setState(1);
                                                else
                                                if(arg1 == 2)
                                                    Game.setState(3);
                                                else
                                                if(arg1 == 3)
                                                    Game.setState(5);
                                                else
                                                if(arg1 == 4)
                                                    Game.setState(10);
                                                else
                                                if(arg1 == 5)
                                                    Game.setState(2);
                                                break;

                                            case 4:
                                                Game.player.showText(null, arg1, 0);
                                                break;

                                            case 5:
                                                Game.setSlot(arg1);
                                                break;

                                            case 6:
                                                // The bit and slot at arg1 are cleared only when
                                                // there is a focus. arg1 is used directly as an
                                                // array index.
                                                if(Game.focus != null)
                                                {
                                                    Game.focus.slots[arg1] = 0;
                                                    Game.variables[arg1] = 0;
                                                    Game.focus.params[1] &= ~(1 << arg1);
                                                }
                                                break;

                                            case 7:
                                            {
                                                // Actions 7 and 8 both disable actor arg1 and set
                                                // its phase and timer. Action 7 gives phase 2 to
                                                // kind 27, which it also makes non-solid, and phase
                                                // 5 to other kinds, each with a timer of 60. Action
                                                // 8 gives phase 0 and a timer of 20, and makes kind
                                                // 27 solid again.
                                                Actor actor = Game.findActor(arg1);
                                                if(actor.kind == 27)
                                                {
                                                    actor.setSolid(false);
                                                    actor.phase = 2;
                                                    actor.setTimer(60);
                                                } else
                                                {
                                                    actor.phase = 5;
                                                    actor.setTimer(60);
                                                }
                                                actor.setEnabled(false);
                                                break;
                                            }

                                            case 8:
                                            {
                                                Actor actor = Game.findActor(arg1);
                                                if(actor.kind == 27)
                                                {
                                                    actor.phase = 0;
                                                    actor.setSolid(true);
                                                    actor.setTimer(20);
                                                } else
                                                {
                                                    actor.phase = 0;
                                                    actor.setTimer(20);
                                                }
                                                actor.setEnabled(false);
                                                break;
                                            }

                                            case 9:
                                                Game.openShop(arg1);
                                                break;

                                            case 10:
                                                Game.talkTarget = Game.findActor(arg1);
                                                Game.inputEnabled = false;
                                                Game.talking = true;
                                                break;

                                            case 11:
                                            {
                                                // Action 11 hides an inset. For kind 8 the static
                                                // Enemy.insetFrame is cleared as well, which affects
                                                // every enemy and not only this one.
                                                Actor actor = Game.findActor(arg1);
                                                if(actor.kind == 8)
                                                {
                                                    ((Enemy)actor).showsInset = false;
                                                    ((Enemy)actor).insetImage = null;
                                                    Enemy.insetFrame = null;
                                                } else
                                                if(actor.kind == 0)
                                                {
                                                    ((PlayerSprite)actor).insetShown = false;
                                                    ((PlayerSprite)actor).insetImage = null;
                                                }
                                                break;
                                            }

                                            case 12:
                                            {
                                                // Action 12 stops the player, sets state 20, makes
                                                // actor arg1 the held actor and deactivates it, then
                                                // clears pending keys.
                                                Actor actor = Game.findActor(arg1);
                                                Game.player.stop();
                                                Game.player.setState(20);
                                                Game.player.heldActor = actor;
                                                Game.player.heldActor.deactivate();
                                                Game.clearKeys();
                                                break;
                                            }

                                            case 13:
                                                Game.inMenu = true;
                                                Game.menuActor = Game.findActor(arg1);
                                                break;

                                            case 14:
                                                Game.player.setLock(arg1);
                                                break;

                                            case 15:
                                                Game.useFlag = arg1 == 1;
                                                break;

                                            case 16:
                                                Game.hasPending = true;
                                                break;

                                            case 17:
                                                Game.player.objective = Actor.findPathNode(arg1);
                                                break;

                                            case 18:
                                                // Action 18 with 1 starts item use only when
                                                // canUseItem allows it: it switches scene with -5
                                                // and selects weapon 1. Any other value ends use and
                                                // switches scene with -4.
                                                if(arg1 == 1)
                                                {
                                                    if(Game.player.canUseItem())
                                                    {
                                                        Game.switchScene(-5, -2, false);
                                                        Game.player.useItem();
                                                        PlayerSprite.selectedWeapon = 1;
                                                    }
                                                } else
                                                {
                                                    Game.switchScene(-4, -2, false);
                                                    Game.player.endUse();
                                                }
                                                break;

                                            case 19:
                                                if(arg1 == 1)
                                                {
                                                    // arg2 is only meaningful for value 1: 1 selects the
                                                    // higher volume, anything else the lower.
                                                    if(arg2 == 1)
                                                        Game.fadeVolume(0, 255);
                                                    else
                                                        Game.fadeVolume(0, 127);
                                                } else
                                                {
                                                    Game.endTalk();
                                                }
                                                break;

                                            default:
                                                break;
                                            }
                                            break;

                                        case 3:
                                            switch(action)
                                            {
                                            case 2:
                                            {
                                                // Reading arg1 as a short makes values of 32768 and
                                                // up negative, so they also take the chain-to-script
                                                // path.
                                                short loops = (short)arg1;
                                                // loops of zero or less means: end the current
                                                // script and, if arg2 is an id, start it. Both flags
                                                // are captured before stop, because stop clears
                                                // fastForward and, after a camera track, changes the
                                                // game state. The new runner inherits fast-forward,
                                                // and state 2 is restored when it was active.
                                                if(loops <= 0)
                                                {
                                                    boolean wasFastForward = this.fastForward;
                                                    boolean canTriggerState2 = (Game.gameState == 2);
                                                    if(Game.currentScript != null)
                                                    {
                                                        Game.currentScript.stop();
                                                        Game.currentScript = null;
                                                    }
                                                    // With arg2 of 0, the current script is only
                                                    // stopped, and no new one starts.
                                                    if(arg2 > 0)
                                                    {
                                                        Game.currentScript = new ScriptRunner();
                                                        int index = indexOfId(arg2);
                                                        Game.currentScript.loadScript(index, null);
                                                        Game.currentScript.restart();
                                                        Game.currentScript.fastForward = wasFastForward;
                                                        Actor.clearOverlays();
                                                        if(canTriggerState2)
                                                            Game.setState(2);
                                                    }
                                                    break;
                                                }
                                                // sets the actor's own script
                                                Actor actor = Game.findActor(arg1);
                                                if(actor != null)
                                                {
                                                    // A behavior runner on the actor that is not this
                                                    // one is stopped before it is reused. A behavior
                                                    // that is this runner is not stopped in the middle
                                                    // of its own step.
                                                    if(actor.behavior != null)
                                                    {
                                                        if(actor.behavior != this)
                                                            actor.behavior.stop();
                                                    } else
                                                    {
                                                        actor.behavior = new ScriptRunner();
                                                    }
                                                    if(arg2 > 0)
                                                    {
                                                        int index = indexOfId(arg2);
                                                        // Reloading this runner now would replace
                                                        // blockOffsets while the track loop is still
                                                        // iterating over the old script. The load is
                                                        // therefore deferred through pendingScript to the
                                                        // end of the tick.
                                                        if(actor.behavior == this)
                                                        {
                                                            pendingScript = index;
                                                        } else
                                                        {
                                                            // The reused runner gets no owner, since loadScript
                                                            // is given null, and restart starts it at step 0.
                                                            actor.behavior.loadScript(index, null);
                                                            actor.behavior.restart();
                                                        }
                                                    } else
                                                    {
                                                        // An arg2 of 0 detaches the actor's script.
                                                        actor.behavior = null;
                                                    }
                                                }
                                                break;
                                            }

                                            case 25:
                                            {
                                                // Action 25 fires shot type 22 from path node arg1.
                                                // The angle is taken from the offset of actor arg2's
                                                // midpoint from the node, and the velocity
                                                // components are 40 times the cosine and sine values
                                                // for that angle.
                                                Location loc = Actor.findPathNode(arg1);
                                                Actor actor = Game.findActor(arg2);
                                                actor.setDirection(0);
                                                int spawnAngle = Game.angleTo(actor.getMidX(0) - loc.x, actor.getMidY(0) - loc.y);
                                                int spawnVx = 40 * Game.cosOf(spawnAngle);
                                                int spawnVy = 40 * Game.sinOf(spawnAngle);
                                                Game.spawnScriptShot(22, loc.x, loc.y, 5120, spawnVx, spawnVy, actor.getDirection(), loc.x,
                                                        loc.y, spawnAngle, actor.flags, 100);
                                                break;
                                            }

                                            case 22:
                                            {
                                                Actor actor = Game.findActor(arg1);
                                                if(actor != null)
                                                {
                                                    switch(actor.kind)
                                                    {
                                                    case 0:
                                                        // The damage is clamped to one below params[2] for the
                                                        // player, and to one below getOffset() (health) for
                                                        // kind 27.
                                                        if(arg2 >= actor.params[2])
                                                            arg2 = actor.params[2] - 1;
                                                        // Example: params[2] of 30 with arg2 50 gives a hit
                                                        // of 29, while arg2 10 passes unchanged.
                                                        actor.applyHit(actor, arg2, 2, 0, 0, 5);
                                                        break;

                                                    case 27:
                                                        if(arg2 >= actor.getOffset())
                                                            arg2 = actor.getOffset() - 1;
                                                        actor.applyHit(actor, arg2, 2, 0, 0, 0);
                                                        break;

                                                    default:
                                                        // Any other kind takes arg2 as it is, with no clamp.
                                                        actor.applyHit(actor, arg2, 0, 0, 0, -1);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }

                                            case 26:
                                                Game.setAnimation(arg1, arg2);
                                                break;

                                            case 17:
                                            {
                                                Actor actor = Game.findActor(arg1);
                                                if(actor != null && actor.kind == 8)
                                                    actor.params[16] = arg2;
                                                break;
                                            }

                                            case 4:
                                                // Action 4 only stores the spawn type and parameter
                                                // on Actor. Nothing spawns here.
                                                Actor.pendingSpawnType = arg1;
                                                Actor.pendingSpawnParam = arg2;
                                                break;

                                            case 18:
                                            {
                                                Actor actor = Game.findActor(arg1);
                                                if(actor != null && actor.kind == 8)
                                                {
                                                    actor.params[8] = arg2;
                                                    actor.params[17] = arg2;
                                                }
                                                break;
                                            }

                                            case 28:
                                            {
                                                Actor actor = Game.findActor(arg1);
                                                if(actor != null && actor.kind == 8)
                                                {
                                                    actor.state = 6;
                                                    actor.params[13] = 0;
                                                }
                                                break;
                                            }

                                            case 12:
                                            {
                                                // Action 12 removes a dialogue that command 102
                                                // created on the actor.
                                                Actor actor = Game.findActor(arg1);
                                                if(actor != null && actor.dialogue != null)
                                                {
                                                    actor.dialogue.reset();
                                                    actor.dialogue = null;
                                                }
                                                break;
                                            }

                                            case 11:
                                                Game.setVolume(2, 4, arg1);
                                                break;

                                            case 10:
                                                // arg1 is in seconds. For example, 5 gives 5000 for
                                                // both fields.
                                                Actor.countdownTotal = Actor.countdown = arg1 * 1000;
                                                break;

                                            default:
                                                break;

                                            case 0:
                                                // Actions 0 and 1 issue order 2 at (arg1, arg2)
                                                // shifted left by 8, the same scale as posX, which
                                                // moves read with >> 8. They differ only in the
                                                // flags and third value passed, and both are skipped
                                                // while fast-forwarding.
                                                if(!fastForward)
                                                    Actor.issueOrderFrom(2, arg1 << 8, arg2 << 8, 0, true, true, true, true, null);

                                                break;

                                            case 1:
                                                if(!fastForward)
                                                    Actor.issueOrderFrom(2, arg1 << 8, arg2 << 8, -1, false, true, false, true, null);
                                                break;
                                            }
                                            break;
                                        }
                                        // After a three-argument action 2 that chained (arg1 as a
                                        // short at or below zero), update returns at once. The
                                        // current script was stopped or replaced, so this runner
                                        // commits no cursor and makes no end-of-tick check.
                                        if(action == 2 && (short)arg1 <= 0 && args == 3)
                                            return;
                                    }
                                }
                            }

                            // A block is used up once its time has been reached or passed. Before
                            // that the cursor stays where it is, so the same block is read again
                            // on the next step.
                            if(headerTime == pos)
                                blockOffsets[i] = blockCursor;
                            else
                            if(headerTime < pos)
                                blockOffsets[i] = blockCursor;
                            if(blockOffsets[i] < scriptData.length - 2)
                                allTracksDone = false;
                            // The pending move covers 1 / (steps left + 1) of the remaining gap on
                            // each step, so it lands exactly at the block's time. Example: target
                            // x 100, destination 200, block time 10, step 6 give (200 - 100) / 5 =
                            // 20, so 120. A camera track pans Game.cameraX and cameraY the same
                            // way. Target positions are in 8-bit fixed point, hence the >> 8 and
                            // << 8.
                            if(moveTime >= 0)
                                if(scriptData[0] == 1)
                                {
                                    Game.panCamera(Game.cameraX + (destX - Game.cameraX) / ((moveTime - pos) + 1),
                                            Game.cameraY + (destY - Game.cameraY) / ((moveTime - pos) + 1));
                                } else
                                if(target != null)
                                {
                                    int tx = (destX - (target.posX >> 8)) / ((moveTime - pos) + 1);
                                    int ty = (destY - (target.posY >> 8)) / ((moveTime - pos) + 1);
                                    // While shareStepX is on, the last horizontal step is exposed
                                    // through stepX.
                                    if(shareStepX)
                                        stepX = tx;
                                    target.posX += tx << 8;
                                    target.posY += ty << 8;
                                }
                        }
                    }

                    // With every track at its footer, stop ends the run, or reloads it when
                    // looping is set.
                    if(allTracksDone)
                        stop();
                    if(pendingScript != -1)
                    {
                        // The deferred load replaces this runner's script in place: it stops,
                        // loads the new index with no owner, and restarts at step 0 for the next
                        // update.
                        stop();
                        loadScript(pendingScript, null);
                        restart();
                    }
                } else
                {
                    // Not enough time has built up yet, so the delta only accumulates and no step
                    // runs.
                    frameTimer += timeDelta;
                }
            }
        }
    }

    final void draw(Graphics g)
    {
        // Checks Game.currentScript, not this runner, so the two option images appear whenever the
        // current script has a choice open, whichever runner draw is called on.
        if(!Game.currentScript.choosing)
            return;
        Game.fonts[3].drawImage(g, Game.getChoiceImage(6), 60, 160, 3);
        Game.fonts[3].drawImage(g, Game.getChoiceImage(7), 180, 160, 3);
    }

    /**
     * The horizontal step of the last target move while shareStepX is on, in whole units before
     * the << 8.
     */
    public int stepX;
    /**
     * Set by action 1 and cleared by loadScript. stop reads it.
     */
    private boolean looping;
    /**
     * Time accumulator compared against Clock.frameTime. Each step takes one frame time out of it.
     */
    private int frameTimer;
    /**
     * Flipped by action 10 and cleared by loadScript.
     */
    public boolean toggled;
    public boolean shareStepX;
    /**
     * Step counter: -1 means loaded but not started, 0 and up means running, and -2 means stopped.
     */
    private short scriptPos;
    /**
     * Read offset into each track. Reaching length - 2 means that track is done. It is null before
     * loading and after a stop without a loop.
     */
    private int blockOffsets[];
    private int scriptIndex;
    /**
     * When set, replaces the id lookups in track headers and in forms 34 to 36. It is passed on
     * only by a loop reload.
     */
    private Actor owner;
    /**
     * Set by a camera track. It tells stop to choose a game state to restore.
     */
    private boolean interrupted;
    /**
     * Set by pause() and by action 17, and ignored while fast-forwarding.
     */
    public boolean paused;
    /**
     * Set by action 12. Only while it is set does the fast-forward key take effect.
     */
    public boolean skippable;
    /**
     * When set, a step runs on every update regardless of frameTimer and paused. It also skips
     * global dialogues, command 114 sounds and orders 0 and 1, and action 2 carries it into a
     * chained script.
     */
    public boolean fastForward;
    /**
     * Script index to load in place at the end of the tick, or -1 when there is none.
     */
    private int pendingScript;
    /**
     * The key mask the open prompt expects.
     */
    private int promptKeys;
    /**
     * -1 means no prompt. Below 10, a prompt is waiting for its key. 10 means a wrong key was
     * pressed.
     */
    private int stage;
    /**
     * True once the expected key was pressed. It makes the prompt's end chain to label1.
     */
    private boolean stageLocked;
    /**
     * 0 picks optionA and 1 picks optionB. It is kept across choices on the same runner.
     */
    private int choice;
    private boolean choosing;
    /**
     * Script ids the choice chains to. Only values from 1 to 59999 start a script.
     */
    private int optionA;
    private int optionB;
}
