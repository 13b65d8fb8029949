import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;


import org.junit.BeforeClass;
import org.junit.Test;

/** Cutscene choices and key prompts, hints and markers, sound, inset views and depth order. */
public class PresentationTest {

    private static final int RIGHT = 8192;
    private static final int LEFT = 4096;
    private static final int FIRE = 16384;


    @BeforeClass
    public static void startTheMidlet() throws Exception {
        Frames.startGame();
    }

    /** One frame as Game.run makes it; keys are held this frame, pressed if not held before. */
    private static void frame(int keys) {
        // pressed is only what was not already down. frame(RIGHT) twice presses RIGHT on the first
        // frame and just holds it on the second.
        Frames.frame(keys, keys & ~Game.keysDown);
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        Frames.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so that colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Number of pixels of the colour in the screen rectangle. */
    private static int count(int colour, int x, int y, int w, int h) {
        // One int per pixel, w by h, scan length w.
        int[] rgb = new int[w * h];
        Frames.screen.getRGB(rgb, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == colour) {
                n++;
            }
        }
        return n;
    }

    /** A command: the opcode, then each argument as a little-endian u16. */
    private static byte[] op(int opcode, int... args) {
        // op(38, 5, 10) gives the bytes 38, 5, 0, 10, 0.
        byte[] out = new byte[1 + 2 * args.length];
        out[0] = (byte) opcode;
        for (int i = 0; i < args.length; i++) {
            out[1 + 2 * i] = (byte) args[i];
            out[2 + 2 * i] = (byte) (args[i] >> 8);
        }
        return out;
    }

    /** A block: its step time (u16 LE), the command count, the commands. */
    private static byte[] block(int time, byte[]... commands) {
        // write(int) keeps only the low 8 bits. block(0, c) starts 00 00 01, and a count above 255
        // would wrap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(time);
        out.write(time >> 8);
        out.write(commands.length);
        for (int i = 0; i < commands.length; i++) {
            out.write(commands[i], 0, commands[i].length);
        }
        return out.toByteArray();
    }

