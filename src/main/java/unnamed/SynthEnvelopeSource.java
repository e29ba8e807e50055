package unnamed;

/**
 * The sound source of a synth track. The tree has no synth engine, so this is a plain textbook
 * voice at the level of byte parameter 0 (0..100) times the velocity, for the note's gate: the
 * samples of the zones committed to it (register) as they are, or without a zone a sine at the
 * pitch of parameter 14 (MIDI note) fading out linearly. It keeps the track's byte and flag
 * parameters and the tempo it is given.
 */
public class SynthEnvelopeSource extends AudioSource {

    public static final int PARAM_LEVEL = 0;
    public static final int PARAM_PITCH = 14;

    public final byte[] params = new byte[Instrument.PARAM_COUNT];
    public final byte[] flags = new byte[Instrument.FLAG_COUNT];
    /** Tempo given by setSampleRate (beats per minute). */
    public float tempo = 120f;

    public PeakDetector meter;

    /** The last second of output, for the wave display. */
    public Envelope envelope;

    private double phase;
    private double phaseStep;
    private float amplitude;
    private int remaining;
    private int length;
    private int startOffset;
    /** The frames of the zones the note plays, and the frame of them it is at. */
    private SourceData[] notes = new SourceData[0];
    private int position;

    /** The wave display takes the newest captured frame as the end of its window. */
    public void refreshEnvelope() {
        if (envelope != null) {
            envelope.update();
        }
    }

    public SynthEnvelopeSource() {
        params[PARAM_LEVEL] = 100;
        params[PARAM_PITCH] = 60;
    }

    @Override
    public void initialize(int channels, int blockSize, AudioContext context) {
        super.initialize(channels, blockSize, context);
        meter = new PeakDetector(context);
        envelope = new Envelope(context, false);
    }

    @Override
    public void startRoll(boolean force, int velocity, int gate, byte step, int offset) {
        double hz = 440.0 * Math.pow(2.0, (params[PARAM_PITCH] - 69) / 12.0);
        phase = 0;
        phaseStep = 2.0 * Math.PI * hz / context.getSampleRate();
        amplitude = params[PARAM_LEVEL] / 100f * velocity / 127f;
        length = gate > 0 ? gate : context.getSampleRate() / 4;
        remaining = length;
        startOffset = offset;
        notes = zoneFrames();
        position = 0;
    }

    /** The decoded frames of the zones that hold a sample. */
    SourceData[] zoneFrames() {
        java.util.ArrayList<SourceData> frames = new java.util.ArrayList<SourceData>();
        for (ChangeSet zone : zones) {
            Object sample = zone != null ? zone.target : null;
            if (sample instanceof MidiState && ((MidiState) sample).data != null) {
                frames.add(((MidiState) sample).data);
            }
        }
        return frames.toArray(new SourceData[0]);
    }

    /** Writes the zones' frames at the note's position into frame i; false once all have ended. */
    private boolean writeZones(float[][] buffer, int i) {
        boolean sounding = false;
        for (SourceData data : notes) {
            if (position < data.length) {
                sounding = true;
                for (int c = 0; c < buffer.length; c++) {
                    float[] channel = data.channels[Math.min(c, data.channels.length - 1)];
                    buffer[c][i] += channel[position] * amplitude;
                }
            }
        }
        position++;
        return sounding;
    }

    @Override
    public boolean processAudio(float[][] buffer, int frames, long frame) {
        for (float[] channel : buffer) {
            java.util.Arrays.fill(channel, 0, frames, 0f);
        }
        if (remaining <= 0) {
            meter.update(buffer, frames);
            envelope.process(buffer, frames);
            return false;
        }
        for (int i = Math.min(startOffset, frames); i < frames && remaining > 0; i++) {
            if (notes.length > 0) {
                remaining = writeZones(buffer, i) ? remaining - 1 : 0;
                continue;
            }
            float value = (float) Math.sin(phase) * amplitude * remaining / length;
            for (float[] channel : buffer) {
                channel[i] = value;
            }
            phase += phaseStep;
            remaining--;
        }
        startOffset = Math.max(0, startOffset - frames);
        meter.update(buffer, frames);
        envelope.process(buffer, frames);
        return remaining > 0;
    }

    @Override
    public void resetPlayback() {
        remaining = 0;
    }

    @Override
    public void setSampleRate(float rate) {
        tempo = rate;
    }

    @Override
    public byte getFlagByte(int param) {
        return flags[param];
    }

    @Override
    public void setStaticParameter(int param, byte value) {
        flags[param] = value;
    }

    @Override
    public byte getParameterByte(int param) {
        return params[param];
    }

    @Override
    public void setParameterByte(int param, byte value) {
        params[param] = value;
    }

    @Override
    public PeakDetector getEnvelopeFollower() {
        return meter;
    }

    /**
     * The sample zones the synth plays, by layer (StateTracker.ownerSlot): each holds the zone's
     * settings and its decoded sample; a note plays the samples.
     */
    public ChangeSet[] zones = new ChangeSet[0];

    /** zone plays in layer slot. */
    public void register(ChangeSet zone, int slot) {
        if (slot >= zones.length) {
            zones = java.util.Arrays.copyOf(zones, slot + 1);
        }
        zones[slot] = zone;
    }

    /** zone no longer plays in layer slot. */
    public void unregister(ChangeSet zone, int slot) {
        if (slot < zones.length && zones[slot] == zone) {
            zones[slot] = null;
        }
    }
}
