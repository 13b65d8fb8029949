import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Vehicles, mounted guns, mounts, carrying and the squad mate, on the levels l30..l34; the squad
 * mate's script, orders and path nodes, path finding, carrying by script and save/load on
 * l85..l88, l97, l180, l182, l183; the squad QTE on l181.
 */
public class VehicleSquadTest {

    private static final int RIGHT = 8192;
    private static final int FIRE = 16384;
    private static final int STAR = 262144;
    private static final int POUND = 524288;
    private static final int DOWN = 2048;

    @BeforeClass
    public static void startTheGameAndHoldItsLoop() throws Exception {
        Frames.startGame();
        // The shipped level's intro is skipped: these tests load their own levels.
        Game.currentScript.stop();
        Game.currentScript = null;
        Game.globalDialogue = null;
    }

    /** One frame as the loop runs it; keys is the mask of the keys pressed this frame. */
    private static void frame(int keys) {
        // Held and pressed are the same mask, so each key counts as newly pressed.
        Frames.frame(keys, keys);
    }

    private static void frames(int n, int keys) {
        for (int i = 0; i < n; i++) {
            frame(keys);
        }
    }

    private static int shots(int type) {
        int n = 0;
        for (int i = 0; i < Game.projectileCount; i++) {
            // params[0] holds the projectile's type.
            if (Game.projectiles[i].params[0] == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theVehicleDrivesItsPathHandsOverAndIsDrivenWithTheKeys() {
        Game.loadLevel(30);
        Actor car = Game.findActor(5);
        // Path nodes 1 -> 2 (100 px at 2 px a frame); node 2 (type 6) seats the player, and
        // wakes the hidden pickup 7 its record names.
        assertFalse(Game.findActor(7).isVisible());
        // 100 px at 2 px a frame is 50 frames; two more let node 2 seat the player.
        frames(52, 0);
        assertEquals(200, car.posX >> 8);
        assertEquals(20, Game.player.state);
        assertSame(car, Game.player.carried);
        assertTrue(Game.findActor(7).isVisible());
        frames(8, 0);
        frame(POUND);
        frames(2, 0);
        frames(10, RIGHT);
        // 10 frames of right move the car 20 px, from 200 to 220; the player sits 2 px behind it.
        assertEquals(220, car.posX >> 8);
        assertEquals("the player rides along", 218, Game.player.posX >> 8);
    }

    @Test
    public void aSoldierMansTheMountedGunAndItFires() throws Exception {
        // Kind 6 fires on frame 3 of its animation: its sheet, /sheet6, has four frames an animation.
        Game.loadLevel(31);
        Actor gun = Game.findActor(11);
        frames(5, 0);
        assertSame(Game.findActor(10), gun.partner);
        assertEquals(1, shots(13));
    }

    @Test
    public void thePlayerMountsRidesAndLeavesAMount() {
        Game.loadLevel(32);
        Actor mount = Game.findActor(12);
        // STAR pressed mounts; pressed again below, it leaves the mount (state 76).
        frame(STAR);
        frames(2, 0);
        assertTrue(Game.player.isRiding());
        frames(10, RIGHT);
        assertEquals(130, mount.posX >> 8);
        frame(STAR);
        assertEquals(76, Game.player.state);
        assertEquals(null, Game.player.mountedEntity);
    }

    @Test
    public void thePlayerPicksUpABodyInACarryZoneAndCarriesIt() {
        Game.loadLevel(33);
        Actor body = Game.findActor(14);
        frame(0);
        frame(FIRE);
        assertEquals(66, Game.player.state);
        assertSame(body, Game.player.heldActor);
        frames(10, RIGHT);
        assertEquals(130, body.posX >> 8);
    }

    @Test
    public void theSquadMateShootsASoldierOnceTheAlarmIsUp() {
        Game.loadLevel(34);
        Enemy mate = (Enemy) Game.findActor(15);
        Actor soldier = Game.findActor(16);
        // The alarm the soldiers raise when they spot the player.
        Actor.alarmTimer = 100;
        frames(2, 0);
        assertEquals(7, mate.state);
        assertTrue(shots(11) > 0);
        frames(30, 0);
        assertTrue(Actor.isDefeated(soldier));
    }

    /** A command: the opcode, then each argument as a little-endian u16. */
    private static byte[] op(int opcode, int a, int b, int c, int count) {
        // Only the first count arguments are written. Example: op(39, 22, 15, 500, 3) gives, in
        // hex, 27 16 00 0F 00 F4 01.
        int[] args = {a, b, c};
        byte[] out = new byte[1 + 2 * count];
        out[0] = (byte) opcode;
        for (int i = 0; i < count; i++) {
            out[1 + 2 * i] = (byte) args[i];
            out[2 + 2 * i] = (byte) (args[i] >> 8);
        }
        return out;
    }

    /** A one-track global script (kind 0 header, footer 04 00) of one-command blocks at the times. */
    private static byte[][] script(int[] times, byte[][] commands) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Four zero header bytes: kind 0.
        out.write(new byte[4], 0, 4);
        for (int i = 0; i < times.length; i++) {
            // Each block: its time, low byte then high, then a command count of 1.
            out.write(times[i]);
            out.write(times[i] >> 8);
            out.write(1);
            out.write(commands[i], 0, commands[i].length);
        }
        // The 04 00 footer ends the script.
        out.write(4);
        out.write(0);
        return new byte[][] {out.toByteArray()};
    }

    @Test
    public void theSquadMateTakesItsScriptThenFollowsIsDownedAndRevived() {
        // The starter's script 88 gives the mate (uid 15) its own script 89 (3-arg command 2),
        // and at step 50 hits it for 500 (3-arg command 22).
        Game.scripts = new byte[][][] {
            script(new int[] {0, 50}, new byte[][] {op(39, 2, 15, 89, 3), op(39, 22, 15, 500, 3)}),
            script(new int[] {3}, new byte[][] {op(38, 5, 10, 0, 2)})};
        // scriptIds[i] is the id of scripts[i].
        Game.scriptIds = new int[] {88, 89};
        Game.loadLevel(85);
        Enemy mate = (Enemy) Game.findActor(15);
        assertEquals("standby until the alarm", 6, mate.state);
        frames(8, 0);
        assertEquals("a script leaves it in its follow state", 0, mate.state);
        assertEquals(null, mate.behavior);
        // The player goes down 120 px; the mate follows on y once they are 40 px or more apart.
        frames(40, DOWN);
        assertTrue(mate.posY >> 8 > 140);
        // Out of health it goes down (state 4); FIRE within 40 px revives it at full health.
        Game.player.posY = mate.posY;
        // (Tables.cooldowns has a row per shipped level only: read the row of level 0.)
        Game.levelIndex = 0;
        frames(5, 0);
        assertEquals(4, mate.state);
        frame(FIRE);
        assertEquals(0, mate.state);
        // params[8] is the health, back at full.
        assertEquals(100, mate.params[8]);
    }

    @Test
    public void theSquadMateFollowsOnTheFloorAndHoldsAtAWallUntilTheOrderKeySendsItAfterThePlayer() {
        Game.scripts = new byte[][][] {
            script(new int[] {0}, new byte[][] {op(39, 2, 15, 89, 3)}),
            script(new int[] {3}, new byte[][] {op(38, 5, 10, 0, 2)})};
        Game.scriptIds = new int[] {88, 89};
        // l97: the mate (uid 15) 200 px right of the player, off the screen, on floor tiles.
        Game.loadLevel(97);
        Enemy mate = (Enemy) Game.findActor(15);
        frames(40, 0);
        assertEquals(0, mate.state);
        assertTrue("out of its script it walks to the player", mate.posX >> 8 < 440);
        // l180: the same with a wall between them: it finds no way sideways and holds (state 3).
        Game.loadLevel(180);
        mate = (Enemy) Game.findActor(15);
        frames(20, 0);
        assertEquals(3, mate.state);
        assertEquals(520, mate.posX >> 8);
        // DOWN held moves the player 120 px down; the mate holds where it is.
        for (int i = 0; i < 40; i++) {
            // DOWN is held but not pressed, so it moves the player without giving the order.
            Frames.frame(DOWN, 0);
        }
        assertEquals(3, mate.state);
        assertEquals(400, mate.posY >> 8);
        // DOWN pressed is the order: it follows again, on y.
        frame(DOWN);
        assertEquals(0, mate.state);
        frames(10, 0);
        assertTrue(mate.posY >> 8 > 420);
    }

    @Test
    public void aHurtMateTakesTheNodeBehindItAndRunsItsScriptOnTheOrderUnlessAWallCutsTheWay() {
        // The starter's script 88 gives the mate (uid 15) script 89, then hits it for 10: hurt,
        // it takes the type-3 node 40 px behind it, whose slot 7 names script 90 (story slot 11).
        Game.scripts = new byte[][][] {
            script(new int[] {0, 5}, new byte[][] {op(39, 2, 15, 89, 3), op(39, 22, 15, 10, 3)}),
            script(new int[] {3}, new byte[][] {op(38, 5, 10, 0, 2)}),
            script(new int[] {0}, new byte[][] {op(38, 5, 11, 0, 2)})};
        Game.scriptIds = new int[] {88, 89, 90};
        // l182: the mate then follows the player to a wall and holds there; DOWN runs the node's script.
        Game.variables[11] = 0;
        Game.loadLevel(182);
        Actor mate = Game.findActor(15);
        frames(20, 0);
        assertEquals(3, mate.state);
        assertEquals("taking the node does not walk it", 320, mate.posX >> 8);
        frame(DOWN);
        frames(2, 0);
        assertEquals(1, Game.variables[11]);
        // l183: the same with tiles 125 between the mate and the node: it is dropped.
        Game.variables[11] = 0;
        Game.loadLevel(183);
        mate = Game.findActor(15);
        frames(20, 0);
        assertEquals(3, mate.state);
        frame(DOWN);
        frames(2, 0);
        assertEquals(0, Game.variables[11]);
    }

    @Test
    public void theSquadQteStepsItsMembersInTurnAndWakesTheActorAfterThem() {
        // l181: QTE members (kind 110, params[6] 0) 20, the head, and 21, then the hidden pickup 30.
        Game.loadLevel(181);
        frames(4, 0);
        assertEquals("the head is done, the second member's turn", 2, Game.squadSize);
        // A key other than the member's (key 5 or fire) drops the QTE back to the head.
        frame(2);
        assertEquals(1, Game.squadSize);
        assertEquals(0, Game.findActor(20).state);
        frames(6, 0);
        assertFalse(Game.squadActive);
        assertEquals(null, Game.findActor(20));
        assertTrue(Game.findActor(30).isVisible());
    }

    @Test
    public void anActorFindsItsWayAroundAWallToANode() {
        // Tiles 125 (x 100..119, y 40..159) cut the straight line from the soldier to node 1.
        Game.loadLevel(86);
        Actor soldier = Game.findActor(10);
        Location node = Actor.findPathNode(1);
        int steps = 0;
        // Nothing else moves the soldier, so each call must step it; 512 is 2 px in 8.8 fixed
        // point, and 300 caps the loop.
        while (!soldier.canReachWithin(node.x, node.y, 512) && steps < 300) {
            assertTrue(Game.terrainAt(soldier.posX >> 8, soldier.posY >> 8) != 125);
            steps++;
        }
        assertEquals(160, soldier.posX >> 8);
        assertEquals(100, soldier.posY >> 8);
        // More than 60 steps shows it took a way round the wall.
        assertTrue("went round, not through", steps > 60);
    }

    @Test
    public void aScriptHasThePlayerPickUpABodyAndCarryIt() {
        Game.scripts = new byte[][][] {script(new int[] {0}, new byte[][] {op(103, 20, 0, 0, 1)})};
        Game.scriptIds = new int[] {87};
        Game.loadLevel(87);
        Actor body = Game.findActor(20);
        frames(3, 0);
        assertSame(body, Game.player.heldItem);
        frames(10, RIGHT);
        // The body keeps exactly the player's position.
        assertEquals(Game.player.posX, body.posX);
        assertEquals(Game.player.posY, body.posY);
    }

    @Test
    public void aScriptSavesTheGameAndAnotherStepLoadsItBack() {
        // Command 37 with 5 at step 0 saves; with 6 at step 4 it loads.
        Game.scripts = new byte[][][] {script(new int[] {0, 4}, new byte[][] {op(37, 5, 0, 0, 1), op(37, 6, 0, 0, 1)})};
        Game.scriptIds = new int[] {90};
        Game.variables[10] = 7;
        Game.collectedMask = 5;
        Game.loadLevel(88);
        frames(2, 0);
        // Cleared after the save so only the load can bring the values back.
        Game.variables[10] = 0;
        Game.collectedMask = 0;
        frames(6, 0);
        assertEquals(7, Game.variables[10]);
        assertEquals(5, Game.collectedMask);
    }
}
