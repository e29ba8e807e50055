package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The commands of a remote controller (SequencerScreen.dispatchEvent). A command code is the
 * control number the screen sends for the same control (sendControlEvent, sendMidiMessage), and a
 * table lists the codes of its commands at their own positions: paramCommands those of a synth
 * part, trackCommands those of a drum track, globalCommands those of the pattern. An insert slot
 * has a block of 11 codes in the part and track tables (slot 0 from 131, slot 1 from 151), a bus a
 * block of 10 in the global table (buses 0-2 from 1, 11 and 21, the sends from 31 and 41):
 * parameters 0, 1, 3 and 4 at offsets 0 to 3 and parameter 2 at 9, switches 0 to 3 at offsets 4 to
 * 7 (switch 4 at offset 10 of a slot block, from 71 for the buses and 74 for the sends), the
 * effect at offset 8. paramValue, trackValue and globalValue limit a value to what the command
 * sets: a parameter's range, 0..1 for a switch, an effect id, 0..3 for an option, else 0..127.
 */
public abstract class RemoteCommands {

    /** Kinds of value; a kind from 0 on is that drum track parameter (Tables.limitTrack). */
    static final int RAW = -1, SWITCH = -2, LEVEL = -3, EFFECT = -4, OPTION = -5;

    public static final List<Integer> paramCommands = codes(162);
    public static final List<Integer> trackCommands = codes(162);
    public static final List<Integer> globalCommands = codes(217);

    /** A part's parameters (the other part codes up to 128 are its actions: any value 0..127). */
    private static final int[] PART_PARAMS = {0, 1, 2, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 20, 24, 26, 27,
            29, 30, 35, 39, 40, 43, 46, 49, 53, 56, 60, 63, 67, 68, 70, 74, 75, 77, 81, 82, 84, 88, 93, 94,
            96, 97, 101, 102, 103, 104, 105, 110, 111, 112, 115, 116, 117, 119, 120, 121, 124, 125, 126,
            127};
    /** A drum track's parameters: {code, parameter}. */
    private static final int[][] TRACK_PARAMS = {{1, 11}, {2, 12}, {3, 10}, {4, 1}, {5, 3}, {6, 4}, {7, 0},
            {8, 5}, {12, 6}, {15, 29}, {17, 28}, {18, 30}, {21, 7}, {22, 16}, {23, 13}, {24, 8}, {25, 9},
            {31, 31}, {32, 32}, {111, 27}, {112, 2}, {115, 17}, {116, 18}, {117, 19}, {119, 20}, {120, 21},
            {121, 22}, {124, 23}, {125, 24}, {126, 25}, {127, 26}};
    /** A drum track's switches: loop, mute, solo, switch, and its flags 0-4, 7, 8, 11-13. */
    private static final int[] TRACK_SWITCHES = {14, 27, 28, 29, 11, 26, 113, 118, 122, 10, 19, 30, 33, 128};
    /** The pattern's switches: mute, arm, play, the toggles, loop, hold and late start. */
    private static final int[] GLOBAL_SWITCHES = {51, 88, 89, 94, 97, 98, 120, 122, 124};
    /** The master's parameters 0-11 and switches 0-7. */
    private static final int[] MASTER_PARAMS = {53, 52, 58, 59, 60, 62, 63, 64, 67, 68, 69, 70};
    private static final int[] MASTER_SWITCHES = {54, 55, 56, 61, 65, 57, 66, 76};

    private static final int[] PART_KINDS = new int[162];
    private static final int[] TRACK_KINDS = new int[162];
    private static final int[] GLOBAL_KINDS = new int[217];

