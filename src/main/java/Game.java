import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and engine: one thread runs the frame loop (time, keys, update, repaint, sound)
 * while the MIDlet is not paused.
 */
final class Game extends Canvas implements Runnable {

    /** Milliseconds the last frame took; timers and animations advance by it. */
    static int frameDelta;
    /** Frames run since the start; blinking and periodic effects read it. */
    static int frameCounter;
    /** SoundManager stops the sound while it is set; the loop holds. */
    static boolean paused;
    static int gameState;
    static boolean sfxEnabled = true;
    static boolean musicEnabled = true;
    static boolean soundMuted;

    /**
     * Keys down this frame, one bit a key: 0-9 keypad digits, 10-14 up, down, left, right, fire,
     * 15 and 16 the left and right soft keys, 18 * and 19 #.
     */
    static int keysDown;
    /** Keys newly pressed this frame. */
    static int keysPressed;
    private static int keysHeld;
    private static int keysLatched;

    /** Type code of the entry readArchiveEntry read last; getMimeType maps it. */
    static byte lastEntryType;
    private static byte[] archiveData;
    private static int[] entryOffsets;
    private static int[] entryLengths;
    private static byte[] entryTypes;

    private static boolean running;
    static Thread loop;

    /** Sprite sheets by id. */
    static TextRenderer[] sheets;
    /** Fonts by id. */
    static TextRenderer[] fonts;
    /** Where drawing goes now: the screen while paint runs, or an off-screen image. */
    static Graphics graphics;

    private MIDlet midlet;
    private Display display;

    Game(MIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        setFullScreenMode(true);
    }

