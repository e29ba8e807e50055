// Stand-in for the maker's audio library (not in this tree, not served): one playing sample voice.
package com.jalvilix.audio.api;

import unnamed.Modulator;
import unnamed.Monitor;
import unnamed.SourceData;
import unnamed.VoiceState;

/**
 * One playback of a sample. trigger starts it from the voice's sample at a frame offset of the
 * current block; each render writes the next block of it into the output (silence where it does
 * not play) and moves on by the voice's playback rate, backwards when the voice plays reversed.
 * The voice's left/right levels, polarity and LFO tremolo apply; gain and inverted (the accent
 * flag of the note) are left for the caller to apply. It is finished when it runs off the sample
 * or is released.
 */
public class FloatBufferStream implements Monitor.Member {

    /** The accent flag the note was triggered with. */
    public boolean inverted;

    /** The note's gain, applied by the caller when mixing. */
    public float gain;

    public VoiceState voice;

    public SourceData data;

    /** Read position in sample frames. */
    public double position;

    /** Frames of silence still to come before the sample starts. */
    public int startOffset;

    public boolean playing;

    public void trigger(VoiceState voice, boolean accent, float gain, int offset) {
        this.voice = voice;
        this.inverted = accent;
        this.gain = gain;
        this.data = (voice.state != null) ? voice.state.current() : null;
        this.startOffset = Math.max(0, offset);
        this.playing = this.data != null && this.data.length > 0 && this.data.channels.length > 0;
        if (this.playing) {
            this.position = voice.invert ? this.data.length - 1 : 0.0;
        }
    }

    public void render(float[][] buffer, int frames) {
        int start = Math.min(this.startOffset, frames);
        for (float[] channel : buffer) {
            java.util.Arrays.fill(channel, 0, frames, 0.0f);
        }
        this.startOffset -= start;
        if (!this.playing) {
            return;
        }
        VoiceState v = this.voice;
        SourceData d = this.data;
        double step = Math.max(0.0f, v.gain + v.envelopeOffset + v.loopOffset);
        if (step == 0.0) {
            // A rate of zero would hold the stream forever.
            this.playing = false;
            return;
        }
        if (v.invert) {
            step = -step;
        }
        float sign = v.phase ? -1.0f : 1.0f;
        Modulator lfo = v.modulator;
        boolean tremolo = v.loop && lfo != null && lfo.output != null && lfo.output.length >= frames;
        int last = d.length - 1;
        for (int i = start; i < frames; i++) {
            if (this.position < 0.0 || this.position > last) {
                this.playing = false;
                break;
            }
            int i0 = (int) this.position;
            int i1 = Math.min(i0 + 1, last);
            float frac = (float) (this.position - i0);
            float amp = sign;
            if (tremolo) {
                // Output 1 keeps the level, -1 lowers it by the LFO depth.
                amp *= 1.0f - lfo.depth * (0.5f - 0.5f * lfo.output[i]);
            }
            for (int c = 0; c < buffer.length; c++) {
                float[] src = d.channels[Math.min(c, d.channels.length - 1)];
                float x = src[i0] + (src[i1] - src[i0]) * frac;
                float level = (c == 0) ? v.levelA : v.levelB;
                buffer[c][i] = x * amp * level;
            }
            this.position += step;
        }
    }

    /** Stops the playback; the pool takes the stream back on its next update. */
    public void release() {
        this.playing = false;
    }

    /** Stops the playback and forgets the voice and sample. */
    public void reset() {
        this.playing = false;
        this.startOffset = 0;
        this.position = 0.0;
        this.voice = null;
        this.data = null;
    }

    @Override
    public boolean isFinished() {
        return !this.playing;
    }
}
