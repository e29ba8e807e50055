package unnamed;

import java.util.ArrayList;

/**
 * The engine's mix: the sources (track voices, metronome) with the strips they play into, and
 * the master and aux strips. process() renders one block: it lets the sequencer render (which
 * starts the notes due in the block on the voices), then renders every source and adds it up.
 * The bus is itself a strip, so it can be registered among the channels.
 */
public class MixBus extends Channel {
    public final ArrayList<AudioSource> sources = new ArrayList<AudioSource>();
    public final ArrayList<Channel> channels = new ArrayList<Channel>();
    public final ArrayList<Channel> masterChannels = new ArrayList<Channel>();
    public final ArrayList<Channel> auxChannels = new ArrayList<Channel>();
    public Sequencer sequencer;
    /** Frames rendered since the engine started. */
    public long frame;
    private float[][] scratch = new float[2][0];

    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    /** Adds a sound source; sources keep their order, track voices first. */
    public void addSource(AudioSource source) {
        sources.add(source);
    }

    public AudioSource getSource(int index) {
        return sources.get(index);
    }

    public void addMasterChannel(Channel channel) {
        masterChannels.add(channel);
    }

    public void addAuxChannel(Channel channel) {
        auxChannels.add(channel);
    }

    /** The sequencer that renders before the sources; also published to the pattern parts. */
    public void setSequencer(Sequencer sequencer) {
        this.sequencer = sequencer;
        SequencerHolder.sequencer = sequencer;
    }

    /**
     * Renders frames frames into out (one array per output channel, overwritten). While the
     * sequencer plays, the block is cut where its steps start: each render() covers the frames
     * up to the next step, and the sources render that part before the sequencer is asked again.
     * Sources with one channel go to every output channel.
     */
    public void process(float[][] out, int frames) {
        for (float[] channel : out) {
            java.util.Arrays.fill(channel, 0, frames, 0.0F);
        }
        Sequencer seq = sequencer;
        if (seq == null) {
            return;
        }
        int done = 0;
        while (done < frames) {
            seq.renderLimit = frames - done;
            AudioBuffer block = seq.render();
            // No source here takes sequencer events (the tracks start their voices themselves),
            // so the block's events are dropped once it is rendered.
            block.queue.clear();
            int n = block.frames;
            if (n <= 0 || n > frames - done || !seq.enabled) {
                n = frames - done;
            }
            renderSources(out, done, n);
            done += n;
        }
        // Once per block the player's position latches (and the MIDI queued for its steps)
        // follow what is heard now.
        if (seq.enabled) {
            seq.processTick();
        }
        // The mix runs through the master's effect group on its way out.
        EngineOutput output = Engine.output;
        if (output != null && output.masterGroup != null) {
            output.masterGroup.process(out, frames);
        }
    }

    /** Renders frames frames of every source and adds them to out from offset on. */
    private void renderSources(float[][] out, int offset, int frames) {
        for (int s = 0, count = sources.size(); s < count; s++) {
            AudioSource source = sources.get(s);
            EngineOutput output = Engine.output;
            if (source.getState() != AudioSource.STATE_READY || (output != null && !output.isRendered(s))) {
                continue;
            }
            int channelCount = Math.max(1, source.channels);
            if (scratch.length != channelCount || scratch[0].length < frames) {
                scratch = new float[channelCount][frames];
            }
            source.prepareBlock();
            source.processAudio(scratch, frames, frame);
            for (int c = 0; c < out.length; c++) {
                float[] src = scratch[Math.min(c, channelCount - 1)];
                float[] dst = out[c];
                for (int i = 0; i < frames; i++) {
                    dst[offset + i] += src[i] * gain;
                }
            }
        }
        frame += frames;
    }
}