    void initGame() {
        SoundManager.load();
        loadSheets();
        try {
            loadTexts();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        loadScripts();
        loadLevel(0);
        setState(1);
        display.setCurrent(this);
    }

    /**
     * Sheet id i reads /sheet<i> and font id i /font<i> where the game has one; every other id
     * gets its own copy of the blank placeholder /sheet.
     */
    static void loadSheets() {
        TextRenderer[] loadedSheets = new TextRenderer[58];
        TextRenderer[] loadedFonts = new TextRenderer[6];
        try {
            for (int i = 0; i < loadedSheets.length; i++) {
                loadedSheets[i] = readSheet("/sheet" + i);
            }
            for (int i = 0; i < loadedFonts.length; i++) {
                loadedFonts[i] = readSheet("/font" + i);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        sheets = loadedSheets;
        fonts = loadedFonts;
    }

    private static TextRenderer readSheet(String name) throws IOException {
        InputStream in = Game.class.getResourceAsStream(name);
        if (in == null) {
            in = Game.class.getResourceAsStream("/sheet");
        }
        try {
            return new TextRenderer(new DataInputStream(in));
        } finally {
            in.close();
        }
    }

    void resumeGame() {
        paused = false;
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        } else {
            // The pause stopped the sound: the music asked for last plays again.
            setTrack(musicId);
            synchronized (this) {
                notifyAll();
            }
        }
    }

    static void pauseGame() {
        paused = true;
    }

    static void shutdownGame() {
        Game game = GloftGRFS.canvas;
        running = false;
        synchronized (game) {
            game.notifyAll();
        }
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join(1000);
            } catch (InterruptedException e) {
            }
        }
        loop = null;
        game.midlet.notifyDestroyed();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            if (paused) {
                // One more sound update stops the sound, then the loop waits for resumeGame.
                SoundManager.update();
                synchronized (this) {
                    while (paused && running) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                last = System.currentTimeMillis();
                continue;
            }
            long now = System.currentTimeMillis();
            frameDelta = (int) (now - last);
            last = now;
            synchronized (this) {
                keysPressed = keysLatched;
                keysLatched = 0;
                keysDown = keysHeld | keysPressed;
            }
            updateFrame();
            repaint();
            serviceRepaints();
            SoundManager.update();
            frameCounter++;
            long spent = System.currentTimeMillis() - now;
            if (spent < 50) {
                try {
                    Thread.sleep(50 - spent);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /** One frame's update, after the frame time and the keys are gathered. */
    static void updateFrame() {
        beginFrame();
        updateScripts();
        if (tiles != null) {
            updateWorld();
        }
        updateInterface();
        if (effectTime > 0) {
            effectTime--;
        }
    }

    protected void paint(Graphics g) {
        graphics = g;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (tiles != null) {
            // A running screen effect shakes the world by up to its strength in pixels.
            int shakeX = effectTime > 0 ? randomRange(-effectStrength, effectStrength) : 0;
            int shakeY = effectTime > 0 ? randomRange(-effectStrength, effectStrength) : 0;
            g.translate(shakeX, shakeY);
            paintWorld(g);
            g.translate(-shakeX, -shakeY);
        }
        paintScripts(g);
        drawInterface(g);
    }

    /** Strength and frames left of the screen effect showEffect started. */
    static int effectStrength;
    static int effectTime;

    /** Starts a screen shake of strength pixels for time frames; mask is ignored: the whole world shakes. */
    static void showEffect(int strength, int time, int mask) {
        effectStrength = strength;
        effectTime = time;
    }

    /** Bit of the key mask for a MIDP key code, 0 for a key the game does not use. */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case -6:
                return 32768;
            case -7:
                return 65536;
            case KEY_STAR:
                return 262144;
            case KEY_POUND:
                return 524288;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1024;
            case DOWN:
                return 2048;
            case LEFT:
                return 4096;
            case RIGHT:
                return 8192;
            case FIRE:
                return 16384;
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keysHeld |= bit;
        keysLatched |= bit;
        noteKeyPress(bit);
    }

    protected synchronized void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    static boolean isKeyDown(int mask) {
        return (keysDown & mask) != 0;
    }

    static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /** Reads the whole data archive; entries are found through the index openArchiveIndex reads. */
    static void openArchive(String name) throws Exception {
        InputStream in = Game.class.getResourceAsStream(name);
        byte[] buffer = new byte[4096];
        int size = 0;
        for (int n; (n = in.read(buffer, size, buffer.length - size)) > 0; ) {
            size += n;
            if (size == buffer.length) {
                byte[] grown = new byte[size * 2];
                System.arraycopy(buffer, 0, grown, 0, size);
                buffer = grown;
            }
        }
        in.close();
        archiveData = buffer;
    }

    /** The index holds an entry count, then for each entry its offset, length and type code. */
    static void openArchiveIndex(String name) throws Exception {
        DataInputStream in = new DataInputStream(Game.class.getResourceAsStream(name));
        int count = in.readUnsignedShort();
        entryOffsets = new int[count];
        entryLengths = new int[count];
        entryTypes = new byte[count];
        for (int i = 0; i < count; i++) {
            entryOffsets[i] = in.readInt();
            entryLengths[i] = in.readInt();
            entryTypes[i] = in.readByte();
        }
        in.close();
    }

    static byte[] readArchiveEntry(int id) {
        byte[] entry = new byte[entryLengths[id]];
        System.arraycopy(archiveData, entryOffsets[id], entry, 0, entry.length);
        lastEntryType = entryTypes[id];
        return entry;
    }

    static void closeArchive() {
        archiveData = null;
        entryOffsets = null;
        entryLengths = null;
        entryTypes = null;
    }

    /** No sound is kept as a prefetched player: each play builds one from the stored bytes. */
    static boolean isPreloadedSound(int id) {
        return false;
    }

    static String getMimeType(byte type) {
        if (type == 1) {
            return "audio/x-wav";
        }
        return "audio/midi";
    }

    /** Angles are whole degrees. */
    static int toAngle(int degrees) {
        return degrees;
    }

    /** Pixels to world units, which are fixed point with 8 fractional bits. */
    static int scale(int pixels) {
        return pixels << 8;
    }

    /** Width of the screen the game lays out for. */
    static int screenWidth() {
        return 240;
    }

    /** Height of the screen the game lays out for. */
    static int screenHeight() {
        return 320;
    }

    // ---------------------------------------------------------------------------------------
    // Game states, transitions between levels, global mode flags.
    // ---------------------------------------------------------------------------------------

    /** 0 easy (player values x1.2, enemies x0.8), 1 normal, 2 or more hard. */
    static int difficulty = 1;
    /** Display sub-modes: 2 hides the status icon (displayMode) and the player's aux sprite (screenMode). */
    static int displayMode;
    static int screenMode;
    /** Set when an actor is removed, so lists and the selection are rebuilt. */
    static boolean actorsChanged;
    /** Every actor is redrawn on the next draw pass; the draw pass clears it. */
    static boolean forceRedraw;
    /** A full redraw is wanted (entering or leaving a zone). */
    static boolean redrawNeeded;
    /** Assisted play: enemies hit in certain ways are stunned instead of knocked back. */
    static boolean autoPlay;
    /** Defeated actors play a random defeat animation instead of being removed. */
    static boolean legacyMode;
    /** A level played again: the first-visit intro does not run. */
    static boolean replayMode;
    /** Debug drawing of actor bounds and of path-finding paths. */
    static boolean showBounds;
    static boolean showPaths;
    /** While set, per-frame time and movement are divided by timeScale. */
    static boolean slowMotion;
    /** Divisor of per-frame time and movement; 1 at normal speed, never 0. */
    static int timeScale = 1;

    /** Screen-transition state: 0 play, 6 faded out by a fade trigger, 7 a transition of Game runs. */
    private static int screenState;
    /** 0 none, 1 fading out, 2 faded out (waiting for changeScene), 3 fading back in. */
    private static int transitionStep;
    private static int transitionType;
    /** What the transition does by itself once faded out: nothing (the caller does it), or: */
    private static int transitionAction;
    private static final int ACTION_LEVEL = 1;
    private static final int ACTION_WARP = 2;
    private static final int ACTION_TRAVEL = 3;
    private static int pendingLevel = -1;
    private static int pendingX;
    private static int pendingY;
    private static Location travelNode;
    /** Player state set when the transition has ended, -1 none. */
    private static int arrivalState = -1;
    private static boolean loading;
    private static boolean travelling;
    private static int settleFrames;

    static void setState(int state) {
        gameState = state;
    }

    /** A script or cutscene has control (state 2). */
    static boolean isCutscene() {
        return gameState == 2;
    }

    /** Normal play runs: a play state (1 normal, 6 aiming, 9 climbing, 12 swimming), no transition. */
    static boolean isPlaying() {
        return !paused && screenState == 0
                && (gameState == 1 || gameState == 6 || gameState == 9 || gameState == 12);
    }

    /**
     * The player steers a vehicle (player.attachedActor): soldiers escort it along their path, knock
     * aside the ones it meets, and leave their guns' fire pattern to it.
     */
    static boolean hasPlayerControl() {
        return player.attachedActor != null;
    }

    static boolean isHardMode() {
        return difficulty >= 2;
    }

    /**
     * The soldiers' special mode: the player steers a vehicle (hasPlayerControl), which knocks
     * aside the soldiers it meets, away from the player's attachedActor. The player's own special mode
     * (PlayerSprite.isInSpecialMode, zone type 31) is another thing.
     */
    static boolean isSpecialMode() {
        return hasPlayerControl();
    }

    /** True from a level load until the transition around it has ended. */
    static boolean isLoading() {
        return loading;
    }

    static int getScreenState() {
        return screenState;
    }

    static void setScreenState(int state) {
        screenState = state;
        settleFrames = 0;
    }

    /** Fades the screen out and locks the controls; isReady() tells when it is black. */
    static void beginTransition(int type) {
        transitionType = type;
        transitionStep = 1;
        transitionAction = 0;
        screenState = 7;
        lockControls();
        startFade();
    }

    /** The transition started by beginTransition has faded out completely. */
    static boolean isReady() {
        return transitionStep == 2 || transitionStep == 1 && fadeLevel >= 255;
    }

    /** The new scene is in place: fade back in; the controls return when the fade has ended. */
    static void changeScene(int type) {
        transitionType = type;
        transitionStep = 3;
        finishFade();
    }

    /**
     * Loads level scene behind a fade (fade) or at once. A negative scene is an in-game screen (-4
     * the play view, -5 the item-use view), all drawn as the play view: the keys are forgotten and
     * everything is redrawn; back is not used.
     */
    static void switchScene(int scene, int back, boolean fade) {
        if (scene >= 0) {
            if (fade) {
                startLevelTransition(scene);
            } else {
                loadScene(scene);
            }
            return;
        }
        clearKeys(-1);
        forceRedraw = true;
    }

    /** Warps the player to pixel (x, y), in level target when that is another level (-1 this one). */
    static void warp(int x, int y, int target) {
        if (transitionStep != 0) {
            return;
        }
        player.resetMotion();
        beginTransition(4);
        transitionAction = ACTION_WARP;
        pendingX = x;
        pendingY = y;
        pendingLevel = target;
        arrivalState = 19;
    }

    /** Travels to targetNode behind a fade; isTravelling() tells whether it started. */
    static void beginTravel() {
        if (targetNode == null || transitionStep != 0) {
            travelling = false;
            return;
        }
        travelling = true;
        travelNode = targetNode;
        player.setState(27);
        beginTransition(4);
        transitionAction = ACTION_TRAVEL;
    }

    static boolean isTravelling() {
        return travelling;
    }

    /** uid of the checkpoint (kind 108) the player restarts at, -1 for the level's start. */
    private static int respawnUid = -1;

    /**
     * Restarts the current level (ignored while a transition runs), at the checkpoint the player
     * reached in it.
     */
    static void resetGame() {
        // After loadProgress the level restarted may be another than the one of the checkpoint.
        respawnUid = checkpoint != null && loadedLevel == levelIndex ? checkpoint.ownerId : -1;
        startLevelTransition(levelIndex);
    }

    private static void startLevelTransition(int id) {
        if (transitionStep != 0) {
            return;
        }
        beginTransition(4);
        transitionAction = ACTION_LEVEL;
        pendingLevel = id;
    }

    private static void loadScene(int id) {
        loading = true;
        loadLevel(id);
    }

    /**
     * Once a frame, after the keys are latched and before the world updates: input filters, then
     * the transitions.
     */
    static void beginFrame() {
        updateInput();
        if (transitionStep == 1 && fadeLevel >= 255) {
            transitionStep = 2;
            if (transitionAction != 0) {
                int action = transitionAction;
                transitionAction = 0;
                if (action == ACTION_LEVEL) {
                    loadScene(pendingLevel);
                    Actor spot = findActor(respawnUid);
                    if (spot != null) {
                        checkpoint = spot;
                        player.posX = spot.posX;
                        player.posY = spot.posY;
                        flushView();
                    }
                    respawnUid = -1;
                } else if (action == ACTION_WARP) {
                    if (pendingLevel >= 0 && pendingLevel != levelIndex) {
                        loadScene(pendingLevel);
                    }
                    player.posX = pendingX << 8;
                    player.posY = pendingY << 8;
                    setCamera(pendingX - 120, pendingY - 160);
                    player.aimX = cameraX + 120;
                    player.aimY = cameraY + 160;
                } else if (action == ACTION_TRAVEL) {
                    player.pathNode = travelNode;
                    player.setState(28);
                    player.posX = travelNode.x;
                    player.posY = travelNode.y;
                    setCamera((travelNode.x >> 8) - 120, (travelNode.y >> 8) - 160);
                    travelNode = null;
                }
                changeScene(transitionType);
            }
        } else if (transitionStep == 3 && fadeLevel <= 0) {
            transitionStep = 0;
            screenState = 0;
            controlsLocked = false;
            loading = false;
            travelling = false;
            if (arrivalState >= 0) {
                player.setState(arrivalState);
                arrivalState = -1;
            }
        }
        // A fade trigger's state 6 ends once the fade is back at 0 and the trigger has seen it.
        if (screenState == 6 && transitionStep == 0) {
            if (fadeLevel <= 0) {
                if (++settleFrames > 1) {
                    screenState = 0;
                    settleFrames = 0;
                    controlsLocked = false;
                }
            } else {
                settleFrames = 0;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Input filters on the key mask (bits as keysDown describes).
    // ---------------------------------------------------------------------------------------

    /** Bit number (0..19) of the key pressed last, -1 before any. */
    static int lastKey = -1;
    /** Frames the current set of held keys has stayed the same. */
    static int inputFrames;
    /** Set when a script is skipped: all input is ignored until every key is up. */
    static boolean waitForKeyRelease;
    /** Cleared while the player talks (scripts). */
    static boolean inputEnabled = true;
    /** Set while a lock or door is being tried. */
    static boolean inputLocked;
    static Actor lockOwner;
    /** Set by lockControls for a fade or transition: no key reaches the game until it ends. */
    private static boolean controlsLocked;
    /** Keys cleared while held: ignored until released (or pressed anew). */
    private static int keysIgnored;
    private static int previousKeysDown;

    /** Called by keyPressed with the key's mask bit. */
    static void noteKeyPress(int bit) {
        if (bit != 0) {
            int index = 0;
            while ((bit & 1) == 0) {
                bit >>>= 1;
                index++;
            }
            lastKey = index;
        }
    }

    private static void updateInput() {
        keysIgnored &= ~keysPressed;
        keysIgnored &= keysDown;
        keysDown &= ~keysIgnored;
        if (waitForKeyRelease) {
            if (keysHeld == 0 && keysPressed == 0) {
                waitForKeyRelease = false;
            } else {
                keysDown = 0;
                keysPressed = 0;
            }
        }
        if (controlsLocked) {
            keysDown = 0;
            keysPressed = 0;
        }
        if (keysDown != 0 && keysDown == previousKeysDown) {
            inputFrames++;
        } else {
            inputFrames = keysDown != 0 ? 1 : 0;
        }
        previousKeysDown = keysDown;
    }

    /** Forgets the keys of the mask (-1 all): no press this frame, and held ones wait for release. */
    static void clearKeys(int mask) {
        keysPressed &= ~mask;
        keysDown &= ~mask;
        keysIgnored |= mask;
    }

    static void clearKeys() {
        clearKeys(-1);
    }

    /** Takes the keys of the mask out of this frame's presses, so no one else reads the press. */
    static void consumeKey(int mask) {
        keysPressed &= ~mask;
    }

    /** Locks the controls until the running fade or transition has ended. */
    static void lockControls() {
        controlsLocked = true;
        clearKeys(-1);
    }

    /** The mask accepted for a key bit: a keypad digit with its d-pad twin, and the reverse. */
    static int mapKey(int keyBit) {
        switch (keyBit) {
            case 4:
            case 1024:
                return 4 | 1024;
            case 256:
            case 2048:
                return 256 | 2048;
            case 16:
            case 4096:
                return 16 | 4096;
            case 64:
            case 8192:
                return 64 | 8192;
            case 32:
            case 16384:
                return 32 | 16384;
        }
        return keyBit;
    }

    // ---------------------------------------------------------------------------------------
    // Miscellaneous.
    // ---------------------------------------------------------------------------------------

    /** Base wander speed (fixed point per frame) of the kind that Actor.updateEnemyMove moves. */
    static int baseSpeed = 256;
    /** When false, an actor Actor.updateEnemyMove moves gets flags 16|32 while it plays animation 42. */
    static boolean modeFlag;
    /** While set, the drain effect of a kind is not drawn. */
    static boolean hideDrainEffect;
    /** Reset to 0 when a bonus-61 actor is spawned. */
    static int lastTrigger;
    /** A mode flag of the hit handling (other defeat animation, re-layering). */
    static boolean networked;
    /** Current command hint of an acting unit: a key mask (16, 32) or -1 for none. */
    static int command = -1;

    /** Tuning values by id; 41 is the distance a teleporter jump covers. */
    private static final int[] values = new int[42];

    static {
        values[41] = 2000;
    }

    static int getValue(int id) {
        return values[id];
    }

    static boolean isNetworked() {
        return networked;
    }

    static void setCommand(int cmd) {
        command = cmd;
    }

    // ---------------------------------------------------------------------------------------
    // Map, tiles, zones, actor registry and spawning, level loading, checkpoints, per-frame
    // world update and drawing.
    // ---------------------------------------------------------------------------------------

    /** Tile codes of the current map, row-major, mapWidth x mapHeight; tiles are 20 px. */
    static byte[] tiles;
    static int mapWidth;
    static int mapHeight;
    /**
     * In pixels: the camera's range, x in [levelBounds[7], levelBounds[8]] and y in [levelBounds[9],
     * levelBounds[10]]; [2] and [3] are the level's width and height, within which a camera region
     * (kind 106) keeps the view edge it sets.
     */
    static int[] levelBounds = new int[11];
    /** World limits {minX, minY, maxX, maxY} in fixed point (8 fraction bits). */
    static int[] worldBounds = new int[4];

    /** Every registered actor, packed from 0 to actorCount - 1 (removed ones dropped per frame). */
    static Actor[] actors = new Actor[64];
    static int actorCount;
    /** Units: the player and kinds 8, 12 and 27 (targets, pushes, area hits). */
    static Actor[] units = new Actor[64];
    static int unitCount;
    /** The squad-mates (kind 8, class Enemy). */
    static Enemy[] squadMates = new Enemy[16];
    static int squadMateCount;
    /** Shots (kind 2); Actor.createSprite builds kind 2 only while projectileCount is below 60. */
    static Actor[] projectiles = new Actor[64];
    static int projectileCount;

    static PlayerSprite player;
    /** The player's companion: the first kind 8 of the level, else the player itself. */
    static Actor ally;
    static Actor focus;
    static Actor selectedActor;
    static Actor defaultSelection;
    static Actor grabbedActor;
    static Actor exemptActor;
    static Actor linkedActor;
    static Actor anchor;
    static Actor squadHead;
    static boolean squadActive;
    static int squadSize = 1;
    static int pendingAction;
    /** Load-time counters: kind 15 pickups with anim 0, kind 36 bonus objectives. */
    static int spawnCount;
    static int targetCount;

    /** Zone (alternate world, flag 1024) the player is in; Actor.applyZoneChange applies changes. */
    static Actor currentZone;
    static boolean zoneChanged;
    static boolean inZone;
    static int collisionLayer;
    static Location targetNode;

    /** Door/travel hand-over: loadData is the level id (an Integer) loadMap loads. */
    static Object loadData;
    static Object pendingLoad;
    /** Level queued by loadMap, loaded at the end of the frame's updateWorld (-1 = none). */
    private static int levelToLoad = -1;
    /** Exits of the current level: actor uid of a travel zone or door, level it leads to. */
    private static short[] exitUids = new short[0];
    private static short[] exitLevels = new short[0];

    static Actor checkpoint;

    /**
     * Loads level {@code id} from the resource "/l" + id: short width and height in tiles, the
     * tile codes (one byte each, row-major), short record count, each record as a short length
     * and that many shorts (kind, uid, x, y in pixels, then per kind), then short exit count and
     * per exit the travel actor's uid and the level it leads to.
     */
    static void loadLevel(int id) {
        actorCount = unitCount = squadMateCount = projectileCount = 0;
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        for (int i = 0; i < Actor.pathNodes.length; i++) {
            Actor.pathNodes[i] = null;
        }
        Actor.pathNodeCount = 0;
        Actor.clearAlarm();
        Actor.setFocusActor(null);
        Actor.timerBarShown = false;
        player = null;
        ally = focus = selectedActor = grabbedActor = exemptActor = linkedActor = anchor = null;
        squadHead = checkpoint = currentZone = null;
        squadActive = inZone = zoneChanged = false;
        popup = null;
        closePopup(popupData);
        squadSize = 1;
        spawnCount = targetCount = 0;
        targetNode = null;
        pendingLoad = loadData = null;
        scrollLimits = new int[4];
        loadedLevel = levelIndex = id;
        try {
            DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/l" + id));
            mapWidth = in.readShort();
            mapHeight = in.readShort();
            tiles = new byte[mapWidth * mapHeight];
            in.readFully(tiles);
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                short[] data = new short[in.readShort()];
                for (int j = 0; j < data.length; j++) {
                    data[j] = in.readShort();
                }
                Actor.createSprite(data[0], data);
            }
            int exits = in.readShort();
            exitUids = new short[exits];
            exitLevels = new short[exits];
            for (int i = 0; i < exits; i++) {
                exitUids[i] = in.readShort();
                exitLevels[i] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("level " + id + ": " + e);
        }
        Actor.relinkPathNodes();
        if (ally == null) {
            ally = player;
        }
        totalItems = spawnCount;
        counterTotal = targetCount;
        int width = mapWidth * 20;
        int height = mapHeight * 20;
        worldBounds[0] = 0;
        worldBounds[1] = 0;
        worldBounds[2] = width << 8;
        worldBounds[3] = height << 8;
        levelBounds[7] = 0;
        levelBounds[9] = 0;
        levelBounds[2] = width;
        levelBounds[3] = height;
        levelBounds[8] = width > 240 ? width - 240 : 0;
        levelBounds[10] = height > 320 ? height - 320 : 0;
    }

    /** Queues level {@code data} (an Integer id) for loading at the end of this frame's update. */
    static void loadMap(Object data) {
        if (data instanceof Integer) {
            levelToLoad = ((Integer) data).intValue();
        }
    }

    /** Tile code at tile indices; 0 (blocks movement, not a wall) outside the map. */
    static int tileAt(int tx, int ty) {
        if (tiles == null || tx < 0 || ty < 0 || tx >= mapWidth || ty >= mapHeight) {
            return 0;
        }
        return tiles[ty * mapWidth + tx];
    }

    static void setTile(int tx, int ty, int code) {
        if (tiles != null && tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight) {
            tiles[ty * mapWidth + tx] = (byte) code;
        }
    }

    /** Tile code at pixel coordinates. */
    static int terrainAt(int px, int py) {
        if (px < 0 || py < 0) {
            return 0;
        }
        return tileAt(px / 20, py / 20);
    }

    /** Tile index of the centre of a fixed-point box edge pair. */
    static int packTile(int min, int max) {
        return ((min + max) >> 9) / 20;
    }

    /** Path-finder distance in pixels between two fixed-point points (octile estimate). */
    static int estimateCost(int x0, int y0, int x1, int y1) {
        int dx = abs(x1 - x0);
        int dy = abs(y1 - y0);
        return (dx > dy ? dx + (dy >> 1) : dy + (dx >> 1)) >> 8;
    }

    /** True while the player is in a zone: the alternate world of the actors with flag 1024. */
    static boolean isAlternateWorld() {
        return inZone;
    }

    /** Marks an actor area as changed; the whole screen is redrawn every frame, so no-op. */
    static void refreshArea(int[] area) {
    }

    static void registerActor(Actor actor) {
        actors = append(actors, actorCount, actor);
        actorCount++;
        switch (actor.kind) {
            case 0:
                player = (PlayerSprite) actor;
                units = append(units, unitCount++, actor);
                break;
            case 8:
                if (squadMateCount == squadMates.length) {
                    Enemy[] grown = new Enemy[squadMateCount * 2];
                    System.arraycopy(squadMates, 0, grown, 0, squadMateCount);
                    squadMates = grown;
                }
                squadMates[squadMateCount++] = (Enemy) actor;
                units = append(units, unitCount++, actor);
                if (ally == null) {
                    ally = actor;
                }
                break;
            case 12:
            case 27:
                units = append(units, unitCount++, actor);
                break;
            case 2:
                projectiles = append(projectiles, projectileCount++, actor);
                break;
        }
    }

    private static Actor[] append(Actor[] list, int count, Actor actor) {
        if (count == list.length) {
            Actor[] grown = new Actor[count * 2];
            System.arraycopy(list, 0, grown, 0, count);
            list = grown;
        }
        list[count] = actor;
        return list;
    }

    /** Drops removed actors (flag 0x8000) from a list; returns the new count. */
    private static int pack(Actor[] list, int count) {
        int kept = 0;
        for (int i = 0; i < count; i++) {
            Actor a = list[i];
            if (a != null && (a.flags & 0x8000) == 0) {
                list[kept++] = a;
            }
        }
        for (int i = kept; i < count; i++) {
            list[i] = null;
        }
        return kept;
    }

    /** Actor with unique id {@code id} (record uid), or null. */
    static Actor findActor(int id) {
        if (id < 0) {
            return null;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].ownerId == id) {
                return actors[i];
            }
        }
        return null;
    }

    /** The effect of sheet {@code sheet}, animation {@code anim} on tile (tx, ty), made if none. */
    static Actor findActorAt(int tx, int ty, int sheet, int anim) {
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a != null && a.kind == 7 && (a.flags & 0x8000) == 0 && a.params[0] == sheet
                    && a.params[1] == anim && (a.posX >> 8) / 20 == tx && (a.posY >> 8) / 20 == ty) {
                return a;
            }
        }
        return spawnActor((tx * 20 + 10) << 8, (ty * 20 + 10) << 8, sheet, anim);
    }

    /** Effect actor (kind 7) of sprite sheet {@code sheet} playing {@code anim} at fixed (x, y). */
    static Actor spawnActor(int x, int y, int sheet, int anim) {
        short[] data = {7, -1, (short) (x >> 8), (short) (y >> 8), (short) sheet, (short) anim};
        return Actor.createSprite(7, data);
    }

    /**
     * Shot (kind 2) of type {@code type} from fixed (x, y) at game angle {@code angle}, 8 px a
     * step; {@code flags} passes its 512/1024 layer bits on. Null when 60 shots are live.
     */
    static Actor spawnProjectile(int type, int angle, int x, int y, int depth, int ownerX, int ownerY,
            boolean homing, int extra, int flags) {
        // The low byte is the shot type; a turret adds Actor.scale (256) above it. Shots fly at
        // altitude 5120, as ScriptRunner's script shot starts: low enough for cover (7680) at once.
        Actor shot = spawnShot(type & 0xff, x, y, 5120, 8 * cosOf(angle), 8 * sinOf(angle), depth, angle, extra,
                flags);
        if (shot != null) {
            shot.params[1] = ownerX >> 8;
            shot.params[2] = ownerY >> 8;
        }
        return shot;
    }

    /** Script shot: type at fixed (x, y), altitude z, velocity (vx, vy) in fixed point. */
    static Actor spawnScriptShot(int type, int x, int y, int z, int vx, int vy, int direction, int x2, int y2,
            int angle, int flags, int param) {
        return spawnShot(type, x, y, z, vx, vy, 20, angle, param, flags);
    }

    private static Actor spawnShot(int type, int x, int y, int z, int vx, int vy, int depth, int angle,
            int extra, int flags) {
        short[] data = {(short) type, -1, (short) (x >> 8), (short) (y >> 8), (short) (vx >> 8),
                (short) (vy >> 8), (short) z, (short) depth, (short) angle, (short) extra};
        Actor shot = Actor.createSprite(2, data);
        if (shot != null) {
            // The record holds whole pixels a step; the shot flies at the full speed.
            shot.params[3] = vx;
            shot.params[4] = vy;
            shot.flags |= flags & 0x600;
            // Its frame box is what units hit by it test; params[8..11] the path it sweeps this
            // step, which checkHits scans for walls and cover.
            shot.sprite = new Animator(sheets[rendererIndex[2]], 0, 0);
            shot.sprite.setAnimation(type, -1);
            shot.params[8] = shot.params[10] = x;
            shot.params[9] = shot.params[11] = y;
        }
        return shot;
    }

    /** Sheet variant to build for a base npc sheet; every world uses the base sheet. */
    static int pickVariant(int sheet) {
        return sheet;
    }

    /** Depth-sort key within one depth: the foot position. */
    static int sortY(Actor actor) {
        return actor.posY;
    }

    static void select(Actor selection) {
        selectedActor = selection;
    }

    /** Wakes a trigger's target (clears hidden and dormant). */
    static void trigger(Actor target, int arg) {
        target.refresh();
    }

    /** Script op 108: a non-zero value enables (wakes) the actor, zero deactivates it. */
    static void setActorEnabled(Actor actor, short value) {
        if (value != 0) {
            actor.refresh();
        } else {
            actor.deactivate();
        }
    }

    /** Pending action 1: a squad-mate fell or left in view: the objective fails. */
    static void triggerAction() {
        if (pendingAction == 1) {
            pendingAction = 0;
            failObjective();
        }
    }

    /** Sends a squad-mate out of the focused group to state {@code value}. */
    static void sendTo(Enemy enemy, int value) {
        enemy.state = value;
    }

    /** Link data of custom-drawn objects (kind 37); nothing keeps it. */
    static void register(int[] linkData) {
    }

    /**
     * One frame of the world: every actor updates by kind (the player also through
     * updatePlayer), a started squad QTE steps its members, exits queue their level, removed
     * actors are dropped, zones apply, the camera follows, and a queued level loads. Actors
     * spawned during the pass first update on the next frame, when the ones removed during it
     * are gone.
     */
    static void updateWorld() {
        boolean frozen = popup != null;
        for (int i = 0, count = actorCount; i < count; i++) {
            Actor a = actors[i];
            // Hidden actors (flag 0x20) wait for a trigger's refresh: a timer starts only then.
            // One that Actor.update runs through a freeze (flag 512) runs hidden too: a choice
            // trigger (kind 100 mode 22) must, as its paint restarts the level while it is shown.
            if (a == null || (a.flags & 0x8000) != 0 || (a.flags & 0x220) == 0x20) {
                continue;
            }
            a.update(frozen);
            if (a == player && !frozen) {
                player.updatePlayer();
            }
            if (a.kind == 2) {
                a.checkHits();
            }
        }
        if (squadActive) {
            Actor.updateSquadMembers();
        }
        Actor.tickAlarm();
        for (int i = 0; i < exitUids.length && pendingLoad == null && levelToLoad < 0; i++) {
            Actor exit = findActor(exitUids[i]);
            if (exit != null && exit.state != 0) {
                loadData = new Integer(exitLevels[i]);
                pendingLoad = loadData;
            }
        }
        actorCount = pack(actors, actorCount);
        unitCount = pack(units, unitCount);
        projectileCount = pack(projectiles, projectileCount);
        squadMateCount = pack(squadMates, squadMateCount);
        if (zoneChanged) {
            Actor.applyZoneChange(false);
            zoneChanged = false;
        }
        updateCamera();
        if (levelToLoad >= 0) {
            int id = levelToLoad;
            levelToLoad = -1;
            loadLevel(id);
            updateCamera();
        }
    }

    /** Colour of a tile code for the plain tile layer. */
    static int tileColor(int code) {
        switch (code) {
            case 0:
                return 0x000000;
            case 1:
                return 0x4A5A3A;
            case 2:
                return 0x8A7A60;
            case 12:
            case 13:
                return 0x3A4A6A;
            case 15:
            case 16:
                return 0x2A3A7A;
            default:
                return 0x5A5A50;
        }
    }

    /** Draws the visible tiles, then the actors of the current world ordered by depth. */
    static void paintWorld(Graphics g) {
        int camX = cameraX;
        int camY = cameraY;
        int tx0 = camX >= 0 ? camX / 20 : -((19 - camX) / 20);
        int ty0 = camY >= 0 ? camY / 20 : -((19 - camY) / 20);
        for (int ty = ty0; ty * 20 - camY < 320; ty++) {
            for (int tx = tx0; tx * 20 - camX < 240; tx++) {
                g.setColor(tileColor(tileAt(tx, ty)));
                g.fillRect(tx * 20 - camX, ty * 20 - camY, 20, 20);
            }
        }
        Actor.resetCount();
        boolean alternate = isAlternateWorld();
        for (int i = 0; i < actorCount && Actor.drawCount < 500; i++) {
            Actor a = actors[i];
            if (a == null || (a.flags & 0x8020) != 0 || ((a.flags & 0x400) != 0) != alternate) {
                continue;
            }
            Actor.pushIndex(i);
        }
        // Actor's order: depth, then sortY, then x, ascending.
        Actor.sortIndices();
        for (int k = 0; k < Actor.drawCount; k++) {
            // Each actor starts on the whole screen: a hint box leaves its own clip set.
            g.setClip(0, 0, 240, 320);
            actors[Actor.drawOrder[k]].paint(g);
        }
        g.setClip(0, 0, 240, 320);
    }

    // ---------------------------------------------------------------------------------------
    // Camera, view, world <-> screen conversion.
    // The camera is the top-left corner of the 240x320 view in world pixels. World positions
    // are fixed point with 8 fractional bits, so screen x = (worldX >> 8) - cameraX.
    // ---------------------------------------------------------------------------------------

    /** Camera top-left x in world pixels. */
    static int cameraX;
    /** Camera top-left y in world pixels. */
    static int cameraY;
    /** Top of the view the camera heads for (pixels); triggers shift it together with cameraY. */
    static int viewTop;
    /** Offset from the followed actor's pixel position to the camera top-left: -120, -160 centre it. */
    static int followOffsetX = -120;
    static int followOffsetY = -160;
    /** Camera position flushView computed for the player's spot (setCamera(spawnX, spawnY) re-applies it). */
    static int spawnX;
    static int spawnY;
    /** The visible world rectangle {x0, y0, x1, y1} in fixed point, kept in step with the camera. */
    static int[] viewRect = new int[4];
    /**
     * Camera top-left limits {minX, minY, maxX, maxY} in pixels set by a scroll region (kind 103) or
     * an encounter lock (kind 10); 0 is no limit.
     */
    static int[] scrollLimits = new int[4];
    /** Scroll-region actor that owns scrollLimits (null = none). */
    static Actor scrollRegion;
    /** Camera-region actor (kind 106) that owns cameraLimits (null = none). */
    static Actor cameraRegion;
    /** Value of a cameraLimits entry that sets no limit. */
    private static final int NO_LIMIT = Integer.MIN_VALUE;
    /**
     * View edge limits {left, top, right, bottom} in world pixels set by the camera region: the view
     * may not show left of [0], above [1], right of [2] or below [3]; NO_LIMIT = none.
     */
    static int[] cameraLimits = {NO_LIMIT, NO_LIMIT, NO_LIMIT, NO_LIMIT};
    /** Crossing points {x, y} written by intersectSegmentRect, ordered by x. */
    static int[][] intersectionPoints = new int[2][2];

    /** World x (fixed point) to screen x pixels. */
    static int toScreenX(int x) {
        return (x >> 8) - cameraX;
    }

    /** World y (fixed point) to screen y pixels. */
    static int toScreenY(int y) {
        return (y >> 8) - cameraY;
    }

    /** Screen x pixels to world x (fixed point). */
    static int screenToWorldX(int sx) {
        return (sx + cameraX) << 8;
    }

    /** Screen y pixels to world y (fixed point). */
    static int screenToWorldY(int sy) {
        return (sy + cameraY) << 8;
    }

    /** Places the camera top-left at (x, y) pixels at once and redraws all; following resumes there. */
    static void setCamera(int x, int y) {
        panCamera(x, y);
        forceRedraw = true;
    }

    /** A script camera track's step: the camera goes to (x, y) pixels (the script eases it). */
    static void panCamera(int x, int y) {
        cameraX = x;
        cameraY = viewTop = y;
        updateViewRect();
    }

    /** Recomputes the view after the camera was moved outside updateCamera, and redraws everything. */
    static void refreshView() {
        updateViewRect();
        forceRedraw = true;
    }

    /** Puts the camera on the player's spot at once (no easing) and keeps it in spawnX/spawnY. */
    static void flushView() {
        if (player != null) {
            Actor target = followedActor();
            spawnX = limitCamera((target.posX >> 8) + followOffsetX, 0);
            spawnY = limitCamera((target.posY >> 8) + followOffsetY, 1);
            cameraX = spawnX;
            cameraY = viewTop = spawnY;
        }
        refreshView();
    }

    /** The camera follows the player again, centred on it, from where the player is now. */
    static void resetCamera() {
        followOffsetX = -120;
        followOffsetY = -160;
        flushView();
    }

    /** Called each frame by the camera region that owns the camera: no edge is held until it sets one. */
    static void beginCameraRegion() {
        for (int i = 0; i < 4; i++) {
            cameraLimits[i] = NO_LIMIT;
        }
    }

    /** The camera region left the view: it gives up the camera and its edge limits. */
    static void endCameraRegion() {
        cameraRegion = null;
        beginCameraRegion();
    }

    /**
     * Called each frame after the actors moved: the camera follows the player (its vehicle in
     * state 20) within the scroll limits, the camera region's edges and the level's camera range.
     * While a script camera track runs (game state 2) panCamera moves it instead.
     */
    static void updateCamera() {
        if (player != null && gameState != 2) {
            Actor target = followedActor();
            viewTop = limitCamera((target.posY >> 8) + followOffsetY, 1);
            cameraX = easeCamera(cameraX, limitCamera((target.posX >> 8) + followOffsetX, 0));
            cameraY = easeCamera(cameraY, viewTop);
        }
        updateViewRect();
    }

    /** Moves a quarter of the way each frame, at least 1 px; jumps of over 160 px are made at once. */
    private static int easeCamera(int from, int to) {
        int d = to - from;
        if (d > 160 || d < -160) {
            return to;
        }
        int step = d / 4;
        if (step == 0) {
            step = d > 0 ? 1 : d < 0 ? -1 : 0;
        }
        return from + step;
    }

    private static Actor followedActor() {
        if (player.state == 20 && player.carried != null) {
            return player.carried;
        }
        return player;
    }

    /**
     * Camera x (axis 0) or y (axis 1) kept inside the scroll limits, the camera region's edges and
     * the level range.
     */
    private static int limitCamera(int v, int axis) {
        int size = axis == 0 ? 240 : 320;
        if (scrollLimits[axis] != 0 && v < scrollLimits[axis]) {
            v = scrollLimits[axis];
        }
        if (scrollLimits[axis + 2] != 0 && v > scrollLimits[axis + 2]) {
            v = scrollLimits[axis + 2];
        }
        if (cameraLimits[axis + 2] != NO_LIMIT && v > cameraLimits[axis + 2] - size) {
            v = cameraLimits[axis + 2] - size;
        }
        if (cameraLimits[axis] != NO_LIMIT && v < cameraLimits[axis]) {
            v = cameraLimits[axis];
        }
        return clamp(v, levelBounds[7 + 2 * axis], levelBounds[8 + 2 * axis]);
    }

    private static void updateViewRect() {
        viewRect[0] = cameraX << 8;
        viewRect[1] = cameraY << 8;
        viewRect[2] = (cameraX + 240) << 8;
        viewRect[3] = (cameraY + 320) << 8;
    }

    /**
     * Crosses the line through (x0, y0) and (x1, y1) with the border of the rectangle (rx, ry, rw,
     * rh). The (up to) two crossings go to intersectionPoints ordered by x, and on equal x the one
     * farther from (x1, y1) first. Returns how many crossings lie on the segment itself (0 when
     * both ends are inside).
     */
    static int intersectSegmentRect(int x0, int y0, int x1, int y1, int rx, int ry, int rw, int rh) {
        long dx = x1 - x0;
        long dy = y1 - y0;
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int[] px = new int[4];
        int[] py = new int[4];
        int n = 0;
        for (int side = 0; side < 4; side++) {
            int x;
            int y;
            if (side < 2) {
                if (dx == 0) {
                    continue;
                }
                x = side == 0 ? rx : rx + rw;
                y = (int) (y0 + dy * (x - x0) / dx);
                if (y < ry || y > ry + rh) {
                    continue;
                }
            } else {
                if (dy == 0) {
                    continue;
                }
                y = side == 2 ? ry : ry + rh;
                x = (int) (x0 + dx * (y - y0) / dy);
                if (x < rx || x > rx + rw) {
                    continue;
                }
            }
            boolean seen = false;
            for (int i = 0; i < n; i++) {
                if (abs(px[i] - x) <= 1 && abs(py[i] - y) <= 1) {
                    seen = true;
                }
            }
            if (!seen) {
                px[n] = x;
                py[n] = y;
                n++;
            }
        }
        if (n == 0) {
            return 0;
        }
        int a = 0;
        int b = n > 1 ? 1 : 0;
        long da = (long) (px[a] - x1) * (px[a] - x1) + (long) (py[a] - y1) * (py[a] - y1);
        long db = (long) (px[b] - x1) * (px[b] - x1) + (long) (py[b] - y1) * (py[b] - y1);
        if (px[b] < px[a] || (px[b] == px[a] && db > da)) {
            a = 1;
            b = 0;
        }
        intersectionPoints[0][0] = px[a];
        intersectionPoints[0][1] = py[a];
        intersectionPoints[1][0] = px[b];
        intersectionPoints[1][1] = py[b];
        int count = 0;
        long length = dx * dx + dy * dy;
        for (int i = 0; i < 2 && i < n; i++) {
            long t = (px[i] - x0) * dx + (py[i] - y0) * dy;
            if (t >= 0 && t <= length) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------------------------------
    // Math and geometry helpers. Angles are whole degrees 0..359 measured from +x toward +y
    // (down the screen); sinOf/cosOf are scaled by 256. Boxes are int[] {x0, y0, x1, y1}.
    // ---------------------------------------------------------------------------------------

    private static final Random rng = new Random();
    /** sin(d) * 256 for d = 0..90 degrees. */
    private static final int[] SINES = new int[91];
    /** tan(d + 0.5) * 65536 for d = 0..89 degrees: the upper edge of each whole degree. */
    private static final int[] TANGENTS = new int[90];

    static {
        for (int d = 0; d <= 90; d++) {
            SINES[d] = (int) Math.floor(Math.sin(Math.toRadians(d)) * 256 + 0.5);
        }
        for (int d = 0; d < 90; d++) {
            TANGENTS[d] = (int) (Math.tan(Math.toRadians(d + 0.5)) * 65536);
        }
    }

    /** Full scale of the Bezier parameter: t = bezierScale is the end point. */
    static int bezierScale = 1024;
    /** Result of the last bezierPoint. */
    static int bezierX;
    static int bezierY;

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int maxOf(int a, int b) {
        return a > b ? a : b;
    }

    static int minOf(int a, int b) {
        return a < b ? a : b;
    }

    /** v limited to [lo, hi]. */
    static int clamp(int v, int lo, int hi) {
        if (v < lo) {
            return lo;
        }
        if (v > hi) {
            return hi;
        }
        return v;
    }

    /** v between lo and hi inclusive, whichever of the two is the larger. */
    static boolean inRange(int v, int lo, int hi) {
        return lo <= hi ? v >= lo && v <= hi : v >= hi && v <= lo;
    }

    /** Uniform random int in [min, max], both included. */
    static int randomRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + rng.nextInt(max - min + 1);
    }

    static boolean randomBool() {
        return rng.nextInt(2) == 0;
    }

    /** Fixed point (8 fractional bits) to whole units. */
    static int fixedToInt(int v) {
        return v >> 8;
    }

    /** An angle in degrees brought into 0..359. */
    static int normalizeAngle(int angle) {
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /** Sine of an angle in degrees, scaled by 256. */
    static int sinOf(int angle) {
        angle = normalizeAngle(angle);
        if (angle <= 90) {
            return SINES[angle];
        }
        if (angle <= 180) {
            return SINES[180 - angle];
        }
        if (angle <= 270) {
            return -SINES[angle - 180];
        }
        return -SINES[360 - angle];
    }

    /** Cosine of an angle in degrees, scaled by 256. */
    static int cosOf(int angle) {
        return sinOf(angle + 90);
    }

    /** Direction of the vector (dx, dy) in degrees 0..359 (0 = +x, 90 = +y); 0 for a zero vector. */
    static int angleTo(int dx, int dy) {
        long ax = dx < 0 ? -(long) dx : dx;
        long ay = dy < 0 ? -(long) dy : dy;
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // The first degree whose upper edge the slope does not pass.
        int lo = 0;
        int hi = 90;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            if ((ay << 16) <= ax * TANGENTS[mid]) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        int angle;
        if (dx >= 0) {
            angle = dy >= 0 ? lo : 360 - lo;
        } else {
            angle = dy >= 0 ? 180 - lo : 180 + lo;
        }
        return normalizeAngle(angle);
    }

    /** Distance in pixels between two fixed-point points. */
    static int distance(int x0, int y0, int x1, int y1) {
        double dx = x1 - (double) x0;
        double dy = y1 - (double) y0;
        return ((int) Math.sqrt(dx * dx + dy * dy)) >> 8;
    }

    /** Distance in pixels between two actors' positions. */
    static int distance(Actor a, Actor b) {
        return distance(a.posX, a.posY, b.posX, b.posY);
    }

    /**
     * Quadratic Bezier through (x0, y0), control (cx, cy) and (x1, y1) at t in [0, bezierScale];
     * the point goes to bezierX, bezierY.
     */
    static void bezierPoint(int x0, int y0, int cx, int cy, int x1, int y1, int t) {
        long s = bezierScale;
        long u = s - t;
        long s2 = s * s;
        bezierX = (int) ((u * u * x0 + 2 * u * t * cx + (long) t * t * x1) / s2);
        bezierY = (int) ((u * u * y0 + 2 * u * t * cy + (long) t * t * y1) / s2);
    }

    /** Point (x, y) inside the box {x0, y0, x1, y1}, edges included. */
    static boolean contains(int x, int y, int[] box) {
        return box != null && x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
    }

    /** Point (x, y) inside the rectangle with edges x0, y0, x1, y1, edges included. */
    static boolean isInRect(int x, int y, int x0, int y0, int x1, int y1) {
        return x >= x0 && x <= x1 && y >= y0 && y <= y1;
    }

    /** The two boxes overlap (touching edges count). */
    static boolean intersects(int[] a, int[] b) {
        return a != null && b != null && a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /** The box lies wholly inside the rectangle. */
    static boolean isInside(int[] box, int[] rect) {
        return box != null && rect != null && box[0] >= rect[0] && box[2] <= rect[2]
                && box[1] >= rect[1] && box[3] <= rect[3];
    }

    /** The box has no area: missing, or zero width or height (a frame without that box). */
    static boolean isEmptyBox(int[] box) {
        return box == null || box[0] == box[2] || box[1] == box[3];
    }

    /** The actor's current box (refreshed first) overlaps the given box. */
    static boolean overlapsBox(Actor actor, int[] box) {
        actor.updateBounds(3);
        return intersects(actor.bounds, box);
    }

    /**
     * Grows box a to cover box b and returns it (a new array if a is null); an empty a takes b's
     * edges and an empty b changes nothing.
     */
    static int[] unionBounds(int[] a, int[] b) {
        if (a == null) {
            a = new int[4];
        }
        if (isEmptyBox(b)) {
            return a;
        }
        if (isEmptyBox(a)) {
            a[0] = b[0];
            a[1] = b[1];
            a[2] = b[2];
            a[3] = b[3];
            return a;
        }
        a[0] = minOf(a[0], b[0]);
        a[1] = minOf(a[1], b[1]);
        a[2] = maxOf(a[2], b[2]);
        a[3] = maxOf(a[3], b[3]);
        return a;
    }

    /** A box the caller can write [0..3] into: the array itself, or a new one for null or short. */
    static int[] ensureBox(int[] arr) {
        if (arr != null && arr.length >= 4) {
            return arr;
        }
        int[] box = new int[4];
        if (arr != null) {
            System.arraycopy(arr, 0, box, 0, arr.length);
        }
        return box;
    }

    static void clearArray(int[] arr) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = 0;
            }
        }
    }

    /** A velocity decayed by step per frame counts as stopped once it is under one step. */
    static int stopThreshold(int step) {
        return step - 1;
    }

    /** Little-endian signed 16-bit value at data[offset]. */
    static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
    }

    // ---------------------------------------------------------------------------------------
    // Drawing helpers. The 4-argument primitives draw on Game.graphics, which paint (or a caller
    // redirecting into an off-screen image) sets; the colour is kept here and applied per draw.
    // ---------------------------------------------------------------------------------------

    /** Colour (0xRRGGBB) of the next fillRect, drawRect or drawLine on Game.graphics. */
    private static int drawColor;
    /** ARGB colour of the next translucent drawShadow box. */
    private static int alphaColor;

    /** Shared scratch box filled by sheet queries: x, y, w, h of a module, left, top, right, bottom of a frame. */
    static int[] rect = new int[4];
    /** Shared scratch box the text-box labels lay themselves out in. */
    static int[] scratch = new int[4];
    /** Shared scratch box a muzzle box is copied into before a shot is spawned. */
    static int[] muzzleCopy = new int[4];
    /** Box of the frame drawBar shades. */
    private static int[] shadeBox = new int[4];
    /** One pixel for the translucent lines. */
    private static int[] linePixel = new int[1];

    /**
     * Pixel strip the translucent fills are drawn from (drawBar, drawShadow, the screen fade):
     * barWidth pixels wide, barHeight rows, every pixel barColor (ARGB). Rebuilt when a fill needs another
     * colour or a wider strip.
     */
    static int[] barImage;
    /** ARGB colour every pixel of barImage holds. */
    static int barColor;
    /** Width of the barImage strip in pixels. */
    static int barWidth;
    /** Rows in the barImage strip. */
    static int barHeight = 8;

    /** Screen fade: 0 idle, 1 darkening to 255 (held there), 2 clearing back to 0. */
    static int fadeMode;
    /** Darkness of the screen fade, 0 (clear) to 255 (black). */
    static int fadeLevel;
    private static final int FADE_STEP = 51;
    /** Flash level actors of kind 7 type 61 raise by 255 / (2 * their frame count) a step, capped at 255. */
    static int flashLevel;

    static void setColor(int rgb) {
        drawColor = rgb & 0xFFFFFF;
    }

    static void setColor(int r, int g, int b) {
        drawColor = ((r & 255) << 16) | ((g & 255) << 8) | (b & 255);
    }

    /** ARGB colour of the next drawShadow (0x7F000000: half-dark). */
    static void setAlphaColor(int argb) {
        alphaColor = argb;
    }

    static void fillRect(int x, int y, int w, int h) {
        graphics.setColor(drawColor);
        graphics.fillRect(x, y, w, h);
    }

    static void drawRect(int x, int y, int w, int h) {
        graphics.setColor(drawColor);
        graphics.drawRect(x, y, w, h);
    }

    static void drawLine(int x0, int y0, int x1, int y1) {
        graphics.setColor(drawColor);
        graphics.drawLine(x0, y0, x1, y1);
    }

    /** A line on g in an ARGB colour; a colour that is not opaque is blended pixel by pixel. */
    static void drawLine(Graphics g, int x0, int y0, int x1, int y1, int argb) {
        int alpha = argb >>> 24;
        if (alpha == 255) {
            g.setColor(argb & 0xFFFFFF);
            g.drawLine(x0, y0, x1, y1);
        } else {
            drawAlphaLine(g, x0, y0, x1, y1, argb & 0xFFFFFF, alpha, alpha, 0);
        }
    }

    /**
     * A beam from (x0, y0) to (x1, y1) in rgb whose opacity runs from alpha0 at the start to
     * alpha1 at the end; dash is the dash length in pixels (0 draws it solid).
     */
    static void drawBeam(Graphics g, int dash, int x0, int y0, int x1, int y1, int rgb, int alpha0, int alpha1) {
        drawAlphaLine(g, x0, y0, x1, y1, rgb & 0xFFFFFF, alpha0, alpha1, dash);
    }

    private static void drawAlphaLine(Graphics g, int x0, int y0, int x1, int y1, int rgb, int alpha0, int alpha1,
            int dash) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        for (int i = 0; i <= steps; i++) {
            if (dash > 0 && (i / dash) % 2 == 1) {
                continue;
            }
            int x = steps == 0 ? x0 : x0 + dx * i / steps;
            int y = steps == 0 ? y0 : y0 + dy * i / steps;
            int alpha = steps == 0 ? alpha0 : alpha0 + (alpha1 - alpha0) * i / steps;
            // drawRGB is not clipped by every host: pixels off the 240x320 screen are skipped.
            if (alpha <= 0 || x < 0 || y < 0 || x >= 240 || y >= 320) {
                continue;
            }
            if (alpha >= 255) {
                g.setColor(rgb);
                g.fillRect(x, y, 1, 1);
            } else {
                linePixel[0] = (alpha << 24) | rgb;
                g.drawRGB(linePixel, 0, 1, x, y, 1, 1, true);
            }
        }
    }

