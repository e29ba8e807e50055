package unnamed;

/**
 * Capture of a source's recent output for the wave display: process keeps the last second of
 * every block in a ring buffer, one per channel, or a single mixed-down one when made mono. The
 * ring is made by the first block, so a capture nothing plays into takes no room.
 * The display reads it with update (take the newest frame as the end of the window), prepare
 * (unroll the window's frames, oldest first) and getChannel (the curve of a channel).
 */
public class Envelope {

    public final boolean mono;

    /** Frames the ring holds once made. */
    public final int capacity;

    /** The ring, one array per curve; empty until the first block. */
    public float[][] curves;

    /** Next write position in the ring. */
    public int position;

    /** Frames written since the last reset, up to the ring length. */
    public int filled;

    /** Ring position just after the last frame of the shown window, taken by update. */
    public int readPosition;

    /** The window unrolled by prepare, one array per curve. */
    public float[][] shown;

    public Envelope(AudioContext context, boolean mono) {
        this(context.getSampleRate(), mono);
    }

    /** A capture of length frames (one second at the sample rate). */
    public Envelope(int length, boolean mono) {
        this.mono = mono;
        this.capacity = Math.max(1, length);
        this.curves = new float[mono ? 1 : 2][0];
        this.shown = new float[this.curves.length][0];
    }

    /**
     * count frequencies (Hz) that split the audible range 20 Hz - 20 kHz into equal steps on a
     * log scale, one per band centre (the same scale as the EQ's frequency), below half the
     * capture rate.
     */
    public int[] getFrequencies(int count) {
        int[] frequencies = new int[count];
        for (int i = 0; i < count; i++) {
            double f = 20.0 * Math.pow(1000.0, (i + 0.5) / count);
            frequencies[i] = (int) Math.round(Math.min(f, capacity / 2.0));
        }
        return frequencies;
    }

    public void reset() {
        for (float[] curve : this.curves) {
            java.util.Arrays.fill(curve, 0.0f);
        }
        this.position = 0;
        this.filled = 0;
        this.readPosition = 0;
    }

    public void process(float[][] buffer, int frames) {
        if (this.curves[0].length == 0) {
            this.curves = new float[this.curves.length][this.capacity];
        }
        int size = this.curves[0].length;
        int pos = this.position;
        for (int i = 0; i < frames; i++) {
            if (this.mono) {
                float sum = 0.0f;
                for (float[] channel : buffer) {
                    sum += channel[i];
                }
                this.curves[0][pos] = sum / buffer.length;
            } else {
                for (int c = 0; c < this.curves.length; c++) {
                    // A mono block fills both curves.
                    this.curves[c][pos] = buffer[Math.min(c, buffer.length - 1)][i];
                }
            }
            pos = (pos + 1) % size;
        }
        this.position = pos;
        this.filled = Math.min(size, this.filled + frames);
    }

    /** True once something has been captured since the last reset(). */
    public boolean isActive() {
        return this.filled > 0;
    }

    /** Frames there are to show: those captured since the last reset(), at most one second. */
    public int getLength() {
        return this.filled;
    }

    /**
     * Silences the newest length frames of the capture, so a display bound anew starts from a
     * flat line and the sound played from now on runs into it.
     */
    public void reset(int length) {
        int size = this.curves[0].length;
        int n = Math.max(0, Math.min(length, size));
        int pos = this.position;
        for (int i = 0; i < n; i++) {
            pos = (pos - 1 + size) % size;
            for (float[] curve : this.curves) {
                curve[pos] = 0.0f;
            }
        }
    }

    /** Takes the newest captured frame as the end of the window the display shows. */
    public void update() {
        this.readPosition = this.position;
    }

    /** Unrolls the length frames that end the window, oldest first, into the shown curves. */
    public void prepare(int length) {
        int size = this.curves[0].length;
        int n = Math.max(0, Math.min(length, size));
        if (this.shown[0].length != n) {
            this.shown = new float[this.curves.length][n];
        }
        if (n == 0) {
            return;
        }
        int start = ((this.readPosition - n) % size + size) % size;
        for (int c = 0; c < this.curves.length; c++) {
            float[] curve = this.curves[c];
            float[] out = this.shown[c];
            int first = Math.min(n, size - start);
            System.arraycopy(curve, start, out, 0, first);
            System.arraycopy(curve, 0, out, first, n - first);
        }
    }

    /**
     * The curve of channel 0 (left) or 1 (right) as prepared for length frames; prepares it when
     * the last prepare was for another length. A mono capture gives its one curve for both.
     */
    public float[] getChannel(int channel, int length) {
        if (this.shown[0].length != Math.max(0, Math.min(length, this.curves[0].length))) {
            prepare(length);
        }
        return this.shown[Math.min(channel, this.shown.length - 1)];
    }
}
