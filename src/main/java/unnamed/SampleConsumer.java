package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Plays a sample on its own for the sample editor and the file browser's preview: from a frame to
 * an end frame, looping back to a loop start if asked. Frames are positions in the decoded sample.
 */
public class SampleConsumer {
    volatile boolean running;
    volatile float position;
    volatile boolean looping;
    volatile int end;
    volatile int loopStart;
    Thread thread;

    /** Plays the sample from frame from to frame to (the whole sample when to is 0 or less). */
    public synchronized void play(AudioSample sample, float from, int to, boolean looping, int loopStart) {
        stop();
        if (sample == null) {
            return;
        }
        final SourceData data = decode(sample);
        final int rate = sample.getReader().sampleRate;
        position = from;
        end = to > 0 ? Math.min(to, data.length) : data.length;
        this.looping = looping;
        this.loopStart = loopStart;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                render(data, rate);
            }
        }, "sample preview");
        thread.start();
    }

    /** Plays the whole sample once (the browser's preview). */
    public void submit(AudioSample sample) {
        play(sample, 0f, 0, false, 0);
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    /** The preview is over: nothing plays. */
    public void close() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }

    public float getPosition() {
        return position;
    }

    /**
     * The sample editor's end bar, let go, hands its frame here (WaveformEditor.setPlaybackPosition,
     * the one caller): the play ends, or loops back, there from then on.
     */
    public void setPosition(float frame) {
        end = (int) frame;
    }

    /** Moves the play position while the sample plays. */
    public void setCursor(int frame) {
        position = frame;
    }

    /**
     * The sample editor's start bar, let go, hands its frame here (WaveformEditor.setPlaybackSpeed,
     * the one caller): a looping play goes back to it from then on.
     */
    public void setSpeed(float frame) {
        loopStart = (int) frame;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    static SourceData decode(AudioSample sample) {
        try {
            return SampleValidator.decode(new DataInputStream(new ByteArrayInputStream(sample.bytes)), null);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read the sample", e);
        }
    }

    void render(SourceData data, int rate) {
        int block = 512;
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(rate)
                        .setEncoding(AudioFormat.ENCODING_PCM_FLOAT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                .setBufferSizeInBytes(block * 2 * 4 * 4)
                .build();
        float[] out = new float[block * 2];
        track.play();
        try {
            while (running) {
                int n = 0;
                for (; n < block; n++) {
                    int frame = (int) position;
                    if (frame >= end) {
                        if (!looping) {
                            // An end moved behind the play ends it there (the play stops at its end).
                            position = end;
                            running = false;
                            break;
                        }
                        position = frame = loopStart;
                    }
                    float[][] channels = data.channels;
                    out[2 * n] = channels[0][frame];
                    out[2 * n + 1] = channels[channels.length - 1][frame];
                    position += 1f;
                }
                track.write(out, 0, 2 * n, AudioTrack.WRITE_BLOCKING);
            }
        } finally {
            track.stop();
            track.release();
        }
    }
}
