import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Vehicles, mounted guns, mounts, carrying and the squad mate, on the levels l30..l34. */
public class VehicleSquadTest {

    private static final int RIGHT = 8192;
    private static final int FIRE = 16384;
    private static final int STAR = 262144;
    private static final int POUND = 524288;
    private static Image screen;

    @BeforeClass
    public static void startTheGameAndHoldItsLoop() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GloftGRFS"});
        for (int i = 0; i < 100 && Game.frameCounter < 2; i++) {
            Thread.sleep(50);
        }
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        Thread.sleep(200);
        screen = Image.createImage(240, 320);
        // The shipped level's intro is skipped: these tests load their own levels.
        Game.currentScript.stop();
        Game.currentScript = null;
        Game.globalDialogue = null;
    }

    /** One frame as the loop runs it; keys is the mask of the keys pressed this frame. */
    private static void frame(int keys) {
        Game.frameDelta = Clock.frameTime;
        Game.keysPressed = keys;
        Game.keysDown = keys;
        Game.beginFrame();
        Game.updateScripts();
        Game.updateWorld();
        Game.updateInterface();
        GloftGRFS.canvas.paint(screen.getGraphics());
    }

    private static void frames(int n, int keys) {
        for (int i = 0; i < n; i++) {
            frame(keys);
        }
    }

    private static int shots(int type) {
        int n = 0;
        for (int i = 0; i < Game.projectileCount; i++) {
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
        // Path nodes 1 -> 2 (100 px at 2 px a frame); node 2 (type 6) seats the player.
        frames(52, 0);
        assertEquals(200, car.posX >> 8);
        assertEquals(20, Game.player.state);
        assertSame(car, Game.player.carried);
        frames(8, 0);
        frame(POUND);
        frames(2, 0);
        frames(10, RIGHT);
        assertEquals(220, car.posX >> 8);
        assertEquals("the player rides along", 218, Game.player.posX >> 8);
    }

    @Test
    public void aSoldierMansTheMountedGunAndItFires() throws Exception {
        // Kind 6 fires on frame 3 of its animation: art with four frames an animation.
        Game.sheets[6] = new TextRenderer(new DataInputStream(VehicleSquadTest.class.getResourceAsStream("/fourframes")));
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
        Actor.globalCounter = 100;
        frames(2, 0);
        assertEquals(7, mate.state);
        assertTrue(shots(11) > 0);
        frames(30, 0);
        assertTrue(Actor.isDefeated(soldier));
    }
}
