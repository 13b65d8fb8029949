import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnimatorTest {

    @Test
    public void anAnimationOfALoadedSheetPlaysToItsEndByItsLoopCount() {
        Game.loadSheets();
        Animator animator = new Animator(Game.sheets[22], 0, 0);
        animator.setAnimation(15, 3);
        int updates = 0;
        // The 100-update cap ends the loop if the animation never finishes.
        while (!animator.isFinished() && updates < 100) {
            animator.update(Clock.frameTime);
            updates++;
        }
        // The placeholder's aframes last one update each.
        assertEquals(3 * animator.getFrameCount() * Game.sheets[22].durationAt(15, 0), updates);
        assertEquals(15, animator.getAnimation());

        // Asking again for a finished animation plays it again; an endless one never finishes.
        animator.setAnimation(15, -1);
        // One update 1000 frame times long would finish any animation with an end.
        animator.update(1000 * Clock.frameTime);
        assertFalse(animator.isFinished());
        assertTrue(animator.isPlaying());
    }
}
