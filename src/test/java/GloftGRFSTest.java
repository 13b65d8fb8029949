/*
 * Drives the real MIDlet headless through start, pause, resume and destroy, checking that the game
 * loop and the sound follow each step. The game's own loop thread advances Game.frameCounter, so
 * the test polls with sleeps instead of stepping frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GloftGRFSTest {

    /**
     * Waits at most about 5 s (100 sleeps of 50 ms) for the counter to pass its entry value plus
     * frames.
     */
    private static void waitForFrames(int frames) throws Exception {
        int target = Game.frameCounter + frames;
        for (int i = 0; i < 100 && Game.frameCounter < target; i++) {
            Thread.sleep(50);
        }
        assertTrue("frames run", Game.frameCounter >= target);
    }

    @Test
    public void theHostStartsPausesResumesAndDestroysTheGame() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GloftGRFS"});
        waitForFrames(3);
        assertEquals(240, GloftGRFS.canvas.getWidth());
        assertEquals(320, GloftGRFS.canvas.getHeight());

        MIDletAccess host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        Game.setTrack(0);
        waitForFrames(2);
        assertTrue(SoundManager.isPlaying());
        host.pauseApp();
        Thread.sleep(200);
        // The first sleep lets the pause take hold; the counter must then stay unchanged for 300
        // ms.
        int frames = Game.frameCounter;
        Thread.sleep(300);
        assertEquals("the loop holds", frames, Game.frameCounter);
        assertFalse("the sound stops", SoundManager.isPlaying());

        host.startApp();
        waitForFrames(3);
        // The music asked for before the pause plays again (the host starts players late).
        for (int i = 0; i < 20 && SoundManager.currentSoundId() != 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("the music resumes", 0, SoundManager.currentSoundId());

        // Read before destroyApp, so that this same thread can be joined and checked afterwards.
        Thread loop = Game.loop;
        host.destroyApp(true);
        loop.join(2000);
        assertFalse("the loop ends", loop.isAlive());
    }
}
