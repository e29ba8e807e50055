package unnamed;

/**
 * The sample editor's edits. Each takes the sample and a range of its frames (start and end
 * included), decodes it, works on its frames and gives a new sample (16 bit) at the same rate;
 * the sample given is left as it was. A range outside the sample or a channel edit of a mono
 * sample throws EditorException.
 */
public abstract class EffectOps {

    /** The frames of the range as a sample of their own. */
    public static AudioSample copyRange(AudioSample sample, int start, int end, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        float[][] out = new float[f.data.length][];
        for (int c = 0; c < out.length; c++) {
            out[c] = java.util.Arrays.copyOfRange(f.data[c], start, end + 1);
        }
        return f.encode(out);
    }

    /** The sample without the range. */
    public static AudioSample deleteRange(AudioSample sample, int start, int end, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        int removed = end + 1 - start;
        float[][] out = new float[f.data.length][f.length - removed];
        for (int c = 0; c < out.length; c++) {
            System.arraycopy(f.data[c], 0, out[c], 0, start);
            System.arraycopy(f.data[c], end + 1, out[c], start, f.length - end - 1);
        }
        return f.encode(out);
    }

    /** The sample with paste (at the sample's rate) inserted before frame position. */
    public static AudioSample insertAt(AudioSample sample, AudioSample paste, int position, ProgressListener listener) {
        Frames f = decode(sample, position, position - 1, listener);
        float[][] p = f.adopt(paste);
        int added = p[0].length;
        float[][] out = new float[f.data.length][f.length + added];
        for (int c = 0; c < out.length; c++) {
            System.arraycopy(f.data[c], 0, out[c], 0, position);
            System.arraycopy(p[c], 0, out[c], position, added);
            System.arraycopy(f.data[c], position, out[c], position + added, f.length - position);
        }
        return f.encode(out);
    }

    /**
     * paste mixed into the sample from frame position on, the sample growing where paste goes
     * past its end; sum adds both, else each frame is their average.
     */
    public static AudioSample mixAt(AudioSample sample, AudioSample paste, int position, boolean sum, ProgressListener listener) {
        return overlay(sample, paste, position, sum ? 1 : 2, listener);
    }

    /** paste written over the sample from frame position on. */
    public static AudioSample replaceAt(AudioSample sample, AudioSample paste, int position, ProgressListener listener) {
        return overlay(sample, paste, position, 0, listener);
    }

    static AudioSample overlay(AudioSample sample, AudioSample paste, int position, int mode, ProgressListener listener) {
        Frames f = decode(sample, position, position - 1, listener);
        float[][] p = f.adopt(paste);
        int length = Math.max(f.length, position + p[0].length);
        float[][] out = new float[f.data.length][length];
        for (int c = 0; c < out.length; c++) {
            System.arraycopy(f.data[c], 0, out[c], 0, f.length);
            for (int i = 0; i < p[c].length; i++) {
                float old = out[c][position + i];
                out[c][position + i] = mode == 0 ? p[c][i] : mode == 1 ? old + p[c][i] : (old + p[c][i]) / 2;
            }
        }
        return f.encode(out);
    }

    /** The range scaled so its peak is level percent of full scale. */
    public static AudioSample fillRange(AudioSample sample, int start, int end, int level, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        float peak = f.peak(start, end);
        return peak == 0 ? f.encode(f.data) : f.scale(start, end, level / 100f / peak);
    }

    /** The range scaled so its peak is full scale. */
    public static AudioSample normalize(AudioSample sample, int start, int end, ProgressListener listener) {
        return fillRange(sample, start, end, 100, listener);
    }

    /** The whole sample scaled by the gain that brings the range's peak to full scale. */
    public static AudioSample normalizeFull(AudioSample sample, int start, int end, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        float peak = f.peak(start, end);
        return peak == 0 ? f.encode(f.data) : f.scale(0, f.length - 1, 1 / peak);
    }

    public static AudioSample applyGain(AudioSample sample, int start, int end, float gain, ProgressListener listener) {
        return decode(sample, start, end, listener).scale(start, end, gain);
    }

    /** The range played backwards. */
    public static AudioSample reverse(AudioSample sample, int start, int end, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        for (float[] ch : f.data) {
            for (int i = start, j = end; i < j; i++, j--) {
                float t = ch[i];
                ch[i] = ch[j];
                ch[j] = t;
            }
        }
        return f.encode(f.data);
    }

    public static AudioSample invertPhase(AudioSample sample, int start, int end, ProgressListener listener) {
        return applyGain(sample, start, end, -1f, listener);
    }

