package unnamed;

/** Opens the sample slots of the editor's slot page. */
public interface SlotController {

    void open(int slot, int mode);

    void openDetails(int slot);
}
