package unnamed;

/** One strip of a synth slot (SequencerScreen.primarySlotStrips, secondarySlotStrips). */
public class SlotStrip {
}
