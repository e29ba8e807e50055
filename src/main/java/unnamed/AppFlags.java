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

    // Sync to incoming MIDI: bit 0 of clockSyncFlags follows the clock's tempo, bit 0 of
    // transportSyncFlags follows start, continue and stop.
    public static int clockSyncFlags = 0;
    public static int transportSyncFlags = 0;
    /** A synced start also starts the pattern chain from its beginning. */
    public static boolean chainMode = false;

    /** Forgets the timing alignment with an external clock, for a new start of that clock. */
    public static void resetState() {
        clockOffset = 0L;
        syncOffset = 0L;
    }

    /** A tempo estimate (taps or clock ticks) averaged with the running one; the first is taken as it is. */
    public static double smoothTempo(double value, double previous, boolean first) {
        return first ? value : (previous + value) / 2.0;
    }

    /** As smoothTempo, with no running estimate while previous is 0 or less. */
    public static double smoothTempo(double value, double previous) {
        return smoothTempo(value, previous, previous <= 0.0);
    }

    // Controller key input. Bit 0 of padFlags lets the pads of a controller play the synth parts.
    public static int padFlags = 0;
    /** Key velocities are clamped to 0..127 unless the curve is 0 (raw velocity). */
    public static int velocityCurve = 0;
    /** Input velocity is used; without it every key plays at 127. */
    public static boolean velocityEnabled = true;
    /** The part a key learned for the selected part or track stands for (Keys key item). */
    public static final int SELECTED = 255;

    /**
     * Whether the controller key (code, id) is the one learned for drum track track, or the one
     * learned for the selected track when track is the selected one (Keys.mapping).
     */
    public static boolean matchesTrackKey(int track, int selected, int code, int id) {
        return Keys.mapping.lookup(Keys.drumKeyIndex(track, code)) == id
                || track == selected && Keys.mapping.lookup(Keys.drumKeyIndex(SELECTED, code)) == id;
    }

    /** As matchesTrackKey, for the keys learned for the track slots. */
    public static boolean matchesSlotKey(int slot, int selected, int code, int id) {
        return Keys.mapping.lookup(Keys.slotKeyIndex(slot, code)) == id
                || slot == selected && Keys.mapping.lookup(Keys.slotKeyIndex(SELECTED, code)) == id;
    }

    /** As matchesTrackKey, for the pad (x, y) of a controller and synth part part. */
    public static boolean matchesPad(int part, int selected, int x, int y) {
        return Keys.mapping.lookup(Keys.synthKeyIndex(part, x)) == y
                || part == selected && Keys.mapping.lookup(Keys.synthKeyIndex(SELECTED, x)) == y;
    }

    /** Whether the controller key (code, id) is the control key, whose velocity picks a function (Keys.controlMap). */
    public static boolean matchesControlKey(int code, int id) {
        return Keys.mapping.lookup(Keys.keyFor(0, code)) == id;
    }

    /** The edit pattern bank the screens show. */
    public static int activeBank = 0;
    /** The pattern and position selectors show their labels. */
    public static boolean patternLabels = true;
    /** The steps a clear of the selected track takes in the edit bar: from rangeStart, stepCount of them. */
    public static int rangeStart = 0;
    public static int stepCount = 16;

    // MIDI input and sync state of the player.
    /** Bit 0 lets a MIDI program change from the global device and channel pick the pattern. */
    public static int programFlags = 0;
    /** A controller is connected (SequencerScreen.onControllerRemoved keeps it). */
    public static boolean controllerConnected = false;
    /** A sync client takes the step edits (SequencerScreen.addSyncClient keeps it). */
    public static boolean syncActive = false;
    /** Tempo changes are recorded into the pattern's global track. */
    public static boolean automationEnabled = false;

    /**
     * Whether a message from device on channel is for the whole pattern (tempo control, program
     * change): the channel learned for the device (Keys.globalKey), any channel while none is.
     */
    public static boolean matchesGlobal(int device, int channel) {
        int learned = Keys.mapping.lookup(Keys.globalKey(device));
        return learned == -1 || learned == channel;
    }

    /** The tempos (beats per minute) the tempo presets pick. */
    public static final float[] tempoPresetTable = {60.0F, 80.0F, 90.0F, 100.0F, 110.0F, 120.0F, 130.0F,
            140.0F, 160.0F, 180.0F};

    /** The tempo of preset preset in table; an index outside it takes the nearest end. */
    public static float tempoPreset(int preset, float[] table) {
        return table[preset < 0 ? 0 : (preset >= table.length ? table.length - 1 : preset)];
    }

    /** Steps of a pattern set load beyond its patterns: the chain and the samples. */
    public static int extraCount = 2;

    /**
     * The drum tracks and synth tracks an export offers (the pattern's; the export's lists have
     * room for more), and recordings a pattern keeps.
     */
    public static int channelLimit = trackCount;
    public static int instrumentLimit = synthTrackCount;
    public static int trackLimit = 8;
    /** The sample slots of a MIDI import's drum kit. */
    public static int maxSlots = trackCount;

    /** Whether the sample editor's capture of the device's input is active. */
    public static boolean isReady() {
        return Session.state.recorder.isActive();
    }

    /** Whether a load or save holds the editor's locks. */
    public static boolean isBusy() {
        return PatternEditorBase.isOperationLocked() || PatternEditorBase.isProcessingLocked();
    }

    /** Where the MIDI import keeps its settings. */
    public static String midiFolder() {
        return FileNameUtils.getDefaultFolder(17);
    }

    /*
     * Options of the parameter edits, set in the options views before the parameter lists open
     * and read when the edit runs. The parameter menu (ParameterDialogs) of a mixer part: its
     * assign and copy write the current pattern's bar only (targetOption), its copy writes the
     * value copyOption (0..127), mergeOption limits the steps written (null for all). The pad
     * dialog (ParameterEditor) has its own: scopeOption, positionTarget and modeOption, and
     * clearTarget, what its clear empties (see Sequencer.clearPad).
     */
    public static boolean targetOption = false;
    public static int copyOption = 64;
    public static boolean[] mergeOption = null;
    public static boolean scopeOption = false;
    public static int positionTarget = 64;
    public static boolean[] modeOption = null;
    public static int clearTarget = 0;
    /** The shape of an assign (PositionChooser.RANDOM, RAMP_UP or RAMP_DOWN). */
    public static int chooserShape = PositionChooser.RANDOM;

    /** The shape chosen for an assign. */
    public static PositionChooser createPositionChooser() {
        return new PositionChooser(chooserShape);
    }

    public static PositionChooser getPositionChooser() {
        return createPositionChooser();
    }

    // Selection lists
    /*
     * The selection lists' own options (SelectionEditor), as the parameter menu and the pad dialog
     * have theirs: flagA writes the current pattern's bar only, flagU is the value a counted list
     * writes (0..127), flagC limits the steps written (null for all).
     */
    public static boolean flagA = false;
    public static int flagU = 64;
    public static boolean[] flagC = null;
    // MixerPage
    /** The step-row page's rows: one a drum track. */
    public static int rowCount = trackCount;
}