    static void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /** Clip Game.graphics to (x, y, w, h); (0, 0, 240, 320) is the whole screen again. */
    static void applyClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    /** A translucent box in the colour of the last setAlphaColor. */
    static void drawShadow(Graphics g, int x, int y, int w, int h) {
        fillTranslucent(g, alphaColor, x, y, w, h);
    }

    /**
     * Draws the actor's sprite as drawSprite would, then shades its frame box with argb at level
     * percent (0..100) of its opacity. strip, stripColor, stripWidth and stripRows are always the
     * shared barImage, barColor, barWidth and barHeight the shading is drawn from.
     */
    static void drawBar(Graphics g, Actor actor, int[] strip, int argb, int stripColor, int stripWidth, int stripRows,
            int level) {
        Animator sprite = actor.sprite;
        if (sprite == null) {
            return;
        }
        Graphics saved = graphics;
        graphics = g;
        sprite.setPalette(actor.palette);
        sprite.setPosition(actor.screenX, actor.screenY);
        sprite.draw();
        graphics = saved;
        TextRenderer sheet = sprite.sheet;
        if (sheet == null || level <= 0) {
            return;
        }
        if (level > 100) {
            level = 100;
        }
        sheet.transformBox(shadeBox, actor.currentAnimation(), actor.getFrameSlot(), actor.screenX, actor.screenY,
                sprite.flags & 3);
        int alpha = (argb >>> 24) * level / 100;
        fillTranslucent(g, (alpha << 24) | (argb & 0xFFFFFF), shadeBox[0], shadeBox[1],
                shadeBox[2] - shadeBox[0], shadeBox[3] - shadeBox[1]);
    }

