package unnamed;

import android.media.midi.MidiReceiver;

import java.io.IOException;

/**
 * Sends MIDI messages to a device. channel is 0 to 15; a device that fails to take a message
 * loses it. It is the player's control output too: each message goes out as it is written, so
 * nothing waits for a flush.
 */
public class EventSink implements ControlOutput {

    @Override
    public void flush() {
    }

    public void noteOn(MidiReceiver device, int channel, int note, int velocity) {
        write(device, 0x90 | channel, note, velocity);
    }

    public void noteOff(MidiReceiver device, int channel, int note, int velocity) {
        write(device, 0x80 | channel, note, velocity);
    }

    /**
     * Mode 0 sends a 7-bit value. Any other mode sends a 14-bit value as two messages: the high
     * 7 bits on controller, the low 7 bits on controller + 32.
     */
    public void controlChange(MidiReceiver device, int channel, int controller, int value, int mode) {
        if (mode == 0) {
            write(device, 0xB0 | channel, controller, value);
        } else {
            write(device, 0xB0 | channel, controller, (value >> 7) & 0x7F);
            write(device, 0xB0 | channel, controller + 32, value & 0x7F);
        }
    }

    public void polyPressure(MidiReceiver device, int channel, int note, int pressure) {
        write(device, 0xA0 | channel, note, pressure);
    }

    public void programChange(MidiReceiver device, int channel, int program) {
        write(device, new byte[] { (byte) (0xC0 | channel), (byte) program });
    }

    public void channelPressure(MidiReceiver device, int channel, int pressure) {
        write(device, new byte[] { (byte) (0xD0 | channel), (byte) pressure });
    }

    /** A one-byte (system realtime) message: 248 clock, 250 start, 251 continue, 252 stop. */
    public void send(MidiReceiver device, int status) {
        write(device, new byte[] { (byte) status });
    }

    /** Song Position Pointer: position in MIDI beats (sixteenth notes) from the song start. */
    public void songPosition(MidiReceiver device, int position) {
        write(device, 0xF2, position & 0x7F, (position >> 7) & 0x7F);
    }

    void write(MidiReceiver device, int status, int data1, int data2) {
        write(device, new byte[] { (byte) status, (byte) data1, (byte) data2 });
    }

    void write(MidiReceiver device, byte[] message) {
        if (device == null) {
            return;
        }
        try {
            device.send(message, 0, message.length);
        } catch (IOException e) {
        }
    }
}