    /** The range's left and right channels change places. */
    public static AudioSample swapChannels(AudioSample sample, int start, int end, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener).stereo();
        for (int i = start; i <= end; i++) {
            float t = f.data[0][i];
            f.data[0][i] = f.data[1][i];
            f.data[1][i] = t;
        }
        return f.encode(f.data);
    }

    /** The range rises from silence to its level. */
    public static AudioSample fadeIn(AudioSample sample, int start, int end, ProgressListener listener) {
        return fade(sample, start, end, true, listener);
    }

    /** The range falls from its level to silence. */
    public static AudioSample fadeOut(AudioSample sample, int start, int end, ProgressListener listener) {
        return fade(sample, start, end, false, listener);
    }

    static AudioSample fade(AudioSample sample, int start, int end, boolean in, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        float span = Math.max(1, end - start);
        for (float[] ch : f.data) {
            for (int i = start; i <= end; i++) {
                float g = (i - start) / span;
                ch[i] *= in ? g : 1 - g;
            }
        }
        return f.encode(f.data);
    }

    /** Each channel of the range loses its mean, so it swings around zero. */
    public static AudioSample removeDcOffset(AudioSample sample, int start, int end, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        for (float[] ch : f.data) {
            double sum = 0;
            for (int i = start; i <= end; i++) {
                sum += ch[i];
            }
            float mean = (float) (sum / (end + 1 - start));
            for (int i = start; i <= end; i++) {
                ch[i] -= mean;
            }
        }
        return f.encode(f.data);
    }

    /** Both channels of the range play their average. */
    public static AudioSample toMono(AudioSample sample, int start, int end, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener).stereo();
        for (int i = start; i <= end; i++) {
            f.data[0][i] = f.data[1][i] = (f.data[0][i] + f.data[1][i]) / 2;
        }
        return f.encode(f.data);
    }

    public static AudioSample silence(AudioSample sample, int start, int end, ProgressListener listener) {
        return applyGain(sample, start, end, 0f, listener);
    }

    /** The range clipped to threshold (a gain: 1 is full scale). */
    public static AudioSample limit(AudioSample sample, int start, int end, float threshold, ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        for (float[] ch : f.data) {
            for (int i = start; i <= end; i++) {
                ch[i] = Math.max(-threshold, Math.min(threshold, ch[i]));
            }
        }
        return f.encode(f.data);
    }

    /**
     * The range played timeRatio times as long (and pitchRatio times as high, after the stretch
     * took timeRatio's pitch change back): stretchedLength frames take the range's place.
     */
    public static AudioSample timePitchStretch(AudioSample sample, int start, int end, double timeRatio, double pitchRatio,
            ProgressListener listener) {
        Frames f = decode(sample, start, end, listener);
        int length = end + 1 - start;
        int stretched = stretchedLength(length, timeRatio);
        double step = length / (double) stretched * (pitchRatio * timeRatio);
        float[][] out = new float[f.data.length][f.length - length + stretched];
        for (int c = 0; c < out.length; c++) {
            float[] ch = f.data[c];
            System.arraycopy(ch, 0, out[c], 0, start);
            for (int i = 0; i < stretched; i++) {
                double at = (i * step) % length;
                int k = (int) at;
                float next = k + 1 < length ? ch[start + k + 1] : ch[start + k];
                out[c][start + i] = (float) (ch[start + k] + (next - ch[start + k]) * (at - k));
            }
            System.arraycopy(ch, end + 1, out[c], start + stretched, f.length - end - 1);
        }
        return f.encode(out);
    }

    public static int stretchedLength(int length, double timeRatio) {
        return Math.max(1, (int) Math.round(length * timeRatio));
    }

    /** A length of frames at fromRate, counted at toRate. */
    public static int resampledLength(int length, int fromRate, int toRate) {
        return fromRate <= 0 ? length : (int) ((long) length * toRate / fromRate);
    }

    static Frames decode(AudioSample sample, int start, int end, ProgressListener listener) {
        if (listener != null) {
            listener.onStep();
        }
        Frames f = new Frames(sample);
        if (start < 0 || end >= f.length || end < start - 1) {
            throw new EditorException("Frames " + start + " to " + end + " are not in the sample");
        }
        return f;
    }

    /** A sample's frames, one array a channel, and its rate. */
    static class Frames {
        final float[][] data;
        final int length;
        final int rate;

        Frames(AudioSample sample) {
            SourceData source = SampleConsumer.decode(sample);
            data = source.channels;
            length = source.length;
            rate = sample.getReader().sampleRate;
        }

        Frames stereo() {
            if (data.length < 2) {
                throw new EditorException("The sample is mono");
            }
            return this;
        }

        float peak(int start, int end) {
            float peak = 0;
            for (float[] ch : data) {
                for (int i = start; i <= end; i++) {
                    peak = Math.max(peak, Math.abs(ch[i]));
                }
            }
            return peak;
        }

        AudioSample scale(int start, int end, float gain) {
            for (float[] ch : data) {
                for (int i = start; i <= end; i++) {
                    ch[i] *= gain;
                }
            }
            return encode(data);
        }

        /** paste's frames in this sample's channels and rate. */
        float[][] adopt(AudioSample paste) {
            Frames p = new Frames(paste);
            int length = resampledLength(p.length, p.rate, rate);
            float[][] out = new float[data.length][length];
            for (int c = 0; c < out.length; c++) {
                float[] from = p.data[Math.min(c, p.data.length - 1)];
                for (int i = 0; i < length; i++) {
                    out[c][i] = from[Math.min(p.length - 1, (int) ((long) i * p.rate / rate))];
                }
            }
            return out;
        }

        /** 16 bit PCM RIFF WAVE bytes of frames at this rate. */
        AudioSample encode(float[][] frames) {
            int channels = frames.length, count = frames[0].length;
            int dataSize = count * channels * 2;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.putInt(0x46464952).putInt(36 + dataSize).putInt(0x45564157);
            b.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                    .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
            b.putInt(0x61746164).putInt(dataSize);
            for (int i = 0; i < count; i++) {
                for (float[] ch : frames) {
                    b.putShort((short) Math.round(Math.max(-1f, Math.min(1f, ch[i])) * 32767));
                }
            }
            return new AudioSample(b.array());
        }
    }
}