    /** Fills (x, y, w, h) on g with an ARGB colour, blended over what is there. */
    private static void fillTranslucent(Graphics g, int argb, int x, int y, int w, int h) {
        int alpha = argb >>> 24;
        if (alpha == 0) {
            return;
        }
        // Only the part inside the clip is drawn, so the strip never needs to be wider than it.
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        if (alpha == 255) {
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(left, top, right - left, bottom - top);
            return;
        }
        int width = right - left;
        if (barImage == null || barColor != argb || barWidth < width) {
            if (barImage == null || barWidth < width) {
                barWidth = Math.max(width, 240);
                barImage = new int[barWidth * barHeight];
            }
            barColor = argb;
            for (int i = 0; i < barImage.length; i++) {
                barImage[i] = argb;
            }
        }
        for (int row = top; row < bottom; row += barHeight) {
            int rows = Math.min(barHeight, bottom - row);
            g.drawRGB(barImage, 0, width, left, row, width, rows, true);
        }
    }

    /**
     * Sets the opacity (percent, 100 = opaque) at which a palette of a sheet is drawn, for a
     * palette that setBlend marked as blended.
     */
    static void setFade(TextRenderer sheet, int palette, int level) {
        if (sheet == null || palette < 0 || palette >= sheet.blendModes.length || sheet.blendModes[palette] == 0) {
            return;
        }
        sheet.setAlpha(palette, clamp(level, 0, 100));
    }