    static {
        Arrays.fill(PART_KINDS, RAW);
        Arrays.fill(TRACK_KINDS, RAW);
        Arrays.fill(GLOBAL_KINDS, RAW);
        for (int code : PART_PARAMS) {
            PART_KINDS[code] = LEVEL;
        }
        // record, hold and step toggles of a part
        PART_KINDS[90] = PART_KINDS[91] = PART_KINDS[92] = SWITCH;
        for (int[] p : TRACK_PARAMS) {
            TRACK_KINDS[p[0]] = p[1];
        }
        for (int code : TRACK_SWITCHES) {
            TRACK_KINDS[code] = SWITCH;
        }
        for (int slot = 0; slot < 2; slot++) {
            block(PART_KINDS, slotControls(0)[slot]);
            block(TRACK_KINDS, slotControls(0)[slot]);
            PART_KINDS[slotControls(10)[slot]] = TRACK_KINDS[slotControls(10)[slot]] = SWITCH;
        }
        for (int bus = 0; bus < EngineOutput.BUS_COUNT; bus++) {
            block(GLOBAL_KINDS, busControls(0)[bus]);
            GLOBAL_KINDS[71 + bus] = SWITCH;
        }
        for (int send = 0; send < EngineOutput.AUX_COUNT; send++) {
            block(GLOBAL_KINDS, 31 + 10 * send);
            GLOBAL_KINDS[74 + send] = SWITCH;
        }
        for (int code : GLOBAL_SWITCHES) {
            GLOBAL_KINDS[code] = SWITCH;
        }
        for (int code : MASTER_PARAMS) {
            GLOBAL_KINDS[code] = LEVEL;
        }
        for (int code : MASTER_SWITCHES) {
            GLOBAL_KINDS[code] = SWITCH;
        }
        // parameters 27 and 2 of drum tracks 0-23, parameters 1 and 2 of parts 0-11
        for (int i = 0; i < 24; i++) {
            GLOBAL_KINDS[141 + i] = 27;
            GLOBAL_KINDS[181 + i] = 2;
        }
        for (int i = 0; i < 12; i++) {
            GLOBAL_KINDS[165 + i] = GLOBAL_KINDS[205 + i] = LEVEL;
        }
    }

    private static List<Integer> codes(int count) {
        List<Integer> codes = new ArrayList<Integer>(count);
        for (int i = 0; i < count; i++) {
            codes.add(i);
        }
        return Collections.unmodifiableList(codes);
    }

    /** The kinds of a block of an effect slot or bus from base on. */
    private static void block(int[] kinds, int base) {
        kinds[base] = kinds[base + 1] = kinds[base + 2] = kinds[base + 3] = LEVEL;
        kinds[base + 4] = kinds[base + 5] = kinds[base + 6] = SWITCH;
        kinds[base + 7] = OPTION;
        kinds[base + 8] = EFFECT;
        kinds[base + 9] = SWITCH;
    }

    /** The codes of offset offset in the blocks of insert slots 0 and 1 (part and track tables). */
    public static int[] slotControls(int offset) {
        return new int[]{131 + offset, 151 + offset};
    }

    /** The codes of offset offset in the blocks of buses 0-2 (global table). */
    public static int[] busControls(int offset) {
        return new int[]{1 + offset, 11 + offset, 21 + offset};
    }

    public static byte paramValue(int index, int value) {
        return limit(PART_KINDS[index], value);
    }

    public static byte trackValue(int index, int value) {
        return limit(TRACK_KINDS[index], value);
    }

    public static byte globalValue(int index, int value) {
        return limit(GLOBAL_KINDS[index], value);
    }

    private static byte limit(int kind, int value) {
        switch (kind) {
            case SWITCH:
                return (byte) Keys.clamp(value, 0, 1);
            case LEVEL:
                return (byte) Keys.clamp(value, 0, 100);
            case EFFECT:
                return (byte) Keys.clamp(value, -1, ParameterGroup.EFFECTS.length - 1);
            case OPTION:
                return (byte) Keys.clamp(value, 0, ParameterGroup.OPTION_COUNT - 1);
            case RAW:
                return (byte) Keys.clamp(value, 0, 127);
            default:
                return Tables.limitTrack(kind, value);
        }
    }
}
