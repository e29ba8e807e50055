package unnamed;

/**
 * The settings of a synth track's sample zone (StateTracker.history), as CellValues holds them,
 * with the decoded sample they act on (target, set by ChangeSetApplier). The synth source that
 * plays the zone is handed the change set (SynthEnvelopeSource.register).
 */
public class ChangeSet extends CellValues {
    /** The decoded sample (MidiState) the zone plays, null for none. */
    public Object target;

    /** Takes the settings of other; target stays. */
    public void copyFrom(ChangeSet other) {
        paramB = other.paramB;
        paramC = other.paramC;
        paramD = other.paramD;
        paramF = other.paramF;
        paramG = other.paramG;
        paramH = other.paramH;
        paramI = other.paramI;
        paramJ = other.paramJ;
        paramK = other.paramK;
        paramL = other.paramL;
        paramM = other.paramM;
        paramN = other.paramN;
    }

    /** Becomes what other is: its settings and its target. */
    public void replaceWith(ChangeSet other) {
        copyFrom(other);
        target = other.target;
    }
}
