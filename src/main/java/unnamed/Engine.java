package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * The running audio engine: a thread that renders the mix block by block (the sequencer steps
 * through its pattern inside) and plays it on the device, an AudioTrack. It records the output
 * while its recorder is active. The editors make their edits of the player's patterns through it.
 */
public class Engine extends EngineBase {
    public static Engine current;
    /** The output layout that patterns are built for; set by the init before the player starts. */
    public static EngineOutput output;
    /** The progress of the offline render that is running, if any. */
    public static final Ui ui = new Ui();
    /** Background work of the engine may run; off while an editor holds the processing lock. */
    public static boolean backgroundWorkAllowed = true;

    public final Recorder recorder = new Recorder();
    final InitParams params;
    final AudioTrack track;
    final Thread thread;
    volatile boolean running = true;
    volatile boolean paused;
    /** The track copied by copyTrack, and what of it is pasted. */
    ChannelBuffer copiedTrack;
    int copyMode;
    boolean copySound, copySequence, copyEffects, copyEnvelope;

    /** What an offline render shows while it runs. */
    public static class Ui {
        public ProgressListener progress;
        public boolean busy;

        public void setProgress(ProgressListener progress) {
            this.progress = progress;
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }
    }

    Engine(InitParams params) {
        this.params = params;
        int frames = params.getBufferSize();
        track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(params.getSampleRate())
                        .setEncoding(AudioFormat.ENCODING_PCM_FLOAT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                .setBufferSizeInBytes(frames * 2 * 4 * 4)
                .build();
        thread = new Thread(this::loop, "audio engine");
        thread.setPriority(Thread.MAX_PRIORITY);
    }

    /** Starts the engine on the device with these parameters; the sequencer must be set up. */
    public static Engine start(InitParams params) {
        AudioHost.device = params;
        Engine engine = new Engine(params);
        current = engine;
        engine.track.play();
        engine.thread.start();
        return engine;
    }

    void loop() {
        int frames = params.getBufferSize();
        float[][] block = new float[2][frames];
        float[] interleaved = new float[frames * 2];
        long blockNanos = frames * 1000000000L / params.getSampleRate();
        long due = System.nanoTime();
        while (running) {
            params.clockTime = System.nanoTime();
            if (paused || params.offline) {
                sleepUntil(due += blockNanos);
                continue;
            }
            params.lock();
            try {
                // Each block is a tick of the tempo clock the player follows (the link session).
                if (AudioHost.bus.sequencer instanceof LevelListener) {
                    ((LevelListener) AudioHost.bus.sequencer).onTimerTick(frames);
                }
                AudioHost.bus.process(block, frames);
                Sequencer sequencer = AudioHost.bus.sequencer;
                stopped = sequencer == null || !sequencer.enabled;
                recording = sequencer != null && sequencer.isRecordingActive();
            } finally {
                params.unlock();
            }
            for (int i = 0; i < frames; i++) {
                interleaved[2 * i] = block[0][i];
                interleaved[2 * i + 1] = block[1][i];
            }
            Session.state.meter(block, frames);
            try {
                recorder.record(block, frames);
            } catch (java.io.IOException e) {
                recorder.stop();
            }
            track.write(interleaved, 0, interleaved.length, AudioTrack.WRITE_BLOCKING);
            // A device that takes the block at once (no real output) is paced at the block rate.
            sleepUntil(due += blockNanos);
        }
        track.stop();
        track.release();
    }

    static void sleepUntil(long due) {
        long wait = due - System.nanoTime();
        if (wait > 1000000L) {
            try {
                Thread.sleep(wait / 1000000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Output stops while the app has nothing to play; the thread waits. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Stops the sequencer's playback. */
    public void stopPlayback() {
        Sequencer sequencer = AudioHost.bus.sequencer;
        if (sequencer != null && sequencer.enabled) {
            sequencer.stopPlayback(true, false, false);
        }
    }

    /** Stops the engine and lets the device go. */
    public static void releaseAll() {
        Engine engine = current;
        current = null;
        if (engine != null) {
            engine.running = false;
        }
    }

    static Sequencer sequencer() {
        return AudioHost.bus.sequencer;
    }

    @Override
    public void stop() {
        stopPlayback();
        stopped = true;
    }

    /** The sound set of a drum track: the sample it plays. */
    @Override
    public SoundSet getSoundSet(int track, boolean create) {
        return new TrackSounds(getParameterBank().tracks[track]);
    }

    @Override
    public SoundSet getCurrentSoundSet() {
        return getSoundSet(sequencer().currentSlot, true);
    }

    /** A drum track's sample as a sound set. */
    static class TrackSounds extends SoundSet {
        final ChannelBuffer track;

        TrackSounds(ChannelBuffer track) {
            this.track = track;
            sounds = new Sound[]{new Sound()};
            snapshot();
        }

        @Override
        public void snapshot() {
            SampleInfo spec = track.getSpec();
            sounds[0].source.path = spec != null ? spec.path : null;
            sounds[0].source.name = track.getLabel();
        }
    }

    /** A new pattern for the track: its steps start empty over one bar, its sound as chosen. */
    @Override
    public void createPattern(int track, boolean keepSound, boolean keepRouting, boolean keepEffects) {
        ParameterBank bank = getParameterBank();
        ChannelBuffer fresh = new ChannelBuffer(bank.tracks[track].rows, bank.tracks[track].cols, null, null);
        GridOps.copyRow(fresh, bank.tracks[track], 0, !keepSound, !keepRouting, !keepEffects, false);
        bank.setLevel(1);
    }

    /** One more bar after the pattern's last one, a copy of the bars before it. */
    @Override
    public void appendPattern(int track, boolean copySteps, boolean copySound) {
        ParameterBank bank = getParameterBank();
        if (bank.currentLevel < bank.tracks[track].rows) {
            bank.setLevel(bank.currentLevel + 1);
        }
    }

    @Override
    public ParameterBank getParameterBank() {
        return sequencer().getCurrentGrid();
    }

    @Override
    public ParameterBank getPattern(int index) {
        return sequencer().tracks[index];
    }

    /**
     * The pattern on show goes to the sound as it is stored: its tracks and aux tracks attach
     * (ParameterBank.activate), and the synth tracks, buses, sends, master and global track send
     * their values.
     */
    public void applyCurrentBank() {
        ParameterBank bank = getParameterBank();
        bank.activate();
        for (Instrument box : bank.auxTracks) {
            box.commit();
        }
        for (ChannelArray bus : bank.busTracks) {
            bus.commit();
        }
        for (ChannelArray bus : bank.auxBuses) {
            bus.commit();
        }
        bank.master.commit();
        bank.sourceBuffer.commit();
    }

    /** The work changes: it needs saving. */
    @Override
    public void beginChange() {
        sequencer().dirty = true;
    }

    @Override
    public void copyTrack(int track, int copyMode, boolean sample, boolean sequence, boolean fx, boolean envelope, int[] positions) {
        copiedTrack = getParameterBank().tracks[track];
        this.copyMode = copyMode;
        copySound = sample;
        copySequence = sequence;
        copyEffects = fx;
        copyEnvelope = envelope;
        // The player holds the copy too: a long press on another track pastes it there.
        sequencer().applyProgram(track, sequence ? copyMode : -1, sample, fx, fx, envelope, null);
    }

    /** Pastes the copied track into the same track of the patterns given, or of every pattern. */
    @Override
    public void copyToPatterns(int track, int[] patterns) {
        Sequencer sequencer = sequencer();
        for (int i = 0; i < sequencer.tracks.length; i++) {
            if (patterns == null || contains(patterns, i)) {
                ChannelBuffer target = sequencer.tracks[i].tracks[track];
                if (target != copiedTrack) {
                    GridOps.copyRow(copiedTrack, target, copySequence ? copyMode : -1, copySound, copyEffects, copyEffects, copyEnvelope);
                }
            }
        }
        // Pasted where it was meant to go: the player holds the copy no longer.
        sequencer.clearAllState();
    }

    static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void copyTrackToAll(int track, int copyMode, boolean sample, boolean sequence, boolean fx, boolean envelope) {
        copyTrack(track, copyMode, sample, sequence, fx, envelope, null);
        copyToPatterns(track, null);
    }

    /** The drum track's steps go to the synth track of the same number. */
    @Override
    public void copySequenceToSynthTrack(int track) {
        ParameterBank bank = getParameterBank();
        if (track < bank.auxTracks.length) {
            GridOps.copyRow(bank.tracks[track], bank.auxTracks[track], 1, false, false, false, false);
        }
    }

    @Override
    public void refreshPatterns() {
        sequencer().refreshAll(true);
    }

    /** Clears the parts of a track chosen: its steps as copyMode says, its effects and envelope. */
    @Override
    public void resetTrack(int track, int copyMode, boolean sequence, boolean fx, boolean envelope) {
        ParameterBank bank = getParameterBank();
        ChannelBuffer fresh = new ChannelBuffer(bank.tracks[track].rows, bank.tracks[track].cols, null, null);
        GridOps.copyRow(fresh, bank.tracks[track], sequence ? copyMode : -1, false, false, fx, envelope);
    }

    @Override
    public void refreshTrack() {
        sequencer().refreshView();
    }

    /** The player that previews samples on their own (see SampleConsumer). */
    public static class Output {
        public static final SampleConsumer sampleConsumer = new SampleConsumer();
    }

    /** The patterns were changed since they were loaded or saved. */
    public boolean modified;

    public void markModified() {
        modified = true;
    }

    /** A drum track has a new sample: the player shows it. */
    public void onSampleLoaded(int track) {
        AppState.player.onTrackSampleLoaded(track);
    }

    public void refreshDisplay() {
        sequencer().refreshDisplay();
    }
}
