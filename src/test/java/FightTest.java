import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

/** Fights in small levels of src/test/resources (l20..l28), stepped as the frame loop steps. */
public class FightTest {

    /**
     * Key-mask bits; frame passes one mask as both held and pressed. LevelTest's walk reads 2048
     * as moving toward larger y.
     */
    private static final int FIRE = 16384;
    private static final int DOWN = 2048;

    /**
     * The game is started once for the class. Every test then loads its own level over the same
     * running statics, such as Game.player and Game.scripts.
     */
    @BeforeClass
    public static void startTheGameAndPlayThroughItsOpening() throws Exception {
        Frames.startGame();
        // The first level's opening cutscene holds actors with flag 4; fire pages through it.
        for (int i = 0; i < 2000 && Game.currentScript != null && Game.currentScript.isActive(); i++) {
            // Fire goes on every tenth frame only. The 2000-frame bound means a script that never
            // ends fails on the assertion below instead of hanging the run.
            frame(i % 10 == 0 ? FIRE : 0);
        }
        // No test starts while a cutscene still holds actors.
        assertFalse(Game.currentScript.isActive());
    }

    private static void frame(int keys) {
        // Held and pressed get the same mask, so every frame that holds a key also counts as a
        // fresh press of it.
        Frames.frame(keys, keys);
    }

    /** Runs frames, pressing fire every fireEvery-th (0 never) and holding keys the first held. */
    private static void play(int frames, int fireEvery, int keys, int held) {
        for (int f = 0; f < frames; f++) {
            // play(30, 8, 0, 0) fires at frames 0, 8, 16 and 24, four presses. play(45, 0, DOWN,
            // 28) holds DOWN on frames 0..27, then stands still for 17 frames.
            frame((fireEvery > 0 && f % fireEvery == 0 ? FIRE : 0) | (f < held ? keys : 0));
        }
    }

    @Test
    public void theShotsOfThePlayerWoundThenKillASoldier() {
        Game.loadLevel(20);
        Actor soldier = Game.findActor(10);
        play(30, 8, 0, 0);
        // For an enemy, shots lower params[1] below params[2]. The player's pair is the other way
        // round: params[2] falls below params[1].
        assertTrue("wounded", soldier.params[1] < soldier.params[2] && soldier.params[1] > 0);
        play(60, 8, 0, 0);
        assertTrue("down", soldier.params[1] <= 0);
        // l163: the soldier stands 16 degrees off the line below the player; aimed shots reach it.
        Game.loadLevel(163);
        soldier = Game.findActor(10);
        play(30, 8, 0, 0);
        assertTrue("hit off the line", soldier.params[1] < soldier.params[2]);
    }

    @Test
    public void shotsDestroyATurret() {
        Game.loadLevel(21);
        Actor turret = Game.findActor(12);
        play(60, 8, 0, 0);
        assertEquals(7, turret.state);
    }

    @Test
    public void aChargerRunsAtThePlayerAndExplodes() {
        Game.loadLevel(22);
        Actor charger = Game.findActor(11);
        play(45, 0, DOWN, 28);
        // Bit 0x8000 of flags is what these tests read as removed. The object itself can still be
        // read.
        assertTrue("removed", (charger.flags & 0x8000) != 0);
        assertTrue("the blast hurts", Game.player.params[2] < Game.player.params[1]);
    }

    @Test
    public void shotsBreakCoverAndItsTilesClear() {
        Game.loadLevel(23);
        Actor cover = Game.findActor(3);
        // One frame first, so the cover's tile 14 is read as loaded, before any shot changes it to
        // 1.
        frame(0);
        assertEquals(14, Game.tileAt(5, 11));
        play(60, 8, 0, 0);
        assertTrue(cover.params[6] <= 0);
        assertEquals(1, Game.tileAt(5, 11));
        // l164: the cover stands 60 px below the player.
        Game.loadLevel(164);
        cover = Game.findActor(3);
        play(30, 8, 0, 0);
        assertTrue("near cover breaks", cover.params[6] <= 0);
    }

