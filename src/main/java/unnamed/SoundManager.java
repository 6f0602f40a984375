package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound playback manager using MIDP MMAPI.
 * Handles loading, playing, and releasing audio clips.
 * Supports both single and multiple player modes.
 */
public final class SoundManager {

    /**
     * Checked only by play(); the stop paths check only Settings.soundEnabled.
     */
    public static boolean enabled = true;

    // Audio file paths
    private String[] resourcePaths = null;

    // Track properties: [fileIndex, formatType, loadMode]
    // formatType: 0=MIDI, 1=AMR, 2=MMF, 3=WAV
    // loadMode: 1 = track is never loaded or played
    private int[][] trackInfo = null;

    // Replay-on-resume flags
    private boolean[] autoReplay = null;

    // MIME types for JSR 135 Manager.createPlayer()
    private static final String[] mimeTypes = {
        "audio/midi", "audio/amr", "audio/mmf", "audio/x-wav"
    };

    // Active player instances
    public Player[] players = null;
    public Player singlePlayer = null;

    // Playback mode (false=multi-player, true=single-player)
    private boolean useSinglePlayer = false;

    // Current playback state
    public int currentTrack = -1;
    public int currentLoops = -1;

    // Volume level (0-100)
    public static int volume = 50;

    /**
     * Initialize sound manager with audio configuration.
     *
     * @param paths Audio file paths
     * @param info Track metadata
     * @param replayFlags Replay-on-resume flags
     * @param singleMode true for single-player, false for multi-player
     */
    public SoundManager(
        String[] paths,
        int[][] info,
        boolean[] replayFlags,
        boolean singleMode
    ) {
        resourcePaths = paths;
        trackInfo = info;
        autoReplay = replayFlags;
        useSinglePlayer = singleMode;

        // Single-player mode creates no players here; its one player is loaded on the first
        // play().
        if (!useSinglePlayer) {
            createPlayers();
        }
    }

