package unnamed;

/** The transport controls panel; it can be locked against editing. */
public class TransportLayout {
    public boolean editable = true;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