    /** Starts darkening the screen; fadeLevel climbs to 255 and stays there until finishFade. */
    static void startFade() {
        fadeMode = 1;
    }

    /** Starts clearing the screen again; fadeLevel falls to 0 and the fade goes idle. */
    static void finishFade() {
        fadeMode = 2;
    }

    /** Every sprite is drawn again on the next pass, whether it changed or not. */
    static void resetSprites() {
        forceRedraw = true;
    }

    // ---------------------------------------------------------------------------------------
    // Texts. /t holds an entry count (u16) and then each text as DataInputStream.readUTF.
    // ---------------------------------------------------------------------------------------

    /** Every text of the game by index: dialogue lines, labels, prompts and HUD words. */
    static String[] textTable;
    /** Runtime text of label actors whose text source is -1 (kind 35, params[3] == -1). */
    static String customText;
    /** The label that shows customText: one at a time, as there is one text. */
    private static Actor customLabel;
    private static final int TEXT_SHOP = 332;
    private static final int TEXT_CHOICE_FIRST = 6;
    private static final int TEXT_CHOICE_SECOND = 7;

    static void loadTexts() throws IOException {
        InputStream stream = Game.class.getResourceAsStream("/t");
        if (stream == null) {
            throw new IOException("/t");
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            String[] texts = new String[in.readUnsignedShort()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = in.readUTF();
            }
            textTable = texts;
        } finally {
            in.close();
        }
    }

