/*
 * Plays at most one sound at a time through MMAPI players. load reads 33 archive entries either
 * into preloaded players or into byte streams that get a fresh player per start. play only records
 * a request in the packed playState word, keeping a queued request unless the new one has a lower
 * priority number. update must then run to act on it: it starts the request when nothing is
 * playing, or interrupts the current sound when the request's priority number is below that of
 * lastState. While Game.paused is set, update stops playback and keeps any queued request.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    private static byte[][] shortSoundTable = {
        { 7, 0 },
        { 8, 1 },
        { 0, 2 },
        { 2, 2 },
        { 3, 2 },
        { 4, 2 },
        { 5, 2 },
        { 6, 2 }, 
        { 1, 3 }};
  
    /**
     * Pairs of sound id and priority read by lookupPriority; a smaller priority number wins, and
     * rows with id -1 match no valid request.
     */
    private static byte[][] soundTable = {
        { 0,  1 },
        { 7,  1 },
        { 8,  1 },
        { 2,  1 },
        { 3,  1 },
        { 4,  1 },
        { 5,  1 },
        { 6,  1 },
        { 1,  1 },
        {-1,  2 },
        {-1,  5 },
        { 9,  4 },
        {10,  2 },
        {-1,  3 },
        {-1,  2 },
        {-1,  1 },
        {-1,  3 },
        {-1,  3 },
        {11,  2 },
        {12,  2 },
        {13,  4 },
        {32,  4 },
        {-1,  4 },
        {14,  3 },
        {23,  2 },
        {15,  2 },
        {16,  4 },
        {17,  2 },
        {-1,  2 },
        {18,  2 },
        {-1,  3 },
        {19,  3 },
        {-1,  5 },
        {21,  2 },
        {22,  4 },
        {20,  4 },
        {24,  3 },
        {25,  4 },
        {26,  3 },
        {27,  1 },
        {29,  4 },
        {30,  4 },
        {31,  3 },
        {-1,  5 },
        {28,  3 },
        {-1,  5 }
    };

  private static short[][] soundDurationTable = {
        {-1, 0x35c},
        {-1, 0xaa },
        { 9, 0x2a8},
        {10, 0x366},
        {-1, 0x226},
        {-1, 0x12c},
        {-1, 0x226},
        {-1, 0x168},
        {-1, 0x1ea},
        {11, 0x55a},
        {12, 0x226},
        {13, 0x262},
        {32, 0x4b0},
        {-1, 0xe6 },
        {14, 0x55a},
        {23, 0x3c0},
        {15, 0x3de},
        {16, 0x1a4},
        {17, 0xe6 },
        {-1, 0x2e4},
        {18, 0x2b2},
        {-1, 0xe6 },
        {19, 0x262},
        {-1, 0xe6 },
        {21, 0x226},
        {22, 0x2a8},
        {20, 0x1ea},
        {24, 0x168},
        {25, 0x12c},
        {26, 0x1ea},
        {27, 0x1ea},
        {29, 0x2e4},
        {30, 0x49c},
        {31, 0x3c0},
        {-1, 0x226},
        {28, 0x2a8},
        {-1, 0xc8 }
    };

    // Bits 0-7: sound id (255 = none), 8-11: priority, 12-15: loop count, 16: stop request.
    private static int   playState       = 255;
    /**
     * State word of the sound last started by update; its id tells currentSoundId what is playing
     * and tells stopSound whether the player came from a stream.
     */
    private static int   lastState       = 255;

    /**
     * Player now in use; stream sounds get a new one per start that is closed on stop, while
     * preloaded ones stay in preloadedPlayers.
     */
    private static Player sound           = null;
    /**
     * Per-id slots sized by load; an id has either a stream with its type or a preloaded player,
     * chosen by Game.isPreloadedSound.
     */
    private static ByteArrayInputStream[] soundStreams;
    private static byte[] streamTypes;
    private static Player[] preloadedPlayers;
    
    

    /**
     * Stops playback and drops any queued request.
     */
    private static void flush() {
        if (isPlaying()) {
            stopSound();
        }
        // Clears id, priority and loop bits, then sets id to 255 and priority to 15, so any next
        // request wins.
        if ((playState & 0xff) != 255) {
            playState = (playState &= ~0xffff) | 0xfff;
        }
    }

    public static void update() {
        boolean stopped = false;
        // Playback is stopped on every paused call while playState is untouched, so a queued
        // request starts after resume.
        if (Game.paused) {
            stopSound();
        } else {
            stopped = false;
            // Bit 16 stops the current sound and is cleared, with all higher bits, before any
            // queued request is considered.
            if ((playState >> 16 & 1) != 0) {
                stopSound();
                playState &= 0xffff;
                stopped = true;
            }
            if ((playState & 0xff) != 255) {
                // 400 is Player.STARTED: with nothing running, the queued sound starts at once and
                // the id bits are set to 255 so play accepts the next request.
                if (sound == null || sound.getState() != 400) {
                    startSound(playState & 0xff, playState >> 12 & 0xf);
                    lastState = playState;
                    playState |= 0xff;
                } else {
                    // Example: with priority 3 playing, a request of priority 1 gives 1 < 3 and
                    // replaces the sound; a request of priority 4 is dropped by resetting id and
                    // priority to 255 and 15.
                    if ((playState >> 8 & 0xf) < (lastState >> 8 & 0xf)) {
                        if (!stopped) {
                            stopSound();
                        }
                        startSound(playState & 0xff, playState >> 12 & 0xf);
                        lastState = playState;
                        playState |= 0xff;
                    } else {
                        playState |= 0xfff;
                    }
                }
            }
        }
    }

    /**
     * loopCount 15 means loop forever; other values are a loop count.
     */
    private static void startSound(int soundID, int loopCount) {
        new StringBuffer().append("Playing SOUND : ").append(soundID).append(" looped : ").append(loopCount);

        try {
            // The earlier player is stopped first, and closed when it was built from a stream.
            if (sound != null) {
                stopSound();
            }
            // Preloaded players are reused and are realized and prefetched only when not already
            // PREFETCHED (300).
            if (Game.isPreloadedSound(soundID)) {
                if (preloadedPlayers[soundID] == null) {
                    return;
                }
                sound = preloadedPlayers[soundID];
                if (sound.getState() != 300) {
                    sound.realize();
                    sound.prefetch();
                }
            } else {
                if (soundStreams[soundID] == null) {
                    return;
                }
                // The stream is rewound because the same bytes are read again on every start.
                soundStreams[soundID].reset();
                sound = Manager.createPlayer(soundStreams[soundID], Game.getMimeType(streamTypes[soundID]));
            }
            // An MMAPI loop count of -1 means loop forever.
            if (loopCount == 15) {
                sound.setLoopCount(-1);
            } else {
                sound.setLoopCount(loopCount);
            }
            sound.start();
            return;
        } catch (Exception exception) {
            // Exceptions are swallowed, so a failed start plays nothing and reports nothing.
            return;
        }
    }

    private static void stopSound() {
        try {
            throw new Exception("eeeee------------------");
        } catch (Exception exception1) {
            try {
                // Preloaded players are only stopped, for reuse; others are deallocated and
                // closed. Which case applies is read from lastState's id.
                if (sound != null) {
                    sound.stop();
                    if (!Game.isPreloadedSound(lastState & 0xff)) {
                        sound.deallocate();
                        sound.close();
                    }
                    sound = null;
                }
            } catch (Exception exception) {
            }
        }
    }

    public static boolean isPlaying() {
        // True only in the STARTED state; a player that ran out of media no longer counts, which
        // lets update start the next request.
        if (sound == null) {
            return false;
        }
        if (sound.getState() == 400) {
            return true;
        }
        return false;
    }
    
    public static int currentSoundId() {
        if (sound != null && sound.getState() == 400) {
            return lastState & 0xff;
        }
        return -1;
    }

    /**
     * Linear search of soundTable; ids absent from it give -1.
     */
    private static int lookupPriority(int id) {
        for (int i = 0, l = soundTable.length; i < l; i++) {
            if (id == soundTable[i][0]) {
                return soundTable[i][1];
            }
        }
        return -1;
    }

    static void load() {
        try {
            int numSounds = 33;
            
            soundStreams = new ByteArrayInputStream[numSounds];
            streamTypes = new byte[numSounds];
            preloadedPlayers = new Player[numSounds];
            
            Game.openArchive("/0");
            Game.openArchiveIndex("/2");
            // A failed entry leaves its slot null, and startSound then returns without playing.
            for (int id = 0; id < numSounds; id++) {
                new StringBuffer().append("LOAD SOUND : ").append(id);

                try {
                    if (Game.isPreloadedSound(id)) {
                        if (preloadedPlayers[id] == null) {
                            preloadedPlayers[id] = Manager.createPlayer(new ByteArrayInputStream(Game.readArchiveEntry(id)), Game.getMimeType(Game.lastEntryType));
                        }
                    } else {
                        soundStreams[id] = new ByteArrayInputStream(Game.readArchiveEntry(id));
                        streamTypes[id] = (byte) Game.lastEntryType;
                    }
                } catch (Exception exception) {
                }
            }
            Game.closeArchive();
        } catch (Exception exception1) {
        }
    }

    static boolean isActive() {
        return isPlaying();
    }

    static void play(int id, int loopCount) {
        // Requests for id 0 are ignored while gameState is 12.
        if (!(Game.gameState == 12 && id == 0)) {
            new StringBuffer().append("Playing Sound : ").append(id);
            
            if (id == -1) {
                return;
            }

            // Ids 9 and up are dropped when Game.sfxEnabled is false; ids below 9 are dropped when
            // Game.musicEnabled is false, unless gameState is 3.
            if (!Game.sfxEnabled && id >= 9) {
                return;
            }
            if (!Game.musicEnabled && id < 9 && Game.gameState != 3) {
                return;
            }
            if (id < 0 || id > 33 || Game.soundMuted) {
                return;
            }
            if (loopCount == 0) {
                loopCount = -1;
            }
            // A request is queued if none is, or replaces a queued one with a higher priority
            // number: with 4 queued, a new 2 replaces it and a new 4 keeps the old one.
            if ((playState & 0xff) == 255) {
                int priority = lookupPriority(id);
                playState = (playState &= ~0xffff) | id;
                playState = (playState |= priority << 8);
                playState = (playState |= loopCount << 12);
            } else if ((playState >> 8 & 0xf) > lookupPriority(id)) {
                int priority = lookupPriority(id);
                playState = (playState &= ~0xffff) | id;
                playState = (playState |= priority << 8);
                playState = (playState |= loopCount << 12);
            }
        }
    }

    /** Sets the playing sound's level, 0..100, through its VolumeControl (Game.volume). */
    static void setLevel(int level) {
        // The level is not stored, so it is not reapplied when update later starts another player.
        try {
            if (sound != null) {
                VolumeControl control = (VolumeControl) sound.getControl("VolumeControl");
                if (control != null) {
                    control.setLevel(level);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * clearPlayback, clearQueue and silence all call flush, so each stops the current sound and
     * drops any queued request.
     */
    static void clearPlayback() {
        flush();
    }

    static void clearQueue() {
        flush();
    }

    static void silence() {
        flush();
    }

}
