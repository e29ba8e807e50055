package unnamed;

/** The step detail panel: the pattern data it shows and whether it can be edited. */
public class StepLayout {
    public byte[] data;
    public boolean editable = true;

    public void load(byte[] data) {
        this.data = data;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
