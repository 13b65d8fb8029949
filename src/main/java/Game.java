import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas and engine: one thread runs the frame loop (time, keys, update, repaint, sound)
 * while the MIDlet is not paused.
 */
final class Game extends Canvas implements Runnable {

    /** Milliseconds the last frame took; timers and animations advance by it. */
    static int frameDelta;
    /** Frames run since the start; blinking and periodic effects read it. */
    static int frameCounter;
    /** SoundManager stops the sound while it is set; the loop holds. */
    static boolean paused;
    static int gameState;
    static boolean sfxEnabled = true;
    static boolean musicEnabled = true;
    static boolean soundMuted;

    /** Keys down this frame, one bit a key: 0-9 keypad digits, 10-14 up, down, left, right, fire. */
    static int keysDown;
    /** Keys newly pressed this frame. */
    static int keysPressed;
    private static int keysHeld;
    private static int keysLatched;

    /** Type code of the entry readArchiveEntry read last; getMimeType maps it. */
    static byte lastEntryType;
    private static byte[] archiveData;
    private static int[] entryOffsets;
    private static int[] entryLengths;
    private static byte[] entryTypes;

    private static boolean running;
    static Thread loop;

    private MIDlet midlet;
    private Display display;

    Game(MIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        setFullScreenMode(true);
    }

    void initGame() {
        SoundManager.load();
        display.setCurrent(this);
    }

    void resumeGame() {
        paused = false;
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        } else {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    static void pauseGame() {
        paused = true;
    }

    static void shutdownGame() {
        Game game = GloftGRFS.canvas;
        running = false;
        synchronized (game) {
            game.notifyAll();
        }
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join(1000);
            } catch (InterruptedException e) {
            }
        }
        loop = null;
        game.midlet.notifyDestroyed();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            if (paused) {
                // One more sound update stops the sound, then the loop waits for resumeGame.
                SoundManager.update();
                synchronized (this) {
                    while (paused && running) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                last = System.currentTimeMillis();
                continue;
            }
            long now = System.currentTimeMillis();
            frameDelta = (int) (now - last);
            last = now;
            synchronized (this) {
                keysPressed = keysLatched;
                keysLatched = 0;
                keysDown = keysHeld | keysPressed;
            }
            repaint();
            serviceRepaints();
            SoundManager.update();
            frameCounter++;
            long spent = System.currentTimeMillis() - now;
            if (spent < 50) {
                try {
                    Thread.sleep(50 - spent);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /** Bit of the key mask for a MIDP key code, 0 for a key the game does not use. */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case -6:
                return 32768;
            case -7:
                return 65536;
            case KEY_STAR:
                return 262144;
            case KEY_POUND:
                return 524288;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1024;
            case DOWN:
                return 2048;
            case LEFT:
                return 4096;
            case RIGHT:
                return 8192;
            case FIRE:
                return 16384;
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keysHeld |= bit;
        keysLatched |= bit;
    }

    protected synchronized void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    static boolean isKeyDown(int mask) {
        return (keysDown & mask) != 0;
    }

    static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /** Reads the whole data archive; entries are found through the index openArchiveIndex reads. */
    static void openArchive(String name) throws Exception {
        InputStream in = Game.class.getResourceAsStream(name);
        byte[] buffer = new byte[4096];
        int size = 0;
        for (int n; (n = in.read(buffer, size, buffer.length - size)) > 0; ) {
            size += n;
            if (size == buffer.length) {
                byte[] grown = new byte[size * 2];
                System.arraycopy(buffer, 0, grown, 0, size);
                buffer = grown;
            }
        }
        in.close();
        archiveData = buffer;
    }

    /** The index holds an entry count, then for each entry its offset, length and type code. */
    static void openArchiveIndex(String name) throws Exception {
        DataInputStream in = new DataInputStream(Game.class.getResourceAsStream(name));
        int count = in.readUnsignedShort();
        entryOffsets = new int[count];
        entryLengths = new int[count];
        entryTypes = new byte[count];
        for (int i = 0; i < count; i++) {
            entryOffsets[i] = in.readInt();
            entryLengths[i] = in.readInt();
            entryTypes[i] = in.readByte();
        }
        in.close();
    }

    static byte[] readArchiveEntry(int id) {
        byte[] entry = new byte[entryLengths[id]];
        System.arraycopy(archiveData, entryOffsets[id], entry, 0, entry.length);
        lastEntryType = entryTypes[id];
        return entry;
    }

    static void closeArchive() {
        archiveData = null;
        entryOffsets = null;
        entryLengths = null;
        entryTypes = null;
    }

    /** No sound is kept as a prefetched player: each play builds one from the stored bytes. */
    static boolean isPreloadedSound(int id) {
        return false;
    }

    static String getMimeType(byte type) {
        if (type == 1) {
            return "audio/x-wav";
        }
        return "audio/midi";
    }

    /** Angles are whole degrees. */
    static int toAngle(int degrees) {
        return degrees;
    }

    /** Pixels to world units, which are fixed point with 8 fractional bits. */
    static int scale(int pixels) {
        return pixels << 8;
    }

    /** Width of the screen the game lays out for. */
    static int getDimensionD() {
        return 240;
    }

    /** Height of the screen the game lays out for. */
    static int getDimensionE() {
        return 320;
    }
}