    /**
     * Creates all registered players in multi-player mode.
     */
    private void createPlayers() {
        try {
            players = new Player[trackInfo.length];
            for (int i = 0; i < trackInfo.length; i++) {
                loadPlayer(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a sound player at the given index.
     * Configures format, volume, and buffering.
     *
     * @param index Player index
     */
    private void loadPlayer(int index) {
        // If sound is off at construction, every slot stays null and play() later returns early.
        if (!Settings.soundEnabled) return;

        try {
            // Skip tracks that are never loaded
            if (trackInfo[index][2] == 1) return;

            InputStream audioStream = null;
            // Load audio resource
            if ((audioStream = this.getClass()
                    .getResourceAsStream(resourcePaths[trackInfo[index][0]])
                ) == null) return;

            // Create appropriate player type
            if (!useSinglePlayer) {
                // Volume is set only at load, after realize and prefetch, so a later change to
                // volume affects only players loaded afterwards.
                players[index] = Manager.createPlayer(
                    audioStream, mimeTypes[trackInfo[index][1]]
                );
                players[index].realize();
                players[index].prefetch();

                VolumeControl volumeControl =
                    (VolumeControl) players[index].getControl("VolumeControl");
                volumeControl.setLevel(volume);
            } else {
                singlePlayer = Manager.createPlayer(
                    audioStream, mimeTypes[trackInfo[index][1]]
                );
                singlePlayer.realize();
                singlePlayer.prefetch();

                VolumeControl volumeControl =
                    (VolumeControl) singlePlayer.getControl("VolumeControl");
                volumeControl.setLevel(volume);
            }

            // Close input stream to free resources
            audioStream.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play audio track at specified loop count.
     * Manages player loading and state transitions.
     *
     * @param trackIndex Track number to play
     * @param loops Loop count (-1=infinite)
     */
    public final void play(int trackIndex, int loops) {
        if (!Settings.soundEnabled) return;

        try {
            // Check if sound is enabled
            if (!enabled || trackIndex == -1) return;
            // Skip tracks that are never played
            if (trackInfo[trackIndex][2] == 1) return;

            if (!useSinglePlayer) {
                // Multi-player mode
                if (players[trackIndex] == null) return;
                if (trackIndex != currentTrack && currentTrack != -1) {
                    stopTrack(currentTrack);
                }
                // A track already playing is not restarted, but
                // currentTrack and currentLoops are still updated.
                if (players[trackIndex].getState() != Player.STARTED) {
                    players[trackIndex].prefetch();
                    // Rewinds, so each play starts from the beginning.
                    if (players[trackIndex].getMediaTime() != 0L) {
                        players[trackIndex].setMediaTime(0L);
                    }
                    players[trackIndex].setLoopCount(loops);
                    players[trackIndex].start();
                }
            } else {
                // Single-player mode
                if (singlePlayer == null) {
                    // Single-player mode keeps one player. The first play loads it, and a
                    // different track releases it and loads the new one.
                    loadPlayer(trackIndex);
                } else if (trackIndex != currentTrack && currentTrack != -1) {
                    reloadTrack(trackIndex);
                }
                if (singlePlayer.getState() != Player.STARTED) {
                    singlePlayer.prefetch();
                    if (singlePlayer.getMediaTime() != 0L) {
                        singlePlayer.setMediaTime(0L);
                    }
                    singlePlayer.setLoopCount(loops);
                    singlePlayer.start();
                }
            }
            // Update state
            currentTrack = trackIndex;
            currentLoops = loops;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop current playing track.
     */
    public final void stopCurrent() {
        if (!Settings.soundEnabled) return;
        // currentTrack is left as is after stopping, so resume() can replay it.
        stopTrack(currentTrack);
    }

    /**
     * Stop playback of a specific track.
     */
    private void stopTrack(int trackIndex) {
        if (!Settings.soundEnabled) return;

        try {
            if (trackIndex == -1 ||
                trackInfo[trackIndex][2] == 1) {
                return;
            }
            if (useSinglePlayer) {
                if (singlePlayer == null) return;
                // Only a started player is stopped and rewound.
                if (singlePlayer.getState() == Player.STARTED) {
                    singlePlayer.stop();
                    singlePlayer.setMediaTime(0L);
                }
            } else {
                if (players == null) return;
                if (players[trackIndex] != null) {
                    if (players[trackIndex].getState() == Player.STARTED) {
                        players[trackIndex].stop();
                        players[trackIndex].setMediaTime(0L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reload track with fresh resources.
     */
    private void reloadTrack(int trackIndex) {
        if (!Settings.soundEnabled) return;

        try {
            releaseTrack(trackIndex);
            loadPlayer(trackIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseTrack(int trackIndex) {
        if (!Settings.soundEnabled) return;

        try {
            stopTrack(trackIndex);
            if (!useSinglePlayer) {
                if (players[trackIndex] != null) {
                    // A failed deallocate is ignored so that close() and clearing the slot still
                    // happen.
                    try {
                        players[trackIndex].deallocate();
                    } catch (Exception ignored) {}
                    players[trackIndex].close();
                    players[trackIndex] = null;
                }
            } else {
                if (singlePlayer == null) return;
                singlePlayer.deallocate();
                singlePlayer.close();
                singlePlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop the current track (used when pausing).
     */
    public final void stopPlayback() {
        if (!Settings.soundEnabled) return;

        // Stop current track
        stopCurrent();
    }

    /**
     * Resume playback after pause.
     * Replays the current track if it is flagged for replay.
     */
    public final void resume() {
        if (!Settings.soundEnabled) return;

        try {
            Thread.currentThread();
            // Blocks the calling thread for one second before replaying.
            Thread.sleep(1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // autoReplay is indexed by track number and must cover every track index used.
        if (this.currentTrack != -1 &&
            this.autoReplay[this.currentTrack]) {
            play(this.currentTrack, this.currentLoops);
        }
    }
    
}
