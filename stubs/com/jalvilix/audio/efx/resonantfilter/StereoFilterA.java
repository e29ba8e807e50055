// Stand-in for the maker's audio library (not in this tree, not served): a resonant stereo filter.
package com.jalvilix.audio.efx.resonantfilter;

import java.util.Locale;

import unnamed.AudioContext;
import unnamed.Modulator;

/**
 * Resonant stereo filter, a textbook state-variable filter (trapezoidal form). Types 1..8: low
 * pass 12/24 dB, high pass 12/24 dB, band pass one/two stages, notch, peak (types 2, 4 and 6
 * run two stages in series). Cutoff 0..100 spans 20 Hz..20 kHz logarithmically, resonance
 * 0..100 spans Q 0.5..20. The cutoff can be moved by the voice's envelope (envelopeAmount, in
 * cutoff ranges) and by its LFO (the modulator's output times its depth, up to half the range).
 */
public class StereoFilterA {

    public boolean lfoEnabled;

    public boolean envelopeEnabled;

    /** Cutoff offset from the envelope, 1 = the whole cutoff range. */
    public float envelopeAmount;

    public int filterType = 1;

    public int cutoff = 60;

    public int resonance = 0;

    public float sampleRate = 44100.0f;

    public Modulator modulator;

    /** Integrator states: [channel][stage][2]. */
    private double[][][] state = new double[2][2][2];

    public void init(AudioContext context, Modulator modulator) {
        this.sampleRate = context.getSampleRate();
        this.modulator = modulator;
        reset();
    }

    public void setFilterType(int type) {
        this.filterType = type;
    }

    public void setCutoff(int cutoff) {
        this.cutoff = cutoff;
    }

    public void setResonance(int resonance) {
        this.resonance = resonance;
    }

    public int getCutoff() {
        return this.cutoff;
    }

    public int getResonance() {
        return this.resonance;
    }

    public void setLfoEnabled(boolean enabled) {
        this.lfoEnabled = enabled;
    }

    public void setEnvelopeEnabled(boolean enabled) {
        this.envelopeEnabled = enabled;
        if (!enabled) {
            this.envelopeAmount = 0.0f;
        }
    }

    public void reset() {
        for (double[][] channel : this.state) {
            for (double[] stage : channel) {
                stage[0] = 0.0;
                stage[1] = 0.0;
            }
        }
    }

    /** Cutoff in Hz of a 0..100 position (clamped). */
    public static double cutoffHz(double position) {
        double p = Math.max(0.0, Math.min(1.0, position / 100.0));
        return 20.0 * Math.pow(1000.0, p);
    }

    public static double resonanceQ(int resonance) {
        double r = Math.max(0, Math.min(100, resonance)) / 100.0;
        return 0.5 * Math.pow(40.0, r);
    }

    /** The cutoff of a slider value as text, e.g. 50 gives "632 Hz" and 80 "5.02 kHz". */
    public String getFilterName(int cutoff) {
        double hz = cutoffHz(cutoff);
        if (hz >= 1000.0) {
            return String.format(Locale.US, "%.2f kHz", hz / 1000.0);
        }
        return String.format(Locale.US, "%d Hz", (int) (hz + 0.5));
    }

    /** The resonance of a slider value as text, e.g. 0 gives "Q 0.50". */
    public String getModeName(int resonance) {
        return String.format(Locale.US, "Q %.2f", resonanceQ(resonance));
    }

    /**
     * Filters frames frames of in into out, or in place when out is null. The first two channels
     * are filtered; further ones pass unchanged.
     */
    public void process(float[][] in, float[][] out, int frames) {
        if (out == null) {
            out = in;
        }
        int type = this.filterType;
        int stages = (type == 2 || type == 4 || type == 6) ? 2 : 1;
        double k = 1.0 / resonanceQ(this.resonance);
        double base = this.cutoff + (this.envelopeEnabled ? this.envelopeAmount * 100.0 : 0.0);
        boolean lfo = this.lfoEnabled && this.modulator != null && this.modulator.output != null
            && this.modulator.output.length >= frames;
        double a1 = 0.0, a2 = 0.0, a3 = 0.0;
        int channels = Math.min(Math.min(in.length, out.length), this.state.length);
        for (int i = 0; i < frames; i++) {
            if (i == 0 || lfo) {
                double position = base;
                if (lfo) {
                    position += this.modulator.output[i] * this.modulator.depth * 50.0;
                }
                double hz = Math.min(cutoffHz(position), this.sampleRate * 0.49);
                double g = Math.tan(Math.PI * hz / this.sampleRate);
                a1 = 1.0 / (1.0 + g * (g + k));
                a2 = g * a1;
                a3 = g * a2;
            }
            for (int c = 0; c < channels; c++) {
                double x = in[c][i];
                for (int s = 0; s < stages; s++) {
                    double[] z = this.state[c][s];
                    double v3 = x - z[1];
                    double v1 = a1 * z[0] + a2 * v3;
                    double v2 = z[1] + a2 * z[0] + a3 * v3;
                    z[0] = 2.0 * v1 - z[0];
                    z[1] = 2.0 * v2 - z[1];
                    double low = v2;
                    double band = v1;
                    double high = x - k * v1 - v2;
                    switch (type) {
                        case 1:
                        case 2:
                            x = low;
                            break;
                        case 3:
                        case 4:
                            x = high;
                            break;
                        case 5:
                        case 6:
                            x = band;
                            break;
                        case 7:
                            x = low + high;
                            break;
                        case 8:
                            x = low - high;
                            break;
                        default:
                            break;
                    }
                }
                out[c][i] = (float) x;
            }
        }
        // Channels beyond the filtered ones are copied when writing to a separate output.
        if (out != in) {
            for (int c = channels; c < Math.min(in.length, out.length); c++) {
                System.arraycopy(in[c], 0, out[c], 0, frames);
            }
        }
    }
}
