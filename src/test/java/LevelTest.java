import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped level the game starts into: every kind the code handles, and a walk through it. */
public class LevelTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        Frames.startGame();
        assertEquals("the game starts into level 0", 0, Game.levelIndex);
    }

    /** The kinds Actor.load reads, but 102 (path nodes, kept as Locations, not as actors). */
    private static final int[] KINDS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20,
        21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 100, 101, 103, 104, 106,
        107, 108, 109, 110, 111, 112, 113, 114, 200, 202};

    @Test
    public void theFirstLevelHoldsEveryKindAndPlaysWhileThePlayerWalksAndShoots() throws Exception {
        // The test steps the frames as Game.run does, from a fresh load.
        Game.currentScript = null;
        Game.loadLevel(0);
        Game.setState(1);
        assertTrue("path nodes", Actor.effectCount > 0);

        Vector seen = new Vector();
        int[] walk = {8192, 2048, 4096, 1024};
        for (int f = 0; f < 400; f++) {
            for (int i = 0; i < Game.actorCount; i++) {
                Integer kind = new Integer(Game.actors[i].kind);
                if (!seen.contains(kind)) {
                    seen.addElement(kind);
                }
            }
            int keys = walk[f / 50 % 4] | (f % 20 == 0 ? 16384 : 0);
            Frames.frame(keys, keys & ~Game.keysDown);
        }
        for (int i = 0; i < KINDS.length; i++) {
            assertTrue("kind " + KINDS[i], seen.contains(new Integer(KINDS[i])));
        }
        assertEquals(0, Game.levelIndex);
    }

    /** Hits the player took on the walk; each is healed at once, so that the walk goes on. */
    private static int hits;

    /** Holds a direction key (firing now and then) until the player's x or y passes to. */
    private static void walk(int key, int to) {
        for (int f = 0; f < 800; f++) {
            int at = key == 8192 || key == 4096 ? Game.player.posX >> 8 : Game.player.posY >> 8;
            if (key == 8192 || key == 2048 ? at >= to : at <= to) {
                return;
            }
            Frames.frame(key, f % 15 == 0 ? Frames.FIRE : 0);
            if (Game.player.params[2] < Game.player.params[1]) {
                hits++;
                Game.player.params[2] = Game.player.params[1];
            }
        }
        throw new AssertionError("stopped at " + (Game.player.posX >> 8) + "," + (Game.player.posY >> 8));
    }

    @Test
    public void thePlayerWalksTheRoomsToTheDoorAndThroughToTheSecondArea() {
        Game.currentScript = null;
        Game.loadLevel(0);
        Game.setState(1);
        // Through the intro, then room by room: row 0 right, row 1 left, row 2 right to the door.
        for (int f = 0; f < 200; f++) {
            Frames.frame(0, f % 10 == 0 ? Frames.FIRE : 0);
        }
        walk(8192, 1170);
        walk(2048, 390);
        walk(4096, 50);
        walk(2048, 700);
        walk(8192, 1310);
        // The soldiers of each room woke as the player walked in (the encounter zone's second
        // waits for its first to fall) and shot at the player; those shot down are gone.
        int[] soldiers = {63, 64, 66, 73, 76, 79, 80};
        for (int i = 0; i < soldiers.length; i++) {
            Actor soldier = Game.findActor(soldiers[i]);
            assertTrue("soldier " + soldiers[i], soldier == null || (soldier.flags & 0x30) == 0);
        }
        assertTrue(hits > 0);
        for (int f = 0; f < 60 && Game.levelIndex == 0; f++) {
            Frames.frame(0, f % 5 == 0 ? Frames.FIRE : 0);
        }
        assertEquals(1, Game.levelIndex);
    }
}