    /** A script of one global track (kind 0): 4-byte header, the blocks, the footer 04 00. */
    private static byte[][] script(byte[]... blocks) {
        // The four header bytes are all zero.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        for (int i = 0; i < blocks.length; i++) {
            out.write(blocks[i], 0, blocks[i].length);
        }
        out.write(4);
        out.write(0);
        return new byte[][] {out.toByteArray()};
    }

    /** Scripts 51 and 52 each set their own slot (2-argument command 5): 10 and 11. */
    private static void useScripts(byte[][] script50) {
        // Ids match scripts by position, so script 50 is index 0. Both slots are cleared so each
        // test sees only its own scripts' writes.
        Game.scripts = new byte[][][] {script50, script(block(0, op(38, 5, 10))), script(block(0, op(38, 5, 11)))};
        Game.scriptIds = new int[] {50, 51, 52};
        Game.variables[10] = Game.variables[11] = 0;
    }

    @Test
    public void aCutsceneChoiceShowsBothOptionsAndRunsTheOneChosen() {
        // Command 112 offers scripts 51 and 52.
        useScripts(script(block(0, op(112, 51, 52))));
        Frames.enter(51);
        frame(0);
        frame(0);
        // Both option images (a tick and a cross on dark blue) are shown over the world.
        assertEquals(0x202040, pixel(45, 145));
        assertEquals(0x202040, pixel(165, 145));
        // A press of RIGHT, held for two frames, moves from the second option to the first.
        frame(RIGHT);
        frame(RIGHT);
        frame(0);
        frame(FIRE);
        frame(0);
        assertEquals("the first option's script ran", 1, Game.variables[10]);
        assertEquals(0, Game.variables[11]);
        // The options' dark blue is gone from where the first was shown.
        assertFalse(pixel(45, 145) == 0x202040);
    }

    /** Runs a prompt for FIRE (stage 5) answered at step 10 with the keys pressed at step 3. */
    private static void answerPrompt(int keys) {
        // The prompt opens at step 0 and is answered by command 110 at step 10, with scripts 51
        // and 52.
        useScripts(script(block(0, op(109, 5)), block(10, op(110, 51, 52))));
        Frames.enter(51);
        for (int f = 0; f < 16; f++) {
            // The keys go in only at f == 4, one frame after the marker is checked.
            frame(f == 4 ? keys : 0);
            if (f == 3) {
                // While open, the prompt's key (animation 94 + stage 5 of sheet 57) is drawn at
                // the player, in its marker.
                Animator marker = Game.player.promptMarker;
                assertEquals(99, marker.getAnimation());
                assertEquals(Game.player.screenX, marker.x);
                assertEquals(Game.player.screenY, marker.y);
            }
        }
        // At the block's time the prompt is gone and the marker is the player's own again.
        assertEquals(25, Game.player.promptMarker.getAnimation());
    }

    @Test
    public void aKeyPromptJumpsToItsSuccessScriptOnlyForItsKey() {
        // Each call runs useScripts again, so slots 10 and 11 start at 0 both times.
        answerPrompt(FIRE);
        assertEquals(1, Game.variables[10]);
        assertEquals(0, Game.variables[11]);
        answerPrompt(LEFT);
        assertEquals(0, Game.variables[10]);
        assertEquals(1, Game.variables[11]);
    }

    @Test
    public void textsShowOverTheActorTheyNameWhereItIsOnScreen() {
        // Step 0 shows text 280 over the player (2-argument command 4), step 2 opens a panel of
        // the same text on the player (command 102 on actor 1: texts 280..280, no click).
        byte[] panel = {102, 1, 0, 0, 0x18, 1, 0x18, 1, 0, 0};
        useScripts(script(block(0, op(38, 4, 280)), block(2, panel)));
        Frames.enter(51);
        for (int f = 0; f < 4; f++) {
            frame(0);
        }
        // The speech bubble's leader line runs up and right of the player.
        int x = Game.player.screenX;
        int y = Game.player.screenY;
        // Looks for the leader line's colour in a 60 by 21 box, 20 px right and 80 px above the
        // player.
        assertTrue(count(0x25AF9A, x + 20, y - 80, 60, 21) > 0);
        // A panel on an actor shows in scene 17 only: its box stands 22 px over the player.
        Game.levelIndex = 17;
        frame(0);
        assertTrue(count(0xC8C8C8, Game.player.screenX - 8, Game.player.screenY - 38, 16, 16) > 200);
    }

    @Test
    public void anActorsBoxUnmirrorsWhenItsActorGoesRightOfTheMiddle() throws Exception {
        // Step 0 opens a box of text 280 on the player (command 102 on actor 1), at x 100.
        byte[] box = {102, 1, 0, 0, 0x18, 1, 0x18, 1, 0, 0};
        useScripts(script(block(0, box)));
        Frames.enter(51);
        Game.levelIndex = 17;
        frame(0);
        frame(0);
        // The placeholder box is the same either way round, so its view's mirror bit is read.
        Field view = Dialogue.class.getDeclaredField("view");
        view.setAccessible(true);
        assertEquals("mirrored left of x 120", 1, ((Animator) view.get(Game.player.dialogue)).flags & 1);
        // Walks right for at most 40 frames, until the player is drawn at x 120 or more.
        for (int f = 0; f < 40 && Game.player.screenX < 120; f++) {
            frame(RIGHT);
        }
        frame(0);
        assertEquals(0, ((Animator) view.get(Game.player.dialogue)).flags & 1);
    }

    @Test
    public void aChildPanelHandsAMainSideTextBackToTheMainPanel() {
        // Texts 280..282 on the main side (#0), the other side (#1), the main side, all of
        // animation code 0; step 0 opens a key-driven panel of them (command 102, no actor).
        String[] texts = {Game.textTable[280], Game.textTable[281], Game.textTable[282]};
        Game.textTable[280] = "#00Hi";
        Game.textTable[281] = "#10Yo";
        Game.textTable[282] = "#00Ok";
        // 0x18, 1 is text 280 and 0x1A, 1 is text 282.
        byte[] panel = {102, 0, 0, 0, 0x18, 1, 0x1A, 1, 0, 0};
        useScripts(script(block(0, panel)));
        Frames.enter(51);
        // textTable is shared by every test, so the three texts are put back even if an assertion
        // fails.
        try {
            // Fire reads on: the child panel opens, hands back, then the last text closes both.
            for (int f = 0; f < 20; f++) {
                // Fire goes on frames 9 and 19.
                frame(f % 10 == 9 ? FIRE : 0);
            }
            assertTrue("the last text is shown", Game.globalDialogue != null);
            for (int f = 0; f < 15; f++) {
                frame(f == 0 ? FIRE : 0);
            }
            assertTrue(Game.globalDialogue == null);
        } finally {
            System.arraycopy(texts, 0, Game.textTable, 280, 3);
        }
    }

    @Test
    public void hintsPromptsAndObjectiveMarkersShow() {
        Frames.enter(50);
        Actor hint = Game.findActor(2);
        Actor marker = Game.findActor(4);
        // The hint box (text 280 at 37,22) blinks for 500 ms, then its text shows for 1000 ms.
        for (int f = 0; f < 12; f++) {
            frame(0);
        }
        assertEquals(4, hint.state);
        assertTrue("the hint's text", count(0xFFFFFF, 30, 20, 100, 20) > 0);
        // The prompt at (160, 200) shows texts 280 and 281 above it.
        assertTrue("the prompt's texts", count(0xFFFFFF, 100, 140, 120, 50) > 0);
        // The objective marker at x 500, right of the view, is held 30 px inside the right edge.
        assertEquals(210, marker.screenX);
        for (int f = 0; f < 20; f++) {
            frame(0);
        }
        assertEquals("the hint's time is up", 3, hint.state);
        assertEquals(0, count(0xFFFFFF, 30, 20, 100, 20));
        // Once the marker's box is in view it has done its job and goes.
        Game.player.posX = 420 << 8;
        for (int f = 0; f < 10; f++) {
            frame(0);
        }
        assertTrue((marker.flags & 0x8000) != 0);
    }

    @Test
    public void aHintFillsInTheResourcesGatheredOfTheLevelsTotal() {
        // l140: the player stands on the level's one counted resource (kind 36); the hint at
        // (100, 200) shows text 300. Holding fire for 2 s gathers the resource.
        Frames.enter(140);
        frame(0);
        for (int f = 0; f < 45; f++) {
            frame(FIRE);
        }
        frame(0);
        // First the hint is painted with ###, then with the expected count written in. Equal pixel
        // counts show that ### was filled in with that same string.
        String text = Game.textTable[300];
        Game.textTable[300] = "Got ### items";
        frame(0);
        int shown = count(0xFFFFFF, 0, 180, 240, 80);
        Game.textTable[300] = "Got " + Game.counterValue + "/1 items";
        frame(0);
        int expected = count(0xFFFFFF, 0, 180, 240, 80);
        // The text is put back before the assertions, so a failure leaves the table as it was.
        Game.textTable[300] = text;
        assertTrue(expected > 0);
        assertEquals(expected, shown);
    }

    @Test
    public void theTimerBarGoesWhenItsCountdownHasEndedTheLevel() {
        // l141: trigger 20, right of the player, starts countdown 31 (kind 104 type 27) of 1 s.
        // A lost level goes back to the last save: the game was saved in this level.
        Frames.enter(141);
        // Saved here, so the lost level reloads this level.
        Game.saveProgress();
        for (int f = 0; f < 15; f++) {
            frame(RIGHT);
        }
        frame(0);
        assertTrue("the bar shows", count(0xFFFFFF, 120, 305, 60, 5) > 0);
        // The time runs out, the level is lost and loads again behind a fade.
        for (int f = 0; f < 50; f++) {
            frame(0);
        }
        assertTrue("the level's trigger is back", Game.findActor(20) != null);
        assertEquals(0, count(0xFFFFFF, 120, 305, 60, 5));
    }

    /** Whether the sound id starts playing within a second (the host starts players late). */
    private static boolean starts(int id) throws InterruptedException {
        // At most 200 polls of 5 ms, one second.
        for (int i = 0; i < 200 && SoundManager.currentSoundId() != id; i++) {
            Thread.sleep(5);
        }
        return SoundManager.currentSoundId() == id;
    }

    /**
     * Puts a view of the playing sound in SoundManager's place whose VolumeControl keeps the level
     * it is set to (the host's control keeps none); element 0 of the result is that level.
     */
    private static int[] watchVolume() throws Exception {
        // Starts at -1, so a control that is never set shows -1.
        final int[] level = {-1};
        Field field = SoundManager.class.getDeclaredField("sound");
        field.setAccessible(true);
        // The real player is kept: every call except getControl is passed on to it.
        final Player playing = (Player) field.get(null);
        ClassLoader loader = PresentationTest.class.getClassLoader();
        final Object control = Proxy.newProxyInstance(loader, new Class[] {VolumeControl.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("setLevel")) {
                    level[0] = ((Integer) args[0]).intValue();
                }
                // VolumeControl's methods return int, boolean or nothing. A proxy ignores what it
                // returns for a void method.
                return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : new Integer(level[0]);
            }
        });
        field.set(null, Proxy.newProxyInstance(loader, new Class[] {Player.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                return method.getName().equals("getControl") ? control : method.invoke(playing, args);
            }
        }));
        return level;
    }

    @Test
    public void scriptsPlayMusicStepTracksAndSetTheVolume() throws Exception {
        // Step 0 plays music 3, step 1 moves to the next track, step 2 sets the volume to 64 over
        // 4 frames, step 8 fades it in from 0 to 127.
        useScripts(script(block(0, op(106, 1, 3)), block(1, op(37, 24)), block(2, op(39, 11, 64, 0)),
                block(8, op(38, 19, 1))));
        Frames.enter(51);
        frame(0);
        frame(0);
        assertTrue("music 3", starts(3));
        frame(0);
        assertTrue("the next track", starts(4));
        // Wrapped only after track 4 starts, so the watched player is the one playing then.
        int[] level = watchVolume();
        for (int f = 0; f < 5; f++) {
            frame(0);
        }
        assertEquals(64, Game.volume);
        // The playing sound's VolumeControl gets the volume as a level of 0..100.
        assertEquals(25, level[0]);
        frame(0);
        frame(0);
        assertTrue(Game.volume < 64);
        for (int f = 0; f < 20; f++) {
            frame(0);
        }
        assertEquals(127, Game.volume);
        assertEquals(49, level[0]);
    }

    @Test
    public void insetViewsShowThePlayerAndTheSquadMate() {
        Frames.enter(52);
        // The level's kind-111 records set the views up on the first frame; the insets then
        // slide in over 8 frames to (10, 200) and (140, 200).
        for (int f = 0; f < 12; f++) {
            frame(0);
        }
        // Both show the map at x 300 and more (tile colour 0x8A7A60), while the world around
        // them on screen is of the plain tile (0x4A5A3A).
        assertEquals(0x8A7A60, pixel(20, 240));
        assertEquals(0x8A7A60, pixel(150, 240));
        assertEquals(0x4A5A3A, pixel(100, 290));

        // The shipped level opens its two views as the intro starts. The intro closes the
        // player's at its step 40: from then on the player (at 60, 60) is drawn in the main view.
        Game.loadScripts();
        Frames.enter(0);
        for (int f = 0; f < 70; f++) {
            frame(f % 10 == 5 ? FIRE : 0);
            // The player's inset is shown through f 40 and hidden from f 41 on.
            assertEquals(f <= 40, Game.player.insetShown);
        }
        // World position minus the camera gives the player's screen pixel.
        assertEquals(0xC8C8C8, pixel(60 - Game.cameraX, 52 - Game.cameraY));
        // The squad mate's stays open until the player walks into trigger 43, whose script 3
        // takes the mate out of standby and closes it.
        Enemy mate = (Enemy) Game.findActor(7);
        assertTrue(mate.showsInset);
        // The intro frames run on to 200 before the walk right into trigger 43.
        for (int f = 70; f < 200; f++) {
            frame(f % 10 == 5 ? FIRE : 0);
        }
        for (int f = 0; f < 90; f++) {
            frame(RIGHT);
        }
        assertFalse(mate.showsInset);
    }

    @Test
    public void actorsAreDrawnByDepthNotByLevelOrder() {
        Frames.enter(53);
        Actor hint = Game.findActor(2);
        for (int f = 0; f < 12; f++) {
            frame(0);
        }
        assertEquals(4, hint.state);
        // The hint's white text runs at y 23..29 from x 37; the grey marker of the higher depth,
        // listed first in the level, covers it at x 52..67.
        assertTrue(count(0xFFFFFF, 37, 20, 14, 12) > 0);
        assertEquals(0, count(0xFFFFFF, 53, 20, 14, 12));
    }

    @Test
    public void paintingACarriedDropLeavesItsCarriersFlags() {
        // l131: a starter of script 50, a cutscene to step 100, and soldier 40 (mode 5, flag 512)
        // that picks up effect 41 (sheet 2, animation 48) and so becomes its partner. The cutscene
        // holds the effect's own update (flag 4), which would drop it at once; it is only painted.
        useScripts(script(block(100, op(38, 5, 10))));
        // The script's only block is at step 100, so the cutscene is still running over the three
        // frames.
        Frames.enter(131);
        Actor soldier = Game.findActor(40);
        Actor drop = Game.findActor(41);
        for (int f = 0; f < 3; f++) {
            frame(0);
        }
        assertSame(soldier, drop.partner);
        assertTrue("flag 512: it dives aside when shot", soldier.hasFlag(512));
    }
}
