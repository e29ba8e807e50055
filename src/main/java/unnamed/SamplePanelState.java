package unnamed;

/** The arp/sample panel of the screen: its step grid and whether it is in step record. */
public class SamplePanelState {
    public StepGrid stepGrid;
    public boolean stepRecord;

    public void setStepRecord(boolean on) {
        stepRecord = on;
    }
}
