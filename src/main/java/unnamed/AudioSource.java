package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

import java.util.ArrayList;

/**
 * Base of a track's sound source: the engine sets it up with initialize, triggers notes with
 * startRoll, asks it for one block at a time with processAudio and reads/writes its byte and flag
 * parameters. Holds the parts every source shares: the EQ, the insert groups, two plain mixer
 * values and the life-cycle state.
 */
public abstract class AudioSource implements ParameterHolder {

    /** getState value before initialize. */
    public static final int STATE_IDLE = 0;

    /** getState value between initialize and releaseResources. */
    public static final int STATE_READY = 1;

    /** getState value after releaseResources. */
    public static final int STATE_RELEASED = 2;

    /** The source's 3-band EQ; the subclass creates it in initialize. */
    public Equalizer patchSelector;

    /** Flag parameter 1, stored for the mixer strip. */
    public boolean enabledFlag;

    /** Byte parameter 9, stored for the mixer strip. */
    public byte stepValue;

    /** Insert groups run on the source's output in order, after its own processing. */
    public final ArrayList<ParameterGroup> parameterGroups = new ArrayList<ParameterGroup>();

    /** Voices (streams) the source may play at once. */
    public int channels;

    /** Frames in one block. */
    public int blockSize;

    public AudioContext context;

    public int state = STATE_IDLE;

    /** The targetId of the sequencer events meant for this source. */
    public int eventTargetId;

    /** The source's output level for the meters, read from getEnvelopeFollower at each block. */
    public final ParameterValue outputMeter = new ParameterValue();

    /** How the source shows on the parameter panels. */
    public final StepAdapter stepAdapter = new StepAdapter();

    public void initialize(int channels, int blockSize, AudioContext context) {
        this.channels = channels;
        this.blockSize = blockSize;
        this.context = context;
        this.state = STATE_READY;
    }

    public void releaseResources() {
        this.state = STATE_RELEASED;
    }

    /** 0 before initialize, 1 while set up, 2 once released. */
    public int getState() {
        return this.state;
    }

    /**
     * Hook run at the start of every processAudio block, before any note is triggered in it. The
     * base passes the level the follower read up to the last block on to outputMeter.
     */
    public void prepareBlock() {
        PeakDetector follower = getEnvelopeFollower();
        if (follower != null) {
            this.outputMeter.set(Math.max(follower.peakLeft, follower.peakRight));
        }
    }

    /**
     * True when processing with a tail runs on the output (the EQ or an insert group), so the
     * block after the last voice still has to be processed.
     */
    public boolean isActive() {
        return (this.patchSelector != null && this.patchSelector.active) || !this.parameterGroups.isEmpty();
    }

    /** Starts a note at sample offset within the current block (see RhythmicFilterEffect). */
    public abstract void startRoll(boolean force, int velocity, int gate, byte step, int offset);

    /**
     * Renders frames frames into the per-channel arrays of buffer; returns true while a voice
     * plays.
     */
    public abstract boolean processAudio(float[][] buffer, int frames, long frame);

    /** Stops every voice at once. */
    public abstract void resetPlayback();

    /** Receives the tempo (beats per minute) for tempo-synced parts. */
    public abstract void setSampleRate(float rate);

    public abstract byte getFlagByte(int param);

    public abstract void setStaticParameter(int param, byte value);

    public abstract byte getParameterByte(int param);

    public abstract void setParameterByte(int param, byte value);

    /** As getParameterByte (ParameterHolder). */
    public byte getParameter(int index) {
        return getParameterByte(index);
    }

    /** The flag index (ParameterHolder: flags are the static parameters). */
    public byte getStaticParameter(int index) {
        return getFlagByte(index);
    }

    /**
     * Takes a sequencer event: a control change (type 3) sets the byte parameter data1 to data2,
     * a note event (type 0) with note -1 stops every voice.
     */
    public void dispatchEvent(SequencerEvent event) {
        if (event.type == 3) {
            setParameterByte(event.data1, (byte) event.data2);
        } else if (event.type == 0 && event.data1 == -1) {
            resetPlayback();
        }
    }

    /** The output level meter. */
    public abstract PeakDetector getEnvelopeFollower();

    /**
     * Writes into dest, in ascending order, the ids 0..count-1 that are not in exclude; dest must
     * have room for exactly those. For example exclude {1,3} with count 5 gives {0,2,4}.
     */
    public static void fillComplement(int[] dest, int[] exclude, int count) {
        int n = 0;
        for (int id = 0; id < count; id++) {
            boolean excluded = false;
            for (int e : exclude) {
                if (e == id) {
                    excluded = true;
                    break;
                }
            }
            if (!excluded) {
                dest[n++] = id;
            }
        }
    }
}
