package unnamed;

/**
 * The app's static configuration: sizes of the pattern model (tracks, synth tracks, patterns,
 * polyphony), the MIDI output settings (one switch, a flag word per message kind whose bit 0x10
 * enables that kind, and the port mode per kind and per track), edit options and edition flags.
 */
public class AppFlags {

    /** A saved MIDI output profile. */
    public static class Entry {
        public String name;
    }

    /** Told when the MIDI output settings change. */
    public interface Listener {
        void onSettingsChanged();
    }

    // Pattern model
    public static int trackCount = 8;
    public static int synthTrackCount = 4;
    public static int patternCount = 64;
    public static int polyphony = 8;
    /** Drum voices render one output channel instead of two. */
    public static boolean singleChannel = false;
    /** Tempo of a new pattern. */
    public static float defaultLevel = 120.0F;
    /** Tempo last published by the sequencer (setLevel). */
    public static float tempo = 120.0F;

    // MIDI output
    public static boolean outputEnabled = false;
    public static int mappingFlags = 0x10;
    public static int feedbackFlags = 0x10;
    public static int releaseFlags = 0x10;
    public static int syncFlags = 0x10;
    public static int controlFlags = 0x10;
    public static int inputFlags = 0x10;
    public static int paramFlags = 0x10;
    public static int transportFlags = 0x10;
    public static int midiFlags = 0x10;
    public static int ccOutputFlags = 0x10;
    public static int noteOutputFlags = 0x10;
    /** Timed MIDI events are queued to their step while playing instead of sent at once. */
    public static boolean queueEnabled = true;
    /** Added to the device clock and sync times (nanoseconds). */
    public static long clockOffset = 0L;
    public static long syncOffset = 0L;
    public static PlayMode mappingMode = PlayMode.DEFAULT;
    public static PlayMode outputMode = PlayMode.DEFAULT;
    public static PlayMode inputMode = PlayMode.DEFAULT;
    public static PlayMode defaultPort = PlayMode.DEFAULT;
    public static PlayMode selectedMode = PlayMode.DEFAULT;
    public static PlayMode selectedPartPort = PlayMode.DEFAULT;
    public static PlayMode laneMode = PlayMode.DEFAULT;
    public static PlayMode drumMode = PlayMode.NONE;
    /** Port per track, drum tracks first, then synth tracks. */
    public static PlayMode[] trackModes = modes(trackCount + synthTrackCount);
    /** Port per synth part. */
    public static PlayMode[] partPorts = modes(synthTrackCount);
    /** Remote control of the selected track's slot over MIDI. */
    public static boolean remoteEnabled = false;
    public static int remoteChannel = 0;
    /** Added to every played velocity. */
    public static int velocityOffset = 0;
    /** Which naming of the note maps is used (0 default). */
    public static int config = 0;
    /** The edit position the screens start from. */
    public static int editPos = 0;

    public static void syncEditPos(int pos) {
        editPos = pos;
    }

    // Edit options
    public static boolean advancedMode = false;
    public static int optionBits = 0;
    /** A control written to one bar is copied to the following bars too. */
    public static boolean propagateEdits = false;
    public static int propagateMode = 0;
    /** Older drum voices swap the stream state instead of resetting the streams. */
    public static boolean legacySync = false;

    // Edition
    public static boolean patternTracks = true;
    public static boolean sampleTracks = true;
    public static boolean soundSets = true;
    public static boolean restricted = false;

    private static PlayMode[] modes(int count) {
        PlayMode[] modes = new PlayMode[count];
        java.util.Arrays.fill(modes, PlayMode.DEFAULT);
        return modes;
    }

    public static boolean patternTracksEnabled() {
        return patternTracks;
    }

    public static boolean sampleTracksEnabled() {
        return sampleTracks;
    }

    public static boolean soundSetsEnabled() {
        return soundSets;
    }

    public static boolean isRestricted() {
        return restricted;
    }

    /** More than one track to name. */
    public static boolean isMultiTrack() {
        return trackCount + synthTrackCount > 1;
    }

    /** Longest render block in frames: 50000 at 44100 Hz, in proportion at other rates. */
    public static int maxSamplesFor(int sampleRate) {
        return (int) (50000L * sampleRate / 44100L);
    }

    /** Steps after which the swing pattern repeats, for a step rate (steps per beat): 1 to 12. */
    public static int cycleLength(int stepsPerBeat) {
        return stepsPerBeat < 1 ? 1 : (stepsPerBeat > 12 ? 12 : stepsPerBeat);
    }

    /** File name suffix of a drum track's export: "_T" and its number in two digits. */
    public static String trackSuffix(int track) {
        return String.format(java.util.Locale.ROOT, "_T%02d", track + 1);
    }

    /** File name suffix of a synth track's export: "_VT" and its number in two digits. */
    public static String laneSuffix(int lane) {
        return String.format(java.util.Locale.ROOT, "_VT%02d", lane + 1);
    }

    /** File name suffix of an export of the given drum and synth tracks. */
    public static String selectionSuffix(int[] tracks, int[] lanes) {
        StringBuilder b = new StringBuilder("_sel");
        for (int t : tracks) {
            b.append('-').append(t + 1);
        }
        for (int l : lanes) {
            b.append("-s").append(l + 1);
        }
        return b.toString();
    }

    /** Publishes the sequencer's current tempo. */
    public static void setLevel(float value) {
        tempo = value;
    }

    /** Steps of a pattern set load beyond its patterns: the chain and the samples. */
    public static int extraCount = 2;

    /** The most drum tracks and synth tracks an export offers, and recordings a pattern keeps. */
    public static int channelLimit = 24;
    public static int instrumentLimit = 12;
    public static int trackLimit = 8;
    /** The sample slots of a MIDI import's drum kit. */
    public static int maxSlots = trackCount;

    /** Whether the engine runs, so that samples can be loaded and recorded. */
    public static boolean isReady() {
        return Engine.current != null;
    }

    /** Whether a load or save holds the editor's locks. */
    public static boolean isBusy() {
        return PatternEditorBase.isOperationLocked() || PatternEditorBase.isProcessingLocked();
    }

    /** Where the MIDI import keeps its settings. */
    public static String midiFolder() {
        return FileNameUtils.getDefaultFolder(17);
    }
}
