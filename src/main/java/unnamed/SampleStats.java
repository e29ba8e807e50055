package unnamed;

import com.jalvilix.audio.view.FloatBufferCursor;

/**
 * The decoded frames of the sample the sample editor shows, which its waveform views draw, and
 * the snap of marker positions to the nearest zero crossing.
 */
public class SampleStats implements FloatBufferCursor {
    final SourceData data;
    final int sampleRate;

    public SampleStats(AudioSample sample) {
        data = SampleConsumer.decode(sample);
        sampleRate = sample.getReader().sampleRate;
    }

    @Override
    public int getFrameCount() {
        return data.length;
    }

    @Override
    public int getChannelCount() {
        return data.channels.length;
    }

    @Override
    public float getSample(int channel, int frame) {
        return data.channels[channel][frame];
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * A start marker at frame snaps to the nearest frame within tolerance where the first channel
     * rises through zero (falls, with rising false); frame itself when there is none.
     */
    public int snapStart(int frame, int tolerance, boolean rising) {
        return snap(frame, tolerance, rising);
    }

    /** As snapStart, for an end marker. */
    public int snapEnd(int frame, int tolerance, boolean rising) {
        return snap(frame, tolerance, rising);
    }

    int snap(int frame, int tolerance, boolean rising) {
        float[] samples = data.channels[0];
        for (int distance = 0; distance <= tolerance; distance++) {
            for (int candidate : new int[]{frame - distance, frame + distance}) {
                if (candidate > 0 && candidate < data.length) {
                    float before = samples[candidate - 1];
                    float at = samples[candidate];
                    if (rising ? before < 0f && at >= 0f : before > 0f && at <= 0f) {
                        return candidate;
                    }
                }
            }
        }
        return frame;
    }
}
