package unnamed;

/** The row of step keys of one track. */
public class StepRow {
    public StepKey[] keys;
}
