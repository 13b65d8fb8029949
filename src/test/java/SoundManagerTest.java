/*
 * Checks that a queued sound is replaced only by a higher-priority one, whichever of the two play
 * calls comes first; started() flushes the queue, waits for playback and reads the playing id.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundManagerTest {

    @BeforeClass
    public static void load() {
        SoundManager.load();
    }

    private static int started() throws Exception {
        SoundManager.update();
        Thread.sleep(100);
        int id = SoundManager.currentSoundId();
        // Silencing and updating again clears what is playing, so the next pair of play calls
        // starts from quiet.
        SoundManager.silence();
        SoundManager.update();
        return id;
    }

    @Test
    public void aQueuedSoundGivesWayOnlyToAStrongerOne() throws Exception {
        // Id 9 has priority 4 and id 12 priority 2; lower numbers win.
        SoundManager.play(12, 1);
        SoundManager.play(9, 1);
        // 12 was queued first, and the weaker 9 does not replace it.
        assertEquals(12, started());
        SoundManager.play(9, 1);
        SoundManager.play(12, 1);
        // This time 9 is queued first, and the stronger 12 replaces it.
        assertEquals(12, started());
    }
}
