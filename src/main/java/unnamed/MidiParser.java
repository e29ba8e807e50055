/*
 * Makes timed MIDI events and reads or writes Standard MIDI Files. Each factory method wraps
 * encoded bytes in a TimedEvent at a tick: meta events get their 0xFF, type and length prefix from
 * MetaEvent, and channel messages are packed by shortMessage or pitchBend. write hands a MidiData
 * to MidiFileWriter as format 1. parse reads a whole file into a new MidiData, with one MidiTrack
 * per MTrk chunk filled by readTrack.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Builds the events of a Standard MIDI File and writes the file (type 1). */
public class MidiParser {

    public static MidiData createSequence(float divisionType, int resolution) {
        return new MidiData(divisionType, resolution);
    }

    public static TimedEvent trackName(String name) {
        // Meta type 3 is the track name; a null name is written with no data bytes.
        return new TimedEvent(new MetaEvent(3, (name == null ? "" : name).getBytes()), 0L);
    }

    public static TimedEvent text(String text) {
        return new TimedEvent(new MetaEvent(1, text.getBytes()), 0L);
    }

    /** A tempo change to bpm at tick. */
    public static TimedEvent tempo(float bpm, long tick) {
        // Microseconds per quarter note, as three big-endian bytes in meta type 81 (0x51): 120 bpm
        // gives 60000000 / 120 = 500000, sent as 0x07 0xA1 0x20.
        int mpq = (int) (60000000.0F / bpm);
        return new TimedEvent(new MetaEvent(81, new byte[]{(byte) (mpq >> 16), (byte) (mpq >> 8), (byte) mpq}), tick);
    }

    /** A time signature: signature.note() beats of 1/signature.velocity(). */
    public static TimedEvent timeSignature(NoteEvent signature, long tick) {
        int unit = signature.velocity();
        int power = 0;
        // The file stores the note value as a power of two, rounded up here: 8 gives 3. The fixed
        // 24 and 8 are the MIDI clocks per click and the 32nd notes per quarter.
        while ((1 << power) < unit) {
            power++;
        }
        return new TimedEvent(new MetaEvent(88, new byte[]{(byte) signature.note(), (byte) power, 24, 8}), tick);
    }

    /** Ends the track at tick. */
    public static TimedEvent trackLength(long tick) {
        // Meta type 47 (0x2F) with no data.
        return new TimedEvent(new MetaEvent(47, new byte[0]), tick);
    }

    public static TimedEvent noteOn(int channel, int note, int velocity, long tick) {
        return shortMessage(0x90, channel, note, velocity, tick);
    }

    public static TimedEvent noteOff(int channel, int note, long tick) {
        return shortMessage(0x80, channel, note, 0, tick);
    }

    public static TimedEvent controlChange(int channel, int controller, int value, long tick) {
        return shortMessage(0xB0, channel, controller, value, tick);
    }

    /** A pitch bend of value (-100..100, 0 centre) at tick. */
    public static TimedEvent pitchBend(int channel, int value, long tick) {
        // Scales -100..100 around the 14-bit centre 8192: 100 gives 16383, -100 gives 1, and 50
        // gives 8192 + 409550 / 100 = 12287. The clamp keeps larger inputs within 0..16383, which
        // is sent low 7 bits first.
        int v = 8192 + value * 8191 / 100;
        v = Math.max(0, Math.min(16383, v));
        return new TimedEvent(new MidiMessage(new byte[]{(byte) (0xE0 | (channel & 0x0F)), (byte) (v & 0x7F), (byte) (v >> 7)}), tick);
    }

    private static TimedEvent shortMessage(int status, int channel, int data1, int data2, long tick) {
        // The channel keeps its low 4 bits and each data byte its low 7, so channel 17 lands on
        // channel 1.
        return new TimedEvent(new MidiMessage(new byte[]{(byte) (status | (channel & 0x0F)), (byte) (data1 & 0x7F), (byte) (data2 & 0x7F)}), tick);
    }

    public static void write(MidiData data, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        new MidiFileWriter().writeFile(data, 1, out);
    }

    /** Reads a Standard MIDI File: its division and, per track chunk, its events at their ticks. */
    public static MidiData parse(String path) throws java.io.IOException {
        byte[] b = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        if (b.length < 14 || b[0] != 'M' || b[1] != 'T' || b[2] != 'h' || b[3] != 'd') {
            throw new java.io.IOException("Not a MIDI file: " + path);
        }
        // Bytes 4-7 give the header length (6 in a standard file), so chunks normally start at
        // byte 14. The division comes from bytes 12-13, and divisionType is set to 0.
        int headerEnd = 8 + int32(b, 4);
        MidiData data = new MidiData(0.0F, ((b[12] & 0xFF) << 8) | (b[13] & 0xFF));
        int p = headerEnd;
        while (p + 8 <= b.length) {
            // Chunks not named MTrk are stepped over by their length, and a track's end is clipped
            // to the end of the file.
            boolean isTrack = b[p] == 'M' && b[p + 1] == 'T' && b[p + 2] == 'r' && b[p + 3] == 'k';
            int length = int32(b, p + 4);
            p += 8;
            if (isTrack) {
                readTrack(b, p, Math.min(p + length, b.length), data.newTrack());
            }
            p += length;
        }
        return data;
    }

    static int int32(byte[] b, int p) {
        // Reads four bytes as one big-endian 32-bit value.
        return ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
    }

    /** The events of a track chunk; a missing status byte repeats the last one (running status). */
    static void readTrack(byte[] b, int p, int end, MidiTrack track) {
        long tick = 0;
        int status = 0;
        while (p < end) {
            int delta = 0;
            int c;
            // The delta time is a variable-length number: 0x81 0x00 gives 128.
            do {
                c = b[p++] & 0xFF;
                delta = (delta << 7) | (c & 0x7F);
            } while ((c & 0x80) != 0);
            tick += delta;
            // A data byte here, with its top bit clear, means running status, so the previous
            // status is used again.
            if ((b[p] & 0x80) != 0) {
                status = b[p++] & 0xFF;
            }
            if (status == 0xFF) {
                int type = b[p++] & 0xFF;
                int length = 0;
                do {
                    c = b[p++] & 0xFF;
                    length = (length << 7) | (c & 0x7F);
                } while ((c & 0x80) != 0);
                track.add(new TimedEvent(new MetaEvent(type, java.util.Arrays.copyOfRange(b, p, p + length)), tick));
                p += length;
            } else if (status == 0xF0 || status == 0xF7) {
                int length = 0;
                do {
                    c = b[p++] & 0xFF;
                    length = (length << 7) | (c & 0x7F);
                } while ((c & 0x80) != 0);
                p += length;
            } else {
                // Program change (0xC0) and channel pressure (0xD0) carry one data byte; every
                // other channel message carries two.
                int size = (status & 0xF0) == 0xC0 || (status & 0xF0) == 0xD0 ? 1 : 2;
                byte[] bytes = new byte[1 + size];
                bytes[0] = (byte) status;
                System.arraycopy(b, p, bytes, 1, size);
                p += size;
                track.add(new TimedEvent(new MidiMessage(bytes), tick));
            }
        }
    }
}
