package unnamed;

/**
 * Value ranges of the parameters the parameter dialogs write into steps (ParameterBank.processX):
 * a key names one parameter of one part, and trackByte / keyedByte / slotByte map a controller
 * value 0..127 onto that parameter's range. Drum track parameters have the ranges GridBase2
 * steps them through; effect, master and synth parameters run 0..100. The control numbers of the
 * insert slots' controls are here too.
 */
public class Tables {

    /** Keys from here on name effect parameters (slot * Note.PARAM_COUNT + parameter). */
    public static final int SLOT_BASE = 100;
    /** Keys from here on name master parameters. */
    public static final int MASTER_BASE = 200;

    private static final byte[] DRUM_MIN = new byte[33];
    private static final byte[] DRUM_MAX = new byte[33];

    static {
        for (int i = 0; i < 33; i++) {
            DRUM_MAX[i] = 100;
        }
        DRUM_MAX[7] = DRUM_MAX[15] = DRUM_MAX[28] = 7;
        DRUM_MAX[6] = DRUM_MAX[8] = DRUM_MAX[13] = 1;
        DRUM_MIN[9] = -1;
        DRUM_MAX[9] = 2;
        DRUM_MAX[10] = 8;
    }

    /** A drum track parameter. */
    public static int singleKey(int param) {
        return param;
    }

    /** A parameter of insert slot slot of a drum track. */
    public static int trackKey(int param, int slot) {
        return SLOT_BASE + slot * Note.PARAM_COUNT + param;
    }

    /** value limited to the range of drum track parameter param. */
    public static byte limitTrack(int param, int value) {
        return (byte) Keys.clamp(value, DRUM_MIN[param], DRUM_MAX[param]);
    }

    /**
     * The control numbers of an insert slot's controls, [slot] (RemoteCommands: the slot blocks of
     * the part and the track table): the pad and bars write parameters 0, 1, 3 and 4, hold parameter
     * 2, toggles 1-3 switches 0-2, the cycle button the option (3), its long press switch 4.
     */
    public static final int[] drumYOffsets = RemoteCommands.slotControls(0);
    public static final int[] drumXOffsets = RemoteCommands.slotControls(1);
    public static final int[] drumAltYOffsets = RemoteCommands.slotControls(2);
    public static final int[] drumAltXOffsets = RemoteCommands.slotControls(3);
    public static final int[] drumToggle1Offsets = RemoteCommands.slotControls(4);
    public static final int[] drumToggle2Offsets = RemoteCommands.slotControls(5);
    public static final int[] drumToggle3Offsets = RemoteCommands.slotControls(6);
    public static final int[] drumCycleOffsets = RemoteCommands.slotControls(7);
    public static final int[] drumHoldOffsets = RemoteCommands.slotControls(9);
    public static final int[] drumInvertOffsets = RemoteCommands.slotControls(10);
    /** The same controls of a synth track's insert slots. */
    public static final int[] synthYOffsets = RemoteCommands.slotControls(0);
    public static final int[] synthXOffsets = RemoteCommands.slotControls(1);
    public static final int[] synthAltYOffsets = RemoteCommands.slotControls(2);
    public static final int[] synthAltXOffsets = RemoteCommands.slotControls(3);
    public static final int[] synthToggle1Offsets = RemoteCommands.slotControls(4);
    public static final int[] synthToggle2Offsets = RemoteCommands.slotControls(5);
    public static final int[] synthToggle3Offsets = RemoteCommands.slotControls(6);
    public static final int[] synthCycleOffsets = RemoteCommands.slotControls(7);
    public static final int[] synthHoldOffsets = RemoteCommands.slotControls(9);
    public static final int[] synthInvertOffsets = RemoteCommands.slotControls(10);

    public static byte trackByte(int key, int value) {
        if (key < SLOT_BASE) {
            return Engine2.scale(value, DRUM_MIN[key], DRUM_MAX[key]);
        }
        return Engine2.scale(value, (byte) 0, (byte) 100);
    }

    /** A parameter of bus bus. */
    public static int busKey(int param, int bus) {
        return bus * Note.PARAM_COUNT + param;
    }

    /** A parameter of send send. */
    public static int auxKey(int param, int send) {
        return SLOT_BASE + send * Note.PARAM_COUNT + param;
    }

    /** A master parameter. */
    public static int masterKey(int param) {
        return MASTER_BASE + param;
    }

    /** Bus, send and master parameters all run 0..100. */
    public static byte keyedByte(int key, int value) {
        return Engine2.scale(value, (byte) 0, (byte) 100);
    }

    /** A synth track parameter. */
    public static int specialKey(int param) {
        return param;
    }

    /** A parameter of insert slot slot of a synth track. */
    public static int slotKey(int param, int slot) {
        return SLOT_BASE + slot * Note.PARAM_COUNT + param;
    }

    /** Synth track and synth slot parameters all run 0..100. */
    public static byte slotByte(int key, int value) {
        return Engine2.scale(value, (byte) 0, (byte) 100);
    }
}
