package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

/**
 * A synth track of a pattern: 62 byte parameters and 58 flags sent to a SynthEnvelopeSource, its
 * steps and its insert slots.
 */
public class Instrument extends SlotBase {

    public static final int PARAM_COUNT = 62;
    public static final int FLAG_COUNT = 58;

    /** Hidden while no track is soloed (mute group, see ParameterBank.setEnabled). */
    public boolean deferred;

    /** Muted: hidden while no track is soloed (deferred). */
    @Override
    public boolean isMuted() {
        return deferred;
    }

    /** Sample given by GridOps.loadInstrument (MIDI import), null for none. */
    public SampleInfo spec;

    public Instrument(int rows, int cols, Config config, ModifierArray[] modifiers) {
        super(rows, cols, PARAM_COUNT, FLAG_COUNT, config, modifiers);
    }

    /**
     * Plays step (bar, step) of synth track index: when audible and the step is on, a note of
     * length samples starts. The other flags of the render pass are not used by a synth track.
     */
    public void renderBox(AudioBuffer buf, int bar, int step, boolean audible, boolean sendValues,
        int length, boolean visible, int index, boolean regular) {
        if (sendValues) {
            playStep(bar, step, audible, length);
        }
    }

    /**
     * Stops the notes its source plays; a synth track holds no sample to free. A preset read from
     * a file has no source.
     */
    public void release() {
        if (engine != null) engine.resetPlayback();
    }

    @Override
    public void copyFrom(Engine2 src) {
        super.copyFrom(src);
        deferred = ((Instrument) src).deferred;
        spec = ((Instrument) src).spec;
    }

    /** The name shown for the track: the MIDI mark, else the name of its sample ("" for none). */
    public String getLabel() {
        if (midiMode) return "[\u2009MIDI\u2009]";
        return spec != null ? spec.name : "";
    }

    /**
     * MIDI feedback for synth track index: sends each byte parameter through
     * Sequencer.sendPartParamMidi (frame and delay as there, -1 to send at once).
     */
    public void highlight(int frame, int delay, int index) {
        Sequencer sequencer = SequencerHolder.sequencer;
        if (sequencer == null) return;
        ensureParams();
        for (int i = 0; i < rollCount; i++) {
            sequencer.sendPartParamMidi(index, i, rollParams[i], index, frame, delay, false);
        }
    }

    /** The steps per beat changed from from to to while playing; the track keeps the new rate. */
    public void resizeSteps(int from, int to) {
        rate = to;
    }

    /**
     * Empties step step of the track (counted over the bars: bar step / cols, column step % cols).
     * With now set (stopped) the notes the source plays are cut. Returns null: the source is
     * stopped directly, no event has to go to the engine.
     */
    public SequencerEvent removeEvent(byte step, boolean now) {
        Cell cell = cells[step / cols][step % cols];
        cell.clearFields();
        if (now) {
            engine.resetPlayback();
        }
        return null;
    }

    /**
     * Removes the note of pitch value from step step (counted as in removeEvent); the step turns
     * off when it has no note left. With now set (stopped) the notes the source plays are cut.
     * Returns null, as removeEvent.
     */
    public SequencerEvent removeEvent(byte step, byte value, boolean now) {
        Cell cell = cells[step / cols][step % cols];
        for (int k = 0; k < cell.noteCount; k++) {
            if (cell.notePitches[k] == value) {
                int rest = cell.noteCount - k - 1;
                System.arraycopy(cell.noteLengths, k + 1, cell.noteLengths, k, rest);
                System.arraycopy(cell.notePitches, k + 1, cell.notePitches, k, rest);
                System.arraycopy(cell.noteVelocities, k + 1, cell.noteVelocities, k, rest);
                System.arraycopy(cell.noteOffsets, k + 1, cell.noteOffsets, k, rest);
                cell.noteCount--;
                break;
            }
        }
        if (cell.noteCount == 0) {
            cell.active = false;
        }
        if (now) {
            engine.resetPlayback();
        }
        return null;
    }

    /** Label of the track's sound, saved with it. */
    public String label;

    /**
     * Look-ahead kind as a drum track has it (ChannelBuffer.kind), saved with the pattern;
     * ParameterBank.renderAll reads it for drum tracks only.
     */
    public int kind;

    /**
     * The sample zones of the track: one queue of StateTracker per layer. The synth's pages start
     * on layer 0 (SequencerScreen.pageIndex), so a track has that one; slotAt adds others.
     */
    public EventQueue[] queues = {newEventQueue()};

    /** Ints kept with the track's settings (the mixer record of its files). */
    public int[] ids = new int[0];
    public PairList pairs = new PairList();

    /** An empty layer of sample zones. */
    public static EventQueue newEventQueue() {
        return new EventQueue(StateTracker.class, 4);
    }

    /**
     * Adds a zone to layer (the layer and room for the zone are added as needed) and returns it;
     * the zone commits to the track's synth source.
     */
    public StateTracker slotAt(int layer) {
        if (layer >= queues.length) {
            int old = queues.length;
            queues = java.util.Arrays.copyOf(queues, layer + 1);
            for (int j = old; j <= layer; j++) {
                queues[j] = newEventQueue();
            }
        }
        EventQueue queue = queues[layer];
        if (queue.count == queue.items.length) {
            queue.items = java.util.Arrays.copyOf(queue.items, queue.count * 2);
        }
        StateTracker zone = new StateTracker(engine instanceof SynthEnvelopeSource ? (SynthEnvelopeSource) engine : null, layer);
        queue.add(zone);
        return zone;
    }

    /** Drops the sample zones. */
    public void releaseAll() {
        for (EventQueue queue : queues) {
            queue.clear();
        }
    }

    /** The preset file the track was loaded from or saved to, null for none. */
    public String path;
    /** The track plays a loaded preset. */
    public boolean loaded;

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