    @Test
    public void aWaveRunnerShotDownCountsAsDefeated() {
        // PlayerSprite's stun outlasts a level load: wait it out, then load the level afresh, so
        // that the first runner (at its random speed) starts as the player shoots; one shot
        // fells it.
        Game.loadLevel(24);
        // f == 0 forces at least one frame. After that the loop waits while the player is held,
        // for at most 20 frames.
        for (int f = 0; f < 20 && (f == 0 || Game.player.isBeingHeld()); f++) {
            play(1, 0, 0, 0);
        }
        Game.loadLevel(24);
        Actor spawner = Game.findActor(13);
        play(1, 0, 0, 0);
        // fireEvery 1 over one frame is a single frame with fire pressed.
        play(1, 1, 0, 0);
        // Waits at most 60 frames for the count to leave 0. The assertion then shows it stopped at
        // 1.
        for (int f = 0; f < 60 && spawner.params[6] == 0; f++) {
            play(1, 0, 0, 0);
        }
        assertEquals("one kill counts once", 1, spawner.params[6]);
        assertFalse("the goal still stands", (spawner.flags & 0x8000) != 0);
        // The HUD shows the wave's count in a shaded box whose right edge is at x 190.
        int[] rgb = new int[2];
        // Scan length 2 at (189, 1), 2 by 1, reads the pixels at x 189 and x 190, either side of
        // the box's edge.
        Frames.screen.getRGB(rgb, 0, 2, 189, 1, 2, 1);
        assertTrue("shaded", (rgb[0] & 0xFFFFFF) != (rgb[1] & 0xFFFFFF));
    }

    @Test
    public void theLastRequiredWaveRunnerToArriveWinsTheWaveWithoutARestart() {
        // l120: spawner 13 sends one runner and needs one to reach node 1, 60 px below; its
        // success shows hidden actor 30.
        Game.loadLevel(120);
        Actor spawner = Game.findActor(13);
        for (int f = 0; f < 60 && spawner.params[5] == 0; f++) {
            play(1, 0, 0, 0);
        }
        play(10, 0, 0, 0);
        assertTrue("won", Game.findActor(30).isVisible());
        assertEquals("no restart fades in", 0, Game.fadeLevel);
    }

    @Test
    public void aThrowerThrowsAtTheEndOfItsWindUp() {
        // l165: a kind-4 thrower (type 55) in its looping wind-up, animation 51 (sheet55).
        Game.loadLevel(165);
        Actor thrower = Game.findActor(2);
        play(10, 0, 0, 0);
        assertEquals("the throw", 52, thrower.currentAnimation());
    }

    @Test
    public void aTrapHurtsThePlayerWhoWalksOntoIt() {
        Game.loadLevel(26);
        play(30, 0, DOWN, 15);
        assertTrue(Game.player.params[2] < Game.player.params[1]);
    }

    @Test
    public void aMissileBlastKillsTheSoldierAtItsTarget() {
        Game.loadLevel(27);
        Actor soldier = Game.findActor(10);
        play(20, 0, 0, 0);
        // Here the missile is gone from findActor altogether, not just flagged 0x8000.
        assertTrue((Game.findActor(32) == null));
        assertTrue(soldier.params[1] <= 0);
    }

    @Test
    public void aDamageZoneHurtsThePlayerStandingInIt() {
        Game.loadLevel(28);
        play(5, 0, 0, 0);
        // An exact total of 40 over five frames: any change in how often the zone hits shows here.
        assertEquals(Game.player.params[1] - 40, Game.player.params[2]);
    }

    @Test
    public void anEncounterZoneWakesItsSoldiersStageByStage() {
        Game.loadLevel(80);
        Actor first = Game.findActor(10);
        Actor second = Game.findActor(11);
        play(20, 0, DOWN, 15);
        // Both 0x30 bits set is read as asleep; both clear as woken.
        assertEquals("stage 0 wakes", 0, first.flags & 0x30);
        assertEquals("stage 1 sleeps", 0x30, second.flags & 0x30);
        play(120, 8, 0, 0);
        assertTrue(first.params[1] <= 0);
        assertEquals("stage 1 wakes", 0, second.flags & 0x30);
    }

    @Test
    public void aWokenSoldierShootsThePlayer() {
        Game.loadLevel(80);
        // Fired on, the soldier the zone woke fires back.
        play(80, 8, DOWN, 15);
        assertTrue(Game.player.params[2] < Game.player.params[1]);
    }

    @Test
    public void aCrusherHurtsThePlayerAndHitsASoldier() {
        Game.loadLevel(81);
        Actor soldier = Game.findActor(10);
        play(25, 0, DOWN, 20);
        assertEquals(Game.player.params[1] - 30, Game.player.params[2]);
        assertTrue(soldier.params[1] < soldier.params[2]);
    }

    @Test
    public void aStomperFallsWhereThePlayerStands() {
        Game.loadLevel(82);
        play(100, 0, 0, 0);
        assertTrue(Game.player.params[2] < Game.player.params[1]);
    }

