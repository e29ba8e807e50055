package unnamed;

/** A MIDI controller connected to the app (SequencerScreen.activeController). */
public class ControllerDevice {
}
