package unnamed;

/**
 * An effect slot of one kind: 0 a bus effect, 1 a send effect, 2 a track insert. It plays its
 * steps like a track (the step values go to the effect) and is rendered by ParameterBank.
 */
public class ChannelArray extends Note {

    public final int kind;

    public ChannelArray(int rows, int cols, int kind, ParameterGroup params) {
        super(rows, cols, params);
        this.kind = kind;
    }

    /** Plays step (bar, step) of bus (or track) index, slot -1 for a bus. */
    public void renderChannel(AudioBuffer buf, int bar, int step, boolean sendValues, int index,
        int slot, boolean live) {
        if (sendValues) {
            sendStep(bar, step);
        }
    }

    /** Sends the values in effect at (bar, step). */
    public void applyPositionWithSlot(int bar, int step, int index, int slot) {
        sendStep(bar, step);
    }

    /** As applyPositionWithSlot, if (bar, step) lies in the area in use. */
    public void applyTiming(int bar, int step, int bars, int steps, int index, int slot) {
        if (bar < bars && step < steps) {
            sendStep(bar, step);
        }
    }

    /** Clears the live pad state of the steps. */
    public void releaseVoices() {
        clearLiveState();
    }

    /** Readies the effect for an offline render: no live state, values sent again. */
    public void renderOffline() {
        clearLiveState();
        commit();
    }

    /** Receives the tempo the effect's synced times follow. */
    public void scaleRate(float tempo) {
        params.level = tempo;
    }

    /** Keeps parameters and flags for restoreCounts and sets the defaults. */
    public void resetCounts() {
        resetValues();
        resetFlags();
    }

    public void restoreCounts() {
        restoreValues();
        restoreFlags();
    }
}
