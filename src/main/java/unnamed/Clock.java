package unnamed;

/**
 * The metronome: on every beat of the playing pattern it starts a click on its source, the first
 * beat of a bar accented. stopped silences it. sync tells it how many steps make a beat.
 */
public class Clock {
    public final int maxBars;
    public final int maxSteps;
    public final ClockSource source;
    public boolean stopped = true;
    public int stepsPerBeat = 4;

    public Clock(int maxBars, int maxSteps, ClockSource source) {
        this.maxBars = maxBars;
        this.maxSteps = maxSteps;
        this.source = source;
    }

    /** Gives the source the sample its click stands for. */
    public void configure(SampleInfo sample) {
        source.sample = sample;
    }

    public void start() {
        stopped = false;
    }

    /** Sets how many steps make one beat. */
    public void sync(int stepsPerBeat) {
        this.stepsPerBeat = stepsPerBeat > 0 ? stepsPerBeat : 1;
    }

    /** Clicks when step starts a beat; audible false only keeps the position. */
    public void render(AudioBuffer buffer, int bar, int step, boolean audible) {
        if (stopped || !audible || step % stepsPerBeat != 0) {
            return;
        }
        source.startRoll(step == 0, step == 0 ? 127 : 90, 0, (byte) step, 0);
    }

    public void dispose() {
        stopped = true;
        source.resetPlayback();
    }
}
