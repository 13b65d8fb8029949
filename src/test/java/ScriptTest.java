import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {

    private static final int FIRE = 16384;
    /**
     * Bumped by the dialogue listener the first test installs; they are static so the anonymous
     * listener can reach them.
     */
    private static int opened;
    private static int closed;

    @BeforeClass
    public static void startTheGameAndHoldItsLoop() throws Exception {
        Frames.startGame();
    }

    /** The tests below give l60's trigger scripts of their own: each test ends with /s back, none running. */
    @After
    public void reloadTheShippedScripts() {
        // Tests swap in their own Game.scripts, so the running script is dropped before the
        // shipped ones are loaded back, and no script carries into the next test.
        Game.currentScript = null;
        Game.loadScripts();
    }

    /** One frame as the loop runs it; keys is the mask of the keys pressed this frame. */
    private static void frame(int keys) {
        // Held and pressed are the same mask, so every key given counts as newly pressed in this
        // frame.
        Frames.frame(keys, keys);
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame(0);
        }
    }

    @Test
    public void theShippedScriptRunsItsDialogueAndCameraTrackToItsEnd() {
        Game.dialogueListener = new Game.DialogueListener() {
            public void onDialogueOpen() {
                opened++;
            }

            public void onDialogueClose() {
                closed++;
            }
        };
        // Test level 60: a 480x400 map, the player and a kind-101 trigger that starts script 1 of /s.
        Game.loadLevel(60);
        Game.setState(1);
        frame(0);
        ScriptRunner script = Game.currentScript;
        assertTrue(script.isActive());

        // Step 0: the key-driven panel with texts 0..1 opens; it slides in over 7 frames.
        frames(8);
        assertEquals(1, opened);
        // State 2 holds while the panel is up; 1, set by setState, is play.
        assertEquals(2, Game.gameState);
        // The fire key shows the second text, the next one closes the panel, which slides out.
        frame(FIRE);
        frames(8);
        assertNotNull(Game.globalDialogue);
        // The first fire only showed the next text, so nothing has closed yet.
        assertEquals(0, closed);
        frame(FIRE);
        frames(8);
        assertNull(Game.globalDialogue);
        assertEquals(1, closed);

        // The camera track pans to (120, 80) by step 30; the script has control, so the player
        // held right meanwhile stays where it is.
        int x = Game.player.posX;
        for (int i = 0; i < 15; i++) {
            // Right is pressed on the first frame only and held on the rest.
            Frames.frame(8192, i == 0 ? 8192 : 0);
        }
        assertEquals(x, Game.player.posX);
        assertEquals(120, Game.cameraX);
        assertEquals(80, Game.cameraY);

        // Steps 50..95: a key prompt, its answer, then the choice; the script ends at step 95.
        frames(54);
        assertFalse(script.isFinished());
        frame(0);
        assertTrue(script.isFinished());
        assertEquals(1, Game.gameState);
        // The open choice is still answered: left picks script 2, fire starts it.
        frame(4096);
        frame(FIRE);
        assertTrue(Game.currentScript != script && Game.currentScript.isActive());
        frame(0);
        assertNotNull(Game.globalDialogue);
    }

    @Test
    public void theRightSoftKeySkipsTheRestOfTheIntroAtOnceAndClosesItsPanel() {
        Game.loadLevel(60);
        Game.setState(1);
        frames(5);
        ScriptRunner script = Game.currentScript;
        assertNotNull(Game.globalDialogue);
        // Step 0 allowed the skip (command 12); the steps up to the choice at step 95 run in the
        // frame the key is pressed, and the panel is gone with them.
        frame(65536);
        assertTrue(script.isFinished());
        assertTrue(script.isChoosing());
        assertNull(Game.globalDialogue);
        assertEquals(1, Game.gameState);
    }

    @Test
    public void aChainWhoseLoopValueReadsNegativeStartsTheNextScript() {
        // Script 1 (started by l60's trigger) chains at step 0 (command 39: 2, loop 0xFFFF, script 2);
        // script 2 has the player block (command 105: actor 1, value 1).
        Game.scripts = new byte[][][] {{{0, 0, 0, 0, 0, 0, 1, 39, 2, 0, -1, -1, 2, 0, 4, 0}},
            {{0, 0, 0, 0, 0, 0, 1, 105, 1, 0, 1, 0, 4, 0}}};
        Game.scriptIds = new int[] {1, 2};
        Frames.enter(60);
        frames(3);
        assertTrue("script 2 ran", Game.player.isBlocking);
    }

    @Test
    public void anEffectBlockStillMovesItsActorOnTheStepsBeforeItsTime() {
        // Script 1 drives the player (track kind 2, actor 1): its block at step 10 resets the
        // animation (command 25: type 2) and then walks it from x 120 to x 230 (command 21).
        Game.scripts = new byte[][][] {{{2, 0, 1, 0, 10, 0, 2, 25, 2, 0, 0, 0, 21, -26, 0, -96, 0, 4, 0}}};
        Game.scriptIds = new int[] {1};
        Frames.enter(60);
        frames(4);
        // Positions are 8.8 fixed point; shifting right by 8 gives pixels.
        int x = Game.player.posX >> 8;
        assertTrue("on its way at " + x, x > 120 && x < 230);
        frames(10);
        assertEquals(230, Game.player.posX >> 8);
    }

    @Test
    public void aPromptThatJumpsNowhereLetsTheRestOfItsBlockRun() {
        // Script 1's step 0: a prompt with no scripts to jump to (command 110: 0, 0), then the
        // player blocks (command 105: actor 1, value 1).
        Game.scripts = new byte[][][] {{{0, 0, 0, 0, 0, 0, 2, 110, 0, 0, 0, 0, 105, 1, 0, 1, 0, 4, 0}}};
        Game.scriptIds = new int[] {1};
        Frames.enter(60);
        frames(2);
        assertTrue("the player blocks", Game.player.isBlocking);
        assertTrue("ended with its last block", Game.currentScript.isFinished());
    }

    @Test
    public void blockingByAnActorNoLongerThereIsPassedOver() {
        // Script 1's step 0 names its own trigger (uid 2), removed once it started the script,
        // then the player (command 105 each, value 1).
        Game.scripts = new byte[][][] {{{0, 0, 0, 0, 0, 0, 2, 105, 2, 0, 1, 0, 105, 1, 0, 1, 0, 4, 0}}};
        Game.scriptIds = new int[] {1};
        Frames.enter(60);
        frames(3);
        assertTrue("the player blocks", Game.player.isBlocking);
    }
}