    @Test
    public void aKindFourBlastHurtsThePlayerAndEnds() {
        Game.loadLevel(83);
        play(3, 0, 0, 0);
        assertEquals(Game.player.params[1] - 60, Game.player.params[2]);
        assertTrue(Game.findActor(4) == null);
    }

    @Test
    public void aTurretsShotsHurtThePlayerAndEnd() {
        Game.loadLevel(84);
        // Steps at most 120 frames, stopping at the first frame the player is hurt.
        for (int f = 0; f < 120 && Game.player.params[2] == Game.player.params[1]; f++) {
            play(1, 0, 0, 0);
        }
        assertTrue("hurt", Game.player.params[2] < Game.player.params[1]);
        // The minimum is kept over 60 frames, so the count reaching 0 once passes even if the
        // turret fires again afterwards.
        int fewest = Game.projectileCount;
        for (int f = 0; f < 60; f++) {
            play(1, 0, 0, 0);
            fewest = Math.min(fewest, Game.projectileCount);
        }
        assertEquals("the shots end", 0, fewest);
    }

    @Test
    public void aSoldierPatrolsItsWaypointsForthAndBack() {
        // l90: mode 3, chain node 1 (60,60) -> node 2 (180,60), each with a wait of 10 and a facing.
        Game.loadLevel(90);
        Actor soldier = Game.findActor(10);
        play(95, 0, 0, 0);
        assertEquals(5, soldier.state);
        // Positions carry 8 fraction bits: x 180 is 46080.
        assertEquals(180, soldier.posX >> 8);
        assertEquals("node 2's facing", 6, soldier.params[10]);
        play(70, 0, 0, 0);
        assertEquals("back at node 1", 60, soldier.posX >> 8);
    }

    @Test
    public void aSoldierWhoSeesThePlayerRaisesTheAlarmChasesAndShoots() {
        // l91: soldier 10 faces down at the player 120 px below; soldier 11 is far off, facing up.
        Game.loadLevel(91);
        Actor other = Game.findActor(11);
        play(3, 0, 0, 0);
        assertTrue(Actor.isAlarmActive());
        assertEquals("every soldier is alerted", 1, other.params[19]);
        // Looked at before the two soldiers' shots can have killed the player (at 29 frames at
        // the soonest), which restarts the level.
        play(24, 0, 0, 0);
        // 80 << 8 is 20480, y 80 in the same fixed-point units.
        assertTrue("the other runs at the player", other.posY > 80 << 8);
        assertTrue("shot", Game.player.params[2] < Game.player.params[1]);
    }

    @Test
    public void aCarrierDoesNotSteerWhileASoldierOverlapsIt() {
        // l121: carrier 11 (sub mode 7) picks up body 20 and flies up at 9 px a frame, steering
        // only when free; it starts on soldier 10, which comes before the player in the enemy
        // list; the player, far above, overlaps nothing.
        Game.loadLevel(121);
        Actor carrier = Game.findActor(11);
        play(3, 0, 0, 0);
        // After three frames the carrier is at 182: two 9 px steps up from 200.
        assertEquals("risen 9 px a frame, unsteered", 200 - 2 * 9, carrier.posY >> 8);
    }

    @Test
    public void aFelledGuardKnockedUpWhileItFallsStopsSlidingBeforeItLiesStill() {
        // l130: the player stands on pickup 15, which makes guards (mode 6) hittable in any state.
        // Script 92 fires a shot (command 39, action 25) from node 1 at guard 20 (flag 512):
        // felled, it dives down-right (states 45, 46) into the looping blast 40 below, which
        // knocks it back up; it slides to a stop at y 130 before it lies still (state 47).
        Game.scripts = new byte[][][] {{{0, 0, 0, 0, 0, 0, 1, 39, 25, 0, 1, 0, 20, 0, 4, 0}}};
        Game.scriptIds = new int[] {92};
        Game.loadLevel(130);
        Actor guard = Game.findActor(20);
        play(20, 0, 0, 0);
        assertEquals(47, guard.state);
        assertEquals(0, guard.velY);
        assertEquals(130, guard.posY >> 8);
    }

    @Test
    public void aCarrierFliesOntoItsPathNode() {
        // l132: carrier 10 (kind 27, sub mode 7) takes pod 11 and flies up 15 px a frame toward
        // node 1, 100 px above it; its last step passes the node's y, and it lands on the node.
        Game.loadLevel(132);
        Actor carrier = Game.findActor(10);
        play(10, 0, 0, 0);
        // -1 in params[20] is read as the node reached.
        assertEquals("node 1 reached", -1, carrier.params[20]);
    }
}
