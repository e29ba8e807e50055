package unnamed;

/**
 * The metronome's sound source: a short decaying sine click, higher on the first beat of a bar.
 * The tree has no click sample player, so this is a plain textbook click. The sample given to
 * the clock is kept but not played.
 */
public class ClockSource extends AudioSource {
    private static final float CLICK_SECONDS = 0.02F;

    public final byte[] params = new byte[8];
    public final byte[] flags = new byte[8];
    public SampleInfo sample;
    public PeakDetector meter;
    private float sampleRate = 44100.0F;
    private double phase;
    private double phaseStep;
    private float amplitude;
    private int remaining;
    private int length;
    private int startOffset;

    /** Sets the click up for channelCount audio channels on the device; paramCount sizes nothing. */
    public void init(int channelCount, int paramCount, InitParams params) {
        initialize(channelCount, params.getBufferSize(), AudioHost.contextFor(params));
        sampleRate = params.getSampleRate();
        meter = new PeakDetector(params);
    }

    /** Starts a click at offset frames into the next block; force marks the first beat of a bar. */
    @Override
    public void startRoll(boolean force, int velocity, int gate, byte step, int offset) {
        phase = 0.0;
        phaseStep = 2.0 * Math.PI * (force ? 1500.0 : 1000.0) / sampleRate;
        amplitude = 0.5F * Math.max(0, Math.min(127, velocity)) / 127.0F;
        length = Math.max(1, (int) (sampleRate * CLICK_SECONDS));
        remaining = length;
        startOffset = Math.max(0, offset);
    }

    @Override
    public boolean processAudio(float[][] buffer, int frames, long frame) {
        for (float[] channel : buffer) {
            java.util.Arrays.fill(channel, 0, frames, 0.0F);
        }
        if (remaining > 0) {
            for (int i = Math.min(startOffset, frames); i < frames && remaining > 0; i++) {
                float value = (float) Math.sin(phase) * amplitude * remaining / length;
                for (float[] channel : buffer) {
                    channel[i] = value;
                }
                phase += phaseStep;
                remaining--;
            }
            startOffset = Math.max(0, startOffset - frames);
        }
        if (meter != null) {
            meter.update(buffer, frames);
        }
        return remaining > 0;
    }

    @Override
    public void resetPlayback() {
        remaining = 0;
    }

    @Override
    public void setSampleRate(float rate) {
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
}