    /** Text by index; an index outside the table gives the empty string. */
    static String getText(int id) {
        if (textTable == null || id < 0 || id >= textTable.length) {
            return "";
        }
        return textTable[id];
    }

    /**
     * Spawns a hint box (kind 35, style 100: centred near the top of the screen, shown once and
     * then removed) that reads text id followed by suffix. It takes the place of the one still
     * shown, whose end would clear the text the new one reads.
     */
    static Actor spawnLabel(int id, String suffix) {
        if (customLabel != null) {
            customLabel.markRemoved();
        }
        customText = getText(id) + suffix;
        short[] data = new short[15];
        data[0] = 35;
        data[1] = -1;
        // The box covers the whole view around the player, so it opens at once.
        data[2] = (short) ((player.posX >> 8) - 120);
        data[3] = (short) ((player.posY >> 8) - 160);
        data[4] = 0;
        data[5] = 240;
        data[6] = 320;
        data[7] = 0;
        data[8] = 100;
        data[9] = 100;
        data[10] = -1;
        data[11] = (short) id;
        data[12] = 1500;
        data[13] = -1;
        data[14] = 3;
        return customLabel = Actor.createSprite(35, data);
    }

    // ---------------------------------------------------------------------------------------
    // Dialogue panel, talk and menu state.
    // ---------------------------------------------------------------------------------------

    /** Notified when a key-driven dialogue panel opens and closes (null: nobody listens). */
    interface DialogueListener {
        void onDialogueOpen();

        void onDialogueClose();
    }

    static DialogueListener dialogueListener;
    /** The panel dialogue not tied to an actor (script op 102); null when none is running. */
    static Dialogue globalDialogue;
    /** While set, a running panel dialogue keeps area attacks off the player. */
    static boolean suppressOrders;
    static boolean inMenu;
    static Actor menuActor;
    static int menuMask;
    /** Set by scripts to hide the HUD; hudVisible follows it each frame. */
    static boolean hideHud;
    static boolean hudVisible = true;

    /**
     * GUI layouts: layouts[id][item] = {sheet (font for text items), animation, x, y, height,
     * width}. Layout 15 is the dialogue panel (at the top; Dialogue moves it down by 246 for the
     * bottom side): 0 opening animation, 1 panel, 2 continue marker, 3 speaker view, 4 shade over
     * an unfocused panel, 5 text (wrap width 180, two lines).
     */
    private static final int[][][] layouts = new int[16][][];
    private static final Animator[][] layoutViews = new Animator[16][];

    static {
        layouts[15] = new int[][] {
            {6, 13, 120, 0, 74, 240},
            {6, 14, 120, 0, 74, 240},
            {6, 17, 228, 64, 8, 8},
            {6, 4, 24, 37, 64, 40},
            {6, 18, 120, 0, 74, 240},
            {3, -1, 52, 14, 48, 180},
        };
        layoutViews[15] = new Animator[layouts[15].length];
    }

    /** Field (0 sheet, 1 animation, 2 x, 3 y, 4 height, 5 width) of an item of a layout. */
    static int layoutValue(int layout, int item, int field) {
        return layouts[layout][item][field];
    }

    /** A new looping animator for a layout item, at the item's position. */
    static Animator createLayoutAnimator(int layout, int item) {
        return createLayoutSprite(layout, item, true);
    }

    /** A new animator for a layout item; without loop its animation plays once. */
    static Animator createLayoutSprite(int layout, int item, boolean loop) {
        int[] it = layouts[layout][item];
        Animator view = new Animator(sheets[it[0]], it[2], it[3]);
        view.setAnimation(it[1], loop ? -1 : 1);
        return view;
    }

