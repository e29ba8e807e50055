package unnamed;

import java.util.ArrayList;

/**
 * What a file saved with its samples (packed) is named after and which samples it must carry: the
 * samples of the drum tracks and of the synth tracks' zones, each once, without the empty sample
 * and samples whose file is missing.
 */
public class SongMapper {

    public static String songName(ParameterBank bank) {
        return bank.titleA;
    }

    public static String projectName(Project project) {
        return project.name;
    }

    public static ArrayList<SampleInfo> songSamples(ParameterBank bank) {
        ArrayList<SampleInfo> samples = new ArrayList<SampleInfo>();
        addSamples(bank, samples);
        return samples;
    }

    public static ArrayList<SampleInfo> projectSamples(Project project) {
        ArrayList<SampleInfo> samples = new ArrayList<SampleInfo>();
        for (ParameterBank bank : project.songs) {
            if (bank != null) {
                addSamples(bank, samples);
            }
        }
        return samples;
    }

    public static ArrayList<SampleInfo> instrumentSamples(Instrument instrument) {
        ArrayList<SampleInfo> samples = new ArrayList<SampleInfo>();
        addSamples(instrument, samples);
        return samples;
    }

    private static void addSamples(ParameterBank bank, ArrayList<SampleInfo> samples) {
        for (ChannelBuffer track : bank.tracks) {
            add(track.spec, samples);
        }
        for (Instrument instrument : bank.auxTracks) {
            addSamples(instrument, samples);
        }
    }

    private static void addSamples(Instrument instrument, ArrayList<SampleInfo> samples) {
        for (EventQueue queue : instrument.queues) {
            for (int i = 0; i < queue.count; i++) {
                add(((StateTracker) queue.items[i]).currentState, samples);
            }
        }
    }

    private static void add(SampleInfo sample, ArrayList<SampleInfo> samples) {
        if (sample == null || sample.path == null || sample.name.length() == 0) {
            return;
        }
        for (SampleInfo s : samples) {
            if (s.name.equals(sample.name)) {
                return;
            }
        }
        samples.add(sample);
    }
}
