package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The MIDI key mapping of the tracks. Every controllable value has a key (its parameter address,
 * made by the *Index / *Cc / map* functions below, or -1 when the address is out of range); the
 * tables map keys to the MIDI numbers the user assigned (nothing is assigned after reset). Note
 * maps (ListInfo) give the MIDI note of each drum track for MIDI file export and import.
 */
public abstract class Keys {

    /** Key to MIDI number assignments; -1 where nothing is assigned. */
    public static class Table {
        private final HashMap<Integer, Integer> values = new HashMap<Integer, Integer>();

        public int lookup(int key) {
            Integer v = values.get(key);
            return v == null ? -1 : v;
        }

        /** The key assigned to value, or -1. */
        public int indexOf(int value) {
            for (Map.Entry<Integer, Integer> e : values.entrySet()) {
                if (e.getValue() == value) {
                    return e.getKey();
                }
            }
            return -1;
        }

        public void set(int key, int value) {
            if (value < 0) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        public void clear() {
            values.clear();
        }
    }

    // Key groups
    static final int DRUM_KEY = 1, SYNTH_KEY = 2, TRACK_PARAM = 3, SLOT_PARAM = 4, PART_PARAM = 5, PARAM = 6,
            FX_PARAM = 7, MIX_PARAM = 8, SAMPLE_PARAM = 9, MIXER_PARAM = 10, NOTE_CONTROLLER = 11,
            PITCH_CONTROLLER = 12, PROGRAM_CONTROLLER = 13, CHANNEL_CC = 14, CONTROLLER_CC = 15,
            PARAMETER_CC = 16, CONTROL = 17, SLOT_KEY = 18, GLOBAL = 19, REMOTE_PART = 20, REMOTE_TRACK = 21;

    public static final Table mapping = new Table();
    public static final Table paramIndex = new Table();
    public static final Table noteIndex = new Table();
    public static final Table channelMap = new Table();
    public static final Table controllerMap = new Table();
    public static final Table outputMap = new Table();
    public static final Table scale = new Table();
    public static final Table ccNumbers = new Table();
    public static final Table partCcNumbers = new Table();
    /** Function of the control key: function key (0-23 steps, 24-47 slots, 200 clear) to velocity. */
    public static final Table controlMap = new Table();

    /**
     * The control numbers of the bus rows' controls, [bus] (RemoteCommands: the bus blocks of the
     * global table): the pad and bars write parameters 0, 1, 3 and 4, the position switch parameter
     * 2; the buttons set switches 0-2, the option (3) and switch 4.
     */
    public static final int[] yParamIds = RemoteCommands.busControls(0);
    public static final int[] xParamIds = RemoteCommands.busControls(1);
    public static final int[] altYParamIds = RemoteCommands.busControls(2);
    public static final int[] altXParamIds = RemoteCommands.busControls(3);
    public static final int[] bypassParamIds = RemoteCommands.busControls(4);
    public static final int[] sidechainParamIds = RemoteCommands.busControls(5);
    public static final int[] latchParamIds = RemoteCommands.busControls(6);
    public static final int[] optionParamIds = RemoteCommands.busControls(7);
    public static final int[] positionParamIds = RemoteCommands.busControls(9);
    public static final int[] invertParamIds = {71, 72, 73};

    /** General MIDI drum notes for the drum tracks. */
    public static final ListInfo primaryMap = new ListInfo("GM Drums", new int[]{36, 38, 42, 46, 39, 45, 48, 49, 51, 37, 41, 43, 47, 50, 56, 54});
    /** One chromatic note per drum track from C1. */
    public static final ListInfo secondaryMap = new ListInfo("Chromatic", chromatic(36, 16));

    private static int[] chromatic(int first, int count) {
        int[] notes = new int[count];
        for (int i = 0; i < count; i++) {
            notes[i] = first + i;
        }
        return notes;
    }

    /** Drops every assignment. */
    public static void reset() {
        for (Table t : new Table[]{mapping, paramIndex, noteIndex, channelMap, controllerMap, outputMap, scale, ccNumbers, partCcNumbers, controlMap}) {
            t.clear();
        }
    }

    /** The key of value b of item a in group; -1 when a or b is outside 0..255. */
    static int key(int group, int a, int b) {
        if (a < 0 || a > 255 || b < 0 || b > 255) {
            return -1;
        }
        return (group << 16) | (a << 8) | b;
    }

    public static int drumKeyIndex(int track, int channel) { return key(DRUM_KEY, track, channel); }
    public static int synthKeyIndex(int track, int channel) { return key(SYNTH_KEY, track, channel); }
    public static int slotKeyIndex(int slot, int channel) { return key(SLOT_KEY, slot, channel); }
    public static int keyFor(int control, int channel) { return key(CONTROL, channel, control); }
    /** The key of the channel on which device sends what is for the whole pattern. */
    public static int globalKey(int device) { return key(GLOBAL, 0, device); }
    /** The key of the channel on which device sends the remote commands of synth part part (RemoteMap). */
    public static int remotePartKey(int part, int device) { return key(REMOTE_PART, part, device); }
    /** As remotePartKey, for drum track track. */
    public static int remoteTrackKey(int track, int device) { return key(REMOTE_TRACK, track, device); }
    public static int mapTrackParam(int param, int channel) { return key(TRACK_PARAM, channel, param); }
    public static int trackParamIndex(int param, int track) { return key(TRACK_PARAM, track, param); }
    public static int slotParamIndex(int param, int slot) { return key(SLOT_PARAM, slot, param); }
    public static int partParamIndex(int param, int part) { return key(PART_PARAM, part, param); }
    public static int paramIndex(int param) { return key(PARAM, 0, param); }
    public static int fxParamIndex(int param) { return key(FX_PARAM, 0, param); }
    public static int mixParamIndex(int param) { return key(MIX_PARAM, 0, param); }
    public static int mapSampleParam(int param) { return key(SAMPLE_PARAM, 0, param); }
    public static int mapMixerParam(int param) { return key(MIXER_PARAM, 0, param); }
    public static int noteController(int base, int column) { return key(NOTE_CONTROLLER, base, column); }
    public static int pitchController(int event) { return key(PITCH_CONTROLLER, 0, event); }
    public static int programController(int event) { return key(PROGRAM_CONTROLLER, 0, event); }
    public static int channelCc(int value) { return key(CHANNEL_CC, 0, value); }
    public static int controllerCc(int value) { return key(CONTROLLER_CC, 0, value); }
    public static int parameterCc(int param) { return key(PARAMETER_CC, 0, param); }

    /** The drum track index itself: the note maps are indexed by track. */
    public static int trackNote(int track) {
        return track;
    }

    /** A parameter byte as MIDI data: clamped to 0..127. */
    public static int scaleValue(int key, byte value) {
        return value < 0 ? 0 : value;
    }

    /** value (0..127) spread over min..max. */
    public static int mapRange(int value, int min, int max) {
        int v = value < 0 ? 0 : (value > 127 ? 127 : value);
        return min + (max - min) * v / 127;
    }

    /** value limited to min..max. */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