    /** Advances the animations of the layout's drawn items by one frame. */
    static void updateLayout(int layout) {
        Animator[] views = layoutViews[layout];
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].update(frameDelta);
            }
        }
    }

    /** Draws a layout item at its place moved down by yOffset, with the sheet palette given. */
    static void drawLayoutItem(int layout, int item, int palette, int yOffset) {
        int[] it = layouts[layout][item];
        Animator view = layoutViews[layout][item];
        if (view == null) {
            view = layoutViews[layout][item] = createLayoutAnimator(layout, item);
        }
        TextRenderer sheet = sheets[it[0]];
        if (sheet != null) {
            sheet.setPalette(palette);
        }
        view.setPosition(it[2], it[3] + yOffset);
        view.draw();
    }

    /** Draws lines first..first+count-1 of text wrapped into a text item of a layout. */
    static void drawLayoutText(String text, int layout, int item, int palette, int yOffset, int first, int count) {
        int[] it = layouts[layout][item];
        TextRenderer font = fonts[it[0]];
        font.setPalette(palette);
        short[] lines = font.layout(text, it[5], 0);
        font.drawText(graphics, text, lines, it[2], it[3] + yOffset, first, count, Graphics.TOP | Graphics.LEFT);
    }

    // ---------------------------------------------------------------------------------------
    // Popups: the shop and the choice box. While one is open the world is frozen.
    // ---------------------------------------------------------------------------------------

    private static final Object SHOP = new Object();
    private static final Object CHOICE = new Object();
    /** The open popup (SHOP or CHOICE), null when none is open. */
    static Object popup;
    /** Data of the open popup: the shop id, or {x, y, cursor} of the choice box. */
    static Object popupData;
    /** True from showChoice until getChoice has handed out the answer. */
    static boolean choiceShown;

    static void openShop(int shopId) {
        if (popup != null) {
            popup = null;
            closePopup(popupData);
        }
        popup = SHOP;
        popupData = new Integer(shopId);
    }

    static void closeShop() {
        if (popup == SHOP) {
            popup = null;
            closePopup(popupData);
        }
    }

    /** Tidies up after the popup owning data was taken down (popup already null). */
    static void closePopup(Object data) {
        if (data != null && data == popupData) {
            popupData = null;
        }
        if (popup == null) {
            choiceShown = false;
        }
    }

    /**
     * Opens the choice box centred at (x, y) with the first and second options (texts 6 and 7);
     * start is the option the cursor starts on.
     */
    static void showChoice(int x, int y, int start) {
        if (popup != null) {
            popup = null;
            closePopup(popupData);
        }
        popup = CHOICE;
        popupData = new int[] {x, y, start == 0 ? 0 : 1};
        choiceShown = true;
    }

    /**
     * Handles the choice keys and answers: 0 first option, 1 second option, 2 cancelled (right
     * soft key), -1 still open. An answer closes the box.
     */
    static int getChoice() {
        if (popup != CHOICE) {
            return -1;
        }
        int[] box = (int[]) popupData;
        int answer = -1;
        if (isKeyPressed(PlayerSprite.KEY_LEFT)) {
            box[2] = 0;
        } else if (isKeyPressed(PlayerSprite.KEY_RIGHT)) {
            box[2] = 1;
        } else if (isKeyPressed(49184)) {
            answer = box[2];
        } else if (isKeyPressed(65536)) {
            answer = 2;
        }
        if (answer >= 0) {
            clearKeys(-1);
            popup = null;
            closePopup(popupData);
        }
        return answer;
    }

    // ---------------------------------------------------------------------------------------
    // Per-frame interface update and drawing (called by the frame loop and paint).
    // ---------------------------------------------------------------------------------------

    /** Once a frame: the screen fade, the panel dialogue and the HUD flag. */
    static void updateInterface() {
        if (fadeMode == 1) {
            fadeLevel = Math.min(255, fadeLevel + FADE_STEP);
        } else if (fadeMode == 2) {
            fadeLevel = Math.max(0, fadeLevel - FADE_STEP);
            if (fadeLevel == 0) {
                fadeMode = 0;
            }
        }
        if (globalDialogue != null) {
            globalDialogue.update();
            if (!globalDialogue.isStarted()) {
                globalDialogue = null;
            }
        }
        hudVisible = !hideHud && popup == null;
    }

    /** Last in paint, over the world and HUD: the panel dialogue, the open popup, the fade. */
    static void drawInterface(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // A running wave (kind 13) shows its runners home, needed and shot down.
        Actor.drawWaveCounter(g);
        if (globalDialogue != null) {
            globalDialogue.draw();
        }
        if (popup == SHOP) {
            fillTranslucent(g, 0xB0000000, 20, 60, 200, 200);
            TextRenderer font = fonts[3];
            font.setPalette(0);
            font.drawString(g, getText(TEXT_SHOP) + " " + popupData, 120, 70, Graphics.TOP | Graphics.HCENTER);
        } else if (popup == CHOICE) {
            int[] box = (int[]) popupData;
            fillTranslucent(g, 0xB0000000, box[0] - 100, box[1] - 20, 200, 40);
            g.setColor(0xFFFFFF);
            g.drawRect(box[0] - 96 + box[2] * 100, box[1] - 16, 92, 32);
            TextRenderer font = fonts[3];
            font.setPalette(0);
            font.drawString(g, getText(TEXT_CHOICE_FIRST), box[0] - 50, box[1] + 6, Graphics.BOTTOM | Graphics.HCENTER);
            font.drawString(g, getText(TEXT_CHOICE_SECOND), box[0] + 50, box[1] + 6, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (Actor.timerBarShown) {
            // A running countdown trigger (kind 104 type 27) shows its time left as a bar.
            Actor.drawTimerBar();
        }
        if (fadeLevel > 0) {
            fillTranslucent(g, fadeLevel << 24, 0, 0, 240, 320);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Type tables: record values to sheet indices and NPC behaviour classes. Every map is the
    // identity over its range, so level records name sheets and classes directly.
    // ---------------------------------------------------------------------------------------

    /** Sheets the tables may name; the sheet table holds at least this many entries. */
    private static final int SHEET_COUNT = 58;

    /** Kind -> sheet of its sprite (-1: the kind has none): kinds below 100 draw, 100 up are logic. */
    static int[] rendererIndex = kindSheets();
    /** NPC type (kind 4 params[0]) -> behaviour class (2, 9, 16, 30, 31, 32, 38, 47, 49, 51, 54, 55...). */
    static int[] actorTypes = identity(64, 64);
    /** NPC type -> sheet (types from SHEET_COUNT up use sheet 0). */
    static int[] npcSheets = identity(64, SHEET_COUNT);
    /** Cover object type (kind 3) -> sheet. */
    static int[] objectSheets = identity(SHEET_COUNT, SHEET_COUNT);
    /** Usable item type (kind 38) -> sheet. */
    static int[] itemSheets = identity(SHEET_COUNT, SHEET_COUNT);
    /** Soldier look (kind 27 d28) -> sheet. */
    static int[] effectSheets = identity(SHEET_COUNT, SHEET_COUNT);
    /** Throwable type (kind 19) -> sheet; values past its end name a sheet directly. */
    static int[] spriteMap = identity(SHEET_COUNT, SHEET_COUNT);

    /** Table of n entries mapping i to i, or to 0 from limit on. */
    private static int[] identity(int n, int limit) {
        int[] table = new int[n];
        for (int i = 0; i < n; i++) {
            table[i] = i < limit ? i : 0;
        }
        return table;
    }

    private static int[] kindSheets() {
        int[] table = new int[128];
        for (int kind = 0; kind < table.length; kind++) {
            table[kind] = kind >= 100 ? -1 : (kind < SHEET_COUNT ? kind : 0);
        }
        return table;
    }

    // ---------------------------------------------------------------------------------------
    // Scripts, cutscenes, script variables.
    // ---------------------------------------------------------------------------------------

    /** All scripts: scripts[index][track] is one track's bytecode (see ScriptRunner). */
    static byte[][][] scripts = new byte[0][][];
    /** Script id of each entry of scripts; ScriptRunner.indexOfId searches it. */
    static int[] scriptIds = new int[0];
    /**
     * The game's one running script (cutscene or level script). Kind-101 actors start it, choices,
     * key prompts and chains replace it; the frame loop updates and draws it. A finished runner is
     * kept, because an open choice is still answered through it after its last step.
     */
    static ScriptRunner currentScript;
    /** Script slots: 2-argument command 5 sets one (setSlot), command 6 clears one. */
    static int[] variables = new int[64];
    /** Story flags, read by getFlag; a cutscene's variables are committed to them when it ends. */
    private static int[] storyFlags = new int[64];
    /** Set while a camera track runs (the script interrupts play); command 25 clears it. */
    static boolean cameraTrackActive;
    /** Set by 2-argument command 15. */
    static boolean useFlag;
    /** Set by 2-argument command 16. */
    static boolean hasPending;
    /** Value scripts ease toward an argument (3-argument command 27). Saved with the progress. */
    static int progress;
    /** First visit of the level: kind 101 then plays the intro script 1673 (difficulty 0). */
    static boolean firstVisit;
    static boolean introPending;
    static boolean introPlayed;
    /** Actor the player talks to (2-argument command 10), null when not talking. */
    static Actor talkTarget;
    static boolean talking;
    /** Images of the two choice options (ids 6 and 7), built on first use. */
    private static Image[] choiceImages = new Image[8];

    /**
     * Reads the scripts file /s: u16 script count, then per script its u16 id, u8 track count and
     * for each track a u16 length and that many bytes (all big-endian). A missing or broken file
     * leaves no scripts.
     */
    static void loadScripts() {
        try {
            DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/s"));
            int count = in.readUnsignedShort();
            int[] ids = new int[count];
            byte[][][] all = new byte[count][][];
            for (int i = 0; i < count; i++) {
                ids[i] = in.readUnsignedShort();
                byte[][] tracks = new byte[in.readUnsignedByte()][];
                for (int t = 0; t < tracks.length; t++) {
                    tracks[t] = new byte[in.readUnsignedShort()];
                    in.readFully(tracks[t]);
                }
                all[i] = tracks;
            }
            in.close();
            scripts = all;
            scriptIds = ids;
        } catch (Exception e) {
            scripts = new byte[0][][];
            scriptIds = new int[0];
        }
    }

    /**
     * Operand bytes of a global script command (opcode 100 and up), exactly what ScriptRunner
     * reads for it; ScriptRunner advances the stream by this. 107 and 113 have no case there.
     */
    static int opcodeSize(byte opcode) {
        switch (opcode) {
            case 100: // actor, effect type, value
            case 111: // actor, x, y
                return 6;
            case 101: // carrier, carried
            case 104: // actor, state
            case 105: // actor, value
            case 106: // subject, music
            case 108: // actor, value
            case 110: // success script, fail script
            case 112: // script A, script B
                return 4;
            case 102: // actor u16, source u8, first u16, last u16, ticks u16
                return 9;
            case 103: // actor
            case 109: // stage
            case 114: // action index
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Per frame, after the key mask is built: runs the current script (and its choice), steps the
     * music and handles a failed level.
     */
    static void updateScripts() {
        if (currentScript != null) {
            currentScript.update(frameDelta);
            // A skipped cutscene (fast-forward) runs on in this frame until it ends or opens a
            // choice, and the text panel it left open goes, as fast-forward skips dialogues.
            if (currentScript != null && currentScript.fastForward) {
                while (currentScript != null && currentScript.fastForward && !currentScript.isChoosing()) {
                    currentScript.update(frameDelta);
                }
                if (globalDialogue != null) {
                    globalDialogue.reset();
                    globalDialogue.clearViews();
                    globalDialogue = null;
                }
            }
        }
        updateMusic();
        if (failReason != 0) {
            failReason = 0;
            loadProgress();
            resetGame();
        }
    }

    /** Draws what the current script shows on top of the frame: the two choice options. */
    static void paintScripts(Graphics g) {
        if (currentScript != null) {
            currentScript.draw(g);
        }
    }

    /** Commits the script slots to the story flags once a cutscene hands control back. */
    static void applyVariables(int[] vars) {
        for (int i = 0; i < vars.length && i < storyFlags.length; i++) {
            storyFlags[i] = vars[i];
        }
    }

    /** Sets the script slot to 1 (2-argument command 5); command 6 clears it again. */
    static void setSlot(int slot) {
        if (slot >= 0 && slot < variables.length) {
            variables[slot] = 1;
        }
    }

    /** Script command 2: the player lets go of its current target. */
    static void clearTarget() {
        if (player != null) {
            player.target = null;
        }
    }

    /** Script command 26: actor id plays animation anim. */
    static void setAnimation(int id, int anim) {
        Actor actor = findActor(id);
        if (actor != null && actor.sprite != null) {
            actor.sprite.setAnimation(anim, -1);
        }
    }

    /** Ends talk mode (2-argument command 19 with a value other than 1), as command 23 does. */
    static void endTalk() {
        talkTarget = null;
        talking = false;
        inputEnabled = true;
    }

    /** Option images of the script choice: 6 is the first option (a tick), 7 the second (a cross). */
    static Image getChoiceImage(int id) {
        if (id < 0 || id >= choiceImages.length) {
            return null;
        }
        if (choiceImages[id] == null) {
            Image image = Image.createImage(40, 40);
            Graphics g = image.getGraphics();
            g.setColor(0x202040);
            g.fillRect(0, 0, 40, 40);
            g.setColor(0xFFFFFF);
            g.drawRect(0, 0, 39, 39);
            g.drawRect(2, 2, 35, 35);
            if (id == 6) {
                g.setColor(0x40FF40);
                for (int d = 0; d < 3; d++) {
                    g.drawLine(10, 20 + d, 17, 27 + d);
                    g.drawLine(17, 27 + d, 30, 12 + d);
                }
            } else if (id == 7) {
                g.setColor(0xFF4040);
                for (int d = 0; d < 3; d++) {
                    g.drawLine(11 + d, 11, 28 + d, 28);
                    g.drawLine(28 + d, 11, 11 + d, 28);
                }
            }
            choiceImages[id] = image;
        }
        return choiceImages[id];
    }

    // ---------------------------------------------------------------------------------------
    // Sound and music (ids below 9 are music; SoundManager plays one sound at a time).
    // ---------------------------------------------------------------------------------------

    /** Music the game last asked for, -1 for none. */
    private static int musicId = -1;
    /** Music setMusic asked for, started as soon as no sound plays; -1 for none. */
    private static int pendingMusic = -1;
    /** Volume 0..255 the sound plays at, stepped toward volumeTarget and applied each frame. */
    static int volume = 255;
    private static int volumeTarget = 255;
    private static int volumeStep = 16;

    /** Plays a sound once (-1 plays nothing). */
    static void playSound(int id) {
        SoundManager.play(id, 1);
    }

    /**
     * Plays music id (track t is music id t) in a loop, replacing whatever sound plays or is
     * queued; asking for the one playing changes nothing, and -1 plays nothing.
     */
    static void setTrack(int id) {
        musicId = id;
        if (id < 0 || SoundManager.currentSoundId() == id) {
            return;
        }
        // Music has the top priority, so an equal request would be dropped: clear the slot first.
        SoundManager.clearQueue();
        SoundManager.play(id, 0);
    }

    /** The music to start once no sound is playing; -1 drops it. */
    static void setMusic(int id) {
        pendingMusic = id;
    }

    static void stopMusic() {
        musicId = -1;
        pendingMusic = -1;
        if (SoundManager.currentSoundId() < 9) {
            SoundManager.silence();
        }
    }

    /** Moves on to the next of the 9 music ids. */
    static void nextTrack() {
        setTrack((musicId + 1) % 9);
    }

    /** Script command 11: channel (2 = music) goes to level 0..255 over the given frames. */
    static void setVolume(int channel, int frames, int level) {
        volumeTarget = clamp(level, 0, 255);
        volumeStep = abs(volumeTarget - volume) / (frames > 0 ? frames : 1);
        if (volumeStep < 1) {
            volumeStep = 1;
        }
    }

    /** Fades the volume from one level to another (0..255) over 16 frames. */
    static void fadeVolume(int from, int to) {
        volume = clamp(from, 0, 255);
        setVolume(2, 16, to);
    }

    private static void updateMusic() {
        if (volume < volumeTarget) {
            volume = Math.min(volume + volumeStep, volumeTarget);
        } else if (volume > volumeTarget) {
            volume = Math.max(volume - volumeStep, volumeTarget);
        }
        SoundManager.setLevel(volume * 100 / 255);
        if (pendingMusic >= 0 && !SoundManager.isPlaying()) {
            int id = pendingMusic;
            pendingMusic = -1;
            setTrack(id);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Save and load, progress, items, flags, events.
    // ---------------------------------------------------------------------------------------

    /** Game statistics; stats[4] counts the items picked up. */
    static int[] stats = new int[8];
    /** Collectible markers taken, one bit each (params[10]); levelMask the same for this level. */
    static int collectedMask;
    static int levelMask;
    /** Items held, one bit each (1 << item). */
    private static int inventory;
    /** Events raised so far, one bit each (ids 0..31), and the last one (-1 for none). */
    private static int eventMask;
    private static int lastEvent = -1;
    /** Bonus resources gathered (kind 36 with params[9] == 1). */
    static int bonusCount;
    /** "###" in texts shows counterValue/counterTotal: resources gathered / to gather. */
    static int counterValue;
    static int counterTotal;
    /** Items of the level shown as "stats[4] / totalItems"; set when the level loads. */
    static int totalItems;
    /** The level loaded last (loadLevel sets it), or the saved one loadProgress gives back. */
    static int levelIndex;
    /** The level whose map is loaded. */
    private static int loadedLevel;
    static boolean checkpointsEnabled = true;
    private static int checkpointArea = -1;
    private static int checkpointIndex = -1;
    /** Why the level was lost (1 time up, 2 objective failed); updateScripts handles it. */
    private static int failReason;

    private static final String GAME_STORE = "GRFSgame";
    private static final String PROGRESS_STORE = "GRFSprogress";

    /** Inventory bits of item bits: an item is its own bit. */
    static int toItemMask(int bit) {
        return bit;
    }

    /** A lock opens when every item of the mask is held; the items are kept. */
    static boolean tryUnlock(int mask) {
        return (inventory & mask) == mask;
    }

    /** Takes the items of the mask; false when they are all held already. */
    static boolean tryCollect(int mask) {
        if (mask != 0 && (inventory & mask) == mask) {
            return false;
        }
        inventory |= mask;
        return true;
    }

    /** Uses up the items of the mask; false when one is missing. */
    static boolean tryUse(int mask) {
        if ((inventory & mask) != mask) {
            return false;
        }
        inventory &= ~mask;
        return true;
    }

    static int getFlag(int flag) {
        return flag >= 0 && flag < storyFlags.length ? storyFlags[flag] : 0;
    }

    static boolean isFlagSet(int value) {
        return value != 0;
    }

    /** Records a game event (objectives, tutorials); -1 is none. Saved with the progress. */
    static void triggerEvent(int id) {
        lastEvent = id;
        if (id >= 0 && id < 32) {
            eventMask |= 1 << id;
        }
    }

    static void onResourceCollected() {
        counterValue++;
    }

    static void setCheckpointArea(int area) {
        checkpointArea = area;
    }

    static void setCheckpointIndex(int index) {
        checkpointIndex = index;
    }

    static void clearCheckpoint() {
        checkpointArea = -1;
        checkpointIndex = -1;
    }

    /** The level timer ran out: the level is lost. */
    static void timeUp() {
        if (failReason == 0) {
            failReason = 1;
        }
    }

    /** The objective can no longer be met: the level is lost. */
    static void failObjective() {
        if (failReason == 0) {
            failReason = 2;
        }
    }

    /** Saves the progress, then the options, intro flags, volume, music and script slots. */
    static void saveGame() {
        saveProgress();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(1);
            out.writeBoolean(musicEnabled);
            out.writeBoolean(sfxEnabled);
            out.writeBoolean(soundMuted);
            out.writeInt(difficulty);
            out.writeBoolean(firstVisit);
            out.writeBoolean(introPending);
            out.writeBoolean(introPlayed);
            out.writeInt(volumeTarget);
            out.writeInt(musicId);
            writeInts(out, variables);
            out.close();
            writeRecord(GAME_STORE, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Reads back what saveGame wrote; a missing save keeps the current values. */
    static void loadGame() {
        loadProgress();
        byte[] data = readRecord(GAME_STORE);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readByte() != 1) {
                return;
            }
            musicEnabled = in.readBoolean();
            sfxEnabled = in.readBoolean();
            soundMuted = in.readBoolean();
            difficulty = in.readInt();
            firstVisit = in.readBoolean();
            introPending = in.readBoolean();
            introPlayed = in.readBoolean();
            volumeTarget = volume = in.readInt();
            int music = in.readInt();
            readInts(in, variables);
            if (music >= 0) {
                setTrack(music);
            } else {
                stopMusic();
            }
        } catch (Exception e) {
        }
    }

    /** Saves level, checkpoint, collectibles, items, events, counters and story flags. */
    static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(1);
            out.writeInt(levelIndex);
            out.writeInt(checkpointArea);
            out.writeInt(checkpointIndex);
            out.writeInt(collectedMask);
            out.writeInt(levelMask);
            out.writeInt(inventory);
            out.writeInt(eventMask);
            out.writeInt(lastEvent);
            out.writeInt(bonusCount);
            out.writeInt(counterValue);
            out.writeInt(progress);
            writeInts(out, stats);
            writeInts(out, storyFlags);
            out.close();
            writeRecord(PROGRESS_STORE, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Reads back what saveProgress wrote; a missing save keeps the current values. */
    static void loadProgress() {
        byte[] data = readRecord(PROGRESS_STORE);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readByte() != 1) {
                return;
            }
            levelIndex = in.readInt();
            checkpointArea = in.readInt();
            checkpointIndex = in.readInt();
            collectedMask = in.readInt();
            levelMask = in.readInt();
            inventory = in.readInt();
            eventMask = in.readInt();
            lastEvent = in.readInt();
            bonusCount = in.readInt();
            counterValue = in.readInt();
            progress = in.readInt();
            readInts(in, stats);
            readInts(in, storyFlags);
        } catch (Exception e) {
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws Exception {
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    /** Reads a count and that many ints into values, dropping what does not fit. */
    private static void readInts(DataInputStream in, int[] values) throws Exception {
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            int value = in.readInt();
            if (i < values.length) {
                values[i] = value;
            }
        }
    }

    /** Stores data as record 1 of the named record store. */
    private static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /** Record 1 of the named record store, or null when there is none. */
    private static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
}
