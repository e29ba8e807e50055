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
        return new TimedEvent(new MetaEvent(3, (name == null ? "" : name).getBytes()), 0L);
    }

    public static TimedEvent text(String text) {
        return new TimedEvent(new MetaEvent(1, text.getBytes()), 0L);
    }

    /** A tempo change to bpm at tick. */
    public static TimedEvent tempo(float bpm, long tick) {
        int mpq = (int) (60000000.0F / bpm);
        return new TimedEvent(new MetaEvent(81, new byte[]{(byte) (mpq >> 16), (byte) (mpq >> 8), (byte) mpq}), tick);
    }

    /** A time signature: signature.note() beats of 1/signature.velocity(). */
    public static TimedEvent timeSignature(NoteEvent signature, long tick) {
        int unit = signature.velocity();
        int power = 0;
        while ((1 << power) < unit) {
            power++;
        }
        return new TimedEvent(new MetaEvent(88, new byte[]{(byte) signature.note(), (byte) power, 24, 8}), tick);
    }

    /** Ends the track at tick. */
    public static TimedEvent trackLength(long tick) {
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
        int v = 8192 + value * 8191 / 100;
        v = Math.max(0, Math.min(16383, v));
        return new TimedEvent(new MidiMessage(new byte[]{(byte) (0xE0 | (channel & 0x0F)), (byte) (v & 0x7F), (byte) (v >> 7)}), tick);
    }

    private static TimedEvent shortMessage(int status, int channel, int data1, int data2, long tick) {
        return new TimedEvent(new MidiMessage(new byte[]{(byte) (status | (channel & 0x0F)), (byte) (data1 & 0x7F), (byte) (data2 & 0x7F)}), tick);
    }

    public static void write(MidiData data, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        new MidiFileWriter().writeFile(data, 1, out);
    }
}
