import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {

    private static final int FIRE = 16384;
    private static int opened;
    private static int closed;

    @BeforeClass
    public static void startTheGameAndHoldItsLoop() throws Exception {
        Frames.startGame();
    }

    /** One frame as the loop runs it; keys is the mask of the keys pressed this frame. */
    private static void frame(int keys) {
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
        assertEquals(2, Game.gameState);
        // The fire key shows the second text, the next one closes the panel, which slides out.
        frame(FIRE);
        frames(8);
        assertNotNull(Game.globalDialogue);
        assertEquals(0, closed);
        frame(FIRE);
        frames(8);
        assertNull(Game.globalDialogue);
        assertEquals(1, closed);

        // The camera track pans to (120, 80) by step 30; the script has control, so the player
        // held right meanwhile stays where it is.
        int x = Game.player.posX;
        for (int i = 0; i < 15; i++) {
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
}
