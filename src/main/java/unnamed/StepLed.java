package unnamed;

/** One step LED of the step row (SequencerScreen.stepLeds). */
public class StepLed {
}
