/*
 * Tracks a decaying peak level for each of two channels. update reads every interval-th frame,
 * jumps the peak up to any larger absolute sample and otherwise multiplies it by decay. isSilent
 * reports when both peaks are under 1e-4, and reset zeroes them.
 */
package unnamed;

public class PeakDetector {

    public float peakLeft = 0;
    public float peakRight = 0;
    public final float decay;

    public final int interval;

    public PeakDetector(InitParams params, float halfLife) {
        // The interval is a twelfth of the frame size, rounded: a frame size of 1024 gives 85.83,
        // stored as 85.
        this(params.getSampleRate(), (int) (params.getFrameSize() / 12.0F + 0.5F), halfLife);
    }

    public PeakDetector(InitParams params, int interval) {
        this(params.getSampleRate(), interval, 0.1F);
    }

    public PeakDetector(InitParams params) {
        this(params, 0.1F);
    }

    public PeakDetector(int sampleRate, int interval, float halfLife) {
        this.interval = interval;
        // Per-step factor that halves the peak after halfLife seconds. Steps per half-life =
        // halfLife·sampleRate/interval; for example, 0.1 s at 44100 Hz with interval 100 gives
        // 44.1 steps and a decay of 0.5^(1/44.1) ≈ 0.984.
        this.decay = (float) Math.pow(0.5D, 1.0D / (double) (halfLife / (float) this.interval * (float) sampleRate));
    }

    public boolean isSilent() {
        return this.peakLeft < 1.0E-4F && this.peakRight < 1.0E-4F;
    }

    public void update(float[][] buffers, int frames) {
        float sample;
        float decay = this.decay;
        // Samples under this level never raise the peak. A decayed peak that drops below it snaps
        // to 0, and a zero peak is no longer multiplied.
        float threshold = 1.0E-5F;
        float[] left = buffers[0];
        float[] right = buffers[1];
        float peakL = this.peakLeft;
        float peakR = this.peakRight;
        int step = this.interval;

        for (int index = 0; index < frames; index += step) {
            // Only frames 0, interval, 2·interval and so on below frames are read. Both channels
            // are handled in the same pass, so buffers must hold at least two arrays of that
            // length.
            float absLeft = (sample = left[index]) < 0.0F ? -sample : sample;
            if (absLeft >= threshold && absLeft > peakL) {
                peakL = absLeft;
            } else if (peakL > 0.0F) {
                peakL *= decay;
                if (peakL < threshold)
                    peakL = 0.0F;
            }
            float absRight = (sample = right[index]) < 0.0F ? -sample : sample;
            if (absRight >= threshold && absRight > peakR) {
                peakR = absRight;
            } else if (peakR > 0.0F) {
                peakR *= decay;
                if (peakR < threshold)
                    peakR = 0.0F;
            }
        }
        this.peakLeft = peakL;
        this.peakRight = peakR;
    }


    public void reset() {
        this.peakLeft = 0.0F;
        this.peakRight = 0.0F;
    }
}
