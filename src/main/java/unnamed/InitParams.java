package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The audio device's parameters (sample rate, block size) and the lock that keeps the audio
 * thread out while the sequencer's state is rebuilt; also what the init hands on to the engine.
 */
public class InitParams {
    public final int sampleRate;
    public final int bufferSize;
    final ReentrantLock lock = new ReentrantLock();
    public EngineOutput engineConfig;
    public SequencerScreen player;
    public Sequencer sequencer;
    /** Captures what an offline render produces. */
    public final RecordingContext recordingContext = new RecordingContext();
    /** Set while an offline render runs: the device's output is suspended meanwhile. */
    public volatile boolean offline;
    /** The device clock (ns) at the start of the last block, and when the sequencer last synced to it. */
    public volatile long clockTime;
    public volatile long syncTime;
    float[][] block;

    public InitParams(int sampleRate, int bufferSize) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** Frames in one audio block. */
    public int getBufferSize() {
        return bufferSize;
    }

    public int getFrameSize() {
        return bufferSize;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void setEngineConfig(EngineOutput engineConfig) {
        this.engineConfig = engineConfig;
    }

    public void setPlayer(SequencerScreen player) {
        this.player = player;
    }

    public void setSequencer(Sequencer sequencer) {
        this.sequencer = sequencer;
    }

    /** Starts an offline render: the live output stops until end(). */
    public void begin() {
        lock();
        offline = true;
        unlock();
    }

    public void end() {
        offline = false;
    }

    /** Back to live output after a failed offline render. */
    public void restore() {
        end();
    }

    /** Renders one source alone until its sound ends, writing it with the recording context. */
    public void render(AudioSource source, DataOutputStream out) throws IOException {
        float[][] part = new float[2][bufferSize];
        boolean playing;
        do {
            for (float[] channel : part) {
                java.util.Arrays.fill(channel, 0.0F);
            }
            source.prepareBlock();
            playing = source.processAudio(part, bufferSize, 0L);
            recordingContext.write(out, part, bufferSize);
        } while (playing);
    }

    /** Renders one block of the engine offline and writes it with the recording context. */
    public void renderBlock(DataOutputStream out) throws IOException {
        if (block == null) {
            block = new float[2][bufferSize];
        }
        AudioHost.bus.process(block, bufferSize);
        recordingContext.write(out, block, bufferSize);
    }
}
